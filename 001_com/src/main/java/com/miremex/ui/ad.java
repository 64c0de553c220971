package com.miremex.ui;

import com.miremex.codegen.IModelGenerationContext;
import com.miremex.codegen.markup.ICodePlace;
import com.miremex.objectmodel.elements.AccessTypeEnum;
import com.miremex.objectmodel.elements.ICodeUnitValue;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.OMFunction;
import com.miremex.objectmodel.elements.graphical.ReturnModificatorEnum;
import com.miremex.objectmodel.elements.graphical.action.OMActionChart;
import com.miremex.objectmodel.elements.graphical.event.EventTimeoutModeEnum;
import com.miremex.objectmodel.elements.graphical.event.EventTriggerTypeEnum;
import com.miremex.objectmodel.elements.graphical.event.OMEvent;
import com.miremex.objectmodel.elements.graphical.variables.OMAuxVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.graphical.variables.OMPlainVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMStockVariable;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Generates the Java class of an agent type: a subclass of the engine's agent (or of the type it
 * extends) with its parameters, variables, system dynamics stocks and dynamic variables, functions
 * and action charts (as methods), events, statecharts, presentation, startup and destroy code and additional code. An
 * agent type with equations registers with the engine, which integrates its stocks (each by its expression) and
 * computes its dynamic variables (in the order the preprocessor gave them) at every step.
 */
public class ad extends if_ {

	private final ne actionCharts = new ne();

	private final StatechartGenerator statecharts = new StatechartGenerator(this);

	private final EventGenerator rateAndConditionEvents = new EventGenerator(this);

	private final PresentationCodeGenerator presentation = new PresentationCodeGenerator(this);

