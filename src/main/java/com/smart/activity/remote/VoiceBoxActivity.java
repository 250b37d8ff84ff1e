/*
 * Drives an on-screen remote for a voice box. The grid, arrow, OK and power keys each set an
 * action code in active and show the key's label in iv_info. Through sendCMD they broadcast a
 * CMDCode carrying that code, the keyword and the Device to a receiver inside this app. The
 * Keyword intent extra picks one of two modes: a nonzero value sends commands live, while zero
 * turns the screen into a picker whose chosen code finish2Result returns to the caller on save or
 * back. onCreate must inject views before init, and must run setData before addListener, because
 * the grid listener reads the adapter and code lists that setData builds.
 */
package com.smart.activity.remote;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welladex.neuterVersion.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.smart.activity.BaseActivity;
import com.smart.adapter.AirDialogAdapter;
import com.smart.entity.CMDCode;
import com.smart.entity.Device;
import com.smart.utils.LayoutUtile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 语音盒子
 */
public class VoiceBoxActivity extends BaseActivity {
    @ViewInject(R.id.iv_info)
    private TextView iv_info;
    /**
     * 切换模式按钮
     */
    @ViewInject(R.id.tv_use_mode)
    private TextView tv_use_mode;
    @ViewInject(R.id.air_rl_top)
    private LinearLayout air_rl_top;
    @ViewInject(R.id.gv_bottom)
    private GridView gv_bottom;
    /**
     * ad_input backs the main grid; ad_digital is built on the first digit popup and reused after
     * that.
     */
    private AirDialogAdapter ad_input, ad_digital;
    private Device device;
    /**
     * 需要用到的主要动作
     */
    private int active;
    /**
     * Value of the Keyword extra. 0 selects picking mode, in which sendCMD sends nothing; any
     * other value is sent as the command keyword outside study mode.
     */
    private int keyword;
    /**
     * list_active_input and list_active_digital hold action codes by grid position, so each must
     * line up with the order of its string array.
     */
    private List list_data, list_active_input, list_active_digital;
    private PopupWindow pop;
    /**
     * 默认为打开
     */
    private boolean powerState = true, isDebug;
    @ViewInject(R.id.iv_off)
    private ImageView iv_off;
    @ViewInject(R.id.iv_on)
    private ImageView iv_on;
    /**
     * false开启，true关闭
     */
    private boolean flag_voice;
    @ViewInject(R.id.iv_voice)
    private ImageView iv_voice;

