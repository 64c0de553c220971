package com.miremex.ui;

import com.miremex.objectmodel.elements.ICodeUnitValue;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.OMAgentLink;
import com.miremex.objectmodel.elements.graphical.statechart.HistoryStateTypeEnum;
import com.miremex.objectmodel.elements.graphical.statechart.MessageFilterTypeEnum;
import com.miremex.objectmodel.elements.graphical.statechart.OMAbstractStateChartElement;
import com.miremex.objectmodel.elements.graphical.statechart.OMBaseState;
import com.miremex.objectmodel.elements.graphical.statechart.OMBranch;
import com.miremex.objectmodel.elements.graphical.statechart.OMEntryPoint;
import com.miremex.objectmodel.elements.graphical.statechart.OMFinalState;
import com.miremex.objectmodel.elements.graphical.statechart.OMHistoryState;
import com.miremex.objectmodel.elements.graphical.statechart.OMInitialStatePointer;
import com.miremex.objectmodel.elements.graphical.statechart.OMState;
import com.miremex.objectmodel.elements.graphical.statechart.OMStatechart;
import com.miremex.objectmodel.elements.graphical.statechart.OMTransition;
import com.miremex.objectmodel.elements.graphical.statechart.TriggerEnum;
import com.miremex.objectmodel.elements.references.OMItemReference;
import com.miremex.objectmodel.elements.util.StateChartUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

/**
 * Generates the statecharts of an agent type as the engine runs them: for each statechart (named by
 * its entry point) an enum of its states, which knows each state's container, the engine's
 * statechart, and a transition of the engine's kind for each transition that leaves a state (by
 * timeout, rate, condition, message or the agent's arrival). Entering a state makes it the active
 * one (a simple state), runs its entry action and starts its transitions; a composite state then
 * enters its initial state, a branch takes the first of its transitions whose condition holds (its
 * default one last), a history state the state its composite last left. A transition exits its
 * source and the states around it that do not hold its target, innermost first (each runs its exit
 * action and cancels its transitions), runs its action and enters its target with the states around
 * it that are not active. Received messages go to the statecharts the agent's links name, the
 * agent's arrival to those with arrival transitions.
 */
class StatechartGenerator {

	private static final String[] TRANSITION_CLASSES = { "TransitionTimeout", "TransitionRate", "TransitionCondition",
			"TransitionMessage" };

	private static final Map<String, String> BOXES = Map.of("int", "Integer", "double", "Double", "boolean", "Boolean",
			"long", "Long", "char", "Character", "float", "Float", "short", "Short", "byte", "Byte");

	private final if_ out;

	StatechartGenerator(if_ out) {
		this.out = out;
	}

	/**
	 * @return the statecharts of the agent type that start somewhere
	 */
	private static List<OMStatechart> statecharts(OMActiveObjectClass aoc) {
		return aoc.getStatecharts().stream().filter(s -> s.getEntryPoint() != null && s.getEntryPoint().getTarget() != null)
				.toList();
	}

	/**
	 * @return the statements that call the given method of each statechart (start, onChange,
	 *         onDestroy)
	 */
	String calls(OMActiveObjectClass aoc, String method) {
		StringBuilder code = new StringBuilder();
		statecharts(aoc).forEach(s -> code.append(' ').append(s.getName()).append('.').append(method).append("();"));
		return code.toString();
	}

