/*
 * Base for list adapters whose data list can be replaced through setList.
 */
package com.smart.adapter;

import android.widget.BaseAdapter;

import java.util.List;

public abstract class Adapter extends BaseAdapter {

    public abstract void setList(List list);
}
