/*
 * Decodes a 272-byte alarm-settings response into byte arrays and four-entry motion-region int
 * arrays, and exposes them through getters. setData, which the byte[] constructor also calls,
 * first zeroes every field. It copies from the buffer only when the buffer holds at least MY_LEN
 * bytes, so a shorter buffer leaves all getters returning zero. Four-byte flag blocks and region
 * coordinates are decoded through Convert.byteArrayToInt_Little. The motion enable and sensitivity
 * blocks are returned one raw byte at a time, and the subject goes through Convert.bytesToString.
 */
package com.p2p;

import com.utility.Convert;

import java.util.Arrays;

public class MSG_GET_ALARM_INFO_RESP extends MSG_SET_ALARM_INFO_REQ{
    /**
     * Minimum buffer size setData accepts; it is exactly the end of the last field read, md_h[3]
     * at offsets 268 to 271.
     */
    public final static int MY_LEN = 272;

    /**
     * Copied from buffer offsets 0-3; getbMDEnable0 to getbMDEnable3 each return one of these
     * bytes.
     */
    byte[] byt_bmdenable = new byte[4];			// MD of channels switch state
    /**
     * Copied from offsets 4-7, one byte per getnMDSensitivityN getter.
     */
    byte[] byt_nmdsensitivity = new byte[4];	// Sensitivity: 1-15
    byte[] byt_inputalarm = new byte[4];			// Input switch state
    byte[] byt_inputalarmmode = new byte[4];		// Input alarm mode: 0 normal open, 1 normal close
    byte[] byt_iolinkagewhenalarm = new byte[4];// IO linkage
    byte[] byt_npresetbitwhenalarm = new byte[4];// Linkage preset location: 0xffffffff for no linkage
    byte[] byt_mailwhenalarm = new byte[4];		// Linkage send e-mail
    byte[] byt_snapshottosdwhenalarm = new byte[4];	// Linkage snapshot to sd
    byte[] byt_recordtosdwhenalarm = new byte[4];		// Linkage record to sd
    byte[] byt_snapshottoftpwhenalarm = new byte[4];	// Linkage send to ftp when snapshot
    byte[] byt_recordtoftpwhenalarm = new byte[4];		// Linkage upload to ftp when record


    /**
     * One byte copied from offset 140.
     */
    byte[] byt_nAudioAlarmSensitivity = new byte[1];	//Audio alarm sensitivity
    /**
     * Copied from offsets 144-207 and turned into text by getSubject.
     */
    byte[] byt_md_name = new byte[64];// Motion detection mail subject
    /**
     * Region coordinates, four bytes per entry: md_x from offsets 208-223, md_y from 224-239, md_w
     * from 240-255 and md_h from 256-271.
     */
    int[] md_x = new int[4];
    int[] md_y = new int[4];
    int[] md_w = new int[4];
    int[] md_h = new int[4];

    /**
     * Leaves every array at its zero initial value until setData is called.
     */
    public MSG_GET_ALARM_INFO_RESP() {
    }

    /**
     * Same result as calling setData on a fresh instance; a null data throws NullPointerException
     * when setData reads data.length.
     */
    public MSG_GET_ALARM_INFO_RESP(byte[] data) {
        setData(data);
    }

