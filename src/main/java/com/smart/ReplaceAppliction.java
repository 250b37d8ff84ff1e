package com.smart;

import com.smart.entity.Music;
import com.smart.entity.User;

import java.util.ArrayList;

/**
 * Session state shared by the whole app. user is null until a login succeeds; name is that
 * user's name, used in CMDCode's Mac.
 */
public class ReplaceAppliction {
	public static User user;
	public static String name;
	public static ArrayList<Music> musicList = new ArrayList<>();

	public void setUser(User u) {
		user = u;
		name = u.getUser_name();
	}

	public User getUser() {
		return user;
	}
}
