/*
 * Presents a Pixel shape to the editor as a groupable editable whose only editable properties are
 * its x and y position.
 */
package com.miremex.graphicaleditor.editable.presentation;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.objectmodel.elements.graphical.shapes.Pixel;

import java.util.Set;

public class EditablePixel extends AbstractGroupableEditable<Pixel> {

	/**
	 * Static, so one set is shared by every instance.
	 */
	private static final Set<String> AFFECTED_PROPERTIES = Utilities.createHashSet(new String[]{"x", "y"});
	
	public EditablePixel(Pixel pixel){
		super(pixel);
	}
	
	@Override
	public Set<String> getAffectedProperties() {
		return AFFECTED_PROPERTIES;
	}

}
