/*
 * Wraps an InetAddress whose getter is package-private, so only the udp package's classes unwrap
 * it.
 */
package com.aldatix.library.udp;

import java.net.InetAddress;

/**
 * udp包的地址：目标地址（发送）或来源地址（接收）。
 */
public class IpAddress {

	private InetAddress address;

	public IpAddress(InetAddress address) {
		this.address = address;
	}

	InetAddress getInetAddress() {
		return address;
	}
}
