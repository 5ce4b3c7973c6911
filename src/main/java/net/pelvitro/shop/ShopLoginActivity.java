/*
 * Presents a user-name and password login form, plus links to the registration and forgot-password
 * screens and a WeChat authorization option. The login button starts a LogTast background task.
 * LogTast reads the login URL from the serviceURL.properties asset, calls the user-info service
 * and stores the outcome code in the shared field result; on success it also writes an encoded
 * user name and a timestamp to the userInfo.ini preferences. Back on the main thread, loginReslut
 * reads that same field to pick an error toast or a destination, and toJump maps the launching
 * intent's "jumpeType" extra to a screen. A failed login leaves the activity open for another try.
 */
package net.pelvitro.shop;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import net.pelvitro.shop.appcontext.SevenOrangeApp;
import net.pelvitro.shop.ser.UserInfoService;
import net.pelvitro.shop.util.DateHandler;
import net.pelvitro.shop.util.EncryptUtil;
import net.pelvitro.shop.util.Installation;
import net.pelvitro.shop.util.ServiceFactory;
import net.pelvitro.shop.util.WXShare;

public class ShopLoginActivity extends Activity {
	EditText auto_loing_name, etlogin_pwd;
	Button tvlogin_schedul;
	TextView tvfree_registration, tvschedul, tvforgot_password;
	String neirong = "";
	String key = "abcdehfs";
	/**
	 * Outcome code written by LogTast and read by loginReslut and onPostExecute: 1 means success,
	 * while 2 and 3 select different error toasts. It stays 0 until the first login, and 0 shows
	 * nothing.
	 */
	int result;
	OrangeDialog oDialog = null;
	ImageView back, nvahome,nviphne;
	View llnon_member_kj;
	Bundle bundle;
	/**
	 * Both are filled by toJump from the extras of the intent that opened this screen.
	 */
	private String jumpType = null;
	private String backUrl = null;
	private SharedPreferences sp;
	private IWXAPI api;

