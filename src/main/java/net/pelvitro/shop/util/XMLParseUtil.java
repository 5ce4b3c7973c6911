/*
 * Reads server XML replies with a pull parser: parseRoot and parseR return the text of the first
 * element with a given name, and parseLogin and parseUserInfo both map the children of a user
 * element onto a UserInfoModle. Each method consumes the stream from its current position and
 * reads it as UTF-8.
 */
package net.pelvitro.shop.util;

import java.io.InputStream;

import net.pelvitro.shop.entity.UserInfoModle;

import org.xmlpull.v1.XmlPullParser;

import android.util.Xml;

/**
 * 解析服务器返回的XML
 */
public class XMLParseUtil {

	/**
	 * 解析登录结果：&lt;user&gt;下的retcode及用户信息
	 */
	public static UserInfoModle parseLogin(InputStream is) throws Exception {
		return parseUser(is);
	}

	/**
	 * 解析用户信息：&lt;user&gt;元素
	 */
	public static UserInfoModle parseUserInfo(InputStream is) throws Exception {
		return parseUser(is);
	}

	/**
	 * 解析&lt;root&gt;元素的值
	 */
	public static int parseRoot(InputStream is) throws Exception {
		// Throws when there is no root element (null text) or when its trimmed text is not an
		// integer.
		return Integer.parseInt(parseText(is, "root").trim());
	}

	/**
	 * 解析&lt;r&gt;元素的值
	 */
	public static String parseR(InputStream is) throws Exception {
		return parseText(is, "r");
	}

	// 取第一个名为tag的元素的文本，没有时为null
	private static String parseText(InputStream is, String tag) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "UTF-8");
		int type = parser.getEventType();
		while (type != XmlPullParser.END_DOCUMENT) {
			if (type == XmlPullParser.START_TAG && tag.equals(parser.getName())) {
				// nextText returns the element's text, empty for an empty element, and throws if
				// the element contains child elements.
				return parser.nextText();
			}
			type = parser.next();
		}
		return null;
	}

	// &lt;user&gt;的子元素按名称填入UserInfoModle，没有&lt;user&gt;时为null
	private static UserInfoModle parseUser(InputStream is) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "UTF-8");
		UserInfoModle um = null;
		int type = parser.getEventType();
		while (type != XmlPullParser.END_DOCUMENT) {
			if (type == XmlPullParser.START_TAG) {
				String name = parser.getName();
				// A later user element replaces the earlier object, so the last one wins; tags
				// before the first user element are ignored.
				if ("user".equals(name)) {
					um = new UserInfoModle();
				} else if (um != null) {
					// Every start tag after user is read with nextText, known name or not;
					// <user><retcode>0</retcode><name>A</name></user> sets retcode "0" and name
					// "A", and a child with nested elements makes nextText throw.
					String text = parser.nextText();
					if ("retcode".equals(name)) {
						um.setRetcode(text);
					} else if ("userPhone".equals(name)) {
						um.setUserPhone(text);
					} else if ("mobile".equals(name)) {
						um.setMobile(text);
					} else if ("nickname".equals(name)) {
						um.setNickname(text);
					} else if ("name".equals(name)) {
						um.setName(text);
					} else if ("sex".equals(name)) {
						um.setSex(text);
					} else if ("birthday".equals(name)) {
						um.setBirthday(text);
					} else if ("mail".equals(name)) {
						um.setMail(text);
					} else if ("address".equals(name)) {
						um.setAddress(text);
					} else if ("zip_cod".equals(name)) {
						um.setZip_cod(text);
					}
				}
			}
			type = parser.next();
		}
		return um;
	}
}
