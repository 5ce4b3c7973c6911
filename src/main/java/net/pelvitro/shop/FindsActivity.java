/*
 * Shows a searchable, paged list of play entries for the current city and opens a detail screen
 * for a tapped entry. onCreate reads the intent extras and builds the list with its nested footer
 * switchers. loadCatalogData then posts SUCCESS_REGION to the handler, which starts the first page
 * load. Every load runs loadLvSearchData on a worker thread and reports back through the same
 * handler, which merges rows via handleLvData and stores whether more pages may exist as an
 * integer tag on the list view. Scrolling to the footer, pulling to refresh, pressing Enter in the
 * search box or coming back from the city picker each start a new load.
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
import net.pelvitro.shop.entity.Play;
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
 * Implements OnKeyListener so the search box can hand its key events to onKey, which runs the
 * search.
 */
public class FindsActivity extends Activity implements View.OnKeyListener {
	protected static final String TAG = "ShopListActivity";
	/** 获取网络数据错误 **/
	private static final int GET_NETWORK_DATA_FAIL = -2000;
	/** 获取商圈信息成功 **/
	private static final int SUCCESS_REGION = -1001;
	/** 获取分类信息成功 **/
	protected static final int SUCCESS_GETCATALOGORY = -2001;
	private ExpandTabView expandTabView;
	/**
	 * Dropdown panels in tab order; an index here is the tab position that getPositon returns and
	 * that setTitle and getTitle use.
	 */
	private ArrayList<View> mViewArray = new ArrayList<View>();
	private ExpandTabViewCity viewLeft;// 商圈信息控件
	private ExpandTabViewCatalog viewMiddle;// 分类信息控件
	private ExpandTabViewSort viewRight;// 排序信息控件
	private EditText searchKeyEdt;// 搜索框

	private List<Play> lvSearchData = new ArrayList<Play>();
	private RepastMenuListAdapter shopListAdapter;

	/**
	 * Running total of the what values received: a refresh reply sets it, each scroll reply adds
	 * to it, and it is passed as pageIndex for the next scroll load.
	 */
	private int lvSearchSumData;// listview总的记录数

	private String listUrl;
	private ProgressBar head_progressBar;

	private View lvSearchFooter;
	private TextView lvSearchFootMoreTxt;
	private ProgressBar lvSearchFootProgress;
	private View shopListListFootView;
	private ViewSwitcher shopListListFootViewSwitcher;
	private PullToRefreshListView shopListView;
	private LinearLayout ll_middle;
	private View shopListloadFailView;
	private TextView shopListLoadFailViewTxt;// 加载失败信息
	private TextView shopListloadEmptyTxt;// 加载内容为空时显示信息
	private ImageView shopListLoadFailViewImg;
	private View shopListloadMishapView;
	/**
	 * Child 0 is the failure view and child 1 the empty view, in the order
	 * initShopListListFootView adds them.
	 */
	private ViewSwitcher shopListloadMishapViewSwitcher;// 加载失败和空内容页面切换器
	private View shopListloadEmptyView;
	private TextView defaultSrot;

	private RelativeLayout lv_expandtab_view;
	private List<String> regions;
	private List<FirstMenu> firstCategory;
	private String citycode;
	private String currentRegion;
	private String currentBusinessCode;
	private String currentRegionCode;
	private String currentType;
	private String currentCategoryId;
	private String currentRecommendTypeId;
	/**
	 * Sort state written by the sort panel listener; these defaults match the 离我最近 choice.
	 */
	private String currentOrderBy = "distance";
	private String currentOrderByType = "asc";

