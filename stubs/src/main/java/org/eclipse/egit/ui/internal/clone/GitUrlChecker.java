package org.eclipse.egit.ui.internal.clone;

import java.io.File;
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
	 * @return whether the text is a remote URI that one of JGit's transports can clone from, or the
	 *         path of an existing local repository
	 */
	public static boolean isValidGitUrl(String url) {
		try {
			URIish uri = new URIish(url);
			if (uri.getScheme() == null && uri.getHost() == null) {
				return new File(url).exists();
			}
			return Transport.getTransportProtocols().stream().anyMatch(protocol -> protocol.canHandle(uri, null, null));
		} catch (URISyntaxException e) {
			return false;
		}
	}
}
