/*
 * Conversion action that turns rectangles and polylines, including those inside selected groups,
 * into areas through ConvertToAreasCommand. It relies on the base class to collect elements, build
 * the compound command and manage selection.
 */
package com.miremex.actions.convert;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.commands.convert.AbstractConvertCommand;
import com.miremex.graphicaleditor.commands.convert.ConvertToAreasCommand;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Polyline;
import com.miremex.ui.UiStrings;

public class ConvertToAreasAction extends AbstractConvertAction {

    /**
     * This constructor does not call setEnabled(viewer), since no viewer is available yet.
     */
    public ConvertToAreasAction() {
        super();
        setId("com.miremex.actions.edit.converttoareas");
        setText(UiStrings.CONVERT_TO_AREAS);
    }

    public ConvertToAreasAction(FigureCanvasViewer viewer) {
        super(viewer);
        setText(UiStrings.CONVERT_TO_AREAS);
        setId("com.miremex.actions.edit.converttoareas");
        setEnabled(viewer);
    }

    @Override
    AbstractConvertCommand createCommand(OMAbstractContainerElement container, OMAbstractModelElement foundElement) {
        return new ConvertToAreasCommand(container, foundElement);
    }
    
    @Override
    protected boolean isAcceptable(OMAbstractModelElement element) {
        // Narrower than the base filter: ovals are not converted to areas.
        if(element instanceof Rectangle || element instanceof Polyline){
            return true;
        }
        return false;
    }
}
