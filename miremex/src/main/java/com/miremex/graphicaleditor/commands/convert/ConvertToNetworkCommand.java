/*
 * Turns lines and the shapes touching them into a network of connectable nodes joined by Path
 * elements. lineEndShapes maps a line and vertex index to the shape at that vertex. The first
 * execute counts each shape's connections and creates one node per shape. It then splits every
 * line at its touched vertices and both ends, and builds one path per segment wired to the nodes
 * at its ends. Originals are detached after their parent and following element are recorded, so
 * undo can remove the new elements and reinsert the originals in order.
 */
package com.miremex.graphicaleditor.commands.convert;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.commands.AbstractCommand;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.IOrderableContainer;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;
import com.miremex.objectmodel.elements.graphical.markup.RectangleNode;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailroadSwitch;
import com.miremex.objectmodel.elements.graphical.shapes.OMAbstractShape;
import com.miremex.objectmodel.elements.graphical.shapes.Oval;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import com.miremex.objectmodel.elements.graphical.shapes.lines.BaseLine;
import com.miremex.ui.RoadPointUtilities;
import com.miremex.ui.CoordinateRounder;
import com.miremex.ui.ElementCreator;
import com.miremex.util.EclipseGeometry;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.javatuples.Pair;

/**
 * Converts given lines into a network of roads/railroads
 *
 */
public class ConvertToNetworkCommand extends AbstractCommand {

	
	/**
	 * Originals, both shapes and lines, removed on each apply and restored on undo.
	 */
	private Set<OMAbstractModelElement> detachedElements = new HashSet<>();
	/**
	 * Nodes and paths built once in buildNetwork and added on each apply.
	 */
	private Set<OMAbstractModelElement> newElements = new HashSet<>();

	/**
	 * One node per distinct shape, shared by every path touching that shape.
	 */
	private Map<OMAbstractShape, IConnectable> shapeConnectables = new HashMap<>();
	/**
	 * Weighted connection count per shape, filled in by buildNetwork.
	 */
	private Map<OMAbstractShape, Integer> connectionCounts = new HashMap<>();

	private Map<OMAbstractModelElement, IContainer>  parentContainers = new HashMap<>();
	private Map<OMAbstractModelElement, OMAbstractModelElement>  followingElements = new HashMap<>();

	/**
	 * Key is a line and one of its vertex indices; supplied by the second constructor and read by
	 * buildNetwork.
	 */
	private Map<org.javatuples.Pair<BaseLine, Integer>, OMAbstractShape> lineEndShapes;
	/**
	 * Sorted split indices per line, so consecutive entries bound the segments.
	 */
	private Map<BaseLine, Set<Integer>> lineVertexIndices = new HashMap<>();

	/**
	 * Makes later executes reuse the same built objects instead of building new ones.
	 */
	private boolean initialized = false;

	public ConvertToNetworkCommand(OMAbstractContainerElement container,
			OMAbstractModelElement element) {
		super(container);
	}

	public ConvertToNetworkCommand(OMAbstractContainerElement container,
			Map<Pair<BaseLine, Integer>, OMAbstractShape> lineEndShapes) {
		super(container);
		this.lineEndShapes = lineEndShapes;
	}

	@Override
	public void execute() {
		if (!initialized) {
			initialized = true;
			buildNetwork();
			applyChanges();
			makePathNamesUnique(newElements);
		} else {
			applyChanges();
		}
	}
	
	/**
	 * Only names already seen among the new paths are renamed: the first path keeps its name, and
	 * later ones take getFreeElementName's result, which is recorded as well.
	 */
	private void makePathNamesUnique(Set<OMAbstractModelElement> newElements) {

		// find duplicates

		Set<String> names = new HashSet<>();
		for (OMAbstractModelElement element : newElements) {
			if (element instanceof Path) {
				String name = element.getName();
				if (names.contains(name)) {
					name = getContainer().getFreeElementName(name);
					element.setName(name);
				}
				names.add(name);
			}
		}
	}

	private void applyChanges() {

		boolean hasOwnTransaction = MireMexWorkspace.getWorkspace().acquireTransaction();
		try {

			// remove source items from tree
			for (OMAbstractModelElement element : detachedElements) {
				// Each detached element has a parent entry, because recordParent adds both
				// together.
				parentContainers.get(element).removeModelElement(element);
			}

			// add built items to tree
			for (OMAbstractModelElement element : newElements) {
				ObjModelUtils.addElement(getContainer(), element);
			}

			System.err.println("Convert.doIt():");
			
		} finally {
			if (hasOwnTransaction) {
				MireMexWorkspace.getWorkspace().endTransaction();
			}
		}
	}

