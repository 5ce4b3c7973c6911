/*
 * Shows the dining home screen, where three "hot" panels (a shop, a menu and an activity) each
 * have text lines, a picture and a head image. A background thread waits for the app-wide city
 * code and then runs Hottask. Hottask fetches a HotShow through RepastServer, and its result
 * either fills the panels through operationHot or resets them with clearAll. operationHot
 * downloads six bitmaps on another thread into bit1 to bit6 and posts messages 1 to 6 to
 * viewHandler, which puts each bitmap on its view on the UI thread. onDestroy recycles those
 * bitmaps and clears the shared city fields.
 */
package net.pelvitro.shop;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.pelvitro.shop.adapter.MyPageAdapter;
import net.pelvitro.shop.appcontext.SevenOrangeApp;
import net.pelvitro.shop.entity.HotShow;
import net.pelvitro.shop.ser.RepastServer;
import net.pelvitro.shop.util.AppManager;
import net.pelvitro.shop.util.AsyncImageLoader;
import net.pelvitro.shop.util.PathUtil;
import net.pelvitro.shop.util.ServiceFactory;

/**
 * 餐饮模块首页
 * 
 */
public class RepastMainActivity extends LoactionBaseActivity implements
		OnClickListener, OnKeyListener {

	private MyPageAdapter adapter;
	private ViewPager mViewpager;

	/**
	 * Current page index for the picture pager; it is read and written from the pager callback and
	 * a background thread, so it is atomic.
	 */
	private AtomicInteger what = new AtomicInteger(0);

	/**
	 * Loop flag for the city-wait thread in initHot; once a city code appears, that thread sets it
	 * to false so the load starts only once.
	 */
	private boolean isContinue = true;
	private int index = 0;

	private EditText searchKeyEdt;
	private TextView txtFood;

	private View v_hot;
	private View v_menu;
	private View v_ac;

	private TextView tv_hotname;
	private TextView tv_hot_nickname;
	private TextView tv_singinTime;
	private ImageView hotImg;

	private TextView tv_menuName;
	private TextView tv_menunickname;
	private TextView tv_menuSinginTime;

	private ImageView menuImg;

	private TextView tv_acName;
	private TextView tv_acnickname;
	private TextView tv_acSinginTime;

	private ImageView acImg;

	private ImageView imgFood;
	private ImageView imgFriends;
	private ImageView imgGood;
	private ImageView imgPlay;
	private ImageView imgYouhui;
	private ImageView imgYuefan;

	private List<ImageView> listImageview;
	private SharedPreferences sp;
	private ImageView iamgeview;

	private Bitmap bit1;
	private Bitmap bit2;
	private Bitmap bit3;
	private Bitmap bit4;
	private Bitmap bit5;
	private Bitmap bit6;
	private ImageView imgHotHead;
	private ImageView imgMenuHead;
	private ImageView imgAcHead;
	private AsyncImageLoader imagloader;
	private List<String> picImgList;

	/**
	 * Runs on the UI thread, and each message code matches one bitmap field: odd codes (1, 3, 5)
	 * set a panel picture stretched with FIT_XY, and even codes (2, 4, 6) show a head image that
	 * clearAll hid. The null checks skip bitmaps that recycleBitmap has already released.
	 */
	private final Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (bit1 != null) {
					hotImg.setImageBitmap(bit1);
					hotImg.setScaleType(ScaleType.FIT_XY);
				}
				break;
			case 2:
				if (bit2 != null) {
					imgHotHead.setVisibility(View.VISIBLE);
					imgHotHead.setImageBitmap(bit2);
				}
				break;
			case 3:
				if (bit3 != null) {
					menuImg.setImageBitmap(bit3);
					menuImg.setScaleType(ScaleType.FIT_XY);
				}
				break;
			case 4:
				if (bit4 != null) {
					imgMenuHead.setVisibility(View.VISIBLE);
					imgMenuHead.setImageBitmap(bit4);
				}
				break;
			case 5:
				if (bit5 != null) {
					acImg.setImageBitmap(bit5);
					acImg.setScaleType(ScaleType.FIT_XY);
				}
				break;
			case 6:
				if (bit6 != null) {
					imgAcHead.setVisibility(View.VISIBLE);
					imgAcHead.setImageBitmap(bit6);
				}
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMainContentView(R.layout.hot_repast);

        // Called before initControls and baseInit; the base activity provides these setup calls,
        // and this activity relies on their views (such as CurrentCity_text) afterwards.
        toRegist();
        
		initControls();
		initHot();
		getIntentParam(R.id.tb_search_button);

		// Runs after this screen's views are built and wired, and asks AppManager to finish every
		// activity it tracks.
		AppManager.getAppManager().finishAllActivity();
		baseInit(this);

		searchKeyEdt = (EditText) findViewById(R.id.search_edit);
		searchKeyEdt.setOnKeyListener(this);
		txtFood = (TextView) findViewById(R.id.near_food);
		txtFood.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				search("nearby");
			}
		});

		// Request code 1 is matched in onActivityResult, which refreshes the city label when the
		// picker returns.
		CurrentCity_text.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(RepastMainActivity.this,
						CityCheckActivity.class);
				Bundle b = new Bundle();
				b.putInt("requestcode", 1);
				it.putExtras(b);
				startActivityForResult(it, 1);
			}
		});

		v_hot = findViewById(R.id.hot_layout);
		v_hot.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				search("normal");
			}
		});

		v_menu = findViewById(R.id.menu_layout);
		v_menu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(RepastMainActivity.this,
						FindMenuActivity.class);
				startActivity(it);
			}
		});
		v_ac = findViewById(R.id.ac_layout);
		v_ac.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(RepastMainActivity.this,
						FindsActivity.class);
				startActivity(it);
			}
		});

	}

	public void setUserValue() {

	}

	/**
	 * Looks up the panel views and starts a thread that polls the shared city code. When the code
	 * is non-null, the thread clears isContinue to end the loop and runs Hottask with the member
	 * number, or with "" when no member is signed in.
	 */
	public void initHot() {
		hotImg = (ImageView) findViewById(R.id.hot_shop);
		menuImg = (ImageView) findViewById(R.id.hot_menu);
		acImg = (ImageView) findViewById(R.id.hot_ac);
		tv_hotname = (TextView) findViewById(R.id.hot_name);
		tv_hot_nickname = (TextView) findViewById(R.id.tv_hot_nickname);
		tv_singinTime = (TextView) findViewById(R.id.tv_hot_singinTime);
		tv_menuName = (TextView) findViewById(R.id.tv_menu_name);
		tv_menunickname = (TextView) findViewById(R.id.tv_menu_nickname);
		tv_menuSinginTime = (TextView) findViewById(R.id.tv_menu_singinTime);
		tv_acName = (TextView) findViewById(R.id.tv_ac_name);
		tv_acnickname = (TextView) findViewById(R.id.tv_ac_nickname);
		tv_acSinginTime = (TextView) findViewById(R.id.tv_ac_singinTime);

		imgHotHead = (ImageView) findViewById(R.id.img_hot_head);
		imgMenuHead = (ImageView) findViewById(R.id.img_menu_head);
		imgAcHead = (ImageView) findViewById(R.id.img_ac_head);
		imagloader = new AsyncImageLoader(this);
		// Wait until the city is known, then load the hot list once
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (isContinue) {
					if (SevenOrangeApp.cityThreeSign != null) {
						isContinue = false;
						if (SevenOrangeApp.memeberNo != null) {
							new Hottask()
									.execute(SevenOrangeApp.cityThreeSign,
											SevenOrangeApp.memeberNo);
						} else {
							new Hottask().execute(SevenOrangeApp.cityThreeSign,
									"");
						}
					}

				}
			}

		}).start();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the panels on every resume, so the list follows a changed city or sign-in. The
		// member number falls back to "" as in initHot.
		getSavedUser();
		if (SevenOrangeApp.memeberNo != null) {
			new Hottask().execute(SevenOrangeApp.cityThreeSign,
					SevenOrangeApp.memeberNo);
		} else {
			new Hottask().execute(SevenOrangeApp.cityThreeSign, "");
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Shows the city chosen elsewhere when the user comes back to this screen; if cityname is
		// null, the label keeps its text.
		if (SevenOrangeApp.cityname != null) {
			CurrentCity_text.setText(SevenOrangeApp.cityname);
		}
	}

	public void initViewpager() {
		adapter = new MyPageAdapter(this, new int[] { R.drawable.index_1,
				R.drawable.kj3, R.drawable.kj5 });
		mViewpager.setAdapter(adapter);
		mViewpager.setCurrentItem(0);
		mViewpager.setOnPageChangeListener(new guaidLisener());
		mViewpager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: // 按下
				case MotionEvent.ACTION_MOVE:// 移动
				case MotionEvent.ACTION_UP: // 抬起

				}
				return false;
			}

		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					if (isContinue) {
						viewHandler.sendEmptyMessage(what.get());
						whatOption();
					}
				}
			}

		}).start();
	}

	class guaidLisener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			what.getAndSet(arg0);
		}
	}

	private void whatOption() {
		what.incrementAndGet();
		if (what.get() > adapter.mListViews.size() - 1) {
			what.getAndAdd(-3);
		}
		try {
			Thread.sleep(1000 * 2);
		} catch (InterruptedException e) {
		}
	}

	@Override
	public void onClick(View v) {
	}

	long exittime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 reacts only to the first press, so holding the key does not stack
		// dialogs.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {

			new AlertDialog.Builder(this).setTitle("温馨提示")
					.setMessage("是否退出友饭")
					.setPositiveButton("退出", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Finishes every activity that AppManager tracks and then ends the
							// process.
							AppManager.getAppManager().finishAllActivity();
							System.exit(0);
							finish();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).show();
			// 由对话框决定是否退出
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		recycleBitmap();
		// Clearing the city fields means the next initHot waits for a new city code instead of
		// using a stale one.
		SevenOrangeApp.cityThreeSign = null;
		SevenOrangeApp.cityname = null;
		SevenOrangeApp.currentCityThreeSign = null;
		SevenOrangeApp.currentCityname = null;

		// 取消广播
		unregisterReceiver(BroadcastBaseReceiver);

	}

	// 释放bitmap资源
	public void recycleBitmap() {
		// Each bitmap is nulled after recycle so that viewHandler and later calls skip it instead
		// of drawing a released bitmap.
		if (bit1 != null) {
			bit1.recycle();
			bit1 = null;
		}
		if (bit2 != null) {
			bit2.recycle();
			bit2 = null;
		}
		if (bit3 != null) {
			bit3.recycle();
			bit3 = null;
		}
		if (bit4 != null) {
			bit4.recycle();
			bit4 = null;
		}
		if (bit5 != null) {
			bit5.recycle();
			bit5 = null;
		}
		if (bit6 != null) {
			bit6.recycle();
			bit6 = null;
		}
		System.gc();
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Searches on the key-up of Enter or D-pad down, so each press searches once rather than
		// on both down and up.
		if ((keyCode == KeyEvent.KEYCODE_ENTER
				&& event.getAction() == KeyEvent.ACTION_UP)
				|| (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_UP)) {
			search(searchKeyEdt.getText().toString());
		}
		// Returning false lets the EditText go on handling the key as usual.
		return false;
	}

	/**
	 * 按例词查询去餐饮列表 例词没做判断
	 * 
	 * @param type
	 */
	public void search(String type) {
		// The "type" extra holds "nearby", "normal" or the raw text the user typed;
		// FindRepastActivity reads it.
		Intent it = new Intent(this, FindRepastActivity.class);
		Bundle b = new Bundle();
		b.putString("type", type);
		it.putExtras(b);
		startActivity(it);

	}

	/**
	 * Called when Hottask gets no data: it empties every text line, puts back the bundled
	 * placeholder pictures and hides the head images until a later load shows them again.
	 */
	public void clearAll() {
		tv_hotname.setText("");
		tv_hot_nickname.setText("");
		tv_singinTime.setText("");
		tv_menuName.setText("");
		tv_menunickname.setText("");
		tv_menuSinginTime.setText("");
		tv_acName.setText("");
		tv_acnickname.setText("");
		tv_acSinginTime.setText("");
		hotImg.setImageResource(R.drawable.hot_one);
		hotImg.setScaleType(ScaleType.FIT_XY);
		menuImg.setImageResource(R.drawable.hot_two);
		menuImg.setScaleType(ScaleType.FIT_XY);
		acImg.setImageResource(R.drawable.hot_three);
		acImg.setScaleType(ScaleType.FIT_XY);
		imgHotHead.setVisibility(View.GONE);
		imgMenuHead.setVisibility(View.GONE);
		imgAcHead.setVisibility(View.GONE);

	}

	/**
	 * Called on the UI thread from Hottask.onPostExecute: it fills the texts at once and leaves
	 * image downloads to a worker thread. Each action-type text has the time from toshowSinginTime
	 * appended to it.
	 */
	public void operationHot(final HotShow hot) {
		tv_hotname.setText(hot.getHtShop().getHotshopname());
		tv_hot_nickname.setText(hot.getHtShop().getHotnickName());
		tv_singinTime.setText(hot.getHtShop().getHotactionType()
				+ toshowSinginTime(hot.getHtShop().getHotsingInTime()));

		tv_menuName.setText(hot.getHtMenu().getHotMenuName());
		tv_menunickname.setText(hot.getHtMenu().getHotMenunickName());
		tv_menuSinginTime.setText(hot.getHtMenu().getActionType()
				+ toshowSinginTime(hot.getHtMenu().getHotMenusingInTime()));

		tv_acName.setText(hot.getHtActivity().getHotActivityName());
		tv_acnickname.setText(hot.getHtActivity().getHotActivityNickName());
		tv_acSinginTime.setText(hot.getHtActivity().getActionType()
				+ toshowSinginTime(hot.getHtActivity()
						.getHotActivitySingInTime()));
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Images load one after another in message order; a failed download (null) sends
				// no message, so that view keeps its placeholder.
				bit1 = AsyncImageLoader.getBitmap(hot.getHtShop()
						.getHotshopPic(), RepastMainActivity.this);
				if (bit1 != null)
					viewHandler.sendEmptyMessage(1);
				bit2 = AsyncImageLoader.getBitmap(hot.getHtShop()
						.getHotsingheadImg(), RepastMainActivity.this);
				if (bit2 != null) {
					viewHandler.sendEmptyMessage(2);
				}
				bit3 = AsyncImageLoader.getBitmap(
						hot.getHtMenu().getHotMenuPic(), RepastMainActivity.this);
				if (bit3 != null)
					viewHandler.sendEmptyMessage(3);
				bit4 = AsyncImageLoader.getBitmap(hot.getHtMenu()
						.getHotMenusingheadImg(), RepastMainActivity.this);
				if (bit4 != null)
					viewHandler.sendEmptyMessage(4);

				bit5 = AsyncImageLoader.getBitmap(hot.getHtActivity()
						.getHotActivityPic(), RepastMainActivity.this);
				if (bit5 != null)
					viewHandler.sendEmptyMessage(5);
				bit6 = AsyncImageLoader.getBitmap(hot.getHtActivity()
						.getHotActivityHeadImg(), RepastMainActivity.this);
				if (bit6 != null)
					viewHandler.sendEmptyMessage(6);
			}

		}).start();

	}

	/**
	 * params[0] is the city code and params[1] is the member number or ""; the server URL comes
	 * from the "shopHotUrl" config key.
	 */
	class Hottask extends AsyncTask<String, Intent, HotShow> {
		@Override
		protected HotShow doInBackground(String... params) {
			String hoturl = PathUtil.getLoadUrl(RepastMainActivity.this,
					"shopHotUrl");
			RepastServer rSer = (RepastServer) ServiceFactory
					.getService("repastSer");
			return rSer.getHot(hoturl, params[0], params[1]);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(HotShow result) {
			super.onPostExecute(result);
			// onPostExecute runs on the UI thread, so the views can be touched directly; a null
			// result means no data, and the panels are reset.
			if (result != null) {
				operationHot(result);
			} else {
				clearAll();
			}

		}
	}

	/**
	 * 查询回传 backEvent
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			// Uses the city the user picked; if none was picked, it falls back to the located
			// city.
			if (SevenOrangeApp.cityname == null) {
				CurrentCity_text.setText(SevenOrangeApp.currentCityname);
			} else {
				CurrentCity_text.setText(SevenOrangeApp.cityname);
			}
		}
	}

	/**
	 * Turns a "YYYY-MM-DD hh:mm:ss" string into "MM.DD hh:mm" by splitting on the space, the
	 * dashes and the colons. A null or empty input gives "". Any non-empty input needs a space,
	 * two dashes and a colon, or the array indexing throws.
	 */
	public String toshowSinginTime(String time) {
		String s = "";
		if (time != null && !time.equals("")) {
			String[] st = time.split(" ");
			String[] stdate = st[0].split("-");
			String[] stTime = st[1].split(":");
			s = stdate[1] + "." + stdate[2] + " " + stTime[0] + ":" + stTime[1];
		}
		/**
		 * 判断时间是否为空 分割字符串

		 */

		return s;
	}

}
