/*
 * Runs one service request in the background and passes the raw response to
 * MyDataSource.retornoRandom on the UI thread.
 */
package es.galvaren.dle.services;

import android.os.AsyncTask;

import es.galvaren.dle.Utils;
import es.galvaren.dle.datasource.MyDataSource;

public class RandomTask extends AsyncTask<String, String, String> {

    private MyDataSource dataSource;

    public RandomTask(MyDataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    protected String doInBackground(String... params) {
        // Spaces become %20, and the HTTPS helper is chosen when "https" occurs anywhere in the
        // URL.
        String url = params[0].replace(" ", "%20");

        String resultado;
        if (url.contains("https")) {
            resultado = Utils.conexionAServiciosHttps(url);
        } else {
            resultado = Utils.conexionAServiciosHttp(url);
        }

        return resultado;
    }

    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        dataSource.retornoRandom(result);
    }
}
