/*
 * Receives a successful image request; returning true makes RetryDispatcher drop the listener.
 */
package com.calderio.net.base;

import com.calderio.net.BitmapRequest;

public interface ResultListener {

    public boolean onImageSucces(BitmapRequest result);

}
