package com.miremex.objectmodel.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.miremex.objectmodel.OpenedModel;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.WorkspaceManagerType;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.GenericParameter;
import com.miremex.objectmodel.elements.graphical.GenericParameterSubstitute;
import com.miremex.objectmodel.elements.graphical.OMGenericParameter;
import com.miremex.objectmodel.elements.references.ItemReference;
import com.miremex.objectmodel.support.indication.Indicator;
import com.miremex.objectmodel.support.indication.IndicatorReasonEnum;
import com.miremex.objectmodel.support.indication.IndicatorsUtils;
import com.miremex.util.generic.GenericParamUtils;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * An embedded object of a generic agent type takes its substitutes by the name the related command
 * of the agent type's generic parameters sets them, "Generic Parameters Substitutes", and the
 * indicator manager marks a substitution that does not fit (one substitute too many) and unmarks it
 * when mended; a substitute's value is set by its name "Generic Parameters Substitute", as the
 * create flowchart block refactoring sets it, through its property source (Undo gives back the
 * substitution its parameter falls back to).
 */
class GenericParameterSubstitutesTest {

	@Test
	void anEmbeddedObjectsSubstitutesAreSetByTheirNamesAndChecked() {
		OpenedModel depot = new OpenedModel("Depot", null, WorkspaceManagerType.INDICATOR);
		OMActiveObjectClass truck = depot.agentType("Truck");
		GenericParameter load = new GenericParameter();
		load.setName("L");
		truck.setGeneric(true);
		truck.setGenericParameters(List.<OMGenericParameter>of(load));
		EmbeddedObject trucks = new EmbeddedObject("trucks", truck);
		depot.main.addModelElement(trucks);
		CommandStack stack = depot.stack();
		GenericParameterSubstitute substitute = substitute(trucks, load);

		// one substitute too many for the agent type's one parameter: marked, then mended
		stack.execute(PropertyChangeCommandFactory.createCommand(trucks, "Generic Parameters Substitutes", List.of(substitute, substitute(trucks, load))));
		assertEquals(List.of("Generic Parameters Substitutes"), problems(trucks));
		stack.execute(PropertyChangeCommandFactory.createCommand(trucks, "Generic Parameters Substitutes", List.of(substitute)));
		assertEquals(List.of(substitute), trucks.getGenericParameterSubstitutes());
		assertEquals(List.of(), problems(trucks));
		stack.execute(PropertyChangeCommandFactory.createCommand(substitute, "Generic Parameters Substitute", new CodeValue("Box")));
		assertEquals("Box", substitute.getValue().getCode());
		stack.undo();
		assertEquals("Object", GenericParamUtils.getActualValue(substitute).getCode());
		depot.close();
	}

	private static GenericParameterSubstitute substitute(EmbeddedObject object, GenericParameter parameter) {
		GenericParameterSubstitute substitute = new GenericParameterSubstitute();
		substitute.setParent(object);
		substitute.setGenericParameterReference(new ItemReference<OMGenericParameter>(parameter));
		return substitute;
	}

	private static List<String> problems(EmbeddedObject object) {
		return IndicatorsUtils.findIndicators(object, IndicatorReasonEnum.INVALID_PROPERTY_VALUE, false).stream().map(Indicator::getPropertyName).toList();
	}

}
