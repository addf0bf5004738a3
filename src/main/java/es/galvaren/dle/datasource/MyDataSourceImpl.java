/*
 * Turns dictionary requests into URLs and background tasks, and turns string results into
 * presenter and activity updates. Each consulta method joins the server string resource with a
 * service path, passes this data source to a new task and executes that task with the URL. Each
 * retorno method that parses treats a null result as a connection error, parses the JSON into
 * wrappers and treats a null parse as a parse error. Most of them then fetch the first entry's
 * hash with consultaFetch, so a search, tag or word of the day leads to a second request for the
 * page itself.
 */
package es.galvaren.dle.datasource;

import es.galvaren.dle.R;
import es.galvaren.dle.Utils;
import es.galvaren.dle.listado_resultados.ListadoResultadosPresenterImpl;
import es.galvaren.dle.main_activity.MainActivityPresenter;
import es.galvaren.dle.main_activity.exceptions.JsonParserException;
import es.galvaren.dle.main_activity.exceptions.ServiceConnectionException;
import es.galvaren.dle.services.FetchTask;
import es.galvaren.dle.services.JsonParser;
import es.galvaren.dle.services.RequestTask;
import es.galvaren.dle.services.TagTask;
import es.galvaren.dle.services.TagsMultipleTask;
import es.galvaren.dle.services.WotdTask;
import es.galvaren.dle.wrappers.SearchWrapper;
import es.galvaren.dle.wrappers.WordWrapper;

import java.util.ArrayList;

public class MyDataSourceImpl implements MyDataSource{
    /**
     * Gives the activity used for string resources and for every screen update; it is set once in
     * the constructor.
     */
    private MainActivityPresenter mainActivityPresenter;

    public MyDataSourceImpl(MainActivityPresenter mainActivityPresenter) {
        this.mainActivityPresenter = mainActivityPresenter;
    }

    @Override
    public void consultaFetch(String hash) {
        // The hash is appended as given after the server and fetch-path strings.
        String servidor = mainActivityPresenter.getMainActivity().getString(R.string.servidor) + mainActivityPresenter.getMainActivity().getString(R.string.servicio_fetch) + hash;
        new FetchTask(this).execute(servidor);
    }

    @Override
    public void consultaMultipleTag(String[] tags){
        String servidor = mainActivityPresenter.getMainActivity().getString(R.string.servidor) + mainActivityPresenter.getMainActivity().getString(R.string.servicio_header);
        new TagsMultipleTask(this, tags).execute(servidor);
    }

    @Override
    public void consultaRandom(){
        String servidor = mainActivityPresenter.getMainActivity().getString(R.string.servidor) + mainActivityPresenter.getMainActivity().getString(R.string.servicio_random);
        new FetchTask(this).execute(servidor);
    }

    @Override
    public void consultaServicio(String servidor){

        // The URL is executed exactly as passed, so the caller must supply the full address.
        new RequestTask(this).execute(servidor);
    }

    @Override
    public void consultaTag(final String tag){
        // The tag is encoded with Utils.encodeParamUrlConnection and formatted into the
        // servicio_tags resource as its argument, and the result is then appended to the server
        // string.
        String servidor = mainActivityPresenter.getMainActivity().getString(R.string.servidor) + mainActivityPresenter.getMainActivity().getString(R.string.servicio_tags, Utils.encodeParamUrlConnection(tag));
        new TagTask(this).execute(servidor);
    }

    @Override
    public void consultaWOTD(){
        String servidor = mainActivityPresenter.getMainActivity().getString(R.string.servidor) + mainActivityPresenter.getMainActivity().getString(R.string.servicio_wotd);
        new WotdTask(this).execute(servidor);
    }

    /**
     * A parse error goes straight to the activity's mostrarError, while
     * lanzarServiceConnectionException goes through the presenter's mostrarError.
     */
    @Override
    public void lanzarJsonParserException() {
        mainActivityPresenter.getMainActivity().mostrarError();
    }

    @Override
    public void lanzarServiceConnectionException() {
        mainActivityPresenter.mostrarError();
    }

    @Override
    public void retornoFetch(String html){
        mainActivityPresenter.finalizarBusqueda(html);
    }

    @Override
    public void retornoMultipleTag(ArrayList<WordWrapper> tags) throws ServiceConnectionException {
        // A null list means the request failed; an empty list is reported the same way.
        if(tags == null || tags.isEmpty()){
            throw new ServiceConnectionException();
        }

        // The first entry's hash is the page fetched, and the whole list is handed to the
        // activity's spinner.
        String hash = tags.get(0).getHash();

        mainActivityPresenter.getMainActivity().rellenarSpinner(tags);

        consultaFetch(hash);
    }

    @Override
    public void retornoRandom(String tag){
        mainActivityPresenter.finalizarBusqueda(tag);
    }

    @Override
    public void retornoServicio(String result) throws JsonParserException, ServiceConnectionException {
        if(result == null){
            throw new ServiceConnectionException();
        }

        SearchWrapper tags = JsonParser.searchParser(result);

        if (tags == null){
            throw new JsonParserException();
        }

        // When there are several entries, a new results-list presenter shows them and pushes a
        // back entry. When there is one entry set, its first hash is fetched and the set fills the
        // spinner. An empty set is reported as a word not found.
        if (tags.isVariasEntradas()) {
            new ListadoResultadosPresenterImpl(mainActivityPresenter).rellenarListadoResultados(tags);
        } else {
            if (tags.getRes().size() > 0) {
                consultaFetch(tags.getRes().get(0).getHash());
                mainActivityPresenter.getMainActivity().rellenarSpinner(tags.getRes());
            } else{
                mainActivityPresenter.mostrarPalabraNoEncontrada();
            }
        }
    }

    @Override
    public void retornoTag(String result) throws JsonParserException, ServiceConnectionException{

        if(result == null){
            throw new ServiceConnectionException();
        }

        SearchWrapper tags = JsonParser.searchParser(result);

        // An empty result list (a tapped word the dictionary doesn't hold) is reported as an error.
        if (tags == null || tags.getRes().isEmpty()){
            throw new JsonParserException();
        }

        // Unlike retornoServicio, isVariasEntradas is not checked here, so any non-empty result
        // goes straight to a fetch of its first entry.
        consultaFetch(tags.getRes().get(0).getHash());

        mainActivityPresenter.getMainActivity().rellenarSpinner(tags.getRes());
    }

    @Override
    public void retornoWOTD(String wotd) throws JsonParserException, ServiceConnectionException {
        if(wotd == null){
            throw new ServiceConnectionException();
        }

        // The word of the day is parsed into a single WordWrapper, and its hash drives an ordinary
        // fetch.
        WordWrapper wordWrapper = JsonParser.wotdParser(wotd);

        if(wordWrapper == null){
            throw new JsonParserException();
        }

        consultaFetch(wordWrapper.getHash());
    }
}
