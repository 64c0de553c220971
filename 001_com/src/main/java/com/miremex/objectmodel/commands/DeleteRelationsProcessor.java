package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Collection;

public abstract class DeleteRelationsProcessor<T extends OMAbstractModelElement & IContainer, V extends OMAbstractModelElement> extends
		AbstractRelationsProcessor {

	private final Class<T> parentClass;
	private final Class<V> childClass;

	@SuppressWarnings("unchecked")
	protected DeleteRelationsProcessor() {
		super("Child removed");
		Type superclass = getClass().getGenericSuperclass();
		// A raw anonymous processor names the two classes as the parameters of its typed method
		// (handle(OMRoad, OMRoadStopline, Collection) ...).
		Type[] arguments = superclass instanceof ParameterizedType
				? ((ParameterizedType) superclass).getActualTypeArguments()
				: Arrays.stream(getClass().getDeclaredMethods())
						.filter(m -> !m.isSynthetic() && m.getParameterCount() == 3 && m.getParameterTypes()[0] != OMAbstractModelElement.class
								&& Collection.class.isAssignableFrom(m.getParameterTypes()[2]))
						.map(m -> (Type[]) m.getParameterTypes()).findFirst()
						.orElse(new Type[] { OMAbstractModelElement.class, OMAbstractModelElement.class });
		parentClass = (Class<T>) arguments[0];
		childClass = (Class<V>) arguments[1];
	}

	@Override
	public final void processAdditionalCommands(OMAbstractModelElement parent, Object child, Collection<ICommand> commands) {
		if (parentClass.isInstance(parent) && childClass.isInstance(child)) {
			process(parentClass.cast(parent), childClass.cast(child), commands);
		}
	}

	public abstract void process(T parent, V child, Collection<ICommand> commands);
}
