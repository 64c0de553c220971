package com.miremex.internal.util;

import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractLevelElement;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkupAggregator;
import com.miremex.objectmodel.elements.graphical.markup.OMLevel;
import com.miremex.objectmodel.elements.graphical.markup.gis.OMAbstractGISMarkup;
import com.miremex.objectmodel.elements.graphical.shapes.OMGISMap;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Finds elements in the object model: the container an element belongs to, the agent types a type
 * extends, and the elements of some types among the children of a container, looking into the
 * nested containers (networks, levels, groups) that the caller names.
 */
public final class ObjModelUtils {
	private ObjModelUtils() {
	}

	/**
	 * @return the nearest container element (agent type, experiment ...) above the element, or
	 *         <code>null</code> when it has none; levels, networks and groups are passed over
	 */
	public static OMAbstractContainerElement getParentContainer(OMAbstractModelElement element) {
		for (OMAbstractModelElement parent = element.getParent(); parent != null; parent = parent.getParent()) {
			if (parent instanceof OMAbstractContainerElement)
				return (OMAbstractContainerElement) parent;
		}
		return null;
	}

	/**
	 * @return the container element whose editor shows the element; see
	 *         {@link #getParentContainer(OMAbstractModelElement)}
	 */
	public static OMAbstractContainerElement getOwningContainer(OMAbstractModelElement element) {
		return getParentContainer(element);
	}

	/**
	 * @return the agent type that the given agent type extends, when its "extends" reference is
	 *         resolved to one; else <code>null</code>
	 */
	public static OMActiveObjectClass getSuperClass(OMAbstractContainerElement element) {
		if (!(element instanceof OMActiveObjectClass))
			return null;
		IReference<?> reference = ((OMActiveObjectClass) element).getExtendsReference();
		if (reference == null || !reference.isResolved())
			return null;
		Object superClass = reference.getElement();
		return superClass instanceof OMActiveObjectClass ? (OMActiveObjectClass) superClass : null;
	}

	public static OMActiveObjectClass getExtendedClass(OMAbstractContainerElement element) {
		return getSuperClass(element);
	}

	public static OMActiveObjectClass getSuperContainer(OMAbstractContainerElement element) {
		return getSuperClass(element);
	}

	/**
	 * @return the agent types that the given one extends, nearest first, without itself; a cycle
	 *         of "extends" ends the list where a type would come again
	 */
	public static List<OMActiveObjectClass> getSuperClasses(OMAbstractContainerElement element) {
		List<OMActiveObjectClass> result = new ArrayList<>();
		for (OMActiveObjectClass superClass = getSuperClass(element); superClass != null
				&& superClass != element && !result.contains(superClass); superClass = getSuperClass(superClass)) {
			result.add(superClass);
		}
		return result;
	}

	/**
	 * @return the level that elements dropped on <code>parent</code> go to: the level itself, the
	 *         current level of an agent type, or the level above the element; <code>null</code>
	 *         when there is none
	 */
	public static OMLevel findLevel(OMAbstractModelElement parent) {
		if (parent instanceof OMActiveObjectClass)
			return ((OMActiveObjectClass) parent).getCurrentLevel();
		for (OMAbstractModelElement element = parent; element != null; element = element.getParent()) {
			if (element instanceof OMLevel)
				return (OMLevel) element;
		}
		return null;
	}

	/**
	 * The elements of <code>type</code> among the children of <code>root</code> and, below them,
	 * in the children that are containers of type <code>descendInto</code>, in model order.
	 */
	public static <T> List<T> findElements(IReadContainer root, Class<T> type, Class<?> descendInto) {
		return collect(root, type::isInstance, descendInto::isInstance);
	}

	/**
	 * The elements of <code>type</code> anywhere below <code>root</code>.
	 */
	public static <T> List<T> findElements(IReadContainer root, Class<T> type) {
		return collect(root, type::isInstance, child -> true);
	}

	/**
	 * The elements of any of the <code>types</code> anywhere below <code>root</code>.
	 */
	public static <T> List<T> findElements(IReadContainer root, Set<? extends Class<? extends T>> types) {
		return collect(root, instanceOfAny(types, true), child -> true);
	}

	/**
	 * The elements of the <code>include</code> types below <code>root</code>, not looking into
	 * the children of the <code>exclude</code> types; with <code>includeSubtypes</code> (and
	 * <code>excludeSubtypes</code>) subtypes count, else only the exact classes.
	 */
	@SuppressWarnings("rawtypes")
	public static <T> List<T> findElements(IReadContainer root, Set<Class> include, boolean includeSubtypes,
			Set<Class> exclude, boolean excludeSubtypes) {
		Predicate<Object> excluded = instanceOfAny(exclude, excludeSubtypes);
		return collect(root, instanceOfAny(include, includeSubtypes), excluded.negate());
	}

