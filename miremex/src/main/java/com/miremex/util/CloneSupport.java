package com.miremex.util;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Collections;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.IFolderElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMFolder;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.OrderedChildren;
import com.miremex.objectmodel.elements.graphical.markup.AbstractAreaMarkup;
import com.miremex.objectmodel.elements.graphical.markup.OMAttractor;
import com.miremex.objectmodel.elements.graphical.variables.IShadowable;
import com.miremex.objectmodel.elements.graphical.variables.OMShadow;
import com.miremex.objectmodel.elements.references.IReferencable;
import com.miremex.objectmodel.elements.references.IReference;

/**
 * Copies model elements for copy and paste, duplicating and the editors' working copies. A copy
 * holds copies of the element's children (the elements whose parent it is) and of the values it
 * owns; the elements it only refers to are shared. References among the copied elements are then
 * pointed at the copies (see {@link #restoreClonesRelations(Map)}). A copy has no parent until it
 * is added somewhere, and gets new ids unless the ids are preserved ({@link #PRESERVING_ID}).
 */
public final class CloneSupport {

	/** Copies with new ids. */
	public static final CloneSupport DEFAULT = new CloneSupport(false);

	/** Copies that keep the ids of their originals. */
	public static final CloneSupport PRESERVING_ID = new CloneSupport(true);

	private final boolean preservingId;

	private CloneSupport(boolean preservingId) {
		this.preservingId = preservingId;
	}

	/**
	 * @return a copy of the element with its children, new ids and no parent
	 */
	public static <T extends OMAbstractModelElement> T clone(T element) {
		return DEFAULT.cloneElement(element, true);
	}

	/**
	 * @return a copy as {@link #clone(OMAbstractModelElement)} gives, whose elements tell their
	 *         changes to their own listeners only, not to the model around them (a working copy
	 *         that editors change freely)
	 */
	public static <T extends OMAbstractModelElement> T cloneNoFire(T element) {
		return DEFAULT.cloneElement(element, false);
	}

	/**
	 * @return a copy of a parameter value of an experiment, held by <code>parent</code>
	 */
	public <T> T cloneComplexParamValue(OMAbstractModelElement parent, T value) {
		Map<Object, Object> copies = new IdentityHashMap<>();
		T copy = copyObject(value, parent, copies);
		restore(copies);
		if (copy instanceof OMAbstractModelElement)
			((OMAbstractModelElement) copy).setParent(parent);
		return copy;
	}

	/**
	 * Gives <code>target</code> the property values of <code>source</code> (an element of the same
	 * class or a subclass of the target's): all but the id, parent and children, and firing state.
	 */
	public void cloneFields(OMAbstractModelElement source, OMAbstractModelElement target) {
		Map<Object, Object> copies = new IdentityHashMap<>();
		for (Class<?> type = target.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
			if (!type.isInstance(source))
				continue;
			for (Field field : type.getDeclaredFields()) {
				if (isSkipped(field) || isIdentity(field))
					continue;
				Object value = get(field, source);
				if (isChild(value, source) || value instanceof OrderedChildren
						|| value instanceof Collection<?> c && !c.isEmpty() && isChild(c.iterator().next(), source))
					continue;
				put(field, target, copyValue(value, source, copies));
			}
		}
	}

	/**
	 * Points the element fields and references of each copy (and of the copies inside it) that hold
	 * an original of the map at the original's copy.
	 *
	 * @param origToClone originals mapped to their copies
	 */
	public void restoreClonesRelations(Map<? extends OMAbstractModelElement, ? extends OMAbstractModelElement> origToClone) {
		Map<Object, Object> copies = new IdentityHashMap<>();
		copies.putAll(origToClone);
		Set<Object> visited = Collections.newSetFromMap(new IdentityHashMap<>());
		for (OMAbstractModelElement clone : origToClone.values())
			redirect(clone, copies, visited);
	}

