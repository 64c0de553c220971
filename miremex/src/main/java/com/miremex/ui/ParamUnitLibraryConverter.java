package com.miremex.ui;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeUnitValue;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.ParamNameValue;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.objectmodel.elements.units.IUnitEnum;
import com.miremex.objectmodel.elements.units.UnitType;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives library block parameters their units, for models of a library version whose parameters
 * held plain values: a rule names the block type, the parameter with unit, the old parameter
 * whose value it takes (the default code where a block has none) and the unit of that value.
 */
public class ParamUnitLibraryConverter {

	private final String packageName;
	private final List<Rule> rules = new ArrayList<>();

	private static class Rule {
		String typeName;
		String unitParamName;
		String oldParamName;
		IUnitEnum unit;
		String defaultCode;
	}

	public ParamUnitLibraryConverter(String packageName) {
		this.packageName = packageName;
	}

	public void addRule(String typeName, String unitParamName, String oldParamName, boolean oldAsExpression,
			UnitType unitType, IUnitEnum unitEnum, String defaultCode, String unitParamLabel) {
		Rule rule = new Rule();
		rule.typeName = typeName;
		rule.unitParamName = unitParamName;
		rule.oldParamName = oldParamName;
		rule.unit = unitEnum;
		rule.defaultCode = defaultCode;
		rules.add(rule);
	}

	/**
	 * @param keepOldParameter whether a renamed old parameter stays beside the one with unit
	 */
	public void applyRules(Model model, boolean keepOldParameter) {
		for (ActiveObjectClass aoc : model.getActiveObjectClasses()) {
			for (EmbeddedObject eo : aoc.getEmbeddedObjects()) {
				ClassReference reference = eo.getAocReference();
				if (reference == null || !packageName.equals(reference.getPackageName())) {
					continue;
				}
				for (Rule rule : rules) {
					if (rule.typeName.equals(reference.getElementName())) {
						apply(rule, eo, keepOldParameter);
					}
				}
			}
		}
	}

	private void apply(Rule rule, EmbeddedObject eo, boolean keepOldParameter) {
		ParamNameValue old = ModelUtilities.findParamNameValueByName(eo, rule.oldParamName);
		ICodeValue oldValue = old == null ? null : old.getValue();
		String code = oldValue != null && oldValue.getCode() != null ? oldValue.getCode() : rule.defaultCode;
		if (code == null) {
			return;
		}
		CodeUnitValue<IUnitEnum> value = new CodeUnitValue<>(code, rule.unit);
		ParamNameValue target = ModelUtilities.findParamNameValueByName(eo, rule.unitParamName);
		if (target != null) {
			target.setValue(value);
		} else {
			eo.getParamNameValues().add(new ParamNameValue(rule.unitParamName, value, null));
		}
		if (old != null && old != target && !keepOldParameter) {
			eo.getParamNameValues().remove(old);
		}
	}
}
