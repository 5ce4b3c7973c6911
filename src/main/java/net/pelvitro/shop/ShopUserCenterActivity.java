/*
 * Shows the member center as a web page in a WebView, with a loading dialog that closes once the
 * page has mostly loaded. toLoad picks the source: a WxEntity extra is handed to getWxToLogin;
 * otherwise the URL is built from the "shopUserCenter" path and SevenOrangeApp.memeberNo, and the
 * page loads only when that number is set. The page calls back into Java through the "orange"
 * JavaScript bridge to ask for logout or to show or hide the toolbar. Both requests go through
 * mHandler so the UI work runs on the main thread. Logout runs exitTast, which calls the exit
 * service off the main thread and then clears the app-wide login state and the saved preferences.
 * sendMessage, registered as the change listener in onCreate, rebuilds the page after user info
 * changes.
 */
package net.pelvitro.shop;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import java.io.InputStream;
import java.util.Properties;

import net.pelvitro.shop.appcontext.SevenOrangeApp;
import net.pelvitro.shop.entity.WxEntity;
import net.pelvitro.shop.httpclient.HttpClientUtil;
import net.pelvitro.shop.ser.UserInfoService;
import net.pelvitro.shop.serimpl.UserInfoServiceImpl;
import net.pelvitro.shop.util.PathUtil;
import net.pelvitro.shop.util.ServiceFactory;

