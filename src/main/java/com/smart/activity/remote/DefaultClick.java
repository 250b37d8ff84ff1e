/*
 * Lazily builds one shared static map from integer command codes to display labels, filled from
 * fixed temperature strings and string-array resources, and shows a label in a text view. The map
 * is built once, on the first call, from the Context passed then; later calls reuse it.
 */
package com.smart.activity.remote;

import android.content.Context;
import android.widget.TextView;

import com.welladex.neuterVersion.R;

import java.util.HashMap;
import java.util.Map;

public class DefaultClick {
	/**
	 * Stays null until the first getMaps call.
	 */
	private static Map map = null;

	public static void deFaultClick(Context con, TextView tv,
			int active) {
		getMaps(con);
		// A code missing from the map yields null here.
		String str = (String) map.get(active);
		 tv.setText(str);
	}

	public static void getMaps(Context con) {
		if (map == null) {
			map = new HashMap<>();
			// 空调界面
			map.put(118, "18℃");
			map.put(120, "20℃");
			map.put(122, "22℃");
			map.put(124, "24℃");
			map.put(126, "26℃");
			map.put(127, "27℃");
			map.put(128, "28℃");
			map.put(129, "29℃");
			map.put(130, "30℃");
			String[] strs = con.getResources()
					.getStringArray(R.array.array_mode);
			// 模式
			map.put(160, strs[0]);
			map.put(161, strs[1]);
			map.put(162, strs[2]);
			map.put(163, strs[3]);
			String[] strs1 = con.getResources().getStringArray(
					R.array.array_speeds);
			// 风速
			map.put(156, strs1[0]);
			map.put(157, strs1[1]);
			map.put(158, strs1[2]);
			map.put(159, strs1[3]);
			// dvd界面
			String[] strs2 = con.getResources().getStringArray(R.array.array_dvd);
			map.put(140, strs2[0]);
			map.put(139, strs2[1]);
			map.put(143, strs2[3]);
			map.put(142, strs2[4]);
			map.put(133, strs2[5]);
			map.put(141, strs2[6]);
			//数字遥控器
			String[] strs3 = con.getResources().getStringArray(R.array.array_digital);
			// The last digital label goes to 100 and the others to 101 upward, e.g. with ten
			// labels indexes 0-8 map to 101-109 and index 9 to 100.
			for (int i = 0; i < strs3.length; i++) {
				if(i<strs3.length-1){
					map.put(i+1+100, strs3[i]);
				}else{
					map.put(100, strs3[i]);
				}
			}
			//幕布遥控器
			String[] strs4 =con.getResources().getStringArray(R.array.array_projection);
			map.put(148, strs4[0]);
			map.put(149, strs4[1]);
			map.put(152, strs4[2]);
			map.put(143, strs4[3]);
			map.put(150, strs4[4]);
			map.put(151, strs4[5]);
			map.put(140, strs4[6]);
			map.put(139, strs4[7]);
			//电视遥控器
			String[] strs5 =con.getResources().getStringArray(R.array.array_tv);
			map.put(140, strs5[0]);
			map.put(139, strs5[1]);
			map.put(155, strs5[3]);
			map.put(154, strs5[4]);
			map.put(153, strs5[5]);
			//音响控制器
			String[] strs6 =con.getResources().getStringArray(R.array.array_voicebox);
			map.put(140, strs6[0]);
			map.put(139, strs6[1]);
			map.put(145, strs6[2]);
			map.put(147, strs6[3]);
			map.put(146, strs6[4]);
			map.put(144, strs6[5]);

		}
	}

}
