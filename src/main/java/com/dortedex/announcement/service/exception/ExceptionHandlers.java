/*
 * Turns three exception types into HTTP answers. A ClientException brings its own Errors body,
 * while ServiceException and FileException bring only a status and a message, which toResponse
 * wraps into a body with one error.
 */
package com.dortedex.announcement.service.exception;

import com.dortedex.announcement.service.api.utils.Errors;
import com.dortedex.announcement.service.api.utils.Errors.Error;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * Answers each of the service's exceptions with its own status and an Errors body.
 */
@RestControllerAdvice
public class ExceptionHandlers {

	/**
	 * The prepared list passes through unchanged, so one request can report several errors, such
	 * as one per missing form field.
	 */
	@ExceptionHandler(ClientException.class)
	public ResponseEntity<Errors> handle(ClientException ex) {
		return new ResponseEntity<>(ex.getErrors(), ex.getHttpCode());
	}

	@ExceptionHandler(ServiceException.class)
	public ResponseEntity<Errors> handle(ServiceException ex) {
		return toResponse(ex.getHttpCode(), ex.getMessage());
	}

	@ExceptionHandler(FileException.class)
	public ResponseEntity<Errors> handle(FileException ex) {
		return toResponse(ex.getHttpCode(), ex.getMessage());
	}

	/**
	 * The title is the status reason phrase and the detail is the message; a 404 gives the title
	 * Not Found.
	 */
	private ResponseEntity<Errors> toResponse(HttpStatus status, String message) {
		Errors errors = new Errors();
		errors.addError(Error.builder().title(status.getReasonPhrase()).detail(message).build());
		return new ResponseEntity<>(errors, status);
	}
}
