/*
 * A mutable holder for one search response, filled through its setters; until they are called,
 * approx is 0, res is null and variasEntradas is false.
 */
package es.galvaren.dle.wrappers;

import java.util.ArrayList;

/**
 * Respuesta de una búsqueda: si es aproximada, sus resultados y si forman varias entradas.
 */
public class SearchWrapper {

    private int approx;
    /**
     * Reading getRes before setRes gives null, not an empty list.
     */
    private ArrayList<WordWrapper> res;
    private boolean variasEntradas;

    public int getApprox() {
        return approx;
    }

    public void setApprox(int approx) {
        this.approx = approx;
    }

    public ArrayList<WordWrapper> getRes() {
        return res;
    }

    public void setRes(ArrayList<WordWrapper> res) {
        this.res = res;
    }

    public boolean isVariasEntradas() {
        return variasEntradas;
    }

    public void setVariasEntradas(boolean variasEntradas) {
        this.variasEntradas = variasEntradas;
    }
}
