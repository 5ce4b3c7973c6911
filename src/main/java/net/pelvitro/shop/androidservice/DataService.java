/*
 * Started service that builds htInitResourcesUtil on a worker thread to load city data, then stops
 * itself. It returns null from onBind, so it offers no binding.
 */
package net.pelvitro.shop.androidservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import net.pelvitro.shop.util.htInitResourcesUtil;

/**
 * 启动时在后台加载城市数据，加载完后停止自己
 */
public class DataService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 构造时读取城市数据，完成后 htInitResourcesUtil.isCity 为 true
				new htInitResourcesUtil(DataService.this);
				stopSelf();
			}
		}).start();
		// The system does not restart it if it is killed before loading ends.
		return START_NOT_STICKY;
	}

}
