/*
 * Background thread that queues received datagrams and hands them one at a time, in arrival order,
 * to a listener. The first getInStance call creates the singleton with its listener; later calls
 * return it unchanged.
 */
package com.aldatix.library.myudp;

import java.net.DatagramPacket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * UDPReciveDataCache用来处理接收到的数据，并回馈接收到的数据
 */
public class UDPReciveDataCache extends Thread {
	private List<DatagramPacket> pack_List = null;
	static UDPReciveDataCache udrdc;
	private UdpReceiveLisener listener;

	public UDPReciveDataCache(UdpReceiveLisener listener) {
		this.listener = listener;
		// The receiving thread adds while this thread reads and removes.
		pack_List = Collections.synchronizedList(new ArrayList<DatagramPacket>());
		start();
	}

	public static UDPReciveDataCache getInStance(UdpReceiveLisener listener) {
		if (udrdc == null) {
			udrdc = new UDPReciveDataCache(listener);
		}
		return udrdc;
	}

	/**
	 * Callable from any thread; the synchronized list lets run see the added packet.
	 */
	public void addPack(DatagramPacket pack) {
		pack_List.add(pack);
	}

	protected void dealPack() {
		if (pack_List != null && pack_List.size() > 0) {
			DatagramPacket pack = pack_List.get(0);
			if (listener != null) {
				listener.onReceivedPacket(pack);
			}
			pack_List.remove(0);
		}
	}

	@Override
	public void run() {
		super.run();
		while (true) {
			dealPack();
		}
	}
}
