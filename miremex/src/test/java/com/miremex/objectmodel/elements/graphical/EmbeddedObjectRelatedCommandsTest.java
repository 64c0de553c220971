package com.miremex.objectmodel.elements.graphical;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.miremex.DependencyInjector;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.commands.CommandStack;
import com.miremex.objectmodel.commands.CommandUtils;
import com.miremex.objectmodel.commands.CreateEOPCommand;
import com.miremex.objectmodel.commands.IDatabaseCommandsFactoryRegistry;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.commands.RenameCommand;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.ParamValue;
import com.miremex.objectmodel.elements.graphical.connections.Connector;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.WorkspaceManagerType;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.objectmodel.elements.graphical.markup.Level;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * An embedded object's and its presentation's properties are set by the names the first commit's
 * related commands, figures and model tree read, so the commands that follow a change run.
 */
class EmbeddedObjectRelatedCommandsTest {

	private WorkspaceContext context;
	private OMModel model;
	private OMActiveObjectClass main;
	private CommandStack stack;

	@BeforeEach
	void openModel() {
		DependencyInjector.bind(IDatabaseCommandsFactoryRegistry.class, () -> propertyName -> null);
		context = WorkspaceContext.build().disabledManagers(WorkspaceManagerType.values()).create();
		model = OM8.newAME(OMModel.class);
		model.setName("Port");
		main = agentType("Main");
		OMModel template = OM8.newAME(OMModel.class);
		template.setJavaPackageName("port");
		context.initFakeModel(model, template);
		((AbstractModelElement) model).setFireEnabled(true);
		stack = context.getCommandStack();
	}

	@AfterEach
	void closeModel() {
		context.disposeFakeModel(model);
	}

	/**
	 * A real-size GIS scale raised past the fixed-size one raises that too, as its related command
	 * sets it by name; the scale type is set by the name the presentation's figure redraws on.
	 */
	@Test
	void aPresentationsGisScalesFollowEachOther() {
		EmbeddedObject crane = new EmbeddedObject("crane", agentType("Crane"));
		main.addModelElement(crane);
		crane.setPresentationX(10);
		EmbeddedObjectPresentation presentation = crane.getPresentation();
		stack.execute(PropertyChangeCommandFactory.createCommand(presentation, "GIS scale for real Embedded Object Presentation size", 5000L));
		assertEquals(List.of(5000L, 5000L), List.of(presentation.getRealSizeScaleValue(), presentation.getFixedSizeScaleValue()));
		stack.execute(PropertyChangeCommandFactory.createCommand(presentation, "Embedded Object Presentation Scale Type",
				EoPresentationScaleTypeEnum.DEFINED_EXPLICITLY));
		stack.undo();
		stack.undo();
		assertEquals(List.of(100L, 100L, EoPresentationScaleTypeEnum.AUTOMATICALLY_CALCULATED),
				List.of(presentation.getRealSizeScaleValue(), presentation.getFixedSizeScaleValue(), presentation.getScaleType()));
	}

	/**
	 * An embedded object given another agent type gets a new presentation in the current level, as
	 * its related command makes it, and Undo gives the old one back.
	 */
	@Test
	void anEmbeddedObjectGivenAnotherAgentTypeIsPresentedAnew() {
		Level ground = new Level();
		ObjModelUtils.addToTargetContainer(main, ground);
		main.setCurrentLevel(ground);
		EmbeddedObject crane = new EmbeddedObject("crane", agentType("Crane"));
		main.addModelElement(crane);
		stack.execute(new CreateEOPCommand(crane));
		EmbeddedObjectPresentation first = crane.getPresentation();
		stack.execute(PropertyChangeCommandFactory.createCommand(crane, "EO_AOC_REFERENCE", new ClassReference<>(agentType("Hoist"))));
		assertEquals(List.of("Hoist", true, false), List.of(crane.getAocReference().getElementName(), ground.getChildren().contains(crane.getPresentation()),
				ground.getChildren().contains(first)));
		stack.undo();
		assertEquals(List.of("Crane", true), List.of(crane.getAocReference().getElementName(), crane.getPresentation() == first));
	}

	/**
	 * A connector renamed (a simple rename) beside an embedded object that gives its parameter a
	 * value: the rename reads each value by the name the object's property source keeps it under
	 * ("Parameter Value 0"), and the connector takes its new name.
	 */
	@Test
	void anElementRenamedBesideAnEmbeddedObjectsParameterValueTakesItsName() {
		Parameter load = new Parameter("load");
		EmbeddedObject crane = new EmbeddedObject("crane", agentType("Crane"));
		main.addModelElement(crane);
		ParamValue value = new ParamValue();
		value.setParameter(load);
		value.setValue(new CodeValue("12"));
		crane.addModelElement(value);
		Connector rope = new Connector();
		rope.setName("rope");
		main.addModelElement(rope);
		stack.execute(CommandUtils.convertToNewPropertyChangeCommandsWithCompoundCommand("Refactoring",
				RenameCommand.createRenameOperations(rope, "cable", null)));
		assertEquals(List.of("cable", "12"), List.of(rope.getName(), value.getValue().getCode()));
	}

	private OMActiveObjectClass agentType(String name) {
		OMActiveObjectClass type = OM8.newAME(OMActiveObjectClass.class, model);
		type.setName(name);
		model.addModelElement(type);
		return type;
	}
}
