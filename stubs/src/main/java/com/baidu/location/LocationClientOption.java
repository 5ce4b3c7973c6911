// Stand-in for the Baidu location SDK (com.baidu.location, a device service): not the real SDK;
// the request options the app sets. The stand-in keeps them but its fixes do not depend on them.
package com.baidu.location;

public class LocationClientOption {
	public static final int GpsFirst = 1;

	protected boolean openGps;
	protected String addrType;
	protected String coorType;
	protected int scanSpan;
	protected int priority;
	protected boolean disableCache;
	protected int poiNumber;
	protected float poiDistance;
	protected boolean poiExtraInfo;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void disableCache(boolean disableCache) {
		this.disableCache = disableCache;
	}

	public void setPoiNumber(int poiNumber) {
		this.poiNumber = poiNumber;
	}

	public void setPoiDistance(float poiDistance) {
		this.poiDistance = poiDistance;
	}

	public void setPoiExtraInfo(boolean poiExtraInfo) {
		this.poiExtraInfo = poiExtraInfo;
	}
}
