/*
 * Shows saved favourites as rows with a clickable header, a share button and a toggle that mirrors
 * whether the entry is still stored. Rows are recycled through a ViewHolder kept in the view tag,
 * so each getView call rebinds text, listeners and toggle state for the current position. Header
 * clicks hand the hash and header back to the hosting Favoritos activity, and the share button
 * passes the hash to Utils.compartirIntent. The toggle writes directly to the DatabaseOpenHelper
 * singleton, adding or removing the entry by hash.
 */
package es.galvaren.dle.adapters;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;

import es.galvaren.dle.R;
import es.galvaren.dle.Utils;
import es.galvaren.dle.custom_views.TextViewGuion;
import es.galvaren.dle.custom_views.ToggleImageButton;
import es.galvaren.dle.database.DatabaseOpenHelper;
import es.galvaren.dle.favoritos.Favoritos;
import es.galvaren.dle.wrappers.FavoritoWrapper;

import java.util.ArrayList;

public class FavoritosAdapter extends ArrayAdapter<FavoritoWrapper> {
	/**
	 * Must be a Favoritos activity, since header clicks cast it to call terminarFavoritos.
	 */
	private final Activity context;
	/**
	 * Same list given to the superclass; getView reads each row's entry from it by position.
	 */
	private final ArrayList<FavoritoWrapper> values;

	/**
	 * Holds a row's child views so a recycled row skips the findViewById lookups.
	 */
	static class ViewHolder {
		public TextViewGuion headerTV;
		public ImageButton compartirIB;
		public ToggleImageButton favoritoCB;
	}

	public FavoritosAdapter(Activity context, ArrayList<FavoritoWrapper> values) {
		super(context, R.layout.favoritos_row, values);

		this.context = context;
		this.values = values;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// reuse views
		if (convertView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			convertView = inflater.inflate(R.layout.favoritos_row, null);

			// configure view holder
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.headerTV = convertView.findViewById(R.id.favorito_headerTV);
			viewHolder.compartirIB = convertView.findViewById(R.id.favorito_compartirIB);
			viewHolder.favoritoCB = convertView.findViewById(R.id.favorito_favoritoCB);
			convertView.setTag(viewHolder);
		}

		// The tag is set whenever a row is inflated, so a recycled row always carries its holder.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// Captured as finals so the anonymous listeners below can use this position's entry.
		final String header = values.get(position).getHeader();
		final long id = values.get(position).getId();
		final String hash = values.get(position).getHash();
		final long timestamp = values.get(position).getTimestamp();

		// The header is rendered as HTML after sustituirGuion, so markup in it is interpreted
		// rather than shown as text.
		holder.headerTV.setText(Html.fromHtml(Utils.sustituirGuion(header)));
		holder.headerTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Favoritos) context).terminarFavoritos(hash, header);
			}
		});

		holder.compartirIB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.compartirIntent(context, hash);
			}
		});

		// A reused row shows this entry's state; the old listener is dropped first so that setting
		// the state stores or deletes nothing.
		holder.favoritoCB.setOnCheckedChangeListener(null);
		holder.favoritoCB.setChecked(DatabaseOpenHelper.getInstance(context).isFavorito(hash));
		holder.favoritoCB.setOnCheckedChangeListener(new ToggleImageButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(ToggleImageButton view, boolean isChecked) {
				DatabaseOpenHelper dbHelper = DatabaseOpenHelper.getInstance(context);

				// Checking stores a new entry with the current timestamp; unchecking deletes by
				// hash. The list itself is not changed here, so the row stays visible after
				// removal.
				if (isChecked)
					dbHelper.putFavorito(new FavoritoWrapper(1, header, hash, Utils.getTimestamp()));
				else
					dbHelper.removeFavorito(hash);
			}
		});

		return convertView;
	}
}
