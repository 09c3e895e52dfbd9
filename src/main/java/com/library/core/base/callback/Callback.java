/*
 * Lifecycle hooks a task reports through: start, finish, cancellation and error.
 */
package com.library.core.base.callback;

public interface Callback {

	public void onStart();
	
	public void onFinish();
	
	public void onCancel();
	
	public void onError();
}
