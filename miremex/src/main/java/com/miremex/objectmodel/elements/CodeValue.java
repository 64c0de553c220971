/*
 * Wraps the text typed into a property as an immutable value. A null text is stored as an empty
 * string, and values compare by their text, either exactly or after trimming.
 */
package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.units.IUnitEnum;

/**
 * Code typed into a property: an immutable string, equal to another code value of the same text.
 */
public class CodeValue implements ICodeNotUnitValue, IStringCodeValue {

	private final String code;

	public CodeValue(String code) {
		// Null becomes "", so getCode never returns null and isEmpty is true for a null argument.
		this.code = code == null ? "" : code;
	}

	@Override
	public String getCode() {
		return code;
	}

	@Override
	public boolean isEmpty() {
		return code.isEmpty();
	}

	@Override
	public CodeValue copy(String newValue) {
		return new CodeValue(newValue);
	}

	@Override
	public boolean equalsTrimmed(IStringCodeValue otherCodeValue) {
		// Ignores blanks at either end, so " 5 " matches "5" here, while equals would not.
		return otherCodeValue != null && code.trim().equals(otherCodeValue.getCode().trim());
	}

	@Override
	public <U extends IUnitEnum> CodeUnitValue<U> toUnitValue(U unit) {
		return new CodeUnitValue<>(code, unit);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof CodeValue other && code.equals(other.code);
	}

	@Override
	public int hashCode() {
		return code.hashCode();
	}

	@Override
	public String toString() {
		return code;
	}
}
