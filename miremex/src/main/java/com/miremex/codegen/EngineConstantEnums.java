package com.miremex.codegen;

import com.miremex.engine.IUnits;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectCollectionType;
import com.miremex.objectmodel.elements.graphical.shapes.PathfindingAlgorithmEnum;
import com.miremex.objectmodel.elements.units.IUnitEnum;

import java.util.Locale;

/**
 * The engine's counterparts of the object model's constants: the engine unit of an editor unit
 * (the engine enum of the same name, with the same constant), the engine's name of a constant,
 * and the engine class of a population kind.
 */
public final class EngineConstantEnums {
	private static final String ENGINE_PACKAGE = "com.miremex.engine.";

	private EngineConstantEnums() {
	}

	@SuppressWarnings("rawtypes")
	public static IUnits getEngineUnits(IUnitEnum unit) {
		return (IUnits) getEngineEnum((Enum<?>) unit);
	}

	/**
	 * @return the name by which the engine knows the constant: the route finder's name of a path
	 *         finding algorithm, else the name of the engine constant
	 */
	public static String getEngineConstant(Enum<?> constant) {
		if (constant instanceof PathfindingAlgorithmEnum)
			return constant.name().toLowerCase(Locale.ROOT);
		return getEngineEnum(constant).name();
	}

	/**
	 * @return the name of the engine class that holds a population of that kind
	 */
	public static String getEngineClass(EmbeddedObjectCollectionType type) {
		return switch (type) {
			case ARRAY_LIST_BASED -> ENGINE_PACKAGE + "AgentArrayList";
			case LINKED_HASH_SET_BASED -> ENGINE_PACKAGE + "AgentLinkedHashSet";
		};
	}

	/**
	 * @throws IllegalArgumentException if the engine has no enum of that name with that constant
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Enum<?> getEngineEnum(Enum<?> constant) {
		String name = ENGINE_PACKAGE + constant.getDeclaringClass().getSimpleName();
		try {
			return Enum.valueOf((Class) Class.forName(name, true, EngineConstantEnums.class.getClassLoader()), constant.name());
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException("No engine enum for " + constant.getDeclaringClass().getName(), e);
		}
	}
}
