package com.miremex.objectmodel.support.indication;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.miremex.DependencyInjector;
import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.commands.CommandStack;
import com.miremex.objectmodel.commands.IDatabaseCommandsFactoryRegistry;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.MethodArgument;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.WorkspaceManagerType;
import com.miremex.objectmodel.elements.graphical.OMFunction;
import com.miremex.objectmodel.elements.graphical.action.OMActionChart;
import com.miremex.objectmodel.elements.graphical.variables.OMPlainVariable;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A function's problems follow the user's edits: the checker (CheckerManager) reads a function's
 * arguments and return type under the names its change events give them, so a function added to an
 * agent type is checked whole, and a blank return type or an argument of no type is marked when it
 * is set and unmarked when it is mended; so are an action chart's blank return type and a plain
 * variable's blank type.
 */
class FunctionProblemsTest {

	@Test
	void aFunctionsReturnTypeAndArgumentsAreCheckedWhenTheyChange() {
		DependencyInjector.bind(IDatabaseCommandsFactoryRegistry.class, () -> propertyName -> null);
		// the indicator manager alone: the other managers of a workspace need the running platform
		WorkspaceContext context = WorkspaceContext.build().disabledManagers(Arrays.stream(WorkspaceManagerType.values())
				.filter(type -> type != WorkspaceManagerType.INDICATOR).toArray(WorkspaceManagerType[]::new)).create();
		OMModel model = OM8.newAME(OMModel.class);
		model.setName("Shop");
		OMActiveObjectClass main = OM8.newAME(OMActiveObjectClass.class, model);
		main.setName("Main");
		model.addModelElement(main);
		OMModel template = OM8.newAME(OMModel.class);
		template.setJavaPackageName("shop");
		context.initFakeModel(model, template);
		// as an opened model, it tells its changes to the workspace's managers
		((AbstractModelElement) model).setFireEnabled(true);
		CommandStack stack = context.getCommandStack();
		OMFunction price = OM8.newAME(OMFunction.class, main);
		price.setName("price");

		stack.execute(PropertyChangeCommandFactory.createCreateCommand(main, price));
		assertEquals(List.of(), problems(price));
		stack.execute(PropertyChangeCommandFactory.createCommand(price, "ReturnType", " "));
		assertEquals(List.of("ReturnType"), problems(price));
		stack.execute(PropertyChangeCommandFactory.createCommand(price, "ReturnType", "int"));
		assertEquals(List.of(), problems(price));
		stack.execute(PropertyChangeCommandFactory.createCommand(price, "Parameters", List.of(new MethodArgument("n", ""))));
		assertEquals(List.of("Parameters"), problems(price));
		// an action chart's return type is checked alone (MandatoryPropertyChecker)
		OMActionChart route = OM8.newAME(OMActionChart.class, main);
		route.setName("route");
		stack.execute(PropertyChangeCommandFactory.createCreateCommand(main, route));
		stack.execute(PropertyChangeCommandFactory.createCommand(route, "ReturnType", ""));
		assertEquals(List.of("ReturnType"), problems(route));
		// a plain variable's blank type is checked beside its constant's initial value
		OMPlainVariable count = OM8.newAME(OMPlainVariable.class, main);
		count.setName("count");
		stack.execute(PropertyChangeCommandFactory.createCreateCommand(main, count));
		stack.execute(PropertyChangeCommandFactory.createCommand(count, "Type", ""));
		assertEquals(List.of("Type"), problems(count));
		context.disposeFakeModel(model);
	}

	private static List<String> problems(OMAbstractModelElement element) {
		return IndicatorsUtils.findIndicators(element, IndicatorReasonEnum.CHECKER_FAILED, false).stream().map(Indicator::getPropertyName).toList();
	}
}
