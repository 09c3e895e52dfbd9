/*
 * Reads and writes values with Java object serialization, with reading restricted so that only a
 * String can come back. Both methods close the object stream they create, which also closes the
 * stream passed in.
 */
package com.calderio.cache.serial;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public final class ObjectSerializer implements Serializer {
	
	private static ObjectSerializer instance;

	/**
	 * 获取ObjectSerializer单例
	 * @return ObjectSerializer单例对象
	 */
	public static ObjectSerializer getInstance() {
		if (instance == null) {
			instance = new ObjectSerializer();
		}
		return instance;
	}

	@Override
	public final Object read(InputStream bis) throws IOException {
		// The cache holds response text (String) only; any other class in the file is refused.
		ObjectInputStream ois = new ObjectInputStream(bis) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				// Every class descriptor in the stream passes through here. Anything other than
				// String throws InvalidClassException, an IOException that read lets propagate
				// instead of returning null.
				if (!String.class.getName().equals(desc.getName()))
					throw new InvalidClassException(desc.getName(), "not a cached type");
				return super.resolveClass(desc);
			}
		};

		Object ret = null;
		try {
			// A ClassNotFoundException is printed and turned into a null result, which callers
			// treat as a cache miss.
			ret = ois.readObject();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			ret = null;
		} finally {
			ois.close();
		}

		return ret;
	}

	@Override
	public final void write(OutputStream bos, Object obj) throws IOException {
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(obj);
		oos.close();
	}
}
