/*
 * Draws a dotted red grid over the space grid's envelope, built once in the constructor as JTS
 * line strings inside a JTSGeometryAnimator. The other methods only pass shape-group and
 * visibility changes on to that animator.
 */
package com.miremex.libraries.modules.core;

import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.ShapeGroup;

import java.io.Serializable;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;

public class SpaceGridAnimator implements Serializable {
    private static final long serialVersionUID = 1L;
	private final AbstractSpaceGrid<?> grid;
    private final JTSGeometryAnimator animator = new JTSGeometryAnimator();

    public SpaceGridAnimator(AbstractSpaceGrid<?> grid) {
        this.grid = grid;
        buildGrid();
    }

    public SpaceGridAnimator setShapeGroup(ShapeGroup shapeGroup) {
        animator.setShapeGroup(shapeGroup);
        return this;
    }


    public void show() {
        animator.show();
    }

    public void hide() {
        animator.hide();
    }

    private void buildGrid() {

        // The style is set before any geometry is added.
        animator.setLineColor(ColorConstants.RED)
                .setLineStyle(LineStyle.LINE_STYLE_DOTTED)
                .setLineWidth(0.5d);

        Envelope envelope = grid.getEnvelope();
        double cellSize = grid.getCellSize();

        // The <= bound draws count+1 lines so both outer edges appear. For example, minX 0, cell
        // 10 and XCount 4 give x = 0, 10, 20, 30 and 40, each spanning the full y range.
        for (int i = 0; i <= grid.getXCount(); i++) {
            Coordinate[] coordinates = new Coordinate[]{
                    new Coordinate(envelope.getMinX() + i * cellSize, envelope.getMinY()),
                    new Coordinate(envelope.getMinX() + i * cellSize, envelope.getMaxY())};
            animator.addGeometry(JTSUtils.FACTORY.createLineString(coordinates));
        }

        // The same rule applies to horizontal lines, spaced cellSize apart upward from minY and
        // spanning minX to maxX.
        for (int i = 0; i <= grid.getYCount(); i++) {
            Coordinate[] coordinates = new Coordinate[]{
                    new Coordinate(envelope.getMinX(), envelope.getMinY() + i * cellSize),
                    new Coordinate(envelope.getMaxX(), envelope.getMinY() + i * cellSize)};
            animator.addGeometry(JTSUtils.FACTORY.createLineString(coordinates));
        }

    }
}
