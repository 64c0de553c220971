/*
 * Converts library exceptions into unchecked RuntimeExceptions and keeps the original exception as
 * the cause.
 */
package com.miremex.engine.optimization.optquest;

import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.opttek.optquest.COptQuestException;

public class OptQuestUtils {

	public static RuntimeException getRuntimeException(COptQuestException e) {
		return getRuntimeException(e.Description(), e);
	}
	
	public static RuntimeException getRuntimeException(String message, COptQuestException e) {		
		int errCode = e.ErrorNumber();
		// For these two error codes the message is wrapped in a formatted text with added context
		// and a hint; every other code keeps the message unchanged.
		if (errCode == -15200 || errCode == -15201) {
			message = SharedUtils.formatSafe(ErrorMessages.OPTQUEST_ERROR_FORMAT, message, 
					ErrorMessages.OPTQUEST_ERROR_CONTEXT, ErrorMessages.OPTQUEST_ERROR_HINT);
		}
		return new RuntimeException(message, e);
	}
}
