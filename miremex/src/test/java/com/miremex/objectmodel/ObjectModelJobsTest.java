package com.miremex.objectmodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.objectmodel.commands.BasicCommandStack;
import com.miremex.objectmodel.commands.CheckNewReferencesProcessor;
import com.miremex.objectmodel.commands.CommandStack;
import com.miremex.objectmodel.commands.ElementPropertyChangeCommand;
import com.miremex.objectmodel.commands.ReferenceChangeCommand;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.experiment.simulation.OMSimulationExperiment;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.objectmodel.elements.references.IHasClassReference;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.elements.references.OMClassReference;
import com.miremex.objectmodel.elements.references.PackageReference;
import com.miremex.objectmodel.elements.references.WriteReferenceProcessor;
import com.miremex.objectmodel.elements.references.OMAbstractReference;
import com.miremex.objectmodel.elements.util.DependenciesUtils;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.metadata.PropertyEntry;
import com.miremex.util.ReferenceSupport;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.HashSet;

import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The jobs the object model serves on its own, through the program's factory (OM8), its commands
 * and ModelUtilities.
 */
class ObjectModelJobsTest {

	private OMModel model;
	private OMActiveObjectClass agent;
	private OMParameter parameter;
	private OMSimulationExperiment experiment;
	private final List<PropertyChangeEvent> events = new ArrayList<>();

	@BeforeEach
	void createModel() {
		model = OM8.newAME(OMModel.class);
		model.setName("Shop");
		model.setJavaPackageName("shop");
		ModelUtilities.addPropertyChangeListener(model, events::add);

		agent = OM8.newAME(OMActiveObjectClass.class, model);
		agent.setName("Customer");
		model.addModelElement(agent);

		parameter = OM8.newAME(OMParameter.class, agent);
		parameter.setName("arrivalRate");
		agent.addModelElement(parameter);

		experiment = OM8.newAME(OMSimulationExperiment.class, model);
		experiment.setName("Simulation");
		experiment.setActiveObjectClass(agent);
		model.addModelElement(experiment);
	}

	@Test
	void createsAModelWithAnAgentTypeAParameterAndAnExperiment() {
		assertEquals(List.of(agent), new ArrayList<>(model.getActiveObjectClasses()));
		assertEquals(List.of(parameter), agent.getParameters());
		assertSame(model, parameter.getModel());
		assertEquals(List.of(experiment), new ArrayList<>(model.getSimulationExperiments()));
		assertEquals(List.of(experiment), new ArrayList<>(model.getAllExperiments()));
		assertSame(model, agent.getModel());
		assertSame(agent, experiment.getActiveObjectClass());
		assertTrue(events.stream().anyMatch(e -> "Child added".equals(e.getPropertyName()) && e.getNewValue() == agent));
		assertTrue(events.stream().anyMatch(e -> "Child added".equals(e.getPropertyName()) && e.getNewValue() == experiment));
	}

	@Test
	void undoesAndRedoesAPropertyChange() {
		BasicCommandStack<ICommand> stack = new BasicCommandStack<>();
		stack.execute(new ElementPropertyChangeCommand(agent, "Name", "Client"));
		assertEquals("Client", agent.getName());

		stack.undo();
		assertEquals("Customer", agent.getName());
		assertTrue(stack.canRedo());

		stack.redo();
		assertEquals("Client", agent.getName());
		assertFalse(stack.canRedo());
	}

	@Test
	void theWorkspaceStackUndoesItsLastCommandAndThenHasNothingToUndo() {
		CommandStack stack = new CommandStack();
		stack.execute(new ElementPropertyChangeCommand(agent, "Name", "Client"));
		stack.undo();
		// as Ctrl+Z in a database table does, with no check of canUndo
		stack.undo();
		assertEquals("Customer", agent.getName());
		assertTrue(stack.canRedo());
	}

	@Test
	void renamedElementIsStillReferenced() {
		OMAbstractReference<OMActiveObjectClass> reference = OM8.newReference(agent);
		agent.setName("Client");

		assertTrue(reference.referencesTo(agent));
		assertTrue(new ClassReference<>("shop", "Client").referencesTo(agent));
		assertFalse(new ClassReference<>("shop", "Customer").referencesTo(agent));
		assertTrue(events.stream().anyMatch(e -> "Name".equals(e.getPropertyName()) && e.getSource() == agent
				&& "Client".equals(e.getNewValue())));
	}

	@Test
	void referencesFollowARenameThroughTheReferenceProcessor() {
		OMActiveObjectClass person = OM8.newAME(OMActiveObjectClass.class, model);
		person.setName("Person");
		model.addModelElement(person);
		agent.setExtendsReference((OMClassReference<?>) OM8.newReference(person));

		person.setName("Human");
		// what the reference manager does on a "Name" event of a class-referencable element
		new WriteReferenceProcessor(model, true) {
			@Override
			protected IReference transformReference(IReference ref, OMAbstractModelElement element, PropertyEntry<?> entry) {
				return ref != null && ref.isResolved() && ((IHasClassReference<?>) ref).getClassReference().referencesTo(person)
						? OM8.newReference(ref.getElement()) : ref;
			}
		}.process();

		assertEquals("shop.Human", agent.getExtendsReference().getFullName());
		assertSame(person, agent.getExtendsReference().getElement());
	}

