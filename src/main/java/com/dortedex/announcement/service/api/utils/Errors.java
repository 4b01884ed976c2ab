package com.dortedex.announcement.service.api.utils;

import java.util.ArrayList;
import java.util.List;

import lombok.Builder;
import lombok.Getter;

/**
 * The error body of every failed request: a list of title and detail pairs.
 */
@Getter
public class Errors {

	/**
	 * Starts empty, and errors keep the order they were added in; the create test relies on that
	 * order for its five messages.
	 */
	private final List<Error> errors = new ArrayList<>();

	public void addError(Error error) {
		errors.add(error);
	}

	@Builder
	@Getter
	public static class Error {
		private String title;
		private String detail;
	}
}
