/*
 * Dispatches each message posted to it to one of four ReflectiveCallback listeners, chosen by the
 * message's what code (0 start, 1 finish, 2 success, 3 error), and passes msg.obj as the argument.
 * Only success and error have setters here, so codes 0 and 1 reach a null listener and are
 * dropped.
 */
package com.calderio.net.base;

import android.os.Handler;
import android.os.Message;

/**
 * the handler
 * By this handler,the hosted method will be called.
 */
public final class CallbackHandler extends Handler {


    private ReflectiveCallback onStart;


    private ReflectiveCallback onFinish;


    private ReflectiveCallback onSuccess;


    private ReflectiveCallback onError;


    public final void setOnSuccess(final ReflectiveCallback listener) {
        onSuccess = listener;
    }


    public final void setOnError(final ReflectiveCallback listener) {
        onError = listener;
    }


    /**
     * Runs on the thread whose looper the handler was bound to when it was created. A code outside
     * 0 to 3 leaves listener null and does nothing.
     */
    @Override
    public final void handleMessage(final Message msg) {
        ReflectiveCallback listener = null;
        switch (msg.what) {
            case 0:
                listener = onStart;
                break;
            case 1:
                listener = onFinish;
                break;
            case 2:
                listener = onSuccess;
                break;
            case 3:
                listener = onError;
        }
        if (listener != null)
            listener.invoke(msg.obj);
    }
}
