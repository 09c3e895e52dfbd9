/*
 * Text HTTP request that reads the response as a string and caches it only when it is a String of
 * at least minLength characters. Its cache key is derived from the URL and the parameters.
 */
package com.calderio.net;

import com.calderio.cache.serial.Serializer;
import com.calderio.net.base.RequestParams;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;

public final class UrlRequest extends RequestBase {
	private int minLength = 0;

	/**
	 * Both results start empty, so getResult gives "" rather than null before a response arrives.
	 */
	public UrlRequest() {
		this.fetched = "";
		this.cached = "";
	}

	@Override
	public final void storeToCache(String key, Object value, Serializer serializer) {
		if (value instanceof String) {
			if (((String) value).length() >= minLength)
				// 存储操作
				super.storeToCache(key, value, serializer);
		}
	}

	@Override
	protected final void onResponse(HttpResponse response) {
		this.fetched = readResponse(response);
	}
	
	@Override
    public final String getCacheKey() {
		RequestParams params = getParams();
		String url = getUrl();
		
		if (params != null) {
			StringBuilder builder = new StringBuilder();
			
			if (params.getParams() != null) {
				boolean isFirst = true;
				Set entrySet = params.getParams().entrySet();
				Iterator iterator = entrySet.iterator();
				
				while (iterator.hasNext()) {
					Map.Entry itm = (Map.Entry) iterator.next();
					
					if (isFirst) {
						isFirst = false;
						builder.append('?');
					} else {
						builder.append('&');
					}
					
					String key = (String) itm.getKey();
					builder.append(key);
					
					// For deadline and session only the name enters the key, so requests that
					// differ only in these values share one cache entry.
					if (key.equals("deadline") || key.equals("session")) {
						continue;
					}
					
					builder.append('=');
					builder.append(URLEncoder.encode((String) itm.getValue()));
				}
			}
			
			url = url + builder.toString();
		}
		
		// Only ASCII letters, digits and '^' are kept, so a/b.c?x=1 becomes abcx1, a plain file
		// name for FileCache.
		return url.replaceAll("[^0-9^a-z^A-Z]", "");
	}
}
