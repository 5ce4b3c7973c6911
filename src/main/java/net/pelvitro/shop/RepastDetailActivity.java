/*
 * Shows a shop or activity detail page in a WebView and gives that page a JavaScript bridge, named
 * "orange", for sharing, dialing, login, logout and toolbar visibility. onCreate picks a base URL
 * from SevenOrangeApp.type and shows a loading dialog. getMyIntent then builds the page URL in one
 * of two ways: from intent extras in intHotCanting, or from global SevenOrangeApp state via
 * handler message 1 after a login round trip. Both paths end in initWebView, which syncs cookies
 * and loads mloadUrl. Bridge methods run off the main thread, so they hand UI work to mHandler as
 * numbered messages or posted runnables. Logout runs exitTast, which clears the session and
 * preferences.
 */
package net.pelvitro.shop;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.util.Properties;

import net.pelvitro.shop.appcontext.SevenOrangeApp;
import net.pelvitro.shop.entity.WxEntity;
import net.pelvitro.shop.entity.WxUserinfo;
import net.pelvitro.shop.httpclient.HttpClientUtil;
import net.pelvitro.shop.ser.UserInfoService;
import net.pelvitro.shop.serimpl.UserInfoServiceImpl;
import net.pelvitro.shop.util.AsyncImageLoader;
import net.pelvitro.shop.util.DateHandler;
import net.pelvitro.shop.util.EncryptUtil;
import net.pelvitro.shop.util.PathUtil;
import net.pelvitro.shop.util.ServiceFactory;
import net.pelvitro.shop.util.WXShare;

