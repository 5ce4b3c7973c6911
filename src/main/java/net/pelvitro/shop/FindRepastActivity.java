/*
 * Shows a pull-to-refresh list of eateries that loads page by page from a URL chosen by the
 * launching intent's "type" extra, and lets the user search, change city, scan, and open an entry.
 * onCreate wires the header bar, reads the extras, and builds the list with its footer switchers;
 * loadCatalogData then posts SUCCESS_REGION, and the handler answers it with the first load.
 * loadLvSearchData fetches on a background thread and reports through the main-thread handler. The
 * handler calls handleLvData to replace or extend lvSearchData, then sets the list tag (more, full
 * or empty) that the scroll listener reads before fetching the next page.
 */
package net.pelvitro.shop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import net.pelvitro.shop.adapter.RepastListAdapter;
import net.pelvitro.shop.adapter.RepastMenuListAdapter;
import net.pelvitro.shop.appcontext.SevenOrangeApp;
import net.pelvitro.shop.entity.FirstMenu;
import net.pelvitro.shop.entity.FullShopList;
import net.pelvitro.shop.entity.Region;
import net.pelvitro.shop.entity.Repast;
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
 * Implements OnKeyListener so that key events from the search box arrive in onKey.
 */
public class FindRepastActivity extends Activity implements View.OnKeyListener {
	private ExpandTabView expandTabView;
	private ExpandTabViewCity viewLeft;
	private ExpandTabViewCatalog viewMiddle;
	private ExpandTabViewSort viewRight;
	private ArrayList<View> mViewArray = new ArrayList<View>();

	private EditText searchKeyEdt;
	private PullToRefreshListView shopListView;
	private RepastListAdapter shopListAdapter;
	private RepastMenuListAdapter menuListAdapter;
	private ViewSwitcher shopListListFootViewSwitcher;
	private ViewSwitcher shopListloadMishapViewSwitcher;
	private ProgressBar head_progressBar;
	private TextView shopListloadEmptyTxt;
	private View shopListloadEmptyView;
	private TextView shopListLoadFailViewTxt;
	private View shopListloadFailView;
	private View shopListListFootView;
	private View shopListloadMishapView;
	private ImageView shopListLoadFailViewImg;

	public SharedPreferences sp;
	private String currentRegionCode;
	private String currentBusinessCode;
	private String currentCategoryId;
	private String currentRegion;
	private String currentType;
	private ProgressBar lvSearchFootProgress;
	private TextView lvSearchFootMoreTxt;
	private RelativeLayout lv_expandtab_view;
	private View vBack;
	private TextView tvheadCity;
	private View lvSearchFooter;
	/**
	 * Shared with the adapter. It is replaced on refresh and appended on scroll, and is only
	 * changed on the main thread.
	 */
	private List<Repast> lvSearchData = new ArrayList<Repast>();// 食堂列表
	/**
	 * Negative, so the handler's page-count branch skips it, and not -1, so the failure view is
	 * not chosen. Only the shared tail of handleMessage acts on it.
	 */
	private static final int GET_NETWORK_DATA_FAIL = -2000;
	/**
	 * Running count of loaded rows. A refresh sets it to the first page's count and each appended
	 * page adds its count; the next scroll load passes it as pageIndex.
	 */
	private int lvSearchSumData;

	protected static final String TAG = "ShopListActivity";
	
	/**
	 * Posted by loadCatalogData; the handler responds by starting a refresh load from index 0.
	 */
	private static final int SUCCESS_REGION = -1001;
	
	private List<Region> openCityList;
	
	/**获取分类成功后传入的值*/
	protected static final int SUCCESS_GETCATALOGORY = -2001;
	
