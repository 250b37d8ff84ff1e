/*
 * Bundles three public widget references, a TextView, an ImageView and a RadioGroup, with no
 * behaviour of its own.
 */
package com.smart.adapter.holder;

import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

public class CurtainHolder {
	public TextView tvName;
	public ImageView ivIcon;
	public RadioGroup rg;
}
