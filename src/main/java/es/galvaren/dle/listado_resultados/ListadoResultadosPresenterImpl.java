/*
 * Shows a search that matched several entries as a grouped list and records that list in the
 * presenter's back history. The constructor looks up the navigation bar views and wires the back
 * and forward buttons to the activity's listeners, so the object can only be built once the
 * activity layout exists. rellenarListadoResultados sets the legend, groups the results and
 * restores an earlier scroll position. It then installs a click handler that fetches the chosen
 * group through a new MyDataSourceImpl, pushes a back entry and shows the list.
 */
package es.galvaren.dle.listado_resultados;

import android.content.res.Resources;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import es.galvaren.dle.Constants;
import es.galvaren.dle.R;
import es.galvaren.dle.Utils;
import es.galvaren.dle.adapters.ListadoResultadosAdapter;
import es.galvaren.dle.custom_views.TextViewGuion;
import es.galvaren.dle.datasource.MyDataSourceImpl;
import es.galvaren.dle.main_activity.MainActivity;
import es.galvaren.dle.main_activity.MainActivityPresenter;
import es.galvaren.dle.wrappers.BackWrapper;
import es.galvaren.dle.wrappers.SearchWrapper;
import es.galvaren.dle.wrappers.WordWrapper;

import java.util.ArrayList;

