/*
 * Exercises the base element rules on a fresh Model holding one agent type, Main. The tests cover
 * change events that reach the model's listener from a child, container checks and child order,
 * numbered unique names, and duplicate-name and indicator bookkeeping. They also cover property
 * access by event name and inherited exclusion from the build.
 */
package com.miremex.objectmodel.elements;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.library.Library;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.indication.Indicator;
import com.miremex.objectmodel.support.indication.IndicatorManager;
import com.miremex.objectmodel.support.indication.IndicatorReasonEnum;
import com.miremex.objectmodel.support.indication.IndicatorTypeEnum;
import com.miremex.objectmodel.support.indication.IndicatorsUtils;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The rules the jobs rest on: change events, containment and order, unique names, properties by
 * name and exclusion from the build.
 */
class ModelElementRulesTest {

	private Model model;
	private ActiveObjectClass main;
	/**
	 * Collects every event the model's listener receives, including those fired by its
	 * descendants. JUnit creates a new test instance for each test, so the list starts out empty
	 * each time.
	 */
	private final List<PropertyChangeEvent> events = new ArrayList<>();

	@BeforeEach
	void createModel() {
		model = new Model("Shop");
		main = new ActiveObjectClass("Main");
		model.addModelElement(main);
		// The listener is added after Main, so adding Main leaves nothing in the list.
		model.addPropertyChangeListener(events::add);
	}

	@Test
	void changeEventsReachTheParentsUnlessUnchangedOrSilenced() {
		main.setName("Main");
		assertTrue(events.isEmpty(), "an unchanged value fires nothing");

		main.setExcludeFromBuild(true);
		assertEquals(1, events.size());
		// The source is Main, not the model, so a listener on the model hears its children's
		// changes with their own source.
		assertSame(main, events.get(0).getSource());
		assertEquals("Exclude From Build", events.get(0).getPropertyName());

		// The exception thrown inside the block reaches the caller, because changeNoFire does not
		// swallow it.
		assertThrows(IllegalStateException.class, () -> ModelUtilities.changeNoFire(main, () -> {
			main.setName("Silent");
			throw new IllegalStateException();
		}));
		assertEquals(1, events.size(), "changeNoFire keeps the change silent");
		main.setName("Loud");
		assertEquals(2, events.size(), "firing is back on after a failed silent change");
	}

	@Test
	void containersRefuseModelsAndKeepTheDrawingOrder() {
		assertThrows(IllegalArgumentException.class, () -> model.addModelElement(new Model("Other")));
		assertThrows(IllegalArgumentException.class, () -> main.addModelElement(main));

		ActiveObjectClass a = new ActiveObjectClass("a");
		ActiveObjectClass b = new ActiveObjectClass("b");
		ActiveObjectClass c = new ActiveObjectClass("c");
		main.addModelElement(a);
		main.addModelElement(c);
		main.insertBefore(b, c);
		assertEquals(List.of(a, b, c), new ArrayList<>(main.getChildren()));

		// moveBefore takes c out and puts it ahead of a, turning a, b, c into c, a, b. The element
		// after c is now a, and the last element, b, has none.
		main.moveBefore(c, a);
		assertEquals(List.of(c, a, b), new ArrayList<>(main.getChildren()));
		assertSame(a, main.getFollowingElement(c));
		assertNull(main.getFollowingElement(b));

		// Removal reports whether the element was a child: true the first time, and false once it
		// is gone.
		assertTrue(main.removeModelElement(a));
		assertFalse(main.removeModelElement(a));
	}

	@Test
	void uniqueNamesAreNumberedFromOne() {
		// Because agent and agent1 are taken, the next free name for agent is agent2.
		model.addModelElement(new ActiveObjectClass("agent"));
		model.addModelElement(new ActiveObjectClass("agent1"));
		assertEquals("free", ModelUtilities.makeUniqueName("free", model.getChildren()));
		assertEquals("agent2", ModelUtilities.makeUniqueName("agent", model.getChildren()));
		// A name that ends in a number is expected to give the same result as its base: agent1
		// gives agent2.
		assertEquals("agent2", ModelUtilities.makeUniqueName("agent1", model.getChildren()));
		assertEquals(List.of("agent2", "agent3"), ModelUtilities.makeUniqueNames("agent", 2, model.getChildren()));
	}

