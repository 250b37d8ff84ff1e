/*
 * Plain holder of public widget references: five TextViews, an icon and a coating ImageView, a
 * ToggleButton, a Button, a CheckBox, a RadioGroup and two switch widgets of different types.
 */
package com.smart.adapter.holder;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.smart.view.MySwitch;
import com.aldatix.library.view.MySwitchButton;

public class Holder {
	public ToggleButton switchBtn;
	public TextView tvName;
	public ImageView ivIcon;
	public RadioGroup rg;
	public ImageView coating;
	public Button btnCtrl;
	/**
	 * mSwitch and mySwitch have different types, MySwitch and MySwitchButton, and both start null,
	 * as every field here does.
	 */
	public MySwitch mSwitch;
	public TextView tv1;
	public TextView tv2;
	public TextView tv3;
	public TextView tv4;
	public CheckBox cb;
	public MySwitchButton mySwitch;
}
