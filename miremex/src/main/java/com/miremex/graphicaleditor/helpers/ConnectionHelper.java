/*
 * Hit-tests a point against the elements that a connectable being edited may attach to, and keeps
 * connection end points on the elements they join. findConnectableTarget picks candidate kinds
 * from the type of the dragged editable and walks the current level of its active object class
 * through findConnectableAt, findFirstHitConnectable, hitTestConnectable and findLiftTarget, all
 * of which measure elements with getBoundsOf into one shared static rectangle. Viewers registered
 * per container supply the zoom for tolerances and the figure bounds some element kinds use.
 * validateConnection checks which end pairs a connector, link or flow accepts, and the
 * updatePoints overloads snap stored end points through findConnectablePoint. The GIS methods
 * project a point onto GIS points and region outlines.
 */
package com.miremex.graphicaleditor.helpers;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.Connectable;
import com.miremex.graphicaleditor.editable.IOriginable;
import com.miremex.graphicaleditor.editable.markup.EditablePath;
import com.miremex.graphicaleditor.editable.markup.material.EditableConveyor;
import com.miremex.graphicaleditor.editable.markup.rail.EditableRailTrack;
import com.miremex.graphicaleditor.editable.markup.road.EditableRoad;
import com.miremex.graphicaleditor.editable.model.EditableConnector;
import com.miremex.graphicaleditor.editable.sd.EditableFlow;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.geometry.GPoint;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry3d.GPrecisionPointList;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.connections.EmbeddedConnectableReference;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.connections.Link;
import com.miremex.objectmodel.elements.graphical.connections.OMConnector;
import com.miremex.objectmodel.elements.graphical.connections.OMFlow;
import com.miremex.objectmodel.elements.graphical.markup.IConnectableNode;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.objectmodel.elements.graphical.markup.NetworkPort;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;
import com.miremex.objectmodel.elements.graphical.markup.OMLevel;
import com.miremex.objectmodel.elements.graphical.markup.OMNetwork;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;
import com.miremex.objectmodel.elements.graphical.markup.PolygonNode;
import com.miremex.objectmodel.elements.graphical.markup.RectangleNode;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISPoint;
import com.miremex.objectmodel.elements.graphical.markup.gis.OMGISRegion;
import com.miremex.objectmodel.elements.graphical.markup.material.AbstractConveyorNode;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorPointNode;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSpur;
import com.miremex.objectmodel.elements.graphical.markup.material.CustomStation;
import com.miremex.objectmodel.elements.graphical.markup.material.IConnectableConveyorNode;
import com.miremex.objectmodel.elements.graphical.markup.material.Lift;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyorNetwork;
import com.miremex.objectmodel.elements.graphical.markup.railroad.OMRailTrack;
import com.miremex.objectmodel.elements.graphical.markup.railroad.OMRailyard;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailroadSwitch;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoad;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadNetwork;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;
import com.miremex.objectmodel.elements.graphical.ports.OMPort;
import com.miremex.objectmodel.elements.graphical.shapes.OMGISMap;
import com.miremex.objectmodel.elements.graphical.variables.AbstractFormulaVariable;
import com.miremex.objectmodel.elements.graphical.variables.IShadowable;
import com.miremex.objectmodel.elements.graphical.variables.OMAuxVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMDynamicVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.graphical.variables.OMPlainVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMShadow;
import com.miremex.objectmodel.elements.graphical.variables.OMStockVariable;
import com.miremex.objectmodel.elements.util.GISUtils;
import com.miremex.objectmodel.elements.util.JointCollection;
import com.miremex.objectmodel.elements.util.RoadUtilities;
import com.miremex.objectmodel.elements.util.ScaleUtilities;
import com.miremex.ui.AbstractConnectionHelper;
import com.miremex.ui.RoadSegment;
import com.miremex.ui.RoadSegmentUtilities;
import com.miremex.ui.ConnectablePointFinder;
import com.miremex.ui.CoordinateRounder;
import com.miremex.ui.ElementLocator;
import com.miremex.util.CollectionUtils;
import com.miremex.util.EclipseGeometry;
import com.bbn.openmap.proj.Projection;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionDimension;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;

/**
 * Finds connection targets for editable connectables and keeps the end points
 * of connections attached to the elements they connect.
 */
public class ConnectionHelper extends AbstractConnectionHelper {

	/**
	 * Reusable scratch bounds.
	 */
	private static PrecisionRectangle scratchBounds = new PrecisionRectangle();

	/**
	 * Keyed by the viewer's container element; registerViewer fills it, unregisterViewer empties
	 * it, and getViewer and the PointNode branch of findConnectableTarget read it.
	 */
	protected static Map<OMAbstractContainerElement, FigureCanvasViewer> viewers = new HashMap<OMAbstractContainerElement, FigureCanvasViewer>();
	
	
	/**
	 * Tolerance getTolerance returns when no viewer is registered for the element's container.
	 */
	public static final double CONNECTION_TOLERANCE = 8;
	
