package es.galvaren.dle;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import es.galvaren.dle.database.DatabaseOpenHelper;
import es.galvaren.dle.javascript.JavaScriptHandler;
import es.galvaren.dle.main_activity.MainActivity;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import stubs.DiccionarioStub;

/** Shared steps of the tests: waiting for the app's tasks and acting as the entry page. */
public final class Pruebas {

    private Pruebas() {
    }

    /** Starts the dictionary stand-in and drops the database helper that the last test's app left. */
    public static void iniciar() throws Exception {
        DiccionarioStub.iniciar();
        // The field is found by its name; renaming it in DatabaseOpenHelper makes every test fail
        // here with NoSuchFieldException. Set to null, getInstance builds a new helper on the
        // current application.
        Field instancia = DatabaseOpenHelper.class.getDeclaredField("mInstance");
        instancia.setAccessible(true);
        instancia.set(null, null);
    }

    /** Runs the main looper until the condition holds; the app's tasks answer from other threads. */
    public static void esperar(BooleanSupplier condicion) {
        // A condition still false after 15 seconds fails the test instead of hanging it.
        long fin = System.currentTimeMillis() + 15000;
        while (true) {
            // The looper is idled before every check so results posted from other threads reach
            // the main thread; the 10 ms sleep lets those threads run.
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > fin) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static String pagina(MainActivity activity) {
        WebView webView = activity.findViewById(R.id.webView);
        // Null until the WebView has loaded its first page.
        return shadowOf(webView).getLastLoadDataWithBaseURL() == null ? null
                : shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    public static JavaScriptHandler handler(MainActivity activity) {
        WebView webView = activity.findViewById(R.id.webView);
        // Found by the name the interface is registered under; any other name gives null.
        return (JavaScriptHandler) shadowOf(webView).getJavascriptInterface("MyHandler");
    }

    /** Waits for the first page (the word of the day at start), makes its enviar call; gives its article id. */
    public static String inicial(MainActivity activity) {
        esperar(() -> pagina(activity) != null);
        return enviar(activity);
    }

    /** Runs the action, waits for a new page in the WebView, makes its enviar call; gives its article id. */
    public static String abre(MainActivity activity, Runnable accion) {
        WebView webView = activity.findViewById(R.id.webView);
        Object antes = shadowOf(webView).getLastLoadDataWithBaseURL();
        accion.run();
        // Identity, not content: any new load ends the wait.
        esperar(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != antes);
        return enviar(activity);
    }

    private static String enviar(MainActivity activity) {
        String datos = datosPagina(pagina(activity));
        handler(activity).enviar(datos);
        // Runs the UI work that enviar posts before the caller checks views.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            // A page without an article has no id key, because JSONObject.put with null drops the
            // key; getString then throws and the test fails.
            return new JSONObject(datos).getString("id");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for an entry page holding the given article and makes the page's enviar call. */
    public static void cargada(MainActivity activity, String id) {
        // The closing quote is part of the mark, so banco1 does not match an article banco10.
        String marca = "<article id=\"" + id + "\"";
        esperar(() -> pagina(activity) != null && pagina(activity).contains(marca));
        handler(activity).enviar(datosPagina(pagina(activity)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What assets/dle.js reads from the article and sends through MyHandler.enviar. */
    public static String datosPagina(String html) {
        try {
            JSONObject datos = new JSONObject();
            datos.put("id", primero(html, "<article id=\"([^\"]+)\""));
            datos.put("header", primero(html, "<header>(.*?)</header>"));
            datos.put("conjugacion", lista(html, "<a data-conjugacion=\"([^\"]+)\">(.*?)</a>", "id", "header"));
            datos.put("formas", lista(html, "<p class=\"k\" id=\"([^\"]+)\">(.*?)</p>", "id", "forma"));
            datos.put("envios", lista(html, "<p class=\"l\"><a href=\"([^\"]+)\">(.*?)</a>", "href", "envio"));
            return datos.toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String primero(String html, String regex) {
        // DOTALL lets a match run across line breaks; the lazy groups stop at the first closing
        // tag.
        Matcher m = Pattern.compile(regex, Pattern.DOTALL).matcher(html);
        return m.find() ? m.group(1) : null;
    }

    private static JSONArray lista(String html, String regex, String clave1, String clave2) throws Exception {
        JSONArray lista = new JSONArray();
        Matcher m = Pattern.compile(regex, Pattern.DOTALL).matcher(html);
        while (m.find()) {
            // Inner tags are stripped from the text: banco <i>de</i> datos gives banco de datos.
            lista.put(new JSONObject().put(clave1, m.group(1)).put(clave2, m.group(2).replaceAll("<[^>]+>", "")));
        }
        return lista;
    }
}
