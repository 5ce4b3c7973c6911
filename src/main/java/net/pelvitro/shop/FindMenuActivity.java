/*
 * Shows a searchable, paged list of menu items for the current city in a pull-to-refresh list
 * whose footer switches between a load-more row, a load-failure view and an empty view. Each load
 * runs on a plain background thread that calls FullShopList.parseMenu and posts a Message to the
 * main-thread handler: what holds the reported page size or an error code, arg1 the action and
 * arg2 the data type. The handler passes results to handleLvData, which replaces or appends rows
 * in lvSearchData, the list given to the adapter. It then sets the list tag to full, more or empty
 * and picks the footer child. Scrolling to the footer, pulling down, pressing Enter in the search
 * box and returning from city selection can each start a load, and the first load is triggered by
 * the message loadCatalogData posts.
 */
package net.pelvitro.shop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.pelvitro.shop.adapter.RepastMenuListAdapter;
import net.pelvitro.shop.appcontext.SevenOrangeApp;
import net.pelvitro.shop.entity.FirstMenu;
import net.pelvitro.shop.entity.FullShopList;
import net.pelvitro.shop.entity.Menu;
import net.pelvitro.shop.entity.Region;
import net.pelvitro.shop.entity.SecondMenu;
import net.pelvitro.shop.util.NetUtil;
import net.pelvitro.shop.util.PathUtil;
import net.pelvitro.shop.util.StringUtils;
import net.pelvitro.shop.widget.ExpandTabView;
import net.pelvitro.shop.widget.ExpandTabViewCatalog;
import net.pelvitro.shop.widget.ExpandTabViewCity;
import net.pelvitro.shop.widget.ExpandTabViewSort;
import net.pelvitro.shop.widget.PullToRefreshListView;

/**
 * 店铺一级列表页面--综合搜索列表页面。
 * <ul>
 * <strong>综合列表页面设计说明：</strong>
 * <li>列表底部通过***ListFootViewSwitcher切换显示：加载更多提示，或加载失败、数据为空的提示页面。</li>
 * </ul>
 * 
 */
public class FindMenuActivity extends Activity implements View.OnKeyListener {
    /** 获取网络数据失败操作码。 */
    private static final int GET_NETWORK_DATA_FAIL = -2000;
    /** 使用日志输出时，设置的TAG。 */
    protected static final String TAG = "ShopListActivity";
    /** 成功加载区域信息提示码。 */
    private static final int SUCCESS_REGION = -1001;
    /** 成功加载目录信息提示码。 */
    protected static final int SUCCESS_GETCATALOGORY = -2001;

    /** 下拉列表控件核心对象。 */
    private ExpandTabView expandTabView;
    /** ExpandTabView展示的视图数组。 */
    private ArrayList<View> mViewArray = new ArrayList<View>();
    private ProgressBar head_progressBar;
    private List<FirstMenu> firstCategory;
    /** 区域对象列表。 */
    private List<Region> openCityList;
    /** 搜索列表数据。 */
    private List<Menu> lvSearchData = new ArrayList<Menu>();
    /** 下拉列表核心控件的适配器对象，左。 */
    private ExpandTabViewCity viewLeft;
    /** 下拉列表核心控件的适配器对象，中间。 */
    private ExpandTabViewCatalog viewMiddle;
    /** 下拉列表核心控件的适配器对象，右。 */
    private ExpandTabViewSort viewRight;
    /** 店铺列表底部视图。 */
    private View lvSearchFooter;
    /** 店铺列表底部显示更多文字控件。 */
    private TextView lvSearchFootMoreTxt;
    /** 店铺列表底部显示加载进度控件。 */
    private ProgressBar lvSearchFootProgress;

