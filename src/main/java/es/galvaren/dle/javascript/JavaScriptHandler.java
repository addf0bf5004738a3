/*
 * Exposes methods to page JavaScript in a WebView through @JavascriptInterface and forwards each
 * call to the MainActivity. The calls cover short toasts, sharing a sense, storing right-menu data
 * and navigation by tags, forms or id. The WebView invokes these methods on its own background
 * thread, not on the UI thread.
 */
package es.galvaren.dle.javascript;

import android.webkit.JavascriptInterface;
import android.widget.Toast;

import es.galvaren.dle.Utils;
import es.galvaren.dle.main_activity.MainActivity;
import es.galvaren.dle.services.JsonParser;
import es.galvaren.dle.wrappers.AcepcionWrapper;

public class JavaScriptHandler{

    MainActivity mainActivity;

    public JavaScriptHandler(MainActivity mainActivity) {
            this.mainActivity = mainActivity;
    }

    @JavascriptInterface
    public void abr(String galeria) {
        Toast.makeText(mainActivity, galeria, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void compartir(String idAcepcion){
        // The argument is JSON describing a sense; its anchor is joined to the current entry id
        // with '#' to build the shared text.
        AcepcionWrapper acepcion=JsonParser.acepcionParser(idAcepcion);
        String id=mainActivity.getCurrentId();
        Utils.compartirIntent(mainActivity, id+"#"+acepcion.getAnchor());
    }

    @JavascriptInterface
    public void enviar(String datos){
        mainActivity.setDatosMenuDerecha(datos);
    }

    @JavascriptInterface
    public void fetch(String listadoTags) {
        // Tags arrive as one '|'-separated string, and the backslash makes '|' literal in the
        // split regex.
        mainActivity.navegacionMultiplesTags(listadoTags.split("\\|"));
    }

    @JavascriptInterface
    public void href(String result) {
        mainActivity.navegacionFormasHref(result.split("\\#"));
    }

    @JavascriptInterface
    public void ids(String id) {
        mainActivity.navegacionTags(id);
    }


    @JavascriptInterface
    public void toastJS(String toast) {
        Toast.makeText(mainActivity, toast, Toast.LENGTH_SHORT).show();
    }

}
