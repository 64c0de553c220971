/*
 * Converts an Integer to and from its plain text form for editing. Empty text gives null, and
 * other text goes through Integer.valueOf, which throws on non-integer input.
 */
package com.miremex.views.database.editor.converter;

import org.eclipse.nebula.widgets.nattable.data.convert.DisplayConverter;

public class IntegerEditorConverter extends DisplayConverter {
	@Override
	public Object canonicalToDisplayValue(Object canonicalValue) {
		return canonicalValue == null ? "" : canonicalValue.toString();
	}

	@Override
	public Object displayToCanonicalValue(Object displayValue) {
		if (displayValue.toString().isEmpty()) {
			return null;
		} else {
			return Integer.valueOf(displayValue.toString());
		}
	}
}
