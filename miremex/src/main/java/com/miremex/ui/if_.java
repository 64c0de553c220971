package com.miremex.ui;

import com.miremex.codegen.GenerationMode;
import com.miremex.codegen.markup.ICodePlace;
import com.miremex.codegen.markup.SourceMarker;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMParamValue;
import com.miremex.objectmodel.elements.experiment.IExperimentWithRandomness;
import com.miremex.objectmodel.elements.experiment.ModelTimeUnitEnum;
import com.miremex.objectmodel.elements.experiment.OMExperiment;
import com.miremex.objectmodel.elements.experiment.OMExperimentModelTimeProperties;
import com.miremex.objectmodel.elements.experiment.OMReplicationProperties;
import com.miremex.objectmodel.elements.experiment.RandomNumberGenerationType;
import com.miremex.objectmodel.elements.experiment.SelectionModeForSimultaneousEventsEnum;
import com.miremex.objectmodel.elements.experiment.StopOptionsEnum;

import java.util.List;

/**
 * The base of SourceManager's element generators. Each builds the Java source of one model
 * element: its package, the model's imports and the element's own, and a class. The code of each
 * code field is written where the Java compiler meets it, and its place (element, property named by
 * the accessors, offset, length) is recorded, so that compiler problems and the Java editor lead
 * back to the field. The generation mode is set once, when the generator is created.
 */
public abstract class if_ {

	protected static final String AGENT_CLASS = "com.miremex.engine.Agent";

	protected GenerationMode mode;

	private StringBuilder code;
	private List<ICodePlace> places;

	public void setGenerationMode(GenerationMode mode) {
		this.mode = mode;
	}

	/**
	 * Starts the source of the element: package, the model's imports and the element's import text.
	 */
	protected void begin(OMAbstractModelElement element, List<ICodePlace> places, String importText) {
		this.code = new StringBuilder();
		this.places = places;
		line("package " + element.getModel().getJavaPackageName() + ";");
		line("");
		text(ModelImports.INSTANCE.importLines(element.getModel(), null));
		field(element, "ImportText", importText);
		line("");
	}

	protected void text(String text) {
		code.append(text);
	}

	protected void line(String text) {
		code.append(text).append('\n');
	}

	/**
	 * Writes the code of a field on a line of its own and records its place; an empty field gives
	 * neither.
	 */
	protected void field(OMAbstractModelElement element, String property, String fieldCode) {
		if (fieldCode == null || fieldCode.isBlank()) {
			return;
		}
		places.add(new SourceMarker(element, property, code.length(), fieldCode.length()));
		line(fieldCode);
	}

	/**
	 * Writes text that the Java editor shows whole, with the line ends before and after it, and
	 * records its place over both line ends.
	 */
	protected void framed(OMAbstractModelElement element, String property, String fieldCode) {
		places.add(new SourceMarker(element, property, code.length(), fieldCode.length() + 2));
		text("\n" + fieldCode + "\n");
	}

	/**
	 * Writes an expression inline (after a "=" or "return") and records its place; an empty
	 * expression is written as the given default, without a place.
	 */
	protected void expression(OMAbstractModelElement element, String property, String expression, String empty) {
		if (expression == null || expression.isBlank()) {
			text(empty);
			return;
		}
		places.add(new SourceMarker(element, property, code.length(), expression.length()));
		text(expression);
	}

	/**
	 * Writes a method whose body is the code of a field, which it may leave empty.
	 */
	protected void method(String signature, String before, OMAbstractModelElement element, String property, String body) {
		line("\t" + signature + " {");
		if (before != null) {
			line("\t\t" + before);
		}
		field(element, property, body);
		line("\t}");
		line("");
	}

	/**
	 * Writes the engine's hook that names the agent's members of one engine class (its events,
	 * transitions or statecharts): each member by the name it has in the agent type.
	 */
	protected void names(String type, List<String> names) {
		line("\t@Override");
		line("\tpublic String getNameOf(" + type + " member) {");
		names.forEach(n -> line("\t\tif (member == " + n + ") return \"" + n + "\";"));
		line("\t\treturn super.getNameOf(member);");
		line("\t}");
		line("");
	}

	/**
	 * @return the statements that set the engine's time unit (the model's), start time and date,
	 *         and stop time or date, as the experiment's model time properties give them
	 */
	private static String modelTime(OMExperiment e) {
		StringBuilder code = new StringBuilder();
		ModelTimeUnitEnum unit = e.getModel().getModelTimeUnit();
		if (unit != null) {
			code.append(" engine.setTimeUnit(TimeUnits.").append(unit.name().toUpperCase()).append(");");
		}
		OMExperimentModelTimeProperties time = e.getModelTimeProperties();
		if (time == null) {
			return code.toString();
		}
		code.append(" engine.setStartTime(").append(time.getInitialTime()).append(");");
		if (time.getInitialDate() != null) {
			code.append(" engine.setStartDate(new Date(").append(time.getInitialDate().getTime()).append("L));");
		}
		if (time.getStopOption() == StopOptionsEnum.STOP_AT_TIME && Double.isFinite(time.getFinalTime())) {
			code.append(" engine.setStopTime(").append(time.getFinalTime()).append(");");
		} else if (time.getStopOption() == StopOptionsEnum.STOP_AT_DATE && time.getFinalDate() != null) {
			code.append(" engine.setStopDate(new Date(").append(time.getFinalDate().getTime()).append("L));");
		}
		return code.toString();
	}