	@Test
	void resolvesAReferenceByNameAndUndoesAReferenceChange() {
		IReference<?> byName = new ClassReference<>("shop", "Customer");
		IReference<?> resolved = ReferenceSupport.doResolve(byName, model);
		assertSame(agent, resolved.getElement());
		assertFalse(ReferenceSupport.copyWithoutElement(resolved).isResolved());
		IReference<?> nowhere = new ClassReference<>("shop", "Nobody");
		assertSame(nowhere, ReferenceSupport.doResolve(nowhere, model));

		OMActiveObjectClass person = OM8.newAME(OMActiveObjectClass.class, model);
		person.setName("Person");
		model.addModelElement(person);
		agent.setExtendsReference((OMClassReference<?>) OM8.newReference(person));
		BasicCommandStack<ICommand> stack = new BasicCommandStack<>();
		stack.execute(new ReferenceChangeCommand(new StructuredSelection(agent), "Extends", null));
		assertNull(agent.getExtendsReference());

		stack.undo();
		assertEquals("shop.Person", agent.getExtendsReference().getFullName());
		assertSame(person, ReferenceSupport.doResolve(agent.getExtendsReference(), model).getElement());
	}

	@Test
	void findsTheModulesAModelUsesAndTheAgentTypesEmbeddingAnother() {
		OMModel parts = OM8.newAME(OMModel.class);
		parts.setName("Parts");
		parts.setJavaPackageName("parts");
		OMModel tools = OM8.newAME(OMModel.class);
		tools.setJavaPackageName("tools");
		parts.setDependencies(List.of(new PackageReference<>(tools), new PackageReference<>(model)));
		model.setDependencies(List.of(new PackageReference<>(parts)));
		assertEquals(List.of(model, parts, tools), DependenciesUtils.getDependentModels(model, true));
		assertEquals(List.of(parts, tools), DependenciesUtils.getDependentModels(model, false));

		OMActiveObjectClass shop = OM8.newAME(OMActiveObjectClass.class, model);
		shop.setName("Shop");
		model.addModelElement(shop);
		OMActiveObjectClass street = OM8.newAME(OMActiveObjectClass.class, model);
		street.setName("Street");
		model.addModelElement(street);
		embed(street, shop);
		embed(shop, agent);
		Set<OMActiveObjectClass> callers = new HashSet<>();
		DependenciesUtils.findCallers(agent, callers);
		assertEquals(Set.of(shop, street), callers);
		Set<OMActiveObjectClass> callees = new HashSet<>();
		DependenciesUtils.findCallees(street, callees);
		assertEquals(Set.of(shop, agent), callees);
	}

	@SuppressWarnings("unchecked")
	private static void embed(OMActiveObjectClass container, OMActiveObjectClass embedded) {
		OMEmbeddedObject object = OM8.newAME(OMEmbeddedObject.class, container);
		object.setName(embedded.getName().toLowerCase());
		object.setAocReference((OMClassReference<OMActiveObjectClass>) (OMClassReference<?>) OM8.newReference(embedded));
		container.addModelElement(object);
	}

	@Test
	void aReferencePropertyTakesOnlyReferences() {
		CheckNewReferencesProcessor check = new CheckNewReferencesProcessor();
		List<ICommand> commands = new ArrayList<>();
		check.processAdditionalCommands(agent, "Extends", new ClassReference<>("shop", "Person"), null, commands);
		check.processAdditionalCommands(agent, "Name", "Client", "Customer", commands);
		assertThrows(IllegalStateException.class, () -> check.processAdditionalCommands(agent, "Extends", "Person", null, commands));
		assertTrue(commands.isEmpty());
	}

	@Test
	void findsAnElementByName() {
		List<OMAbstractModelElement> found = new ArrayList<>();
		ModelUtilities.findElements(model, "Customer", true, found);
		assertEquals(List.of(agent), found);
		assertSame(agent, ModelUtilities.getAocByName("Customer", model));
		assertNull(ModelUtilities.getAocByName("Nobody", model));
	}

	@Test
	void givesFreeNamesForNewElements() {
		// The editor's tools and the wizards name new elements this way: the name itself while it
		// is free, else numbered, and several at once all different.
		assertEquals("arrivalRate1", agent.getFreeElementName("arrivalRate"));
		assertEquals("rate", agent.getFreeElementName("rate"));
		assertEquals(List.of("arrivalRate1", "arrivalRate2"), agent.getFreeElementNames("arrivalRate", 2));
	}

	@Test
	void factoryRefusesWhatIsNoElementInterface() {
		assertThrows(IllegalArgumentException.class, () -> OM8.newDO(Runnable.class));
		assertSame(OMActiveObjectClass.class, OM8.toOMInterface(agent.getClass()));
		assertSame(OMActiveObjectClass.class, OM8.getBySimpleName("OMActiveObjectClass"));
	}
}
