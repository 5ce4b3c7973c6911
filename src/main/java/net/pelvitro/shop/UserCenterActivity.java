/*
 * Shows the shop's user-center web page in a WebView, building the page URL from a member number
 * taken from whichever stored login is present. When neither a WeChat user nor a phone user is
 * stored, a background thread fetches the WeChat profile using the token passed in the intent. It
 * then registers or logs in with that profile to get a member number and signals a UI-thread
 * Handler to load the page. initWebView copies the HTTP client's cookie string into the WebView
 * and exposes a JavaScript bridge named "orange". The page URL recorded in onPageStarted limits
 * the bridge's session lookup to pages with the center page's scheme and host.
 */
package net.pelvitro.shop;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.pelvitro.shop.appcontext.SevenOrangeApp;
import net.pelvitro.shop.entity.WxEntity;
import net.pelvitro.shop.entity.WxUserinfo;
import net.pelvitro.shop.httpclient.HttpClientUtil;
import net.pelvitro.shop.ser.UserInfoService;
import net.pelvitro.shop.util.PathUtil;
import net.pelvitro.shop.util.ServiceFactory;

public class UserCenterActivity extends Activity {	
	private WebView mWebviewCenter;
	private Handler mHandle;
	private UserInfoService ser;
	private WxEntity wxEntriy;
	private WxUserinfo wUser=null;
	private OrangeDialog mSpinner;	
	private String  refeshUrl="https://api.weixin.qq.com/sns/oauth2/refresh_token?";
    private String  checkUr="https://api.weixin.qq.com/sns/auth?access_token=ACCESS_TOKEN&openid=OPENID";
    /**
     * Base URL for the profile request, passed to UserInfoService together with the access token
     * and openid.
     */
    private String  usrUrl="https://api.weixin.qq.com/sns/userinfo?";
    /**
     * Written by the login thread before it sends message 1, then read by the UI-thread handler
     * when it builds the page URL.
     */
    private String  memberNo;
    /**
     * Both fields are volatile because WebViewClient callbacks write them while JavaScript bridge
     * methods read them on a different thread.
     */
    private volatile Uri centerUri;
    private volatile String currentPageUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_userinfo_center);	
		
		mSpinner = new OrangeDialog(this);
	 	mSpinner.show();
	 	mSpinner.tvbarTitle.setText("Loading...");
	 	// Any key on the dialog, back included, tears the screen down through onBack; returning
	 	// false leaves the event to the dialog's default handling.
	 	mSpinner.setOnKeyListener(new DialogInterface.OnKeyListener() { 
	        @Override 
	        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) { 
	        	onBack();
	            return false; 
	        } 
	    }); 
	 	
	 	// Precedence is the stored WeChat user, then the phone user, and only otherwise the
	 	// network fetch below.
	 	if(SevenOrangeApp.getWxuseinfo()!=null){
	 		 String centUrl=PathUtil.getLoadUrl(this, "shopUserCenter");	 		 
	 		 // If getLoadUrl returns U and the member number is 42, this gives
	 		 // "U?did=&memberNo=42", with did always left empty.
	 		 String loadCenterUrl=centUrl+"?"+"did="+"&"+"memberNo="+SevenOrangeApp.getWxuseinfo().getMemberNo();
	 		 System.out.println("loadCenterUrl--wx----->"+loadCenterUrl);
	 		 initWebView(loadCenterUrl);
	 	}else if(SevenOrangeApp.getUserinfo() !=null){
	 		 String centUrl=PathUtil.getLoadUrl(this, "shopUserCenter");	 		 
	 		 String loadCenterUrl=centUrl+"?"+"did="+"&"+"memberNo="+SevenOrangeApp.getUserinfo().getUserPhone();
	 		 System.out.println("loadCenterUrl---user---->"+loadCenterUrl);
	 		 initWebView(loadCenterUrl);
	 	}else{
	 		System.out.println("-----------loadCentral info-------------");
	 		// This branch requires the intent to carry a serializable "wxEntriy" extra, since
	 		// getExtras() is used without a check.
	 		wxEntriy=(WxEntity)this.getIntent().getExtras().getSerializable("wxEntriy");
	 		SevenOrangeApp.setWxUserinfo(wxEntriy);	 	   
			// Created in onCreate on the main thread, so handleMessage runs on the UI thread,
			// where initWebView may touch views.
			mHandle = new Handler() {// UI thread
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:	
						String centUrl=PathUtil.getLoadUrl(UserCenterActivity.this, "shopUserCenter");
				 		String loadCenterUrl=centUrl+"?"+"did="+"&"+"memberNo="+memberNo;	
				 		System.out.println("loadCenterUrl------->"+loadCenterUrl);
						initWebView(loadCenterUrl);
						break;
					}
				}
			};
			new Thread(new Runnable() {
				@Override
				public void run() {
					ser=(UserInfoService)ServiceFactory.getService("userInfoService");
					// Both network calls run here, off the main thread. The page loads only when
					// wxLogin returns a non-null member number; otherwise the loading dialog stays
					// up.
					if(wxEntriy!=null){
						wUser=ser.getWxUserinfo(usrUrl,wxEntriy.getAccess_token(),wxEntriy.getOpenid());
						String registOrLoginUrl=PathUtil.getLoadUrl(UserCenterActivity.this,"loginwxinUrl");
						memberNo=ser.wxLogin(registOrLoginUrl,wUser.getOpenid(), wUser.getNickname(),wUser.getHeadimgurl(),
								wUser.getUnionid(), wUser.getSex(), wUser.getCity(), wUser.getProvince());							
						SevenOrangeApp.getWxuseinfo().setMemberNo(memberNo);
							if(memberNo!=null){
								mHandle.sendEmptyMessage(1);
							}
					}
				}
			}).start();
	 	}		
    }	
		
	/**
	 * Puts HttpClientUtil.cookieStr into the WebView cookie store for this URL, so page requests
	 * carry the same session as native HTTP calls. createInstance must run before
	 * getInstance().sync().
	 */
	private void  synCookies(Context context, String url){
		CookieSyncManager.createInstance(context); 
	    CookieManager cookiemanager =   CookieManager.getInstance();
	    cookiemanager.setAcceptCookie(true);
		cookiemanager.setCookie(url, HttpClientUtil.cookieStr);  
		System.out.println("HttpClientUtil.cookieStr----->"+HttpClientUtil.cookieStr);
		CookieSyncManager.getInstance().sync(); 
	}
	
	public void initWebView(String loadurl) {
		mWebviewCenter =(WebView)this.findViewById(R.id.web_user_center);		
		// Cache and history are cleared on every call, so each load starts without earlier pages.
		mWebviewCenter.clearCache(true);
		mWebviewCenter.clearHistory();
		this.mWebviewCenter.setVerticalScrollBarEnabled(false);
		this.mWebviewCenter.setHorizontalScrollBarEnabled(false);
		this.mWebviewCenter.setWebViewClient(new WeiboWebViewClient());
		this.mWebviewCenter.getSettings().setJavaScriptEnabled(true);
		this.mWebviewCenter.getSettings().setSavePassword(false);
		this.mWebviewCenter.getSettings().setSaveFormData(false);
		this.mWebviewCenter.getSettings().setSupportMultipleWindows(true);
		// Recorded before loadUrl, so isCenterPage already has its reference host when the first
		// page starts.
		this.centerUri = Uri.parse(loadurl);
		this.mWebviewCenter.addJavascriptInterface(new javaScriptListener(), "orange");
		synCookies(this,loadurl);
        this.mWebviewCenter.loadUrl(loadurl);
	}
	
	private boolean isCenterPage() {
		Uri center = centerUri;
		String page = currentPageUrl;
		if (center == null || page == null || center.getHost() == null) {
			return false;
		}
		Uri pageUri = Uri.parse(page);
		return center.getHost().equalsIgnoreCase(pageUri.getHost())
				&& center.getScheme() != null
				&& center.getScheme().equalsIgnoreCase(pageUri.getScheme());
	}
	
	class  javaScriptListener{
		public  javaScriptListener(){				
		}
		@JavascriptInterface
		public void toCenterGoLogin(final String message){
			// mHandle is only created in the WeChat login path; fall back to the main looper
			Handler handler = mHandle != null ? mHandle : new Handler(Looper.getMainLooper());
		    // Bridge methods are called off the UI thread, so starting the activity and finishing
		    // are posted to a main-looper handler.
		    handler.post(new Runnable() {
				@Override
				public void run() {
					SevenOrangeApp.wxState = 1;			
					Intent  it=new Intent(UserCenterActivity.this,LoginSchedulActivity.class);
					startActivity(it);
					System.out.println("----------centerLogin----------------");
					finish();
				}
			});
		}
		
		@JavascriptInterface
		public String  getSessionId(){	
              String sessionId;			
			// Returns null when there is no cookie string or when the current page is not on the
			// center page's origin, so other sites in the WebView get no session.
			if(HttpClientUtil.cookieStr==null || !isCenterPage()){
				sessionId=null;
				
			}else{
				 String str=HttpClientUtil.cookieStr;				
				 // Takes the value of the second ';'-separated cookie. For example, "a=1; SID=XYZ;
				 // Path=/" gives " SID=XYZ" and then "XYZ". This needs at least two segments and
				 // an '=' in the second.
				 String str2=str.split(";")[1];
				 System.out.println("str.split()[1]----->"+str2.split("=")[1]);
				 sessionId=str2.split("=")[1];
			}
			return sessionId;
		}		
	}
	
	private class WeiboWebViewClient extends WebViewClient {
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}
		
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Set first, so bridge calls from the new page are checked against its URL. The first
			// page start also closes the loading dialog.
			currentPageUrl = url;
			try {
				super.onPageStarted(view, url, favicon);			
				if (mSpinner.isShowing()){
					mSpinner.dismiss();
				}
			} catch (Exception e) {				
			}		
		}
		
		public void onPageFinished(WebView view, String url) {			
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Any certificate error cancels the load rather than showing the page.
			handler.cancel();

		}
		
	}
	
	/**
	 * mWebviewCenter is still null while the login fetch is pending, so it is checked before
	 * stopping and destroying the WebView.
	 */
	protected void onBack(){
		 try {
			 mSpinner.dismiss();
			 if (mWebviewCenter != null) {
				 mWebviewCenter.stopLoading();
				 mWebviewCenter.destroy();
			}
		  } catch (Exception e) {
		  } 
		  this.finish();	
	}	
 }
