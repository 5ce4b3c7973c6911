/*
 * Lists rows of two kinds: four-element rows are items, and any other row is a section header. For
 * each header, the constructor builds an index rowPost that maps the integer in its entry 1 to its
 * position and title. The entry at key 0 is preset. Each row's view is built once and kept per
 * position, so later changes to a row already shown do not redraw it.
 */
package net.pelvitro.shop.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.pelvitro.shop.R;

public class CityAdapter extends BaseAdapter {
	Context context;
	List<String[]> ls;
	SparseArray<View> rowView = null;
	public SparseArray<String[]> rowPost = null;

	public CityAdapter(Context context, List<String[]> ls) {
		this.context = context;
		this.ls = ls;
		rowView = new SparseArray<View>(ls.size());
		int i;
		rowPost = new SparseArray<String[]>();
		// Key 0 is preset to position "0"; a header whose entry 1 is "0" would overwrite it.
		rowPost.put(0, new String[] { "0", "热门" });
		for (i = 0; i < ls.size(); i++) {
			String[] str = ls.get(i);
			if (!(str.length == 4)) {
				// For example, header {"A", "1"} at index 5 stores key 1 mapping to {"5", "A"}. A
				// non-numeric entry 1 makes parseInt throw NumberFormatException.
				rowPost.put(Integer.parseInt(str[1]), new String[] { i + "",
						str[0] });
			}

		}
	}

	@Override
	public int getCount() {
		return ls.size();
	}

	@Override
	public Object getItem(int position) {
		return ls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (null != observer) {
			super.unregisterDataSetObserver(observer);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// A cached view is returned as is, and convertView is never used.
		if (rowView.get(position) != null) {
			view = rowView.get(position);
		} else {

			LayoutInflater inflater = LayoutInflater.from(context);
			String[] str = ls.get(position);
			if (str.length == 4) {

				view = inflater.inflate(R.layout.city_list_itme, null);
				TextView tx = (TextView) view.findViewById(R.id.textView1);
				tx.setText(str[0]);
				// Item rows carry entry 3 as the tag, while header rows carry entry 1.
				tx.setTag(str[3]);
			} else {

				view = inflater.inflate(R.layout.city_itme, null);
				TextView tx = (TextView) view.findViewById(R.id.textView1);
				tx.setText(str[0]);
				tx.setTag(str[1]);

			}
			rowView.put(position, view);

		}
		return view;
	}

}
