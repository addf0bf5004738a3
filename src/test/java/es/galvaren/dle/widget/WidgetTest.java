package es.galvaren.dle.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import es.galvaren.dle.Pruebas;
import es.galvaren.dle.R;
import es.galvaren.dle.main_activity.MainActivity;
import es.galvaren.dle.services.WidgetUpdateService;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import stubs.DiccionarioStub;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        Pruebas.iniciar();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void elWidgetMuestraLaPalabraDelDiaYAbreLaApp() throws Exception {
        ComponentName proveedor = new ComponentName(app, WotdWidgetProvider.class);
        assertEquals(R.xml.wotd_widget_info, app.getPackageManager()
                .getReceiverInfo(proveedor, PackageManager.GET_META_DATA).metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));

        // The host places the widget and sends the provider its update broadcast.
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        ShadowAppWidgetManager host = shadowOf(manager);
        host.bindAppWidgetId(7, proveedor);
        host.bindAppWidgetId(8, proveedor);
        // Ids 7 and 8 are bound but the broadcast names only 7; the wait below needs both, so the
        // service draws every bound widget.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(proveedor)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{7}));
        shadowOf(Looper.getMainLooper()).idle();
        // The provider only starts WidgetUpdateService, which does the drawing.
        Intent pedido = shadowOf(app).getNextStartedService();
        assertEquals(WidgetUpdateService.class.getName(), pedido.getComponent().getClassName());

        WidgetUpdateService servicio = Robolectric.buildService(WidgetUpdateService.class, pedido)
                .create().startCommand(0, 1).get();
        Pruebas.esperar(() -> host.getViewFor(7) != null && host.getViewFor(8) != null);

        // The expected sense comes from the same server the service asks, so the test follows
        // whatever word of the day it serves.
        String id = primero(leer("wotd"), "\"id\":\"([^\"]+)\"");
        // The first sense paragraph with its tags stripped. Whitespace is collapsed on both sides
        // of the comparison.
        String acepcion = primero(leer("fetch?id=" + id), "<p class=\"j\"[^>]*>(.*?)</p>").replaceAll("<[^>]+>", "");
        View widget = host.getViewFor(8);
        TextView texto = widget.findViewById(R.id.texto_widget);
        assertTrue(texto.getText().toString().replaceAll("\\s+", " ").contains(acepcion));
        assertEquals(View.VISIBLE, texto.getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.progressBar_widgetPB).getVisibility());

        Notification aviso = shadowOf(servicio).getLastForegroundNotification();
        assertNotNull(aviso);
        // The service runs in the foreground on the widget.updates channel, which must exist, and
        // must stop itself when done.
        assertEquals("widget.updates", aviso.getChannelId());
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("widget.updates"));
        assertTrue(shadowOf(servicio).isStoppedBySelf());

        // Refresh button: the provider gets the update broadcast and starts the service again.
        widget.findViewById(R.id.actualizar_widgetIB).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WidgetUpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // A tap on the widget opens MainActivity with the word-of-the-day action.
        widget.findViewById(R.id.widgetLL).performClick();
        Intent abrir = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), abrir.getComponent().getClassName());
        assertEquals(WotdWidgetProvider.WOTD_ACTION, abrir.getAction());
    }

    @Test
    public void laAccionDelWidgetCargaLaPalabraDelDia() throws Exception {
        ComponentName actividad = new ComponentName(app, MainActivity.class);
        // singleTop sends the action to the running activity as a new intent (newIntent below)
        // instead of a second instance.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, app.getPackageManager().getActivityInfo(actividad, 0).launchMode);
        String id = primero(leer("wotd"), "\"id\":\"([^\"]+)\"");
        // A different word is opened first, so the return to the word of the day shows in the
        // page.
        String otra = id.equals("casa") ? "mar" : "casa";

        Intent wotd = new Intent(WotdWidgetProvider.WOTD_ACTION).setComponent(actividad);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, wotd).setup();
        MainActivity activity = controller.get();
        Pruebas.cargada(activity, id);

        // Already running on another entry, the action brings the word of the day back.
        Pruebas.handler(activity).fetch(otra);
        Pruebas.cargada(activity, otra);
        controller.newIntent(new Intent(wotd));
        Pruebas.cargada(activity, id);
    }

    private static String leer(String ruta) throws Exception {
        try (InputStream in = new URL("http://localhost:" + DiccionarioStub.PUERTO + "/" + ruta).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String primero(String texto, String regex) {
        Matcher m = Pattern.compile(regex, Pattern.DOTALL).matcher(texto);
        assertTrue(m.find());
        // A missing match fails the test. Whitespace is collapsed and trimmed so line breaks in
        // the served text do not matter.
        return m.group(1).replaceAll("\\s+", " ").trim();
    }
}
