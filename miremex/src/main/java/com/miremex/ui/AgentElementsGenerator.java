package com.miremex.ui;

import com.miremex.database.generation.TableElementDatabaseLoader;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMRangeValue;
import com.miremex.objectmodel.elements.OMTableFunctionValue;
import com.miremex.objectmodel.elements.database.OMDatabaseTableQuery;
import com.miremex.objectmodel.elements.graphical.CustomDistributionDefinitionTypeEnum;
import com.miremex.objectmodel.elements.graphical.CustomDistributionTypeEnum;
import com.miremex.objectmodel.elements.graphical.LineArrowPositionEnum;
import com.miremex.objectmodel.elements.graphical.OMAgentLink;
import com.miremex.objectmodel.elements.graphical.OMCustomDistribution;
import com.miremex.objectmodel.elements.graphical.OMCustomDistributionOptionValue;
import com.miremex.objectmodel.elements.graphical.AgentLinkTypeEnum;
import com.miremex.objectmodel.elements.graphical.connections.OMConnector;
import com.miremex.objectmodel.elements.graphical.connections.OMEmbeddedConnectableReference;
import com.miremex.objectmodel.elements.graphical.connectivity.OMExcelFile;
import com.miremex.objectmodel.elements.graphical.connectivity.OMTextFile;
import com.miremex.objectmodel.elements.graphical.connectivity.TextFileTypeEnum;
import com.miremex.objectmodel.elements.graphical.event.OMDynamicEvent;
import com.miremex.objectmodel.elements.graphical.ports.OMPort;
import com.miremex.objectmodel.elements.graphical.schedule.FirstDayOfWeekEnum;
import com.miremex.objectmodel.elements.graphical.schedule.OMException;
import com.miremex.objectmodel.elements.graphical.schedule.OMInterval;
import com.miremex.objectmodel.elements.graphical.schedule.OMSchedule;
import com.miremex.objectmodel.elements.graphical.schedule.RepeatTimeIntervalEnum;
import com.miremex.objectmodel.elements.graphical.schedule.RepresentationModeEnum;
import com.miremex.objectmodel.elements.graphical.schedule.RepresentationTypeEnum;
import com.miremex.objectmodel.elements.graphical.schedule.TimeUnitsIntervalEnum;
import com.miremex.objectmodel.elements.graphical.schedule.ValueTypeEnum;
import com.miremex.objectmodel.elements.graphical.tablefunction.OMTableFunction;
import com.miremex.objectmodel.elements.graphical.tablefunction.OutOfRangeBehaviourEnum;
import com.miremex.objectmodel.elements.graphical.variables.OMCollectionVariable;
import com.miremex.objectmodel.elements.resources.OMResource;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Generates an agent type's elements of the Agent and Connectivity pages as the engine's classes
 * for them expect: a table function is a {@code TableFunction} and the function of its name; a
 * schedule a {@code Schedule} of its intervals (and exceptions) in milliseconds, of the period its
 * representation gives; a custom distribution draws from the engine's random generator once the
 * agent is created; a collection is made with its initial elements; a dynamic event is a class of
 * its name, made by {@code create_<name>(time, arguments)}; a port takes its send and receive
 * actions and is mapped to the ports of embedded objects it is connected to; an agent link is a
 * link (or collection of links) to agents of its type, with its bidirectional peer; an Excel file
 * is read at startup and written on destroy where set; a text file opens its file or URL. A table
 * function, a schedule or a custom distribution set to load from the database gets the values its
 * query reads from the model's database when it is generated.
 */
class AgentElementsGenerator {

	private final if_ out;

	AgentElementsGenerator(if_ out) {
		this.out = out;
	}

	private static <T extends OMAbstractModelElement> List<T> built(List<T> elements) {
		return elements.stream().filter(e -> !e.isExcludeFromBuild()).collect(Collectors.toList());
	}

	/**
	 * @return the values the query reads from the model's database where the element loads from
	 *         there, else the element's own
	 */
	private static <Q extends OMDatabaseTableQuery, T> List<T> values(boolean loadFromDatabase, Q query, Function<Q, List<T>> loader, List<T> own) {
		return loadFromDatabase && query != null ? loader.apply(query) : own;
	}

