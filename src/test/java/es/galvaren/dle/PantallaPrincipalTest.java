package es.galvaren.dle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;

import es.galvaren.dle.custom_views.ClearableAutoCompleteTextView;
import es.galvaren.dle.favoritos.Favoritos;
import es.galvaren.dle.historial.Historial;
import es.galvaren.dle.main_activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class PantallaPrincipalTest {

    @Test
    public void laPantallaPrincipalArrancaConSusMenus() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertTrue(activity.findViewById(R.id.search_box) instanceof ClearableAutoCompleteTextView);
        // The search box must sit inside the toolbar, not elsewhere in the layout.
        assertTrue(isDescendant(toolbar, activity.findViewById(R.id.search_box)));

        NavigationView nav = activity.findViewById(R.id.nav_view);
        View menu = activity.findViewById(R.id.fragment_navigation_left_LL);
        assertTrue(isDescendant(nav, menu));
        // Every left-menu item must sit inside the navigation drawer's layout.
        for (int id : new int[]{R.id.home_left_menu, R.id.wotd_left_menu, R.id.modonoche_left_menuCB,
                R.id.fuentepequena_left_menu, R.id.aviso_left_menu, R.id.copyright_left_menu}) {
            assertTrue(isDescendant(menu, activity.findViewById(id)));
        }

        activity.findViewById(R.id.menu_ab_imagebutton).performClick();
        // The overflow button shows a popup window, not an options menu; the anagram button must
        // be in its content.
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertNotNull(popup.getContentView().findViewById(R.id.anagramasButton));

        activity.findViewById(R.id.favoritos_left_menu).performClick();
        Intent favoritos = shadowOf(activity).getNextStartedActivity();
        assertEquals(Favoritos.class.getName(), favoritos.getComponent().getClassName());
        activity.findViewById(R.id.historial_left_menu).performClick();
        Intent historial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Historial.class.getName(), historial.getComponent().getClassName());
        // Both screens are built from the intents the menu sent, so a crash while they start fails
        // this test.
        Robolectric.buildActivity(Favoritos.class, favoritos).setup();
        Robolectric.buildActivity(Historial.class, historial).setup();
    }

    private static boolean isDescendant(View ancestor, View view) {
        // The climb stops at the first parent that is not a View, the root. A view counts as its
        // own descendant.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == ancestor) {
                return true;
            }
        }
        return false;
    }
}
