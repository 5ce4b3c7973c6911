/*
 * Base activity that gives the screens built on it a shared frame: a title bar, a five-tab bottom
 * toolbar and a content slot. It also handles location, sharing to WeChat and WebView page
 * callbacks for those screens. Location fixes come from the Baidu LocationClient, which is rebuilt
 * and restarted whenever a connectivity broadcast reports an active network. Each fix updates the
 * header city and the city and coordinate fields of SevenOrangeApp. Page callbacks arrive in the
 * inner javaScriptListener off the UI thread and reach the views through the handler, which also
 * builds and shows the share popup. WeChat login runs on a worker thread and stores the member
 * number encrypted under a time-based key, and getSavedUser reverses that on a later start.
 */
package net.pelvitro.shop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;

import net.pelvitro.shop.appcontext.SevenOrangeApp;
import net.pelvitro.shop.entity.WxEntity;
import net.pelvitro.shop.entity.WxUserinfo;
import net.pelvitro.shop.httpclient.HttpClientUtil;
import net.pelvitro.shop.ser.UserInfoService;
import net.pelvitro.shop.util.AppManager;
import net.pelvitro.shop.util.AsyncImageLoader;
import net.pelvitro.shop.util.DateHandler;
import net.pelvitro.shop.util.EncryptUtil;
import net.pelvitro.shop.util.PathUtil;
import net.pelvitro.shop.util.ServiceFactory;
import net.pelvitro.shop.util.WXShare;
import net.pelvitro.shop.util.htInitResourcesUtil;

/**
 * Implements BDLocationListener so that initLocationClient can register the activity itself, which
 * makes onReceiveLocation and onReceivePoi the receivers of every fix.
 */
