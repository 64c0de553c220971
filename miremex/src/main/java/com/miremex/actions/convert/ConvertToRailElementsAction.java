/*
 * Converts a selection of plain shapes into rail elements. findNetwork scans a group for polyline
 * vertices that lie on ovals and records each match in a map keyed by line and vertex index.
 * addCommands queues one railyard command built from such a map, then one element command for each
 * selected element.
 */
package com.miremex.actions.convert;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.commands.AbstractCommand;
import com.miremex.graphicaleditor.commands.AbstractCompoundCommand;
import com.miremex.graphicaleditor.commands.convert.ConvertHelper;
import com.miremex.graphicaleditor.commands.convert.ConvertToRailElementCommand;
import com.miremex.graphicaleditor.commands.convert.ConvertToRailyardCommand;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.shapes.OMAbstractShape;
import com.miremex.objectmodel.elements.graphical.shapes.Oval;
import com.miremex.objectmodel.elements.graphical.shapes.lines.BaseLine;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Polyline;
import com.miremex.ui.UiStrings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.javatuples.Pair;

public class ConvertToRailElementsAction extends ConvertToNetworkElementsAction {

	public ConvertToRailElementsAction() {
		setId("com.miremex.actions.edit.converttorailelements");
		setText(UiStrings.CONVERT_TO_RAIL_ELEMENTS);
	}

	public ConvertToRailElementsAction(FigureCanvasViewer viewer) {
		super(viewer);
		setId("com.miremex.actions.edit.converttorailelements");
		setText(UiStrings.CONVERT_TO_RAIL_ELEMENTS);
    // Only this constructor sets the enabled state, because the no-argument one has no viewer to
    // check.
    setEnabled(viewer);
	}

	@Override
	protected void addCommands(Set<OMAbstractModelElement> selected,
			Map<Pair<BaseLine, Integer>, OMAbstractShape> points, AbstractCompoundCommand<AbstractCommand> compound) {
		// The railyard command that uses the vertex-to-oval map is added first, ahead of every
		// per-element command.
		compound.addCommand(new ConvertToRailyardCommand(getViewer().getContainerElement(), points));
		for (OMAbstractModelElement el : selected) {
			compound.addCommand(new ConvertToRailElementCommand(getViewer().getContainerElement(), el));
		}
	}
	
	@Override
	protected void findNetwork(Group group, Map<Pair<BaseLine, Integer>, OMAbstractShape> points) {
		// Ovals and polylines are gathered in child order and other children are ignored, so a
		// group without ovals adds nothing to the map.
		List<Oval> ovals = new ArrayList<>();
		List<Polyline> lines = new ArrayList<>();
		for (OMAbstractModelElement child : group.getGraphicalChildren()) {
			if (child instanceof Oval) {
				ovals.add((Oval) child);
			}
			if (child instanceof Polyline) {
				lines.add((Polyline) child);
			}
		}
		
		// One point and one rectangle are reused for every vertex and oval test rather than
		// allocated inside the loops.
		PrecisionPoint point = new PrecisionPoint();
		PrecisionRectangle rect = new PrecisionRectangle();
		for (BaseLine line : lines) {
			PointList pointList = ConvertHelper.getPointList(line);
			for (int i = 0; i < pointList.size(); i++) {
				pointList.getPoint(point, i);
				// Vertex coordinates are relative to the line's origin; adding the line's x and y
				// puts them in the same frame as the oval positions tested below.
				point.translate(line.getX(), line.getY());
				for (Oval shape : ovals) {
					double width = shape.getRadiusX() * 2;
					double height = shape.getRadiusY() * 2;
					// The rectangle is centred on the oval's x,y and sized twice radiusX by twice
					// radiusY. The expand then adds 2 on each side. For example, an oval at (100,50)
					// with radii 10 and 6 gives (90,44,20,12), which expands to (88,42,24,16).
					rect.setPreciseBounds(shape.getX() - width / 2, shape.getY() - height / 2, width, height);
					rect.expand(2, 2);
					if (rect.contains(point)) {
						// A vertex inside no oval gets no entry; if several ovals enclose it, the
						// last one in child order overwrites the earlier ones.
						points.put(new Pair<BaseLine, Integer>(line, i), shape);
					}
				}
			}
		}
	}

}
