/*
 * Each constant turns the current value of one kind of model element into a short string of
 * "key:value|" segments, or null when nothing visible changed since the last call. describeChange
 * gets the owning presentable and a descriptor that supplies the value, the label flag and the
 * name. It also gets the state stored after the previous call, plus a setter for storing the new
 * state. Whenever a non-null string is returned, the new state has already gone to the setter, so
 * the next call compares against it. Constants built with an InfoMode use the shared default.
 * Statechart, timer, stock, flow, icon, collection, link and port kinds override it with their own
 * state records.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Event;
import com.miremex.engine.FlowchartPort;
import com.miremex.engine.HyperArray;
import com.miremex.engine.IStatechartState;
import com.miremex.engine.Port;
import com.miremex.engine.Presentable;
import com.miremex.engine.Transition;
import com.miremex.engine.TransitionRate;
import com.miremex.engine.TransitionTimeout;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.MessageKeys;
import com.miremex.engine.internal.presentation.SharedUtils;

import java.util.Objects;
import java.util.function.BiConsumer;

/**
 * Internal helper class describing how to get textual description of state of different Model Object types.
 */
@MireMexInternalAPI
public enum ModelElementTypeUtils {
	/**
	 * BY_OBJECT kinds compare the raw value itself with Objects.equals and report an info segment
	 * plus a null flag.
	 */
	PARAMETER_STATIC(InfoMode.BY_OBJECT),
	/**
	 * Constants declared with no argument and no override get NONE, so the default returns null
	 * for them and never stores any state.
	 */
	PARAMETER_DYNAMIC,
	VARIABLE(InfoMode.BY_OBJECT),
	CONSTANT(InfoMode.BY_OBJECT),
	/**
	 * Tracks the cleaned brief text. The empty flag treats a null text or the literal {0} as
	 * empty. It is sent on a new descriptor or when either the previous or the current text is
	 * empty, for example when going from {0} to a non-empty text.
	 */
	COLLECTION{
		@Override
		String describeChange(final Presentable presentable, final ModelElementDescriptorUtils utils, final Object prevState, final BiConsumer<ModelElementDescriptorUtils, Object> newStateSetter, final boolean newDescriptor) {
			final String info = briefInfoText(utils.getValue(presentable));
			if (!newDescriptor && Objects.equals(info, prevState)) {
				return null;
			}
			String parts = "";
			if (utils.showLabel) {
				parts += "info:" + info + "|";
			}
			// A missing previous state counts as empty, so the first call sends the flag.
			final boolean prevEmpty = prevState == null || prevState.equals("{0}");
			final boolean curEmpty = info == null || info.equals("{0}");
			if (newDescriptor || (prevEmpty || curEmpty)) {
				parts += "empty:" + curEmpty + "|";
			}
			// Reached when labels are hidden and neither side is empty. Nothing is stored, so the
			// next call still compares against the older text.
			if (parts.length() == 0) {
				return null;
			}
			newStateSetter.accept(utils, info);
			return parts;
		}
	},
	FUNCTION,
	TABLE_FUNCTION,
	CUSTOM_DISTRIBUTION,
	/**
	 * INACTIVE means getRest is infinite and SCHEDULED means it is finite. CURRENT overrides both
	 * when isCurrent holds. A change in either the remaining time or the activity triggers output.
	 */
	EVENT {
		@Override
		String describeChange(final Presentable presentable, final ModelElementDescriptorUtils utils, final Object prevState, final BiConsumer<ModelElementDescriptorUtils, Object> newStateSetter, final boolean newDescriptor) {
			final Event event = (Event) utils.getValue(presentable);
			ModelElementStates.TimerState prev = (ModelElementStates.TimerState) prevState;
			final double remaining = event.getRest();
			ModelElementStates.TimerActivity currentState = ModelElementStates.TimerActivity.INACTIVE;
			if (remaining < Double.POSITIVE_INFINITY) {
				currentState = ModelElementStates.TimerActivity.SCHEDULED;
			}
			if (event.isCurrent()) {
				currentState = ModelElementStates.TimerActivity.CURRENT;
			}
			// newDescriptor is not read here, so once state exists an unchanged event gives null.
			if (prev != null && remaining == prev.rest && currentState == prev.activity) {
				return null;
			}
			String res = "";
			if (utils.showLabel) {
				// Info is resent only on the first call or when the remaining time moved. It is
				// left blank for inactive events or an infinite remaining time.
				if (prev == null || (remaining != prev.rest && utils.showLabel)) {
					res += "info:";
					if (currentState != ModelElementStates.TimerActivity.INACTIVE && remaining < Double.POSITIVE_INFINITY) {
						res += briefInfoText(event);
					}
					res += "|";
				}
			}
			if (prev == null || currentState != prev.activity) {
				// When only the remaining time moved and labels are hidden, this leaves res empty,
				// and an empty string rather than null is returned after storing.
				res += "event-state:" + currentState + "|";
			}
			// The previous TimerState object is reused and mutated, then passed to the setter
			// again.
			if (prev == null) {
				prev = new ModelElementStates.TimerState();
			}
			prev.rest = remaining;
			prev.activity = currentState;
			newStateSetter.accept(utils, prev);
			return res;
		}
	},
	DYNAMIC_EVENT,
	SCHEDULE(InfoMode.BY_BRIEF_INFO),
	STATECHART_ENTRY_POINT,
	/**
	 * Asks the statechart of the owning agent whether the state is active, so the presentable must
	 * be an Agent. The stored state is a Boolean.
	 */
	STATE {
		@Override
		String describeChange(final Presentable presentable, final ModelElementDescriptorUtils utils, final Object prevState, final BiConsumer<ModelElementDescriptorUtils, Object> newStateSetter, final boolean newDescriptor) {
			final IStatechartState state = (IStatechartState) utils.getValue(presentable);
			final boolean active = state.getStatechart((Agent) presentable).isStateActive(state);
			if (newDescriptor || !Objects.equals(active, prevState)) {
				newStateSetter.accept(utils, active);
				return "state-active:" + active + "|";
			}
			return null;
		}
	},
	/**
	 * Uses the same timer classification as EVENT. A null transition returns null without touching
	 * the state. Info is built only for timeout and rate transitions, and its text is filled only
	 * while SCHEDULED, so a CURRENT transition sends "info:|".
	 */
	TRANSITION{
		@Override
		String describeChange(final Presentable presentable, final ModelElementDescriptorUtils utils, final Object prevState, final BiConsumer<ModelElementDescriptorUtils, Object> newStateSetter, final boolean newDescriptor) {
			final Transition transition = (Transition) utils.getValue(presentable);
			if (transition == null) {
				return null;
			}
			ModelElementStates.TimerState prev = (ModelElementStates.TimerState) prevState;
			final double remaining = transition.getRest();
			ModelElementStates.TimerActivity currentState = ModelElementStates.TimerActivity.INACTIVE;
			if (remaining < Double.POSITIVE_INFINITY) {
				currentState = ModelElementStates.TimerActivity.SCHEDULED;
			}
			if (transition.isCurrent()) {
				currentState = ModelElementStates.TimerActivity.CURRENT;
			}
			if (prev != null && remaining == prev.rest && currentState == prev.activity) {
				return null;
			}

			String res = "";
			// info
			if (!utils.showLabel || !(transition instanceof TransitionTimeout || transition instanceof TransitionRate)) {
				//no label no information
			} else if (prev == null || remaining != prev.rest && utils.showLabel) {
				//label should be shown and there was a change
				res += "info:" + (currentState == ModelElementStates.TimerActivity.SCHEDULED ? briefInfoText(transition) : "") + "|";
			}
			// state
			if (prev == null || currentState != prev.activity) {
				res += "transition-state:" + currentState + "|";
			}

			if (prev == null) {
				prev = new ModelElementStates.TimerState();
			}
			prev.rest = remaining;
			prev.activity = currentState;
			newStateSetter.accept(utils, prev);

			return res;
		}
	},
	BRANCH,
	/**
	 * Same logic and the same state-active key as STATE.
	 */
	FINAL_STATE {
		@Override
		String describeChange(final Presentable presentable, final ModelElementDescriptorUtils utils, final Object prevState, final BiConsumer<ModelElementDescriptorUtils, Object> newStateSetter, final boolean newDescriptor) {
			final IStatechartState state = (IStatechartState) utils.getValue(presentable);
			final boolean active = state.getStatechart((Agent) presentable).isStateActive(state);
			if (newDescriptor || !Objects.equals(active, prevState)) {
				newStateSetter.accept(utils, active);
				return "state-active:" + active + "|";
			}
			return null;
		}
	},
	INITIAL_STATE_POINTER,
	HISTORY_STATE,
	DEEP_HISTORY_STATE,
	STATISTICS(InfoMode.BY_BRIEF_INFO),
	DATASET(InfoMode.BY_BRIEF_INFO),
	HISTOGRAM_DATA(InfoMode.BY_BRIEF_INFO),
	HISTOGRAM_2D_DATA(InfoMode.BY_BRIEF_INFO),
	OUTPUT(InfoMode.BY_OBJECT),
	EXCEL_FILE(InfoMode.BY_BRIEF_INFO),
	TEXT_FILE(InfoMode.BY_BRIEF_INFO),
	DATABASE(InfoMode.BY_BRIEF_INFO),
	QUERY(InfoMode.BY_BRIEF_INFO),
	KEY_VALUE_TABLE(InfoMode.BY_BRIEF_INFO),
	INSERT(InfoMode.BY_BRIEF_INFO),
	UPDATE(InfoMode.BY_BRIEF_INFO),

