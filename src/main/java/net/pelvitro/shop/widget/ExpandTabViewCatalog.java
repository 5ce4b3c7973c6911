/*
 * A two-pane category picker. The left ListView lists first-level names with "全部" prepended, and
 * the right ListView shows the second-level items of the chosen group. Constructors store the
 * categories, optionally resolve a starting group from an id, and collect the names. Then init
 * inflates the layout, builds the child list for each group and wires both adapters. Left clicks
 * refill the shared childrenItem list and refresh the right adapter. Right clicks work out a
 * display string and pass it, with the chosen SecondMenu, to the registered OnSelectListener.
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
import net.pelvitro.shop.adapter.ExpandCatalogAdapter;
import net.pelvitro.shop.adapter.ExpandTabAdapter;
import net.pelvitro.shop.entity.FirstMenu;
import net.pelvitro.shop.entity.SecondMenu;

public class ExpandTabViewCatalog extends LinearLayout implements ExpandTabViewBaseAction {
	protected static final String TAG = null;
    private ListView regionListView;
    private ListView plateListView;

    private ExpandTabAdapter earaListViewAdapter;
    private ExpandCatalogAdapter plateListViewAdapter;

    private List<String> groups = new ArrayList<String>();
    /**
     * Backing list of the right adapter. It is cleared and refilled in place so the adapter keeps
     * reading the same list object.
     */
    private List<SecondMenu> childrenItem = new LinkedList<SecondMenu>();
    /**
     * Child lists keyed by left-pane position, filled by setCatalogMenu during init.
     */
    private SparseArray<LinkedList<Serializable>> children = new SparseArray<LinkedList<Serializable>>();
    
    
    /**
     * Left-pane position selected at start. Position 0 is the prepended "全部" group.
     */
    private int tEaraPosition = 0;
    private int tBlockPosition = 0;
    /**
     * Text for the current choice, read through getShowText. It stays "items" when the starting
     * child list is empty.
     */
    private String showString = "items";
    private OnSelectListener mOnSelectListener;
    private List<FirstMenu> Categorys;
    private String defaultID;
    
	

	public ExpandTabViewCatalog(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ExpandTabViewCatalog(Context context) {
		super(context);
		init(context);
	}

	public ExpandTabViewCatalog(Context context,List<FirstMenu> Categorys) {
		super(context);
		this.parseCatalog(Categorys);
		this.Categorys = Categorys;
		init(context);
	}
	
	
public ExpandTabViewCatalog(Context context,List<FirstMenu> Categorys,String defaultID) {
		super(context);
		this.defaultID = defaultID;
		this.Categorys = Categorys;
		// Runs before the names are collected. The position it computes already allows for the
		// "全部" entry that setCatalogMenu inserts later, during init.
		this.setDefaultId();
		this.parseCatalog(Categorys);
		init(context);
	}
	
	
	
	  /* 解析一级目录名称 */
	   private void parseCatalog(List<FirstMenu> catalogs){
		   if(catalogs!=null) {
			   
			 for(FirstMenu firstcatalog : catalogs){
				 String name = firstcatalog.getName();
				 groups.add(name);
			 }
		   }
	   }
	   
	   /**
	    * Maps defaultID to a left-pane position by case-insensitive id match, adding 1 for the
	    * leading "全部" row. For example, a match at Categorys index 2 gives position 3. No match
	    * leaves position 0. Categorys must be non-null whenever defaultID is set.
	    */
	   private void setDefaultId(){
		   if(this.defaultID != null){
			   for(int i=0;i<Categorys.size();i++){
				   FirstMenu firstcatalog = Categorys.get(i);
				   String id = firstcatalog.getId();
				   if(defaultID.equalsIgnoreCase(id)){
					   this.tEaraPosition = i+1; 
					   return;
				   }
			 }
				 
		   }
		
	   }
	
	
	/*
	 * 构建二级菜单数据，第0项为"全部"
	 */
	
	private void setCatalogMenu(){
		// Inserting at 0 moves every category name down one place, which matches the +1 in
		// setDefaultId.
		groups.add(0, "全部");
		for(int i=0;i<groups.size();i++){
			LinkedList<Serializable> tItem = new LinkedList<Serializable>();
			if(i==0){
				 // The "全部" group gets an empty child list, so choosing it shows nothing on the
				 // right.
				 children.put(i, tItem);
			} else {
		       String firstMenuName = groups.get(i);
		       for(FirstMenu firstMenu : this.Categorys){
		    		  if(firstMenuName==firstMenu.getName()){
		    			  List<SecondMenu> secondMenus = firstMenu.getChildCategory();
		    			  for(SecondMenu thirdMenu : secondMenus){
		    				  tItem.add(thirdMenu);
		    				  }
		    			  // The synthetic row copies the parent id from the first child, or takes
		    			  // the first-level menu's own id when it has no children.
		    			  String parentId = secondMenus.isEmpty() ? firstMenu.getId() : secondMenus.get(0).getParentId();
	    			      // Synthetic first row named "全部" whose parent name is the group name, so
	    			      // picking it reports the group itself.
	    			      SecondMenu firstOne = new SecondMenu();
	    			      firstOne.setName("全部");
	    			      firstOne.setParentName(firstMenuName);
	    			      firstOne.setParentId(parentId);
	    			      tItem.add(0,firstOne);	 
	    			      
	    				  children.put(i, tItem);  
		    		  } 
		    	  }
			  }
		  }
	}



	private void init(Context context) {
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaches the inflated layout to this view, so the two list views below are looked up
		// inside it.
		mInflater.inflate(R.layout.view_region, this, true);
		regionListView = (ListView) findViewById(R.id.listView);
		plateListView = (ListView) findViewById(R.id.listView2);
		this.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.choosearea_bg_mid));

		// Must run before the adapters are built, because both read groups and children.
		this.setCatalogMenu();
		
		// 区域
		earaListViewAdapter = new ExpandTabAdapter(context, groups,
				R.color.white, R.drawable.choose_eara_item_selector);
		earaListViewAdapter.setTextSize(17f);
		earaListViewAdapter.setSelectedPosition(tEaraPosition);
		regionListView.setAdapter(earaListViewAdapter);
		earaListViewAdapter.setOnItemClickListener(new ExpandTabAdapter.OnItemClickListener() {
			public void onItemClick(View view, int position) {
				// Only positions below the number of stored child lists refresh the right pane.
				if (position < children.size()) {
					childrenItem.clear();
					childrenItem.addAll((Collection) children.get(position));
					plateListViewAdapter.notifyDataSetChanged();
				}
				System.out.println("获取点事件");
			    // Choosing the "全部" group reports at once with a null SecondMenu, because that
			    // group has no children to pick.
			    if(position== 0 && mOnSelectListener != null){
			    	
			    	mOnSelectListener.getValue("全部", null);
			    	System.out.println("----全部-------------");
			    }
				

			}
		});
		
		

		// Preloads the right pane with the starting group's children before its adapter is
		// created.
		if (tEaraPosition < children.size()) {
			childrenItem.addAll((Collection) children.get(tEaraPosition));
		}
		// 版块
		plateListViewAdapter = new ExpandCatalogAdapter(context, childrenItem,
				R.color.white, R.color.white);
		plateListViewAdapter.setTextSize(15f);
		plateListViewAdapter.setSelectedPosition(tBlockPosition);
		plateListView.setAdapter(plateListViewAdapter);
		plateListViewAdapter
				.setOnItemClickListener(new ExpandCatalogAdapter.OnItemClickListener() {

					@Override
					public void onItemClick(View view, int position) {
						// For the synthetic "全部" row, the display text becomes the parent name
						// (the group) instead of "全部".
						showString = childrenItem.get(position).getName();
						if ("全部".equals(childrenItem.get(position).getName())) {
							showString = childrenItem.get(position).getParentName();
						}
						
						// 返回选定的选项和items
						
						SecondMenu selectName = childrenItem.get(position);
						if (mOnSelectListener != null) {
							mOnSelectListener.getValue(showString,selectName);
						}

					}
				});
		// The initial text comes from the first item of the starting group, which for a category
		// group is its synthetic "全部" row.
		if (tBlockPosition < childrenItem.size()) {
			showString = childrenItem.get(tBlockPosition).getName();
		}

		// Removes every occurrence of "不限" from the initial text.
		if (showString.contains("不限")) {
			showString = showString.replace("不限", "");
		}
		setDefaultSelect();
	}

	public void setDefaultSelect() {

		// Scrolls the right list to the starting item.
		plateListView.setSelection(tBlockPosition);
	}

	@Override
	public void hide() {

	}

	@Override
	public void show() {

	}

	public String getShowText() {
		return showString;
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	public interface OnSelectListener {
		public void getValue(String showText, SecondMenu secondMenu);
	}

}
