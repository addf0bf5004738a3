/*
 * Fetches a URL in the background and stores the response string through
 * PublicidadUrlStorage.setPublicidadURL on the UI thread.
 */
package es.galvaren.dle.services;

import android.os.AsyncTask;

import es.galvaren.dle.PublicidadUrlStorage;
import es.galvaren.dle.Utils;

public class PublicidadURLRequestTask extends AsyncTask<String, String, String> {

    private PublicidadUrlStorage storage;

    public PublicidadURLRequestTask(PublicidadUrlStorage storage) {
        this.storage = storage;
    }

    @Override
    protected String doInBackground(String... params) {
        // Only spaces are escaped before the call, and "https" anywhere in the string picks the
        // HTTPS helper.
        String url = params[0].replace(" ", "%20");

        String response;
        if (url.contains("https")) {
            response = Utils.conexionAServiciosHttps(url);
        } else {
            response = Utils.conexionAServiciosHttp(url);
        }

        return response;
    }

    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Any exception thrown while storing is discarded, so it never propagates out of the task.
        try {
            storage.setPublicidadURL(result);
        } catch (Exception e) {
        }
    }
}
