/*
 * Sends one UDP datagram to a host or broadcast address, listens on its own thread for answers and
 * resends after timeouts. initPacket picks the mode and timeout, builds the packet, creates the
 * socket with that timeout, then calls sendData. sendData starts the receive loop in run and sends
 * the packet on a short-lived thread. addPacket does the same preparation but leaves the send to
 * the caller. Received packets go to the listener, and the mode decides when the loop ends.
 */
package com.aldatix.library.myudp;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

// 收发端口可定制

public class MyUdp extends Thread {

	private DatagramSocket udpSocket = null;  //接受端口
	private DatagramPacket dataPacket = null; //发送
	private DatagramPacket receivePacket = null; //接收
	private int Port = 9527;
	private byte[] buffer = null;
	private int timeout = 0;
	private UdpReceiveLisener listener;
	/**
	 * Read by run, set by sendData and cleared by stopThread; a receive that is already blocked
	 * returns only on a packet, a timeout or a closed socket, so clearing the flag takes effect at
	 * the next pass of the loop.
	 */
	private boolean isReceive;
	private boolean getData;
	private int repeatNum = 4;
	private String TAG = "info";
	private int sendPort = 5000;
	private int receivePort = 5001;//接受端口
	private int mode;
	/**
	 * mode=0 表示接收到数据包就停止接收（收到0xE7确认包时继续等待其后的应答） mode=1 表示获取数据包，并且接收，直至超时。 mode=2
	 * 表示只发送数据，无论是否接收到数据都关闭线程。
	 */
	private String ip;//自己的IP
	UDPReciveDataCache udc;

	public MyUdp(int aimPort,int port, UdpReceiveLisener listener) {
		this.listener = listener;
		this.sendPort = aimPort;//目标端口
		this.receivePort = port; //本地端口
		buffer = new byte[2048];
	}

	public boolean isReceive() {
		return isReceive;
	}

	public void setReceive(boolean isReceive) {
		this.isReceive = isReceive;
	}


	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	@Override
	public void run() {

		super.run();
		while (isReceive) {
			try {
				receivePacket = new DatagramPacket(buffer, buffer.length);
				udpSocket.receive(receivePacket);
				String RemoteIp = receivePacket.getAddress().getHostAddress();
				// Drops packets sent from the address in ip, so the device's own broadcasts coming
				// back are ignored (nothing is dropped while ip is null). Packets of two bytes or
				// fewer are dropped too.
				if (!RemoteIp.equals(ip) && receivePacket.getLength() > 2) {
					getData = true;

					listener.onReceivedPacket(receivePacket);
					// The gateway's 0xE7 acknowledgement is followed by its answer, so mode 0 waits on for that.
					if (mode == 0 && receivePacket.getData()[13] != -25) {
						udpSocket.close();
						stopThread();
					} else {
						// In mode 1 a reply, in mode 0 an acknowledgement, cancels any further resends,
						// and the loop keeps receiving.
						repeatNum = 0;
					}
				}
			} catch (SocketTimeoutException e) {
				// Example: initPacket with to 3000 gives mode 0 and a 3 s timeout. With the
				// starting count of 4, each of the first four silent timeouts resends, and the
				// fourth also ends the loop, about 12 s after the first send; onServiceTerminated
				// is called if no packet arrived.
				if (mode != 2) {
					if (isReceive && repeatNum > 0) {
						repeatNum--;
						System.out.println("数据重发" + repeatNum);
						sendData();
					}
					if (repeatNum <= 0) {

						if (mode == 0) {
							stopThread();
							if (!getData) {
								listener.onServiceTerminated(e);
							}
							System.out.println("数据接收失败");
						} else if (mode == 1) {
							if (!getData) {
								listener.onServiceTerminated(e);
								try {
									// After this the mode-1 loop blocks on receive with no timeout
									// and keeps waiting for late packets until the flag is cleared
									// and a further packet arrives or the socket closes.
									udpSocket.setSoTimeout(0);
								} catch (SocketException e1) {
									e1.printStackTrace();
								}
							}
						}

					}
				}else{
					stopThread();
					break;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
		
	}
	public void sendData(){
		isReceive = true;
		// A Thread can be started only once, so once run has returned this start throws
		// IllegalThreadStateException, and a new MyUdp is needed.
		if (!this.isAlive()) {
		Log.i(TAG, "---开始接收数据---");
		this.start();
		}
		// The send runs on its own thread so the caller's thread never blocks on network I/O. A
		// packet whose host did not resolve has no address and is not sent; the wait for the answer
		// then fails as after a lost packet.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (dataPacket.getAddress() != null)
						udpSocket.send(dataPacket);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	protected void initSocket() {
		if(udpSocket!=null&&!udpSocket.isClosed()){
			System.out.println("udpSocket!=null&&!udpSocket.isClosed()");
			udpSocket.close();
			udpSocket = null;
			repeatNum = 4;
		}
		try {
			if (udpSocket == null) {
				udpSocket = new DatagramSocket(null);
				// Address reuse only takes effect if set before bind, so the socket is created
				// unbound; with receivePort 0 it stays unbound until the first send binds an
				// ephemeral port.
				udpSocket.setReuseAddress(true);

				if (receivePort != 0) {
					udpSocket.bind(new InetSocketAddress(receivePort));
				}

				udpSocket.setBroadcast(true);
				udpSocket.setSoTimeout(timeout);
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}

	/**
	 *
	 * @param data
	 *            数据 Byte
	 * @param ips
	 *            广播的IP
	 * @param to
	 *            超时时间设置，大于0为超时毫秒数，0 为一直接受，直到手动关闭， -1为只发送数据，超时后就停止线程
	 */
	public void initPacket(byte[] data, String ips, int to) {
		System.out.println("data:"+sendPort);
		if (isReceive) {
			stopThread();
		}
		// A negative value other than -1 matches no branch and keeps the previous mode and
		// timeout.
		if (to > 0) {
			mode = 0;
			timeout = to;
		} else if (to == 0) {
			mode = 1;
			timeout = 600;
		} else if (to == -1) {
			mode = 2;
			timeout = 600;
		}
		dataPacket = new DatagramPacket(data, data.length);
		dataPacket.setData(data);
		dataPacket.setLength(data.length);
		dataPacket.setPort(sendPort);
		InetAddress target = null;
		try {
			target = InetAddress.getByName(ips);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		dataPacket.setAddress(target);

		initSocket();
		sendData();
	}
	public void addPacket(byte[] data, String ips, int to) {
		System.out.println("data:"+sendPort);
		if (isReceive) {
			stopThread();
		}
		if (to > 0) {
			mode = 0;
			timeout = to;
		} else if (to == 0) {
			mode = 1;
			timeout = 600;
		} else if (to == -1) {
			// Unlike initPacket, -1 here keeps the previous timeout.
			mode = 2;
		}
		dataPacket = new DatagramPacket(data, data.length);
		dataPacket.setData(data);
		dataPacket.setLength(data.length);
		dataPacket.setPort(sendPort);
		InetAddress target = null;
		try {
			target = InetAddress.getByName(ips);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		dataPacket.setAddress(target);

		// Nothing is sent here; call sendData afterwards to start the loop and send the packet.
		initSocket();
	}

	public void stopThread() {
		isReceive = false;
	}
}
