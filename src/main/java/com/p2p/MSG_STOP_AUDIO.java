/*
 * Builds a 16-byte request that holds the channel number in byte 0, with all other bytes zero.
 */
package com.p2p;

import java.util.Arrays;

public class MSG_STOP_AUDIO {
	
    public final static int MY_LEN = 16;

    
    public static byte[] toBytes(byte nChannel) {
    	byte[] byts = new byte[MSG_STOP_AUDIO.MY_LEN];
		Arrays.fill(byts, (byte) 0);
		byts[0] = nChannel;
		
		return byts;
    }
}
