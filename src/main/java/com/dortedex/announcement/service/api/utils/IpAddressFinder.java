/*
 * Resolves a host name to its textual IP address with InetAddress, throwing UnknownHostException
 * when the lookup fails.
 */
package com.dortedex.announcement.service.api.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class IpAddressFinder {

	public static String getIpAddress(String domain) throws UnknownHostException {
		InetAddress addr = InetAddress.getByName(domain);
		return addr.getHostAddress();
	}
}
