/*
 * Two-call contract: open a menu anchored to a view, then close it.
 */
package es.galvaren.dle.menu_busquedas;

import android.content.Context;
import android.view.View;

public interface MenuBusquedasPresenter {
    void desplegarMenuFiltrosBusqueda(Context context, View mView);
    void dismissMenuBusquedas();
}
