/*
 * Holds the sponsor link as a lazily created process-wide singleton. Creating it starts a
 * background request for the link file, and the URI stays null until init or setPublicidadURL
 * stores a value.
 */
package es.galvaren.dle;

import android.net.Uri;

import es.galvaren.dle.services.PublicidadURLRequestTask;

import java.net.URI;

public class PublicidadUrlStorage {
    private static PublicidadUrlStorage instance;
    private Uri URLPublicidad;

    private PublicidadUrlStorage() {
        // Creating the instance is what starts the fetch, so the first getInstance call triggers
        // it.
        new PublicidadURLRequestTask(this).execute(Constants.AD_LINK_FILE_URL);
    }

    public static PublicidadUrlStorage getInstance() {
        if (instance != null) {
            return instance;
        }
        instance = new PublicidadUrlStorage();
        return instance;
    }

    public Uri getURLPublicidad() {
        return this.URLPublicidad;
    }

    public void init(Uri publicidadUri) {
        this.URLPublicidad = publicidadUri;
    }

    /**
     * URI.create checks the syntax first; on malformed or null input the exception is swallowed
     * and the previous URI is kept.
     */
    public void setPublicidadURL(String publicidadUri) {
        try {
            this.URLPublicidad = Uri.parse(URI.create(publicidadUri).toString());
        } catch (Exception e) {
        }
    }
}