public class RepastDetailActivity extends LoactionBaseActivity implements
		OnClickListener {

	/**
	 * Created in initWebView, so it stays null until a URL has been built; onBack checks for that.
	 */
	private WebView mWebView;

	/**
	 * Shown in initControl before any page loads. Dismissed by the first of onProgressChanged
	 * reaching 55 or onPageFinished.
	 */
	private OrangeDialog mSpinner;
	/**
	 * Intent extras, or null when the activity was started without extras.
	 */
	private Bundle b;
	private String shopid;
	private String clientCode, username, productid, activityId;

	private View vhead;

	/**
	 * Set to true by ClickListener just before it steps back in the WebView history.
	 */
	Boolean goback = false;

	private View toolbarView;
	private SharedPreferences sp;

	private WxUserinfo wUser = null;
	private String wxUserUrl = "https://api.weixin.qq.com/sns/userinfo?";
	/**
	 * Downloaded by shareInfo on a worker thread; sendReq shares a mutable copy of it.
	 */
	private Bitmap wxshareBitmap;
	/**
	 * Filled by the page through shareInfo and read by sendReq.
	 */
	private String shopTittle, shopPic, shopUrl, shopInfo;
	private WxEntity wx;
	/**
	 * Base URL that intHotCanting appends query parameters to, unless the "scucssurl" extra
	 * replaces it.
	 */
	private String currUrl;
	private String type = null;
	/**
	 * Written by toHidToolBar on a bridge thread and read by handler message 3 on the main thread.
	 */
	private boolean isShow;
	/**
	 * The final URL that initWebView passes to both synCookies and loadUrl.
	 */
	private String mloadUrl;

	private TextView sharptilte;
	private PopupWindow sharePopup;

	PromptDailog pdialog;
	private TextView tvshare_wx_friends, tvshare_wx_circle_friends;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMainContentView(R.layout.activity_repast_detail);
		initControls();
		baseInit(this);
		this.toHinddle(false, tittleView);
		toolbarView = findViewById(R.id.main_tool_bars);
		// currUrl must be chosen before getMyIntent, because intHotCanting appends to it.
		if (SevenOrangeApp.type.equals("play")) {
			currUrl = PathUtil.getLoadUrl(RepastDetailActivity.this,
					"shopHaoYouQuanUrl");
		} else {
			currUrl = PathUtil.getLoadUrl(RepastDetailActivity.this,
					"shopDetailUrl");
		}
		// The spinner must exist before getMyIntent starts a load, since the WebView callbacks
		// dismiss it.
		initControl();
		getMyIntent();
		// sp is assigned after getMyIntent, but message 1 is only handled after onCreate returns,
		// so saveVale still sees it.
		sp = getSharedPreferences("userInfo.ini", 0);
	}

	@Override
	public void sharePopupShow(int id) {
		// Toggles the popup: a second call while it is showing closes it.
		if (!sharePopup.isShowing()) {
			sharePopup.setAnimationStyle(R.style.IconMenus);
			sharePopup.showAtLocation((View) findViewById(id), Gravity.BOTTOM, 0, 0);
		} else {
			sharePopup.dismiss();
		}
	}

	public void initWebView() {
		mWebView = (WebView) findViewById(R.id.repast_webview);
		// Clearing cache and history makes every load start fresh, so goBack cannot leave this
		// page.
		mWebView.clearCache(true);
		mWebView.clearHistory();
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setWebViewClient(new WeiboWebViewClient());
		mWebView.setWebChromeClient(new MyWebChromeClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSavePassword(false);
		mWebView.getSettings().setSaveFormData(false);
		mWebView.getSettings().setSupportMultipleWindows(true);
		// The page reaches the methods of javaScriptListener as window.orange.
		mWebView.addJavascriptInterface(new javaScriptListener(), "orange");
		// Cookies are synced before loadUrl so that the first request carries them.
		synCookies(this, mloadUrl);
		mWebView.loadUrl(mloadUrl);
	}

	@Override
	public void initPop() {
		View mpopView = getLayoutInflater().inflate(R.layout.pop_share_shop,
				null);
		sharePopup = new PopupWindow(mpopView,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		sharePopup.setFocusable(true);
		Button btnclose = (Button) mpopView.findViewById(R.id.space_head_no);
		btnclose.setText(R.string.exit_no);
		btnclose.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sharePopup.dismiss();
			}
		});

		sharptilte = (TextView) mpopView.findViewById(R.id.tvpopup_head_text);
		sharptilte.setText("分享标题");
		tvshare_wx_friends = (TextView) mpopView
				.findViewById(R.id.tvShop_share_wx_friends);
		tvshare_wx_friends.setOnClickListener(new OnClickListener() {
 
			@Override
			public void onClick(View v) {
				// false sends to a single chat and true to the timeline. wxState is reset to 0 so
				// that a later return to handler message 1 takes neither login branch.
				sendReq(false);
				SevenOrangeApp.wxState = 0;
				sharePopup.dismiss();
			}
		});

		tvshare_wx_circle_friends = (TextView) mpopView
				.findViewById(R.id.tvShop_share_wx_circle_friends);
		tvshare_wx_circle_friends.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Timeline sharing needs a capability check; without it a toast is shown and the
				// popup stays open.
				if (WXShare.isTimelineCb(RepastDetailActivity.this)) {
					sendReq(true);
					SevenOrangeApp.wxState = 0;
					sharePopup.dismiss();
				} else {
					Toast.makeText(
							RepastDetailActivity.this,
							RepastDetailActivity.this.getResources().getString(
									R.string.no_wx_f), Toast.LENGTH_LONG)
							.show();
				}
			}
		});
	}

	public void initControl() {
		mSpinner = new OrangeDialog(this);
		mSpinner.show();
		mSpinner.tvbarTitle.setText("Loading...");
		// Any key pressed while the loading dialog is up tears down the WebView and closes the
		// activity.
		mSpinner.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				onBack();
				return false;
			}
		});

	}

	public void getMyIntent() {
		b = getIntent().getExtras();
		// Without extras, the URL comes from SevenOrangeApp state, built by handler message 1.
		if (b != null)
			intHotCanting();
		else
			mHandler.sendEmptyMessage(1);
	}

	/**
	 * 跳转到分会所详情
	 */

	public void intHotCanting() {
		toHinddle(false, toolbarView);
		shopid = b.getString("businessId");
		username = b.getString("userId");
		clientCode = b.getString("clientCode");
		productid = b.getString("productId");
		activityId = b.getString("activityId");

		SevenOrangeApp.productId = productid;
		SevenOrangeApp.activityId = activityId;

		StringBuilder loadUrl = new StringBuilder();
		// A non-empty "scucssurl" replaces the base URL and skips did, productId, activityId and
		// shopId. An empty one leaves loadUrl empty apart from a possible memberNo.
		if (b.getString("scucssurl") != null) {
			if (!b.getString("scucssurl").equals("")) {
				currUrl = b.getString("scucssurl");
				loadUrl.append(currUrl);
			}

		} else {
			// "did=" is appended with no separator, so the configured base URL supplies the "?" or
			// "&". Example: clientCode c1, productId p2, no activityId and shopId s3 give base +
			// "did=c1&productId=p2&shopId=s3".
			loadUrl.append(currUrl);
			if (clientCode == null) {
				loadUrl.append("did=");
			} else {
				loadUrl.append("did=" + clientCode);
			}
			if (productid != null) {
				loadUrl.append("&productId=" + productid);
			}
			if (activityId != null) {
				loadUrl.append("&activityId=" + activityId);
			}
			loadUrl.append("&shopId=" + shopid);
		}
		// memberNo is added only for a non-empty user id.
		if (username != null && !username.equals("")) {
			loadUrl.append("&memberNo=" + username);
		}
		System.out.println("--------loadDetail-------" + loadUrl.toString());
		mloadUrl = loadUrl.toString();
		initWebView();
	}

	@Override
	public void onClick(View v) {
		// The activity is its own click listener, and any click routed here closes it.
		finish();
	}

	class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// The spinner is hidden once the page is 55 percent loaded, before onPageFinished
			// fires.
			if (newProgress >= 55) {
				if (mSpinner.isShowing()) {
					mSpinner.dismiss();
				}
			}
		}

	}

	private class WeiboWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean result = true;
			// sms: links go to the messaging app, with the address taken from the text after
			// "sms:". Returning true keeps the WebView from loading them. Other URLs get the
			// default result.
			if (url.startsWith("sms:")) {
				System.out.println("----------startwith sms-----");
				Intent sendIntent = new Intent(Intent.ACTION_VIEW);
				sendIntent.putExtra("address", url.replace("sms:", ""));
				sendIntent.setType("vnd.android-dir/mms-sms");
				startActivity(sendIntent);
			} else {
				result = super.shouldOverrideUrlLoading(view, url);
			}
			return result;

		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Records the URL of the page now starting in the inherited pageUrl field.
			pageUrl = url;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Any exception from dismissing the dialog is swallowed.
			try {
				if (mSpinner.isShowing()) {
					mSpinner.dismiss();
				}
			} catch (Exception exx) {

			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Cancelling stops loading any page whose certificate fails validation.
			handler.cancel();
		}
	}

	protected void onBack() {
		try {

			// The WebView is stopped and destroyed before finish, and any failure here is ignored
			// so that finish still runs.
			mSpinner.dismiss();
			if (mWebView != null) {
				mWebView.stopLoading();
				mWebView.destroy();
			}
		} catch (Exception exx) {

		}
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Session cookies are removed when the activity is destroyed, so the next instance starts
		// with only those that synCookies sets.
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeSessionCookie();
	}

	class javaScriptListener {
		public javaScriptListener() {
		}

		@JavascriptInterface
		public void shareInfo(String mShopMess, String mShopUrl,
				String mShopPic, String mShopTittle) {
			// The fields are stored at once, but the image is fetched on a new thread. Message 2,
			// which builds the popup, is sent only if the download returned a bitmap.
			shopInfo = mShopMess;
			shopPic = mShopPic;
			shopUrl = mShopUrl;
			shopTittle = mShopTittle;
			// 根据url地址创建url连接对象
			new Thread() {
				public void run() {
					wxshareBitmap = AsyncImageLoader.getBitmap(shopPic,
							RepastDetailActivity.this);
					if (wxshareBitmap != null) {
						mHandler.sendEmptyMessage(2);
					}
				}
			}.start();
		}

		@JavascriptInterface
		public void postAMessage() {
			// A null memeberNo means no member is logged in, so the login screen opens instead.
			if (SevenOrangeApp.memeberNo != null) {
				// 转换到帖子页面

				Intent i = new Intent(RepastDetailActivity.this,
						FriendsActivity.class);

				startActivity(i);

			} else {
				Intent i = new Intent(RepastDetailActivity.this,
						LoginSchedulActivity.class);
				startActivity(i);
			}
		}

		@JavascriptInterface
		public void seeBook(String orderNo) {

		}

		@JavascriptInterface
		public void ContinueBook() {

		}

		@JavascriptInterface
		public void phone(String phone) {
			// Hyphens are stripped, so "010-1234" dials "tel:0101234". ACTION_DIAL only opens the
			// dialer and does not place the call.
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ phone.replace("-", ""))));
		}

		@JavascriptInterface
		public void clickOnAndroidAlert(final String requestUrl) {
			mHandler.post(new Runnable() {
				public void run() {
					// wxState 2 makes a later handler message 1 rebuild the shop URL. The page
					// URL, shop id and client code travel to the login screen, and this activity
					// finishes.
					SevenOrangeApp.wxState = 2;
					Intent it = new Intent(RepastDetailActivity.this,
							LoginSchedulActivity.class);
					Bundle b = new Bundle();
					b.putString("loadurl", requestUrl);
					b.putString("shopid", shopid);
					b.putString("clientCode", clientCode);
					it.putExtras(b);
					startActivity(it);
					finish();
				}

			});
		}

		@JavascriptInterface
		public String getSessionId() {
			// 只给本站的页面
			if (HttpClientUtil.cookieStr == null || !isOwnPage()) {
				return null;
			} else {
				// Returns the value of the second cookie pair. For example, "a=1; SID=XYZ" splits
				// on ";" to " SID=XYZ", then on "=" to "XYZ". It returns null when there is no
				// cookie or isOwnPage is false.
				return HttpClientUtil.cookieStr.split(";")[1].split("=")[1];
			}
		}

		@JavascriptInterface
		public void toCenterGoLogin(String str) {
			mHandler.post(new Runnable() {
				public void run() {
					// wxState 1 makes a later handler message 1 load the user center.
					SevenOrangeApp.wxState = 1;
					Intent it = new Intent(RepastDetailActivity.this,
							LoginSchedulActivity.class);
					startActivity(it);
					finish();
				}
			});

		}

		@JavascriptInterface
		public void toShare() {
			// js接口不在主线程上，弹框要回到主线程显示
			mHandler.post(new Runnable() {
				public void run() {
					initPop();
					sharePopupShow(R.id.shop_detail_layout);
				}
			});
		}

		@JavascriptInterface
		public void logout() {
			// 先确认，确认后才注销服务器上的会话
			mHandler.post(new Runnable() {
				public void run() {
					// Nothing is cleared until the user confirms; then exitTast does the server
					// call and the local cleanup.
					AlertDialog.Builder builder = new AlertDialog.Builder(
							RepastDetailActivity.this);
					builder.setTitle("温馨提示").setMessage("是否注销登录")
							.setPositiveButton("注销", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									new exitTast().execute();
								}

							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
				}
			});
		}

		@JavascriptInterface
		public void call(String tel) {
			System.out.println("-------------8---------");
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ tel)));
		}

		@JavascriptInterface
		public void toBack() {
			System.out.println("-----------back ok------------------");
			finish();
		}

		@JavascriptInterface
		public String getTittle() {
			System.out.println("------------9-----------");
			// Reads the extra under the key "shopanme" as it stands.
			return b.getString("shopanme");
		}

		@JavascriptInterface
		public void toHidToolBar(boolean misShow) {
			System.out.println("-----------10--------");
			// The flag is stored first and then applied by message 3 on the main thread.
			RepastDetailActivity.this.isShow = misShow;

			mHandler.sendEmptyMessage(3);
		}

	}

	@Override
	public void sendReq(Boolean isScene) {
		try {
			if (!WXShare.isWx(RepastDetailActivity.this)) {
				Toast.makeText(
						RepastDetailActivity.this,
						RepastDetailActivity.this.getResources().getString(
								R.string.no_wx), Toast.LENGTH_LONG).show();
			} else {
				StringBuilder text = new StringBuilder();
				// Info of 9 or more characters is followed by two spaces, and shorter info by
				// CRLF; "Fresh tea" (9 chars) becomes "Fresh tea  ". If shareInfo has not run, the
				// null fields raise an exception that the catch turns into the share_same_neirong
				// toast.
				if (shopInfo.length() >= 9) {
					text.append(shopInfo + "  ");
				} else {
					text.append(shopInfo + "\r\n");
				}
				String titel = shopTittle;
				if (isScene) {
					// Timeline shares use the app name as the title instead of the shop title.
					titel = getResources().getString(R.string.app_name);
				}
				System.out.println("分享的信息为----》" + text);
				// The static WXShare.url is set before sendReqImage is called.
				WXShare.url = shopUrl;
				WXShare.sendReqImage(RepastDetailActivity.this, titel,
						text.toString(), wxshareBitmap.copy(
								Bitmap.Config.ARGB_8888, true), isScene);
			}
		} catch (Exception ex) {
			Toast.makeText(
					RepastDetailActivity.this,
					RepastDetailActivity.this.getResources().getString(
							R.string.share_same_neirong), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Message 1 builds mloadUrl after a login round trip, saves the member and loads the page.
	 * Message 2 builds the share popup, and message 3 shows or hides the toolbar.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (SevenOrangeApp.wxState == 1) {
					getIntentParam(R.id.tb_cart_button);
					System.out
							.println("loadCenterUrl---微信登陆成功啦 个人中心---->");
					String centUrl = PathUtil.getLoadUrl(
							RepastDetailActivity.this, "shopUserCenter");
					// did is left empty here; centUrl "X" and member m9 give "X?did=&memberNo=m9".
					mloadUrl = centUrl + "?did=" + "&memberNo="
							+ SevenOrangeApp.memeberNo;
					System.out.println("-afterWXLogin-----userCenterUrl------"
							+ mloadUrl);
				} else if (SevenOrangeApp.wxState == 2) {
					System.out.println();
					// Rebuilt from global state. The "play" type sends activityId under the
					// productId key. Other types keep this URL unless detailType is 4 or 5.
					mloadUrl = SevenOrangeApp.shopUrl + "did="
							+ SevenOrangeApp.clientCode + "&shopId="
							+ SevenOrangeApp.shopId + "&memberNo="
							+ SevenOrangeApp.memeberNo;
					if (SevenOrangeApp.type.equals("product")) {
						mloadUrl = mloadUrl + "&productId="
								+ SevenOrangeApp.productId;
					} else if (SevenOrangeApp.type.equals("play")) {
						mloadUrl = mloadUrl + "&productId="
								+ SevenOrangeApp.activityId;
					} else {
						if (SevenOrangeApp.detailType == 4) {
							getIntentParam(R.id.tb_home_button);
							// Uses "&" when shopUrl already has a query: "a/b?x=1" gets
							// "&memberNo=…", while "a/b" gets "?memberNo=…".
							if (SevenOrangeApp.shopUrl.indexOf("?") != -1) {
								mloadUrl = SevenOrangeApp.shopUrl + "&memberNo="
										+ SevenOrangeApp.memeberNo;
							} else {
								mloadUrl = SevenOrangeApp.shopUrl + "?memberNo="
										+ SevenOrangeApp.memeberNo;
							}
						} else if (SevenOrangeApp.detailType == 5) {
							getIntentParam(R.id.tb_diancai);
							if (SevenOrangeApp.shopUrl.indexOf("?") != -1) {
								mloadUrl = SevenOrangeApp.shopUrl + "&memberNo="
										+ SevenOrangeApp.memeberNo;
							} else {
								mloadUrl = SevenOrangeApp.shopUrl + "?memberNo="
										+ SevenOrangeApp.memeberNo;
							}
						}
					}
					System.out.println("afterWxLoginUrl---->" + mloadUrl
							+ "\n detailtype-------->"
							+ SevenOrangeApp.detailType);
				}
				// Runs for every wxState, including 0, after the branches above.
				saveVale(SevenOrangeApp.memeberNo);
				initWebView();

				break;

			case 2:
				initPop();
				break;
			case 3:
				if (isShow) {
					toolbarView.setVisibility(View.VISIBLE);
				} else {
					toolbarView.setVisibility(View.GONE);
				}
				break;
			default:
				break;

			}
		};
	};

	/**
	 * Calls the logout URL named userExitURL in the asset serviceURL.properties on a background
	 * thread, ignoring failures. onPostExecute then clears the user, member number, login URL,
	 * cookie string and all stored preferences whatever the server returned, opens
	 * RepastMainActivity and finishes.
	 */
	private class exitTast extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... params) {
			Properties pro = new Properties();
			try {
				InputStream is = getAssets().open("serviceURL.properties");
				pro.load(is);
				is.close();

				UserInfoService service = (UserInfoService) ServiceFactory
						.getService("userInfoService");
				service.exit(pro.getProperty("userExitURL"));
			} catch (Exception ex) {

			}
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			SevenOrangeApp.setUserinfo(null);
			SevenOrangeApp.memeberNo = null;
			UserInfoServiceImpl.logUrlCgi = null;
			HttpClientUtil.cookieStr = null;
			Editor ed = sp.edit();
			ed.clear();
			ed.commit();
			Intent it = new Intent(RepastDetailActivity.this,
					RepastMainActivity.class);
			startActivity(it);
			finish();
			System.out.println("-----------注销----------");
		}

	}

	/**
	 * Steps back through WebView history, and closes the activity only when no earlier page
	 * exists.
	 */
	private class ClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (mWebView.canGoBack()) {
				goback = true;
				mWebView.goBack();
			} else {
				finish();
			}
		}

	}

	public void saveVale(String userName) {
		try {
			// 保存用户名称
			String updateTime = DateHandler.getTimeString();
			// The key is the time string without spaces, and model is its last character parsed as
			// a number; a string ending in 7 gives model 7. A non-digit ending throws and is
			// printed, and nothing is saved.
			String key = updateTime.replaceAll(" ", "");
			Integer model = new Integer(key.substring(key.length() - 1,
					key.length()));
			Editor dt = sp.edit();
			dt.putString("j", EncryptUtil.encode(userName, key, model));
			// "t" holds the time string that the key was derived from, next to the encoded name in
			// "j".
			dt.putString("t", updateTime);
			dt.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back key press is consumed, so the hardware back key never closes this
		// screen; repeated key events fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}
}
