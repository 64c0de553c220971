package com.miremex.objectmodel.commands.resources;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.OpenedModel;
import com.miremex.objectmodel.commands.CommandStack;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.graphical.connectivity.OMExcelFile;
import com.miremex.objectmodel.elements.resources.OMResource;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A model's resource is moved by its path command, which sets its path by the name
 * "RESOURCE_PATH", and an element that comes to refer to it makes it used and tells
 * "RESOURCE_REFERENCES", the change the Projects tree and the run configuration editor refresh on;
 * Undo gives both back.
 */
class ResourceCommandsTest {

	@Test
	void aResourceIsMovedByItsCommandAndAnElementReferringToItMakesItUsed(@TempDir Path folder) {
		OpenedModel shop = new OpenedModel("Shop", folder.toString());
		OMModel model = shop.model;
		CommandStack stack = shop.stack();
		NewResourceCommand made = new NewResourceCommand(model, "prices.xlsx");
		stack.execute(made);
		OMResource prices = made.getResult();
		List<String> told = new ArrayList<>();
		((AbstractModelElement) model).addPropertyChangeListener(event -> told.add(event.getPropertyName()));

		stack.execute(new SetResourcePathCommand(prices, folder.resolve("data/prices.xlsx")));
		assertEquals(List.of(Paths.get("data/prices.xlsx"), "data/prices.xlsx"), List.of(prices.getPath(), prices.getName()));
		OMExcelFile sheet = OM8.newAME(OMExcelFile.class, shop.main);
		sheet.setName("sheet");
		shop.main.addModelElement(sheet);
		told.clear();
		stack.execute(new NewResourceReferenceCommand(sheet, "EXCEL_RESOURCE_PROP", "data/prices.xlsx"));
		assertEquals(List.of(false, true, 1), Arrays.asList(prices.isUnused(), told.contains("RESOURCE_REFERENCES"), model.getResources().size()));
		stack.undo();
		stack.undo();
		assertEquals(List.of(true, Paths.get("prices.xlsx")), List.of(prices.isUnused(), prices.getPath()));
		shop.close();
	}
}
