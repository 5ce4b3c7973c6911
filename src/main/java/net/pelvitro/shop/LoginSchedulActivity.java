/*
 * Signs a user in with phone and password, or hands off to WeChat authorization, and routes a
 * successful login to RepastDetailActivity. init copies the launch extras into static
 * SevenOrangeApp fields, and they are later forwarded to the detail screen. LogTast calls the
 * login service off the main thread and stores the outcome in the shared result field. On success
 * it also writes an encoded account to the userInfo.ini preferences. onPostExecute then lets
 * loginReslut clear the progress dialog and either navigate or show an error toast.
 */
package net.pelvitro.shop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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

/**
 * 用户进行登录
 * 
 */
public class LoginSchedulActivity extends Activity {

	// 免费注册，密码
	TextView tvfree_registration, tvforgot_password, tvschedul;
	Button tvlogin_schedul;
	// 帐号、密码
	EditText auto_loing_name, etlogin_pwd;
	ImageView back, nviphne, nvahome;
	// 用户登录的结果信息的提示
	int result;
	// 跳转信息的提示
	String neirong = "";
	String key = "YOUR_ENCRYPT_KEY";
	View llnon_member_kj;
	private SharedPreferences sp;// 可编辑的xml文档
	OrangeDialog oDialog = null;
	/**
	 * Launch extras; when present, loginReslut adds shop data to this bundle and passes it on to
	 * the detail screen.
	 */
	Bundle bundle;
	// 微信使用
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_scheduled);
		oDialog = new OrangeDialog(LoginSchedulActivity.this);
		bundle = getIntent().getExtras();
		// 微信使用 换成你的应用的 appId
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		// 将该app注册到微信
		api.registerApp("YOUR_WX_APP_ID");
		// init runs before sp is assigned; this works only because sp is first read later, inside
		// LogTast.
		init();
		sp = getSharedPreferences("userInfo.ini", Context.MODE_PRIVATE);// 里面的东西不可能被别人所编辑
	}

	private void init() {
		Bundle bd = getIntent().getExtras();
		if (bd != null) {
			// Bundle.getString returns null for a missing key, so each of these static fields
			// becomes null when its extra is absent.
			SevenOrangeApp.shopUrl = bd.getString("loadurl");// 传过来的url
			SevenOrangeApp.shopId = bd.getString("shopid");
			SevenOrangeApp.clientCode = bd.getString("clientCode");
			System.out.println("-----login--shopUrl---"
					+ SevenOrangeApp.shopUrl);
		}
		ImageView imgBack = (ImageView) findViewById(R.id.common_head_back);
		imgBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LoginSchedulActivity.this.finish();
			}
		});

		TextView tvTitle = (TextView) findViewById(R.id.common_head_title);
		tvTitle.setText("登录");

		auto_loing_name = (EditText) this.findViewById(R.id.auto_loing_name);
		etlogin_pwd = (EditText) this.findViewById(R.id.etlogin_pwd);
		tvlogin_schedul = (Button) this.findViewById(R.id.tvlogin_schedul);
		tvlogin_schedul.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String userKey = auto_loing_name.getText().toString().trim();
				String password = etlogin_pwd.getText().toString().trim();
				// Both fields must be non-empty after trimming, and the trimmed values are what
				// LogTast sends.
				if (!userKey.equals("") && !password.equals("")) {
					try {
						LogTast login = new LogTast();
						login.execute(userKey, password);
					} catch (Exception e) {
					}
				} else {
					neirong = getResources().getString(R.string.log_err);
					Toast.makeText(LoginSchedulActivity.this, neirong,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		tvfree_registration = (TextView) this
				.findViewById(R.id.tvfree_registration);
		tvfree_registration.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent inte = new Intent(LoginSchedulActivity.this,
						RegisterUserActivity.class);
				startActivity(inte);
			}
		});

		tvforgot_password = (TextView) this
				.findViewById(R.id.tvforgot_password);
		tvforgot_password.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent inte = new Intent(LoginSchedulActivity.this,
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
					// Without WeChat the user stays on this screen. Otherwise a user-info
					// authorization request is sent and this screen closes at once, without
					// waiting for a reply.
					if (!WXShare.isWx(LoginSchedulActivity.this)) {
						Toast.makeText(LoginSchedulActivity.this,
								getResources().getString(R.string.no_wx),
								Toast.LENGTH_LONG).show();
					} else {
						// 微信使用 send oauth request
						SendAuth.Req req = new SendAuth.Req();
						req.scope = "snsapi_userinfo";
						req.state = "wechat_sdk_demo_test";
						req.transaction = "TOGET_CODE";
						api.sendReq(req);
						LoginSchedulActivity.this.finish();
					}
				} catch (Exception e) {
				}

			}
		});
	}

	/*
	 * 获得登录帐号，密码，URL， 1代表登录成功后数据的写入 判断登录的结果，传递的数据（电话号码）是否有登录的权限
	 */
	private class LogTast extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... params) {
			Properties pro = new Properties();
			try {
				InputStream is = getAssets().open("serviceURL.properties");
				pro.load(is);
				is.close();
				UserInfoService userInfoService = (UserInfoService) ServiceFactory
						.getService("userInfoService");
				// The result code is written to the activity field from this background thread;
				// loginReslut reads it in onPostExecute, which runs only after doInBackground
				// returns.
				result = userInfoService.login(params[0], params[1],
						pro.getProperty("loginURL"),
						Installation.id(LoginSchedulActivity.this));
				if (result == 1) {
					Editor dt = sp.edit();
					String updateTime = DateHandler.getTimeString();
					// The encryption key is the login time string with spaces removed, and model
					// is its last character read as a number; a time string ending in 7 gives
					// model 7. A non-digit last character throws, the catch below swallows it, and
					// nothing is saved.
					String key = updateTime.replaceAll(" ", "");
					Integer model = new Integer(key.substring(
							key.length() - 1, key.length()));
					dt.putString("j",
							EncryptUtil.encode(params[0], key, model));
					// 密码不保存到本地，清掉旧版本存下的
					dt.remove("k");
					// The stored time is the string the key was derived from, kept alongside the
					// encoded phone under "j".
					dt.putString("t", updateTime);
					dt.commit();
				}
			} catch (IOException e) {
			} catch (Exception e) {
			}
			// Nothing is returned; the outcome travels through the result field instead.
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			loginReslut();
			// 登录失败时留在登录页，可以重试
			if (LoginSchedulActivity.this.result == 1)
				LoginSchedulActivity.this.finish();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Dismissed again in loginReslut once the task finishes.
			oDialog.show();
		}
	}

	private void loginReslut() {
		if (oDialog.isShowing()) {
			oDialog.dismiss();
		}
		setAlias();
		// Codes handled: 1 success, 2 wrong credentials, 3 no connection; any other value only
		// closes the progress dialog and shows no message.
		if (result == 1) {
			// Relies on the login call having filled the user info; the phone becomes the member
			// number passed to the detail screen.
			SevenOrangeApp.memeberNo = SevenOrangeApp.getUserinfo()
					.getUserPhone();
			etlogin_pwd.setText("");// 密码清空

			Intent intent = new Intent(LoginSchedulActivity.this,
					RepastDetailActivity.class);

			if (bundle != null) {
				// 没有商城地址时由详情页按商家号和渠道号拼出地址
				if (!"".equals(SevenOrangeApp.shopUrl)) {// 1.来自商城
					bundle.putString("scucssurl", SevenOrangeApp.shopUrl);// 商城的webview
					bundle.putString("clientCode", SevenOrangeApp.clientCode);
					if (SevenOrangeApp.memeberNo != null) {
						bundle.putString("userId", SevenOrangeApp.memeberNo);// 用户的手机号码
					} else {
						bundle.putString("userId", "");// 用户的手机号码
					}
					bundle.putString("businessId", SevenOrangeApp.shopId);
				}
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				System.out.println("------------个人中心-----------");
				// detailType is reset to 0 before the detail screen is opened without extras.
				SevenOrangeApp.detailType = 0;
				startActivity(intent);
			}
		} else if (result == 2) {
			neirong = getResources().getString(R.string.log_err);
			Toast.makeText(LoginSchedulActivity.this, neirong,
					Toast.LENGTH_SHORT).show();
		} else if (result == 3) {
			neirong = getResources().getString(R.string.log_withoutConnect_err);
			Toast.makeText(LoginSchedulActivity.this, neirong,
					Toast.LENGTH_SHORT).show();
		}
	}

	public void setAlias() {
		if (SevenOrangeApp.getUserinfo() != null) {
			SevenOrangeApp.getUserinfo().getUserPhone();
		}
	}

}
