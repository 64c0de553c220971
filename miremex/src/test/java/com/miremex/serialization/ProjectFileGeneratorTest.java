/*
 * Tests that write a Model through ObjectModelSerializerImpl into UTF-8 text, read that text back
 * with the same serializer and compare ids, names, code and settings element by element. The
 * model, write and read helpers form the round trip, while add and named only shorten model
 * building. Some tests change the text between write and read, either by rewriting the version
 * attribute or by splitting and joining it through SplitAlp and JoinAlp. One test changes the
 * serializer's static product edition and restores it in a finally block, because that setting is
 * shared by every test.
 */
package com.miremex.serialization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.engine.Pair;
import com.miremex.objectmodel.elements.database.DatabaseColumn;
import com.miremex.objectmodel.elements.database.DatabaseTable;
import com.miremex.objectmodel.elements.database.MireMexDatabase;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.elements.references.ReferenceUtil;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.JavaClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.MethodArgument;
import com.miremex.objectmodel.elements.OMMethodArgument;
import com.miremex.objectmodel.elements.experiment.optimization.ObjectiveEnum;
import com.miremex.objectmodel.elements.OMJavaClass;
import com.miremex.objectmodel.elements.OMParamNameValue;
import com.miremex.objectmodel.elements.cloud.OMRunConfigurationInput;
import com.miremex.objectmodel.elements.cloud.RunConfiguration;
import com.miremex.objectmodel.elements.cloud.RunConfigurationInput;
import com.miremex.objectmodel.elements.ParamNameValue;
import com.miremex.objectmodel.elements.experiment.CustomExperiment;
import com.miremex.objectmodel.elements.experiment.Experiment;
import com.miremex.objectmodel.elements.experiment.StopOptionsEnum;
import com.miremex.objectmodel.elements.experiment.RLExperiment;
import com.miremex.objectmodel.elements.experiment.compareruns.CompareRunsExperiment;
import com.miremex.objectmodel.elements.experiment.optimization.OptimizationExperiment;
import com.miremex.objectmodel.elements.experiment.paramvariation.ParamVariationExperiment;
import com.miremex.objectmodel.elements.experiment.simulation.SimulationExperiment;
import com.miremex.objectmodel.elements.graphical.Function;
import com.miremex.objectmodel.elements.graphical.event.Event;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.graphical.variables.PlainVariable;
import com.miremex.serialization.splitalp.JoinAlp;
import com.miremex.serialization.splitalp.SplitAlp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A model saved through the serializer and read back by its reader; then the rules the model file
 * writer rests on.
 */
class ProjectFileGeneratorTest {

	/**
	 * The same instance writes and reads, so a round trip in a test goes through one serializer
	 * object.
	 */
	private final ObjectModelSerializerImpl serializer = new ObjectModelSerializerImpl(null, 0);

	/**
	 * The smallest model the tests start from; the package name "shop" set here is what two tests
	 * later check survives reading.
	 */
	private static Model model() {
		Model model = new Model("Shop");
		model.setEngineVersion("6");
		model.setJavaPackageName("shop");
		return model;
	}

