/*
 * Draws an inspection window for one model element: a bordered box with a header bar, a buttons
 * area, the element's name and a fixed body text, joined by a tapered pointer to a point on the
 * element it inspects. setParent supplies the inspected figure, its model element and the
 * FigureManager. Both paintFigure and the bounds step of update do nothing until setParent has
 * been called. update derives the six colours from the window's colour theme and widens the figure
 * bounds to cover both the window and the inspected figure. paintFigure then works in window-local
 * coordinates, so every target point is shifted by the window's x and y. containsPoint hits only
 * the window rectangle itself, not the pointer.
 */
package com.miremex.graphicaleditor.figures.presentation;

import com.miremex.actions.ToggleInspectionWindowsAction;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.FigureManager;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.figures.markup.road.ParkingLotFigure;
import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.geometry.GPoint;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.graphical.InspectionWindow;
import com.miremex.objectmodel.elements.graphical.InspectionWindowColorTheme;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.objectmodel.elements.graphical.markup.fluid.Pipe;
import com.miremex.objectmodel.elements.util.ModelDefaultValues;
import com.miremex.ui.RoadPointUtilities;
import com.miremex.ui.RoadSegment;
import com.miremex.ui.UiStrings;

import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.LineAttributes;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.widgets.Display;

public class InspectionWindowFigure extends AbstractShapeFigure {

	/**
	 * Property names returned by getRelevantProperties; they cover only the window's position,
	 * size and colour theme.
	 */
	private static final Set<String> RELEVANT_PROPERTIES = Utilities.createHashSet(new String[] {
		"INSPECTION_WINDOW_X",
		"INSPECTION_WINDOW_Y",
		"INSPECTION_WINDOW_WIDTH",
		"INSPECTION_WINDOW_HEIGHT",
		"INSPECTION_WINDOW_COLOR_THEME"
	});

	/**
	 * Layout sizes in pixels: the header strip height, the text inset, the half-spread of the
	 * pointer at the window centre, the half-spread at the target end, and the border line width.
	 */
	private static final Integer HEADER_HEIGHT = 25;
	private static final Integer PADDING = 5;
	private static final Integer ARROW_SIZE = 10;
	private static final Integer ARROW_OFFSET = 2;
	private static final Integer BORDER_WIDTH = 2;

	protected InspectionWindow inspectionWindow;
	protected Color headerFillColor;
	protected Color textColor;
	protected Color buttonsColor;
	protected Color headerTextColor;

	private Figure parentFigure;
	private OMAbstractModelElement parentModelElement;
	private FigureManager figureManager;

	public InspectionWindowFigure(InspectionWindow inspectionWindow) {
		super(inspectionWindow);
		this.inspectionWindow = inspectionWindow;
	}

