/*
 * The same clear-button field as ClearEditText, unchanged, with each constructor passing straight
 * through to the parent.
 */
package com.smart.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 带清除按钮的输入框（联系人备注用），同 ClearEditText。
 */
public class ClearEditText_communication extends ClearEditText {

	public ClearEditText_communication(Context context) {
		super(context);
	}

	public ClearEditText_communication(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ClearEditText_communication(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
