package com.miremex.objectmodel.elements.util;

import com.miremex.objectmodel.elements.graphical.statechart.HistoryStateTypeEnum;
import com.miremex.objectmodel.elements.graphical.statechart.OMAbstractStateChartElement;
import com.miremex.objectmodel.elements.graphical.statechart.OMHistoryState;
import com.miremex.objectmodel.elements.graphical.statechart.OMInitialStatePointer;
import com.miremex.objectmodel.elements.graphical.statechart.OMState;
import com.miremex.objectmodel.support.indication.IndicatorTypeEnum;

/**
 * The structure of statecharts: composite states, the initial state pointer and history states
 * inside a state.
 */
public final class StateChartUtilities {

	private StateChartUtilities() {
	}

	/**
	 * @return whether the state holds other states
	 */
	public static boolean isComposite(OMState state) {
		return !state.getChildStates().isEmpty();
	}

	/**
	 * @return the initial state pointer inside the state, or <code>null</code>
	 */
	public static OMInitialStatePointer getInternalISP(OMState state) {
		for (OMAbstractStateChartElement element : state.getChildElements()) {
			if (element instanceof OMInitialStatePointer pointer)
				return pointer;
		}
		return null;
	}

	public static OMHistoryState getShallowHistoryState(OMState state) {
		return getHistoryState(state, HistoryStateTypeEnum.shallow);
	}

	public static OMHistoryState getDeepHistoryState(OMState state) {
		return getHistoryState(state, HistoryStateTypeEnum.deep);
	}

	private static OMHistoryState getHistoryState(OMState state, HistoryStateTypeEnum type) {
		for (OMAbstractStateChartElement element : state.getChildElements()) {
			if (element instanceof OMHistoryState history && history.getType() == type)
				return history;
		}
		return null;
	}

	/**
	 * An initial state pointer inside a composite state must lead to an element directly inside
	 * that state.
	 *
	 * @return <code>null</code> if it does; a warning if it leads deeper into the state; an error
	 *         if it leads nowhere or out of the state
	 */
	public static IndicatorTypeEnum validateISP(OMInitialStatePointer pointer, OMState parentState) {
		if (!(pointer.getTarget() instanceof OMAbstractStateChartElement target))
			return IndicatorTypeEnum.ERROR;
		if (target.getParentState() == parentState)
			return null;
		for (OMState state = target.getParentState(); state != null; state = state.getParentState()) {
			if (state == parentState)
				return IndicatorTypeEnum.WARNING;
		}
		return IndicatorTypeEnum.ERROR;
	}
}
