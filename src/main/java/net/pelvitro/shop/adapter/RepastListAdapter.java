/*
 * Binds Repast entries to rows of a pull-to-refresh list using a view holder stored in each row's
 * tag. When the category is "postamessage", the praise block and score are hidden. Images come
 * from AsyncImageLoader. A cached bitmap is shown at once; otherwise a default background is set,
 * and the callback later finds the row's ImageView through its URL tag in the list.
 */
package net.pelvitro.shop.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.pelvitro.shop.R;
import net.pelvitro.shop.entity.Repast;
import net.pelvitro.shop.util.AsyncImageLoader;
import net.pelvitro.shop.widget.PullToRefreshListView;

public class RepastListAdapter extends BaseAdapter {
	public static final String TAG = "ShopListAdapter";
	private RelativeLayout.LayoutParams lp;
	private Activity context;
	private List<Repast> lrepast;
	private String mcategory;
	private PullToRefreshListView mListview;

	private AsyncImageLoader imagloader;

	/**
	 * The list is held as passed in, so getCount reflects whatever the caller adds to it.
	 */
	public RepastListAdapter(Activity ct, List<Repast> ltRepast,
			PullToRefreshListView pullmListview, String categroy) {
		this.context = ct;
		this.lrepast = ltRepast;
		imagloader = new AsyncImageLoader(ct);
		mListview = pullmListview;
		mcategory = categroy;
	}

	@Override
	public int getCount() {

		return lrepast.size();
	}

	@Override
	public Object getItem(int position) {

		return lrepast.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final RepastListHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_repast_list_item, null);
			holder = new RepastListHolder();

			holder.shopName = (TextView) convertView
					.findViewById(R.id.repast_name);
			holder.shopImgUrl = (ImageView) convertView
					.findViewById(R.id.repast_url);
			holder.shopDescrp = (TextView) convertView
					.findViewById(R.id.tv_descrip);
			holder.shopDistance = (TextView) convertView
					.findViewById(R.id.tv_repast_distance);
			holder.shopPrise = (TextView) convertView
					.findViewById(R.id.repast_prise);
			holder.shopSingin = (TextView) convertView
					.findViewById(R.id.repast_good);
			holder.shopScore = (TextView) convertView
					.findViewById(R.id.tv_repast_scroe);
			holder.shopWaitSeat = (TextView)convertView
					.findViewById(R.id.tv_wati_seat);
			holder.vPrise = convertView
					.findViewById(R.id.prase_layout);
			// Visibility is set only when a row is first inflated; recycled rows keep it, which
			// holds because mcategory is fixed for the adapter's life.
			if (mcategory != null && mcategory.equals("postamessage")) {
				holder.vPrise.setVisibility(View.GONE);
				holder.shopScore.setVisibility(View.GONE);
			} else {
				holder.vPrise.setVisibility(View.VISIBLE);
				holder.shopScore.setVisibility(View.VISIBLE);
			}

			convertView.setTag(holder);
		} else {
			holder = (RepastListHolder) convertView.getTag();
		}

		Repast rt = lrepast.get(position);

		holder.shopName.setText(rt.getRpastName());
		// The name view's tag carries the whole Repast for code that reads it from the row.
		holder.shopName.setTag(rt);

		// For example, address "X Road", type "Noodles" and average "30" give "X Road | Noodles
		// 30", with three spaces before the price.
		String decrip = rt.getAddress() + " | " + rt.getShoptype() + "   "
				+ rt.getAvgPrice();
		holder.shopDescrp.setText(decrip);
		holder.shopDistance.setText(rt.getDistance());

		holder.shopPrise.setText(rt.getPraiseAmount());
		holder.shopSingin.setText(rt.getSignInAmount());
		holder.shopScore.setText(rt.getScore());

		// Clears the bitmap left from the row's previous item so a recycled row does not show the
		// old image while the new one loads.
		holder.shopImgUrl.setImageBitmap(null);
		String imgUrl = rt.getRpastPicurl();
		// The tag must be set before loadDrawable, because the callback finds the target with
		// findViewWithTag. If this row is recycled for another URL first, its tag no longer
		// matches the late result.
		holder.shopImgUrl.setTag(imgUrl);
		holder.shopImgUrl.setScaleType(ImageView.ScaleType.CENTER_CROP);
		Bitmap cachedImage = imagloader.loadDrawable(imgUrl,
				new AsyncImageLoader.ImageCallback() {

					@Override
					public void imageLoaded(Bitmap imageDrawable, String imgurl) {
						ImageView imageViewByTag = (ImageView) mListview
								.findViewWithTag(imgurl);
						if (imageViewByTag != null) {
							imageViewByTag.setScaleType(ImageView.ScaleType.CENTER_CROP);
							imageViewByTag.setImageBitmap(imageDrawable);

						}
					}
				});

		// On a cache miss the placeholder goes on the background, so the bitmap the callback sets
		// later is drawn over it.
		if (cachedImage == null) {
			holder.shopImgUrl.setBackgroundResource(
					R.drawable.default_youfan);
		} else {
			holder.shopImgUrl.setImageBitmap(cachedImage);
		}

		return convertView;
	}

	/**
	 * Caches the child views of one row so getView skips findViewById on recycled rows.
	 */
	private final class RepastListHolder {
		private View vPrise;
		private TextView shopName;
		private TextView shopAddress;
		private TextView shopDescrp;
		private ImageView shopImgUrl = null;

		private TextView shopDistance;
		private TextView shopScore;
		private TextView discountPercent;
		private TextView shopPrise;
		private TextView shopSingin;
		private TextView shopWaitSeat;
	}

}
