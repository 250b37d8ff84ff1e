package com.talritra.library.utile;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 文件工具
 */
public class FileUtile {

	/**
	 * 获取SD卡根目录路径
	 */
	public String getInnerSDCardPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * 创建文件
	 *
	 * @param directory
	 *            文件地址
	 * @param fileName
	 *            文件名字
	 */
	public void creatFile(String directory, String fileName) {
		// mkdirs creates directory/fileName and any missing parents, all as directories.
		File file = new File(directory + "/" + fileName);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	public void creatFile(String directory) {
		File file = new File(directory);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * 保存图片至SD卡
	 *
	 * @param bitmap
	 *            图片源
	 * @param path
	 *            保存路径
	 * @param fileName
	 *            文件名
	 * @return 保存后文件位置
	 */
	public String savePicToSdcard(Bitmap bitmap,String path,String fileName) {
		String filePath = "";
		if (null != bitmap) {
			// path and fileName are joined with no separator, so path must end with "/". Returns
			// "" when bitmap is null or the write fails. Saves as JPEG at quality 100.
			filePath = path + fileName;
			File destFile = new File(filePath);
			try {
				OutputStream os = new FileOutputStream(destFile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
				os.flush();
				os.close();
			} catch (IOException e) {
				filePath = "";
			}
		}
		return filePath;
	}

}
