/*
 * Draws a storage markup element as a row of cells plus one or two aisle strips, laid out by
 * storage type, and computes bounds enclosing the rotated layout. update sizes the bounds from the
 * same type-dependent heights and creates the line and fill colors that drawCells and
 * drawConnectionRect read during paintFigure. Aisles with a connection are shaded with the line
 * color; aisles without one are only outlined with dashes.
 */
package com.miremex.graphicaleditor.figures.markup;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.presentation.AbstractShapeFigure;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.markup.OMStorage;
import com.miremex.objectmodel.elements.graphical.markup.StorageDirectionEnum;
import com.miremex.objectmodel.elements.graphical.markup.StorageTypeEnum;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.LineAttributes;
import org.eclipse.swt.graphics.Path;

public class StorageFigure extends AbstractShapeFigure 
{
	private final static Set<String> RELEVANT_PROPERTIES = Utilities.createHashSet(new String[] {"x", "y", "Rotation", "Width", "Height",
			"Line Color", "Fill Color", "Storage Aisle Height", "Connection Target", "Storage Right Height",
			"Storage Right Aisle Height", "Storage Type", "Storage Cell Width", "Storage Cell Definition Type",
			"Storage Number of Cells", "Aisle Below", "Storage Direction"});

	private OMStorage storage;

	@Override
	public Set<String> getRelevantProperties()
	{
		return RELEVANT_PROPERTIES;
	}

	public StorageFigure(OMStorage storage)
	{
		super(storage);
		this.storage = storage;
	}

	@Override
	public void update()
	{
		// Absolute values make negative aisle heights give the same layout.
		double aisle = Math.abs(storage.getAisleHeight());
		double rightAisle = Math.abs(storage.getRightAisleHeight());
		
		double startHeight = 0, totalHeight = 0;
		// startHeight is the top of the layout relative to y: oneAisle puts the aisle above the
		// cells unless isAisleBelow, twoAisles adds one above and one below, and twoStorages has
		// an aisle and a second cell block below.
		switch (storage.getType())
		{
		case oneAisle:
			startHeight = storage.isAisleBelow() ? 0 : -aisle;
			totalHeight = aisle;
			break;
		case twoAisles:
			startHeight = -aisle;
			totalHeight = aisle + rightAisle;
			break;
		case twoStorages:
			startHeight = 0;
			totalHeight = aisle + storage.getRightHeight();
			break;
		}
		
		// Example: oneAisle with aisle 10 above, height 20 and width 50 at (100,100) spans y 85 to
		// 125 and x 95 to 155 before rotation.
		double boundOffset = 5;
		double x0 = storage.getX() - boundOffset;
		double y0 = storage.getY() - boundOffset + startHeight;
		totalHeight += storage.getHeight() + 2 * boundOffset;
		double x1 = x0 + (storage.getWidth() + 2 * boundOffset);
		double y1 = y0 + totalHeight;
		double[] points = new double[] {x0, y0, x1, y0, x1, y1, x0, y1};
		// The corners are rotated about the storage position, the same pivot paintFigure rotates
		// about.
		Utilities.rotatePoints(points, storage.getRotation(), storage.getX(), storage.getY());
		Utilities.findBoundsOfPoints(bounds, points);
		
		// These colors are read while painting; a null color skips that fill or stroke.
		createLineColor(storage.getLineColor());
		createFillColor(storage.getFillColor());
	}

	@Override
	protected void paintFigure(Graphics graphics)
	{
		graphics.translate((float)storage.getX(), (float)storage.getY());
		graphics.setAntialias(SWT.ON);
		graphics.setAlpha(getAlpha());
		graphics.setLineAttributes(new LineAttributes(1));
		float rotationDegree = storage.getRotation();
		// Multiples of 45, including 0, get 0.01 degree added, so the angle passed to rotate is
		// never an exact multiple of 45; for example, 90 becomes 90.01.
		if (rotationDegree % 45 == 0)
			rotationDegree += 0.01;
		
		if (rotationDegree != 0)
		{
			graphics.setLineAttributes(new LineAttributes(1, SWT.CAP_FLAT, SWT.JOIN_MITER));
		}
		
		graphics.rotate(rotationDegree);
		
		double aisle = Math.abs(storage.getAisleHeight());
		switch (storage.getType())
		{
		case oneAisle:
			// The cells span 0 to height; the aisle starts at height when below, otherwise at
			// -aisle.
			double cellsY = storage.getHeight();
			double aisleY = storage.isAisleBelow() ? storage.getHeight() : -aisle;
			
			drawCells(graphics, 0, cellsY);
			drawConnectionRect(graphics, aisleY, aisle, storage.getTarget());
			
			break;
		case twoAisles:
			cellsY = 0;
			
			drawCells(graphics, 0, cellsY + storage.getHeight()); 
			
			// The aisle above the cells goes with the target and the one below with the source.
			aisleY = -Math.abs(aisle);
			double rightAisleY = storage.getHeight();
			drawConnectionRect(graphics, aisleY, aisle, storage.getTarget());
			drawConnectionRect(graphics, rightAisleY, storage.getRightAisleHeight(), storage.getSource());
			
			break;
		case twoStorages:
			// The first block runs from 0, the aisle starts at height, and the second block of
			// rightHeight follows the aisle.
			double startY = 0;
			cellsY = storage.getHeight();
			aisleY = storage.getHeight();
			double rightCellsY = aisleY + Math.abs(aisle);
			drawCells(graphics, startY, cellsY);
			drawConnectionRect(graphics, aisleY, aisle, storage.getTarget());
			drawCells(graphics, rightCellsY, storage.getRightHeight());
			
			break;
		}
	}
	
