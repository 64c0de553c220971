package com.miremex.ui;

import com.miremex.codegen.CommonCodegenUtils;
import com.miremex.codegen.IModelGenerationContext;
import com.miremex.codegen.markup.ICodePlace;
import com.miremex.database.generation.CodegenSqlGenerator;
import com.miremex.objectmodel.elements.AccessTypeEnum;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.ICodeUnitValue;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMEnvironmentProperties;
import com.miremex.objectmodel.elements.OMParamValue;
import com.miremex.objectmodel.elements.agents.LayoutTypeEnum;
import com.miremex.objectmodel.elements.agents.NeigborhoodTypeEnum;
import com.miremex.objectmodel.elements.agents.SpaceTypeEnum;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseColumn;
import com.miremex.objectmodel.elements.database.OMDatabaseTableQuery;
import com.miremex.objectmodel.elements.graphical.AgentInitialLocationEnum;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectInitializationType;
import com.miremex.objectmodel.elements.graphical.InitializationDatabaseType;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.OMFunction;
import com.miremex.objectmodel.elements.graphical.OMGenericParameter;
import com.miremex.objectmodel.elements.graphical.OMGenericParameterSubstitute;
import com.miremex.objectmodel.elements.graphical.OMStatisticsItem;
import com.miremex.objectmodel.elements.graphical.ReturnModificatorEnum;
import com.miremex.objectmodel.elements.graphical.StatisticsTypeEnum;
import com.miremex.objectmodel.elements.graphical.action.OMActionChart;
import com.miremex.objectmodel.elements.graphical.connections.OMConnector;
import com.miremex.objectmodel.elements.graphical.connections.OMEmbeddedConnectableReference;
import com.miremex.objectmodel.elements.graphical.connections.OMFlow;
import com.miremex.objectmodel.elements.graphical.event.EventTimeoutModeEnum;
import com.miremex.objectmodel.elements.graphical.event.EventTriggerTypeEnum;
import com.miremex.objectmodel.elements.graphical.event.OMEvent;
import com.miremex.objectmodel.elements.graphical.variables.EquationStyleEnum;
import com.miremex.objectmodel.elements.graphical.variables.ModificatorEnum;
import com.miremex.objectmodel.elements.graphical.variables.OMAbstractFormulaVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMAuxVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.graphical.variables.OMPlainVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMStockVariable;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.elements.references.OMClassReference;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.units.SpeedUnits;
import com.miremex.objectmodel.elements.units.UnitType;
import com.miremex.util.SDUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.javatuples.Pair;

/**
 * Generates the Java class of an agent type: a subclass of the engine's agent (or of the type it
 * extends) with its parameters, variables, system dynamics stocks, flows and dynamic variables, functions
 * and action charts (as methods), events, statecharts, embedded objects and populations (and the space of those that
 * live in it), analysis data and outputs,
 * presentation, startup and
 * destroy code and additional code. An
 * agent type with equations registers with the engine, which integrates its stocks (each by its expression) and
 * computes its dynamic variables (in the order the preprocessor gave them) at every step.
 */
public class AgentTypeGenerator extends if_ {

	private final ActionChartStatementGenerator actionCharts = new ActionChartStatementGenerator();

	private final StatechartGenerator statecharts = new StatechartGenerator(this);

	private final EventGenerator rateAndConditionEvents = new EventGenerator(this);

	private final PresentationCodeGenerator presentation = new PresentationCodeGenerator(this);

	private final AgentElementsGenerator agentElements = new AgentElementsGenerator(this);

	private final AnalysisDataGenerator analysisData = new AnalysisDataGenerator(this);

	private final AgentPropertiesGenerator agentProperties = new AgentPropertiesGenerator(this, statecharts);

