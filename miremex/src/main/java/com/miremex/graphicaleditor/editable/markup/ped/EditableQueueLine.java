/*
 * Edits a queue line with the segment editing inherited from EditableSegments and marks it as a
 * normalizable polyline.
 */
package com.miremex.graphicaleditor.editable.markup.ped;

import com.miremex.graphicaleditor.editable.INormalizablePolylineModel;
import com.miremex.graphicaleditor.editable.markup.fluid.EditableSegments;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.QueueLine;

public class EditableQueueLine extends EditableSegments<QueueLine> implements INormalizablePolylineModel {

	public EditableQueueLine(QueueLine model) {
		super(model);		
	}	

}
