/*
 * Filters relation events before handing them to subclasses. The constructor registers the label
 * "Child added" and stores the two types from parentAndChildClasses. processAdditionalCommands
 * checks and casts the pair, then passes it to process with the caller's collection, to which
 * process may add commands.
 */
package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

import java.lang.reflect.Type;
import java.util.Collection;

/**
 * Calls process only when both parent and child are instances of the subclass's type arguments.
 * Other pairs are ignored.
 */
public abstract class CreateRelationsProcessor<T extends OMAbstractModelElement & IContainer, V extends OMAbstractModelElement> extends
		AbstractRelationsProcessor {

	private final Class<T> parentClass;
	private final Class<V> childClass;

	@SuppressWarnings("unchecked")
	protected CreateRelationsProcessor() {
		super("Child added");
		Type[] arguments = parentAndChildClasses();
		parentClass = (Class<T>) arguments[0];
		childClass = (Class<V>) arguments[1];
	}

	@Override
	public final void processAdditionalCommands(OMAbstractModelElement parent, Object child, Collection<ICommand> commands) {
		// A null parent or child fails isInstance, so such pairs are skipped as well.
		if (parentClass.isInstance(parent) && childClass.isInstance(child)) {
			process(parentClass.cast(parent), childClass.cast(child), commands);
		}
	}

	public abstract void process(T parent, V child, Collection<ICommand> commands);
}
