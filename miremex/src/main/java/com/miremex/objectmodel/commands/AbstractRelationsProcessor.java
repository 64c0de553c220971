package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Collection;

/**
 * A relations processor for one kind of change.
 */
public abstract class AbstractRelationsProcessor implements k {

	protected final String propertyName;

	protected AbstractRelationsProcessor(String propertyName) {
		this.propertyName = propertyName;
	}

	/**
	 * The parent and child classes of a create or delete processor: its type arguments, or, for a
	 * raw anonymous processor, the parameters of its typed method (handle(OMRoad, OMRoadStopline,
	 * Collection) ...).
	 */
	protected Type[] parentAndChildClasses() {
		Type superclass = getClass().getGenericSuperclass();
		return superclass instanceof ParameterizedType
				? ((ParameterizedType) superclass).getActualTypeArguments()
				: Arrays.stream(getClass().getDeclaredMethods())
						.filter(m -> !m.isSynthetic() && m.getParameterCount() == 3 && m.getParameterTypes()[0] != OMAbstractModelElement.class
								&& Collection.class.isAssignableFrom(m.getParameterTypes()[2]))
						.map(m -> (Type[]) m.getParameterTypes()).findFirst()
						.orElse(new Type[] { OMAbstractModelElement.class, OMAbstractModelElement.class });
	}

	@Override
	public String getPropertyName() {
		return propertyName;
	}
}