	private void buildNetwork() {

		boolean hasOwnTransaction = MireMexWorkspace.getWorkspace().acquireTransaction();
		try {

			// analyze connectivity

			for (org.javatuples.Pair<BaseLine, Integer> pair : lineEndShapes.keySet()) {

				OMAbstractShape shape = lineEndShapes.get(pair);
				if (!connectionCounts.containsKey(shape)) {
					connectionCounts.put(shape, 0);
				}
				Integer count = connectionCounts.get(shape);
				int size = ConvertHelper.getPointList(pair.getValue0()).size();
				Integer index = pair.getValue1();

				// if item is at the line end, count as "1"
				// otherwise - count as "2"

				if (index == 0 || index == (size - 1)) {
					connectionCounts.put(shape, count + 1);
				} else {
					connectionCounts.put(shape, count + 2);
				}
			}

			// create missing nodes

			for (org.javatuples.Pair<BaseLine, Integer> pair : lineEndShapes.keySet()) {
				OMAbstractShape shape = lineEndShapes.get(pair);
				// Only the first pair seen for a shape builds its node, so that pair alone sets a
				// point node's position.
				if (!shapeConnectables.containsKey(shape)) {
					IConnectable node = createConnectable(pair);
					newElements.add((OMAbstractModelElement) node);
					shapeConnectables.put(shape, node);
					// The shape will be detached and replaced by its node.
					recordParent(shape);
				}
			}

			// gather line vertex indices

			for (Pair<BaseLine, Integer> pair : lineEndShapes.keySet()) {

				if (!lineVertexIndices.containsKey(pair.getValue0())) {
					lineVertexIndices.put(pair.getValue0(), new TreeSet<>());
					recordParent(pair.getValue0());
				}
				lineVertexIndices.get(pair.getValue0()).add(pair.getValue1());
			}

			// add line ends

			for (BaseLine line : lineVertexIndices.keySet()) {
				// Both ends are always split points; the TreeSet ignores them when they are
				// already present.
				lineVertexIndices.get(line).add(0);
				lineVertexIndices.get(line).add(ConvertHelper.getPointList(line).size() - 1);
			}

			// build edges

			for (BaseLine line : lineVertexIndices.keySet()) {
				Set<Integer> indices = lineVertexIndices.get(line);
				Integer[] intervals = indices.toArray(new Integer[0]);
				// n sorted indices give n-1 paths; e.g. a 5-point line touched at vertex 2 gives
				// indices {0,2,4} and the paths 0-2 and 2-4.
				for (int i = 0; i < indices.size() - 1; i++) {
					Integer i0 = intervals[i];
					Integer i1 = intervals[i+1];
					// An index with no shape, such as an added end, looks up null and leaves that
					// path end unconnected.
					Path path = createPath(line, i0, i1, lineEndShapes.get(new org.javatuples.Pair<>(line, i0)), lineEndShapes.get(new org.javatuples.Pair<>(line, i1)));
					newElements.add(path);
				}
			}
		} finally {
			if (hasOwnTransaction) {
				MireMexWorkspace.getWorkspace().endTransaction();
			}
		}
	}

	/**
	 * Elements whose parent is not an IContainer are never detached and stay in place.
	 */
	private void recordParent(OMAbstractModelElement element) {
		OMAbstractModelElement parent = element.getParent();
		if (parent instanceof IContainer) {
			detachedElements.add(element);
			parentContainers.put(element, (IContainer) parent);
			if (parent instanceof IOrderableContainer) {
				// Captured before anything is removed, for restore to use in undo.
				followingElements.put(element, ((IOrderableContainer) parent).getFollowingElement(element));
			}
		}
	}

	protected Path createPath(BaseLine line, Integer indexFrom, Integer indexTo, OMAbstractShape startShape, OMAbstractShape endShape) {
		return createPath(Path.class, line, indexFrom, indexTo, startShape, endShape);
	}

