package com.alibaba.tcms;

/**
 * The outcome of a push SDK call: whether it succeeded and, if so, its data.
 */
public class TCMResult<T> {
	private final boolean success;
	private final T data;

	TCMResult(boolean success, T data) {
		this.success = success;
		this.data = data;
	}

	public boolean isSuccess() {
		return success;
	}

	public T getData() {
		return data;
	}
}
