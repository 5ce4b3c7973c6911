/*
 * Carries the answer to a version check. RepastSerimpl.getVersionInfo sets downLoadUrl,
 * cityVersion and useAble from "app_android_download_url", "city_version" and
 * "cru_version_useable". Unlike the hot* entities, it does not implement Serializable.
 */
package net.pelvitro.shop.entity;

/**
 * 版本信息实体
 */
public class shopVersionEntity {

	private String appVersion;//新版本
	private String cityVersion;//城市版本
	private String useAble;//版本状态
	private String downLoadUrl;//下载地址
	
	
	public String getAppVersion() {
		return appVersion;
	}
	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
	public String getCityVersion() {
		return cityVersion;
	}
	public void setCityVersion(String cityVersion) {
		this.cityVersion = cityVersion;
	}
	public String getUseAble() {
		return useAble;
	}
	public void setUseAble(String useAble) {
		this.useAble = useAble;
	}
	public String getDownLoadUrl() {
		return downLoadUrl;
	}
	public void setDownLoadUrl(String downLoadUrl) {
		this.downLoadUrl = downLoadUrl;
	}
	
}
