/*
 * Lets the user pick a city from a sectioned list, a side index list or an autocomplete search
 * box, then stores the pick in SevenOrangeApp's static fields and returns to the caller through
 * setResult. City rows come from htInitResourcesUtil's static lists: cityDatasStot feeds the main
 * list and cityDatas feeds the search box. Rows with four fields are cities, and fields 0 and 3 of
 * a picked city are stored. Other rows are section headers, whose field 0 is a label and field 1
 * an entry number in the index list. The caller's "requestcode" extra picks the result intent and
 * is also sent back as the result code.
 */
package net.pelvitro.shop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import net.pelvitro.shop.adapter.AutoTextAdapater;
import net.pelvitro.shop.adapter.CityAdapter;
import net.pelvitro.shop.adapter.CitySiptAdapter;
import net.pelvitro.shop.appcontext.SevenOrangeApp;
import net.pelvitro.shop.util.htInitResourcesUtil;

@SuppressLint("HandlerLeak")
public class CityCheckActivity extends Activity implements OnScrollListener {
	ListView lvCity, lvCittSipt;// 列表控件
	CityAdapter madpater;// 城市列表适配器
	CitySiptAdapter citysipt;// 城市分类列表适配器
	/**
	 * Rows for the sectioned main list; set by getdate and read by position in the main list's
	 * click listener.
	 */
	List<String[]> cityDatas;
	/**
	 * Flat rows for the search box, taken from htInitResourcesUtil.cityDatas in getAuto.
	 */
	List<String[]> AutocityDatas;
	AutoCompleteTextView auto;
	AutoTextAdapater autoAdapter;
	TextView common_head_title;
	ImageView imgSelectCitytext_null, back;
	TextView text;
	/**
	 * Read from the launching intent's extras; relsut uses it both to choose the result intent (1,
	 * 2 or 3) and as the result code.
	 */
	int requestcode;// 调用城市页面分组
	Resources res;// 获取资源文件类
	private SharedPreferences sp;
	Handler hander;
	private OrangeDialog oDialog;
	/**
	 * Seeded from htInitResourcesUtil.isCity; when it is false, the adapters are built through the
	 * handler below instead of inline.
	 */
	Boolean cityIsOk;// 城市资源是否处理完毕

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.flight_city_check);
		res = getResources();// 获取资源文件调用
		oDialog = new OrangeDialog(this);
		sp = getSharedPreferences("userInfo.ini", Context.MODE_PRIVATE);// 获取存储的值

		Intent intent = this.getIntent();
		requestcode = intent.getExtras().getInt("requestcode");
		into();

		lvCity = (ListView) findViewById(R.id.lvHotCityList);
		lvCittSipt = (ListView) findViewById(R.id.lvHotCityList_splt);
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		citysipt = new CitySiptAdapter(this, dm);
		lvCittSipt.setAdapter(citysipt);
		text = (TextView) findViewById(R.id.tvcurrentCityType);
		lvCity.setOnScrollListener(this);
		lvCity.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				String[] cityInfo = cityDatas.get(position);
				// Only four-field rows are cities; header rows are ignored, so tapping a section
				// title does nothing.
				if (cityInfo.length == 4) {
					relsut(cityInfo);
				}
			}
		});

		lvCittSipt.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				citysipt.setCheck(position);
				// rowPost gives, for an index entry, its main-list row as text and its label. Row
				// "0" is used as is and any other row is shifted one further, so "12" selects row
				// 13.
				String[] pos = madpater.rowPost.get(position);
				if (pos != null) {
					int p = Integer.parseInt(pos[0]);
					if (p != 0) {
						p += 1;
					}
					lvCity.setSelection(p);
					text.setText(pos[1]);
				}
			}
		});
		imgSelectCitytext_null = (ImageView) findViewById(R.id.imgSelectCitytext_null);
		auto = (AutoCompleteTextView) findViewById(R.id.autoSelectCitytext);// 搜索输入框
		auto.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				TextView tx = (TextView) view;
				auto.setText(tx.getText());
				String[] cityInfo = (String[]) auto.getAdapter().getItem(position);
				if (cityInfo.length == 4) {
					relsut(cityInfo);
				}
			}
		});
		auto.addTextChangedListener(new TextWatcher() {
			// text改变
			public void onTextChanged(CharSequence s, int start,int before, int count) {
				autoAdapter.notifyDataSetChanged();
			}

			public void beforeTextChanged(CharSequence s, int start,int count, int after) {
				autoAdapter.notifyDataSetChanged();
			}

			public void afterTextChanged(Editable s) {
				// The length check decides here: with no text the clear icon is hidden and the
				// adapter's updateNull is called.
				if (auto.getText().equals("") || auto.getText().length() <= 0) {
					imgSelectCitytext_null.setVisibility(View.GONE);
					autoAdapter.updateNull();
				} else {
					imgSelectCitytext_null.setVisibility(View.VISIBLE);
				}
				autoAdapter.notifyDataSetChanged();
			}
		});

		imgSelectCitytext_null.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				auto.setText("");
			}
		});
		// An htInitResourcesUtil is built only while its static cityDatas is still null; getAuto
		// repeats the same check.
		cityIsOk = htInitResourcesUtil.isCity;
		if (htInitResourcesUtil.cityDatas == null) {
			new htInitResourcesUtil(this);
		}
		// The dialog stays up until the handler receives message 0 and builds both adapters on the
		// main thread. The handler is assigned before the thread starts, so the thread's first
		// send finds it set.
		if (!cityIsOk) {
			oDialog.show();
			hander = new Handler() {
				public void handleMessage(Message msg) {
					if (msg.what == 0) {
						oDialog.dismiss();
						madpater = new CityAdapter(CityCheckActivity.this,
								getdate());
						lvCity.setAdapter(madpater);
						autoAdapter = new AutoTextAdapater(
								CityCheckActivity.this, getAuto());
						auto.setAdapter(autoAdapter);
					}
				}
			};
			Thread clockThread = new Thread(new Runnable() {// 子线程通知主线程加载城市数据
						public void run() {
							// The loop body sends one message 0 and then sets cityIsOk to true, so
							// it runs once. The adapters are then built in handleMessage rather
							// than on this thread.
							while (!cityIsOk) {
								try {
									Thread.currentThread();
									Message msg = new Message();
									msg.what = 0;
									hander.sendMessage(msg);
									cityIsOk = true;
								} catch (Exception e) {
								}
							}
						}
					});
			clockThread.start();
		} else {
			madpater = new CityAdapter(this, getdate());
			lvCity.setAdapter(madpater);
			autoAdapter = new AutoTextAdapater(CityCheckActivity.this,getAuto());
			auto.setAdapter(autoAdapter);
		}
		// This second watcher controls the suggestion popup: it is dismissed before each edit,
		// then shown at zero height and switched to WRAP_CONTENT once the text has changed.
		auto.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				auto.setDropDownHeight(0);
				auto.showDropDown();
				auto.setDropDownHeight(LayoutParams.WRAP_CONTENT);
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				auto.dismissDropDown();
			}

			public void afterTextChanged(Editable s) {
			}
		});

	}
	
	/**
	 * 将选定值返回给调用页面
	 */
	private void relsut(String[] cityInfo) {
		// A null cityInfo, sent by the back button, leaves the stored city unchanged, but a result
		// is still returned and the activity still finishes.
		Intent inten = null;
		if (cityInfo != null) {
			SevenOrangeApp.cityThreeSign = cityInfo[3];
			SevenOrangeApp.cityname = cityInfo[0];
		}
		// A requestcode other than 1, 2 or 3 leaves the intent null, so setResult carries no data.
		if (requestcode == 1) {
			 inten = new Intent(CityCheckActivity.this,
			 RepastMainActivity.class);
		} else if (requestcode == 2) {
			 inten = new Intent(CityCheckActivity.this,
			 FindRepastActivity.class);
		} else if (requestcode == 3) {
			inten = new Intent(CityCheckActivity.this,
					 FindMenuActivity.class);
		}
		CityCheckActivity.this.setResult(requestcode, inten);
		CityCheckActivity.this.finish();
	}
