/*
 * Runs one service request in the background and hands the raw response to
 * MyDataSource.retornoFetch on the UI thread.
 */
package es.galvaren.dle.services;

import android.os.AsyncTask;

import es.galvaren.dle.Utils;
import es.galvaren.dle.datasource.MyDataSource;

public class FetchTask extends AsyncTask<String, String, String> {

    private MyDataSource dataSource;

    public FetchTask(MyDataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    protected String doInBackground(String... params) {
        // Only spaces are escaped, e.g. "dos palabras" becomes "dos%20palabras"; the helper chosen
        // below depends on whether "https" appears anywhere in the string.
        String url = params[0].replace(" ", "%20");

        String resultadoFetch;
        if (url.contains("https")) {
            resultadoFetch = Utils.conexionAServiciosHttps(url);
        } else {
            resultadoFetch = Utils.conexionAServiciosHttp(url);
        }

        return resultadoFetch;
    }

    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        dataSource.retornoFetch(result);
    }
}
