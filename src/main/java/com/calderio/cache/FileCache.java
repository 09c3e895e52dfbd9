/*
 * Persists cached values as one file per key under a directory chosen at construction: external
 * storage when allowed and mounted, otherwise the app's internal cache directory. put writes a
 * fresh file through the given Serializer and get reads it back. Both are synchronized on the
 * instance, so reads and writes on one FileCache do not interleave. I/O failures are printed and
 * swallowed, so callers get null rather than an exception.
 */
package com.calderio.cache;

import android.content.Context;
import android.os.Environment;

import com.calderio.cache.serial.Serializer;
import com.calderio.tax.info.modules.MBaseModule;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileCache extends CacheStore {

	private String cacheDir;
	private boolean useExternalStorage = true;

	/**
	 * 构造函数
	 * @param context application context
	 * @param dirName 创建存储文件时的文件夹
	 */
	public FileCache(Context context, String dirName) {
		this(context, dirName, true);
	}

	/**
	 * 构造函数
	 * @param context application context
	 * @param dirName 创建存储文件时的文件夹
	 * @param useExtraStorage 是否使用外部存储
	 */
	public FileCache(Context context, String dirName,
			boolean useExtraStorage) {
		this.useExternalStorage = useExtraStorage;
		// The mount state is checked only when the context is an MBaseModule; other contexts keep
		// the caller's flag as given.
		if (context instanceof MBaseModule)
			this.useExternalStorage = useExtraStorage && MBaseModule.isExternalStorageMounted();
		
		this.cacheDir = this.createCacheDir(context, dirName);
	}

	/**
	 * 创建缓存目录
	 * @param context application context
	 * @param dirName 创建存储文件的文件夹
	 * @return 缓存文件夹所有路径
	 */
	private String createCacheDir(Context context, String dirName) {
		String dir = "";
		
		if (this.useExternalStorage)
			try {
				dir += Environment.getExternalStorageDirectory().getAbsolutePath();
			} catch (Exception e) {
			}
		
		// An empty dir means external storage was off or its lookup threw, so the path falls back
		// to the internal cache directory.
		if (dir == null || dir.equals("")) {
			dir = context.getApplicationContext().getCacheDir().getAbsolutePath();
		}
		
		// The key becomes the file name directly, so a key containing a path separator would point
		// into a subdirectory that mkdirs never created.
		String file = dir + "/tax/" + dirName;
		File dirFile = new File(file);
		dirFile.mkdirs();
		
		return file;
	}

	/**
	 * 获取键对应的值
	 * @param k 键
	 * @param serializer 序列化对象
	 */
	@Override
	public final synchronized Object get(String k, Serializer serializer) {
		File file = new File(this.cacheDir + "/" + k);

		Object ret = null;

		BufferedInputStream bis = null;
		try {
			// 没有这个文件
			if (!file.exists()) {
				return null;
			}
			
			bis = new BufferedInputStream(new FileInputStream(file));
			ret = serializer.read(bis);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// 关闭流
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
				}
			}
		}
		
		return ret;
	}

	@Override
	public final synchronized void put(String k, Object v, Serializer serializer) {
		File file = new File(this.cacheDir + "/" + k);
		
		BufferedOutputStream bos = null;
		try {
			file.createNewFile();
			// The file is marked for deletion when the VM exits normally, so entries last no
			// longer than the current process.
			file.deleteOnExit();
			
			// 获取写文件流
			bos = new BufferedOutputStream(new FileOutputStream(file));
			// 开始写文件
			serializer.write(bos, v);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
				}
			}
		}
		
	}
}