    /**
     * Fills the fields exactly as the byte[] constructor does: a shorter input leaves them all zero.
     */
    public void setData(byte[] data) {
        // Clearing runs before the length check, so an instance reused with a short buffer drops
        // the values from an earlier setData call.
        Arrays.fill(byt_bmdenable, (byte) 0);
        Arrays.fill(byt_nmdsensitivity, (byte) 0);
        Arrays.fill(byt_inputalarm, (byte) 0);
        Arrays.fill(byt_inputalarmmode, (byte) 0);
        Arrays.fill(byt_iolinkagewhenalarm, (byte) 0);	
        Arrays.fill(byt_npresetbitwhenalarm, (byte) 0);
        Arrays.fill(byt_mailwhenalarm, (byte) 0);
        Arrays.fill(byt_snapshottosdwhenalarm, (byte) 0);	
        Arrays.fill(byt_recordtosdwhenalarm, (byte) 0);	
        Arrays.fill(byt_snapshottoftpwhenalarm, (byte) 0);	
        Arrays.fill(byt_recordtoftpwhenalarm, (byte) 0);	

        Arrays.fill(byt_nAudioAlarmSensitivity, (byte) 0);	
        Arrays.fill(byt_md_name, (byte) 0);	
        Arrays.fill(md_x, (int) 0);
        Arrays.fill(md_y, (int) 0);
        Arrays.fill(md_w, (int) 0);
        Arrays.fill(md_h, (int) 0);	
        // Only the blocks named below are copied; buffer offsets 20-23, 48-139 and 141-143 are not
        // read into any field.
        if(data.length >= MSG_GET_ALARM_INFO_RESP.MY_LEN) {		
            System.arraycopy(data, 0, byt_bmdenable, 0, byt_bmdenable.length);
            System.arraycopy(data, 4, byt_nmdsensitivity, 0, byt_nmdsensitivity.length);
            System.arraycopy(data, 8, byt_inputalarm, 0, byt_inputalarm.length);
            System.arraycopy(data, 12, byt_inputalarmmode, 0, byt_inputalarmmode.length);
            System.arraycopy(data, 16, byt_iolinkagewhenalarm, 0, byt_iolinkagewhenalarm.length);
            System.arraycopy(data, 24, byt_npresetbitwhenalarm, 0, byt_npresetbitwhenalarm.length);
            System.arraycopy(data, 28, byt_mailwhenalarm, 0, byt_mailwhenalarm.length);
            System.arraycopy(data, 32, byt_snapshottosdwhenalarm, 0, byt_snapshottosdwhenalarm.length);	
            System.arraycopy(data, 36, byt_recordtosdwhenalarm, 0, byt_recordtosdwhenalarm.length);	
            System.arraycopy(data, 40, byt_snapshottoftpwhenalarm, 0, byt_snapshottoftpwhenalarm.length);	
            System.arraycopy(data, 44, byt_recordtoftpwhenalarm, 0, byt_recordtoftpwhenalarm.length);	
            System.arraycopy(data, 140, byt_nAudioAlarmSensitivity, 0, byt_nAudioAlarmSensitivity.length);	
            System.arraycopy(data, 144, byt_md_name, 0, byt_md_name.length);	
            // One scratch array is refilled for each of the sixteen ints, and each copy overwrites
            // all four bytes, so nothing carries over between reads; for example md_w[2] is
            // decoded from data[248..251].
            byte[] bytTmp = new byte[4];
            System.arraycopy(data, 208, bytTmp, 0, bytTmp.length);
            md_x[0] = Convert.byteArrayToInt_Little(bytTmp);	
            System.arraycopy(data, 212, bytTmp, 0, bytTmp.length);
            md_x[1] = Convert.byteArrayToInt_Little(bytTmp);	
            System.arraycopy(data, 216, bytTmp, 0, bytTmp.length);
            md_x[2] = Convert.byteArrayToInt_Little(bytTmp);	
            System.arraycopy(data, 220, bytTmp, 0, bytTmp.length);
            md_x[3] = Convert.byteArrayToInt_Little(bytTmp);	

            System.arraycopy(data, 224, bytTmp, 0, bytTmp.length);
            md_y[0] = Convert.byteArrayToInt_Little(bytTmp);	
            System.arraycopy(data, 228, bytTmp, 0, bytTmp.length);
            md_y[1] = Convert.byteArrayToInt_Little(bytTmp);	
            System.arraycopy(data, 232, bytTmp, 0, bytTmp.length);
            md_y[2] = Convert.byteArrayToInt_Little(bytTmp);	
            System.arraycopy(data, 236, bytTmp, 0, bytTmp.length);
            md_y[3] = Convert.byteArrayToInt_Little(bytTmp);	

            System.arraycopy(data, 240, bytTmp, 0, bytTmp.length);
            md_w[0] = Convert.byteArrayToInt_Little(bytTmp);	
            System.arraycopy(data, 244, bytTmp, 0, bytTmp.length);
            md_w[1] = Convert.byteArrayToInt_Little(bytTmp);	
            System.arraycopy(data, 248, bytTmp, 0, bytTmp.length);
            md_w[2] = Convert.byteArrayToInt_Little(bytTmp);	
            System.arraycopy(data, 252, bytTmp, 0, bytTmp.length);
            md_w[3] = Convert.byteArrayToInt_Little(bytTmp);	

            System.arraycopy(data, 256, bytTmp, 0, bytTmp.length);
            md_h[0] = Convert.byteArrayToInt_Little(bytTmp);	
            System.arraycopy(data, 260, bytTmp, 0, bytTmp.length);
            md_h[1] = Convert.byteArrayToInt_Little(bytTmp);	
            System.arraycopy(data, 264, bytTmp, 0, bytTmp.length);
            md_h[2] = Convert.byteArrayToInt_Little(bytTmp);	
            System.arraycopy(data, 268, bytTmp, 0, bytTmp.length);
            md_h[3] = Convert.byteArrayToInt_Little(bytTmp);	
        }
    }

    /**
     * Passes the single byte taken from offset 140 to Convert.byteArrayToInt_Little. The null test
     * matters only if package code has replaced the non-final field with null.
     */
    public int getnAudioAlarmSensitivity() {
        if(byt_nAudioAlarmSensitivity == null){ return 0; }
        return Convert.byteArrayToInt_Little(byt_nAudioAlarmSensitivity);                                                                                                                                                        
    }   

