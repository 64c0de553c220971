package com.miremex.objectmodel.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.miremex.DependencyInjector;
import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.CodeUnitValue;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.experiment.ModelTimeUnitEnum;
import com.miremex.objectmodel.elements.graphical.event.OMRecurringEventProperties;
import com.miremex.objectmodel.elements.units.TimeUnits;
import com.miremex.objectmodel.support.OMPropertySourceFactory;
import com.miremex.objectmodel.support.propertysource.PropertySourceFactoryImpl;
import com.miremex.ui.ElementCreator;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A model's time unit changed by its command: an agent type's data update times left at their
 * defaults (first at 0, then every 1 model time unit) move to the new unit, by the names the
 * related commands set them ("Occurence Time Code", "Recurrence").
 */
class ModelTimeUnitCommandsTest {

	@Test
	void aNewModelTimeUnitMovesTheDefaultDataUpdateTimesToIt() {
		DependencyInjector.bind(OMPropertySourceFactory.class, PropertySourceFactoryImpl::new);
		DependencyInjector.bind(IDatabaseCommandsFactoryRegistry.class, () -> propertyName -> null);
		OMModel model = OM8.newAME(OMModel.class);
		OMActiveObjectClass main = ElementCreator.create(OMActiveObjectClass.class, model);
		model.addModelElement(main);
		OMModel template = OM8.newAME(OMModel.class);
		template.setJavaPackageName("times");
		MireMexWorkspace.getGlobalContext().initFakeModel(model, template);
		// as a saved model's agent type reads them
		OMRecurringEventProperties updates = main.getDatasetsUpdateTimeProperties();
		updates.setOccurrenceTimeCode(new CodeUnitValue<>("0", TimeUnits.SECOND));
		updates.setRecurrenceCode(new CodeUnitValue<>("1", TimeUnits.SECOND));
		MireMexWorkspace.getCommandStack().execute(PropertyChangeCommandFactory.createCommand(model, "Model Time Unit", ModelTimeUnitEnum.Minute));
		assertEquals(List.of(TimeUnits.MINUTE, TimeUnits.MINUTE), List.of(updates.getOccurrenceTimeCode().getUnit(), updates.getRecurrenceCode().getUnit()));
		MireMexWorkspace.getCommandStack().undo();
		assertEquals(List.of(TimeUnits.SECOND, "1"), List.of(updates.getRecurrenceCode().getUnit(), updates.getRecurrenceCode().getCode()));
		MireMexWorkspace.getGlobalContext().disposeFakeModel(model);
	}
}
