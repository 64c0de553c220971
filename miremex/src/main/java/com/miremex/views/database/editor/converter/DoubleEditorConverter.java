/*
 * Converts a Double to and from its plain text form for editing. Empty text gives null, and other
 * text goes through Double.valueOf, which throws on non-numeric input.
 */
package com.miremex.views.database.editor.converter;

import org.eclipse.nebula.widgets.nattable.data.convert.DisplayConverter;

public class DoubleEditorConverter extends DisplayConverter {
	@Override
	public Object canonicalToDisplayValue(Object canonicalValue) {
		return canonicalValue == null ? "" : canonicalValue.toString();
	}

	@Override
	public Object displayToCanonicalValue(Object displayValue) {
		final String value = displayValue.toString();
		if (value.isEmpty()) {
			return null;
		}
		return Double.valueOf(value);
	}
}
