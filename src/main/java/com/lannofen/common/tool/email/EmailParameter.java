/*
 * Holds the SMTP settings and recipient strings of one sending, all final and read only through
 * getters. The port is kept as a String and the timeout may be null. toString prints every field
 * but replaces the password with a fixed mask, so printing the object does not show it.
 */
package com.lannofen.common.tool.email;

/**
 * Paramètres SMTP d'un envoi, tels que les rend une SmtpConfiguration.
 */
public class EmailParameter {

	private final String host;
	private final String port;
	private final String username;
	private final String password;
	private final Integer timeout;
	private final String to;
	private final String carbonCopy;
	private final String blindCarbonCopy;

	public EmailParameter(String host, String port, String username, String password, Integer timeout, String to,
			String carbonCopy, String blindCarbonCopy) {
		this.host = host;
		this.port = port;
		this.username = username;
		this.password = password;
		this.timeout = timeout;
		this.to = to;
		this.carbonCopy = carbonCopy;
		this.blindCarbonCopy = blindCarbonCopy;
	}

	public String getHost() {
		return host;
	}

	public String getPort() {
		return port;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public Integer getTimeout() {
		return timeout;
	}

	public String getTo() {
		return to;
	}

	public String getCarbonCopy() {
		return carbonCopy;
	}

	public String getBlindCarbonCopy() {
		return blindCarbonCopy;
	}

	@Override
	public String toString() {
		// Only the password is masked; the username and the recipients are printed as given.
		return "host=" + host + ", port=" + port + ", username=" + username + ", password=******, timeout=" + timeout
				+ ", to=" + to + ", carbonCopy=" + carbonCopy + ", blindCarbonCopy=" + blindCarbonCopy;
	}
}
