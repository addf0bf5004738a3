/*
 * Looks up the header for each hash in a fixed array, one request after another inside a single
 * background task, and returns the collected WordWrapper list to MyDataSource.retornoMultipleTag.
 */
package es.galvaren.dle.services;

import android.os.AsyncTask;

import es.galvaren.dle.Utils;
import es.galvaren.dle.datasource.MyDataSource;
import es.galvaren.dle.main_activity.exceptions.ServiceConnectionException;
import es.galvaren.dle.wrappers.WordWrapper;

import java.util.ArrayList;

public class TagsMultipleTask extends AsyncTask<String, String, ArrayList<WordWrapper>> {

    private MyDataSource dataSource;
    private String[] hashArray;

    public TagsMultipleTask(MyDataSource dataSource, String[] hashArray) {
        this.dataSource = dataSource;
        this.hashArray = hashArray;
    }

    /**
     * The result keeps the order and length of hashArray; an entry gets a null header when
     * headerParser receives null or unreadable data.
     */
    @Override
    protected ArrayList<WordWrapper> doInBackground(String... params) {

        ArrayList<WordWrapper> wordWrapperList = new ArrayList<>();
        String jsonData;

        for (int i = 0; i < hashArray.length; i++) {

            // The hash is appended after space escaping, so it is sent exactly as given; base
            // "tag?id=" with hash "a1" gives "tag?id=a1".
            String url = params[0].replace(" ", "%20") + hashArray[i];

            if (url.contains("https")) {
                jsonData = Utils.conexionAServiciosHttps(url);
            } else {
                jsonData = Utils.conexionAServiciosHttp(url);
            }

            WordWrapper wordWrapper = new WordWrapper();
            wordWrapper.setHash(hashArray[i]);
            wordWrapper.setHeader(JsonParser.headerParser(jsonData));

            wordWrapperList.add(wordWrapper);
        }

        return wordWrapperList;
    }

    protected void onPostExecute(ArrayList<WordWrapper> result) {
        super.onPostExecute(result);

        // Only ServiceConnectionException is caught here and turned into
        // lanzarServiceConnectionException.
        try {
            dataSource.retornoMultipleTag(result);
        } catch (ServiceConnectionException e) {
            dataSource.lanzarServiceConnectionException();
        }
    }
}
