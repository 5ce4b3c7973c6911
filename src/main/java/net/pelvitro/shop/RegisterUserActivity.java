/*
 * Registers a new user from a phone number, a password typed twice, an SMS verification code and
 * an optional invitation code, using a user service obtained by name from ServiceFactory.
 * Requesting a code runs CodeAsyncTask; a "1" reply calls requset, which starts a 120-second
 * countdown thread that posts each remaining second to a main-thread Handler. Registering runs
 * checked() first, then RegisterAsyncTask, which checks whether the number exists, then the
 * invitation code, then inserts and logs in, returning a string that onPostExecute maps to a toast
 * or dialog. Both tasks read endpoint URLs from the assets file serviceURL.properties and share
 * oDialog and dialg.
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

import java.io.InputStream;
import java.util.Properties;

import net.pelvitro.shop.entity.UserInfoModle;
import net.pelvitro.shop.ser.UserInfoService;
import net.pelvitro.shop.util.Installation;
import net.pelvitro.shop.util.ServiceFactory;

/**
 * 注册用户页面
 *
 */
@SuppressLint("HandlerLeak")
public class RegisterUserActivity extends Activity {
	EditText etUser_name;//手机
	EditText etUser_password;//密码
	EditText etUser_password_2;//重复密码
	EditText etcheck_code;//验证码
	EditText etinvitNo;//邀请码

	Button btnAccess_code;//获取验证码
	TextView tvCode_requst;//重新获取倒计时
	
	
	 /**
	  * Progress dialog shown while either task runs; onPreExecute sets its title and onPostExecute
	  * dismisses it.
	  */
	 private OrangeDialog oDialog;
	   /**
	    * Prompt dialog reused for every result; its button listener is replaced each time it is
	    * shown, so the last listener set decides whether closing it also finishes the activity.
	    */
	   PromptDailog dialg;
	
	    /**
	     * Created anew on each call to requset; the countdown thread reads this field on every
	     * tick, so it posts to whichever handler the field holds at that moment.
	     */
	    Handler handler;
	    /**
	     * Loaded from resources in requset and placed after the red seconds count; a shortened
	     * form also becomes the button label when the countdown ends.
	     */
	    private String titleSuffix;//提示信息2
	    private String titlePrefix;//提示信息1