    /**
     * Footer switcher: child 0 is the load-more row, and child 1 is the mishap view holding the
     * failure and empty views.
     */
    private ViewSwitcher shopListListFootViewSwitcher;
    /**
     * Attached to the list as its only footer; clicks on it are ignored, and the scroll listener
     * compares its position with the last visible row.
     */
    private View shopListListFootView;
    /** 店铺列表页面，数据加载异常提示最外层切换器视图。 */
    private View shopListloadMishapView;
    /** 店铺列表页面，数据加载异常提示最外层切换器视图之内的更内部的切换器，用于切换数据为空和无网络两种提示。 */
    private ViewSwitcher shopListloadMishapViewSwitcher;
    /** 店铺列表页面，加载数据异常提示视图。 */
    private View shopListloadFailView;
    /** 店铺列表页面，数据加载异常提示视图上的文字控件。 */
    private TextView shopListLoadFailViewTxt;
    /** 店铺列表页面，数据加载异常提示视图上的图片控件。 */
    private ImageView shopListLoadFailViewImg;
    /** 店铺列表页面，数据为空提示视图。 */
    private View shopListloadEmptyView;
    /** 店铺列表页面，数据为空视图上的提示文字控件。 */
    private TextView shopListloadEmptyTxt;
    /** 搜索列表总数据量。 */
    private int lvSearchSumData;
    /** 当前活动对应的总列表控件对象。 */
    private PullToRefreshListView shopListView;
    /** 店铺分类页面数据适配器对象。 */
    private RepastMenuListAdapter shopListAdapter;
    /** 左侧地区当前选中的地区编码，用于查询当前区域下的列表数据。 */
    private String currentRegionCode;
    /** 左侧地区当前选中的地区名称，用于查询当前区域下的列表数据。 */
    private String currentRegion;
    /** 左侧地区当前选中的地区编码，用于查询当前区域的商圈下的列表数据。 */
    private String currentBusinessCode;
    /** 中间分类当前选中的分类编码，用于查询当前分类下的列表数据。 */
    private String currentCategoryId;
    /** 从前一页面传递过来的搜索关键字，用于进行当前地区内搜索使用。 */
    private String keyName;
    /** 默认排序栏主内容。 */
    private TextView defaultSrot;
    /** 直接接收底部线性布局对象。 */
    private LinearLayout ll_middle;
    /** 下拉列表所在的布局对象。 */
    private RelativeLayout lv_expandtab_view;
    /** 是否是定位搜索。 */
    private boolean coordinte;
    /** 当前排序字段。 */
    private String currentOrderBy = "distance";
    /** 当前排序字段的排序类型，降序或升序。 */
    private String currentOrderByType = "asc";
    /** 当前城市编码。 */
    private String citycode;
    /** 进入当前页面的分类id，如果是通过分类跳转过来的，则有值，否则为空。 */
    private String currentRecommendTypeId;
    /** 加载数据的方式，下拉列表刷新？其他刷新(刷新某些条件，重新加载数据)？ */
    private int locationType = 0;
    /**
     * Handed to the region tab. While it is null, the handler shows a result that leaves the
     * adapter empty as the empty view.
     */
    private List<String> regions;
    /** 搜索框。 */
    private EditText searchKeyEdt;
    private String url;
    private TextView tv_search_header_area;
    private TextView city;
    private TextView catalog;
    private String currentType;
    /**
     * Search keyword appended to every list request as the keyWord parameter; onKey sets it and a
     * city change clears it.
     */
    private String type;
    private String listUrl;
    /**
     * Reused by jumpNext for each launch of the detail screen.
     */
    private Intent intent = null;
    private String searchHead;
    private Bundle bundle;
    private String headTitle;
    /** 搜索页面控件：选择城市。 */
    private TextView tvheadCity;
    /** 搜索页面控件：返回按钮。 */
    private View vback;

