package com.miremex.internal.util;

import com.miremex.objectmodel.elements.graphical.action.OMAbstractActionElement;
import com.miremex.objectmodel.elements.graphical.action.OMAbstractLoop;
import com.miremex.objectmodel.elements.graphical.action.OMForLoop;

/**
 * The text an action chart block shows in its diamond: its comment, or the code that decides
 * whether the loop goes on.
 */
public final class ActionTextUtil {

	private ActionTextUtil() {
	}

	/**
	 * @return the block's comment, without leading and trailing blanks
	 */
	public static String getCommentText(OMAbstractActionElement element) {
		return element.getComment() == null ? null : element.getComment().trim();
	}

	/**
	 * @return the loop's condition; for a "for" loop its whole header, as "item : collection" for
	 *         a loop over a collection and "initializer; condition; iteration" otherwise
	 */
	public static String getConditionText(OMAbstractLoop loop) {
		if (loop instanceof OMForLoop forLoop) {
			if (forLoop.isCollectionIterator()) {
				return nonNull(forLoop.getItemCode()) + " : " + nonNull(forLoop.getCollectionCode());
			}
			return nonNull(forLoop.getInitializerCode()) + "; " + nonNull(loop.getConditionCode()) + "; "
					+ nonNull(forLoop.getIterationCode());
		}
		return loop.getConditionCode();
	}

	private static String nonNull(String code) {
		return code == null ? "" : code.trim();
	}
}
