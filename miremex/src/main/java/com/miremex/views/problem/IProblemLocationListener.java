/*
 * Callback for code told when a problem indicator is located; the int constants name where it was
 * shown and arrive as locatedIn.
 */
package com.miremex.views.problem;

import com.miremex.objectmodel.support.indication.Indicator;

public interface IProblemLocationListener {
	public static final int LOCATE_UNDEFINED = -1;
	public static final int LOCATE_IN_JAVA_SOURCE = 1;
	public static final int LOCATE_IN_PROPERTIES = 2;
	public static final int LOCATE_BY_DOUBLECLICK = 3;
	public static final int LOCATE_IN_GE = 4;

	public void locateProblem(Indicator indicator, int locatedIn);
}
