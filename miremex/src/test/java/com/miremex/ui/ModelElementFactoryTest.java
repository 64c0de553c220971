/*
 * Checks two helpers behind the wizards. createJavaClass is given a name, a superclass and two
 * field definitions; its text is checked for its header and a two-argument constructor, then
 * compiled in memory by the system Java compiler. createUniqueName is checked on a plain base name
 * and on one that already ends in a number.
 */
package com.miremex.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.objectmodel.elements.OMJavaClass;

import java.io.StringWriter;
import java.net.URI;
import java.nio.file.Path;
import java.util.List;

import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** What the new-model and new-Java-class wizards create: the next name to try, and a new Java class. */
class ModelElementFactoryTest {

	@Test
	void theNewJavaClassWizardCreatesACompilableClass(@TempDir Path classes) {
		FieldDefinition id = new FieldDefinition();
		id.type = "int";
		id.name = "id";
		id.modifier = "private";
		id.value = "1";
		FieldDefinition name = new FieldDefinition();
		name.type = "String";
		name.name = "name";
		name.modifier = "";
		name.value = "";
		OMJavaClass order = ModelElementFactory.createJavaClass("Order", "java.util.Observable", true, List.of(id, name), true, true);

		assertEquals("Order", order.getName());
		String text = order.getText();
		assertTrue(text.startsWith("public class Order extends java.util.Observable implements java.io.Serializable {"), text);
		assertTrue(text.contains("public Order(int id, String name) {"), text);
		JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
		// The source lives only in memory, and the URI only names it Order.java; javac requires a
		// public class to be in a file of its own name.
		JavaFileObject source = new SimpleJavaFileObject(URI.create("string:///Order.java"), JavaFileObject.Kind.SOURCE) {
			@Override
			public CharSequence getCharContent(boolean ignoreEncodingErrors) {
				return text;
			}
		};
		StringWriter errors = new StringWriter();
		// -d writes the class files to the test's temporary directory, and diagnostics go to
		// errors, which the failure message prints with the source.
		boolean compiled = compiler.getTask(errors, null, null, List.of("-d", classes.toString(), "-nowarn"), null, List.of(source)).call();
		assertTrue(compiled, errors + "\n" + text);
	}

	@Test
	void theNewModelWizardTriesTheNextName() {
		// A trailing number is incremented as a number, not extended: Model9 gives Model10, not
		// Model91, and a name with no number gets 1.
		assertEquals("Model1", ModelElementFactory.createUniqueName("Model"));
		assertEquals("Model10", ModelElementFactory.createUniqueName("Model9"));
	}
}
