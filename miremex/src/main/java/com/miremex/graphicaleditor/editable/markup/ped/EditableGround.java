/*
 * An editable wrapper for a Ground markup element. It adds nothing beyond what the generic
 * graphical editable base class provides.
 */
package com.miremex.graphicaleditor.editable.markup.ped;

import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.objectmodel.elements.graphical.markup.Ground;

public class EditableGround extends AbstractGraphicalEditable<Ground>
{
	public EditableGround(Ground markup)
	{
		super(markup);
	}

}
