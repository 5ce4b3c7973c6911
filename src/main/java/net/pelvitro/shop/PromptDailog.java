/*
 * Confirmation dialog with a message and two buttons, each of which only dismisses it until a
 * caller replaces the listener. The message lives in a static title shared by all instances.
 * Constructors and getInsteans write that title, and onCreate copies it into tvtitle on the first
 * show.
 */
package net.pelvitro.shop;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class PromptDailog extends Dialog {
	public Button button;
	public Button btnPrompt_no;
	public TextView tvtitle;
	/**
	 * 用来作为按钮提示框内容
	 */
	private static String title;
	private static PromptDailog promptDailog;
	/**
	 * Set only by the theme constructor, which is the one getInsteans uses, so the context
	 * comparison there works for the cached instance.
	 */
	private Context context;

	/**
	 * 单例模式
	 */
	public static PromptDailog getInsteans(Context context, int theme, String text) {
		// 换了Activity就重新创建，不沿用绑定在旧Activity上的对话框
		if (promptDailog == null || promptDailog.context != context) {
			promptDailog = new PromptDailog(context, theme);
		}
		title = text;
		// 已显示过时onCreate不会再执行，直接换上新的提示内容
		if (promptDailog.tvtitle != null)
			promptDailog.tvtitle.setText(text);
		return promptDailog;
	}

	public PromptDailog(Context context, String text) {
		super(context, R.style.dialog);
		title = text;
	}

	public PromptDailog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public PromptDailog(Context context) {
		super(context, R.style.dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prompt_dailog);
		// Callers may replace this listener after show(), once onCreate has assigned the button.
		button = (Button) findViewById(R.id.btnPrompt_yes);
		button.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PromptDailog.this.dismiss();
			}
		});
		btnPrompt_no = (Button) findViewById(R.id.btnPrompt_no);
		btnPrompt_no.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PromptDailog.this.dismiss();
			}
		});
		tvtitle = (TextView) findViewById(R.id.tvPrompt_title_neirong);
		tvtitle.setText(title);
	}
}
