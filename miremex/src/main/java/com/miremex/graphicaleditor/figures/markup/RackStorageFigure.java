/*
 * Renders a rack storage area in its own translated and rotated local frame. It draws a dashed
 * skeleton, shelf fills or dashed shelf stripes, rack frames, back lines, and small tick marks
 * that show slot depth or rack faces. All geometry is read from an EditableRackStorage wrapper
 * built once around the model, and RackStorageFeedback supplies the shared skeleton, frame and
 * shelf drawing. update() refreshes both colors, rebuilds the cached per-rack paths and recomputes
 * the bounds. paintFigure relies on those caches, so update must run before painting shows a
 * change. containsPoint undoes the translation and rotation and tests a box widened by the
 * passages and the threshold, and dispose frees the cached paths.
 */
package com.miremex.graphicaleditor.figures.markup;

import com.miremex.graphicaleditor.Disposable;
import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.EditableRackStorage;
import com.miremex.graphicaleditor.feedbacks.markup.RackStorageFeedback;
import com.miremex.graphicaleditor.figures.helpers.FigureColor;
import com.miremex.graphicaleditor.figures.presentation.AbstractShapeFigure;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.graphical.markup.material.RackConfigurationTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.material.RackStorage;
import com.miremex.objectmodel.elements.graphical.markup.material.RackTypeEnum;
import com.miremex.ui.StraightRoadSegment;
import com.miremex.ui.PointDistanceUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;

public class RackStorageFigure extends AbstractShapeFigure implements Disposable {

    /**
     * Dash pattern, 4 on and 4 off, for the shelf stripes drawn in drawPaths.
     */
    private static final float[] dashPattern = new float[] { 4, 4 };

    private static final float SHELF_OFFSET = 5.0f;
    private static final float TICK_SIZE = 6.0f;
    /**
     * Ticks along the slot depth are spaced by this step, once the depth reaches twice the step.
     */
    private static final float SLOT_DEPTH_STEP = 40.0f;
    /**
     * Cells narrower than this are treated as narrow, and their ticks are spread over several
     * cells.
     */
    private static final float CELL_WIDTH_THRESHOLD = 10.0f;
    private static final float TICK_OFFSET_REAR = 15.0f;
    private static final float TICK_OFFSET = 5.0f;
    /**
     * No slot ticks are drawn when the slot depth is below this value.
     */
    private static final float MIN_SLOT_DEPTH = 20.0f;

    private RackStorage model;
    private EditableRackStorage storage;

    private FigureColor lineColor = new FigureColor();
    private FigureColor fillColor = new FigureColor();

    /**
     * Holds one path per rack while the rack type has shelves (gravity or push-back), and is null
     * otherwise. Each SWT Path holds native resources, so old paths are disposed when the list is
     * rebuilt and again in dispose.
     */
    private List<Path> rackPaths;

    private static final Set<String> relevantProperties = Utilities.createHashSet(
            "x", "y",
            "Line Color",
            "Fill Color",
            "STORAGE_RACK_AISLE_WIDTH",
            "RACK_CELL_WIDTH",
            "STORAGE_RACK_CONFIGURATION_TYPE",
            "STORAGE_PLACE_SINGLE_UNITS",
            "STORAGE_SINGLE_RACK",
            "STORAGE_SKU_FLOW_TYPE",
            "RACK_TYPE",
            "STORAGE_RACK_ROTATION_PROP",
            "STORAGE_RACK_PATH_POSITIONS",
            "STORAGE_LEFT_PASSAGE",
            "STORAGE_TOP_PASSAGE",
            "STORAGE_BOTTOM_PASSAGE",
            "STORAGE_NUMBER_OF_BAYS",
            "STORAGE_NUMBER_OF_CELLS_PER_SLOT",
            "STORAGE_NUMBER_OF_UNITS",
            "STORAGE_RACK_DEPTH",
            "STORAGE_FLIPPED",
            "Rotation"
            );

    public RackStorageFigure(RackStorage model) {
        super(model);
        this.model = model;
        // The wrapper supplies the derived rack geometry (face and back x positions, passages,
        // slot depth) used by drawing and hit-testing.
        this.storage = new EditableRackStorage(model);
    }

