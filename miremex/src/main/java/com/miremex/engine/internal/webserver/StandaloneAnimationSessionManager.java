/*
 * Routes every session request, whatever its id, to the one session built from the host in the
 * constructor. The accept variant wraps its consumer as a function that returns null, so both
 * variants share one error path. A SessionException passes through unchanged. Any other exception
 * becomes a SessionException that carries only its string form, without the cause attached.
 */
package com.miremex.engine.internal.webserver;

import com.miremex.cloud.util.ExceptionUtils;
import com.miremex.engine.gui.IExperimentHost;
import com.miremex.executor.basic.sessions.BasicAnimationSessionManager;
import com.miremex.executor.basic.sessions.SessionException;

/**
 * The sessions of a standalone model: it runs one experiment, so every session id reaches the
 * one session of its host.
 */
final class StandaloneAnimationSessionManager implements BasicAnimationSessionManager<StandaloneAnimationSession> {

	private final StandaloneAnimationSession session;

	StandaloneAnimationSessionManager(IExperimentHost host) {
		session = new StandaloneAnimationSession(host);
	}

	@Override
	public void acceptToAnimationSvgSession(String sessionId, ExceptionUtils.ConsumerWithExceptions<StandaloneAnimationSession> action) throws SessionException {
		applyToAnimationSvgSession(sessionId, s -> {
			action.accept(s);
			return null;
		});
	}

	@Override
	public <R> R applyToAnimationSvgSession(String sessionId, ExceptionUtils.FunctionWithExceptions<StandaloneAnimationSession, R> action) throws SessionException {
		try {
			return action.apply(session);
		} catch (SessionException e) {
			// Rethrown as it is, so its message is not wrapped a second time.
			throw e;
		} catch (Exception e) {
			// String.valueOf gives the exception's class name followed by its message.
			throw new SessionException(String.valueOf(e));
		}
	}
}
