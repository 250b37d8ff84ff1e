/*
 * Static helpers for a separate Music.db database, which each call opens with DbUtils.create.
 * saveOrUpdate replaces all stored songs with a list. findMusic reads one room's songs in id
 * order. findFirst and findMusicName read single rows. disposeMusicName trims and pads a name
 * without touching the database.
 */
package com.smart.model;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.smart.entity.Music;

import java.util.ArrayList;
import java.util.List;

public class MusicDbUtils {

	/**测试音乐保存*/
	public static void testMusic(Context context, Music m) throws DbException {
		DbUtils d = DbUtils.create(context, "Music.db");
		d.saveOrUpdate(m);
	}

	/**保存歌曲列表*/
	public static void saveOrUpdate(Context context, ArrayList<Music> list) {
		DbUtils d = DbUtils.create(context, "Music.db");
		try {
			// The table is cleared first so the list becomes its whole content. If the delete
			// fails, the save still runs.
			d.deleteAll(Music.class);
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		try {
			d.saveOrUpdateAll(list);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**当前要播放的那些歌曲*/
	public static List<Music> findMusic(Context context, int room_id) {
		DbUtils d = DbUtils.create(context, "Music.db");
		List<Music> list = null;
		try {
			list = d.findAll(Selector.from(Music.class).where("room_id", "=", room_id).orderBy("id"));
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Never returns null: a failed query yields an empty list.
		if (list == null) {
			list = new ArrayList<Music>();
		}
		return list;
	}
	/** 从数据库中取出第一首歌曲*/
	public static Music findFirst(Context context){
		DbUtils d = DbUtils.create(context,"Music.db");
		Music m = null;
		try {
			m = d.findFirst(Music.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return m;
	}
	/**查找歌曲名称*/
	public static String findMusicName(Context context, int id) {
		DbUtils d = DbUtils.create(context, "Music.db");
		String s = "";
		try {
			Music m = d.findById(Music.class, id);
			// An unknown id yields an empty string instead of throwing.
			if (m == null) {
				s = "";
				return s;
			}
			
			String name = m.getName();
			// Keeps the text after the last '/', or the whole name if there is none. Names shorter
			// than 15 characters are then centred with spaces, and shorter names get more padding.
			// For example, "music/a.mp3" becomes "a.mp3", which at 5 characters takes the middle
			// padding.
			s = name.substring(name.lastIndexOf("/") + 1, name.length());
			if (s.length() < 5 ) {
				s = "                      " + s + "                     ";
			}else if (s.length() >= 5 && s.length() < 10) {
				s = "                 " + s + "            ";
			}else if (s.length() >= 10 && s.length() < 15) {
				s = "          " + s + "          ";
			}
		} catch (DbException e) {
			e.printStackTrace();
			s = "";
		}
		return s;
	}
	/**格式化音乐名称*/
	public static String disposeMusicName(String name){
		// Does the same trimming and padding as findMusicName, but on a name passed in directly.
		String s = name.substring(name.lastIndexOf("/") + 1, name.length());
		if (s.length() < 5 ) {
			s = "                      " + s + "                     ";
		}else if (s.length() >= 5 && s.length() < 10) {
			s = "                 " + s + "            ";
		}else if (s.length() >= 10 && s.length() < 15) {
			s = "          " + s + "          ";
		}
		return s;
	}

}