	/**
	 * @return the elements that belong to the selected ones but stand beside them, so that
	 *         {@link #clone(OMAbstractModelElement)} doesn't copy them: the presentations of embedded
	 *         objects and the shadows of variables that aren't their children, those not selected themselves
	 */
	public static List<OMAbstractModelElement> addChilds(Collection<? extends OMAbstractModelElement> selection) {
		List<OMAbstractModelElement> result = new ArrayList<>();
		for (OMAbstractModelElement element : selection) {
			List<OMAbstractModelElement> parts = new ArrayList<>();
			if (element instanceof OMEmbeddedObject && ((OMEmbeddedObject) element).getPresentation() != null)
				parts.add(((OMEmbeddedObject) element).getPresentation());
			if (element instanceof IShadowable) {
				for (OMShadow shadow : ((IShadowable) element).getShadows()) {
					if (shadow.getParent() != element)
						parts.add(shadow);
				}
			}
			for (OMAbstractModelElement part : parts) {
				if (!selection.contains(part) && !result.contains(part))
					result.add(part);
			}
		}
		return result;
	}

	/**
	 * Puts each copy of a folder element in the copy of its original's folder, or in no folder when
	 * that folder isn't copied with it.
	 *
	 * @param origToClone originals mapped to their copies
	 * @param folders the original folder elements mapped to their folders
	 */
	public static void fixClonesFolder(Map<? extends OMAbstractModelElement, ? extends OMAbstractModelElement> origToClone,
			Map<IFolderElement, OMFolder> folders) {
		for (Map.Entry<IFolderElement, OMFolder> e : folders.entrySet()) {
			OMAbstractModelElement clone = origToClone.get(e.getKey());
			if (clone instanceof IFolderElement)
				((IFolderElement) clone).setFolder((OMFolder) origToClone.get(e.getValue()));
		}
	}

	/**
	 * Makes the copies to paste whole among themselves, once their relations are restored: a copied
	 * variable holds only its own shadows and the copied ones, which get it as their parent, and a
	 * copied embedded object keeps no presentation that isn't copied with it.
	 */
	public static void fixElementsToPaste(Collection<? extends OMAbstractModelElement> clones) {
		for (OMAbstractModelElement clone : clones) {
			if (clone instanceof IShadowable) {
				IShadowable variable = (IShadowable) clone;
				for (OMShadow shadow : new ArrayList<>(variable.getShadows())) {
					if (clones.contains(shadow))
						shadow.setParent(clone);
					else if (shadow.getParent() != clone)
						variable.removeShadow(shadow);
				}
			}
			if (clone instanceof OMEmbeddedObject && !clones.contains(((OMEmbeddedObject) clone).getPresentation()))
				((OMEmbeddedObject) clone).setPresentation(null);
		}
	}

	/**
	 * Shifts the attractors of each copied area by the distance that the copy stands from its
	 * original.
	 *
	 * @param origToClone originals mapped to their copies
	 */
	public static void fixCloneCoordinates(Map<? extends OMAbstractModelElement, ? extends OMAbstractModelElement> origToClone) {
		for (Map.Entry<? extends OMAbstractModelElement, ? extends OMAbstractModelElement> e : origToClone.entrySet()) {
			if (e.getKey() instanceof AbstractAreaMarkup && e.getValue() instanceof AbstractAreaMarkup) {
				AbstractAreaMarkup orig = (AbstractAreaMarkup) e.getKey();
				AbstractAreaMarkup clone = (AbstractAreaMarkup) e.getValue();
				for (OMAttractor a : clone.getAttractors()) {
					a.setX(a.getX() - orig.getX() + clone.getX());
					a.setY(a.getY() - orig.getY() + clone.getY());
				}
			}
		}
	}

