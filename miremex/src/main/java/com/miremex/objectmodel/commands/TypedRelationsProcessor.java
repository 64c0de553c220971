package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Collection;

/**
 * A processor for a single element class.
 *
 * @param <T> element class
 */
public abstract class TypedRelationsProcessor<T> extends AbstractRelationsProcessor {

    private final Class<T> elementClass;

    @SuppressWarnings({"rawtypes", "unchecked"})
    protected TypedRelationsProcessor(String kind) {
        super(kind);
        // The element class is the type argument where the concrete class directly extends
        // TypedRelationsProcessor with one, e.g. ScaleProcessor gives Scale. A raw anonymous
        // processor names it as the first parameter of its typed method (processTyped(OMParameter,
        // Object, Collection) ...).
        Type superclass = this.getClass().getGenericSuperclass();
        this.elementClass = superclass instanceof ParameterizedType
                ? (Class<T>) ((ParameterizedType) superclass).getActualTypeArguments()[0]
                : (Class<T>) Arrays.stream(this.getClass().getDeclaredMethods())
                        .filter(m -> !m.isSynthetic() && m.getParameterCount() == 3 && m.getParameterTypes()[0] != Object.class
                                && Collection.class.isAssignableFrom(m.getParameterTypes()[2]))
                        .<Class<?>>map(m -> m.getParameterTypes()[0]).findFirst().orElse(Object.class);
    }

    protected TypedRelationsProcessor(String kind, Class<T> elementClass) {
        super(kind);
        this.elementClass = elementClass;
    }

    public abstract void process(T element, Object param, Collection<ICommand> outCommands);

    @Override
    public final void processAdditionalCommands(OMAbstractModelElement element, Object param, Collection<ICommand> outCommands) {
        // Elements of other classes, and null, are ignored and add no commands.
        if (this.elementClass.isInstance(element)) {
            process(this.elementClass.cast(element), param, outCommands);
        }
    }
}
