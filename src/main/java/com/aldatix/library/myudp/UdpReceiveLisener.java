package com.aldatix.library.myudp;

import java.net.DatagramPacket;

/**
 * 一个udp包接收回调方法
 */
public interface UdpReceiveLisener {
	/**
	 * 接收事件
	 * 
	 * @param pack
	 *            接收到的udp包
	 */
	void onReceivedPacket(DatagramPacket pack);

	/**
	 * udp服务被停止回调
	 * 
	 * @param e
	 *            引起停止的exception
	 */
	void onServiceTerminated(Exception e);
}
