package com.miremex.objectmodel.elements.references;

import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.library.OMLibrary;
import com.miremex.objectmodel.metadata.PropertyEntry;
import com.miremex.objectmodel.metadata.PropertyEntryList;
import com.miremex.objectmodel.metadata.annotation.ComplexProperty;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.util.ReferenceInfo;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.javatuples.Pair;

/**
 * Finds the properties of a kind of element from its fields marked with {@link Property}, and
 * which of them hold references: a reference, a list of references or a list of pairs of them.
 */
public class ReferencesAnnotationAnalyser {

	private static final Map<Class<?>, PropertyEntryList> CACHE = new ConcurrentHashMap<>();

	private ReferencesAnnotationAnalyser() {
	}

	public static PropertyEntryList getPropertyEntryList(AbstractModelElement element) {
		return CACHE.computeIfAbsent(element.getClass(), ReferencesAnnotationAnalyser::analyse);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static PropertyEntryList analyse(Class<?> type) {
		List<Class<?>> hierarchy = new ArrayList<>();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			hierarchy.add(0, c);
		}
		List<PropertyEntry<?>> entries = new ArrayList<>();
		for (Class<?> c : hierarchy) {
			addEntries(type, c, entries);
		}
		return new PropertyEntryList(entries);
	}

	/**
	 * Adds the properties the class's fields name, and those of the object a field marked
	 * {@link ComplexProperty} holds (the fields of the field's class and of its superclasses but
	 * those the element's own class extends: a query's name is not the element's).
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void addEntries(Class<?> type, Class<?> c, List<PropertyEntry<?>> entries) {
		for (Field field : c.getDeclaredFields()) {
			Property property = field.getAnnotation(Property.class);
			if (property != null) {
				entries.add(new PropertyEntry(type, property.value(), field, referenceInfoOf(field.getGenericType())));
			} else if (field.isAnnotationPresent(ComplexProperty.class)) {
				for (Class<?> part = field.getType(); part != null && part != Object.class && !part.isAssignableFrom(type); part = part.getSuperclass()) {
					addEntries(type, part, entries);
				}
			}
		}
	}

	private static ReferenceInfo referenceInfoOf(Type type) {
		Class<?> raw = rawClass(type);
		if (raw != null && IReference.class.isAssignableFrom(raw)) {
			return new ReferenceInfo(true, false, false, referencedClasses(type));
		}
		if (raw != null && List.class.isAssignableFrom(raw) && type instanceof ParameterizedType list) {
			Type item = list.getActualTypeArguments()[0];
			Class<?> itemRaw = rawClass(item);
			if (itemRaw != null && IReference.class.isAssignableFrom(itemRaw)) {
				return new ReferenceInfo(true, true, false, referencedClasses(item));
			}
			if (itemRaw == Pair.class && item instanceof ParameterizedType pair) {
				return new ReferenceInfo(true, false, true, referencedClasses(pair.getActualTypeArguments()[0]));
			}
		}
		return ReferenceInfo.NONE;
	}

	/**
	 * The class the program creates for the element type a reference type names, when it names
	 * one (an OM interface or an element class); for a wildcard package reference the modules, a
	 * model or a library; none for another wildcard.
	 */
	private static Class<?>[] referencedClasses(Type referenceType) {
		if (referenceType instanceof ParameterizedType parameterized) {
			if (OMPackageReference.class.isAssignableFrom(rawClass(parameterized)) && parameterized.getActualTypeArguments()[0] instanceof WildcardType) {
				return new Class<?>[] { OM8.getImplementation(OMModel.class), OM8.getImplementation(OMLibrary.class) };
			}
			Class<?> element = rawClass(parameterized.getActualTypeArguments()[0]);
			if (element != null && element.isInterface() && element.getSimpleName().startsWith("OM")) {
				try {
					return new Class<?>[] { OM8.getImplementation(element) };
				} catch (IllegalArgumentException e) {
					return new Class<?>[0];
				}
			}
			if (element != null && !element.isInterface()) {
				return new Class<?>[] { element };
			}
		}
		return new Class<?>[0];
	}

	private static Class<?> rawClass(Type type) {
		if (type instanceof Class<?> c) {
			return c;
		}
		if (type instanceof ParameterizedType parameterized && parameterized.getRawType() instanceof Class<?> c) {
			return c;
		}
		return null;
	}
}
