package es.galvaren.dle.wrappers;

/**
 * Una fila de favoritos. El timestamp llega como texto (segundos Unix) y se lee como número.
 */
public class FavoritoWrapper {

    private long id;
    private String header;
    private String hash;
    private long timestamp;

    public FavoritoWrapper(long id, String header, String hash, String timestamp) {
        this.id = id;
        this.header = header;
        this.hash = hash;
        // Text such as "1000000005" becomes 1000000005L. Null, empty or non-numeric text throws
        // NumberFormatException.
        this.timestamp = Long.parseLong(timestamp);
    }

    public long getId() {
        return id;
    }

    public String getHeader() {
        return header;
    }

    public String getHash() {
        return hash;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