	/**
	 * Keeps the file in memory and decodes it as UTF-8, so a test can search or edit the text
	 * before reading it.
	 */
	private String write(Model model) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		serializer.write(model, out);
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/**
	 * Encodes the text as UTF-8 to match write, and takes the model exactly as read rather than
	 * the result of convertToCurrentVersion, so what is checked is what the file held.
	 */
	private Model read(String text) {
		return serializer.read(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), "Shop", "/models/Shop.alp")
				.getRAWUnconvertedModel();
	}

	/** The experiment, in the model and running the agent type. */
	private static <T extends Experiment> T add(Model model, T experiment, ActiveObjectClass main) {
		experiment.setActiveObjectClass(main);
		model.addModelElement(experiment);
		// Returning the argument with its own type lets a caller chain a setter directly, as the
		// variation experiment's run count does.
		return experiment;
	}

	/**
	 * Used for elements built with a no-argument constructor, such as Event and Function, to set
	 * the name and keep the concrete type.
	 */
	private static <T extends AbstractModelElement> T named(T element, String name) {
		element.setName(name);
		return element;
	}

	/**
	 * Covers an agent type with a parameter, a variable, an event and a function, a simulation
	 * experiment with a parameter override, title, stop time and its own variable, and a top-level
	 * Java class.
	 */
	@Test
	void savedModelReadsBackEqual() {
		Model model = model();
		ActiveObjectClass main = new ActiveObjectClass("Main");
		Parameter parameter = new Parameter("capacity");
		parameter.setType("int");
		parameter.setDefaultValue(new CodeValue("10"));
		main.addModelElement(parameter);
		PlainVariable variable = new PlainVariable("served");
		variable.setType("double");
		variable.setInitialValue(new CodeValue("0.5"));
		main.addModelElement(variable);
		Event event = named(new Event(), "arrival");
		event.setAction("served++;");
		main.addModelElement(event);
		Function function = named(new Function(), "rate");
		function.setReturnType("double");
		function.setBody("return served / capacity;");
		main.addModelElement(function);
		model.addModelElement(main);
		SimulationExperiment simulation = add(model, new SimulationExperiment("Simulation"), main);
		// The experiment overrides the parameter's default of 10 with 25, so the copy must show 10
		// on the parameter and 25 in the experiment.
		simulation.setParamNameValues(new ArrayList<>(List.<OMParamNameValue>of(new ParamNameValue("capacity", new CodeValue("25"), null))));
		simulation.getPresentationProperties().setTitle("Shop run");
		simulation.getModelTimeProperties().setStopOption(StopOptionsEnum.STOP_AT_TIME);
		simulation.getModelTimeProperties().setFinalTime(50);
		PlainVariable runs = new PlainVariable("runs");
		runs.setType("int");
		simulation.addModelElement(runs);
		JavaClass order = new JavaClass("Order");
		order.setText("public class Order {\n\tint amount;\n}");
		model.addModelElement(order);

		// The whole check rests on this single write-then-read pass.
		Model copy = read(write(model));

		// Ids are compared as well as names, which shows reading keeps the written ids instead of
		// assigning new ones.
		assertEquals(model.getId(), copy.getId());
		assertEquals("shop", copy.getJavaPackageName());
		ActiveObjectClass mainCopy = copy.getActiveObjectClasses().iterator().next();
		assertEquals(main.getId(), mainCopy.getId());
		assertEquals("Main", mainCopy.getName());
		Parameter parameterCopy = (Parameter) mainCopy.getVariables().stream().filter(v -> v instanceof Parameter).findFirst().get();
		assertEquals(parameter.getId(), parameterCopy.getId());
		assertEquals("int", parameterCopy.getType());
		assertEquals("10", parameterCopy.getDefaultValue().getCode());
		PlainVariable variableCopy = (PlainVariable) mainCopy.getVariables().stream().filter(v -> v instanceof PlainVariable).findFirst().get();
		assertEquals("served", variableCopy.getName());
		assertEquals("double", variableCopy.getType());
		assertEquals("0.5", variableCopy.getInitialValue().getCode());
		Event eventCopy = (Event) mainCopy.getEvents().get(0);
		assertEquals(event.getId(), eventCopy.getId());
		assertEquals("served++;", eventCopy.getAction());
		Function functionCopy = (Function) mainCopy.getFunctions().get(0);
		assertEquals("rate", functionCopy.getName());
		assertEquals("double", functionCopy.getReturnType());
		assertEquals("return served / capacity;", functionCopy.getBody());
		SimulationExperiment simulationCopy = (SimulationExperiment) copy.getSimulationExperiments().iterator().next();
		assertEquals(simulation.getId(), simulationCopy.getId());
		// The experiment's link to its agent type must resolve to the agent type read into the
		// copy.
		assertEquals(mainCopy, simulationCopy.getActiveObjectClass());
		assertEquals("Shop run", simulationCopy.getPresentationProperties().getTitle());
		assertEquals(StopOptionsEnum.STOP_AT_TIME, simulationCopy.getModelTimeProperties().getStopOption());
		assertEquals(50, simulationCopy.getModelTimeProperties().getFinalTime());
		// A variable declared inside the experiment is read back with its type, apart from the
		// agent type's variables.
		assertEquals("int", ((PlainVariable) simulationCopy.getVariables().iterator().next()).getType());
		ParamNameValue valueCopy = (ParamNameValue) simulationCopy.getParamNameValues().get(0);
		assertEquals("capacity", valueCopy.getName());
		assertEquals("25", valueCopy.getValue().getCode());
		OMJavaClass orderCopy = copy.getJavaClasses().iterator().next();
		assertEquals(order.getId(), orderCopy.getId());
		assertEquals("Order", orderCopy.getName());
		assertEquals("public class Order {\n\tint amount;\n}", ((JavaClass) orderCopy).getText());
	}

	@Test
	void anOpenedModelIsSavedAgain() {
		// Reading gives every agent type a scale; saving again writes it in the agent type's section.
		Model model = model();
		model.addModelElement(new ActiveObjectClass("Main"));
		Model opened = read(write(model));
		ActiveObjectClass main = opened.getActiveObjectClasses().iterator().next();
		// The rename is made on the opened model, because that is the one that has a scale.
		main.getScale().setName("ruler");

		Model again = read(write(opened));

		// The new name coming back after a second save and read shows the scale is written out
		// instead of dropped or recreated.
		assertEquals("ruler", again.getActiveObjectClasses().iterator().next().getScale().getName());
	}

	@Test
	void sectionsWithNothingInThemAreLeftOut() {
		// A model with no agent types, experiments, classes or resources, so every optional
		// section is empty.
		String text = write(model());

		// Two of the entries have no closing ">", so they also match those tags when they carry
		// attributes.
		for (String section : new String[] {"<Dimensions>", "<OptionLists>", "<JavaClasses>", "<Libraries>", "<ModelResources>",
				"<RunConfiguration", "<CloudModelUuid>", "<SimulationExperiment"}) {
			// The tag is passed as the failure message, so a failing run names the section that
			// was written.
			assertFalse(text.contains(section), section);
		}
		// A file without those sections still reads, and the Java class collection comes back
		// empty rather than null.
		Model copy = read(text);
		assertEquals("shop", copy.getJavaPackageName());
		assertTrue(copy.getJavaClasses().isEmpty());
	}

	@Test
	void codeHoldingMarkupReadsBackUnchanged() {
		Model model = model();
		ActiveObjectClass main = new ActiveObjectClass("Main");
		Function function = named(new Function(), "check");
		// The body holds less-than signs, ampersands, a CDATA opening, a literal "&amp;" and a
		// trailing "]]", so any escaping or CDATA wrapping has to return every character, with
		// "&amp;" kept as written.
		String body = "if (a < b && s.equals(\"<![CDATA[\")) return \"<x/> &amp;\"; // ]]";
		function.setBody(body);
		main.addModelElement(function);
		model.addModelElement(main);
		JavaClass util = new JavaClass("Util");
		// The class text likewise holds "]]" and comparison operators, checked for the Java class
		// section.
		util.setText("class Util { String end = \"]]\"; boolean less = 1 < 2 && 3 > 2; }");
		model.addModelElement(util);

		Model copy = read(write(model));

		assertEquals(body, ((Function) copy.getActiveObjectClasses().iterator().next().getFunctions().get(0)).getBody());
		assertEquals(util.getText(), ((JavaClass) copy.getJavaClasses().iterator().next()).getText());
	}

	@Test
	void eachExperimentKindReadsBackAsItsKind() {
		// The current edition is saved first because setProduct changes static state that other
		// tests read.
		Product product = ObjectModelSerializerImpl.getProduct();
		// Compare runs and custom experiments are read in the Professional edition only.
		ObjectModelSerializerImpl.setProduct(Product.Professional);
		try {
			Model model = model();
			ActiveObjectClass main = new ActiveObjectClass("Main");
			model.addModelElement(main);
			OptimizationExperiment optimization = add(model, new OptimizationExperiment("Optimization"), main);
			optimization.setObjective(ObjectiveEnum.MAXIMIZE);
			optimization.setObjectiveFunctionCode("root.served");
			add(model, new ParamVariationExperiment("Variation"), main).setNumberOfRuns(7);
			add(model, new CompareRunsExperiment("Compare"), main);
			RLExperiment learning = add(model, new RLExperiment("Learning"), main);
			learning.setObservationData(List.<OMMethodArgument>of(new MethodArgument("queue", "int")));
			learning.setObservationCode("queue = root.queue.size();");
			// The custom experiment is added directly rather than through add, so no agent type is
			// set on it.
			CustomExperiment custom = new CustomExperiment("Custom");
			custom.setCode("run();");
			model.addModelElement(custom);

			Model copy = read(write(model));

			OptimizationExperiment optimizationCopy = (OptimizationExperiment) copy.getOptimizationExperiments().iterator().next();
			assertEquals(optimization.getId(), optimizationCopy.getId());
			assertEquals(ObjectiveEnum.MAXIMIZE, optimizationCopy.getObjective());
			assertEquals("root.served", optimizationCopy.getObjectiveFunctionCode());
			assertEquals(7, ((ParamVariationExperiment) copy.getParamVariationExperiments().iterator().next()).getNumberOfRuns());
			assertEquals("Compare", copy.getCompareRunsExperiments().iterator().next().getName());
			RLExperiment learningCopy = (RLExperiment) copy.getRLExperiments().iterator().next();
			assertEquals("Main", learningCopy.getActiveObjectClass().getName());
			assertEquals("queue", learningCopy.getObservationData().get(0).getName());
			assertEquals("int", learningCopy.getObservationData().get(0).getType());
			assertEquals("queue = root.queue.size();", learningCopy.getObservationCode());
			assertEquals("run();", ((CustomExperiment) copy.getCustomExperiments().iterator().next()).getCode());
			// Reading adds no simulation experiment when none was written.
			assertTrue(copy.getSimulationExperiments().isEmpty());
		} finally {
			ObjectModelSerializerImpl.setProduct(product);
		}
	}

	@Test
	void savedModelSplitAndJoinedReadsBackEqual(@TempDir Path folder) throws Exception {
		Model model = model();
		ActiveObjectClass main = new ActiveObjectClass("Main");
		main.addModelElement(named(new Function(), "rate"));
		model.addModelElement(main);
		JavaClass order = new JavaClass("Order");
		order.setText("public class Order {\n\tint amount;\n}");
		model.addModelElement(order);
		// writeString returns the path it wrote, which split and join then work on.
		Path file = Files.writeString(folder.resolve("Shop.alp"), write(model));

		// Saving a split model splits the written file in place; opening joins it again.
		SplitAlp.split(file.toString(), file.toString());
		// "amount" occurs only in the Order class text, so its absence shows the split moved the
		// class body out of the main file.
		assertFalse(Files.readString(file).contains("amount"));
		Path joined = folder.resolve("joined.alp");
		// Joining writes to a separate file, so the split file itself stays as it is.
		JoinAlp.join(file.toString(), joined.toString());
		Model copy = read(Files.readString(joined));

		ActiveObjectClass mainCopy = copy.getActiveObjectClasses().iterator().next();
		assertEquals(main.getId(), mainCopy.getId());
		assertEquals("rate", mainCopy.getFunctions().get(0).getName());
		assertEquals(order.getText(), ((JavaClass) copy.getJavaClasses().iterator().next()).getText());
	}

	@Test
	@SuppressWarnings({ "unchecked", "rawtypes" })
	void anEmbeddedObjectsParameterToColumnMappingReadsBack() {
		Model model = model();
		ActiveObjectClass customer = new ActiveObjectClass("Customer");
		Parameter age = new Parameter("age");
		age.setType("int");
		customer.addModelElement(age);
		model.addModelElement(customer);
		DatabaseTable table = new DatabaseTable("customers");
		DatabaseColumn column = new DatabaseColumn("age_years");
		table.addModelElement(column);
		((MireMexDatabase) model.getDatabase()).addModelElement(table);
		ActiveObjectClass main = new ActiveObjectClass("Main");
		// The embedded object is an instance of Customer, whose parameter age the mapping points
		// at.
		EmbeddedObject customers = new EmbeddedObject("customers", customer);
		// Opening a model fills the mapping with these pairs of references.
		customers.setMappingParameterToDatabaseColumn((List) List.of(new Pair<>(ReferenceUtil.createReference(age),
				ReferenceUtil.createReference(column))));
		main.addModelElement(customers);
		model.addModelElement(main);

		Model copy = read(write(model));

		// The copy has two agent types, so Main is found by name instead of relying on iteration
		// order.
		ActiveObjectClass mainCopy = copy.getActiveObjectClasses().stream().filter(c -> c.getName().equals("Main")).findFirst().get();
		List mapping = mainCopy.getEmbeddedObjects().get(0).getMappingParameterToDatabaseColumn();
		assertEquals(1, mapping.size());
		Pair<IReference<?>, IReference<?>> pair = (Pair<IReference<?>, IReference<?>>) mapping.get(0);
		// The references are checked by the name of the element they point at: parameter age and
		// column age_years.
		assertEquals("age", pair.getFirst().getElementName());
		assertEquals("age_years", pair.getSecond().getElementName());
	}

	@Test
	void aRunConfigurationInputWithNoReferenceIsClosed() {
		Model model = model();
		RunConfiguration configuration = new RunConfiguration("Cloud");
		// The input has no fields set, including no reference.
		configuration.setInputsList(new ArrayList<>(List.<OMRunConfigurationInput>of(new RunConfigurationInput())));
		model.addModelElement(configuration);

		Model copy = read(write(model));

		// The single input is still there after the round trip.
		assertEquals(1, copy.getRunConfiguration().getInputsList().size());
	}

	@Test
	void aVersion6ModelsRailyardImportNamesTheRail6Library() {
		Model model = model();
		ActiveObjectClass main = new ActiveObjectClass("Main");
		// The import text names the railyard library package.
		main.setImportText("import com.xj.miremex.libraries.railyard.*;");
		model.addModelElement(main);

		// Rewriting the first AlpVersion attribute, whatever its value, to 6.5.0 makes the reader
		// treat the text as a version 6 file.
		Model copy = read(write(model).replaceFirst("AlpVersion=\"[^\"]*\"", "AlpVersion=\"6.5.0\""));

		// The package is renamed to rail6 even in the raw, unconverted model, so this rename
		// happens while the file is read.
		assertEquals("import com.xj.miremex.libraries.rail6.*;", copy.getActiveObjectClasses().iterator().next().getImportText());
	}
}
