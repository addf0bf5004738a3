/*
 * Sends one service request in the background and delivers the response to
 * MyDataSource.retornoServicio on the UI thread.
 */
package es.galvaren.dle.services;

import android.os.AsyncTask;

import es.galvaren.dle.Utils;
import es.galvaren.dle.datasource.MyDataSource;
import es.galvaren.dle.main_activity.exceptions.JsonParserException;
import es.galvaren.dle.main_activity.exceptions.ServiceConnectionException;

public class RequestTask extends AsyncTask<String, String, String> {

    private MyDataSource dataSource;

    public RequestTask(MyDataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    protected String doInBackground(String... params) {
        // Spaces become %20 before the request; every other character passes through unchanged.
        String url = params[0].replace(" ", "%20");
        String resultado;

        if (url.contains("https")) {
            resultado = Utils.conexionAServiciosHttps(url);
        } else {
            resultado = Utils.conexionAServiciosHttp(url);
        }

        return resultado;
    }

    /**
     * Both checked exceptions from retornoServicio collapse into the same
     * lanzarServiceConnectionException call, so the data source reports a connection error either
     * way.
     */
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            dataSource.retornoServicio(result);
        } catch (ServiceConnectionException | JsonParserException e) {
            dataSource.lanzarServiceConnectionException();
        }
    }

}
