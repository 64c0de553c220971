package com.miremex.ui;

import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.IResizable;
import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.OMLabel;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.beans.Introspector;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Creates the model elements that the editor's tools, commands and actions place in a container.
 * The element is asked for by its OM interface ({@code OMShadow}) or by its class
 * ({@code RectangleNode}); it knows the container as its parent and gets a name that no other
 * child of the container has (the type's name in lower camel case, numbered when taken), but is
 * not added to the container: the caller or its command adds it. A graphical element gets its name
 * label, inside the top left corner of a sized element and right of an icon; the names of shapes
 * and space markup are hidden, the others shown.
 */
public class ElementCreator {

	private ElementCreator() {
	}

	public static <T extends OMAbstractModelElement> T create(Class<T> elementClass, IContainer parent) {
		T element = instantiate(elementClass);
		// named before it is tied to its container, whose listeners would take the new element's
		// name for a rename of one of their children
		element.setName(uniqueName(baseName(element), element, parent));
		OM8.resetupWithContainer(element, parent);
		if (element instanceof OMAbstractGraphicalElement graphical && !(element instanceof OMLabel) && graphical.getLabel() == null) {
			graphical.setLabel(element instanceof IResizable ? OM8.newLabel(graphical, 10, 10) : OM8.newLabel(graphical, 15, 0));
			graphical.setShowLabel(!(element instanceof OMAbstractAnimationLayerElement));
		}
		return element;
	}

	public static <T extends OMAbstractModelElement> T create(Class<T> elementClass) {
		return create(elementClass, null);
	}

	/**
	 * @param elementClass an element class or OM interface
	 */
	public static OMAbstractModelElement createElement(Class<?> elementClass, IContainer parent) {
		return create(elementClass.asSubclass(OMAbstractModelElement.class), parent);
	}

	/**
	 * @return the element's name, or its type's name if it has none, made unique among the other
	 *         children of its parent
	 */
	public static String generateName(OMAbstractModelElement element) {
		return uniqueName(baseName(element), element, element.getParent() instanceof IReadContainer ? (IReadContainer) element.getParent() : null);
	}

	public static String getUniqueName(OMAbstractModelElement element) {
		return generateName(element);
	}

	public static String createUniqueName(OMAbstractModelElement element) {
		return generateName(element);
	}

	/**
	 * @return the element's name made unique among the children of the container it goes to
	 */
	public static String getUniqueNameInContainer(OMAbstractModelElement element, OMAbstractModelElement container) {
		return uniqueName(baseName(element), element, container instanceof IReadContainer ? (IReadContainer) container : null);
	}

	private static <T extends OMAbstractModelElement> T instantiate(Class<T> elementClass) {
		if (elementClass.isInterface()) {
			return OM8.newDO(elementClass);
		}
		try {
			return elementClass.getDeclaredConstructor().newInstance();
		} catch (InstantiationException | IllegalAccessException | NoSuchMethodException e) {
			throw new IllegalArgumentException("Can't create " + elementClass.getName(), e);
		} catch (InvocationTargetException e) {
			throw new IllegalStateException("Can't create " + elementClass.getName(), e.getCause());
		}
	}

	private static String baseName(OMAbstractModelElement element) {
		String name = element.getName();
		return name != null && !name.isEmpty() ? name : Introspector.decapitalize(element.getClass().getSimpleName());
	}

	private static String uniqueName(String name, OMAbstractModelElement element, IReadContainer container) {
		if (container == null) {
			return name;
		}
		Collection<OMAbstractModelElement> others = new ArrayList<>();
		// the elements in an agent type's levels and groups are fields of one class with its own
		for (OMAbstractModelElement child : ObjModelUtils.getAllElements(container)) {
			if (child != element) {
				others.add(child);
			}
		}
		return ModelUtilities.makeUniqueName(name, others);
	}
}
