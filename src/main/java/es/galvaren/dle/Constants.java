/*
 * Shared constants: remote image and link file URLs, the MIME type for HTML content, request codes
 * for the favourites and history screens, shared-preference keys, a fragment tag, and the
 * search-state enum.
 */
package es.galvaren.dle;

public class Constants {
    public static final String AD_IMAGE_URL = "https://dictionary.example/app/doc/es/img/cintillo.jpg";
    public static final String AD_LINK_FILE_URL = "https://dictionary.example/app/doc/es/img/url_patrocinador.txt";
    public static final String ENCONDING_WEB = "null";
    public static final int FULSCREEN_AD_CAP = 0;
    public static final String HOME_IMAGE_URL = "https://dictionary.example/app/doc/es/img/inicio.png";
    public static final String LISTADO_RESULTADO_FRAGMENT_TAG = "LISTADO_RESULTADO_FRAGMENT";
    public static final String MIMETYPE_WEB = "text/html; charset=UTF-8";
    public static final int REQUESTCODE_FAVORITOS = 2002;
    public static final int REQUESTCODE_HISTORIAL = 2003;
    public static final String SP_MODONOCHE = "modonoche";
    public static final String SP_TAMANOLETRA = "tamanoletra";

    /**
     * The order of these values matters, because Utils.getCadenaSuplementariaBack turns a stored
     * int back into a state through values()[estado]; reordering or inserting entries changes what
     * saved ints mean.
     */
    public enum EstadosBusqueda {
        PALABRA,
        EXPRESIONES,
        EXACTA,
        TERMINADO,
        COMIENZA,
        CONTIENE,
        ANAGRAMA,
        ALEATORIA,
        WOTD,
        TAG,
        BACK,
        ENLACE,
        DESAMB,
        APROX,
        CONJUGACION
    }
}
