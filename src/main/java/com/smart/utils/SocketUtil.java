/*
 * Opens a blocking TCP connection in its constructor and wraps the socket's streams for line-based
 * reading and auto-flushing writing. If any step fails, socket is set to null, so callers can test
 * it to see whether the connection worked.
 */
package com.smart.utils;

import com.lidroid.xutils.util.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class SocketUtil {
	public SocketAddress socketAddress;

	public Socket socket;
	public InputStream inputStream;

	public PrintWriter printWriter;
	public PrintStream printStream;
	public BufferedReader bufferedReader;

	

	/**
	 * Leaves every field null; nothing is connected.
	 */
	public SocketUtil() {
		
	}

	public SocketUtil(final String host, final int port) {
		try {
			LogUtils.i("SocketUtil>>连接服务器>>" + host + ":" + port);
			socket = new Socket();
			socketAddress = new InetSocketAddress(host, port);
			// connect has no timeout here, so the constructor blocks until the connection succeeds
			// or fails.
			socket.connect(socketAddress);
			Thread.sleep(200);

			inputStream = socket.getInputStream();
			printWriter = getPrintWriter(socket);
			// The PrintWriter and PrintStream both wrap the same output stream, and both flush
			// automatically.
			printStream = getStream(socket);
			bufferedReader = getReader(socket);
			
		} catch (Exception e) {
			e.printStackTrace();
			// Streams set before the failure stay assigned, while those after it stay null.
			socket = null;
		}
	}

	public void close() throws IOException {
		// Does nothing unless a socket was created and connected.
		if (socket != null && socket.isConnected()) {
			try {
				bufferedReader.close();
				printStream.close();
				inputStream.close();
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				bufferedReader.close();
				printStream.close();
				inputStream.close();
				socket.close();
			}
		}
	}

	

	public BufferedReader getReader(Socket socket) throws IOException {
		return new BufferedReader(new InputStreamReader(socket.getInputStream()));
	}

	public PrintStream getStream(Socket socket) throws IOException {
		return new PrintStream(socket.getOutputStream(), true);
	}

	public PrintWriter getPrintWriter(Socket socket) throws IOException {
		return new PrintWriter(socket.getOutputStream(), true);
	}

}
