/*
 * Calls a named one-argument method on a receiver held only through a WeakReference, so
 * registering a callback does not keep the receiver alive; once the receiver is collected, invoke
 * does nothing. CallbackHandler calls invoke on its own thread, with the message object as the
 * argument.
 */
package com.calderio.net.base;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

public final class ReflectiveCallback {

    // the object whose method should be invoked
    private WeakReference target;


    private String methodName;

    public ReflectiveCallback(final Object receiver, final String name) {
        target = new WeakReference(receiver);
        methodName = name;
    }

    /**
     * Looks for a declared method of any access whose single parameter type equals
     * message.getClass() exactly, moving up to the superclass on failure. A parameter typed as a
     * supertype, such as Object, does not match. Past Object the class is null, and the resulting
     * exception reaches invoke, which prints it; a null message fails the same way.
     */
    private Method findMethod(final Class clazz, final Object message) {
        Method m = null;
        try {
            m = clazz.getDeclaredMethod(methodName, message.getClass());
        } catch (final SecurityException e) {
            m = findMethod(clazz.getSuperclass(), message);
        } catch (final NoSuchMethodException e) {
            m = findMethod(clazz.getSuperclass(), message);
        } finally {
            if (m == null)
                m = findMethod(clazz.getSuperclass(), message);
        }
        return m;
    }

    public final void invoke(final Object message) {
        final Object receiver = target.get();
        if (receiver != null) {
            final Class clazz = receiver.getClass();
            try {

                final Method m = findMethod(clazz, message);
                // Allows private or protected handler methods to be called.
                m.setAccessible(true);
                m.invoke(receiver, message);

                // Clears the task's done flag only after the call has succeeded.
                if (message instanceof HttpRequestTask) {
                    ((HttpRequestTask) message).resetDone();
                }

            } catch (final Exception e) {

                e.printStackTrace();
            }
        }
    }
}
