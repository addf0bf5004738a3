package es.galvaren.dle.wrappers;

/**
 * Una fila del historial. Ojo: el hash va antes que el header, como en la tabla.
 */
public class HistorialWrapper {

    private int id;
    private String hash;
    private String header;
    private String timestamp;

    /**
     * Unlike FavoritoWrapper, timestamp stays text here. The tests pass seconds such as
     * "1000000005".
     */
    public HistorialWrapper(int id, String hash, String header, String timestamp) {
        this.id = id;
        this.hash = hash;
        this.header = header;
        this.timestamp = timestamp;
    }

    public String getHash() {
        return hash;
    }

    public String getHeader() {
        return header;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
