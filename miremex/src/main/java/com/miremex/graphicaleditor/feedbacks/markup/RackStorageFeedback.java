/*
 * Draws the editing feedback for a rack storage: the rack frames, then a translucent green
 * skeleton whose outer box is the rack grown by its four passages. getPoints gives that grown box
 * as four corners in scaled local coordinates, where the rack position is the origin. getBounds
 * moves and rotates those corners into editor space. paintFigure instead translates and rotates
 * the Graphics and then clips in local space with setClip. Most drawing helpers are public static
 * and take the graphics, scale and storage as arguments; each one that builds an SWT Path disposes
 * it after drawing.
 */
package com.miremex.graphicaleditor.feedbacks.markup;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.EditableRackStorage;
import com.miremex.graphicaleditor.feedbacks.AbstractFeedback;
import com.miremex.graphicaleditor.figures.helpers.FigureColor;
import com.miremex.objectmodel.elements.graphical.markup.material.OMRackStorage;
import com.miremex.objectmodel.elements.graphical.markup.material.RackTypeEnum;
import com.miremex.ui.RackSide;
import com.miremex.ui.RackPassages;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Path;

public class RackStorageFeedback extends AbstractFeedback {

	/**
	 * Supplies the position, size, passages, rotation and rack layout that are read on every
	 * bounds and paint call.
	 */
	private EditableRackStorage rackStorage;

	public RackStorageFeedback(EditableRackStorage rackStorage) {
		this.rackStorage = rackStorage;
	}

	@Override
	public Rectangle getBounds() {
		// The corners are local and scaled. They are shifted by the scaled position and rotated
		// about that same point, which matches the transform paintFigure applies to the Graphics.
		double[] points = getPoints(rackStorage, scale);
		Utilities.translatePoints(points, rackStorage.getX() * scale, rackStorage.getY() * scale);
		Utilities.rotatePoints(points, rackStorage.getRotation(), rackStorage.getX() * scale, rackStorage.getY() * scale);
		Utilities.findBoundsOfPoints(preciseBounds, points);
		// Adds 10 on each side, the same margin setClip uses.
		preciseBounds.expand(10, 10);
		bounds.setBounds(preciseBounds);
		return bounds;
	}

	/**
	 * Returns eight doubles, x then y, for the top-left, top-right, bottom-right and bottom-left
	 * corners of the passage-expanded rectangle, all multiplied by scale. For example, width 100,
	 * height 50, passages left 5, right 10, top 3, bottom 2 and scale 2 give (-10,-6), (220,-6),
	 * (220,104), (-10,104).
	 */
	public static double[] getPoints(EditableRackStorage rackStorage, double scale) {
		double left = -rackStorage.getLeftPassage();
		double width = rackStorage.getLeftPassage() + rackStorage.getRightPassage();
		double top = -rackStorage.getTopPassage();
		double height = rackStorage.getTopPassage() + rackStorage.getBottomPassage();
		double[] points = new double[] { scale * left, scale * top, //
				scale * left + scale * (rackStorage.getWidth() + width), scale * top, //
				scale * left + scale * (rackStorage.getWidth() + width), scale * top + scale * (rackStorage.getHeight() + height), //
				scale * left, scale * top + scale * (rackStorage.getHeight() + height) //
		};
		return points;
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		// After these two calls, later drawing uses local coordinates, with the rack position at
		// (0,0) and the rack's rotation applied.
		DrawUtilities.translateGraphics(graphics, rackStorage, scale);
		DrawUtilities.rotateGraphics(graphics, rackStorage.getRotation());

		// Clipping happens after the transform, so the clip box is in the same local coordinates
		// as getPoints.
		setClip(graphics, rackStorage, scale);

		// draw rack frames
		drawRackFrames(graphics, scale, rackStorage, false);

		// draw rack skeleton
		graphics.setAlpha(150);
		// The alpha and colour set here affect only the skeleton, because the frames were drawn
		// before them.
		graphics.setForegroundColor(ColorConstants.green);
		drawStorageSkeleton(graphics, scale, rackStorage, true, true, true);
	}

	/**
	 * Clips to the bounding box of the passage-expanded corners plus 10, measured in whatever
	 * coordinate system the Graphics has at call time.
	 */
	public static void setClip(Graphics graphics, final EditableRackStorage rackStorage, double scale) {
		final double[] points = getPoints(rackStorage, scale);
		PrecisionRectangle clip = new PrecisionRectangle();
		Utilities.findBoundsOfPoints(clip, points);
		clip.expand(10, 10);
		graphics.setClip(clip);
	}

	/**
	 * Draws a rack occupancy.
	 */
	public static void drawConnections(Graphics graphics, EditableRackStorage rackStorage, double scale) {
		// Builds one rectangle per RackSide in the connection state and fills them all with a
		// single call. Each rectangle runs from corner (0,1) to corner (4,5) of getPointsOfRack.
		// Those points are unscaled, so scale is applied here.
		Path path = new Path(null);
		for (RackSide connection: rackStorage.getConnectionState()) {
			double[] rackPoints = EditableRackStorage.getPointsOfRack(rackStorage, connection);
			path.addRectangle(
					(float)(scale * rackPoints[0]), (float)(scale * rackPoints[1]), //
					(float)(scale * (rackPoints[4] - rackPoints[0])), (float)(scale * (rackPoints[5] - rackPoints[1])) //
			);
		}
		graphics.fillPath(path);
		path.dispose();
	}

