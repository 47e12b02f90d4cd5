/*
 * Looks up the local host's IP address and name once, at class load. If the lookup fails, the
 * stack trace is printed and both stay null.
 */
package com.evreno.core.commons.info;

import java.net.InetAddress;

public class HostInfo {

	public static final String HostIp;
	public static final String HostName;
	static {
		String tmpIp;
		String tmpName;
		try {
			final InetAddress host = InetAddress.getLocalHost();
			tmpIp = host != null ? host.getHostAddress() : null;
			tmpName = host != null ? host.getHostName() : null;
		} catch (final Throwable e) {
			e.printStackTrace();
			tmpIp = null;
			tmpName = null;
		}
		HostIp = tmpIp;
		HostName = tmpName;
	}

}
