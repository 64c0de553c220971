package com.miremex.components.tooltip;

import com.miremex.components.palletecomposites.IGraphicsItem;

import org.eclipse.swt.widgets.Control;

/**
 * A manager of tool tips for widgets.
 *
 */
public interface IToolTipManager {
	/**
	 * Attaches a tool tip describing the given item to the control.
	 */
	void addToolTip(Control control, IGraphicsItem item);
}
