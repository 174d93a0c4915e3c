package com.jalverix.guishui.im.imservice.callback;

/**
 * Reports a result through onSuccess, or failure through onTimeout or onFailed.
 */
public interface IMListener<T> {

	void onSuccess(T t);

	/**
	 * 超时
	 */
	void onTimeout();

	void onFailed();

}
