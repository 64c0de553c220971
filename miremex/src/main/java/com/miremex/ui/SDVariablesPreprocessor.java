package com.miremex.ui;

import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.connections.OMFlow;
import com.miremex.objectmodel.elements.graphical.variables.OMAbstractFormulaVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMAuxVariable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Preprocesses the system dynamics variables of an agent type for a build: orders its dynamic
 * variables and flows so that each follows the variables and flows its formula names. Variables that name each other
 * in a loop keep the order they have in the type, after all the others they need.
 */
public class SDVariablesPreprocessor {

	private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z_$][A-Za-z0-9_$]*");

	public PreprocessedSDVariables preprocess(OMActiveObjectClass aoc) {
		Map<String, OMAbstractFormulaVariable> byName = new LinkedHashMap<>();
		for (OMAuxVariable v : aoc.getAuxVariables()) {
			byName.put(v.getName(), v);
		}
		for (OMFlow f : aoc.getFlows()) {
			byName.put(f.getName(), f);
		}
		List<OMAbstractFormulaVariable> order = new ArrayList<>();
		Set<String> done = new HashSet<>();
		Set<String> visiting = new HashSet<>();
		for (String name : byName.keySet()) {
			visit(name, byName, done, visiting, order);
		}
		return new PreprocessedSDVariables(order);
	}

	private static void visit(String name, Map<String, OMAbstractFormulaVariable> byName, Set<String> done,
			Set<String> visiting, List<OMAbstractFormulaVariable> order) {
		if (done.contains(name) || !visiting.add(name)) {
			return;
		}
		OMAbstractFormulaVariable v = byName.get(name);
		String formula = v.getFormula();
		if (formula != null) {
			Matcher m = IDENTIFIER.matcher(formula);
			while (m.find()) {
				if (byName.containsKey(m.group()) && !m.group().equals(name)) {
					visit(m.group(), byName, done, visiting, order);
				}
			}
		}
		visiting.remove(name);
		done.add(name);
		order.add(v);
	}
}
