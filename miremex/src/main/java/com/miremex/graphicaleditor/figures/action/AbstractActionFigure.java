package com.miremex.graphicaleditor.figures.action;

import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractSimpleFigure;
import com.miremex.objectmodel.elements.graphical.action.OMAbstractActionElement;

import java.util.Set;

import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Pattern;

/**
 * Base of the action chart block figures. A block is centred horizontally on its position and
 * hangs below it, width by height. The figure draws the link from the block before it in the
 * chain, and fills the block with the element's fill colour, or with the action chart gradient
 * when it has none.
 */
public abstract class AbstractActionFigure extends AbstractSimpleFigure<OMAbstractActionElement> {

	protected static final Set<String> relevantProperties = Utilities.createHashSet("x", "y", "Width", "Height",
			"Fill Color", "Comment");

	/** The gradient's light end, at the block's right. */
	private static final Color GRADIENT_LIGHT = new Color(null, 255, 255, 255);

	private static final String ELLIPSIS = "...";

	protected final OMAbstractActionElement element;

	/** The element's fill colour, or null for the default gradient; set by update. */
	protected Color fillColor;
	protected int fillColorAlpha = 255;

	protected AbstractActionFigure(OMAbstractActionElement element) {
		super(element);
		this.element = element;
	}

	/**
	 * Draws the link from the bottom centre of the block before this one in its chain to this
	 * block's top centre, in model coordinates.
	 */
	protected void paintLink(Graphics g) {
		OMAbstractActionElement previous = element.getPrevious();
		if (previous != null && previous.getNext() == element) {
			g.setForegroundColor(FigureConstants.ACTIONCHART_LINE_COLOR);
			g.drawLine((int) Math.round(previous.getX()), (int) Math.round(previous.getY() + previous.getHeight()),
					(int) Math.round(element.getX()), (int) Math.round(element.getY()));
		}
	}

	/**
	 * The default fill: a gradient from white at (x1, y1) to the action chart colour at (x2, y2),
	 * faded like the figure. The caller disposes it.
	 */
	protected Pattern createPattern(float x1, float y1, float x2, float y2) {
		return new Pattern(null, x1, y1, x2, y2, GRADIENT_LIGHT, getAlpha(), FigureConstants.ACTIONCHART_COLOR, getAlpha());
	}

	/**
	 * Draws the text in the code font, centred in the diamond that hangs below the element's
	 * position (the graphics are translated there). A text wider than the diamond's middle half is
	 * cut and ends with "...".
	 */
	protected void drawTextInDiamond(Graphics g, String text, OMAbstractActionElement diamond, Color color) {
		g.setFont(FigureConstants.ACTIONCHART_CODE_FONT);
		g.setForegroundColor(color);
		int maxWidth = (int) (diamond.getWidth() / 2);
		String shown = text;
		Dimension extent = FigureUtilities.getTextExtents(shown, FigureConstants.ACTIONCHART_CODE_FONT);
		while (extent.width > maxWidth && shown.length() > (shown.endsWith(ELLIPSIS) ? ELLIPSIS.length() : 1)) {
			shown = shown.substring(0, shown.length() - (shown.endsWith(ELLIPSIS) ? ELLIPSIS.length() + 1 : 1)) + ELLIPSIS;
			extent = FigureUtilities.getTextExtents(shown, FigureConstants.ACTIONCHART_CODE_FONT);
		}
		g.drawText(shown, -extent.width / 2, (int) (diamond.getHeight() / 2) - extent.height / 2);
	}

	/**
	 * The block's bounds, from the link above it (when it has one) to its bottom, and its fill
	 * colour.
	 */
	@Override
	public void update() {
		double top = element.getY();
		OMAbstractActionElement previous = element.getPrevious();
		if (previous != null && previous.getNext() == element) {
			top = Math.min(top, previous.getY() + previous.getHeight());
		}
		bounds.setPreciseBounds(element.getX() - element.getWidth() / 2, top, element.getWidth(),
				element.getY() + element.getHeight() - top);

		Integer color = element.getFillColor();
		if (color == null) {
			fillColor = null;
			fillColorAlpha = 255;
		} else {
			fillColor = Utilities.createSWTColor(color);
			fillColorAlpha = Utilities.getAlphaOfColor(color);
		}
	}
}
