/*
 * Abstract key-value store contract: get reads and put writes a value under a string key, with a
 * Serializer for any byte conversion.
 */
package com.calderio.cache;

import com.calderio.cache.serial.Serializer;

public abstract class CacheStore {

	/**
	 * 根据key获取对应key的值
	 * @param key key
	 * @param serializer 序列化对象
	 * @return 具体值
	 */
	public abstract Object get(String key, Serializer serializer);
	
	/**
	 * 存储新值
	 * @param key key
	 * @param value 值
	 * @param serializer 序列化对象
	 */
	public abstract void put(String key, Object value, Serializer serializer);
	
}
