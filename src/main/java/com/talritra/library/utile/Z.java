/*
 * Groups protocol constants by topic in nested static classes: identifiers and keys, aggregate
 * device codes, operations, delay modes, light modes, host and device types, data formats, message
 * directions, device parameter names, manufacturers and commands. Nothing here holds state.
 */
package com.talritra.library.utile;

/**
 * 协议相关常量
 */

public final class Z {
	
	//标识
	public final static class sign {
		public final static  String sign_key= "sign_key";
		/**
		 * Same text as manufacturer.QINQISWITCH, so a check against either matches the same value.
		 */
		public final static  String pj= "AldaTixSwitch";
		public final static  String Dr= "dr";
		public final static int    send_key=0;
		public final static  String object= "object";
		public final static  String ids= "ids";
		public final static  String scene= "scene";
		public final static  String scene_bg= "scene_bg_path";
		public final static  String dr_bg= "drbg_path";
		public static final  int scene_sign = 1;
	}
	public final static class device {
		/**
		 * Aggregate codes use 10 to 20, apart from the per-device type codes 1 to 8 in type.
		 */
		public final static  int All_camera=15;
		public final static  int All_socket=11;
		public final static  int All_light=20;
		public final static  int All_light_nomarl=12;
		public final static  int All_light_warm=13;
		public final static  int All_light_rgb=14;
		public final static  int No_All=10;
		
	}
	//动作
	public final static class operate {
		/**
		 * These operation codes start at 0 and differ from Motion's ON and OFF values, 0x20 and
		 * 0x21.
		 */
		public final static  int OFF=0;	//关
		public final static  int ON=1;	//开
		public final static  int PAUSE=2;	//暂停
		public final static  int REVERSE=3;//反转
		public final static  int CLEAN=4;
		
	}
	public final static class delay {
		public final static  int DOWN=0;	//倒数（指定时间后）
		public final static  int ADD=1;	//累数（从指定时间）
		
	}
	
	//模式
	public final static class mode {
		/**
		 * Light mode values 0 to 2 overlap the host Wi-Fi type values, so the field a value comes
		 * from decides its meaning.
		 */
		public final static  int Light=0x00;//灯光模式
		public final static  int RGB=0x01;	//RGB模式
		public final static  int Color=0x02;//颜色模式
	}

	//类型
	public final static class type {
		/**
		 * Host Wi-Fi types 0 to 2 share numbers with the device types below, so the meaning of a
		 * value depends on which field it came from.
		 */
		public final static  int wifi_no=0x00;//主机类型 没有连接wifi
		public final static  int wifi_lan=0x01;//主机类型 局域网下wifi
		public final static  int wifi_wan=0x02;//主机类型 外网下wifi
		public final static  int socket=1 ;	//插座
		public final static  int light_nomarl=2 ;//普通灯
		public final static  int light_warm=3 ;//暖光
		public final static  int light_rgb=4 ;	//彩灯
		public final static  int camera=5 ;//摄像头
		public final static  int curtain=6 ;//窗帘
		public final static  int device_switch=7;//所有的开关
		public final static  int device_dirs=8 ;//所有的rf开关
		/**
		 * Device kinds also exist as strings; SWITCH and SOCKET are lowercase while DIRS is
		 * uppercase, and String.equals checks are case-sensitive.
		 */
		public final static  String SWITCH="switch" ;	//开关
		public final static  String SOCKET="plug" ;	//插座
		public final static  String DIRS="DIRS";//RF开关
	}

	
	//格式
	public final static class format {
		/**
		 * Names a payload format, either a plain string or a JSON array.
		 */
		public final static  String STRING="string" ;
		public final static  String  JSONARRAY="jsonArray";
	}
	
	//指令方向
	public final static class direction {
		public final static  String REQUEST="request" ;	//上行
		public final static  String REPLY="reply";	//回复
	}

	//设备参数
	public final static class stream_id {
		
		public final static  String COLOR="color" ;	//颜色
		public final static  String BRIGHTNESS="brightness";	//亮度
		public final static  String WARM="warm";	//暖色
		public final static  String POWER="power";	//电量
		public final static  String BAR ="bar";//横条
		public final static  String MODE ="mode";//模式
		
		public final static  String SEARCH="search";	//设备查询
		public final static  String DELAY="delay";	//倒数
		public final static  String TIMEOPEN="timeopen";	//开指定时间
		public final static  String TIMECLOSE="timeclose";	//关指定时间
		
		public final static  String TIMECANCLE="timecancle";	//取消定时
		
		public final static  String MAC="deviceMac";
		
	}
	//厂商
	public final static class manufacturer {
		/**
		 * Manufacturer names are compared as exact strings, so case matters ("AldaTix" and
		 * "AldaTixSwitch").
		 */
		public final static  String XINYANG="xinyang";	
		public final static  String ALDATIX="AldaTix";	
		public final static  String QINQISWITCH="AldaTixSwitch";	
	}
	//指令
	public final static class command {
		public final static  String TESTEXIT="exit4test" ;
		public final static  String DEVICEFIND="devicefind" ;
		public final static  String ADD="add" ;
		public final static  String DELETE="delete" ;
		public final static  String CONTROL="control" ;
		public final static  String PASSTHROUGH="passthrough" ;
		public final static  String HEARTBEAT="heartbeat" ;
	}

}
