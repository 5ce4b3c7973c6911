package net.pelvitro.shop.ser;

import java.util.List;

import net.pelvitro.shop.entity.FullShopList;
import net.pelvitro.shop.entity.HotShow;
import net.pelvitro.shop.entity.postAcEntity;
import net.pelvitro.shop.entity.shopVersionEntity;

/***
 * 商家相关请求接口
 */
public interface RepastServer {
	// 获得商家列表
	public FullShopList getRepastList(String url, String citycode,
			int startIndex, int pageSize, String lat, String lgt, String keyWord);

	// 活动列表
	public FullShopList getPlayList( String url,String cityCode,
			int startIndex, int pageSize);

	// 首页
	public HotShow getHot(String url,String citycode,String memberNo);

	// 美食
	public FullShopList getRepastMenuList(String url,String citycode, int startIndex,
			int pageSize);
	
	
	//根据商家id获得商家名称
	public String getShopname(String url,String shopid);
	
	//增加翻聚
	public int addFanju(String url,String activeid,String name,String user,String content);
	
	//获得翻聚列表
	public List<postAcEntity> getAcList(String url,String pid,String gid,String usename);
	//版本信息
	public shopVersionEntity getVersionInfo(String url,String version);
}
