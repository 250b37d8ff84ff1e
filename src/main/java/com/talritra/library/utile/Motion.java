/*
 * Shared static state and TCP protocol codes. ISCheckLAN, ISLAN, sw and sh are mutable fields any
 * code can read or write; the rest are constant command, light, host, IOT, room and device-binding
 * codes.
 */
package com.talritra.library.utile;

public class Motion {
	public static boolean ISCheckLAN=true;
	public static boolean ISLAN=true;
	/**
	 * Screen size in pixels, 0 until something assigns it; these are separate from BaseActivity's
	 * own sw and sh fields.
	 */
	public static int sw;
	public static int sh;
	/************TCP协议之--指令*************/
	public static final int OFF = 0x21;
	public static final int ON = 0x20;
	public static final int AUTO_OFF = 0x23;
	public static final int AUTO_ON = 0x22;
	
	
	/************TCP协议之--灯光*************/
	public static final int LIGHT_RGB = 0x49;
	public static final int LIGHT_TEMPERATURE = 0x48;
	public static final int LIGHT_LIGHT = 0x45;
	public static final int LIGHT_SUP = 0x4a;
	public static final int LIGHT_SDOWN = 0x4b;
	public static final int LIGHT_MODE = 0x42;

	
	/************TCP协议之--主机*************/
	public static final String HOSTMAC = "01FFFFFF";
	public static final int CHECKLAN =0xD0;/* 查询网络模式*/
	public static final int LANSET =0xD1;
	public static final int UPDATA =0xD2;/*修改主机数据*/
	public static final int LOADDATA =0xD3;/*读取主机数据*/
	public static final int SOCKETIMED =0xD4;/*插座定时*/
	public static final int LANLIST =0xd5;/*读取局域网设备列表*/
	public static final int WAN_RESEND= 0xD6; /*WAN下重连主机*/
	/************TCP协议之--IOT*************/
	public static final int ISRECEIVE=0xE7;
	public static final int NULLDEVICE=0xE2;
	/**
	 * TIMER_ON_KEY and TIMER_OFF_KEY hold the same values as CHECKLAN and LANSET, so a switch over
	 * received codes cannot tell these pairs apart by value.
	 */
	public static final int TIMER_ON_KEY =0XD0;/*定时开*/
	public static final int TIMER_OFF_KEY =0XD1;/*定时关*/
	/**
	 * TIMER_ON and TIMER_OFF are plain 1 and 0, separate from the key codes above.
	 */
	public static final int TIMER_ON =1;/*定时开*/
	public static final int TIMER_OFF =0;/*定时关*/
			
	/*** 房间标识 ***/
	 
	/** 客厅  **/
	public static final int LIVINGROOM=0x00;
	/** 卧室**/
	public static final int BEDROOM=0x01;
	/** 厨房**/
	public static final int COOKINGROMM=0x02;
	/** 卫生间**/
	public static final int TOILETROMM=0x03;
	/*****************************************/
	public static final int ADDMAC =0xA0;//设备加入主机 
	public static final int BINDHOST =0xA1;//绑定主机
	public static final int UNBINDHOST =0xA2;//解绑定主机
	public static final int SEARCHMAC =0xA4;//搜索设备 
	public static final int GETHOSTMAC =0xAF;//获取主机MAC地址
	
}