	ROUTE_PROVIDER,
	
	/**
	 * Works like COLLECTION, but emptiness is judged against MessageKeys.EMPTY_LINK_INFO and the
	 * flag key is link-empty.
	 */
	LINK_TO_AGENTS{
		@Override
		String describeChange(final Presentable presentable, final ModelElementDescriptorUtils utils, final Object prevState, final BiConsumer<ModelElementDescriptorUtils, Object> newStateSetter, final boolean newDescriptor) {
			final String info = briefInfoText(utils.getValue(presentable));
			if (!newDescriptor && Objects.equals(info, prevState)) {
				return null;
			}
			String parts = "";
			if (utils.showLabel) {
				parts += "info:" + info + "|";
			}
			final boolean prevEmpty = prevState == null || prevState.equals(MessageKeys.EMPTY_LINK_INFO);
			final boolean curEmpty = info.equals(MessageKeys.EMPTY_LINK_INFO);
			if (newDescriptor || (prevEmpty || curEmpty)) {
				parts += "link-empty:" + curEmpty + "|";
			}
			if (parts.length() == 0) {
				return null;
			}
			newStateSetter.accept(utils, info);
			return parts;
		}
	},
	LINK_TO_CONTAINER(InfoMode.BY_OBJECT), 
	
	/**
	 * The first call fixes which values are tracked: up to five formatted HyperArray elements, or
	 * the single Double. Later calls compare only those slots and update them in place.
	 */
	STOCK{
		@Override
		String describeChange(final Presentable presentable, final ModelElementDescriptorUtils utils, final Object prevState, final BiConsumer<ModelElementDescriptorUtils, Object> newStateSetter, final boolean newDescriptor) {
			final Object value = utils.getValue(presentable);
			ModelElementStates.StockState changedParams = (ModelElementStates.StockState) prevState;
			
			boolean negativeChanged = false;
			boolean valueChanged = false;
			if (changedParams == null) {
				changedParams = new ModelElementStates.StockState();
				negativeChanged = true;
				valueChanged = true;

				if (value instanceof HyperArray) {
					final HyperArray hArray = (HyperArray) value;
					changedParams.negative = hArray.hasNegativeValues();
					// at most the first 5 items are tracked
					final int itemsCnt = Math.min(5, hArray.getData().length);
					changedParams.values = new String[itemsCnt];
					for (int c = 0; c < itemsCnt; c++) {
						changedParams.values[c] = SharedUtils.svgNumberFormat(hArray.getData()[c]);
					}
				} else {
					// Any value that is not a HyperArray is cast to Double.
					final double d = ((Double) value).doubleValue();
					changedParams.negative = d < 0;
					changedParams.values = new String[]{SharedUtils.svgNumberFormat(d)};
				}
			} else {
				if (value instanceof HyperArray) {
					final HyperArray hArray = (HyperArray) value;
					final boolean hasNegative = hArray.hasNegativeValues();
					if (newDescriptor || hasNegative != changedParams.negative) {
						negativeChanged = true;
						changedParams.negative = hasNegative;
					}
					// Loops over the slot count fixed on the first call, not over the current
					// array length.
					for (int c = 0; c < changedParams.values.length; c++) {
						final String newVal = SharedUtils.svgNumberFormat(hArray.getData()[c]);
						if (newDescriptor || !newVal.equals(changedParams.values[c])) {
							valueChanged = true;
							changedParams.values[c] = newVal;
						}
					}
				} else {
					final double d = ((Double) value).doubleValue();
					final String newVal = SharedUtils.svgNumberFormat(d);
					if (newDescriptor || (d < 0) != changedParams.negative) {
						negativeChanged = true;
						changedParams.negative = d < 0;
					}
					if (newDescriptor || !newVal.equals(changedParams.values[0])) {
						valueChanged = true;
						changedParams.values[0] = newVal;
					}
				}
			}
			
			// The warning flag goes out only when negativity flipped and labels are shown. Any
			// slot change sends the whole comma-terminated list, for example slots "1" and "2"
			// give "stock-state:1,2,|", followed by the info when labels are shown.
			if (!negativeChanged && !valueChanged) {
				return null;
			} else {
				newStateSetter.accept(utils, changedParams);
				final StringBuilder msg = new StringBuilder();
				if (utils.showLabel && negativeChanged) {
					msg.append("info-flag:").append(changedParams.negative ? "warning" : "none").append("|");
				}
				if (valueChanged) {
					msg.append("stock-state:");
					for (int c = 0; c < changedParams.values.length; c++) {
						msg.append(changedParams.values[c]).append(",");
					}
					msg.append("|");
					if (utils.showLabel) {
						msg.append("info:").append(briefInfoText(value)).append("|");
					}
				}
				return msg.toString();
			}
		}
	},
	/**
	 * Reduces the value to a sign and tracks it together with the brief text. The sign is -1 when
	 * any element or the Double is negative, 0 when the array's equal(0.0) check holds or the
	 * Double is zero, and 1 otherwise. For example, a Double of -2.5 gives -1.
	 */
	FLOW{
		@Override
		String describeChange(final Presentable presentable, final ModelElementDescriptorUtils utils, final Object prevState, final BiConsumer<ModelElementDescriptorUtils, Object> newStateSetter, final boolean newDescriptor) {
			final Object value = utils.getValue(presentable);
			ModelElementStates.FlowState changedParams = (ModelElementStates.FlowState) prevState;
			
			int sign;
			if (value instanceof HyperArray) {
				final HyperArray b = (HyperArray) value;
				sign = b.hasNegativeValues() ? -1 : (b.equal(0.0) ? 0 : 1);
			} else {
				final double sum = ((Double) value).doubleValue();
				sign = sum < 0 ? -1 : (sum == 0 ? 0 : 1);
			}
			final String info = briefInfoText(value);

			boolean signChanged = false;
			boolean infoChanged = false;
			// With no previous state, both parts are forced out.
			if (changedParams == null) {
				changedParams = new ModelElementStates.FlowState();
				signChanged = true;
				infoChanged = true;
			}

			if (newDescriptor || sign != changedParams.sign) {
				changedParams.sign = sign;
				signChanged = true;
			}
			if (newDescriptor || !info.equals(changedParams.info)) {
				changedParams.info = info;
				infoChanged = true;
			}

			if (!signChanged && !infoChanged) {
				return null;
			} else {
				newStateSetter.accept(utils, changedParams);
				final StringBuilder msg = new StringBuilder();
				// flow-sign is sent on every sign change. The warning flag, shown only with
				// labels, marks a negative sign.
				if (signChanged) {
					if (utils.showLabel) {
						msg.append("info-flag:").append(changedParams.sign < 0 ? "warning" : "none").append("|");
					}
					msg.append("flow-sign:").append(changedParams.sign).append("|");
				}
				if (infoChanged) {
					if (utils.showLabel) {
						msg.append("info:").append(briefInfoText(value)).append("|");
					}
				}
				return msg.toString();
			}
		}
	},
	DYNAMIC_VARIABLE(InfoMode.BY_BRIEF_INFO),
	SHADOW,
	LINK,
	CAUSAL_LOOP,
	TRAFFIC_LIGHT,
	/**
	 * A missing previous state is treated as a new descriptor, which forces all segments. Info is
	 * tracked only for agents drawn with the standard icon while labels are shown.
	 */
	EMBEDDED_AGENT_ICON {
		@Override
		String describeChange(final Presentable presentable, final ModelElementDescriptorUtils utils, final Object prevState, final BiConsumer<ModelElementDescriptorUtils, Object> newStateSetter, boolean newDescriptor) {
			ModelElementStates.IconState changedParams = (ModelElementStates.IconState) prevState;
			if (changedParams == null) {
				changedParams = new ModelElementStates.IconState();
				newDescriptor = true;
			}	
			final Agent agent = (Agent) utils.getValue(presentable);

			String parts = "";
			final boolean standardIcon = !ModelElementStates.IconState.hasCustomIcon(agent);
			if (newDescriptor || standardIcon != changedParams.standardIcon) {
				parts += "standard-icon:" + standardIcon + "|";
				changedParams.standardIcon = standardIcon;
			}
			if (utils.showLabel && standardIcon) {
				final String info = briefInfoText(agent);
				if (newDescriptor || !Objects.equals(changedParams.info, info)) {
					parts += "info:" + info + "|";
					changedParams.info = info;
				}
			}
			if (parts.length() == 0) {
				return null;
			} 
			newStateSetter.accept(utils, changedParams);
			return parts;
		}
	},
	/**
	 * Tracks icon kind, emptiness, label and info. With a custom icon the label gets the size
	 * appended, so name "cells" with 12 agents gives "cells [12]", and info is empty. With the
	 * standard icon, info is the first agent's simple class name and the size, or
	 * EMPTY_POPULATION_INFO when the list is empty.
	 */
	EMBEDDED_POPULATION_ICON {
		@Override
		String describeChange(final Presentable presentable, final ModelElementDescriptorUtils utils, final Object prevState, final BiConsumer<ModelElementDescriptorUtils, Object> newStateSetter, boolean newDescriptor) {
			ModelElementStates.IconState changedParams = (ModelElementStates.IconState) prevState;
			if (changedParams == null) {
				changedParams = new ModelElementStates.IconState();
				newDescriptor = true;
			}
			final AgentList<?> list = (AgentList) utils.getValue(presentable);
			
			String parts = "";
			final boolean standardIcon = !ModelElementStates.IconState.hasCustomIcon(list);
			if (newDescriptor || changedParams.standardIcon != standardIcon) {
				parts += "standard-icon:" + standardIcon + "|";
				changedParams.standardIcon = standardIcon;
			}
			final boolean isEmpty = list.isEmpty();
			if (newDescriptor || changedParams.empty != isEmpty) {
				parts += "empty:" + isEmpty + "|";
				changedParams.empty = isEmpty;
			}
			if (utils.showLabel) {
				String label = utils.name;
				if (!standardIcon) {
					label += " [" + list.size() + "]";
				}
				if (newDescriptor || !Objects.equals(changedParams.label, label)) {
					parts += "label:" + label + "|";
					changedParams.label = label;
				}

				String info = "";
				if (standardIcon) {
					if (!list.isEmpty()) {
						info = list.get(0).getClass().getSimpleName() + " [" + list.size() + "]";
					} else {
						info = MessageKeys.EMPTY_POPULATION_INFO;
					}
				}
				if (newDescriptor || !Objects.equals(changedParams.info, info)) {
					parts += "info:" + info + "|";
					changedParams.info = info;
				}
			}
			if (parts.length() == 0) {
				return null;
			} 
			newStateSetter.accept(utils, changedParams);
			return parts;
		}
	},
	/**
	 * Only flowchart ports leave NORMAL. An error takes priority over everything else. The accept
	 * and exit states are reported only while the port's state animation is on, and CANNOT_ACCEPT
	 * is checked before READY_TO_EXIT.
	 */
	PORT {
		@Override
		String describeChange(final Presentable presentable, final ModelElementDescriptorUtils utils, final Object prevState, final BiConsumer<ModelElementDescriptorUtils, Object> newStateSetter, final boolean newDescriptor) {
			final Port<?, ?> port = (Port<?, ?>) utils.getValue(presentable);
			ModelElementStates.PortState state = ModelElementStates.PortState.NORMAL;
			if (port instanceof FlowchartPort) {
				final FlowchartPort<?, ?> s = (FlowchartPort<?, ?>) port;
				if (s.isError()) {
					state = ModelElementStates.PortState.ERROR;
				} else if (s.isPortStateAnimated()){
					if (s.isCannotAccept()) {
						state = ModelElementStates.PortState.CANNOT_ACCEPT;
					} else if (s.isReadyToExit()) {
						state = ModelElementStates.PortState.READY_TO_EXIT;
					}
				}
			}
			if (newDescriptor || !Objects.equals(state, prevState)) {
				newStateSetter.accept(utils, state);
				return "port-state:" + state + "|";
			}
			return null;
		}
	},
	CONNECTOR;
	
