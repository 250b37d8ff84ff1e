/*
 * Holds screen and UI state as static fields shared between screens, plays the three button sounds
 * from one shared SoundPool, and builds mixed lists of scenes and devices for the adapters.
 */
package com.smart.utils;

import android.content.Context;
import android.media.SoundPool;

import com.smart.entity.BaseObj;
import com.smart.entity.Device;
import com.smart.entity.IPCamera;
import com.smart.entity.UseScene;

import java.util.ArrayList;
import java.util.List;

/**
 * UI state shared by the screens, and small helpers.
 */
public class LayoutUtile {
	/** 屏幕宽高（像素） */
	public static int sw;
	public static int sh;
	/** 视频是否横屏全屏 */
	public static boolean isLandscape;
	/** 是否已输入二级密码 */
	public static boolean hasPermission;
	/** 主界面选中的摄像头 */
	public static IPCamera ipCam;
	/** 按键音，依次加载了 air_opt(1)、air_power_on(2)、air_power_off(3) */
	public static SoundPool soundPool;

	/** 按键音；mute 为 true 时不响 */
	public static void playSound(Context context, boolean mute) {
		// Sound IDs are the load order of soundPool, so soundPool must be loaded before any of
		// these are called.
		play(1, mute);
	}

	/** 开机音 */
	public static void playSound_ON(Context context, boolean mute) {
		play(2, mute);
	}

	/** 关机音 */
	public static void playSound_OFF(Context context, boolean mute) {
		play(3, mute);
	}

	private static void play(int soundId, boolean mute) {
		if (!mute) {
			// Full volume on both channels, priority 0, no loop, normal playback rate.
			soundPool.play(soundId, 1, 1, 0, 0, 1);
		}
	}

	/** 情景在前、设备在后组成一个列表 */
	public static List<BaseObj> groupList(List<UseScene> scenes, List<Device> devices) {
		// Scenes come first and devices after them, each in its own order; a null list is skipped,
		// so two nulls give an empty list.
		List<BaseObj> list = new ArrayList<BaseObj>();
		if (scenes != null) {
			list.addAll(scenes);
		}
		if (devices != null) {
			list.addAll(devices);
		}
		return list;
	}

	/** 只有设备的列表（三键开关面板） */
	public static List<BaseObj> groupSwList(List<Device> devices) {
		return groupList(null, devices);
	}
}