	/**
	 * 初始化
	 *
	 * @param savedInstanceState
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_scheduled);
		oDialog = new OrangeDialog(this);
		bundle=getIntent().getExtras();

		// The handle is created and registered here, before init wires the WeChat button that
		// calls api.sendReq.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		api.registerApp("YOUR_WX_APP_ID");

		init();
		// sp is only read inside LogTast, which starts from a click, so it is assigned before any
		// use even though it comes after init.
		sp = getSharedPreferences("userInfo.ini", 0);
	}

	/**
	 * 初始化
	 */
	private void init() {
		View imgBack = findViewById(R.id.common_head_back);
		imgBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// When wxState is 1, the back button first opens RepastMainActivity; in every case
				// it then closes this screen.
				if(SevenOrangeApp.wxState==1){
					Intent i = new Intent(ShopLoginActivity.this,
							RepastMainActivity.class);
					startActivity(i);
				}
				finish();
			}
		});
		TextView tvTitle = (TextView) findViewById(R.id.common_head_title);
		tvTitle.setText("登录");
		auto_loing_name = (EditText) findViewById(R.id.auto_loing_name);
		etlogin_pwd = (EditText) findViewById(R.id.etlogin_pwd);
		tvlogin_schedul = (Button) findViewById(R.id.tvlogin_schedul);
		tvlogin_schedul.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String userKey = auto_loing_name.getText().toString().trim();
				String password = etlogin_pwd.getText().toString().trim();
				// Both fields are trimmed first, so a field holding only spaces counts as empty
				// and no request is sent.
				if (userKey.equals("") || password.equals("")) {
					neirong = getResources().getString(R.string.log_err);
					Toast.makeText(ShopLoginActivity.this, neirong, Toast.LENGTH_SHORT).show();
				} else {
					try {
						// A fresh task is built on each click because an AsyncTask instance can
						// run execute only once.
						LogTast login = new LogTast();
						login.execute(userKey, password);
					} catch (Exception e) {

					}
				}
			}
		});

		tvfree_registration = (TextView) findViewById(R.id.tvfree_registration);
		tvfree_registration.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent inte = new Intent(ShopLoginActivity.this,
						RegisterUserActivity.class);
				startActivity(inte);
			}
		});
		tvforgot_password = (TextView) findViewById(R.id.tvforgot_password);
		tvforgot_password.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent inte = new Intent(ShopLoginActivity.this,
						LoginReturnPasswordActivity.class);
				startActivity(inte);
			}
		});
		llnon_member_kj = findViewById(R.id.llnon_member_kj);
		llnon_member_kj.setVisibility(View.VISIBLE);
		tvschedul = (Button) findViewById(R.id.tvschedul);
		tvschedul.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Without WeChat available, only a toast appears. Otherwise an authorization
					// request asking for user-info scope is sent.
					if (!WXShare.isWx(ShopLoginActivity.this)) {
						Toast.makeText(ShopLoginActivity.this,
								getResources().getString(R.string.no_wx),
								Toast.LENGTH_LONG).show();
					} else {
						// send oauth request
						final SendAuth.Req req = new SendAuth.Req();
						req.scope = "snsapi_userinfo";
						req.state = "wechat_sdk_demo_test"; // 用于保持请求和回调的状态，授权请求后原样带回给第三方
						req.transaction = "TOGET_CODE";
						api.sendReq(req);
						// The activity closes right after sendReq, so it does not wait here for
						// the authorization reply.
						finish();
					}
				} catch (Exception e) {

				}
			}
		});

	}

	/**
	 * The key is spelled "jumpeType" and defaults to "", so none of the equals calls below sees
	 * null. For example, "detail" opens ShopDetailActivity with the whole bundle forwarded. An
	 * unknown value, or "dongtai", only closes this screen.
	 */
	public void toJump(Bundle b) {
		Intent i = null;
		jumpType = b.getString("jumpeType", "");
		backUrl = b.getString("backUrl");
		if (jumpType.equals("hoayou")) {
			i = new Intent(ShopLoginActivity.this, ShopGoodFriendsActivity.class);
		} else if (jumpType.equals("huodong")) {
			i = new Intent(ShopLoginActivity.this, ShopHuodongActivity.class);
		} else if (jumpType.equals("jizhang")) {
			i = new Intent(ShopLoginActivity.this, ShopJiZhangActivity.class);
		} else if (jumpType.equals("center")) {
			i = new Intent(ShopLoginActivity.this, ShopUserCenterActivity.class);
		} else if (jumpType.equals("detail")) {
			i = new Intent(ShopLoginActivity.this, ShopDetailActivity.class);
			i.putExtras(b);
		} else if (jumpType.equals("dongtai")) {

		} else if (jumpType.equals("friends")) {
			// "friends" starts nothing. It returns result code 3 to the caller with an intent
			// aimed at ShopGoodFriendsActivity when detailType is 1, and at ShopHuodongActivity
			// otherwise, carrying the same extras.
			Intent i1;
			if (SevenOrangeApp.detailType == 1) {
				i1 = new Intent(ShopLoginActivity.this, ShopGoodFriendsActivity.class);
			} else {
				i1 = new Intent(ShopLoginActivity.this, ShopHuodongActivity.class);
			}
			i1.putExtras(b);
			setResult(3, i1);
			finish();
			return;
		}
		// "dongtai"或没有对应页面时只关闭登录页
		if (i != null)
			startActivity(i);
		finish();
	}

	/**
	 * 登录线程
	 *
	 */
	private class LogTast extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... params) {
			Properties pro = new Properties();
			try {
				InputStream is = getAssets().open("serviceURL.properties");
				pro.load(is);
				is.close();
				UserInfoService userInfoService = (UserInfoService) ServiceFactory.getService("userInfoService");
				// params[0] is the user key and params[1] the password, both already trimmed. The
				// device installation id is sent with them.
				result = userInfoService.login(params[0], params[1], pro.getProperty("loginURL"), Installation.id(ShopLoginActivity.this));
				/**
				 * 保存登录的用户数密码
				 */
				if (result == 1) {
					SharedPreferences.Editor dt = sp.edit();
					String updateTime = DateHandler.getTimeString();
					// The encoding key is the current time string with its spaces removed. Its
					// last character is parsed as the mode: if it ends in "7", model is 7. A
					// non-digit final character would throw, the catch below would swallow it, and
					// nothing would be saved.
					String key = updateTime.replaceAll(" ", "");
					Integer model = new Integer(key.substring(key.length() - 1, key.length()));
					dt.putString("j", EncryptUtil.encode(params[0], key, model));
					// 密码不保存到本地，清掉旧版本存下的
					dt.remove("k");
					// The stored time is the same string the encoding key was built from, with
					// spaces still in it.
					dt.putString("t", updateTime);
					// commit writes synchronously, which is acceptable here because this runs on
					// the background thread.
					dt.commit();
				}
			} catch (IOException e) {

			} catch (Exception e) {

			}
			// The Bitmap type carries nothing; the login outcome reaches the main thread only
			// through the result field.
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// loginReslut navigates first, and this screen is closed afterwards only on success.
			loginReslut();
			// 登录失败时留在登录页，可以重试
			if (ShopLoginActivity.this.result == 1)
				finish();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog is shown on the main thread before doInBackground starts;
			// loginReslut dismisses it.
			oDialog.show();
		}
	}

	/**
	 * 显示登录结果
	 */
	private void loginReslut() {
		if (oDialog.isShowing())
			oDialog.dismiss();
		setAlias();
		if (result == 1) {
			// ShopUserCenterActivity builds its page URL from memeberNo, so it must be set before
			// any navigation below.
			SevenOrangeApp.memeberNo=SevenOrangeApp.getUserinfo().getUserPhone();
			etlogin_pwd.setText("");
			// 处理不同页面跳转到登录页面的逻辑
			Bundle b = getIntent().getExtras();
			// With launch extras, toJump chooses the destination. Without them, the user center
			// opens.
			if (b != null) {
				toJump(b);
			} else {
				Intent intent = new Intent(ShopLoginActivity.this,
						ShopUserCenterActivity.class);
				startActivity(intent);
			}
		} else if (result == 2) {
			neirong = getResources().getString(R.string.log_err);
			Toast.makeText(this, neirong, Toast.LENGTH_SHORT).show();
		} else if (result == 3) {
			neirong = getResources().getString(R.string.log_withoutConnect_err);
			Toast.makeText(this, neirong, Toast.LENGTH_SHORT).show();
		}
	}
	public void setAlias(){
	   if(SevenOrangeApp.getUserinfo()!=null)
			 SevenOrangeApp.getUserinfo().getUserPhone();
    }
}
