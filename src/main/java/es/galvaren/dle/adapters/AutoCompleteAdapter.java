/*
 * Suggests completions for a search field by querying a remote service and showing each returned
 * string as a row. The filter builds the request URL from the search text fixed at construction.
 * It picks one of two resource templates by the expresiones flag and fetches the reply on the
 * filter's worker thread. It parses the reply as a JSON array of strings and hands the list to
 * publishResults, which replaces the adapter's contents. getView then renders each stored string.
 */
package es.galvaren.dle.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import es.galvaren.dle.R;
import es.galvaren.dle.Utils;
import es.galvaren.dle.custom_views.TextViewGuion;
import es.galvaren.dle.main_activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AutoCompleteAdapter extends ArrayAdapter {

	private boolean expresiones;
	private String busqueda;

	public AutoCompleteAdapter(MainActivity mainActivity, int textViewResourceId, String busqueda, boolean expresiones) {
		super(mainActivity, textViewResourceId);

		this.busqueda = busqueda;
		this.expresiones = expresiones;
	}

	@Override
	public Filter getFilter() {
		return new MyFilter();
	}

	final class MyFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults filterResults = new FilterResults();

			try {
				// The flag picks which format string receives the encoded search text; the
				// formatted string is appended to the server base string.
				int keys = AutoCompleteAdapter.this.expresiones ? R.string.servicio_sugerencias_keys : R.string.servicio_keys;

				// Any space left in the joined URL becomes %20, so "a b" turns into "a%20b".
				String srv = (getContext().getString(R.string.servidor)
						+ getContext().getString(keys, Utils.encodeParamUrlConnection(busqueda))).replace(" ", "%20");

				ArrayList<String> items = new ArrayList<String>();

				// A URL containing "https" anywhere goes through the HTTPS helper, otherwise the
				// HTTP one; the reply is converted from JSONP to JSON before parsing.
				String result = Utils.jsonpToJson(srv.contains("https") ? Utils.conexionAServiciosHttps(srv) : Utils
						.conexionAServiciosHttp(srv));

				// Iniciamos el array que nos llega de la url
				JSONArray jArr = null;

				// Se prepara un array jSon con el 'result'.
				try {
					// A reply that is not a JSON array leaves items empty, so the filter reports
					// zero results rather than failing.
					jArr = new JSONArray(result);

					for (int i = 0; i < jArr.length(); i++) {
						items.add(jArr.getString(i));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				filterResults.values = items;
				filterResults.count = items.size();

			} catch (Exception e) {
				// On any other failure values stays unset and count stays 0, which publishResults
				// treats as no suggestions.
				e.printStackTrace();
			}

			return filterResults;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Old suggestions are cleared first, so an empty or failed result leaves the dropdown
			// empty.
			clear();

			if (results.count > 0) {

				@SuppressWarnings("unchecked")
				List<String> listItems = (List<String>) results.values;

				for (Object item : listItems) {
					add(item.toString());
				}
			}

			notifyDataSetChanged();
		}
	}

	@Override
	public Object getItem(int position) {
		return super.getItem(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.autocomplete_search_box_row, null);
		}

		TextViewGuion tv = convertView.findViewById(R.id.autcomplete_searchbox_row_textview);
		// Each stored string goes through Utils.sustituirGuion before it is shown in the custom
		// text view.
		tv.setText(Utils.sustituirGuion(getItem(position).toString()));
		return convertView;
	}
}
