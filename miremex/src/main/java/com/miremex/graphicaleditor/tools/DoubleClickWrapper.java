/*
 * Turns double-clicks in the graphical editor into edits. figureDoubleClicked dispatches on the
 * clicked element's type, and handleDoubleClicked on the clicked handle's type, to insert or
 * delete points, toggle a property, switch the current editor or arm a creation tool. Point edits
 * take the element's point list from an editable or the model and change it locally. The result is
 * applied as a PropertyCommand, often inside a CompoundCommand, executed on the command stack.
 * Most edits then reset the tool manager to the default tool. Several helpers write into the click
 * point they receive, converting it to element-relative coordinates or snapping it, so the
 * caller's point changes.
 */
package com.miremex.graphicaleditor.tools;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.PathwayUtilities;
import com.miremex.graphicaleditor.SnapManager;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.commands.AbstractCommand;
import com.miremex.graphicaleditor.commands.CompoundCommand;
import com.miremex.graphicaleditor.commands.ElementCommand;
import com.miremex.graphicaleditor.commands.PropertyCommand;
import com.miremex.graphicaleditor.edit.ArcBoxEditor;
import com.miremex.graphicaleditor.edit.ArcDefaultEditor;
import com.miremex.graphicaleditor.edit.GISPointableEditor;
import com.miremex.graphicaleditor.edit.ICreateEditor;
import com.miremex.graphicaleditor.edit.PolylineEditor;
import com.miremex.graphicaleditor.editable.EditableFactory;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.editable.markup.gis.AbstractEditablePointableGIS;
import com.miremex.graphicaleditor.editable.presentation.EditableCurve;
import com.miremex.graphicaleditor.editable.sd.EditableFlow;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.figures.markup.RectangleNodeFigure;
import com.miremex.graphicaleditor.figures.markup.ped.SlopeFigure;
import com.miremex.graphicaleditor.figures.presentation.ImageFigure;
import com.miremex.graphicaleditor.handles.IHandle;
import com.miremex.graphicaleditor.handles.LabelHandle;
import com.miremex.graphicaleditor.handles.RoadJunctionHandle;
import com.miremex.graphicaleditor.handles.point.ConnectionHandle;
import com.miremex.graphicaleditor.handles.point.GISPointHandle;
import com.miremex.graphicaleditor.handles.point.PointHandle;
import com.miremex.graphicaleditor.helpers.PathHelper;
import com.miremex.objectmodel.commands.UpdateLaneConnectorsCommand;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.OMContainerLink;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.connections.Link;
import com.miremex.objectmodel.elements.graphical.connections.OMConnector;
import com.miremex.objectmodel.elements.graphical.connections.OMFlow;
import com.miremex.objectmodel.elements.graphical.markup.AbstractPolygonMarkup;
import com.miremex.objectmodel.elements.graphical.markup.IConnectableNode;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractWall;
import com.miremex.objectmodel.elements.graphical.markup.OMAttractor;
import com.miremex.objectmodel.elements.graphical.markup.OMStorage;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.Pathway;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;
import com.miremex.objectmodel.elements.graphical.markup.PolygonNode;
import com.miremex.objectmodel.elements.graphical.markup.RectangleNode;
import com.miremex.objectmodel.elements.graphical.markup.TargetLine;
import com.miremex.objectmodel.elements.graphical.markup.Wall;
import com.miremex.objectmodel.elements.graphical.markup.fluid.Pipe;
import com.miremex.objectmodel.elements.graphical.markup.fluid.StorageTank;
import com.miremex.objectmodel.elements.graphical.markup.gis.AbstractPointableGIS;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISPoint;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISRoute;
import com.miremex.objectmodel.elements.graphical.markup.gis.OMGISRegion;
import com.miremex.objectmodel.elements.graphical.markup.material.AbstractConveyorNode;
import com.miremex.objectmodel.elements.graphical.markup.material.CustomStation;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyor;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.FlowStatistics;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.QueueSerpentine;
import com.miremex.objectmodel.elements.graphical.markup.railroad.OMRailTrack;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailroadSwitch;
import com.miremex.objectmodel.elements.graphical.markup.road.OMLaneConnector;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoad;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;
import com.miremex.objectmodel.elements.graphical.ports.OMPort;
import com.miremex.objectmodel.elements.graphical.shapes.Arc;
import com.miremex.objectmodel.elements.graphical.shapes.AxisOrderEnum;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.graphical.shapes.Image;
import com.miremex.objectmodel.elements.graphical.shapes.Object3D;
import com.miremex.objectmodel.elements.graphical.shapes.Text;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Curve;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Polyline;
import com.miremex.objectmodel.elements.graphical.statechart.OMTransition;
import com.miremex.objectmodel.elements.graphical.variables.OMAuxVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.graphical.variables.OMShadow;
import com.miremex.objectmodel.elements.graphical.variables.OMStockVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMVariable;
import com.miremex.objectmodel.elements.references.OMClassReference;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.ElementContainerEditorInput;
import com.miremex.ui.RoadSegmentUtilities;
import com.miremex.ui.UiStrings;
import com.miremex.ui.RoadPointUtilities;
import com.miremex.ui.RoadSegment;
import com.miremex.ui.CoordinateRounder;
import com.miremex.ui.StraightRoadSegment;
import com.miremex.util.EclipseGeometry;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionDimension;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Vector;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Holds only static methods and no fields, so each call works solely on the element, point, handle
 * and viewer it is given.
 */
public class DoubleClickWrapper {

