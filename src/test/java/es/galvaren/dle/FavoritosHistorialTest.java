/*
 * Robolectric tests for favourites, history and the left menu. They write rows through
 * DatabaseOpenHelper, click the menu items so MainActivity fires its Intents, build Favoritos and
 * Historial from those Intents, and hand their results back with receiveResult to see which entry
 * opens. The test reaches the database through the same getInstance call the screens use. Entries
 * open through the page's script interface (handler), and Pruebas.abre returns the id of the page
 * an action opens.
 */
package es.galvaren.dle;

import static es.galvaren.dle.Pruebas.handler;
import static es.galvaren.dle.Pruebas.pagina;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import es.galvaren.dle.custom_views.ToggleImageButton;
import es.galvaren.dle.database.DatabaseOpenHelper;
import es.galvaren.dle.favoritos.Favoritos;
import es.galvaren.dle.historial.Historial;
import es.galvaren.dle.main_activity.MainActivity;
import es.galvaren.dle.wrappers.FavoritoWrapper;
import es.galvaren.dle.wrappers.HistorialWrapper;
import es.galvaren.dle.wrappers.WordWrapper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class FavoritosHistorialTest {

    @Before
    public void setUp() throws Exception {
        Pruebas.iniciar();
    }

    private static DatabaseOpenHelper db() {
        return DatabaseOpenHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    private static MainActivity lanzar() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs the action and checks that the new page is that entry. */
    private static void abre(MainActivity main, Runnable accion, String id) {
        assertEquals(id, Pruebas.abre(main, accion));
    }

    /**
     * Robolectric records a started activity without running it; this returns that Intent, or null
     * if the click started none.
     */
    private static Intent pulsar(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Builds row i from the adapter with no view to reuse; any screen other than Favoritos is read
     * as Historial.
     */
    private static View fila(Activity pantalla, int i) {
        ListView lv = pantalla.findViewById(pantalla instanceof Favoritos ? R.id.favoritos_listview : R.id.historial_listview);
        return lv.getAdapter().getView(i, null, lv);
    }

    private static String texto(View fila, int id) {
        return ((TextView) fila.findViewById(id)).getText().toString();
    }

    @Test
    public void laEstrellaGuardaElFavoritoYLaPantallaDeFavoritosLoAbre() {
        MainActivity main = lanzar();
        Pruebas.inicial(main);
        // A favourite stored before arbol, so the screen has two rows, with arbol listed ahead of
        // it.
        db().putFavorito(new FavoritoWrapper(1, "banco<sup>1</sup>", "banco1", Utils.getTimestamp()));
        abre(main, () -> handler(main).href("arbol"), "arbol");

        ToggleImageButton estrella = main.findViewById(R.id.favorito_palabra_button);
        // Each click flips the star and saves or deletes the favourite: the saved row has the
        // accented header árbol, the hash arbol and a timestamp in Unix seconds, here within a
        // minute of now.
        estrella.performClick();
        FavoritoWrapper guardado = db().getFavoritos().get(0);
        assertEquals("árbol", guardado.getHeader());
        assertEquals("arbol", guardado.getHash());
        assertTrue(System.currentTimeMillis() / 1000 - guardado.getTimestamp() < 60);
        estrella.performClick();
        assertFalse(db().isFavorito("arbol"));
        // The third click saves arbol again for the favourites screen below.
        estrella.performClick();

        Intent pedido = pulsar(main, R.id.favoritos_left_menu);
        Favoritos favoritos = Robolectric.buildActivity(Favoritos.class, pedido).setup().get();
        View arbol = fila(favoritos, 0);
        View banco = fila(favoritos, 1);
        assertEquals("árbol", texto(arbol, R.id.favorito_headerTV));
        assertEquals("banco¹", texto(banco, R.id.favorito_headerTV));
        // Sharing starts an ACTION_SEND whose text is the share address string with the hash
        // appended.
        banco.findViewById(R.id.favorito_compartirIB).performClick();
        Intent compartir = shadowOf(favoritos).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, compartir.getAction());
        assertEquals(main.getString(R.string.compartir_direccion) + "banco1", compartir.getStringExtra(Intent.EXTRA_TEXT));
        // Unchecking a row in the list deletes that favourite at once.
        arbol.findViewById(R.id.favorito_favoritoCB).performClick();
        assertFalse(db().isFavorito("arbol"));
        // The unchecked row, reused for another favourite, shows that one's state and stores nothing.
        ListView lista = favoritos.findViewById(R.id.favoritos_listview);
        View reciclada = lista.getAdapter().getView(1, arbol, lista);
        assertTrue(((ToggleImageButton) reciclada.findViewById(R.id.favorito_favoritoCB)).isChecked());
        assertFalse(db().isFavorito("arbol"));
        assertTrue(db().isFavorito("banco1"));
        // Back gives RESULT_CANCELED; once it is delivered the main star shows that arbol is no
        // longer a favourite.
        favoritos.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(favoritos).getResultCode());
        shadowOf(main).receiveResult(pedido, Activity.RESULT_CANCELED, null);
        assertFalse(estrella.isChecked());

        Intent otro = pulsar(main, R.id.favoritos_left_menu);
        Favoritos segunda = Robolectric.buildActivity(Favoritos.class, otro).setup().get();
        // Tapping a row's header returns RESULT_OK, with the header still carrying its sup markup.
        fila(segunda, 0).findViewById(R.id.favorito_headerTV).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(segunda).getResultCode());
        Intent datos = shadowOf(segunda).getResultIntent();
        assertEquals("banco<sup>1</sup>", datos.getStringExtra("header"));
        // Handing the result to MainActivity opens banco1, and the star is on as banco1 is still a
        // favourite.
        abre(main, () -> shadowOf(main).receiveResult(otro, Activity.RESULT_OK, datos), "banco1");
        assertTrue(estrella.isChecked());
    }

    @Test
    public void elHistorialGuardaCadaEntradaUnaVezYLaPantallaLaAbre() throws Exception {
        // Fills the history with 105 rows, h0 to h104 with ids id0 to id104 and timestamps
        // 1000000000 to 1000000104, each with a one-item spinner list.
        for (int i = 0; i < 105; i++) {
            ArrayList<WordWrapper> spinner = new ArrayList<>(List.of(new WordWrapper("h" + i, "id" + i, 0, null)));
            db().putHistorial(new HistorialWrapper(0, "id" + i, "h" + i, String.valueOf(1000000000 + i)), spinner);
        }
        MainActivity main = lanzar();
        // Both checks hold if only the newest 100 of the 105 rows remain (id5 to id104) and the
        // lookup takes the latest row older than the given time: before 1000000006 that is id5,
        // before 1000000005 there is none.
        assertEquals("id5", db().getLastFromHist("1000000006").getHash());
        assertNull(db().getLastFromHist("1000000005"));

        // inicial returns the word-of-the-day id, which must then appear in the history.
        String wotd = Pruebas.inicial(main);
        // timestamps are whole seconds: the pauses make "newer" visible
        abre(main, () -> handler(main).href("arbol"), "arbol");
        Thread.sleep(1100);
        abre(main, () -> handler(main).href("banco1"), "banco1");
        Thread.sleep(1100);
        // arbol opens a second time, last of all.
        abre(main, () -> handler(main).href("arbol"), "arbol");

        Intent pedido = pulsar(main, R.id.historial_left_menu);
        Historial historial = Robolectric.buildActivity(Historial.class, pedido).setup().get();
        ListView lista = historial.findViewById(R.id.historial_listview);
        // The history shows 100 rows even after the word of the day, arbol and banco1 have been
        // added.
        assertEquals(100, lista.getCount());
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < lista.getCount(); i++) {
            ids.add(((HistorialWrapper) lista.getItemAtPosition(i)).getHash());
        }
        // No id repeats, so reopening arbol did not add a second row for it.
        assertEquals(ids.size(), new HashSet<>(ids).size());
        assertTrue(ids.contains(wotd));
        // arbol, opened most recently, heads the list, and banco1 follows it.
        assertEquals("árbol", texto(fila(historial, 0), R.id.historial_headerTV));
        View banco = fila(historial, 1);
        assertEquals("banco1", texto(banco, R.id.historial_headerTV));

        // The history row's star saves a favourite with the row's marked-up header; the second
        // click removes it.
        banco.findViewById(R.id.historial_favoritoCB).performClick();
        assertEquals("banco<sup>1</sup>", db().getFavoritos().get(0).getHeader());
        banco.findViewById(R.id.historial_favoritoCB).performClick();
        assertFalse(db().isFavorito("banco1"));

        // Tapping the header returns the hash, and handing that result back opens banco1.
        banco.findViewById(R.id.historial_headerTV).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(historial).getResultCode());
        abre(main, () -> shadowOf(main).receiveResult(pedido, Activity.RESULT_OK, shadowOf(historial).getResultIntent()), "banco1");
    }

    @Test
    public void elMenuIzquierdoAbreEnlacesPalabraDelDiaTamanosModoNocheEInicio() {
        MainActivity main = lanzar();
        String wotd = Pruebas.inicial(main);
        // Pairs of menu item and URL string; each item must start ACTION_VIEW on its URL.
        int[][] enlaces = {{R.id.aviso_left_menu, R.string.aviso_importante_url_menu_izq},
                {R.id.presentacion_left_menu, R.string.presentacion_url_menu_izq}, {R.id.promo_left_menu, R.string.promo_url_menu_izq},
                {R.id.ayuda_left_menu, R.string.ayuda_url_menu_izq}, {R.id.asale_left_menu, R.string.asale_url_menu_izq},
                {R.id.rae_left_menu, R.string.rae_url_menu_izq}, {R.id.copyright_left_menu, R.string.copyright_url_menu_izq}};
        for (int[] enlace : enlaces) {
            Intent abierto = pulsar(main, enlace[0]);
            assertEquals(Intent.ACTION_VIEW, abierto.getAction());
            assertEquals(main.getString(enlace[1]), abierto.getDataString());
        }
        // The word-of-the-day item opens the wotd entry again.
        abre(main, () -> main.findViewById(R.id.wotd_left_menu).performClick(), wotd);

        WebView web = main.findViewById(R.id.webView);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        int[] botones = {R.id.fuentepequena_left_menu, R.id.fuentemediana_left_menu, R.id.fuentegrande_left_menu};
        // Sizes go 2, 1, 0 so each step changes the choice: the size is stored under tamanoletra,
        // sent to the page as font_size(n), and only the chosen button gets the azul30 background,
        // so n 1 leaves buttons 0 and 2 blanco.
        for (int n : new int[]{2, 1, 0}) {
            main.findViewById(botones[n]).performClick();
            assertEquals(n, prefs.getInt("tamanoletra", -1));
            assertEquals("javascript:font_size(" + n + ")", shadowOf(web).getLastLoadedUrl());
            for (int b = 0; b < 3; b++) {
                int fondo = ((ColorDrawable) main.findViewById(botones[b]).getBackground()).getColor();
                assertEquals(main.getColor(b == n ? R.color.azul30 : R.color.blanco), fondo);
            }
        }

        // The day page carries a white background.
        assertTrue(pagina(main).contains("background-color:#ffffff"));
        // Night mode stores modonoche 1, finishes the activity and starts an Intent; the activity
        // built from that Intent is checked for the azul window background, the dark page and
        // white spinner text.
        Intent reinicio = pulsar(main, R.id.modonoche_left_menuCB);
        assertEquals(1, prefs.getInt("modonoche", -1));
        assertTrue(main.isFinishing());
        MainActivity noche = Robolectric.buildActivity(MainActivity.class, reinicio).setup().get();
        TypedValue tema = new TypedValue();
        noche.getTheme().resolveAttribute(android.R.attr.windowBackground, tema, true);
        assertEquals(noche.getColor(R.color.azul), tema.data);
        Pruebas.inicial(noche);
        assertTrue(pagina(noche).contains("background-color:#0D2A4F"));
        Spinner spinner = noche.findViewById(R.id.formasSpinner);
        assertEquals(noche.getColor(R.color.blanco), ((TextView) spinner.getAdapter().getView(0, null, spinner)).getCurrentTextColor());

        // Home starts MainActivity afresh and finishes the current one.
        assertEquals(MainActivity.class.getName(), pulsar(noche, R.id.home_left_menu).getComponent().getClassName());
        assertTrue(noche.isFinishing());
        // A second click on night mode stores 0 again.
        pulsar(noche, R.id.modonoche_left_menuCB);
        assertEquals(0, prefs.getInt("modonoche", -1));
    }

    @Test
    public void elCintilloMuestraLaImagenIncluidaYAbreLaPublicidad() {
        MainActivity main = lanzar();
        // AsyncTasks run one at a time: the banner download, queued before the fetch, has failed
        Pruebas.inicial(main);
        // Both the banner layout and its image show the built-in banner drawable, checked by the
        // resource it was created from, and each opens the advertising URL.
        for (int id : new int[]{R.id.cintillo_LL, R.id.cintillo_mainIV}) {
            assertEquals(R.drawable.cintillo_la_caixa, shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId());
            Intent abierto = pulsar(main, id);
            assertEquals(Intent.ACTION_VIEW, abierto.getAction());
            assertEquals(Uri.parse(main.getString(R.string.publicidad_url)), abierto.getData());
        }
    }
}