public class LoactionBaseActivity extends Activity implements
        BDLocationListener {

    public static final String NETSTATECHANGEACTION = "android.net.conn.CONNECTIVITY_CHANGE"; // 网络状态改变广播
    /**
     * Passed as the first argument to toChangeListener.sendMessage once a WeChat login returns a
     * member number.
     */
    public static final int SUCESS_CODE = 1;
    public BaiduMap mMapview = null;
    public LocationClient mLocationClient = null;

    private PopupWindow sharePopup;// 分享弹框

    public TextView img_look; // 扫一扫
    public TextView CurrentCity_text; // 当前城市编号文本
    private LinearLayout homeButton = null;
    private LinearLayout searchButton = null;
    private LinearLayout diancaiButton = null;
    private LinearLayout categoryButton = null;
    private LinearLayout cartButton = null;
    private ImageView homeBtnImg = null;
    private ImageView categoryBtnImg = null;
    private ImageView searchBtnImg = null;
    private ImageView cartBtnImg = null;

    private ImageView diancaiImg = null;
    private TextView homeBtnTxt = null;
    private TextView categoryBtnTxt = null;
    private TextView searchBtnTxt = null;
    private TextView cartBtnTxt = null;
    private TextView diancaiTxt = null;
    private TextView locationTxt = null;

    private View.OnClickListener onToolbarButtonClicked = new ToolbarButtonClickListener();
    private OnLocationTxtClick onLocationTxtClick = new OnLocationTxtClick();
    public SharedPreferences sp;
    // 跳转类型
    public String jumpType = "me";
    // 店铺ID
    public String shopid;
    // 商品ID
    public String productid;
    // 渠道号
    public String clientCode;
    // 活动ID
    public String activityId;

    // 分享的信息
    public String shopInfo;
    // 分享的图片,转化为bitmap形式后为
    public String shopPic;
    // 分享的链接
    public String shopUrl;
    // 标题
    public String shopTittle;
    // 分享到微信的bitmap
    public Bitmap wxshareBitmap;
    /**
     * The Handler is created while the activity is constructed, so it is bound to the main looper.
     * Worker threads and JavaScript bridge calls post here so that view changes run on the UI
     * thread.
     */
    final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Codes 1 and 2 come from toHidToolBar, and codes 3 and 4 come from the share-image
            // download started by shareInfo.
            switch (msg.what) {
                case 1:
                    toolbarView.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    toolbarView.setVisibility(View.GONE);
                    break;
                case 3:// 判断bitmap是否为空在显示popwindow
                    initPop();
                    // On a "detail" page the popup is only built here; it is shown later when the
                    // page calls toShare.
                    if (!jumpType.equals("detail")) {
                        sharePopupShow(R.id.shop_detail_layout);
                    }
                    break;
                case 4:
                    // A failed image download only logs, so no popup is built for that share.
                    System.out.println("分享失败");
                    break;

                default:
                    break;
            }
        }
    };

    // 底bar
    public View toolbarView;
    public View tittleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws when the
        // feature is requested.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏title
        // The repast_tittle layout supplies the title bar, the toolbar and the main_content
        // container that setMainContentView and initControls look up.
        setContentView(R.layout.repast_tittle);
        // Mode 0 is MODE_PRIVATE. This file is where saveVale, getSavedUser and onReceiveLocation
        // keep the login and city values.
        sp = getSharedPreferences("userInfo.ini", 0);
    }

    /**
     * 注册广播
     */
    public void toRegist() {
        // Listens only for connectivity changes; BroadcastBaseReceiver reacts by restarting
        // location once a network is active.
        IntentFilter lockfilter = new IntentFilter();
        lockfilter.addAction(NETSTATECHANGEACTION);
        registerReceiver(BroadcastBaseReceiver, lockfilter);
    }

    /**
     * Receives the login result from getWxToLogin. It must be set through setMlistener before a
     * WeChat login succeeds, because the posted callback calls it without a null check.
     */
    private toChangeListener mlistener;

    public void setMlistener(toChangeListener mlistener) {
        this.mlistener = mlistener;
    }

    /**
     * sendMessage gets SUCESS_CODE and the URL saved in SevenOrangeApp.restUrl, so the caller can
     * reload the page the user was on.
     */
    public interface toChangeListener {
        public void sendMessage(int sucessCode, String urlRest);
    }

    /**
     * 添加布局
     * @param layoutResId
     */
    public void setMainContentView(Integer layoutResId) {
        // main_content exists only after onCreate has set the repast_tittle layout, so this must
        // be called after super.onCreate.
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.main_content);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent drops the root's own layout parameters, which is why
        // relParam makes the child fill the container.
        View view = inflater.inflate(layoutResId, null);
        LinearLayout.LayoutParams relParam = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        linearLayout.addView(view, relParam);
    }

    /**
     * baseactivity的初始化
     */
    public void baseInit(LoactionBaseActivity ac) {
        // Hands the activity to AppManager.addActivity; callers pass their own instance.
        AppManager.getAppManager().addActivity(ac);
    }

    /**
     * 初始化控件
     */
    public void initControls() {
        // CurrentCity_text and locationTxt below both point to header_area. setHeadTxt and the
        // location click listener therefore act on the same TextView.
        CurrentCity_text = (TextView) findViewById(R.id.header_area);
        img_look = (TextView) findViewById(R.id.main_look);
        img_look.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the scan screen with type 1. CLEAR_TOP lets an existing instance of that
                // screen be reused.
                Intent it = new Intent(LoactionBaseActivity.this,
                        MipcaActivityCapture.class);
                it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle b = new Bundle();
                b.putInt("type", 1);
                it.putExtras(b);
                startActivity(it);
            }
        });
        homeButton = (LinearLayout) findViewById(R.id.tb_home_button);
        homeBtnImg = (ImageView) findViewById(R.id.tb_home_btn_img);
        homeBtnTxt = (TextView) findViewById(R.id.tb_home_btn_txt);

        searchButton = (LinearLayout) findViewById(R.id.tb_search_button);
        searchBtnImg = (ImageView) findViewById(R.id.tb_search_btn_img);
        searchBtnTxt = (TextView) findViewById(R.id.tb_search_btn_txt);

        categoryButton = (LinearLayout) findViewById(R.id.tb_category_button);
        categoryBtnImg = (ImageView) findViewById(R.id.tb_category_btn_img);
        categoryBtnTxt = (TextView) findViewById(R.id.tb_category_btn_txt);

        cartButton = (LinearLayout) findViewById(R.id.tb_cart_button);
        cartBtnImg = (ImageView) findViewById(R.id.tb_cart_btn_img);
        cartBtnTxt = (TextView) findViewById(R.id.tb_cart_btn_txt);

        diancaiButton = (LinearLayout) findViewById(R.id.tb_diancai);
        diancaiImg = (ImageView) findViewById(R.id.tb_diancai_img);
        diancaiTxt = (TextView) findViewById(R.id.tb_diancai_txt);

        locationTxt = (TextView) findViewById(R.id.header_area);

        // All five tabs share one listener, which branches on the clicked view's id.
        homeButton.setOnClickListener(onToolbarButtonClicked);
        searchButton.setOnClickListener(onToolbarButtonClicked);
        categoryButton.setOnClickListener(onToolbarButtonClicked);
        cartButton.setOnClickListener(onToolbarButtonClicked);
        diancaiButton.setOnClickListener(onToolbarButtonClicked);

        locationTxt.setOnClickListener(onLocationTxtClick);

        tittleView = findViewById(R.id.main_title_bar);
        // toolbarView is null until this line runs, so handler codes 1 and 2 need initControls to
        // have been called first.
        toolbarView = findViewById(R.id.main_tool_bars);
    }

    /**
     * 选择定位城市
     *
     */
    class OnLocationTxtClick implements OnClickListener {
        @Override
        public void onClick(View v) {

        }
    }

    // 显示或隐藏指定的view
    public void toHinddle(boolean isShow, View v) {
        // Hidden views use GONE rather than INVISIBLE, so they give up their layout space.
        if (isShow) {
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.GONE);
        }
    }

    /**
     * 底部bar的点击事件
     *
     */
    class ToolbarButtonClickListener implements OnClickListener {
        private Intent intent = null;

        @Override
        public void onClick(View v) {

            // Each tab except search records a wxState value in SevenOrangeApp, starts its screen
            // and finishes this one. As a result only one tabbed screen stays on the back stack.
            if (v.getId() == R.id.tb_home_button) {
                SevenOrangeApp.wxState = 3;
                Intent i = new Intent(LoactionBaseActivity.this,
                        ShopHuodongActivity.class);
                startActivity(i);
                finish();
            } else if (v.getId() == R.id.tb_category_button) {
                SevenOrangeApp.wxState = 5;
                // Highlights and disables the category tab just before leaving.
                getIntentParam(R.id.tb_category_button);
                Intent i = new Intent(LoactionBaseActivity.this,
                        ShopGoodFriendsActivity.class);
                startActivity(i);
                finish();
            } else if (v.getId() == R.id.tb_search_button) {
                // The search tab leaves wxState unchanged and passes type "normal" to
                // RepastMainActivity.
                Intent it = new Intent(LoactionBaseActivity.this,
                        RepastMainActivity.class);
                Bundle b = new Bundle();
                b.putString("type", "normal");
                it.putExtras(b);
                startActivity(it);
                finish();
            } else if (v.getId() == R.id.tb_diancai) {
                SevenOrangeApp.wxState = 4;
                Intent it = new Intent(LoactionBaseActivity.this,
                        ShopJiZhangActivity.class);
                startActivity(it);
                finish();

            } else if (v.getId() == R.id.tb_cart_button) {
                SevenOrangeApp.wxState = 1;
                // A non-null memeberNo counts as logged in, which opens the user center. Otherwise
                // the login screen opens, and this screen finishes either way.
                if (SevenOrangeApp.memeberNo != null) {
                    jumptoCenter();
                } else {
                    jumptoLogin();
                }
                finish();
            }
        }
    }

    // 百度定位回调函数
    @Override
    public void onReceiveLocation(BDLocation location) {
        // With no fix at all, the header falls back to a fixed default city, and neither the
        // coordinates nor the saved city change.
        if (location == null)
            setHeadTxt("深圳");
        else {
            String cityName = location.getCity(); // 获取城市名
            // Fixes with a null or empty city name leave the header, the city fields and the
            // coordinates untouched.
            if (cityName != null && !"".equals(cityName)) {
                // The city name is cut at 市: "深圳市" has 市 at index 2 and gives "深圳". A name without
                // 市 keeps the old header text, but the lookup below still runs with the full name.
                int index = cityName.indexOf("市");
                String cityLabel = "";
                if (index != -1) {
                    cityLabel = cityName.substring(0, index);
                    setHeadTxt(cityLabel);
                }
                // 根据中文城市名查询城市数据
                htInitResourcesUtil util = new htInitResourcesUtil(this);
                // The city data row is looked up by name; element 3 and element 0 of the row are
                // copied below.
                String cityDate[] = util.getCityDataByName(
                        index != -1 ? cityLabel : cityName, 0);
                if (cityDate != null) {
                    // Only the first successful lookup seeds the city fields and preferences.
                    // Later fixes keep the city chosen before, while the coordinates below update
                    // on every fix.
                    if (SevenOrangeApp.cityThreeSign == null) {
                        SevenOrangeApp.cityThreeSign = cityDate[3];
                        SevenOrangeApp.currentCityThreeSign = cityDate[3];
                        SevenOrangeApp.currentCityname = cityDate[0];
                        SharedPreferences.Editor dt = sp.edit();
                        dt.putString("CitySignThreeCode", cityDate[3]);
                        dt.putString("currentCityname", cityDate[0]);
                        dt.commit();
                    }
                }
                // The coordinates are stored as strings in the coordinate type set in
                // initLocationClient.
                String latitude = String.valueOf(location.getLatitude());
                String longtitude = String.valueOf(location.getLongitude());
                SevenOrangeApp.lgt = longtitude;
                SevenOrangeApp.lat = latitude;
                System.out.println("当前城市----------》"
                        + SevenOrangeApp.currentCityThreeSign);
            }
        }
    }

    @Override
    public void onReceivePoi(BDLocation arg0) {

    }

    public String[] getCurrentCity(String currentCityName) {
        return null;
    }

    /**
     * 设置标题栏上的城市名
     */
    public void setHeadTxt(String cityName) {
        // The null check lets location callbacks that arrive before initControls pass without
        // touching the header.
        if (CurrentCity_text != null)
            CurrentCity_text.setText(cityName);
    }

    /**
     * 根据radio进行切换
     *
     * @param selectedIds
     */
    public void getIntentParam(int selectedIds) {

        // Marks the given tab as the current one by swapping its icon, text color and background.
        // It also disables the tab so it can't restart its own screen, and it needs initControls
        // to have run.
        if (selectedIds == R.id.tb_home_button) {
            homeBtnImg.setImageResource(R.drawable.hd);
            homeBtnTxt
                    .setTextColor(this.getResources()
                            .getColor(R.color.click_text));
            homeButton
                    .setBackgroundColor(this.getResources().getColor(
                            R.color.click_item));
            homeButton.setEnabled(false);
        } else if (selectedIds == R.id.tb_category_button) {
            categoryBtnImg.setImageResource(R.drawable.findsed);
            categoryBtnTxt.setTextColor(this.getResources().getColor(
                    R.color.click_text));
            categoryButton.setBackgroundColor(this.getResources().getColor(
                    R.color.click_item));
            categoryButton.setEnabled(false);
        } else if (selectedIds == R.id.tb_cart_button) {
            cartBtnImg.setImageResource(R.drawable.btnusericonselected);
            cartBtnTxt.setTextColor(this.getResources().getColor(
                    R.color.click_text));
            cartButton.setBackgroundColor(this.getResources().getColor(
                    R.color.click_item));
            cartButton.setEnabled(false);
        } else if (selectedIds == R.id.tb_search_button) {
            searchBtnImg.setImageResource(R.drawable.cangtinged);
            searchBtnTxt.setTextColor(this.getResources().getColor(
                    R.color.click_text));
            searchButton.setBackgroundColor(this.getResources().getColor(
                    R.color.click_item));
            searchButton.setEnabled(false);
        } else if (selectedIds == R.id.tb_diancai) {
            diancaiImg.setImageResource(R.drawable.tallyed);
            diancaiTxt.setTextColor(this.getResources().getColor(
                    R.color.click_text));
            diancaiButton.setBackgroundColor(this.getResources().getColor(
                    R.color.click_item));
            diancaiButton.setEnabled(false);
        }
    }

    // 跳转到登录页面
    public void jumptoLogin() {
        // Only starts the login screen; the toolbar cart branch calls finish itself.
        Intent intent = new Intent(this, ShopLoginActivity.class);
        startActivity(intent);
    }

    // 跳转到个人中心
    public void jumptoCenter() {
        Intent i = new Intent(this, ShopUserCenterActivity.class);
        startActivity(i);
    }

    /**
     * 初始化分享popup
     *
     */
    public void initPop() {

        // A new popup is built each time, replacing any earlier one, so sharePopupShow always
        // works on the latest share data.
        LayoutInflater inflater = getLayoutInflater();
        View mpopView = inflater.inflate(R.layout.pop_share_shop, null);
        sharePopup = new PopupWindow(mpopView, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // Focusable lets the popup take key events while it is shown.
        sharePopup.setFocusable(true);
        // 绑定取消按钮
        Button btnclose = (Button) mpopView.findViewById(R.id.space_head_no);
        btnclose.setText(R.string.exit_no);
        btnclose.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                sharePopup.dismiss();
            }
        });
        // 分享标题
        TextView title = (TextView) mpopView
                .findViewById(R.id.tvpopup_head_text);
        title.setText("分享标题");
        // 微信朋友
        TextView tvshare_wx_friends = (TextView) mpopView
                .findViewById(R.id.tvShop_share_wx_friends);
        // Sends to a single chat (false) and resets wxState to 0 before closing the popup.
        tvshare_wx_friends.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 会话
                sendReq(false);
                // 首页
                SevenOrangeApp.wxState = 0;
                sharePopup.dismiss();
            }
        });
        // 微信朋友圈
        TextView tvshare_wx_circle_friends = (TextView) mpopView
                .findViewById(R.id.tvShop_share_wx_circle_friends);
        tvshare_wx_circle_friends.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A timeline share first checks that the installed WeChat supports timeline
                // sharing. If it doesn't, a toast appears and the popup stays open.
                if (net.pelvitro.shop.util.WXShare
                        .isTimelineCb(LoactionBaseActivity.this)) {
                    // 朋友圈 true
                    sendReq(true);
                    // 首页
                    SevenOrangeApp.wxState = 0;
                    sharePopup.dismiss();
                } else {
                    Toast.makeText(
                            LoactionBaseActivity.this,
                            LoactionBaseActivity.this.getResources().getString(
                                    R.string.no_wx_f), Toast.LENGTH_LONG)
                            .show();
                }
            }
        });
    }

    /**
     * 发送到微信
     *
     */
    public void sendReq(Boolean isScene) {

        try {
            if (WXShare.isWx(this)) {
                StringBuilder text = new StringBuilder();
                // Info of 9 characters or more, such as "Fresh tea", gets two trailing spaces.
                // Shorter info, such as "Tea", gets a line break instead.
                if (shopInfo.length() >= 9) {
                    text.append(this.shopInfo + "  ");
                } else {
                    text.append(this.shopInfo + "\r\n");
                }
                String titel = this.shopTittle;
                // A timeline share uses the app name as the title, while a chat share keeps
                // shopTittle.
                if (isScene == true) {
                    titel = this.getResources().getString(R.string.app_name);
                }
                System.out.println("分享的信息为---" + text);
                // The link goes through the static WXShare.url, so it has to be set before
                // sendReqImage reads it.
                net.pelvitro.shop.util.WXShare.url = this.shopUrl;
                // A mutable ARGB_8888 copy of the downloaded bitmap is sent.
                net.pelvitro.shop.util.WXShare.sendReqImage(this, titel,
                        text.toString(), wxshareBitmap.copy(
                                Bitmap.Config.ARGB_8888, true), isScene);
            } else {
                // 提示下载微信
                Toast.makeText(this,
                        getResources().getString(R.string.no_wx),
                        Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Any exception thrown above, including from a null shopInfo or wxshareBitmap, ends
            // here with a toast and nothing is sent.
            Toast.makeText(this,
                    getResources().getString(R.string.share_same_neirong),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * js接口类
     *
     */
    class javaScriptListener {
        /**
         * Its methods are called by the page from the JavaScript bridge thread. They only write
         * fields or post to the handler, except the ones that start activities directly.
         */
        public javaScriptListener() {
        }

        // 退出当前页
        @JavascriptInterface
        public void toBack() {
            LoactionBaseActivity.this.finish();
        }

        // 分享
        @JavascriptInterface
        public void shareInfo(String mShopMess, String mShopUrl,
                              String mShopPic, String mShopTittle) {
            // The fields are set before the download thread starts, so sendReq later reads the
            // same share data.
            shopInfo = mShopMess;
            shopPic = mShopPic;
            shopUrl = mShopUrl;
            shopTittle = mShopTittle;
            // The image is fetched on a new thread. Code 3 then builds the popup on the main
            // thread, and code 4 logs a failure.
            new Thread() {
                @Override
                public void run() {
                    wxshareBitmap = AsyncImageLoader.getBitmap(shopPic,
                            LoactionBaseActivity.this);
                    if (wxshareBitmap != null) {
                        handler.sendEmptyMessage(3);
                    } else {
                        handler.sendEmptyMessage(4);
                    }
                }
            }.start();

        }

        @JavascriptInterface
        public void logout() {
        }

        // 取版本号
        @JavascriptInterface
        public String getVersion() {
            // Reports the versionName string resource to the page.
            return getResources().getString(R.string.versionName);
        }



        // 启动登录页面
        @JavascriptInterface
        public void clickOnAndroidAlert(String requestUrl) {
            Intent i = new Intent(LoactionBaseActivity.this,
                    ShopLoginActivity.class);
            Bundle b = new Bundle();
            // jumpType is always passed. Only a "detail" page also stores the return URL, sets
            // wxState 2 and adds the shop and channel ids so login can return to that page.
            b.putString("jumpeType", jumpType);
            if (jumpType.equals("detail")) {
                SevenOrangeApp.restUrl = requestUrl;
                SevenOrangeApp.wxState = 2;
                b.putString("scucssurl", requestUrl);
                b.putString("businessId", shopid);
                b.putString("clientCode", clientCode);
            }
            i.putExtras(b);
            startActivity(i);
        }

        // 拨打电话
        @JavascriptInterface
        public void phone(String phone) {
            // Hyphens are removed, so "0755-1234" dials "07551234". ACTION_DIAL only opens the
            // dialer with the number filled in.
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
                    + phone.replace("-", ""))));
        }

        @JavascriptInterface
        public void call(String tel) {
        }

        @JavascriptInterface
        public void toCenterGoLogin(String loginInfo) {
        }

        @JavascriptInterface
        public void ContinueBook() {
        }

        @JavascriptInterface
        public void seeBook(String orderNo) {
        }

        // 朋友页面
        @JavascriptInterface
        public void postAMessage(String acId, String acName,
                                 String jumpSuccessUrl, String loginCancelUrl) {
            // restUrl is set to the cancel URL in both branches, before the login state is
            // checked.
            Bundle b = new Bundle();
            SevenOrangeApp.restUrl = loginCancelUrl;
            // A logged-out user goes to login with jumpeType "friends" and request code 3. A
            // logged-in user goes straight to FriendsActivity with request code 0, and both
            // receive the same four extras.
            if (SevenOrangeApp.memeberNo == null) {
                Intent i = new Intent(LoactionBaseActivity.this,
                        ShopLoginActivity.class);
                b.putString("jumpeType", "friends");
                // 1.activity id
                b.putString("acId", acId);
                // 2.activity name
                b.putString("acName", acName);
                // 3.取消登录时的回调标记
                b.putString("backUrl", loginCancelUrl);
                // 4.登录成功后的跳转页面
                b.putString("acUrl", jumpSuccessUrl);
                i.putExtras(b);
                startActivityForResult(i, 3);
            } else {
                Intent i = new Intent(LoactionBaseActivity.this,
                        FriendsActivity.class);

                // 1.activity id
                b.putString("acId", acId);
                // 2.activity name
                b.putString("acName", acName);
                // 3.登录跳转页面
                b.putString("acUrl", jumpSuccessUrl);
                // 4.取消登录默认回调标记
                b.putString("backUrl", loginCancelUrl);
                i.putExtras(b);
                startActivityForResult(i, 0);
            }
        }

        // 得到交互对象sessionid
        @JavascriptInterface
        public String getSessionId() {
            // 只给本站的页面
            if (HttpClientUtil.cookieStr == null || !isOwnPage())
                return null;
            else
                return HttpClientUtil.cookieStr.split(";")[1].split("=")[1];
        }

        // 通过页面获取标题
        @JavascriptInterface
        public String getTittle() {
            return null;
        }

        // 显示或隐藏底部bar
        @JavascriptInterface
        public void toHidToolBar(boolean misShow) {
            // Code 1 shows the toolbar and code 2 hides it, through the handler because views
            // can't be changed from the bridge thread.
            if (misShow) {
                handler.sendEmptyMessage(1);
            } else {
                handler.sendEmptyMessage(2);
            }

        }

        @JavascriptInterface
        public void toShare() {
            // wxState 2 is set before the popup is shown. The popup only appears if an earlier
            // image download already reached initPop.
            SevenOrangeApp.wxState = 2;
            // js接口不在主线程上，弹框要回到主线程显示
            handler.post(new Runnable() {
                @Override
                public void run() {
                    sharePopupShow(R.id.shop_detail_layout);
                }
            });
        }
    }

    public void sharePopupShow(int id) {
        // Does nothing until initPop has run. Otherwise each call toggles the popup, so a second
        // call closes it.
        if (sharePopup != null) {
            if (!sharePopup.isShowing()) {
                // 显示窗口
                sharePopup.setAnimationStyle(R.style.IconMenus);
                // The view with the given id anchors the popup, which sits at the bottom edge with
                // no offset.
                sharePopup.showAtLocation((View) findViewById(id), Gravity.BOTTOM, 0,
                        0);
            } else {
                sharePopup.dismiss();
            }
        }

    }

    // 当前页面的地址，页面开始加载时记下(js接口在其它线程上读取)
    public volatile String pageUrl;

    /**
     * 当前页面是否在本站：与登录地址同一主机和协议
     */
    public boolean isOwnPage() {
        // isOwnPage lets getSessionId hand the session only to pages on the login address. Host
        // and scheme are compared case-insensitively, so the same host in different letter case
        // matches, but the same host over http doesn't match an https login address. A null
        // pageUrl returns false.
        Uri site = Uri.parse(PathUtil.getLoadUrl(this, "loginURL"));
        Uri page = pageUrl == null ? null : Uri.parse(pageUrl);
        return page != null && site.getHost().equalsIgnoreCase(page.getHost())
                && site.getScheme().equalsIgnoreCase(page.getScheme());
    }

    /**
     * 同步cookie
     * @param context
     * @param url
     */
    public void synCookies(Context context, String url) {
        // CookieSyncManager.createInstance must run before getInstance below. The HttpClient
        // cookie string is written for url so WebView requests carry the same session, and sync
        // flushes it.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(url, HttpClientUtil.cookieStr);// cookies是在HttpClient中获得的cookie
        CookieSyncManager.getInstance().sync();
    }

    /**
     * 注册广播状态
     *
     */
    BroadcastReceiver BroadcastBaseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, android.content.Intent intent) {
            // 网络改变广播
            if (NETSTATECHANGEACTION.equals(intent.getAction())) {
                // A null active network means no connection, and then nothing happens. Any other
                // change rebuilds the client and starts a new location request.
                ConnectivityManager connectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetInfo = connectivityManager
                        .getActiveNetworkInfo();
                if (activeNetInfo != null) {
                    initLocationClient();
                    startLocation();
                }
            }
        }
    };

    /**
     * 初始化定位客户端
     *
     */
    public void initLocationClient() {
        // The old client is stopped before it is replaced, so only one client keeps delivering
        // fixes to this activity.
        if (mLocationClient != null)
            mLocationClient.stop();
        mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类?
        mLocationClient.registerLocationListener(this); // 注册监听函数?
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true); // 打开gps
        option.setAddrType("all"); // 返回的定位结果包含地址信息
        option.setCoorType("bd09ll"); // 设置坐标类型?
        option.setScanSpan(500); // 设置发起定位请求的间隔时间?（大于等于1000才是定时？）
        option.setPriority(LocationClientOption.GpsFirst); // 设置定位优先级?
        option.disableCache(true);// 禁止启用缓存定位?
        option.setPoiNumber(5); // 最多返回POI个数?
        option.setPoiDistance(1000); // poi查询距离?
        option.setPoiExtraInfo(true); // 是否需要POI的电话和地址等详细信息?
        // The options take effect only when applied to the client here, and startLocation must run
        // afterwards to begin fixes.
        mLocationClient.setLocOption(option);
    };

    /**
     * 开始定位
     */
    public void startLocation() {
        // start is called every time; the requests below are made only if the client reports
        // itself started.
        if (mLocationClient != null)
            mLocationClient.start();
        if (mLocationClient != null && mLocationClient.isStarted())
            mLocationClient.requestLocation();
        else {
            Log.d("LocSDK3", "locClient is null or not started");
            System.out.println("--locClient is null or not started---------");
        }
        // A POI request is made only on a started client, and its results would arrive in
        // onReceivePoi.
        if (mLocationClient != null && mLocationClient.isStarted()) {
            mLocationClient.requestPoi();
        }

    }

    /**
     * 获取启动当前页面的Intent
     */
    public Intent getBaseIntent() {
        return getIntent();
    }

    /**
     * The whole login runs on a new thread because it makes two network calls. A null wx does
     * nothing.
     */
    public void getWxToLogin(final WxEntity wx) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                UserInfoService ser = (UserInfoService) ServiceFactory
                        .getService("userInfoService");
                // wUser is fetched first because its openid, nickname, avatar, unionid, sex, city
                // and province are sent to the login endpoint.
                if (wx != null) {
                    // 获取登录用户
                    wUser = ser.getWxUserinfo(wxUserUrl, wx.getAccess_token(),
                            wx.getOpenid());
                    // 通过微信登录
                    String registOrLoginUrl = PathUtil.getLoadUrl(
                            LoactionBaseActivity.this, "loginwxinUrl");
                    String memberNo = ser.wxLogin(registOrLoginUrl,
                            wUser.getOpenid(), wUser.getNickname(),
                            wUser.getHeadimgurl(), wUser.getUnionid(),
                            wUser.getSex(), wUser.getCity(),
                            wUser.getProvince());
                    // memeberNo is overwritten even with null, so a failed login also logs out any
                    // member held before.
                    SevenOrangeApp.memeberNo = memberNo;
                    SevenOrangeApp.setWxInfo(wUser);
                    // 是否登录成功
                    if (memberNo != null) {
                        // Only a successful login is saved. The listener callback is then posted
                        // to the main thread with the saved restUrl.
                        saveVale(SevenOrangeApp.memeberNo,
                                wUser.getNickname(), wUser.getHeadimgurl());
                        // 页面要在主线程上刷新
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                mlistener.sendMessage(SUCESS_CODE,
                                        SevenOrangeApp.restUrl);
                            }
                        });
                    }
                }
            }
        }).start();

    }

    /**
     * 保存值到本地
     *
     * @param userName
     * @param nickname
     * @param headImageurl
     */
    @SuppressLint("UseValueOf")
    public void saveVale(String userName, String nickname, String headImageurl) {
        try {
            String updateTime = DateHandler.getTimeString();
            // The key is the time string with spaces removed. Its last character must be a digit
            // and becomes model, so a time ending in 7 gives model 7.
            String key = updateTime.replaceAll(" ", "");
            Integer model = new Integer(key.substring(key.length() - 1,
                    key.length()));
            // 把时间和加密值都存到本地
            SharedPreferences.Editor dt = sp.edit();
            // The member number is stored encrypted under "j", and the plain time under "t", so
            // getSavedUser can rebuild the same key and model.
            dt.putString("j", EncryptUtil.encode(userName, key, model));
            dt.putString("t", updateTime);
            dt.putString("headImg", headImageurl);
            dt.putString("nickname", nickname);
            dt.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private WxUserinfo wUser = null;
    /**
     * Base address for the WeChat user info request. It ends in "?" so getWxUserinfo can add its
     * query.
     */
    private String wxUserUrl = "https://api.weixin.qq.com/sns/userinfo?";
    /**
     * Static, so one value is shared by every instance of this activity.
     */
    public static String mRequestUrl = "";

    /**
     * Reverses saveVale: the key and model are rebuilt from "t" and used to decode "j" into
     * SevenOrangeApp.memeberNo.
     */
    public void getSavedUser() {
        String updateTime;
        try {
            updateTime = sp.getString("t", "");
            String key = updateTime.replaceAll(" ", "");
            // When no time is saved, key is empty and substring throws. The empty catch then
            // leaves memeberNo as it was, and the check below is never reached.
            Integer model = new Integer(key.substring(key.length() - 1,
                    key.length()));
            if (!updateTime.equals(""))
                SevenOrangeApp.memeberNo = EncryptUtil.decode(
                        sp.getString("j", ""), key, model);

        } catch (Exception e) {
        }
    }
}
