/*
 * Builds lookup tables between object-model presenter interfaces and the engine classes that
 * present them, plus a graph of those classes' supertypes. The constructor scans
 * com.miremex.objectmodel for IEngineClassPresenter interfaces and records their engine classes
 * and exclusions. It then walks each engine class's supertypes. getMatchedOmInterfaces and
 * isInherited answer name-based queries from these tables, and getEngineClasses maps an element or
 * interface to its engine classes.
 */
package com.miremex.util;

import com.miremex.codegen.EngineClassNames;
import com.miremex.codegen.IEngineClassPresenter;
import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.reflections.Reflections;
import org.reflections.util.ClasspathHelper;
import org.reflections.util.ConfigurationBuilder;
import org.reflections.util.FilterBuilder;

public class MireMexReflections {
	private static MireMexReflections instance = new MireMexReflections();

	private final Map<Class<? extends IEngineClassPresenter>, Set<Class<?>>> engineClassesByInterface;
	private final Map<Class<?>, Set<Class<?>>> exclusionsByClass;
	private final Map<Class<?>, Set<Class<? extends IEngineClassPresenter>>> interfacesByEngineClass;
	/**
	 * Despite the name, keys are supertypes and each list holds the subtypes registered under it.
	 * A subtype may appear more than once when it is reached from several engine classes.
	 */
	private final Map<Class<?>, List<Class<?>>> parentsByClass;
	/**
	 * Canonical and simple names both map here; a later class with the same simple name replaces
	 * the earlier one.
	 */
	private final Map<String, Class<?>> classesByName;
	private final Set<Class<?>> engineClasses;

    private MireMexReflections() {
    	engineClassesByInterface = new HashMap<>();
    	exclusionsByClass = new HashMap<>();
    	interfacesByEngineClass = new HashMap<>();
    	parentsByClass = new HashMap<>();
    	classesByName = new HashMap<>();
    	engineClasses = new HashSet<>();

    	// Only com.miremex.objectmodel is scanned, on the class loaders of the two base classes.
    	// distinct() keeps a shared loader from being passed twice.
    	ConfigurationBuilder configuration = new ConfigurationBuilder()
    		.filterInputsBy(new FilterBuilder().includePackage("com.miremex.objectmodel"))
    		.setUrls(ClasspathHelper.forPackage("com.miremex.objectmodel",
				Stream.of(OMAbstractModelElement.class, AbstractModelElement.class)
				.map(Class::getClassLoader)
				.distinct()
				.toArray(ClassLoader[]::new)));

    	Reflections reflections = new Reflections(configuration);

    	for (Class<? extends OMAbstractModelElement> type : reflections.getSubTypesOf(OMAbstractModelElement.class)) {
    		// Only interfaces that extend IEngineClassPresenter are kept; concrete model classes
    		// and other interfaces are skipped.
    		if (!type.isInterface() || !IEngineClassPresenter.class.isAssignableFrom(type)) {
    			continue;
    		}
    		@SuppressWarnings("unchecked")
    		Class<? extends IEngineClassPresenter> iface = (Class<? extends IEngineClassPresenter>) (Class<?>) type;
    		Set<Class<?>> presentingClasses = EngineClassNames.getPossibleEngineClasses(iface).stream()
    			.map(MireMexReflections::forName)
    			.collect(Collectors.toSet());
    		engineClassesByInterface.put(iface, presentingClasses);
    		List<String> engineClassesExclusions = EngineClassNames.getEngineClassesExclusions(iface);
    		if (!engineClassesExclusions.isEmpty()) {
    			Set<Class<?>> exclusions = engineClassesExclusions.stream()
        			.map(MireMexReflections::forName)
        			.collect(Collectors.toSet());
    			for (Class<?> cls : presentingClasses) {
    				// When one engine class presents several interfaces, merge combines the new
    				// exclusion set with the one already stored through
    				// CollectionUtils.concatenateSets.
    				exclusionsByClass.merge(cls, exclusions, CollectionUtils::concatenateSets);
    			}
    		}

    		for (Class<?> presentingClass : presentingClasses) {
    			engineClasses.add(presentingClass);
    			interfacesByEngineClass.computeIfAbsent(presentingClass, x -> new HashSet<>()).add(iface);
    		}
    	}

    	// Supertype walking starts only after every interface has been processed, so each engine
    	// class sees its full merged exclusion set.
    	for (Class<?> cls : engineClasses) {
    		Set<Class<?>> exclusions = exclusionsByClass.get(cls);
			registerSupertypes(cls, exclusions != null ? exclusions : Collections.emptySet());
    	}
	}

