package com.miremex.views.database.editor.validator;

import org.eclipse.nebula.widgets.nattable.data.validate.DataValidator;

/**
 * Accepts an INTEGER cell's new value: empty (NULL), or a whole number within the range of int.
 */
public class IntDataValidator extends DataValidator {

	@Override
	public boolean validate(int columnIndex, int rowIndex, Object newValue) {
		if (newValue == null || newValue instanceof Integer) {
			return true;
		}
		try {
			Integer.parseInt(newValue.toString().trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