/**
 * 将title栏处理
 */
	private void into() {
		back = (ImageView) findViewById(R.id.common_head_back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				relsut(null);
			}
		});

		common_head_title = (TextView) findViewById(R.id.common_head_title);
	}

	/**
	 *  获取城市list数据
	 */
	private List<String[]> getdate() {
		// Returns the shared static list itself, so madpater and the main list's click listener
		// read the same rows.
		cityDatas = htInitResourcesUtil.cityDatasStot;
		return cityDatas;
	}

	/**
	 *  搜索栏自动适配
	 */
	private List<String[]> getAuto() {
		if (htInitResourcesUtil.cityDatas == null) {
			new htInitResourcesUtil(this);
		}
		AutocityDatas = htInitResourcesUtil.cityDatas;
		return AutocityDatas;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (madpater != null) {
			// Rearranged, this holds when firstVisibleItem is 13 or less: 5 passes and 20 does
			// not. Near the top of the list, the title shows the hot-city text.
			if ((totalItemCount - firstVisibleItem) >= (totalItemCount - 13)) {
				text.setText(getResources().getString(R.string.hot_city));
			}
			// Scans up to four rows from the first visible one. The first header row found sets
			// the title to its label and checks its index entry, so a header {"B","1"} checks
			// entry 1.
			for (int i = 0; i < 4; i++) {
				String[] cityInfo = (String[]) madpater.getItem(firstVisibleItem
						+ i);
				if (cityInfo.length != 4) {
					text.setText(cityInfo[0]);
					citysipt.setCheck(Integer.parseInt(cityInfo[1]));
					break;
				}
				// When the top row is 4, entry 0 is checked for each city row met before a header;
				// a header found later overrides it.
				if (firstVisibleItem == 4) {
					citysipt.setCheck(0);
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

}
