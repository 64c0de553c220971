package com.miremex.executor.basic.sessions;

import com.miremex.cloud.util.ExceptionUtils;

/**
 * Defines behaviour that applies to all session classes/objects
 * that can be used as entry points for any type of animation
 * i.e. both JS animation and media (jpg image) animation
 */
public interface BasicAnimationSessionManager<T extends BasicAnimationSession> {

	/**
	 * The actions may throw checked exceptions, while callers of either method only have to handle
	 * SessionException; the apply variant hands back the action's result as R.
	 */
	void acceptToAnimationSvgSession(String sessionId, ExceptionUtils.ConsumerWithExceptions<T> action) throws SessionException;
	<R> R applyToAnimationSvgSession(String sessionId, ExceptionUtils.FunctionWithExceptions<T, R> action) throws SessionException;

}
