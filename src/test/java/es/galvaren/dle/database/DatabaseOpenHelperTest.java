package es.galvaren.dle.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import es.galvaren.dle.Pruebas;
import es.galvaren.dle.wrappers.FavoritoWrapper;
import es.galvaren.dle.wrappers.HistorialWrapper;
import es.galvaren.dle.wrappers.WordWrapper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseOpenHelperTest {

    private DatabaseOpenHelper db;

    @Before
    public void setUp() throws Exception {
        Pruebas.iniciar();
        db = DatabaseOpenHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    /** As MainActivityPresenterImpl.putHistorial: the selected form and the whole spinner list. */
    private void visita(String hash, String header, String hora, WordWrapper... spinner) {
        // List.of is immutable; the helper gets a mutable ArrayList.
        db.putHistorial(new HistorialWrapper(0, hash, header, hora), new ArrayList<>(List.of(spinner)));
    }

    @Test
    public void elHistorialGuardaUnaFilaPorIdConSuListaDeFormas() {
        WordWrapper banco1 = new WordWrapper("banco<sup>1</sup>", "banco1", 0, null);
        WordWrapper banco2 = new WordWrapper("banco<sup>2</sup>", "banco2", 0, null);
        visita("banco1", "banco<sup>1</sup>", "1000000001", banco1, banco2);
        visita("casa", "casa", "1000000002", new WordWrapper("casa", "casa", 0, null));
        // A second visit to banco1 updates its row instead of adding one: the first header stays
        // and the time becomes 1000000003.
        visita("banco1", "otro", "1000000003", banco1, banco2);

        List<HistorialWrapper> lista = db.getHistorial();
        assertEquals(2, lista.size());
        assertEquals("banco<sup>1</sup>", lista.get(0).getHeader());
        assertEquals("1000000003", lista.get(0).getTimestamp());
        // banco1 is the first row of a fresh database: _id 1
        List<WordWrapper> formas = db.getHistorialSpinnerValues(1);
        assertEquals(2, formas.size());
        assertEquals("banco<sup>2</sup>", formas.get(1).getHeader());
        assertEquals("banco2", formas.get(1).getHash());
        // An unknown row id gives null, not an empty list.
        assertNull(db.getHistorialSpinnerValues(999));

        assertEquals("banco1", db.getRowFromHist(1).getHash());
        // Gives the newest row strictly older than the time. Before 1000000003 that is casa at
        // 1000000002; before 1000000002 nothing remains, since banco1's time moved to 1000000003.
        assertEquals("casa", db.getLastFromHist("1000000003").getHeader());
        assertNull(db.getLastFromHist("1000000002"));
    }

    @Test
    public void losFavoritosVanPorSuCabeceraNormalizada() {
        // Each pair is a header and its hash. The list is ordered by hash: sorted by header,
        // -ción, Casa and árbol would not fall in this order.
        String[][] favoritos = {{"ramo", "ramo"}, {"-ción", "cion"}, {"árbol", "arbol"}, {"Casa", "casa"},
                {"banco<sup>1</sup>", "banco1"}};
        for (String[] f : favoritos) {
            // All five share id 1 and all five come back, so that id does not key the row.
            db.putFavorito(new FavoritoWrapper(1, f[0], f[1], "1000000000"));
        }
        List<FavoritoWrapper> lista = db.getFavoritos();
        String[] orden = {"arbol", "banco1", "casa", "cion", "ramo"};
        for (int i = 0; i < orden.length; i++) {
            assertEquals(orden[i], lista.get(i).getHash());
        }
        assertEquals("árbol", lista.get(0).getHeader());
        assertTrue(db.isFavorito("casa"));
        assertFalse(db.isFavorito("mar"));
    }
}