	public String j(OMActiveObjectClass aoc, List<ICodePlace> places, IModelGenerationContext context) {
		begin(aoc, places, aoc.getImportText());
		String name = aoc.getName();
		String superClass = aoc.getExtendsReference() != null ? aoc.getExtendsReference().getElementName() : AGENT_CLASS;
		String generics = aoc.isGeneric() ? aoc.getGenericParametersString() : null;
		String implementsText = aoc.getImplementsText();
		line("public class " + name + (generics != null && !generics.isBlank() ? "<" + generics + ">" : "")
				+ " extends " + superClass
				+ (implementsText != null && !implementsText.isBlank() ? " implements " + implementsText : "") + " {");
		line("");
		for (OMParameter p : aoc.getParameters()) {
			ICodeValue value = p.getDefaultValue();
			text("\tpublic " + p.getType() + " " + p.getName());
			if (value != null && !value.isEmpty()) {
				text(" = ");
				expression(p, "DefaultValue", value.getCode(), "");
			}
			line(";");
		}
		for (OMPlainVariable v : aoc.getPlainVariables()) {
			text("\t" + access(v.getAccessType()) + (v.isStaticVariable() ? "static " : "") + (v.isConstant() ? "final " : "")
					+ v.getType() + " " + v.getName());
			ICodeValue value = v.getInitialValue();
			if (value != null && !value.isEmpty()) {
				text(" = ");
				expression(v, "InitialValue", value.getCode(), "");
			}
			line(";");
		}
		for (OMStockVariable s : aoc.getStockVariables()) {
			text("\tpublic double " + s.getName() + " = ");
			expression(s, "InitialValue", s.getInitialValue(), "0");
			line(";");
		}
		List<OMAuxVariable> auxiliaries = context.getPreprocessedSDVariables(aoc).getAuxiliaryOrder();
		for (OMAuxVariable a : aoc.getAuxVariables()) {
			line("\tpublic double " + a.getName() + ";");
		}
		List<OMEvent> events = aoc.getEvents().stream().filter(e -> e.getTriggerType() == EventTriggerTypeEnum.timeout)
				.collect(Collectors.toList());
		for (OMEvent e : events) {
			line("\tpublic EventTimeout " + e.getName() + " = new EventTimeout(this);");
		}
		line("");
		line("\tpublic " + name + "(Engine engine, Agent owner, AgentList<?> ownerPopulation) {");
		line("\t\tsuper(engine, owner, ownerPopulation);");
		line("\t}");
		line("");
		line("\tpublic " + name + "() {");
		line("\t}");
		line("");
		List<OMStockVariable> stocks = aoc.getStockVariables();
		boolean equations = !auxiliaries.isEmpty() || !stocks.isEmpty();
		if (!auxiliaries.isEmpty()) {
			line("\t@Override");
			line("\tpublic void formulasExecute_xjal() {");
			for (OMAuxVariable a : auxiliaries) {
				text("\t\t" + a.getName() + " = ");
				expression(a, "Formula", a.getFormula(), "0");
				line(";");
			}
			line("\t}");
			line("");
		}
		if (!stocks.isEmpty()) {
			stocks(stocks);
		}
		if (!events.isEmpty()) {
			events(events);
		}
		statecharts.write(aoc);
		rateAndConditionEvents.write(aoc);
		presentation.write(aoc);
		String starts = events.stream().filter(e -> e.getMode() != EventTimeoutModeEnum.userControls)
				.map(e -> " " + e.getName() + ".start();").collect(Collectors.joining()) + statecharts.calls(aoc, "start")
				+ rateAndConditionEvents.calls(aoc, "start") + presentation.starts();
		if (!starts.isEmpty()) {
			method("@Override\n\tpublic void doStart()", "super.doStart();" + starts, aoc, null, null);
		}
		String changes = statecharts.calls(aoc, "onChange") + rateAndConditionEvents.calls(aoc, "onChange");
		if (!changes.isEmpty()) {
			method("@Override\n\tpublic void onChange()", "super.onChange();" + changes, aoc, null, null);
		}
		String creation = presentation.creation(aoc) + (equations ? " getEngine().registerAgentWithEquations(this);" : "");
		if (!creation.isEmpty()) {
			method("@Override\n\tpublic void doCreate()", "super.doCreate();" + creation, aoc, null, null);
		}
		method("@Override\n\tpublic void onStartup()", "super.onStartup();" + (auxiliaries.isEmpty() ? "" : " formulasExecute_xjal();"),
				aoc, "StartupCode", aoc.getStartupCode());
		method("@Override\n\tpublic void onDestroy()", (statecharts.calls(aoc, "onDestroy")
				+ rateAndConditionEvents.calls(aoc, "onDestroy") + " super.onDestroy();").trim()
				+ (equations ? " getEngine().unregisterAgentWithEquations(this);" : ""), aoc, "DestroyCode", aoc.getDestroyCode());
		for (OMFunction f : aoc.getFunctions()) {
			function(f);
		}
		for (OMActionChart c : aoc.getActionCharts()) {
			String returnType = c.getReturnModificator() == ReturnModificatorEnum.VOID || c.getReturnType() == null
					|| c.getReturnType().isBlank() ? "void" : c.getReturnType();
			String arguments = c.getArguments().stream().map(a -> a.getType() + " " + a.getName())
					.collect(Collectors.joining(", "));
			line("\t" + access(c.getAccess()) + (c.isStaticFunction() ? "static " : "") + returnType + " " + c.getName()
					+ "(" + arguments + ") {");
			String body = actionCharts.d(c, null, false, 2);
			line(body.startsWith(actionCharts.a) ? body.substring(actionCharts.a.length()) : body);
			line("\t}");
			line("");
		}
		field(aoc, "AdditionalCode", aoc.getAdditionalCode());
		return end();
	}

	/**
	 * Writes the timeout events: their names, modes, first occurrence (of a cyclic or one-time event), timeout
	 * (the recurrence of a cyclic event) and action.
	 */
	private void events(List<OMEvent> events) {
		line("\t@Override");
		line("\tpublic String getNameOf(EventTimeout e) {");
		for (OMEvent e : events) {
			line("\t\tif (e == " + e.getName() + ") return \"" + e.getName() + "\";");
		}
		line("\t\treturn super.getNameOf(e);");
		line("\t}");
		line("");
		line("\t@Override");
		line("\tpublic EventTimeout.Mode getModeOf(EventTimeout e) {");
		for (OMEvent e : events) {
			String mode = e.getMode() == EventTimeoutModeEnum.cyclic ? "EVENT_TIMEOUT_MODE_CYCLIC"
					: e.getMode() == EventTimeoutModeEnum.occuresOnce ? "EVENT_TIMEOUT_MODE_ONCE" : "EVENT_TIMEOUT_MODE_USER";
			line("\t\tif (e == " + e.getName() + ") return " + mode + ";");
		}
		line("\t\treturn super.getModeOf(e);");
		line("\t}");
		line("");
		line("\t@Override");
		line("\tpublic double getFirstOccurrenceTime(EventTimeout e) {");
		for (OMEvent e : events) {
			if (e.getMode() != EventTimeoutModeEnum.userControls && e.getTimeoutEventProperties() != null) {
				line("\t\tif (e == " + e.getName() + ") return " + modelTime(e.getTimeoutEventProperties().getOccurrenceTimeCode()) + ";");
			}
		}
		line("\t\treturn super.getFirstOccurrenceTime(e);");
		line("\t}");
		line("");
		line("\t@Override");
		line("\tpublic double evaluateTimeoutOf(EventTimeout e) {");
		for (OMEvent e : events) {
			ICodeUnitValue<?, ?> timeout = e.getMode() == EventTimeoutModeEnum.cyclic && e.getTimeoutEventProperties() != null
					? e.getTimeoutEventProperties().getRecurrenceCode() : e.getTimeout();
			line("\t\tif (e == " + e.getName() + ") return " + modelTime(timeout) + ";");
		}
		line("\t\treturn super.evaluateTimeoutOf(e);");
		line("\t}");
		line("");
		line("\t@Override");
		line("\tpublic void executeActionOf(EventTimeout e) {");
		for (OMEvent e : events) {
			line("\t\tif (e == " + e.getName() + ") {");
			field(e, "Action", e.getAction());
			line("\t\t\treturn;");
			line("\t\t}");
		}
		line("\t\tsuper.executeActionOf(e);");
		line("\t}");
		line("");
	}