	void write(OMActiveObjectClass aoc) {
		built(aoc.getTableFunctions()).forEach(this::tableFunction);
		built(aoc.getSchedules()).forEach(this::schedule);
		built(aoc.getCustomDistributions()).forEach(this::distribution);
		built(aoc.getCollectionVariables()).forEach(this::collection);
		built(aoc.getDynamicEvents()).forEach(e -> dynamicEvent(aoc, e));
		ports(built(aoc.getPorts()));
		List<OMAgentLink> links = new ArrayList<>(aoc.getAgentLinks());
		if (aoc.getAgentLink() != null && !links.contains(aoc.getAgentLink())) {
			links.add(aoc.getAgentLink());
		}
		built(links).forEach(l -> link(aoc, l, l == aoc.getAgentLink()));
		built(aoc.getExcelFiles()).forEach(f -> out.line("\tpublic ExcelFile " + f.getName() + " = new ExcelFile(this, \""
				+ f.getName() + "\", \"" + PresentationCodeGenerator.escape(f.getAbsoluteFileName()) + "\", false);"));
		built(aoc.getTextFiles()).forEach(this::textFile);
		out.line("");
	}

	/**
	 * @return the statements of the agent's creation: the custom distributions take the engine's
	 *         random generator, the agent's own ports are connected to the ports they are
	 *         connected to (those of embedded objects by mapping)
	 */
	String creation(OMActiveObjectClass aoc) {
		StringBuilder code = new StringBuilder();
		built(aoc.getCustomDistributions())
				.forEach(d -> code.append(' ').append(d.getName()).append(".setRandom(getDefaultRandomGenerator());"));
		for (OMConnector c : built(aoc.getConnectors())) {
			String from = port(c.getSource()), to = port(c.getTarget());
			if (from != null && to != null && (c.getSource() instanceof OMPort || c.getTarget() instanceof OMPort)) {
				boolean mapping = !(c.getSource() instanceof OMPort && c.getTarget() instanceof OMPort);
				code.append(' ').append(c.getSource() instanceof OMPort ? from : to).append(mapping ? ".map((Port) " : ".connect(")
						.append(c.getSource() instanceof OMPort ? to : from).append(");");
			}
		}
		return code.toString();
	}

	/**
	 * @return the port's code: an own port by its name, a port of a single embedded object through
	 *         the object; null for any other end
	 */
	private static String port(Object end) {
		if (end instanceof OMPort p) {
			return p.getName();
		}
		return end instanceof OMEmbeddedConnectableReference<?> r && r.getItem() instanceof OMPort && r.getEmbeddedObject() != null
				&& !r.getEmbeddedObject().isReplicatedFlag() ? r.getEmbeddedObject().getName() + "." + r.getItemName() : null;
	}

	/** @return the statements of the agent's startup: the Excel files read at startup */
	String startup(OMActiveObjectClass aoc) {
		return built(aoc.getExcelFiles()).stream().filter(OMExcelFile::isLoadOnStartup)
				.map(f -> " " + f.getName() + ".readFile();").collect(Collectors.joining());
	}

	/** @return the statements of the agent's destruction: the Excel files written on destroy */
	String destroy(OMActiveObjectClass aoc) {
		return built(aoc.getExcelFiles()).stream().filter(OMExcelFile::isSaveOnDispose)
				.map(f -> " " + f.getName() + ".writeFile();").collect(Collectors.joining());
	}

	private void tableFunction(OMTableFunction f) {
		String modifiers = "\t" + AgentTypeGenerator.access(f.getAccess()) + (f.isStaticFunction() ? "static " : "");
		Double custom = f.getOutOfRangeCustomValue();
		OutOfRangeBehaviourEnum outOfRange = f.getOutOfRangeBehaviour();
		List<OMTableFunctionValue> values = values(f.isLoadFromDatabase(), f.getValuesQuery(), TableElementDatabaseLoader::loadTableValuesFromDatabase, f.getValues());
		out.line(modifiers + "TableFunction " + f.getName() + " = new TableFunction("
				+ doubles(values, OMTableFunctionValue::getArgument) + ", " + doubles(values, OMTableFunctionValue::getValue)
				+ ", TableFunction.INTERPOLATION_" + f.getInterpolationMethod().name() + ", " + f.getApproximationOrder()
				+ ", TableFunction.OUTOFRANGE_" + (outOfRange == OutOfRangeBehaviourEnum.REPEATING ? "REPEAT" : outOfRange.name())
				+ ", " + (custom == null ? 0 : custom) + ");");
		out.line("");
		out.line(modifiers + "double " + f.getName() + "(double x) {");
		out.line("\t\treturn " + f.getName() + ".get(x);");
		out.line("\t}");
		out.line("");
	}