	public String generate(OMActiveObjectClass aoc, List<ICodePlace> places, IModelGenerationContext context) {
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
		List<OMAbstractFormulaVariable> auxiliaries = context.getPreprocessedSDVariables(aoc).getAuxiliaryOrder();
		for (OMAuxVariable a : aoc.getAuxVariables()) {
			line("\tpublic double " + a.getName() + ";");
		}
		for (OMFlow f : aoc.getFlows()) {
			line("\tpublic double " + f.getName() + ";");
		}
		List<OMEvent> events = aoc.getEvents().stream().filter(e -> e.getTriggerType() == EventTriggerTypeEnum.timeout)
				.collect(Collectors.toList());
		for (OMEvent e : events) {
			line("\tpublic EventTimeout " + e.getName() + " = new EventTimeout(this);");
		}
		List<OMEmbeddedObject> embedded = aoc.<OMEmbeddedObject>getEmbeddedObjects().stream()
				.filter(e -> !e.isExcludeFromBuild()).collect(Collectors.toList());
		for (OMEmbeddedObject e : embedded) {
			String list = CommonCodegenUtils.getGeneratedReplicatedEOCustomClassName(e);
			line("\tpublic " + (e.isReplicatedFlag() ? list : type(e)) + " " + e.getName()
					+ (e.isReplicatedFlag() ? " = new " + list + "(this);" : ";"));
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
			for (OMAbstractFormulaVariable a : auxiliaries) {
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
		if (!embedded.isEmpty()) {
			embeddedObjects(aoc, embedded);
		}
		statecharts.write(aoc);
		rateAndConditionEvents.write(aoc);
		analysisData.write(aoc);
		presentation.write(aoc, context);
		agentElements.write(aoc);
		agentProperties.write(aoc);
		String starts = events.stream().filter(e -> e.getMode() != EventTimeoutModeEnum.userControls)
				.map(e -> " " + e.getName() + ".start();").collect(Collectors.joining()) + statecharts.calls(aoc, "start")
				+ rateAndConditionEvents.calls(aoc, "start") + analysisData.starts(aoc) + presentation.starts()
				+ (embedded.isEmpty() ? "" : " startEmbeddedObjects_xjal();") + agentProperties.starts(aoc);
		if (!starts.isEmpty()) {
			method("@Override\n\tpublic void doStart()", "super.doStart();" + starts, aoc, null, null);
		}
		String changes = statecharts.calls(aoc, "onChange") + rateAndConditionEvents.calls(aoc, "onChange");
		if (!changes.isEmpty()) {
			method("@Override\n\tpublic void onChange()", "super.onChange();" + changes, aoc, null, null);
		}
		boolean space = embedded.stream().anyMatch(ModelUtilities::isInSpace);
		String creation = presentation.creation(aoc) + (space ? environment(aoc) : "")
				+ (embedded.isEmpty() ? "" : " createEmbeddedObjects_xjal();" + presentation.links())
				+ (!space ? "" : ModelUtilities.getGISMap(aoc) == null && embedded.stream().anyMatch(AgentTypeGenerator::placedByLayout)
						? " applyLayout(); applyNetwork();" : " applyNetwork();")
				+ agentElements.creation(aoc) + agentProperties.creation(aoc)
				+ (equations ? " getEngine().registerAgentWithEquations(this);" : "");
		if (!creation.isEmpty()) {
			method("@Override\n\tpublic void doCreate()", "super.doCreate();" + creation, aoc, null, null);
		}
		method("@Override\n\tpublic void onStartup()", "super.onStartup();" + (auxiliaries.isEmpty() ? "" : " formulasExecute_xjal();")
				+ agentElements.startup(aoc),
				aoc, "StartupCode", aoc.getStartupCode());
		method("@Override\n\tpublic void onDestroy()", (agentElements.destroy(aoc) + statecharts.calls(aoc, "onDestroy")
				+ rateAndConditionEvents.calls(aoc, "onDestroy") + " super.onDestroy();").trim()
				+ (equations ? " getEngine().unregisterAgentWithEquations(this);" : ""), aoc, "DestroyCode", aoc.getDestroyCode());
		for (OMParameter p : aoc.getParameters()) {
			if (unit(p) != null) {
				unitsOf(p, unit(p), "\t", false);
				line("");
			}
		}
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
			String body = actionCharts.generate(c, null, false, 2);
			line(body.startsWith(actionCharts.lineStart) ? body.substring(actionCharts.lineStart.length()) : body);
			line("\t}");
			line("");
		}
		field(aoc, "AdditionalCode", aoc.getAdditionalCode());
		return end();
	}

	/**
	 * @return the statements that set up the space of the agent type, where the agents it holds in
	 *         it live, as its environment properties give it: the space of its GIS map, else a
	 *         discrete space of its rows and columns of cells (its width and height shared among
	 *         them) and neighborhood, else a continuous space of its width, height and z height; the
	 *         network and, but on a map, the layout that are applied once its agents are made
	 */
	private static String environment(OMActiveObjectClass aoc) {
		OMEnvironmentProperties p = aoc.getEnvironmentProperties();
		String rows = p.getRowsCountCode(), columns = p.getColumnsCountCode(), perAgent = p.getConnectionsPerAgentCode();
		String space = ModelUtilities.getGISMap(aoc) != null ? ModelUtilities.getGISMap(aoc).getName()
				: p.getSpaceType() == SpaceTypeEnum.DISCRETE ? "(" + p.getWidthCode() + ") / (double) (" + columns + "), (" + p.getHeightCode()
						+ ") / (double) (" + rows + "), " + rows + ", " + columns + ", NEIGHBORHOOD_"
						+ (p.getNeigborhoodType() == NeigborhoodTypeEnum.EUCLIDIAN ? "EUCLIDEAN" : "MOORE")
				: p.getWidthCode() + ", " + p.getHeightCode() + ", " + p.getZHeightCode();
		String network = switch (p.getNetworkType()) {
			case RANDOM -> "Random(" + perAgent + ")";
			case DISTANCE_BASED -> "AllInRange(" + p.getConnectionsRangeCode() + ")";
			case RING_LATTICE -> "RingLattice(" + perAgent + ")";
			case SMALL_WORLD -> "SmallWorld(" + perAgent + ", " + p.getNeighborLinkFractionCode() + ")";
			case SCALE_FREE -> "ScaleFree(" + p.getMCode() + ")";
			default -> "UserDefined()";
		};
		return " setupSpace(" + space + "); setNetwork" + network + ";" + (ModelUtilities.getGISMap(aoc) != null ? ""
				: " setLayoutType(LAYOUT_" + (p.getLayoutType() == LayoutTypeEnum.USER_DEF ? "USER_DEFINED" : p.getLayoutType().name()) + ");");
	}

	/**
	 * Writes the timeout events: their names, modes, first occurrence (of a cyclic or one-time event), timeout
	 * (the recurrence of a cyclic event) and action. The agent's start starts all but the
	 * user-controlled ones.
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
	 * equations its right part: a stock's expression, or, in the classic style, its inflows less
	 * its outflows.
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
			OMStockVariable s = stocks.get(i);
			text("\t\tdiffVars[p + " + i + "] = ");
			if (s.getEquationStyle() == EquationStyleEnum.classic) {
				String inflowsLessOutflows = SDUtils.getClassicCaseExpression(s);
				text(inflowsLessOutflows.isEmpty() ? "0" : inflowsLessOutflows);
			} else {
				expression(s, "Expression", s.getExpression(), "0");
			}
			line(";");
		}
		line("\t}");
		line("");
	}

	/**
	 * Writes the embedded objects: each single object is made when the agent is created, as an
	 * anonymous subclass of its type whose code-valued parameters call the code the object gives
	 * them (a method of this agent, where the code sees this agent and the object as {@code self}),
	 * with the values it gives its other parameters, and then created; the connections between
	 * their ports follow. A population is an agent list with its factories: its agents are made,
	 * set up (their parameter values may read their {@code index}) and created the same way, as
	 * many as its initial number; {@code add_} adds one at run time. All are started with the agent
	 * and named for the engine, which finishes their creation and startup before the agent's own.
	 */
	private void embeddedObjects(OMActiveObjectClass aoc, List<OMEmbeddedObject> embedded) {
		for (OMEmbeddedObject e : embedded) {
			String type = type(e);
			if (e.isReplicatedFlag()) {
				population(e, type);
			}
			factory(e, e.getName(), "getEngine(), this, " + (e.isReplicatedFlag() ? e.getName() : "null"));
		}
		line("\tprivate void createEmbeddedObjects_xjal() {");
		for (OMEmbeddedObject e : embedded) {
			String n = e.getName();
			if (!e.isReplicatedFlag()) {
				line("\t\t" + n + " = instantiate_" + n + "_xjal();");
				line("\t\tsetupParameters_" + n + "_xjal(" + n + ", null);");
				line("\t\t" + n + ".createAsEmbedded();");
			} else if (e.getInitializationType() == EmbeddedObjectInitializationType.SPECIFIED_NUMBER
					&& ModelUtilities.isReplicated(e)) {
				text("\t\tfor (int _i_xjal = 0, _n_xjal = ");
				expression(e, "ReplicationCode", e.getReplicationCode().getCode(), "0");
				line("; _i_xjal < _n_xjal; _i_xjal++) {");
				line("\t\t\tsetupParameters_" + n + "_xjal(instantiate_" + n + "_xjal(_i_xjal), _i_xjal, null);");
				line("\t\t\t" + n + ".get(_i_xjal).createAsEmbedded();");
				line("\t\t}");
			} else if (fromDatabase(e) && e.getInitializationDatabaseType() == InitializationDatabaseType.CHOOSE_RANDOMLY_BASED_ON_WEIGHT_COLUMN
					&& e.getQuantityColumn() != null) {
				populationChosenByWeight(e);
			} else if (fromDatabase(e)) {
				populationFromDatabase(e);
			}
		}
		for (OMConnector c : aoc.getConnectors()) {
			if (!c.isExcludeFromBuild() && c.getSource() instanceof OMEmbeddedConnectableReference<?> from
					&& c.getTarget() instanceof OMEmbeddedConnectableReference<?> to && embedded.contains(from.getEmbeddedObject())
					&& embedded.contains(to.getEmbeddedObject())) {
				line("\t\t" + from.getEmbeddedObject().getName() + "." + from.getItemName() + ".connect("
						+ to.getEmbeddedObject().getName() + "." + to.getItemName() + ");");
			}
		}
		line("\t}");
		line("");
		line("\tprivate void startEmbeddedObjects_xjal() {");
		for (OMEmbeddedObject e : embedded) {
			line(e.isReplicatedFlag() ? "\t\tfor (Agent _a_xjal : " + e.getName() + ") _a_xjal.startAsEmbedded();"
					: "\t\t" + e.getName() + ".startAsEmbedded();");
		}
		line("\t}");
		line("");
		line("\t@Override");
		line("\tpublic List<Object> getEmbeddedObjects() {");
		line("\t\tList<Object> _list_xjal = super.getEmbeddedObjects();");
		line("\t\tif (_list_xjal == null) _list_xjal = new ArrayList<>();");
		for (OMEmbeddedObject e : embedded) {
			line("\t\t_list_xjal.add(" + e.getName() + ");");
		}
		line("\t\treturn _list_xjal;");
		line("\t}");
		line("");
		for (String kind : new String[] { "Agent", "AgentList<?>" }) {
			if (embedded.stream().noneMatch(e -> e.isReplicatedFlag() == kind.startsWith("AgentList"))) {
				continue;
			}
			line("\t@Override");
			line("\tpublic String getNameOf(" + kind + " _e_xjal) {");
			for (OMEmbeddedObject e : embedded) {
				if (e.isReplicatedFlag() == kind.startsWith("AgentList")) {
					line("\t\tif (_e_xjal == " + e.getName() + ") return \"" + e.getName() + "\";");
				}
			}
			line("\t\treturn super.getNameOf(_e_xjal);");
			line("\t}");
			line("");
		}
	}

	/**
	 * Writes the factory of an object of an agent type (an embedded object, a population's agent or
	 * the controller of library markup), {@code instantiate_<name>_xjal}: an anonymous subclass of
	 * its type, made with the given constructor arguments, whose code-valued parameters call the code
	 * the object gives them and whose creation, in its owner's space, sets the initial speed it gives
	 * after its type's own; and {@code setupParameters_<name>_xjal}, which gives its other
	 * parameters their default values and then the values the object gives, and an agent in its owner's
	 * space its initial location.
	 */
	void factory(OMEmbeddedObject e, String n, String constructorArguments) {
		String type = type(e), index = e.isReplicatedFlag() ? "int index" : "";
		line("\tprotected " + type + " instantiate_" + n + "_xjal(" + index + ") {");
		List<OMParamValue> values = e.getParamValues().stream()
				.filter(v -> v.getParameter() != null && v.getValue() != null && !v.getValue().isEmpty())
				.collect(Collectors.toList());
		ICodeUnitValue<?, SpeedUnits> speed = e.getInitialSpeedCode();
		boolean initialSpeed = ModelUtilities.isInSpace(e) && speed != null && speed.getUnit() != null && speed.getCode() != null
				&& !speed.getCode().isBlank();
		boolean hooks = initialSpeed || values.stream().anyMatch(v -> ModelUtilities.isMethod(v.getParameter()) || unit(v) != null);
		line("\t\t" + type + " _result_xjal = new " + type + "(" + constructorArguments + ")" + (hooks ? " {" : ";"));
		for (OMParamValue v : values) {
			OMParameter p = v.getParameter();
			if (ModelUtilities.isMethod(p)) {
				String returnType = p.getModificator() == ModificatorEnum.ACTION ? "void" : substitute(e, p.getType());
				String call = "_" + n + "_" + p.getName() + "_xjal(this" + p.getArguments().stream()
						.map(a -> ", " + a.getName()).collect(Collectors.joining()) + ");";
				line("\t\t\t@Override");
				line("\t\t\tpublic " + returnType + " " + p.getName() + "(" + arguments(e, p, "") + ") {");
				line("\t\t\t\t" + ("void".equals(returnType) ? "" : "return ") + call);
				line("\t\t\t}");
			}
			if (unit(v) != null) {
				unitsOf(p, unit(v), "\t\t\t", true);
			}
		}
		if (initialSpeed) {
			line("\t\t\t@Override");
			line("\t\t\tpublic void doCreate() {");
			line("\t\t\t\tsuper.doCreate();");
			line("\t\t\t\tfinal " + type + " self = this;");
			text("\t\t\t\tself.setSpeed(");
			expression(e, "Initial Speed", speed.getCode(), "0");
			line(", SpeedUnits." + speed.getUnit().name() + ");");
			line("\t\t\t}");
		}
		if (hooks) {
			line("\t\t};");
		}
		if (ModelUtilities.isInSpace(e)) {
			line("\t\t_result_xjal.setSpace(this);");
		}
		if (e.isReplicatedFlag()) {
			line("\t\t" + n + "._add(_result_xjal);");
		}
		line("\t\treturn _result_xjal;");
		line("\t}");
		line("");
		line("\tprivate void setupParameters_" + n + "_xjal(final " + type + " self" + (index.isEmpty() ? "" : ", " + index)
				+ ", TableInput _t) {");
		line("\t\tself.setParametersToDefaultValues();");
		for (OMParamValue v : values) {
			if (!ModelUtilities.isMethod(v.getParameter())) {
				text("\t\tself." + v.getParameter().getName() + " = ");
				expression(v, "Value", v.getValue().getCode(), "");
				line(";");
			}
		}
		if (fromDatabase(e)) {
			columnValues(e);
		}
		initialLocation(e);
		line("\t}");
		line("");
		for (OMParamValue v : values) {
			OMParameter p = v.getParameter();
			if (ModelUtilities.isMethod(p)) {
				boolean action = p.getModificator() == ModificatorEnum.ACTION;
				line("\tprivate " + (action ? "void" : substitute(e, p.getType())) + " _" + n + "_" + p.getName() + "_xjal(final "
						+ type + " self" + arguments(e, p, ", ") + ") {");
				if (action) {
					field(v, "Value", v.getValue().getCode());
				} else {
					text("\t\treturn ");
					expression(v, "Value", v.getValue().getCode(), "");
					line(";");
				}
				line("\t}");
				line("");
			}
		}
	}

	/**
	 * @return whether the object lives in its owner's space and its agent type lets the
	 *         environment's layout place its agents
	 */
	private static boolean placedByLayout(OMEmbeddedObject e) {
		OMActiveObjectClass type = e.getAocReference().getElement();
		return ModelUtilities.isInSpace(e) && type != null && type.getAgentProperties().isEnvironmentDefinesInitialLocation();
	}

	/**
	 * Writes where an agent of an object that lives in its owner's space starts, each value
	 * evaluated for the agent, unless its agent type lets the environment's layout place it: at its
	 * X, Y, Z (on a map its latitude and longitude, in a discrete space its column and row), at a
	 * node or GIS place, at a place the map finds by its name, or where its presentation stands.
	 */
	private void initialLocation(OMEmbeddedObject e) {
		if (!ModelUtilities.isInSpace(e)) {
			return;
		}
		OMActiveObjectClass owner = ModelUtilities.getParentAoc(e);
		boolean gis = ModelUtilities.getGISMap(owner) != null;
		AgentInitialLocationEnum location = placedByLayout(e) ? null : e.getInitialLocationType();
		if (location == AgentInitialLocationEnum.XYZ && gis) {
			call(e, "setLatLon", "Latitude Code", e.getLatitudeCode(), "Longitude Code", e.getLongitudeCode());
		} else if (location == AgentInitialLocationEnum.XYZ && owner.getEnvironmentProperties().getSpaceType() == SpaceTypeEnum.DISCRETE) {
			call(e, "setCell", "Row Code", e.getRowCode(), "Column Code", e.getColumnCode());
		} else if (location == AgentInitialLocationEnum.XYZ) {
			call(e, "setXYZ", "X Code", e.getXCode(), "Y Code", e.getYCode(), "Z Code", e.getZCode());
		} else if (location == AgentInitialLocationEnum.NODE && e.getNodeCode() != null && !e.getNodeCode().isBlank()) {
			call(e, "setLocation", "Node Code", new CodeValue(e.getNodeCode()));
		} else if (location == AgentInitialLocationEnum.LOCATION_NAME) {
			call(e, "jumpTo", "Location Name Code", e.getLocationNameCode());
		} else if (location == AgentInitialLocationEnum.AT_ANIMATION_POSITION) {
			line("\t\tself." + (gis ? "setLatLon(" + e.getPresentationLatitude() + ", " + e.getPresentationLongitude()
					: "setXYZ(" + e.getPresentationX() + ", " + e.getPresentationY() + ", " + e.getPresentationZ()) + ");");
		}
	}

	/**
	 * Writes the agent's ({@code self}'s) call of the engine's method with the values (each after
	 * the name of its property), 0 for one not given; nothing where none is given.
	 */
	private void call(OMEmbeddedObject e, String method, Object... values) {
		boolean given = false;
		for (int i = 1; i < values.length; i += 2) {
			given |= values[i] instanceof ICodeValue v && v.getCode() != null && !v.getCode().isBlank();
		}
		if (given) {
			text("\t\tself." + method + "(");
			for (int i = 0; i < values.length; i += 2) {
				text(i == 0 ? "" : ", ");
				expression(e, (String) values[i], values[i + 1] == null ? null : ((ICodeValue) values[i + 1]).getCode(), "0");
			}
			line(");");
		}
	}

	private static boolean fromDatabase(OMEmbeddedObject e) {
		return e.isReplicatedFlag() && e.getInitializationType() == EmbeddedObjectInitializationType.LOAD_FROM_DATABASE
				&& e.getInitializationDatabaseTableQuery() != null;
	}

	/**
	 * Writes the population's agents read from the rows its query selects from the model's
	 * database (the values of its conditions as the query's parameters): one agent a row, or as
	 * many as the row's quantity column gives; each is set up with the row and created.
	 */
	private void populationFromDatabase(OMEmbeddedObject e) {
		String n = e.getName();
		text("\t\t" + n + ".fillFromTable(");
		tableInput(e);
		boolean quantity = e.getInitializationDatabaseType() == InitializationDatabaseType.MULTIPLE_AGENTS_PER_RECORD
				&& e.getQuantityColumn() != null;
		line(", null, _t_xjal -> " + (quantity ? "_t_xjal.getValue(\"" + e.getQuantityColumn().getElementName() + "\", Integer.class)" : "1")
				+ ", false, false);");
		line("\t\tfor (Agent _a_xjal : " + n + ") _a_xjal.createAsEmbedded();");
	}

	/**
	 * Writes the table input of the rows the population's query selects from the model's database,
	 * the values of its conditions as the query's parameters.
	 */
	private void tableInput(OMEmbeddedObject e) {
		OMDatabaseTableQuery query = e.getInitializationDatabaseTableQuery();
		text("new TableInput(this, \"" + PresentationCodeGenerator.escape(CodegenSqlGenerator.generateInternalQueryText(query)) + "\"");
		ModelUtilities.getWorkingConditions(query.getConditions()).forEach(c -> text(", " + c.getValue().getCode()));
		text(")");
	}

	/**
	 * Writes the population's initial number of agents, each set up with a row the query selects,
	 * drawn at random by the row's weight column.
	 */
	private void populationChosenByWeight(OMEmbeddedObject e) {
		String n = e.getName();
		text("\t\tTableInput _t_xjal = ");
		tableInput(e);
		line(";");
		line("\t\t_t_xjal.loadAll();");
		line("\t\tdouble[] _rows_xjal = new double[_t_xjal.size()], _weights_xjal = new double[_rows_xjal.length];");
		line("\t\tfor (int _r_xjal = 0; _r_xjal < _rows_xjal.length; _r_xjal++) {");
		line("\t\t\t_rows_xjal[_r_xjal] = _r_xjal;");
		line("\t\t\t_weights_xjal[_r_xjal] = _t_xjal.getValue(_r_xjal, \"" + e.getQuantityColumn().getElementName() + "\", Double.class);");
		line("\t\t}");
		line("\t\tCustomDistributionDiscrete _rows_chosen_xjal = new CustomDistributionDiscrete(_rows_xjal, _weights_xjal, getDefaultRandomGenerator());");
		text("\t\tfor (int _i_xjal = 0, _n_xjal = ");
		expression(e, "ReplicationCode", e.getReplicationCode() == null ? null : e.getReplicationCode().getCode(), "0");
		line("; _i_xjal < _n_xjal; _i_xjal++) {");
		line("\t\t\t_t_xjal.absolute(_rows_chosen_xjal.getInt());");
		line("\t\t\tsetupParameters_" + n + "_xjal(instantiate_" + n + "_xjal(_i_xjal), _i_xjal, _t_xjal);");
		line("\t\t\t" + n + ".get(_i_xjal).createAsEmbedded();");
		line("\t\t}");
	}

	/**
	 * Writes the parameters of an agent of a population read from the database that take the
	 * values of their columns in the agent's row.
	 */
	private void columnValues(OMEmbeddedObject e) {
		OMActiveObjectClass type = e.getAocReference().getElement();
		line("\t\tif (_t != null) {");
		for (Pair<IReference<OMParameter>, IReference<OMAbstractDatabaseColumn>> mapping : e.getMappingParameterToDatabaseColumn()) {
			String name = mapping.getValue0().getElementName();
			OMParameter p = type == null ? null
					: type.getParameters().stream().filter(q -> q.getName().equals(name)).findFirst().orElse(null);
			if (p != null && mapping.getValue1() != null) {
				line("\t\t\tself." + name + " = _t.getValue(\"" + mapping.getValue1().getElementName() + "\", "
						+ StatechartGenerator.box(p.getType()).replaceAll("<.*>", "") + ".class);");
			}
		}
		line("\t\t}");
	}

	/**
	 * @return the unit of a value given with one, else null
	 */
	private static Enum<?> unit(ICodeValue value) {
		return value instanceof ICodeUnitValue<?, ?> withUnit && withUnit.getUnit() instanceof Enum<?> unit ? unit : null;
	}

	/**
	 * @return the unit the object gives the value of a parameter of a unit type (one its agent type
	 *         declares in units), else null
	 */
	private static Enum<?> unit(OMParamValue v) {
		OMParameter p = v.getParameter();
		boolean units = p.getUnitType() != null && p.getUnitType() != UnitType.NONE || unit(p.getDefaultValue()) != null;
		return units ? unit(v.getValue()) : null;
	}

	/**
	 * @return the unit of the agent type's own parameter of a unit type: of its default value, else
	 *         its unit of value; null for a parameter of a Java type
	 */
	private static Enum<?> unit(OMParameter p) {
		Enum<?> unit = unit(p.getDefaultValue());
		return unit != null || p.getUnitType() == null || p.getUnitType() == UnitType.NONE ? unit
				: p.getUnitOfValue() instanceof Enum<?> of ? of : null;
	}

	/**
	 * Writes the engine's hook that gives the unit of a parameter's value (static or dynamic), in
	 * which the agent's code (a library block's) converts it to the model's units.
	 */
	private void unitsOf(OMParameter p, Enum<?> unit, String indent, boolean override) {
		String units = unit.getDeclaringClass().getSimpleName();
		if (override) {
			line(indent + "@Override");
		}
		line(indent + "public " + units + " getUnitsForCodeOf_" + p.getName() + "() {");
		line(indent + "\treturn " + units + "." + unit.name() + ";");
		line(indent + "}");
	}

	/**
	 * Writes a population's list class, whose set-up and creation of an agent added at run time
	 * are the population's, and its accessors: the agent at an index, {@code add_} and
	 * {@code remove_}.
	 */
	private void population(OMEmbeddedObject e, String type) {
		String n = e.getName(), list = CommonCodegenUtils.getGeneratedReplicatedEOCustomClassName(e);
		line("\tpublic class " + list + " extends AgentArrayList<" + type + "> {");
		line("");
		line("\t\t" + list + "(Agent owner) {");
		line("\t\t\tsuper(owner);");
		line("\t\t}");
		line("");
		line("\t\t@Override");
		line("\t\tpublic " + type + " instantiateAgent(int _index_xjal) {");
		line("\t\t\treturn instantiate_" + n + "_xjal(_index_xjal);");
		line("\t\t}");
		line("");
		line("\t\t@Override");
		line("\t\tpublic void callSetupParameters(" + type + " _agent_xjal, int _index_xjal, TableInput _t) {");
		line("\t\t\tsetupParameters_" + n + "_xjal(_agent_xjal, _index_xjal, _t);");
		line("\t\t}");
		for (OMStatisticsItem s : e.getStatistics()) {
			statistic(s, type);
		}
		line("\t}");
		line("");
		line("\tpublic " + type + " " + n + "(int index) {");
		line("\t\treturn " + n + ".get(index);");
		line("\t}");
		line("");
		line("\tpublic " + type + " add_" + n + "() {");
		line("\t\tint _index_xjal = " + n + ".size();");
		line("\t\t" + type + " _result_xjal = instantiate_" + n + "_xjal(_index_xjal);");
		line("\t\t" + n + ".callSetupParameters(_result_xjal, _index_xjal);");
		line("\t\t" + n + ".callCreate(_result_xjal, _index_xjal);");
		line("\t\t_result_xjal.start();");
		line("\t\treturn _result_xjal;");
		line("\t}");
		line("");
		line("\tpublic boolean remove_" + n + "(" + type + " _agent_xjal) {");
		line("\t\tif (!" + n + "._remove(_agent_xjal)) return false;");
		line("\t\t_agent_xjal.removeFromFlowchart();");
		line("\t\t_agent_xjal.setDestroyed();");
		line("\t\t_agent_xjal.removeUsdObjects();");
		line("\t\treturn true;");
		line("\t}");
		line("");
	}

	/**
	 * Writes a statistic of a population, a method of its list named as the statistic: over its
	 * agents ({@code item}) that meet its condition (all where it has none), their number (count),
	 * or the sum, average, least or greatest value of its expression (0 where no agent meets it).
	 */
	private void statistic(OMStatisticsItem s, String type) {
		StatisticsTypeEnum kind = s.getType() == null ? StatisticsTypeEnum.count : s.getType();
		line("");
		line("\t\tpublic " + (kind == StatisticsTypeEnum.count ? "int " : "double ") + s.getName() + "() {");
		line("\t\t\tint _n_xjal = 0;");
		line("\t\t\tdouble _r_xjal = 0;");
		line("\t\t\tfor (" + type + " item : this) {");
		text("\t\t\t\tif (!(");
		expression(s, "Condition", s.getCondition(), "true");
		line(")) continue;");
		if (kind != StatisticsTypeEnum.count) {
			text("\t\t\t\tdouble _v_xjal = ");
			expression(s, "Item Expression", s.getExpression(), "0");
			line(";");
			line(switch (kind) {
			case min -> "\t\t\t\t_r_xjal = _n_xjal == 0 ? _v_xjal : Math.min(_r_xjal, _v_xjal);";
			case max -> "\t\t\t\t_r_xjal = _n_xjal == 0 ? _v_xjal : Math.max(_r_xjal, _v_xjal);";
			default -> "\t\t\t\t_r_xjal += _v_xjal;";
			});
		}
		line("\t\t\t\t_n_xjal++;");
		line("\t\t\t}");
		line(switch (kind) {
		case count -> "\t\t\treturn _n_xjal;";
		case average -> "\t\t\treturn _n_xjal == 0 ? 0 : _r_xjal / _n_xjal;";
		default -> "\t\t\treturn _r_xjal;";
		});
		line("\t\t}");
	}

	/**
	 * @return the class of the embedded object: the name of its agent type (in full when it lies
	 *         in another package), with the types the object gives its generic parameters
	 */
	static String type(OMEmbeddedObject e) {
		OMClassReference<OMActiveObjectClass> reference = e.getAocReference();
		String packageName = reference.getPackageName();
		String name = packageName == null || packageName.equals(e.getModel().getJavaPackageName())
				? reference.getElementName() : reference.getFullName();
		OMActiveObjectClass type = reference.getElement();
		if (type == null || !type.isGeneric() || type.getGenericParameters().isEmpty()) {
			return name;
		}
		return name + "<" + type.getGenericParameters().stream().map(g -> typeArgument(e, g))
				.collect(Collectors.joining(", ")) + ">";
	}

	/**
	 * @return the type the embedded object gives the generic parameter, else the parameter's bound
	 *         ("Agent" for "T extends Agent"), else the engine's agent
	 */
	private static String typeArgument(OMEmbeddedObject e, OMGenericParameter g) {
		for (OMGenericParameterSubstitute s : e.getGenericParameterSubstitutes()) {
			if (s.getGenericParameterReference() != null && s.getValue() != null && !s.getValue().isEmpty()
					&& (s.getGenericParameterReference().getElement() == g
							|| g.getName().equals(s.getGenericParameterReference().getElementName()))) {
				return s.getValue().getCode().trim();
			}
		}
		String declaration = g.getValue() == null ? "" : g.getValue().getCode();
		int bound = declaration.indexOf(" extends ");
		return bound > 0 ? declaration.substring(bound + " extends ".length()).trim() : "Agent";
	}

	/**
	 * @return the type with the generic parameters of the embedded object's agent type replaced
	 *         by the types the object gives them
	 */
	private static String substitute(OMEmbeddedObject e, String type) {
		OMActiveObjectClass aoc = e.getAocReference().getElement();
		if (type == null || aoc == null || !aoc.isGeneric()) {
			return type;
		}
		for (OMGenericParameter g : aoc.getGenericParameters()) {
			String name = ModelUtilities.getGenericTypeName(g);
			type = type.replaceAll("\\b" + Pattern.quote(name != null ? name : g.getName()) + "\\b",
					Matcher.quoteReplacement(typeArgument(e, g)));
		}
		return type;
	}

	/**
	 * @return the arguments of a code-valued parameter as the embedded object's type declares
	 *         them, each after the prefix but the first
	 */
	private static String arguments(OMEmbeddedObject e, OMParameter p, String prefix) {
		return p.getArguments().stream().map(a -> substitute(e, a.getType()) + " " + a.getName())
				.collect(Collectors.joining(", ", p.getArguments().isEmpty() ? "" : prefix, ""));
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
