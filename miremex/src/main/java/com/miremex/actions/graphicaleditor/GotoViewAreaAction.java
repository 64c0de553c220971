/*
 * Menu action that moves the canvas to one view area. Its label uses the area's title, or its name
 * when the title is blank. Running it zooms so the whole area fits the viewport and then scrolls
 * to the area's top-left corner.
 */
package com.miremex.actions.graphicaleditor;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.objectmodel.elements.graphical.shapes.OMViewArea;
import com.miremex.ui.UiStrings;

import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.jface.action.Action;

public class GotoViewAreaAction extends Action
{
    private OMViewArea viewArea;
    private FigureCanvasViewer viewer;
    
    public GotoViewAreaAction(OMViewArea viewArea, FigureCanvasViewer viewer)
    {
        // A single "&" marks a mnemonic in JFace action text, so each is doubled to show
        // literally; a null or whitespace-only title falls back to the name.
        super(String.format(UiStrings.gotoViewAreaFormat, 
                viewArea.getTitle() != null && viewArea.getTitle().trim().length() > 0 ? 
                        viewArea.getTitle().replaceAll("&", "&&") : viewArea.getName()));
        this.viewArea = viewArea;
        this.viewer = viewer;
    }

    @Override
    public void run()
    {
        FigureCanvas canvas = viewer.getFigureCanvas();
        
        Point scrollPosition = new PrecisionPoint(viewArea.getX(), viewArea.getY());
        
        Dimension viewportSize = canvas.getViewport().getSize();
        // Fit factor per axis, e.g. viewport 800x600 and area 400x200 give 2.0 and 3.0; the
        // smaller one, 2.0, is applied so the area fits in both directions.
        float zoomToFit = ((float)viewportSize.width) / (float)viewArea.getWidth();
        float zoomToFitY = ((float)viewportSize.height) / (float)viewArea.getHeight();
        // Areas narrower or shorter than 10 units use 1.0 on that axis, which also keeps a zero
        // size from producing an infinite factor.
        if (viewArea.getWidth() < 10) {
            zoomToFit = 1.0f;
        }
        if (viewArea.getHeight() < 10) {
            zoomToFitY = 1.0f;
        }
        viewer.getZoomManager().setZoom((zoomToFitY < zoomToFit)? zoomToFitY : zoomToFit);
        // The area origin is in model units, so it is scaled by the zoom actually set, e.g.
        // (100,50) at zoom 2.0 scrolls to (200,100).
        scrollPosition.scale(viewer.getZoomManager().getZoom());
        
        canvas.scrollTo(scrollPosition.x, scrollPosition.y);
    }
}