	private static <T> String doubles(List<T> values, Function<T, Double> value) {
		return values.stream().map(v -> String.valueOf(value.apply(v) == null ? 0 : value.apply(v)))
				.collect(Collectors.joining(", ", "new double[] { ", " }"));
	}

	/**
	 * Writes the schedule: one of days or weeks of the calendar, which start at the model's start
	 * date (a week at its first day), or of time units from the model's start; its intervals (or
	 * moments) are milliseconds into the period, its exceptions dates, each recurring annually or
	 * not.
	 */
	private void schedule(OMSchedule s) {
		String type = s.getValueType() == ValueTypeEnum.onOff ? "Boolean" : s.getValueType() == ValueTypeEnum.integer ? "Integer" : "Double";
		boolean calendar = s.getRepresentationType() != RepresentationTypeEnum.timeUnits;
		TimeUnitsIntervalEnum unit = s.getRepresentationType() == RepresentationTypeEnum.timeUnits ? s.getTimeUnitsInterval()
				: s.getRepresentationType() == RepresentationTypeEnum.calendar && s.getRepeatTimeInterval() == RepeatTimeIntervalEnum.days
						? TimeUnitsIntervalEnum.days : TimeUnitsIntervalEnum.weeks;
		long period = s.getRepeatTime() > 0 ? s.getRepeatTime() : unit.getMilliseconds();
		boolean moments = s.getRepresentationMode() == RepresentationModeEnum.exactTimes;
		List<OMInterval> all = new ArrayList<>(values(s.isLoadFromDatabase(), s.getIntervalsQuery(),
				q -> TableElementDatabaseLoader.loadScheduleIntervalsFromDatabase(q, s), s.getIntervals()));
		all.addAll(s.getExceptions());
		List<OMInterval> withEnds = moments ? new ArrayList<>(s.getExceptions()) : all;
		out.line("\tpublic Schedule<" + type + "> " + s.getName() + " = new Schedule<" + type + ">(this, " + calendar + ", Calendar."
				+ (s.getFirstDayOfWeek() == FirstDayOfWeekEnum.sunday ? "SUNDAY" : "MONDAY") + ", " + period + "L, "
				+ unit.getMilliseconds() + "L, " + (calendar && s.isSnapTo() ? s.getSnapToValue() + "L" : "null") + ", "
				+ value(s.getDefaultValue(), type) + ", " + longs(all, OMInterval::getStart) + ", "
				+ (withEnds.isEmpty() ? "null" : longs(withEnds, OMInterval::getEnd)) + ", "
				+ all.stream().map(i -> value(i.getValue(), type)).collect(Collectors.joining(", ", "new Object[] { ", " }")) + ", false, "
				+ (s.getExceptions().isEmpty() ? "null" : s.getExceptions().stream().map(e -> String.valueOf(e.isAnnually()))
						.collect(Collectors.joining(", ", "new boolean[] { ", " }")))
				+ ", false);");
	}

	private static String longs(List<OMInterval> intervals, Function<OMInterval, Long> time) {
		return intervals.stream().map(i -> time.apply(i) + "L").collect(Collectors.joining(", ", "new long[] { ", " }"));
	}

	/** @return the literal of a schedule's value of the type (Boolean, Integer or Double) */
	private static String value(Object value, String type) {
		if (value == null) {
			return "null";
		}
		if (value instanceof Boolean b) {
			return "Boolean".equals(type) ? b.toString() : b ? "1" : "0";
		}
		Number n = (Number) value;
		return switch (type) {
		case "Boolean" -> String.valueOf(n.doubleValue() > 0);
		case "Integer" -> String.valueOf(Math.round(n.doubleValue()));
		default -> n.doubleValue() + "";
		};
	}

