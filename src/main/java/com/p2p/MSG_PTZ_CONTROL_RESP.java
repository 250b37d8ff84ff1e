package com.p2p;

/**
 * Holds 1 + 1 + 14 = 16 bytes of fields. Nothing here reads or writes them.
 */
public class MSG_PTZ_CONTROL_RESP {
	
	byte nChannel;	// Remote channels
	byte result;	//  Operation result: 1 success
	byte[] reserved = new byte[14];	/* Reserved */	
}
