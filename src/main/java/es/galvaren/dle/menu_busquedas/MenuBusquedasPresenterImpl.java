/*
 * Inflates the menu_busquedas layout into a focusable popup that is 200 dp wide and laid over the
 * anchor view. The popup is kept in a static field so a later dismiss call can close it, even from
 * another instance.
 */
package es.galvaren.dle.menu_busquedas;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import es.galvaren.dle.R;

public class MenuBusquedasPresenterImpl implements MenuBusquedasPresenter {

    /**
     * Shared by every instance and replaced on each show, so dismiss closes only the latest popup;
     * null until the first show.
     */
    private static PopupWindow popupWindow;

    public MenuBusquedasPresenterImpl() {
    }

    @Override
    public void desplegarMenuFiltrosBusqueda(Context context, View mView) {
        View popupView = View.inflate(context, R.layout.menu_busquedas, null);

        // Converts 200 dp to pixels with the screen density; for example, density 2.0 gives 400
        // px.
        int width = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                200,
                context.getResources().getDisplayMetrics());

        popupWindow = new PopupWindow(
                popupView,
                width,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        // A non-null background together with outside-touchable and focusable lets a tap outside
        // or the back key dismiss the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // The negative y offset of the anchor's height lifts the popup so its top aligns with the
        // anchor's top, covering it.
        popupWindow.showAsDropDown(
                mView,
                0,
                -mView.getHeight()
        );
    }

    @Override
    public void dismissMenuBusquedas() {
        // The null check covers a dismiss before any popup was shown.
        if (popupWindow!=null) popupWindow.dismiss();
    }
}
