// Stand-in for the Baidu map SDK (com.baidu.mapapi, a device service): not the real SDK;
// initialising it does nothing.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	private SDKInitializer() {
	}

	public static void initialize(Context context) {
	}
}
