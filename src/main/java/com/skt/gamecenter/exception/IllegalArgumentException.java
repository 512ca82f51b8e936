/*
 * Checked exception that stores its error code, and in the two-string form extra text, in fields
 * beside the message; that form builds the message as "code : text", and the other constructors
 * leave getAdditionalExceptionMessage returning null.
 */
package com.skt.gamecenter.exception;

public class IllegalArgumentException extends Exception {

	protected String errorCode;
	protected String additionalExceptionMessage;

	public IllegalArgumentException(String errorCode) {
	    super(errorCode);
	    this.errorCode = errorCode;
	}

	public IllegalArgumentException(String errorCode, String additionalExceptionMessage) {
		super(errorCode + " : " + additionalExceptionMessage);
		this.additionalExceptionMessage = additionalExceptionMessage;
		this.errorCode = errorCode;
	}

	public IllegalArgumentException(String errorCode, Throwable e) {
	    super(errorCode, e);
	    this.errorCode = errorCode;
	}
	
	public String getAdditionalExceptionMessage() {
		return this.additionalExceptionMessage;
	}
	
	public String getErrorCode() {
		return this.errorCode;
	}
}