	protected Path createPath(Class<? extends Path> pathClass, BaseLine line, Integer indexFrom, Integer indexTo, OMAbstractShape startShape, OMAbstractShape endShape) {

		// The path takes its position, rotation, name and appearance from the line.
		Path path =  ElementCreator.create(pathClass, getContainer());
		ConvertHelper.copyGraphicalProperties(line, path);
		ConvertHelper.copyAppearance(line, path);
		
		// Vertices are in the line's local frame, relative to the path position copied above.
		PointList points = ConvertHelper.getPointList(line);

		PointList pointList = points.getCopy();
		// Emptied copy that collects only this segment's vertices.
		pointList.setSize(0);
		// each vertex is added three times (point with its two control points)
		for (int i = indexFrom; i <= indexTo; i++) {
			Point point = points.getPoint(i);
			pointList.addPoint(point);
			pointList.addPoint(point);
			pointList.addPoint(point);
		}
		
		int count = pointList.size();
		// Each triple is one vertex; initControlPoints receives the vertex number, not the list
		// index.
		for (int i = 0; i < count / 3; i++) {
			RoadPointUtilities.initControlPoints(i, pointList);
		}

		// connect ends if there are nodes

		IConnectable startConnectable = shapeConnectables.get(startShape); 
		IConnectable endConnectable = shapeConnectables.get(endShape); 

		if (startConnectable != null) {
			path.setSource(startConnectable);
			adjustEndpoint(path, pointList, startConnectable, 0);
		}

		if (endConnectable != null) {
			path.setTarget(endConnectable);
			// The last triple begins at size - 3; e.g. three vertices give nine entries and index
			// 6.
			adjustEndpoint(path, pointList, endConnectable, pointList.size() - 3);
		}
		
		// set points and initialize

		path.setPointList(EclipseGeometry.toPointList(pointList));

		return path;
	}

	/**
	 * Moves a path end point onto its node: onto a point node's or switch's position, or onto
	 * where the segment toward the neighbouring vertex crosses a rectangle node's outline. Points
	 * are local to the path, so the path position is added before comparing and subtracted again
	 * in the delta.
	 */
	private void adjustEndpoint(Path path, PointList pointList, IConnectable connectable, int pointIndex) {
		
		Point point;
		point = pointList.getPoint(pointIndex);
		double positionX = path.getX();
		double positionY = path.getY();
		double deltaX = 0;
		double deltaY = 0;
		if (connectable instanceof PointNode || connectable instanceof RailroadSwitch) {
			OMAbstractGraphicalElement node = (OMAbstractGraphicalElement) connectable;
			// E.g. node at (100,50), path at (80,40) and point (15,5) give the delta (5,5).
			deltaX = node.getX() - positionX - point.preciseX();
			deltaY = node.getY() - positionY - point.preciseY();
		} else if (connectable instanceof RectangleNode) {
			RectangleNode box = (RectangleNode) connectable;
			PrecisionPoint start = new PrecisionPoint();
			PrecisionPoint end = new PrecisionPoint();
			PrecisionPoint a = new PrecisionPoint();
			PrecisionPoint b = new PrecisionPoint();
			// The neighbour is the next vertex triple for the start and the previous triple for
			// the end.
			if (pointIndex == 0) {
				pointList.getPoint(start, pointIndex);
				pointList.getPoint(end, pointIndex + 3);
			} else {
				pointList.getPoint(start, pointIndex);
				pointList.getPoint(end, pointIndex - 3);
			}
			start.translate(positionX, positionY);
			end.translate(positionX, positionY);
			PointList side = CoordinateRounder.getOutline(box);
			int count = side.size();
			// Every outline edge from i to i+1, wrapping to 0, is tested, and the last edge that
			// intersects sets the delta.
			for (int i = 0; i < count; i++) {
				side.getPoint(a, i);
				side.getPoint(b, (i + 1) % count);
				a.translate(box.getX(), box.getY());
				b.translate(box.getX(), box.getY());
				PrecisionPoint intersection = Utilities.getIntersection(start, end, a, b);
				if (intersection != null) {
					deltaX = intersection.preciseX() - point.preciseX() - positionX;
					deltaY = intersection.preciseY() - point.preciseY() - positionY;
				}
			}
		}
		// The delta stays 0 for other node types or when no edge crosses, leaving the point where
		// it was.
		point.translate(deltaX, deltaY);
		RoadPointUtilities.setPoint(pointIndex, point, pointList);
	}

	// converters
	
