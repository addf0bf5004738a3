/*
 * Lists search results in which each row stands for a group of WordWrapper entries, recycling rows
 * through a ViewHolder stored in the view tag. If the group's first entry has a word, the row
 * label comes from that entry alone. Otherwise the label is all headers in the group joined
 * together.
 */
package es.galvaren.dle.adapters;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import es.galvaren.dle.R;
import es.galvaren.dle.Utils;
import es.galvaren.dle.custom_views.TextViewGuion;
import es.galvaren.dle.wrappers.WordWrapper;

import java.util.ArrayList;

public class ListadoResultadosAdapter extends ArrayAdapter<ArrayList<WordWrapper>> {
	private final Activity context;
	/**
	 * Each inner list is one row; getView reads its first element, so an inner list must not be
	 * empty.
	 */
	private final ArrayList<ArrayList<WordWrapper>> values;

	static class ViewHolder {
		public TextViewGuion text;
	}

	public ListadoResultadosAdapter(Activity context, ArrayList<ArrayList<WordWrapper>> values) {
		super(context, R.layout.listado_resultados_row, values);

		this.context = context;
		this.values = values;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// reuse views
		if (convertView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			convertView = inflater.inflate(R.layout.listado_resultados_row, null);

			// configure view holder
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.text = convertView.findViewById(R.id.listado_resultados_row_textview);
			convertView.setTag(viewHolder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();

		String header = "";

		// With a word, the label is the word plus the first header in parentheses, so word "casa"
		// and header "1" give "casa (1)".
		if (values.get(position).get(0).getWord() != null) {
			header = values.get(position).get(0).getWord() + " (" + values.get(position).get(0).getHeader() + ")";
		} else {

			for (WordWrapper w : values.get(position)) {
				header += w.getHeader() + "; ";
			}

			// Drops the trailing "; ", so headers "a" and "b" give "a; b".
			header = header.substring(0, header.length() - 2);
		}

		holder.text.setText(Html.fromHtml(Utils.sustituirGuion(header)));

		return convertView;
	}
}
