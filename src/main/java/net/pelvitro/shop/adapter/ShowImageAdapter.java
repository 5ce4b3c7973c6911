package net.pelvitro.shop.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import net.pelvitro.shop.util.NativeImageLoader;

/**
 * 图片网格，按本地路径显示缩略图
 */
public class ShowImageAdapter extends BaseAdapter {
	private Context context;
	private List<String> list;
	private Point mPoint;

	public ShowImageAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
		int size = (int) (80 * context.getResources().getDisplayMetrics().density);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		final ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(context);
			imageView.setLayoutParams(new AbsListView.LayoutParams(mPoint.x, mPoint.y));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			imageView = (ImageView) convertView;
		}
		String path = list.get(position);
		imageView.setTag(path);
		Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(path, mPoint,
				new NativeImageLoader.NativeImageCallBack() {
					@Override
					public void onImageLoader(Bitmap bitmap, String path) {
						// 格子已显示别的图片时不再设置
						if (path.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
		imageView.setImageBitmap(bitmap);
		return imageView;
	}
}