    /**
     * The order matters: initFrameListView builds the list and footer before any handler message
     * can arrive. Messages posted here run only after onCreate returns, because the handler
     * dispatches on the main thread's queue, so views bound by initBar after loadCatalogData are
     * still ready in time.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_repast_find);
        bundle = getIntent().getExtras();
        // Every list load reuses this base URL, read under the key shopHotMenuUrl;
        // loadLvSearchData appends the keyword to it.
        listUrl = PathUtil.getLoadUrl(this, "shopHotMenuUrl");
        getIntentParam();
		initFrameListView();
        // Offline, a failure message is queued at once so the footer shows the load-more text;
        // loadCatalogData below checks connectivity again on its own.
        if (!NetUtil.isConnnected(this)) {
            Message message = Message.obtain();
            message.what = SevenOrangeApp.GET_NETWORKDATA_FAIL;
            handler.sendMessage(message);
        }
        loadCatalogData();

        initBar();
        // A city picked by the user in SevenOrangeApp.cityname takes priority, and currentCityname
        // is shown only while cityname is null.
        if (SevenOrangeApp.cityname == null) {
            tvheadCity.setText(SevenOrangeApp.currentCityname);
        } else {
            tvheadCity.setText(SevenOrangeApp.cityname);
        }
    }

    /**
     * Binds the header views. It must run before onKey or onActivityResult can fire, since they
     * use searchKeyEdt and tvheadCity.
     */
    public void initBar() {
        tvheadCity = (TextView) findViewById(R.id.tv_cityname);
        tvheadCity.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent it = new Intent(FindMenuActivity.this, CityCheckActivity.class);
                Bundle b = new Bundle();
                // Request code 2 goes both into the extras and into startActivityForResult;
                // onActivityResult reloads only when it gets this code back with a result code of
                // 2.
                b.putInt("requestcode", 2);
                it.putExtras(b);
                startActivityForResult(it, 2);
            }
        });
        vback = findViewById(R.id.my_back);
        vback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        LinearLayout llfind = (LinearLayout) findViewById(R.id.find_shop);
        llfind.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent(FindMenuActivity.this, MipcaActivityCapture.class);
                // With CLEAR_TOP, if the capture screen is already in the task, the activities
                // above it are closed instead of a new instance being stacked.
                it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle b = new Bundle();
                b.putInt("type", 1);
                it.putExtras(b);
                startActivity(it);
            }
        });

        searchKeyEdt = (EditText) findViewById(R.id.search_edit_find);
        // Keys typed in the search box reach this activity's onKey.
        searchKeyEdt.setOnKeyListener(this);
    }

    /**
     * 获取Intent参数。
     */
    public void getIntentParam() {
        // Absent extras leave keyName, currentCategoryId, headTitle and currentRecommendTypeId
        // null, while coordinte defaults to true.
        Intent intent = getIntent();
        keyName = intent.getStringExtra("keyname");
        coordinte = intent.getBooleanExtra("currentCoordinte", true);
        // A non-null category id makes initExpandView preselect that category and leave the middle
        // tab title blank.
        currentCategoryId = intent.getStringExtra("categoryid");
        headTitle = intent.getStringExtra("headtitle");
        currentRecommendTypeId = intent.getStringExtra("recommendtypeid");
    }

    /**
     * 初始化列表页面底部视图控件，包括：加载异常提示、更多数据、加载提示。
     */
    public void initShopListListFootView() {
        shopListloadFailView = LayoutInflater.from(this).inflate(R.layout.loadfailview, null);
        shopListLoadFailViewTxt = (TextView) shopListloadFailView.findViewById(R.id.loadfailviewtxt);
        shopListLoadFailViewImg = (ImageView) shopListloadFailView.findViewById(R.id.loadfailviewimg);

        shopListloadEmptyView = LayoutInflater.from(this).inflate(R.layout.loademptyview, null);
        shopListloadEmptyTxt = (TextView) shopListloadEmptyView.findViewById(R.id.loademptyviewtxt);

        shopListListFootView = LayoutInflater.from(this).inflate(R.layout.listfootview, null);
        shopListloadMishapView = LayoutInflater.from(this).inflate(R.layout.listloaddishapswitcherview, null);

        shopListListFootViewSwitcher = (ViewSwitcher) shopListListFootView.findViewById(R.id.alllistfootswitcher);
        shopListloadMishapViewSwitcher = (ViewSwitcher) shopListloadMishapView.findViewById(R.id.alllistloaddishapswitcher);

        // lvSearchFooter holds the footer text and the progress bar, and the scroll listener
        // treats that bar's visibility as a busy flag.
        lvSearchFooter = getLayoutInflater().inflate(R.layout.repast_listview_footer, null);
        lvSearchFootMoreTxt = (TextView) lvSearchFooter.findViewById(R.id.listview_foot_more);
        lvSearchFootProgress = (ProgressBar) lvSearchFooter.findViewById(R.id.listview_foot_progress);
        // 加载数据进度，不显示
        lvSearchFootProgress.setVisibility(View.GONE);

        // The addView order fixes the indices used with setDisplayedChild everywhere else. In the
        // inner switcher, 0 is the failure view and 1 is the empty view; in the footer switcher, 0
        // is the load-more row and 1 is the mishap view. Reordering these calls would swap what
        // the handler shows.
        shopListloadMishapViewSwitcher.addView(shopListloadFailView);
        shopListloadMishapViewSwitcher.addView(shopListloadEmptyView);
        shopListListFootViewSwitcher.addView(lvSearchFooter);
        shopListListFootViewSwitcher.addView(shopListloadMishapView);
    }

    /**
     * 初始化页面列表。
     */
    private void initFrameListView() {
        // 初始化列表底部视图
        initShopListListFootView();
        lv_expandtab_view = (RelativeLayout) findViewById(R.id.lv_expandtab_view);
        // 初始化列表控件
        shopListView = (PullToRefreshListView) findViewById(R.id.lv_shoplist);
        head_progressBar = (ProgressBar) findViewById(R.id.head_progressBar);
        // 初始化列表适配器
        shopListAdapter = new RepastMenuListAdapter(this, lvSearchData,shopListView);
        lvSearchFootMoreTxt.setText(getResources().getString(R.string.load_ing_txt));
        // The footer starts on the load-more row with loading text. It stays attached for the
        // list's lifetime, and only its switcher child changes.
        shopListListFootViewSwitcher.setDisplayedChild(0);
        shopListView.addFooterView(shopListListFootView);

        shopListView.setAdapter(shopListAdapter);
        shopListView.setDividerHeight(0);
        shopListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 and the footer row carry no menu item, so clicks on them do nothing.
                if (position != 0 && view != shopListListFootView) {
                    // 点击后跳转详情界面
                    if (view instanceof TextView) {
                        Menu shopMenu = (Menu) view.getTag();
                        jumpNext(shopMenu);
                    } else {//新的菜单布局
                        TextView tv = (TextView) view.findViewById(R.id.tv_menu_shopname);
                        Menu shopMenu = (Menu) tv.getTag();
                        jumpNext(shopMenu);
                    }
                }
            }
        });
        shopListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Both scroll callbacks first hand the event to shopListView's own handlers and
                // only then apply the paging logic.
                shopListView.onScrollStateChanged(view, scrollState);
                // Only a non-empty list pages; while it is empty, the footer shows the empty or
                // failure view instead.
                if (!lvSearchData.isEmpty()) {
                    boolean scrollEnd = false;
                    try {
                        // The end is reached when the footer is the last visible row; any
                        // exception here counts as not at the end.
                        if (view.getPositionForView(shopListListFootView) == view.getLastVisiblePosition())
                            scrollEnd = true;
                    } catch (Exception e) {
                        scrollEnd = false;
                    }

                    // The tag holds the data state the handler last set: more, full or empty.
                    int lvDataState = StringUtils.toInt(shopListView.getTag());
                    if (scrollEnd && lvDataState == SevenOrangeApp.LISTVIEW_DATA_MORE) {
                        // The visible progress bar marks a load in flight. It is shown before the
                        // load starts and hidden by the handler after every result, so repeated
                        // scroll events do not request the same page twice.
                        if (lvSearchFootProgress.getVisibility() != View.VISIBLE) {
                            lvSearchFootMoreTxt.setText(R.string.load_ing_txt);
                            lvSearchFootProgress.setVisibility(View.VISIBLE);
                            // The offset is the number of rows loaded so far, not a page number.
                            // After a refresh of 20 rows and one scroll page of 20, the next
                            // request passes 40.
                            int pageIndex = lvSearchSumData;
                            System.out.println("pageIndex=====" + pageIndex);
                            loadLvSearchData(listUrl, SevenOrangeApp.cityThreeSign, pageIndex, SevenOrangeApp.LISTVIEW_ACTION_SCROLL);
                        }
                    } else if (lvDataState != SevenOrangeApp.LISTVIEW_DATA_MORE) {
                        // Reached when the list tag is 3 or 4. While more can be loaded the footer
                        // is left as it is, so a running load keeps its progress bar.
                        lvSearchFootMoreTxt.setText("加载完毕");
                        lvSearchFootProgress.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                shopListView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
        shopListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Offline, the rows are cleared and the footer shows the failure view (outer child
                // 1, inner child 0). The pull header is closed right here, because no message will
                // arrive to close it.
                if (!NetUtil.isConnnected(FindMenuActivity.this)) {
                    shopListListFootViewSwitcher.setDisplayedChild(1);
                    shopListloadMishapViewSwitcher.setDisplayedChild(0);
                    // 清空数据适配器的数据。
                    lvSearchData.clear();
                    // 更新适配器显示。
                    if (shopListAdapter != null)
                        shopListAdapter.notifyDataSetChanged();
                    shopListView.onRefreshComplete();
                    shopListView.setSelection(0);
                } else {
                    lvSearchFootMoreTxt.setText(R.string.load_ing_txt);
                    shopListListFootViewSwitcher.setDisplayedChild(0);
                    // 刷新当前活动对应的列表数据
                    locationType = 1;
                    // Offset 0 with the REFRESH action makes handleLvData replace the rows, and
                    // the handler then closes the pull header with a timestamp.
                    loadLvSearchData(listUrl, SevenOrangeApp.cityThreeSign, 0, SevenOrangeApp.LISTVIEW_ACTION_REFRESH);
                }
            }
        });
    }

    /**
     * 加载搜索列表数据，调用线程执行列表数据的获取。
     */
    private void loadLvSearchData(final String url, final String citycode, final int pageIndex, final int action) {
        // Each call starts its own thread with no cancellation, so results from overlapping loads
        // are applied in whatever order they arrive.
        new Thread() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                // Connectivity is checked again on the worker thread; offline yields
                // GET_NETWORK_DATA_FAIL with no obj.
                if (!NetUtil.isConnnected(FindMenuActivity.this)) {
                    msg.what = GET_NETWORK_DATA_FAIL;
                } else {
                    try {
                        // The keyword in type is appended as the keyWord query parameter, and
                        // citycode, pageIndex and PAGE_SIZE are passed to parseMenu.
                        FullShopList shopList = FullShopList.parseMenu(url + "&keyWord=" + type, citycode, pageIndex, SevenOrangeApp.PAGE_SIZE);
                        // Both outcomes travel in what: the failure code for a null result, or the
                        // page size the result reports, which the handler compares against
                        // PAGE_SIZE.
                        if (shopList == null)
                            msg.what = GET_NETWORK_DATA_FAIL;
                        else
                            msg.what = shopList.getPageSize();
                        // 将结果对象传递给目标
                        msg.obj = shopList;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // An exception maps to -1, which the handler shows as the failure view;
                        // the exception itself rides in obj.
                        msg.what = -1;
                        msg.obj = e;
                    }
                }
                // arg1 tells the handler whether to append or replace and whether to close the
                // pull header; arg2 always marks the data type as POST here.
                msg.arg1 = action;
                msg.arg2 = SevenOrangeApp.LISTVIEW_DATATYPE_POST;
                handler.sendMessage(msg);

            };
        }.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 初始化下拉列表视图控件。
     */
    private void initExpandView() {
        System.out.println("全城显示");
        // Titles are added in the same order as the views below: region, category, sort.
        ArrayList<String> mTextArray = new ArrayList<String>();
        mTextArray.add("全城");
        // When a category was passed in, the catalog view receives its id to preselect and the tab
        // title stays empty.
        if (currentCategoryId != null)// 通过分类传递过来的，显示当前分类
        {
            viewMiddle = new ExpandTabViewCatalog(this, firstCategory, currentCategoryId);
            mTextArray.add("");
        } else {
            viewMiddle = new ExpandTabViewCatalog(this, firstCategory);
            mTextArray.add("分类");
        }
        mTextArray.add("离我最近");
        viewLeft = new ExpandTabViewCity(this, regions);
        viewRight = new ExpandTabViewSort(this);

        // The index of each view in mViewArray is what getPositon returns and what onRefresh uses
        // to set that tab's title.
        mViewArray.add(viewLeft);
        mViewArray.add(viewMiddle);
        mViewArray.add(viewRight);
        expandTabView.setValue(mTextArray, mViewArray);
        initListener();

    }

    public void onClick(View v) {
    };

    private void initListener() {
        viewLeft.setOnSelectListener(new ExpandTabViewCity.OnSelectListener() {

            @Override
            public void getValue(String showText, Region region) {
                System.out.println("viewLeft.setOnSelectListener====");
                onRefresh(viewLeft, showText);
                // No region clears both codes to empty strings. Otherwise the business code
                // becomes the region's own code and the region code becomes its parent's.
                if (region == null) {
                    currentBusinessCode = "";
                    currentRegionCode = "";
                } else if ("全部".equals(region.getName())) {
                    currentBusinessCode = region.getCode();
                    currentRegionCode = region.getParentCode();
                } else {
                    currentBusinessCode = region.getCode();
                    currentRegionCode = region.getParentCode();
                }
            }
        });
        viewMiddle.setOnSelectListener(new ExpandTabViewCatalog.OnSelectListener() {

            @Override
            public void getValue(String showText, SecondMenu selectName) {
                onRefresh(viewMiddle, showText);
                if (selectName == null) {
                    currentCategoryId = "";
                } else if ("全部".equals(TextUtils.substring(selectName.getName(), 1, selectName.getName().length()))) {
                    currentCategoryId = selectName.getParentId();
                } else {
                    currentCategoryId = selectName.getCode();
                }
            }
        });
        viewRight.setOnSelectListener(new ExpandTabViewSort.OnSelectListener() {

            @Override
            public void getValue(String distance, String showText) {
                onRefresh(viewRight, showText);
                // Each sort label maps to a field and a direction, and any label not listed falls
                // back to createTime descending.
                if ("离我最近".equals(showText)) {
                    currentOrderBy = "distance";
                    currentOrderByType = "asc";
                } else if ("折扣最低".equals(showText)) {
                    currentOrderBy = "percent";
                    currentOrderByType = "asc";
                } else if ("折扣最高".equals(showText)) {
                    currentOrderBy = "percent";
                    currentOrderByType = "desc";
                } else if ("评价最多".equals(showText)) {
                    currentOrderBy = "reviewCount";
                    currentOrderByType = "desc";
                } else if ("人气最高".equals(showText)) {
                    currentOrderBy = "popularity";
                    currentOrderByType = "desc";
                } else {
                    currentOrderBy = "createTime";
                    currentOrderByType = "desc";
                }
            }
        });

    }

    /**
     * 获取给定视图在下拉列表视图数组中的位置。
     * 
     * @return 位置索引，未找到时返回-1。
     */
    private int getPositon(View tView) {
        // The comparison is by reference, so only the exact view instance stored in mViewArray
        // matches.
        for (int i = 0; i < mViewArray.size(); i++) {
            if (mViewArray.get(i) == tView) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Closes the open dropdown, then updates that tab's title only when the text differs. A view
     * not in the array (index -1) leaves all titles unchanged.
     */
    private void onRefresh(View view, String showText) {
        expandTabView.onPressBack();
        int position = getPositon(view);
        if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
            expandTabView.setTitle(showText, position);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * 处理列表更新操作，包括刷新和加载。
     * 
     * @param what
     * @param obj
     * @param objtype
     * @param actiontype
     */
    private void handleLvData(int what, Object obj, int objtype, int actiontype) {
        // Called only for a non-negative what, the page size the result reports. SCROLL adds what
        // to lvSearchSumData and appends rows; INIT, REFRESH and CHANGE_CATALOG reset the count to
        // what and replace the rows. Any other action changes nothing.
        switch (actiontype) {
        case SevenOrangeApp.LISTVIEW_ACTION_SCROLL:
            switch (objtype) {
            case SevenOrangeApp.LISTVIEW_DATATYPE_POST:
                FullShopList shopList = (FullShopList) obj;
                // Example: a refresh reporting 20 sets the sum to 20, and one scroll page
                // reporting 20 raises it to 40, the offset of the next scroll load.
                lvSearchSumData += what;
                if (shopList != null && shopList.getShopMenuList() != null){
                    lvSearchData.addAll(shopList.getShopMenuList());
                }
                break;
            default:
                break;
            }
            break;
        case SevenOrangeApp.LISTVIEW_ACTION_INIT:
        case SevenOrangeApp.LISTVIEW_ACTION_REFRESH:
        case SevenOrangeApp.LISTVIEW_ACTION_CHANGE_CATALOG:
            switch (objtype) {
            case SevenOrangeApp.LISTVIEW_DATATYPE_POST:
                FullShopList shopList = (FullShopList) obj;
                lvSearchSumData = what;
                // Clearing first means a refresh with no rows leaves the list empty, which the
                // handler then shows as the empty view.
                lvSearchData.clear();
                if (shopList != null && shopList.getShopMenuList() != null){
                    lvSearchData.addAll(shopList.getShopMenuList());
                }
                break;
            default:
                break;
            }
            break;
        }
    }

    /**
     * 加载目录数据，调用线程执行目录数据的获取。
     */
    public void loadCatalogData() {
        // The worker thread only posts SUCCESS_REGION, which the handler answers with the first
        // REFRESH load at offset 0. Offline, the failure message is posted directly from the
        // calling thread.
        if (NetUtil.isConnnected(this)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Message message = Message.obtain();
                        message.what = SUCCESS_REGION;
                        handler.sendMessage(message);
                    } catch (Exception e) {
                        Message message = Message.obtain();
                        message.what = SevenOrangeApp.GET_NETWORKDATA_FAIL;
                        handler.sendMessage(message);
                        e.printStackTrace();
                    }
                };
            }).start();
        } else {
            handler.sendEmptyMessage(SevenOrangeApp.GET_NETWORKDATA_FAIL);
        }

    }

    /**
     * 分类列表点击后跳转到下一个界面
     * 
     * @param menuShop
     *            被点击的菜品
     */
    public void jumpNext(Menu menuShop) {
        // The menu's product id, client code and shop id are passed on, along with its name under
        // the key shopanme.
        intent = new Intent(this, ShopDetailActivity.class);
        Bundle b = new Bundle();
        b.putString("productId", menuShop.getProductId());
        b.putString("clientCode", menuShop.getClientcode());
        b.putString("businessId", menuShop.getShopid());
        // Sets the app-wide SevenOrangeApp.type field to product before the detail screen starts.
        SevenOrangeApp.type = "product";
        b.putString("shopanme", menuShop.getName());
        intent.putExtras(b);
        startActivity(intent);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-up of Enter or D-pad down starts a search, so one key press starts one
        // load.
        if (((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP))
                || ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN) && (event.getAction() == KeyEvent.ACTION_UP))) {
            // The typed text becomes the keyword for this load and every later one until a city
            // change clears it.
            type = searchKeyEdt.getText().toString();
            loadLvSearchData(listUrl, SevenOrangeApp.cityThreeSign, 0, SevenOrangeApp.LISTVIEW_ACTION_REFRESH);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchKeyEdt.getWindowToken(), 0);
        }
        // Returning false leaves the key event to the EditText's normal handling.
        return false;
    }

    /** 选择了城市后，要刷新当前索引变更一些参数和数据从新加载根据选中城市 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the request code set in initBar together with a result code of 2.
        if (requestCode == 2 && resultCode == 2) {
            // Clears the keyword, so the reload for the new city is not filtered by the old
            // search.
            type = "";
            searchKeyEdt.setText("");
            // With no picked city, nothing reloads and the header keeps its text.
            if (SevenOrangeApp.cityname != null) {
                // 刷新当前活动对应的列表数据
                loadLvSearchData(listUrl, SevenOrangeApp.cityThreeSign, 0, SevenOrangeApp.LISTVIEW_ACTION_REFRESH);
                tvheadCity.setText(SevenOrangeApp.cityname);
            }
        }
    }

    /**
     * Created on the main thread along with the activity, so every message, including those posted
     * from worker threads, is handled on the UI thread where views may be changed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // 区域信息加载成功，开始加载列表数据
            if (msg.what == SUCCESS_REGION) {
                loadLvSearchData(listUrl, SevenOrangeApp.cityThreeSign, 0, SevenOrangeApp.LISTVIEW_ACTION_REFRESH);
            } else if (msg.what == SevenOrangeApp.GET_NETWORKDATA_FAIL) {
                // After a connectivity failure, the tag is set to more and the load-more text is
                // shown, so scrolling to the footer of a non-empty list can try again.
                shopListView.setTag(SevenOrangeApp.LISTVIEW_DATA_MORE);
                shopListAdapter.notifyDataSetChanged();
                lvSearchFootMoreTxt.setText(R.string.load_more_txt);
                lvSearchFootMoreTxt.setVisibility(View.VISIBLE);
                shopListListFootViewSwitcher.setDisplayedChild(0);
            } else {
                // A non-negative what is the page size of a successful result.
                if (msg.what >= 0) {
                    handleLvData(msg.what, msg.obj, msg.arg2, msg.arg1);
                    // A page shorter than PAGE_SIZE, even by one row, is treated as the last one
                    // and the tag becomes full. An empty list then shows the empty view; otherwise
                    // the footer text is hidden.
                    if (msg.what < SevenOrangeApp.PAGE_SIZE) {
                        shopListView.setTag(SevenOrangeApp.LISTVIEW_DATA_FULL);
                        shopListAdapter.notifyDataSetChanged();

                        if (lvSearchData.size() == 0) {
                            shopListListFootViewSwitcher.setDisplayedChild(1);
                            shopListloadMishapViewSwitcher.setDisplayedChild(1);
                            shopListloadEmptyTxt.setText(getResources().getString(R.string.noshopnearbytxt));
                        }
                        else {
                            lvSearchFootMoreTxt.setText(R.string.load_full_txt);
                            lvSearchFootMoreTxt.setVisibility(View.GONE);
                            shopListListFootViewSwitcher.setDisplayedChild(0);
                        }
                    } else if (msg.what == SevenOrangeApp.PAGE_SIZE) {
                        shopListView.setTag(SevenOrangeApp.LISTVIEW_DATA_MORE);
                        shopListAdapter.notifyDataSetChanged();
                        lvSearchFootMoreTxt.setText(R.string.load_more_txt);
                        lvSearchFootMoreTxt.setVisibility(View.VISIBLE);
                        shopListListFootViewSwitcher.setDisplayedChild(0);
                    }
                } else if (msg.what == -1) {// 网络异常显示界面
                    shopListView.setTag(SevenOrangeApp.LISTVIEW_DATA_MORE);
                    shopListListFootViewSwitcher.setDisplayedChild(1);
                    shopListloadMishapViewSwitcher.setDisplayedChild(0);

                }
                // Within this branch, every result except -1 that leaves the adapter with no rows
                // while regions is null marks the list empty and shows the empty view.
                if (shopListAdapter.getCount() == 0 && msg.what != -1 && regions == null) {
                    shopListView.setTag(SevenOrangeApp.LISTVIEW_DATA_EMPTY);
                    shopListListFootViewSwitcher.setDisplayedChild(1);
                    shopListloadMishapViewSwitcher.setDisplayedChild(1);
                    shopListloadEmptyTxt.setText(getResources().getString(R.string.noshopnearbytxt));

                }
                // Hiding the progress bar after every result clears the scroll listener's
                // in-flight check, so the next page can be requested.
                lvSearchFootProgress.setVisibility(View.GONE);
                if (msg.arg1 == SevenOrangeApp.LISTVIEW_ACTION_REFRESH) {
                    // 刷新数据，隐藏进度条，更新显示刷新时间，并回到列表第一个位置。
                    lv_expandtab_view.setVisibility(View.VISIBLE);
                    shopListView.onRefreshComplete(getString(R.string.pull_to_refresh_update_txt) + new Date().toLocaleString());
                    shopListView.setSelection(0);
                }else if(msg.arg1 == SevenOrangeApp.LISTVIEW_ACTION_CHANGE_CATALOG){
                    // A catalog change also shows the tab bar and closes the pull header, but
                    // without the timestamp text.
                    lv_expandtab_view.setVisibility(View.VISIBLE);
                    shopListView.onRefreshComplete();
                    shopListView.setSelection(0);
                }
            }
        }

    };

}
