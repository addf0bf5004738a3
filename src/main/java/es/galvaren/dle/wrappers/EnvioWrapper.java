package es.galvaren.dle.wrappers;

/**
 * Un envío a una forma definida en otra entrada; href es "ID#ANCLA".
 */
public class EnvioWrapper {

    private String envio;
    private String href;

    /**
     * href joins both parts, e.g. id "casa" and anchor "casa_k1" give "casa#casa_k1".
     */
    public EnvioWrapper(String envio, String href) {
        this.envio = envio;
        this.href = href;
    }

    public String getEnvio() {
        return envio;
    }

    public String getHref() {
        return href;
    }
}
