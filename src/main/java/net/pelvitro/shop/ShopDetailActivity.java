/*
 * Shows a shop or product page in a WebView. The page URL is built from intent extras and the
 * signed-in member number, or a URL given in the extras is used as is. A WeChat callback entity in
 * the extras sends the flow to getWxToLogin, and then no page is loaded here. After a successful
 * login, the base class calls sendMessage, which adds memberNo to the returned URL and reloads the
 * WebView. A loading dialog covers the page until it is mostly loaded.
 */
package net.pelvitro.shop;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.pelvitro.shop.appcontext.SevenOrangeApp;
import net.pelvitro.shop.entity.WxEntity;
import net.pelvitro.shop.util.PathUtil;

public class ShopDetailActivity extends LoactionBaseActivity implements
		LoactionBaseActivity.toChangeListener {

	private WebView mWebView;
	private OrangeDialog mSpinner;

	private WxEntity wx;

	private String requestUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMainContentView(R.layout.activity_repast_detail);
		initControls();
		baseInit(this);
		toHinddle(false, tittleView);
		jumpType = "detail";

		init();
		getIntentParam(R.id.tb_cart_button);
		setMlistener(this);

	}

	public void init() {

		initLoading();
		String currUrl;
		// SevenOrangeApp.type "play" picks a different config URL key; any other value uses the
		// shop detail URL.
		if (SevenOrangeApp.type.equals("play")) {
			currUrl = PathUtil.getLoadUrl(this, "shopHaoYouQuanUrl");
		} else {
			currUrl = PathUtil.getLoadUrl(this, "shopDetailUrl");
		}
		toHinddle(false, toolbarView);
		Bundle b = getIntent().getExtras();
		if (b == null)
			b = new Bundle();
		// 判断微信回调

		if (b != null) {
			wx = (WxEntity) b.getSerializable("wxEntriy");
			if (wx != null) {
				getWxToLogin(wx);
				return;
			}
		}
		// These fields are declared in the base activity.
		shopid = b.getString("businessId");
		clientCode = b.getString("clientCode");
		productid = b.getString("productId");
		activityId = b.getString("activityId");

		StringBuilder loadUrl = new StringBuilder();
		// A non-empty "scucssurl" extra replaces the built URL completely. If the extra is present
		// but empty, the URL stays empty apart from a possible memberNo part.
		if (b.getString("scucssurl")!=null) {
			if (!b.getString("scucssurl").equals("")) {
				currUrl = b.getString("scucssurl");
				loadUrl.append(currUrl);
			}
		} else {
			// The configured URL is followed straight by "did=", so it must already end in a query
			// separator. For example, base + "did=C&productId=P&shopId=S" + "&memberNo=M".
			loadUrl.append(currUrl);
			if (clientCode == null) {
				loadUrl.append("did=");
			} else {
				loadUrl.append("did=" + clientCode);
			}
			if (productid != null)
				loadUrl.append("&productId=" + productid);
			if (activityId != null) {
				loadUrl.append("&activityId=" + activityId);
			}
			loadUrl.append("&shopId=" + shopid);
		}
		
		if (SevenOrangeApp.memeberNo != null) {
			loadUrl.append("&memberNo=" + SevenOrangeApp.memeberNo);
		}

		requestUrl = loadUrl.toString();
		System.out.println("shopDetailUrl-------------->" + requestUrl);

		initWebView();

	}

	/**
	 * Shows the loading dialog before the URL is built; the WebView callbacks dismiss it. The key
	 * listener returns false, so key presses get the dialog's default handling.
	 */
	public void initLoading() {
		mSpinner = new OrangeDialog(this);
		mSpinner.show();
		mSpinner.tvbarTitle.setText("Loading...");
		mSpinner.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				return false;
			}
		});
	}

	public void initWebView() {
		mWebView = (WebView) findViewById(R.id.repast_webview);
		// Clearing cache and history on every call means a reload from sendMessage fetches the
		// page again and Back does not return to the page before login.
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
		// Page scripts can call the methods of javaScriptListener under the global name "orange".
		mWebView.addJavascriptInterface(new javaScriptListener(), "orange");

		// Cookies for the URL are synced before loadUrl so that the first request carries them.
		synCookies(this, requestUrl);
		mWebView.loadUrl(requestUrl);
	}

	class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// Hides the dialog when progress reaches 55 of 100, before onPageFinished; the
			// isShowing check keeps later progress events from dismissing it again.
			if (newProgress >= 55 && mSpinner.isShowing()) {
				mSpinner.dismiss();
			}
		}
	}

	private class WeiboWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean handled;
			// An "sms:" link opens the SMS composer, with the rest of the link as the address (for
			// example "sms:123" gives "123"); all other URLs keep the default WebView handling.
			if (url.startsWith("sms:")) {
				Intent sendIntent = new Intent(Intent.ACTION_VIEW);
				sendIntent.putExtra("address", url.replace("sms:", ""));
				sendIntent.setType("vnd.android-dir/mms-sms");
				startActivity(sendIntent);
				handled = true;
			} else {
				handled = super.shouldOverrideUrlLoading(view, url);
			}
			return handled;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Records the page that is loading in a base-class field.
			pageUrl = url;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Any exception thrown while dismissing the dialog is caught and ignored.
			try {
				if (mSpinner.isShowing()) {
					mSpinner.dismiss();
				}
			} catch (Exception e) {

			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {

			// Cancelling stops the load of any page whose certificate fails.
			handler.cancel();
		}

	}
	
	@Override
	public void sendMessage(int sucessCode,final String urlRest) {
		// Acts only when the login result equals SUCESS_CODE; "&" or "?" is chosen by whether the
		// URL already has a query. For example, "/a?x=1" becomes "/a?x=1&memberNo=M" and "/a"
		// becomes "/a?memberNo=M".
		if (sucessCode == SUCESS_CODE) {
			if (urlRest.indexOf("?")!=-1) {
				requestUrl = urlRest + "&memberNo=" + SevenOrangeApp.memeberNo;
			} else {
				requestUrl = urlRest + "?memberNo=" + SevenOrangeApp.memeberNo;
			}
			initWebView();
			
		}
		
	}

}