    @Override
    public Set<String> getRelevantProperties() {
        return relevantProperties;
    }

    @Override
    public boolean containsPoint(double x, double y, int threshold) {
        // Moves the point into the rack's local frame: first translate so the model origin is at
        // 0,0, then rotate by the negative rotation.
        double[] point = { x, y };
        Utilities.translatePoints(point, model.getX() * -1.0,
                model.getY() * -1.0);
        Utilities.rotatePoints(point, -model.getRotation(), 0, 0);

        double pointX = point[0];
        double pointY = point[1];

        int buffer = threshold;

        // In local coordinates the hit box runs from minus the left and top passages to the width
        // and height plus the right and bottom passages, all widened by the threshold. For
        // example, width 100, left passage 10, right passage 5 and threshold 2 accept x from -12
        // to 107.
        double topX = -storage.getLeftPassage() - buffer;
        double topY = -storage.getTopPassage() - buffer;
        double bottomX = storage.getWidth() + storage.getRightPassage() + buffer;
        double bottomY = storage.getHeight() + storage.getBottomPassage() + buffer;

        if (pointX >= topX && pointX <= bottomX
                && pointY >= topY && pointY <= bottomY) {
            return true;
        }
        return false;
    }

    @Override
    protected void paintFigure(Graphics graphics) {
        graphics.setAntialias(SWT.ON);
        // Translation comes before rotation, so the rotation turns about the storage origin. All
        // later drawing uses local coordinates and is clipped by the feedback clip.
        DrawUtilities.translateGraphics(graphics, storage, 1);
        DrawUtilities.rotateGraphics(graphics, storage.getRotation());
        RackStorageFeedback.setClip(graphics, storage, 1);

        // The skeleton is drawn first so that fills, frames and ticks appear on top of it.
        drawSkeleton(graphics);

        if (fillColor != null && fillColor.isVisible()) {
            // Shelf racks use the dashed stripes cached by updatePaths, while other rack types are
            // filled by the feedback helper.
            if (hasShelves()) {
                drawPaths(graphics);
            } else {
                RackStorageFeedback.drawRackShelves(graphics, 1, storage, fillColor);
            }
        }

        if (lineColor != null && lineColor.isVisible()) {
            lineColor.setForeground(graphics);
            graphics.setLineWidth(1);
            graphics.setLineStyle(Graphics.LINE_SOLID);
            RackStorageFeedback.drawRackFrames(graphics, 1, storage, true);
            // Gravity racks get no back line.
            if (storage.getModel().getRackType() != RackTypeEnum.GRAVITY) drawRackLines(graphics, storage);
        }
        // Slot lines are requested even when the line color is hidden. drawSlotLines itself
        // returns early for types other than gravity and push-back.
        drawSlotLines(graphics);
    }

    private boolean hasShelves() {
        return (storage.getModel().getRackType() == RackTypeEnum.GRAVITY
                || storage.getModel().getRackType() == RackTypeEnum.PUSH_BACK);
    }

    private void drawSkeleton(Graphics graphics) {
        graphics.pushState();
        graphics.setLineWidth(1);
        graphics.setLineStyle(Graphics.LINE_CUSTOM);
        graphics.setLineDash(new int[] { 6, 2 });
        graphics.setForegroundColor(ColorConstants.gray);

        boolean isDriveIn = RackStorageFeedback.isDriveIn(storage);

        // This is true when neither color is fully opaque. In that case the skeleton renders the
        // sides and suppresses its lines; drive-in racks always render the sides.
        boolean doNotRenderSidesOnSingleRacks = !(isOpaque(lineColor) || isOpaque(fillColor));
        boolean doNotRenderLines = doNotRenderSidesOnSingleRacks;

        boolean renderSides = isDriveIn || doNotRenderSidesOnSingleRacks;
        // The shelf midline is skipped for gravity racks.
        boolean drawShelfMidLine = (storage.getModel().getRackType() != RackTypeEnum.GRAVITY);
        RackStorageFeedback.drawStorageSkeleton(graphics, 1, storage, renderSides, doNotRenderLines, drawShelfMidLine);

        graphics.popState();
    }