	/**
	 * Writes the custom distribution of its definition: a frequency table, observed samples,
	 * ranges (continuous) or the options of an options list with their weights.
	 */
	private void distribution(OMCustomDistribution d) {
		String kind = d.getType() == CustomDistributionTypeEnum.DISCRETE ? "CustomDistributionDiscrete" : "CustomDistributionContinuous";
		CustomDistributionDefinitionTypeEnum definition = d.getDefinitionType();
		String arguments;
		boolean load = d.isLoadFromDatabase();
		if (definition == CustomDistributionDefinitionTypeEnum.OPTIONS && d.getOptionsList() != null) {
			String options = d.getOptionsList().getName();
			kind = "CustomDistributionOptions<" + options + ">";
			List<OMCustomDistributionOptionValue> weights = values(load, d.getOptionQuery(),
					q -> TableElementDatabaseLoader.loadOptionValuesFromDatabase(q, d.getOptionsList()), d.getOptionValues());
			arguments = weights.stream().map(v -> options + "." + v.getOption().getName())
					.collect(Collectors.joining(", ", "new " + options + "[] { ", " }, "))
					+ weights.stream().map(v -> String.valueOf(v.getValue() == null ? 0 : v.getValue()))
							.collect(Collectors.joining(", ", "new double[] { ", " }"));
		} else if (definition == CustomDistributionDefinitionTypeEnum.OBSERVED_SAMPLES) {
			arguments = doubles(values(load, d.getSampleQuery(), TableElementDatabaseLoader::loadSamplesFromDatabase, d.getSample()), v -> v);
		} else if (definition == CustomDistributionDefinitionTypeEnum.RANGES) {
			kind = "CustomDistributionContinuous";
			List<OMRangeValue> ranges = values(load, d.getRangesQuery(), TableElementDatabaseLoader::loadIntervalsFromDatabase, d.getRanges());
			arguments = doubles(ranges, r -> r.getStart()) + ", " + doubles(ranges, r -> r.getEnd()) + ", " + doubles(ranges, r -> r.getValue());
		} else {
			List<OMTableFunctionValue> frequencies = values(load, d.getFrequencyQuery(), TableElementDatabaseLoader::loadTableValuesFromDatabase,
					d.getValues());
			arguments = doubles(frequencies, OMTableFunctionValue::getArgument) + ", " + doubles(frequencies, OMTableFunctionValue::getValue);
		}
		out.line("\tpublic " + (d.isStaticModificator() ? "static " : "") + kind + " " + d.getName() + " = new " + kind + "("
				+ arguments + ");");
	}

	/**
	 * Writes the collection of its class: of its elements, or of keys and values for a map, made
	 * with its initial elements.
	 */
	private void collection(OMCollectionVariable c) {
		String collectionClass = c.getCollectionClass() == null || c.getCollectionClass().isBlank() ? "ArrayList" : c.getCollectionClass();
		String element = boxed(c.getElementClass());
		boolean map = ModelUtilities.COLLECTION_VARIABLE_MAP_CLASSES.contains(collectionClass);
		String type = collectionClass + "<" + element + (map ? ", " + boxed(c.getValueElementClass()) : "") + ">";
		out.text("\t" + AgentTypeGenerator.access(c.getAccessType()) + (c.isStaticVariable() ? "static " : "") + type + " " + c.getName() + " = new "
				+ type + "(");
		if (!map && c.getInitializerCode() != null && !c.getInitializerCode().isEmpty()) {
			out.text("Arrays.<" + element + ">asList(");
			out.expression(c, "InitializerCode", c.getInitializerCode().getCode(), "");
			out.text(")");
		}
		out.line(");");
	}

	private static String boxed(String type) {
		return StatechartGenerator.box(type == null || type.isBlank() ? "Object" : type.trim());
	}

