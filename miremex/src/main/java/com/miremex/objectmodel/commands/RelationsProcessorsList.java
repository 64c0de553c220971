package com.miremex.objectmodel.commands;

import com.miremex.engine.UtilitiesError;
import com.miremex.util.ExceptionUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * A list of processors to apply for post-processing of model related operations.
 *
 * Processor fields of the concrete subclasses must conform to several rules:
 * 1) fields must be public;
 * 2) fields must be final;
 * 3) fields must not be static.
 *
 * If any of these rules are violated, you'll get an exception.
 *
 * Processors can be declared as anonymous subclasses assigned to fields:
 * <code>
 * public class RelationsProcessorList extends ... {
 *     public final RelationsProcessor myProcessor = new RelationsProcessor(kind) {
 *             @Override
 *             protected void processAdditionalCommands(OMAbstractModelElement element,
 *                                                      Object param,
 *                                                      Collection<ICommand> commands) {
 *                 // process element and create commands
 *             }
 *     };
 * }
 * </code>
 *
 * Field processors are collected in the order of their field names.
 */
public abstract class RelationsProcessorsList {

    /**
     * You can add additional non-field processors.
     * @return a collection of additional processors (not taken from fields).
     */
    protected Collection<RelationsProcessor> createAdditionalProcessors() { return Collections.emptyList(); }

    /**
     * Filled on the first call to getProcessors and then reused, so fields are read reflectively
     * only once.
     */
    private Collection<RelationsProcessor> processors = null;

    /**
     * @return a collection of processors.
     */
    public Collection<RelationsProcessor> getProcessors() {
        // The field is read once into a local, so the value checked for null is the same value
        // that is returned.
        Collection<RelationsProcessor> res = processors;
        if (res == null) {
            Collection<RelationsProcessor> collectedProcessors = new ArrayList<>();
            // Field processors come first, in field-name order, followed by the additional ones in
            // the order the subclass returns them.
            collectedProcessors.addAll(collectFieldProcessors());
            collectedProcessors.addAll(createAdditionalProcessors());
            res = Collections.unmodifiableCollection(collectedProcessors);
            // The cached collection is unmodifiable, so callers cannot change the list that later
            // calls return. A call made before the subclass field initializers have run would read
            // null fields and cache them.
            processors = res;
        }
        return res;
    }

    private Collection<RelationsProcessor> collectFieldProcessors() {
        // Declared fields of the class and every superclass are scanned, because getFields only
        // returns public ones. A non-public processor field would otherwise be skipped without any
        // error.
        String problems = Stream.<Class<?>>iterate(getClass(), Objects::nonNull, Class::getSuperclass)
                .flatMap(clazz -> Stream.of(clazz.getDeclaredFields()))
                .filter(field -> RelationsProcessor.class.isAssignableFrom(field.getType()))
                .filter(field -> !Modifier.isPublic(field.getModifiers())
                                || Modifier.isStatic(field.getModifiers())
                                || !Modifier.isFinal(field.getModifiers()))
                .map(String::valueOf)
                .sorted()
                .collect(Collectors.joining("\n\t... "));
        // All offending fields are reported together in sorted order, so the message is the same
        // on every run.
        if (!problems.isEmpty()) {
            throw UtilitiesError.error("Badly formed fields (see RelationsProcessorsList javadoc for details): %s", problems);
        }
        // Static fields were already rejected above, so only public instance fields remain here.
        // Sorting by declaring class as well keeps same-named fields from a subclass and a
        // superclass in a fixed order.
        return Stream.of(getClass().getFields())
                .filter(field -> RelationsProcessor.class.isAssignableFrom(field.getType()))
                .sorted(Comparator.comparing(Field::getName).thenComparing(Field::getDeclaringClass, Comparator.comparing(Class::getCanonicalName)))
                .map(ExceptionUtil.rethrowFunction(field -> (RelationsProcessor) field.get(this)))
                .toList();
    }
}