	@Override
	public void paintFigure(Graphics g) {
		// Nothing is drawn before setParent has supplied a target, or while the global toggle
		// hides inspection windows.
		if (parentFigure == null || !ToggleInspectionWindowsAction.isVisible) {
			return;
		}
		// The translation is applied before the coordinate check, so all later drawing uses
		// coordinates relative to the window's top-left corner.
		g.translate((float)inspectionWindow.getX(), (float)inspectionWindow.getY());
		if (!inspectionWindow.isCoordinatesConfigured()) {
			return;
		}
		g.setAntialias(SWT.ON);
		g.setAlpha(255);
		g.setBackgroundColor(fillColor);
		g.setForegroundColor(lineColor);
		g.setLineAttributes(new LineAttributes(BORDER_WIDTH));
		g.drawRectangle(0, 0, (int)inspectionWindow.getWidth(), (int)inspectionWindow.getHeight());

		Path path = new Path(Display.getCurrent());

		float xTarget;
		float yTarget;

		// For a container, the target area is the union of its children's figure bounds rather
		// than the container's own bounds. If no child has a figure, the parent figure's bounds
		// are kept.
		Rectangle targetFigureBounds = parentFigure.getBounds();
		if (parentFigure instanceof ContainerFigure) {
			if (parentModelElement instanceof IReadContainer) {
				IReadContainer container = (IReadContainer) parentModelElement;
				Rectangle union = null;
				// Children that have no figure in the FigureManager are skipped. This step needs
				// figureManager to be set whenever the parent is a ContainerFigure.
				for (OMAbstractModelElement child : (Collection<OMAbstractModelElement>) (Collection) container.getChildren()) {
					AbstractFigure childFigure = figureManager.getFigureByModelElement(child);
					if (childFigure == null) {
						continue;
					}
					Rectangle childBounds = childFigure.getBounds();
					if (union == null) {
						union = new Rectangle(childBounds);
					} else {
						// Grows the union to cover both rectangles. For example, (0,0,10,10) and
						// (20,5,10,10) give x 0, y 0, width 30 and height 15.
						int x = Math.min(union.x, childBounds.x);
						int y = Math.min(union.y, childBounds.y);
						int width = Math.max(union.x + union.width, childBounds.x + childBounds.width) - x;
						int height = Math.max(union.y + union.height, childBounds.y + childBounds.height) - y;
						union = new Rectangle(x, y, width, height);
					}
				}
				if (union != null) {
					targetFigureBounds = union;
				}
			}
		}

		// The target point is chosen per kind of element. Segment models and parking lots use the
		// point at half their total segment length, and pipes use their point-list midpoint. Any
		// other element uses the centre of the target bounds.
		if (parentModelElement instanceof ISegmentModel) {
			ISegmentModel segmentModel = (ISegmentModel) parentModelElement;
			PrecisionPoint midpoint = computeMidpoint(segmentModel);
			xTarget = (float)midpoint.preciseX();
			yTarget = (float)midpoint.preciseY();
		}
		else if (parentFigure instanceof ParkingLotFigure) {
			ParkingLotFigure figure = (ParkingLotFigure) parentFigure;
			// The method reference supplies the parking lot figure's segments as an ISegmentModel.
			PrecisionPoint midpoint = computeMidpoint(figure::getSegments);
			// The parking lot's midpoint is shifted by its parent's x and y when that parent is a
			// graphical element.
			if (parentModelElement.getParent() instanceof OMAbstractGraphicalElement) {
				OMAbstractGraphicalElement zone = (OMAbstractGraphicalElement) parentModelElement.getParent();
				midpoint.translate(zone.getX(), zone.getY());
			}
			xTarget = (float)midpoint.preciseX();
			yTarget = (float)midpoint.preciseY();
		}
		else if (parentModelElement instanceof Pipe) {
			Pipe pipe = (Pipe) parentModelElement;
			GPointList pointList = (GPointList) pipe.getPointList();
			GPoint origin = pointList.getMidpoint();
			// The midpoint of the pipe's point list is offset by the pipe's own x and y.
			origin.translate(pipe.getX(), pipe.getY());
			xTarget = (float)origin.preciseX();
			yTarget = (float)origin.preciseY();
		}
		else {
			xTarget = targetFigureBounds.x + targetFigureBounds.width / 2;
			yTarget = targetFigureBounds.y + targetFigureBounds.height / 2;
		}

		// Pointer from the inspected element to the window centre
		path.moveTo(
			(float)(xTarget - inspectionWindow.getX() - ARROW_OFFSET),
			(float)(yTarget - inspectionWindow.getY() - ARROW_OFFSET)
		);
		// The pointer is a thin quadrilateral. Its target end spreads by ARROW_OFFSET and its
		// centre end by ARROW_SIZE along the diagonal. For a window 200 wide and 100 high, the
		// centre end runs from (90,40) to (110,60).
		path.lineTo(
			(float)inspectionWindow.getWidth() / 2 - ARROW_SIZE,
			(float)inspectionWindow.getHeight() / 2 - ARROW_SIZE
		);
		path.lineTo(
			(float)inspectionWindow.getWidth() / 2 + ARROW_SIZE,
			(float)inspectionWindow.getHeight() / 2 + ARROW_SIZE
		);
		path.lineTo(
			(float)(xTarget - inspectionWindow.getX() + ARROW_OFFSET),
			(float)(yTarget - inspectionWindow.getY() + ARROW_OFFSET)
		);
		path.moveTo(
			(float)(xTarget - inspectionWindow.getX() - ARROW_OFFSET),
			(float)(yTarget - inspectionWindow.getY() - ARROW_OFFSET)
		);

		// The pointer is drawn before the body so that the body fill below hides the part of the
		// pointer lying over the window.
		g.fillPath(path);
		g.drawPath(path);

		path.dispose();

		// The body fill starts at the header line and leaves half the border width uncovered on
		// the left.
		g.fillRectangle(BORDER_WIDTH / 2, HEADER_HEIGHT, (int)inspectionWindow.getWidth() - BORDER_WIDTH / 2, (int)inspectionWindow.getHeight() - HEADER_HEIGHT);

		g.setBackgroundColor(headerFillColor);
		g.fillRectangle(BORDER_WIDTH / 2, BORDER_WIDTH / 2, (int)inspectionWindow.getWidth() - BORDER_WIDTH / 2, HEADER_HEIGHT - BORDER_WIDTH / 2);

		g.setBackgroundColor(buttonsColor);
		// The buttons area is two header heights wide, but never more than half the window. A
		// window 80 wide gets 40 instead of 50.
		int buttonsWidth = 2 * HEADER_HEIGHT;
		if (buttonsWidth > inspectionWindow.getWidth() / 2.0) {
			buttonsWidth = (int)(inspectionWindow.getWidth() / 2.0);
		}
		g.fillRectangle((int)inspectionWindow.getWidth() - buttonsWidth, BORDER_WIDTH / 2, buttonsWidth, HEADER_HEIGHT - BORDER_WIDTH / 2);
		g.drawLine(0, HEADER_HEIGHT, (int)inspectionWindow.getWidth(), HEADER_HEIGHT);

		// This GC is used only to measure text widths with the label font, and it is disposed in
		// the finally block.
		GC gc = new GC(Display.getCurrent());
		try {
			gc.setFont(FigureConstants.LABEL_FONT);

			g.setForegroundColor(headerTextColor);
			// The title width reserves two header heights for the buttons, whatever buttonsWidth
			// was capped to.
			drawTruncatedText(gc, g, inspectionWindow.getParent().getName(), inspectionWindow.getWidth() - PADDING - 2 * HEADER_HEIGHT, PADDING, PADDING);

			g.setForegroundColor(textColor);
			drawTruncatedText(gc, g, UiStrings.inspectionWindowText, inspectionWindow.getWidth() - PADDING, PADDING, HEADER_HEIGHT + PADDING);
		} finally {
			gc.dispose();
		}
	}

