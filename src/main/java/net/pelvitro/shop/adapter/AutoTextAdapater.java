/*
 * Supplies an auto-complete dropdown. Each source row is a String array of at least four entries,
 * and only entry 0 is displayed. Typing runs MyFilter, which keeps the rows whose first matching
 * column starts with the typed text. publishResults then swaps the shown list and notifies
 * observers. The shown list starts empty, so nothing appears until the first non-empty filter.
 */
package net.pelvitro.shop.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AutoTextAdapater extends BaseAdapter implements ListAdapter,
		Filterable {
	/**
	 * Rows currently shown; replaced by each non-null filter result.
	 */
	public List<String[]> strs;

	/**
	 * Source rows, held as the constructor's list itself; filtering reads indices 0 to 3 of every
	 * row, so shorter rows throw.
	 */
	List<String[]> strsContains;
	Context conx;
	MyFilter myFilter;
	String tempKeyString;

	public AutoTextAdapater(Context context, List<String[]> ls) {
		conx = context;
		updateNull();
		strsContains = ls;
	}

	@Override
	public int getCount() {
		return strs.size();
	}

	@Override
	public Object getItem(int position) {

		return strs.get(position);
	}

	/**
	 * Clears the shown rows by assigning a new list; it does not notify observers.
	 */
	public void updateNull() {
		strs = new ArrayList<String[]>();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tx = new TextView(conx);
		tx.setPadding(10, 10, 10, 10);
		tx.setTextSize(18);
		tx.setTextColor(Color.BLACK);
		// A new TextView is built for each call and convertView is ignored; only column 0 is
		// displayed.
		String te = strs.get(position)[0];
		tx.setText(te);
		return tx;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isEmpty() {
		return getCount() == 0;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		super.unregisterDataSetObserver(observer);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public Filter getFilter() {
		if (myFilter == null) {
			myFilter = new MyFilter();
		}
		return myFilter;
	}

	class MyFilter extends Filter {
		public MyFilter() {
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults result = new FilterResults();
			ArrayList<String[]> strsTemp = new ArrayList<String[]>();
			String tempstr;
			String tempstr1;
			String tempall;
			// A null or empty constraint leaves values null, so publishResults keeps the previous
			// list.
			if (constraint != null && constraint.length() > 0) {
				for (int i = 0; i < strsContains.size(); i++) {
					
					tempstr = strsContains.get(i)[1];
					tempstr1 = strsContains.get(i)[0];
					tempall =strsContains.get(i)[2];

					if (tempall.toLowerCase()
							.contains(constraint.toString().toLowerCase())
							|| tempstr.toLowerCase().contains(
									constraint.toString().toLowerCase())
							|| tempstr1.toLowerCase().contains(
									constraint.toString().toLowerCase())) {
						// Columns are tried in the order 0, 2, 1, and only the first column that
						// contains the text decides. The row is kept only if that column starts
						// with the text. For example, with row ("Xab", "ab", "xab") and input
						// "ab", column 0 contains "ab" but starts with "X", so the row is dropped
						// even though column 1 starts with "ab".
						if (tempstr1.toLowerCase().contains(
								constraint.toString().toLowerCase())) {
							// The substring cannot overrun because the contains check above
							// ensures the column is at least as long as the constraint.
							if (tempstr1.substring(0, constraint.length())
									.equalsIgnoreCase(constraint.toString())) {
								// Copies the first four entries into a new array; any entries past
								// index 3 are not carried over.
								strsTemp.add(new String[] {
										strsContains.get(i)[0],
										strsContains.get(i)[1],
										strsContains.get(i)[2] ,strsContains.get(i)[3] });
							}
						} else if (tempall.toLowerCase().contains(
								constraint.toString().toLowerCase())) {
							if (tempall.substring(0, constraint.length())
									.equalsIgnoreCase(constraint.toString())) {
								strsTemp.add(new String[] {
										strsContains.get(i)[0],
										strsContains.get(i)[1],
										strsContains.get(i)[2] ,strsContains.get(i)[3] });
							}
						} else if (tempstr.toLowerCase().contains(
								constraint.toString().toLowerCase())) {
							if (tempstr.substring(0, constraint.length())
									.equalsIgnoreCase(constraint.toString())) {
								strsTemp.add(new String[] {
										strsContains.get(i)[0],
										strsContains.get(i)[1],
										strsContains.get(i)[2] ,strsContains.get(i)[3]});
							}
						}
					}
				}
				result.values = strsTemp;
				result.count = strsTemp.size();

			}

			return result;

		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			@SuppressWarnings("unchecked")
			ArrayList<String[]> tempList = (ArrayList<String[]>) results.values;

			if (tempList != null) {
				strs = tempList;

				// Records the text that produced the list now shown.
				tempKeyString = constraint.toString();
				// 下拉列表按新的结果显示
				notifyDataSetChanged();
			}
		}

	}

}
