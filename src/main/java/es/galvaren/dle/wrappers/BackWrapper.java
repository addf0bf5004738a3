package es.galvaren.dle.wrappers;

import es.galvaren.dle.Constants.EstadosBusqueda;

import java.util.ArrayList;

/**
 * Una entrada de la navegación atrás/adelante: lo que mostraba el spinner, el tipo de búsqueda y
 * la posición del listado de resultados.
 */
public class BackWrapper {

    private ArrayList<WordWrapper> contenidoSpinner;
    private EstadosBusqueda tipoBusqueda;
    private int posicionScroll;

    public BackWrapper(ArrayList<WordWrapper> contenidoSpinner, EstadosBusqueda tipoBusqueda) {
        this.contenidoSpinner = contenidoSpinner;
        this.tipoBusqueda = tipoBusqueda;
    }

    public BackWrapper(ArrayList<WordWrapper> contenidoSpinner, EstadosBusqueda tipoBusqueda, int posicionScroll) {
        this(contenidoSpinner, tipoBusqueda);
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

    public void setPosicionScroll(int posicionScroll) {
        this.posicionScroll = posicionScroll;
    }
}
