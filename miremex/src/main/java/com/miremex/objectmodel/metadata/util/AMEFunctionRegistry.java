/*
 * Maps each constant of a descriptor enum to the same-named constant of its implementing enum,
 * then hands out the implementation's function for a descriptor. The pairs in implementations are
 * read only once, when MapperHolder is first touched by getFor. Calls to registerImpl made after
 * that point never reach the mapper, so all registration must happen before the first lookup.
 */
package com.miremex.objectmodel.metadata.util;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.util.EnumMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

import org.javatuples.Pair;

public class AMEFunctionRegistry {

    // Lazily builds the descriptor-to-implementation mapping on first use
    private static class MapperHolder {
        /**
         * The holder idiom defers buildMappings until the first access to mapper, and the JVM runs
         * that class initialisation exactly once even under concurrent callers.
         */
        private static final EnumMapper<? extends IAMEFunctionHolder<?>> mapper = new EnumMapper<>(buildMappings());
    }

    /**
     * A HashSet, so duplicate pairs collapse and iteration order is unspecified.
     */
    private static final Set<Pair<Class<? extends IAMEFunctionDescriptor>, Class<? extends Enum<?>>>> implementations =
            new HashSet<>(Arrays.asList(
                    new Pair<>(RuleEnum.class, RuleEnumImpl.class),
                    new Pair<>(StatusEnum.class, StatusEnumImpl.class)
            ));

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object[][] buildMappings() {
        List<Object[]> tempList = new ArrayList<>();
        for (Pair<Class<? extends IAMEFunctionDescriptor>, Class<? extends Enum<?>>> pair : implementations) {
            Class<? extends IAMEFunctionDescriptor> interf = pair.getValue0();
            Class<? extends Enum<?>> impl = pair.getValue1();
            for (Enum<?> constant : impl.getEnumConstants()) {
                // Enum.valueOf throws IllegalArgumentException if the descriptor enum has no
                // constant with the same name. For example StatusEnumImpl.OPTIMIZATION resolves to
                // the constant named OPTIMIZATION in StatusEnum.
                Enum<?> descrConstant = Enum.valueOf((Class) interf, constant.name());
                tempList.add(new Object[]{descrConstant, constant});
            }
        }
        // Each row is a two-element {descriptor, implementation} array for EnumMapper.
        return tempList.toArray(Object[][]::new);
    }

    public static void registerImpl(Class<? extends IAMEFunctionDescriptor> interf, Class<? extends Enum<?>> impl) {
        implementations.add(new Pair<>(interf, impl));
    }

    private AMEFunctionRegistry() {}

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T extends AbstractModelElement, V> Function<T, V> getFor(IAMEFunctionDescriptor from) {
        // The descriptor must be an enum constant, or the cast throws ClassCastException. A
        // missing mapping raises a NullPointerException whose message is the descriptor's
        // toString. The returned function is cast unchecked to the caller's T and V.
        return ((IAMEFunctionHolder) Objects.requireNonNull(MapperHolder.mapper.get((Enum<?>) from), from::toString)).getRule();
    }
}