	private void drawCells(Graphics graphics, double y, double height)
	{
		float y0 = (float)y, h = (float)height;
		float width = (float)storage.getWidth();
		float penPos = 0;

		Path path = new Path(null);
		
		// An outline plus dividers at n × cellWidth for n from 1 to cells - 1; 4 cells of 12.5
		// give lines at 12.5, 25 and 37.5. With one cell or fewer only the outline is drawn.
		path.addRectangle(0, y0, width, h);
		double cellWidth = ModelUtilities.getCellWidth(storage);
		int numberOfCells = ModelUtilities.getNumberOfCells(storage);
		for (int n = 1; n < numberOfCells; n++)
		{
			penPos = (float)(n * cellWidth);
			path.moveTo(penPos, y0);
			path.lineTo(penPos, y0 + h);
		}
		
		// Solid style is reset because an earlier drawConnectionRect may have left dashes, as in
		// twoStorages.
		graphics.setLineStyle(SWT.LINE_SOLID);
		
		graphics.setAlpha(Math.min(getAlpha(), 255));
		// Arrows are added to the same path, so they are stroked in the line color; any other
		// direction value adds none.
		if (width > 10 && storage.getType() == StorageTypeEnum.twoAisles)
		{
			switch (storage.getDirection())
			{
			case leftToRight:
				drawArrows(y0, h, path, 1);
				break;
			case rightToLeft:
				drawArrows(y0, h, path, 0);
			}
		}
		
		// Fill comes before stroke so the outline stays on top.
		if (fillColor != null)
		{
			graphics.setBackgroundColor(fillColor);
			graphics.fillPath(path);
		}
		if (lineColor != null)
		{
			graphics.setForegroundColor(lineColor);
			graphics.drawPath(path);
		}
		path.dispose();
	}

	/**
	 * Adds a 14-unit vertical line at half a cell width that ends 5 above the block bottom; dir 1
	 * puts the tip at the lower end and 0 at the upper. Barbs run from the tip to 3.5 either side
	 * at the line's midpoint. Example: y 0 and h 20 give a line from 1 to 15.
	 */
	private void drawArrows(float y, float h, Path path, float dir)
	{
		float arrowYShift = 5;
		float arrowX = (float)(ModelUtilities.getCellWidth(storage)/2); // no need to devide by zoom, since needed value is local coor
		float lineLength = 14;

		float arrowOffset = lineLength/2;
		float arrowSize = lineLength/4;
		float shift = y + h - arrowYShift - lineLength;
		
		path.moveTo(arrowX, shift);
	 	path.lineTo(arrowX, shift + lineLength);
	 	path.moveTo(arrowX, shift + dir*lineLength);
	 	path.lineTo(arrowX - arrowSize, shift + arrowOffset);
	 	path.moveTo(arrowX, shift + dir*lineLength);
	 	path.lineTo(arrowX + arrowSize, shift + arrowOffset);
	}
	
	private void drawConnectionRect(Graphics graphics, double y, double height, IConnectable connection)
	{
		// The absolute height keeps the rectangle's height positive for a negative right aisle
		// height.
		PrecisionRectangle rect = new PrecisionRectangle(0, y, storage.getWidth(), Math.abs(height));
		
		if (connection == null)
		{
			graphics.setLineStyle(SWT.LINE_CUSTOM);
			graphics.setLineDash(new int[] {2, 4});
		}
		else
		{
			if (lineColor != null)
			{
				graphics.setBackgroundColor(lineColor);
			}
			// Shaded at an alpha of at most 50; if lineColor is null, whatever background is
			// current fills it.
			graphics.setAlpha(Math.min(getAlpha(), 50));
			graphics.fillRectangle(rect);
		}
		// Full alpha is restored for the outline, which keeps any dashed style set above.
		graphics.setAlpha(getAlpha());
		graphics.drawRectangle(rect);
	}
}
