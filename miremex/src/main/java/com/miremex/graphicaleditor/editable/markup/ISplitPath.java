/*
 * Lets an editable name the segment model that should be split.
 */
package com.miremex.graphicaleditor.editable.markup;

import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;

public interface ISplitPath {

	ISegmentModel getPathToSplit();
	
}