	/**
	 * Sums the lengths of all segments, then asks RoadPointUtilities.pointAtDistance for the point
	 * at half that length. The result is written into a new PrecisionPoint.
	 */
	private PrecisionPoint computeMidpoint(ISegmentModel model) {
		PrecisionPoint res = new PrecisionPoint();
		double totalLength = model.getSegments().stream().collect(Collectors.summingDouble(RoadSegment::getLength));
		RoadPointUtilities.pointAtDistance(model, res, totalLength / 2);
		return res;
	}

	/**
	 * A width of zero or less draws nothing. Otherwise characters are removed from the end until
	 * the measured width fits, and the shortened text is drawn at the anchor.
	 */
	private void drawTruncatedText(GC gc, Graphics g, String text, double width, int anchorX, int anchorY) {
		if (width <= 0) {
			return;
		}
		while (gc.textExtent(text).x > width) {
			text = text.substring(0, text.length() - 1);
		}
		g.drawString(text, anchorX, anchorY);
	}

	@Override
	public Rectangle getBounds() {
		return super.getBounds();
	}

	@Override
	public void update() {

		// Each theme sets all six colours. createColor receives the previous colour along with the
		// new value. A theme that is not handled throws IllegalArgumentException.
		switch (inspectionWindow.getColorTheme()) {
			case DEFAULT:
				createFillColor(ModelDefaultValues.DEFAULT_INSPECTION_WINDOW_FILL_COLOR);
				createLineColor(ModelDefaultValues.DEFAULT_INSPECTION_WINDOW_BORDER_COLOR);
				headerFillColor = createColor(ModelDefaultValues.DEFAULT_INSPECTION_WINDOW_HEADER_COLOR, headerFillColor);
				textColor = createColor(ModelDefaultValues.DEFAULT_INSPECTION_WINDOW_TEXT_COLOR, textColor);
				headerTextColor = createColor(ModelDefaultValues.DEFAULT_INSPECTION_WINDOW_TEXT_COLOR, headerTextColor);
				buttonsColor = createColor(ModelDefaultValues.DEFAULT_INSPECTION_WINDOW_BUTTONS_COLOR, buttonsColor);
				break;
			case MONOCHROME:
				createFillColor(ColorConstants.white.getRGB());
				createLineColor(ColorConstants.black.getRGB());
				headerFillColor = createColor(ColorConstants.white.getRGB(), headerFillColor);
				textColor = createColor(ColorConstants.black.getRGB(), textColor);
				headerTextColor = createColor(ColorConstants.black.getRGB(), headerTextColor);
				buttonsColor = createColor(ColorConstants.white.getRGB(), buttonsColor);
				break;
			case DARK:
				createFillColor(0x1E1E1E);
				createLineColor(0x000000);
				headerFillColor = createColor(0x2D2D30, headerFillColor);
				textColor = createColor(0xD6E4FF, textColor);
				headerTextColor = createColor(0x6786C7, headerTextColor);
				buttonsColor = createColor(0x727275, buttonsColor);
				break;
			case LIGHT:
				createFillColor(0xF5F5F5);
				createLineColor(0x333333);
				headerFillColor = createColor(0xE0E0E0, headerFillColor);
				textColor = createColor(0x333333, textColor);
				headerTextColor = createColor(0x333333, headerTextColor);
				buttonsColor = createColor(0xAAAAAA, buttonsColor);
				break;
			case CLOUD:
				createFillColor(0xF5F5F5);
				createLineColor(0x105DA5);
				headerFillColor = createColor(0x116EBE, headerFillColor);
				textColor = createColor(0x333333, textColor);
				headerTextColor = createColor(0xD6E4FF, headerTextColor);
				buttonsColor = createColor(0x3584C8, buttonsColor);
				break;
			case WARM:
				createFillColor(0xF8F1E5);
				createLineColor(0x5C4B3A);
				headerFillColor = createColor(0xD4B483, headerFillColor);
				textColor = createColor(0x5C4B3A, textColor);
				headerTextColor = createColor(0x5C4B3A, headerTextColor);
				buttonsColor = createColor(0x8B5A2B, buttonsColor);
				break;
			case MIREMEX:
				createFillColor(0xFFFFFF);
				createLineColor(0xB7CADE);
				headerFillColor = createColor(0xE2E9F2, headerFillColor);
				textColor = createColor(0, textColor);
				headerTextColor = createColor(30935, headerTextColor);
				buttonsColor = createColor(0xDCDCDC, buttonsColor);
				break;
			case GREEN:
				createFillColor(0x063643);
				createLineColor(0x405C65);
				headerFillColor = createColor(0x063643, headerFillColor);
				textColor = createColor(0x627C81, textColor);
				headerTextColor = createColor(0x438DC0, headerTextColor);
				buttonsColor = createColor(0x53627C, buttonsColor);
				break;
			default:
				throw new IllegalArgumentException("colorTheme");
		}

		// Without a parent the colours are updated but the bounds are left unchanged.
		if (parentFigure == null) {
			return;
		}

		// The window rectangle is expanded by 2 on every side. For a window at (100,50) sized 200
		// by 100, this gives x 98, xRight 302, y 48 and yBottom 152.
		double borderWidth = 2;
		double x = inspectionWindow.getX() - borderWidth;
		double xRight = inspectionWindow.getX() + inspectionWindow.getWidth() + borderWidth;
		double y = inspectionWindow.getY() - borderWidth;
		double yBottom = inspectionWindow.getY() + inspectionWindow.getHeight() + borderWidth;

		double[] points = {
			x, y,
			xRight, y,
			xRight, yBottom,
			x, yBottom
		};

		Utilities.findBoundsOfPoints(bounds, points);

		// The window rectangle is unioned with the parent figure's bounds so that repaint covers
		// the pointer's target end. With parent bounds (10,10,40,40) and the example above, the
		// result is (10,10,292,142).
		double boundsX = Math.min(parentFigure.getBounds().x, x);
		double boundsY = Math.min(parentFigure.getBounds().y, y);
		double boundsRight = Math.max(parentFigure.getBounds().x + parentFigure.getBounds().width, xRight);
		double boundsBottom = Math.max(parentFigure.getBounds().y + parentFigure.getBounds().height, yBottom);

		// These precise bounds replace the ones just computed from the points.
		super.bounds.setPreciseBounds(boundsX, boundsY, boundsRight - boundsX, boundsBottom - boundsY);
	}

