/*
 * Contract for editors that a viewer activates and deactivates; activateSimple is a second
 * activation path, and setContainer supplies a container element it may use.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.operations.IOperationable;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;

public interface IEditor extends IOperationable {
	void activate();
	void deactivate();
	
	void setViewer(FigureCanvasViewer viewer);
	FigureCanvasViewer getViewer();
	
	void setContainer(OMAbstractContainerElement container);
	
	void activateSimple();
}
