/*
 * Shows a Float cell as text: null becomes an empty string, and any other value goes through
 * Utilities.format. It is for display only, and converting text back throws.
 */
package com.miremex.views.database.editor.converter;

import com.miremex.engine.Utilities;

import org.eclipse.nebula.widgets.nattable.data.convert.DisplayConverter;

public class FloatDisplayConverter extends DisplayConverter {
	@Override
	public Object canonicalToDisplayValue(Object canonicalValue) {
		return canonicalValue == null ? "" : Utilities.format(((Float) canonicalValue).floatValue());
	}

	@Override
	public Object displayToCanonicalValue(Object displayValue) {
		throw new UnsupportedOperationException();
	}
}
