/*
 * Robolectric tests that drive the main screen's search through the search box, the search button,
 * the mode popup and the results list, then read back what the page, the forms spinner, the list
 * and the dialogs show. Each test starts from a new MainActivity with the word-of-the-day page
 * already in place. Later results are awaited with Pruebas.esperar, and Pruebas.abre gives the id
 * of the entry an action opens.
 */
package es.galvaren.dle;

import static es.galvaren.dle.Pruebas.esperar;
import static es.galvaren.dle.Pruebas.handler;
import static es.galvaren.dle.Pruebas.pagina;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import es.galvaren.dle.main_activity.MainActivity;
import es.galvaren.dle.wrappers.WordWrapper;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;


@RunWith(RobolectricTestRunner.class)
public class BusquedasTest {

    private MainActivity a;

    /**
     * Pruebas.iniciar runs before the activity is built, so the activity starts against what it
     * prepares.
     */
    @Before
    public void arrancar() throws Exception {
        Pruebas.iniciar();
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The word of the day loads at start; the page's script then calls enviar.
        Pruebas.inicial(a);
    }

    @Test
    public void laPalabraDelDiaCargaAlArrancar() throws Exception {
        // Reads the word of the day straight from the configured server and keeps what lies
        // between the first '(' and the last ')'; for a reply like cb({"id":"x"}) that leaves
        // {"id":"x"}, which is parsed as JSON.
        String cb = new String(new URL(a.getString(R.string.servidor) + "wotd").openStream().readAllBytes(),
                StandardCharsets.UTF_8);
        JSONObject wotd = new JSONObject(cb.substring(cb.indexOf('(') + 1, cb.lastIndexOf(')')));
        assertTrue(pagina(a).contains("<article id=\"" + wotd.getString("id") + "\""));
        // The spinner then holds exactly one entry, whose header is the served header with every
        // period removed.
        assertEquals(Arrays.asList(wotd.getString("header").replace(".", "")), cabeceras());
        assertEquals(View.VISIBLE, a.findViewById(R.id.cabecera_main).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.container).getVisibility());
    }

    @Test
    public void buscaUnaPalabraDesdeElBotonYDesdeElTeclado() {
        // A word with a single entry opens straight away, with no results list; abre returns the
        // id of the page it opens.
        assertEquals("casa", abre(() -> buscar("casa")));
        assertEquals(Arrays.asList("casa"), cabeceras());

        // Homonyms: the first opens and the forms spinner offers both.
        assertEquals("banco1", abre(() -> {
            caja().setText("banco");
            caja().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        }));
        // Spinner headers keep the sup markup as the page sends it; the results list, checked
        // further down, shows such headers as superscript digits.
        assertEquals(Arrays.asList("banco<sup>1</sup>", "banco<sup>2</sup>"), cabeceras());
        assertTrue(a.findViewById(R.id.formasSpinner).isEnabled());
    }

    @Test
    public void unaFormaDeDosEntradasDaElListadoYUnaFilaAbreSuEntrada() {
        buscar("fue");
        // A form shared by two entries shows the results list instead of opening one; each row
        // reads the form and then its lemma in parentheses.
        esperar(() -> listado().getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("fue (ir)", "fue (ser)"), filas());
        ListView lista = a.findViewById(R.id.listado_resultados_listview);
        // The adapter builds row 1, fue (ser), and the click on it opens the entry ser and hides
        // the list.
        assertEquals("ser", abre(() -> lista.performItemClick(lista.getAdapter().getView(1, null, lista), 1, 1)));
        assertEquals(View.GONE, listado().getVisibility());
        assertEquals(Arrays.asList("ser"), cabeceras());
    }

    @Test
    public void sinCoincidenciaDaParecidasYSinNadaCercanoUnAviso() {
        // Over an entry page the not-found message leaves the page; over a results list the list comes back.
        buscar("zapato");
        // The dialog appears asynchronously, so the test waits for one to exist before reading its
        // message.
        esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("La palabra «zapato» no está en el diccionario.", shadowOf(aviso).getMessage().toString());
        assertEquals(View.GONE, listado().getVisibility());

        // A near miss lists similar words under a caption that names the search.
        buscar("cassa");
        esperar(() -> listado().getVisibility() == View.VISIBLE);
        assertEquals("Palabras parecidas a cassa", leyenda());
        assertEquals(Arrays.asList("casa", "casar"), filas());

        buscar("zapato");
        // A dialog other than the first marks the new one, as the first stays the latest until
        // then.
        esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != aviso);
        assertEquals(View.VISIBLE, listado().getVisibility());

        // An empty box shows the error on the box and searches nothing.
        Object antes = shadowOf(webView()).getLastLoadDataWithBaseURL();
        buscar("");
        assertNotNull(caja().getError());
        assertEquals(View.GONE, a.findViewById(R.id.container).getVisibility());
        // Running the main looper's pending tasks first means any load the empty search had queued
        // would already show in the comparison.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(antes, shadowOf(webView()).getLastLoadDataWithBaseURL());
    }

    @Test
    public void cadaModoDelMenuTieneSuPistaSuColorYSusResultados() {
        // Each row holds the menu button, the expected hint, the expected search-button colour,
        // the query, the list caption (null where it is hidden), then the expected rows in order.
        Object[][] modos = {
                {R.id.comienzaButton, "Empieza por", R.color.verde, "ca", "Palabras que empiezan por ca", "casa", "casar"},
                {R.id.terminadoButton, "Termina en", R.color.morado, "ar", "Palabras que terminan en ar", "casar", "mar"},
                {R.id.contieneButton, "Contiene", R.color.rosa, "am", "Palabras que contienen am", "amor", "ramo"},
                {R.id.anagramasButton, "Anagramas", R.color.cian, "amor", "Anagramas de amor", "amor", "ramo", "roma"},
                {R.id.exactaButton, "Búsqueda exacta", R.color.naranja, "banco", null, "banco¹", "banco²"},
        };
        for (Object[] modo : modos) {
            elegirModo((int) modo[0], (String) modo[1], (int) modo[2]);
            buscar((String) modo[3]);
            esperar(() -> listado().getVisibility() == View.VISIBLE);
            assertEquals(modo[4], leyenda());
            // Rows are the elements from index 5 on; anagrams of amor give amor, ramo and roma.
            assertEquals(Arrays.asList(modo).subList(5, modo.length), filas());
        }

        // Expresiones finds an expression and opens its entry at that form.
        elegirModo(R.id.expresionesButton, "Expresiones", R.color.grisExpresiones);
        // An expression opens the entry it belongs to, then the page is told through a javascript:
        // URL to move to the expression's anchor.
        assertEquals("casa", abre(() -> buscar("casa de campo")));
        assertEquals("javascript:posicionar('casa_k1')", shadowOf(webView()).getLastLoadedUrl());
    }

    @Test
    public void laBusquedaAleatoriaCargaAlElegirlaYElBotonTraeOtra() {
        // Choosing random mode loads an entry at once, so abre gets a non-null id; in this mode
        // the box is disabled.
        assertNotNull(abre(() -> elegirModo(R.id.aleatoriaButton, "Palabra al azar", R.color.rojo)));
        assertFalse(caja().isEnabled());
        assertNotNull(abre(() -> a.findViewById(R.id.search_ab_imagebutton).performClick()));
    }

    @Test
    public void sugiereLemasOExpresionesTrasDosLetras() {
        assertEquals(Arrays.asList("casa", "casar"), sugerencias("ca"));
        elegirModo(R.id.expresionesButton, "Expresiones", R.color.grisExpresiones);
        assertEquals(Arrays.asList("banco de datos", "casa de campo", "la mar de"), sugerencias("de"));
        elegirModo(R.id.comienzaButton, "Empieza por", R.color.verde);
        caja().setText("ca");
        // Starts-with mode sets no suggestion adapter, so typing offers nothing.
        assertNull(caja().getAdapter());
    }

    @Test
    public void unaPalabraTocadaYUnEnlaceAVariasEntradasSeAbren() {
        // handler(a) is the page's script interface: ids opens a tapped word, and fetch takes ids
        // joined by |, opening the first and offering all of them in the spinner.
        assertEquals("casa", abre(() -> handler(a).ids("casa")));
        assertEquals("banco1", abre(() -> handler(a).fetch("banco1|banco2")));
        assertEquals(Arrays.asList("banco<sup>1</sup>", "banco<sup>2</sup>"), cabeceras());

        // A tapped word that the dictionary doesn't hold gives the error message.
        handler(a).ids("zapato");
        esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    }

    private String abre(Runnable accion) {
        return Pruebas.abre(a, accion);
    }

    private void buscar(String texto) {
        caja().setText(texto);
        a.findViewById(R.id.search_ab_imagebutton).performClick();
    }

    /**
     * Opens the mode popup, clicks the mode's button in the latest popup window, then checks the
     * hint and the search button's ColorDrawable colour.
     */
    private void elegirModo(int boton, String pista, int color) {
        a.findViewById(R.id.menu_ab_imagebutton).performClick();
        shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(boton).performClick();
        assertEquals(pista, caja().getHint().toString());
        View buscar = a.findViewById(R.id.search_ab_imagebutton);
        assertEquals(a.getColor(color), ((ColorDrawable) buscar.getBackground()).getColor());
    }

    /**
     * Waits until the adapter exists and has at least one item, so this helper never returns an
     * empty list.
     */
    private List<String> sugerencias(String texto) {
        caja().setText(texto);
        esperar(() -> caja().getAdapter() != null && caja().getAdapter().getCount() > 0);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < caja().getAdapter().getCount(); i++) {
            items.add(caja().getAdapter().getItem(i).toString());
        }
        return items;
    }

    /**
     * Rows are built through the adapter and read from their text view, whether or not the list
     * laid them out.
     */
    private List<String> filas() {
        ListView lista = a.findViewById(R.id.listado_resultados_listview);
        List<String> filas = new ArrayList<>();
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            View fila = lista.getAdapter().getView(i, null, lista);
            filas.add(((TextView) fila.findViewById(R.id.listado_resultados_row_textview)).getText().toString());
        }
        return filas;
    }

    private List<String> cabeceras() {
        Adapter formas = ((Spinner) a.findViewById(R.id.formasSpinner)).getAdapter();
        List<String> cabeceras = new ArrayList<>();
        for (int i = 0; i < formas.getCount(); i++) {
            cabeceras.add(((WordWrapper) formas.getItem(i)).getHeader());
        }
        return cabeceras;
    }

    /**
     * A hidden caption comes back as null, which is what the exact-search row expects.
     */
    private String leyenda() {
        TextView leyenda = a.findViewById(R.id.listado_resultados_cabecera);
        return leyenda.getVisibility() == View.VISIBLE ? leyenda.getText().toString() : null;
    }

    private View listado() {
        return a.findViewById(R.id.fragment_listado_resultado_LL);
    }

    private AutoCompleteTextView caja() {
        return a.findViewById(R.id.search_box);
    }

    private WebView webView() {
        return a.findViewById(R.id.webView);
    }
}
