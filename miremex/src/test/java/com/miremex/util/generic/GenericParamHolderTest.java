/*
 * Tests how GenericParamHolder finds the agent type of a generic block's parameter by following
 * connectors between embedded blocks, and the GenericParamUtils helpers that check and default
 * substitutions. Each test builds agent types in the shared model through helpers: genericBlock
 * makes a generic type whose parameter T passes through named ports, embed places an instance with
 * a substitute code, and connect joins two instances' ports. The holder is built from the context
 * that GenericChain.EMBEDDED_OBJECT generates for Main.
 */
package com.miremex.util.generic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.GenericParameter;
import com.miremex.objectmodel.elements.graphical.GenericParameterSubstitute;
import com.miremex.objectmodel.elements.graphical.OMGenericParameter;
import com.miremex.objectmodel.elements.graphical.OMGenericParameterSubstitute;
import com.miremex.objectmodel.elements.graphical.connections.Connector;
import com.miremex.objectmodel.elements.graphical.connections.EmbeddedConnectableReference;
import com.miremex.objectmodel.elements.graphical.ports.OMPort;
import com.miremex.objectmodel.elements.graphical.ports.Port;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.objectmodel.elements.references.ItemReference;
import com.miremex.objectmodel.elements.references.OMItemReference;
import com.miremex.util.IGenericParamHolder;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The agent type that a generic block works on passes along the connectors between the ports of
 * the embedded blocks, from the block where it is given to the blocks where it is left empty.
 */
class GenericParamHolderTest {

	/**
	 * JUnit makes a new test instance for each test method, so every test starts with its own
	 * empty model.
	 */
	private final Model model = new Model("shop");

	@Test
	void agentTypeGivenAtOneBlockReachesTheConnectedBlocks() {
		ActiveObjectClass customer = new ActiveObjectClass("Customer");
		model.addModelElement(customer);
		ActiveObjectClass source = genericBlock("Source", "out");
		ActiveObjectClass queue = genericBlock("Queue", "in", "out");
		ActiveObjectClass main = new ActiveObjectClass("Main");
		model.addModelElement(main);

		// Only source1 names Customer; queue1, queue2 and lonely leave their substitute empty.
		EmbeddedObject source1 = embed(main, source, "source1", "Customer");
		EmbeddedObject queue1 = embed(main, queue, "queue1", "");
		EmbeddedObject queue2 = embed(main, queue, "queue2", "");
		EmbeddedObject lonely = embed(main, queue, "lonely", "");
		// Forms the chain source1.out to queue1.in, then queue1.out to queue2.in; lonely stays
		// unconnected.
		connect(main, source1, port(source, "out"), queue1, port(queue, "in"));
		connect(main, queue1, port(queue, "out"), queue2, port(queue, "in"));

		IGenericParamHolder<com.miremex.objectmodel.elements.graphical.OMEmbeddedObject> holder =
				new GenericParamHolder(GenericChain.EMBEDDED_OBJECT.generateContext(main));
		OMGenericParameter queueType = queue.getGenericParameters().get(0);
		// queue2 is two connectors from source1. Because both in and out of Queue carry T,
		// Customer reaches it through queue1.
		assertEquals("Customer", holder.getGenericParameterValue(queue2, queueType).getValue().getCode());
		// The name T on queue2 resolves to the Customer agent type of the model.
		assertSame(customer, holder.getAOCFromName(queue, queue2, "T"));
		// T inside the type text is replaced by the resolved Customer.
		assertEquals("java.util.List<Customer>", holder.substituteGenericForType("java.util.List<T>", queue2));
		// a block connected to nothing learns no type: its generic name stays as written
		assertEquals("", holder.getGenericParameterValue(lonely, queueType).getValue().getCode());
		assertEquals("java.util.List<T>", holder.substituteGenericForType("java.util.List<T>", lonely));
		// Blank type text becomes Object.
		assertEquals("Object", holder.substituteGenericForType(" ", lonely));
	}