	/**
	 * Picks the branch of the default describeChange. It is NONE for constants declared without an
	 * argument.
	 */
	private final InfoMode mode;

	ModelElementTypeUtils() {
		this.mode = InfoMode.NONE;
	}

	ModelElementTypeUtils(final InfoMode mode) {
		this.mode = mode;
	}

	/**
	 * Default for constants without an override. The NONE branch falls through to the final null.
	 */
	String describeChange(final Presentable presentable, final ModelElementDescriptorUtils utils, final Object prevState, final BiConsumer<ModelElementDescriptorUtils, Object> newStateSetter, final boolean newDescriptor) {
		switch (mode) {
		case NONE: {
			break;
		}
		case BY_BRIEF_INFO:{
			// Without a label these kinds have nothing to show, so nothing is computed or stored.
			if (!utils.showLabel) {
				return null;
			}
			final String info = briefInfoText(utils.getValue(presentable));
			if (!newDescriptor && Objects.equals(info, prevState)) {
				return null;
			}
			newStateSetter.accept(utils, info);
			return "info:" + info + "|";
		}
		case BY_OBJECT:{
			Object jobj;
			// A getter that throws is replaced by the text "info n/a", which is then reported and
			// stored like any other value.
			try {
				jobj = utils.getValue(presentable);
			} catch (Exception additionalInfoException) {
				jobj = "info n/a";
			}
			if (newDescriptor || !Objects.equals(jobj, prevState)) {
				String parts = "";
				if (utils.showLabel) {
					parts += "info:" + briefInfoText(jobj) + "|";
				}

				// The null flag is sent on a new descriptor, on the first call, or when the value
				// is null. A change between two non-null values with labels hidden therefore gives
				// null and stores nothing.
				if (newDescriptor || prevState == null || jobj == null ) {
					parts += "null:" + (jobj == null) + "|";
				}

				if (parts.length() == 0) {
					return null;
				} 
				newStateSetter.accept(utils, jobj);
				return parts;
			}
				
			break;
		}
		}
		return null;
	}
	
	private enum InfoMode {
		NONE,
		BY_OBJECT, 
		BY_BRIEF_INFO
	}
	
	/**
	 * Replaces every pipe, colon and newline with a space, because these characters delimit the
	 * segments. For example, "a:b|c" becomes "a b c". A null from Utilities.briefInfoOn is
	 * returned as null.
	 */
	private static String briefInfoText(final Object value) {
		final String info = Utilities.briefInfoOn(value);
		if (info == null) {
			return null;
		} else {
			return info.replaceAll("[\\|\\:\n]", " ");
		}
	}
}
