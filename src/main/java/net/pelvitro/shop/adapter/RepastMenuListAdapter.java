/*
 * Binds either a list of Menu items or a list of Play items to rows of one shared layout, and the
 * type field set by the constructor decides which. getCount, getItem and getView all read type to
 * pick the backing list, so one adapter instance serves one list only. getView reuses rows through
 * a holder and fills the text views. It then starts an asynchronous image load whose callback
 * finds the target ImageView in the PullToRefreshListView by its URL tag.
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
import net.pelvitro.shop.entity.Menu;
import net.pelvitro.shop.entity.Play;
import net.pelvitro.shop.util.AsyncImageLoader;
import net.pelvitro.shop.widget.PullToRefreshListView;

/**
 * @description 美食门店
 */
public class RepastMenuListAdapter extends BaseAdapter {

	public static final String TAG = "ShopListAdapter";

	
	private List<Menu> lrepast;
	private List<Play> lplay;
	private Activity context;
	private RelativeLayout.LayoutParams lp;
	private AsyncImageLoader imagloader;
	/**
	 * Searched by image URL tag when a download finishes, so the callback reaches whichever row
	 * currently shows that URL.
	 */
	private PullToRefreshListView mListview;
	/**
	 * Selects the backing list. It stays 0, meaning lrepast, under the Menu constructor; the Play
	 * constructor sets it from tp, and getView renders Play rows when it is 1.
	 */
	private int type=0;
	
	public RepastMenuListAdapter(Activity ct, List<Menu> ltMenu,PullToRefreshListView pullmListview) {
		context = ct;
		this.lrepast = ltMenu;
		imagloader = new AsyncImageLoader(ct);
		mListview = pullmListview;
	}

	public RepastMenuListAdapter(Activity ct,List<Play> lplays,PullToRefreshListView pullmListview,int tp){
		context = ct;
		this.lplay = lplays;
		imagloader = new AsyncImageLoader(ct);
		mListview = pullmListview;
		type=tp;
	}
	@Override
	public int getCount() {
		return type==0?lrepast.size():lplay.size();
	}

	@Override
	public Object getItem(int position) {
		return type==0?lrepast.get(position):lplay.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position is used as the id, so ids shift whenever the list content changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MenuListHolder holder;
		// A row is inflated only when there is no recycled view; the holder stored as its tag
		// spares repeated findViewById calls on reuse.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_repast_listmenu_item, null);
			holder = new MenuListHolder();
			holder.Name = (TextView) convertView.findViewById(R.id.repast_menu_name);
			holder.shopName = (TextView) convertView.findViewById(R.id.tv_menu_shopname);
			holder.shopPrise = (TextView) convertView.findViewById(R.id.menu_prise);
			holder.menuPrice = (TextView) convertView.findViewById(R.id.tv_menu_price);
			holder.shopImgUrl = (ImageView) convertView.findViewById(R.id.menu_url);
			convertView.setTag(holder);
		} else {
			holder = (MenuListHolder) convertView.getTag();
		}
		String imgUrl;
		Bitmap cachedImage;
		if(type==1){
			Play rt = lplay.get(position);
			holder.shopName.setText(rt.getAcShopName());
			holder.shopName.setTag(rt);
			holder.Name.setText(rt.getAcName());
			// Play rows show no price, so the field is blanked to clear text left over from a
			// recycled row.
			holder.menuPrice.setText("");
			holder.shopPrise.setText(rt.getPraiseAmount());
			
			// The old bitmap is cleared and the view is re-tagged with the new URL before loading,
			// so a recycled row does not keep the previous item's picture. A late callback for the
			// old URL no longer matches this view's tag.
			holder.shopImgUrl.setImageBitmap(null);
			imgUrl = rt.getActivityPic();
			holder.shopImgUrl.setTag(imgUrl);
			holder.shopImgUrl.setScaleType(ImageView.ScaleType.CENTER_CROP);
			cachedImage = imagloader.loadDrawable(imgUrl,
					new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap imageDrawable,
								String imgurl) {
							ImageView imageViewByTag = (ImageView) mListview
									.findViewWithTag(imgurl);
							if (imageViewByTag != null) {
								imageViewByTag.setScaleType(ImageView.ScaleType.CENTER_CROP);
								imageViewByTag.setImageBitmap(imageDrawable);
							}
						}
					});
			
			// A null return means the image is not available yet and will arrive through the
			// callback; until then the default drawable is set as the background.
			if (cachedImage == null) {
				holder.shopImgUrl
						.setBackgroundResource(R.drawable.default_youfan);
			} else {
				holder.shopImgUrl.setImageBitmap(cachedImage);
			}
		}else{
			Menu rt = lrepast.get(position);
			holder.shopName.setText(rt.getShopname());
			holder.shopName.setTag(rt);
			holder.Name.setText(rt.getName());
			holder.menuPrice.setText(rt.getPrice());
			holder.shopPrise.setText(rt.getPraiseAmount());
			
			holder.shopImgUrl.setImageBitmap(null);
			imgUrl = rt.getProductPic();
			holder.shopImgUrl.setTag(imgUrl);
			holder.shopImgUrl.setScaleType(ImageView.ScaleType.CENTER_CROP);
			cachedImage = imagloader.loadDrawable(imgUrl,
					new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap imageDrawable,
								String imgurl) {
							ImageView imageViewByTag = (ImageView) mListview
									.findViewWithTag(imgurl);
							if (imageViewByTag != null) {
								imageViewByTag.setScaleType(ImageView.ScaleType.CENTER_CROP);
								imageViewByTag.setImageBitmap(imageDrawable);
							}
						}
					});
			
			if (cachedImage == null) {
				holder.shopImgUrl
						.setBackgroundResource(R.drawable.default_youfan);
			} else {
				holder.shopImgUrl.setImageBitmap(cachedImage);
			}
		}
		

		return convertView;
	}
	
	private final class MenuListHolder {
		private TextView Name;
		private TextView shopName;
		private TextView shopPrise;
		private TextView menuPrice;
		private ImageView shopImgUrl = null;
	}
}
