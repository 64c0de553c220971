/*
 * Draws a conveyor station as a closed band around a slice of its conveyor. The slice runs from
 * the station offset to offset plus length, shifted to both sides of the conveyor and joined at
 * the ends. update rebuilds the path and colours, sets location to the parent's position (or the
 * station's own), and derives the bounds from the path. paintFigure fills and strokes that path
 * after translating by location. addToPath is static and needs only the station wrapper, a path
 * and a scale.
 */
package com.miremex.graphicaleditor.figures.markup.material;

import com.miremex.graphicaleditor.DrawUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.material.EditableStation;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.figures.helpers.FigureColor;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSimpleStation;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyor;
import com.miremex.objectmodel.elements.util.MaterialUtilities;
import com.miremex.ui.RoadSegmentUtilities;
import com.miremex.ui.RoadSegment;
import com.miremex.ui.RoadSegmentShifter;
import com.miremex.ui.StraightRoadSegment;
import com.miremex.util.EclipseGeometry;

import java.util.List;
import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Path;

public class StationFigure extends AbstractFigure {
	private ConveyorSimpleStation station;

	private FigureColor lineColor = new FigureColor();
	private FigureColor fillColor = new FigureColor();
	/**
	 * Rebuilt on every update, with the previous path disposed first; it is null until the first
	 * update.
	 */
	private Path swtPath;

	private static final Set<String> relevantProperties = Utilities.createHashSet(new String[] { "x", "y",
			"Offset", "Line Color", "Fill Color", "Length", "Rotation" });

	@Override
	public Set<String> getRelevantProperties() {
		return relevantProperties;
	}

	public StationFigure(ConveyorSimpleStation conveyorSimpleStation) {

		super(conveyorSimpleStation);

		station = conveyorSimpleStation;
	}

	@Override
	protected void paintFigure(Graphics g) {
		g.setAntialias(SWT.ON);
		g.translate(location);
		g.setLineWidthFloat(1.f);
		g.setLineJoin(SWT.JOIN_ROUND);
		if (fillColor.isVisible()) {
			fillColor.setBackground(g);
			g.fillPath(swtPath);
		}

		if (lineColor.isVisible()) {
			lineColor.setForeground(g);
			g.drawPath(swtPath);
		}
	}

	public static void addToPath(Path path, EditableStation s, double scale) {
		ConveyorSimpleStation station = s.getModel();
		if (station.getParent() instanceof OMConveyor) {
			Conveyor conveyor = ((Conveyor) station.getParent());
			Conveyor conveyorOrigin = ((Conveyor) (s.getOrigin()).getParent());
			// The start and end points are taken along the conveyor at offset and at offset plus
			// length. They are then made relative to the conveyor position, because paintFigure
			// translates by that position.
			GPrecisionPoint start = EclipseGeometry.toPoint(EclipseGeometry.newOMPrecisionPoint(),
					s.getPointByOffset(null, s.getOffset()));
			GPrecisionPoint end = EclipseGeometry.toPoint(EclipseGeometry.newOMPrecisionPoint(),
					s.getPointByOffset(null, s.getOffset() + s.getLength()));
			// The width comes from the conveyor that owns the station's origin, which may differ
			// from the parent conveyor.
			double lineWidth = MaterialUtilities.getWidthInPixels(conveyorOrigin);
			start.translate(-conveyor.getX(), -conveyor.getY());
			end.translate(-conveyor.getX(), -conveyor.getY());

			// Each side is placed 3 units beyond half the conveyor width: width 10 gives a shift
			// of 8, so the band is 16 wide.
			double shift = 3 + 1.0 * lineWidth / 2;
			List<RoadSegment> inner = RoadSegmentShifter.offsetSegments(conveyor.getSegments(), -shift);
			List<RoadSegment> outer = RoadSegmentShifter.offsetSegments(conveyor.getSegments(), shift);
			// The start and end points are projected onto each shifted path separately, because
			// inner and outer paths have different lengths around curves.
			double start0Offset = RoadSegmentUtilities.findDistanceAlongPath(inner, start);
			double end0Offset = RoadSegmentUtilities.findDistanceAlongPath(inner, end);
			double start1Offset = RoadSegmentUtilities.findDistanceAlongPath(outer, start);
			double end1Offset = RoadSegmentUtilities.findDistanceAlongPath(outer, end);

			// The band is built only when the end lies beyond the start on both sides. Otherwise
			// the path gets no station shape.
			if (end0Offset > start0Offset && end1Offset > start1Offset) {
				List<RoadSegment> sg0 = RoadSegmentShifter.sliceSegments(inner, start0Offset,
						end0Offset - start0Offset);
				List<RoadSegment> sg1 = RoadSegmentShifter.sliceSegments(outer, start1Offset,
						end1Offset - start1Offset);

				// The band runs along the inner slice from p0 to p1, crosses from p1 to p3,
				// follows the outer slice reversed from p3 to p2, and closes from p2 back to p0.
				GPrecisionPoint p0 = sg0.get(0).getStartPoint();
				GPrecisionPoint p1 = sg0.get(sg0.size() - 1).getEndPoint();
				GPrecisionPoint p2 = sg1.get(0).getStartPoint();
				GPrecisionPoint p3 = sg1.get(sg1.size() - 1).getEndPoint();

				sg0.add(new StraightRoadSegment(p1, p3));
				sg0.addAll(RoadSegmentShifter.reverseSegments(sg1));
				sg0.add(new StraightRoadSegment(p2, p0));

				DrawUtilities.addSegmentsToPath(path, sg0, scale);
			}

		} else {
			// Without a conveyor parent, the station is a plain rectangle, its length long and 10
			// high, at the origin.
			path.addRectangle(0, 0, (float) s.getLength(), 10);
		}
	}

	@Override
	public void update() {
		Utilities.dispose(swtPath);
		swtPath = new Path(null);

		lineColor.createColor(this, station.getLineColor(), station.getLineMaterial());
		fillColor.createColor(this, station.getFillColor(), station.getFillMaterial());
		double scale = 1;

		if (station.getParent() instanceof OMAbstractGraphicalElement) {
			OMAbstractGraphicalElement g = (OMAbstractGraphicalElement) (station.getParent());
			// location is the parent's position, matching the conveyor-relative points addToPath
			// produces.
			location.setPreciseLocation(g.getX(), g.getY());
		} else {
			location.setPreciseLocation(station.getX(), station.getY());
		}
		EditableStation s = new EditableStation(station);
		addToPath(swtPath, s, scale);
		// The path bounds are local, so they are shifted by location and then padded by 5 on every
		// side.
		Utilities.findBoundsOfPath(bounds, swtPath);
		bounds.translate(location);
		bounds.expand(5, 5);

	}

}
