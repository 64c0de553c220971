/*
 * Checks ObjModelUtils' searches down the model tree and its walks up and along super types, on
 * model elements that are dynamic proxies answering from maps. findElements is tried with a
 * container type to search in, with none, with a set of wanted types, and in a form whose flags
 * keep out the network's contents. getParentContainer, findLevel, getSuperClass and
 * getSuperClasses are tried by wiring getParent, getCurrentLevel and getExtendsReference answers,
 * including a cycle of extends. The maps are read on every call, so answers can be filled or
 * changed after the proxies exist.
 */
package com.miremex.internal.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.markup.OMLevel;
import com.miremex.objectmodel.elements.graphical.markup.OMNetwork;
import com.miremex.objectmodel.elements.graphical.markup.OMStorage;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyorNetwork;
import com.miremex.objectmodel.elements.references.OMClassReference;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * The model elements here are bare test doubles of the model interfaces: each answers getParent,
 * getChildren, getCurrentLevel, getLevels and getExtendsReference from a map.
 */
class ObjModelUtilsTest {

	/**
	 * Any method other than hashCode, equals and toString returns the map entry for its name at
	 * call time; a missing name yields null, which makes a method with a primitive return type
	 * throw NullPointerException.
	 */
	private static <T> T element(Class<T> type, Map<String, Object> answers) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			switch (method.getName()) {
			// Identity hashCode and equals make each proxy a distinct object, so lists of them
			// compare by which element stands where.
			case "hashCode":
				return System.identityHashCode(proxy);
			case "equals":
				return proxy == args[0];
			case "toString":
				return type.getSimpleName();
			default:
				return answers.get(method.getName());
			}
		}));
	}

	/**
	 * A reference that reports itself resolved and hands out target from getElement, used as an
	 * element's getExtendsReference answer.
	 */
	private static OMClassReference<?> resolvedTo(Object target) {
		Map<String, Object> answers = new HashMap<>();
		answers.put("isResolved", true);
		answers.put("getElement", target);
		return element(OMClassReference.class, answers);
	}

	@Test
	void findsElementsOnlyInTheNestedContainersNamed() {
		Map<String, Object> levelAnswers = new HashMap<>();
		OMLevel level = element(OMLevel.class, levelAnswers);
		Map<String, Object> networkAnswers = new HashMap<>();
		OMNetwork network = element(OMNetwork.class, networkAnswers);
		Map<String, Object> conveyorsAnswers = new HashMap<>();
		OMConveyorNetwork conveyors = element(OMConveyorNetwork.class, conveyorsAnswers);
		OMStorage onLevel = element(OMStorage.class, new HashMap<>());
		OMStorage inNetwork = element(OMStorage.class, new HashMap<>());
		OMStorage inConveyors = element(OMStorage.class, new HashMap<>());
		// The level holds one storage directly and one inside each of two containers; the children
		// lists are put in after all proxies exist.
		levelAnswers.put("getChildren", List.of(onLevel, network, conveyors));
		networkAnswers.put("getChildren", List.of(inNetwork));
		conveyorsAnswers.put("getChildren", List.of(inConveyors));

		// Naming OMNetwork as the container to search leaves out the storage inside the conveyor
		// network.
		assertEquals(List.of(onLevel, inNetwork), ObjModelUtils.findElements(level, OMStorage.class, OMNetwork.class));
		// With no container named, the search reaches into both nested containers and keeps the
		// order of the children.
		assertEquals(List.of(onLevel, inNetwork, inConveyors), ObjModelUtils.findElements(level, OMStorage.class));
		// With a set of types, the two containers themselves are found; none of their children is
		// of those types.
		assertEquals(List.of(network, conveyors), ObjModelUtils.findElements(level, Set.of(OMNetwork.class, OMConveyorNetwork.class)));

		// With both flags true and OMNetwork named, every storage except the one inside the
		// network is returned.
		@SuppressWarnings("rawtypes")
		List<OMStorage> outsideNetworks = ObjModelUtils.findElements(level, Set.<Class>of(OMStorage.class), true,
				Set.<Class>of(OMNetwork.class), true);
		assertEquals(List.of(onLevel, inConveyors), outsideNetworks);
	}

	@Test
	void walksUpToTheContainerAndAlongTheSuperTypes() {
		Map<String, Object> aAnswers = new HashMap<>();
		Map<String, Object> bAnswers = new HashMap<>();
		OMActiveObjectClass a = element(OMActiveObjectClass.class, aAnswers);
		OMActiveObjectClass b = element(OMActiveObjectClass.class, bAnswers);
		Map<String, Object> levelAnswers = new HashMap<>();
		OMLevel level = element(OMLevel.class, levelAnswers);
		Map<String, Object> storageAnswers = new HashMap<>();
		OMStorage storage = element(OMStorage.class, storageAnswers);
		// storage sits on level, and level belongs to a: the chain getParentContainer climbs.
		storageAnswers.put("getParent", level);
		levelAnswers.put("getParent", a);
		aAnswers.put("getCurrentLevel", level);

		// The level is passed over and a is returned; a has no getParent answer, so it has no
		// container.
		assertSame(a, ObjModelUtils.getParentContainer(storage));
		assertNull(ObjModelUtils.getParentContainer(a));
		// From storage the level comes from the parent chain; for a it can only come from its
		// getCurrentLevel answer.
		assertSame(level, ObjModelUtils.findLevel(storage));
		assertSame(level, ObjModelUtils.findLevel(a));

		// With no getExtendsReference answer the reference is null, so a has no super class.
		assertNull(ObjModelUtils.getSuperClass(a));
		aAnswers.put("getExtendsReference", resolvedTo(b));
		assertEquals(List.of(b), ObjModelUtils.getSuperClasses(a));
		// a cycle of "extends" ends where a type would come again
		bAnswers.put("getExtendsReference", resolvedTo(a));
		assertEquals(List.of(b), ObjModelUtils.getSuperClasses(a));
		// From b the walk gives a and then stops, since b would come again.
		assertEquals(new ArrayList<>(List.of(a)), ObjModelUtils.getSuperClasses(b));
	}
}
