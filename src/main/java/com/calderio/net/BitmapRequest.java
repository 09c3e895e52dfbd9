/*
 * HTTP request whose response body is decoded straight into a Bitmap and cached through the PNG
 * BitmapSerializer rather than object serialization.
 */
package com.calderio.net;

import android.graphics.BitmapFactory;

import com.calderio.cache.serial.BitmapSerializer;
import com.calderio.cache.serial.Serializer;

import java.io.IOException;

import org.apache.http.HttpResponse;

/**
 * 由于可以继承Request类，所以该类主要用来存储Bitmap的对象
 */
public final class BitmapRequest extends RequestBase {

	/**
	 * fetched becomes null when the body is not a decodable image.
	 */
	@Override
	protected final void onResponse(HttpResponse response) throws IOException {
		// 重写该方法，获取HttpResponse流并转成Bitmap
		this.fetched = BitmapFactory.decodeStream(
				response.getEntity().getContent());
	}

	@Override
	protected final Serializer getSerializer() {
		return BitmapSerializer.getInstance();
	}
}
