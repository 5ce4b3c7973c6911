/*
 * Feeds a ViewPager one full-size ImageView per drawable id in the given array, building a new
 * view on every instantiateItem. Each built view is also appended to mListViews.
 */
package net.pelvitro.shop.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class MyPageAdapter extends PagerAdapter {

	public List<View> mListViews = new ArrayList<View>();

	private Context context;
	/**
	 * Holds only the most recently instantiated view.
	 */
	private ImageView iamg;
	private int[] imgs;
	private List<Bitmap> bplist;

	public MyPageAdapter(Context ct, int[] img) {
		this.context = ct;
		imgs = img;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		iamg = new ImageView(context);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		iamg.setLayoutParams(params);
		iamg.setScaleType(ImageView.ScaleType.FIT_XY);
		iamg.setImageDrawable(context.getResources().getDrawable(
				imgs[position]));

		if (mListViews == null) {
			mListViews = new ArrayList<View>();
		}

		// contains compares references, and iamg was just created, so every call appends.
		// Re-creating the same position after it was destroyed adds another entry.
		if (!mListViews.contains(iamg)) {

			mListViews.add(iamg);

		}

		// The view is inserted at index 0 of the container, not at the end.
		container.addView(iamg, 0);

		return iamg;

	}

	@Override
	public int getCount() {
		return imgs.length;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

}