	/**
	 * Branch order matters because the first matching instanceof wins: OMLaneConnector is handled
	 * before the general ISegmentModel case, and Curve before Polyline. Storage and
	 * flow-statistics elements reach an empty branch, and types matching no branch are ignored.
	 */
	public static void figureDoubleClicked(OMAbstractModelElement clicked, PrecisionPoint point, FigureCanvasViewer viewer) {
		if (clicked instanceof OMStorage || clicked instanceof FlowStatistics) {
			//nothing
		} else if (clicked instanceof OMLaneConnector) {
			enableCustomPoints(clicked, point, viewer);
		} else if (clicked instanceof ISegmentModel) {
			roundPolylineSegment(clicked, point, viewer);
		} else if (clicked instanceof Pathway || clicked instanceof QueueSerpentine) {
			adjustPathwayRadius(clicked, point, viewer);
		} else if (clicked instanceof Curve) {
			insertCurvePoint(clicked, point, viewer);
		} else if (clicked instanceof Polyline) {
			// Polylines use their own closed flag; polygon nodes and custom stations are always
			// treated as closed, and the line-like types below as open.
			insertPointOnPolyline(clicked, point, viewer, ((Polyline)clicked).isClosed());
		} else if (clicked instanceof PolygonNode || clicked instanceof CustomStation) {
			insertPointOnPolyline(clicked, point, viewer, true);
		} else if ((clicked instanceof TargetLine)
				|| (clicked instanceof OMConnector)
				|| (clicked instanceof OMTransition)
				|| (clicked instanceof Pipe)) {
			insertPointOnPolyline(clicked, point, viewer, false);
		} else {
			// The property commands below take this container of the edited element as their first
			// argument.
			OMAbstractContainerElement element = viewer.getContainerElement();
			if (clicked instanceof Object3D) {
				int axisOrderNum = ((Object3D) clicked).getAxisOrder().ordinal();
				// Cycles through the first three axis orders: ordinal 0 becomes 1, 1 becomes 2,
				// and 2 wraps to 0.
				int nextAxisOrderNum = (axisOrderNum + 1) % 3;
				AxisOrderEnum axisOrder = AxisOrderEnum.values()[nextAxisOrderNum];

				new PropertyCommand(element, clicked, "Axis Order", axisOrder).executeInStack("Axis Order");

				viewer.getToolManager().setDefaultTool();
			} else if (clicked instanceof Text) {
				// Text is edited in place by switching to a text edit tool anchored at the click
				// point; no command is issued here.
				TextEditTool tool = new TextEditTool((Text) clicked, point);
				viewer.getToolManager().setActiveTool(tool);
			} else if (clicked instanceof OMFlow) {
				EditableFlow flow = new EditableFlow((OMFlow) clicked);

				// Flow points are relative to the flow, so the click is shifted into that frame
				// before hit testing; this overwrites point itself.
				offsetPointToElement(point, flow);
				PointList points = flow.getPoints();
				int pointIndex = insertHitPoint(point, points, getHitTolerance(viewer), false);
				// A miss returns -1, so nothing is executed and the current tool stays active.
				if (pointIndex != -1) {
					AbstractCommand command = createPointListCommand(clicked, viewer, points);
					// A point inserted at or before the valve pushes the valve's point one place
					// later, so the valve index is raised by one in the same compound command;
					// e.g. valve 2 and a click on the first segment insert at 1, giving valve 3.
					if (pointIndex <= flow.getModel().getValveIndex()) {// move valve point too
						CompoundCommand<PropertyCommand> c = new CompoundCommand<PropertyCommand>(element, -1);
						c.addCommand((PropertyCommand)command);
						c.addCommand(new PropertyCommand(element, clicked, "Valve Index", flow.getModel().getValveIndex() + 1));
						command = c;
					}
					command.executeInStack(UiStrings.CHANGE_PREFIX + " " + clicked.getName());
					viewer.getToolManager().setDefaultTool();
				}
			} else if (clicked instanceof Arc) {
				// Double-clicking an arc toggles between the default and box editors; with any
				// other current editor nothing changes.
				if (viewer.getCurrentEditor() instanceof ArcDefaultEditor) {
					viewer.setCurrentEditor(((ArcDefaultEditor)viewer.getCurrentEditor()).createBoxEditor());
				} else if (viewer.getCurrentEditor() instanceof ArcBoxEditor) {
					viewer.setCurrentEditor(((ArcBoxEditor)viewer.getCurrentEditor()).createDefaultEditor());
				}
			} else if (clicked instanceof Image) {
				Image image = (Image)clicked;
				// Toggles the Original Size flag. Leaving original size only flips the flag.
				// Returning to it also sets Width and Height to the pixel size of the figure's
				// image data, in one compound command. This happens only when the figure is an
				// ImageFigure whose image data has positive dimensions.
				boolean isOriginalSize = image.isOriginalSize();
				PropertyCommand command = new PropertyCommand(element, clicked, "Original Size", !isOriginalSize);
				if (isOriginalSize) {
					command.executeInStack(UiStrings.CUSTOM_SIZE);
				} else {
					CompoundCommand<PropertyCommand> compound = new CompoundCommand<PropertyCommand>(element, -1);
					compound.addCommand(command);

					AbstractFigure orgimageFigure = viewer.getFigureManager().getFigureByModelElement(clicked);
					ImageData imageData;
					if (orgimageFigure != null && orgimageFigure instanceof ImageFigure
							&& (imageData = ((ImageFigure)orgimageFigure).getImageData()) != null
								&& imageData.width > 0 && imageData.height > 0) {
						compound.addCommand(new PropertyCommand(element, clicked, "Width", (double)imageData.width));
						compound.addCommand(new PropertyCommand(element, clicked, "Height", (double)imageData.height));
					}

					compound.executeInStack(UiStrings.ORIGINAL_SIZE);
				}
				viewer.getToolManager().setDefaultTool();
			}  else if (clicked instanceof OMEmbeddedObject) {
				// Embedded objects and container links both open the editor of the class they
				// reference.
				openActiveObjectClassEditor(viewer, ((OMEmbeddedObject)clicked).getAocReference());
			} else if (clicked instanceof OMContainerLink) {
				openActiveObjectClassEditor(viewer, ((OMContainerLink)clicked).getAocReference());
			} else if (clicked instanceof OMPort) {
				OMAbstractGraphicalElement portModel = (OMAbstractGraphicalElement)clicked;
				// The connector starts at the port's model coordinates, not at the click point.
				PrecisionPoint newPoint = new PrecisionPoint(portModel.getX(), portModel.getY());
				createConnectionFrom(newPoint, viewer);
			} else if (clicked instanceof OMVariable) {
				OMStockVariable variable = null;

				// A stock variable, or a shadow of one, starts a flow from the stock; the flow
				// tool gets the stock's Array setting as an initial attribute.
				if (clicked instanceof OMStockVariable || (clicked instanceof OMShadow && ((OMShadow)clicked).getParent() instanceof OMStockVariable)) {// from stock variable
					variable = (OMStockVariable)(clicked instanceof OMShadow ? ((OMShadow)clicked).getParent() : clicked);
					Map<String, Object> attrs = new HashMap<String, Object>();
					attrs.put("Array", variable.isArray());
					ConnectionCreationTool tool = new ConnectionCreationTool(OMFlow.class, attrs);
					viewer.getToolManager().setActiveTool(tool);
					// Overwrites the caller's click point with the stock's coordinates before
					// starting the tool.
					point.setPreciseLocation(variable.getX(), variable.getY());
					tool.startFrom(point);
				}
				else if (clicked instanceof OMAuxVariable || (clicked instanceof OMShadow && ((OMShadow)clicked).getParent() instanceof OMAuxVariable)) {// from aux variable
					startConnectionCreation(point, viewer, Link.class);
				} else if (clicked instanceof OMShadow && ((OMShadow)clicked).getParent() instanceof OMFlow) {// from flow's shadow
					startConnectionCreation(point, viewer, Link.class);
				} else if (clicked instanceof OMParameter) {// from parameter
					startConnectionCreation(point, viewer, Link.class);
				}
			} else if (clicked instanceof GISMap) {
				GISMap map = (GISMap)clicked;
				// Double-clicking a map activates the GIS tool for that map.
				GISTool tool = new GISTool(map);
				viewer.getToolManager().setActiveTool(tool);
			} else if (clicked instanceof AbstractPointableGIS) {
				// Pointable GIS elements get a new point on the segment under the click, or switch
				// to the GIS tool when no segment is hit.
				insertGISPointOnSegment(clicked, point, viewer);
			} else if (clicked instanceof PointNode || clicked instanceof RailroadSwitch || clicked instanceof GISPoint) {
				figureShiftDoubleClicked(clicked, point, viewer);
			} else if (clicked instanceof RectangleNode) {
				// Sloped rectangle nodes ignore double-clicks on their slope figure, tested with
				// the same zoom-scaled five-pixel radius as getHitTolerance; any other click
				// starts a path from the node.
				boolean ignore = false;
				RectangleNode rectangleNode = (RectangleNode) clicked;
				if (rectangleNode.isSloped()){
					AbstractFigure figure = viewer.getFigureManager().getFigureByModelElement(clicked);
					if (figure instanceof RectangleNodeFigure){
						RectangleNodeFigure rectangleNodeFigure = (RectangleNodeFigure) figure;
						SlopeFigure slopeFigure = rectangleNodeFigure.getSlopeFigure();
						int hitRadius = (int) Math.ceil(5 / viewer.getZoomManager().getZoom());
						ignore = slopeFigure != null && slopeFigure.containsPoint(point.preciseX(), point.preciseY(), hitRadius);
					}
				}
				if (!ignore){
					figureShiftDoubleClicked(clicked, point, viewer);
				}
			} else if (clicked instanceof StorageTank) {
				// Storage tanks are routed to ignoreDoubleClick, whose body is empty.
				ignoreDoubleClick(point, viewer, Pipe.class);
			}
		}
	}

