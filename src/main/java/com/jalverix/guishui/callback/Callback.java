/*
 * Single-method callback that receives a result of type T through finish.
 */
package com.jalverix.guishui.callback;

public interface Callback<T> {
	public void finish(T response);
}
