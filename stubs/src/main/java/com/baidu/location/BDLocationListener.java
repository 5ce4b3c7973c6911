// Stand-in for the Baidu location SDK (com.baidu.location, a device service): not the real SDK;
// the listener LocationClient delivers fixes to.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation location);
}
