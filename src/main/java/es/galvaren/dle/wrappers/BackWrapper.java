package es.galvaren.dle.wrappers;

import es.galvaren.dle.Constants.EstadosBusqueda;

import java.util.ArrayList;

/**
 * Una entrada de la navegación atrás/adelante: lo que mostraba el spinner, el tipo de búsqueda y
 * la posición del listado de resultados.
 */
public class BackWrapper {

    /**
     * The list is stored as given, not copied, so later changes to it also show here.
     */
    private ArrayList<WordWrapper> contenidoSpinner;
    private EstadosBusqueda tipoBusqueda;
    /**
     * Holds -1 for an entry page; otherwise it is the results-list position to restore.
     */
    private int posicionScroll;

    /**
     * An entry page: its scroll position is -1, so an error shown over it does not bring back a
     * results list.
     */
    public BackWrapper(ArrayList<WordWrapper> contenidoSpinner, EstadosBusqueda tipoBusqueda) {
        this(contenidoSpinner, tipoBusqueda, -1);
    }

    public BackWrapper(ArrayList<WordWrapper> contenidoSpinner, EstadosBusqueda tipoBusqueda, int posicionScroll) {
        this.contenidoSpinner = contenidoSpinner;
        this.tipoBusqueda = tipoBusqueda;
        this.posicionScroll = posicionScroll;
    }

    public ArrayList<WordWrapper> getContenidoSpinner() {
        return contenidoSpinner;
    }

    public EstadosBusqueda getTipoBusqueda() {
        return tipoBusqueda;
    }

    public int getPosicionScroll() {
        return posicionScroll;
    }

    /**
     * Changes this stored entry in place.
     */
    public void setPosicionScroll(int posicionScroll) {
        this.posicionScroll = posicionScroll;
    }
}