public class ListadoResultadosPresenterImpl implements ListadoResultadosPresenter{
    private MainActivity mainActivity;
    private MainActivityPresenter mainActivityPresenter;
    private LinearLayout contenedor_navegacion_listadoLL;
    private TextView back_listadoTV;
    private TextView forward_listadoTV;
    @Override
    public void rellenarListadoResultados(final SearchWrapper res) {

        // The presenter's search state is the default. When a back entry is current, that entry's
        // recorded type replaces it, so the legend and the pushed entry match the earlier search.
        Constants.EstadosBusqueda busqueda = mainActivityPresenter.getEstadosBusqueda();

        if(mainActivityPresenter.getCurrentBackWrapper() != null){
            busqueda = mainActivityPresenter.getCurrentBackWrapper().getTipoBusqueda();
        }

        busquedaAproximada(res, busqueda);

        final ArrayList<ArrayList<WordWrapper>> listas = new ArrayList<>();

        rellenarArrayListado(listas,res);

        final ListView resultados= mainActivity.findViewById(R.id.listado_resultados_listview);

        BackWrapper back = mainActivityPresenter.getCurrentBackWrapper();
        // Zero means no scroll is restored; only a back entry carries a saved position, which the
        // click handler below writes.
        int posicion = 0;

        if(back != null){
            posicion = back.getPosicionScroll();
        }

        resultados.setAdapter(new ListadoResultadosAdapter(mainActivity, listas));

        if(posicion > 0){
            // The selection is applied after 100 ms, once the list has taken the new adapter.
            timerDelayRunForScroll(resultados,posicion, 100);
        }

        resultados.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The clicked row is stored in the back entry on top of the stack, so rebuilding
                // this list from that entry scrolls back to it.
                mainActivityPresenter.getTopPilaBack().setPosicionScroll(position);

                // Each row is one group: its first word's hash is the entry fetched, and the whole
                // group fills the spinner.
                String palabra= listas.get(position).get(0).getHash();
                mainActivity.rellenarSpinner(listas.get(position));

                mainActivity.mostrarCargando();
                mainActivity.ocultarListadoResultados();

                MyDataSourceImpl mainActivityInteractor = new MyDataSourceImpl(mainActivityPresenter);

                mainActivityInteractor.consultaFetch(palabra);
            }
        });

        ArrayList<WordWrapper> cabecera = new ArrayList<>();
        WordWrapper palabraCabecera = new WordWrapper();
        palabraCabecera.setHeader(mainActivityPresenter.getCadenaBusqueda());
        // The header entry carries the search string with a null hash, so the back entry records
        // the query and not a word.
        palabraCabecera.setHash(null);
        cabecera.add(palabraCabecera);

        BackWrapper backAux;

        // Approximate results take priority; otherwise a plain word search becomes DESAMB, a
        // conjugation becomes CONJUGACION, and any other search keeps its type. For example,
        // approx 0 with busqueda PALABRA gives DESAMB without isConjugacion being checked.
        if(res.getApprox() == 1){ //Se ha hecho una búsqueda aproximada
            backAux = new BackWrapper(cabecera, Constants.EstadosBusqueda.APROX,0);
        } else {
            if (busqueda == Constants.EstadosBusqueda.PALABRA) {
                backAux = new BackWrapper(cabecera, Constants.EstadosBusqueda.DESAMB, 0);
            } else {
                if (mainActivityPresenter.isConjugacion()) {
                    backAux = new BackWrapper(cabecera, Constants.EstadosBusqueda.CONJUGACION, 0);
                } else {
                    backAux = new BackWrapper(cabecera, busqueda, 0);
                }
            }
        }

        mainActivityPresenter.addPilaBack(backAux);

        // The bar shows when there is more than this new back entry or anything forward. For
        // example, a first search with back size 1 and forward 0 hides it.
        if(mainActivityPresenter.getPilaBackSize() > 1 || mainActivityPresenter.getPilaForwardSize() > 0) {
            mainActivity.mostrarBarraBack(contenedor_navegacion_listadoLL, back_listadoTV, forward_listadoTV);
        }else{
            mainActivity.ocultarBarraBack(contenedor_navegacion_listadoLL);
        }

        mainActivity.mostrarListadoResultados();
    }

    private void rellenarLeyenda(TextViewGuion leyenda, int buscquedaId) {
        // The search string is put in italics inside HTML, passed through Utils.sustituirGuion and
        // then parsed with Html.fromHtml.
        String leyendaString = mainActivity.getString(buscquedaId) + " <i>" + mainActivityPresenter.getCadenaBusqueda() + "</i>";
        leyenda.setText(Html.fromHtml(Utils.sustituirGuion(leyendaString)));
        leyenda.setVisibility(View.VISIBLE);
    }

    private void busquedaAproximada(final SearchWrapper tags, final Constants.EstadosBusqueda tipoBusqueda) {
        TextViewGuion leyenda = mainActivity.findViewById(R.id.listado_resultados_cabecera);
        // -1 marks "no legend"; app resource ids are positive, so the check below tells the two
        // apart.
        int textoCabecera = -1;
        if(tags.getApprox()==1){
            textoCabecera = R.string.listado_resultados_aprox;
        } else{
            // Without approximation, only the four pattern searches get a legend, and any other
            // type hides it.
            switch (tipoBusqueda) {
                case TERMINADO:
                    textoCabecera = R.string.listado_resultados_terminado;
                    break;
                case COMIENZA:
                    textoCabecera = R.string.listado_resultados_comienza;
                    break;
                case CONTIENE:
                    textoCabecera = R.string.listado_resultados_contiene;
                    break;
                case ANAGRAMA:
                    textoCabecera = R.string.listado_resultados_anagrama;
                    break;
                default:
                    break;
            }
        }

        if(textoCabecera >= 0){
            rellenarLeyenda(leyenda, textoCabecera);
        } else{
            leyenda.setVisibility(View.GONE);
        }
    }

    /**
     * Splits the results into consecutive runs by group number, counting i up by one at each
     * change, so groups 0,0,1,2,2 give [[a,b],[c],[d,e]]. The last run is added after the loop, so
     * an empty result still adds one empty list, and a first group other than 0 adds an empty list
     * first. Numbers are expected to rise by one: 0,2,2 gives [[a],[b],[c]].
     */
    public void rellenarArrayListado(ArrayList<ArrayList<WordWrapper>> listas, final SearchWrapper res){
        int i=0;
        ArrayList<WordWrapper> aux= new ArrayList<>();

        //Agrupamos los resultados por grupos
        for(WordWrapper palabra:res.getRes()){
            if(i==palabra.getGroup()){
                aux.add(palabra);
            }else{
                listas.add(aux);
                aux= new ArrayList<>();
                aux.add(palabra);
                i++;
            }
        }
        listas.add(aux);
    }

    public void timerDelayRunForScroll(final ListView listView, final int position, long milliseconds) {
        // A Handler built with no argument posts to the looper of the thread that calls this
        // method.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    listView.clearFocus();
                    listView.setSelection(position);
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }

            }
        }, milliseconds);
    }

    /**
     * The three navigation views are looked up once here and reused by every later call.
     */
    public ListadoResultadosPresenterImpl(MainActivityPresenter mainActivityPresenter) {
        this.mainActivityPresenter = mainActivityPresenter;
        this.mainActivity = mainActivityPresenter.getMainActivity();
        contenedor_navegacion_listadoLL = mainActivity.findViewById(R.id.contenedor_navegacion_listado_LL);
        back_listadoTV = mainActivity.findViewById(R.id.back_listadoTV);
        forward_listadoTV = mainActivity.findViewById(R.id.forward_listadoTV);

        back_listadoTV.setOnClickListener(mainActivity.onClickBack);
        forward_listadoTV.setOnClickListener(mainActivity.onClickForward);
    }
}
