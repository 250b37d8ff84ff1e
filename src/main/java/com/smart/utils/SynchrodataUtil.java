/*
 * Rebuilds the SimpleDevice table from Device rows on a background thread, and copy returns before
 * that work is done. Each table name is the class's canonical name with dots replaced by
 * underscores.
 */
package com.smart.utils;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.smart.entity.Device;
import com.smart.entity.SimpleDevice;

public class SynchrodataUtil {
	
	public static void  copy(Context c){
			String device = Device.class.getCanonicalName().replace(".", "_");
	    	String simpleDevice  = SimpleDevice.class.getCanonicalName().replace(".", "_");
	    	final DbUtils db = DbUtils.create(c);
	    	// Copies id and name for every Device row whose device_type is not 604.
	    	final String sql = " insert into "+simpleDevice+" ( d_id , d_name ) select device_id , device_name from "+device+" where device_type != 604"; 
	    	new Thread(){
	    		@Override
				public void run() {
	    			try {
	    				db.createTableIfNotExist(SimpleDevice.class);
	    				// Emptying the table before the insert-select keeps repeated runs from
	    				// duplicating rows.
	    				db.deleteAll(SimpleDevice.class);
	    				db.execNonQuery(sql);
	    				LogUtils.e("synchrodatadata...........");
	    			} catch (DbException e) {
	    				e.printStackTrace();
	    			}
	    	           
					
				}
	    	}.start();
    }
}
