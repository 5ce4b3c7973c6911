/*
 * Progress dialog with a title and spinner, bound to the Activity that shows it, which it finishes
 * when Back is pressed while exit is true. Callers either build their own instance or use
 * getInstance. getInstance keeps one shared static instance and rebuilds it when asked for a
 * different context; oDismiss closes that shared instance.
 */
package net.pelvitro.shop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

public class OrangeDialog extends Dialog {

	private static OrangeDialog oDialog;
	public ProgressBar pgBar;
	/**
	 * Null until the first show() runs onCreate.
	 */
	public TextView tvbarTitle;
	private Activity context;

	public static OrangeDialog getInstance(Context context) {
		// 换了Activity就重新创建，不沿用绑定在旧Activity上的对话框
		if (oDialog == null || oDialog.context != context) {
			oDialog = new OrangeDialog(context, R.style.dialog);
		}
		return oDialog;
	}

	public static void oDismiss() {
		if (oDialog != null) {
			oDialog.dismiss();
		}
	}

	public OrangeDialog(Context context, int theme) {
		super(context, theme);
		// The cast requires an Activity; any other Context throws ClassCastException here.
		this.context = (Activity) context;
	}

	public OrangeDialog(Context context) {
		super(context, R.style.dialog);
		this.exit = true;
		this.context = (Activity) context;
	}

	public boolean exit = true; // 为true时按返回键会关闭所在的Activity，为false时不会

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.orange_dialog);
		tvbarTitle = (TextView) findViewById(R.id.tvpgbTitle);
		pgBar = (ProgressBar) findViewById(R.id.progressBar1);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first Back press finishes the owning Activity, then the key still goes to the default
		// Dialog handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0 && exit) {
			context.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
