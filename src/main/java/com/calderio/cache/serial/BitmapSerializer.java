/*
 * Converts Android Bitmaps to and from byte streams for the file cache, writing PNG and decoding
 * whatever BitmapFactory can read.
 */
package com.calderio.cache.serial;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.io.OutputStream;

public final class BitmapSerializer implements Serializer {
	private static BitmapSerializer instance;
	private static int quality = 100;
	
	/**
	 * 获取BitmapSerializer单例
	 * @return BitmapSerializer单例对象
	 */
	public static BitmapSerializer getInstance() {
		if (instance == null) {
			instance = new BitmapSerializer();
		}
		return instance;
	}

	@Override
	public final Object read(InputStream bis) {
		return BitmapFactory.decodeStream(bis);
	}

	/**
	 * PNG is lossless, so quality has no effect; a non-Bitmap obj fails the cast.
	 */
	@Override
	public final void write(OutputStream bos, Object obj) {
		((Bitmap) obj).compress(Bitmap.CompressFormat.PNG, quality, bos);
	}
}
