/*
 * Builds a grid of text buttons from labels, starting a new horizontal row every columns items. It
 * tracks a single selected position, so that item gets bgSelected and the rest get bgNormal. A
 * click updates the selection, repaints every background, and then calls the listener.
 */
package com.smart.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 按行排列的一组选项按钮（灯光模式），同一时间只有一个被选中，点击后回调从0开始的位置。
 * 用法：构造 → setBaseSetting → creatView → setOnItemClickListener。
 */
public class MySelectView extends LinearLayout {

	public interface ItemClickListener {
		void onItemClickListener(int position);
	}

	/** 当前选中的位置，不在范围内时没有选中项 */
	private int selected;
	private List<String> labels = new ArrayList<String>();
	/** 选项宽高（像素），0 表示平分一行的宽度 / 高度随内容 */
	private int itemWidth, itemHeight;
	/** 未选中和选中时的背景 */
	private int bgNormal, bgSelected;
	/** 每行的个数 */
	private int columns = 1;
	/** 选项之间的间距（dp） */
	private int spacing;
	/**
	 * Index in this list equals the click position, which is what updateBackground relies on.
	 */
	private List<TextView> items = new ArrayList<TextView>();
	private ItemClickListener listener;

	public MySelectView(Context context, int selected) {
		super(context);
		this.selected = selected;
		setOrientation(VERTICAL);
	}

	/**
	 * @param labels 选项文字
	 * @param extra 调用处都传 null，未使用
	 * @param itemWidth 选项宽度（像素），0 为平分
	 * @param itemHeight 选项高度（像素），0 为随内容
	 * @param bgNormal 未选中背景
	 * @param bgSelected 选中背景
	 * @param columns 每行个数
	 * @param spacing 间距（dp）
	 */
	public void setBaseSetting(List<String> labels, Object extra, int itemWidth,
			int itemHeight, int bgNormal, int bgSelected, int columns, int spacing) {
		this.labels = labels == null ? new ArrayList<String>() : labels;
		this.itemWidth = itemWidth;
		this.itemHeight = itemHeight;
		this.bgNormal = bgNormal;
		this.bgSelected = bgSelected;
		// Clamped to at least 1, which also guards the modulo in creatView against zero.
		this.columns = columns < 1 ? 1 : columns;
		this.spacing = spacing;
	}

	/**
	 * 按设置生成选项
	 */
	public void creatView() {
		removeAllViews();
		items.clear();
		float density = getResources().getDisplayMetrics().density;
		// spacing is in dp, and converting it to pixels here makes the margin scale with screen
		// density.
		int margin = Math.round(spacing * density);
		int padding = Math.round(10 * density);
		LinearLayout row = null;
		for (int i = 0; i < labels.size(); i++) {
			// A new row starts at every multiple of columns, so row is always set before the first
			// item is added.
			if (i % columns == 0) {
				row = new LinearLayout(getContext());
				row.setOrientation(HORIZONTAL);
				row.setGravity(Gravity.CENTER);
				addView(row, new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT));
			}
			final int position = i;
			TextView tv = new TextView(getContext());
			tv.setText(labels.get(i));
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(padding, padding, padding, padding);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selected = position;
					updateBackground();
					if (listener != null) {
						listener.onItemClickListener(position);
					}
				}
			});
			row.addView(tv, itemParams(margin));
			items.add(tv);
		}
		// 最后一行不满时用空白补齐，使各列对齐
		if (itemWidth == 0 && row != null) {
			// For example, 7 labels in 3 columns gives 7 % 3 = 1, so 2 blanks are added; an exact
			// multiple gives 0 and adds none. Blanks are only needed when weights share the width.
			for (int i = labels.size() % columns; i != 0 && i < columns; i++) {
				View blank = new View(getContext());
				blank.setVisibility(View.INVISIBLE);
				row.addView(blank, itemParams(margin));
			}
		}
		updateBackground();
	}

	private LayoutParams itemParams(int margin) {
		LayoutParams lp;
		if (itemWidth == 0) {
			// Width 0 with weight 1 splits the row equally among its items and blanks.
			lp = new LayoutParams(0, itemHeight == 0 ? LayoutParams.WRAP_CONTENT
					: itemHeight, 1);
		} else {
			lp = new LayoutParams(itemWidth, itemHeight == 0 ? LayoutParams.WRAP_CONTENT
					: itemHeight);
		}
		lp.setMargins(margin, margin, margin, margin);
		return lp;
	}

	private void updateBackground() {
		for (int i = 0; i < items.size(); i++) {
			items.get(i).setBackgroundResource(i == selected ? bgSelected : bgNormal);
		}
	}

	/**
	 * The click handler reads the field when the click happens, so setting this after creatView
	 * still works.
	 */
	public void setOnItemClickListener(ItemClickListener listener) {
		this.listener = listener;
	}
}
