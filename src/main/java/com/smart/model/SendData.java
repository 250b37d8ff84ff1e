/*
 * Serializes an object to JSON when constructed and, when run, frames that JSON with
 * DataUtils.getSendMsg and writes it to a PrintStream.
 */
package com.smart.model;

import com.google.gson.Gson;
import com.lidroid.xutils.util.LogUtils;

import java.io.IOException;
import java.io.PrintStream;

public class SendData implements Runnable {

	PrintStream ps;

	String msg = "";

	Gson gson = new Gson();

	public SendData(Object obj, PrintStream p) {
		if (obj != null) {
			this.msg = gson.toJson(obj);
		}
		ps = p;
	}

	@Override
	public void run() {
		if (!msg.equals("")){
			byte[] data = DataUtils.getSendMsg(msg);
			try {
				if (null == ps) {
					System.out.println("连接出异常！");
					return;
				}
				ps.write(data);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Flush runs even after a write IOException.
			ps.flush();
			
			LogUtils.i("发送此内容:@QIN" + msg.length() + msg);
		}
	}
}
