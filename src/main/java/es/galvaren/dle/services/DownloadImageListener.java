/*
 * Callback that receives the Bitmap decoded by an image download.
 */
package es.galvaren.dle.services;

import android.graphics.Bitmap;

public interface DownloadImageListener {

    void onImageDownloaded(Bitmap bitmap);
}
