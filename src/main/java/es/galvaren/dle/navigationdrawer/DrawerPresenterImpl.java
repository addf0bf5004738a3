/*
 * Drives one DrawerLayout through its END and START drawers. Every method checks the drawer state
 * first and returns true only when it asked the layout to change something, and false when there
 * was nothing to do.
 */
package es.galvaren.dle.navigationdrawer;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

public class DrawerPresenterImpl implements DrawerPresenter {

    DrawerLayout drawerLayout;

    public DrawerPresenterImpl(DrawerLayout drawerLayout) {
        this.drawerLayout = drawerLayout;
    }

    @Override
    public boolean abrirMenuDerecha() {
        if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
            return false;
        } else {
            drawerLayout.openDrawer(GravityCompat.END);
            return true;
        }
    }

    @Override
    public boolean abrirMenuIzquierda() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            return false;
        } else {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
    }

    /**
     * START is checked first, so with both drawers open one call closes only START and a second
     * call closes END.
     */
    @Override
    public boolean cerrarMenus() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return true;
        } else if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawer(GravityCompat.END);
            return true;
        }
        return false;
    }
}
