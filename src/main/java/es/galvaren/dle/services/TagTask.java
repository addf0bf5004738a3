/*
 * Requests one tag entry in the background and delivers the response to MyDataSource.retornoTag on
 * the UI thread.
 */
package es.galvaren.dle.services;

import android.os.AsyncTask;

import es.galvaren.dle.Utils;
import es.galvaren.dle.datasource.MyDataSource;
import es.galvaren.dle.main_activity.exceptions.JsonParserException;
import es.galvaren.dle.main_activity.exceptions.ServiceConnectionException;

public class TagTask extends AsyncTask<String, String, String> {

    private MyDataSource dataSource;

    public TagTask(MyDataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    protected String doInBackground(String... params) {
        // Only spaces are escaped; "https" anywhere in the string selects the HTTPS helper.
        String url = params[0].replace(" ", "%20");

        String resultadoTag;
        if (url.contains("https")) {
            resultadoTag = Utils.conexionAServiciosHttps(url);
        } else {
            resultadoTag = Utils.conexionAServiciosHttp(url);
        }

        return resultadoTag;
    }

    /**
     * A ServiceConnectionException or JsonParserException from retornoTag is turned into
     * lanzarServiceConnectionException, so both surface as one connection error.
     */
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            dataSource.retornoTag(result);
        } catch (ServiceConnectionException | JsonParserException e) {
            dataSource.lanzarServiceConnectionException();
        }

    }
}
