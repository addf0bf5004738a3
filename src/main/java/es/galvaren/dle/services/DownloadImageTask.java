/*
 * Downloads one image off the UI thread and hands the decoded Bitmap to one or more listeners on
 * the UI thread.
 */
package es.galvaren.dle.services;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.List;

public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

    private List<DownloadImageListener> listeners;

    /**
     * Wraps the single listener in a one-element list so both constructors share the same delivery
     * loop.
     */
    public DownloadImageTask(DownloadImageListener listener) {
        this(Collections.singletonList(listener));
    }

    public DownloadImageTask(List<DownloadImageListener> listeners) {
        this.listeners = listeners;
    }

    private void setBitmap(Bitmap bitmap) {
        for (DownloadImageListener listener : listeners) {
            listener.onImageDownloaded(bitmap);
        }
    }

    /**
     * Only strings[0] is read; any exception while opening or decoding is swallowed and leaves img
     * null.
     */
    @Override
    protected Bitmap doInBackground(String... strings) {
        String urlDisplay = strings[0];
        Bitmap img = null;
        try (InputStream in = new URL(urlDisplay).openStream()) {
            img = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
        }
        return img;
    }

    /**
     * A null result reaches no listener, so listeners only ever see a decoded bitmap.
     */
    protected void onPostExecute(Bitmap result) {
        if (result != null) {
            setBitmap(result);
        }
    }
}