	/**
	 * Returns the first element (or shadow of an element) of the collection
	 * whose bounds contain the specified point.
	 * 
	 * @param connectables
	 * @param location - absolute coordinates
	 * @param itemsToIgnore - elements that are skipped
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static IConnectable findConnectableAt(
					Collection<? extends OMAbstractGraphicalElement> connectables,
					Point location,
					Set<OMAbstractModelElement> itemsToIgnore) {
		// Collection order decides: the first element or shadow whose box contains the location is
		// returned.
		for (OMAbstractGraphicalElement target: connectables) {
			boolean ignore = itemsToIgnore.contains(target);
			if (!ignore) {
				// getBoundsOf overwrites the shared scratchBounds, so its result must be read
				// before the next call.
				getBoundsOf(scratchBounds, target);
				if (scratchBounds.contains(location)) {
					return (IConnectable) target;
				}
			}
			
			// Shadows are tested after their element and even when the element itself is in
			// itemsToIgnore.
			if (target instanceof IShadowable) {
				for (OMShadow shadow: (Collection<OMShadow>) (Collection) ((IShadowable) target).getShadows()) {
					ignore = itemsToIgnore.contains(shadow);
					if (!ignore) {
						getBoundsOf(scratchBounds, shadow);
						if (scratchBounds.contains(location)) {
							return shadow;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Returns the connectable when p lies within epsilonSquare of one of its segments, else null;
	 * the argument must be both an OMAbstractGraphicalElement and an ISegmentModel, or the casts
	 * fail.
	 */
	private static IConnectable hitTestConnectable(
			IConnectable connectable,
			OMAbstractGraphicalElement ignoreConnectable,
			Point p,
			double epsilonSquare, 
			Set<OMAbstractModelElement> itemsToIgnore) {
		/* do not add points to own path */
		OMAbstractGraphicalElement abstractConnectable = (OMAbstractGraphicalElement) connectable;
		ISegmentModel segmentModel = (ISegmentModel) connectable;
		
		// Skipping the origin of the dragged editable keeps a path from connecting to itself.
		if (ignoreConnectable == abstractConnectable || itemsToIgnore.contains(abstractConnectable)) {
			return null;
		}

		// The size is cleared first because getBoundsOf only sets a location for some kinds, such
		// as a Path without a figure; the box then starts from a point instead of a stale size.
		scratchBounds.setSize(0, 0);
		getBoundsOf(scratchBounds, abstractConnectable);
		// Cheap rejection before the segment tests: bounds (100,100,50,20) with tolerance 4 grow
		// to (96,96,58,28).
		scratchBounds.expand(epsilonSquare, epsilonSquare);
		if (!scratchBounds.contains(p)) {
			return null;
		}

		// Segments are stored relative to the element, so its position is subtracted: p (120,80)
		// with the element at (100,50) gives (20,30).
		GPrecisionPoint point = 
				new GPrecisionPoint(p.

				preciseX() - 
				abstractConnectable.getX(), p.preciseY() - abstractConnectable.getY());
		for (Object seg : segmentModel.getSegments()) {
			// Each segment is treated as a RoadSegment and tested against the tolerance.
			if (((RoadSegment) seg).containsPoint(point.preciseX(), point.preciseY(), epsilonSquare)) {
				return connectable;
			}
		}

		return null;
	}

	/**
	 * Finds first element that can be connected with specified connectable from
	 * the collection
	 * 
	 * @param collection
	 * @param connectable
	 * @param location
	 * @param epsilonSquare
	 */
	private static IConnectable findFirstHitConnectable(
			Collection<? extends IConnectable> collection,
			OMAbstractGraphicalElement connectable, Point location,
			double epsilonSquare, Set<OMAbstractModelElement> itemsToIgnore) {
		// The first hit in collection order wins; later candidates are not tested.
		for (IConnectable hitConnectable : collection) {
			IConnectable result = hitTestConnectable(hitConnectable,
					connectable, location, epsilonSquare, itemsToIgnore);
			if (result != null)
				return result;
		}

		return null;
	}

