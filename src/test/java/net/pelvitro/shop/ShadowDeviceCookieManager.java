package net.pelvitro.shop;

import android.webkit.CookieManager;
import android.webkit.RoboCookieManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCookieManager;

/**
 * Robolectric's cookie store throws on a null cookie value, where a device's WebView cookie
 * manager logs and ignores it; the app syncs HttpClientUtil.cookieStr, which is null until a login.
 */
@Implements(CookieManager.class)
public class ShadowDeviceCookieManager extends ShadowCookieManager {

	private static final CookieManager DEVICE = new RoboCookieManager() {
		@Override
		public void setCookie(String url, String value) {
			if (value != null)
				super.setCookie(url, value);
		}
	};

	@Implementation
	protected static CookieManager getInstance() {
		return DEVICE;
	}
}
