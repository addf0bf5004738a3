/*
 * Drives dictionary lookups for the main screen. It turns a search string and search type into a
 * query address and hands it, or an id to fetch, to a new MyDataSourceImpl built with this
 * presenter; results and errors reach the activity through finalizarBusqueda, mostrarError and
 * mostrarPalabraNoEncontrada. Navigation uses two stacks of BackWrapper (spinner options plus
 * search type): the last element of pilaBack is the entry on screen and the one below it is the
 * back target. Going back or forward replays an entry through formateoBusqueda, by fetching its
 * first hash or re-running its search. prepararBusqueda must run before a new lookup, because it
 * clears the per-search state.
 */
package es.galvaren.dle.main_activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Spinner;

import es.galvaren.dle.Constants;
import es.galvaren.dle.R;
import es.galvaren.dle.Utils;
import es.galvaren.dle.custom_views.ToggleImageButton;
import es.galvaren.dle.database.DatabaseOpenHelper;
import es.galvaren.dle.datasource.MyDataSourceImpl;
import es.galvaren.dle.wrappers.BackWrapper;
import es.galvaren.dle.wrappers.FavoritoWrapper;
import es.galvaren.dle.wrappers.HistorialWrapper;
import es.galvaren.dle.wrappers.WordWrapper;

import java.util.ArrayList;

/**
 * Aplicacion: DLE
 * <p/>
 * Presentador de la Main_activity de la aplicacion
 */
public class MainActivityPresenterImpl implements MainActivityPresenter {

    private MainActivity mainActivity;

    /**
     * Starts as PALABRA; mostrarPalabraNoEncontrada also reads it to pick its message.
     */
    private Constants.EstadosBusqueda estadosBusqueda = Constants.EstadosBusqueda.PALABRA;
    /**
     * Read by the view; prepararBusqueda sets it back to true for every new search.
     */
    private boolean spinnerShouldReload = true;

    /**
     * Back stack, with the top at the last index. Methods treat index size-1 as the entry shown
     * and size-2 as the target of going back.
     */
    private ArrayList<BackWrapper> pilaBack = new ArrayList<>();
    /**
     * Entry being replayed by back or forward navigation; prepararBusqueda sets it back to null.
     */
    private BackWrapper currentBackWrapper = null;

    /**
     * Entries left behind by going back; emptied whenever a fresh lookup starts through
     * prepararBusquedaLimpiarForward.
     */
    private ArrayList<BackWrapper> pilaForward = new ArrayList<>();
    private BackWrapper currentForwardWrapper = null;
    /**
     * When true, addPilaBack records the entry as CONJUGACION instead of estadosBusqueda. Only
     * prepararBusqueda or setConjugacion set it back to false.
     */
    private boolean isConjugacion = false;

    /**
     * Options of the forms spinner. putHistorial indexes this list by the spinner's selected
     * position, so the two must stay in the same order.
     */
    private ArrayList<WordWrapper> currentValoresSpinner;
    /**
     * Raw search string as passed in, before URL encoding; the not-found messages show it.
     */
    private String cadenaBusqueda;