	@Test
	void substitutionsAreCheckedAgainstTheParametersAndDefaultToTheBound() {
		// The count of substitutions must match the count of parameters, a comma inside a type
		// argument does not split, and a blank substitution fails.
		assertTrue(GenericParamUtils.validateGenericSubstitution("T, U", "Customer, java.util.Map<String, Integer>"));
		assertFalse(GenericParamUtils.validateGenericSubstitution("T, U", "Customer"));
		assertFalse(GenericParamUtils.validateGenericSubstitution("T", " "));
		// The default is the first bound, Agent here, and Object for an unbounded parameter.
		assertEquals("Agent", GenericParamUtils.getDefaultSubstitution("T extends Agent & Comparable<T>"));
		assertEquals("Object", GenericParamUtils.getDefaultSubstitution("T"));

		ActiveObjectClass queue = genericBlock("Queue", "in");
		ActiveObjectClass main = new ActiveObjectClass("Main");
		EmbeddedObject queue1 = embed(main, queue, "queue1", "");
		OMGenericParameterSubstitute substitute = queue1.getGenericParameterSubstitutes().get(0);
		// An empty substitute takes the bound default Agent until a code is set, after which
		// Customer is returned.
		assertEquals("Agent", GenericParamUtils.getActualValue(substitute).getCode());
		assertEquals("Agent", GenericParamUtils.getGenericParameterSubstitutesString(queue1));
		substitute.setValue(new CodeValue("Customer"));
		assertEquals("Customer", GenericParamUtils.getActualValue(substitute).getCode());
		// Lookup by parameter returns the very substitute that embed created.
		assertSame(substitute, GenericParamUtils.getGenericParameterSubstitute(queue1, queue.getGenericParameters().get(0)));
	}

	/** An agent type with one generic parameter T that passes through the named ports. */
	private ActiveObjectClass genericBlock(String name, String... ports) {
		// T is bounded by Agent, and a reference to each created port is collected as a port that
		// T passes through.
		ActiveObjectClass block = new ActiveObjectClass(name);
		block.setGeneric(true);
		model.addModelElement(block);
		GenericParameter type = new GenericParameter();
		type.setName("T");
		type.setValue(new CodeValue("T extends Agent"));
		List<OMItemReference<OMPort>> typeOut = new ArrayList<>();
		for (String portName : ports) {
			Port port = new Port();
			port.setName(portName);
			block.addModelElement(port);
			typeOut.add(new ItemReference<>(port));
		}
		type.setTypeOutReferences(typeOut);
		List<OMGenericParameter> parameters = new ArrayList<>();
		parameters.add(type);
		block.setGenericParameters(parameters);
		return block;
	}

	/**
	 * Takes the first child with the given name; get throws if there is none.
	 */
	private static OMPort port(ActiveObjectClass block, String name) {
		return (OMPort) block.getChildren().stream().filter(e -> name.equals(e.getName())).findFirst().get();
	}

	/**
	 * The single substitute points at the type's first parameter. An empty typeCode leaves the
	 * value for the holder to resolve from connections.
	 */
	private static EmbeddedObject embed(ActiveObjectClass container, ActiveObjectClass type, String name, String typeCode) {
		EmbeddedObject object = new EmbeddedObject(name);
		object.setAocReference(new ClassReference<OMActiveObjectClass>(type));
		GenericParameterSubstitute substitute = new GenericParameterSubstitute();
		substitute.setGenericParameterReference(new ItemReference<>(type.getGenericParameters().get(0)));
		substitute.setValue(new CodeValue(typeCode));
		List<OMGenericParameterSubstitute> substitutes = new ArrayList<>();
		substitutes.add(substitute);
		object.setGenericParameterSubstitutes(substitutes);
		container.addModelElement(object);
		return object;
	}

	/**
	 * Each end pairs an embedded instance with a port of its agent type, from the source end to
	 * the target end.
	 */
	private static void connect(ActiveObjectClass container, EmbeddedObject from, OMPort fromPort, EmbeddedObject to, OMPort toPort) {
		Connector connector = new Connector();
		connector.setSource(new EmbeddedConnectableReference<>(from, fromPort));
		connector.setTarget(new EmbeddedConnectableReference<>(to, toPort));
		container.addModelElement(connector);
	}
}
