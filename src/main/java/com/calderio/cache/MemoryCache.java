/*
 * Keeps values in an in-memory HashMap, with a list of keys in insertion order used to trim the
 * oldest entries. The serializer argument is ignored because objects are stored as they are.
 * getInstance hands out one shared instance.
 */
package com.calderio.cache;

import com.calderio.cache.serial.Serializer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MemoryCache extends CacheStore {
	
	// 最大缓存数量
	private static final int MAX_COUNT 	= 80;
	// 静态对象为了获取全局变量
	private static MemoryCache instance;
	// 缓存Key
	private List keys 	= null;
	// 缓存Map映射关系
	private Map map 	= new HashMap();

	public MemoryCache() {
		this.keys = new ArrayList();
	}

	/**
	 * 获取内存缓存单例
	 * @return 内存缓存单例对象
	 */
	public static MemoryCache getInstance() {
		if (instance == null) {
			instance = new MemoryCache();
		}
		
		return instance;
	}

	/**
	 * 根据key获取对应key的值
	 * @param k key
	 * @param serializer 序列化对象
	 * @return 具体值
	 */
	@Override
	public final Object get(String k, Serializer serializer) {
		Object tmpObj = map.get(k);
		
		if (tmpObj == null) {
			return null;
		}

		return tmpObj;
	}

	/**
	 * 存储新值
	 * @param k key
	 * @param v 值
	 * @param serializer 序列化对象
	 */
	@Override
	public final void put(String k, Object v, Serializer serializer) {
		int cnt = 0;
		if (keys != null) {
			cnt = keys.size();
		}

		// 如果keys已经大于最大存储数量
		if (cnt > MAX_COUNT) {
			List delKeys = keys.subList(0, cnt - MAX_COUNT);

			int tmpcnt = delKeys.size();
			for (int i = 0; i < tmpcnt; i++) {
				String tmpKey = (String) delKeys.get(i);
				map.remove(tmpKey);
				keys.remove(tmpKey);
			}
		}

		map.put(k, v);
		// A key put twice appears twice in keys, while the map holds only its latest value.
		keys.add(k);
	}
}
