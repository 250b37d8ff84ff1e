package com.p2p;

import com.utility.Convert;

/**
 * One recording in a MSG_GET_REMOTE_REC_FILE_BY_DAY_RESP buffer, MY_LEN bytes from the given
 * offset: the byte chnRecType at 0 (1 plan, 2 alarm; 3 bytes padding), the little-endian ints
 * nTimeLen_sec at 4 and nFileSize_KB at 8, and chFilePath char[64] at 12. A record that does not
 * fit in the buffer leaves every field zero.
 */
public class REC_FILE_INFO {
	public final static int MY_LEN = 76;

	byte[] byt_chnRecType = new byte[1];
	byte[] byt_nTimeLen_sec = new byte[4];
	byte[] byt_nFileSize_KB = new byte[4];
	byte[] byt_chFilePath = new byte[64];

	public REC_FILE_INFO(byte[] data, int nOffset) {
		if(data.length >= nOffset + REC_FILE_INFO.MY_LEN) {
			System.arraycopy(data, nOffset, byt_chnRecType, 0, byt_chnRecType.length);
			System.arraycopy(data, nOffset + 4, byt_nTimeLen_sec, 0, byt_nTimeLen_sec.length);
			System.arraycopy(data, nOffset + 8, byt_nFileSize_KB, 0, byt_nFileSize_KB.length);
			System.arraycopy(data, nOffset + 12, byt_chFilePath, 0, byt_chFilePath.length);
		}
	}

	public int getchnRecType() {
		return Convert.byteArrayToInt_Little(byt_chnRecType);
	}

	public int getnTimeLen_sec() {
		return Convert.byteArrayToInt_Little(byt_nTimeLen_sec);
	}

	public int getnFileSize_KB() {
		return Convert.byteArrayToInt_Little(byt_nFileSize_KB);
	}

	public String getchFilePath() {
		return Convert.bytesToString(byt_chFilePath);
	}
}