	private Bundle bundle;
	private int locationType = 0;
	private String headTitle;
	private int param;
	private TextView catalog;
	private TextView city;
	private boolean coordinte;
	private String keyName;
	private String url;
	private List<Region> openCityList;
	private Intent intent = null;
	private TextView tvheadCity;
	/**
	 * Search keyword appended to every list url as keyWord; set from the search box in onKey and
	 * cleared after a city change.
	 */
	private String type;
	private String searchHead;
	private TextView tv_search_header_area;
	private View vBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_repast_find);
		bundle = this.getIntent().getExtras();

		listUrl = PathUtil.getLoadUrl(this, "shopActivityUrl");
		getIntentParam();
		initFrameListView();
		// When offline, the handler puts back the load-more footer; loadCatalogData below then
		// posts the same failure again.
		if (!NetUtil.isConnnected(this)) {
			Message message = Message.obtain();
			message.what = SevenOrangeApp.GET_NETWORKDATA_FAIL;// 无网络
			handler.sendMessage(message);
		}
		// Starts no catalog load of its own; it only leads to the first page load through
		// SUCCESS_REGION.
		loadCatalogData();
		// initBar must run before the lines below, because it assigns tvheadCity.
		initBar();
		// Falls back to currentCityname while no city has been picked.
		if(SevenOrangeApp.cityname==null){
			tvheadCity.setText(SevenOrangeApp.currentCityname);
		} else {
			tvheadCity.setText(SevenOrangeApp.cityname);
		}
	}

	/*
	 * 初始化banner
	 */
	public void initBar() {
		tvheadCity=(TextView) findViewById(R.id.tv_cityname);
		// Request code 2 is also the code onActivityResult checks before it reloads for a newly
		// picked city.
		tvheadCity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(FindsActivity.this,

				CityCheckActivity.class);
				Bundle b = new Bundle();
				b.putInt("requestcode", 2);
				it.putExtras(b);
				startActivityForResult(it, 2);
			}
		});
		vBack = findViewById(R.id.my_back);
		vBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		LinearLayout llfind = (LinearLayout) findViewById(R.id.find_shop);
		llfind.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(FindsActivity.this,

				MipcaActivityCapture.class);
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
	 * 获取上个页面传过来的参数
	 */
	public void getIntentParam() {
		// Missing extras leave these fields null, except currentCoordinte, which defaults to true.
		Intent intent = getIntent();
		keyName = intent.getStringExtra("keyname");
		coordinte = intent.getBooleanExtra("currentCoordinte", true);
		currentCategoryId = intent.getStringExtra("categoryid");
		headTitle = intent.getStringExtra("headtitle");
		currentRecommendTypeId = intent.getStringExtra("recommendtypeid");
	}

	/** 初始化listview FootView **/
	public void initShopListListFootView() {
		// Builds two nested switchers: the footer switcher shows the load-more footer as child 0
		// and the mishap switcher as child 1, and the mishap switcher shows the failure view as
		// child 0 and the empty view as child 1. Every setDisplayedChild call in this class
		// depends on this add order.
		shopListloadFailView = LayoutInflater.from(this).inflate(R.layout.loadfailview, null);
		shopListLoadFailViewTxt = (TextView) shopListloadFailView.findViewById(R.id.loadfailviewtxt);
		shopListLoadFailViewImg = (ImageView) shopListloadFailView.findViewById(R.id.loadfailviewimg);
		shopListloadEmptyView = LayoutInflater.from(this).inflate(R.layout.loademptyview, null);
		shopListloadEmptyTxt = (TextView) shopListloadEmptyView.findViewById(R.id.loademptyviewtxt);
		shopListListFootView = LayoutInflater.from(this).inflate(R.layout.listfootview, null);
		shopListloadMishapView = LayoutInflater.from(this).inflate(R.layout.listloaddishapswitcherview, null);
		shopListListFootViewSwitcher = (ViewSwitcher) shopListListFootView.findViewById(R.id.alllistfootswitcher);// footView的布局切换器
		shopListloadMishapViewSwitcher = (ViewSwitcher) shopListloadMishapView.findViewById(R.id.alllistloaddishapswitcher);
		lvSearchFooter = getLayoutInflater().inflate(R.layout.repast_listview_footer, null);
		lvSearchFootMoreTxt = (TextView) lvSearchFooter.findViewById(R.id.listview_foot_more);
		lvSearchFootProgress = (ProgressBar) lvSearchFooter.findViewById(R.id.listview_foot_progress);
		// The progress bar stays hidden until a scroll load starts; the scroll listener treats a
		// visible bar as a load still running.
		lvSearchFootProgress.setVisibility(View.GONE);
		shopListloadMishapViewSwitcher.addView(shopListloadFailView);
		shopListloadMishapViewSwitcher.addView(shopListloadEmptyView);
		shopListListFootViewSwitcher.addView(lvSearchFooter);// 添加加载更多的view到加载switcher
		shopListListFootViewSwitcher.addView(shopListloadMishapView);// 添加加载错误的view到加载switcher
	}

	/**
	 * 初始化界面中的listview
	 */
	private void initFrameListView() {
		initShopListListFootView();// 初始化ListView底部视图
		lv_expandtab_view = (RelativeLayout) this.findViewById(R.id.lv_expandtab_view);// 下拉框
		shopListView = (PullToRefreshListView) this.findViewById(R.id.lv_shoplist);
		head_progressBar = (ProgressBar) findViewById(R.id.head_progressBar);
		// The adapter is given lvSearchData itself, so changes made by handleLvData appear after
		// notifyDataSetChanged.
		shopListAdapter = new RepastMenuListAdapter(this, lvSearchData, shopListView, 1);
		lvSearchFootMoreTxt.setText(getResources().getString(R.string.load_ing_txt));
		shopListListFootViewSwitcher.setDisplayedChild(0);
		shopListView.addFooterView(shopListListFootView);// 添加底部视图 必须在setAdapter前
		shopListView.setAdapter(shopListAdapter);
		shopListView.setDividerHeight(0);

		shopListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Play fullShop;
				// Position 0 and the footer view are ignored; every other row carries its Play as
				// a view tag.
				if (position == 0 || view == shopListListFootView) {// 点击头部、底部栏无效
					return;
				}

				// A row that is itself a TextView holds the tag directly; otherwise the tag sits
				// on its tv_menu_shopname child.
				if (view instanceof TextView) {
					fullShop = (Play) view.getTag();
					jumpNext(fullShop);
				} else {
					TextView tv = (TextView) view.findViewById(R.id.tv_menu_shopname);
					fullShop = (Play) tv.getTag();
					jumpNext(fullShop);
				}
			}
		});

		shopListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwards the event to the pull-to-refresh list so its own scroll tracking keeps
				// working.
				shopListView.onScrollStateChanged(view, scrollState);
				if (lvSearchData.isEmpty())
					return;
				boolean scrollEnd = false;
				// getPositionForView can throw for a view that is not in the list; that case
				// counts as not at the end.
				try {
					if (view.getPositionForView(shopListListFootView) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
				}

				// The handler writes this tag to record whether another page may exist.
				int lvDataState = StringUtils.toInt(shopListView.getTag());
				if (scrollEnd && lvDataState == SevenOrangeApp.LISTVIEW_DATA_MORE) {

					// A visible footer progress bar means a scroll load is still running, so a
					// second one is not started.
					if (lvSearchFootProgress.getVisibility() != View.VISIBLE) {
						// 当前pagenumber
						lvSearchFootMoreTxt.setText(R.string.load_ing_txt);
						lvSearchFootProgress.setVisibility(View.VISIBLE);
						// This is an item offset, not a page number: after one full first page it
						// equals PAGE_SIZE, and after a second full page it equals twice
						// PAGE_SIZE.
						int pageIndex = lvSearchSumData;
						System.out.println("pageIndex====="+pageIndex);
						loadLvSearchData(listUrl, SevenOrangeApp.cityThreeSign, pageIndex, SevenOrangeApp.LISTVIEW_ACTION_SCROLL);
					}
				} else if (lvDataState != SevenOrangeApp.LISTVIEW_DATA_MORE) {
					// While more can be loaded the footer is left as it is, so a running load
					// keeps its progress bar.
					lvSearchFootMoreTxt.setText("加载完毕");
					lvSearchFootProgress.setVisibility(View.GONE);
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
				// An offline pull-to-refresh empties the list and shows the failure view (footer
				// switcher child 1, mishap switcher child 0).
				if (!NetUtil.isConnnected(FindsActivity.this)) {
					shopListListFootViewSwitcher.setDisplayedChild(1);
					shopListloadMishapViewSwitcher.setDisplayedChild(0);
					lvSearchData.clear();
					if (shopListAdapter != null) {
						shopListAdapter.notifyDataSetChanged();
					}
					shopListView.onRefreshComplete();
					shopListView.setSelection(0);
				} else {
					lvSearchFootMoreTxt.setText(R.string.load_ing_txt);
					shopListListFootViewSwitcher.setDisplayedChild(0);
					locationType = 1;
					// Page 0 with REFRESH makes handleLvData replace all rows when the reply
					// arrives.
					loadLvSearchData(listUrl, SevenOrangeApp.cityThreeSign, 0, SevenOrangeApp.LISTVIEW_ACTION_REFRESH);
				}
			}
		});
	}

	/**
	 * 方法描述：在后台线程中加载并解析列表数据，将结果发送至handler显示到UI上
	 * 
	 * @param url
	 *            :加载url
	 * @param citycode
	 *            :城市编号
	 * @param pageIndex
	 *            :当前页号
	 * @param action
	 *            :加载数据的模式：刷新、加载、首次加载
	 */
	private void loadLvSearchData(final String url, final String citycode, final int pageIndex, final int action) {
		// The network call runs off the main thread; views are touched only later in handler, on
		// the main thread.
		new Thread() {
			public void run() {
				Message msg = Message.obtain();
				if (!NetUtil.isConnnected(FindsActivity.this)) {
					msg.what = GET_NETWORK_DATA_FAIL;
				} else {
					if (action == 2) {
					} else if (action == 3) {
					}
					try {
						// The keyword in type is joined to the url, while citycode, pageIndex and
						// PAGE_SIZE go to parsePlay as separate arguments.
						FullShopList shopList = FullShopList.parsePlay(url + "&keyWord=" + type, citycode, pageIndex, SevenOrangeApp.PAGE_SIZE);
						if (shopList == null) {
							msg.what = GET_NETWORK_DATA_FAIL;
						} else {
							// A non-negative what is used by the handler as the row count of this
							// reply and compared with PAGE_SIZE.
							msg.what = shopList.getPageSize();
						}
						msg.obj = shopList;
					} catch (Exception e) {
						e.printStackTrace();
						// -1 makes the handler show the failure view and keep the more-data tag.
						msg.what = -1;
						msg.obj = e;
					}
				}
				// arg1 carries the action so the handler can choose between replacing and
				// appending and can decide whether to end the refresh animation; arg2 marks the
				// object type that handleLvData checks.
				msg.arg1 = action;
				msg.arg2 = SevenOrangeApp.LISTVIEW_DATATYPE_POST;
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Builds the region, category and sort tabs. mTextArray and mViewArray must stay in the same
	 * order, because the index getPositon finds selects the tab title.
	 */
	private void initExpandView() {
		System.out.println("全城显示");
		ArrayList<String> mTextArray = new ArrayList<String>();
		mTextArray.add("全城");
		// With a preselected category, the middle tab title starts empty and the catalog panel
		// opens at that id.
		if (currentCategoryId != null) {
			viewMiddle = new ExpandTabViewCatalog(this, firstCategory, currentCategoryId);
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

		// Each listener first updates its tab title through onRefresh and then stores the chosen
		// codes; a null region clears both codes.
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
			public void getValue(String showText, SecondMenu selectName) {
				onRefresh(viewMiddle, showText);

				if (selectName == null) {
					currentCategoryId = "";
				} else {
					// The name's first character is skipped before comparing with 全部; on a match
					// the parent id is used, so a name like x全部 with parent id 5 gives
					// currentCategoryId 5.
					if ("全部".equals(TextUtils.substring(selectName.getName(), 1, selectName.getName().length()))) {
						currentCategoryId = selectName.getParentId();
					} else {
						currentCategoryId = selectName.getCode();
					}
				}
			}
		});

		viewRight.setOnSelectListener(new ExpandTabViewSort.OnSelectListener() {

			@Override
			public void getValue(String distance, String showText) {
				onRefresh(viewRight, showText);

				// Maps the visible sort label to a field and a direction; any other label falls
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
	 * Closes the open dropdown and renames the tab that owns the view only when the title differs;
	 * an unknown view (position -1) is ignored.
	 */
	private void onRefresh(View view, String showText) {
		expandTabView.onPressBack();
		int position = getPositon(view);
		if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
			expandTabView.setTitle(showText, position);
		}
	}

	/**
	 * Compares by identity, so only the panel instances stored in mViewArray match.
	 */
	private int getPositon(View tView) {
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

	@SuppressWarnings("unchecked")
	private void handleLvData(int what, Object obj, int objtype, int actiontype) {
		switch (actiontype) {
		case SevenOrangeApp.LISTVIEW_ACTION_INIT:
		case SevenOrangeApp.LISTVIEW_ACTION_REFRESH:
		case SevenOrangeApp.LISTVIEW_ACTION_CHANGE_CATALOG:
			switch (objtype) {
			case SevenOrangeApp.LISTVIEW_DATATYPE_POST:
				FullShopList shopList = (FullShopList) obj;
				// Example: a refresh reply with what 10 sets the total to 10, and a following
				// scroll reply with what 4 raises it to 14.
				lvSearchSumData = what;
				lvSearchData.clear();// 先清除原有数据
				if (shopList != null && shopList.getShopMenuList() != null) {
					lvSearchData.addAll(shopList.getShopPlayList());
				}
			default:
				break;
			}
			break;
		case SevenOrangeApp.LISTVIEW_ACTION_SCROLL:
			switch (objtype) {
			case SevenOrangeApp.LISTVIEW_DATATYPE_POST:
				FullShopList shopList = (FullShopList) obj;
				lvSearchSumData += what;
				if (shopList != null && shopList.getShopMenuList() != null) {
					lvSearchData.addAll(shopList.getShopPlayList());
				}
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Online, a worker thread posts SUCCESS_REGION, which makes the handler request the first
	 * page; offline, the network failure is posted straight away.
	 */
	public void loadCatalogData() {
		if (NetUtil.isConnnected(FindsActivity.this)) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Message message = Message.obtain();
						message.what = FindsActivity.SUCCESS_REGION;
						handler.sendMessage(message);
					} catch (Exception e) {
						Message message = Message.obtain();
						message.what = SevenOrangeApp.GET_NETWORKDATA_FAIL;
						handler.sendMessage(message);
						e.printStackTrace();
					}
				}
			}).start();
		} else {
			handler.sendEmptyMessage(SevenOrangeApp.GET_NETWORKDATA_FAIL);
		}
	}

	/**
	 * Passes the entry's shop id, client code, name and activity id to the detail screen, after
	 * setting the app-wide SevenOrangeApp.type to play.
	 */
	public void jumpNext(Play fullShop) {
		intent = new Intent(FindsActivity.this, ShopDetailActivity.class);
		Bundle b = new Bundle();
		b.putString("businessId", fullShop.getAcShopId());
		b.putString("clientCode", fullShop.getAcdid());
		b.putString("shopanme", fullShop.getAcName());
		b.putString("activityId", fullShop.getActivityId());
	
		SevenOrangeApp.type="play";

		intent.putExtras(b);
		startActivity(intent);
	}

	/**
	 * Runs on the main thread, which owns every view it changes: SUCCESS_REGION starts the first
	 * load, the network failure puts back the load-more footer, a non-negative what is a row
	 * count, and -1 is a failed load.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == SUCCESS_REGION) {
				loadLvSearchData(listUrl, SevenOrangeApp.cityThreeSign, 0, SevenOrangeApp.LISTVIEW_ACTION_REFRESH);
			} else if (msg.what == SevenOrangeApp.GET_NETWORKDATA_FAIL) {// 无网络
				// Tag MORE lets a later scroll to the footer try loading again.
				shopListView.setTag(SevenOrangeApp.LISTVIEW_DATA_MORE);
				shopListAdapter.notifyDataSetChanged();
				lvSearchFootMoreTxt.setText(R.string.load_more_txt);
				lvSearchFootMoreTxt.setVisibility(View.VISIBLE);
				shopListListFootViewSwitcher.setDisplayedChild(0);
			} else {
				// Only row counts reach handleLvData; other negative codes go straight to the
				// shared steps below.
				if (msg.what >= 0) {
					handleLvData(msg.what, msg.obj, msg.arg2, msg.arg1);
					// Fewer rows than PAGE_SIZE marks the last page. With PAGE_SIZE 10, a reply of
					// 7 sets FULL and hides the footer text, while a reply of 0 on an empty list
					// shows the empty view. A count above PAGE_SIZE leaves the tag unchanged.
					if (msg.what < SevenOrangeApp.PAGE_SIZE) {// 数据加载完
						shopListView.setTag(SevenOrangeApp.LISTVIEW_DATA_FULL);
						shopListAdapter.notifyDataSetChanged();
						if (lvSearchData.size() == 0) {
							shopListListFootViewSwitcher.setDisplayedChild(1);
							shopListloadMishapViewSwitcher.setDisplayedChild(1);
							shopListloadEmptyTxt.setText(getResources().getString(R.string.noshopnearbytxt));
						} else {
							lvSearchFootMoreTxt.setText(R.string.load_full_txt);
							lvSearchFootMoreTxt.setVisibility(View.GONE);
							shopListListFootViewSwitcher.setDisplayedChild(0);
						}
					} else if (msg.what == SevenOrangeApp.PAGE_SIZE) {// 整页数据，还可加载更多
						shopListView.setTag(SevenOrangeApp.LISTVIEW_DATA_MORE);
						shopListAdapter.notifyDataSetChanged();
						lvSearchFootMoreTxt.setText(R.string.load_more_txt);
						lvSearchFootMoreTxt.setVisibility(View.VISIBLE);
						shopListListFootViewSwitcher.setDisplayedChild(0);
					}
				} else if (msg.what == -1) {
					// 有异常--显示加载出错
					shopListView.setTag(SevenOrangeApp.LISTVIEW_DATA_MORE);
					shopListListFootViewSwitcher.setDisplayedChild(1);
					shopListloadMishapViewSwitcher.setDisplayedChild(0);
				}
				// This last empty check applies to every reply except -1; it replaces the footer
				// with the empty view when the adapter has no rows and regions is null.
				if (shopListAdapter.getCount() == 0 && msg.what != -1 && regions == null) {// 无数据显示

					shopListView.setTag(SevenOrangeApp.LISTVIEW_DATA_EMPTY);
					shopListListFootViewSwitcher.setDisplayedChild(1);
					shopListloadMishapViewSwitcher.setDisplayedChild(1);
					shopListloadEmptyTxt.setText(getResources().getString(R.string.noshopnearbytxt));
				}
				// The scroll guard reads this bar, so hiding it allows the next scroll load to
				// start.
				lvSearchFootProgress.setVisibility(View.GONE);
				// Only refresh and catalog-change replies end the pull-to-refresh animation and
				// jump back to the top; scroll replies keep the current position.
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
	 * Runs a new search on key-up of Enter or D-pad down, and returns false so the EditText still
	 * handles the key itself.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// 回车键或向下键
		if ((keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP)
				|| (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_UP)) {
			// The keyword goes into type, which every later load, including scroll pages, appends
			// to the url.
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
		// Result 2 for request 2 comes from the city picker started in initBar. The search is
		// reset, and when a city name is set the list reloads from page 0 and the header shows
		// that city.
		if (requestCode == 2 && resultCode == 2) {
			type="";
			searchKeyEdt.setText("");
			if (SevenOrangeApp.cityname != null) {
				loadLvSearchData(listUrl, SevenOrangeApp.cityThreeSign, 0, SevenOrangeApp.LISTVIEW_ACTION_REFRESH);
				tvheadCity.setText(SevenOrangeApp.cityname);
			}
		}
	}
	

}
