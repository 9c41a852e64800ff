package com.garbenor.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileHelper {

	/**
	 * Copies src to dst (the destination comes first), creating dst's folders.
	 */
	public static void copyFile(String dst, String src){
		InputStream is = null;
		OutputStream os = null;
		try{
			checkOrCreateDirectory(dst);
			is = new FileInputStream(src);
			os = new FileOutputStream(dst);
			byte[] buf = new byte[8192];
			int n;
			while((n = is.read(buf)) != -1){
				os.write(buf, 0, n);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			close(is);
			close(os);
		}
	}

	public static void saveBitmapToFile(String path, Bitmap bmp){
		saveBitmapToFile(path, bmp, 80);
	}

	/**
	 * PNG for a ".png" path, JPEG otherwise. A null bitmap writes nothing.
	 */
	public static void saveBitmapToFile(String path, Bitmap bmp, int quality){
		if(bmp == null){
			return;
		}
		OutputStream os = null;
		try{
			checkOrCreateDirectory(path);
			os = new FileOutputStream(path);
			Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png") ?
					Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
			bmp.compress(format, quality, os);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			close(os);
		}
	}

	public static boolean isFileExists(String path){
		return path != null && new File(path).exists();
	}

	public static void deleteFile(String path){
		if(path != null){
			new File(path).delete();
		}
	}

	/**
	 * Deletes the folder with everything in it.
	 */
	public static void deleteFolder(String path){
		if(path != null){
			delete(new File(path));
		}
	}

	/**
	 * Creates the folders that the file at filePath needs.
	 */
	public static void checkOrCreateDirectory(String filePath){
		File parent = new File(filePath).getParentFile();
		if(parent != null && !parent.exists()){
			parent.mkdirs();
		}
	}

	private static void delete(File f){
		File[] children = f.listFiles();
		if(children != null){
			for(File child : children){
				delete(child);
			}
		}
		f.delete();
	}

	private static void close(java.io.Closeable c){
		if(c != null){
			try{
				c.close();
			}catch(Exception e){
			}
		}
	}
}
