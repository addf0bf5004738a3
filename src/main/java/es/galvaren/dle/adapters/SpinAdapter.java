/*
 * Feeds a spinner with WordWrapper entries, drawing the closed selection and the dropdown rows
 * differently from the same spinner_row layout. Both views inflate a new row on every call and
 * show the entry's header as HTML after sustituirGuion. The selected view is bold in an asset
 * font, with its colour taken from the stored night-mode preference. Dropdown rows use a fixed
 * size and colour. getWordId exposes the entry's hash for a position.
 */
package es.galvaren.dle.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import es.galvaren.dle.Constants;
import es.galvaren.dle.R;
import es.galvaren.dle.Utils;
import es.galvaren.dle.custom_views.TextViewGuion;
import es.galvaren.dle.wrappers.WordWrapper;

import java.util.ArrayList;

public class SpinAdapter extends ArrayAdapter<WordWrapper> {

	private ArrayList<WordWrapper> values;
	private Context context;

	public SpinAdapter(Context context, int textViewResourceId, ArrayList<WordWrapper> values) {
		super(context, textViewResourceId, values);
		this.context = context;
		this.values = values;
	}

	@Override
	public int getCount() {
		return values.size();
	}

	@Override
	public WordWrapper getItem(int position) {
		return values.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids change if the list is reordered.
		return position;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout's root must be a TextViewGuion for this cast to succeed.
		TextViewGuion tv = (TextViewGuion) inflater.inflate(R.layout.spinner_row, parent, false);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tv.setTextColor(context.getResources().getColor(R.color.azul));
		tv.setText(Html.fromHtml(Utils.sustituirGuion(values.get(position).getHeader())));

		return tv;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TextView tv = (TextView) inflater.inflate(R.layout.spinner_row, parent, false);
		// The font is loaded from assets again on every getView call.
		Typeface roboto = Typeface.createFromAsset(context.getAssets(), "fonts/roboto.ttf");
		tv.setPadding(10, 10, 10, 10);
		tv.setTypeface(roboto);
		tv.setText(Html.fromHtml("<b>" + Utils.sustituirGuion(values.get(position).getHeader()) + "</b>"));

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		// Only a stored value of 1 selects white text; a missing key defaults to 0 and gives the
		// header colour.
		if (prefs.getInt(Constants.SP_MODONOCHE, 0) == 1)
			tv.setTextColor(context.getResources().getColor(R.color.blanco));
		else
			tv.setTextColor(context.getResources().getColor(R.color.azulEncabezamiento));

		return tv;
	}

	/**
	 * Returns the hash of the entry at a position, such as the spinner's selected one, to identify
	 * that word.
	 */
	public String getWordId(int position) {
		return values.get(position).getHash();
	}
}
