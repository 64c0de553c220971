/*
 * Generic editable for elements that are at once graphical, polyline and segment models, so such
 * elements can share one editable type; it adds nothing beyond its superclass and interface.
 */
package com.miremex.graphicaleditor.editable.markup.fluid;

import com.miremex.graphicaleditor.editable.AbstractOriginableEditable;
import com.miremex.graphicaleditor.editable.IPointablePolylineModel;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;

public class EditableSegments<T extends OMAbstractGraphicalElement & IPolylineModel<?> & ISegmentModel>
    extends AbstractOriginableEditable<T>
    implements IPointablePolylineModel {

    public EditableSegments(T model) {
        super(model);
    }
}
