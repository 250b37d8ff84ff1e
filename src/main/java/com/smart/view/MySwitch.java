/*
 * Each of the three constructors hands its arguments unchanged to the matching Switch constructor;
 * layout inflation calls the one taking an AttributeSet.
 */
package com.smart.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * 开关控件。Holder 中只用到该类型，行为与系统 Switch 相同。
 */
public class MySwitch extends Switch {

	public MySwitch(Context context) {
		super(context);
	}

	public MySwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MySwitch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
