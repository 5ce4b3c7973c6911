/*
 * Starts a background service, then asks the database whether this app version is running for the
 * first time. If it is, the activity shows a swipeable guide of images. If it is not, it shows an
 * animated splash screen that opens ShopHuodongActivity after a timed wait, or sooner if the user
 * taps it. The guide's image array shrinks to two pages when the database reports this is not a
 * new install. The splash thread waits on its own monitor, and the click listener notifies that
 * same monitor to end the wait early. Both exits check isFinishing before starting the next
 * screen.
 */
package net.pelvitro.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import net.pelvitro.shop.androidservice.DataService;
import net.pelvitro.shop.appcontext.SevenOrangeApp;
import net.pelvitro.shop.database.DBHelper;
import net.pelvitro.shop.entity.shopVersionEntity;

public class SplashScreenActivity extends Activity {
	protected int _splashTime = 3000; // time to display the splash screen in ms
	private Thread splashTread;
	private shopVersionEntity sve;
	int Post = 0;
	/**
	 * Drawable ids the guide pager shows, in order; getCount and instantiateItem both read this
	 * array, so replacing it before the adapter is set changes the page count.
	 */
	int[] page = { R.drawable.star5, R.drawable.start1, R.drawable.start2,
			R.drawable.start3, R.drawable.start4 };

	public String currentVersion = "";
	ViewSwitcher vsSplash;
	Boolean newInstall;
	TextView tvSplash_page;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash_screen);

		Intent i = new Intent();
		i.setClass(SplashScreenActivity.this, DataService.class);
		startService(i);

		vsSplash = (ViewSwitcher) findViewById(R.id.vsSplash);

		DBHelper DB = DBHelper.getInstance(SplashScreenActivity.this);

		String vstr = getResources().getString(R.string.versionName);
		// The result is stored in the static SevenOrangeApp.firstApp; true selects the guide
		// (child 0) and false selects the timed splash (child 1) further down.
		SevenOrangeApp.firstApp = DB.getFirst(vstr);
		if (SevenOrangeApp.firstApp) {
			// newInstall is assigned only on this branch, so the unboxing below happens only when
			// firstApp is true.
			newInstall = DB.getFirstInstall();

			if(!newInstall){
				// With the two-image guide, the last page is position 1, so the touch listener
				// that leaves the guide attaches there instead of at position 4.
				page = new int[]{ R.drawable.star5, R.drawable.kj5 };

			}
			
			
		}

		tvSplash_page = (TextView) findViewById(R.id.tvSplash_page);
		ViewPager vpSplash_page = (ViewPager) findViewById(R.id.vpSplash_page);

		// Each page is a fresh ImageView added to the pager and removed in destroyItem;
		// instantiateItem returns the view itself, which is why the identity check in
		// isViewFromObject works.
		vpSplash_page.setAdapter(new PagerAdapter() {

			@Override
			public void startUpdate(View arg0) {

			}

			@Override
			public Parcelable saveState() {
				return null;
			}

			@Override
			public void restoreState(Parcelable arg0, ClassLoader arg1) {

			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {

				return arg0 == arg1;

			}

			@Override
			public Object instantiateItem(View collection, int position) {
				ImageView imageView = (ImageView) LayoutInflater.from(SplashScreenActivity.this).inflate(
						R.layout.page_imageview_splash, null);
				imageView.setImageResource(page[position]);
				
				if (position == page.length-1 ) {
					// swiping left on the last page leaves the guide
					imageView.setOnTouchListener(new View.OnTouchListener() {
						float x;
						float ux;

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								x = event.getX();
							}

							if (event.getAction() == MotionEvent.ACTION_MOVE) {
								ux = event.getX();
								// Any move at or left of the touch-down point counts, including no
								// movement. For example, down at 300 and move at 300 both open the
								// next screen, once: the guide then finishes.
								if (x >= ux && !isFinishing()) {
									Intent i = new Intent();
									i.setClass(SplashScreenActivity.this,
											ShopHuodongActivity.class);
									i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(i);
									finish();
								}
							}

							// Returning true for ACTION_DOWN is what keeps the following
							// ACTION_MOVE events arriving at this listener.
							return true;
						}
					});
				}

				((ViewPager) collection).addView(imageView, 0);

				return imageView;
			}

			@Override
			public int getCount() {
				return page.length;
			}

			@Override
			public void finishUpdate(View arg0) {
			}

			@Override
			public void destroyItem(View arg0, int arg1, Object arg2) {
				((ViewPager) arg0).removeView((View) arg2);
			}
		});

		vpSplash_page.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		if (SevenOrangeApp.firstApp) {
			vsSplash.setDisplayedChild(0);
			
		} else {
			vsSplash.setDisplayedChild(1);
			View llsplashscreen = findViewById(R.id.llsplashscreen);
			// The 1.5-second entrance animation from stateSet plays while the thread below waits.
			llsplashscreen.startAnimation(stateSet());

			splashTread = new Thread() {
				@Override
				public void run() {
					try {
						// wait needs the monitor of the object it is called on; here that object
						// is the thread itself, which the click handler locks as splashTread, so
						// its notifyAll reaches this wait.
						synchronized (this) {
							wait(_splashTime);
						}

					} catch (InterruptedException e) {
					} finally {
						// The finally block runs on timeout, early wake or interruption, so each
						// path ends on ShopHuodongActivity, unless the user already left the splash.
						Intent i = new Intent();
						i.setClass(SplashScreenActivity.this,
								ShopHuodongActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// If the user already left through some other path, finish has been called
						// and this check stops a second launch.
						if (!isFinishing()) {
							startActivity(i);
							finish();
						}
					}
				}
			};
			splashTread.start();

			llsplashscreen.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// wake the splash thread to skip the remaining wait
					synchronized (splashTread) {
						splashTread.notifyAll();
					}

				}
			});

		}

	}

	/**
	 * Builds a set that runs a fade from 0 to 1 alpha and a shrink from 2.5x to 1x around the
	 * view's centre together, both over 1500 ms. At 0 ms the view is transparent and 2.5 times its
	 * size; at 1500 ms it is opaque at full size, well before the 3000 ms wait ends. fillAfter
	 * keeps that final state.
	 */
	private AnimationSet stateSet() {
		AnimationSet set = new AnimationSet(true);
		AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
		alpha.setFillBefore(false);
		alpha.setFillAfter(true);
		alpha.setDuration(1500);
		set.addAnimation(alpha);
		ScaleAnimation scale = new ScaleAnimation(2.5f, 1.0f, 2.5f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		scale.setFillBefore(false);
		scale.setFillAfter(true);
		scale.setDuration(1500);
		set.addAnimation(scale);

		set.setFillBefore(false);
		return set;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
