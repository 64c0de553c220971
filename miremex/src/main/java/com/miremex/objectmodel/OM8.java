package com.miremex.objectmodel;

import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.dimension.OMDimension;
import com.miremex.objectmodel.elements.dimension.OMDimensionItem;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.OMLabel;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.objectmodel.elements.references.DimensionItemReference;
import com.miremex.objectmodel.elements.references.DimensionReference;
import com.miremex.objectmodel.elements.references.IClassReferencable;
import com.miremex.objectmodel.elements.references.IItemReferencable;
import com.miremex.objectmodel.elements.references.IModule;
import com.miremex.objectmodel.elements.references.IReferencable;
import com.miremex.objectmodel.elements.references.ItemReference;
import com.miremex.objectmodel.elements.references.OMAbstractReference;
import com.miremex.objectmodel.elements.references.PackageReference;
import com.miremex.objectmodel.elements.references.ResourceReference;
import com.miremex.objectmodel.elements.resources.OMResource;

import java.lang.reflect.InvocationTargetException;

/**
 * The factory of the object model. An element is asked for by its OM interface ({@code OMModel},
 * {@code OMActiveObjectClass} ...); the class the program creates for it is the one of the same
 * package whose name is the interface name without "OM" ({@code Model}, {@code ActiveObjectClass}).
 */
public final class OM8 {

	private static final String OM_PREFIX = "OM";

	private static final String ELEMENTS_PACKAGE = "com.miremex.objectmodel.elements";

	/**
	 * The packages of the element interfaces, searched by {@link #getBySimpleName(String)}.
	 */
	private static final String[] ELEMENT_PACKAGES = { "", ".agents", ".cloud", ".database", ".dimension",
		".experiment", ".experiment.compareruns", ".experiment.optimization", ".experiment.paramvariation",
		".experiment.simulation", ".library", ".options", ".references", ".resources", ".graphical",
		".graphical.action", ".graphical.analysis", ".graphical.analysis.charts", ".graphical.analysis.charts.expression",
		".graphical.analysis.charts.parts", ".graphical.analysis.data", ".graphical.connections", ".graphical.connectivity",
		".graphical.controls", ".graphical.event", ".graphical.markup", ".graphical.markup.fluid", ".graphical.markup.gis",
		".graphical.markup.material", ".graphical.markup.pedestrian", ".graphical.markup.railroad", ".graphical.markup.road",
		".graphical.ports", ".graphical.schedule", ".graphical.shapes", ".graphical.shapes.lines", ".graphical.statechart",
		".graphical.tablefunction", ".graphical.variables" };

	private static OMFactoryExtension extension;

	private OM8() {
	}

	public static void setExtension(OMFactoryExtension extension) {
		OM8.extension = extension;
	}

	/**
	 * Creates an element to be placed in a container. The element knows the container as its
	 * parent, so it finds its model, but is not added to it: the caller (or its command) adds it.
	 */
	public static <T extends OMAbstractModelElement> T newAME(Class<T> omInterface, IContainer parent) {
		T element = newInstance(omInterface);
		resetupWithContainer(element, parent);
		return element;
	}

	public static <T extends OMAbstractModelElement> T newAME(Class<T> omInterface) {
		return newAME(omInterface, null);
	}

	/**
	 * Creates the name label of a graphical element, at (x, y) relative to it.
	 */
	public static OMLabel newLabel(OMAbstractGraphicalElement owner, double x, double y) {
		OMLabel label = newAME(OMLabel.class);
		label.setParent(owner);
		label.setX(x);
		label.setY(y);
		return label;
	}

	/**
	 * Creates a data object: a value held by an element, not placed in a container.
	 */
	public static <T> T newDO(Class<T> omInterface) {
		return newInstance(omInterface);
	}

