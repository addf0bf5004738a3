package es.galvaren.dle.wrappers;

/**
 * Una fila del menú derecho: una forma (forma, id) o un envío (envio, href).
 */
public class ListadoFormasWrapper {

    private String forma;
    private String id;
    private String envio;
    private String href;

    /**
     * On an envío row getId is null, and on a form row getHref is null, when the unused pair is
     * passed as null.
     */
    public ListadoFormasWrapper(String forma, String id, String envio, String href) {
        this.forma = forma;
        this.id = id;
        this.envio = envio;
        this.href = href;
    }

    public String getId() {
        return id;
    }

    public String getHref() {
        return href;
    }
}