	private List<FirstMenu> firstCategory;              // 副分类
	/**
	 * Passed to the city tab. The handler shows its "empty" footer only while this is null.
	 */
	private List<String> regions;
	private TextView catalog;
	private TextView city;
	private TextView defaultSrot;
	private String citycode;
	private Bundle bundle;
	private String type;
	private String category;
	private LinearLayout ll_middle, llfind;
	private String searchHead;
	private String url;
	private String listUrl;
	private String keyName;
	private boolean coordinte;
	private TextView tv_search_header_area;
	private String headTitle;
	private String currentRecommendTypeId;
	private int param;
	/**
	 * Defaults match the right tab's initial title, the nearest-first label, which the sort
	 * listener maps to distance ascending.
	 */
	private String currentOrderBy = "distance";
	private String currentOrderByType = "asc";
	private int locationType = 0;
	private Intent intent = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android rejects window features requested after the
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_repast_find);
		
		// Holds the saved city name and three-letter city code that are read below and in
		// loadLvSearchData.
		sp = this.getSharedPreferences("userInfo.ini",Context.MODE_PRIVATE);
		
		// Runs before the extras are handled because it looks up tvheadCity and llfind, which the
		// branches below use.
		initBar();
		bundle = getIntent().getExtras();
		if (bundle != null) {
			type = bundle.getString("type");
			category = bundle.getString("category");
			// "nearby" uses the position-search URL and the saved city name. Any other type uses
			// the plain list URL and prefers the app-wide city name, falling back to the saved one
			// and then to a fixed default.
			if (type.equals("nearby")) {
				listUrl = PathUtil.getLoadUrl(this, "shopSearchByPositionUrl");
				tvheadCity.setText(sp.getString("currentCityname","深圳"));
			} else {
				listUrl = PathUtil.getLoadUrl(this, "shopListUrl");
				if (SevenOrangeApp.cityname == null) {
					tvheadCity.setText(sp.getString("currentCityname","深圳"));
				} else {
					tvheadCity.setText(SevenOrangeApp.cityname);
				}
			}
			// In this mode the scan button is hidden, and jumpNext returns the chosen entry as a
			// result instead of opening details.
			if (category != null && category.equals("postamessage")) {
				llfind.setVisibility(View.GONE);
			} else {
				llfind.setVisibility(View.VISIBLE);
			}
		}
		/** 获取 页面 传递进来现有条件参数 */
		getIntentParam();
		// Must run before any handler message is processed, because the handler uses the list,
		// adapter and footer views created here.
		initFrameListView();// 加载食堂列表

		// When offline, the handler receives a failure message and shows the load-more footer;
		// loadCatalogData below posts the same failure again.
		if (!NetUtil.isConnnected(FindRepastActivity.this)) { // 未联网
			Message m = Message.obtain();
			m.what = SevenOrangeApp.GET_NETWORKDATA_FAIL;
			handler.sendMessage(m);
		}
		// 扩展条件搜索
		loadCatalogData();
	}

	/**
	 * Looks up the header views and attaches their listeners. The city label opens the picker with
	 * request code 2, which onActivityResult matches; back finishes the screen; the scan button
	 * opens the capture screen; the search box reports keys to onKey.
	 */
	public void initBar() {
		tvheadCity = (TextView) findViewById(R.id.tv_cityname);
		tvheadCity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(FindRepastActivity.this,CityCheckActivity.class);
				Bundle b=new Bundle();
		        b.putInt("requestcode",2);
		        it.putExtras(b);
		        startActivityForResult(it,2);
			}
		});

		vBack = findViewById(R.id.my_back);
		vBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FindRepastActivity.this.finish();
			}
		});

		llfind = (LinearLayout) findViewById(R.id.find_shop);
		llfind.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(FindRepastActivity.this, MipcaActivityCapture.class);
				// If the capture screen is already in the task, the activities above it are
				// cleared and that instance is reused rather than a new one being stacked.
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle b = new Bundle();
				b.putInt("type", 1);
				it.putExtras(b);
				startActivity(it);
			}
		});
		searchKeyEdt = (EditText) findViewById(R.id.search_edit_find);
		searchKeyEdt.setOnKeyListener(this);
	}

	/**
	 * 页面传递过来的 搜索条件
	 */
	public void getIntentParam() {
		// All extras here are optional. coordinte defaults to true, and a given categoryid lets
		// initExpandView preselect the catalog tab.
		Intent intent = getIntent();
		keyName = intent.getStringExtra("keyname");
		coordinte = intent.getBooleanExtra("currentCoordinte", true);
		currentCategoryId = intent.getStringExtra("categoryid"); // 大分类(搜索条件)
		headTitle = intent.getStringExtra("headtitle");
		currentRecommendTypeId = intent.getStringExtra("recommendtypeid");
	}

	/**
	 * 显示 没有数据提示栏， 或者 网络加载超时提示
	 */
	public void initShopListListFootView() {
		// Builds two nested switchers whose child indexes the rest of the class depends on. In the
		// outer footer switcher, 0 is the load-more footer and 1 is the mishap view; in the mishap
		// switcher, 0 is the failure view and 1 is the empty view.
		shopListloadFailView = LayoutInflater.from(this).inflate(R.layout.loadfailview, null);
		shopListLoadFailViewTxt = (TextView) shopListloadFailView.findViewById(R.id.loadfailviewtxt);
		shopListLoadFailViewImg = (ImageView) shopListloadFailView.findViewById(R.id.loadfailviewimg);

		shopListloadEmptyView = LayoutInflater.from(this).inflate(R.layout.loademptyview, null);
		shopListloadEmptyTxt = (TextView) shopListloadEmptyView.findViewById(R.id.loademptyviewtxt);

		shopListListFootView = LayoutInflater.from(this).inflate(R.layout.listfootview, null);
		shopListloadMishapView = LayoutInflater.from(this).inflate(R.layout.listloaddishapswitcherview, null);

		shopListListFootViewSwitcher = (ViewSwitcher) shopListListFootView.findViewById(R.id.alllistfootswitcher);
		shopListloadMishapViewSwitcher = (ViewSwitcher) shopListloadMishapView.findViewById(R.id.alllistloaddishapswitcher);

		lvSearchFooter = getLayoutInflater().inflate(R.layout.repast_listview_footer, null);
		lvSearchFootMoreTxt = (TextView) lvSearchFooter.findViewById(R.id.listview_foot_more);
		lvSearchFootProgress = (ProgressBar) lvSearchFooter.findViewById(R.id.listview_foot_progress);
		lvSearchFootProgress.setVisibility(View.GONE);
		// The order of these addView calls fixes the indexes: 0 is failure and 1 is empty, as used
		// by setDisplayedChild(0) and setDisplayedChild(1) elsewhere.
		shopListloadMishapViewSwitcher.addView(shopListloadFailView);
		shopListloadMishapViewSwitcher.addView(shopListloadEmptyView);

		// Likewise, 0 is the load-more footer and 1 is the mishap view.
		shopListListFootViewSwitcher.addView(lvSearchFooter);
		shopListListFootViewSwitcher.addView(shopListloadMishapView);
	}

	/**
	 * 加载食堂数据
	 */
	private void initFrameListView() {
		// The footer views must exist before the footer is attached and the adapter is built
		// below.
		initShopListListFootView();

		lv_expandtab_view = (RelativeLayout) findViewById(R.id.lv_expandtab_view);
		shopListView = (PullToRefreshListView) findViewById(R.id.lv_shoplist);
		head_progressBar = (ProgressBar) findViewById(R.id.head_progressBar);
		// The adapter holds lvSearchData itself, so changing that list and calling
		// notifyDataSetChanged redraws the rows.
		shopListAdapter = new RepastListAdapter(this, lvSearchData, shopListView,category);
		lvSearchFootMoreTxt.setText(getResources().getString(R.string.load_ing_txt));
		shopListListFootViewSwitcher.setDisplayedChild(0);
		// Added before setAdapter; older Android versions throw if a footer is added after the
		// adapter is set.
		shopListView.addFooterView(shopListListFootView);
		shopListView.setAdapter(shopListAdapter);
		//设置Item增加点击方法
			shopListView.setDividerHeight(0);
			shopListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
					// Position 0 and the footer carry no Repast. Any other row gets its Repast
					// from a tag: on the clicked view itself when it is a TextView, otherwise on
					// its repast_name child.
					if ((position == 0) || (v == shopListListFootView)) {
						return;
					} else {
						Repast fullShop = null;
						if(v instanceof TextView){
							fullShop = (Repast) v.getTag();
							jumpNext(fullShop);
						}else{
							TextView tv =(TextView) v.findViewById(R.id.repast_name);
							fullShop = (Repast) tv.getTag();
							jumpNext(fullShop);
						}
					}
				}
			});

		// Forwards both callbacks to the pull-to-refresh list so its pull state stays current.
		// When a scroll state changes and rows exist, it checks whether the footer is the last
		// visible item; a failed lookup counts as not at the end.
		shopListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				shopListView.onScrollStateChanged(view, scrollState);
				if (!lvSearchData.isEmpty()) {
					boolean scrollEnd = false;
					try {
						if (view.getPositionForView(shopListListFootView) == view.getLastVisiblePosition())
							scrollEnd = true;
					} catch (Exception e) {
						scrollEnd = false;
					}

					int lvDataState = StringUtils.toInt(shopListView.getTag());
					if (scrollEnd && lvDataState == SevenOrangeApp.LISTVIEW_DATA_MORE) {
						// The visible progress bar acts as an in-flight flag so a load already
						// running is not started twice. The handler hides it after every response,
						// which allows the next page.
						if (lvSearchFootProgress.getVisibility() != View.VISIBLE) {
							lvSearchFootMoreTxt.setText(R.string.load_ing_txt);
							lvSearchFootProgress.setVisibility(View.VISIBLE);

							// For example, with a PAGE_SIZE of 10, a refresh of 10 rows followed
							// by one appended page of 10 makes the next scroll pass 20.
							int pageIndex = lvSearchSumData;
							System.out.println("pageIndex=====" + pageIndex);
							loadLvSearchData(listUrl, SevenOrangeApp.cityThreeSign, pageIndex, SevenOrangeApp.LISTVIEW_ACTION_SCROLL);
						}
					} else if (lvDataState != SevenOrangeApp.LISTVIEW_DATA_MORE) {
						// While more can be loaded the footer is left as it is, so a running load
						// keeps its progress bar.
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

		// Offline, it shows the failure view, empties the list and ends the refresh animation
		// here, because no handler message will follow. Online, it resets the footer and asks for
		// the first page as a refresh, and the handler ends the animation.
		shopListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (!NetUtil.isConnnected(FindRepastActivity.this)) {
					shopListListFootViewSwitcher.setDisplayedChild(1);
					shopListloadMishapViewSwitcher.setDisplayedChild(0);
					lvSearchData.clear();
					if (shopListAdapter != null)
						shopListAdapter.notifyDataSetChanged();
					shopListView.onRefreshComplete();
					shopListView.setSelection(0);
				} else {
					lvSearchFootMoreTxt.setText(R.string.load_ing_txt);
					shopListListFootViewSwitcher.setDisplayedChild(0);

					locationType = 1;
					// 根据搜索条件 查询列表
					loadLvSearchData(listUrl, SevenOrangeApp.cityThreeSign, 0, SevenOrangeApp.LISTVIEW_ACTION_REFRESH);
				}
			}
		});
	}

	/**
	 * 加载列表数据
	 */
	private void loadLvSearchData(final String url, final String citycode, final int pageIndex, final int action) {
		// Does only network work off the main thread and returns everything through the handler.
		// what is the page's row count, GET_NETWORK_DATA_FAIL when offline or when nothing is
		// parsed, or -1 with the exception in obj; arg1 is the user action.
		new Thread() {
			public void run() {
				Message msg = Message.obtain();
				if (!NetUtil.isConnnected(FindRepastActivity.this)) {
					msg.what = GET_NETWORK_DATA_FAIL;
				} else {
					switch (action) {
					case SevenOrangeApp.LISTVIEW_ACTION_INIT:
						break;
					case SevenOrangeApp.LISTVIEW_ACTION_REFRESH:
						break;
					case SevenOrangeApp.LISTVIEW_ACTION_SCROLL:
						break;
					default:
						break;
					}

					try {
						FullShopList list = null;
						// "nearby" takes its city code from preferences, falling back to a fixed
						// code, and ignores the citycode argument. "normal" passes citycode with
						// an empty last argument. Any other type, including search text stored by
						// onKey or the empty string set by onActivityResult, is passed as the last
						// argument.
						if (type != null && type.equals("nearby")) {
							list = FullShopList.parse(url,
									sp.getString("CitySignThreeCode","SZX"),
									pageIndex, SevenOrangeApp.PAGE_SIZE,
									SevenOrangeApp.lat,
									SevenOrangeApp.lgt, "");
						} else if (type != null && type.equals("normal")) {
							list = FullShopList.parse(url, citycode, 
									pageIndex, SevenOrangeApp.PAGE_SIZE,
									SevenOrangeApp.lat, SevenOrangeApp.lgt, "");
						} else {
							list = FullShopList.parse(url, citycode,
									pageIndex, SevenOrangeApp.PAGE_SIZE,
									SevenOrangeApp.lat,
									SevenOrangeApp.lgt, type);
						}
						if (list == null) {
							msg.what = GET_NETWORK_DATA_FAIL;
						} else {
							// The handler treats this value as the number of rows on the page and
							// compares it with PAGE_SIZE.
							msg.what = list.getPageSize();
						}
						msg.obj = list;
					} catch (Exception e) {
						e.printStackTrace();
						// The handler uses -1 to select the failure view while still allowing more
						// loads.
						msg.what = -1;
						msg.obj = e;
					}
				}
				msg.arg1 = action;// 标示用户行为
				msg.arg2 = SevenOrangeApp.LISTVIEW_DATATYPE_POST;// 标示列表类型
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 加载 展开条件列表
	 */
	private void initExpandView() {
		// Builds the city, catalog and sort tabs. Their order in mViewArray is the tab position
		// that getPositon returns and onRefresh uses to retitle a tab.
		System.out.println("全城显示");
		ArrayList<String> mTextArray = new ArrayList<String>();
		mTextArray.add("全城");
		// With a preset category, the catalog view receives it and the tab's initial title is
		// empty instead of the generic category label.
		if (currentCategoryId != null) {
			viewMiddle = new ExpandTabViewCatalog(this, firstCategory,currentCategoryId);
			mTextArray.add("");
		} else {
			viewMiddle = new ExpandTabViewCatalog(this, firstCategory);
			mTextArray.add("分类");
		}
		mTextArray.add("离我最近");

		viewLeft = new ExpandTabViewCity(this, regions);
		viewRight = new ExpandTabViewSort(this);

		mViewArray.add(viewLeft);
		mViewArray.add(viewMiddle);
		mViewArray.add(viewRight);

		expandTabView.setValue(mTextArray, mViewArray);

		initListener();
	}

	public void onClick(View v) {

	}

	private void initListener() {

		// A null region clears both codes; otherwise the region's code and its parent's code are
		// stored.
		viewLeft.setOnSelectListener(new ExpandTabViewCity.OnSelectListener() {

			@Override
			public void getValue(String showText, Region region) {
				System.out.println("viewLeft.setOnSelectListener====");
				onRefresh(viewLeft, showText);

				if (region == null) {
					currentBusinessCode = "";
					currentRegionCode = "";
				} else {
					if ("全部".equals(region.getName())) {
						currentBusinessCode = region.getCode();
						currentRegionCode = region.getParentCode();
					} else {
						currentBusinessCode = region.getCode();
						currentRegionCode = region.getParentCode();
					}
				}
			}
		});

		viewMiddle.setOnSelectListener(new ExpandTabViewCatalog.OnSelectListener() {

			@Override
			public void getValue(String showText, SecondMenu selectName) {
				onRefresh(viewMiddle, showText);
				if (selectName == null) {
					currentCategoryId = "";
				} else {
					// Compares the name after its first character with the all-entry word. A name
					// made of one leading character followed by that word selects its parent's id;
					// any other name selects the item's own code.
					if ("全部".equals(TextUtils.substring(selectName.getName(), 1, selectName.getName().length()))) {
						currentCategoryId = selectName.getParentId();
					} else {
						currentCategoryId = selectName.getCode();
					}
				}
			}
		});

		// Maps each sort label to a field and a direction; any label not listed falls back to
		// createTime descending.
		viewRight.setOnSelectListener(new ExpandTabViewSort.OnSelectListener() {

			@Override
			public void getValue(String distance, String showText) {
				onRefresh(viewRight, showText);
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

	private void onRefresh(View view, String showText) {
		// Closes the open dropdown first. It then sets the tab title only when it differs, and
		// ignores views that are not in mViewArray, for which getPositon returns -1.
		expandTabView.onPressBack();
		int position = getPositon(view);
		if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
			expandTabView.setTitle(showText, position);
		}
	}

	private int getPositon(View tView) {
		// Compares by reference, so only the exact view instances added in initExpandView match.
		for (int i = 0; i < mViewArray.size(); i++) {
			if (mViewArray.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/** 数据操作回调 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SUCCESS_REGION) {
				loadLvSearchData(listUrl, SevenOrangeApp.cityThreeSign, 0, SevenOrangeApp.LISTVIEW_ACTION_REFRESH);
			} else if (msg.what == SevenOrangeApp.GET_NETWORKDATA_FAIL) { // 联网失败
				// On a failed connection the list is marked as having more, so a later scroll or
				// refresh can retry, and the load-more footer is shown.
				shopListView.setTag(SevenOrangeApp.LISTVIEW_DATA_MORE);
				shopListAdapter.notifyDataSetChanged();
				lvSearchFootMoreTxt.setText(R.string.load_more_txt);
				lvSearchFootMoreTxt.setVisibility(View.VISIBLE);
				shopListListFootViewSwitcher.setDisplayedChild(0);
			} else {
				// A page count below PAGE_SIZE means the last page; a count equal to it means more
				// may follow. With a PAGE_SIZE of 10, 7 rows mark the list full and 10 rows mark
				// it as having more.
				if (msg.what >= 0) {
					handleLvData(msg.what, msg.obj, msg.arg2, msg.arg1);// listview数据处理

					if (msg.what < SevenOrangeApp.PAGE_SIZE) {
						shopListView.setTag(SevenOrangeApp.LISTVIEW_DATA_FULL); // LISTVIEW只有一页
																			// 没有更多数据
						shopListAdapter.notifyDataSetChanged();
						// 如果 listview 为空 显示 没有数据， 如果不为空， 已加载 完毕
						if (lvSearchData.size() == 0) {
							shopListListFootViewSwitcher.setDisplayedChild(1);
							shopListloadMishapViewSwitcher.setDisplayedChild(1);
							shopListloadEmptyTxt.setText(getResources().getString(R.string.noshopnearbytxt));
						} else {
							lvSearchFootMoreTxt.setText(R.string.load_full_txt);
							lvSearchFootMoreTxt.setVisibility(View.GONE);
							shopListListFootViewSwitcher.setDisplayedChild(0);
						}
					} else if (msg.what == SevenOrangeApp.PAGE_SIZE) {
						shopListView.setTag(SevenOrangeApp.LISTVIEW_DATA_MORE); // LISTVIEW可能还有下一页
																			// 可加载
						shopListAdapter.notifyDataSetChanged();
						lvSearchFootMoreTxt.setText(R.string.load_more_txt);
						lvSearchFootMoreTxt.setVisibility(View.VISIBLE);
						shopListListFootViewSwitcher.setDisplayedChild(0);
					}
				} else if (msg.what == -1) { // 联网失败
					shopListView.setTag(SevenOrangeApp.LISTVIEW_DATA_MORE);
					shopListListFootViewSwitcher.setDisplayedChild(1);
					shopListloadMishapViewSwitcher.setDisplayedChild(0);
				}

				// Runs for every result except -1, including GET_NETWORK_DATA_FAIL, but only while
				// regions is null.
				if (shopListAdapter.getCount() == 0 && msg.what != -1 && regions == null) { // 列表为空
					shopListView.setTag(SevenOrangeApp.LISTVIEW_DATA_EMPTY);
					shopListListFootViewSwitcher.setDisplayedChild(1);
					shopListloadMishapViewSwitcher.setDisplayedChild(1);
					shopListloadEmptyTxt.setText(getResources().getString(R.string.noshopnearbytxt));
				}

				// Hidden after every response, which clears the scroll listener's in-flight guard.
				lvSearchFootProgress.setVisibility(View.GONE);
				// Only a refresh shows the update time and only a catalog change ends the refresh
				// without text; scroll and init loads leave the header alone. Both show the filter
				// bar and jump back to the top.
				if (msg.arg1 == SevenOrangeApp.LISTVIEW_ACTION_REFRESH) {
					lv_expandtab_view.setVisibility(View.VISIBLE);
					shopListView.onRefreshComplete(getString(R.string.pull_to_refresh_update_txt) + new Date().toLocaleString());
					shopListView.setSelection(0);
				} else if (msg.arg1 == SevenOrangeApp.LISTVIEW_ACTION_CHANGE_CATALOG) {
					lv_expandtab_view.setVisibility(View.VISIBLE);
					shopListView.onRefreshComplete();
					shopListView.setSelection(0);
				}
			}
		}
	};

	/**
	 * 列表数据处理
	 * 
	 * @param what 数量
	 * @param obj 数据
	 * @param lvtype 列表类型
	 * @param actiontype 列表操作类型
	 */
	private void handleLvData(int what, Object obj, int lvtype, int actiontype) {
		// Init, refresh and catalog-change actions replace the rows and reset the count to this
		// page's count. Scroll appends the rows and adds to the count. Other list types and
		// actions are ignored.
		switch (actiontype) {
		case SevenOrangeApp.LISTVIEW_ACTION_INIT:
		case SevenOrangeApp.LISTVIEW_ACTION_REFRESH:
		case SevenOrangeApp.LISTVIEW_ACTION_CHANGE_CATALOG:
			switch (lvtype) {
			case SevenOrangeApp.LISTVIEW_DATATYPE_POST:
				FullShopList shopList = (FullShopList) obj;
				lvSearchSumData = what;
				lvSearchData.clear();
				if (shopList != null && shopList.getShopList() != null) {
					lvSearchData.addAll(shopList.getShopList());
				}
				break;
			}
			break;
		case SevenOrangeApp.LISTVIEW_ACTION_SCROLL:
			switch (lvtype) {
			case SevenOrangeApp.LISTVIEW_DATATYPE_POST:
				FullShopList shopList = (FullShopList) obj;
				lvSearchSumData += what;
				if (shopList != null && shopList.getShopList() != null)
					lvSearchData.addAll(shopList.getShopList());
				break;
			}
			break;
		}
	}

	/**
	 * The thread only posts SUCCESS_REGION, so the actual fetch starts from the handler. When
	 * offline, the failure is posted directly from the calling thread.
	 */
	public void loadCatalogData() {
		if (NetUtil.isConnnected(this)) {
			// 开启线程 获取 列表数据
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						handler.sendEmptyMessage(SUCCESS_REGION);
					} catch (Exception e) {
						handler.sendEmptyMessage(SevenOrangeApp.GET_NETWORKDATA_FAIL);
						e.printStackTrace();
					}
				}
			}).start();
		} else {
			handler.sendEmptyMessage(SevenOrangeApp.GET_NETWORKDATA_FAIL);
		}
	}

	/**
	 * 跳转到 食堂详情
	 */
	public void jumpNext(Repast fullShop) {
		// In message mode it returns name, id and client code as result 201 and closes. Otherwise
		// it sets the app-wide type and opens the detail screen with the same three extras.
		intent = new Intent(this, ShopDetailActivity.class);
		Bundle b = new Bundle();
		if (category != null && category.equals("postamessage")) {
			System.out.println("---send message---------");
			b.putString("shopanme", fullShop.getRpastName());
			b.putString("businessId", fullShop.getRpastId());
			b.putString("clientCode", fullShop.getClientCode());
			intent.putExtras(b);
			setResult(201, intent);
			finish();
		} else {
			b.putString("businessId", fullShop.getRpastId());
			b.putString("clientCode", fullShop.getClientCode());
			b.putString("shopanme", fullShop.getRpastName());
			SevenOrangeApp.type = "canting";
			intent.putExtras(b);
			startActivity(intent);
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Reacts only on key-up of Enter or D-pad down, so one press starts one search. The text
		// becomes type, which loadLvSearchData sends as the last argument. Returning false lets
		// the EditText still handle the key.
		if ((keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP)|| (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_UP)) {
			type = searchKeyEdt.getText().toString();
			loadLvSearchData(listUrl, SevenOrangeApp.cityThreeSign, 0, SevenOrangeApp.LISTVIEW_ACTION_REFRESH);

			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchKeyEdt.getWindowToken(), 0);
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Matches the city picker started in initBar. It clears the search text and type so that
		// the next load is a plain listing, and reloads only when an app-wide city name is set.
		if (requestCode == 2 && resultCode == 2) {
			type = "";
			searchKeyEdt.setText("");
			if (SevenOrangeApp.cityname != null) {
				loadLvSearchData(listUrl, SevenOrangeApp.cityThreeSign, 0, SevenOrangeApp.LISTVIEW_ACTION_REFRESH);
				tvheadCity.setText(SevenOrangeApp.cityname);
			}
		}
	}
}
