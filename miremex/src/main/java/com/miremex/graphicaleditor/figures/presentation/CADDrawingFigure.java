/*
 * Shows a CAD drawing element as an off-screen rendered image. update() re-renders the file only
 * when a snapshot of size, file name, color inversion, visible layers, layer colors and ignored
 * flag differs from the saved one. It then recomputes the rotated bounds. paintFigure paints the
 * image over an optional fill. If no image was rendered, it draws a placeholder box with a cross
 * instead. The snapshot's integer width and height also size the renderer, the fill and the
 * placeholder. dispose releases the renderer after the superclass.
 */
package com.miremex.graphicaleditor.figures.presentation;

import com.miremex.codegen.CommonCodegenUtils;
import com.miremex.dxf.CADRenderer;
import com.miremex.graphicaleditor.Disposable;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.helpers.AlignHelper;
import com.miremex.graphics3d.Graphics2DRenderer;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.graphical.shapes.OMCADDrawing;
import com.miremex.objectmodel.elements.graphical.shapes.OMCADLayer;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.Platform;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;

public class CADDrawingFigure extends AbstractShapeFigure implements Disposable
{
    /**
     * Owned by this figure and released in dispose.
     */
    protected final Graphics2DRenderer renderer = new Graphics2DRenderer();
    protected static final Set<String> relevantProperties = Utilities.createHashSet(new String[] {
		"x",
		"y",
		"Width",
		"Height",
		"Rotation",
		"File Name",
		"CAD layers",
		"Fill Color",
		"Invert Default Colors",
		"Use Antialiasing"
	});

	/**
	 * Snapshot fields, written only by saveState and compared by equalsSavedState.
	 */
	protected int width;
	protected int height;
	protected String fileName;
	protected String[] visibleCADLayers;
	protected Integer[] CADLayerColors;
	protected boolean imageRendered;
	
	protected OMCADDrawing drawing;
	
	private boolean savedInvertDefaultColors;
	private boolean savedExcludeFromBuild;

	public CADDrawingFigure(OMCADDrawing drawing)
	{
		super(drawing);
		this.drawing = drawing;
	}

	@Override
	public void update()
	{
		// equalsSavedState is false whenever the saved fileName is null, so a drawing without a
		// file takes this branch on every update.
		if (!equalsSavedState())
		{
			// Saving first makes width and height current before prepareRendering uses them.
			saveState();
			// Cleared before any attempt, so a missing or invalid renderer leaves the placeholder
			// showing.
			imageRendered = false;
			renderer.prepareRendering(width, height);
			Graphics2D g = renderer.getGraphics2D();
			
			if (fileName != null)
			{
				CADRenderer cadRenderer = MireMexWorkspace.getWorkspace().getCadRendererRegistry()
						.getRendererForFile(drawing.getAbsoluteFileName());
				
				if (cadRenderer != null && cadRenderer.isValid())
				{
					// Only visible layers are passed, with names and colors as parallel lists in
					// the same order.
					List<String> layerNames = new ArrayList<String>();
					List colors = new ArrayList<>();
					for (OMCADLayer layer : (List<OMCADLayer>) (List) drawing.getLayers())
					{
						if (layer.isVisible())
						{
							layerNames.add(layer.getName());
							colors.add(layer.getColor());
						}
					}

					cadRenderer.render(g, width, height, layerNames,
							drawing.isInvertDefaultColors(), colors);
					
					// The ignored flag is also part of the snapshot, so toggling it triggers a
					// fresh render.
					renderer.renderImage(ModelUtilities.isIgnored(drawing));
					imageRendered = true;
				}
			}

		}

		// The fill color is not part of the snapshot, so it is refreshed on every update.
		createFillColor(drawing.getFillColor());
		
		// Corners use the ceiled integer size, are rotated about the origin and are then made
		// absolute.
		double x0 = drawing.getX();
		double x1 = drawing.getX() + width;
		double y0 = drawing.getY();
		double y1 = drawing.getY() + height;

		double[] points = { x0, y0, 
				x1, y0, 
				x1, y1, 
				x0, y1 };

		Utilities.rotatePoints(points, drawing.getRotation(), drawing.getX(), drawing.getY());
		Utilities.convertToAbsolute(points, drawing.getGroup());

		Utilities.findBoundsOfPoints(bounds, points);
	}