	/**
	 * Writes the statecharts' members: their states, statecharts and transitions, how states are
	 * entered and exited, and the engine's hooks for the statecharts and their transitions.
	 */
	void write(OMActiveObjectClass aoc) {
		List<OMStatechart> charts = statecharts(aoc);
		if (charts.isEmpty()) {
			return;
		}
		List<OMTransition> all = new ArrayList<>();
		for (OMStatechart chart : charts) {
			states(aoc, chart);
			List<OMTransition> triggered = sorted(chart.getTransitions(), OMTransition.class).stream()
					.filter(t -> t.getSource() instanceof OMState && t.getTarget() instanceof OMBaseState).toList();
			for (OMTransition t : triggered) {
				out.line("\tpublic " + engineClass(t) + " " + t.getName() + " = new " + engineClass(t) + "(this);");
			}
			all.addAll(triggered);
			out.line("");
			enterState(chart);
			exitState(chart);
		}
		statechartHooks(charts);
		for (String type : TRANSITION_CLASSES) {
			List<OMTransition> transitions = all.stream().filter(t -> engineClass(t).equals(type)).toList();
			if (!transitions.isEmpty()) {
				transitionHooks(type, transitions);
			}
		}
		messages(aoc, charts);
	}

	/**
	 * Writes the enum of the statechart's states, the statechart and the states' names in the agent.
	 */
	private void states(OMActiveObjectClass aoc, OMStatechart chart) {
		String sc = chart.getName(), type = type(chart);
		List<OMBaseState> states = sorted(chart.getAllTypeStates(), OMBaseState.class);
		out.line("\tpublic Statechart<" + type + "> " + sc + " = new Statechart<>(this, (short) " + capacity(chart) + ");");
		out.line("");
		out.line("\tpublic static enum " + type + " implements IStatechartState<" + aoc.getName() + ", " + type + "> {");
		for (int i = 0; i < states.size(); i++) {
			OMBaseState s = states.get(i);
			String end = i == states.size() - 1 ? ";" : ",";
			if (s.getParentState() == null) {
				out.line("\t\t" + s.getName() + end);
			} else {
				out.line("\t\t" + s.getName() + " {");
				out.line("\t\t\t@Override");
				out.line("\t\t\tpublic " + type + " getContainerState() {");
				out.line("\t\t\t\treturn " + s.getParentState().getName() + ";");
				out.line("\t\t\t}");
				out.line("\t\t}" + end);
			}
		}
		out.line("");
		cache(type, "Collection", "simpleStatesDeep", "getSimpleStatesDeep", "calculateAllSimpleStatesDeep");
		cache(type, "Set", "fullState", "getFullState", "calculateFullState");
		cache(type, "Set", "statesInside", "getStatesInside", "calculateStatesInside");
		out.line("\t\t@Override");
		out.line("\t\tpublic Statechart<" + type + "> getStatechart(" + aoc.getName() + " agent) {");
		out.line("\t\t\treturn agent." + sc + ";");
		out.line("\t\t}");
		out.line("\t}");
		out.line("");
		for (OMBaseState s : states) {
			out.line("\tpublic static final " + type + " " + s.getName() + " = " + type + "." + s.getName() + ";");
		}
		for (OMState s : sorted(chart.getStates(), OMState.class)) {
			if (hasHistory(s)) {
				out.line("\tprivate " + type + " " + history(s) + ";");
			}
		}
	}

	/** Writes a set of states that a state computes once. */
	private void cache(String type, String collection, String name, String getter, String calculate) {
		out.line("\t\tprivate " + collection + "<" + type + "> " + name + "_xjal;");
		out.line("");
		out.line("\t\t@Override");
		out.line("\t\tpublic " + collection + "<" + type + "> " + getter + "() {");
		out.line("\t\t\tif (" + name + "_xjal == null) {");
		out.line("\t\t\t\t" + name + "_xjal = " + calculate + "();");
		out.line("\t\t\t}");
		out.line("\t\t\treturn " + name + "_xjal;");
		out.line("\t\t}");
		out.line("");
	}

