/*
 * Public widget references: a name TextView, icon and coating ImageViews, a RadioGroup, a Button,
 * a CheckBox and a Switch.
 */
package com.smart.adapter.holder;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

public class UniversalHolder {
	public TextView tvName;
	public ImageView ivIcon;
	public RadioGroup rg;
	public ImageView coating;
	public Button btnCtrl;
	public CheckBox cb;
	public Switch btnSwitch;
}
