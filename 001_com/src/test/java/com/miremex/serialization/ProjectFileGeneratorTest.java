package com.miremex.serialization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.JavaClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.OMJavaClass;
import com.miremex.objectmodel.elements.OMParamNameValue;
import com.miremex.objectmodel.elements.ParamNameValue;
import com.miremex.objectmodel.elements.experiment.CustomExperiment;
import com.miremex.objectmodel.elements.experiment.RLExperiment;
import com.miremex.objectmodel.elements.experiment.compareruns.CompareRunsExperiment;
import com.miremex.objectmodel.elements.experiment.optimization.OptimizationExperiment;
import com.miremex.objectmodel.elements.experiment.paramvariation.ParamVariationExperiment;
import com.miremex.objectmodel.elements.experiment.simulation.SimulationExperiment;
import com.miremex.objectmodel.elements.graphical.Function;
import com.miremex.objectmodel.elements.graphical.event.Event;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.graphical.variables.PlainVariable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A model saved through the serializer and read back by its reader; then the rules the model file
 * writer rests on.
 */
class ProjectFileGeneratorTest {

	private final ObjectModelSerializerImpl serializer = new ObjectModelSerializerImpl(null, 0);

	private static Model model() {
		Model model = new Model("Shop");
		model.setEngineVersion("6");
		model.setJavaPackageName("shop");
		return model;
	}

	private String write(Model model) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		serializer.write(model, out);
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private Model read(String text) {
		return serializer.read(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), "Shop", "/models/Shop.alp")
				.getRAWUnconvertedModel();
	}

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
		Event event = new Event();
		event.setName("arrival");
		event.setAction("served++;");
		main.addModelElement(event);
		Function function = new Function();
		function.setName("rate");
		function.setReturnType("double");
		function.setBody("return served / capacity;");
		main.addModelElement(function);
		model.addModelElement(main);
		SimulationExperiment simulation = new SimulationExperiment("Simulation");
		simulation.setActiveObjectClass(main);
		List<OMParamNameValue> values = new ArrayList<>();
		values.add(new ParamNameValue("capacity", new CodeValue("25"), null));
		simulation.setParamNameValues(values);
		model.addModelElement(simulation);
		JavaClass order = new JavaClass("Order");
		order.setText("public class Order {\n\tint amount;\n}");
		model.addModelElement(order);

		String text = write(model);
		Model copy = read(text);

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
		assertEquals(mainCopy, simulationCopy.getActiveObjectClass());
		ParamNameValue valueCopy = (ParamNameValue) simulationCopy.getParamNameValues().get(0);
		assertEquals("capacity", valueCopy.getName());
		assertEquals("25", valueCopy.getValue().getCode());
		OMJavaClass orderCopy = copy.getJavaClasses().iterator().next();
		assertEquals(order.getId(), orderCopy.getId());
		assertEquals("Order", orderCopy.getName());
		assertEquals("public class Order {\n\tint amount;\n}", ((JavaClass) orderCopy).getText());
	}
}
