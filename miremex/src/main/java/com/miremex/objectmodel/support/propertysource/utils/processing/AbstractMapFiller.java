/*
 * Builds, once per runtime class, a map from property display name to an Entry holding the getter
 * or setter to call and the chain of fields leading from the top object to the method's owner. The
 * two caches and fillers keep a read map and a write map apart, and each subclass picks which kind
 * through getJavaBeanPrefix. A fill scans the class's own fields, then each superclass's, and
 * descends into @ComplexProperty fields, so nested properties appear flat in one map.
 */
package com.miremex.objectmodel.support.propertysource.utils.processing;

import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.objectmodel.elements.util.StringUtilities.JavaBeanPrefix;
import com.miremex.objectmodel.metadata.annotation.ComplexProperty;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.support.propertysource.PropertyConstants;
import com.miremex.util.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public abstract class AbstractMapFiller {
    
    /**
     * Keyed by runtime class, so the first object of a class shapes the map; nested target objects
     * are looked up again at invoke time through the chain.
     */
    private static Map<Class<?>, Map<String, Entry>> accessorCache = new HashMap<>();
    private static Map<Class<?>, Map<String, Entry>> mutatorCache = new HashMap<>();
    
    private static AccessorMapFiller accessorMapFiller = new AccessorMapFiller();
    private static MutatorMapFiller mutatorMapFiller = new MutatorMapFiller();
    
    public static Map<String, Entry> getAccessorMap(Object object) {
        return getOrCreateMap(object, accessorCache, accessorMapFiller);
    }
    
    public static Map<String, Entry> getMutatorMap(Object object) {
        return getOrCreateMap(object, mutatorCache, mutatorMapFiller);
    }
    
    private static Map<String, Entry> getOrCreateMap(Object lookedUpObj, Map<Class<?>, Map<String, Entry>> map, AbstractMapFiller filler) {
        Map<String, Entry> returnedMap = lookupMap(lookedUpObj, map);
        if (returnedMap != null) {
            return returnedMap;
        }
        Map<String, Entry> newlyCreatedMap = new HashMap<>();
        
        try {
            filler.fill(lookedUpObj, newlyCreatedMap);
        } catch (NoSuchMethodException e) {
            Logger.log(e, "Exception occured during reflection mechanism. Not possible to get method for passed method name.");
        } catch (IllegalAccessException e) {
            Logger.log(e, "Exception occured during reflection mechanism. Not possible to get field value for passed object reference.");
        }
        
        // Stored even when the fill stopped on a reflection exception, so a partial map is cached
        // and later calls for that class do not retry.
        storeMap(lookedUpObj, newlyCreatedMap, map);
        return newlyCreatedMap;
    }

    private static Map<String, Entry> lookupMap(Object lookedUpObj, Map<Class<?>, Map<String, Entry>> map) {
        Class<?> lClass = lookedUpObj.getClass();
        Map<String, Entry> returnedMap = map.get(lClass);
        return returnedMap;
    }

    private static void storeMap(Object lookedUpObj, Map<String, Entry> newlyCreatedMap, Map<Class<?>, Map<String, Entry>> map) {
        Class<?> lClass = lookedUpObj.getClass();
        map.put(lClass, newlyCreatedMap);
    }
    
    private void fill(Object element, Map<String, Entry> map) throws NoSuchMethodException, IllegalAccessException {
        Class<?> clazz = element.getClass();
        
        // A one-link chain stands for the top object itself; MultipleLinksInvocationChain treats
        // it as having no parent.
        fillFields(clazz, element, map, new OneLinkInvocationChain());
        fillHierarchy(clazz.getSuperclass(), element, map, new OneLinkInvocationChain());
    }
    
    private InvocationChain fillFields(Class<?> clazz, Object element, Map<String, Entry> map, InvocationChain invocationChain) throws NoSuchMethodException, IllegalAccessException {
        Field[] declaredFields = clazz.getDeclaredFields();
        for (Field field : declaredFields) {
            Object potentialObjToWalkThrough = null;
            Class<?> potentialClassToWalkThrough = field.getType();
            Property propertyAnn = field.getAnnotation(Property.class);
            if (propertyAnn != null) {
                String annValue = propertyAnn.value();
                // Custom and fake properties get no entry here.
                if (propertyAnn.custom() || PropertyConstants.isFakeProperty(annValue)) {
                    continue;
                }
                JavaBeanPrefix prefix = getJavaBeanPrefix(field);
                // A read-only property is dropped only when setters are being collected.
                if (prefix == JavaBeanPrefix.SET) {
                    if (propertyAnn.readOnly()) {
                        continue;
                    }
                }
                String nameMethodToInvoke = StringUtilities.fieldName2JavaBeanAccessorConvention(field.getName(), prefix);
                Method findedMethod = null;
                if (prefix == JavaBeanPrefix.SET) {
                    // The field's declared type is the preferred argument; findSetter falls back
                    // to its supertypes.
                    Method setter = findSetter(clazz, nameMethodToInvoke, potentialClassToWalkThrough);
                    findedMethod = setter;
                } else {
                    // Only a public no-argument getter qualifies; if none exists, the
                    // NoSuchMethodException ends the whole fill.
                    Method getMethod = clazz.getMethod(nameMethodToInvoke);
                    findedMethod = getMethod;
                }
                Entry entry = new Entry(findedMethod, invocationChain);
                // put keeps the last field seen for a name; subclass fields are scanned before
                // superclass ones, so a superclass field with the same annotation value replaces
                // the subclass entry.
                map.put(annValue, entry);
            } else if (field.getAnnotation(ComplexProperty.class) != null && !isShadowed(field, element)) {
                try {
                    field.setAccessible(true);
                    // The nested value serves only the scan one level down, for shadowing checks
                    // and getter fallbacks; with no value the declared type is still scanned.
                    potentialObjToWalkThrough = element == null ? null : field.get(element);
                    if (potentialObjToWalkThrough == null) {
                        potentialObjToWalkThrough = getFieldValueByGetter(clazz, element, field);
                    }

                    // The new link records this field, so an Entry found below reaches its target
                    // by reading this field from the parent chain's object.
                    InvocationChain invocationChainLink = new MultipleLinksInvocationChain(invocationChain, field);
                    invocationChainLink = fillFields(potentialClassToWalkThrough, potentialObjToWalkThrough, map, invocationChainLink);
                    fillHierarchy(potentialClassToWalkThrough, potentialObjToWalkThrough, map, invocationChainLink);
                } finally {
                    field.setAccessible(false);
                }
            }
        }
        // Returned unchanged; fillHierarchy passes it on so superclass fields share the same link.
        return invocationChain;
    }

    /**
     * A field that a subclass of the object's class declares again holds no properties of the
     * object: the subclass's field holds them (an experiment's model time properties of its own
     * kind, which the superclass's field would otherwise answer for).
     */
    private static boolean isShadowed(Field field, Object element) {
        // Walks from the element's runtime class up to, but not including, the declaring class,
        // and a null element means nothing shadows; for B extends A with both declaring x, A's x
        // is shadowed when the element is a B.
        for (Class<?> c = element == null ? null : element.getClass(); c != null && c != field.getDeclaringClass(); c = c.getSuperclass()) {
            for (Field declared : c.getDeclaredFields()) {
                if (declared.getName().equals(field.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    protected abstract JavaBeanPrefix getJavaBeanPrefix(Field field);

    /**
     * An exact match on the declared type wins; otherwise supertypes are tried group by group,
     * nearest first, and within a group a second match throws a RuntimeException naming both. If
     * no group matches, the first NoSuchMethodException is rethrown. For an ArrayList field,
     * setX(List) is found at distance 1 and setX(Collection) at distance 2.
     */
    protected static Method findSetter(Class<?> clazz, String methodName, Class<?> argClass) throws NoSuchMethodException {
        try {
            return clazz.getMethod(methodName, argClass);
        } catch (NoSuchMethodException e) {
            for (List<Class<?>> candiates: getCandidateTypeGroups(argClass)) {
                Method candidate = null;
                for (Class<?> c : candiates) {
                    try {
                        Method m = clazz.getMethod(methodName, c);
                        if (candidate != null) {
                            throw new RuntimeException(String.format("Ambigous methods: %s and %s", m, candidate));
                        }
                        candidate = m;
                    } catch (NoSuchMethodException e1) {
                        
                    }
                }
                if (candidate != null) {
                    return candidate;
                }
            }
            throw e;
        }
    }

    private static List<List<Class<?>>> getCandidateTypeGroups(Class<?> c) {
        // A primitive, or an interface with no super-interfaces, yields no groups, so findSetter
        // rethrows.
        Map<Class, Integer> distances = new HashMap<>();
        collectDistances(c, 1, distances);
        Map<Integer, List<Class>> inverted = distances.entrySet().stream().collect(Collectors.groupingBy(
             Map.Entry::getValue, Collectors.mapping(Map.Entry::getKey, Collectors.toList())));
        // Sorted by ascending distance, so nearer supertypes are tried first.
        return (List) inverted.entrySet().stream().sorted(Comparator.comparing(Map.Entry::getKey)).map(Map.Entry::getValue).collect(Collectors.toList());
    }

    private static void collectDistances(Class c, int dist, Map<Class, Integer> distances) {
        Stream<Class> cur = Stream.of(c.getSuperclass()).filter(Objects::nonNull);
        Stream.concat(cur, Stream.of(c.getInterfaces())).forEach(next  -> {
            Integer curDist = distances.get(next);
            // A type reached along several paths keeps its shortest distance: List is 1 for
            // ArrayList even though AbstractList also leads to it at 2.
            if (curDist == null || dist < curDist) {
                distances.put(next, dist);
            }
            collectDistances(next, dist + 1, distances);
        });
    }

    /**
     * Any failure, including a missing getter or a null element, is swallowed and yields null.
     */
    static Object getFieldValueByGetter(Class<?> clazz, Object element, Field field) {
        Object getterReturn = null;
        String methodName = StringUtilities.fieldName2JavaBeanAccessorConvention(field.getName(), JavaBeanPrefix.GET);

        try {
            Method method = clazz.getMethod(methodName);
            getterReturn = method.invoke(element);
        } catch (Exception e) {
        }
        return getterReturn;
    }
    
    private void fillHierarchy(Class<?> clazz, Object element, Map<String, Entry> map, InvocationChain invocationChain) throws NoSuchMethodException, IllegalAccessException {
        // Stops at Object, so Object's own fields are never scanned, and past an interface.
        if (clazz == null || clazz == Object.class) {
            return;
        }
        // Superclass fields reuse the same chain because they belong to the same object.
        invocationChain = fillFields(clazz, element, map, invocationChain);
        fillHierarchy(clazz.getSuperclass(), element, map, invocationChain);
    }
}
