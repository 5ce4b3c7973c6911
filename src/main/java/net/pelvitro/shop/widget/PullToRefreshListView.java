/*
 * A ListView whose header row is a pull-down panel, kept out of sight by a negative top padding
 * equal to its measured height. Touch moves drive a four-state machine of done, pull, release and
 * refreshing, but a pull can only begin while the list shows its first item. Each state change
 * calls changeHeaderView to swap the arrow, spinner and tip text, and during a pull the padding
 * follows a third of the finger's travel. Releasing past the header height enters refreshing and
 * calls the registered listener. The caller must end the refresh with onRefreshComplete, which
 * hides the header again.
 */
package net.pelvitro.shop.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.pelvitro.shop.R;

/**
 * 下拉刷新列表：位置 0 是下拉头部。列表在顶部时下拉超过头部高度后松开，回调 onRefresh()。
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	// 下拉状态
	private static final int DONE = 0;
	/**
	 * Values of state; while it is REFRESHING, moves are ignored until onRefreshComplete sets DONE
	 * again.
	 */
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	// 手指移动距离与头部移动距离之比
	private static final int RATIO = 3;

	private View headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;

	/**
	 * Measured once in init; the hidden padding is its negative, and the divided pull distance
	 * must reach it to arm the refresh.
	 */
	private int headContentHeight;
	/**
	 * Finger Y where tracking began, recorded only while the header row is first visible; every
	 * pull distance is measured from it.
	 */
	private int startY;
	private boolean isRecored;// 是否已记录按下位置
	private boolean isBack;// 是否从"松开刷新"退回"下拉刷新"
	/**
	 * Copied from onScroll; 0 means the header row is the first visible item, the only time a
	 * gesture may start a pull.
	 */
	private int firstItemIndex;
	private int state = DONE;
	private OnRefreshListener refreshListener;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Prepares the two 180-degree arrow flips after the header is set up; fillAfter keeps the
	 * arrow turned once a flip ends.
	 */
	private void init(Context context) {
		headView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);

		// Must run before getMeasuredHeight is read, because the header has not been laid out by
		// the list yet.
		measureView(headView);
		headContentHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headContentHeight, 0, 0);
		// Added as non-selectable, so taps on the header are not treated as item clicks.
		addHeaderView(headView, null, false);
		setOnScrollListener(this);

		animation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);

		reverseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);
	}

	// 头部未加入布局前先测量出高度
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			child.setLayoutParams(p);
		}
		// A parent spec of 0 is UNSPECIFIED, so MATCH_PARENT and WRAP_CONTENT widths both come out
		// unbounded, while a fixed width stays EXACTLY. The height is unbounded unless the layout
		// gives a positive height.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		if (p.height > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		firstItemIndex = firstVisibleItem;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Always hands the event on to ListView afterwards, so normal scrolling still works around the
	 * pull handling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int tempY = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// If the press lands while the list is scrolled down, tracking starts at the first
			// move made once the list reaches its top instead.
			if (firstItemIndex == 0 && !isRecored) {
				isRecored = true;
				startY = tempY;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!isRecored && firstItemIndex == 0) {
				isRecored = true;
				startY = tempY;
			}
			if (state != REFRESHING && isRecored) {
				// The header moves a third of the finger's travel. For a 120 px header, a 300 px
				// drag gives distance 100 and padding 100 - 120 = -20, so 20 px stay hidden. The
				// refresh is armed only at distance 120, which is 360 px of drag.
				int distance = (tempY - startY) / RATIO;
				if (state == RELEASE_TO_REFRESH) {
					// Pins the list at its top so that the drag moves the header and not the rows.
					setSelection(0);
					// Pushed back under the threshold but still below the start point: the state
					// returns to pull, and isBack makes the arrow flip back. At or above the start
					// point, the pull ends.
					if (distance < headContentHeight && tempY - startY > 0) {
						// 上推回到"下拉刷新"
						state = PULL_TO_REFRESH;
						isBack = true;
						changeHeaderView();
					} else if (tempY - startY <= 0) {
						state = DONE;
						changeHeaderView();
					}
				} else if (state == PULL_TO_REFRESH) {
					setSelection(0);
					if (distance >= headContentHeight) {
						state = RELEASE_TO_REFRESH;
						changeHeaderView();
					} else if (tempY - startY <= 0) {
						state = DONE;
						changeHeaderView();
					}
				} else if (state == DONE) {
					// Any downward move starts a pull. DONE never sets padding, so upward moves
					// leave the header hidden.
					if (tempY - startY > 0) {
						state = PULL_TO_REFRESH;
						changeHeaderView();
					}
				}
				// Only the two pulling states follow the finger; REFRESHING keeps the zero padding
				// that changeHeaderView set.
				if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
					headView.setPadding(0, distance - headContentHeight, 0, 0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// Released short of the threshold, the header is hidden without a refresh. Released
			// past it, the header stays open and the listener is told.
			if (state == PULL_TO_REFRESH) {
				state = DONE;
				changeHeaderView();
			} else if (state == RELEASE_TO_REFRESH) {
				state = REFRESHING;
				changeHeaderView();
				onRefresh();
			}
			// Cleared so the next gesture records a fresh start point.
			isRecored = false;
			isBack = false;
			break;
		}
		return super.onTouchEvent(event);
	}

	// 按当前状态更新头部
	private void changeHeaderView() {
		// clearAnimation runs before each change so a flip still playing cannot fight the new one.
		switch (state) {
		case RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(animation);
			tipsTextView.setText(R.string.pull_to_refresh_release_label);
			break;
		case PULL_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			// isBack is consumed here, so the reverse flip plays once, only when returning from
			// release.
			if (isBack) {
				isBack = false;
				arrowImageView.startAnimation(reverseAnimation);
			}
			tipsTextView.setText(R.string.pull_to_refresh_pull_label);
			break;
		// Zero padding shows the whole header while the listener works.
		case REFRESHING:
			headView.setPadding(0, 0, 0, 0);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextView.setText(R.string.pull_to_refresh_refreshing_label);
			break;
		case DONE:
			headView.setPadding(0, -headContentHeight, 0, 0);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.pull_to_refresh_pull_label);
			break;
		}
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	/**
	 * Sets the update text first, then ends the refresh like the overload below.
	 */
	public void onRefreshComplete(String lastUpdated) {
		lastUpdatedTextView.setText(lastUpdated);
		onRefreshComplete();
	}

	/**
	 * Leaves REFRESHING and hides the header; called in another state, it also resets to DONE.
	 */
	public void onRefreshComplete() {
		state = DONE;
		changeHeaderView();
	}

	/**
	 * Without a listener, a release still enters REFRESHING and stays there until
	 * onRefreshComplete.
	 */
	private void onRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}
}
