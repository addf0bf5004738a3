/*
 * Renders history entries as rows with a header that reopens the entry, a share button and a
 * favourite toggle. Each getView call inflates a fresh row and ignores convertView, so no listener
 * from another position can stay attached. Header clicks pass the hash back to the hosting
 * Historial activity. The toggle reads and writes favourite state through the DatabaseOpenHelper
 * singleton, keyed by the same hash.
 */
package es.galvaren.dle.adapters;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import es.galvaren.dle.R;
import es.galvaren.dle.Utils;
import es.galvaren.dle.custom_views.ToggleImageButton;
import es.galvaren.dle.database.DatabaseOpenHelper;
import es.galvaren.dle.historial.Historial;
import es.galvaren.dle.wrappers.FavoritoWrapper;
import es.galvaren.dle.wrappers.HistorialWrapper;

import java.util.ArrayList;

//Esta clase define un adapter para la activity Historial.
public class HistorialAdapter extends ArrayAdapter<HistorialWrapper> {
	/**
	 * Must be a Historial activity; header clicks cast it to call terminarHistorial.
	 */
	private final Activity context;
	private final ArrayList<HistorialWrapper> values;

	public HistorialAdapter(Activity context, ArrayList<HistorialWrapper> values) {
		super(context, R.layout.historial_row, values);
		this.context = context;
		this.values = values;
	}

	@Override
	public int getCount() { 
		return values.size(); // number of elements in the list will be the same as the number of elements in the adapter
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Fetched once per row and captured by the toggle listener.
		final DatabaseOpenHelper dbHelper = DatabaseOpenHelper.getInstance(context);

		LayoutInflater layoutInflater = context.getLayoutInflater();
		View row = layoutInflater.inflate(R.layout.historial_row, null);
		TextView headerTV = row.findViewById(R.id.historial_headerTV);
		ImageButton compartirIB = row.findViewById(R.id.historial_compartirIB);
		ToggleImageButton favoritoCB = row.findViewById(R.id.historial_favoritoCB);

		final String header = values.get(position).getHeader();
		final String hash = values.get(position).getHash();

		// Unlike the favourites list, the header is not passed through sustituirGuion; it is
		// rendered as HTML directly.
		headerTV.setText(Html.fromHtml(header));
		headerTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Historial) context).terminarHistorial(hash);
			}
		});

		compartirIB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.compartirIntent(context, hash);
			}
		});

		// The state is set before any listener is attached to this new row, so loading it stores
		// or deletes nothing.
		favoritoCB.setChecked(dbHelper.isFavorito(hash));

		favoritoCB.setOnCheckedChangeListener(new ToggleImageButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(ToggleImageButton view, boolean isChecked) {
				// Checking saves a favourite with this row's header and hash and the current
				// timestamp; unchecking removes it by hash.
				if (isChecked) {
					FavoritoWrapper favorito = new FavoritoWrapper(1, header, hash, Utils.getTimestamp());

					dbHelper.putFavorito(favorito);
				} else {
					dbHelper.removeFavorito(hash);
				}
			}
		});

		return row;
	}
}
