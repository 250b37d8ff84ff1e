/*
 * Puts the given switch value in byte 0 of a 104-byte request and leaves every other byte zero.
 */
package com.p2p;

import java.util.Arrays;

public class MSG_SET_IPUSH_INFO_REQ {
    public final static int MY_LEN = 104;

    byte bEnable = 0;	// IPUSH报警开关： 0-不报警 1-报警
    byte nResult = 1;// 操作结果： 1 成功 其它 失败

    public static byte[] toBytes(int bEnable) {
        byte[] byts = new byte[MSG_SET_IPUSH_INFO_REQ.MY_LEN];
        Arrays.fill(byts, (byte) 0);
        // The cast keeps only the low eight bits, so 257 would be sent as 1.
        byts[0] = (byte)bEnable;
        return byts;
    }

}
