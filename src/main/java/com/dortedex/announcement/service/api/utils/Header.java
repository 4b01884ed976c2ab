/*
 * Shared string keys for the authenticated user name and the page-count value.
 */
package com.dortedex.announcement.service.api.utils;

public interface Header {

	public static final String AUTH_USER_NAME = "username";
	public static final String TOTAL_PAGES = "totalPages";
}
