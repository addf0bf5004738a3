/*
 * Parses a JSON response into a MenuDerechaWrapper and drives MainActivity's widgets from it. It
 * shows or hides the conjugation button, unlocks and fills the end drawer or locks it closed, and
 * opens the webview on a preselected form. Last, it fills the spinner and hides the loading view.
 * The public entry may run on any thread: parsing and view lookups happen on the caller's thread,
 * and every view change is passed to runOnUiThread. That method runs the work at once on the UI
 * thread or queues it in call order otherwise, so the steps keep their written order.
 * recargarListado runs inside one of those UI runnables.
 */
package es.galvaren.dle.menu_derecha;

import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import es.galvaren.dle.R;
import es.galvaren.dle.main_activity.MainActivity;
import es.galvaren.dle.services.JsonParser;
import es.galvaren.dle.wrappers.EnvioWrapper;
import es.galvaren.dle.wrappers.FormaWrapper;
import es.galvaren.dle.wrappers.ListadoFormasWrapper;
import es.galvaren.dle.wrappers.MenuDerechaWrapper;
import es.galvaren.dle.wrappers.WordWrapper;

import java.util.ArrayList;

public class MenuDerechaPresenterImpl implements MenuDerechaPresenter {

    /**
     * Every lookup, drawer change and navigation call goes through this activity.
     */
    private MainActivity mainActivity;