	/**
	 * Writes how each state of the statechart is entered: given whether a composite state goes on
	 * into its initial state.
	 */
	private void enterState(OMStatechart chart) {
		String sc = chart.getName(), type = type(chart);
		out.line("\tprivate void enterState(" + type + " state, boolean shouldEnterContainer) {");
		out.line("\t\tswitch (state) {");
		for (OMBaseState s : sorted(chart.getAllTypeStates(), OMBaseState.class)) {
			out.line("\t\tcase " + s.getName() + ":");
			out.line("\t\t\tlogToDBEnterState(" + sc + ", state);");
			if (s instanceof OMState state) {
				boolean composite = StateChartUtilities.isComposite(state);
				if (!composite) {
					out.line("\t\t\t" + sc + ".setActiveState_xjal(state);");
				}
				out.field(state, "EntryAction", state.getEntryAction());
				for (OMTransition t : outgoing(state)) {
					out.line("\t\t\t" + t.getName() + ".start();");
				}
				OMInitialStatePointer initial = StateChartUtilities.getInternalISP(state);
				if (composite && initial != null && initial.getTarget() instanceof OMBaseState target) {
					out.line("\t\t\tif (shouldEnterContainer) {");
					out.field(initial, "Action", initial.getAction());
					enter(type, target, ancestors(target, state), "\t\t\t\t");
					out.line("\t\t\t}");
				}
			} else if (s instanceof OMBranch branch) {
				out.field(branch, "Action", branch.getAction());
				branch(type, branch);
			} else if (s instanceof OMFinalState end) {
				out.line("\t\t\t" + sc + ".setActiveState_xjal(state);");
				out.field(end, "Action", end.getAction());
			} else if (s instanceof OMHistoryState h) {
				out.field(h, "Action", h.getAction());
				OMState composite = h.getParentState();
				OMInitialStatePointer initial = composite == null ? null : StateChartUtilities.getInternalISP(composite);
				if (composite != null) {
					String last = h.getType() == HistoryStateTypeEnum.deep ? history(composite)
							: "directChild_xjal(" + type + "." + composite.getName() + ", " + history(composite) + ")";
					out.line("\t\t\tif (" + history(composite) + " != null) {");
					out.line("\t\t\t\tenterStateInside(" + type + "." + composite.getName() + ", " + last + ", true);");
					if (initial != null && initial.getTarget() instanceof OMBaseState target) {
						out.line("\t\t\t} else {");
						out.field(initial, "Action", initial.getAction());
						enter(type, target, ancestors(target, composite), "\t\t\t\t");
					}
					out.line("\t\t\t}");
				}
			}
			out.line("\t\t\tbreak;");
		}
		out.line("\t\tdefault:");
		out.line("\t\t\tbreak;");
		out.line("\t\t}");
		out.line("\t}");
		out.line("");
		if (chart.getHistoryStates().isEmpty()) {
			return;
		}
		out.line("\tprivate void enterStateInside(" + type + " container, " + type + " state, boolean shouldEnterContainer) {");
		out.line("\t\tif (state.getContainerState() != container) {");
		out.line("\t\t\tenterStateInside(container, state.getContainerState(), false);");
		out.line("\t\t}");
		out.line("\t\tenterState(state, shouldEnterContainer);");
		out.line("\t}");
		out.line("");
		out.line("\tprivate " + type + " directChild_xjal(" + type + " container, " + type + " state) {");
		out.line("\t\twhile (state.getContainerState() != container) {");
		out.line("\t\t\tstate = state.getContainerState();");
		out.line("\t\t}");
		out.line("\t\treturn state;");
		out.line("\t}");
		out.line("");
	}

	/**
	 * Writes the choice of a branch: the first transition whose condition holds, else its default
	 * transition.
	 */
	private void branch(String type, OMBranch branch) {
		List<OMTransition> transitions = sorted(branch.getOutgoingConnections(), OMTransition.class).stream()
				.filter(t -> t.getTarget() instanceof OMBaseState).toList();
		String keyword = "if";
		for (OMTransition t : transitions) {
			if (!t.isDefaultTransition()) {
				out.text("\t\t\t" + keyword + " (");
				out.expression(t, "Condition", t.getCondition(), "true");
				out.line(") {");
				take(type, t, "null", "\t\t\t\t");
				keyword = "} else if";
			}
		}
		OMTransition otherwise = transitions.stream().filter(OMTransition::isDefaultTransition).findFirst().orElse(null);
		if (otherwise != null) {
			out.line(keyword.equals("if") ? "\t\t\t{" : "\t\t\t} else {");
			take(type, otherwise, "null", "\t\t\t\t");
		}
		if (!keyword.equals("if") || otherwise != null) {
			out.line("\t\t\t}");
		}
	}

