/*
 * Stand-in for the SE manager SDK's dispatched message (a device service).
 */
package com.skp.smarttouch.sem.tools.dao;

public class SEMDispatchData {
	private final String message;

	public SEMDispatchData(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