	private IConnectable createNodeFromOval(Oval node) {

		IConnectable joint = null;
		
		// Ovals become switches placed at the oval's position.
		joint = ElementCreator.create(RailroadSwitch.class, getContainer());
		ConvertHelper.copyGraphicalProperties(node, (OMAbstractModelElement) joint);
		
		return joint;
	}

	private IConnectable createConnectable(org.javatuples.Pair<BaseLine, Integer> pair) {

		OMAbstractShape shape = lineEndShapes.get(pair);
		
		if (shape instanceof Rectangle) {
			return createConnectableFromRectangle((Rectangle) shape, pair);
		} else {
			return createNodeFromOval((Oval) shape);
		}

	}

	private IConnectable createConnectableFromRectangle(Rectangle rectangle, org.javatuples.Pair<BaseLine, Integer> pair) {

		IConnectable connectable = null;
		
		// A rectangle touched once, or wider or taller than 19, becomes a RectangleNode; e.g. a
		// 10x10 rectangle at two line ends becomes a point node.
		boolean convertToRectangle = connectionCounts.get(rectangle) == 1 ||
										rectangle.getWidth() > 19 ||
											rectangle.getHeight() > 19;

		// Counts above 2 set the point node's fake-node flag.
		boolean fakeNode = connectionCounts.get(rectangle) > 2; 

		if (convertToRectangle) {
			RectangleNode rectangleNode = ElementCreator.create(RectangleNode.class, getContainer());
			rectangleNode.setWidth(rectangle.getWidth());
			rectangleNode.setHeight(rectangle.getHeight());
			connectable = rectangleNode;
			ConvertHelper.copyGraphicalProperties(rectangle, (OMAbstractModelElement) connectable);
			ConvertHelper.copyAppearance(rectangle, rectangleNode);
		} else {
			PointNode pointNode = ElementCreator.create(PointNode.class, getContainer());
			pointNode.setFakeNode(fakeNode);
			ConvertHelper.copyAppearance(rectangle, pointNode);
			BaseLine line = pair.getValue0();
			int index = pair.getValue1();
			PointList vertices = ConvertHelper.getPointList(line);
			PrecisionPoint vertex = new PrecisionPoint();
			// The point node sits on the touched vertex, made absolute with the line's accumulated
			// rotation and position.
			vertices.getPoint(vertex, index);
			float nodeRotation = ConvertHelper.getRotaion(line);
			double nodeX = ConvertHelper.getX(line);
			double nodeY = ConvertHelper.getY(line);
			CoordinateRounder.rotate(vertex, nodeRotation);
			vertex.translate(nodeX, nodeY);
			pointNode.setX(vertex.preciseX());
			pointNode.setY(vertex.preciseY());
			pointNode.setName(rectangle.getName());
			connectable = pointNode;
		}
		
		return connectable;
	}

	@Override
	public void redo() {
		super.redo();
	}

	@Override
	public void undo() {

		boolean hasOwnTransaction = MireMexWorkspace.getWorkspace().acquireTransaction();
		try {

			// remove built items from tree
			for (OMAbstractModelElement element : newElements) {
				// New elements are removed from their current parent, not from a recorded
				// container.
				if (element.getParent() instanceof IContainer) {
					((IContainer)element.getParent()).removeModelElement(element);
				}
			}

			// restore source items to their containers, each before the element that followed it

			Set<OMAbstractModelElement> restored = new HashSet<>();
			for (OMAbstractModelElement element : detachedElements) {
				restore(element, restored);
			}

			super.undo();
		} finally {
			if (hasOwnTransaction) {
				MireMexWorkspace.getWorkspace().endTransaction();
			}
		}
	}

	/**
	 * A following element that was detached as well is restored first, so the element can go
	 * back before it.
	 */
	private void restore(OMAbstractModelElement element, Set<OMAbstractModelElement> restored) {
		// Returns early for an element already restored, for example one reached earlier as
		// another element's follower.
		if (!restored.add(element)) {
			return;
		}
		OMAbstractModelElement following = followingElements.get(element);
		if (detachedElements.contains(following)) {
			restore(following, restored);
		}
		// Falls back to appending when the recorded parent is not orderable.
		IContainer container = parentContainers.get(element);
		if (container instanceof IOrderableContainer) {
			((IOrderableContainer) container).insertBefore(element, following);
		} else {
			container.addModelElement(element);
		}
	}

}