	/**
	 * Makes an element belong to a (new) container and lets the extension finish it there.
	 */
	public static void resetupWithContainer(OMAbstractModelElement element, IContainer parent) {
		if (parent instanceof OMAbstractModelElement) {
			element.setParent((OMAbstractModelElement) parent);
		}
		if (extension != null) {
			extension.postInit(element, parent);
		}
	}

	/**
	 * @return a resolved reference of the kind that fits the element: to a module, a resource, a
	 *         dimension or one of its items, a class-like element or an item in one
	 * @throws IllegalArgumentException for an element nothing references
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <T extends IReferencable> OMAbstractReference<T> newReference(T element) {
		if (element instanceof IModule module) {
			return (OMAbstractReference<T>) new PackageReference(module);
		}
		if (element instanceof OMResource resource) {
			return (OMAbstractReference<T>) new ResourceReference(resource);
		}
		if (element instanceof OMDimension dimension) {
			return (OMAbstractReference<T>) new DimensionReference(dimension);
		}
		if (element instanceof OMDimensionItem item) {
			return (OMAbstractReference<T>) new DimensionItemReference(item);
		}
		if (element instanceof IClassReferencable classReferencable) {
			return (OMAbstractReference<T>) new ClassReference(classReferencable);
		}
		if (element instanceof IItemReferencable itemReferencable) {
			return (OMAbstractReference<T>) new ItemReference(itemReferencable);
		}
		throw new IllegalArgumentException("Nothing references " + element);
	}

	/**
	 * @return the class the program creates for an OM interface
	 * @throws IllegalArgumentException if the type is no OM interface or has no such class
	 */
	public static <T> Class<? extends T> getImplementation(Class<T> omInterface) {
		String simpleName = omInterface.getSimpleName();
		if (!omInterface.isInterface() || !simpleName.startsWith(OM_PREFIX)) {
			throw new IllegalArgumentException("Not an object model interface: " + omInterface.getName());
		}
		String className = omInterface.getPackageName() + "." + simpleName.substring(OM_PREFIX.length());
		try {
			return Class.forName(className, true, omInterface.getClassLoader()).asSubclass(omInterface);
		} catch (ClassNotFoundException | ClassCastException e) {
			throw new IllegalArgumentException("No element class for " + omInterface.getName(), e);
		}
	}

	/**
	 * @return the OM interface of an element class (the class itself if it is one), or
	 *         {@code null} if it has none
	 */
	public static Class<?> toOMInterface(Class<?> clazz) {
		if (clazz.isInterface() && clazz.getSimpleName().startsWith(OM_PREFIX)) {
			return clazz;
		}
		for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
			String wanted = OM_PREFIX + c.getSimpleName();
			for (Class<?> iface : c.getInterfaces()) {
				if (iface.getSimpleName().equals(wanted)) {
					return iface;
				}
			}
		}
		return null;
	}

	/**
	 * @return the element interface of that simple name (e.g. "OMConveyor"), or {@code null}
	 */
	public static Class<?> getBySimpleName(String simpleName) {
		for (String pkg : ELEMENT_PACKAGES) {
			try {
				return Class.forName(ELEMENTS_PACKAGE + pkg + "." + simpleName, false, OM8.class.getClassLoader());
			} catch (ClassNotFoundException e) {
				// not in this package
			}
		}
		return null;
	}

	// members used by finc

	/**
	 * @return a new name label of the graphical element, at the element's own place
	 */
	public static OMLabel newLabel(OMAbstractGraphicalElement owner) {
		return newLabel(owner, 0, 0);
	}

	private static <T> T newInstance(Class<T> omInterface) {
		try {
			return getImplementation(omInterface).getDeclaredConstructor().newInstance();
		} catch (InstantiationException | IllegalAccessException | NoSuchMethodException e) {
			throw new IllegalArgumentException("Can't create " + omInterface.getName(), e);
		} catch (InvocationTargetException e) {
			throw new IllegalStateException("Can't create " + omInterface.getName(), e.getCause());
		}
	}
}