	public static <T> List<T> findElementsOfType(IReadContainer root, Class<T> type, Class<?> descendInto) {
		return findElements(root, type, descendInto);
	}

	public static <T> List<T> findDescendants(IReadContainer root, Class<T> type, Class<?> descendInto) {
		return findElements(root, type, descendInto);
	}

	public static <T> List<T> collectDescendants(IReadContainer root, Class<T> type, Class<?> descendInto) {
		return findElements(root, type, descendInto);
	}

	public static <T> List<T> collectElements(IReadContainer root, Class<T> type, Class<?> descendInto) {
		return findElements(root, type, descendInto);
	}

	public static <T> List<T> getElementsInside(IReadContainer root, Class<T> type, Class<?> descendInto) {
		return findElements(root, type, descendInto);
	}

	public static <T> List<T> getElementsOfTypes(IReadContainer root, Class<T> type, Class<?> descendInto) {
		return findElements(root, type, descendInto);
	}

	public static <T> List<T> getElementsOfType(IReadContainer root, Class<T> type, Class<?> descendInto) {
		return findElements(root, type, descendInto);
	}

	public static <T> List<T> getElementsOfType(IReadContainer root, Class<T> type) {
		return findElements(root, type);
	}

	public static <T> List<T> getElements(IReadContainer root, Class<T> type) {
		return findElements(root, type);
	}

	/**
	 * The elements of any of the <code>types</code> below <code>root</code>, looking into the
	 * children of the <code>descendInto</code> types.
	 */
	@SuppressWarnings("rawtypes")
	public static <T> List<T> findDescendantsOfTypes(IReadContainer root, Set<Class> types, Set<Class> descendInto) {
		return collect(root, instanceOfAny(types, true), instanceOfAny(descendInto, true));
	}

	public static <T> Collection<T> findElementsOfTypes(IReadContainer root, Set<? extends Class<? extends T>> types) {
		return findElements(root, types);
	}

	public static <T> Collection<T> findElementsInside(IReadContainer root, Class<T> type, Class<?> descendInto) {
		return findElements(root, type, descendInto);
	}

	public static <T> List<T> listElementsInside(IReadContainer root, Class<T> type, Class<?> descendInto) {
		return findElements(root, type, descendInto);
	}

	/**
	 * @return the elements on all levels of the agent type, level by level
	 */
	public static List<OMAbstractModelElement> getLevelElements(OMActiveObjectClass agentType) {
		List<OMAbstractModelElement> result = new ArrayList<>();
		for (OMLevel level : agentType.getLevels())
			result.addAll(level.getChildren());
		return result;
	}

	/**
	 * Adds every element below <code>root</code> to <code>collector</code> (a new list when it is
	 * <code>null</code>) and returns it.
	 */
	public static Collection<OMAbstractModelElement> collectElements(IReadContainer root, Collection<OMAbstractModelElement> collector) {
		Collection<OMAbstractModelElement> result = collector != null ? collector : new ArrayList<>();
		result.addAll(findElements(root, OMAbstractModelElement.class));
		return result;
	}

	public static Collection<OMAbstractModelElement> getAllDescendants(IReadContainer root, Collection<OMAbstractModelElement> collector) {
		return collectElements(root, collector);
	}

	public static Collection<OMAbstractModelElement> collectAllChildren(IReadContainer root, Collection<OMAbstractModelElement> collector) {
		return collectElements(root, collector);
	}

	public static Collection<OMAbstractModelElement> getAllElements(IReadContainer root) {
		return collectElements(root, null);
	}

	/**
	 * @return the direct children of the container
	 */
	public static Collection<? extends OMAbstractModelElement> getChildElements(IReadContainer container) {
		return Collections.unmodifiableCollection(container.getChildren());
	}

	/** @return the animation layer elements of the container, those in its levels and groups too */
	public static Collection<OMAbstractAnimationLayerElement> getAnimationLayerElements(OMAbstractContainerElement container) {
		return getGraphicalElements(container);
	}

	/**
	 * @return the graphical elements below the container, looking into levels, groups and other
	 *         nested containers
	 */
	public static Collection<OMAbstractAnimationLayerElement> getGraphicalElements(OMAbstractContainerElement container) {
		return findElements(container, OMAbstractAnimationLayerElement.class);
	}

