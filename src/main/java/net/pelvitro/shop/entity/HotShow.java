package net.pelvitro.shop.entity;

import java.io.Serializable;

/**
 * Serializable holder for three objects that are set and read through plain accessors; serializing
 * it succeeds only if the type of each non-null field is Serializable too.
 */
public class HotShow implements Serializable {
	private hotShop htShop;
	private hotMenu htMenu;
	private hotActivity htActivity;
	public hotShop getHtShop() {
		return htShop;
	}
	public void setHtShop(hotShop htShop) {
		this.htShop = htShop;
	}
	public hotMenu getHtMenu() {
		return htMenu;
	}
	public void setHtMenu(hotMenu htMenu) {
		this.htMenu = htMenu;
	}
	public hotActivity getHtActivity() {
		return htActivity;
	}
	public void setHtActivity(hotActivity htActivity) {
		this.htActivity = htActivity;
	}
	
}
