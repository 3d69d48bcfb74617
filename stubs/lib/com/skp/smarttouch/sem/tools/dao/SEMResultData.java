/*
 * Stand-in for the SE manager SDK's result of an API call (a device service).
 */
package com.skp.smarttouch.sem.tools.dao;

public class SEMResultData {
	public enum ResultCode { SUCCESS, FAILURE }

	private final ResultCode resultCode;

	public SEMResultData(ResultCode resultCode) {
		this.resultCode = resultCode;
	}

	public ResultCode getResultCode() {
		return resultCode;
	}
}
