/*
 * The same wheel as PickerView, but with five rows and dark grey text running from 24 sp in the
 * centre to 12 sp at the edges. Each constructor replaces the parent's default style after super
 * returns.
 */
package com.smart.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 竖直滚轮选择器（卷帘定时的分、秒）：五行、深色字的 PickerView。
 */
public class PickerView2 extends PickerView {

	public PickerView2(Context context) {
		super(context);
		setStyle(5, 24, 12, 0xFF333333);
	}

	public PickerView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStyle(5, 24, 12, 0xFF333333);
	}

	public PickerView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setStyle(5, 24, 12, 0xFF333333);
	}
}
