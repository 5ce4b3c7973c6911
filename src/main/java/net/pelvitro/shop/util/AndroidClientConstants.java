package net.pelvitro.shop.util;

/**
 * 客户端常量
 */
public class AndroidClientConstants {

	/**
	 * 登录成功后置为true
	 */
	public static boolean isOneOrderManger;
}
