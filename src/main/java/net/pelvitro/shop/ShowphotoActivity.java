/*
 * Lists the device's images grouped by folder and opens the chosen folder's images. getImages
 * queries the media store on a worker thread, newest first, and fills mGruopMap with each folder
 * name mapped to its image paths. It then posts SCAN_OK, and the handler copies the folder names
 * into groupNames on the main thread and refreshes the grid. A tap passes that folder's paths and
 * the incoming mss extra to ShowImageActivity, then finishes.
 */
package net.pelvitro.shop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.pelvitro.shop.util.NativeImageLoader;

/**
 * 相册：手机里的图片按文件夹分组显示，点文件夹进入该文件夹的图片
 */
public class ShowphotoActivity extends Activity {

	private static final int SCAN_OK = 1;

	private GridView mGroupGridView;
	// 文件夹名 -> 该文件夹下的图片路径
	private LinkedHashMap<String, ArrayList<String>> mGruopMap = new LinkedHashMap<String, ArrayList<String>>();
	private List<String> groupNames = new ArrayList<String>();
	private GroupAdapter adapter;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SCAN_OK:
				// Runs on the main thread after the worker has finished, so the grid reads the map
				// only once filling is done.
				groupNames.addAll(mGruopMap.keySet());
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_photo);
		mGroupGridView = (GridView) findViewById(R.id.main_grid);
		adapter = new GroupAdapter(this);
		// The adapter must exist before getImages starts, because the SCAN_OK handler calls
		// notifyDataSetChanged on it.
		mGroupGridView.setAdapter(adapter);
		mGroupGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ArrayList<String> childList = mGruopMap.get(groupNames.get(position));
				Intent i = new Intent(ShowphotoActivity.this, ShowImageActivity.class);
				Bundle b = new Bundle();
				b.putStringArrayList("mydata", childList);
				b.putSerializable("mss", getIntent().getExtras().getSerializable("mss"));
				i.putExtras(b);
				// FORWARD_RESULT together with finish lets ShowImageActivity reply straight to
				// whoever started this activity.
				i.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
				startActivity(i);
				finish();
			}
		});
		getImages();
	}

	/**
	 * 子线程里扫描手机中的图片，按父文件夹分组
	 */
	private void getImages() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Cursor mCursor = getContentResolver().query(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						new String[] { MediaStore.Images.Media.DATA }, null, null,
						MediaStore.Images.Media.DATE_MODIFIED + " DESC");
				if (mCursor != null) {
					while (mCursor.moveToNext()) {
						// 图片路径
						String path = mCursor.getString(0);
						if (path == null) {
							continue;
						}
						// 父文件夹名
						String parentName = new File(path).getParentFile().getName();
						ArrayList<String> childList = mGruopMap.get(parentName);
						if (childList == null) {
							childList = new ArrayList<String>();
							mGruopMap.put(parentName, childList);
						}
						childList.add(path);
					}
					mCursor.close();
				}
				// Sent even when the query returns null, so the grid still refreshes, then with no
				// folders.
				mHandler.sendEmptyMessage(SCAN_OK);
			}
		}).start();
	}

	/**
	 * 文件夹列表适配器
	 */
	class GroupAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		// 缩略图大小
		private Point mPoint;

		public GroupAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			// 100 dp converted to pixels; at density 2.0 thumbnails are requested at 200x200.
			int size = (int) (100 * context.getResources().getDisplayMetrics().density);
			mPoint = new Point(size, size);
		}

		@Override
		public int getCount() {
			return groupNames.size();
		}

		@Override
		public Object getItem(int position) {
			return groupNames.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.activity_photo_item, null);
				viewHolder.mImageView = (ImageView) convertView.findViewById(R.id.group_image);
				viewHolder.mTextViewTitle = (TextView) convertView.findViewById(R.id.group_title);
				viewHolder.mTextViewCounts = (TextView) convertView.findViewById(R.id.group_count);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			String name = groupNames.get(position);
			List<String> childList = mGruopMap.get(name);
			// 第一张图片做封面
			String path = childList.get(0);
			viewHolder.mTextViewTitle.setText(name);
			viewHolder.mTextViewCounts.setText(childList.size() + "张");
			// The path tag lets the later callback find this ImageView again. If the view was
			// reused for another folder meanwhile, its tag has changed and the old path finds
			// nothing.
			viewHolder.mImageView.setTag(path);
			Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(path, mPoint,
					new NativeImageLoader.NativeImageCallBack() {
						@Override
						public void onImageLoader(Bitmap bitmap, String path) {
							ImageView mImageView = (ImageView) mGroupGridView.findViewWithTag(path);
							if (bitmap != null && mImageView != null) {
								mImageView.setImageBitmap(bitmap);
							}
						}
					});
			// A null return clears the image left on a reused view.
			viewHolder.mImageView.setImageBitmap(bitmap);
			return convertView;
		}
	}

	static class ViewHolder {
		public ImageView mImageView;
		public TextView mTextViewTitle;
		public TextView mTextViewCounts;
	}
}
