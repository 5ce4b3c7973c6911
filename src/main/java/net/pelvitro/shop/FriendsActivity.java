/*
 * Composes and sends a social post made of the text typed into edContent, an optional picture, and
 * a chosen shop and activity, all held in the MessageEntity mss. Picking a picture, a shop or an
 * activity opens another screen with startActivityForResult, and onActivityResult copies what
 * comes back into the fields and mss. Sending posts TO_UPLOAD_FILE to the handler, which builds a
 * query string and passes it, with the compressed image, to UploadUtil. UploadUtil reports back
 * through the listener methods, which forward to the same handler. A successful upload returns the
 * activity URL to the caller and finishes.
 */
package net.pelvitro.shop;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import net.pelvitro.shop.adapter.ShowImageAdapter;
import net.pelvitro.shop.appcontext.SevenOrangeApp;
import net.pelvitro.shop.entity.MessageEntity;
import net.pelvitro.shop.util.AppManager;
import net.pelvitro.shop.util.AsyncImageLoader;
import net.pelvitro.shop.util.NativeImageLoader;
import net.pelvitro.shop.util.UploadUtil;

public class FriendsActivity extends Activity implements
		UploadUtil.OnUploadProcessListener {

	private static final String TAG = "uploadImage";
	private List<String> list;

	private ImageView mImageview;
	private ImageView mHeadImg;
	private TextView txt_back;
	private TextView txt_send;
	private TextView txt_Cam;
	private TextView txt_take_photo;
	private TextView txt_photo_plus;

	/**
	 * Path of the chosen picture; while it stays null, toUploadFile sends text only.
	 */
	private String picPath = null;
	private Point mPoint = new Point(0, 0);// 用来封装ImageView的宽和高的对象

	/** GridView **/
	private GridView mGridView;
	private ShowImageAdapter adapter;
	private EditText edContent;
	private TextView txt_shop;
	private TextView txt_ac;
	private TextView txt_memberno;

	private ViewSwitcher mviewSwither;

	private View vW;
	private View vAc;
	private View vA;
	private View vTogether;
	private View vWhere;

	/**
	 * Codes for handler messages. Only TO_UPLOAD_FILE, UPLOAD_FILE_DONE and DOWNLOAD_PROCESS have
	 * cases, so the progress codes sent by onUploadProcess and initUpload fall to default and are
	 * dropped.
	 */
	protected static final int TO_UPLOAD_FILE = 1;
	protected static final int UPLOAD_FILE_DONE = 2; // 上传文件完成
	public static final int TO_SELECT_PHOTO = 3;
	private static final int UPLOAD_INIT_PROCESS = 4;// 初始化上传
	private static final int UPLOAD_IN_PROCESS = 5; // 正在上传
	private static final int DOWNLOAD_PROCESS = 6; // 加载头像

	/**
	 * Base service address that already holds the method parameter, so each field toUploadFile
	 * appends starts with an ampersand.
	 */
	private static String requestURL = "http://www.shop.example/hs/service/SocialService?method=sendPost";
	private SharedPreferences sp;

	/**
	 * Current shop and activity choices. They are filled from the incoming extras, from mss or
	 * from onActivityResult, and are read by toUploadFile.
	 */
	private String shopId = "";
	private String shopName = "";
	private String acId = "";
	private String acName = "";
	private String acUrl = "";

	/**
	 * Preview of the chosen picture; a non-null value lets the send check pass even when the text
	 * is empty.
	 */
	private Bitmap showBitmap = null;

	/**
	 * Post draft. It goes to ShowphotoActivity and back as a Serializable, and the instance that
	 * comes back replaces this one.
	 */
	private MessageEntity mss = null;
	private Bundle b = null;
	private ProgressDialog progressDialog;

	/**
	 * There are two entry paths. Extras with acUrl preset the activity choice. Extras without
	 * acUrl are read as a returning draft, with the picture path in mydata and the draft in mss.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_friends);
		sp = this.getSharedPreferences("userInfo.ini", 0);
		AppManager.getAppManager().addActivity(this);
		// init must run before the extras are applied, because that branch writes into txt_ac,
		// txt_shop, edContent, mviewSwither and mImageview.
		init();
		// 初始化message信息对象
		mss = new MessageEntity();
		b = this.getIntent().getExtras();

		if (b != null) {
			acUrl = b.getString("acUrl");
			// 来自活动
			acId = b.getString("acId");
			if (acUrl != null) {
				acId = b.getString("acId");
				acName = b.getString("acName");
				txt_ac.setText(acName);
				mss.setPlay_id(acId);
				mss.setPlay_nam(acName);
				mss.setRequesUrl(acUrl);
			} else {
				picPath = b.getString("mydata");

				// Child 1 of the switcher shows the picture; init leaves child 0 showing.
				mviewSwither.setDisplayedChild(1);
				showBitmap = getSinglBitmap(picPath);
				mImageview.setImageBitmap(showBitmap);

				// Replaces the empty draft created above. Restored text fields reach the views
				// only when non-null, while the id and name fields are copied as they are, nulls
				// included.
				mss = (MessageEntity) b.getSerializable("mss");
				if (mss.getMessage() != null)
					edContent.setText(mss.getMessage());
				if (mss.getPlace_name() != null)
					txt_shop.setText(mss.getPlace_name());
				if (mss.getPlay_nam() != null)
					txt_ac.setText(mss.getPlay_nam());
				shopId = mss.getPlace_id();
				acId = mss.getPlay_id();
				acName = mss.getPlay_nam();
				shopName = mss.getPlace_name();
			}

		}
	}

	/**
	 * Binds views and click handlers. setImgAndNickname runs first and reads sp, so onCreate must
	 * assign sp before calling this.
	 */
	public void init() {
		txt_memberno = (TextView) findViewById(R.id.txt_memberno);
		setImgAndNickname(SevenOrangeApp.memeberNo);
		mHeadImg = (ImageView) findViewById(R.id.img_huodong_head);
		mHeadImg.setImageResource(R.drawable.default_youfan);
		mviewSwither = (ViewSwitcher) this.findViewById(R.id.show_ornot);
		mviewSwither.setDisplayedChild(0);
		mImageview = (ImageView) findViewById(R.id.img_share);
		edContent = (EditText) findViewById(R.id.edit_idea);
		txt_ac = (TextView) findViewById(R.id.txt_ac);
		txt_ac.setFocusable(true);
		txt_shop = (TextView) findViewById(R.id.txt_shop);

		progressDialog = new ProgressDialog(this);
		txt_back = (TextView) findViewById(R.id.txt_cancel);
		txt_send = (TextView) findViewById(R.id.txt_send);
		txt_Cam = (TextView) findViewById(R.id.txt_cam);
		txt_Cam.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadImg();
			}
		});
		txt_take_photo = (TextView) findViewById(R.id.take_photo);
		// This label's handler is empty; the cam and plus labels both open the picture picker
		// through loadImg.
		txt_take_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		txt_photo_plus = (TextView) findViewById(R.id.take_plus);
		txt_photo_plus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadImg();
			}
		});
		txt_send = (TextView) findViewById(R.id.txt_send);
		txt_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only an empty text with no picture is refused. The text is checked untrimmed, so
				// a text of two spaces passes here and is sent as empty content after the trim in
				// toUploadFile.
				if (edContent.getText().toString().equals("")
						&& showBitmap == null) {
					Toast.makeText(FriendsActivity.this, "内容或图片不能为空！", 3).show();
				} else {
					handler.sendEmptyMessage(TO_UPLOAD_FILE);
				}

			}
		});
		txt_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				giveUpTips();
			}
		});
		// 选择参与的活动
		vA = findViewById(R.id.my_activity);
		// 参与活动
		vA.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(FriendsActivity.this,
						HuodongActivity.class);
				// Request code 202; HuodongActivity replies with result code 202 and the extras
				// ac_name and ac_id.
				FriendsActivity.this.startActivityForResult(i, 202);
			}
		});

		// 选择分享的商家
		vW = findViewById(R.id.my_shop);
		vW.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(FriendsActivity.this,
						FindRepastActivity.class);
				Bundle b = new Bundle();
				b.putString("type", "nearby");
				b.putString("category", "postamessage");
				i.putExtras(b);
				FriendsActivity.this.startActivityForResult(i, 201);
			}
		});
	}

	/**
	 * Branches on resultCode, the code each child passes to setResult, not on requestCode. A null
	 * data leaves everything unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (data != null) {
			Bundle bd = data.getExtras();

			switch (resultCode) {
			case 201:
				shopName = bd.getString("shopanme");
				shopId = bd.getString("businessId");
				bd.getString("clientCode");
				txt_shop.setText(shopName);
				mss.setPlace_name(shopName);
				mss.setPlace_id(shopId);
				break;

			case 202:
				acName = bd.getString("ac_name");
				acId = bd.getString("ac_id");

				txt_ac.setText(acName);
				mss.setPlay_id(acId);
				mss.setPlay_nam(acName);
				break;
			// Result from ShowphotoActivity. The picture path may be absent, but the draft mss is
			// read back in this case and restores the text that loadImg saved.
			case 225:

				picPath = bd.getString("mydata");

				if (picPath != null) {
					mviewSwither.setDisplayedChild(1);
					showBitmap = getSinglBitmap(picPath);
					mImageview.setImageBitmap(showBitmap);
				}

				mss = (MessageEntity) bd.getSerializable("mss");
				if (mss.getMessage() != null)
					edContent.setText(mss.getMessage());
				if (mss.getPlace_name() != null)
					txt_shop.setText(mss.getPlace_name());
				if (mss.getPlay_nam() != null)
					txt_ac.setText(mss.getPlay_nam());
				shopId = mss.getPlace_id();
				acId = mss.getPlay_id();
				acName = mss.getPlay_nam();
				shopName = mss.getPlace_name();
				break;
			}
		}
	}

	/**
	 * Builds the request URL as a query string of UTF-8 URL-encoded values and starts the upload.
	 * The progress dialog shown here is dismissed in onUploadDone.
	 */
	private void toUploadFile() {
		progressDialog.setMessage("正在上传文件...");
		progressDialog.show();
		String fileKey = "img";
		UploadUtil uploadUtil = UploadUtil.getInstance();
		uploadUtil.setOnUploadProcessListener(this); // 设置监听器监听上传状态
		try {
			StringBuilder sb = new StringBuilder();
			sb.append(requestURL);

			sb.append("&memberNo=");
			// A null member number, shop name or activity name becomes an empty value. A missing
			// nickname or head image becomes the literal text null before encoding.
			sb.append(SevenOrangeApp.memeberNo == null ? "" : URLEncoder
					.encode(SevenOrangeApp.memeberNo, "UTF-8"));
			sb.append("&nickName=");
			sb.append(URLEncoder.encode(sp.getString("nickname", "null"),
					"UTF-8"));
			sb.append("&headImgUrl="); // 头像
			sb.append(URLEncoder.encode(sp.getString("headImg", "null"),
					"UTF-8"));

			sb.append("&shopId="); // 商户id
			// shopId and acId are appended without encoding. A null value appends the text null,
			// as StringBuilder does for a null String.
			sb.append(shopId);

			sb.append("&shopName="); // 商户名
			sb.append(shopName == null ? "" : URLEncoder
					.encode(shopName, "UTF-8"));

			sb.append("&activityId="); // 活动id
			sb.append(acId);

			sb.append("&activityName="); // 活动名
			sb.append(acName == null ? "" : URLEncoder
					.encode(acName, "UTF-8"));

			sb.append("&content="); // 内容
			sb.append(URLEncoder.encode(edContent.getText().toString().trim(),
					"UTF-8"));

			System.out.println("sb----->" + sb.toString());

			// With a picture, its compressed stream and its path go with the text under the file
			// key img; without a picture both are null.
			if (picPath != null) {
				uploadUtil.toUploadTexts(getBitmap(picPath), sb.toString(),
						fileKey, picPath);
			} else {
				uploadUtil.toUploadTexts(null, sb.toString(), fileKey, null);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the picture at the mPoint size and returns it compressed as a stream, or null if it
	 * could not be loaded. The callback is empty, so only the bitmap returned directly is used.
	 */
	public InputStream getBitmap(String picpath) {
		final NativeImageLoader nativeImageLoader = NativeImageLoader
				.getInstance();
		Bitmap bitmap = nativeImageLoader.loadNativeImage(picpath, mPoint,
				new NativeImageLoader.NativeImageCallBack() {

					@Override
					public void onImageLoader(Bitmap bitmap, String path) {
					}
				});
		// 压缩
		return bitmap != null ? nativeImageLoader.compressImage(bitmap) : null;
	}

	public Bitmap getSinglBitmap(String picpath) {
		final NativeImageLoader nativeImageLoader = NativeImageLoader
				.getInstance();
		Bitmap bitmap = nativeImageLoader.loadNativeImage(picpath, mPoint,
				new NativeImageLoader.NativeImageCallBack() {

					@Override
					public void onImageLoader(Bitmap bitmap, String path) {
					}
				});
		return bitmap;
	}

	/**
	 * Runs on the thread that created the activity, so the upload start, the upload results and
	 * the head image all reach the views from here.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case TO_UPLOAD_FILE:
				toUploadFile();
				break;
			case UPLOAD_FILE_DONE:
				String result = "响应码：" + msg.arg1 + "\n响应信息：" + msg.obj + "\n耗时："
						+ UploadUtil.getRequestTime() + "秒";
				System.out.println("reslut---------->" + result);
				// arg1 carries the response code from onUploadDone. A value of 1 counts as
				// success; any other value shows a failure toast and keeps the draft open.
				if (msg.arg1 == 1) {
					Intent i;
					// The target class only shapes the result intent; the caller receives acUrl
					// from mss with result code 0.
					if (SevenOrangeApp.wxState == 3) {
						i = new Intent(FriendsActivity.this,
								ShopHuodongActivity.class);
					} else {
						i = new Intent(FriendsActivity.this,
								ShopGoodFriendsActivity.class);
					}

					Bundle b = new Bundle();
					b.putString("acUrl", mss.getRequesUrl());
					i.putExtras(b);
					setResult(0, i);
					finish();
				} else {
					Toast.makeText(FriendsActivity.this, "发送失败", 3).show();
				}

				break;
			case DOWNLOAD_PROCESS:
				// 加载头像
				Bitmap bit = (Bitmap) msg.obj;
				mHeadImg.setImageBitmap(bit);
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Listener callbacks from UploadUtil; each one packs its numbers into a Message for the
	 * handler.
	 */
	@Override
	public void onUploadDone(int responseCode, String message) {
		progressDialog.dismiss();
		Message msg = Message.obtain();
		msg.what = UPLOAD_FILE_DONE;
		msg.arg1 = responseCode;
		msg.obj = message;
		handler.sendMessage(msg);
	}

	@Override
	public void onUploadProcess(int uploadSize) {
		Message msg = Message.obtain();
		msg.what = UPLOAD_IN_PROCESS;
		msg.arg1 = uploadSize;
		handler.sendMessage(msg);
	}

	@Override
	public void initUpload(int fileSize) {
		Message msg = Message.obtain();
		msg.what = UPLOAD_INIT_PROCESS;
		msg.arg1 = fileSize;
		handler.sendMessage(msg);
	}

	/**
	 * Shows the member number, then replaces it with the stored nickname if there is one. Only
	 * when a nickname exists is the head image fetched on a background thread and posted as
	 * DOWNLOAD_PROCESS. A null member number leaves the label unchanged.
	 */
	public void setImgAndNickname(String memberno) {
		if (memberno != null) {
			txt_memberno.setText(memberno);
			String nickName = sp.getString("nickname", null);
			if (nickName != null) {
				txt_memberno.setText(nickName);
				new Thread(new Runnable() {
					@Override
					public void run() {
						Bitmap bit = AsyncImageLoader.getBitmap(sp.getString(
								"headImg", "noData"), FriendsActivity.this);
						if (bit != null) {
							Message msg = new Message();
							msg.what = DOWNLOAD_PROCESS;
							msg.obj = bit;
							handler.sendMessage(msg);
						}
					}
				}).start();
			}
		}
	}

	/**
	 * Saves the trimmed text into mss before leaving, so ShowphotoActivity can return it under
	 * result 225.
	 */
	public void loadImg() {

		mss.setMessage(edContent.getText().toString().trim());
		Intent i = new Intent(FriendsActivity.this, ShowphotoActivity.class);
		Bundle b = new Bundle();
		b.putSerializable("mss", mss);
		i.putExtras(b);
		FriendsActivity.this.startActivityForResult(i, 225);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 limits the dialog to the first press of a held key, and returning
		// true stops the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			giveUpTips();
			// 由对话框决定是否退出
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Asks before leaving. Only the positive button finishes and discards the draft; the negative
	 * button just closes the dialog.
	 */
	public void giveUpTips() {
		new AlertDialog.Builder(this)
				.setTitle("温馨提示")
				.setMessage("退出此次编辑？")
				.setPositiveButton("退出",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}

}
