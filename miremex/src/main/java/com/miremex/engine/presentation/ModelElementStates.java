package com.miremex.engine.presentation;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;

/**
 * What the animation last sent for a model element, kept to send only what changed
 */
final class ModelElementStates {

	private ModelElementStates() {
	}

	/** Activity of an event */
	enum TimerActivity {
		INACTIVE, SCHEDULED, CURRENT
	}

	/** Last state of an event */
	static final class TimerState {
		double rest;
		TimerActivity activity;
	}

	/** Last values of a stock (one or several, for an array) */
	static final class StockState {
		boolean negative;
		String[] values;
	}

	/** Last state of a flow */
	static final class FlowState {
		int sign;
		String info;
	}

	/** Last state of the icon of an embedded agent or population */
	static final class IconState {
		boolean standardIcon;
		boolean empty;
		String info;
		String label;

		/**
		 * An agent has an icon of its own when its class defines the shapes of its icon
		 */
		static boolean hasCustomIcon(Agent agent) {
			return agent != null && agent.getModelElementsShape() != null;
		}

		static boolean hasCustomIcon(AgentList<?> list) {
			return !list.isEmpty() && hasCustomIcon(list.get(0));
		}
	}

	/** State of a port of a flowchart block */
	enum PortState {
		NORMAL, ERROR, CANNOT_ACCEPT, READY_TO_EXIT
	}
}
