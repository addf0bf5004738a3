package es.galvaren.dle.wrappers;

import java.util.ArrayList;

/**
 * Datos que la página envía de la entrada mostrada: su id, su lema, su conjugación, sus formas
 * complejas y sus envíos a otras entradas. Las tres listas nunca son null.
 */
public class MenuDerechaWrapper {

    private String hash;
    private String header;
    /**
     * These lists are final and created here, so callers fill them through the getters and never
     * replace them.
     */
    private final ArrayList<WordWrapper> conjugacionListado = new ArrayList<>();
    private final ArrayList<FormaWrapper> formasListado = new ArrayList<>();
    private final ArrayList<EnvioWrapper> enviosListado = new ArrayList<>();

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    /**
     * Returns the live list, not a copy, so adding to it changes this object.
     */
    public ArrayList<WordWrapper> getConjugacionListado() {
        return conjugacionListado;
    }

    public ArrayList<FormaWrapper> getFormasListado() {
        return formasListado;
    }

    public ArrayList<EnvioWrapper> getEnviosListado() {
        return enviosListado;
    }
}