	@Override
	public Set<String> getRelevantProperties() {
		return RELEVANT_PROPERTIES;
	}

	public boolean containsPoint(int x, int y) {
		return containsPoint(x, y, 0);
	}

	@Override
	public boolean containsPoint(double x, double y, int margin) {
		double[] points = {x, y};
		// The point is converted into the coordinates of the window's parent element and then made
		// relative to the window's top-left corner.
		Utilities.convertToRelative(points, inspectionWindow.getParent());
		Utilities.translatePoints(points, -inspectionWindow.getX(), -inspectionWindow.getY());
		// The test is half-open and widened by the margin. For width 200 and margin 3, x hits from
		// -3 inclusive up to, but not including, 203.
		return points[0] >= -margin && points[0] < inspectionWindow.getWidth() + margin
			&& points[1] >= -margin && points[1] < inspectionWindow.getHeight() + margin;
	}

	@Override
	public void dispose() {
		// The four colours created in update are released here as well as those of the superclass.
		super.dispose();
		disposeColor(headerFillColor);
		disposeColor(textColor);
		disposeColor(buttonsColor);
		disposeColor(headerTextColor);
	}

	/**
	 * Skips a colour that is null or already disposed, so dispose works before update has run and
	 * when called twice.
	 */
	private void disposeColor(Color color) {
		if (color != null && !color.isDisposed()) {
			color.dispose();
		}
	}

	/**
	 * Must be called before the window is painted or bounded, since paintFigure and the bounds
	 * step of update both return early while parentFigure is null.
	 */
	public void setParent(Figure parentFigure, OMAbstractModelElement parentModelElement, FigureManager figureManager) {
		this.parentFigure = parentFigure;
		this.parentModelElement = parentModelElement;
		this.figureManager = figureManager;
	}
}
