package com.miremex.ui;

import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.event.EventTriggerTypeEnum;
import com.miremex.objectmodel.elements.graphical.event.OMEvent;

import java.util.List;
import java.util.function.Consumer;

/**
 * Generates an agent type's rate and condition events as the engine runs them: an event by rate
 * occurs after exponentially distributed intervals at its rate (in model time units), taken anew
 * when the agent changes; an event by condition occurs once its condition holds (the agent's
 * changes and the engine's steps test it). Both start with the agent and run their action.
 */
class EventGenerator {

	private final if_ out;

	EventGenerator(if_ out) {
		this.out = out;
	}

	private static List<OMEvent> events(OMActiveObjectClass aoc, EventTriggerTypeEnum trigger) {
		return aoc.getEvents().stream().filter(e -> e.getTriggerType() == trigger).toList();
	}

	private static List<OMEvent> events(OMActiveObjectClass aoc) {
		return aoc.getEvents().stream().filter(e -> e.getTriggerType() != EventTriggerTypeEnum.timeout).toList();
	}

	/**
	 * @return the statements that call the given method of each rate and condition event
	 */
	String calls(OMActiveObjectClass aoc, String method) {
		StringBuilder code = new StringBuilder();
		events(aoc).forEach(e -> code.append(' ').append(e.getName()).append('.').append(method).append("();"));
		return code.toString();
	}

	/**
	 * Writes the events and the engine's hooks of each kind: their names, rates or conditions and
	 * actions.
	 */
	void write(OMActiveObjectClass aoc) {
		List<OMEvent> rates = events(aoc, EventTriggerTypeEnum.rate), conditions = events(aoc, EventTriggerTypeEnum.condition);
		rates.forEach(e -> out.line("\tpublic EventRate " + e.getName() + " = new EventRate(this);"));
		conditions.forEach(e -> out.line("\tpublic EventCondition " + e.getName() + " = new EventCondition(this);"));
		out.line("");
		if (!rates.isEmpty()) {
			hooks("EventRate", rates, "double evaluateRateOf", e -> out.text(StatechartGenerator.rate(e.getRate())));
		}
		if (!conditions.isEmpty()) {
			hooks("EventCondition", conditions, "boolean testConditionOf",
					e -> out.expression(e, "Condition", e.getCondition(), "false"));
		}
	}

	private void hooks(String type, List<OMEvent> events, String trigger, Consumer<OMEvent> value) {
		out.names(type, events.stream().map(OMEvent::getName).toList());
		out.line("\t@Override");
		out.line("\tpublic " + trigger + "(" + type + " e) {");
		for (OMEvent e : events) {
			out.text("\t\tif (e == " + e.getName() + ") return ");
			value.accept(e);
			out.line(";");
		}
		out.line("\t\treturn super." + trigger.substring(trigger.indexOf(' ') + 1) + "(e);");
		out.line("\t}");
		out.line("");
		out.line("\t@Override");
		out.line("\tpublic void executeActionOf(" + type + " e) {");
		for (OMEvent e : events) {
			out.line("\t\tif (e == " + e.getName() + ") {");
			out.field(e, "Action", e.getAction());
			out.line("\t\t\treturn;");
			out.line("\t\t}");
		}
		out.line("\t\tsuper.executeActionOf(e);");
		out.line("\t}");
		out.line("");
	}
}
