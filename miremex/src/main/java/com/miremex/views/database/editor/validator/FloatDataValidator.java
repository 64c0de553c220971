package com.miremex.views.database.editor.validator;

import org.eclipse.nebula.widgets.nattable.data.validate.DataValidator;

/**
 * Accepts a REAL cell's new value: empty (NULL), or a number that a float holds without overflow.
 */
public class FloatDataValidator extends DataValidator {

	@Override
	public boolean validate(int columnIndex, int rowIndex, Object newValue) {
		if (newValue == null) {
			return true;
		}
		try {
			float value = newValue instanceof Number ? ((Number) newValue).floatValue() : Float.parseFloat(newValue.toString().trim());
			return !Float.isInfinite(value);
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
