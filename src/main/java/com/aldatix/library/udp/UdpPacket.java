/*
 * Carries one datagram between UdpProvider and its users: the package-private getters feed
 * DatagramPacket when sending, while outside the package only the bytes and the text of the IP are
 * readable.
 */
package com.aldatix.library.udp;

/**
 * 一个udp包。发送时是数据、长度、目标地址和端口；接收时 getData() 是收到的数据，getIp() 是来源IP。
 */
public class UdpPacket {

	private byte[] data;
	private int length;
	private IpAddress ipAddress;
	private int port;

	public UdpPacket(byte[] data, int length, IpAddress ipAddress, int port) {
		this.data = data;
		// On sending, only the first length bytes of data go out, so length may be less than
		// data.length; received packets have the two equal.
		this.length = length;
		this.ipAddress = ipAddress;
		this.port = port;
	}

	public byte[] getData() {
		return data;
	}

	/**
	 * The address as text, e.g. "192.168.1.5".
	 */
	public String getIp() {
		return ipAddress.getInetAddress().getHostAddress();
	}

	int getLength() {
		return length;
	}

	IpAddress getIpAddress() {
		return ipAddress;
	}

	int getPort() {
		return port;
	}
}