	/**
	 * Returns an item of supported types that can be connected to specified
	 * connectable, using a specified point as a absolute coordinates
	 * 
	 * @param location
	 * @param connectable
	 * @param itemsToIgnore
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static IConnectable findConnectableTarget(Point location, Connectable connectable, Set<OMAbstractModelElement> itemsToIgnore) {
		// Only editables that expose an origin model element can be searched; others get null.
		if (!(connectable instanceof IOriginable))
			return null;
		IConnectable target = null;
		IOriginable originable = ((IOriginable) connectable);
		OMAbstractGraphicalElement origin = (OMAbstractGraphicalElement) originable
				.getOrigin();
		// The search runs only inside an active object class; any other parent ends in null.
		OMAbstractContainerElement parent = ObjModelUtils
				.getParentContainer(origin);
		if (parent instanceof OMActiveObjectClass) {
			OMActiveObjectClass currentAOC = (OMActiveObjectClass) parent;
			// With a viewer at zoom 2 this is 6 / 2 + 1 = 4 model units.
			double epsilonSquare = getTolerance(origin);

			// The conveyor, road, rail track and path branches always return; only the connector
			// branch and other editables reach the variable searches further down.
			if (connectable instanceof EditableConveyor) {
				for (OMAbstractMarkup markup : (List<OMAbstractMarkup>) (List) ObjModelUtils.collectDescendants(
						currentAOC.getCurrentLevel(), OMAbstractMarkup.class, OMConveyorNetwork.class)) {
					if (itemsToIgnore.contains(markup)) {
						continue;
					}
					// Conveyor point nodes are skipped before the IConnectableConveyorNode test,
					// so this loop never returns one.
					if (markup instanceof ConveyorPointNode) {
						continue;
					} else if (markup instanceof CustomStation) {
						CustomStation custom = (CustomStation) markup;
						PrecisionPoint p = CoordinateRounder
								.locationOf(markup);
						// Custom stations are hit only near their polygon border, within the
						// tolerance, with the point list taken relative to the station's location.
						if (Utilities.polygonBorderContains(location,
								EclipseGeometry.proxyToOMPointList((GPointList) custom
										.getPointList()), p, epsilonSquare)) { 
							return custom;
						}
					} else if (markup instanceof IConnectableConveyorNode) {
						getBoundsOf(scratchBounds, markup);
						if (scratchBounds.contains(location)) {
							return (IConnectable) markup;
						}
					} else if (markup instanceof OMConveyor) {
						// Of a conveyor's children only spurs are box-tested here; the conveyor's
						// own centre line is tested at the end of the branch.
						for (OMAbstractGraphicalElement descendant: (Collection<OMAbstractGraphicalElement>) (Collection) ((OMConveyor) markup).getGraphicalChildren()) {
							if (descendant instanceof ConveyorSpur) {
								getBoundsOf(scratchBounds, descendant);
								if (scratchBounds.contains(location)) {
									return (IConnectable) descendant;
								}
							}
						}
					}
				}
				//	return lift if found
				target = findLiftTarget(location, itemsToIgnore, currentAOC);
				if (target != null) {
					return target;
				}
				
				// Last resort: the centre lines of the conveyors on the current level.
				return findFirstHitConnectable(
						ObjModelUtils
								.findDescendants(currentAOC.getCurrentLevel(),
										OMConveyor.class,
										OMConveyorNetwork.class), origin,
						location, epsilonSquare, itemsToIgnore);
			} else if (connectable instanceof EditableRoad) {
				// Road junctions and network ports are box-tested before road centre lines, so a
				// junction over a road takes precedence.
				target = findConnectableAt(ObjModelUtils.findDescendantsOfTypes(
						currentAOC.getCurrentLevel(),
					CollectionUtils.toSet(new Class[] {
		                    RoadJunction.class,                        
		                    NetworkPort.class }),
		                CollectionUtils.toSet(new Class[] { OMNetwork.class, OMConveyorNetwork.class, OMRailyard.class, OMRoadNetwork.class}))
		                	, location, itemsToIgnore);
				if (target != null)
					return target;

				return findFirstHitConnectable(
						ObjModelUtils.findDescendants(currentAOC.getCurrentLevel(),
										OMRoad.class, OMRoadNetwork.class), origin,
						location, epsilonSquare, itemsToIgnore);
			} else if (connectable instanceof EditableRailTrack) {
				// Same order for rail tracks: switches and network ports by box, then track
				// segments.
				target = findConnectableAt(ObjModelUtils.findDescendantsOfTypes(
						currentAOC.getCurrentLevel(),
					CollectionUtils.toSet(new Class[] {
		                    RailroadSwitch.class,                        
		                    NetworkPort.class }),
		            CollectionUtils.toSet(new Class[] { OMNetwork.class, OMConveyorNetwork.class, OMRailyard.class, OMRoadNetwork.class}))
						, location, itemsToIgnore);
				if (target != null)
					return target;

				return findFirstHitConnectable(
						ObjModelUtils.findDescendants(currentAOC.getCurrentLevel(),
								OMRailTrack.class, OMRailyard.class), origin,
						location, epsilonSquare, itemsToIgnore);
			} else if (connectable instanceof EditablePath) {
				
				// Each node kind has its own hit shape: polygon border, rotated rectangle edges,
				// zoom-scaled circle box, or plain box for other connectable nodes.
				for (OMAbstractGraphicalElement o : (List<OMAbstractGraphicalElement>) (List) ObjModelUtils.collectDescendants(
						currentAOC.getCurrentLevel(),
						OMAbstractMarkup.class, OMNetwork.class)) {
					if (itemsToIgnore.contains(o)) {
						continue;
					}	
					
					if (o instanceof PolygonNode) {
						PolygonNode node = (PolygonNode) o;
						PrecisionPoint p = CoordinateRounder.locationOf(o);
						if (Utilities.polygonBorderContains(location,
								EclipseGeometry.proxyToOMPointList(node
										.getPointList()), p, epsilonSquare)) {
							return node;
						}
					} else if (o instanceof RectangleNode) {
						RectangleNode highlightedElement = (RectangleNode) o;
						// The rectangle's position is subtracted from the location: location
						// (130,70) with the rectangle at (100,50) gives pp (30,20) in local
						// coordinates.
						PrecisionDimension dim = new PrecisionDimension(highlightedElement.getX(), highlightedElement.getY());
						dim.negate();
						PrecisionPoint pp = new PrecisionPoint(location);
						pp.translate(dim);
						dim.negate();
					
						double w = highlightedElement.getWidth();
						double h = highlightedElement.getHeight();
						float rotationAngle = highlightedElement.getRotation();
						// Five coordinate pairs close the outline into four edges, rotated about
						// the rectangle's origin; only points near an edge hit, not the interior.
						double[] points = {0, 0, w, 0, w, h, 0, h, 0, 0};
						Utilities.rotatePoints(points, rotationAngle, 0, 0);
						for (int i = 0; i < 4; ++i) {
							if (Utilities.segmentContainsPoint(pp, new PrecisionPoint(points[2 * i], points[2 * i + 1]), new PrecisionPoint(points[2 * i + 2], points[2 * i + 3]), epsilonSquare))
								return highlightedElement;
						}
					} else if (o instanceof PointNode) {
						PointNode node = (PointNode) o;

						// Expects a viewer registered for the current class, since its zoom is
						// read directly.
						double scale = viewers.get(currentAOC).getZoomManager().getZoom();
						final int marker = 4;
						final int defaultDiameter = 10;
						// At zoom 2 the margin is 10 / 2 = 5; a node of radius 1 gives diameter
						// max(2, 4) = 4, so the hit box is 9 by 9 centred on the node.
						double margin = 1 * defaultDiameter / scale;

						double diameter = Math.max(2 * node.getRadius(),
								marker);

						scratchBounds.setPreciseBounds(node.getX() - (diameter + margin)
								/ 2.0, node.getY() - (diameter + margin) / 2.0,
								diameter + margin, diameter + margin);

						if (scratchBounds.contains(location))
							return (IConnectable) o;
					} else if (o instanceof IConnectableNode) {
						getBoundsOf(scratchBounds, o);
						if (scratchBounds.contains(location)) {
							return (IConnectable) o;
						}
					}
				}
				//	return lift if found 
				target = findLiftTarget(location, itemsToIgnore, currentAOC);
				if (target != null) {
					return target;
				}
				
				return findFirstHitConnectable(
						ObjModelUtils.findDescendants(currentAOC.getCurrentLevel(),
								Path.class, OMNetwork.class), origin,
						location, epsilonSquare, itemsToIgnore);
			} else if (connectable instanceof EditableConnector) {
				// A connector first tries the class's own ports, then items of embedded objects,
				// then falls through to the variable searches.
				target = findConnectableAt(currentAOC.getPorts(), location, itemsToIgnore);
				if (target != null) {
					return target;
				}
				
				/* ports and variables of embedded objects */
				GPrecisionPoint opoint = new GPrecisionPoint();
				for (OMEmbeddedObject eo : (List<OMEmbeddedObject>) (List) currentAOC.getEmbeddedObjects()) {
					// Embedded objects whose class reference is unresolved cannot be measured and
					// are skipped.
					if (itemsToIgnore.contains(eo) || !eo.getAocReference().isResolved()) {
						continue;
					}
					OMActiveObjectClass aoc = eo
							.getAocReference().getElement();
					if (aoc.getPorts().size() > 0
							|| aoc.getAuxVariables().size() > 0
							|| aoc.getStockVariables().size() > 0
							|| aoc.getFlows().size() > 0)
						if (ElementLocator.locate(aoc, opoint) != null) {
							// Ports, auxiliary variables, stock variables and flows of the
							// embedded class are tested in that order.
							for (Iterator it = new JointCollection(new Collection[] {
									aoc.getPorts(),
									aoc.getAuxVariables(),
									aoc.getStockVariables(),
									aoc.getFlows() }).iterator(); it.hasNext();) {
								OMAbstractGraphicalElement next = (OMAbstractGraphicalElement) it.next();

								getBoundsOf(scratchBounds, next);

								// Boxes are in the embedded class's coordinates; shifting by the
								// object's position minus opoint maps them into this diagram, e.g.
								// an item at (10,10), object at (200,100) and opoint (0,0) give
								// (210,110).
								scratchBounds.translate(eo.getX() - opoint.x,
										eo.getY() - opoint.y);
								if (scratchBounds.contains(location)) {
									// The item is wrapped so later code knows which embedded
									// object it was reached through.
									return new EmbeddedConnectableReference(
											eo, (IConnectable) next);
								}
							}
						}
				}
			}

			// Fallback order for every kind: auxiliary variables, parameters, plain variables,
			// stock variables, then flows.
			target = findConnectableAt(currentAOC.getAuxVariables(), location, itemsToIgnore);
			if (target != null)
				return target;

			target = findConnectableAt(currentAOC.getParameters(), location, itemsToIgnore);
			if (target != null)
				return target;

			target = findConnectableAt(currentAOC.getPlainVariables(),
					location, itemsToIgnore);
			if (target != null)
				return target;

			target = findConnectableAt(currentAOC.getStockVariables(), location, itemsToIgnore);
			if (target != null)
				return target;

			/* No flow-to-flow connections */
			if (!EditableFlow.class.equals(connectable.getClass())) {
				// Reached only when the dragged editable's class is not exactly EditableFlow; the
				// comparison is by exact class, so a subclass still reaches flows.
				target = findConnectableAt(currentAOC.getFlows(), location, itemsToIgnore);
				if (target != null)
					return target;
			}
		}

		return null;
	}

	/**
	 * Lifts on the current level are searched first, then lifts anywhere in the class.
	 */
	private static IConnectable findLiftTarget(Point location, Set<OMAbstractModelElement> itemsToIgnore,
			OMActiveObjectClass currentAOC) {
		IConnectable target = findConnectableAt(ObjModelUtils.findDescendants(currentAOC.getCurrentLevel(), Lift.class, OMLevel.class)
				, location, itemsToIgnore);
		if (target == null) {
			target = findConnectableAt(ObjModelUtils.findDescendants(currentAOC, Lift.class, OMLevel.class), location, itemsToIgnore);
		}
		return target;
	}
	
	/**
	 * Overwrites result with the element's hit box in its container's coordinates; kinds not
	 * listed get only the location and keep the previous size, so callers reset or reuse the
	 * rectangle knowingly.
	 */
	public static void getBoundsOf(PrecisionRectangle result, OMAbstractGraphicalElement o) {
		result.setPreciseLocation(o.getX(), o.getY());

		if (o instanceof OMPort) {
			final int transparency = 1;
			final int border = 5;
			final int defaultWidth = 8;
			final int defaultHeight = 8;
			// Width and height are max(5, 8) = 8, so a port at (50,50) gets the box (46,46,9,9).
			final int width = Math.max(border, defaultWidth);
			final int height = Math.max(border, defaultHeight);
			result.setPreciseSize(width + transparency, height + transparency);
			result.setPreciseX(result.preciseX() - width / 2);
			result.setPreciseY(result.preciseY() - height / 2);

		} else if (o instanceof OMStockVariable) {
			// Stock variables use their own size, centred on their position.
			result.setPreciseSize(((OMStockVariable) o).getWidth(), ((OMStockVariable) o).getHeight());
			result.setPreciseX(result.preciseX() - result.preciseWidth() / 2);
			result.setPreciseY(result.preciseY() - result.preciseHeight() / 2);
		} else if (o instanceof OMAuxVariable) {
			// A 15 by 15 box shifted by 7 spans x-7 to x+8.
			result.setPreciseSize(15, 15);
			result.setPreciseX(result.preciseX() - 7);
			result.setPreciseY(result.preciseY() - 7);
		} else if (o instanceof OMParameter) {
			result.setPreciseSize(15, 15);
			result.setPreciseX(result.preciseX() - 7);
			result.setPreciseY(result.preciseY() - 7);

		} else if (o instanceof OMPlainVariable) {
			// A 17 by 17 box shifted by 7 spans x-7 to x+10.
			result.setPreciseSize(17, 17);
			result.setPreciseX(result.preciseX() - 7);
			result.setPreciseY(result.preciseY() - 7);
		} else if (o instanceof OMShadow) {
			// A flow's shadow gets a 20 by 20 box around itself; any other shadow takes its
			// parent's box moved by the offset from parent to shadow; a null parent leaves only
			// the location.
			OMAbstractGraphicalElement parent = (OMAbstractGraphicalElement)o.getParent();
			if (parent instanceof OMFlow) {
				result.setPreciseX(result.preciseX() - 10);
				result.setPreciseY(result.preciseY() - 10);
				result.setPreciseSize(20, 20);
			} else if (parent != null) {
				getBoundsOf(result, parent);
				result.setPreciseX(result.preciseX() - parent.getX() + o.getX());
				result.setPreciseY(result.preciseY() - parent.getY() + o.getY());
			}			
		} else if (o instanceof OMFlow) {
			OMFlow flow = (OMFlow) o;
			// The valve point is relative to the flow, so the flow's position is added before
			// centring a 20 by 20 box on it.
			GPointList points = (GPointList) flow.getPointList();
			GPoint p = points.getPoint(flow.getValveIndex());
			p.translate(flow.getX(), flow.getY());
			result.setPreciseX(p.preciseX() - 10);
			result.setPreciseY(p.preciseY() - 10);
			result.setPreciseSize(20, 20);
		} else if (o instanceof RectangleNode) {
			RectangleNode node = (RectangleNode) o;
			// With a zero border the box is exactly the node's unrotated rectangle.
			double bottomWidth = 0;

			result.setPreciseBounds(node.getX()
					- bottomWidth / 2, node.getY() - bottomWidth
					/ 2, node.getWidth() + bottomWidth, node.getHeight()
					+ bottomWidth);
		} else if (o instanceof PointNode) {
			double bottomWidth = 10;
			PointNode node = (PointNode) o;
			result.setPreciseBounds(node.getX() - bottomWidth / 2,
					node.getY() - bottomWidth / 2, bottomWidth, bottomWidth);
		} else if (o instanceof PolygonNode) {
			double bottomWidth = 10;
			result.setPreciseBounds(o.getX() - bottomWidth / 2,
					o.getY() - bottomWidth / 2, bottomWidth, bottomWidth);
		} else if (o instanceof Path
				|| o instanceof OMConveyor
				|| o instanceof OMConnector
				|| o instanceof OMRoad
				|| o instanceof OMGISRegion
				|| o instanceof GISPoint) {
			// These kinds take the bounds of their figure in a registered viewer; without one,
			// only the location is set.
			getFigureBounds(result, o);
		} else if (o instanceof RailroadSwitch) {
			double bottomWidth = 10;
			RailroadSwitch sw = (RailroadSwitch) o;
			result.setPreciseBounds(sw.getX() - bottomWidth / 2,
					sw.getY() - bottomWidth / 2, bottomWidth, bottomWidth);
		} else if (o instanceof RoadJunction) {
			// Without a figure a junction gets a 40 by 40 box centred on it; the box then grows by
			// the lane width inside a road network, else by 11.
			if (getFigureBounds(result, o) == null) {
				result.setLocation(CoordinateRounder.locationOf(o));
				int defaultWidth = 40;
				int defaultHeight = 40;
				result.translate(-defaultWidth / 2, -defaultHeight / 2);
				result.setSize(defaultWidth, defaultHeight);
			}
			double tolerance = 11;
			if (RoadUtilities.getNetwork(o) != null) {
				tolerance = RoadUtilities.getLaneWidth(o);

			}
			result.expand(tolerance, tolerance);
		} else if (o instanceof AbstractConveyorNode) {
			// Conveyor nodes fall back to a 25 by 25 centred box and always grow by 3.
			if (getFigureBounds(result, o) == null) {
				result.setLocation(CoordinateRounder.locationOf(o));
				int defaultWidth = 25;
				int defaultHeight = 25;
				result.translate(-defaultWidth / 2, -defaultHeight / 2);
				result.setSize(defaultWidth, defaultHeight);
			}
			double tolerance = 3;
			result.expand(tolerance, tolerance);
		} else if (o instanceof NetworkPort) {
			// Network ports always use a 10 by 10 box centred on their rounded location.
			result.setLocation(CoordinateRounder.locationOf(o));
			int defaultWidth = 10;
			int defaultHeight = 10;
			result.translate(-defaultWidth / 2, -defaultHeight / 2);
			result.setSize(defaultWidth, defaultHeight);
		} else if (o instanceof Lift) {
			// Without a figure the lift box starts at its location and spans width and depth
			// converted to pixels; it then grows by 3.
			if (getFigureBounds(result, o) == null) {
				Lift lift = (Lift) o;
				result.setLocation(CoordinateRounder.locationOf(o));
				double h = ScaleUtilities.toPixels(lift, lift.getDepth());
				result.setPreciseSize(ScaleUtilities.toPixels(lift, lift.getWidth()), h);
			} 
			result.expand(3, 3);
		}
	}

	/**
	 * 
	 * @param o1
	 *            - "absolute" source
	 * @param o2 - "absolute" target
	 * @param connection
	 */
	public static boolean validateConnection(IConnectable o1, IConnectable o2, IConnection connection) { 

		
		// Connector rules: never to itself; a loose end is allowed; at least one end must belong
		// to an embedded object; two ports always connect; otherwise exactly one end must be an
		// external formula variable.
		if (connection instanceof OMConnector) {
			if (o1 == connection || o2 == connection) {
				return false;
			}

			if (o2 == null || o1 == null) {
				return true;
			}
			
			// Here o1 is the source and o2 the target, unwrapped below so the type tests see the
			// actual items.
			boolean connectingWithOtherObject = o1 instanceof EmbeddedConnectableReference;
			boolean connectingWithThisObject = o2 instanceof EmbeddedConnectableReference;
			if (!connectingWithOtherObject && !connectingWithThisObject) {
				return false;
			}
			
			boolean connectingWithSameEmbeddedObject = false;
			
			if (connectingWithOtherObject && connectingWithThisObject) {
				connectingWithSameEmbeddedObject = ((EmbeddedConnectableReference) o1).getEmbeddedObject() == 
						((EmbeddedConnectableReference) o2).getEmbeddedObject();
			}
			
			if (connectingWithOtherObject) {
				o1 = ((EmbeddedConnectableReference) o1).getItem();
			}
			
			if (connectingWithThisObject) {
				o2 = ((EmbeddedConnectableReference) o2).getItem();
			}
			
			boolean connectingWithThisPort = o2 instanceof OMPort;
			boolean connectingWithOtherPort = o1 instanceof OMPort;
			
			// Both ends reaching the same item through the same embedded object are rejected.
			if (connectingWithSameEmbeddedObject && o2 == o1) {
				return false;
			}

			if (connectingWithThisPort && connectingWithOtherPort) {
				return true;
			}
			
			boolean x1 = o1 instanceof AbstractFormulaVariable &&
					((AbstractFormulaVariable) o1).isExternal();
			
			boolean x2 = o2 instanceof AbstractFormulaVariable &&
					((AbstractFormulaVariable) o2).isExternal();
			
			/* exactly one side must be an external variable */
			return x1 ^ x2;
		} else {
			// For links and flows a shadow stands for its parent: dynamic-ness and identity (a1,
			// a2) come from the shadowed element.
			boolean o1IsDynamic = o1 instanceof OMDynamicVariable;
			
			boolean o1IsShadow = o1 instanceof OMShadow;
			if (o1IsShadow) {
				o1IsDynamic |= ((OMShadow) o1).getParent() instanceof OMDynamicVariable; 
			}
			
			OMAbstractModelElement a1 = o1IsShadow ? ((OMShadow) o1).getParent() : (OMAbstractModelElement) o1;
			
			boolean o2IsDynamic = o2 instanceof OMDynamicVariable;
			
			boolean o2IsShadow = o2 instanceof OMShadow;
			
			if (o2IsShadow) {
				o2IsDynamic |= ((OMShadow) o2).getParent() instanceof OMDynamicVariable;
			}
			
			OMAbstractModelElement a2 = o2IsShadow ? ((OMShadow) o2).getParent() : (OMAbstractModelElement) o2;
			
			if (connection instanceof Link) {
				// Since && binds tighter than ||, a link fails if a present source is neither
				// dynamic nor a parameter nor a plain variable, if a present target is not
				// dynamic, or if both ends are the same element.
				if (o1 != null && !o1IsDynamic && !(o1 instanceof OMParameter) && !(o1 instanceof OMPlainVariable) || 
						(o2 != null && !o2IsDynamic) || (a1 == a2 && o2 != null && o1 != null)) {
					return false;
				}
				return true;
			} else if (connection instanceof OMFlow) {
				// A flow needs a stock variable at each present end, and the target must differ
				// from the source.
				if (o1 != null && !(a1 instanceof OMStockVariable) || 
						(o2 != null && (!(a2 instanceof OMStockVariable) || a1 == a2))) {
					return false;
				}
				return true;
			}
		}
		
		// Other connection kinds are never valid.
		return false;
	}

	/**
	 * Works on a copy of the point list and stores it back once; ends are moved to absolute
	 * coordinates, snapped, then returned to the connector's relative frame. With the connector at
	 * (100,50) and first point (0,0), a snap to (130,60) stores (30,10).
	 */
	public static void updatePoints(OMConnector edge) {
		if (edge.getSource() == null && edge.getTarget() == null) {
			return;
		}

		// A null source or target leaves that end untouched; both null returns at once.
		GPointList points = (GPointList) edge.getPointList().getCopy();

		if (edge.getSource() != null) {
			GPoint first = (GPoint) points.getFirstPoint();

			first.translate(edge.getX(), edge.getY());
			findConnectablePoint(edge.getSource(), first);
			first.translate(-edge.getX(), -edge.getY());

			points.setPoint(first, 0);
		}

		if (edge.getTarget() != null) {
			GPoint last = points.getLastPoint();

			last.translate(edge.getX(), edge.getY());
			findConnectablePoint(edge.getTarget(), last);
			last.translate(-edge.getX(), -edge.getY());

			points.setPoint(last, points.size() - 1);
		}

		edge.setPointList(points);
	}

	/**
	 * Same end-point snapping as the connector overload, applied to a flow's point list.
	 */
	public static void updatePoints(OMFlow edge) {
		if (edge.getSource() == null && edge.getTarget() == null) {
			return;
		}

		GPointList points = (GPointList) edge.getPointList().getCopy();

		if (edge.getSource() != null) {
			GPoint first = (GPoint) points.getFirstPoint();

			first.translate(edge.getX(), edge.getY());
			findConnectablePoint(edge.getSource(), first);
			first.translate(-edge.getX(), -edge.getY());

			points.setPoint(first, 0);
		}

		if (edge.getTarget() != null) {
			GPoint last = points.getLastPoint();

			last.translate(edge.getX(), edge.getY());
			findConnectablePoint(edge.getTarget(), last);
			last.translate(-edge.getX(), -edge.getY());

			points.setPoint(last, points.size() - 1);
		}

		edge.setPointList(points);
	}

	/**
	 * A link is stored as a start (x, y) plus a direction vector, so only those fields change,
	 * never a point list.
	 */
	public static void updatePoints(Link edge) {
		if (edge.getSource() == null && edge.getTarget() == null) {
			return;
		}

		if (edge.getSource() != null) {
			// The source is snapped first so that the target end below is computed from the
			// updated start.
			GPoint first = new GPrecisionPoint(edge.getX(), edge.getY());

			findConnectablePoint(edge.getSource(), first);
			edge.setX(first.x);
			edge.setY(first.y);
		}

		if (edge.getTarget() != null) {
			// Start (0,0) with direction (100,0): the source snaps to (10,5), the end becomes
			// (110,5), it snaps to say (120,5), and the direction becomes (110,0).
			GPoint  last = new GPrecisionPoint(edge.getX() + edge.getDirection().x, edge.getY() + edge.getDirection().y);
			
			findConnectablePoint(edge.getTarget(), last);
			last.translate(-edge.getX(), -edge.getY());

			edge.setDirection(last);
		}

		
	}

	/**
	 * A second viewer for the same container replaces the first in the map.
	 */
	public static void registerViewer(FigureCanvasViewer viewer) {
		OMAbstractContainerElement container = viewer.getContainerElement();
		viewers.put(container, viewer);
	}
	
	public static void unregisterViewer(FigureCanvasViewer viewer) {
		OMAbstractContainerElement container = viewer.getContainerElement();
		viewers.remove(container);
	}

	/**
	 * Returns result filled with the figure's bounds, or null, leaving result unchanged, when
	 * there is no viewer or no figure for the element.
	 */
	private static PrecisionRectangle getFigureBounds(PrecisionRectangle result, OMAbstractGraphicalElement o) {
		FigureCanvasViewer viewer = getViewer(o);
		if (viewer != null) {
			AbstractFigure f = viewer.getFigureManager().getFigureByModelElement(o);
			if (f != null) {
				result.setBounds(f.getBounds());
				return result;
			}
		}
		return null;
	}

	/**
	 * @param o
	 * @return the viewer registered for the container of the element, or null.
	 */
	public static FigureCanvasViewer getViewer(OMAbstractModelElement o) {
		// Looked up by the element's owning container, the same key registerViewer stores.
		OMAbstractContainerElement container = ObjModelUtils.getOwningContainer(o);
		return container != null ? viewers.get(container) : null;
	}

	/**
	 * @return the distance from the element's position to its outline in the direction of the
	 *         angle (degrees, y downward): the round icons of auxiliary variables and parameters
	 *         are circles of half their box, other elements their boxes of {@link #getBoundsOf}
	 */
	public static double getDistanceToBounds(IConnectable element, float angle) {
		OMAbstractGraphicalElement o = (OMAbstractGraphicalElement) element;
		PrecisionRectangle box = new PrecisionRectangle();
		getBoundsOf(box, o);
		if (o instanceof OMAuxVariable || o instanceof OMParameter) {
			return box.preciseWidth() / 2;
		}
		// Casts a ray from the element's position and keeps the nearest crossing with a box side
		// it heads toward. A stock variable of 40 by 20 at (100,100) has box (80,90,40,20); at 90
		// degrees dx is a tiny positive number giving a huge candidate, and dy = 1 gives 10, which
		// wins.
		double dx = Math.cos(Math.toRadians(angle));
		double dy = Math.sin(Math.toRadians(angle));
		double distance = Double.MAX_VALUE;
		if (dx > 0) distance = Math.min(distance, (box.preciseX() + box.preciseWidth() - o.getX()) / dx);
		if (dx < 0) distance = Math.min(distance, (box.preciseX() - o.getX()) / dx);
		if (dy > 0) distance = Math.min(distance, (box.preciseY() + box.preciseHeight() - o.getY()) / dy);
		if (dy < 0) distance = Math.min(distance, (box.preciseY() - o.getY()) / dy);
		// A candidate turns negative when the position lies outside its box; it is clamped to 0.
		return distance == Double.MAX_VALUE ? 0 : Math.max(0, distance);
	}

	/**
	 * For a curved connection: follows the arc around (cx, cy) through the element's position, in
	 * the direction the sign of the height gives, to where it leaves the element's outline.
	 *
	 * @return the chord from the element's position to that point, 0 if the arc never leaves it
	 */
	public static double getCurvedDistanceToBounds(IConnectable element, double cx, double cy, double height) {
		OMAbstractGraphicalElement o = (OMAbstractGraphicalElement) element;
		PrecisionRectangle box = new PrecisionRectangle();
		getBoundsOf(box, o);
		boolean round = o instanceof OMAuxVariable || o instanceof OMParameter;
		// The arc radius is the distance from the centre to the element; the box diagonal bounds
		// how far the walk goes.
		double radius = Math.hypot(o.getX() - cx, o.getY() - cy);
		double reach = Math.hypot(box.preciseWidth(), box.preciseHeight());
		if (radius == 0 || reach == 0) {
			return 0;
		}
		double start = Math.atan2(o.getY() - cy, o.getX() - cx);
		// Negative height walks clockwise in angle, anything else counterclockwise.
		double direction = height < 0 ? -1 : 1;
		// Steps of half a pixel of arc, up to the box's diagonal.
		for (double arc = 0.5; arc <= reach; arc += 0.5) {
			// Arc length over radius is the angle step: radius 100 and arc 0.5 give 0.005 radians.
			double a = start + direction * arc / radius;
			double x = cx + radius * Math.cos(a);
			double y = cy + radius * Math.sin(a);
			// Round icons test against a circle of half the box width; others test against the
			// box.
			boolean inside = round ? Math.hypot(x - o.getX(), y - o.getY()) <= box.preciseWidth() / 2
					: x >= box.preciseX() && x <= box.preciseX() + box.preciseWidth() && y >= box.preciseY()
							&& y <= box.preciseY() + box.preciseHeight();
			if (!inside) {
				return Math.hypot(x - o.getX(), y - o.getY());
			}
		}
		return 0;
	}

	/**
	 * @param o
	 * @return connection tolerance for the current zoom of the element's viewer
	 */
	public static double getTolerance(OMAbstractModelElement o) {
		FigureCanvasViewer viewer = getViewer(o);
		if (viewer == null) {
			return CONNECTION_TOLERANCE;
		} else {
			// Zoom 1 gives 6 + 1 = 7; zoom 0.5 gives 13, so the tolerance stays roughly constant
			// on screen.
			double tolerance = 6;
			double defaultTolerance = 1;
			double scale = viewer.getZoomManager().getZoom();
			return tolerance / scale + defaultTolerance;
		}
	}

	/**
	 * Converts the mouse point to map-relative coordinates, then tests a GIS point or region; out
	 * receives latitude in x and longitude in y.
	 */
	public static IConnectable finConnectablePoint(OMGISMap map, Projection proj, OMAbstractModelElement mouseLover, Point point, PrecisionPoint out, double errorRange) {
		PrecisionPoint temp = new PrecisionPoint(point);
		Utilities.convertToRelative(temp, map);
		if (mouseLover instanceof GISPoint) {
			GISPoint n = (GISPoint) mouseLover;
			out.setPreciseLocation(n.getLatitude(), n.getLongitude());
			// A negative errorRange accepts the GIS point unconditionally; otherwise the projected
			// point must lie within errorRange plus the point's radius.
			if (errorRange >= 0) {		
					PrecisionPoint tempRelLatlon = EclipseGeometry.fromPoint(n.getLatitude(), n.getLongitude());
					Utilities.convertToXY(tempRelLatlon, proj);
					if (tempRelLatlon.getDistance(temp) <= errorRange + n.getRadius()) {
					return (IConnectable) mouseLover;
				}
			} else {
				return (IConnectable) mouseLover;
			}
		} else if (mouseLover instanceof OMGISRegion) {
			OMGISRegion region = (OMGISRegion) mouseLover;
			GPrecisionPointList points = (GPrecisionPointList) region.getPointList();
			GPointList result = GISUtils.getSimplifiedPointList(map, points, null);
			// Regions are tested on their simplified point list; a hit returns the region, with
			// out set by projectOnGisRegion.
			return projectOnGisRegion(proj, result, temp, out, errorRange) ? region : null;
		}
		return null;
	}


	
	public static boolean projectOnGisRegion(Projection proj, GPointList points, PrecisionPoint temp, PrecisionPoint out, double errorRange) {
		PrecisionPoint s = new PrecisionPoint();
		PrecisionPoint e = new PrecisionPoint();
		PrecisionPoint result = new PrecisionPoint();
		GPrecisionPoint scrap = new GPrecisionPoint();

		PrecisionPoint closest = new PrecisionPoint(Integer.MAX_VALUE, Integer.MAX_VALUE);
		boolean out2 = false;
		int size = points.size();
		// The modulo index closes the outline with an edge from the last point back to the first;
		// an empty list skips the loop and returns false.
		for (int i = 0; i < size; ++i) {
			EclipseGeometry.getPoint(s, scrap, points, i);
			EclipseGeometry.getPoint(e, scrap, points, (i + 1) % size);
			
			Utilities.convertToXY(s, proj);
			Utilities.convertToXY(e, proj);
			// Zero-length edges are skipped since they have no direction to project onto.
			if (!CoordinateRounder.isDegenerate(s.getDistance(e))) {
				// A negative errorRange keeps the nearest projection over all edges; otherwise the
				// first edge within errorRange wins and the loop stops.
				if (errorRange < 0) {
					CoordinateRounder.projectOntoSegment(temp, result, s, e);
				
					if (temp.getDistance(result) <= temp.getDistance(closest)) {
						closest.setLocation(result);
					}
					out2 = true;
				} else if (Utilities.segmentContainsPoint(temp, s, e, errorRange)) {
					CoordinateRounder.projectOntoSegment(temp, closest, s, e);				
					out2 = true;
					break;					
				}
			}
		}
		
		//	return value back to latlon
		out.setLocation(closest);
		// The chosen point is converted back from projected x/y to latitude and longitude.
		Utilities.convertToLatLon(out, proj);
		return out2;
	}
	
	/**
	 * Shared scratch point for the Point overload of findConnectablePoint.
	 */
	private static GPoint scratchPoint = new GPrecisionPoint();

	/**
	 * Moves the point, in the coordinates of the connection's container, to where a connection
	 * ends on the connectable: the nearest point of a segment model's centre line, else the
	 * connectable's position (the centre of a variable, the point of a port or node); an item of
	 * an embedded object lies where the object shows it, as findConnectableTarget hits it. Other
	 * connectables leave it unchanged.
	 */
	public static void findConnectablePoint(IConnectable connectable, GPoint absPoint) {
		// Graphical elements are handled by ConnectablePointFinder, which moves absPoint in place.
		if (connectable instanceof OMAbstractGraphicalElement) {
			ConnectablePointFinder.findConnectablePoint((OMAbstractGraphicalElement) connectable, absPoint);
		} else if (connectable instanceof EmbeddedConnectableReference<?> reference && reference.isResolved()) {
			OMEmbeddedObject object = reference.getEmbeddedObject();
			// The item's point is found in its class's coordinates, then shifted by the object's
			// position minus the class's content offset into this diagram.
			GPoint origin = ElementLocator.getContentOffset(object.getAocReference().getElement(), null);
			findConnectablePoint(reference.getItem(), absPoint);
			absPoint.setLocation(absPoint.preciseX() + object.getX() - origin.preciseX(), absPoint.preciseY() + object.getY() - origin.preciseY());
		}
	}
	
	public static void findConnectablePoint(IConnectable connectable,
			Point absPoint) {
		// Copies the point into the shared scratch point, snaps it and copies the result back.
		EclipseGeometry.setLocation(scratchPoint, absPoint);
		findConnectablePoint(connectable, scratchPoint);
		EclipseGeometry.setLocation(absPoint, scratchPoint);
	}

	
}
