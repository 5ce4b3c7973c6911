/*
 * Maps a fixed service name to a newly created implementation, so each call returns a fresh
 * instance that the caller casts; unknown names yield null.
 */
package net.pelvitro.shop.util;

import net.pelvitro.shop.serimpl.RepastSerimpl;
import net.pelvitro.shop.serimpl.UserInfoServiceImpl;

/**
 * 按名称取得服务实现
 */
public class ServiceFactory {

	/**
	 * @param name "repastSer" 商家服务，"userInfoService" 用户服务
	 * @return 服务实例，名称不对时为null
	 */
	public static Object getService(String name) {
		if ("repastSer".equals(name)) {
			return new RepastSerimpl();
		} else if ("userInfoService".equals(name)) {
			return new UserInfoServiceImpl();
		}
		return null;
	}
}
