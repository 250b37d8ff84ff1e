/*
 * Shows Device entries in a grid, each as a name and an icon chosen from the device type code,
 * with one position highlighted. setList stores the list, replacing null with an empty list.
 * getView reuses row views through a Holder kept in the view tag, and setLocation changes the
 * highlighted position and redraws.
 */
package com.smart.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welladex.neuterVersion.R;
import com.smart.adapter.holder.Holder;
import com.smart.entity.Device;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class DeviceTypeAdapter extends Adapter {
    Context context;
    List list;
    /**
     * Highlighted position; -1 matches no row, so all names start grey.
     */
    private int location = -1;

    public DeviceTypeAdapter(List list, Context context) {
        super();
        this.context = context;
        this.setList(list);
    }

    @Override
    public int getCount() {
        return list.size();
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
        // Inflates a row only when no recycled view is given, caching its two child views in the
        // Holder.
        if (convertView == null) {
            h = new Holder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_grid_add_device, null);
            h.ivIcon = (ImageView) convertView.findViewById(R.id.iv_device_bg);
            h.tvName = (TextView) convertView.findViewById(R.id.tv_device_name);
            convertView.setTag(h);
        } else {
            h = (Holder) convertView.getTag();
        }
        Device device = (Device) list.get(position);
        // Rows are recycled, so both colours must be set each time to clear an earlier highlight.
        if (location == position) {
            h.tvName.setTextColor(Color.RED);
        } else {
            h.tvName.setTextColor(Color.GRAY);
        }
        h.tvName.setText(device.getDevice_Name());
        // Known type codes pick a fixed icon; for example, 505 gives the air-condition icon. Any
        // code not listed, such as 600, falls to the default icon.
        switch (device.getDevice_type()) {
            case 100:
                h.ivIcon.setImageResource(R.drawable.light_off);
                break;

            case 200:
                h.ivIcon.setImageResource(R.drawable.ic_menjin_close);
                break;
            case 300:
                h.ivIcon.setImageResource(R.drawable.ic_curtain);
                break;
            case 301:
                h.ivIcon.setImageResource(R.drawable.ic_rollingscreen);
                break;
            case 501:
                h.ivIcon.setImageResource(R.drawable.ic_dvd);
                break;
            case 502:
                h.ivIcon.setImageResource(R.drawable.yinxiang);
                break;
            case 503:
                h.ivIcon.setImageResource(R.drawable.ic_projector);
                break;
            case 504:
                h.ivIcon.setImageResource(R.drawable.ic_tv);
                break;
            case 505:
                h.ivIcon.setImageResource(R.drawable.ic_aircondition);
                break;
            case 506:
                h.ivIcon.setImageResource(R.drawable.ic_alarm_bell);
                break;
            case 701:
                h.ivIcon.setImageResource(R.drawable.warm_light_off);
                break;
            case 702:
                h.ivIcon.setImageResource(R.drawable.color_light_off);
                break;
            case 604:
                h.ivIcon.setImageResource(R.drawable.ic_infrared);
                break;
            default:
                h.ivIcon.setImageResource(R.drawable.ic_others_ele);
                break;
        }
        return convertView;
    }

    @Override
    public void setList(List list) {
        // A null list becomes an empty one, so getCount returns 0 instead of failing.
        if (list != null) {
            this.list = list;
        } else {
            this.list = new ArrayList();
        }
    }

    public int getLocation() {
        return location;
    }

    /**
     * Redraws the grid so the old and new positions change colour.
     */
    public void setLocation(int location) {
        this.location = location;
        notifyDataSetChanged();
    }

}
