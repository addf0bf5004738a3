/*
 * Contract for handling left-menu clicks and reading the stored night-mode and font-size values
 * for a MainActivity.
 */
package es.galvaren.dle.menu_izquierda;

import android.view.View;

import es.galvaren.dle.main_activity.MainActivity;

public interface MenuIzquierdaPresenter {
    void navegacionMenuIzquierda(View view, MainActivity mainActivity);
    int getModoNocheWB(MainActivity mainActivity);
    int getTamanoLetraWB(MainActivity mainActivity);
}
