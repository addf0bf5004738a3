/*
 * Dispatches left-menu clicks by view id. Link items open a browser on a URL from string
 * resources. Favourites and history start activities for a result with a slide animation. Settings
 * are written to the default SharedPreferences. A night-mode change restarts MainActivity through
 * home, while a font-size change is applied in place. The getters read the same keys with a
 * default of 0. The class holds no instance state, and every method takes the activity it acts on.
 */
package es.galvaren.dle.menu_izquierda;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import es.galvaren.dle.Constants;
import es.galvaren.dle.R;
import es.galvaren.dle.Utils;
import es.galvaren.dle.custom_views.ToggleImageButton;
import es.galvaren.dle.favoritos.Favoritos;
import es.galvaren.dle.historial.Historial;
import es.galvaren.dle.main_activity.MainActivity;

public class MenuIzquierdaPresenterImpl implements MenuIzquierdaPresenter {

    /**
     * These keys are shared by the writers and the getters; renaming one loses the values already
     * stored under it.
     */
    private static final String MODONOCHE = "modonoche";
    private static final String TAMANOLETRA = "tamanoletra";

    @Override
    public void navegacionMenuIzquierda(View view, MainActivity mainActivity) {
        // Set only in the link cases, just before the resource is read.
        int urlResourceId = 0;
        switch (view.getId()) {
            case R.id.aviso_left_menu:
                urlResourceId = R.string.aviso_importante_url_menu_izq;
                Utils.abrirNavegador(mainActivity.getString(urlResourceId), mainActivity);
                break;
            // The banner image opens advertising instead of a URL resource.
            case R.id.cintillo_mainIV:
                Utils.abrirPublicidad(mainActivity);
                break;
            case R.id.presentacion_left_menu:
                urlResourceId = R.string.presentacion_url_menu_izq;
                Utils.abrirNavegador(mainActivity.getString(urlResourceId), mainActivity);
                break;
            case R.id.promo_left_menu:
                urlResourceId = R.string.promo_url_menu_izq;
                Utils.abrirNavegador(mainActivity.getString(urlResourceId), mainActivity);
                break;
            case R.id.ayuda_left_menu:
                urlResourceId = R.string.ayuda_url_menu_izq;
                Utils.abrirNavegador(mainActivity.getString(urlResourceId), mainActivity);
                break;
            case R.id.asale_left_menu:
                urlResourceId = R.string.asale_url_menu_izq;
                Utils.abrirNavegador(mainActivity.getString(urlResourceId), mainActivity);
                break;
            case R.id.rae_left_menu:
                urlResourceId = R.string.rae_url_menu_izq;
                Utils.abrirNavegador(mainActivity.getString(urlResourceId), mainActivity);
                break;
            case R.id.copyright_left_menu:
                urlResourceId = R.string.copyright_url_menu_izq;
                Utils.abrirNavegador(mainActivity.getString(urlResourceId), mainActivity);
                break;
            case R.id.wotd_left_menu:
                mainActivity.consultaWOTD();
                break;
            // A checked toggle stores 1 and an unchecked one stores 0; the store then triggers a
            // restart.
            case R.id.modonoche_left_menuCB:
                ToggleImageButton modoNocheTB = (ToggleImageButton) view;
                if (modoNocheTB.isChecked()) {
                    cambiarModoNocheWB(1, mainActivity);
                } else {
                    cambiarModoNocheWB(0, mainActivity);
                }
                break;
            // The three font buttons map to sizes 0, 1 and 2 for small, medium and large.
            case R.id.fuentepequena_left_menu:
                cambiarTamanoLetraWB(0, mainActivity);
                break;
            case R.id.fuentemediana_left_menu:
                cambiarTamanoLetraWB(1, mainActivity);
                break;
            case R.id.fuentegrande_left_menu:
                cambiarTamanoLetraWB(2, mainActivity);
                break;
            case R.id.favoritos_left_menu:
                Intent favs = new Intent(mainActivity, Favoritos.class);
                // The two request codes let the result handler tell favourites from history.
                mainActivity.startActivityForResult(favs, Constants.REQUESTCODE_FAVORITOS);
                // Called right after starting the activity, so the slide applies to this
                // transition.
                mainActivity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;
            case R.id.historial_left_menu:
                Intent hist = new Intent(mainActivity, Historial.class);
                mainActivity.startActivityForResult(hist, Constants.REQUESTCODE_HISTORIAL);
                mainActivity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;
            // Both home ids fall through to the same restart.
            case R.id.home_left_menu:
            case R.id.home_list_left_menu:
                home(mainActivity);
                break;
            // Unknown ids are ignored.
            default:
                break;
        }
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk later, so the restarted
     * activity already reads the new mode through getModoNocheWB.
     */
    private void cambiarModoNocheWB(int modoNoche, MainActivity mainActivity) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mainActivity);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(MODONOCHE, modoNoche);
        editor.apply();
        home(mainActivity);
    }

    /**
     * The size is saved, then pushed to the button backgrounds and the webview without restarting
     * the activity.
     */
    private void cambiarTamanoLetraWB(int tamanoLetra, MainActivity mainActivity) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mainActivity);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(TAMANOLETRA, tamanoLetra);
        editor.apply();
        mainActivity.cambiarFondoBotonesFuente(tamanoLetra);
        mainActivity.webViewChangeFont(tamanoLetra);
    }

    @Override
    public int getModoNocheWB(MainActivity mainActivity) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mainActivity);
        // Returns 0 when nothing is stored, the same value an unchecked toggle writes.
        return preferences.getInt(MODONOCHE, 0);
    }

    @Override
    public int getTamanoLetraWB(MainActivity mainActivity) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mainActivity);
        // Returns 0 when nothing is stored, which is the small size in the mapping above.
        return preferences.getInt(TAMANOLETRA, 0);
    }

    /**
     * Finishes the current activity and starts a fresh MainActivity. The zero animations make the
     * swap look like an in-place reload. It is used by the home items and after a night-mode
     * change.
     */
    public void home(MainActivity mainActivity) {
        mainActivity.finish();
        Intent i = new Intent(mainActivity, MainActivity.class);
        mainActivity.startActivity(i);
        mainActivity.overridePendingTransition(0, 0);
    }
}
