/*
 * Unchecked exception pairing a message with an HTTP status, and both can be replaced through
 * setters after it is built.
 */
package com.dortedex.announcement.service.exception;

import org.springframework.http.HttpStatus;

public class ServiceException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private String message;
	private HttpStatus httpCode;

	public ServiceException(String message, HttpStatus httpCode) {
		this.message = message;
		this.httpCode = httpCode;
	}

	/**
	 * Returns this class's own field instead of Throwable's message, because the constructor never
	 * hands the text to super.
	 */
	public String getMessage() {
		return message;
	}

	public HttpStatus getHttpCode() {
		return httpCode;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setHttpCode(HttpStatus httpCode) {
		this.httpCode = httpCode;
	}
}
