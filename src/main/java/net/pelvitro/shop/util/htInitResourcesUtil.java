/*
 * Loads a city list from a bundled JSON asset into static lists and builds a display list for a
 * city picker. The constructor stores the Context and runs the loader at once. The first instance
 * parses the asset; later instances find cityDatas already set and only raise the flag. cityDatas
 * holds one four-column row per city. cityDatasStot holds a fixed block of popular cities, then
 * letter headers, each followed by the cities whose column 1 starts with that letter.
 * getCityDataByName searches cityDatas.
 */
package net.pelvitro.shop.util;

import android.content.Context;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class htInitResourcesUtil {
	public List<Map<String, Object>> hotHotelNameDatas = null;
	// 城市数据
	public static List<String[]> cityDatas = null;
	/**
	 * Picker rows in display order. Header rows have two elements (letter, group index) and city
	 * rows have four.
	 */
	public static List<String[]> cityDatasStot = new ArrayList<String[]>(256);
	/**
	 * Ends up true after any run of the loader, including one where reading or parsing the asset
	 * threw, because the catch falls through to the final assignment.
	 */
	public static Boolean isCity = false;
	public Context context = null;

	public htInitResourcesUtil(Context context) {
		this.context = context;
		this.getInitcityDate();
	}

	// 初始化获取本地的城市数据
	public void getInitcityDate() {

		try {
			// A non-null list means an earlier instance already ran the loader, so neither static
			// list is rebuilt.
			if (cityDatas != null) {
				isCity = true;
				return;
			} else {
				cityDatas = new ArrayList<String[]>();
			}
			InputStream inp = context.getAssets().open("city_hotel_data.json");
			String josn = StringUtils.getIOToStr(inp);
			JSONArray arry = new JSONArray(josn);

			for (int i = 0; i < arry.length(); i++) {
				JSONObject object = arry.getJSONObject(i);

				// Columns are CityNameCn, CityNameJP, CityNamePinyin and CityThreeSign, in that
				// order. A missing key makes getString throw, which ends the loop and keeps only
				// the rows added so far.
				cityDatas.add(new String[] { object.getString("CityNameCn"), object.getString("CityNameJP"), object.getString("CityNamePinyin"),
						object.getString("CityThreeSign") });
			}
			isCity = true;

		} catch (Exception e) {

		}
		// 下面是组织热门城市a-z 数据
		String[] s = { "热门", "a", "b", "c", "d", "e", "f", "g", "h", "j", "k", "l", "m", "n", "p", "q", "r", "s", "t", "w", "x", "y", "z" };

		cityDatasStot.add(new String[] { "北京","bj","beijing","PEK" });
        cityDatasStot.add(new String[] { "上海","sh","shanghai","SHA" });
        cityDatasStot.add(new String[] { "广州","gz","guangzhou","CAN" });
        cityDatasStot.add(new String[] { "深圳","sz","shenzhen","SZX" });
        cityDatasStot.add(new String[] { "成都","cd","chengdu","CTU" });
        cityDatasStot.add(new String[] { "杭州","hz","hangzhou","HGH" });
        cityDatasStot.add(new String[] { "武汉","wh","wuhan","WUH" });
        cityDatasStot.add(new String[] { "西安","xa","xian","SIA" });
        cityDatasStot.add(new String[] { "重庆","cq","chongqing","CKG" });
        cityDatasStot.add(new String[] { "青岛","qd","qingdao","TAO" });
        cityDatasStot.add(new String[] { "南京","nj","nanjing","NKG" });
        cityDatasStot.add(new String[] { "厦门","xm","xiamen","XMN" });
        cityDatasStot.add(new String[] { "大连","dl","dalian","DLC" });
        cityDatasStot.add(new String[] { "天津","tj","tianjin","TSN" });
        cityDatasStot.add(new String[] { "三亚","sy","sanya","SYX" });
        cityDatasStot.add(new String[] { "济南","jn","jinan","TNA" });
        cityDatasStot.add(new String[] { "沈阳","sy","shenyang","SHE" });
        cityDatasStot.add(new String[] { "苏州","sz","suzhou","SZV" });
        cityDatasStot.add(new String[] { "宁波","nb","ningbo","NGB" });

        // Starts at 1, so s[0] gets no header row. For "b" at i=2 the header row is {"B","2"}.
        for (int i = 1; i < s.length; i++) {
			// 字母分组标题，后面跟该字母开头的城市
			cityDatasStot.add(new String[] { s[i].toString().toUpperCase(), i + "" });
			for (int k = 0; k < cityDatas.size(); k++) {

				// Grouping uses the first character of column 1, compared case-insensitively. An
				// empty value there throws StringIndexOutOfBoundsException, which this loop does
				// not catch.
				String d = cityDatas.get(k)[1].substring(0, 1);

				if (d.equalsIgnoreCase(s[i].toString())) {
					cityDatasStot.add(cityDatas.get(k));
				}

			}

		}
		isCity = true;

	}

	/**
	 * 根据指定列的值查找城市数据
	 */
	public String[] getCityDataByName(String str, int index) {
		// A linear scan returns the first row whose given column equals str upper-cased, or null
		// if none does. For example, ("pek", 3) matches a row whose column 3 is "PEK". Column
		// values holding lower-case letters never match.
		String[] st = null;
		for (int i = 0; i < cityDatas.size(); i++) {
			if (cityDatas.get(i)[index].equals(str.toUpperCase())) {
				st = cityDatas.get(i);
				break;
			}
		}
		return st;

	}

}
