package com.miremex.codegen;

import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The engine classes that the model elements become in the generated code. An element interface
 * OMX is presented by the engine class X of one of the engine's packages, unless the table below
 * names the classes otherwise (an event is one of several event classes, for example). Only classes
 * the engine holds are given.
 */
public final class EngineClassNames {

	private static final String[] ENGINE_PACKAGES = { "com.miremex.engine", "com.miremex.engine.analysis",
			"com.miremex.engine.connectivity", "com.miremex.engine.gis", "com.miremex.engine.markup",
			"com.miremex.engine.presentation" };

	private static final Map<String, String[]> ENGINE_CLASSES = Map.of(
			"OMEvent", new String[] { "EventTimeout", "EventRate", "EventCondition" },
			"OMTransition", new String[] { "TransitionTimeout", "TransitionRate", "TransitionCondition", "TransitionMessage" },
			"OMStatistics", new String[] { "StatisticsDiscrete", "StatisticsContinuous" },
			"OMHistogramData", new String[] { "HistogramSimpleData", "HistogramSmartData" },
			"OMCustomDistribution", new String[] { "CustomDistributionContinuous", "CustomDistributionDiscrete",
					"CustomDistributionOptions" },
			"OMAgentLink", new String[] { "LinkToAgent" },
			"OMControl", new String[] { "ShapeControl" },
			"OMAbstractChart", new String[] { "Chart" });

	/** The supertypes that engine classes share with every other class: no element presents them. */
	private static final List<String> EXCLUSIONS = List.of("java.lang.Object", "java.io.Serializable",
			"com.miremex.engine.Utilities");

	private EngineClassNames() {
	}

	/**
	 * @return the full names of the engine classes that present elements of the interface
	 */
	public static List<String> getPossibleEngineClasses(Class<? extends IEngineClassPresenter> iface) {
		String name = iface.getSimpleName();
		String[] simpleNames = ENGINE_CLASSES.getOrDefault(name,
				new String[] { name.replaceFirst("^OM", "").replaceFirst("^Abstract", "") });
		List<String> result = new ArrayList<>();
		for (String simpleName : simpleNames) {
			for (String p : ENGINE_PACKAGES) {
				if (exists(p + "." + simpleName)) {
					result.add(p + "." + simpleName);
				}
			}
		}
		return result;
	}

	/**
	 * @return the full names of the supertypes at which the walk up from the interface's engine
	 *         classes stops
	 */
	public static List<String> getEngineClassesExclusions(Class<? extends IEngineClassPresenter> iface) {
		return EXCLUSIONS;
	}

	/**
	 * @return the simple name of the engine class of a markup element: its element interface's
	 *         name without "OM"
	 */
	public static String getEngineClassSimpleName(OMAbstractMarkup markup) {
		for (Class<?> i : markup.getClass().getInterfaces()) {
			if (i.getSimpleName().startsWith("OM") && OMAbstractMarkup.class.isAssignableFrom(i)) {
				return i.getSimpleName().substring(2);
			}
		}
		return markup.getClass().getSimpleName();
	}

	public static String getEngineClassFullName(OMAbstractMarkup markup) {
		return "com.miremex.engine.markup." + getEngineClassSimpleName(markup);
	}

	private static boolean exists(String className) {
		return EngineClassNames.class.getClassLoader().getResource(className.replace('.', '/') + ".class") != null;
	}
}
