/*
 * Pluggable byte format for cache stores: read decodes one value from a stream, and write encodes
 * one value into one.
 */
package com.calderio.cache.serial;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface Serializer {
	// 读取InputStream流
	public Object read(InputStream bis) throws IOException;
	// 写入OutputStream流
	public void write(OutputStream bos, Object obj) throws IOException;
}
