/*
 * Checks that ElementConverter replaces an embedded object whose class reference names a Queue in
 * one library package with the Queue of the library registered in the workspace context. The
 * replacement keeps the object's name and X, and only those parameter values the new class
 * declares. Objects whose classes need no conversion are left out of the result.
 */
package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.ParamNameValue;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.library.AOCEntry;
import com.miremex.objectmodel.elements.library.Library;
import com.miremex.objectmodel.elements.references.ClassReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

class ElementConverterTest {

	/**
	 * Builds a library whose Java package equals its name and whose only entry is the given block.
	 */
	private static Library library(String packageName, ActiveObjectClass block) {
		Library library = new Library(packageName);
		library.setJavaPackageName(packageName);
		library.setAocEntries(new ArrayList<>(List.of(new AOCEntry(block))));
		return library;
	}

	@Test
	void blockOfAnOlderLibraryBecomesTheReplacingLibrarysBlock() {
		ActiveObjectClass newQueue = new ActiveObjectClass("Queue");
		Parameter capacity = new Parameter("capacity");
		newQueue.addModelElement(capacity);
		WorkspaceContext context = WorkspaceContext.build().create();
		context.addModelElement(library("com.miremex.libraries.processmodeling", newQueue));
		Model model = new Model("m");
		model.setJavaPackageName("m");
		ActiveObjectClass main = new ActiveObjectClass("Main");
		model.addModelElement(main);
		EmbeddedObject queue = new EmbeddedObject("queue");
		queue.setAocReference(new ClassReference<>("com.miremex.libraries.enterprise", "Queue"));
		queue.setX(30);
		// Only capacity exists on the new Queue, so oldOnly is expected to be dropped and one
		// value to remain.
		queue.setParamNameValues(new ArrayList<>(List.of(new ParamNameValue("capacity", new CodeValue("10"), new HashMap<>()),
				new ParamNameValue("oldOnly", new CodeValue("1"), new HashMap<>()))));
		main.addModelElement(queue);
		// This object embeds the model's own Main class, so it is expected to stay unconverted and
		// outside the replacements.
		EmbeddedObject other = new EmbeddedObject("main2", main);
		main.addModelElement(other);
		model.setParent(context);

		ElementConverter converter = new ElementConverter();
		ElementConverter.ConversionResult result = converter.convert(List.of(queue, other), main);

		EmbeddedObject converted = result.getReplacements().get(queue);
		assertEquals(1, result.getReplacements().size());
		assertSame(newQueue, converted.getAocReference().getElement());
		assertEquals("queue", converted.getName());
		assertEquals(30, converted.getX());
		assertEquals(1, converted.getParamNameValues().size());
		assertEquals("10", converted.getParamNameValues().get(0).getValue().getCode());
		assertEquals(1, converter.getLog().size());
		// Given only objects that need no conversion, convert returns null rather than an empty
		// result.
		assertNull(new ElementConverter().convert(List.of(other), main));
	}
}
