package com.dortedex.announcement.service.exception;

import com.dortedex.announcement.service.api.utils.Errors;

import org.springframework.http.HttpStatus;

/**
 * A rejected request: the status to answer with and the errors that explain it.
 */
public class ClientException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private final HttpStatus httpCode;
	/**
	 * Marked transient because Errors is not Serializable, so a serialized copy loses the errors.
	 */
	private final transient Errors errors;

	/**
	 * No message is passed to super, so getMessage returns null; the response body comes only from
	 * errors.
	 */
	public ClientException(HttpStatus httpCode, Errors errors) {
		this.httpCode = httpCode;
		this.errors = errors;
	}

	public HttpStatus getHttpCode() {
		return httpCode;
	}

	public Errors getErrors() {
		return errors;
	}
}
