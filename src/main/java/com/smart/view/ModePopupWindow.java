/*
 * A popup that builds a plain list of mode names, sizes itself and shows itself centred from the
 * constructor, so creating it is enough to display it. Picking a row dismisses the popup and then
 * reports the row's position.
 */
package com.smart.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

/**
 * 灯光模式选择弹窗。创建后立即在界面中央显示模式列表，选中后关闭并回调从0开始的序号。
 */
public class ModePopupWindow extends PopupWindow {

	public interface ModeSelectListener {
		void OnModeSelectListener(int mode);
	}

	public ModePopupWindow(Context context, List<String> modes,
			final ModeSelectListener listener) {
		super(context);
		ListView listView = new ListView(context);
		listView.setBackgroundColor(Color.GRAY);
		listView.setAdapter(new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_1, modes));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Dismissed before the callback, so the listener can open other UI without this
				// popup still on screen.
				dismiss();
				if (listener != null) {
					listener.OnModeSelectListener(position);
				}
			}
		});
		setContentView(listView);
		// Two-thirds of the screen width; for example, 1080 px gives 720 px.
		setWidth(context.getResources().getDisplayMetrics().widthPixels * 2 / 3);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 有背景时点击弹窗外部才能关闭
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Focusable, so the popup takes key input and the back key closes it.
		setFocusable(true);
		setOutsideTouchable(true);
		// Needs an Activity context for this cast and a window that is already attached.
		showAtLocation(((Activity) context).getWindow().getDecorView(),
				Gravity.CENTER, 0, 0);
	}
}
