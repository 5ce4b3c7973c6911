/*
 * Shows each postAcEntity's name in one text row, reusing recycled rows.
 */
package net.pelvitro.shop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.pelvitro.shop.R;
import net.pelvitro.shop.entity.postAcEntity;

/**
 * 翻聚活动列表，每行显示活动名称
 */
public class AcAdapater extends BaseAdapter {
	private Context context;
	/**
	 * Kept by reference, not copied, so the caller's changes to the list show after
	 * notifyDataSetChanged.
	 */
	private List<postAcEntity> list;

	public AcAdapater(Context context, List<postAcEntity> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against the parent without attaching, so the row keeps the layout
			// parameters from ac_item.
			convertView = LayoutInflater.from(context).inflate(R.layout.ac_item, parent, false);
		}
		TextView tvName = (TextView) convertView.findViewById(R.id.ac_name);
		tvName.setText(list.get(position).getName());
		return convertView;
	}
}
