/*
 * Generates completion stubs for a one-type model and checks the file, its path, its class header
 * and where a field's code sits in it. The same CompletionStub instance is called several times,
 * because its cache lives between calls. The order matters: generate, generate again to hit the
 * cache, change and invalidate the element, then generate once more.
 */
package com.miremex.completionstub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.codegen.markup.ICodePlace;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;

import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The completion stubs that the development project of a model consists of.
 */
class CompletionStubTest {

	@Test
	void anAgentTypeStubHoldsTheCodeOfItsFieldsAtTheirPlacesUntilAChangeInvalidatesIt() {
		Model model = new Model("Shop");
		model.setJavaPackageName("shop");
		ActiveObjectClass truck = new ActiveObjectClass("Truck");
		model.addModelElement(truck);
		Parameter speed = new Parameter("speed");
		speed.setDefaultValue(new CodeValue("uniform(1, 2)"));
		truck.addModelElement(speed);
		// One generator is kept for every call so that its cache can be seen.
		CompletionStub generator = new CompletionStub();

		List<CompletionStubFile> files = generator.generateFiles(model);
		assertEquals(1, files.size());
		CompletionStubFile stub = files.get(0);
		assertSame(truck, stub.getCodeContainerElement());
		// The path is the package name as folders plus the type name with .java, here
		// shop/Truck.java.
		assertEquals(Paths.get("shop", "Truck.java"), stub.getJavaFilePath());
		assertTrue(stub.getCode().startsWith("package shop;"), stub.getCode());
		assertTrue(stub.getCode().contains("public class Truck extends com.miremex.engine.Agent {"), stub.getCode());
		// A code place ties a span of the stub's text to the element and property it came from;
		// the one for speed is picked out by identity.
		ICodePlace place = stub.getCodePlaces().stream().filter(p -> p.getElement() == speed).findFirst().orElseThrow();
		assertEquals("DefaultValue", place.getPropertyName());
		// The code uniform(1, 2) is 13 characters long, so the place's length is 15, with a brace
		// on each side.
		assertEquals("{uniform(1, 2)}", stub.getCode().substring(place.getOffset(), place.getOffset() + place.getLength()),
				"the place covers the code and one framing character each side");

		assertSame(stub, generator.generateFiles(model).get(0), "an unchanged type keeps its cached stub");
		// The test sets the new value and then invalidates speed itself before the next generate
		// call, which then builds a fresh stub holding {3}.
		speed.setDefaultValue(new CodeValue("3"));
		generator.invalidateElementCache(speed);
		CompletionStubFile regenerated = generator.generateFiles(model).get(0);
		assertNotSame(stub, regenerated, "a change inside the type drops its stub");
		assertTrue(regenerated.getCode().contains("{3}"));
	}
}
