/*
 * Lists activities a post can join and returns the chosen one to the caller. init fetches the list
 * on a background thread through the repastSer service and posts message 1 to a handler, which
 * builds the adapter on the main thread. Tapping an item returns its name and id under ac_name and
 * ac_id with result code 202, then finishes.
 */
package net.pelvitro.shop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import net.pelvitro.shop.adapter.AcAdapater;
import net.pelvitro.shop.appcontext.SevenOrangeApp;
import net.pelvitro.shop.entity.postAcEntity;
import net.pelvitro.shop.ser.RepastServer;
import net.pelvitro.shop.util.PathUtil;
import net.pelvitro.shop.util.ServiceFactory;

public class HuodongActivity extends Activity {
	private AcAdapater adpater;
	private List<postAcEntity> list;
	private ListView listview;
	private View vBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_hd);
		init();
	}

	public void init() {
		vBack = findViewById(R.id.av_layout_back);
		vBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HuodongActivity.this.finish();
			}
		});

		// Created in init on the main thread, so handleMessage runs there and may touch listview.
		@SuppressLint("HandlerLeak")
		Handler hadler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					adpater = new AcAdapater(HuodongActivity.this, list);
					listview.setAdapter(adpater);
					break;
				default:
					break;
				}
			}

		};

		listview = (ListView) findViewById(R.id.ac_listview);
		new Thread(new Runnable() {
			@Override
			public void run() {
				RepastServer ser = (RepastServer) ServiceFactory
						.getService("repastSer");
				String url = PathUtil.getLoadUrl(HuodongActivity.this,"shopPostActivityUrl");
				list = ser.getAcList(url,
						"", "",
						SevenOrangeApp.memeberNo == null ? "" : SevenOrangeApp.memeberNo);
				// The handler reads the field list, not msg.obj; the item click reads the same
				// field.
				Message msg = new Message();
				msg.what = 1;
				msg.obj = list;
				hadler.sendMessage(msg);
			}
		}).start();

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					// The intent names FriendsActivity but only carries the extras back through
					// setResult, where the caller reads them under result code 202.
					Intent i = new Intent(HuodongActivity.this,
							FriendsActivity.class);
					Bundle b = new Bundle();
					postAcEntity ac = list.get(position);
					b.putString("ac_name", ac.getName());
					b.putString("ac_id", ac.getActivity_id());
					i.putExtras(b);
					setResult(202, i);
					HuodongActivity.this.finish();
			}
		});
	}
}