	/**
	 * Draws one vertical line per aisle at getPathPosition(i), from y=0 to the scaled rack height;
	 * passages are not covered. With zero aisles an empty path is drawn.
	 */
	public static void drawPaths(Graphics graphics, double scale, EditableRackStorage rackStorage) {
		Path path = new Path(null);
		final float height = (float)(scale * rackStorage.getHeight());

		int numberOfPaths = rackStorage.getNumberOfAisles();
		for (int i = 0; i < numberOfPaths; ++i) {
			final float x = (float)(scale * rackStorage.getPathPosition(i));
			path.moveTo(x, 0);
			path.lineTo(x, height);
		}

		graphics.drawPath(path);
		path.dispose();
	}

	public static void drawStorageSkeleton(Graphics graphics, double scale, EditableRackStorage rackStorage,
			boolean drawFaces, boolean drawBacks, boolean dashedBacks) {

		final float height = (float)(scale * rackStorage.getHeight());
		final float width = (float)(scale * rackStorage.getWidth());
		// With margin 0, the four passage values below are just the scaled passages, and the side
		// edges run from y=0 to the rack height.
		final float margin = 0;
		final float top = (float)(scale * rackStorage.getTopPassage()) - margin;
		final float bottom = (float)(scale * rackStorage.getBottomPassage()) - margin;
		final float left = (float)(scale * rackStorage.getLeftPassage()) - margin;
		final float right = (float)(scale * rackStorage.getRightPassage()) - margin;

		// vertical edges
		Path path = new Path(null);
		float y = -margin;
		// x sits on the outer side of the left passage, and edgeWidth spans the rack plus both
		// passages. For example, scale 2, left passage 5, width 100 and right passage 10 give
		// x=-10 and edgeWidth=230, so the right edge is at 220, matching getPoints.
		float x = -left;
		float edgeHeight = margin + height + margin;
		float edgeWidth = width + left + right;
		// Side borders are drawn only where the rack has a passage; top and bottom edges are
		// always drawn by drawHorizontalEdges.
		if (RackPassages.hasLeftPassage((OMRackStorage) rackStorage.getModel())) {
			// The model is cast to OMRackStorage here, so a model of any other type fails with
			// ClassCastException.
			path.moveTo(x, y);
			path.lineTo(x, y + edgeHeight);
		}
		if (RackPassages.hasRightPassage((OMRackStorage) rackStorage.getModel())) {
			path.moveTo(x + edgeWidth, y);
			path.lineTo(x + edgeWidth, y + edgeHeight);
		}

		// Face lines share the side-edge path, so both are drawn with one drawPath in the caller's
		// current line style.
		if (drawFaces) {
			for (int rack = 0; rack < rackStorage.getNumberOfRacks(); ++rack) {
				float rackX = (float)(scale * rackStorage.getRackFaceX(rack));
				path.moveTo(rackX, 0);
				path.lineTo(rackX, height);
			}
		}
		graphics.drawPath(path);
		path.dispose();

		// Back lines use their own path inside pushState/popState, so a line-style change here
		// does not leak to later drawing.
		if (drawBacks) {
			path = new Path(null);

			graphics.pushState();
			if (dashedBacks) {
				graphics.setLineStyle(Graphics.LINE_SOLID);
			}
			for (int rack = 0; rack < rackStorage.getNumberOfRacks(); ++rack) {
				float rackX = (float)(scale * rackStorage.getRackBackX(rack));
				path.moveTo(rackX, 0);
				path.lineTo(rackX, height);
			}
			graphics.drawPath(path);
			graphics.popState();
			path.dispose();
		}

		// Top and bottom edges are drawn last over the full passage-expanded width, using the same
		// x, y and sizes as the side edges.
		drawHorizontalEdges(graphics, x, y, edgeHeight, edgeWidth);
	}

	private static void drawHorizontalEdges(Graphics graphics, float x, float y, float edgeHeight, float edgeWidth) {
		// The solid style is applied only between push and pop, so the caller's line style is
		// restored afterwards.
		graphics.pushState();
		graphics.setLineStyle(Graphics.LINE_SOLID);
		Path path = new Path(null);
		path.moveTo(x, y);
		path.lineTo(x + edgeWidth, y);
		path.moveTo(x, y + edgeHeight);
		path.lineTo(x + edgeWidth, y + edgeHeight);
		graphics.drawPath(path);
		graphics.popState();
		path.dispose();
	}

	public static void drawRackFrames(Graphics graphics, double scale,
			final EditableRackStorage rackStorage,
			final boolean lastCellInNarrowRack) {
		// Draws each rack index from 0 to getNumberOfRacks()-1; with zero racks nothing is drawn.
		for (int rack = 0, numberOfRacks = rackStorage.getNumberOfRacks(); rack < numberOfRacks; ++rack) {
			drawRackFrame(graphics, scale, rackStorage, rack);
		}
	}

