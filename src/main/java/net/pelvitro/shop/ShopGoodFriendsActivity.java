/*
 * Shows a web page in a WebView, taking its address from the launching intent's extras or from a
 * configured default, with the current member number from SevenOrangeApp appended. onCreate does
 * the inherited setup and then calls init, which opens the loading dialog and either hands a
 * WxEntity extra to getWxToLogin or builds requestUrl and calls initWebView. When sendMessage
 * reports success, the address is rebuilt and the WebView is set up again. onActivityResult
 * reloads into mWebView directly, so initWebView must already have run. The loading dialog is
 * closed from both the progress callback and the page-finished callback.
 */
package net.pelvitro.shop;

import android.annotation.SuppressLint;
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

/**
 * Suppresses the lint warning for the JavaScript that initWebView turns on.
 */
@SuppressLint("SetJavaScriptEnabled")
public class ShopGoodFriendsActivity extends LoactionBaseActivity implements LoactionBaseActivity.toChangeListener{
	/*
	 * 数据loading
	 */
    private OrangeDialog mSpinner;
    /*
     * WebView
     */
    private WebView mWebView;
    /*
     * 请求地址
     */
    private       String requestUrl;
    /*
     * 微信实体
     */
    private WxEntity  wx = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
            setMainContentView(R.layout.activity_repast_detail);
            initControls();
            baseInit(this);
            toHinddle(false, tittleView);
            jumpType ="hoayou";
            init();
            getIntentParam(R.id.tb_category_button);
            SevenOrangeApp.detailType=1;
            // Registers this activity as the listener whose sendMessage callback rebuilds the
            // address and sets up the WebView.
            setMlistener(this);
    }

    @Override
	protected void onResume() {
		super.onResume();
	}

	/**
     * 初始化基础数据
     */
    public void init() {
    	// The dialog opens before any branch, so it is already showing when init returns early for
    	// WeChat login.
    	initLoading();
    	Bundle data=getIntent().getExtras();
        if(data!=null){
      
        	requestUrl=data.getString("scanResult");
        	if(requestUrl!=null){
        		// Adds the member parameter with the right separator: "a/b" becomes
        		// "a/b?memberNo=" and "a/b?x=1" becomes "a/b?x=1&memberNo=".
        		if(requestUrl.indexOf("?")==-1){
       			 	requestUrl = requestUrl + "?memberNo=";
       		  }else {
       			  requestUrl = requestUrl + "&memberNo=";
       		  }
       		  // When no member number is known, the parameter stays in the address with an empty
       		  // value.
       		  if(SevenOrangeApp.memeberNo != null){
              	requestUrl = requestUrl + SevenOrangeApp.memeberNo;
      		  }
        	}
        	wx=(WxEntity) data.getSerializable("wxEntriy");
        	// The WeChat path returns before any WebView setup; the page is loaded later by
        	// sendMessage.
        	if (wx != null) {
        		getWxToLogin(wx);
        		return;
			}
        	 // An acUrl extra replaces the whole scanned address, including the member parameter
        	 // added above.
        	 if(data.getString("acUrl")!=null) requestUrl=data.getString("acUrl");
             if(requestUrl!=null){
                    System.out.println("requestUrl--------->"+requestUrl);
                    initWebView();
                    return;
          	}
        }
        // 没有扫描结果和指定地址(如微信登录没有结果时)加载好友动态
        if(requestUrl==null){
            requestUrl = PathUtil.getLoadUrl(this,"shopGoodFriendsUrl");
            // The default feed address gets empty did and shopId values, then the member number.
            requestUrl = requestUrl + "?did=&shopId=&memberNo=";
            if(SevenOrangeApp.memeberNo != null){
            	requestUrl = requestUrl + SevenOrangeApp.memeberNo;
    		  }
        }
        
        System.out.println("好友动态请求地址----"+requestUrl);
        initWebView();
    }
    /**
     * 数据loading
     */
    public  void  initLoading() {
    	  // Each call makes a new dialog; mSpinner is shared with the two WebView callbacks that
    	  // dismiss it.
    	  mSpinner = new OrangeDialog(this);
          mSpinner.show();
          mSpinner.tvbarTitle.setText("Loading...");
          mSpinner.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning false lets key presses, including back, reach the dialog's default
                // handling.
                return false;
            }
          });
    }
    
    /**
     * webView初始化
     */
    public  void  initWebView(){
    	  mWebView = (WebView) findViewById(R.id.repast_webview);
    	   /*webview 基本设置*/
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
        /*javaScript 加入*/
        mWebView.addJavascriptInterface(new javaScriptListener(), "orange");
        // Cookies are synced before loadUrl, so the first request carries them.
        synCookies(this, requestUrl);
        mWebView.loadUrl(requestUrl);
    }

    /**
     * 监听返回
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press is consumed and does nothing; only repeated key events from a held
        // key reach the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
                return true;
        }
        return super.onKeyDown(keyCode, event);

    }
    class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // The dialog closes once progress reaches 55, before the page has fully loaded.
            if (newProgress >=55) {
                if (mSpinner.isShowing()) {
                    mSpinner.dismiss();
                }
            }
        }
    }
   
    

    /**
     * 页面监听器
     */
    private class WeiboWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean ret = true;
            // An address such as "sms:123" opens the messaging app with address "123", and the
            // method returns true so the WebView does not load it.
            if (url.startsWith("sms:")) {
                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                sendIntent.putExtra("address", url.replace("sms:",""));
                sendIntent.setType("vnd.android-dir/mms-sms");
                startActivity(sendIntent);
            } else {
                ret = super.shouldOverrideUrlLoading(view, url);
            }
            return ret;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Stores the address of the latest page that started loading in the inherited pageUrl
            // field.
            pageUrl = url;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Any exception from checking or dismissing the dialog is swallowed.
            try {
                if (mSpinner.isShowing()) {
                    mSpinner.dismiss();
                }
            }catch (Exception e){}

        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            // A certificate error cancels the load, so the page is not shown.
            handler.cancel();
        }
    }
    
    @Override
	public void sendMessage(int sucessCode, String urlRest) {
    	// Other codes are ignored; urlRest must already contain "?" because "&memberNo=" is
    	// appended directly.
    	if (sucessCode == SUCESS_CODE) {
    		if(null!=urlRest){
                requestUrl = urlRest +"&memberNo=" + SevenOrangeApp.memeberNo;
        	}else {
                requestUrl = PathUtil.getLoadUrl(this,"shopGoodFriendsUrl");
                requestUrl = requestUrl + "?did=&shopId=&memberNo="+ SevenOrangeApp.memeberNo;
        	}
    		System.out.println("好友圈请求地址----"+requestUrl);
    		 initWebView();
		}
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultItem) {
    	super.onActivityResult(requestCode, resultCode, resultItem);
    	  // The switch is on resultCode, not requestCode; codes 0 and 3 are handled the same way
    	  // and all others are ignored.
    	  switch (resultCode){
         case 0:
               if(resultItem!=null){
      	         requestUrl = resultItem.getExtras().getString("acUrl");
                 requestUrl = requestUrl + "&memberNo=" + SevenOrangeApp.memeberNo;
      	         // Loads into the existing WebView without calling initWebView again, so its
      	         // earlier settings and client stay in place.
      	         mWebView.loadUrl(requestUrl);
               }
               System.out.println("requestUrl---->"+requestUrl);
               break;
         case 3:
               if (null != resultItem) {
                  requestUrl = resultItem.getExtras().getString("acUrl");
                  requestUrl = requestUrl + "&memberNo=" + SevenOrangeApp.memeberNo;
                  mWebView.loadUrl(requestUrl);
             }
             System.out.println("requestUrl---->"+requestUrl);
        	 break;
       }
     }
}