	/**
	 * Writes the dynamic event: a class of its name holding its arguments, which runs its action
	 * when it occurs, and {@code create_<name>}, which schedules one in the given model time.
	 */
	private void dynamicEvent(OMActiveObjectClass aoc, OMDynamicEvent e) {
		String n = e.getName();
		String declarations = e.getArguments().stream().map(a -> a.getType() + " " + a.getName()).collect(Collectors.joining(", "));
		String comma = declarations.isEmpty() ? "" : ", ";
		out.line("\tpublic class " + n + " extends DynamicEvent {");
		e.getArguments().forEach(a -> out.line("\t\tpublic " + a.getType() + " " + a.getName() + ";"));
		out.line("");
		out.line("\t\t" + n + "(double _time_xjal" + comma + declarations + ") {");
		out.line("\t\t\tsuper(" + aoc.getName() + ".this, _time_xjal);");
		e.getArguments().forEach(a -> out.line("\t\t\tthis." + a.getName() + " = " + a.getName() + ";"));
		out.line("\t\t}");
		out.line("");
		out.line("\t\t@Override");
		out.line("\t\tpublic void execute() {");
		out.line("\t\t\tsuper.execute();");
		out.field(e, "Action", e.getAction());
		out.line("\t\t}");
		out.line("\t}");
		out.line("");
		out.line("\tpublic " + n + " create_" + n + "(double _time_xjal" + comma + declarations + ") {");
		out.line("\t\treturn new " + n + "(_time_xjal" + e.getArguments().stream().map(a -> ", " + a.getName()).collect(Collectors.joining())
				+ ");");
		out.line("\t}");
		out.line("");
	}

	/**
	 * Writes the ports, each of its incoming and outgoing message types, and their actions on send
	 * and receive, which see the message as {@code msg}.
	 */
	private void ports(List<OMPort> ports) {
		if (ports.isEmpty()) {
			return;
		}
		for (OMPort p : ports) {
			String types = "<" + boxed(p.getIncomingMessageType()) + ", " + boxed(p.getOutgoingMessageType()) + ">";
			out.line("\tpublic Port" + types + " " + p.getName() + " = " + (p.isCustomPort() && p.getConstructorCode() != null
					&& !p.getConstructorCode().isBlank() ? p.getConstructorCode().trim() : "new Port" + types + "(this)") + ";");
		}
		out.line("");
		out.names("Port<?, ?>", ports.stream().map(OMPort::getName).toList());
		portActions(ports, "Send", OMPort::getOutgoingMessageType, OMPort::getOnSendAction);
		portActions(ports, "Receive", OMPort::getIncomingMessageType, OMPort::getOnReceiveAction);
	}

	private void portActions(List<OMPort> ports, String kind, Function<OMPort, String> type, Function<OMPort, String> action) {
		List<OMPort> acting = ports.stream().filter(p -> action.apply(p) != null && !action.apply(p).isBlank()).toList();
		if (acting.isEmpty()) {
			return;
		}
		out.line("\t@Override");
		out.line("\tpublic boolean executeOn" + kind + "ActionOf(Port<?, ?> _p_xjal, Object _msg_xjal) {");
		for (OMPort p : acting) {
			out.line("\t\tif (_p_xjal == " + p.getName() + ") {");
			out.line("\t\t\t" + boxed(type.apply(p)) + " msg = (" + boxed(type.apply(p)) + ") _msg_xjal;");
			out.field(p, "On" + kind + "Action", action.apply(p));
			out.line("\t\t}");
		}
		out.line("\t\treturn super.executeOn" + kind + "ActionOf(_p_xjal, _msg_xjal);");
		out.line("\t}");
		out.line("");
	}

