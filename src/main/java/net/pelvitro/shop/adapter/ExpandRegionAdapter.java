/*
 * Lists each Region by its name in the expand menu. Every item must be a Region, or getText fails
 * on the cast.
 */
package net.pelvitro.shop.adapter;

import android.content.Context;

import java.util.List;

import net.pelvitro.shop.entity.Region;

/**
 * 展开菜单的商圈列表适配器：显示名称，其余同 ExpandTabAdapter。
 */
public class ExpandRegionAdapter extends ExpandTabAdapter {

	public ExpandRegionAdapter(Context context, List<Region> listData, int selectedResId, int normalResId) {
		super(context, listData, selectedResId, normalResId);
	}

	@Override
	protected String getText(Object item) {
		return ((Region) item).getName();
	}
}