public class ShopUserCenterActivity extends LoactionBaseActivity implements OnClickListener,LoactionBaseActivity.toChangeListener {
	PromptDailog pdialog;
	private OrangeDialog mSpinner;
	private WebView mWebView;
	private String mloadUrl;
	Boolean goback = false;
	private SharedPreferences sp;
	private WxEntity wx;
	private View toolbarView;
	private boolean isShow;


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMainContentView(R.layout.activity_repast_detail);
		initControls();
		baseInit(this);
		toHinddle(false,tittleView);
		toolbarView=findViewById(R.id.main_tool_bars);
		getIntentParam(R.id.tb_cart_button);
		sp = getSharedPreferences("userInfo.ini", 0);
		toLoad();
		setMlistener(this);
	}
	public void toLoad() {
		initControl();
		// If extras exist but hold no "wxEntriy" entry, neither branch loads a page and the
		// loading dialog stays up.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			wx = (WxEntity) bundle.getSerializable("wxEntriy");
			if (wx != null)
				getWxToLogin(wx);
		} else {
			String centUrl = PathUtil.getLoadUrl(this, "shopUserCenter");
			// "did" is always sent empty. With a member number of 123, the URL becomes
			// centUrl?did=&memberNo=123.
			mloadUrl = centUrl + "?did=" + "&memberNo=";
			if (SevenOrangeApp.memeberNo != null) {
				mloadUrl += SevenOrangeApp.memeberNo;
				initWebView();
			}
			System.out.println("个人中心------->"+mloadUrl);
		}
	}

	/**
	 * This is also called from sendMessage, so each reload clears the cache and history before
	 * loading again.
	 */
	public void initWebView() {
		mWebView = (WebView) findViewById(R.id.repast_webview);
		// 清除缓存
		mWebView.clearCache(true);
		mWebView.clearHistory();
		// 隐藏滚动条
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);

		mWebView.setWebViewClient(new WeiboWebViewClient());
		mWebView.setWebChromeClient(new MyWebChromeClient());
		mWebView.getSettings().setJavaScriptEnabled(true);// 设置可以支持JS
		mWebView.getSettings().setSavePassword(false);// 不保存密码
		mWebView.getSettings().setSaveFormData(false);// 不保存信息
		mWebView.getSettings().setSupportMultipleWindows(true);// 设置浏览器支持多窗体
		// The page reaches javaScriptListener as the object "orange"; only its methods marked
		// @JavascriptInterface can be called from the page.
		mWebView.addJavascriptInterface(new javaScriptListener(), "orange");
		// 同步Cookies
		synCookies(this, mloadUrl);
		mWebView.loadUrl(mloadUrl);
	}

	/**
	 * 初始化
	 */
	public void initControl() {
		// Loading View
		mSpinner = new OrangeDialog(this);
		// The dialog is dismissed by MyWebChromeClient at 55% progress or by onPageFinished,
		// whichever comes first.
		mSpinner.show();
		mSpinner.tvbarTitle.setText("Loading...");
		// 返回按键
		mSpinner.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Back on the dialog tears down the page and closes the activity. Returning false
				// still lets the dialog handle the key itself.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_DOWN)
					onBack();
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {

	}
	/**
	 * 返回
	 */
	protected void onBack() {
		try {
			// 释放SpinnerDialog资源
			mSpinner.dismiss();
			// mWebView is null when no page was ever loaded, for example when memeberNo was null.
			if(mWebView!=null){
				mWebView.stopLoading();
				mWebView.destroy();
			}
		} catch (Exception e) {

		}
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// CookieSyncManager is created before CookieManager is used. Only session cookies are
		// removed; persistent ones stay.
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeSessionCookie();
	}// 注销会话Cookie

	/** 监听点击返回键 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按下键时
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// The first back press is consumed, so hardware back neither steps back in the page
			// nor closes this screen.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

     //监听用户信息改变
	@Override
	public void sendMessage(int sucessCode, String urlRest) {
		 // Only the success code triggers a reload, using the current memeberNo.
		 if(sucessCode == SUCESS_CODE){
			String centUrl = PathUtil.getLoadUrl(this, "shopUserCenter");
			mloadUrl = centUrl + "?did=" + "&memberNo=" + SevenOrangeApp.memeberNo;
			initWebView();
		 }
		
	}
	private class ClickListener implements OnClickListener {
		public void onClick(View view) {
			if (mWebView.canGoBack()) {
				goback = true;
				mWebView.goBack();
			} else {
				finish();
			}
		}
	}

	class MyWebChromeClient extends WebChromeClient {

	 

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// The dialog closes as soon as progress reaches 55, which is before the page has fully
			// loaded.
			if(newProgress>=55){
				if (mSpinner.isShowing())
				mSpinner.dismiss();
			}
		}
	}

	private class WeiboWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			try {
				if (mSpinner.isShowing())
					mSpinner.dismiss();
			} catch (Exception e) {

			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// On any SSL error, the load is cancelled rather than continued.
			handler.cancel();
		}
	}

	private class exitTast extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... params) {
			Properties pro = new Properties();
			try {
				InputStream is = getAssets()
						.open("serviceURL.properties");
				pro.load(is);
				is.close();
				UserInfoService userInfoService = (UserInfoService) ServiceFactory
						.getService("userInfoService");
				// Exceptions are swallowed here, so onPostExecute clears the local login state
				// even when the server call fails.
				userInfoService.exit(pro.getProperty("userExitURL"));
				
			} catch (Exception e) {
				
			}
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			//退出登录
			SevenOrangeApp.setUserinfo(null);
			SevenOrangeApp.memeberNo = null;
			UserInfoServiceImpl.logUrlCgi = null;
			HttpClientUtil.cookieStr = null;
			SharedPreferences.Editor ed = sp.edit();
			// This removes every entry in userInfo.ini, including the "j" and "t" values written
			// at login.
			ed.clear();
			ed.commit();
			Intent it = new Intent(ShopUserCenterActivity.this,
					 RepastMainActivity.class);
			startActivity(it);
			ShopUserCenterActivity.this.finish();
		}
	}
	class javaScriptListener {
		
		public javaScriptListener(){
			
		}
		@android.webkit.JavascriptInterface
		public void logout() {
			// 先确认，确认后才注销服务器上的会话
			mHandler.post(new Runnable() {
				public void run() {
					new AlertDialog.Builder(ShopUserCenterActivity.this).setTitle("温馨提示")
							.setMessage("是否注销登录")
							.setPositiveButton("注销", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									new exitTast().execute();
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog, int which){
									
								}
							}).show();
				}
			});
		}
		@JavascriptInterface
		public void toHidToolBar(boolean misShow){	
			// isShow is set before the message is sent; case 3 in mHandler then reads it on the
			// main thread.
			isShow=misShow;		
			mHandler.sendEmptyMessage(3);
		}
	}
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				if(isShow)
					toolbarView.setVisibility(View.VISIBLE);
				else
					toolbarView.setVisibility(View.GONE);
				break;
			}
		}
	};
}
