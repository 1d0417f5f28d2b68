package com.welvetec;

/**
 * Result code handed to {@link ProvidersForwardingListener}: 300400 forwarding on, 300401 off,
 * 300402 no number to forward to.
 */
public class ErrorCode {

	private final int code;

	public ErrorCode(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
