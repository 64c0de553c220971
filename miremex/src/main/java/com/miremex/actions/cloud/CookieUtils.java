/*
 * Converts between the plugin's CookieDTO and Apache HttpClient's BasicClientCookie by copying the
 * name, value, domain, expiry, path and secure flag in either direction. It also renders a DTO as
 * a plain string, so name "s" and value "1" give "s=1".
 */
package com.miremex.actions.cloud;

import org.apache.hc.client5.http.impl.cookie.BasicClientCookie;

public class CookieUtils {

	public static String toNameValuePair(CookieDTO cookieDTO) {
		return cookieDTO.getName() + "=" + cookieDTO.getValue();
	}

	public static BasicClientCookie toCookie(CookieDTO cookieDTO) {
		BasicClientCookie cookie = new BasicClientCookie(cookieDTO.getName(), cookieDTO.getValue());
		cookie.setDomain(cookieDTO.getDomain());
		cookie.setExpiryDate(cookieDTO.getExpiryDate());
		cookie.setPath(cookieDTO.getPath());
		cookie.setSecure(cookieDTO.isSecure());
		return cookie;
	}

	public static CookieDTO toCookieDTO(BasicClientCookie cookie) {
		return new CookieDTO(cookie.getName(), cookie.getValue(), cookie.getDomain(), cookie.getExpiryDate(), cookie.getPath(), cookie.isSecure());
	}

}
