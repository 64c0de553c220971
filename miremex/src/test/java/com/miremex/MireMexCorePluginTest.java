/*
 * Starts the core plugin with a BundleContext proxy and checks through the object model what start
 * bound: a class reference resolved by package and name, an embedded object's property source that
 * reads and writes a parameter value, and a code value copy taken from the dependency injector. It
 * then stops the plugin and checks that the logger writes to System.err.
 */
package com.miremex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.ParamValue;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.elements.util.ICodeValueCloneUtility;
import com.miremex.objectmodel.support.OMBasicWorkPreferences;
import com.miremex.objectmodel.support.propertysource.AbstractModelElementPropertySource;
import com.miremex.objectmodel.support.propertysource.EmbeddedObjectPropertySource;
import com.miremex.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;

/**
 * The core bundle's start binds the object model's services: an element's property sheet, the
 * resolution of references, the copies of code values and the log then run on the program's own
 * implementations.
 */
class MireMexCorePluginTest {

	@Test
	void startBindsThePropertySourcesReferencesCopiesAndLogOfTheObjectModel() throws Exception {
		// Every context method returns null; a method with a primitive return type would throw
		// NullPointerException, so the test relies on start calling none of those.
		BundleContext context = (BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { BundleContext.class }, (proxy, method, args) -> null);
		MireMexCorePlugin plugin = new MireMexCorePlugin();
		plugin.start(context);
		// start sets the shared default instance, which stop clears again.
		assertSame(plugin, MireMexCorePlugin.getDefault());

		Model model = new Model("Shop");
		model.setJavaPackageName("shop");
		ActiveObjectClass customer = new ActiveObjectClass("Customer");
		model.addModelElement(customer);
		// The reference gives the package set on the model and the class name, and must resolve to
		// the very agent type that was added.
		IReference<?> byName = OMBasicWorkPreferences.getReferenceSupport().doResolve(new ClassReference<>("shop", "Customer"), model);
		assertSame(customer, byName.getElement());

		Parameter capacity = new Parameter("capacity");
		capacity.setType("int");
		capacity.setDefaultValue(new CodeValue("10"));
		EmbeddedObject queue = new EmbeddedObject("queue");
		// The owning agent type is created here only to hold queue.
		new ActiveObjectClass("Main").addModelElement(queue);
		ParamValue value = new ParamValue();
		value.setParameter(capacity);
		queue.addModelElement(value);

		AbstractModelElementPropertySource<?> source = queue.getPropertySource();
		assertEquals(EmbeddedObjectPropertySource.class, source.getClass());
		// The id Parameter Value 0 addresses the first parameter value; with no value of its own
		// it shows the parameter's default, 10.
		assertEquals("10", ((CodeValue) source.getPropertyValue("Parameter Value 0")).getCode());
		source.setPropertyValue("Parameter Value 0", new CodeValue("25"));
		assertEquals("25", value.getValue().getCode());
		// a value that only repeats the default is not kept, so the parameter follows the default
		source.setPropertyValue("Parameter Value 0", new CodeValue(" 10 "));
		// The spaces around 10 do not count when the value is compared with the default, so the
		// stored value becomes null.
		assertNull(value.getValue());

		CodeValue code = new CodeValue("x + 1");
		CodeValue copy = DependencyInjector.getFor(ICodeValueCloneUtility.class).copyCodeValue(code, true);
		assertEquals(code, copy);
		// Equal content in a distinct object shows a real copy and not the same instance.
		assertTrue(code != copy);

		plugin.stop(context);
		assertNull(MireMexCorePlugin.getDefault());
		// without a running plugin the log goes to the error stream, with the caller's place
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Autoflush is on, and the finally block restores System.err even if logging throws, so
		// later output prints normally.
		System.setErr(new PrintStream(out, true));
		try {
			Logger.log(new IllegalStateException("broken link"), "Can't save %s", "model.alp");
			Logger.warning("%d elements skipped", 3);
		} finally {
			System.setErr(err);
		}
		String log = out.toString();
		assertTrue(log.contains("ERROR") && log.contains("Can't save model.alp"), log);
		// The location names this test class followed by the start of this test method's name.
		assertTrue(log.contains("!LOCATION " + getClass().getName() + ".startBinds"), log);
		assertTrue(log.contains("java.lang.IllegalStateException: broken link"), log);
		assertTrue(log.contains("WARNING") && log.contains("3 elements skipped"), log);
	}
}
