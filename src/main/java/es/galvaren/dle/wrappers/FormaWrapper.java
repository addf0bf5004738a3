package es.galvaren.dle.wrappers;

/**
 * Una forma compleja de la entrada y el id de su párrafo en la página.
 */
public class FormaWrapper {

    private String forma;
    private String id;

    /**
     * Both values are stored exactly as given, nulls included.
     */
    public FormaWrapper(String forma, String id) {
        this.forma = forma;
        this.id = id;
    }

    public String getForma() {
        return forma;
    }

    public String getId() {
        return id;
    }
}
