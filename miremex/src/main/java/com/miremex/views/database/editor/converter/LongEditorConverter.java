/*
 * Converts a Long to and from its plain text form for editing. Empty text gives null, and other
 * text goes through Long.valueOf, which throws on non-integer input.
 */
package com.miremex.views.database.editor.converter;

import org.eclipse.nebula.widgets.nattable.data.convert.DisplayConverter;

public class LongEditorConverter extends DisplayConverter {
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
		return Long.valueOf(value);
	}
}