    @SuppressWarnings("unchecked")
    private static <T> Class<T> forName(String className) {
	    // Wrapping is needed because a stream map function cannot throw the checked
	    // ClassNotFoundException.
	    return (Class<T>) ExceptionUtil.uncheck((ExceptionUtil.SupplierWithExceptions) () -> Class.forName(className));
    }

	private void addParent(Class<?> child, Class<?> parent) {
		registerNames(child);
		registerNames(parent);
		List<Class<?>> parentList = parentsByClass.get(child);
		if (parentList == null) {
			parentList = new ArrayList<>();
			parentsByClass.put(child, parentList);
		}
		parentList.add(parent);
	}

	private void registerNames(Class<?> cls) {
		String canonicalName = cls.getCanonicalName();
		if (canonicalName != null) {
			classesByName.put(canonicalName, cls);
		}
		String simpleName = cls.getSimpleName();
		// Anonymous classes have no canonical name and an empty simple name, so they add no
		// entries.
		if (simpleName != null && !simpleName.equals("")) {
			classesByName.put(simpleName, cls);
		}
	}

	/**
	 * Links each direct superclass and interface to the class below it, then recurses upward. An
	 * excluded supertype is neither linked nor climbed past. For C extends B extends A,
	 * parentsByClass gets B to [C] and A to [B].
	 */
	private void registerSupertypes(Class<?> subclass, Set<Class<?>> exclusions) {
		Class<?> superclass = subclass.getSuperclass();
		if (superclass != null && !exclusions.contains(superclass)) {
			addParent(superclass, subclass);
			registerSupertypes(superclass, exclusions);
		}
		for (Class<?> iface : subclass.getInterfaces()) {
			if (!exclusions.contains(iface)) {
				addParent(iface, subclass);
				registerSupertypes(iface, exclusions);
			}
		}
	}

    /**
     * Returns an empty set for an unknown name. Otherwise it collects the interfaces of the named
     * class and of every class registered below it, so with the C-B-A chain a query for "A" also
     * yields C's interfaces.
     */
    public Set<Class<? extends IEngineClassPresenter>> getMatchedOmInterfaces(String className) {
    	Set<Class<? extends IEngineClassPresenter>> ret = new HashSet<>();
    	Class<?> cls = classesByName.get(className);
    	if (cls != null) {
    		collectInterfaces(ret, cls, new HashSet<>());
    	}

    	return ret;
    }

    private void collectInterfaces(Set<Class<? extends IEngineClassPresenter>> ret, Class<?> subclass, Set<Class<?>> collectedParents) {
		collectedParents.add(subclass);

		// interfaces presented by this engine class, if any
		Set<Class<? extends IEngineClassPresenter>> interfaces = interfacesByEngineClass.get(subclass);
		if (interfaces != null) {
			ret.addAll(interfaces);
		}

		List<Class<?>> parentsList = parentsByClass.get(subclass);
		if (parentsList == null) {
			return;
		}

		for (Class<?> parentClass: parentsList) {
			// only visiting classes not already collected (to avoid stackoverflow)
			if (!collectedParents.contains(parentClass)) {
				collectInterfaces(ret, parentClass, collectedParents);
			}
		}
	}

    /**
     * @return true if the names are equal or the class named {@code parent} is assignable from the class named {@code child}
     */
    public boolean isInherited(String parent, String child) {
    	if (parent.equals(child)) {
    		return true;
    	}

    	Class<?> cls1 = classesByName.get(parent);
    	Class<?> cls2 = classesByName.get(child);
    	// Apart from equal names, only classes registered during the supertype walk can match; an
    	// unregistered name on either side gives false.
    	if (cls1 != null && cls2 != null && cls1.isAssignableFrom(cls2)) {
    		return true;
    	}

    	return false;
    }

    public Set<Class<?>> getEngineClasses(OMAbstractModelElement element){
    	if (!(element instanceof IEngineClassPresenter)) {
    		// Elements that do not present an engine class get null rather than an empty set.
    		return null;
    	}
    	return getEngineClasses(((IEngineClassPresenter) element).getClass());
    }

    public Set<Class<?>> getEngineClasses(Class<? extends IEngineClassPresenter> iface) {
    	// The map is keyed by the object-model interfaces found in the scan, so the class is first
    	// converted with OM8.toOMInterface. A class with no entry yields null.
    	return engineClassesByInterface.get(OM8.toOMInterface(iface));
    }

    public static MireMexReflections getInstance() {
    	if (instance == null) {
    		instance = new MireMexReflections();
    	}
    	return instance;
    }
}
