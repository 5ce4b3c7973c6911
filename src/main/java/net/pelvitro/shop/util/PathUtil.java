/*
 * Looks up a named service address in a properties file bundled in the app's assets.
 */
package net.pelvitro.shop.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import android.content.Context;

/**
 * 服务地址工具
 */
public class PathUtil {

	/**
	 * 从assets/serviceURL.properties读取地址
	 * 
	 * @param key 地址的名称
	 * @return 地址，读取失败或没有该名称时为null
	 */
	public static String getLoadUrl(Context context, String key) {
		Properties pro = new Properties();
		try {
			// The file is reopened and parsed on each call; if reading fails the trace is printed
			// and the empty Properties makes the lookup return null.
			InputStream is = context.getAssets().open("serviceURL.properties");
			pro.load(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return pro.getProperty(key);
	}
}
