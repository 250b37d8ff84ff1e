/*
 * Fills a side menu with text labels from a list and icons from one of three preset icon arrays,
 * matched by position. The constructor selects the six-icon array, and setAllList, setNormalList,
 * setSmallList or setIc_list swap it. The list must never be longer than the selected array, or
 * getView indexes past its end. Each row also shows or hides a tv_row view, depending on whether
 * its label equals one of ten string resources.
 */
package com.smart.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welladex.neuterVersion.R;
import com.smart.adapter.holder.Holder;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class LeftMenuAdapter extends Adapter {
    List list;
    /**
     * Active icon array; getView reads it by row position.
     */
    private int[] ic_list = null;
    /**
     * ic_all has eleven icons, ic_small six and ic_normal seven; these counts bound how many
     * labels each array can serve.
     */
    private int[] ic_all = {R.drawable.left_menu_camera,
            R.drawable.left_menu_bulb, R.drawable.left_menu_curtain,
            R.drawable.left_menu_electrical, R.drawable.left_menu_music,
            R.drawable.left_menu_bottom, R.drawable.left_menu_manage,
            R.drawable.left_menu_scene, R.drawable.left_menu_clock,
            R.drawable.left_menu_defend, R.drawable.left_menu_menjin};
    private int[] ic_small = {R.drawable.left_menu_camera,
            R.drawable.left_menu_bulb, R.drawable.left_menu_curtain,
            R.drawable.left_menu_electrical, R.drawable.left_menu_music,
            R.drawable.left_menu_right};

    private int[] ic_normal = {R.drawable.left_menu_camera,
            R.drawable.left_menu_bulb, R.drawable.left_menu_curtain,
            R.drawable.left_menu_electrical, R.drawable.left_menu_music,
            R.drawable.left_menu_manage, R.drawable.left_menu_scene};

    Context context;

    /**
     * setList runs before context is set, which works because setList does not use context; the
     * small icon set is chosen by default.
     */
    public LeftMenuAdapter(List list, Context context) {
        this.setList(list);
        this.context = context;
        this.setSmallList();
    }

    public List getList() {
        return list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    public void setAllList() {
        this.ic_list = ic_all;
    }

    public void setNormalList() {
        this.ic_list = ic_normal;
    }

    public void setSmallList() {
        this.ic_list = ic_small;
    }

    public int[] getIc_list() {
        return ic_list;
    }

    public void setIc_list(int[] ic_list) {
        this.ic_list = ic_list;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder h;
        // Inflates a row only when no recycled view is given, caching the icon and label views in
        // a Holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.widget_left_mune_item, null);
            h = new Holder();
            h.ivIcon = (ImageView) convertView.findViewById(R.id.iv_menu_icon);
            h.tvName = (TextView) convertView.findViewById(R.id.tv_menu_text);
            convertView.setTag(h);
        } else {
            h = (Holder) convertView.getTag();
        }
        // Icon and label share an index: position 2 uses the third icon of the active array and
        // the third label.
        h.ivIcon.setImageResource(ic_list[position]);
        String name = (String) list.get(position);
        h.tvName.setText(name);

        // tv_row is looked up on each call rather than cached in the Holder.
        TextView tv = (TextView) convertView.findViewById(R.id.tv_row);
        // Compares the shown label with ten resource strings, which are looked up again for every
        // row. A match shows tv_row and any other label hides it; both branches are needed because
        // rows are recycled.
        if (h.tvName.getText().equals(context.getResources().getString(R.string.left_ipcamera))
                || h.tvName.getText().equals(context.getResources().getString(R.string.left_light))
                || h.tvName.getText().equals(context.getResources().getString(R.string.left_curtain))
                || h.tvName.getText().equals(context.getResources().getString(R.string.left_dianqi))
                || h.tvName.getText().equals(context.getResources().getString(R.string.left_music))
                || h.tvName.getText().equals(context.getResources().getString(R.string.left_area))
                || h.tvName.getText().equals(context.getResources().getString(R.string.left_sence))
                || h.tvName.getText().equals(context.getResources().getString(R.string.left_timer))
                || h.tvName.getText().equals(context.getResources().getString(R.string.left_defand))
                || h.tvName.getText().equals(context.getResources().getString(R.string.left_door))
                ) {
            tv.setVisibility(View.VISIBLE);
        } else {
            tv.setVisibility(View.GONE);
        }


        return convertView;
    }

    @Override
    public void setList(List list) {
        // A null list becomes an empty one, so getCount returns 0.
        if (list == null) {
            this.list = new ArrayList();
        } else {
            this.list = list;
        }
    }
}
