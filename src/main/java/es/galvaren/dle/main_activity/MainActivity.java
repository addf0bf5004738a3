/*
 * Main dictionary screen. It holds a search box with autocomplete, a WebView that shows each entry
 * as HTML, a spinner of the entry's word forms, back and forward links, and left and right
 * drawers. Search state, the back and forward stacks and the spinner's list of forms live in
 * MainActivityPresenter, which is built with a reference to this activity. Public methods such as
 * mostrarCargando, rellenarSpinner, finalizarSpinner and mostrarResultado update the screen from
 * that state. Every new navigation first calls prepararBusquedaLimpiarForward, or prepararBusqueda
 * for back and forward moves, and then starts a fetch. The night-mode and font-size values are
 * kept in fields and passed to the page script each time a page finishes loading.
 */
package es.galvaren.dle.main_activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import es.galvaren.dle.Constants;
import es.galvaren.dle.Constants.EstadosBusqueda;
import es.galvaren.dle.PublicidadUrlStorage;
import es.galvaren.dle.R;
import es.galvaren.dle.Utils;
import es.galvaren.dle.adapters.AutoCompleteAdapter;
import es.galvaren.dle.adapters.SpinAdapter;
import es.galvaren.dle.custom_views.ClearableAutoCompleteTextView;
import es.galvaren.dle.custom_views.ToggleImageButton;
import es.galvaren.dle.database.DatabaseOpenHelper;
import es.galvaren.dle.javascript.JavaScriptHandler;
import es.galvaren.dle.menu_busquedas.MenuBusquedasPresenter;
import es.galvaren.dle.menu_busquedas.MenuBusquedasPresenterImpl;
import es.galvaren.dle.menu_derecha.MenuDerechaPresenter;
import es.galvaren.dle.menu_derecha.MenuDerechaPresenterImpl;
import es.galvaren.dle.menu_izquierda.MenuIzquierdaPresenter;
import es.galvaren.dle.menu_izquierda.MenuIzquierdaPresenterImpl;
import es.galvaren.dle.navigationdrawer.DrawerPresenter;
import es.galvaren.dle.navigationdrawer.DrawerPresenterImpl;
import es.galvaren.dle.services.DownloadImageListener;
import es.galvaren.dle.services.DownloadImageTask;
import es.galvaren.dle.widget.WotdWidgetProvider;
import es.galvaren.dle.wrappers.WordWrapper;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity{

    /**
     * Created during field initialization, before onCreate runs. It holds the search mode, the
     * back and forward stacks, the conjugation flag and the spinner values that most methods here
     * read.
     */
    private MainActivityPresenter mainActivityPresenter = new MainActivityPresenterImpl(this);
    private MenuDerechaPresenter menuDerechaPresenter = new MenuDerechaPresenterImpl(this);
    private MenuIzquierdaPresenter menuIzquierdaPresenter = new MenuIzquierdaPresenterImpl();
    private MenuBusquedasPresenter menuBusquedasPresenter = new MenuBusquedasPresenterImpl();
    /**
     * Assigned in onCreate once the drawer view exists. It must not be used before that, and
     * onBackPressed relies on it.
     */
    private DrawerPresenter drawerPresenter;
    private FrameLayout container;
    private LinearLayout listadoLL;
    private ImageView imagenPresentacionIV;
    private TextView back_mainTV;
    private TextView forward_mainTV;
    private TextView cabeceraWOTD;
    private ImageButton compartirB;
    private ImageButton menuBarra;
    private ImageButton search_ab_ib;
    private ClearableAutoCompleteTextView searchBox = null;
    private WebView webView;
    private LinearLayout contenedor_navegacion_mainLL;
    private DrawerLayout drawer;
    /**
     * 0 selects the normal theme. In mostrarResultado and cambiarFondoBotonModoNoche, 1 means
     * night mode. The value is also sent to the page's preparar script.
     */
    private int modoNocheWV = 0;
    /**
     * Font size index: 0 small, 1 medium, 2 large, matching the three left-menu buttons.
     * webViewChangeFont updates it, so later pages open with the last chosen size.
     */
    private int tamanoLetraWV = 0;
    ToggleImageButton favoritoPalabraButton;

    /**
     * Anchor for the next page only. The navegacionFormas methods set it, and onPageFinished
     * passes it to preparar and then resets it to null.
     */
    private String ancla = null;

    /**
     * CALLBACKS DE LA VISTA
     **/


    public View.OnClickListener onClickBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clickBack();
        }
    };

    public View.OnClickListener onClickForward = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clickForward();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The choice comes from a boolean resource, so it can differ by device configuration.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        modoNocheWV = menuIzquierdaPresenter.getModoNocheWB(this);

        // The theme has to be set before setContentView, so that the inflated views pick up the
        // night or normal style.
        setTheme(modoNocheWV == 0? R.style.AppTheme_azul :R.style.AppTheme_noche_NoActionBar);

        setContentView(R.layout.activity_main);

        LayoutInflater layoutInflater = (LayoutInflater)
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View headerLeft = null;
        // The left-menu header layout depends on whether the favorites and history entries are
        // shown. The header is attached to the NavigationView just below.
        if (getResources().getInteger(R.integer.mostrar_FAVeHIST_menu) == getResources().getInteger(R.integer.view_visible)) {
            if (layoutInflater != null) {
                headerLeft = layoutInflater.inflate(R.layout.view_menu_izquierda, findViewById(R.id.fragment_navigation_left_LL));
            }
        } else {
            if (layoutInflater != null) {
                headerLeft = layoutInflater.inflate(R.layout.view_menu_izquierda_nofavshist, findViewById(R.id.fragment_navigation_left_LL));
            }
        }

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.addView(headerLeft);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        /**
         * Creo la Instancia del Helper y me aseguro de borrar lo necesario.
         */
        DatabaseOpenHelper.getInstance(this).limitarHistorial();

        // These are read again here because the two cambiarFondo calls look up buttons inside the
        // left-menu header, which only exists after the inflation above.
        modoNocheWV = menuIzquierdaPresenter.getModoNocheWB(this);
        tamanoLetraWV = menuIzquierdaPresenter.getTamanoLetraWB(this);
        cambiarFondoBotonesFuente(tamanoLetraWV);
        cambiarFondoBotonModoNoche(modoNocheWV);

        search_ab_ib = findViewById(R.id.search_ab_imagebutton);

        searchBox = findViewById(R.id.search_box);

        drawer = findViewById(R.id.drawer_layout);

        contenedor_navegacion_mainLL = findViewById(R.id.contenedor_navegacion_main_LL);

        back_mainTV = findViewById(R.id.back_mainTV);
        back_mainTV.setOnClickListener(onClickBack);

        forward_mainTV = findViewById(R.id.forward_mainTV);
        forward_mainTV.setOnClickListener(onClickForward);

        container = findViewById(R.id.container);

        compartirB = findViewById(R.id.compartir_palabra_button);

        menuBarra = findViewById(R.id.menu_ab_imagebutton);

        cabeceraWOTD = findViewById(R.id.cabecera_main);

        listadoLL = findViewById(R.id.fragment_listado_resultado_LL);

        imagenPresentacionIV = findViewById(R.id.imagen_presentacion);

        favoritoPalabraButton = findViewById(R.id.favorito_palabra_button);

        // The favorite toggle is hidden in the variant that has no favorites or history.
        // mostrarCargando applies the same rule again.
        if (getResources().getInteger(R.integer.mostrar_FAVeHIST_menu) == getResources().getInteger(R.integer.view_gone)){
            favoritoPalabraButton.setVisibility(View.GONE);
        }

        // When the app is not set to open on the word of the day, a presentation image is shown
        // instead. It starts as a local splash and is replaced once the download finishes.
        if (getResources().getInteger(R.integer.iniciar_WOTD) == getResources().getInteger(R.integer.view_gone)){
            cargarImagenPresentacion(imagenPresentacionIV);
            imagenPresentacionIV.setVisibility(View.VISIBLE);
        }

        drawerPresenter = new DrawerPresenterImpl(this.drawer);

        // The keyboard's search action reuses the search button's click handling. Returning true
        // consumes the action, and any other action is left to the default handling.
        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchBox.dismissDropDown();
                    search_ab_ib.callOnClick();
                    return true;
                }
                return false;
            }
        });

        // Every text change goes through triggerSearch, which toggles the clear button and
        // rebuilds the suggestion adapter.
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                triggerSearch(s);
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });

        // Choosing a suggestion starts the search right away, using the text AutoCompleteTextView
        // has just placed in the box.
        searchBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                search_ab_ib.callOnClick();
            }
        });

        webView = findViewById(R.id.webView);
        // Page scripts can call into the activity through the JavaScriptHandler registered under
        // the name MyHandler. The page functions preparar, font_size and posicionar are called
        // from here with loadUrl.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JavaScriptHandler(MainActivity.this),"MyHandler");

        // Keeps the toolbar's drawer icon in step with the left drawer's open and closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // With the word of the day turned on, it is fetched at start. Otherwise the right drawer
        // (END) is locked closed.
        if(Utils.isWOTDactive(this)){
            consultaWOTD();
        }else{
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
        }

        // A launch from the widget with WOTD_ACTION also loads the word of the day.
        String action = getIntent().getAction();
        if (action != null && action.equals(WotdWidgetProvider.WOTD_ACTION)) {
            consultaWOTD();
        }

        cargarDatosCintillo();
    }

    /**
     * Back first closes any open menu; cerrarMenus returns true when it closed one. Next it steps
     * back through the history, and only when there is nothing to return to does it fall through
     * to the default, which leaves the activity. The back stack's top is the current page, so a
     * size of 1 means there is nowhere to go back to.
     */
    @Override public void onBackPressed() {

        if(drawerPresenter.cerrarMenus()){

        }else if(mainActivityPresenter.getPilaBackSize() > 1){
            clickBack();
        }else{
            super.onBackPressed();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Handles a widget intent that reaches an instance that already exists, the same way
        // onCreate does.
        super.onNewIntent(intent);

        String action = intent.getAction();
        if (action != null && action.equals(WotdWidgetProvider.WOTD_ACTION)) {
            consultaWOTD();
        }

    }

    /**
     * Uses prepararBusqueda rather than prepararBusquedaLimpiarForward, so the forward stack is
     * kept while moving back and forward.
     */
    private void clickBack() {
        mainActivityPresenter.prepararBusqueda();
        mainActivityPresenter.inicializarBusquedaBack();
    }

    private void clickForward(){
        mainActivityPresenter.prepararBusqueda();
        mainActivityPresenter.inicializarBusquedaForward();
    }


    /**
     * METODOS DEL PRESENTER
     **/

    public void consultaWOTD() {
        // The word of the day counts as a new navigation, so the forward stack is cleared before
        // the query.
        mainActivityPresenter.prepararBusquedaLimpiarForward();
        mainActivityPresenter.consultaWOTD();
    }

    /**
     * Returns the header of the form selected in formasSpinner, taken from the same position in
     * the presenter's list. Unlike getCurrentId, it reads the list without a null check.
     */
    public String getCurrentHeader() {
        Spinner spinnerFormas = findViewById(R.id.formasSpinner);
        int indiceSpinner = spinnerFormas.getSelectedItemPosition();
        ArrayList<WordWrapper> currentList = mainActivityPresenter.getCurrentValoresSpinner();
        // A selected position outside the list (or none, -1) falls back to the first entry.
        indiceSpinner = (indiceSpinner < 0 || indiceSpinner >= currentList.size()) ? 0 : indiceSpinner;
        WordWrapper currentWord = currentList.get(indiceSpinner);
        return currentWord.getHeader();

    }

    /**
     * Returns the hash of the selected form, or null before any list has been set. For example,
     * with 2 forms and position 2 selected, it returns the hash at index 0.
     */
    public String getCurrentId(){

        ArrayList<WordWrapper> currentList = mainActivityPresenter.getCurrentValoresSpinner();
        if(currentList == null){
            return null;
        }

        int currentListSize = currentList.size();
        int indiceSpinner = ((Spinner)findViewById(R.id.formasSpinner)).getSelectedItemPosition();
        // A selected position outside the list (or none, -1) falls back to the first entry.
        indiceSpinner = (indiceSpinner < 0 || indiceSpinner >= currentListSize) ? 0 : indiceSpinner;
        WordWrapper currentWord = currentList.get(indiceSpinner);

        return currentWord.getHash();
    }

    /**
     * Returns the first form's hash whatever is selected, or null when there is no list. It reads
     * index 0 directly, so the list must not be empty.
     */
    public String get0Id(){
        ArrayList<WordWrapper> currentList = mainActivityPresenter.getCurrentValoresSpinner();
        if(currentList == null){
            return null;
        }
        WordWrapper currentWord = currentList.get(0);
        return currentWord.getHash();
    }


    public void mostrarListadoResultados() {
        // Loading is closed first, so the controls are enabled again before the results list
        // appears.
        ocultarCargando();
        listadoLL.setVisibility(View.VISIBLE);
    }

    public void ocultarListadoResultados() {
        listadoLL.setVisibility(View.GONE);
    }

    /**
     * While a request runs, the search and menu buttons are disabled and both drawers are locked
     * closed, so no second navigation can start. Share and favorite become visible again here,
     * undoing ocultarCargando's hiding for conjugation pages.
     */
    public void mostrarCargando(){

        imagenPresentacionIV.setVisibility(View.GONE);
        search_ab_ib.setEnabled(false);
        menuBarra.setEnabled(false);
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        container.setVisibility(View.VISIBLE);

        compartirB.setVisibility(View.VISIBLE);

        if (getResources().getInteger(R.integer.mostrar_FAVeHIST_menu) == getResources().getInteger(R.integer.view_visible)){
            favoritoPalabraButton.setVisibility(View.VISIBLE);
        }else{
            favoritoPalabraButton.setVisibility(View.GONE);
        }
    }

    public void ocultarCargando(){

        // Undoes mostrarCargando. For conjugation pages it also hides share and favorite, which
        // stay hidden until the next mostrarCargando.
        search_ab_ib.setEnabled(true);
        menuBarra.setEnabled(true);
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        if(mainActivityPresenter.isConjugacion()){
            compartirB.setVisibility(View.GONE);
            favoritoPalabraButton.setVisibility(View.GONE);
        }

        container.setVisibility(View.GONE);
        // With the word of the day turned off, the WOTD header never stays visible.
        if(!Utils.isWOTDactive(this)) {
            ocultarCabeceraWOTD();
        }
    }

    public void mostrarError() {
        mostrarMensaje(getString(R.string.tag_leyenda_error),getString(R.string.tag_error));
    }

    /**
     * A null result shows the error dialog instead. Otherwise the HTML is wrapped between the
     * cabecera and pie string resources, and cabecera receives the color. In night mode the color
     * is azul with alpha dropped: for example 0xFF1A2B3C masked to 0x1A2B3C and formatted with
     * %06X gives #1A2B3C.
     */
    public void mostrarResultado(String resultado) {

        if(resultado == null){
            mostrarError();
            return;
        }

        String colorNoche = "#ffffff";
        if(modoNocheWV == 1){
            colorNoche = String.format("#%06X", (0xFFFFFF & getResources().getColor(R.color.azul)));
        }

        // Each U+2012 followed by combining U+0301 becomes a span of class guiona that holds the
        // private-use character U+E000.
        resultado = resultado.replace("\u2012\u0301", "<span class=\"guiona\">\uE000</span>");

        String resultado_final = getString(R.string.cabecera, colorNoche);
        resultado_final += resultado;
        resultado_final += getString(R.string.pie);

        // With the asset base URL, relative references in the page resolve to the app's assets.
        // Links under that prefix are also the ones shouldOverrideUrlLoading lets load inside the
        // view.
        webView.loadDataWithBaseURL("file:///android_asset/", resultado_final, "text/html", "utf-8", null);

        // A fresh client is set on every result, so the callbacks below always see the current
        // field values.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                mostrarError();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The preparar call carries night mode and font size, plus the anchor when one is
                // pending. For example, mode 1, size 2 and anchor abc give javascript:preparar(1,
                // 2, 'abc'). Resetting ancla afterwards keeps it from applying to a later page.
                if(ancla == null) {
                    webView.loadUrl("javascript:preparar(" + modoNocheWV + ", " + tamanoLetraWV + ")");
                }else{
                    webView.loadUrl("javascript:preparar(" + modoNocheWV + ", " + tamanoLetraWV + ", '" + ancla +"')");
                }
                ancla = null;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the app's own pages load here, where scripts reach MyHandler. Web links open
                // in the browser; any other link is not followed.
                if (url.startsWith("file:///android_asset/")) {
                    return false;
                }
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    Utils.abrirNavegador(url, MainActivity.this);
                }
                return true;
            }

        });
    }

    public void setDatosMenuDerecha(String jsonDatos) {
        // The JSON string is passed unchanged to the right-menu presenter, which fills that
        // drawer.
        menuDerechaPresenter.rellenarDatosMenuDerecha(jsonDatos);
    }

    public void onClickMenuIzquierda(View v) {
        // The left menu closes after its action has been handled.
        menuIzquierdaPresenter.navegacionMenuIzquierda(v, this);
        drawer.closeDrawer(GravityCompat.START);
    }

    /**
     * Applies the new size to the current page through font_size. Storing it also makes preparar
     * use it for later pages.
     */
    public void webViewChangeFont(int tamanoFuente){
        tamanoLetraWV = tamanoFuente;
        webView.loadUrl("javascript:font_size("
                + tamanoFuente
                + ")");
    }

    /**
     * Trailing whitespace is stripped before any check. Suggestions appear only in PALABRA or
     * EXPRESIONES mode with at least two remaining characters: for example, "a " trims to "a"
     * (length 1), so the adapter is removed. A new adapter is built for every change.
     */
    private void triggerSearch(CharSequence s) {
        String buscar = String.valueOf(s).replaceAll("\\s+$", "");
        if (buscar.length() > 0) {
            searchBox.showClearButton();
        } else {
            searchBox.hideClearButton();
        }

        boolean expresiones = mainActivityPresenter.getEstadosBusqueda() == EstadosBusqueda.EXPRESIONES;
        boolean showAutocomplete = mainActivityPresenter.getEstadosBusqueda() == EstadosBusqueda.PALABRA || expresiones;

        if (buscar.length() > 1 && showAutocomplete) {
            AutoCompleteAdapter adapter = new AutoCompleteAdapter(this, android.R.layout.simple_dropdown_item_1line, buscar, expresiones);
            searchBox.setAdapter(adapter);
        } else {
            searchBox.setAdapter(null);
            searchBox.dismissDropDown();
        }
    }

    /**
     * Shows a dialog with HTML in the message, then leaves the loading state. With an empty back
     * stack it shows container. When the top entry's scroll position is 0 or more, it shows the
     * results list again.
     */
    public void mostrarMensaje(String titulo, String mensaje) {
        new AlertDialog.Builder(this, R.style.MyAlertDialogStyle)
                .setTitle(titulo)
                .setMessage(Html.fromHtml(mensaje))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();

        ocultarCargando();
        if(mainActivityPresenter.getPilaBackSize() <= 0){
            container.setVisibility(View.VISIBLE);
        }else if(mainActivityPresenter.getTopPilaBack().getPosicionScroll() >= 0) {
            mostrarListadoResultados();
        }
    }

    /**
     * METODOS DE LA VISTA
     **/


    /**
     * Si aún no hay valores en el spinner, lo rellena con un único elemento.
     **/
    public void rellenarSpinner(String hashActual, String headerActual) {

        if (mainActivityPresenter.getCurrentValoresSpinner() == null) {
            ArrayList<WordWrapper> arrayList = new ArrayList<>();
            WordWrapper wordWrapper = new WordWrapper();
            wordWrapper.setHeader(headerActual);
            wordWrapper.setHash(hashActual);
            arrayList.add(wordWrapper);
            mainActivityPresenter.setCurrentValoresSpinner(arrayList);
        }
        // The favorite toggle is refreshed for hashActual even when an existing list is kept.
        prepararBotonFavorito(hashActual);
    }

    /**
     * Only the first list takes effect; once values exist, neither the list nor the favorite
     * toggle changes. It reads index 0, so the list needs at least one entry.
     */
    public void rellenarSpinner(ArrayList<WordWrapper> arrayList) {

        if (mainActivityPresenter.getCurrentValoresSpinner() == null) {
            mainActivityPresenter.setCurrentValoresSpinner(arrayList);
            prepararBotonFavorito(arrayList.get(0).getHash());
        }
    }

    /**
     * Each link's text comes from the presenter's combined legend. A suffix from
     * getCadenaSuplementariaBack is added when the target has no id or is a conjugation. A null
     * legend hides that link, and only the back link stores its id in its tag.
     */
    public void mostrarBarraBack(LinearLayout contenedor_navegacion_mainLL, TextView back_mainTV, TextView forward_mainTV) {

        String anadido = "";

        if(mainActivityPresenter.getBackId() == null
                || mainActivityPresenter.getBackEstado() == EstadosBusqueda.CONJUGACION.ordinal()) {
            anadido = Utils.getCadenaSuplementariaBack(this,mainActivityPresenter.getBackEstado());
        }

        // Only the back text is trimmed before being rendered as HTML.
        String combinadoBack = mainActivityPresenter.formatearComboLeyendaBack();
        if(combinadoBack == null){
            back_mainTV.setVisibility(View.GONE);
        }else {
            back_mainTV.setText(Html.fromHtml((combinadoBack + anadido).trim()));
            back_mainTV.setTag(mainActivityPresenter.getBackId());
            back_mainTV.setVisibility(View.VISIBLE);
        }

        anadido = "";
        if(mainActivityPresenter.getForwardId() == null
                || mainActivityPresenter.getForwardEstado() == EstadosBusqueda.CONJUGACION.ordinal()) {
            anadido = Utils.getCadenaSuplementariaBack(this,mainActivityPresenter.getForwardEstado());
        }
        String combinadoForward = mainActivityPresenter.formatearComboLeyendaForward();
        if(combinadoForward == null){
            forward_mainTV.setVisibility(View.GONE);
        }else {
            forward_mainTV.setText(Html.fromHtml(combinadoForward + anadido));
            forward_mainTV.setVisibility(View.VISIBLE);
        }

        // The bar container is shown even when both links are hidden.
        contenedor_navegacion_mainLL.setVisibility(View.VISIBLE);
    }

    public void ocultarBarraBack(LinearLayout contenedor_navegacion_mainLL) {

        contenedor_navegacion_mainLL.setVisibility(View.GONE);
    }

    public void mostrarCabeceraWOTD(){
        cabeceraWOTD.setVisibility(View.VISIBLE);
    }

    public void ocultarCabeceraWOTD(){

        cabeceraWOTD.setVisibility(View.GONE);
    }

    /**
     * Runs once a fetch has finished. When the reload flag is set, it pushes the current entry
     * onto the back stack and rebuilds formasSpinner from the presenter's list. After that it
     * records history, except for conjugations, and then either shows the navigation bar or shows
     * the WOTD header.
     */
    public void finalizarSpinner() {

        if(mainActivityPresenter.isSpinnerShouldReload()) {
            mainActivityPresenter.addPilaBack();
            final Spinner formasSpinner = findViewById(R.id.formasSpinner);
            final SpinAdapter adapter = new SpinAdapter(this, R.layout.spinner_row, mainActivityPresenter.getCurrentValoresSpinner());
            formasSpinner.setPopupBackgroundDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.popup_menu_bg, null));
            formasSpinner.setAdapter(adapter);
            // The spinner is enabled only when there is more than one form to choose from. With a
            // single form it also loses its background.
            if (mainActivityPresenter.getCurrentValoresSpinner().size() > 1) {
                formasSpinner.setEnabled(true);
                formasSpinner.setBackgroundResource(modoNocheWV == 0? R.drawable.spinner_bg : R.drawable.spinner_bg_noche);
            } else {
                formasSpinner.setEnabled(false);
                formasSpinner.setBackground(null);
            }
            // Clearing the tag makes the adapter's first selection callback count as the initial
            // one, so it is not taken for a user choice.
            formasSpinner.setTag(null);
            formasSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // La primera selección es la inicial del adaptador y no lanza búsqueda
                    if (formasSpinner.getTag() == null) {
                        formasSpinner.setTag(position);
                    } else {
                        // The fetch is started with the reload flag turned off, so the
                        // finalizarSpinner that follows keeps this spinner and does not push
                        // another back entry.
                        mainActivityPresenter.setSpinnerShouldReload(false);
                        mainActivityPresenter.inicializarFetch(adapter.getWordId(position));
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }

        if(!mainActivityPresenter.isConjugacion()) {
            mainActivityPresenter.putHistorial();
        }

        // A back stack larger than 1 (its top is the current page) or any forward entry means
        // there is somewhere to move. The WOTD header is shown only when there is not.
        if(mainActivityPresenter.getPilaBackSize() > 1 ||
                mainActivityPresenter.getPilaForwardSize() > 0) {

            mostrarBarraBack(contenedor_navegacion_mainLL,back_mainTV,forward_mainTV);
            if(Utils.isWOTDactive(this)) {
                ocultarCabeceraWOTD();
            }
        }else{
            ocultarBarraBack(contenedor_navegacion_mainLL);
            if(Utils.isWOTDactive(this)) {
                mostrarCabeceraWOTD();
            }
        }

    }

    /**
     * The position string is placed between single quotes as the argument to the page's posicionar
     * function.
     */
    public void prepareWebview(String posicion){
        webView.loadUrl("javascript:posicionar('"
                + posicion
                + "')");
    }

    /**
     * Navigation from a tag in the page counts as a new navigation, so the forward stack is
     * cleared first.
     */
    public void navegacionTags(String tag){
        mainActivityPresenter.prepararBusquedaLimpiarForward();
        mainActivityPresenter.inicializarTagSearch(tag);
    }

    public void navegacionMultiplesTags(String[] arrayPalabras){
        mainActivityPresenter.prepararBusquedaLimpiarForward();
        mainActivityPresenter.inicializarMultipleTagSearch(arrayPalabras);
    }

    /**
     * The conjugation flag and the list of forms are set before the fetch. Because the list is
     * then not null, rellenarSpinner keeps it, and the first form is fetched.
     */
    public void navegacionConjugacion(ArrayList<WordWrapper> arrayList){
        mainActivityPresenter.prepararBusquedaLimpiarForward();
        mainActivityPresenter.setConjugacion(true);
        mainActivityPresenter.setCurrentValoresSpinner(arrayList);
        mainActivityPresenter.inicializarFetch(arrayList.get(0).getHash());
    }

    /**
     * The anchor is stored before the fetch, so the resulting page's onPageFinished can pass it to
     * preparar.
     */
    public void navegacionFormasComplejas(String hash, String ancla){
        this.ancla = ancla;
        mainActivityPresenter.prepararBusquedaLimpiarForward();
        mainActivityPresenter.inicializarFetch(hash);
    }

    /**
     * split[0] is the hash, and an optional split[1] is the anchor. For example, {"h1","a2"}
     * fetches h1 and then positions at a2.
     */
    public void navegacionFormasHref(String[] split){
        mainActivityPresenter.prepararBusquedaLimpiarForward();
        if(split.length > 1){
            ancla = split[1];
        }
        mainActivityPresenter.inicializarFetch(split[0]);
    }

    public void onClickCompartir(View v) {
        // Shares the hash of the selected form, which is null if no list has been set yet.
        Utils.compartirIntent(this,getCurrentId());
    }

    public void onClickPublicidad(View v) {
        Utils.abrirPublicidad(this);
    }

    /**
     * Closes the drawer on that side only when it is open.
     */
    public void closeDrawer(int lado) {
        if (this.drawer.isDrawerOpen(lado)) {
            drawer.closeDrawer(lado);
        }
    }

    /**
     * Opens the drawer on that side only when it is closed.
     */
    public void openDrawer(int lado) {
        if (!this.drawer.isDrawerOpen(lado)) {
            drawer.openDrawer(lado);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A favorites result marks the toggle and searches the returned hash and header. A history
        // result starts a new fetch that clears the forward stack. Any other result code re-reads
        // the favorite state of the current form from the database.
        if (resultCode == Activity.RESULT_OK) {

            /* FAVORITOS*/
            if (requestCode == Constants.REQUESTCODE_FAVORITOS) {
                favoritoPalabraButton.setChecked(true);
                String hash = data.getStringExtra("hash");
                String header = data.getStringExtra("header");
                mainActivityPresenter.busquedaFavorito(hash,header);
            }

            if (requestCode == Constants.REQUESTCODE_HISTORIAL) {
                mainActivityPresenter.prepararBusquedaLimpiarForward();
                String hash = data.getStringExtra("hash");
                mainActivityPresenter.inicializarFetch(hash);
            }
        } else {
            prepararBotonFavorito(getCurrentId());
        }
    }

    public void onClickFavorito(View v) {
        // The presenter receives the toggle itself, so it can read and change its checked state.
        mainActivityPresenter.prepararFavorito((ToggleImageButton) v);
    }

    /**
     * The toggle mirrors the database: checked exactly when isFavorito reports the hash as stored.
     */
    public void prepararBotonFavorito(String hash) {
        DatabaseOpenHelper databaseOpenHelper = DatabaseOpenHelper.getInstance(this);
        boolean isFavorite = databaseOpenHelper.isFavorito(hash);
        favoritoPalabraButton.setChecked(isFavorite);
    }


    /**
     * PETICIONES ASYNCTASK A DISTINTAS URL
     **/
    private void cargarDatosCintillo() {

        // Both banner views start with a bundled drawable, and both switch to the downloaded
        // bitmap when the task reports it. The same call also initializes PublicidadUrlStorage
        // with a URI from a string resource, which onClickPublicidad's handling can use.
        final ImageView cintillo = findViewById(R.id.cintillo_mainIV);
        final ImageView cintilloLL = findViewById(R.id.cintillo_LL);
        cintillo.setImageResource(R.drawable.cintillo_la_caixa);
        cintilloLL.setImageResource(R.drawable.cintillo_la_caixa);


        final String URL_CINTILLO = "https://dle.galvaren.es/app/doc/es/img/cintillo.jpg";
        DownloadImageTask cintilloImageTask = new DownloadImageTask(new DownloadImageListener() {
            @Override
            public void onImageDownloaded(Bitmap bitmap) {
                cintillo.setImageBitmap(bitmap);
                cintilloLL.setImageBitmap(bitmap);
            }
        });
        cintilloImageTask.execute(URL_CINTILLO);

        PublicidadUrlStorage publicidadUrlStorage = PublicidadUrlStorage.getInstance();
        publicidadUrlStorage.init(Uri.parse(getApplicationContext().getString(R.string.publicidad_url)));
    }

    /**
     * The local splash stays in place until the download delivers a bitmap.
     */
    private void cargarImagenPresentacion(final ImageView imagen) {

        final String URL_IMAGEN_PRESENTACION = "https://dle.galvaren.es/app/doc/es/img/inicio.png";
        imagen.setImageResource(R.drawable.splash);
        DownloadImageTask imagenPresentacion = new DownloadImageTask(new DownloadImageListener() {
            @Override
            public void onImageDownloaded(Bitmap bitmap) {
                imagen.setImageBitmap(bitmap);
            }
        });
        imagenPresentacion.execute(URL_IMAGEN_PRESENTACION);
    }
    /* RUTINAS */
    /**
     * NAVEGACION
     **/

    private void prepararBotonBusqueda(EstadosBusqueda estadoBusqueda) {

        int hint = R.string.filtros_palabra;
        int color = R.color.amarillo;

        searchBox.setEnabled(true);
        mainActivityPresenter.setEstadosBusqueda(estadoBusqueda);

        switch (estadoBusqueda) {

            case PALABRA:
                hint = R.string.filtros_palabra;
                color =  R.color.amarillo;
                break;

            case ALEATORIA:
                hint = R.string.filtros_aleatoria;
                color = R.color.rojo;
                /** se busca inmediatamente. **/
                searchBox.setError(null);
                // In ALEATORIA mode the text box is disabled and a search starts at once with
                // whatever text it holds. onClickBuscar accepts empty text only in this mode.
                searchBox.setEnabled(false);
                mainActivityPresenter.prepararBusquedaLimpiarForward();
                mainActivityPresenter.inicializarBusqueda(searchBox.getText().toString(),mainActivityPresenter.getEstadosBusqueda());
                break;

            case COMIENZA:
                hint = R.string.filtros_comienza;
                color = R.color.verde;
                break;

            case TERMINADO:
                hint = R.string.filtros_terminado;
                color = R.color.morado;
                break;

            case CONTIENE:
                hint = R.string.filtros_contiene;
                color =  R.color.rosa;
                break;

            case ANAGRAMA:
                hint = R.string.filtros_anagrama;
                color = R.color.cian;
                break;

            case EXACTA:
                hint = R.string.filtros_exacta;
                color = R.color.naranja;
                break;

            case EXPRESIONES:
                hint = R.string.filtros_expresiones;
                color = R.color.grisExpresiones;
                break;
        }

        // Only ALEATORIA uses the refresh icon; every other mode shows the magnifier.
        if(estadoBusqueda == EstadosBusqueda.ALEATORIA){
            search_ab_ib.setImageResource(R.drawable.actualizaraleatoria);
        }else{
            search_ab_ib.setImageResource(R.drawable.lupa);
        }

        searchBox.setHint(hint);
        search_ab_ib.setBackgroundColor(getResources().getColor(color));

    }

    /** CALLBACKS XML **/



    public void onClickBuscar(View v) {

        // Empty text is rejected except in ALEATORIA. The error is shown in white, and the
        // keyboard is opened on the box if the input service is available.
        if (searchBox.getText().length() == 0 &&
                mainActivityPresenter.getEstadosBusqueda() != EstadosBusqueda.ALEATORIA) {
            searchBox.setError(
                    Html.fromHtml("<font color='#ffffff'>" + getString(R.string.tag_vacio_error) + "</font>"),
                    null);
            InputMethodManager imm = ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE));
            searchBox.requestFocus();
            if(imm != null) {
                imm.showSoftInput(searchBox, InputMethodManager.SHOW_IMPLICIT);
            }
        } else {
            // Before the search starts, suggestions are removed so the dropdown does not stay open
            // over the results.
            searchBox.setAdapter(null);
            searchBox.dismissDropDown();
            mainActivityPresenter.prepararBusquedaLimpiarForward();
            mainActivityPresenter.inicializarBusqueda(searchBox.getText().toString(),mainActivityPresenter.getEstadosBusqueda());
        }
    }

    public void onClickMenuFormas(View v) {

        // Toggles the right (END) drawer.
        if (this.drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.closeDrawer(GravityCompat.END);
        } else {
            drawer.openDrawer(GravityCompat.END);
        }
    }

    public void onClickMenuBusquedas(View v) {

        // Shows the search-mode popup anchored to the tapped view.
        menuBusquedasPresenter.desplegarMenuFiltrosBusqueda(this ,v);
    }

    public void onClickElementosMenuBusquedas(View v) {

        // Maps each mode button to its mode; any other id falls back to PALABRA. The popup is
        // dismissed in every case.
        switch (v.getId()){

            case R.id.aleatoriaButton:
                prepararBotonBusqueda(EstadosBusqueda.ALEATORIA);
                break;

            case R.id.comienzaButton:
                prepararBotonBusqueda(EstadosBusqueda.COMIENZA);
                break;

            case R.id.terminadoButton:
                prepararBotonBusqueda(EstadosBusqueda.TERMINADO);
                break;

            case R.id.contieneButton:
                prepararBotonBusqueda(EstadosBusqueda.CONTIENE);
                break;

            case R.id.anagramasButton:
                prepararBotonBusqueda(EstadosBusqueda.ANAGRAMA);
                break;

            case R.id.exactaButton:
                prepararBotonBusqueda(EstadosBusqueda.EXACTA);
                break;

            case R.id.expresionesButton:
                prepararBotonBusqueda(EstadosBusqueda.EXPRESIONES);
                break;

            default:
                prepararBotonBusqueda(EstadosBusqueda.PALABRA);
                break;
        }

        menuBusquedasPresenter.dismissMenuBusquedas();

    }

    /**
     * Highlights the button for the given size and resets the other two. For example, 1 gives
     * medium the active color. Any value other than 0, 1 or 2 changes nothing. The active and
     * inactive colors are swapped between the two menu variants, so the highlight contrasts with
     * each header's background.
     */
    public void cambiarFondoBotonesFuente(int tamanoFuente) {

        ImageButton small = findViewById(R.id.fuentepequena_left_menu);
        ImageButton medium = findViewById(R.id.fuentemediana_left_menu);
        ImageButton large = findViewById(R.id.fuentegrande_left_menu);
        int activo;
        int inactivo;

        if (getResources().getInteger(R.integer.mostrar_FAVeHIST_menu) == getResources().getInteger(R.integer.view_visible)){
            activo = R.color.azul30;
            inactivo = R.color.blanco;
        }else{
            activo = R.color.blanco30;
            inactivo = R.color.azul;
        }

        switch (tamanoFuente){

            case 0:
                small.setBackgroundResource(activo);
                medium.setBackgroundResource(inactivo);
                large.setBackgroundResource(inactivo);
                break;
            case 1:
                small.setBackgroundResource(inactivo);
                medium.setBackgroundResource(activo);
                large.setBackgroundResource(inactivo);
                break;
            case 2:
                small.setBackgroundResource(inactivo);
                medium.setBackgroundResource(inactivo);
                large.setBackgroundResource(activo);
                break;
            default:

        }
    }

    public void cambiarFondoBotonModoNoche(int modoNoche) {

        ToggleImageButton modoNocheCB = findViewById(R.id.modonoche_left_menuCB);

        // Only 1 checks the night-mode toggle; any other value leaves it unchecked.
        if (modoNoche == 1) {
            modoNocheCB.setChecked(true);
        } else {
            modoNocheCB.setChecked(false);
        }
    }
}
