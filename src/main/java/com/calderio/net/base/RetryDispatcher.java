/*
 * Handles image request outcomes. onImageError waits 500 ms on the calling thread, increments the
 * retry count and requeues the request while canRetry() allows it; otherwise it resets the count
 * to 0. onImageSucces finds a listener by the request's cache key and removes it once the listener
 * returns true.
 */
package com.calderio.net.base;

import java.util.HashMap;

import com.calderio.net.BitmapRequest;

public final class RetryDispatcher {

    private HashMap failReq = new HashMap();


    private HashMap listeners = new HashMap();


    public final void onImageError(final BitmapRequest result) {
        if (result != null && result.canRetry()) {
            try {
                // 0.5 sec
                Thread.sleep(500);
            } catch (InterruptedException ignore) {
            }
            result.setRetryCount(1 + result.getRetryCount());

            RequestQueue.getInstance().enqueue(result);
        } else if (result != null) {

            result.setRetryCount(0);
            if (result.isFailed()) {
            }

        }

    }


    public final void onImageSucces(final BitmapRequest result) {
        if (listeners != null
                && listeners.containsKey(result.getCacheKey())) {

            ResultListener rl = (ResultListener) listeners.get(result
                    .getCacheKey());
            if (rl.onImageSucces(result))
                listeners.remove(result.getCacheKey());
        }

    }


}
