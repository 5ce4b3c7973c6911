/*
 * Draws a fixed column of 23 index labels, 热门 first and then letters. The column fills three
 * quarters of the screen height, and one entry is highlighted.
 */
package net.pelvitro.shop.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.pelvitro.shop.R;

/**
 * 城市列表右侧的字母索引。位置与 htInitResourcesUtil 的分组序号一致：0 为热门，其后为字母。
 */
public class CitySiptAdapter extends BaseAdapter {
	private static final String[] sipts = { "热门", "A", "B", "C", "D", "E", "F", "G", "H", "J", "K", "L", "M",
			"N", "P", "Q", "R", "S", "T", "W", "X", "Y", "Z" };
	private Context context;
	private int itemHeight;// 每项高度，使索引占满屏幕高度的四分之三
	private int check = 0;// 当前选中的分组

	public CitySiptAdapter(Context context, DisplayMetrics dm) {
		this.context = context;
		// Integer division: a 1920 px tall screen gives 1920*3/4 = 1440, and 1440/23 = 62 px per
		// entry.
		itemHeight = dm.heightPixels * 3 / 4 / sipts.length;
	}

	@Override
	public int getCount() {
		return sipts.length;
	}

	@Override
	public Object getItem(int position) {
		return sipts[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 选中某个分组并高亮
	public void setCheck(int position) {
		check = position;
		// The refresh moves the highlight colour from the old entry to the new one.
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.city_index, parent, false);
			// Height is set only on a newly inflated view, since recycled views already carry it.
			convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
		}
		TextView tx = (TextView) convertView.findViewById(R.id.textView1);
		tx.setText(sipts[position]);
		// The checked entry is drawn orange and all others gray.
		tx.setTextColor(position == check ? Color.rgb(0xff, 0x66, 0x00) : Color.GRAY);
		return convertView;
	}
}
