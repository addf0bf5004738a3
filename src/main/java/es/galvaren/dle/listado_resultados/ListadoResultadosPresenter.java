/*
 * Declares the single operation that shows a multi-entry search result list.
 */
package es.galvaren.dle.listado_resultados;

import es.galvaren.dle.wrappers.SearchWrapper;

public interface ListadoResultadosPresenter {
    void rellenarListadoResultados(final SearchWrapper res);
}