	/**
	 * Makes the container the element's parent and adds the element to it; an element of a level
	 * put into an agent type goes into the agent type's current level.
	 */
	public static void addToTargetContainer(IContainer container, OMAbstractModelElement element) {
		container = getTargetContainer(container, element);
		if (container instanceof OMAbstractModelElement)
			element.setParent((OMAbstractModelElement) container);
		container.addModelElement(element);
	}

	public static void addElement(IContainer container, OMAbstractModelElement element) {
		addToTargetContainer(container, element);
	}

	public static void addElementToContainer(IContainer container, OMAbstractModelElement element) {
		addToTargetContainer(container, element);
	}

	public static void addToContainer(IContainer container, OMAbstractModelElement element) {
		addToTargetContainer(container, element);
	}

	/**
	 * Removes the element from the container it is in: the reverse of
	 * {@link #addToTargetContainer(IContainer, OMAbstractModelElement)}.
	 */
	public static void removeFromContainer(OMAbstractModelElement element) {
		if (element.getParent() instanceof IContainer)
			((IContainer) element.getParent()).removeModelElement(element);
	}

	/**
	 * @return the container holding the element: its parent when that is a container, else
	 *         <code>parent</code>
	 */
	public static IContainer getContainer(OMAbstractContainerElement parent, OMAbstractModelElement element) {
		return element.getParent() instanceof IContainer ? (IContainer) element.getParent() : parent;
	}

	/**
	 * @return where a copy of the element goes in <code>target</code>: the current level of an
	 *         agent type for a level element (other than a level), else the target itself
	 */
	public static IContainer getTargetContainer(IContainer target, OMAbstractModelElement element) {
		if (target instanceof OMActiveObjectClass && element instanceof OMAbstractLevelElement && !(element instanceof OMLevel)) {
			OMLevel level = ((OMActiveObjectClass) target).getCurrentLevel();
			if (level != null)
				return level;
		}
		return target;
	}

	public static IContainer getParentFor(OMActiveObjectClass target, OMAbstractModelElement element) {
		return getTargetContainer(target, element);
	}

	/**
	 * @return the level to make current when the current one goes: the first other level of the
	 *         agent type, or <code>null</code> when it has no other
	 */
	public static OMLevel getOtherLevel(OMActiveObjectClass agentType) {
		for (OMLevel level : agentType.getLevels()) {
			if (level != agentType.getCurrentLevel())
				return level;
		}
		return null;
	}

	/**
	 * @return the current level of the agent type that holds the element (or is it), or
	 *         <code>null</code>
	 */
	@SuppressWarnings("unchecked")
	public static <T extends OMLevel> T getCurrentLevel(OMAbstractModelElement element) {
		OMAbstractModelElement agentType = element instanceof OMActiveObjectClass ? element : getParentContainer(element);
		return agentType instanceof OMActiveObjectClass ? (T) ((OMActiveObjectClass) agentType).getCurrentLevel() : null;
	}

	/** The agent type that the given one extends; see {@link #getSuperClass(OMAbstractContainerElement)}. */
	public static OMActiveObjectClass getSuperAgentType(OMAbstractContainerElement agentType) {
		return getSuperClass(agentType);
	}

	/**
	 * The elements of any of the <code>types</code> below <code>root</code>, looking into the
	 * children of any of the container types <code>descendInto</code>.
	 */
	public static <T> List<T> findElementsOfTypes(IReadContainer root, Set<? extends Class<? extends T>> types, Set<? extends Class<?>> descendInto) {
		return collect(root, instanceOfAny(types, true), instanceOfAny(descendInto, true));
	}

	/**
	 * Names new elements after the name, each unique among the elements below the container and
	 * the new elements named before it.
	 */
	public static void setUniqueNames(List<? extends OMAbstractModelElement> elements, String name, IReadContainer container) {
		List<String> names = ModelUtilities.makeUniqueNames(name, elements.size(), getAllElements(container));
		for (int i = 0; i < elements.size(); i++) {
			elements.get(i).setName(names.get(i));
		}
	}

	public static <T> List<T> findConnections(IReadContainer root, Class<T> type, Class<?> descendInto) {
		return findElements(root, type, descendInto);
	}

	/** @return whether an element of the set is locked */
	public static boolean isEditingDisabled(Set<OMAbstractModelElement> elements) {
		for (OMAbstractModelElement element : elements) {
			if (element instanceof OMAbstractAnimationLayerElement && ((OMAbstractAnimationLayerElement) element).isLock())
				return true;
		}
		return false;
	}

