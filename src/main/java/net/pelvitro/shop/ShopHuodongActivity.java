/*
 * Shows an activity page in a WebView, taking its address from the launching intent's extras or
 * from a configured default, with the member number from SevenOrangeApp appended. onCreate loads
 * the saved user, does the inherited setup and calls init. It opens the loading dialog only
 * afterwards, and only when SevenOrangeApp.firstApp is false, so both WebView callbacks check
 * mSpinner for null. WeChat login goes through getWxToLogin from init and again from onResume
 * whenever SevenOrangeApp.wxEntity is set, and a successful sendMessage then builds the address
 * and sets up the WebView. onActivityResult reloads into mWebView directly, so initWebView must
 * already have run.
 */
package net.pelvitro.shop;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.pelvitro.shop.appcontext.SevenOrangeApp;
import net.pelvitro.shop.entity.WxEntity;
import net.pelvitro.shop.util.PathUtil;

@SuppressLint("SetJavaScriptEnabled")
public class ShopHuodongActivity extends LoactionBaseActivity implements LoactionBaseActivity.toChangeListener{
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
       getSavedUser();
       baseInit(this);
       // Sets the shared WeChat state to 3 after init has run.
       toHinddle(false, tittleView);
       jumpType ="huodong";
       init();
       getIntentParam(R.id.tb_home_button);
       setMlistener(this);
       SevenOrangeApp.wxState=3;
       // On the app's first launch no dialog is created, so mSpinner stays null.
       if(!SevenOrangeApp.firstApp){
    	   initLoading();
       }	
    }
	
   /**
     * 初始化
     */
    public void init() {
    	Bundle data=getIntent().getExtras();
        if(data!=null){
       	 requestUrl=data.getString("scanResult");
         if(requestUrl!=null){
        	 // Same separator rule as the friends page: "a/b" becomes "a/b?memberNo=" and
        	 // "a/b?x=1" becomes "a/b?x=1&memberNo=", but the member number is added further down.
        	 if(requestUrl.indexOf("?")==-1){
       			 	requestUrl = requestUrl + "?memberNo=";
       		  }else {
       			  requestUrl = requestUrl + "&memberNo=";
       		  }
         }
         	wx=(WxEntity) data.getSerializable("wxEntriy");
    		// The WeChat path returns before requestUrl is loaded; sendMessage sets up the WebView
    		// later.
    		if (wx != null) {
    			getWxToLogin(wx);
    			return;
			}
         	 // An acUrl extra replaces the scanned address, and unlike the friends page it still
         	 // gets the member number appended below.
         	 if(data.getString("acUrl")!=null) requestUrl=data.getString("acUrl");
             if(requestUrl!=null){
                if(SevenOrangeApp.memeberNo != null){
               	 requestUrl = requestUrl + SevenOrangeApp.memeberNo;
                 System.out.println("requestUrl----->"+requestUrl);
        	     }
           	    // Addresses passed in by the intent are shown with the inherited toolbar hidden.
           	    toolbarView.setVisibility(View.GONE);
                initWebView();
                return;
           	}
        }else{
            // Only when there are no extras at all: the default activity address, with empty did
            // and shopId.
            String activityUrl = PathUtil.getLoadUrl(this,"shopFanJuUrl");
            activityUrl = activityUrl + "?did=&shopId=&memberNo=";
        	requestUrl=activityUrl;
        }
     
        // Appends the member number to the default address; when none is known, the parameter
        // stays empty.
        if(SevenOrangeApp.memeberNo != null){
          	requestUrl = requestUrl + SevenOrangeApp.memeberNo;
	     }
        
        System.out.println("活动地址---------->" + requestUrl);
      	initWebView();
    }
    
    /**
     * 加载动画
     */
    public  void  initLoading() {
    	// The dialog is shared with the two WebView callbacks, which dismiss it.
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
    
    @Override
    public void sendMessage(int sucessCode, String urlRest) {
    	// Other codes are ignored; urlRest must already contain "?" because "&memberNo=" is
    	// appended directly.
    	if (sucessCode == SUCESS_CODE) {
    		if(null!=urlRest){
                requestUrl = urlRest +"&memberNo=" + SevenOrangeApp.memeberNo;
        	}else {
        		requestUrl = PathUtil.getLoadUrl(this,"shopFanJuUrl");
           	    requestUrl = requestUrl + "?did=&shopId=&memberNo="+ SevenOrangeApp.memeberNo;
        	}
    		System.out.println("活动请求地址---wx-"+requestUrl);
    		// 微信登录进来时init没有初始化WebView
    		initWebView();
		}
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultItem) {
        super.onActivityResult(requestCode, resultCode, resultItem);
        // The switch is on resultCode, not requestCode; codes 0 and 3 are handled the same way and
        // all others are ignored.
        switch (resultCode){
                case 0:
                      if(resultItem!=null){
                 	         requestUrl = resultItem.getExtras().getString("acUrl");
                                requestUrl = requestUrl + "&memberNo=" + SevenOrangeApp.memeberNo;
                 	         mWebView.loadUrl(requestUrl);
                      }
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
    
    
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first one after onCreate, so a stored WxEntity
		// starts the WeChat login again each time.
		if (null != SevenOrangeApp.wxEntity) {
			wx = SevenOrangeApp.wxEntity;
			getWxToLogin(wx);
		}

	}

    /**
     * 监听刷新
     */
    class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // The null check covers first launch, when no dialog was created; the dialog closes
            // once progress reaches 55.
            if (newProgress >=55  && mSpinner!= null) {
                mSpinner.dismiss();
            }
        }
    }
    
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
            // Any exception from dismissing the dialog is swallowed.
            try {
                if (mSpinner != null) {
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
}