	private <T extends OMAbstractModelElement> T cloneElement(T element, boolean fire) {
		Map<Object, Object> copies = new IdentityHashMap<>();
		T copy = copyObject(element, null, copies);
		restore(copies);
		if (copy instanceof AbstractModelElement)
			((AbstractModelElement) copy).setParent(null);
		if (!fire) {
			for (Object c : copies.values()) {
				if (c instanceof AbstractModelElement)
					((AbstractModelElement) c).setWorkingCopy(true);
			}
		}
		return copy;
	}

	/** Points the copies at each other instead of at the originals. */
	private void restore(Map<Object, Object> copies) {
		Map<Object, Object> elements = new IdentityHashMap<>();
		for (Map.Entry<Object, Object> e : copies.entrySet()) {
			if (e.getKey() instanceof OMAbstractModelElement)
				elements.put(e.getKey(), e.getValue());
		}
		Set<Object> visited = Collections.newSetFromMap(new IdentityHashMap<>());
		for (Object copy : copies.values())
			redirect(copy, elements, visited);
	}

	/**
	 * @param owner the element that holds <code>source</code> when it is a value object: the
	 *        children among its values are that element's
	 */
	@SuppressWarnings("unchecked")
	private <T> T copyObject(T source, Object owner, Map<Object, Object> copies) {
		Object done = copies.get(source);
		if (done != null)
			return (T) done;
		T copy = newInstance(source);
		copies.put(source, copy);
		for (Class<?> type = source.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				if (isSkipped(field) || !preservingId && isId(field))
					continue;
				put(field, copy, copyValue(get(field, source), source instanceof OMAbstractModelElement ? source : owner, copies));
			}
		}
		return copy;
	}

	/**
	 * @return the value that a copy of <code>owner</code> holds: copies of the owner's children and
	 *         of the values it owns, the same object for elements it only refers to and immutable values
	 */
	private Object copyValue(Object value, Object owner, Map<Object, Object> copies) {
		if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean
				|| value instanceof Character || value instanceof Enum<?> || value instanceof IReference<?> || value instanceof Class<?>)
			return value;
		if (value instanceof OMAbstractModelElement)
			return isChild(value, owner) ? copyObject(value, owner, copies) : value;
		if (value instanceof ICodeValue)
			return CopiableSupport.copyCodeValue((ICodeValue) value, true);
		if (value instanceof List<?> list) {
			List<Object> result = new ArrayList<>(list.size());
			for (Object item : list)
				result.add(copyValue(item, owner, copies));
			return result;
		}
		if (value instanceof Map<?, ?> map) {
			Map<Object, Object> result = new LinkedHashMap<>();
			for (Map.Entry<?, ?> e : map.entrySet())
				result.put(e.getKey(), copyValue(e.getValue(), owner, copies));
			return result;
		}
		if (value.getClass().isArray()) {
			int length = Array.getLength(value);
			Object result = Array.newInstance(value.getClass().getComponentType(), length);
			for (int i = 0; i < length; i++)
				Array.set(result, i, copyValue(Array.get(value, i), owner, copies));
			return result;
		}
		// The program's own value objects (points, sizes, settings, ordered children ...) are owned by the element
		if (value.getClass().getName().startsWith("com.miremex.")
				&& (hasDefaultConstructor(value.getClass()) || value instanceof OrderedChildren))
			return copyObject(value, owner, copies);
		return value;
	}

	/** Replaces the originals held in <code>object</code> and the objects it owns by their copies. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void redirect(Object object, Map<Object, Object> copies, Set<Object> visited) {
		if (object == null || !visited.add(object))
			return;
		for (Class<?> type = object.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
			if (!type.getName().startsWith("com.miremex."))
				continue;
			for (Field field : type.getDeclaredFields()) {
				if (isSkipped(field) || field.getType().isPrimitive())
					continue;
				Object value = get(field, object);
				Object replaced = redirected(value, copies);
				if (replaced != value) {
					put(field, object, replaced);
				} else if (value instanceof List list) {
					for (int i = 0; i < list.size(); i++) {
						Object item = list.get(i);
						Object r = redirected(item, copies);
						if (r != item)
							list.set(i, r);
						else if (owns(object, item))
							redirect(item, copies, visited);
					}
				} else if (value instanceof Map map) {
					for (Map.Entry e : (Set<Map.Entry>) map.entrySet()) {
						Object r = redirected(e.getValue(), copies);
						if (r != e.getValue())
							e.setValue(r);
					}
				} else if (owns(object, value)) {
					redirect(value, copies, visited);
				}
			}
		}
	}

	private static Object redirected(Object value, Map<Object, Object> copies) {
		Object copy = copies.get(value);
		if (copy != null)
			return copy;
		if (value instanceof IReference<?> ref && ref.isResolved()) {
			Object target = copies.get(ref.getElement());
			if (target instanceof IReferencable)
				return ReferenceSupport.copyWithElement(ref, (IReferencable) target);
		}
		return value;
	}

	/** Whether <code>value</code> belongs to <code>owner</code>: a child element or an own value object. */
	private static boolean owns(Object owner, Object value) {
		if (value == null || value instanceof Enum<?> || value instanceof IReference<?>)
			return false;
		if (value instanceof OMAbstractModelElement)
			return isChild(value, owner);
		return value.getClass().getName().startsWith("com.miremex.");
	}

	private static boolean isChild(Object value, Object owner) {
		return value instanceof OMAbstractModelElement && ((OMAbstractModelElement) value).getParent() == owner;
	}

	private static boolean isSkipped(Field field) {
		int modifiers = field.getModifiers();
		return Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic();
	}

	private static boolean isId(Field field) {
		return field.getDeclaringClass() == AbstractModelElement.class && field.getName().equals("id");
	}

	private static boolean isIdentity(Field field) {
		return field.getDeclaringClass() == AbstractModelElement.class
				&& (field.getName().equals("id") || field.getName().equals("parent"));
	}

	private static boolean hasDefaultConstructor(Class<?> type) {
		try {
			type.getDeclaredConstructor();
			return !Modifier.isAbstract(type.getModifiers());
		} catch (NoSuchMethodException e) {
			return false;
		}
	}

	/** @return a new object of the source's class, its fields to be set yet (made by the constructor with the fewest parameters, given default values) */
	@SuppressWarnings("unchecked")
	private static <T> T newInstance(T source) {
		try {
			Constructor<?> constructor = source.getClass().getDeclaredConstructors()[0];
			for (Constructor<?> c : source.getClass().getDeclaredConstructors()) {
				if (c.getParameterCount() < constructor.getParameterCount())
					constructor = c;
			}
			Object[] args = new Object[constructor.getParameterCount()];
			for (int i = 0; i < args.length; i++) {
				Class<?> type = constructor.getParameterTypes()[i];
				args[i] = type.isPrimitive() ? Array.get(Array.newInstance(type, 1), 0) : null;
			}
			constructor.setAccessible(true);
			return (T) constructor.newInstance(args);
		} catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {
			throw new IllegalArgumentException("Can't copy " + source.getClass().getName(), e);
		}
	}

	private static Object get(Field field, Object object) {
		try {
			field.setAccessible(true);
			return field.get(object);
		} catch (IllegalAccessException e) {
			throw new IllegalArgumentException("Can't read " + field, e);
		}
	}

	/** Sets the field; a final collection field is refilled in place. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void put(Field field, Object object, Object value) {
		try {
			field.setAccessible(true);
			Object current = field.get(object);
			if (Modifier.isFinal(field.getModifiers()) && current instanceof Collection collection && value instanceof Collection) {
				collection.clear();
				collection.addAll((Collection) value);
			} else if (Modifier.isFinal(field.getModifiers()) && current instanceof Map map && value instanceof Map) {
				map.clear();
				map.putAll((Map) value);
			} else {
				field.set(object, value);
			}
		} catch (IllegalAccessException e) {
			throw new IllegalArgumentException("Can't set " + field, e);
		}
	}
}