    private void drawSlotLines(Graphics graphics) {
        if (storage.getModel().getRackType() != RackTypeEnum.GRAVITY && storage.getModel().getRackType() != RackTypeEnum.PUSH_BACK)
            return;

        double slotDepth = storage.getSlotDepth();
        double cellWidth = storage.getCellWidth();
        double height = storage.getHeight();
        if (slotDepth < MIN_SLOT_DEPTH) return;

        graphics.pushState();
        graphics.setLineWidth(1);
        graphics.setLineStyle(Graphics.LINE_SOLID);
        lineColor.setForeground(graphics);

        boolean narrowSlots = cellWidth < CELL_WIDTH_THRESHOLD;
        boolean mirroredRack = storage.getModel().isFlipped();
        // calculate how much slot depth lines we can draw
        int realDepth = slotDepth < SLOT_DEPTH_STEP * 2.0f ? 1 : (int) Math.floor(slotDepth / SLOT_DEPTH_STEP);
        double step = slotDepth / (realDepth + 1);
        // Narrow cells are grouped so that ticks stay at least about the threshold apart. Cell
        // width 4 gives a start of 4 * ceil(10/8) = 8 and a spacing of 4 * ceil(2.5) = 12. Wide
        // cells start at the cell centre, and the spacing is doubled unless the cell is wider than
        // 20, so width 15 gives a start of 7.5 and a spacing of 30.
        double initialTickOffset = narrowSlots ? (cellWidth * Math.ceil(CELL_WIDTH_THRESHOLD / (2 * cellWidth))) : cellWidth / 2.0;
        double cellWidthForCalculations = (cellWidth > CELL_WIDTH_THRESHOLD * 2.0) ? cellWidth : cellWidth * 2.0;
        double cellTickOffset = narrowSlots ? (cellWidth * Math.ceil(CELL_WIDTH_THRESHOLD / cellWidth)) : cellWidthForCalculations;

        double half = 0.5;
        double halfHeight = height * half; // position of midline
        // This is the largest y at which a tick of TICK_SIZE still fits above the midline. Height
        // 100 gives a midline at 50 and a limit of 50 - 0.5 - 3 = 46.5.
        double heightBuffer = height * half - half - TICK_SIZE / 2.0f;

        // The raw BiConsumer receives the rack index and a y value, which are cast back to Integer
        // and Double inside each lambda.
        BiConsumer cons;

        // gravity racks: ticks along the slot depth
        if (storage.getModel().getRackType() == RackTypeEnum.GRAVITY) {
            // Gravity racks draw realDepth back ticks spaced by step, starting one step in from
            // the face (or from the back when flipped). Each tick is mirrored below the midline at
            // height - y.
            cons = (e, y) -> {
                double tickX = mirroredRack ? (storage.getRackBackX((Integer) e) + step) : (storage.getRackFaceX((Integer) e) + step);
                int i = 0;
                while (i < realDepth) {
                    double tickXLeft = tickX + step * i;
                    double tickYBelow = height - (double) y;
                    drawBackTicks(graphics, tickXLeft, (double) y);
                    drawBackTicks(graphics, tickXLeft, tickYBelow);
                    ++i;
                }
            };
        } else {
            // Push-back racks draw one face tick pair per y just inside the face. On mirrored
            // racks the pair is moved left by both offsets so it stays inside the rack.
            cons = (e, y) -> {
                double tickX = !storage.isMirroredRack((Integer) e) ? storage.getRackFaceX((Integer) e) + TICK_OFFSET
                        : storage.getRackFaceX((Integer) e) - TICK_OFFSET - TICK_OFFSET_REAR;
                double tickYBelow = height - (double) y;
                drawFaceTicks(graphics, tickX, (double) y);
                drawFaceTicks(graphics, tickX, tickYBelow);
            };
        }

        for (int i = 0; i < storage.getNumberOfRacks(); i++) {
            int j = 0;
            double initialValue = initialTickOffset;
            // Walks y from the initial offset in cellTickOffset steps while y stays within
            // heightBuffer, or while it lies on the midline. Each y is also drawn mirrored, so the
            // upper half drives both halves. With height 100 and cell width 15, the y values are
            // 7.5 and 37.5, and the walk stops at 67.5.
            while (PointDistanceUtilities.isClose(initialValue, halfHeight) || initialValue <= heightBuffer) {
                cons.accept(i, initialValue);
                ++j;
                initialValue = initialTickOffset + cellTickOffset * j;
            }
        }

        graphics.popState();
    }

