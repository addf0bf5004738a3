package es.galvaren.dle;

import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import es.galvaren.dle.main_activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.DiccionarioStub;

/**
 * How the program is started here (README, "Start"): the dictionary stand-in, then MainActivity
 * launched as Android's launcher would, then what the screen shows once the word of the day has
 * loaded. It checks nothing; its name keeps it out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Arranque {

    @Test
    public void arrancar() {
        // Runs before the activity is built, since building it already requests the word of the
        // day.
        DiccionarioStub.iniciar();
        // MAIN with CATEGORY_LAUNCHER is the intent a home screen sends.
        Intent lanzador = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, lanzador).setup().get();

        // The word of the day: its page reaches the WebView, then the page's script calls enviar.
        Pruebas.inicial(activity);
        // The container hides once the page has loaded. The tests assert this state after the word
        // of the day loads.
        Pruebas.esperar(() -> !activity.findViewById(R.id.container).isShown());

        StringBuilder pantalla = new StringBuilder("\n=== DLE: pantalla principal ===\n");
        TextView caja = activity.findViewById(R.id.search_box);
        pantalla.append("Búsqueda: [").append(caja.getText()).append("] pista «").append(caja.getHint()).append("»\n");
        Spinner formas = activity.findViewById(R.id.formasSpinner);
        // getSelectedView is null when the spinner is empty; instanceof is false for null, so no
        // cast happens.
        if (formas.getSelectedView() instanceof TextView) {
            pantalla.append("Entrada: ").append(((TextView) formas.getSelectedView()).getText()).append('\n');
        }
        linea(pantalla, activity.findViewById(R.id.cabecera_main));
        if (activity.findViewById(R.id.contenedor_navegacion_main_LL).isShown()) {
            linea(pantalla, activity.findViewById(R.id.back_mainTV));
            linea(pantalla, activity.findViewById(R.id.forward_mainTV));
        }
        pantalla.append("--- página (WebView) ---\n").append(Pruebas.pagina(activity)).append('\n');
        System.out.println(pantalla);
    }

    /**
     * Adds a view's text only when it is on screen, so hidden labels stay out of the printout.
     */
    private static void linea(StringBuilder pantalla, TextView vista) {
        if (vista.isShown()) {
            pantalla.append(vista.getText()).append('\n');
        }
    }
}