	/**
	 * @return the code of a time in model time units: the value converted from its unit, 0 when empty
	 */
	static String modelTime(ICodeUnitValue<?, ?> time) {
		if (time == null || time.getCode() == null || time.getCode().isBlank()) {
			return "0";
		}
		return time.getUnit() != null ? "toModelTime(" + time.getCode() + ", TimeUnits." + ((Enum<?>) time.getUnit()).name() + ")"
				: "(" + time.getCode() + ")";
	}

	/**
	 * Writes the stocks' integration by the engine: the stocks are its phase vector and their
	 * equations (each stock's expression) its right part.
	 */
	private void stocks(List<OMStockVariable> stocks) {
		int n = stocks.size();
		line("\tprivate final SDIntegrationManager integrationManager_xjal = new SDIntegrationManager(" + n + ", 0, 0);");
		line("");
		line("\t@Override");
		line("\tpublic SDIntegrationManager getIntegrationManager_xjal() {");
		line("\t\treturn integrationManager_xjal;");
		line("\t}");
		line("");
		line("\t@Override");
		line("\tpublic int getDifferentialFlatEquationsCount_xjal() {");
		line("\t\treturn " + n + ";");
		line("\t}");
		line("");
		line("\t@Override");
		line("\tpublic void getPhaseVector_xjal(double[] restoreVars, int ind, double[] diffVars, int oldResDif) {");
		for (int i = 0; i < n; i++) {
			line("\t\trestoreVars[ind + " + i + "] = " + stocks.get(i).getName() + ";");
		}
		line("\t}");
		line("");
		line("\t@Override");
		line("\tpublic void putPhaseVector_xjal(double[] restoreVars, int ind, double[] diffVars, int oldResDif) {");
		for (int i = 0; i < n; i++) {
			line("\t\t" + stocks.get(i).getName() + " = restoreVars[ind + " + i + "];");
		}
		line("\t}");
		line("");
		line("\t@Override");
		line("\tpublic void getRightPart_xjal(double[] diffVars, int p, double[] rightParts, int oldResDif) {");
		for (int i = 0; i < n; i++) {
			text("\t\tdiffVars[p + " + i + "] = ");
			expression(stocks.get(i), "Expression", stocks.get(i).getExpression(), "0");
			line(";");
		}
		line("\t}");
		line("");
	}

	private void function(OMFunction f) {
		String returnType = f.getReturnModificator() == ReturnModificatorEnum.VOID || f.getReturnType() == null
				|| f.getReturnType().isBlank() ? "void" : f.getReturnType();
		String arguments = f.getArguments().stream().map(a -> a.getType() + " " + a.getName())
				.collect(Collectors.joining(", "));
		method(access(f.getAccess()) + (f.isStaticFunction() ? "static " : "") + returnType + " " + f.getName()
				+ "(" + arguments + ")", null, f, "Body", f.getBody());
	}

	/**
	 * @return the modifier of the access, with a trailing space; none for default access
	 */
	static String access(AccessTypeEnum access) {
		return access == null || access == AccessTypeEnum.defaultAccess ? "" : access + " ";
	}
}
