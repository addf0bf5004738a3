/*
 * Declares opening the right or left menu and closing menus, each answering a boolean.
 */
package es.galvaren.dle.navigationdrawer;

public interface DrawerPresenter {

    boolean abrirMenuDerecha();

    boolean abrirMenuIzquierda();

    boolean cerrarMenus();
}
