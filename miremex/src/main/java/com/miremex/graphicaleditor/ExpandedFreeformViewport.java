/*
 * Makes a freeform viewport whose scrollable area is the ruler layer's extent scaled by the
 * current zoom and then enlarged by one client-area size on every side. Scrolling can therefore
 * move past the drawn content by about half a viewport. setZoom stores the factor and recomputes
 * the extent right away.
 */
package com.miremex.graphicaleditor;

import org.eclipse.draw2d.FreeformFigure;
import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.FreeformLayeredPane;
import org.eclipse.draw2d.FreeformViewport;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;

public class ExpandedFreeformViewport extends FreeformViewport
{
	private double zoom = 1.0;
	
	/**
	 * Marks the first scroll-bar adjustment so the initial view offset is applied only once.
	 */
	boolean firstLayout = true;
	
	@Override
	protected void readjustScrollBars() 
	{
		if (getContents() == null)
			return;
		
		if ( !(getContents() instanceof FreeformFigure) )
			return;
		
		Rectangle bounds =  getClientArea();
		
		FreeformLayeredPane contentFigure = (FreeformLayeredPane)getContents();

		// The casts depend on a fixed layer layout: the first child of the contents is a layered
		// pane, and its second child is the ruler layer.
		FreeformLayeredPane selectionLayerContainer = (FreeformLayeredPane) contentFigure.getChildren().get( 0 );
		
		FreeformLayer rulerLayer = (FreeformLayer) selectionLayerContainer.getChildren().get( 1 );

		Rectangle extent = rulerLayer.getFreeformExtent().getCopy();
		
		extent.x = Utilities.getScaled( extent.x, zoom );
		extent.y = Utilities.getScaled( extent.y, zoom );
		extent.width = Utilities.getScaled( extent.width, zoom );
		extent.height = Utilities.getScaled( extent.height, zoom );
		
		// Example: a scaled extent of (0, 0, 100×100) in a 400×300 client area becomes (-400,
		// -300, 900×700).
		extent.expand( bounds.width, bounds.height );
		contentFigure.setFreeformBounds( extent );

		// Continuing the example, the horizontal model gets minimum -400, extent 200 and maximum
		// 500 - 200 = 300.
		getHorizontalRangeModel().setAll( extent.x, bounds.width / 2, extent.right() - bounds.width / 2 );
		getVerticalRangeModel().setAll( extent.y, bounds.height / 2, extent.bottom() - bounds.height / 2 );
		
		if ( firstLayout ) 
		{
			// On the first layout the view is scrolled so the origin sits 20 pixels inside the
			// top-left corner.
			this.setHorizontalLocation( -20 );
			this.setVerticalLocation( -20 );
			firstLayout = false;
		}
	}

	
	public void setZoom( double zoom )
	{
		this.zoom = zoom;
		readjustScrollBars();
	}
	
	/**
	 * Paints this viewport.
	 */
	@Override
	public void paint( Graphics graphics )
	{
		super.paint( graphics );
	}
	
}