	/**
	 * Writes how each state of the statechart is exited by a transition: given whether the states
	 * inside it exit first (a transition from the state itself) or have (the state is left as one
	 * around the transition's source). The firing transition is not cancelled: the engine has done so.
	 */
	private void exitState(OMStatechart chart) {
		String sc = chart.getName(), type = type(chart);
		out.line("\tprivate void exitState(" + type + " state, Transition transition, boolean shouldExitContainer) {");
		out.line("\t\tswitch (state) {");
		for (OMBaseState s : sorted(chart.getAllTypeStates(), OMBaseState.class)) {
			if (!(s instanceof OMState) && !(s instanceof OMFinalState)) {
				continue;
			}
			out.line("\t\tcase " + s.getName() + ":");
			if (s instanceof OMState state && StateChartUtilities.isComposite(state)) {
				if (hasHistory(state)) {
					out.line("\t\t\tif (" + sc + ".getActiveSimpleState() != null && state.containsState(" + sc
							+ ".getActiveSimpleState())) {");
					out.line("\t\t\t\t" + history(state) + " = " + sc + ".getActiveSimpleState();");
					out.line("\t\t\t}");
				}
				out.line("\t\t\tif (shouldExitContainer) {");
				out.line("\t\t\t\texitStatesUpTo(state);");
				out.line("\t\t\t}");
			}
			out.line("\t\t\tlogToDBExitState(" + sc + ", state);");
			out.line("\t\t\tlogToDB(" + sc + ", transition, state);");
			if (s instanceof OMState state) {
				out.field(state, "ExitAction", state.getExitAction());
				for (OMTransition t : outgoing(state)) {
					out.line("\t\t\tif (!shouldExitContainer || transition != " + t.getName() + ") {");
					out.line("\t\t\t\t" + t.getName() + ".cancel();");
					out.line("\t\t\t}");
				}
			}
			out.line("\t\t\tbreak;");
		}
		out.line("\t\tdefault:");
		out.line("\t\t\tbreak;");
		out.line("\t\t}");
		out.line("\t}");
		out.line("");
		out.line("\tprivate void exitStatesUpTo(" + type + " state) {");
		out.line("\t\t" + type + " current = " + sc + ".getActiveSimpleState();");
		out.line("\t\tif (current == null || !state.containsState(current)) {");
		out.line("\t\t\treturn;");
		out.line("\t\t}");
		out.line("\t\twhile (current != state) {");
		out.line("\t\t\texitState(current, null, false);");
		out.line("\t\t\tcurrent = current.getContainerState();");
		out.line("\t\t}");
		out.line("\t}");
		out.line("");
	}

	/**
	 * Writes what a transition does when taken: exits its source (a state) and the states around it
	 * that do not hold its target, runs its action and enters its target.
	 */
	private void take(String type, OMTransition t, String transition, String indent) {
		OMBaseState source = (OMBaseState) t.getSource(), target = (OMBaseState) t.getTarget();
		if (source instanceof OMState) {
			out.line(indent + "exitState(" + type + "." + source.getName() + ", " + transition + ", true);");
		}
		List<OMState> active = new ArrayList<>();
		for (OMState around = source.getParentState(); around != null; around = around.getParentState()) {
			if (holds(around, target)) {
				active.add(around);
			} else if (active.isEmpty()) {
				out.line(indent + "exitState(" + type + "." + around.getName() + ", " + transition + ", false);");
			}
		}
		out.field(t, "Action", t.getAction());
		OMState innermost = active.isEmpty() ? null : active.get(0);
		enter(type, target, ancestors(target, innermost), indent);
	}

