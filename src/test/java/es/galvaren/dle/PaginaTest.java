package es.galvaren.dle;

import static es.galvaren.dle.Pruebas.cargada;
import static es.galvaren.dle.Pruebas.esperar;
import static es.galvaren.dle.Pruebas.handler;
import static es.galvaren.dle.Pruebas.pagina;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import es.galvaren.dle.custom_views.ToggleImageButton;
import es.galvaren.dle.database.DatabaseOpenHelper;
import es.galvaren.dle.main_activity.MainActivity;
import es.galvaren.dle.wrappers.FavoritoWrapper;
import es.galvaren.dle.wrappers.HistorialWrapper;
import es.galvaren.dle.wrappers.WordWrapper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class PaginaTest {

    private MainActivity activity;
    private WebView webView;
    private String palabraDelDia;

    @Before
    public void arrancar() throws Exception {
        Pruebas.iniciar();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.findViewById(R.id.webView);
        // The word of the day opens at start (it changes with the date); the tests go on from it.
        palabraDelDia = Pruebas.inicial(activity);
        // History is cleared only after the first page has opened, so the history checks below see
        // just what each test opens.
        DatabaseOpenHelper.getInstance(activity).limpiarHistorial();
    }

    @Test
    public void unaEntradaSeMuestraYQuedaEnElHistorial() {
        DatabaseOpenHelper db = DatabaseOpenHelper.getInstance(activity);
        // casa is made a favourite before it is opened, so the favourite button must come up
        // checked; mar, never stored, must not.
        db.putFavorito(new FavoritoWrapper(0, "casa", "casa", "1"));
        Object antes = shadowOf(webView).getLastLoadDataWithBaseURL();
        buscar("casa");
        // The snapshot is compared by identity, so the wait ends on the WebView's next load even
        // if the new HTML were identical to the old.
        esperar(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != antes);

        String html = pagina(activity);
        assertEquals("file:///android_asset/", shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl);
        // The page must begin exactly with the header string filled with #ffffff and then the casa
        // article, with nothing between them.
        assertTrue(html.startsWith(activity.getString(R.string.cabecera, "#ffffff") + "<article id=\"casa\""));
        assertTrue(html.contains("<header>casa.</header>"));
        assertTrue(html.endsWith("</article>\n" + activity.getString(R.string.pie)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.container).getVisibility());

        // The container stays visible until the page reports back through enviar; cargada makes
        // that call, after which it must be gone.
        cargada(activity, "casa");
        assertEquals(View.GONE, activity.findViewById(R.id.container).getVisibility());
        Spinner spinner = activity.findViewById(R.id.formasSpinner);
        // casa has a single form, so the spinner holds one item and it is the selected one.
        assertEquals(1, spinner.getCount());
        assertEquals("casa", ((WordWrapper) spinner.getSelectedItem()).getHash());
        assertTrue(((ToggleImageButton) activity.findViewById(R.id.favorito_palabra_button)).isChecked());

        abrir(() -> buscar("mar"), "mar");
        assertFalse(((ToggleImageButton) activity.findViewById(R.id.favorito_palabra_button)).isChecked());
        List<String> historial = hashes(db.getHistorial());
        assertTrue(historial.contains("casa"));
        assertTrue(historial.contains("mar"));
    }

    @Test
    public void elMenuDeFormasLlevaALaFormaOAlEnvio() {
        // banco has homonyms; the search opens the first, banco1, whose forms menu links to
        // banco2.
        abrir(() -> buscar("banco"), "banco1");
        View botonFormas = activity.findViewById(R.id.drawer_derecho_button);
        assertEquals(View.VISIBLE, botonFormas.getVisibility());
        ListView menu = activity.findViewById(R.id.listado_menu_derechaLV);
        assertEquals("banco de datos", menu.getAdapter().getItem(0));

        // The link goes to the other entry, which scrolls to the form once its page has loaded.
        abrir(() -> menu.performItemClick(null, 0, 0), "banco2");
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "file:///android_asset/");
        // preparar carries the form's anchor and is sent only after onPageFinished, not when the
        // HTML is loaded.
        assertEquals("javascript:preparar(0, 0, 'banco2_k1')", shadowOf(webView).getLastLoadedUrl());

        assertEquals(View.VISIBLE, botonFormas.getVisibility());
        assertEquals(1, menu.getAdapter().getCount());
        // On the page that already holds the form, the same menu item only scrolls (posicionar)
        // and loads nothing new.
        menu.performItemClick(null, 0, 0);
        assertEquals("javascript:posicionar('banco2_k1')", shadowOf(webView).getLastLoadedUrl());

        abrir(() -> buscar("roma"), "roma");
        // An entry without forms hides the forms button again.
        assertEquals(View.GONE, botonFormas.getVisibility());
    }

    @Test
    public void laConjugacionDeUnVerboNoVaAlHistorial() {
        abrir(() -> buscar("ir"), "ir");
        View conjugacion = activity.findViewById(R.id.conjugacion_palabra_button);
        assertEquals(View.VISIBLE, conjugacion.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.compartir_palabra_button).getVisibility());

        // The conjugation opens as a page of its own, without share, favourite or conjugation
        // buttons.
        abrir(conjugacion::performClick, "ir_conj");
        assertEquals(View.GONE, activity.findViewById(R.id.compartir_palabra_button).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.favorito_palabra_button).getVisibility());
        assertEquals(View.GONE, conjugacion.getVisibility());
        List<String> historial = hashes(DatabaseOpenHelper.getInstance(activity).getHistorial());
        assertTrue(historial.contains("ir"));
        // The verb goes into history and its conjugation page never does.
        assertFalse(historial.contains("ir_conj"));
    }

    @Test
    public void elSpinnerAbreElOtroHomonimoSinEntradaAtras() {
        abrir(() -> buscar("banco"), "banco1");
        Spinner spinner = activity.findViewById(R.id.formasSpinner);
        assertEquals(2, spinner.getCount());
        assertTrue(spinner.isEnabled());
        // Read before switching homonyms: the back text must not change, because the spinner adds
        // no back step, while history still records banco2.
        CharSequence atras = ((TextView) activity.findViewById(R.id.back_mainTV)).getText();

        abrir(() -> spinner.setSelection(1), "banco2");
        assertEquals(1, spinner.getSelectedItemPosition());
        assertEquals(2, spinner.getCount());
        assertEquals(atras.toString(), ((TextView) activity.findViewById(R.id.back_mainTV)).getText().toString());
        assertTrue(hashes(DatabaseOpenHelper.getInstance(activity).getHistorial()).contains("banco2"));
    }

    @Test
    public void atrasYAdelanteVuelvenALasEntradasYAlListado() {
        // fue is ambiguous and gives a two-row list instead of an entry; row 1 opens ser.
        buscar("fue");
        View listado = activity.findViewById(R.id.fragment_listado_resultado_LL);
        esperar(() -> listado.getVisibility() == View.VISIBLE);
        ListView resultados = activity.findViewById(R.id.listado_resultados_listview);
        assertEquals(2, resultados.getCount());
        abrir(() -> resultados.performItemClick(null, 1, 1), "ser");
        abrir(() -> buscar("casa"), "casa");

        TextView atras = activity.findViewById(R.id.back_mainTV);
        TextView adelante = activity.findViewById(R.id.forward_mainTV);
        abrir(atras::performClick, "ser");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.contenedor_navegacion_main_LL).getVisibility());
        // Back from ser names the search that led to the list, followed by the disambiguation
        // label.
        assertEquals("fue " + activity.getString(R.string.back_desambiguacion), atras.getText().toString());
        assertEquals("casa", adelante.getText().toString());
        abrir(adelante::performClick, "casa");
        assertEquals(View.GONE, adelante.getVisibility());
        assertEquals("ser", atras.getText().toString());

        // The back key steps back first: to ser, then to the list at the row that was opened.
        abrir(activity::onBackPressed, "ser");
        activity.onBackPressed();
        esperar(() -> listado.getVisibility() == View.VISIBLE);
        // The looper gets 200 ms of run time so delayed UI work settles before the selected row is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(2, resultados.getCount());
        // The list comes back at the row that was opened, with ser offered as forward.
        assertEquals(1, resultados.getSelectedItemPosition());
        assertEquals("ser", ((TextView) activity.findViewById(R.id.forward_listadoTV)).getText().toString());
        assertFalse(activity.isFinishing());
        // From the list, back returns to the word of the day that opened at start; only the next
        // back finishes the activity.
        abrir(activity::onBackPressed, palabraDelDia);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void compartirEnviaLaEntradaOLaAcepcion() {
        abrir(() -> buscar("casa"), "casa");
        activity.findViewById(R.id.compartir_palabra_button).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        String direccion = activity.getString(R.string.compartir_direccion);
        assertEquals(direccion + "casa", intent.getStringExtra(Intent.EXTRA_TEXT));

        // The page shares one sense by sending its anchor; the anchor becomes the fragment of the
        // shared address.
        handler(activity).compartir("{\"anchor\":\"casa_2\",\"texto\":\"2. f. Familia que vive junta.\"}");
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals(direccion + "casa#casa_2", intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void lasLlamadasDeLaPaginaAvisanOAbrenLaEntrada() {
        abrir(() -> buscar("casa"), "casa");
        handler(activity).abr("nombre femenino");
        assertEquals("nombre femenino", ShadowToast.getTextOfLatestToast());
        handler(activity).toastJS("No se encuentra");
        assertEquals("No se encuentra", ShadowToast.getTextOfLatestToast());

        // A link with a fragment opens the entry first and scrolls to the anchor once the page has
        // loaded.
        abrir(() -> handler(activity).href("banco2#banco2_k1"), "banco2");
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "file:///android_asset/");
        assertEquals("javascript:preparar(0, 0, 'banco2_k1')", shadowOf(webView).getLastLoadedUrl());

        // A link to a web page opens in the browser, away from the page's handler.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://www.example.org/"));
        Intent navegador = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navegador.getAction());
        assertEquals("https://www.example.org/", navegador.getDataString());
    }

    private void buscar(String texto) {
        ((TextView) activity.findViewById(R.id.search_box)).setText(texto);
        activity.findViewById(R.id.search_ab_imagebutton).performClick();
    }

    /** Does the action and checks that the new page is that article. */
    private void abrir(Runnable accion, String id) {
        assertEquals(id, Pruebas.abre(activity, accion));
    }

    /**
     * Keeps the order of getHistorial.
     */
    private static List<String> hashes(ArrayList<HistorialWrapper> historial) {
        List<String> lista = new ArrayList<>();
        for (HistorialWrapper h : historial) {
            lista.add(h.getHash());
        }
        return lista;
    }
}
