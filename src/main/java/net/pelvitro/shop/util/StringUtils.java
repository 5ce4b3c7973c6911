/*
 * Two helpers: lenient text-to-int conversion, and reading a whole stream as UTF-8 text.
 */
package net.pelvitro.shop.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * 转成int，为null或不是数字时返回0
	 */
	public static int toInt(Object obj) {
		if (obj == null) {
			return 0;
		}
		try {
			// Surrounding spaces are trimmed, so " 12 " gives 12, while "1.5", "" or a value
			// beyond int range such as "3000000000" gives 0.
			return Integer.parseInt(obj.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 读取数据流(UTF-8)为字符串，读完后关闭
	 */
	public static String getIOToStr(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		// Reads 4 KB chunks until end of stream and decodes only once all bytes are collected, so
		// a multibyte character split across chunks still decodes correctly.
		while ((n = is.read(b)) != -1) {
			out.write(b, 0, n);
		}
		is.close();
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
