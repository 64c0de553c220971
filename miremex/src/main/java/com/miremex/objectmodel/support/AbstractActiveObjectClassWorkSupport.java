package com.miremex.objectmodel.support;

import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.graphical.statechart.StateChartManager;

/**
 * The work support of one active object class: the class, the context it is edited in and the
 * manager of its statecharts.
 */
public abstract class AbstractActiveObjectClassWorkSupport {

	protected final OMActiveObjectClass aoc;

	protected AbstractActiveObjectClassWorkSupport(OMActiveObjectClass aoc) {
		this.aoc = aoc;
	}

	public abstract WorkspaceContext getContext();

	public abstract StateChartManager getStatechartManager();
}
