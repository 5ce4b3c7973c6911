// Stand-in for the Baidu location SDK (com.baidu.location, a device service): not the real SDK.
// There is no positioning here: requestLocation() builds the fix from the system properties
// baidu.location.city, baidu.location.latitude and baidu.location.longitude and hands it to each
// listener on the calling thread; with no city set there is no fix (onReceiveLocation(null)).
package com.baidu.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private boolean started = false;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	// 返回 0 表示已发出请求，1 表示尚未 start
	public int requestLocation() {
		if (!started)
			return 1;
		BDLocation location = currentLocation();
		for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners))
			l.onReceiveLocation(location);
		return 0;
	}

	public int requestPoi() {
		if (!started)
			return 1;
		BDLocation location = currentLocation();
		for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners))
			l.onReceivePoi(location);
		return 0;
	}

	private static BDLocation currentLocation() {
		String city = System.getProperty("baidu.location.city");
		if (city == null)
			return null;
		BDLocation location = new BDLocation();
		location.setCity(city);
		location.setLatitude(Double.parseDouble(System.getProperty(
				"baidu.location.latitude", "0")));
		location.setLongitude(Double.parseDouble(System.getProperty(
				"baidu.location.longitude", "0")));
		return location;
	}
}