	/**
	 * Adds to <code>dependents</code> what changes with the element: the elements below it and
	 * the connections beside it (in its parent, and in the networks there) that start or end at it.
	 */
	public static void collectDependents(OMAbstractModelElement element, Set<OMAbstractModelElement> dependents) {
		if (element instanceof IReadContainer)
			dependents.addAll(getAllElements((IReadContainer) element));
		if (element.getParent() instanceof IReadContainer) {
			for (IConnection connection : findElements((IReadContainer) element.getParent(), IConnection.class,
					OMAbstractMarkupAggregator.class)) {
				if (connection.getSource() == element || connection.getTarget() == element)
					dependents.add((OMAbstractModelElement) connection);
			}
		}
	}

	/**
	 * @return the GIS map of the container (an agent type, a level ...), looked for on its levels,
	 *         or <code>null</code>
	 */
	public static OMGISMap findGISMap(OMAbstractContainerElement container) {
		List<OMGISMap> maps = findElements(container, OMGISMap.class, OMLevel.class);
		return maps.isEmpty() ? null : maps.get(0);
	}

	public static OMGISMap getGISMap(OMAbstractContainerElement container) {
		return findGISMap(container);
	}

	public static OMGISMap findGisElement(OMAbstractContainerElement container) {
		return findGISMap(container);
	}

	/**
	 * @return the GIS map of the container the element is in, or <code>null</code>
	 */
	public static OMGISMap findElementGISMap(OMAbstractModelElement element) {
		OMAbstractContainerElement container = getParentContainer(element);
		return container == null ? null : findGISMap(container);
	}

	/**
	 * @return whether the elements are GIS markup (points, routes, regions) and there is one at
	 *         least
	 */
	public static boolean isGISSelection(Collection<OMAbstractModelElement> elements) {
		if (elements.isEmpty())
			return false;
		for (OMAbstractModelElement element : elements) {
			if (!(element instanceof OMAbstractGISMarkup))
				return false;
		}
		return true;
	}

	// members used by finc

	/**
	 * Puts the presentation of an embedded object on the agent type's current level, where the
	 * agent type's shapes are drawn; its parent stays the one the caller gives it.
	 */
	public static void registerPresentation(OMEmbeddedObjectPresentation presentation, OMActiveObjectClass agentType) {
		presentation.setLevel(agentType.getCurrentLevel());
	}

	/**
	 * Puts an element that has left its group into the container, as its child.
	 */
	public static void setupBindings(OMAbstractContainerElement container, OMAbstractModelElement element) {
		addToTargetContainer(container, element);
	}

	/**
	 * Takes the element out of the container that {@link #setupBindings} put it in.
	 */
	public static void removeBindings(OMAbstractModelElement element) {
		removeFromContainer(element);
	}

	/**
	 * Names the elements <code>base</code>1, <code>base</code>2 ... with numbers that no element
	 * below the container uses yet.
	 */
	public static void assignNames(Collection<? extends OMAbstractModelElement> elements, String base, IReadContainer container) {
		Set<String> used = new java.util.HashSet<>();
		for (OMAbstractModelElement element : getAllElements(container))
			used.add(element.getName());
		int n = 1;
		for (OMAbstractModelElement element : elements) {
			while (used.contains(base + n))
				n++;
			element.setName(base + n);
			used.add(base + n);
		}
	}

	@SuppressWarnings("rawtypes")
	private static Predicate<Object> instanceOfAny(Set<? extends Class> types, boolean subtypes) {
		return element -> {
			for (Class type : types) {
				if (subtypes ? type.isInstance(element) : type == element.getClass())
					return true;
			}
			return false;
		};
	}

	@SuppressWarnings("unchecked")
	private static <T> List<T> collect(IReadContainer root, Predicate<Object> take, Predicate<Object> descend) {
		Set<Object> found = new LinkedHashSet<>();
		walk(root, take, descend, found, Collections.newSetFromMap(new java.util.IdentityHashMap<>()));
		return new ArrayList<>((Collection<T>) (Collection<?>) found);
	}

	private static void walk(IReadContainer container, Predicate<Object> take, Predicate<Object> descend, Set<Object> found,
			Set<Object> visited) {
		if (!visited.add(container))
			return;
		for (OMAbstractModelElement child : container.getChildren()) {
			if (take.test(child))
				found.add(child);
			if (child instanceof IReadContainer && descend.test(child))
				walk((IReadContainer) child, take, descend, found, visited);
		}
	}
}