	protected void saveState()
	{
		// Ceiling rounds fractional sizes up, so 10.2 becomes 11.
		width = Utilities.doubleToInteger(Math.ceil(drawing.getWidth()));
		height = Utilities.doubleToInteger(Math.ceil(drawing.getHeight()));
		fileName = drawing.getAbsoluteFileName();
		savedInvertDefaultColors = drawing.isInvertDefaultColors(); 
		visibleCADLayers = CommonCodegenUtils.getVisibleCADLayers(drawing);
		CADLayerColors = CommonCodegenUtils.getCADLayerColors(drawing);
		savedExcludeFromBuild = ModelUtilities.isIgnored(drawing);
	}

	/**
	 * Arrays.equals compares element by element and treats two null arrays as equal.
	 */
	protected boolean equalsSavedState()
	{
		if (
				width == Utilities.doubleToInteger(Math.ceil(drawing.getWidth())) && 
				height == Utilities.doubleToInteger(Math.ceil(drawing.getHeight())) && 
				fileName != null && fileName.equals(drawing.getAbsoluteFileName()) && 
				savedInvertDefaultColors == drawing.isInvertDefaultColors() && 
				Arrays.equals(visibleCADLayers, CommonCodegenUtils.getVisibleCADLayers(drawing)) &&
				Arrays.equals(CADLayerColors, CommonCodegenUtils.getCADLayerColors(drawing)) &&
				savedExcludeFromBuild == ModelUtilities.isIgnored(drawing) 
		)
		{
			return true;
		}

		return false;
	}

	@Override
	public void paintFigure(Graphics graphics)
	{
		graphics.translate((float)drawing.getX(), (float)drawing.getY());
		graphics.rotate(drawing.getRotation());
		graphics.setAntialias(SWT.ON);

		if (imageRendered)
		{
			if (fillColor != null)
			{
				graphics.setBackgroundColor(fillColor);
				// The fill alpha is capped by the figure alpha, then restored to the figure alpha
				// for the image.
				graphics.setAlpha(Math.min(fillColorAlpha, getAlpha()));
				graphics.fillRectangle(0, 0, width, height);
				graphics.setAlpha(getAlpha());
			}
			renderer.paintRenderedImage(graphics);
		}
		else
		{
			graphics.setForegroundColor(ColorConstants.black);
			if ("carbon".equals(Platform.getWS()))
				graphics.rotate(0.1f); // slight rotation on the Carbon windowing system
			// The box and cross are shortened by an offset computed for the current line width.
			int offset = AlignHelper.getLineWidthOffsetAtFigureScale(this, graphics.getLineWidth());
			graphics.drawRectangle(0, 0, width - offset, height - offset);
			graphics.drawLine(width / 2, 0, width / 2, height - offset);
			graphics.drawLine(0, height / 2, width - offset, height / 2);
		}
	}
	
	@Override
	public boolean containsPoint(double x, double y, int margin)
	{
		double[] srcPoint = { x, y };
		Utilities.convertToRelative(srcPoint, drawing.getGroup());
		// Here the point is rotated about the drawing origin before translating, which matches the
		// order used in update. The test uses the unrounded model size: width 100 and margin 2
		// accept x in [-2, 102).
		Utilities.rotatePoints(srcPoint, -drawing.getRotation(), drawing.getX(), drawing.getY());
		Utilities.translatePoints(srcPoint, -drawing.getX(), -drawing.getY());
		if (srcPoint[0] >= -margin && srcPoint[0] < drawing.getWidth() + margin && 
				srcPoint[1] >= -margin && srcPoint[1] < drawing.getHeight() + margin)
		{
			return true;
		}

		return false;
	}

	@Override
	public Set<String> getRelevantProperties()
	{
		return relevantProperties;
	}
	
	@Override
	public void dispose()
	{
		super.dispose();
		renderer.dispose();
	}
}
