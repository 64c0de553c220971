package org.eclipse.egit.ui.internal.clone;

import java.net.URISyntaxException;

import org.eclipse.jgit.transport.Transport;
import org.eclipse.jgit.transport.URIish;

/**
 * Stand-in for EGit's clone URL checks (EGit is not served by a registry).
 */
public final class GitUrlChecker {

	private static final String GIT_CLONE_COMMAND_PREFIX = "git clone ";

	private GitUrlChecker() {
	}

	/**
	 * @return the text without surrounding blanks and without a leading "git clone " command
	 */
	public static String sanitizeAsGitUrl(String input) {
		String sanitized = input.trim();
		if (sanitized.startsWith(GIT_CLONE_COMMAND_PREFIX)) {
			sanitized = sanitized.substring(GIT_CLONE_COMMAND_PREFIX.length()).trim();
		}
		return sanitized;
	}

	/**
	 * @return whether the text is a URI that one of JGit's transports can clone from
	 */
	public static boolean isValidGitUrl(String url) {
		try {
			URIish uri = new URIish(url);
			return !url.isEmpty() && Transport.getTransportProtocols().stream().anyMatch(protocol -> protocol.canHandle(uri, null, null));
		} catch (URISyntaxException e) {
			return false;
		}
	}
}
