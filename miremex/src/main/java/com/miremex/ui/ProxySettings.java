/*
 * Static helpers that read the proxy preferences. applyProxySettings passes all of them to
 * SharedUtils in one call. createProxy builds an HTTP proxy from the host and port, and installs a
 * JVM-wide default Authenticator when a login is set.
 */
package com.miremex.ui;

import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.util.ErrorHandlingUtils;

import java.net.Authenticator;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.UnknownHostException;
import java.util.Arrays;

import org.eclipse.jface.preference.IPreferenceStore;

public class ProxySettings {

	public static void applyProxySettings() {
		IPreferenceStore store = MireMexPreferences.getPreferenceStore();
		boolean enabled = store.getBoolean("MireMex.UseProxy");
		String host = store.getString("MireMex.HostName");
		String port = store.getString("MireMex.PortNumber");
		String noProxyFor = store.getString("MireMex.ProxyBypassAdresses");
		String login = store.getString("MireMex.Login");
		char[] password = store.getString("MireMex.Password").toCharArray();
		boolean skipBasicAuth = store.getBoolean("MireMex.SkipProxyBasicAuth");

		SharedUtils.setProxySettings(enabled, host, port, noProxyFor, login, password, skipBasicAuth);

		// Overwrites this local password array with zeros once SharedUtils.setProxySettings has
		// returned.
		Arrays.fill(password, '\000');
	}

	public static boolean isProxyEnabled() {
		boolean proxyEnabled = false;
		// Any exception from the preference store is swallowed, and the proxy is then reported as
		// disabled.
		try {
			proxyEnabled = MireMexPreferences.getPreferenceStore().getBoolean("MireMex.UseProxy");
		} catch (Exception exception) {
		}
		return proxyEnabled;
	}

	public static String getProxyHost() {
		return MireMexPreferences.getPreferenceStore().getString("MireMex.HostName").trim();
	}

	public static int getProxyPort() {
		int proxyPort = 0;
		String str = MireMexPreferences.getPreferenceStore().getString("MireMex.PortNumber").trim();
		// Empty text gives 0. Text that cannot be parsed, such as "abc", is logged and also gives
		// 0, while "8080" gives 8080.
		if (!str.isEmpty()) {
			try {
				proxyPort = Integer.parseInt(str);
			} catch (Exception e) {
				ErrorHandlingUtils.error("Can not parse proxy port from string: \"%s\", return %d", new Object[] { str, Integer.valueOf(proxyPort) });
			}
		}
		return proxyPort;
	}

	public static String getProxyLogin() {
		return MireMexPreferences.getPreferenceStore().getString("MireMex.Login").trim();
	}

	public static char[] getProxyPassword() {
		return MireMexPreferences.getPreferenceStore().getString("MireMex.Password").toCharArray();
	}

	public static Proxy createProxy() throws UnknownHostException {
		String host = getProxyHost();
		int port = getProxyPort();
		// InetAddress.getByName resolves the host right here and throws UnknownHostException when
		// it cannot.
		InetSocketAddress address = new InetSocketAddress(InetAddress.getByName(host), port);
		Proxy proxy = new Proxy(Proxy.Type.HTTP, address);
		installAuthenticator();
		return proxy;
	}

	private static void installAuthenticator() {
		final String login = getProxyLogin();
		final char[] password = getProxyPassword();
		// With an empty login no Authenticator is set and any earlier default stays in place.
		// Otherwise the new one replaces the JVM-wide default and answers every request with the
		// captured login and password.
		if (!"".equals(login)) {
			Authenticator.setDefault(new Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(login, password);
				}
			});
		}
	}
}
