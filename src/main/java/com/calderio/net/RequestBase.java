/*
 * Base for HTTP requests on HttpRequestTask that keeps two results: fetched, filled by subclasses
 * from the response, and cached, set by onResult once the task is done. getResult prefers cached
 * after completion and otherwise returns fetched. Values are stored with ObjectSerializer unless a
 * subclass supplies another.
 */
package com.calderio.net;

import com.calderio.cache.serial.ObjectSerializer;
import com.calderio.cache.serial.Serializer;
import com.calderio.net.base.HttpRequestTask;

import java.io.DataInputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;

/**
 * 默认返回Object的请求
 */
public abstract class RequestBase extends HttpRequestTask {

	Object fetched;
	Object cached;
	private int retryCount = 0;

	public final Object getResult() {
		if(isDone() && cached != null){
			return cached;
		}
		return fetched;
	}

	public final void setRetryCount(int count) {
		this.retryCount = count;
	}

	@Override
	protected final void onResult(Object obj) {
		if (isDone()) this.cached  = obj;
	}

	@Override
	protected void onResponse(HttpResponse response) throws IOException {}

	@Override
	protected final boolean readStream(DataInputStream dis) throws IOException {
		if (dis == null || dis.available() == 0) {
			return false;
		}
		return true;
	}

	@Override
	protected Serializer getSerializer() {
		return ObjectSerializer.getInstance();
	}

	@Override
	protected final Object getCacheValue() {
		return fetched;
	}

	/**
	 * Retries are allowed while the count is 0, 1 or 2; this class never increments it, so it
	 * changes only through setRetryCount.
	 */
	public final boolean canRetry() {
		return retryCount < 3;
	}

	public final int getRetryCount() {
		return retryCount;
	}
}