    public MenuDerechaPresenterImpl(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * Builds the end drawer list from forms first, then envios, in two parallel lists with equal
     * indices. nombres feeds the adapter's text, and listadoFormas tells the click handler where
     * each row leads. A null menuDerecha leaves the views untouched. It sets an adapter and
     * visibility, so it must run on the UI thread.
     */
    public void recargarListado(final MenuDerechaWrapper menuDerecha) {
        final ListView listView = mainActivity.findViewById(R.id.listado_menu_derechaLV);
        // Nombres
        final ArrayList<ListadoFormasWrapper> listadoFormas = new ArrayList<>();
        final ArrayList<String> nombres = new ArrayList<>();
        // Preparando el listado a mostrar.
        if (menuDerecha != null) {
            TextView indiceTextView = mainActivity.findViewById(R.id.indice_menu_derechaTV);
            // If either list has entries the list is filled; otherwise the index title and the
            // list are hidden.
            if ((menuDerecha.getEnviosListado() != null && menuDerecha.getEnviosListado().size() != 0)
                    || (menuDerecha.getFormasListado() != null && menuDerecha.getFormasListado().size() != 0)) {
                // Form rows keep forma and id, with null envio and href; for example, forms A and
                // B plus envio C give rows A, B, C at positions 0, 1, 2.
                for (int i = 0; i < menuDerecha.getFormasListado().size(); i++) {
                    nombres.add(menuDerecha.getFormasListado().get(i).getForma());
                    listadoFormas.add(new ListadoFormasWrapper(
                            menuDerecha.getFormasListado().get(i).getForma(),
                            menuDerecha.getFormasListado().get(i).getId(),
                            null,
                            null));
                }
                // Envio rows keep text and href, with null forma and id; the click handler uses
                // the null id to pick the href branch.
                for (int o = 0; o < menuDerecha.getEnviosListado().size(); o++) {
                    nombres.add(menuDerecha.getEnviosListado().get(o).getEnvio());
                    listadoFormas.add(new ListadoFormasWrapper(
                            null,
                            null,
                            menuDerecha.getEnviosListado().get(o).getEnvio(),
                            menuDerecha.getEnviosListado().get(o).getHref()));
                }
                // Each name is shown in the filter_drawer_row layout's text view, in the same
                // order as listadoFormas.
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(
                        mainActivity,
                        R.layout.filter_drawer_row,
                        R.id.filter_drawer_row_textview,
                        nombres);
                listView.setAdapter(arrayAdapter);
                // The drawer is closed before navigating. A row with an id loads that form in the
                // webview. Otherwise the href is split on '#' and both parts are passed on, so it
                // needs at least one '#'; for example, "abc#def" gives "abc" and "def".
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        mainActivity.closeDrawer(Gravity.END);
                        if (listadoFormas.get(position).getId() != null) {
                            mainActivity.prepareWebview(listadoFormas.get(position).getId());
                        } else {
                            // Taxonomía compleja.
                            String[] href = listadoFormas.get(position).getHref().split("\\#");
                            mainActivity.navegacionFormasComplejas(href[0], href[1]);
                        }
                    }
                });
            } else {
                // With both lists empty, nothing is listed and both the title and the list
                // disappear.
                indiceTextView.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Order of effects: conjugation button, then drawer state and list, then an optional webview
     * load, then the spinner fill and loading teardown. Each reads the one parsed wrapper captured
     * by the runnables.
     */
    @Override
    public void rellenarDatosMenuDerecha(final String json) {
        // 1. Parsear json.
        final MenuDerechaWrapper menuDerecha = JsonParser.menuDerechaParser(json);
        // Both buttons are looked up on the calling thread and only changed inside UI runnables.
        final ImageButton button = mainActivity.findViewById(R.id.drawer_derecho_button);
        final ImageButton conjugacionButton = mainActivity.findViewById(R.id.conjugacion_palabra_button);
        // Verificando si la palabra consultada tiene conjugacionListado.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The button appears only for a non-empty conjugation list; a click passes that
                // same list from the captured wrapper.
                if (menuDerecha.getConjugacionListado() != null
                        && menuDerecha.getConjugacionListado().size() > 0) {
                    // Activamos la opción (visualmente) de conjuación.
                    conjugacionButton.setVisibility(View.VISIBLE);
                    conjugacionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArrayList<WordWrapper> conjugacionList = menuDerecha.getConjugacionListado();
                            mainActivity.navegacionConjugacion(conjugacionList);
                        }
                    });
                } else {
                    // Desactivamos la opción (visualmente) de conjuación.
                    conjugacionButton.setVisibility(View.GONE);
                }
            }
        });
        // Verificando si hay más información en el menú derecho
        if ((menuDerecha.getFormasListado() != null && menuDerecha.getFormasListado().size() > 0)
                || (menuDerecha.getEnviosListado() != null && menuDerecha.getEnviosListado().size() > 0)) {
            // Unlocking the end drawer lets the user swipe it open; the list is rebuilt in the
            // same runnable, after the drawer is unlocked.
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Activamos la opción (visualmente) de información adicional.
                    button.setVisibility(View.VISIBLE);
                    DrawerLayout drawer = mainActivity.findViewById(R.id.drawer_layout);
                    drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.END);
                    recargarListado(menuDerecha);
                }
            });
        } else {
            // LOCK_MODE_LOCKED_CLOSED keeps the end drawer shut and blocks the edge swipe,
            // matching the hidden button.
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Desactivamos la opción (visualmente) de información adicional.
                    button.setVisibility(View.GONE);
                    DrawerLayout drawer = mainActivity.findViewById(R.id.drawer_layout);
                    drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
                }
            });
        }
        // El rellenado de la forma seleccionada.
        String formaSeleccionada = mainActivity.get0Id();
        String idFormaSeleccionada = null;
        if (formaSeleccionada != null) {
            String[] id = formaSeleccionada.split("\\#");
            if (id.length > 1) {
                idFormaSeleccionada = id[1];
            }
        }
        if (idFormaSeleccionada != null) {
            // Only the first form whose id matches loads in the webview, because the break ends
            // the loop after the load is queued.
            for (final FormaWrapper formaSel : menuDerecha.getFormasListado()) {
                if (formaSel.getId().equals(idFormaSeleccionada)) {
                    // Llamar a la webview con la forma seleccionada.
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Pedirle a la WebView la id seleccionada.
                            mainActivity.prepareWebview(formaSel.getId());
                        }
                    });
                    break;
                }
            }
        }

        // Queued last, so the spinner is filled and loading is hidden only after the button,
        // drawer and webview updates above.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mainActivity.rellenarSpinner(menuDerecha.getHash(), menuDerecha.getHeader());
                mainActivity.finalizarSpinner();
                mainActivity.ocultarCargando();
            }
        });
    }
}