	/**
	 * @return the statement that hands the experiment's selection mode for simultaneous events to
	 *         the engine
	 */
	@SuppressWarnings("deprecation")
	private static String selectionMode(OMExperiment e) {
		SelectionModeForSimultaneousEventsEnum mode = e.getSelectionModeForSimultaneousEvents();
		return mode == null ? "" : " engine.setSimultaneousEventsSelectionMode(" + mode.getEngineConstant() + ");";
	}

	/**
	 * Writes the experiment's own default random generator, which the engine installs before each
	 * run: one seeded with the fixed seed, or the one the custom generator's code gives. A random
	 * seed keeps the engine's unseeded generator.
	 */
	protected <E extends OMAbstractModelElement & IExperimentWithRandomness> void randomGenerator(E e) {
		RandomNumberGenerationType type = e.getRandomNumberGenerationType();
		if (type != RandomNumberGenerationType.fixedSeed && type != RandomNumberGenerationType.customGenerator) {
			return;
		}
		line("\t@Override");
		line("\tpublic void initDefaultRandomNumberGenerator(Engine engine) {");
		text("\t\tengine.setDefaultRandomGenerator(");
		if (type == RandomNumberGenerationType.fixedSeed) {
			text("new Random(" + e.getSeedValue() + "L)");
		} else {
			expression(e, "CustomGeneratorCode", e.getCustomGeneratorCode(), "new Random()");
		}
		line(");");
		line("\t}");
		line("");
	}

	/**
	 * Writes, in the constructor of a multiple runs experiment, its replications: a fixed number per
	 * iteration, or a varying one between the minimum and the maximum, ended by the confidence
	 * level and tolerance. Without replications the engine runs each iteration once.
	 */
	protected void replications(OMReplicationProperties r) {
		if (r == null || !r.isUseReplication()) {
			return;
		}
		line("\t\tsetUseReplications(true);");
		if (r.isFixedReplicationsNumber()) {
			line("\t\tsetFixedReplicationsNumber(" + r.getReplicationPerIteration() + ");");
		} else {
			line("\t\tsetVariableReplicationsNumber(" + r.getMinimumReplication() + ", " + r.getMaximumReplication() + ", CONFIDENCE_"
					+ r.getConfidenceLevel().name() + ", " + r.getErrorPercent() + ");");
		}
	}

	/**
	 * Writes the experiment's setup of its root's parameters: the assignment of each value.
	 */
	protected void setupRootParameters(String root, String restoredFlag, List<OMParamValue> values) {
		line("\t@Override");
		line("\tpublic void setupRootParameters(" + root + " root, boolean " + restoredFlag + ") {");
		parameterValues("root", values);
		line("\t}");
		line("");
	}

	/**
	 * Writes, for each parameter value, the assignment of the value to the root's parameter.
	 */
	protected void parameterValues(String root, List<OMParamValue> values) {
		for (OMParamValue value : values) {
			ICodeValue v = value.getValue();
			if (value.getParameter() == null || v == null || v.isEmpty()) {
				continue;
			}
			text("\t\t" + root + "." + value.getParameter().getName() + " = ");
			expression(value, "Value", v.getCode(), "");
			line(";");
		}
	}

	/**
	 * @return the name of the agent type, or the engine's agent class when there is none
	 */
	protected static String rootClass(OMActiveObjectClass aoc) {
		return aoc != null ? aoc.getName() : AGENT_CLASS;
	}

	/**
	 * Starts the class of an experiment that runs its agent type as root: the class, the root's
	 * creation, the engine's model time, selection mode for simultaneous events and random
	 * generator, and the code of the experiment's setup and run hooks. The caller adds the root's
	 * parameters and what its kind needs, then ends the class.
	 */
	protected String experiment(OMExperiment e, List<ICodePlace> places, String engineClass) {
		begin(e, places, e.getImportText());
		String root = rootClass(e.getActiveObjectClass());
		line("public class " + e.getName() + " extends " + engineClass + "<" + root + "> {");
		line("");
		line("\t@Override");
		line("\tpublic " + root + " createRoot(Engine engine) {");
		line("\t\treturn new " + root + "(engine, null, null);");
		line("\t}");
		line("");
		method("@Override\n\tpublic void setup(IExperimentHost experimentHost)", "super.setup(experimentHost);", e,
				"InitialSetupCode", e.getInitialSetupCode());
		method("@Override\n\tpublic void setupEngine(Engine engine)", "super.setupEngine(engine);" + modelTime(e) + selectionMode(e), e,
				"BeforeEachExperimentRunCode", e.getBeforeEachExperimentRunCode());
		randomGenerator(e);
		method("@Override\n\tpublic void onBeforeSimulationRun(" + root + " root)", "super.onBeforeSimulationRun(root);", e,
				"BeforeSimulationRunCode", e.getBeforeSimulationRunCode());
		method("@Override\n\tpublic void onEngineFinished()", "super.onEngineFinished();", e, "AfterSimulationRunCode",
				e.getAfterSimulationRunCode());
		field(e, "AdditionalCode", e.getAdditionalCode());
		return root;
	}

	/**
	 * Ends the class and returns the whole source.
	 */
	protected String end() {
		line("}");
		return result();
	}

	/**
	 * Returns the whole source as it stands.
	 */
	protected String result() {
		String result = code.toString();
		code = null;
		places = null;
		return result;
	}
}