    /**
     * Raw bytes, not decoded ints: getbMDEnable2 returns data[2] of the last buffer that passed
     * the length check.
     */
    public byte getbMDEnable0() {return byt_bmdenable[0];}
    public byte getbMDEnable1() {return byt_bmdenable[1];}
    public byte getbMDEnable2() {return byt_bmdenable[2];}
    public byte getbMDEnable3() {return byt_bmdenable[3];}

    /**
     * getnMDSensitivityN returns data[4+N]; for example getnMDSensitivity3 is data[7].
     */
    public byte getnMDSensitivity0() {return byt_nmdsensitivity[0];}
    public byte getnMDSensitivity1() {return byt_nmdsensitivity[1];}
    public byte getnMDSensitivity2() {return byt_nmdsensitivity[2];}
    public byte getnMDSensitivity3() {return byt_nmdsensitivity[3];}

    /**
     * Each getter returns an int decoded in setData. The same index N in the x, y, w and h getters
     * comes from position N of each coordinate block.
     */
    public int getnMD_x0() {return md_x[0];}
    public int getnMD_x1() {return md_x[1];}
    public int getnMD_x2() {return md_x[2];}
    public int getnMD_x3() {return md_x[3];}

    public int getnMD_y0() {return md_y[0];}
    public int getnMD_y1() {return md_y[1];}
    public int getnMD_y2() {return md_y[2];}
    public int getnMD_y3() {return md_y[3];}

    public int getnMD_w0() {return md_w[0];}
    public int getnMD_w1() {return md_w[1];}
    public int getnMD_w2() {return md_w[2];}
    public int getnMD_w3() {return md_w[3];}

    public int getnMD_h0() {return md_h[0];}
    public int getnMD_h1() {return md_h[1];}
    public int getnMD_h2() {return md_h[2];}
    public int getnMD_h3() {return md_h[3];}

    public void alarmIsOpen(){
        for(int i=0;i<byt_bmdenable.length;++i){
            if(byt_bmdenable[i] == 0){ break;}
        }
        if(byt_nAudioAlarmSensitivity[0]==1){

        }
        if(getbInputAlarm() == 1){

        }
    }

    /**
     * This getter and those after it decode a whole four-byte block with
     * Convert.byteArrayToInt_Little, and return 0 only when the array reference is null; the input
     * alarm comes from offsets 8-11.
     */
    public int getbInputAlarm() {
        if(byt_inputalarm == null){ return 0; }
        return Convert.byteArrayToInt_Little(byt_inputalarm);                                                                                                                                                        
    }

    /**
     * Decoded from offsets 12-15.
     */
    public int getnInputAlarmMode() {
        if(byt_inputalarmmode == null){ return 0; }
        return Convert.byteArrayToInt_Little(byt_inputalarmmode);                                                                                                                                                        
    }

    /**
     * Decoded from offsets 16-19.
     */
    public int getbIOLinkageWhenAlarm() {
        if(byt_iolinkagewhenalarm == null){ return 0; }
        return Convert.byteArrayToInt_Little(byt_iolinkagewhenalarm);                                                                                                                                                        
    }  

    /**
     * Decoded from offsets 24-27.
     */
    public int getnPresetbitWhenAlarm() {
        if(byt_npresetbitwhenalarm == null){ return 0; }
        return Convert.byteArrayToInt_Little(byt_npresetbitwhenalarm);                                                                                                                                                        
    }  

    /**
     * Decoded from offsets 28-31; the four getters after it use offsets 32, 36, 40 and 44.
     */
    public int getbMailWhenAlarm() {
        if(byt_mailwhenalarm == null){ return 0; }
        return Convert.byteArrayToInt_Little(byt_mailwhenalarm);                                                                                                                                                        
    }  

    public int getbSnapshotToSDWhenAlarm() {
        if(byt_snapshottosdwhenalarm == null){ return 0; }
        return Convert.byteArrayToInt_Little(byt_snapshottosdwhenalarm);                                                                                                                                                        
    }  

    public int getbRecordToSDWhenAlarm() {
        if(byt_recordtosdwhenalarm == null){ return 0; }
        return Convert.byteArrayToInt_Little(byt_recordtosdwhenalarm);                                                                                                                                                        
    } 

    public int getbSnapshotToFTPWhenAlarm() {
        if(byt_snapshottoftpwhenalarm == null){ return 0; }
        return Convert.byteArrayToInt_Little(byt_snapshottoftpwhenalarm);                                                                                                                                                        
    }

    public int getbRecordToFTPWhenAlarm() {
        if(byt_recordtoftpwhenalarm == null){ return 0; }
        return Convert.byteArrayToInt_Little(byt_recordtoftpwhenalarm);                                                                                                                                                        
    } 

    /**
     * Returns "" only for a null array; otherwise all 64 bytes copied from offset 144 go to
     * Convert.bytesToString.
     */
    public String getSubject(){
        if(byt_md_name == null) {
            return "";
        }else return Convert.bytesToString(byt_md_name);
    }
}