    /**
     * Draws a pair of chevrons 15 units apart: one with its tip at tickX opening right, and one
     * with its tip at tickX + 15 opening left. Each arm is 5 units long and rises or falls 3
     * units.
     */
    private void drawFaceTicks(Graphics graphics, double tickX, double tickY) {
        // tiny 3D ticks on two sides
        float tickSize = TICK_SIZE;
        float tickOffset = TICK_OFFSET;

        float x1 = (float) tickX;
        float x2 = x1 + tickOffset;
        float y1 = (float) tickY;
        drawLine(graphics, x1, y1, x2, y1 - tickSize / 2.0f);
        drawLine(graphics, x1, y1, x2, y1 + tickSize / 2.0f);

        x1 = (float) tickX + TICK_OFFSET_REAR;
        x2 = x1 - tickOffset;
        y1 = (float) tickY;
        drawLine(graphics, x1, y1, x2, y1 - tickSize / 2.0f);
        drawLine(graphics, x1, y1, x2, y1 + tickSize / 2.0f);
    }

    /**
     * Draws one chevron whose arms reach 5 units to the left of tickX. Unflipped racks have the
     * tip at tickX pointing right; flipped racks have the tip at tickX - 5 pointing left.
     */
    private void drawBackTicks(Graphics graphics, double tickX, double tickY) {
        // tiny 3D ticks on two sides
        boolean mirroredRack = storage.getModel().isFlipped();
        float tickSize = TICK_SIZE;
        float tickOffset = TICK_OFFSET;

        float x1 = (float) tickX;
        float x2 = x1 - tickOffset;
        float y1 = (float) tickY - tickSize / 2.0f;
        if (!mirroredRack) {
            drawLine(graphics, x1, (float) tickY, x2, y1);
        } else {
            drawLine(graphics, x1, y1, x2, (float) tickY);
        }

        y1 = (float) tickY + tickSize / 2.0f;
        if (!mirroredRack) {
            drawLine(graphics, x1, (float) tickY, x2, y1);
        } else {
            drawLine(graphics, x1, y1, x2, (float) tickY);
        }
    }

    // draws the dashed shelf paths of every rack
    private void drawPaths(Graphics graphics) {
        graphics.pushState();
        graphics.setLineStyle(Graphics.LINE_CUSTOM);
        graphics.setLineDash(dashPattern);
        // The line width equals the full rack height, so each dashed midline path paints
        // alternating stripes that cover the whole rack height.
        graphics.setLineWidthFloat((float) storage.getHeight());
        fillColor.setForeground(graphics); // path color is actually the fill color of picture

        for (Path p: rackPaths) {
            graphics.drawPath(p);
        }
        graphics.popState();
    }

    // draws a line along the back of each rack
    private static void drawRackLines(Graphics graphics, EditableRackStorage storage) {
        graphics.pushState();
        float width = (float) storage.getSlotDepth();
        // The back line is at most 3 wide and a third of the slot depth when that is smaller, so
        // depth 6 gives width 2.
        float limit = Math.min(3, width / 3);
        graphics.setLineWidthFloat(limit);

        RackConfigurationTypeEnum bayType = storage.getModel().getRackConfigurationType();

        for (int i = 0; i < storage.getNumberOfRacks(); i++) {
            float n = 0.0f;
            // n nudges the back line by one unit. A single bay shifts toward or away depending on
            // the flip, and back-to-back layouts shift only a single first rack or an odd last
            // rack. Every other case keeps 0.
            switch (bayType) {
                case SINGLE_BAY:
                    n = storage.getModel().isFlipped() ? 1 : -1;
                    break;
                case BACK_TO_BACK:
                    if (storage.isFirstUnitActualySingle() && i == 0) {
                        // first rack is a single
                        n = 1.0f;
                    } else if (i + 1 == storage.getNumberOfRacks() && (i + 1) % 2 != 0) {
                        // last rack is a single
                        n = -1.0f;
                    }
                    break;
            }
            float lineX = (float) storage.getRackBackX(i) + n;
            drawLine(graphics, lineX, 0, lineX, (float) storage.getHeight());
        }
        graphics.popState();
    }

