package es.galvaren.dle.wrappers;

/**
 * Una acepción que la página pide compartir: el id de su párrafo (anchor) y su texto.
 */
public class AcepcionWrapper {

    /**
     * There is no constructor; both fields stay null until their setters are called.
     */
    private String anchor;
    private String texto;

    public String getAnchor() {
        return anchor;
    }

    public void setAnchor(String anchor) {
        this.anchor = anchor;
    }

    public void setTexto(String texto) {
        this.texto = texto;
    }
}
