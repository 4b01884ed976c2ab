/*
 * Role code strings. The checks in Request admit only ADMIN and SPOC.
 */
package com.dortedex.announcement.service.api.utils;

public interface Role {

	public static final String ADMIN = "E_ADMIN";
	public static final String SUPER_ADMIN = "E_SUPER_ADMIN";
	public static final String SPOC = "E_SPOC_ADMIN";
	public static final String MOBILE_USER = "E_USER";
}
