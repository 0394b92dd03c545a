/*
 * Reads bundled assets through the context's AssetManager, either as one UTF-8 string or by
 * copying the raw bytes to a file path. Both methods swallow failures and report them only through
 * their return value.
 */
package com.sellalia.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 读取assets目录中的文件
 */
public class AssetUtils {
	/**
	 * Returns "" when the asset is missing or unreadable. The result is assigned only after the
	 * whole stream is read, so a failure partway through never yields partial text; the reader
	 * decodes the stream as a whole, so a multi-byte character split across two 1024-char reads
	 * still decodes correctly.
	 */
	public static String readAsset(Context context, String fileName) {
		String result = "";
		try {
			StringBuffer sb = new StringBuffer();
			InputStream is = context.getAssets().open(fileName);
			InputStreamReader isr = new InputStreamReader(is, "UTF-8");
			int bufsize = 1024;
			char[] buf = new char[bufsize];
			int len;
			while (true) {
				len = isr.read(buf);
				if (len == -1) break;
				sb.append(new String(buf, 0, len));
			}
			is.close();
			
			result = sb.toString();
		}catch(IOException e) {
			LogUtils.error(e.toString());
		}
		
		return result;
	}

	/**
	 @param context 上下文
	 @param fileName 文件名
	 @param dir 目标路径
	 @return 是否成功
	*/
	public static boolean copyAsset(Context context, String fileName, String dir) {
	    InputStream fromAssets = null;
	    FileOutputStream toData = null;
		boolean result = false;
	    try {
	        fromAssets = context.getAssets().open(fileName);
	        // dir is used as the full destination file path, not a folder; an existing file at
	        // that path is truncated and overwritten by FileOutputStream.
	        File file = new File(dir);
	        file.createNewFile();
	        toData = new FileOutputStream(file);
	        byte[] buf = new byte[1024];
	        int len;
	        while ((len = fromAssets.read(buf)) > 0) {
	            toData.write(buf, 0, len);
	        }
	        toData.close();
	        fromAssets.close();
			result = true;
	    } catch (Exception e) {
	        e.printStackTrace();
	    } finally {
	        try { if (toData != null) toData.close(); } catch (IOException e) { }
	        try { if (fromAssets != null) fromAssets.close(); } catch (IOException e) { }
	    }
		return result;
	}
}
