/*
 * Combines several CacheStore instances into one: reads try each store in the order added and
 * return the first non-null value, while writes go to every store.
 */
package com.calderio.cache;

import com.calderio.cache.serial.Serializer;

import java.util.LinkedList;
import java.util.List;

public final class ChainedCache extends CacheStore {
	
	// 这里建立的是链接list
	List caches = new LinkedList();

	/**
	 * A hit in a later store is not copied into earlier ones; returns null when nothing matches or
	 * the list is empty.
	 */
	@Override
	public final Object get(String k, Serializer serializer) {
		// 遍历所有的缓存操作对象来获取缓存
		for (CacheStore cacheInstance : (List<CacheStore>) this.caches) {
			Object value = cacheInstance.get(k, serializer);
			
			if (value != null) {
				return value;
			}
		}
		
		return null;
	}

	/**
	 * 添加缓存实例对象
	 * @param cacheInstance 缓存实例对象
	 */
	public final void add(CacheStore cacheInstance) {
		caches.add(cacheInstance);
	}

	@Override
	public final void put(String k, Object v, Serializer serializer) {
		// 把所有的CacheInstance都存一次
		for (CacheStore cacheInstance : (List<CacheStore>) this.caches)
			cacheInstance.put(k, v, serializer);
		
	}

}