	/**
	 * An embedded object dropped into an agent type comes with a presentation of its own name
	 * (DropTool names it after the object): the two are no duplicates, two objects of one name are.
	 */
	@Test
	void anEmbeddedObjectAndItsPresentationAreNoDuplicateNames() {
		EmbeddedObject source = new EmbeddedObject("source", new ActiveObjectClass("Source"));
		EmbeddedObjectPresentation presentation = new EmbeddedObjectPresentation();
		presentation.setName("source_presentation");
		source.setPresentation(presentation);
		main.addModelElement(source);
		main.addModelElement(presentation);
		IndicatorManager.validateNameDuplication(main);
		assertTrue(IndicatorsUtils.findIndicators(main, IndicatorReasonEnum.DUPLICATED_NAME, true).isEmpty());

		// A second object named source, of another agent type, is a duplicate, and the test
		// expects two indicators for the two objects that share the name.
		main.addModelElement(new EmbeddedObject("source", new ActiveObjectClass("Sink")));
		IndicatorManager.validateNameDuplication(main);
		assertEquals(2, IndicatorsUtils.findIndicators(main, IndicatorReasonEnum.DUPLICATED_NAME, true).size());
	}

	@Test
	void propertiesAreFoundByTheirEventNames() {
		ModelUtilities.setPropertyValue(model, "Java Package Name", "shop");
		assertEquals("shop", model.getJavaPackageName());
		// An unset flag reads back as Boolean.FALSE, not null.
		assertEquals(Boolean.FALSE, ModelUtilities.getPropertyValue(main, "Exclude From Build"));
		assertThrows(IllegalArgumentException.class, () -> ModelUtilities.getPropertyValue(main, "No Such Property"));

		Library library = new Library("Blocks");
		// A Library is neither a model nor an agent type, yet its properties are reached by event
		// name in the same way.
		ModelUtilities.setPropertyValue(library, "Library version major", 2);
		assertEquals(2, library.getVersionMajor());
	}

	@Test
	void exclusionFromTheBuildIsInherited() {
		ActiveObjectClass nested = new ActiveObjectClass("nested");
		main.addModelElement(nested);
		assertFalse(ModelUtilities.isIgnored(nested));
		main.setExcludeFromBuild(true);
		// Exclusion is read down the containment chain: Main's flag makes its child ignored, while
		// Main's parent, the model, is not ignored.
		assertTrue(ModelUtilities.isIgnored(nested));
		assertFalse(ModelUtilities.isIgnored(model));
	}

	@Test
	void synchronizingIndicatorsRenewsOnlyTheirReasons() {
		// Two MISSING_LINK errors and one DUPLICATED_NAME warning, all on Main's Name property.
		Indicator stale = new Indicator(main, "Name", IndicatorTypeEnum.ERROR, IndicatorReasonEnum.MISSING_LINK, "old");
		Indicator kept = new Indicator(main, "Name", IndicatorTypeEnum.ERROR, IndicatorReasonEnum.MISSING_LINK, "kept");
		Indicator other = new Indicator(main, "Name", IndicatorTypeEnum.WARNING, IndicatorReasonEnum.DUPLICATED_NAME, "other");
		ModelUtilities.addIndicator(main, stale);
		ModelUtilities.addIndicator(main, kept);
		ModelUtilities.addIndicator(main, other);
		Indicator fresh = new Indicator(main, "Name", IndicatorTypeEnum.ERROR, IndicatorReasonEnum.MISSING_LINK, "new");

		// The new set holds an equal copy of kept plus fresh, for MISSING_LINK only. The stale
		// indicator has no match and is removed, kept stays in place, other keeps its reason and
		// fresh is appended.
		IndicatorsUtils.synchronizeIndicators(main,
				List.of(new Indicator(main, "Name", IndicatorTypeEnum.ERROR, IndicatorReasonEnum.MISSING_LINK, "kept"), fresh),
				IndicatorReasonEnum.MISSING_LINK);

		assertEquals(List.of(kept, other, fresh), ModelUtilities.getIndicators(main, false));
		// Called on the model with true, the search reaches Main's warning, since the model itself
		// carries no indicator here.
		assertEquals(1, IndicatorsUtils.findIndicators(model, IndicatorReasonEnum.DUPLICATED_NAME, true).size());
		// The first call removes other and returns true, and the second returns false because none
		// is left.
		assertTrue(IndicatorsUtils.removeIndicators(main, IndicatorReasonEnum.DUPLICATED_NAME));
		assertFalse(IndicatorsUtils.removeIndicators(main, IndicatorReasonEnum.DUPLICATED_NAME));
	}
}
