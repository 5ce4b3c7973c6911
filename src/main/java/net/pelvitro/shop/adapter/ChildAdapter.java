/*
 * Fills a grid with thumbnails of local image paths, each with a checkbox, and reports which
 * positions are checked. Thumbnails come from NativeImageLoader, and a path tag lets a late image
 * find its view. Checked state lives in mSelectMap keyed by position, so it survives view
 * recycling but follows positions, not paths, if the list changes.
 */
package net.pelvitro.shop.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.pelvitro.shop.R;
import net.pelvitro.shop.util.NativeImageLoader;

/**
 * 相册内图片网格，每格一张缩略图和一个选择框
 */
public class ChildAdapter extends BaseAdapter {
	private Context context;
	private List<String> list;
	private GridView mGridView;
	private Point mPoint;// 缩略图的宽和高
	/**
	 * Holds only positions whose box was touched or restored; a missing key means unchecked.
	 */
	private HashMap<Integer, Boolean> mSelectMap = new HashMap<Integer, Boolean>();// 各格的选中状态

	public ChildAdapter(Context context, List<String> list, GridView mGridView) {
		this.context = context;
		this.list = list;
		this.mGridView = mGridView;
		int size = (int) (100 * context.getResources().getDisplayMetrics().density);
		mPoint = new Point(size, size);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.grid_child_item, parent, false);
		}
		ImageView mImageView = (ImageView) convertView.findViewById(R.id.child_image);
		CheckBox mCheckBox = (CheckBox) convertView.findViewById(R.id.child_checkbox);

		// The listener is set before setChecked, so restoring the state also writes this position
		// into the map, as false if it had no entry. Replacing the listener first stops a recycled
		// view from writing to its old position.
		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mSelectMap.put(position, isChecked);
			}
		});
		mCheckBox.setChecked(mSelectMap.containsKey(position) ? mSelectMap.get(position) : false);

		// 按路径找回格子里的图片，格子已被复用时不再设置
		String path = list.get(position);
		mImageView.setTag(path);
		Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(path, mPoint,
				new NativeImageLoader.NativeImageCallBack() {
					@Override
					public void onImageLoader(Bitmap bitmap, String path) {
						// Looked up by path, so a view recycled for another image in the meantime
						// is left alone.
						ImageView mImageView = (ImageView) mGridView.findViewWithTag(path);
						if (bitmap != null && mImageView != null) {
							mImageView.setImageBitmap(bitmap);
						}
					}
				});
		if (bitmap != null) {
			mImageView.setImageBitmap(bitmap);
		} else {
			mImageView.setImageResource(R.drawable.default_youfan);
		}
		return convertView;
	}

	/**
	 * 选中的格子位置
	 */
	public List<Integer> getSelectItems() {
		// Order follows HashMap iteration, not grid order.
		List<Integer> list = new ArrayList<Integer>();
		for (Integer position : mSelectMap.keySet()) {
			if (mSelectMap.get(position)) {
				list.add(position);
			}
		}
		return list;
	}
}