	/**
	 * Writes the entry into a state: the given states around it (outermost first) without their
	 * initial states, then the state itself.
	 */
	private void enter(String type, OMBaseState target, List<OMState> around, String indent) {
		for (OMState s : around) {
			out.line(indent + "enterState(" + type + "." + s.getName() + ", false);");
		}
		out.line(indent + "enterState(" + type + "." + target.getName() + ", true);");
	}

	/**
	 * @return the states around the element inside the given one (or all, for none), outermost first
	 */
	private static List<OMState> ancestors(OMAbstractStateChartElement element, OMState inside) {
		List<OMState> result = new ArrayList<>();
		for (OMState s = element.getParentState(); s != null && s != inside; s = s.getParentState()) {
			result.add(0, s);
		}
		return result;
	}

	/**
	 * @return whether the element lies inside the state, at any depth
	 */
	private static boolean holds(OMState state, OMAbstractStateChartElement element) {
		for (OMState s = element.getParentState(); s != null; s = s.getParentState()) {
			if (s == state) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Writes the engine's hooks of the statecharts: their names, ids and start (the entry point's
	 * action and the entry into its target).
	 */
	private void statechartHooks(List<OMStatechart> charts) {
		out.names("Statechart<?>", charts.stream().map(OMStatechart::getName).toList());
		out.line("\t@Override");
		out.line("\tpublic int getIdOf(Statechart<?> s) {");
		for (int i = 0; i < charts.size(); i++) {
			out.line("\t\tif (s == " + charts.get(i).getName() + ") return " + i + ";");
		}
		out.line("\t\treturn super.getIdOf(s);");
		out.line("\t}");
		out.line("");
		out.line("\t@Override");
		out.line("\tpublic void executeActionOf(Statechart<?> s) {");
		for (OMStatechart chart : charts) {
			OMEntryPoint entry = chart.getEntryPoint();
			out.line("\t\tif (s == " + chart.getName() + ") {");
			out.field(entry, "Action", entry.getAction());
			enter(type(chart), (OMBaseState) entry.getTarget(), ancestors((OMBaseState) entry.getTarget(), null), "\t\t\t");
			out.line("\t\t\treturn;");
			out.line("\t\t}");
		}
		out.line("\t\tsuper.executeActionOf(s);");
		out.line("\t}");
		out.line("");
	}

	/**
	 * Writes the engine's hooks of the transitions of one engine class: names, statecharts, guards,
	 * triggers (timeout, rate, condition, message) and what each does when taken.
	 */
	private void transitionHooks(String type, List<OMTransition> transitions) {
		boolean message = type.equals("TransitionMessage");
		out.names(type, transitions.stream().map(OMTransition::getName).toList());
		out.line("\t@Override");
		out.line("\tpublic Statechart getStatechartOf(" + type + " t) {");
		transitions.forEach(t -> out.line("\t\tif (t == " + t.getName() + ") return " + t.getStatechart().getName() + ";"));
		out.line("\t\treturn super.getStatechartOf(t);");
		out.line("\t}");
		out.line("");
		if (transitions.stream().anyMatch(t -> !blank(t.getGuard()))) {
			out.line("\t@Override");
			out.line("\tpublic boolean testGuardOf(" + type + " t) {");
			for (OMTransition t : transitions) {
				if (!blank(t.getGuard())) {
					out.text("\t\tif (t == " + t.getName() + ") return ");
					out.expression(t, "Guard", t.getGuard(), "true");
					out.line(";");
				}
			}
			out.line("\t\treturn super.testGuardOf(t);");
			out.line("\t}");
			out.line("");
		}
		switch (type) {
		case "TransitionTimeout" -> trigger("double evaluateTimeoutOf(TransitionTimeout t)", transitions,
				t -> out.text(AgentTypeGenerator.modelTime(t.getTimeout())));
		case "TransitionRate" -> trigger("double evaluateRateOf(TransitionRate t)", transitions, t -> out.text(rate(t.getRate())));
		case "TransitionCondition" -> trigger("boolean testConditionOf(TransitionCondition t)", transitions,
				t -> out.expression(t, "Condition", t.getCondition(), "false"));
		default -> testMessage(transitions);
		}
		out.line("\t@Override");
		out.line("\tpublic void executeActionOf(" + type + (message ? " t, Object _msg) {" : " t) {"));
		for (OMTransition t : transitions) {
			out.line("\t\tif (t == " + t.getName() + ") {");
			if (message && t.getTrigger() == TriggerEnum.message) {
				String messageType = messageType(t);
				out.line("\t\t\t" + messageType + " msg = (" + box(messageType) + ") _msg;");
			}
			take(type(t.getStatechart()), t, "t", "\t\t\t");
			out.line("\t\t\treturn;");
			out.line("\t\t}");
		}
		out.line(message ? "\t\tsuper.executeActionOf(t, _msg);" : "\t\tsuper.executeActionOf(t);");
		out.line("\t}");
		out.line("");
	}

	private void trigger(String signature, List<OMTransition> transitions, Consumer<OMTransition> value) {
		out.line("\t@Override");
		out.line("\tpublic " + signature + " {");
		for (OMTransition t : transitions) {
			out.text("\t\tif (t == " + t.getName() + ") return ");
			value.accept(t);
			out.line(";");
		}
		out.line("\t\treturn super." + signature.substring(signature.indexOf(' ') + 1, signature.indexOf('(')) + "(t);");
		out.line("\t}");
		out.line("");
	}

	/**
	 * Writes which messages a message transition takes: those of its type, all or those equal to its
	 * value or satisfying its condition; an arrival transition takes the agent's arrival.
	 */
	private void testMessage(List<OMTransition> transitions) {
		out.line("\t@Override");
		out.line("\tpublic boolean testMessageOf(TransitionMessage t, Object _msg) {");
		for (OMTransition t : transitions) {
			out.line("\t\tif (t == " + t.getName() + ") {");
			if (t.getTrigger() == TriggerEnum.arrival) {
				out.line("\t\t\treturn _msg == _ARRIVAL_message_xjal;");
			} else {
				String messageType = messageType(t);
				out.line("\t\t\tif (_msg == _ARRIVAL_message_xjal || !(_msg instanceof " + box(messageType).replaceAll("<.*>", "")
						+ ")) return false;");
				if (t.getFilterType() == MessageFilterTypeEnum.unconditionally) {
					out.line("\t\t\treturn true;");
				} else {
					out.line("\t\t\t" + messageType + " msg = (" + box(messageType) + ") _msg;");
					if (t.getFilterType() == MessageFilterTypeEnum.equalsTo) {
						out.text(BOXES.containsKey(messageType) ? "\t\t\treturn msg == (" : "\t\t\treturn msg.equals(");
						out.expression(t, "EqualsExpression", t.getEqualsExpression(), "null");
						out.line(");");
					} else {
						out.text("\t\t\treturn ");
						out.expression(t, "SatisfiesExpression", t.getSatisfiesExpression(), "true");
						out.line(";");
					}
				}
			}
			out.line("\t\t}");
		}
		out.line("\t\treturn super.testMessageOf(t, _msg);");
		out.line("\t}");
		out.line("");
	}

	/**
	 * Writes the delivery of received messages to the statecharts the agent's links name.
	 */
	private void messages(OMActiveObjectClass aoc, List<OMStatechart> charts) {
		Set<String> receiving = new LinkedHashSet<>();
		List<OMAgentLink> links = new ArrayList<>(aoc.getAgentLinks());
		if (aoc.getAgentLink() != null) {
			links.add(aoc.getAgentLink());
		}
		for (OMAgentLink link : links) {
			for (OMItemReference<OMEntryPoint> ref : link.getStatechartRefs()) {
				charts.stream().filter(c -> c.getEntryPoint() == ref.getElement()).forEach(c -> receiving.add(c.getName()));
			}
		}
		if (!receiving.isEmpty()) {
			out.line("\t@Override");
			out.line("\tpublic void onReceive(Object message, Agent sender) {");
			out.line("\t\tsuper.onReceive(message, sender);");
			receiving.forEach(sc -> out.line("\t\t" + sc + ".fireEvent(message);"));
			out.line("\t}");
			out.line("");
		}
	}

	/**
	 * @return the statements that take the agent's arrival to the statecharts with arrival
	 *         transitions, which the agent's arrival hook calls
	 */
	String arrivals(OMActiveObjectClass aoc) {
		return statecharts(aoc).stream().filter(c -> sorted(c.getTransitions(), OMTransition.class).stream().anyMatch(t -> t.getTrigger() == TriggerEnum.arrival
				&& t.getSource() instanceof OMState && t.getTarget() instanceof OMBaseState))
				.map(c -> " " + c.getName() + ".fireEvent(_ARRIVAL_message_xjal);").collect(Collectors.joining());
	}

	private static String engineClass(OMTransition t) {
		return switch (t.getTrigger()) {
		case timeout -> "TransitionTimeout";
		case rate -> "TransitionRate";
		case condition -> "TransitionCondition";
		default -> "TransitionMessage";
		};
	}

	/**
	 * @return the code of a rate in model time units: the value converted from its unit, 0 when empty
	 */
	static String rate(ICodeUnitValue<?, ?> rate) {
		if (rate == null || rate.getCode() == null || rate.getCode().isBlank()) {
			return "0";
		}
		return rate.getUnit() != null ? "toModelRate(" + rate.getCode() + ", RateUnits." + ((Enum<?>) rate.getUnit()).name() + ")"
				: "(" + rate.getCode() + ")";
	}

	private static String messageType(OMTransition t) {
		return blank(t.getMessageType()) ? "Object" : t.getMessageType().trim();
	}

	private static boolean blank(String code) {
		return code == null || code.isBlank();
	}

	static String box(String type) {
		return BOXES.getOrDefault(type, type);
	}

	private static String type(OMStatechart chart) {
		return chart.getName() + "_state";
	}

	private static String history(OMState composite) {
		return "_" + composite.getName() + "_history_xjal";
	}

	private static boolean hasHistory(OMState state) {
		return StateChartUtilities.getShallowHistoryState(state) != null || StateChartUtilities.getDeepHistoryState(state) != null;
	}

	/**
	 * @return the transitions that leave the state, each an engine transition of the agent
	 */
	private static List<OMTransition> outgoing(OMState state) {
		return sorted(state.getOutgoingConnections(), OMTransition.class).stream().filter(t -> t.getTarget() instanceof OMBaseState)
				.toList();
	}

	/**
	 * @return the statechart's transitions that may be active at once: the most that leave one state
	 *         and the states around it
	 */
	private static int capacity(OMStatechart chart) {
		int capacity = 1;
		for (OMState s : chart.getStates()) {
			int count = 0;
			for (OMState around = s; around != null; around = around.getParentState()) {
				count += outgoing(around).size();
			}
			capacity = Math.max(capacity, count);
		}
		return capacity;
	}

	/**
	 * @return the elements of the given kind in the order they were made
	 */
	private static <T extends OMAbstractStateChartElement> List<T> sorted(Collection<?> elements, Class<T> kind) {
		List<T> result = new ArrayList<>();
		for (Object e : elements) {
			if (kind.isInstance(e)) {
				result.add(kind.cast(e));
			}
		}
		result.sort(Comparator.comparingLong(OMAbstractStateChartElement::getId));
		return result;
	}
}