	 /**
	  * Built lazily on the background thread at the first registration attempt and reused
	  * afterwards, with its fields overwritten on each attempt.
	  */
	 UserInfoModle um;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because window features have to be requested before
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_user);
		
		ImageView   imgBack =(ImageView)findViewById(R.id.common_head_back);
		imgBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			finish();
				
			}
		});
		
		
		TextView   tvTitel =(TextView)findViewById(R.id.common_head_title);
		tvTitel.setText("注册");
		 oDialog = new OrangeDialog(RegisterUserActivity.this);
		 dialg = new PromptDailog(
				RegisterUserActivity.this,
				getResources().getString(
						R.string.myIphone_getCode_title_no));
		// Runs after setContentView because the findViewById calls in init need the inflated
		// layout.
		init();
	}
	private void init(){
		etUser_name=(EditText)findViewById(R.id.etUser_name);
		etUser_password=(EditText)findViewById(R.id.etUser_password);
		etUser_password_2=(EditText)findViewById(R.id.etUser_password_2);
		etcheck_code =(EditText)findViewById(R.id.etcheck_code);
		//获取验证码
		btnAccess_code =(Button)findViewById(R.id.btnAccess_code);
		btnAccess_code.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// A blank or whitespace-only number shows a hint and sends nothing; otherwise the
				// trimmed number becomes params[0] of the task.
				if(etUser_name.getText().toString().trim().equals("")){
					Toast.makeText(RegisterUserActivity.this, getResources().getString(R.string.mynew_iphone_hint),
							Toast.LENGTH_SHORT).show();
				}
				else{
					new CodeAsyncTask().execute(etUser_name.getText().toString().trim());
				}
				
			}
			});	
		//显示倒计时
		tvCode_requst=(TextView)findViewById(R.id.tvCode_requst);
		
		//注册按钮
		Button tvlogin_registration =(Button)findViewById(R.id.tvlogin_registration);
		tvlogin_registration.setOnClickListener(new OnClickListener() {
			
			 @Override
			 public void onClick(View arg0) {
				// Validation runs on the main thread; the task starts only when every required
				// field is filled and both passwords match.
				if(checked()){
					new RegisterAsyncTask().execute();
				}
			 }
			});
		  etinvitNo=(EditText)findViewById(R.id.etinvitNo);
	}
	
	 //验证码已发送,开始倒计时
    private void requset() {

        titlePrefix= getResources().getString(R.string.myIphone_getCode_title_req);
        titleSuffix = getResources().getString(R.string.myIphone_getCode_title_req1);
        tvCode_requst.setVisibility(View.VISIBLE);
        // Disabled so no second request can start during the countdown; the handler enables it
        // again when the count reaches zero.
        btnAccess_code.setEnabled(false);
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                // msg.obj is the boxed remaining-seconds count, so a tick with 119 shows the
                // prefix, a red 119, then the suffix.
                Spanned s= Html.fromHtml(titlePrefix
                        +"<font color=\"red\">"+msg.obj+"</font>"+" "
                        +titleSuffix);
                tvCode_requst.setText(s);
                // msg.what carries the same count, so only the last message, with 0, re-enables
                // the button.
                if(msg.what<=0){
                	btnAccess_code.setEnabled(true);
                	// Drops the first and last characters of the suffix; a four-character suffix
                	// yields its middle two, and the suffix needs at least two characters or
                	// substring throws.
                	btnAccess_code.setText(titleSuffix.substring(1,titleSuffix.length()-1));
                }
            }

        };
        Thread clockThread = new Thread(new Runnable() {
        
            @Override
            public void run() {

                // Counts down from 120, sending 119 after the first second and 0 after the last,
                // then the loop ends.
                int Seconds = 120;
                while (Seconds != 0) {
                    // If the sleep is interrupted, that tick sends no message and does not
                    // decrement, so the loop simply waits again.
                    try {
                        Thread.currentThread().sleep(1000);
                        Seconds--;
                        Message msg = new Message();
                        msg.obj = Seconds;
                        msg.what = Seconds;
                        // 发送消息到主线程刷新UI
                        handler.sendMessage(msg);
                    } catch (InterruptedException e) {
                    }
                }
            }
        });
        clockThread.start();

    }
    private boolean checked(){
    	boolean checked = false;
    	
    	// The invitation code is not required; these fields are tested untrimmed, so only text
    	// that is actually empty fails here.
    	if(!etUser_name.getText().toString().equals("")&&!etUser_password.getText().toString().equals("")
                &&!etUser_password_2.getText().toString().equals("")&&!etcheck_code.getText().toString().equals(""))
        {
			// Passwords are compared untrimmed; a mismatch shows a toast and leaves checked false.
			if(!etUser_password.getText().toString().equals(etUser_password_2.getText().toString()))
			{
				Toast.makeText(RegisterUserActivity.this, getResources().getString(R.string.myoldpwd_newpwd),
						Toast.LENGTH_SHORT).show();
			}								
			else{
				checked=true;
			}
        }else
		{
			Toast.makeText(RegisterUserActivity.this, getResources().getString(R.string.information_right),
					Toast.LENGTH_SHORT).show();
		}
    	
    	return checked;
    	
    }
    //获取手机验证码
    private class CodeAsyncTask extends AsyncTask<String, String, String>{
    	 @Override
         protected String doInBackground(String... params) {
    		  
    		 Properties pro = new Properties();
             String reslut =null;
             // Any exception while loading properties or calling the service leaves reslut null,
             // which onPostExecute reports as a network error.
             try {
                 InputStream is = getAssets().open("serviceURL.properties");
                 pro.load(is);
                 is.close();
                 UserInfoService service = (UserInfoService) ServiceFactory
                         .getService("userInfoService");
                  reslut=service.getCode(pro.getProperty("userIphoneCodeUrRL"), params[0]);
             } catch (Exception e) {
               
             }
             return reslut;
    	 }
    	 
    	 
    	 @Override
         protected void onPreExecute() {
             super.onPreExecute();
             oDialog.show();
             oDialog.tvbarTitle
                     .setText(R.string.myIphone_getCode_title);
         }
    	 
    	 @Override
         protected void onPostExecute(String result) {
             super.onPostExecute(result);
             oDialog.dismiss();
             // A non-null reply always shows the prompt dialog; only "1", compared ignoring case,
             // gets the success title and starts the countdown.
             if (result!=null){
            	 dialg.show();
         		if (result.equalsIgnoreCase("1")) {
         			dialg.tvtitle.setText(R.string.myIphone_getCode_title_ok);
         			 requset();
         		}
         		else{
         			 dialg.tvtitle
                     .setText(R.string.myIphone_getCode_title_no);
         		}
         		// Replaces any listener left from an earlier result so the button only dismisses
         		// the dialog.
         		dialg.button.setOnClickListener(new OnClickListener() {
                     
                     @Override
                     public void onClick(View arg0) {
                    	 dialg.dismiss();
                     
                     }
                 });
             } else {
            	 // 请求没有发出去(如没有网络)
            	 Toast.makeText(RegisterUserActivity.this, getResources().getString(R.string.wifi_err),
            			 Toast.LENGTH_SHORT).show();
             }
         }
    }

    //注册用户
    private class RegisterAsyncTask extends AsyncTask<String, String, String>{
   	 @Override
        protected String doInBackground(String... params) {
   		  
   		 Properties pro = new Properties();
            String reslut =null;
            try {
                InputStream is = getAssets().open("serviceURL.properties");
                pro.load(is);
                is.close();
                UserInfoService service = (UserInfoService) ServiceFactory
                        .getService("userInfoService");
                // An existing number returns "true" at once, skipping the invitation check and
                // insert.
                boolean exists=service.exists(pro.getProperty("usereexistsUrRL"),etUser_name.getText().toString().trim());
                if(exists){//用户名存在
                	reslut="true";
                	return reslut;
                }
                else{
                	String einv =etinvitNo.getText().toString().trim();
                	if(!einv.equals("")){//邀请码不为空效验是否正确
                	 // A non-zero result is returned with an "inv" suffix, so 10001 becomes
                	 // "10001inv"; onPostExecute has texts for four such values, and any other one
                	 // falls through to the register-failed dialog.
                	 int inv=service.invitEff(pro.getProperty("urserInvitURL"),einv);
                	 if(inv!=0){//邀请码不正确
                		 reslut=inv+"inv";
                    	
                    	 return reslut;
                	 }
                	}
                	//开始注册
                	if(um == null){
                		um=new UserInfoModle();
                	}
                	
                	// An empty string is stored when no invitation code was typed.
                	um.setInvit(einv);
                	um.setMobile(etUser_name.getText().toString().trim());
                	um.setUserPassword(etUser_password.getText().toString().trim());
                  // The insert receives the register URL, the model, the trimmed verification code
                  // and this installation's id; a null reply makes equals throw, which the catch
                  // turns into "0".
                  reslut=service.insert(pro.getProperty("userRegisterUrRL"),um,etcheck_code.getText().toString().trim(),Installation.id(RegisterUserActivity.this));
                  if(reslut.equals("1")){
                	  // On success the same mobile and password are used to log in at once; the
                	  // login result is not used.
                	  service.login(um.getMobile(), um.getUserPassword(),pro.getProperty("loginURL"), Installation.id(RegisterUserActivity.this));
                  }
                }
            } catch (Exception e) {
              // 出错时按注册失败提示
              reslut = "0";
            }
            return reslut;
   	 }
   	 
   	 
   	 @Override
        protected void onPreExecute() {
            super.onPreExecute();
            oDialog.show();
            oDialog.tvbarTitle
                    .setText(R.string.myIphone_getCode_title);
        }
   	 
   	 @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            oDialog.dismiss();
            if (result!=null){
            	if(result.equals("10001inv")){
            		Toast.makeText(RegisterUserActivity.this, getResources().getString(R.string.invit_err1),
    						Toast.LENGTH_LONG).show();
            	}
            	else if(result.equals("10002inv")){
            		Toast.makeText(RegisterUserActivity.this, getResources().getString(R.string.invit_err2),
    						Toast.LENGTH_LONG).show();
            	}
            	else if(result.equals("10003inv")){
            		Toast.makeText(RegisterUserActivity.this, getResources().getString(R.string.invit_err3),
    						Toast.LENGTH_LONG).show();
            	}
            	else if(result.equals("1inv")){
            		Toast.makeText(RegisterUserActivity.this, getResources().getString(R.string.invit_err0),
    						Toast.LENGTH_LONG).show();
            	}
            	else{
                	 dialg.show();
                	 // An existing number reuses the same text shown when a code request fails.
                	 if("true".equals(result)){
                 			 dialg.tvtitle
                         .setText(R.string.myIphone_getCode_title_no);
                 			dialg.button.setOnClickListener(new OnClickListener() {
                        
                        @Override
                        public void onClick(View arg0) {
                       	 dialg.dismiss();
                        
                        }
                    });
                 		}
                 		else if("1".equals(result)){
                 			dialg.tvtitle.setText(R.string.register_ok);
                 			
                 			 // Success is the only outcome whose dialog button also finishes the
                 			 // activity, returning the user to the previous screen.
                 			 dialg.button.setOnClickListener(new OnClickListener() {
                                 
                                 @Override
                                 public void onClick(View arg0) {
                                dialg.dismiss();
                                RegisterUserActivity.this.finish();
                                 }
                             });
                 		}else{
                 			// Every other reply, including "0" from an exception and unlisted
                 			// invitation codes, shows the register-failed text.
                 			dialg.tvtitle.setText(R.string.register_no);
                 			dialg.button.setOnClickListener(new OnClickListener() {
                                 
                                 @Override
                                 public void onClick(View arg0) {
                                dialg.dismiss();
                                
                                 }
                             });
                 		}
                }
            	
             }
        }
   }
    
}