    /**
     * Draws the segment through a Path, which keeps float coordinates; the path is disposed right
     * after drawing.
     */
    private static void drawLine(Graphics graphics, float x1, float y1, float x2, float y2) {
        Path p = new Path(null);
        p.moveTo(x1, y1);
        p.lineTo(x2, y2);
        graphics.drawPath(p);
        p.dispose();
    }

    private static void fillTriangle(Graphics graphics, float x1, float y1, float x2, float y2, float x3, float y3) {
        Path path = new Path(null);
        path.moveTo(x1, y1);//first vertex
        path.lineTo(x2, y2);//drawing a line to the second vertex
        path.lineTo(x3, y3);//drawing a line to the third vertex
        path.lineTo(x1, y1);//closing
        path.lineTo(x2, y2);
        graphics.fillPath(path);//and fill the area
        graphics.drawPath(path);
        path.dispose();
    }

    /**
     * Opaque means visible with alpha exactly 255. A null color or a hidden color counts as not
     * opaque.
     */
    private static boolean isOpaque(FigureColor color) {
        if (color != null && color.isVisible() && color.getAlpha() == 255 ) {
            return true;
        }
        return false;
    }

    @Override
    public void update() {
        lineColor.createColor(this, model.getLineColor(), null);
        fillColor.createColor(this, model.getFillColor(), model.getFillMaterial());

        updatePaths();
        // Takes the storage's corner points from the feedback helper in local coordinates, then
        // translates and rotates them about the storage origin into world coordinates to get the
        // bounds, plus a 10-unit margin on each side.
        double[] points = RackStorageFeedback.getPoints(storage, 1);
        // find the corners of the model itself and expand the bounds accordingly
        Utilities.translatePoints(points, storage.getX(), storage.getY());
        Utilities.rotatePoints(points, storage.getRotation(), storage.getX(), storage.getY());
        Utilities.findBoundsOfPoints(bounds, points);

        bounds.expand(10, 10);
    }

    /**
     * Creates a path along the middle of every rack to draw the shelf dashes
     */
    private void updatePaths() {
        // Existing paths are disposed before the list is refilled, so native handles are not kept
        // across updates. Each rack gets a straight segment at half height from its face x to its
        // back x.
        if (hasShelves()) {
            if (rackPaths == null) {
                rackPaths = new ArrayList<Path>();
            } else {
                rackPaths.forEach((p) -> Utilities.dispose(p));
                rackPaths.clear();
            }
            for (int i = 0; i < storage.getNumberOfRacks(); i++) {
                Path path = new Path(null);
                double faceX = storage.getRackFaceX(i);
                double backX = storage.getRackBackX(i);
                double height = storage.getHeight();
                StraightRoadSegment line = new StraightRoadSegment(new GPrecisionPoint(faceX, height * 0.5), new GPrecisionPoint(backX, height * 0.5));
                DrawUtilities.addSegmentsToPath(path, Collections.singletonList(line), 1);
                Utilities.findBoundsOfPath(bounds, path);
                rackPaths.add(path);
            }
        } else {
            // When the type has no shelves, the list is emptied and set to null; paintFigure then
            // takes the feedback shelf branch instead of drawPaths.
            if (rackPaths != null) {
                rackPaths.forEach((p) -> Utilities.dispose(p));
                rackPaths.clear();
                rackPaths = null;
            }
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        if (rackPaths != null) rackPaths.forEach((p) -> Utilities.dispose(p));
    }
}
