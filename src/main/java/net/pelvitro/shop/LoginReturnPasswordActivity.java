/*
 * Lets a user reset a forgotten password in two steps held in a ViewSwitcher. In the first step
 * the user enters a phone number and CodeAsyncTask requests an SMS code. A "1" reply makes requset
 * flip to the second step and start a 120-second countdown. The second step takes the code and the
 * new password twice; checkedinput gates ReturnAsyncTask, which updates the password and then logs
 * in with it. Both tasks share oDialog as a progress overlay and dialg for the outcome, and both
 * read server URLs from the serviceURL.properties asset.
 */
package net.pelvitro.shop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import java.io.InputStream;
import java.util.Properties;

import net.pelvitro.shop.ser.UserInfoService;
import net.pelvitro.shop.util.Installation;
import net.pelvitro.shop.util.ServiceFactory;

/**
 * The lint check is suppressed because requset builds an anonymous Handler that holds a reference
 * to this activity.
 */
@SuppressLint("HandlerLeak")
public class LoginReturnPasswordActivity extends Activity {

	ViewSwitcher vSwitcher;
	Button btnAccess_code, btnaccess_password_commit, btnaccess_password;
	TextView tvCode_requst;
	/**
	 * Replaced on every requset call; the countdown thread reads this field on each tick, so a
	 * running thread posts to the newest handler.
	 */
	Handler handler;
	EditText etIphone_number_return, etcheck_code, etmynew_password,
			etmynew_password1;
	private OrangeDialog oDialog;
	PromptDailog dialg;
	/**
	 * Text placed before and after the red seconds number in tvCode_requst; set in requset before
	 * the handler can first run.
	 */
	private String codeTitle, codeTail;// 倒计时提示的前后文字
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_return_password);
		ImageView imgBack = (ImageView) findViewById(R.id.common_head_back);
		imgBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LoginReturnPasswordActivity.this.finish();
			}
		});

		TextView tvTitle = (TextView) findViewById(R.id.common_head_title);
		tvTitle.setText("找回密码");
		init();
		// Both dialogs are built once here and reused by every task run; their title and button
		// views exist only after the first show(), which is why the tasks call show() before
		// touching tvbarTitle, tvtitle or button.
		oDialog = new OrangeDialog(LoginReturnPasswordActivity.this);
		dialg = new PromptDailog(LoginReturnPasswordActivity.this,
				getResources().getString(R.string.myIphone_getCode_title_no));
		
	}

	private void init() {
		etIphone_number_return = (EditText) findViewById(R.id.etIphone_number_return);
		etcheck_code = (EditText) findViewById(R.id.etcheck_code);
		etmynew_password = (EditText) findViewById(R.id.etmynew_password);
		etmynew_password1 = (EditText) findViewById(R.id.etmynew_password1);
		btnaccess_password = (Button) findViewById(R.id.btnaccess_password);
		btnaccess_password.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only the phone field is checked at this step; the number is sent after trimming.
				if (etIphone_number_return.getText().toString().trim()
						.equals("")) {
					Toast.makeText(LoginReturnPasswordActivity.this,
							getResources().getString(R.string.mynew_iphone_hint),
							Toast.LENGTH_SHORT).show();
				} else {
					new CodeAsyncTask().execute(etIphone_number_return
							.getText().toString().trim());
				}

			}
		});
		btnAccess_code = (Button) findViewById(R.id.btnAccess_code);
		// This button is hidden while the countdown runs and shown again when it reaches zero;
		// pressing it returns to the phone step so a new code can be requested.
		btnAccess_code.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// vSwitcher is assigned later in init, which works because this listener only runs
				// after init has returned.
				vSwitcher.setDisplayedChild(0);
			}

		});
		btnaccess_password_commit = (Button) findViewById(R.id.btnaccess_password_commit);
		btnaccess_password_commit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkedinput()) {
					new ReturnAsyncTask().execute();
				}
			}
		});
		vSwitcher = (ViewSwitcher) findViewById(R.id.viewSwitcher1);
		tvCode_requst = (TextView) findViewById(R.id.tvCode_requst);
	}

	/**
	 * Returns true only when all four fields are non-empty and both new passwords match after
	 * trimming. Emptiness is tested on the raw text, so a field holding only spaces passes the
	 * first check; two space-only passwords then both trim to "" and match.
	 */
	private boolean checkedinput() {
		boolean b = false;
		if (etcheck_code.getText().toString().equals("")
				|| etIphone_number_return.getText().toString().equals("")
				|| etmynew_password.getText().toString().equals("")
				|| etmynew_password1.getText().toString().equals("")) {
			Toast.makeText(LoginReturnPasswordActivity.this,
					getResources().getString(R.string.information_right),
					Toast.LENGTH_SHORT).show();
		} else {
			String password = etmynew_password.getText().toString().trim();
			if (!password.equals(etmynew_password1.getText().toString().trim())) {
				Toast.makeText(LoginReturnPasswordActivity.this,
						getResources().getString(R.string.myoldpwd_newpwd),
						Toast.LENGTH_SHORT).show();
			} else {
				b = true;
			}
		}
		return b;
	}/**
	 * 切换到输入验证码的界面并开始120秒倒计时
	 */
	private void requset() {
		// Must run on the main thread, because the Handler below is created here and binds to the
		// looper of the calling thread; its only caller is CodeAsyncTask.onPostExecute.
		vSwitcher.setDisplayedChild(1);
		btnAccess_code.setVisibility(View.GONE);
		codeTitle = getResources().getString(R.string.myIphone_getCode_title_req);
		codeTail = getResources()
				.getString(R.string.myIphone_getCode_title_req1);
		tvCode_requst.setVisibility(View.VISIBLE);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Each message carries the remaining seconds in both obj and what; obj is
				// concatenated into the HTML so the number shows in red between codeTitle and
				// codeTail.
				Spanned s = Html.fromHtml(codeTitle + "<font color=\"red\">"
						+ msg.obj + "</font>" + " " + codeTail);
				tvCode_requst.setText(s);
				// The last message has what 0, so after 120 ticks the retry button comes back
				// labelled with codeTail minus its first and last characters; a five-character
				// tail gives its middle three.
				if (msg.what <= 0) {
					btnAccess_code.setVisibility(View.VISIBLE);
					btnAccess_code.setText(codeTail.substring(1,
							codeTail.length() - 1));
				}
			}
		};
		Thread clockThread = new Thread(new Runnable() {
			@Override
			public void run() {
				int Seconds = 120;
				// Counts down once per second: each tick sleeps, then sends the values 119 down to
				// 0, and the loop exits at 0. An interrupted sleep skips that tick without
				// decrementing, so the count still ends at 0.
				while (Seconds != 0) {
					try {
						Thread.currentThread().sleep(1000);
						Seconds--;
						Message msg = new Message();
						msg.obj = Seconds;
						msg.what = Seconds;
						handler.sendMessage(msg);
					} catch (InterruptedException e) {
					}
				}
			}
		});
		clockThread.start();
	}

	private class CodeAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			Properties pro = new Properties();
			String reslut = null;
			try {
				// Any failure here, from opening the asset to the network call, is swallowed and
				// leaves reslut null, which onPostExecute reports as a network error.
				InputStream is = getAssets().open("serviceURL.properties");
				pro.load(is);
				is.close();
				UserInfoService service = (UserInfoService) ServiceFactory
						.getService("userInfoService");
				 // The reset-password marker is appended to the configured code URL as an extra
				 // query parameter; params[0] is the trimmed phone number.
				 reslut = service.getCode(
						 pro.getProperty("userIphoneCodeUrRL")+"&buss=resetPassword",
						 params[0]);
			} catch (Exception e) {
			}
			return reslut;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			oDialog.show();
			oDialog.tvbarTitle.setText(R.string.myIphone_getCode_title);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			oDialog.dismiss();
			if (result != null) {
				dialg.show();
				// Only the reply "1" (compared case-insensitively) counts as sent and starts the
				// countdown; any other non-null reply is shown verbatim as the dialog title.
				if (result.equalsIgnoreCase("1")) {
					dialg.tvtitle
							.setText(R.string.myIphone_getCode_title_ok);
					requset();
				} else {
					dialg.tvtitle.setText(result);
				}
				// Replaces the listener PromptDailog sets in onCreate; this one likewise only
				// dismisses.
				dialg.button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialg.dismiss();
					}
				});
			} else {
				// 请求没有发出去(如没有网络)
				Toast.makeText(LoginReturnPasswordActivity.this,
						getResources().getString(R.string.wifi_err),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
/**
 * 判断找回修改返回的结果
 *
 */
	private class ReturnAsyncTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			Properties pro = new Properties();
			// Stays 0 if anything before or inside update throws, so an exception is reported the
			// same way as a rejected code.
			int result = 0;
			try {
				InputStream is = getAssets().open("serviceURL.properties");
				pro.load(is);
				is.close();
				UserInfoService service = (UserInfoService) ServiceFactory
						.getService("userInfoService");
				// The EditTexts are read from this background thread; arguments go in the order
				// URL, phone, new password, code.
				result = service.update(
						pro.getProperty("userPassWordReturnURL"),
						etIphone_number_return.getText().toString().trim(),
						etmynew_password.getText().toString().trim(),
						etcheck_code.getText().toString().trim());
				// After a successful reset the user is logged in with the new password; the login
				// outcome is not checked and does not change result.
				if(result==1){
					service.login(
							etIphone_number_return.getText().toString().trim(),
							etmynew_password.getText().toString().trim(),
							pro.getProperty("loginURL"), Installation.id(LoginReturnPasswordActivity.this));
				}
			} catch (Exception e) {
			}

			// Returned as text, so it is never null and the null check in onPostExecute always
			// passes.
			return result + "";
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			oDialog.show();
			oDialog.tvbarTitle.setText(R.string.myIphone_getCode_title);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			oDialog.dismiss();
			if (result != null) {
				dialg.show();
				// Reply codes: 1 closes the screen once the prompt is acknowledged, 0 shows the
				// wrong-code message, 3 a network error, and anything else a general failure.
				if (result.equalsIgnoreCase("1")) {
					dialg.tvtitle.setText(R.string.mynewpwd_ok);
					dialg.button.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialg.dismiss();
							LoginReturnPasswordActivity.this.finish();
						}
					});
				}else if(result.equalsIgnoreCase("0")){
					dialg.tvtitle.setText(R.string.mynewpwd_no_code);
					dialg.button.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialg.dismiss();
						}
					});
				}else if(result.equalsIgnoreCase("3")){
					dialg.tvtitle.setText(R.string.wifi_err);
					dialg.button.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialg.dismiss();
						}
					});
				}
				else {
					dialg.tvtitle.setText(R.string.mynewpwd_no);
					dialg.button.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialg.dismiss();
						}
					});
				}
			}
		}
	}
}
