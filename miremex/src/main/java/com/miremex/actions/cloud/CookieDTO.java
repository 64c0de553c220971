package com.miremex.actions.cloud;

import java.util.Date;

/**
 * A cloud session cookie as it is stored in the preferences (a JSON array of these) and sent back
 * to the cloud. A null expiry date means a session cookie.
 */
public class CookieDTO {
	private String name;
	private String value;
	private String domain;
	private Date expiryDate;
	private String path;
	private boolean secure;

	/**
	 * For reading the stored JSON.
	 */
	public CookieDTO() {
	}

	public CookieDTO(String name, String value, String domain, Date expiryDate, String path, boolean secure) {
		this.name = name;
		this.value = value;
		this.domain = domain;
		this.expiryDate = expiryDate;
		this.path = path;
		this.secure = secure;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public String getDomain() {
		return domain;
	}

	public Date getExpiryDate() {
		return expiryDate;
	}

	public String getPath() {
		return path;
	}

	public boolean isSecure() {
		return secure;
	}
}
