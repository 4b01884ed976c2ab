/*
 * Unchecked exception that carries its own message and an HTTP status, and both stay changeable
 * through setters after it is built.
 */
package com.dortedex.announcement.service.exception;

import org.springframework.http.HttpStatus;

public class FileException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private String message;
	private HttpStatus httpCode;

	public FileException(String message, HttpStatus httpCode) {
		this.message = message;
		this.httpCode = httpCode;
	}

	/**
	 * Overrides Throwable.getMessage to return this class's field, because the constructor never
	 * passes the message to super.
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