	/**
	 * Writes the link to agents of its type: a single link or a collection, which hands a message
	 * to the bidirectional peer link of the connected agent (and to the agent too where the link
	 * handles receipt in connections) and runs its action on receipt, with the line its animation
	 * draws. The agent's standard link is given to the engine as such.
	 */
	private void link(OMActiveObjectClass aoc, OMAgentLink l, boolean standard) {
		String n = l.getName() == null || l.getName().isBlank() ? "connections" : l.getName(), owner = aoc.getName(), peer = l.getAgentType() == null ? "Agent" : l.getAgentType().getName();
		boolean single = l.getType() == AgentLinkTypeEnum.SINGLE_LINK && !standard;
		String generics = "<" + peer + ", " + owner + ">", settings = "_" + n + "_commonAnimationSettings_xjal";
		out.line("\tpublic static LinkToAgentAnimationSettings " + settings + " = new LinkToAgentAnimationSettingsImpl("
				+ l.isDrawLine() + ", " + (l.getLineColor() == null ? "java.awt.Color.black" : PresentationCodeGenerator.color(l.getLineColor()))
				+ ", " + l.getLineWidth() + ", " + PresentationCodeGenerator.lineStyle(l.getLineStyle()) + ", LineArrowStyle.ARROW_"
				+ l.getLineArrow().name() + ", " + (l.getLineArrowPosition() == LineArrowPositionEnum.END ? 1.0 : 0.5) + ");");
		out.line("");
		out.line("\tpublic " + (single ? "LinkToAgent" : "LinkToAgentCollection") + generics + " " + n + " = new "
				+ (standard ? "LinkToAgentStandardImpl" : single ? "LinkToAgentImpl" : "LinkToAgentCollectionImpl") + generics + "(this, "
				+ settings + ") {");
		if (l.isBidirectional() && l.getBidirectionalPeer() != null) {
			out.line("\t\t@SuppressWarnings({ \"rawtypes\", \"unchecked\" })");
			out.line("\t\t@Override");
			out.line("\t\tpublic AbstractLinkToAgent<" + owner + ", " + peer + "> getBidirectionalPeer_xjal(" + peer + " _agent_xjal) {");
			out.line("\t\t\treturn (AbstractLinkToAgent) _agent_xjal." + l.getBidirectionalPeer().getName() + ";");
			out.line("\t\t}");
			out.line("");
			out.line("\t\t@Override");
			out.line("\t\tpublic boolean isDeliverToAgent_xjal() {");
			out.line("\t\t\treturn " + l.isHandleReceiveInConnections() + ";");
			out.line("\t\t}");
		}
		if (l.getOnReceive() != null && !l.getOnReceive().isBlank()) {
			String type = boxed(l.getMessageType());
			out.line("\t\t@Override");
			out.line("\t\tpublic void onReceive(Object _msg_xjal, Agent sender) {");
			out.line("\t\t\t" + type + " msg = (" + type + ") _msg_xjal;");
			out.field(l, "OnReceive", l.getOnReceive());
			out.line("\t\t}");
		}
		out.line("\t};");
		out.line("");
		if (standard) {
			out.line("\t@Override");
			out.line("\tpublic LinkToAgentCollection<? extends Agent, ? extends Agent> getLinkToAgentStandard_xjal() {");
			out.line("\t\treturn " + n + ";");
			out.line("\t}");
			out.line("");
		}
	}

	/**
	 * Writes the text file: its file (in its mode) or URL (read), its character set and
	 * separators.
	 */
	private void textFile(OMTextFile f) {
		String separators = f.getSeparators() == null ? "null"
				: new String(f.getSeparators()).chars().mapToObj(c -> "(char) " + c).collect(Collectors.joining(", ", "new char[] { ", " }"));
		String charset = f.getCharsetName() == null ? "null" : "\"" + PresentationCodeGenerator.escape(f.getCharsetName()) + "\"";
		String n = f.getName();
		if (f.getType() == TextFileTypeEnum.URL) {
			out.line("\tpublic TextFile " + n + ";");
			out.line("\t{");
			out.line("\t\ttry {");
			out.line("\t\t\t" + n + " = new TextFile(this, \"" + n + "\", new java.net.URL(\"" + PresentationCodeGenerator.escape(f.getUrl())
					+ "\"), " + charset + ", " + separators + ");");
			out.line("\t\t} catch (java.net.MalformedURLException e) {");
			out.line("\t\t\tthrow new IllegalArgumentException(e);");
			out.line("\t\t}");
			out.line("\t}");
		} else {
			OMResource resource = f.getResource();
			String file = resource == null || resource.getAbsolutePath() == null ? f.getFileName() : resource.getAbsolutePath().toString();
			out.line("\tpublic TextFile " + n + " = new TextFile(this, \"" + n + "\", TextFile." + f.getMode().name() + ", \""
					+ PresentationCodeGenerator.escape(file) + "\", " + charset + ", " + separators + ");");
		}
	}
}
