/*
 * Defines the strategy a palette view uses to lay out and paint its items: the SWT layout for the
 * container, per-item layout data and size, and a paint listener for each item. Subclasses share
 * two tool icons that are loaded once when the class initialises.
 */
package com.miremex.components.palletecomposites.layout;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.components.palletecomposites.IGraphicsItem;
import com.miremex.components.palletecomposites.IGraphicsView;

import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Layout;

public abstract class GraphicsLayout {
	
	protected static final Image TOOL_IMAGE;
	protected static final Image TOOL_ACTIVE_IMAGE;
	/**
	 * Runs at class load, so the MireMex UI plugin must already be started. The images are created
	 * once and shared by every subclass.
	 */
	static
	{
		ImageManager manager = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());
		TOOL_IMAGE = manager.findImage("icons/eview16/Tool_co.png").createImage();
		TOOL_ACTIVE_IMAGE = manager.findImage("icons/eview16/ToolActive_co.png").createImage();
	}

	public abstract Layout getItemsLayout();
	public abstract boolean isItemSizeFixed();
	public abstract Point getItemSize(IGraphicsItem item);
	public abstract Object getItemLayoutData(IGraphicsItem item);
	public abstract Object getItemCanvasLayoutData(IGraphicsItem item);
	public abstract PaintListener createItemPainter(IGraphicsView graphicsView, IGraphicsItem item);
	
	static public String getItemName(IGraphicsItem gIt)
	{
	  return gIt.getName();
	}
}
