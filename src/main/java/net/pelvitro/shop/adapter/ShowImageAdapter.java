/*
 * Same thumbnail grid with checkboxes as ChildAdapter; the constructor only passes its arguments
 * through.
 */
package net.pelvitro.shop.adapter;

import android.content.Context;
import android.widget.GridView;

import java.util.List;

/**
 * 图片网格，按本地路径显示缩略图，同 ChildAdapter
 */
public class ShowImageAdapter extends ChildAdapter {

	public ShowImageAdapter(Context context, List<String> list, GridView gridView) {
		super(context, list, gridView);
	}
}
