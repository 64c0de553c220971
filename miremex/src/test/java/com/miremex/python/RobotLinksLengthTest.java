package com.miremex.python;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.OpenedModel;
import com.miremex.objectmodel.commands.CommandStack;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMRobotLink;
import com.miremex.objectmodel.elements.RobotLink;
import com.miremex.objectmodel.elements.graphical.markup.material.OMRobot;
import com.miremex.objectmodel.support.propertysource.PropertySourceFactoryImpl;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A robot arm's links are its property "LINKS_LENGTH", the name the Python property manager reads
 * and writes them by: it reads them through the robot's property source and writes them with the
 * property change command, as PropertyManager does.
 */
class RobotLinksLengthTest {

	@Test
	void aRobotsLinksAreReadAndWrittenByTheNameThePythonPropertyManagerGives() {
		OpenedModel cell = new OpenedModel("Cell", null);
		OMActiveObjectClass main = cell.main;
		OMRobot arm = OM8.newAME(OMRobot.class, main);
		arm.setLinksLength(new ArrayList<>(List.of(new RobotLink("Link 0", 1.0))));
		main.addModelElement(arm);
		CommandStack stack = cell.stack();

		assertEquals(arm.getLinksLength(), new PropertySourceFactoryImpl().createPropertySource(arm).getPropertyValue("LINKS_LENGTH"));
		stack.execute(PropertyChangeCommandFactory.createCommand(arm, "LINKS_LENGTH", List.of(new RobotLink("Link 0", 1.5), new RobotLink("Link 1", 2.0))));
		assertEquals(List.of(1.5, 2.0), lengths(arm));
		stack.undo();
		assertEquals(List.of(1.0), lengths(arm));
		cell.close();
	}

	private static List<Double> lengths(OMRobot arm) {
		return arm.getLinksLength().stream().map(OMRobotLink::getLength).toList();
	}
}
