package com.miremex.codegen;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

/**
 * Conditions a property entry may set on when a change of its property affects the generated
 * code. The property metadata at hand declares none, so an entry's change always counts.
 */
public enum CodegenConditionEnum {
	;

	/**
	 * Whether a change of a property of the element from the old to the new value affects the
	 * generated code.
	 */
	public interface ICodegenCondition {
		boolean isValid(OMAbstractModelElement source, Object oldValue, Object newValue);
	}

	private final ICodegenCondition condition;

	CodegenConditionEnum(ICodegenCondition condition) {
		this.condition = condition;
	}

	public ICodegenCondition getCondition() {
		return condition;
	}
}
