/*
 * Gives the app a lasting install ID: the first call writes a random UUID to the INSTALLATION file
 * in the app's files directory, and every call returns that file's contents.
 */
package net.pelvitro.shop.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import android.content.Context;

/**
 * 安装标识：第一次调用时生成UUID，保存在应用目录的INSTALLATION文件中
 */
public class Installation {

	private static final String INSTALLATION = "INSTALLATION";

	/**
	 * Synchronized so two threads in this process cannot both find the file missing and write
	 * different UUIDs.
	 */
	public static synchronized String id(Context context) {
		File file = new File(context.getFilesDir(), INSTALLATION);
		try {
			if (!file.exists()) {
				Files.write(file.toPath(), UUID.randomUUID().toString()
						.getBytes(StandardCharsets.UTF_8));
			}
			return new String(Files.readAllBytes(file.toPath()),
					StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
