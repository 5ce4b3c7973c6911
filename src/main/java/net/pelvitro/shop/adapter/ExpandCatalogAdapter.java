/*
 * Lists each SecondMenu by its name in the expand menu. Every item must be a SecondMenu, or
 * getText fails on the cast.
 */
package net.pelvitro.shop.adapter;

import android.content.Context;

import java.util.List;

import net.pelvitro.shop.entity.SecondMenu;

/**
 * 展开菜单的二级分类列表适配器：显示名称，其余同 ExpandTabAdapter。
 */
public class ExpandCatalogAdapter extends ExpandTabAdapter {

	public ExpandCatalogAdapter(Context context, List<SecondMenu> listData, int selectedResId, int normalResId) {
		super(context, listData, selectedResId, normalResId);
	}

	@Override
	protected String getText(Object item) {
		return ((SecondMenu) item).getName();
	}
}
