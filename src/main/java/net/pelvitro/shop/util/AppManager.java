/*
 * Singleton that remembers each Activity added to it and can finish them all at once and then
 * forget them.
 */
package net.pelvitro.shop.util;

import java.util.Stack;

import android.app.Activity;

/**
 * Activity管理：记录打开的页面，退出时全部关闭
 */
public class AppManager {

	private static Stack<Activity> activityStack;
	private static AppManager instance;

	private AppManager() {
	}

	/**
	 * 单一实例
	 */
	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
			// The stack is created together with the instance, so the instance methods always find
			// it non-null.
			activityStack = new Stack<Activity>();
		}
		return instance;
	}

	/**
	 * 添加Activity到堆栈
	 */
	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 结束所有Activity
	 */
	public void finishAllActivity() {
		// Finishes in the order added; activities stay referenced here until this runs.
		for (Activity activity : activityStack) {
			if (activity != null) {
				activity.finish();
			}
		}
		activityStack.clear();
	}
}
