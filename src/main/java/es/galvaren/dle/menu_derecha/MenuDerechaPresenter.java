/*
 * One call that fills the right-hand menu from a JSON string.
 */
package es.galvaren.dle.menu_derecha;

public interface MenuDerechaPresenter {
    void rellenarDatosMenuDerecha(String json);
}
