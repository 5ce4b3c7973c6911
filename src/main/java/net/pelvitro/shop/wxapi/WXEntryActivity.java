/*
 * Receives WeChat SDK callbacks: onCreate hands the launching intent to the IWXAPI, whose response
 * callback onResp can exchange a login code for a WxEntity. The activity then routes by the global
 * SevenOrangeApp.wxState and finishes. States 1, 2, 4 and 5 open one of four screens with wx under
 * the key "wxEntriy", state 3 stores wx in SevenOrangeApp.wxEntity, and any other state opens
 * nothing.
 */
package net.pelvitro.shop.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import net.pelvitro.shop.ShopDetailActivity;
import net.pelvitro.shop.ShopGoodFriendsActivity;
import net.pelvitro.shop.ShopJiZhangActivity;
import net.pelvitro.shop.ShopUserCenterActivity;
import net.pelvitro.shop.appcontext.SevenOrangeApp;
import net.pelvitro.shop.entity.WxEntity;
import net.pelvitro.shop.ser.UserInfoService;
import net.pelvitro.shop.util.ServiceFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	private IWXAPI api;

	TextView tvforgot_password, tvfree_registration, tvschedul;
	View llnon_member_kj;
	EditText etlogin_pwd, auto_loing_name;
	CheckBox ckautologin;
	Button tvlogin_schedul;
	ImageView nviphne,back;
	ImageView nvahome;
	private String code;
	private WxEntity wx;
	String neirong = "";
	private String shopid;
	String key = "YOUR_KEY";

	SendAuth.Resp Resp = new SendAuth.Resp();
	Bundle bundle;
	/**
	 * Base token address passed to getTakon along with the app id, secret, code and grant type.
	 */
	private String url = "https://api.weixin.qq.com/sns/oauth2/access_token?";
	private SharedPreferences sp;
	private String clientCode;
	int result;
	private String shopUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		api.registerApp("YOUR_WX_APP_ID");
		// Runs before the bundle is built, so the bundle carries any wx that onResp assigned
		// during this call.
		api.handleIntent(getIntent(), this);
		bundle = new Bundle();
		bundle.putSerializable("wxEntriy", wx);
		if (SevenOrangeApp.wxState == 1) {
			Intent it = new Intent(WXEntryActivity.this,
					ShopUserCenterActivity.class);
			it.putExtras(bundle);
			startActivity(it);
		} else if (SevenOrangeApp.wxState == 2) {
			Intent it = new Intent(WXEntryActivity.this, ShopDetailActivity.class);
			it.putExtras(bundle);
			startActivity(it);
		} else if (SevenOrangeApp.wxState == 3) {
			SevenOrangeApp.wxEntity = wx;
		} else if (SevenOrangeApp.wxState == 4) {
			Intent it = new Intent(WXEntryActivity.this,
					ShopJiZhangActivity.class);
			it.putExtras(bundle);
			startActivity(it);

		}else if (SevenOrangeApp.wxState==5 ){
			Intent it = new Intent(WXEntryActivity.this,
					ShopGoodFriendsActivity.class);
			it.putExtras(bundle);
			startActivity(it);

		}else {
			System.out.println("----------------finish-------------");

		}
		// Called on every path, including unknown states, so this activity never stays on screen.
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// Lets an already running instance process a redelivered callback intent.
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq arg0) {

	}

	@Override
	public void onResp(BaseResp resp) {
		String   type=resp.transaction;
		switch (resp.errCode) {

		case BaseResp.ErrCode.ERR_OK://正确返回

			// Only responses whose transaction is tagged "TOGET_CODE" are exchanged; other
			// successful responses and all error codes leave wx unchanged.
			if("TOGET_CODE".equals(type)){
				// The cast relies on the tag marking this as an auth response; this local sp hides
				// the SharedPreferences field.
				SendAuth.Resp sp = (SendAuth.Resp) resp;

				code = sp.code;
				UserInfoService ser = (UserInfoService) ServiceFactory.getService("userInfoService");
				// Trades the one-time code for the entity that onCreate then forwards or stores.
				wx = ser.getTakon(url,
						"YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET", code,
						"authorization_code");
			}
			break;

		default:
			break;
		}
	}
}
