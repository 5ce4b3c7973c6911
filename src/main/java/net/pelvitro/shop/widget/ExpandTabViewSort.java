/*
 * Sort menu for the filter bar: a list of six fixed labels, each paired by index with a value from
 * "1" to "6". Tapping a row passes that value and label to the registered listener, and the first
 * row is marked selected at start.
 */
package net.pelvitro.shop.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.Arrays;

import net.pelvitro.shop.R;
import net.pelvitro.shop.adapter.ExpandTabAdapter;

/**
 * 排序菜单控件，单列列表
 */
public class ExpandTabViewSort extends LinearLayout implements ExpandTabViewBaseAction {
	private ListView mListView;
	private ExpandTabAdapter adapter;
	/**
	 * Must keep the same length and order as itemsVaule, since a click uses one position for both.
	 */
	private final String[] items = new String[] { "离我最近", "折扣最低", "折扣最高", "评价最多", "人气最高", "最新发布" };// 显示字段
	private final String[] itemsVaule = new String[] { "1", "2", "3", "4", "5", "6" };// 对应的值
	private OnSelectListener mOnSelectListener;

	public ExpandTabViewSort(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_distance, this, true);
		setBackgroundDrawable(getResources().getDrawable(R.drawable.choosearea_bg_mid));
		mListView = (ListView) findViewById(R.id.listView);
		adapter = new ExpandTabAdapter(context, Arrays.asList(items), R.color.white, R.drawable.choose_eara_item_selector);
		adapter.setTextSize(17);
		// Marks row 0 as selected without an adapter refresh, before the adapter is attached to
		// the list.
		adapter.setSelectedPositionNoNotify(0);
		mListView.setAdapter(adapter);
		adapter.setOnItemClickListener(new ExpandTabAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position) {
				// With no listener set, taps are ignored; tapping position 3 passes "4" and the
				// fourth label.
				if (mOnSelectListener != null) {
					mOnSelectListener.getValue(itemsVaule[position], items[position]);
				}
			}
		});
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	public interface OnSelectListener {
		public void getValue(String distance, String showText);
	}

	@Override
	public void hide() {

	}

	@Override
	public void show() {

	}
}
