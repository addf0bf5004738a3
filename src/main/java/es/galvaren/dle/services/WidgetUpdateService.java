/*
 * Refreshes the home-screen word-of-the-day widget. Each start command launches a background task
 * that fetches the word of the day, then fetches that word's entry by its hash, and writes the
 * text into every WotdWidgetProvider instance, wiring a refresh button and a tap that opens
 * MainActivity. The service stops itself once that update has been sent.
 */
package es.galvaren.dle.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.text.Html;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;

import es.galvaren.dle.R;
import es.galvaren.dle.Utils;
import es.galvaren.dle.main_activity.MainActivity;
import es.galvaren.dle.widget.WotdWidgetProvider;
import es.galvaren.dle.wrappers.WordWrapper;

public class WidgetUpdateService extends Service {

    /**
     * Action put on the MainActivity intent when the widget is tapped.
     */
    public static String WOTD_ACTION = "WOTD_ACTION";
    /**
     * Id of the notification channel for the foreground notification, created on first use.
     */
    public static String ANDROID_CHANNEL_ID = "widget.updates";

    /**
     * Not a bound service; it is only ever started.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // On Android 8 and later the service shows a notification and enters the foreground before
        // any network work; the channel is created only if the system lacks it, so repeated starts
        // reuse it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            NotificationChannel notificationChannel = notificationManager.getNotificationChannel(ANDROID_CHANNEL_ID);
            if (notificationChannel == null) {
                notificationChannel = new NotificationChannel(
                        ANDROID_CHANNEL_ID,
                        getString(R.string.widget_canal_notificaciones),
                        NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            Notification notification = new Notification.Builder(this, ANDROID_CHANNEL_ID)
                    .setContentTitle(getString(R.string.widget_actualizando))
                    .setAutoCancel(true)
                    .build();

            startForeground(1, notification);
        }

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());

        RemoteViews remoteView = new RemoteViews(getApplicationContext().getPackageName(),
                R.layout.widget_layout);
        remoteView.setViewVisibility(R.id.progressBar_widgetPB, View.VISIBLE);
        remoteView.setViewVisibility(R.id.texto_widget, View.GONE);

        // The word-of-the-day URL is the server string resource followed by the service path
        // resource.
        String urlWotd = getString(R.string.servidor) + getString(R.string.servicio_wotd);
        new WidgetWotdTask(appWidgetManager).execute(urlWotd);

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Inner, non-static task so it can call the service's getString, getPackageName and stopSelf.
     */
    class WidgetWotdTask extends AsyncTask<String, String, String> {

        private AppWidgetManager appWidgetManager;

        WidgetWotdTask(AppWidgetManager appWidgetManager) {
            this.appWidgetManager = appWidgetManager;
        }

        /**
         * Chains two requests: the word-of-the-day response is parsed for its hash, then the fetch
         * service is called with that hash. A null first response, an unparsable one or a null
         * fetch response all end in the widget_host_no_encontrado text.
         */
        @Override
        protected String doInBackground(String... params) {
            String url = params[0].replace(" ", "%20");

            String resultado;

            if (url.contains("https")) {
                resultado = Utils.conexionAServiciosHttps(url);
            } else {
                resultado = Utils.conexionAServiciosHttp(url);
            }

            if (resultado != null) {
                WordWrapper wordWrapper = JsonParser.wotdParser(resultado);
                if (wordWrapper != null) {
                    String urlFetch = (getString(R.string.servidor) + getString(R.string.servicio_fetch) + wordWrapper.getHash()).replace(" ", "%20");
                    // Both requests share one protocol choice, taken from the first URL.
                    if (url.contains("https")) {
                        resultado = Utils.conexionAServiciosHttps(urlFetch);
                    } else {
                        resultado = Utils.conexionAServiciosHttp(urlFetch);
                    }
                } else {
                    // respuesta no interpretable: se muestra el mensaje de error
                    resultado = null;
                }
            }

            if (resultado == null) {
                resultado = getString(R.string.widget_host_no_encontrado);
            }

            return resultado;
        }

        /**
         * Runs on the UI thread with either the fetched entry or the error text, rendered as HTML
         * into a freshly built layout with the progress bar hidden.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            ComponentName componentName = new ComponentName(getPackageName(), WotdWidgetProvider.class.getName());
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);

            RemoteViews remoteView = new RemoteViews(getPackageName(),
                    R.layout.widget_layout);
            remoteView.setTextViewText(R.id.texto_widget, Html.fromHtml(result));
            remoteView.setViewVisibility(R.id.progressBar_widgetPB, View.GONE);
            remoteView.setViewVisibility(R.id.texto_widget, View.VISIBLE);

            // The refresh button broadcasts an update to WotdWidgetProvider for all current widget
            // ids; FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent,
            // so the id array stays current.
            Intent refresh = new Intent(getApplicationContext(), WotdWidgetProvider.class);
            refresh.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            refresh.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            PendingIntent pendingRefresh = PendingIntent.getBroadcast(getApplicationContext(), 0, refresh, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteView.setOnClickPendingIntent(R.id.actualizar_widgetIB, pendingRefresh);

            Intent openWotdIntent = new Intent(getApplicationContext(), MainActivity.class);
            openWotdIntent.setAction(WOTD_ACTION);
            // NEW_TASK is needed because the activity is started from outside any activity;
            // CLEAR_TOP removes activities above an existing MainActivity in that task.
            openWotdIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent openWotdPendingIntent = PendingIntent.getActivity(getApplicationContext(), 2, openWotdIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteView.setOnClickPendingIntent(R.id.widgetLL, openWotdPendingIntent);

            // The same RemoteViews replaces every widget instance; stopping afterwards ends the
            // service and removes its foreground notification.
            appWidgetManager.updateAppWidget(appWidgetIds, remoteView);

            stopSelf();

        }
    }
}
