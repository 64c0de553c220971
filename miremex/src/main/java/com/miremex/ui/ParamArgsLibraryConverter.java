package com.miremex.ui;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.ParamNameValue;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Renames the argument that the code of a library block's parameter reads, for models of an older
 * version of the library. A rule names the block class, the parameter, the old and the new name of
 * the argument: in TrainSource.trainPopulation "entity" became "train".
 */
public class ParamArgsLibraryConverter {

	private final String packageName;
	private final List<String[]> rules = new ArrayList<>();

	public ParamArgsLibraryConverter(String packageName) {
		this.packageName = packageName;
	}

	public void addRule(String className, String paramName, String argName, String newArgName) {
		rules.add(new String[] { className, paramName, argName, newArgName });
	}

	/**
	 * Renames the argument wherever the code reads it as a whole word, in every block of the
	 * library's package that a rule names.
	 */
	public void applyRules(Model model) {
		for (ActiveObjectClass aoc : model.getActiveObjectClasses()) {
			for (EmbeddedObject eo : aoc.getEmbeddedObjects()) {
				ClassReference reference = eo.getAocReference();
				if (reference == null || !packageName.equals(reference.getPackageName())) {
					continue;
				}
				for (String[] rule : rules) {
					if (!rule[0].equals(reference.getElementName())) {
						continue;
					}
					ParamNameValue value = ModelUtilities.findParamNameValueByName(eo, rule[1]);
					ICodeValue code = value == null ? null : value.getValue();
					if (code != null && code.getCode() != null) {
						value.setValue(new CodeValue(code.getCode().replaceAll("\\b" + Pattern.quote(rule[2]) + "\\b",
							Matcher.quoteReplacement(rule[3]))));
					}
				}
			}
		}
	}
}
