/*
 * The constructor starts the receive thread at once, so the listener can be called before the
 * constructor returns. A packet is built per datagram from one reused buffer. Any exception,
 * including one the listener throws, ends the loop for good and is reported once through
 * onServiceTerminated.
 */
package com.aldatix.library.udp;

import java.io.IOException;
import java.net.DatagramPacket;

/**
 * 在一个UdpSocket上收发udp包。发送由调用者的线程完成；接收在自己的线程里循环，
 * 每收到一个包回调 listener.onReceivedPacket(this, packet)，循环结束时回调
 * listener.onServiceTerminated(this, e)。
 */
public class UdpProvider {

	private UdpSocket socket;
	private UdpProviderListener listener;
	private Thread receiveThread;

	public UdpProvider(UdpSocket socket, UdpProviderListener listener) {
		this.socket = socket;
		this.listener = listener;
		receiveThread = new Thread(new Runnable() {

			@Override
			public void run() {
				receive();
			}
		}, "UdpProvider");
		// The receive thread blocks for good; as a daemon it does not keep the process alive.
		receiveThread.setDaemon(true);
		receiveThread.start();
	}

	public void send(UdpPacket packet) throws IOException {
		DatagramPacket dataPacket = new DatagramPacket(packet.getData(),
				packet.getLength(), packet.getIpAddress().getInetAddress(),
				packet.getPort());
		socket.send(dataPacket);
	}

	private void receive() {
		// Buffer of 2048 bytes shared by all receives; DatagramSocket cuts a longer datagram to
		// 2048 bytes.
		byte[] buffer = new byte[2048];
		try {
			while (true) {
				// A fresh DatagramPacket each time restores the length to the full buffer, which
				// receive shrinks to the size of the datagram just read.
				DatagramPacket receivePacket = new DatagramPacket(buffer, buffer.length);
				socket.receive(receivePacket);
				// Only the bytes received are handed on, in a copy of their own.
				byte[] data = new byte[receivePacket.getLength()];
				System.arraycopy(receivePacket.getData(), 0, data, 0, data.length);
				UdpPacket packet = new UdpPacket(data, data.length, new IpAddress(
						receivePacket.getAddress()), receivePacket.getPort());
				// The listener runs on the receive thread, and no datagram is read until it
				// returns.
				listener.onReceivedPacket(this, packet);
			}
		} catch (Exception e) {
			listener.onServiceTerminated(this, e);
		}
	}
}
