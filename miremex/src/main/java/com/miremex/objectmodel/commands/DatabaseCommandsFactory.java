/*
 * Builds all factories once, in the static initializer, from the processors that
 * DatabaseCommandsFactoryProcessors supplies. get serves them by name, and the private constructor
 * keeps creation inside createFactories.
 */
package com.miremex.objectmodel.commands;

import java.util.List;
import java.util.Map;

public class DatabaseCommandsFactory extends AbstractCommandsFactory {

	private static final Map<String, DatabaseCommandsFactory> FACTORIES;

	static {
		DatabaseCommandsFactoryProcessors processors = new DatabaseCommandsFactoryProcessors();
		FACTORIES = createFactories(processors.getProcessors(), DatabaseCommandsFactory::new);
	}

	public static DatabaseCommandsFactory get(String name) {
		return FACTORIES.get(name);
	}

	private DatabaseCommandsFactory(List<RelationsProcessor> processors) {
		super(processors);
	}

}
