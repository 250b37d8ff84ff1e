/*
 * Thin wrapper over one named private SharedPreferences file; each write commits at once, and the
 * getters return 0 or an empty string for missing keys.
 */
package com.talritra.library.utile;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefernceUtile {
	
	
	private static SharedPrefernceUtile mSharedPrefernceUtile;
	
	/**
	 * Builds a new instance on every call and replaces the static one, so each caller gets the
	 * file it names.
	 */
	public static synchronized SharedPrefernceUtile install(Context context,String name){
		mSharedPrefernceUtile=new SharedPrefernceUtile(context,name);
		return mSharedPrefernceUtile;
	}
	
	private SharedPreferences mySharedPreferences; 
	/**
	 * One editor is kept for the instance's life and reused by every save.
	 */
	private    SharedPreferences.Editor  editor ;
	private SharedPrefernceUtile(Context context,String name){
		mySharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		editor=  mySharedPreferences.edit();
	}
	
	public  void saveFloatValue(String name,float  value){
		editor.putFloat(name, value);
		
		editor.commit();
		
		
		
	}
	
	public  float getFloatValue(String name){
		
		return    mySharedPreferences.getFloat(name, 0);
		
		
	}
	
	public  void saveStringValue(String key,String   value){
		editor.putString(key, value);
		editor.commit();
	}
	public  String getStringValue(String name){
		return    mySharedPreferences.getString(name, "");
		
	}
	
}
