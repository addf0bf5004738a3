/*
 * Contract between the main screen and its presenter, as implemented by MainActivityPresenterImpl.
 * It covers starting word, tag, random, word-of-the-day and fetch-by-id queries, and a
 * back/forward history of result lists. It also holds the per-search state (search type,
 * conjugation flag, spinner options) and saves favourites and history.
 */
package es.galvaren.dle.main_activity;

import es.galvaren.dle.Constants;
import es.galvaren.dle.custom_views.ToggleImageButton;
import es.galvaren.dle.wrappers.BackWrapper;
import es.galvaren.dle.wrappers.WordWrapper;

import java.util.ArrayList;

/**
 * Interface que define los metodos necesarios para cumplir las funciones de Presentador
 * propias de la aplicacion.
 */
public interface MainActivityPresenter {

    /**
     * Pushes the current spinner options and search type onto the back stack, unless the top entry
     * already holds the same options.
     */
    public void addPilaBack();

    /**
     * Pushes the given entry, but skips it when the top has the same search type and the same
     * first header.
     */
    public void addPilaBack(BackWrapper ultimo);

    public void busquedaFavorito(String hash, String header);

    public void consultaWOTD();

    public void finalizarBusqueda(String response);

    public String formatearComboLeyendaBack();

    public String formatearComboLeyendaForward();

    public int getBackEstado();

    public String getBackHeader();

    public String getBackId();

    public String getCadenaBusqueda();

    public BackWrapper getCurrentBackWrapper();

    public ArrayList<WordWrapper> getCurrentValoresSpinner();

    /**
     * Search type of the top back-stack entry, null while the stack holds fewer than two; unlike
     * getEstadosBusqueda, which returns the type set for the current search.
     */
    public Constants.EstadosBusqueda getEstadoPilaBack();

    public Constants.EstadosBusqueda getEstadosBusqueda();

    public int getForwardEstado();

    public String getForwardId();

    public MainActivity getMainActivity();

    public BackWrapper getTopPilaBack();

    public void inicializarBusqueda(String cadenaBusqueda, Constants.EstadosBusqueda tipoBusqueda);

    public void inicializarBusquedaBack();

    public void inicializarBusquedaForward();

    public void inicializarFetch(String idInicializar);

    public void inicializarMultipleTagSearch(String[] tags);

    public void inicializarTagSearch(String tag);

    public boolean isConjugacion();

    public boolean isSpinnerShouldReload();

    public void limpiarPilaForward();

    public void mostrarError();

    public void mostrarPalabraNoEncontrada();

    public void prepararBusqueda();

    /**
     * Same reset as prepararBusqueda, but it also empties the forward stack first, as any fresh
     * lookup should.
     */
    public void prepararBusquedaLimpiarForward();

    public void prepararFavorito(ToggleImageButton button);

    public void putHistorial();

    public void setConjugacion(boolean conjugacion);

    public void setCurrentBackWrapper(BackWrapper backWrapper);

    public void setCurrentValoresSpinner(ArrayList<WordWrapper> currentValoresSpinner);

    public void setEstadosBusqueda(Constants.EstadosBusqueda estadosBusqueda);

    public void setSpinnerShouldReload(boolean spinnerShouldReload);

    public int getPilaBackSize();

    public int getPilaForwardSize();
}
