package net.pelvitro.shop.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.pelvitro.shop.ser.RepastServer;
import net.pelvitro.shop.util.ServiceFactory;

/**
 * 商家、美食、玩乐列表的实体类
 */
public class FullShopList implements Serializable {

	public static final String TAG = "FullShopList";
	static int index = 1;
	/**
	 * 排序规则ASC(升序)DESC(降序)
	 */
	public static final String ORDERTYPE_ASC = "asc";
	public static final String ORDERTYPE_DESC = "desc";
	/**
	 * @Fields CATALOG_DISTANCE : 距离
	 */
	public static final String CATALOG_DISTANCE = "distance";
	/**
	 * @Fields CATALOG_MOODS : 人气
	 */
	public static final String CATALOG_MOODS = "hit_count"; 
	/**
	 * @Fields CATALOG_PERCENT : 折扣率
	 */
	public static final String CATALOG_PERCENT = "percent";

	/**
	 * @Fields CATALOG_REVIEWCOUNT : 点评数
	 */
	public static final String CATALOG_REVIEWCOUNT = "reviewCount";
	
	/**
	 * @Fields HIT : 人气最高
	 */
	public static final String HIT = "人气最高";
	
	/**
	 * @Fields DISTANCE : 距离
	 */
	public static final String DISTANCE = "离我最近";
	/**
	 * @Fields COMMENT : 评价最多
	 */
	public static final String COMMENT = "评价最多";
	/**
	 * @Fields DISOUNTHEIGT : 折扣最高
	 */
	public static final String DISOUNTHEIGT = "折扣最高";
	
	/**
	 * @Fields DISOUNTLOW :折扣最低 
	 */
	public static final String DISOUNTLOW = "折扣最低";
	/**
	 * @Fields DEFAULT :默认排序 
	 */
	public static final String DEFAULT = "默认排序";
	
	/**
	 * @Fields CATALOG_POPULARITY : 人气
	 */
	public static final String CATALOG_POPULARITY = "popularity";
	
	/**
	 * @Fields postCount : 访问后台返回的每页总数
	 */
	private int postCount;

	/**
	 * @Fields pageSize : 本次获取的列表条数
	 */
	private int pageSize;

	/**
	 * @return the pageSize
	 */
	public int getPageSize() {
		return pageSize;
	}

	/**
	 * @param pageSize
	 *            the pageSize to set
	 */
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	/**
	 * @Fields shopList : 商家信息列表
	 */
	private List<Repast> shopList = new ArrayList<Repast>();
	/**
	 * @Fields shopMenuList : 美食信息列表
	 */
	private List<Menu> shopMenuList = new ArrayList<Menu>();
	/**
	 * @Fields shopPlayList : 玩乐信息列表
	 */
	private List<Play> shopPlayList = new ArrayList<Play>();
	
	public List<Play> getShopPlayList() {
		return shopPlayList;
	}

	public void setShopPlayList(List<Play> shopPlayList) {
		this.shopPlayList = shopPlayList;
	}

	/**
	 * @return the postCount
	 */
	public int getPostCount() {
		return postCount;
	}

	/**
	 * @param postCount
	 *            the postCount to set
	 */
	public void setPostCount(int postCount) {
		this.postCount = postCount;
	}

	

	/**
	 * @return the shopList
	 */
	public List<Repast> getShopList() {
		return shopList;
	}

	/**
	 * @param shopList
	 *            the shopList to set
	 */
	public void setShopList(List<Repast> shopList) {
		this.shopList = shopList;
	}

	/**
	 * @return the shopMenuList
	 */
	public List<Menu> getShopMenuList() {
		return shopMenuList;
	}

	/**
	 * @param shopMenuList
	 *            the shopMenuList to set
	 */
	public void setShopMenuList(List<Menu> shopMenuList) {
		this.shopMenuList = shopMenuList;
	}
	/**
	 * 商家list解析
	 * @param url
	 * @param citycode
	 * @param startIndex
	 * @param pageSize
	 * @param lat
	 * @param lgt
	 * @param keyword
	 * @return
	 * @throws Exception
	 */
	public static FullShopList parse(String url,String citycode,int startIndex,int pageSize,String lat,String lgt,String keyword) throws Exception{
		// Each parse method returns a new FullShopList that fills only one of the three lists. The
		// other two stay empty, and postCount stays 0.
		RepastServer service = (RepastServer) ServiceFactory.getService("repastSer");
		// Only the list is taken from the service result. Its other fields are not copied.
		List<Repast> fslist = service.getRepastList(url,citycode,startIndex, pageSize,lat,lgt,keyword).getShopList();
		FullShopList fsl = new FullShopList();
		if(fslist != null){
			// pageSize is the number of items actually returned, which can be fewer than
			// requested. For example, asking for 10 and receiving 4 sets it to 4. It stays 0 when
			// the list is null.
			fsl.setPageSize(fslist.size());
		}
		// A null list is stored as is and replaces the empty default, so getShopList can return
		// null.
		fsl.setShopList(fslist);
		return fsl;
	}
	   /**
	    * 美食list解析
	    * @param url
	    * @param citycode
	    * @param startIndex
	    * @param pageSize
	    * @return
	    * @throws Exception
	    */
	   public static FullShopList parseMenu(String url,String citycode,int startIndex,int pageSize)throws Exception{
	        RepastServer service = (RepastServer) ServiceFactory.getService("repastSer");
	        // Same rules as parse: pageSize is the returned count, and a null list replaces the
	        // default.
	        List<Menu> fslist = service.getRepastMenuList(url,citycode, startIndex, pageSize).getShopMenuList();
	        FullShopList fsl = new FullShopList();
	        if(fslist !=null){
	            fsl.setPageSize(fslist.size());
	        }
	        fsl.setShopMenuList(fslist);
	        return fsl;
	    }
	   
	   /**
	    * 玩乐list解析
	    * @param url
	    * @param citycode
	    * @param startIndex
	    * @param pageSize
	    * @return
	    * @throws Exception
	    */
	   public static FullShopList parsePlay(String url,String citycode,int startIndex,int pageSize)throws Exception{
	        RepastServer service = (RepastServer) ServiceFactory.getService("repastSer");
	        // Same rules as parse, applied to the Play list.
	        List<Play> fslist = service.getPlayList(url,citycode, startIndex, pageSize).getShopPlayList();
	        FullShopList fsl = new FullShopList();
	        if(fslist !=null){
	            fsl.setPageSize(fslist.size());
	        }
	        fsl.setShopPlayList(fslist);
	        return fsl;
	    }
}
