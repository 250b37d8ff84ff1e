/*
 * Base for full-screen activities. onCreate hides the title bar and sets full screen before the
 * window is built. Each setContentView(int) call then injects annotated views, installs the
 * database helper into dbm and runs the subclass hooks init and setData, in that order. The class
 * also offers toast, screen-size, network-check, shake-animation and click-timing helpers, and a
 * static converter from hex RGB text to hex HSL text.
 */
package com.aldatix.library.activity;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.aldatix.library.db.DBManage;

public abstract class BaseActivity extends Activity{
	
	/**
	 * 初始化控件及监听事件
	 */
	protected abstract void init();
	
	/**
	 * 设置数据
	 */
	protected abstract void setData();
	
	/**
	 * Screen width and height in pixels; both stay 0 until getScreenSize fills them.
	 */
	protected int sw,sh;
	
	protected DBManage dbm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so these calls run ahead
		// of super.onCreate and of the subclass's setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void setContentView(int layoutResID) {
		// The layout is inflated first so injection can find its views; init then runs before
		// setData, and both run again on every later call.
		super.setContentView(layoutResID);
		ViewUtils.inject(this);
		dbm = DBManage.install(this);
		init();
		setData();
	}
	
	public void showToast(String text){
		Toast.makeText(BaseActivity.this, text,Toast.LENGTH_SHORT).show();
	}

	protected void showToast(int tip) {
		Toast.makeText(BaseActivity.this, BaseActivity.this.getResources().getText(tip), Toast.LENGTH_SHORT).show();
	}

	
	public  void getScreenSize(){
		DisplayMetrics dm = new DisplayMetrics();
		   getWindowManager().getDefaultDisplay().getMetrics(dm);
		   sw = dm.widthPixels;
		   sh = dm.heightPixels;

	}
	
	protected long lastClickTime;

	

	/**
	 * Looks only at the active network and returns true for connected or connecting; it shows a
	 * toast when returning false, including when there is no active network.
	 */
	protected boolean isConnectNetwork() {
		boolean flag = false;

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork != null) {
			flag = activeNetwork.isConnectedOrConnecting();
		}

		if (!flag) {
			showToast("请连接网络");
			
		}

		return flag;
	}
	
	/**
     * 摇动动画
     * @param counts
     * @return
     */
    protected Animation shakeAnimation(int counts){
        // Moves 0 to 10 px along x over 1000 ms; CycleInterpolator(counts) makes it swing counts
        // times and end back at the start.
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(1000);
        return translateAnimation;
    }
    
    protected void out(String msg){
    	System.out.println(msg);
    }
	
	/** 判断是否为重复点击
	 * @return
	 */
	protected boolean isRepeatedlyClick() {
		 boolean flag;
		
			 // True when fewer than 500 ms have passed since lastClickTime; while lastClickTime is
			 // 0 the difference is the whole epoch time, so the result is false.
			 flag = System.currentTimeMillis() - lastClickTime < 500 ;
			 
			return flag;
	}
	
	/**
	 * Takes three comma-separated hex components such as "00,FF,00"; fewer than three parts or
	 * non-hex text throws. Hue is computed in degrees, and saturation and lightness in 0..1. Each
	 * is cast to int and written in hex, so "00,FF,00" gives hue 120, saturation 1 and lightness
	 * (int)0.5 = 0, returning "78,1,0".
	 */
	public static String getHsl(String rgb){
		int R, G, B;  
		String[] strss = rgb.split(",");
		R = Integer.valueOf(strss[0],16);  
		G = Integer.valueOf(strss[1],16);  
		B = Integer.valueOf(strss[2],16);  
		float r = ( float ) R / 255 ;             //RGB values = From 0 to 255  
		float g = ( float ) G / 255   ;      
		float b = ( float ) B / 255  ;      
			  
		float[] hsl = new float[3];  
			  
		float min = Math.min( Math.min(r, g), b );    //Min. value of RGB  
		float max = Math.max( Math.max(r, g), b );    //Max. value of RGB  
		float diff = max - min;                     //Delta RGB value   
			  
		hsl[2] = ( max + min ) / 2 ;  

		if(diff == 0)                                 //This is a gray, no chroma...  
		{  
			hsl[0]=0;                                    //HSL results = From 0 to 1  
			hsl[1]=0;  
		}  
		else                                        //Chromatic data...  
		{  
			if( hsl[2] < 0.5 )  
				hsl[1] = diff / (max+min);  
			else  
				hsl[1] = diff / (2 - max - min);  
		

			float delR = ( max - r ) / diff;  
			float delG = ( max - g ) / diff;  
			float delB = ( max - b ) / diff;  
	
			if( r == max )   
				hsl[0] = delB-delG;  
			else if( g == max ) 
				hsl[0] = 2 + delR - delB;  
			else if( b == max )   
				hsl[0] = 4 + delG - delR;  
	
			hsl[0]=hsl[0]*60;  
			if( hsl[0] < 0 ) 
				hsl[0] += 360;  
			if( hsl[0] >= 360 )   
				hsl[0] =hsl[0] -360;
		}  
	
		System.out.println(hsl[0]+":"+hsl[1]+":"+hsl[2]);
	
		String ff1 = Integer.toHexString((int)hsl[0]);
		String ff2 = Integer.toHexString((int)hsl[1]);
		String ff3 = Integer.toHexString((int)hsl[2]);

		return ff1+","+ff2+","+ff3;

    }
        
}
