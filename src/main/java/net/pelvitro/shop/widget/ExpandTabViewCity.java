/*
 * Shows a two-level picker: the left list holds area names, always headed by a "全城" entry, and the
 * right list shows the Region entries stored in children under the chosen left position. The right
 * adapter is built on childrenItem, so a left click clears and refills that same list and then
 * notifies the adapter. A right click, or the "全城" entry on the left, reports a display text and a
 * Region through OnSelectListener, and getShowText returns the latest text. Category names from
 * parseCatalog are added before init inserts "全城", so they follow it.
 */
package net.pelvitro.shop.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import net.pelvitro.shop.R;
import net.pelvitro.shop.adapter.ExpandRegionAdapter;
import net.pelvitro.shop.adapter.ExpandTabAdapter;
import net.pelvitro.shop.entity.Region;
import net.pelvitro.shop.entity.SecondMenu;

/**
 * 二级联动地区菜单控件
 *
 */
public class ExpandTabViewCity extends LinearLayout implements ExpandTabViewBaseAction {
	protected static final String TAG = "ExpandTabViewCity";
	private ListView regionListView;// 地区列表视图
	private ExpandTabAdapter earaListViewAdapter;// 地区数据适配器
	private OnSelectListener mOnSelectListener;
	private ExpandRegionAdapter plateListViewAdapter;
	/**
	 * Holds the caller's list when the List<String> constructor is used, so init inserts "全城" at
	 * index 0 of that caller's list.
	 */
	private List<String> groups = new ArrayList<String>();// 地区模块

	private LinkedList<Region> childrenItem = new LinkedList<Region>();// 板块模块
	/**
	 * Keyed by left-list position; each value is the Region list shown on the right for that area.
	 */
	private SparseArray<LinkedList<Serializable>> children = new SparseArray<LinkedList<Serializable>>();
	private int tEaraPosition = 0;// 地区列表视图位置标记
	private int tBlockPosition = 0;// 板块列表视图位置标记
	private ListView plateListView;// 板块列表视图
	private String showString = "item1";// 默认显示的文字内容
	private List<SecondMenu> Categorys;

	public ExpandTabViewCity(Context context) {
		super(context);
		init(context);
	}

	public ExpandTabViewCity(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ExpandTabViewCity(Context context, List<String> regions) {
		super(context);
		this.groups = regions;
		init(context);
	}

	public ExpandTabViewCity(Context context, List<SecondMenu> Categorys,
			int Flag) {
		super(context);
		// Runs before init, so for catalogs [A, B] groups ends as [全城, A, B].
		parseCatalog(Categorys);
		init(context);
	}

	/***
	 * 初始化分类数据，将分类名称加入地区列表
	 */
	private void parseCatalog(List<SecondMenu> catalogs)

	{
		if (catalogs != null) {

			for (SecondMenu secondMenu : catalogs) {
				String name = secondMenu.getName();
				groups.add(name);
			}

		}

	}

	private void init(Context context) {
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.view_region, this, true);

		regionListView = (ListView) findViewById(R.id.listView);
		plateListView = (ListView) findViewById(R.id.listView2);
		setBackgroundDrawable(getResources().getDrawable(R.drawable.choosearea_bg_mid));
        // Index 0 is reserved for "全城", which shifts every supplied area one place down.
        groups.add(0, "全城");
		setCityMnu();

		earaListViewAdapter = new ExpandTabAdapter(context, groups,
				R.color.white, R.drawable.choose_eara_item_selector);

		earaListViewAdapter.setTextSize(17);
		earaListViewAdapter.setSelectedPositionNoNotify(tEaraPosition);
		regionListView.setAdapter(earaListViewAdapter);

		// 地区列表item的点击监听
		earaListViewAdapter
				.setOnItemClickListener(new ExpandTabAdapter.OnItemClickListener() {

					@Override
					public void onItemClick(View view, int position) {

						// This listener only fires after init returns, so plateListViewAdapter is
						// assigned by then even though it is created further down.
						if (position < children.size()) {
							childrenItem.clear();
							// Refilled in place rather than replaced, because childrenItem is the
							// object handed to the plate adapter at construction.
							childrenItem
									.addAll((Collection) children.get(position));
							plateListViewAdapter.notifyDataSetChanged();
						}

						System.out.println("获取点击事件");

                        // Index 0 is the "全城" entry, which reports no Region, so listeners must
                        // accept a null region.
                        if(position == 0&&mOnSelectListener!=null){
                            mOnSelectListener.getValue("全城", null);
                            System.out.println("--------全城-----------");
                        }
					}
				});

		// 板块列表
		if (tEaraPosition < children.size()) {
			childrenItem
					.addAll((Collection) children.get(tEaraPosition));
		}
		plateListViewAdapter = new ExpandRegionAdapter(context, childrenItem,
				R.color.white, R.color.white);
		plateListViewAdapter.setTextSize(15);
		plateListViewAdapter.setSelectedPositionNoNotify(tBlockPosition);
		plateListView.setAdapter(plateListViewAdapter);

		plateListViewAdapter
				.setOnItemClickListener(new ExpandRegionAdapter.OnItemClickListener() {

					@Override
					public void onItemClick(View view, int position) {
						// A sub-entry named "全城" shows its parent's name instead, so a Region "全城"
						// with parent "A" reports "A".
						showString = childrenItem.get(position).getName();
						// "全城" 项显示其上级地区名称
						if("全城".equals(showString)){
							showString = childrenItem.get(position).getParentName();
						}
						Region name = childrenItem.get(position);

						if (mOnSelectListener != null) {
							mOnSelectListener.getValue(showString, name);
						}
					}
				});

		// The initial text comes from the default right-hand item; with no such item it stays
		// "item1".
		if (tBlockPosition < childrenItem.size()) {
			showString = childrenItem.get(tBlockPosition).getName();
		}
        // Stripping happens only here, not on click: "不限" becomes "" and "区域不限" becomes "区域".
        if(showString.contains("不限")){
			showString = showString.replace("不限", "");
		}
		setDefaultSelect();

	}

	private void setCityMnu() {
	}

	public void setDefaultSelect() {
		// Scrolls both lists to the stored positions, which are 0 unless changed.
		regionListView.setSelection(tEaraPosition);
		plateListView.setSelection(tBlockPosition);
	}

	/**
	 * 获取当前选择的内容
	 *
	 * @return 当前显示的文字
	 */
	public String getShowText() {
		return showString;
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		this.mOnSelectListener = onSelectListener;
	}

	@Override
	public void hide() {

	}

	@Override
	public void show() {

	}

	/**
	 * region is null when the "全城" entry of the left-hand list is chosen.
	 */
	public interface OnSelectListener {

		/**
		 * showText is the text also returned by getShowText after a right-hand click.
		 */
		void getValue(String showText, Region region);
	}
}
