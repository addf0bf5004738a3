/*
 * Keeps a home-screen widget showing the word of the day. Each update broadcast starts
 * WidgetUpdateService. The nested task makes two requests: the first response is parsed into a
 * WordWrapper whose hash names the article, and the second fetches that article. Its result, or an
 * error string, is drawn as HTML into every instance of this widget, along with a refresh button
 * and a tap target that opens MainActivity.
 */
package es.galvaren.dle.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.widget.RemoteViews;

import es.galvaren.dle.R;
import es.galvaren.dle.Utils;
import es.galvaren.dle.main_activity.MainActivity;
import es.galvaren.dle.services.JsonParser;
import es.galvaren.dle.services.WidgetUpdateService;
import es.galvaren.dle.wrappers.WordWrapper;

public class WotdWidgetProvider extends AppWidgetProvider {
	/**
	 * Action placed on the intent that opens MainActivity from a widget tap, so the activity can
	 * tell that launch apart.
	 */
	public static String WOTD_ACTION="WOTD_ACTION";
	
	@Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    	RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
    	remoteViews.setViewVisibility(R.id.progressBar_widgetPB, View.VISIBLE);
    	remoteViews.setViewVisibility(R.id.texto_widget, View.GONE);
    	
    	// WidgetUpdateService fetches the word of the day and redraws every instance.
    	Intent servicio = new Intent(context, WidgetUpdateService.class);
    	// From API 26 a service started from the background must go through
    	// startForegroundService, and the service must then call startForeground.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
    		context.startForegroundService(servicio);
    	} else {
    		context.startService(servicio);
    	}
    }
    
	
	public class WidgetWotdTask extends AsyncTask<String, Void, String> {
		private Context context;
		private AppWidgetManager appWidgetManager;

		public WidgetWotdTask(Context context, AppWidgetManager appWidgetManager) {
			this.context = context;
			this.appWidgetManager = appWidgetManager;
		}

		
		@Override
		protected String doInBackground(String... url) {
			String resultado = null;
			// Only spaces are escaped, so "a b" becomes "a%20b"; the caller's array element is
			// overwritten in place.
			url[0] = url[0].replace(" ", "%20");
			// El protocolo de la consulta inicial se usa también para la consulta del artículo
			boolean servicioHttps = url[0].contains("https");
			if (servicioHttps) {
				resultado = Utils.conexionAServiciosHttps(url[0]);
			} else {
				resultado = Utils.conexionAServiciosHttp(url[0]);
			}
			// Paso 2: conversión de cadena a objeto WordWrapper
			if (resultado!=null) {
				WordWrapper wordWrapper = JsonParser.wotdParser(resultado);
				// Una respuesta no interpretable muestra el mensaje de error.
				if (wordWrapper == null) {
					return context.getString(R.string.widget_host_no_encontrado);
				}
				// Paso 3: consulta del artículo del día
				url[0] = context.getString(R.string.servidor)+context.getString(R.string.servicio_fetch)+wordWrapper.getHash();
				url[0] = url[0].replace(" ", "%20");
				if (servicioHttps) {
					resultado = Utils.conexionAServiciosHttps(url[0]);
				} else {
					resultado = Utils.conexionAServiciosHttp(url[0]);
				}
				
			}
			
			// Null here means either the first or the second request failed; both show the same
			// message.
			if (resultado==null) {
				return context.getString(R.string.widget_host_no_encontrado);
			} 
			// The article response is returned unparsed and rendered as HTML in onPostExecute.
			return resultado;
		}

		protected void onPostExecute(String resultado) {
            super.onPostExecute(resultado);
    		ComponentName componentName = new ComponentName(context.getPackageName(), WotdWidgetProvider.class.getName());
    		// The ids are looked up fresh, so every placed instance is redrawn, not just those
    		// from one broadcast.
    		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);

    		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
    		remoteViews.setTextViewText(R.id.texto_widget, Html.fromHtml(resultado));
    		remoteViews.setViewVisibility(R.id.progressBar_widgetPB, View.GONE);
    		remoteViews.setViewVisibility(R.id.texto_widget, View.VISIBLE);
    		
    		// Botón actualizar
    		Intent widgetUpdate = new Intent(context, WotdWidgetProvider.class);
    		widgetUpdate.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
    		widgetUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
    		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending broadcast and replaces
    		// its id extras on each redraw.
    		PendingIntent pendingWidgetUpdate = PendingIntent.getBroadcast(context, 0, widgetUpdate, PendingIntent.FLAG_UPDATE_CURRENT);
    		remoteViews.setOnClickPendingIntent(R.id.actualizar_widgetIB,pendingWidgetUpdate);
    		
    		// Intent para abrir la aplicación con la palabra del día
    		Intent leerMasIntent = new Intent(context, MainActivity.class);
    		leerMasIntent.setAction(WotdWidgetProvider.WOTD_ACTION);
    		// NEW_TASK is needed because the activity is started outside any activity; CLEAR_TOP
    		// reuses a MainActivity already on the stack.
    		leerMasIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		PendingIntent leerMasPendingIntent = PendingIntent.getActivity(context, 2, leerMasIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    		remoteViews.setOnClickPendingIntent(R.id.widgetLL,leerMasPendingIntent);
    		
            // The RemoteViews is built from scratch, so text, visibility and both click targets
            // are all set again on each update.
            appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
		}
	}
}
