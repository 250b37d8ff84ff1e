/*
 * Builds and configures one DatagramSocket and lets only the udp package send and receive on it.
 */
package com.aldatix.library.udp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;

/**
 * 绑定本地端口的udp端口，可发送广播。
 * Like MyUdp's socket, it sets address reuse before binding, so other sockets may share the port.
 */
public class UdpSocket {

	private DatagramSocket socket;

	public UdpSocket(int port) throws SocketException {
		// Created unbound, so options can be set before bind.
		socket = new DatagramSocket(null);
		// Address reuse has to be set before bind to take effect.
		socket.setReuseAddress(true);
		// InetSocketAddress(port) binds the wildcard address on that port; port 0 gets a free port
		// from the system.
		socket.bind(new InetSocketAddress(port));
		socket.setBroadcast(true);
	}

	void send(DatagramPacket packet) throws IOException {
		socket.send(packet);
	}

	void receive(DatagramPacket packet) throws IOException {
		socket.receive(packet);
	}
}
