/*
 * Converts a Float to and from its plain text form for editing. Empty text gives null, and other
 * text goes through Float.valueOf, which throws on non-numeric input.
 */
package com.miremex.views.database.editor.converter;

import org.eclipse.nebula.widgets.nattable.data.convert.DisplayConverter;

public class FloatEditorConverter extends DisplayConverter {
	@Override
	public Object canonicalToDisplayValue(Object canonicalValue) {
		return canonicalValue == null ? "" : canonicalValue.toString();
	}

	@Override
	public Object displayToCanonicalValue(Object displayValue) {
		if (displayValue.toString().isEmpty()) {
			return null;
		} else {
			return Float.valueOf(displayValue.toString());
		}
	}
}