	/**
	 * Subtracts the element's x and y and writes the result back into the same point object; e.g.
	 * (120, 80) for an element at (100, 50) becomes (20, 30).
	 */
	private static void offsetPointToElement(Point point, IPositionable element) {
		point.setLocation(new PrecisionPoint(point.preciseX() - element.getX(), point.preciseY() - element.getY()));
	}

	/**
	 * Adds a point to a GIS polyline or region on the segment under the click. The hit test runs
	 * in projected XY coordinates relative to the map, while the point list holds
	 * latitude/longitude. Only the main points listed by getIndexes count as segment ends, and the
	 * intermediate points between two of them are replaced by the new one.
	 */
	private static void insertGISPointOnSegment(OMAbstractModelElement clicked, Point point, FigureCanvasViewer viewer) {
		IEditable editable = EditableFactory.createEditable(clicked);
		// Elements whose editable is not a GIS pointable return here with no change and no tool
		// switch.
		if (!(editable instanceof AbstractEditablePointableGIS)) {
			return;
		}
		int hitTolerance = getHitTolerance(viewer);

		AbstractEditablePointableGIS gisEditable = (AbstractEditablePointableGIS)editable;
		GISMap map = ((AbstractPointableGIS)gisEditable.getModel()).getGISMap();

		PrecisionPoint relativePoint = new PrecisionPoint(point);
		Utilities.convertToRelative(relativePoint, map);

		// Refreshes the main-point indexes before reading them, so they match the point list
		// fetched next.
		gisEditable.updateIndexes();
		PointList pointList = gisEditable.getPoints();
		List<Integer> indexes = gisEditable.getIndexes();

		if (clicked instanceof OMGISRegion) {
			// Regions are closed temporarily with a copy of the first point; it is removed again
			// before the change is applied.
			pointList.addPoint(pointList.getFirstPoint());
		}

		boolean found = false;
		PrecisionPoint previousPoint = new PrecisionPoint();
		PrecisionPoint nextPoint = new PrecisionPoint();
		PrecisionPoint p = new PrecisionPoint();

		int size = indexes.size();
		for (int i = 0; i < size; i++) {
			Integer n = indexes.get(i);
			// The modulo pairs the last main point with the first, so the closing segment is
			// tested too; for that pair m is below n and the removal loop runs zero times.
			Integer m = indexes.get((i+1) % size);

			pointList.getPoint(previousPoint, n);
			pointList.getPoint(nextPoint, m);

			Utilities.convertToXY(previousPoint, gisEditable.getProjection());
			Utilities.convertToXY(nextPoint, gisEditable.getProjection());

			if (Utilities.segmentContainsPoint(relativePoint, previousPoint, nextPoint, hitTolerance)) {
				found = true;

				// The click is projected onto the segment, then pushed off it along the segment
				// normal by a twentieth of the segment length, but at least 3 units; e.g. a
				// 100-unit segment gives an offset of 5 and a 40-unit one gives 3.
				CoordinateRounder.projectPoint(relativePoint, p, previousPoint, nextPoint);

				double distance = previousPoint.getDistance(nextPoint);
				double length = distance / 20 >= 3 ? distance / 20 : 3;
				Vector ver = CoordinateRounder.getNormal(previousPoint, nextPoint, 1);// vertical vector
				Vector offset = ver.getMultiplied(length);
				p.translate(offset.x, offset.y);

				// Converted back with the same projection because the stored list holds geographic
				// positions.
				Utilities.convertToLatLon(p, gisEditable.getProjection());

				// Removes the m - n - 1 intermediate points; removing at n + 1 each time works
				// because later points shift down, e.g. n = 2 and m = 5 remove the points at 3 and
				// 4.
				for (int j = n + 1; j <= m - 1; j++) {
					pointList.removePoint(n + 1);
				}

				// The new point takes the freed slot right after the segment's first main point.
				pointList.insertPoint(p, n + 1);

				break;
			}
		}


		if (found) {
			if (clicked instanceof OMGISRegion) {
				// Drops the temporary closing copy added for regions.
				pointList.removePoint(pointList.size() - 1);
			}

			executePointListChange(clicked, viewer, pointList);
		} else {
			// No segment was hit, so the GIS tool for the element's map is activated instead.
			AbstractPointableGIS gis = (AbstractPointableGIS)clicked;
			GISTool tool = new GISTool(gis.getGISMap());
			viewer.getToolManager().setActiveTool(tool);
		}
	}

