/*
 * Show and hide actions shared by the expand-tab panel views.
 */
package net.pelvitro.shop.widget;

/**
 * ExpandTabView的基本操作接口
 */
public interface ExpandTabViewBaseAction {

	void show();
	void hide();
}
