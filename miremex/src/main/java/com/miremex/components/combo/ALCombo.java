package com.miremex.components.combo;

import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Composite;

/**
 * The IDE's drop-down combo, used in preference pages, wizards and as a cell editor in tables and grids.
 */
public class ALCombo extends CCombo {

	public ALCombo(Composite parent, int style) {
		super(parent, style);
	}

	/** CCombo refuses subclasses outside its package unless this is overridden. */
	@Override
	protected void checkSubclass() {
	}
}