	/**
	 * Opens the class editor only for a resolved reference whose class sits directly under the
	 * model; otherwise nothing happens. Selection is cleared first, and the editor opens without
	 * activation because of the final false argument. A PartInitException is only printed.
	 */
	private static void openActiveObjectClassEditor(FigureCanvasViewer viewer, OMClassReference<OMActiveObjectClass> aocReference) {
		if (aocReference != null && aocReference.isResolved() && (aocReference.getElement()).getParent() instanceof OMModel) {
			viewer.setSelectionEmpty(true);
			ElementContainerEditorInput editorInput = new ElementContainerEditorInput(aocReference.getElement(), null);
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			try {
				page.openEditor(editorInput, "com.miremex.graphicaleditor.ActiveObjectClassEditor", false);
			} catch (PartInitException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Inserts a point into a straight-segment list. For closed shapes a copy of the first point is
	 * appended so the closing segment can be hit. After a hit the copy is removed, which leaves a
	 * point added on the closing segment at the end; e.g. square [A,B,C,D] clicked between D and A
	 * becomes [A,B,C,D,P].
	 */
	private static void insertPointOnPolyline(OMAbstractModelElement clicked, Point point, FigureCanvasViewer viewer, boolean closed) {
		// A polyline editor is replaced by the pointable editor it creates before the edit.
		if (viewer.getCurrentEditor() instanceof PolylineEditor) {
			viewer.setCurrentEditor(((PolylineEditor)viewer.getCurrentEditor()).createPointableEditor());
		}

		IEditable editable = EditableFactory.createEditable(clicked);
		// Shifts the click into element-relative coordinates to match the editable's points.
		offsetPointToElement(point, (IPositionable) editable);
		PointList pointList = ((IPointable) editable).getPoints();
		if (closed) {
			pointList.addPoint(pointList.getFirstPoint());
		}
		int pointIndex = insertHitPoint(point, pointList, getHitTolerance(viewer), false);
		// A miss returns -1 and issues no command.
		if (pointIndex != -1) {
			if (closed) {
				pointList.removePoint(pointList.size() - 1);
			}
			executePointListChange(clicked, viewer, pointList);
		}
	}

	/**
	 * Inserts a point into a Bezier curve at the segment under the click. The hit test always
	 * works on the curve's control-point form. For curves stored as plain points, segmentIndex / 3
	 * turns the found control segment back into a plain segment number.
	 */
	private static void insertCurvePoint(OMAbstractModelElement clicked, Point point, FigureCanvasViewer viewer) {
		if (viewer.getCurrentEditor() instanceof PolylineEditor) {
			viewer.setCurrentEditor(((PolylineEditor)viewer.getCurrentEditor()).createPointableEditor());
		}

		Curve model = (Curve) clicked;
		EditableCurve editable = new EditableCurve(model);

		offsetPointToElement(point, editable);

		// Curves not stored as control points are converted to a control-point list only for hit
		// testing; the insertion still goes into pointList.
		PointList controlPoints = model.isControlPoints() ? editable.getPoints()
				: EclipseGeometry.fromPointList(ModelUtilities.toControlPointList(model.getPointList(), model.isClosed()));

		PointList pointList = editable.getPoints();
		int segmentIndex = findContainingSegment(point, controlPoints, getHitTolerance(viewer), model.isClosed());
		if (segmentIndex != -1) {
			if (model.isControlPoints()) {
				// insert 3 points into cur index, calculate the direction of control segment
				int index = segmentIndex + 2;
				PrecisionPoint anchor1 = new PrecisionPoint();
				PrecisionPoint anchor2 = new PrecisionPoint();
				int firstAnchorIndex = 3 * (index / 3);
				int size = pointList.size();
				pointList.getPoint(anchor1, firstAnchorIndex);
				pointList.getPoint(anchor2, (firstAnchorIndex + 3) % size);
				Vector dir = CoordinateRounder.normalize(new Vector(anchor1, anchor2));
				PrecisionPoint p1 = new PrecisionPoint(point);
				PrecisionPoint p2 = new PrecisionPoint(point);
				double d = anchor1.getDistance(anchor2);
				d /= 4;
				p1.translate(dir.x * d, dir.y * d);
				p2.translate(-dir.x * d, -dir.y * d);
				// The new handles sit a quarter of the anchor distance from the click along the
				// anchor-to-anchor direction. Each insert goes at the same index, so the final
				// order is p2, point, p1; e.g. anchors (0,0) and (100,0) with a click at (50,0)
				// insert (25,0), (50,0), (75,0).
				pointList.insertPoint(p1, index);
				pointList.insertPoint(point, index);
				pointList.insertPoint(p2, index);
				// Rounds only the three inserted points.
				Utilities.round(pointList, index, 3);
			} else {
				// e.g. segmentIndex 6 is the third control segment, so the point goes at index 3
				// of the plain list, between plain points 2 and 3.
				pointList.insertPoint(point, segmentIndex /3  + 1);
				Utilities.round(pointList, segmentIndex /3  + 1, 1);
			}
			executePointListChange(clicked, viewer, pointList);
		}
	}

	/**
	 * Five screen pixels in model units, rounded up; e.g. zoom 2 gives 3 and zoom 0.5 gives 10.
	 */
	private static int getHitTolerance(FigureCanvasViewer viewer) {
		return (int) Math.ceil(5 / viewer.getZoomManager().getZoom());
	}

	/**
	 * Adds a rounded corner to a pathway or queue serpentine. Hit testing steps over anchors three
	 * points apart, and three copies of the hit point are inserted. The returned index then sets a
	 * radius from the height of the group before it, and the nine points starting three before it
	 * are rounded.
	 */
	private static void adjustPathwayRadius(OMAbstractModelElement clicked, Point point,
			FigureCanvasViewer viewer) {
		IEditable editable = EditableFactory.createEditable(clicked);
		offsetPointToElement(point, (IPositionable) editable);
		PointList pointList = ((IPointable) editable).getPoints();
		int pointIndex = insertHitPoint(point, pointList, getHitTolerance(viewer), true);
		// A miss returns -1, while hits with step 3 return 3 or more, so pointIndex - 3 stays in
		// range.
		if (pointIndex > 2) {
			double height = PathwayUtilities.getHeight(pointList, pointIndex - 3);
			PathwayUtilities.setRadius(pointList, pointIndex, height);
			PathwayUtilities.updateRadius(pointList, pointIndex - 3);
			Utilities.round(pointList, pointIndex - 3, 9);
			executePointListChange(clicked, viewer, pointList);
		}
	}

	/**
	 * Inserts a point into a segment model through RoadPointUtilities, then rounds six points
	 * starting at pointIndex * 3, since the returned value counts groups of three points.
	 */
	private static void roundPolylineSegment(OMAbstractModelElement clicked, Point point,
			FigureCanvasViewer viewer) {
		IPolylineModel model = (IPolylineModel) clicked;
		PointList pointList = EclipseGeometry.fromPointList(model.getPointList());
		int pointIndex = RoadPointUtilities.insertSegmentPoint(point, (OMAbstractGraphicalElement)model, pointList);
		// A negative result means no segment took the point, and nothing changes.
		if (pointIndex >= 0) {
			Utilities.round(pointList, pointIndex * 3, 6);
			executePointListChange(clicked, viewer, pointList);
		}
	}

	/**
	 * Performs the same insertion as roundPolylineSegment, without rounding, and also sets Custom
	 * Points to true. Both property changes go into one compound command that carries the
	 * point-list command's name.
	 */
	private static void enableCustomPoints(OMAbstractModelElement clicked, PrecisionPoint point,
			FigureCanvasViewer viewer) {
		IPolylineModel model = (IPolylineModel) clicked;
		PointList pointList = EclipseGeometry.fromPointList(model.getPointList());
		int pointIndex = RoadPointUtilities.insertSegmentPoint(point, (OMAbstractGraphicalElement)model, pointList);
		if (pointIndex >= 0) {
			OMAbstractContainerElement element = viewer.getContainerElement();
			CompoundCommand<AbstractCommand> command = new CompoundCommand<AbstractCommand>(element, -1);
			PropertyCommand ptCommand = createPointListCommand(clicked, viewer, pointList);
			command.addCommand(ptCommand);
			command.addCommand(new PropertyCommand(element, clicked, "Custom Points", true));
			command.setCommandName(ptCommand.getCommandName());
			executeAndResetTool(viewer, command);
		}
	}

	/**
	 * Applies the point list through executeAndResetTool, so the tool and any create editor are
	 * reset as well.
	 */
	private static void executePointListChange(OMAbstractModelElement clicked,
			FigureCanvasViewer viewer, PointList pointList) {
		executeAndResetTool(viewer, createPointListCommand(clicked, viewer, pointList));
	}

	/**
	 * Builds, but does not run, a command that replaces the element's point list with a converted
	 * pointList and names it with the change prefix and the element name.
	 */
	private static PropertyCommand createPointListCommand(OMAbstractModelElement clicked,
			FigureCanvasViewer viewer, PointList pointList) {
		OMAbstractContainerElement element = viewer.getContainerElement();
		PropertyCommand command = new PropertyCommand(element, clicked, "pointlist changed", EclipseGeometry.toPointList(pointList));
		command.setCommandName(UiStrings.CHANGE_PREFIX + " " + clicked.getName());
		return command;
	}

	/**
	 * Runs the command and resets to the default tool. When the current editor is a create editor,
	 * it is replaced with the editor that one creates.
	 */
	private static void executeAndResetTool(FigureCanvasViewer viewer, AbstractCommand command) {
		command.executeInStack();
		viewer.getToolManager().setDefaultTool();
		if (viewer.getCurrentEditor() instanceof ICreateEditor) {
			viewer.setCurrentEditor(((ICreateEditor)viewer.getCurrentEditor()).createEditor());
		}
	}

	/**
	 * Arms a connector creation tool and starts it at the given point.
	 */
	public static void createConnectionFrom(Point point, FigureCanvasViewer viewer) {
		ConnectionCreationTool tool = new ConnectionCreationTool(OMConnector.class);
		viewer.getToolManager().setActiveTool(tool);
		tool.startFrom(point);
	}

	/**
	 * Handles a double-click on a selection handle; it acts only when exactly one element is
	 * selected, and otherwise returns at once.
	 */
	public static void handleDoubleClicked(IHandle handle, FigureCanvasViewer viewer) {
		Collection<OMAbstractModelElement> elements = viewer.getSelectedElements();
		if (elements.size() != 1) {
			return;
		}
		OMAbstractModelElement element = elements.iterator().next();
		// A label handle starts label editing; the branches after it are still checked.
		if (handle instanceof LabelHandle) {
			LabelEditTool tool = new LabelEditTool((LabelHandle)handle);
			viewer.getToolManager().setActiveTool(tool);
		}
		OMAbstractContainerElement parent = viewer.getContainerElement();
		if (handle instanceof GISPointHandle) {
			GISPointHandle gisHandle = (GISPointHandle)handle;
			AbstractEditablePointableGIS gisEditable = (AbstractEditablePointableGIS)EditableFactory.createEditable(element);

			// Regions keep at least 3 points and other GIS lines at least 2, and deletion happens
			// only above that; e.g. a region with 3 points is left unchanged.
			int minSize = element instanceof OMGISRegion ? 3: 2;
			if (gisEditable.getPointsCount() > minSize) {
				gisEditable.updateIndexes();
				int index = gisHandle.getPointIndex();
				// Edits a copy of the model list, passing the handle index and the refreshed
				// main-point indexes to removeIntermidiatePoints.
				GPointList gPointList = gisEditable.omGetPointsCopy();
				GISPointableEditor.removeIntermidiatePoints(gPointList, index, true, gisEditable.getIndexes());
				new PropertyCommand(parent, element, "pointlist changed", gPointList)
					.executeInStack(UiStrings.DELETE_PREFIX + " " + element.getName());

				viewer.getToolManager().setDefaultTool();
			}
		} else if (handle instanceof PointHandle) {
			IPointable editable = (IPointable) EditableFactory.createEditable(element);
			PointList pointList = editable.getPoints();
			int pointIndex = ((PointHandle) handle).getPointIndex();
			CompoundCommand<AbstractCommand> command = new CompoundCommand<AbstractCommand>(parent, -1);
			// command collects side-effect commands. The final batch, built only when deletePoint
			// is set, puts the point-list change ahead of them.
			boolean deletePoint = false;
			// Pathway points come in groups of three, so the whole group holding the handle is
			// removed, but only when more than two groups remain; e.g. handle 4 removes indices 3
			// to 5. Radii are then recomputed at pointIndex and, if pointIndex > 2, at pointIndex
			// - 3.
			if (element instanceof Pathway || element instanceof QueueSerpentine) {
				if (pointList.size() > 6) {
					int anchorPointIndex = 3 * (pointIndex / 3);
					pointList.removePoint(anchorPointIndex);
					pointList.removePoint(anchorPointIndex);
					pointList.removePoint(anchorPointIndex);
					PathwayUtilities.updateRadius(pointList, pointIndex);
					if (pointIndex > 2) {
						PathwayUtilities.updateRadius(pointList, pointIndex - 3);
					}
					deletePoint = true;
				}
			} else if (element instanceof PolygonNode) {
				// Polygon nodes keep at least three vertices. After one is removed, the end of
				// each path attached to this node is moved to the nearest point of the new
				// outline.
				if (pointList.size() > 3) {
					pointList.removePoint(pointIndex);
					PolygonNode model = (PolygonNode)element;
					// d is the node origin and n its negation; together they move coordinates
					// between the node's frame and each path's frame.
					PrecisionDimension d = new PrecisionDimension(model.getX(), model.getY());
					Dimension n = d.getNegated();
					PrecisionPoint p = new PrecisionPoint();
					// pt1 and pt2 are scratch objects reused across both loops, while each path
					// gets its own copied point list.
					GPrecisionPoint pt1 = EclipseGeometry.newOMPrecisionPoint();
					PrecisionPoint pt2 = new PrecisionPoint();
					for (IConnection inConnection : model.getIncomingConnections()) {
						Path path = (Path)inConnection;
						// Incoming paths end on the node. Their anchor at size - 3 is made
						// node-relative (plus path origin, minus node origin), snapped to the
						// outline, then made path-relative again (plus node origin, minus path
						// origin).
						GPointList newPointList = (GPointList)path.getPointList().getCopy();
						PrecisionDimension dd = new PrecisionDimension(path.getX(), path.getY());
						Dimension offset = dd.getNegated();
						EclipseGeometry.getPoint(pt2, pt1, newPointList, newPointList.size() - 3);
						pt2.translate(dd);
						pt2.translate(n);
						PathHelper.findNearestPoint(pointList, p, pt2);
						p.translate(d);
						p.translate(offset);
						EclipseGeometry.setLocation(pt1, p);
						RoadSegmentUtilities.setPoint(newPointList.size() - 3, pt1, newPointList);
						command.addCommand(new PropertyCommand(parent, path, "pointlist changed", newPointList));
					}
					// Outgoing paths start on the node, so their first point, index 0, is adjusted
					// the same way.
					for (IConnection outConnection : model.getOutgoingConnections()) {
						Path path = (Path)outConnection;
						GPointList newPointList = (GPointList)path.getPointList().getCopy();
						PrecisionDimension dd = new PrecisionDimension(path.getX(), path.getY());
						Dimension offset = dd.getNegated();
						EclipseGeometry.getPoint(pt2, pt1, newPointList, 0);
						pt2.translate(dd);
						pt2.translate(n);
						PathHelper.findNearestPoint(pointList, p, pt2);
						p.translate(d);
						p.translate(offset);
						EclipseGeometry.setLocation(pt1, p);
						RoadSegmentUtilities.setPoint(0, pt1, newPointList);
						command.addCommand(new PropertyCommand(parent, path, "pointlist changed", newPointList));
					}
					moveAttractors(viewer, command, model, pointList, pointIndex);
					deletePoint = true;
				}
			} else if (element instanceof AbstractPolygonMarkup) {
				// Other polygon markups also keep at least three vertices and move their
				// attractors, but have no paths to reattach.
				if (pointList.size() > 3) {
					pointList.removePoint(pointIndex);
					moveAttractors(viewer, command, (AbstractPolygonMarkup)element, pointList, pointIndex);
					deletePoint = true;
				}
			} else if (element instanceof ISegmentModel) {
				// Segment models delete only at anchor handles, where the index is a multiple of
				// 3, and only with more than two groups of three. Symmetry of the neighbouring
				// controls is read before removal. Points are then removed from the highest index
				// down, so each index still names the same point.
				if (pointIndex % 3 == 0 && pointList.size() > 6) {
					boolean secondControlSymmetric = RoadPointUtilities.isSymmetric(pointIndex, pointList);
					boolean firstControlSymmetric = RoadPointUtilities.isSymmetric(pointIndex - 3, pointList);
					pointList.removePoint(pointIndex + 2);
					pointList.removePoint(pointIndex + 1);
					pointList.removePoint(pointIndex);
					// Symmetry is restored at the previous group only if both neighbouring
					// controls were symmetric before removal.
					if (firstControlSymmetric && secondControlSymmetric) {
						RoadPointUtilities.makeSymmetric(pointIndex - 3, pointList);
					}
					if (element instanceof OMLaneConnector) {
						command.addCommand(new PropertyCommand(parent, element, "Custom Points", true));
					}
					// Adds an UpdateLaneConnectorsCommand through addExtraCommand for each road
					// end that is a RoadJunction.
					if (element instanceof OMRoad) {
						OMRoad road = (OMRoad)element;
						if (road.getSource() instanceof RoadJunction) {
							RoadJunction junction = (RoadJunction)road.getSource();
							command.addExtraCommand(new UpdateLaneConnectorsCommand(junction));
						}
						if (road.getTarget() instanceof RoadJunction) {
							RoadJunction junction = (RoadJunction)road.getTarget();
							command.addExtraCommand(new UpdateLaneConnectorsCommand(junction));
						}
					}
					deletePoint = true;
				}
			} else if (element instanceof Curve) {
				// A plain-form curve deletes any point while more than two remain. A control-point
				// curve deletes only anchors, with more than six points, and removes the anchor
				// together with both neighbouring handles.
				Curve curve = (Curve)element;
				if (!curve.isControlPoints()) {
					if (pointList.size() > 2) {
						pointList.removePoint(pointIndex);
						deletePoint = true;
					}
				} else {
					if (pointList.size() > 6 && pointIndex % 3 == 0) {
						pointList.removePoint(pointIndex + 1);
						pointList.removePoint(pointIndex);
						// For the first anchor, the preceding handle is the last point. After
						// indices 1 and 0 are removed, the new first point is copied over the last
						// point and removed from the front; e.g. [A0,a,b,A1,c,d,A2,e,z] becomes
						// [A1,c,d,A2,e,b].
						if (pointIndex == 0) {
							Point firstPoint = pointList.getPoint(0);
							pointList.removePoint(pointIndex);
							pointList.setPoint(firstPoint, pointList.size() - 1);
						} else {
							// Otherwise the handle before the anchor now sits at pointIndex - 1.
							pointList.removePoint(pointIndex - 1);
						}
						deletePoint = true;
					}
				}
			} else if (element instanceof OMFlow) {
				// Flows keep at least two points.
				if (pointList.size() > 2) {
					pointList.removePoint(pointIndex);
					deletePoint = true;
				}

				OMFlow model = (OMFlow)element;
				// Deleting at or before the valve lowers the valve index by one, but never below
				// 1; e.g. valve 1 stays 1. This command runs only if a point was actually deleted.
				if (pointIndex <= model.getValveIndex()) {// move valve point too
					int newValveIndex = model.getValveIndex() - 1;
					if (newValveIndex < 1) {
						newValveIndex = 1;
					}
					command.addCommand(new PropertyCommand(parent, element, "Valve Index", newValveIndex));
				}
			} else if (pointList.size() > 2) {
				pointList.removePoint(pointIndex);
				deletePoint = true;
			}

			if (deletePoint) {
				// The point-list change comes first, followed by the collected side-effect
				// commands, all in one compound named as a delete.
				CompoundCommand<AbstractCommand> execCommand = new CompoundCommand<AbstractCommand>(parent, -1);
				execCommand.addCommand(createPointListCommand(element, viewer, pointList));
				execCommand.addAll(command.getCommands());
				execCommand.executeInStack(UiStrings.DELETE_PREFIX + " " + element.getName());
			}

			// The default tool is restored even when no point was deleted.
			viewer.getToolManager().setDefaultTool();
		} else if (handle instanceof ConnectionHandle) {
			// Type 0 is the source end and any other type the target end, matching the attribute
			// cleared below.
			ConnectionHandle connectionHandle = (ConnectionHandle)handle;

			if (element instanceof IPolylineModel) {
				IPolylineModel pointableElement = (IPolylineModel)element;
				GPointList pointList = (GPointList)pointableElement.getPointList().getCopy();
				boolean pointRemoved = false;

				// Paths and roads drop an end only when that end is attached to nothing and more
				// than two groups of three remain. The three points at that end are removed,
				// highest index first.
				if (element instanceof Path || element instanceof OMRoad) {
					IConnection connection = ((IConnection)element);
					boolean delete = true;
					if (connectionHandle.getType() == 0 && connection.getSource() != null)
						delete = false;
					if (connectionHandle.getType() == 1 && connection.getTarget() != null)
						delete = false;

					if (delete && pointList.size() > 6) {
						int anchorPointIndex = connectionHandle.getType() == 0 ? 0 : pointList.size() - 3;
						pointList.removePoint(anchorPointIndex + 2);
						pointList.removePoint(anchorPointIndex + 1);
						pointList.removePoint(anchorPointIndex);
						pointRemoved = true;
					}
				} else if (element instanceof OMConnector) {
					// Connectors drop the end point itself while more than two points remain.
					int anchorPointIndex = connectionHandle.getType() == 0 ? 0 : pointList.size() - 1;

					if (pointList.size() > 2) {
						pointList.removePoint(anchorPointIndex);
						pointRemoved = true;
					}
				}

				if (pointRemoved) {
					CompoundCommand<AbstractCommand> command = new CompoundCommand<AbstractCommand>(parent, -1);
					command.addCommand(new PropertyCommand(parent, element, "pointlist changed", pointList));
					// The end's Connection Source or Connection Target is set to null in the same
					// compound as the point change.
					String attrName = connectionHandle.getType() == 0 ? "Connection Source" : "Connection Target";
					command.addCommand(new PropertyCommand(parent, element, attrName, null));

					command.executeInStack(UiStrings.DELETE_PREFIX + " " + element.getName());

					viewer.getToolManager().setDefaultTool();
				}
			}
		} else if (handle instanceof RoadJunctionHandle) {
			// The junction is the element itself or its parent; otherwise nothing happens.
			RoadJunction junction = null;
			if (element instanceof RoadJunction) {
				junction = (RoadJunction)element;
			} else if (element.getParent() instanceof RoadJunction) {
				junction = (RoadJunction)element.getParent();
			}
			if (junction != null) {
				JunctionTool tool = new JunctionTool(junction, (RoadJunctionHandle)handle);
				viewer.getToolManager().setActiveTool(tool);
			}
		}
	}

	/**
	 * Acts only when the first vertex was deleted. Each attractor's x and y are set to its current
	 * position minus the new first vertex; e.g. an attractor at (10, 10) and new first vertex (4,
	 * 2) give (6, 8). The commands are appended to commandList, not executed.
	 */
	private static void moveAttractors(FigureCanvasViewer viewer, CompoundCommand<? super ElementCommand> commandList,
			AbstractPolygonMarkup model, PointList points, int pointIndex) {
		if (pointIndex != 0 || points.size() < 1)
			return;
		Point newPoint = points.getPoint(0);//new first pt
		for (OMAttractor attractor : model.getAttractors()) {
			double deltaX = attractor.getX() - newPoint.preciseX();
			double deltaY = attractor.getY() - newPoint.preciseY();
			commandList.addCommand(new PropertyCommand(viewer.getContainerElement(), attractor,
					"x", deltaX));
			commandList.addCommand(new PropertyCommand(viewer.getContainerElement(), attractor,
					"y", deltaY));
		}
	}

	/**
	 * Finds the first segment within hitTolerance of hitPoint, inserts the projected point and
	 * returns the insertion index, or -1 on a miss. Segment ends are step points apart, 1 or 3 for
	 * grouped lists, and zero-length segments are skipped. The click splits into distance along
	 * the segment and perpendicular offset, and clicks within hitTolerance of either end insert
	 * nothing.
	 */
	private static int insertHitPoint(Point hitPoint, PointList pointList, int hitTolerance, boolean isCurve) {
		Point p1 = new Point();
		Point p2 = new Point();

		int step = isCurve ? 3 : 1;
		for (int i = step; i < pointList.size(); i += step) {
			pointList.getPoint(p1, i - step);
			pointList.getPoint(p2, i);
			if (!p1.equals(p2)) {
				int dxx = p2.x - p1.x;
				int dyy = p2.y - p1.y;
				double segmentLength = Math.sqrt(dxx * dxx + dyy * dyy);
				double directionX = dxx / segmentLength;
				double directionY = dyy / segmentLength;
				int dx = hitPoint.x - p1.x;
				int dy = hitPoint.y - p1.y;
				// Truncating these distances and the inserted coordinates to int can leave the new
				// point up to one unit off the exact projection.
				int distanceX = (int) (dx * directionX + dy * directionY);
				int distanceY = (int) (dy * directionX - dx * directionY);
				// e.g. p1 (0,0), p2 (100,0), hit (40,3) and tolerance 5 give along 40 and offset
				// 3, so (40,0) is inserted.
				if (distanceY > -hitTolerance && distanceY <= hitTolerance
						&& distanceX > hitTolerance && distanceX <= segmentLength - hitTolerance) {
					Point newPoint = new Point();
					newPoint.x = p1.x + (int) (distanceX * directionX);
					newPoint.y = p1.y + (int) (distanceX * directionY);
					// Grouped lists get three copies of the point at i - 1, while plain lists get
					// one at i; both cases return i.
					if (isCurve) {
						pointList.insertPoint(newPoint, i - 1);
						pointList.insertPoint(newPoint, i - 1);
						pointList.insertPoint(newPoint, i - 1);
					} else {
						pointList.insertPoint(newPoint, i);
					}
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Returns the start index of the first cubic segment, four control points from a multiple of
	 * 3, whose control polygon contains the click or whose control polyline is within
	 * hitTolerance, or -1. For closed curves the range grows by 2 and indices wrap; e.g. 9 points
	 * test starts 0, 3 and 6, the last using points 6, 7, 8 and 0.
	 */
	private static int findContainingSegment(Point hitPoint, PointList pointList, int hitTolerance, boolean closed) {
		PointList segment  = new PointList();
		PrecisionPoint p = new PrecisionPoint();
		int res = -1;
		int last = (closed) ? pointList.size() + 2 : pointList.size();
		for (int i = 0; i < last - 4; i += 3) {
			segment.removeAllPoints();
			for (int j = 0; j < 4; ++j) {
				segment.addPoint(pointList.getPoint(p, (i + j)%pointList.size()));
			}
			if (segment.polygonContainsPoint(hitPoint.x, hitPoint.y)
					|| segment.polylineContainsPoint(hitPoint.x, hitPoint.y, hitTolerance)) {
				res = i;
				break;
			}
		}
		return res;
	}

	/**
	 * Starts creating a connected element from the double-clicked one, choosing the class from its
	 * type. Rail tracks and switches are checked before the general connectable branch. GIS points
	 * and regions start an unsnapped GIS route, and unmatched types do nothing.
	 */
	public static void figureShiftDoubleClicked(OMAbstractModelElement clicked, PrecisionPoint point,
			FigureCanvasViewer viewer) {
		if (clicked instanceof OMRailTrack || clicked instanceof RailroadSwitch){
			PrecisionPoint snappedPoint = new PrecisionPoint(point);
			PathHelper.findConnectablePoint((IConnectable)clicked, snappedPoint, point);
			startSnappedPathCreation(point, viewer, OMRailTrack.class, clicked);
		} else if (clicked instanceof IConnectable && (clicked instanceof IConnectableNode || clicked instanceof Path)) {
			// Connectable nodes and paths start from snappedPoint, a copy of the click that is
			// passed to findConnectablePoint.
			PrecisionPoint snappedPoint = new PrecisionPoint(point);
			PathHelper.findConnectablePoint((IConnectable)clicked, snappedPoint, point);
			startSnappedPathCreation(snappedPoint, viewer, Path.class, clicked);
		} else if (clicked instanceof OMAbstractWall) {
			startSnappedPathCreation(point, viewer, Wall.class, clicked);
		} else if (clicked instanceof OMRoad || clicked instanceof RoadJunction) {
			startSnappedPathCreation(point, viewer, OMRoad.class, clicked);
		} else if (clicked instanceof GISPoint || clicked instanceof OMGISRegion) {
			startConnectionCreation(point, viewer, GISRoute.class);
		} else if (clicked instanceof OMConveyor) {
			startSnappedPathCreation(point, viewer, OMConveyor.class, clicked);
		} else if (clicked instanceof AbstractConveyorNode) {
			PrecisionPoint snappedPoint = new PrecisionPoint(point);
			PathHelper.findConnectablePoint((IConnectable)clicked, snappedPoint, point);
			startSnappedPathCreation(point, viewer, OMConveyor.class, clicked);
		}
	}

	/**
	 * When snapping is on and the click lies on a straight segment of a segment model, the start
	 * is aligned to that segment. A vertical segment fixes x and a horizontal one fixes y, and the
	 * other coordinate is snapped. The fixed value is set again after snap, so snapping cannot
	 * move the start off the segment.
	 */
	private static void startSnappedPathCreation(PrecisionPoint point, FigureCanvasViewer viewer,
			Class<? extends OMAbstractModelElement> connectorClass, OMAbstractModelElement clicked) {
		SnapManager snapManager = viewer.getSnapManager();
		if (clicked instanceof ISegmentModel && snapManager.isEnabled()) {
			RoadSegment segment = RoadPointUtilities.findSegment((ISegmentModel)clicked, (Point) point);
			if (segment instanceof StraightRoadSegment) {
				// from is the same object as point, so the alignment changes the point given to
				// the tool and the caller's point.
				PrecisionPoint from = point;
				StraightRoadSegment s = (StraightRoadSegment)segment;
				OMAbstractGraphicalElement m = (OMAbstractGraphicalElement)clicked;

				PrecisionPoint start = EclipseGeometry.fromPoint(s.getStartPoint());
				PrecisionPoint end = EclipseGeometry.fromPoint(s.getEndPoint());

				// segment ends are relative to the element
				double x = m.getX();
				double y = m.getY();
				start.translate(x, y);
				end.translate(x, y);

				// Segment ends come back relative to the element, so they are shifted by its x and
				// y before this comparison with the absolute click.
				if (CoordinateRounder.isEqual(start.preciseX(), end.preciseX())) {
					from.setPreciseX(start.preciseX());
					snapManager.snap(from);
					from.setPreciseX(start.preciseX());
				}
				if (CoordinateRounder.isEqual(start.preciseY(), end.preciseY())) {
					from.setPreciseY(start.preciseY());
					snapManager.snap(from);
					from.setPreciseY(start.preciseY());
				}
			}
		}

		PathCreationTool tool = new PathCreationTool(connectorClass);
		viewer.getToolManager().setActiveTool(tool);
		tool.startFrom(point, clicked);
	}

	/**
	 * Arms a connection creation tool of the given class and starts it at point, with no snapping.
	 */
	private static void startConnectionCreation(Point point, FigureCanvasViewer viewer, Class<? extends OMAbstractModelElement> connectorClass) {
		ConnectionCreationTool tool = new ConnectionCreationTool(connectorClass);
		viewer.getToolManager().setActiveTool(tool);
		tool.startFrom(point);
	}

	private static void ignoreDoubleClick(Point point, FigureCanvasViewer viewer, Class<? extends OMAbstractModelElement> connectorClass) {
		//do nothing
	}
}
