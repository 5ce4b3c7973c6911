/*
 * Horizontal bar of equal-width toggle buttons, each paired by index with a menu view shown in its
 * own popup below the bar. selectPosition records the one open menu; opening another first closes
 * the current one, and a second tap on the open button closes it. Views passed to setValue are
 * cast to ExpandTabViewBaseAction when shown or hidden.
 */
package net.pelvitro.shop.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import java.util.ArrayList;

/**
 * 条件筛选栏：一排标题按钮，点开按钮在其下方弹出对应的菜单视图，再点或选中后收起。
 */
public class ExpandTabView extends LinearLayout {
	private ArrayList<ToggleButton> mToggleButton = new ArrayList<ToggleButton>();
	private ArrayList<View> mViewArray = new ArrayList<View>();
	private ArrayList<PopupWindow> mPopupArray = new ArrayList<PopupWindow>();
	private int selectPosition = -1;// 当前展开的按钮，-1 表示都已收起

	public ExpandTabView(Context context) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
	}

	public ExpandTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
	}

	/**
	 * 设置各按钮的标题和对应的菜单视图，两个列表一一对应
	 */
	public void setValue(ArrayList<String> textArray, ArrayList<View> viewArray) {
		removeAllViews();
		mToggleButton.clear();
		// The caller's list is stored as is, not copied; textArray must have at least as many
		// entries as viewArray.
		mViewArray = viewArray;
		mPopupArray.clear();
		// Each popup spans the full width and half the screen height.
		int height = getResources().getDisplayMetrics().heightPixels / 2;
		for (int i = 0; i < viewArray.size(); i++) {
			final int position = i;
			ToggleButton tButton = new ToggleButton(getContext());
			setButtonText(tButton, textArray.get(i));
			tButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ToggleButton flips its own checked state on click; showPopup and onPressBack
					// set it explicitly so it matches selectPosition.
					if (selectPosition == position) {
						onPressBack();
					} else {
						showPopup(position);
					}
				}
			});
			addView(tButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			mToggleButton.add(tButton);
			mPopupArray.add(new PopupWindow(viewArray.get(i), ViewGroup.LayoutParams.MATCH_PARENT, height));
		}
	}

	private void showPopup(int position) {
		// Closing first keeps at most one popup showing.
		onPressBack();
		selectPosition = position;
		mToggleButton.get(position).setChecked(true);
		((ExpandTabViewBaseAction) mViewArray.get(position)).show();
		mPopupArray.get(position).showAsDropDown(this);
	}

	/**
	 * 收起展开的菜单，有菜单被收起时返回 true
	 */
	public boolean onPressBack() {
		// Returns false when nothing is open, so callers can tell whether the call closed
		// anything.
		if (selectPosition < 0) {
			return false;
		}
		mToggleButton.get(selectPosition).setChecked(false);
		((ExpandTabViewBaseAction) mViewArray.get(selectPosition)).hide();
		mPopupArray.get(selectPosition).dismiss();
		selectPosition = -1;
		return true;
	}

	public String getTitle(int position) {
		return mToggleButton.get(position).getText().toString();
	}

	public void setTitle(String title, int position) {
		setButtonText(mToggleButton.get(position), title);
	}

	private void setButtonText(ToggleButton tButton, String text) {
		// The same text for the checked and unchecked states keeps the label from changing when
		// the button toggles.
		tButton.setTextOn(text);
		tButton.setTextOff(text);
		tButton.setText(text);
	}
}
