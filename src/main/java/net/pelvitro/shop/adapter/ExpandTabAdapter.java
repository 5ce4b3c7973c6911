/*
 * Single-choice text list for a dropdown menu: each row is a TextView showing getText of its item.
 * The selected position gets one background and all other rows another. A row click updates the
 * selection, redraws the list and then calls the registered listener. Subclasses change only
 * getText.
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

/**
 * 展开菜单的文字列表适配器：选中行用 selectedResId 作背景，其余行用 normalResId。
 */
public class ExpandTabAdapter extends BaseAdapter {
	private Context mContext;
	private List<?> mListData;
	/**
	 * -1 means no row is selected, so every row starts with normalResId.
	 */
	private int selectedPos = -1;
	private int selectedResId;
	private int normalResId;
	/**
	 * Stays 0 until setTextSize is called, and every row is given this size.
	 */
	private float textSize;
	private OnItemClickListener mOnItemClickListener;

	public ExpandTabAdapter(Context context, List<?> listData, int selectedResId, int normalResId) {
		mContext = context;
		mListData = listData;
		this.selectedResId = selectedResId;
		this.normalResId = normalResId;
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public Object getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TextView view;
		if (convertView == null) {
			view = (TextView) LayoutInflater.from(mContext).inflate(R.layout.choose_item, parent, false);
		} else {
			view = (TextView) convertView;
		}
		view.setText(getText(mListData.get(position)));
		view.setTextSize(textSize);
		view.setBackgroundResource(position == selectedPos ? selectedResId : normalResId);
		// A new listener per bind captures this row's position, so a recycled view reports its
		// current row.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selection is recorded before the listener runs.
				setSelectedPosition(position);
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(v, position);
				}
			}
		});
		return view;
	}

	// 行的文字
	protected String getText(Object item) {
		return String.valueOf(item);
	}

	// 设置选中行并刷新
	public void setSelectedPosition(int pos) {
		selectedPos = pos;
		notifyDataSetChanged();
	}

	// 设置选中行，不刷新
	public void setSelectedPositionNoNotify(int pos) {
		// Used to set the selection before the list is first drawn or before a later refresh.
		selectedPos = pos;
	}

	public void setTextSize(float tSize) {
		textSize = tSize;
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		mOnItemClickListener = l;
	}

	public interface OnItemClickListener {
		public void onItemClick(View view, int position);
	}
}