    public MainActivityPresenterImpl(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * Treats two entries as equal when they share the search type and the header of their first
     * option. Both option lists must be non-empty.
     */
    private boolean compararListado(BackWrapper listado1, BackWrapper listado2) {

        if (listado1.getTipoBusqueda() != listado2.getTipoBusqueda()) {
            return false;
        }
        return TextUtils.equals(listado1.getContenidoSpinner().get(0).getHeader(), listado2.getContenidoSpinner().get(0).getHeader());
    }

    /**
     * Compares option by option in order with WordWrapper.compare. For example, [a, b] against [b,
     * a] gives false, and a size mismatch gives false before any element is compared.
     */
    private boolean compararListadoSpinner(ArrayList<WordWrapper> listado1, ArrayList<WordWrapper> listado2) {
        if (listado1.size() != listado2.size()) {
            return false;
        }
        for (int i = 0; i < listado1.size(); i++) {
            if (!listado1.get(i).compare(listado2.get(i)))
                return false;
        }
        return true;
    }

    /**
     * Replays currentBackWrapper. If its first option has a hash, the stored options are reused
     * and that entry is fetched directly. Otherwise the first header is searched again with the
     * stored type. With no current wrapper it does nothing.
     */
    private void formateoBusqueda() {
        //cogemos el primer elemento del wrapper actual
        if (currentBackWrapper == null) {
            return;
        }
        String id = currentBackWrapper.getContenidoSpinner().get(0).getHash();
        String header = currentBackWrapper.getContenidoSpinner().get(0).getHeader();
        if (id != null) {
            // Restores the stored option list so the spinner shows the same forms without running
            // a new search.
            currentValoresSpinner = currentBackWrapper.getContenidoSpinner();
            inicializarFetch(id);
        } else {
            //realizar una nueva consulta
            inicializarBusqueda(header, currentBackWrapper.getTipoBusqueda());
        }
    }

    /**
     * Every address starts with the server prefix. The four word-search types append the encoded
     * string after the search service, and ANAGRAMA appends it after its own service. The other
     * four types pass the string as the format argument of their service resource. Any type not
     * listed (ALEATORIA, for example) leaves the result null.
     */
    private String getDireccionConsulta(String cadenaBusqueda, Constants.EstadosBusqueda tipoBusqueda) {
        String service = null;
        String prefix;
        switch (tipoBusqueda) {
            case DESAMB:
            case APROX:
            case PALABRA:
            case EXPRESIONES:
                prefix = mainActivity.getString(R.string.servidor);
                service = prefix + mainActivity.getString(R.string.servicio_search) + cadenaBusqueda;
                break;
            case EXACTA:
                prefix = mainActivity.getString(R.string.servidor);
                service = prefix + mainActivity.getString(R.string.servicio_exacta, cadenaBusqueda);
                break;
            case COMIENZA:
                prefix = mainActivity.getString(R.string.servidor);
                service = prefix + mainActivity.getString(R.string.servicio_comienza, cadenaBusqueda);
                break;
            case TERMINADO:
                prefix = mainActivity.getString(R.string.servidor);
                service = prefix + mainActivity.getString(R.string.servicio_terminado, cadenaBusqueda);
                break;
            case CONTIENE:
                prefix = mainActivity.getString(R.string.servidor);
                service = prefix + mainActivity.getString(R.string.servicio_contiene, cadenaBusqueda);
                break;
            case ANAGRAMA:
                prefix = mainActivity.getString(R.string.servidor);
                service = prefix + mainActivity.getString(R.string.servicio_anagram) + cadenaBusqueda;
                break;
        }

        return service;
    }

    /**
     * The entry is deduplicated by its full option list only; the search type is not compared. So
     * reloading the same result list does not stack a second copy.
     */
    @Override
    public void addPilaBack() {
        ArrayList<WordWrapper> listado = getCurrentValoresSpinner();
        Constants.EstadosBusqueda estadoBusqueda = getEstadosBusqueda();
        if (isConjugacion) estadoBusqueda = Constants.EstadosBusqueda.CONJUGACION;
        BackWrapper ultimo = new BackWrapper(listado, estadoBusqueda);
        if (pilaBack.size() != 0 && compararListadoSpinner(pilaBack.get(pilaBack.size() - 1).getContenidoSpinner(), getCurrentValoresSpinner())) {
            return;
        }
        pilaBack.add(ultimo);
    }

    /**
     * This overload deduplicates by search type plus first header, not by the full list.
     */
    @Override
    public void addPilaBack(BackWrapper ultimo) {
        if (pilaBack.size() != 0 && compararListado(pilaBack.get(pilaBack.size() - 1), ultimo)) {
            return;
        }
        pilaBack.add(ultimo);
    }

    /**
     * Opening a favourite starts a new navigation: forward history and per-search state are
     * cleared, then the entry is fetched by its hash.
     */
    @Override
    public void busquedaFavorito(String hash, String header) {
        prepararBusquedaLimpiarForward();
        inicializarFetch(hash);
    }

    @Override
    public void consultaWOTD() {
        new MyDataSourceImpl(this).consultaWOTD();
    }

    /**
     * Discards the top (the entry on screen) and returns the new top without removing it, so it
     * becomes the entry on screen. Example: with [A, B, C] it removes C, returns B and leaves [A,
     * B]. The stack needs at least two entries.
     */
    public BackWrapper extractPilaBack() {
        BackWrapper salida = null;
        if (pilaBack.size() > 0) {
            pilaBack.remove(pilaBack.size() - 1);
            salida = pilaBack.get(pilaBack.size() - 1);
        }
        return salida;
    }

    /**
     * Pops and returns the top of the forward stack, or null when it is empty.
     */
    public BackWrapper extractPilaForward() {
        BackWrapper salida = null;
        if (pilaForward.size() > 0) {
            salida = pilaForward.get(pilaForward.size() - 1);
            pilaForward.remove(pilaForward.size() - 1);
        }
        return salida;
    }

    @Override
    public void finalizarBusqueda(String response) {
        mainActivity.mostrarResultado(response);
    }

    /**
     * Joins the headers of the back target with "; ", drops the trailing separator and passes the
     * text through Utils.sustituirGuion. For example, headers x and y give "x; y" before
     * substitution. Returns null with fewer than two entries; the target's option list must be
     * non-empty.
     */
    @Override
    public String formatearComboLeyendaBack() {
        String labelFormated = "";

        if (pilaBack.size() <= 1) return null;

        for (WordWrapper wrapper : pilaBack.get(pilaBack.size() - 2).getContenidoSpinner()) {
            labelFormated += wrapper.getHeader() + "; ";
        }
        labelFormated = labelFormated.substring(0, labelFormated.length() - 2);
        return Utils.sustituirGuion(labelFormated);
    }

    /**
     * Same label as the back one, built from the top of the forward stack; returns null when that
     * stack is empty.
     */
    @Override
    public String formatearComboLeyendaForward() {
        String labelFormated = "";

        if (pilaForward.size() == 0) return null;

        for (WordWrapper wrapper : pilaForward.get(pilaForward.size() - 1).getContenidoSpinner()) {
            labelFormated += wrapper.getHeader() + "; ";
        }
        labelFormated = labelFormated.substring(0, labelFormated.length() - 2);
        return Utils.sustituirGuion(labelFormated);
    }

    /**
     * Ordinal of the back target's search type, falling back to 1 when there is no back target.
     */
    @Override
    public int getBackEstado() {
        int result = 1;
        if (pilaBack.size() > 1) {
            result = pilaBack.get(pilaBack.size() - 2).getTipoBusqueda().ordinal();
        }
        return result;
    }

    @Override
    public String getBackHeader() {
        String result = null;
        if (pilaBack.size() > 1) {
            result = pilaBack.get(pilaBack.size() - 2).getContenidoSpinner().get(0).getHeader();
        }
        return result;
    }

    @Override
    public String getBackId() {
        String result = null;
        if (pilaBack.size() > 1) {
            result = pilaBack.get(pilaBack.size() - 2).getContenidoSpinner().get(0).getHash();
        }
        return result;
    }

    @Override
    public String getCadenaBusqueda() {
        return cadenaBusqueda;
    }

    @Override
    public BackWrapper getCurrentBackWrapper() {
        return currentBackWrapper;
    }

    @Override
    public ArrayList<WordWrapper> getCurrentValoresSpinner() {
        return currentValoresSpinner;
    }

    /**
     * Reads the top entry, yet returns null unless a back target also exists.
     */
    @Override
    public Constants.EstadosBusqueda getEstadoPilaBack() {
        Constants.EstadosBusqueda result = null;
        if (pilaBack.size() > 1) {
            result = pilaBack.get(pilaBack.size() - 1).getTipoBusqueda();
        }
        return result;
    }

    @Override
    public Constants.EstadosBusqueda getEstadosBusqueda() {
        return estadosBusqueda;
    }

    @Override
    public int getForwardEstado() {
        int result = 1;
        if (pilaForward.size() > 0) {
            result = pilaForward.get(pilaForward.size() - 1).getTipoBusqueda().ordinal();
        }
        return result;
    }

    @Override
    public String getForwardId() {
        String result = null;
        if (pilaForward.size() > 0) {
            result = pilaForward.get(pilaForward.size() - 1).getContenidoSpinner().get(0).getHash();
        }
        return result;
    }

    @Override
    public MainActivity getMainActivity() {
        return mainActivity;
    }

    @Override
    public int getPilaBackSize() {
        return pilaBack.size();
    }

    @Override
    public int getPilaForwardSize() {
        return pilaForward.size();
    }

    /**
     * Only the list reference is checked, so the stack itself must hold at least one entry.
     */
    @Override
    public BackWrapper getTopPilaBack() {
        BackWrapper result = null;
        if (pilaBack != null) {
            result = pilaBack.get(pilaBack.size() - 1);
        }
        return result;
    }

    /**
     * Keeps the raw string for messages and encodes it for the URL. ALEATORIA ignores the string
     * and asks for a random entry; every other type builds an address with getDireccionConsulta.
     */
    @Override
    public void inicializarBusqueda(String cadenaBusqueda, Constants.EstadosBusqueda tipoBusqueda) {
        this.cadenaBusqueda = cadenaBusqueda;
        String formattedCadenaBusqueda = Utils.encodeParamUrlConnection(cadenaBusqueda);

        if (tipoBusqueda == Constants.EstadosBusqueda.ALEATORIA) {
            new MyDataSourceImpl(this).consultaRandom();
        } else {
            String direccionConsulta = getDireccionConsulta(formattedCadenaBusqueda, tipoBusqueda);
            new MyDataSourceImpl(this).consultaServicio(direccionConsulta);
        }
    }

    /**
     * Moves the entry on screen to the forward stack, then makes the entry below it current and
     * replays it. The conjugation flag is only ever set to true here, never cleared.
     */
    @Override
    public void inicializarBusquedaBack() {
        if (pilaForward == null) {
            pilaForward = new ArrayList<BackWrapper>();
        }
        // This must happen before extractPilaBack, which discards the top.
        pilaForward.add(getTopPilaBack());
        currentBackWrapper = extractPilaBack();
        if (currentBackWrapper.getTipoBusqueda() == Constants.EstadosBusqueda.CONJUGACION) {
            isConjugacion = true;
        }
        formateoBusqueda();
    }

    /**
     * Pops the forward top and replays it, but does not push it onto pilaBack here. The forward
     * stack must be non-empty.
     */
    @Override
    public void inicializarBusquedaForward() {
        currentBackWrapper = extractPilaForward();
        if (currentBackWrapper.getTipoBusqueda() == Constants.EstadosBusqueda.CONJUGACION) {
            isConjugacion = true;
        }

        formateoBusqueda();
    }

    /**
     * Hides the result list first, so the previous list does not stay visible while the entry is
     * fetched.
     */
    @Override
    public void inicializarFetch(String idInicializar) {
        mainActivity.ocultarListadoResultados();
        new MyDataSourceImpl(this).consultaFetch(idInicializar);
    }

    @Override
    public void inicializarMultipleTagSearch(String[] tags) {
        new MyDataSourceImpl(this).consultaMultipleTag(tags);
    }

    @Override
    public void inicializarTagSearch(String tag) {
        new MyDataSourceImpl(this).consultaTag(tag);
    }

    @Override
    public boolean isConjugacion() {
        return isConjugacion;
    }

    @Override
    public boolean isSpinnerShouldReload() {
        return spinnerShouldReload;
    }

    @Override
    public void limpiarPilaForward() {
        pilaForward.clear();
    }

    @Override
    public void mostrarError() {
        mainActivity.mostrarError();
    }

    /**
     * The message is chosen from estadosBusqueda, not from the type last passed to
     * inicializarBusqueda. Any type other than the four listed gets the generic not-found text.
     */
    @Override
    public void mostrarPalabraNoEncontrada() {
        String leyendaPalabraNoEncontrada;
        switch (estadosBusqueda) {
            case TERMINADO:
                leyendaPalabraNoEncontrada = mainActivity.getString(R.string.tag_termina_no_encontrada, getCadenaBusqueda());
                break;
            case CONTIENE:
                leyendaPalabraNoEncontrada = mainActivity.getString(R.string.tag_contiene_no_encontrada, getCadenaBusqueda());
                break;
            case COMIENZA:
                leyendaPalabraNoEncontrada = mainActivity.getString(R.string.tag_comienza_no_encontrada, getCadenaBusqueda());
                break;
            case ANAGRAMA:
                leyendaPalabraNoEncontrada = mainActivity.getString(R.string.tag_anagrama_no_encontrada, getCadenaBusqueda());
                break;
            default:
                leyendaPalabraNoEncontrada = mainActivity.getString(R.string.tag_palabra_no_encontrada, getCadenaBusqueda());
        }

        mainActivity.mostrarMensaje(mainActivity.getString(R.string.tag_leyenda_aviso), leyendaPalabraNoEncontrada);
    }

    /**
     * View changes are posted to the UI thread, so this can be called from any thread. The state
     * reset below runs at once on the calling thread, without waiting for the posted code.
     */
    @Override
    public void prepararBusqueda() {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mainActivity.mostrarCargando();
                mainActivity.ocultarListadoResultados();
                View view = mainActivity.getCurrentFocus();
                // The keyboard is hidden through the focused view's window token; when nothing has
                // focus, this step is skipped.
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });
        isConjugacion = false;
        currentValoresSpinner = null;
        spinnerShouldReload = true;
        setCurrentBackWrapper(null);
    }

    @Override
    public void prepararBusquedaLimpiarForward() {
        limpiarPilaForward();
        prepararBusqueda();
    }

    /**
     * Reads the button's state after the toggle. Checked stores the activity's current header and
     * id with a timestamp; unchecked deletes the favourite by the current id.
     */
    @Override
    public void prepararFavorito(ToggleImageButton button) {
        DatabaseOpenHelper dbOpenHelper = DatabaseOpenHelper.getInstance(mainActivity);
        if (button.isChecked()) {
            FavoritoWrapper currentFavorito = new FavoritoWrapper(1, mainActivity.getCurrentHeader(), mainActivity.getCurrentId(), Utils.getTimestamp());
            dbOpenHelper.putFavorito(currentFavorito);
        } else {
            dbOpenHelper.removeFavorito(mainActivity.getCurrentId());
        }
    }

    /**
     * The selected spinner position indexes currentValoresSpinner, so the list must be non-null
     * and in step with the spinner. The whole option list is stored along with the chosen form.
     */
    @Override
    public void putHistorial() {
        Spinner spinner = mainActivity.findViewById(R.id.formasSpinner);
        int currentSelectedItemPosition = spinner.getSelectedItemPosition();
        HistorialWrapper currentHistorialForm = new HistorialWrapper(0,
                currentValoresSpinner.get(currentSelectedItemPosition).getHash(),
                currentValoresSpinner.get(currentSelectedItemPosition).getHeader(),
                Utils.getTimestamp());
        DatabaseOpenHelper.getInstance(mainActivity).putHistorial(currentHistorialForm, currentValoresSpinner);
    }

    @Override
    public void setConjugacion(boolean conjugacion) {
        this.isConjugacion = conjugacion;
    }

    @Override
    public void setCurrentBackWrapper(BackWrapper backWrapper) {
        this.currentBackWrapper = backWrapper;
    }

    @Override
    public void setCurrentValoresSpinner(ArrayList<WordWrapper> currentValoresSpinner) {
        this.currentValoresSpinner = currentValoresSpinner;
    }

    @Override
    public void setEstadosBusqueda(Constants.EstadosBusqueda estadosBusqueda) {
        this.estadosBusqueda = estadosBusqueda;
    }

    @Override
    public void setSpinnerShouldReload(boolean spinnerShouldReload) {
        this.spinnerShouldReload = spinnerShouldReload;
    }
}