    @OnClick(R.id.iv_voice)
    public void voiceOnClick(View v) {
        // The icon shows the state being entered: from false (sound on) the mute icon is set and
        // the flag becomes true.
        if (!flag_voice) {
            iv_voice.setImageResource(R.drawable.remote_voice_mute);
        } else {
            iv_voice.setImageResource(R.drawable.remote_voice);
        }
        flag_voice = !flag_voice;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remote_voicebox_new);
        // Fills the @ViewInject fields and binds the @OnClick methods; init reads those fields, so
        // it must run after this.
        ViewUtils.inject(this);
        init();
        setData();
        addListener();
    }

    @Override
    protected void init() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            device = (Device) bundle.get("device");
        }
        // A missing extra reads as 0, which selects picking mode.
        keyword = intent.getIntExtra("Keyword", 0);
        if (keyword == 0) {
            // Picking mode reads the preset action from the bundle, so it relies on the extras
            // being present.
            int active_pass = bundle.getInt("active");
            DefaultClick.deFaultClick(this, iv_info, active_pass);
            active = active_pass;
            // In picking mode the study toggle is hidden and the keys are enabled as if powered
            // on. The back controls are hidden and the save button is shown, so the chosen code is
            // returned on save.
            tv_use_mode.setVisibility(View.INVISIBLE);
            powerState = true;
            air_rl_top.setBackgroundResource(R.drawable.air_bg_on);
            findViewById(R.id.iv_back).setVisibility(View.INVISIBLE);
            findViewById(R.id.back_word).setVisibility(View.INVISIBLE);
            findViewById(R.id.tv_save).setVisibility(View.VISIBLE);
        } else {
            powerState = false;
            air_rl_top.setBackgroundResource(R.drawable.air_bg_off);
        }
        gv_bottom.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The tag holds the use-mode flag that modeChangeClick flips; true means use mode.
        tv_use_mode.setTag(true);
        iv_info.setTextColor(Color.RED);
    }

    @Override
    protected void clean() {
    }

    @Override
    protected void setData() {
        String data[] = this.getResources().getStringArray(
                R.array.array_voicebox);
        // Arrays.asList gives a fixed-size list backed by the array.
        list_data = Arrays.asList(data);
        ad_input = new AirDialogAdapter(list_data, this, 4);
        gv_bottom.setAdapter(ad_input);
        // Codes are matched to grid positions by index: position 0 sends 140 and position 5 sends
        // 144.
        list_active_input = new ArrayList();
        list_active_input.add(140);
        list_active_input.add(139);
        list_active_input.add(145);
        list_active_input.add(147);
        list_active_input.add(146);
        list_active_input.add(144);
        list_active_digital = new ArrayList();
        // Builds codes for the ten digit keys: positions 0 to 8 get 101 to 109, and position 9
        // gets 100.
        for (int i = 0; i < 10; i++) {
            if (i < 9) {
                list_active_digital.add(100 + i + 1);
            } else {
                list_active_digital.add(100);
            }
        }
    }

    /**
     * Looks up a string resource and shows it as the current key label.
     */
    public void setKeyInfo(int id) {
        String key = this.getResources().getString(id);
        iv_info.setText(key);
    }

    public void setKeyInfo(String key) {
        iv_info.setText(key);

    }

    @OnClick({R.id.iv_back, R.id.tv_save})
    public void backClick(View v) {
        // In picking mode the chosen code is stored as the activity result before closing.
        if (keyword == 0) {
            finish2Result();
        }
        finish();
    }

    @Override
    protected void addListener() {
        gv_bottom.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Grid keys do nothing while powered off, unless study mode is on.
                if (powerState || isDebug) {
                    LayoutUtile.playSound(VoiceBoxActivity.this.getApplicationContext(),
                            flag_voice);
                    String item = (String) ad_input.getItem(position);
                    // The item labelled 123 opens the digit popup instead of sending a code. Any
                    // other item sends the code at the same position in list_active_input.
                    if (item.equals("123")) {
                        showDigital();
                    } else {
                        setKeyInfo(item);
                        active = (Integer) list_active_input.get(position);
                        sendCMD();
                    }

                }
            }

        });
    }

    public void showDigital() {
        if (ad_digital == null) {
            String data[] = this.getResources().getStringArray(
                    R.array.array_digital);
            ad_digital = new AirDialogAdapter(Arrays.asList(data), this, 3);
        }
        showPopWindow(this.getString(R.string.dvd_dia_digital), ad_digital);
    }

    @SuppressLint("InflateParams")
    public void showPopWindow(String title, final AirDialogAdapter adapter) {
        // Builds a full-screen popup holding a titled three-column grid on each call; the new
        // window replaces the one held in pop.
        View v = LayoutInflater.from(this).inflate(
                R.layout.air_dialog_layout, null);
        TextView tv_title = (TextView) v.findViewById(R.id.air_tv_title);
        tv_title.setText(title);
        GridView gv = (GridView) v.findViewById(R.id.air_gv);
        gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                LayoutUtile.playSound(VoiceBoxActivity.this.getApplicationContext(),
                        flag_voice);
                // This records the code and label and sends the code; the popup stays open until
                // its background is tapped.
                active = (Integer) list_active_digital.get(position);
                String item = (String) adapter.getItem(position);
                setKeyInfo(item);
                sendCMD();
            }
        });
        gv.setNumColumns(3);
        gv.setAdapter(adapter);
        // Tapping the popup's root view outside the grid items dismisses the current window.
        v.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pop.dismiss();
            }

        });

        pop = new PopupWindow(v);
        pop.setWidth(LayoutParams.MATCH_PARENT);
        pop.setHeight(LayoutParams.MATCH_PARENT);
        // The popup is anchored below the decor view and shifted up by the display height, so it
        // covers the screen from the top.
        pop.showAsDropDown(getWindow().getDecorView(),
                0,
                -getWindowManager().getDefaultDisplay().getHeight());
    }

    @OnClick({R.id.iv_on, R.id.iv_off})
    public void powerClick(View v) {
        // Power keys are not gated by powerState; they set it. On sends code 131 and off sends
        // 132.
        switch (v.getId()) {
            case R.id.iv_on:
                powerState = true;
                LayoutUtile.playSound_ON(this, flag_voice);
                setKeyInfo(R.string.remote_on);
                air_rl_top.setBackgroundResource(R.drawable.air_bg_on);

                active = 131;
                break;
            case R.id.iv_off:
                powerState = false;
                LayoutUtile.playSound_OFF(this, flag_voice);
                setKeyInfo(R.string.remote_off);
                air_rl_top.setBackgroundResource(R.drawable.air_bg_off);
                active = 132;
                break;
        }
        sendCMD();
    }

    /**
     * 模式切换
     */
    @OnClick(R.id.tv_use_mode)
    public void modeChangeClick(View v) {
        boolean flag_mode;
        // Flips the tag: true becomes false (study mode), and false becomes true (use mode).
        flag_mode = (Boolean) tv_use_mode.getTag() ? false : true;
        tv_use_mode.setTag(flag_mode);
        if (flag_mode) {
            tv_use_mode.setText(R.string.use_mode);
            isDebug = false;
        } else {
            isDebug = true;
            tv_use_mode.setText(R.string.study_mode);
        }
        // Resends the last chosen action code under the new mode's keyword.
        sendCMD();
    }

    /**
     * 上下左右确定
     */
    @OnClick({R.id.iv_right, R.id.iv_left, R.id.tv_ok, R.id.iv_top,
            R.id.iv_bottom})
    public void onMyClick(View v) {
        if (powerState || isDebug) {
            LayoutUtile.playSound(getApplicationContext(), flag_voice);
            switch (v.getId()) {
                case R.id.iv_right:
                    setKeyInfo(R.string.remote_right);
                    active = 135;
                    break;
                case R.id.iv_left:
                    setKeyInfo(R.string.remote_left);
                    active = 134;
                    break;
                case R.id.iv_top:
                    setKeyInfo(R.string.remote_up);
                    active = 136;
                    break;
                case R.id.iv_bottom:
                    setKeyInfo(R.string.remote_down);
                    active = 137;
                    break;
                case R.id.tv_ok:
                    setKeyInfo(R.string.remote_center);
                    active = 138;
                    break;

            }
            sendCMD();
        }
    }

    /**
     * Sends nothing in picking mode. Otherwise it wraps active, the keyword and device in a
     * CMDCode and broadcasts it with action DataBroadcastReceiver; setPackage limits delivery to
     * receivers in this app.
     */
    private void sendCMD() {
        if (keyword != 0) {
            CMDCode cmdCode = new CMDCode();
            cmdCode.setActive(active);
            if (isDebug) {
                cmdCode.setKeyword(0X2100);
            } else {
                cmdCode.setKeyword(keyword);
            }
            cmdCode.setMsgData(device);
            Intent sendIntent = new Intent(
                    "DataBroadcastReceiver");
            sendIntent.putExtra("object", cmdCode);
            sendIntent.setPackage(getPackageName());
            sendBroadcast(sendIntent);
        }
    }

    /**
     * Returns result code 99 with the device id as did, the chosen action as fun and a fixed val
     * of 0. device must have been set from the extras.
     */
    public void finish2Result() {
        Intent request = new Intent();
        request.putExtra("did", device.getDevice_id());
        request.putExtra("fun", active);
        request.putExtra("val", 0);
        setResult(99, request);
    }

    /**
     * 返回键监听
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is handled like the back and save buttons; after finish the method returns false,
        // reporting the key as not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (keyword == 0) {
                finish2Result();
            }
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }
}
