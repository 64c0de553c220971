package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

import java.lang.reflect.ParameterizedType;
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
        // This works only when the concrete class directly extends TypedRelationsProcessor with a
        // concrete class argument, e.g. ScaleProcessor gives Scale. Otherwise a ClassCastException
        // is thrown, so use the two-argument constructor instead.
        this.elementClass = (Class<T>) ((ParameterizedType) this.getClass().getGenericSuperclass())
                                            .getActualTypeArguments()[0];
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
