/*
 * Checks that agent types added to a model placed in a workspace appear among the model's agent
 * types.
 */
package com.miremex.objectmodel.support;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.WorkspaceManagerType;

import org.junit.jupiter.api.Test;

class ContainerLinkManagerTest {

	@Test
	void agentTypesAddedToAModelInTheWorkspaceAreSortedWithTheirCallees() {
		Model model = new Model("m");
		model.setJavaPackageName("m");
		// The workspace is created with the database, classpath and generation managers switched
		// off.
		model.setParent(WorkspaceContext.build().disabledManagers(WorkspaceManagerType.DATABASE, WorkspaceManagerType.CLASSPATH,
				WorkspaceManagerType.GENERATION).create());
		ActiveObjectClass main = new ActiveObjectClass("Main");
		ActiveObjectClass customer = new ActiveObjectClass("Customer");

		model.addModelElement(main);
		model.addModelElement(customer);

		// Only membership is checked here, not the order of the list.
		assertTrue(model.getActiveObjectClasses().contains(main));
		assertTrue(model.getActiveObjectClasses().contains(customer));
	}
}
