/*
 * Stand-in for the maker's help library, which can't be had: one remote information center.
 */
package com.ibm.ut.help.common.ic;

public class IC {
	private String protocol;
	private String host;
	private String port;
	private String path;

	public IC(String protocol, String host, String port, String path) {
		this.protocol = protocol;
		this.host = host;
		this.port = port;
		this.path = path;
	}

	/** protocol://host:port/path */
	public String getHref() {
		return protocol + "://" + host + ":" + port + path;
	}
}