	/**
	 * Draws a rack shelves.
	 */
	public static void drawRackShelves(Graphics graphics, double scale, EditableRackStorage rackStorage, FigureColor color) {
		final int numberOfSlots = rackStorage.getNumberOfRacks();
		final boolean isDriveIn = isDriveIn(rackStorage);
		
		// set colors
		graphics.pushState();
		// The colours and alpha are set inside pushState and restored by popState at the end, even
		// when nothing is drawn.
		graphics.setForegroundColor(color.getColor());
		graphics.setBackgroundColor(color.getColor());
		graphics.setAlpha(color.getAlpha());
		// draw slots
		if (color.isVisible() && !isDriveIn) {
			// When the colour is visible and isDriveIn is false, each rack gets one rectangle
			// starting at getRackX(i). It is one slot depth wide and spans the full rack height.
			for (int i = 0; i < numberOfSlots; ++i) {
				Path path = new Path(null);
				// Coordinates are model units multiplied by the scale.
				float x = (float)(scale * rackStorage.getRackX(i));
				float width = (float)(scale * rackStorage.getSlotDepth());
				float height = (float)(scale * rackStorage.getHeight());
				path.addRectangle(
						x, 0,
						width, height
					);
				// The fill comes before the outline, so the outline stays visible on top.
				graphics.fillPath(path);
				graphics.drawPath(path);
				path.dispose();
			}
		}
		graphics.popState();
	}

	/**
	 * Returns true only when the model's rack type is RackTypeEnum.DRIVE_THROUGH; every other
	 * value, including null, gives false.
	 */
	public static boolean isDriveIn(EditableRackStorage rackStorage) {
		if (rackStorage.getModel().getRackType() == RackTypeEnum.DRIVE_THROUGH) {
			return true;
		}
		return false;
	}

	private static void drawRackFrame(Graphics graphics, double scale, final EditableRackStorage rackStorage, int rack) {
		// Sizes are kept in model units and multiplied by scaleF at each point.
		final float scaleF = (float)scale;
		final float slotDepth = (float)rackStorage.getSlotDepth();
		final float cellWidth = (float)rackStorage.getCellWidth();
		final float height = (float)rackStorage.getHeight();
		final int numberOfSlotsInRack = rackStorage.getNumberOfBays();
		final float faceX = (float)rackStorage.getRackFaceX(rack);
		final float backX = (float)rackStorage.getRackBackX(rack);
		// For a mirrored rack the cell offsets below are negated, so they step from faceX in the
		// negative x direction.
		final int backXFactor = rackStorage.isMirroredRack(rack) ? -1 : +1;
		final boolean isDriveIn = isDriveIn(rackStorage);
		Path path = new Path(null);

		if (isDriveIn) {
			// at most one cell line per 10 units of slot depth
			int numberOfCellsPerSlot = Math.max(1, Math.min((int)(slotDepth / 10d), rackStorage.getNumberOfCellsPerSlot()));
			float[] dx = new float[numberOfCellsPerSlot];
			for (int j = 0; j < numberOfCellsPerSlot; ++j) {
				// For example, slot depth 30, three cells and factor +1 give offsets 0, 10 and 20.
				dx[j] = j * slotDepth / numberOfCellsPerSlot * backXFactor;
			}

			final float ty = cellWidth / 5f;
			// ty is a fifth of the cell width, and dy places one short tick at the start of each
			// cell and one ending at the cell's far side.
			float[] dy = new float[] {0, cellWidth - ty};

			// vertical lines
			for (int slot = 0; slot < numberOfSlotsInRack; ++slot) {
				for (float dxj: dx) {
					for (float dyj: dy) {
						// Bays run along y at multiples of cellWidth, and ticks are drawn at each
						// dx position from the face.
						float yj = scaleF * (slot * cellWidth + dyj);
						float xj = scaleF * (faceX + dxj);
						path.moveTo(xj, yj);
						path.lineTo(xj, yj + ty * scaleF);
					}
				}
			}
		} else {
			// draw rack front
			path.moveTo(faceX * scaleF, 0);
			path.lineTo(faceX * scaleF, height * scaleF);
		}
		// draw rack back
		path.moveTo(backX * scaleF, 0);
		path.lineTo(backX * scaleF, height * scaleF);

		// Because this local is always true, the loop draws numberOfBays+1 lines from face to
		// back. For example, 3 bays, cell width 20 and scale 1 give y = 0, 20, 40 and 60.
		final boolean lastCellInNarrowRack = true;
		int firstLineIndex = lastCellInNarrowRack ? 0 : 1;
		int lastLineIndex = lastCellInNarrowRack ? numberOfSlotsInRack + 1 : numberOfSlotsInRack;
		for (int i = firstLineIndex; i < lastLineIndex; ++i) {
			final float y = i * cellWidth * scaleF;
			path.moveTo(faceX * scaleF, y);
			path.lineTo(backX * scaleF, y);
		}

		// All lines of one frame are drawn with a single drawPath.
		graphics.drawPath(path);
		path.dispose();
	}

}
