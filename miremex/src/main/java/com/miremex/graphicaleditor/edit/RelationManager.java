/*
 * Keeps dependent model elements in step with the elements they are attached to while those
 * elements change. Callers register pairs with addRelation and earlier states with addOrigin. The
 * single shared instance listens to each watched element, and propertyChange sends every matching
 * event to update routines chosen by element type. These routines move path, road, conveyor,
 * transition and GIS route endpoints, and shift stop lines, attractors, slopes and initial state
 * pointers. All state is static and shared by every caller, so removeRelations must run before a
 * new set of relations is registered.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.material.EditableConveyor;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.graphicaleditor.helpers.PathHelper;
import com.miremex.graphicaleditor.helpers.StateChartHelper;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.geometry.GDimension;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.GPrecisionDimension;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.GPrecisionRectangle;
import com.miremex.objectmodel.elements.geometry.GVector;
import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.IMovable;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.connections.Link;
import com.miremex.objectmodel.elements.graphical.connections.OMConnector;
import com.miremex.objectmodel.elements.graphical.connections.OMFlow;
import com.miremex.objectmodel.elements.graphical.markup.AbstractPolygonMarkup;
import com.miremex.objectmodel.elements.graphical.markup.AbstractRectangleMarkup;
import com.miremex.objectmodel.elements.graphical.markup.OMAttractor;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.RectangleNode;
import com.miremex.objectmodel.elements.graphical.markup.Slope;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISPoint;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISRoute;
import com.miremex.objectmodel.elements.graphical.markup.gis.OMGISRegion;
import com.miremex.objectmodel.elements.graphical.markup.material.AbstractConveyorNode;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSpur;
import com.miremex.objectmodel.elements.graphical.markup.material.Lift;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.TransferTable;
import com.miremex.objectmodel.elements.graphical.markup.material.TurnStation;
import com.miremex.objectmodel.elements.graphical.markup.material.Turntable;
import com.miremex.objectmodel.elements.graphical.markup.railroad.OMRailStopline;
import com.miremex.objectmodel.elements.graphical.markup.railroad.OMRailTrack;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailTrack;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoad;
import com.miremex.objectmodel.elements.graphical.statechart.OMAbstractStateChartElement;
import com.miremex.objectmodel.elements.graphical.statechart.OMBaseState;
import com.miremex.objectmodel.elements.graphical.statechart.OMInitialStatePointer;
import com.miremex.objectmodel.elements.graphical.statechart.OMState;
import com.miremex.objectmodel.elements.graphical.statechart.OMTransition;
import com.miremex.objectmodel.elements.util.MaterialUtilities;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.LiftConnectionHelper;
import com.miremex.ui.PointDistanceUtilities;
import com.miremex.ui.RoadSegment;
import com.miremex.ui.RoadSegmentUtilities;
import com.miremex.util.EclipseGeometry;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.draw2d.geometry.PrecisionPoint;

@SuppressWarnings("javadoc")
public class RelationManager implements PropertyChangeListener {
	
	/**
	 * Sole listener object; it is also the enclosing instance needed to create the inner Relation
	 * objects.
	 */
	private static RelationManager instance = new RelationManager();
	/**
	 * Maps a live element to an element that the handlers read as its earlier state (old region,
	 * old route, old track, old lift). A missing entry makes the handlers that check types return
	 * early.
	 */
	private static Map<OMAbstractModelElement, OMAbstractModelElement> origins = new HashMap<>();
	/**
	 * One entry per addRelation call, including duplicates; a watched element may appear in many
	 * entries, and each entry is processed for every event from it.
	 */
	private static List<Relation> relations = new ArrayList<>();
	/**
	 * Guarantees the listener is attached at most once per watched element, so one change produces
	 * one propertyChange call.
	 */
	private static Set<OMAbstractModelElement> listenedElements = new HashSet<>();
	/**
	 * Scratch buffers shared by all handlers to avoid allocating per event; their contents only
	 * mean something within the handler call that last wrote them.
	 */
	private static GPrecisionPoint startPoint = new GPrecisionPoint();
	private static GPrecisionPoint endPoint = new GPrecisionPoint();
	private static PrecisionPoint scratchPoint = EclipseGeometry.newEPrecisionPoint();
	private static PrecisionPoint probePoint = EclipseGeometry.newEPrecisionPoint();
	private static GPrecisionPoint tmpPoint = new GPrecisionPoint();
	
	/**
	 * Immutable pair: events from the watched element cause the related element to be updated.
	 */
	private class Relation {
		private OMAbstractModelElement watched;
		private OMAbstractModelElement related;

		Relation(OMAbstractModelElement watched, OMAbstractModelElement related) {
			this.watched = watched;
			this.related = related;
		}

		public OMAbstractModelElement getRelated() {
			return related;
		}

		public OMAbstractModelElement getWatched() {
			return watched;
		}
	}

	/**
	 * Private so that the static instance is the only listener.
	 */
	private RelationManager() {
		
	}
	
	/**
	 * A second call with the same watched element replaces the earlier origin.
	 */
	public static void addOrigin(OMAbstractModelElement watched, OMAbstractModelElement origin) {		
		origins.put(watched, origin);
	}
	
	/**
	 * Attaches the listener only on the first relation for a watched element; the pair is appended
	 * even if the same pair is already present, so a duplicate runs its handlers twice per event.
	 */
	public static void addRelation(OMAbstractModelElement watched, OMAbstractModelElement related) {
		if (!listenedElements.contains(watched)) {
			ModelUtilities.addPropertyChangeListener(watched, instance);
			listenedElements.add(watched);
		}
		relations.add(instance.new Relation(watched, related));
	}
	
	/**
	 * Detaches the listener from every watched element before clearing, so no later event from
	 * those elements reaches this manager.
	 */
	public static void removeRelations() {
		for(OMAbstractModelElement e : listenedElements) {
			ModelUtilities.removePropertyChangeListener(e, instance);
		}
		
		listenedElements.clear();
		relations.clear();
		origins.clear();
	}
	
	/**
	 * Scans every relation linearly and compares the watched element to the event source. The type
	 * checks are independent, so several handlers can run for one relation, in the order written.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		
		for (Relation r : relations) {
			OMAbstractModelElement watched = r.getWatched();
			
			if (watched.equals(evt.getSource())) {
				OMAbstractModelElement related = r.getRelated();
				
				if (related instanceof OMRailStopline) { updateStopline(watched, related, evt); };
				// Endpoint following only applies when the watched element can be connected to;
				// the related path, road or conveyor is treated as the connection.
				if ((related instanceof Path || related instanceof OMRoad || related instanceof OMConveyor) && watched instanceof IConnectable) {
					updateConnection(watched, related, evt);	
				}
				// Connectors, flows and links are recomputed on any property of the watched
				// element, not just position changes.
				if (related instanceof OMConnector) { updateConnector(related);   }
				if (related instanceof OMFlow)      { updateFlow     (related);   }
				if (related instanceof Link)        { updateLink     (related);   }
				
				// Chosen by the type of the watched element rather than the related one, unlike
				// the other handlers.
				if(watched instanceof OMAbstractStateChartElement) { updateStateChart(watched, related, evt); }
				if(related instanceof OMAttractor) { updateAttractor(watched, related, evt); }
				if(related instanceof Slope)       { updateSlope(watched, related,  evt); } 
				if(related instanceof GISRoute)   { updateGisRoute(watched, related, evt); }
			}
		}
	}

	private void updateGisRoute(OMAbstractModelElement watched, OMAbstractModelElement related, PropertyChangeEvent e) {
		GISRoute route = (GISRoute) related;
		
		// The route is given a new copied list rather than being changed in place. The point's
		// latitude becomes the x value and its longitude the y value.
		if(watched instanceof GISPoint) {
			GISPoint point = (GISPoint) watched;
			OMPointList pl = route.getPointList().getCopy();
			// The route's first point is replaced when the watched point is its source, otherwise
			// its last point.
			pl.setPoint(new GPrecisionPoint(point.getLatitude(), point.getLongitude()), watched == route.getSource()? 0 : pl.size() - 1);
			route.setPointList(pl);
		}
		
		// Moves the route end by the region's displacement, measured as the shift of the region's
		// first point between its origin and its live state. It starts from the origin route's
		// point, so repeated events do not add up. Example: first point (10,10) to (13,8) gives
		// (3,-2), so an origin endpoint (50,40) becomes (53,38).
		if(watched instanceof OMGISRegion) {
			OMGISRegion oldRegion = (OMGISRegion) origins.get(watched);
			GISRoute oldRoute = (GISRoute) origins.get(related);
			OMPointList newPl = ((OMGISRegion) watched).getPointList();
			OMPointList oldPl = oldRegion.getPointList();
			
			OMPoint newFirstPoint = newPl.getFirstPoint();
			OMPoint oldFirstPoint = oldPl.getFirstPoint();
			
			double deltaX = newFirstPoint.preciseX() - oldFirstPoint.preciseX();
			double deltaY = newFirstPoint.preciseY() - oldFirstPoint.preciseY();
			
			GPrecisionPoint p = new GPrecisionPoint();
			
			OMPointList pl = route.getPointList().getCopy();
			int i = watched == route.getSource()? 0 : pl.size() - 1 ;
			oldRoute.getPointList().get(p, i);
			
			p.translate(deltaX, deltaY);
			pl.setPoint(p, i);
			route.setPointList(pl);
		}
	}

	/**
	 * Runs only for point list changes on a rail track, and only when both the track and the stop
	 * line have origins of the right types.
	 */
	private void updateStopline(OMAbstractModelElement watched, OMAbstractModelElement related, PropertyChangeEvent evt) {
		if (watched instanceof OMRailTrack &&
			"pointlist changed".equals(evt.getPropertyName())) {
			
			if (!(origins.get(watched) instanceof OMRailTrack) ||
				!(origins.get(related) instanceof OMRailStopline)) { return; }
			
			OMRailStopline watchedStopline = (OMRailStopline) related;
			OMRailStopline localStopline = (OMRailStopline) origins.get(watchedStopline);

			List newSegments = ((RailTrack) watched).getSegments();
			List oldSegments = ((RailTrack)origins.get(watched)).getSegments();
			
			double length = 0;
			RoadSegment translatedSegment = null;
			int segmentIndex = -1;
			double remain = 0;
			// Finds the segment of the old track that holds the stop line offset and the distance
			// into it. Example: lengths 100 and 50 with offset 120 give index 1 and remain 20. An
			// offset of exactly 100 lands at the start of segment 1. An offset at or past the
			// total length leaves translatedSegment null, so nothing changes.
			for (int i = 0; i < oldSegments.size(); i++) {
				RoadSegment seg = (RoadSegment) oldSegments.get(i);
				if (length + seg.getLength() > localStopline.getOffset()) {
					translatedSegment = seg;
					segmentIndex = i;
					remain = localStopline.getOffset() - length;
					break;
				}
				length += seg.getLength();
			}
			
			// The new offset is the sum of the new lengths before that segment, plus the old
			// distance into it capped at the new segment length. Example: new lengths 80 and 10
			// give 80 + min(10, 20) = 90.
			if (newSegments.size() == oldSegments.size()) {
				if (translatedSegment != null) {
					double updatedOffset = 0;
					for (int i = 0; i < segmentIndex; i++) {
						updatedOffset += ((RoadSegment) newSegments.get(i)).getLength();
					}
					updatedOffset += Math.min(((RoadSegment) newSegments.get(segmentIndex)).getLength(), remain);
					updatedOffset = Utilities.getRounded(updatedOffset);
					watchedStopline.setOffset(updatedOffset);
				}
			} else {
				int newSegmentsCount = newSegments.size();
				int oldSegmentsCount = oldSegments.size();
			}
		}
	}
	
	/**
	 * Point recomputation is delegated entirely to ConnectionHelper; the same applies to flows and
	 * links below.
	 */
	private void updateConnector(OMAbstractModelElement origin) {
		OMConnector c = (OMConnector) origin;
		ConnectionHelper.updatePoints(c);
	}
	
	private void updateFlow(OMAbstractModelElement origin) {
		OMFlow flow = (OMFlow) origin;
		ConnectionHelper.updatePoints(flow);
	}
	
	private void updateLink(OMAbstractModelElement origin) {
		Link l = (Link) origin;
		ConnectionHelper.updatePoints(l);
	}

	/**
	 * Only polygon point list changes with an unchanged point count can move the slope.
	 */
	private void updateSlope(OMAbstractModelElement watched, OMAbstractModelElement related, PropertyChangeEvent e) {		
		if(!(watched instanceof AbstractPolygonMarkup)) return;
		if(!"pointlist changed".equals(e.getPropertyName())) return;
		
		Slope s = (Slope) related;
		GPointList  oldPl = (GPointList) e.getOldValue();
		GPointList  newPl = (GPointList) e.getNewValue();
		
		if(oldPl.size() != newPl.size()) {
			return;
		}
		
		// Points are compared from index 1 on. If any of them moved less than 0.01, the change is
		// treated as reshaping rather than moving the polygon, and the slope stays put.
		boolean pointListChanged = true;
		GPrecisionPoint p1 = new GPrecisionPoint();
		GPrecisionPoint p2 = new GPrecisionPoint();
		for (int i = 1; i < oldPl.size(); i++) {
			oldPl.getPoint(p1, i);
			newPl.getPoint(p2, i);
			
			if(p1.getDistance(p2) < 0.01) {
				pointListChanged = false;
				break;
			}
		}
		
		// When every compared point moved, the slope's x and y are adjusted by the x and y
		// difference between point 1's old and new positions, then rounded.
		if(pointListChanged && oldPl.size() > 0) {
			oldPl.getPoint(p1, 1);
			newPl.getPoint(p2, 1);
			
			GDimension d = p1.getDifference(p2);
			double oldSlopeX = s.getX();
			double oldSlopeY = s.getY();
			
			double newSlopeX = oldSlopeX - d.preciseWidth();
			double newSlopeY = oldSlopeY - d.preciseHeight();
			
			newSlopeX = Utilities.getRounded(newSlopeX);
			newSlopeY = Utilities.getRounded(newSlopeY);
			
			s.setX(newSlopeX);
			s.setY(newSlopeY);
		}
	}

	private void updateAttractor(OMAbstractModelElement watched, OMAbstractModelElement related, PropertyChangeEvent e) {
		OMAttractor a = (OMAttractor) related;
		
		boolean rotationChanged = "Rotation".equals(e.getPropertyName());
		// Only while the live rectangle's width or height differs from its origin, that is, during
		// a resize.
		if(watched instanceof AbstractRectangleMarkup && origins.get(watched) instanceof AbstractRectangleMarkup) {
			AbstractRectangleMarkup origin = (AbstractRectangleMarkup) origins.get(watched);
			AbstractRectangleMarkup w = (AbstractRectangleMarkup) watched;
			
			if (w.getWidth() != origin.getWidth() || w.getHeight() != origin.getHeight()) {
				boolean xChanged = "x".equals(e.getPropertyName());
				boolean yChanged = "y".equals(e.getPropertyName());
				// Subtracting the change keeps the sum of the rectangle x and the attractor x
				// constant. Example: rectangle x goes from 100 to 90, so the attractor x goes from
				// 20 to 30. The y axis is handled the same way.
				if (xChanged) {
					double delta = ((double)e.getNewValue()) - ((double)e.getOldValue());
					a.setX(Utilities.getRounded(a.getX() - delta));
				}
				if (yChanged) {
					double delta = ((double)e.getNewValue()) - ((double)e.getOldValue());
					a.setY(Utilities.getRounded(a.getY() - delta));
				}
			}	
		}
		
		// The event values are cast to float, so the Rotation property is expected to carry Float
		// values. The attractor's own rotation receives the same delta.
		if (rotationChanged) {
			float delta = (float) e.getNewValue() - (float) e.getOldValue();
			
			a.setRotation(a.getRotation()+delta);
			
			// The attractor is made relative to the watched element's location, rotated about that
			// location by the delta, rounded and then made absolute again, so it turns together
			// with the element.
			double x = a.getX();
			double y = a.getY();
			OMAbstractModelElement wTmp = watched;
			if (wTmp instanceof OMAbstractGraphicalElement) {
				OMAbstractGraphicalElement wElem = (OMAbstractGraphicalElement) wTmp;
				x -= wElem.getX();
				y -= wElem.getY();
			}
			double[] pts = new double[] { x, y };
			Utilities.rotatePoints(pts, delta, 0, 0);
			double newX = Utilities.getRounded(pts[0]);
			double newY = Utilities.getRounded(pts[1]);
			
			if (wTmp instanceof OMAbstractGraphicalElement) {
				OMAbstractGraphicalElement wElem = (OMAbstractGraphicalElement) wTmp;
				newX += wElem.getX();
				newY += wElem.getY();
			}
			
			a.setX(newX);
			a.setY(newY);
		}
	}

	private void updateStateChart(OMAbstractModelElement watched, OMAbstractModelElement related, PropertyChangeEvent e) {
		boolean xChanged = "x".equals(e.getPropertyName());
		boolean yChanged = "y".equals(e.getPropertyName());
		
		// Transition endpoints follow a moved state. Only the end whose source or target is this
		// state is read and written back, so the other shared point's leftover value is never
		// stored.
		if(related instanceof OMTransition) {
			if (watched instanceof OMState) {
				OMState state = (OMState) watched;
						
				if (xChanged || yChanged) {
					OMTransition t = (OMTransition) related;
					OMPointList pl = t.getPointList().getCopy();
					
					if(t.getSource() == state) {
						pl.get(startPoint, 0);
					}
					if(t.getTarget() == state) {
						pl.get(endPoint, pl.size() - 1);
					}
					
					// The event's old and new values are read as doubles; only the axis named by
					// the event is shifted, by their difference.
					double delta = ((double) e.getNewValue()) - ((double) e.getOldValue());
					if (xChanged) {
						startPoint.setPreciseX(startPoint.preciseX() + delta);
						endPoint.setPreciseX(endPoint.preciseX() + delta);
					} else {
						startPoint.setPreciseY(startPoint.preciseY() + delta);
						endPoint.setPreciseY(endPoint.preciseY() + delta);
					}
					
					if(t.getSource() == state) {
						pl.setPoint(startPoint, 0);
					}
					if(t.getTarget() == state) {
						pl.setPoint(endPoint, pl.size() - 1);
					}
					
					// self-transition: move the inner points that lie inside the state
					if (t.getSource() == state && t.getTarget() == state) {
						GPrecisionPoint p = new GPrecisionPoint();
						GPrecisionRectangle r = new GPrecisionRectangle(state.getX(), state.getY(), state.getWidth(), state.getHeight());
						for (int i = 1; i <= pl.size() - 2; i ++) {
							pl.get(p, i);
							GPrecisionPoint tmpP = p.getTranslated(t.getX(), t.getY());
							if (r.contains(tmpP)) {
								if (xChanged) {
									p.setPreciseX(p.preciseX() + delta);
								} else {
									p.setPreciseY(p.preciseY() + delta);
								}
								pl.setPoint(p, i);
							}
						}
					}
					
					t.setPointList(pl);
				}
			} else if (watched instanceof OMBaseState) {
				OMBaseState state = (OMBaseState) watched;
				
				if (xChanged || yChanged) {
					OMTransition t = (OMTransition) related;
					OMPointList pl = t.getPointList().getCopy();
					
					scratchPoint.setPreciseLocation(state.getX(), state.getY());
					// When the state is both source and target, only the source end is updated
					// because of the else-if.
					if (t.getSource() == state) {
						// second point
						EclipseGeometry.getPoint(probePoint, tmpPoint, pl, 1);
					} else if (t.getTarget() == state) {
						// second to last point
						EclipseGeometry.getPoint(probePoint, tmpPoint, pl, pl.size() - 2);
					}
					probePoint.translate(t.getX(), t.getY());
					
					StateChartHelper.findConnectablePoint(state, scratchPoint, probePoint);
					scratchPoint.translate(-t.getX(), -t.getY());
					EclipseGeometry.setLocation(startPoint, scratchPoint);
					if (t.getSource() == state) {
						pl.setPoint(startPoint, 0);
					} else if (t.getTarget() == state) {
						pl.setPoint(startPoint, pl.size() - 1);
					}
					
					t.setPointList(pl);
				}
			}
		} else if(related instanceof OMInitialStatePointer) {
			if (xChanged || yChanged) {
				OMInitialStatePointer ptr = (OMInitialStatePointer) related;
				if (xChanged) {
					double delta = ((double) e.getNewValue()) - ((double) e.getOldValue());
					
					ptr.setX(ptr.getX() + delta);
				} else {
					double delta = ((double) e.getNewValue()) - ((double) e.getOldValue());
					
					ptr.setY(ptr.getY() + delta);
				}
			}
		}
	}
	
	/**
	 * The related element must be an IConnection, an IPolylineModel and an IMovable at once, since
	 * it is cast to all three. Its point list is indexed in groups of three: index 0 is the start
	 * end, size - 3 the last end, and size - 6 the group before it.
	 */
	private void updateConnection(OMAbstractModelElement watched, OMAbstractModelElement related, PropertyChangeEvent evt) {
		
		boolean xChanged        = "x".equals(evt.getPropertyName());
		boolean yChanged        = "y".equals(evt.getPropertyName());
		boolean rotationChanged = "Rotation".equals(evt.getPropertyName());
		boolean sizeChanged     = "Width".equals(evt.getPropertyName());
		sizeChanged             = sizeChanged || "Height".equals(evt.getPropertyName());
		sizeChanged             = sizeChanged || "Depth".equals(evt.getPropertyName());
		
		IConnection path = (IConnection) related;
		IPolylineModel pl = (IPolylineModel) related;	
		IMovable rect = (IMovable) related;
		GPointList pointList = (GPointList) pl.getPointList().getCopy();
		
		// Endpoints are captured before any change, in the related element's local coordinates;
		// basePoint, its position, converts them to absolute.
		GPrecisionPoint oldStart = new GPrecisionPoint(pointList.getFirstPoint());
		GPrecisionPoint oldEnd    = new GPrecisionPoint(pointList.getPoint(pointList.size() - 3));
		GPrecisionDimension basePoint = new GPrecisionDimension(rect.getX(), rect.getY());
		GDimension negBasePoint = basePoint.getNegated();
		boolean asDouble = true;
		
		// Only ends actually attached to the watched element are written back, even though both
		// shared points are computed.
		boolean sameSource = path.getSource() == watched;
		boolean sameTarget = path.getTarget() == watched;
		
		// For a move, both ends are first shifted by the move delta; conveyor cases may then
		// replace them.
		if (xChanged || yChanged) {
			pointList.getPoint(startPoint, 0);
			pointList.getPoint(endPoint, pointList.size() - 3);
			
			double deltaX = 0;
			double deltaY = 0;
			if (xChanged) {
				deltaX = (double)evt.getNewValue() - (double)evt.getOldValue();
			}
			if (yChanged) {
				deltaY = (double)evt.getNewValue() - (double)evt.getOldValue();
			}
			startPoint.translate(deltaX, deltaY);
			endPoint.translate(deltaX, deltaY);
			
			if (related instanceof OMConveyor) {
				OMConveyor localConveyor = (OMConveyor) origins.get(related);
				if (watched instanceof AbstractConveyorNode) {
					AbstractConveyorNode nodeWatched = (AbstractConveyorNode)   watched;
					AbstractConveyorNode virtualNode = (AbstractConveyorNode)origins.get(watched);
					
					// For a spur, the connection point comes from the spur and its origin and is
					// made local to the conveyor by subtracting the conveyor's position. Both ends
					// take that value, and only the attached one is stored.
					if (watched instanceof ConveyorSpur) {
						MaterialUtilities.getConnectionPoint(startPoint, (ConveyorSpur)nodeWatched, (ConveyorSpur)virtualNode, localConveyor);
						PointDistanceUtilities.translateByPosition(startPoint, (OMAbstractGraphicalElement)related, -1.0);
						endPoint.setPreciseLocation(startPoint);
					} else if (!(watched instanceof Turntable) && virtualNode.getConnections().size() != 1) {
						if (watched instanceof TurnStation || watched instanceof TransferTable) {
							GPrecisionPoint p1 = new GPrecisionPoint();
							GPrecisionPoint p2 = new GPrecisionPoint();
							// Index of the group at the attached end's side of the path.
							int index = sameSource? 0 : pointList.size() - 6;
							boolean directionsAreTheSame = RoadSegmentUtilities.hasSameDirections(index, pointList);
							
							pointList.getPoint(p1, index);
							pointList.getPoint(p2, index + 3);
							
							// A projection flag is true when the move has no component on an axis
							// and the end segment has equal coordinates on that axis; the extra
							// points are then skipped.
							boolean xProjectionA = PointDistanceUtilities.isZero(deltaX);
							boolean xProjectionB = PointDistanceUtilities.isEqual(p1.preciseX(), p2.preciseX());
							boolean yProjectionA = PointDistanceUtilities.isZero(deltaY);
							boolean yProjectionB = PointDistanceUtilities.isEqual(p1.preciseY(), p2.preciseY());
							
							boolean xProjection = xProjectionA && xProjectionB;
							boolean yProjection = yProjectionA && yProjectionB;
							
							if (virtualNode.getConnections().size() > 1 && directionsAreTheSame && !yProjection && !xProjection) {
								// Number of three-entry groups the list is short of four groups.
								// Example: size 6 gives 2, size 9 gives 1, and size 12 or more
								// gives 0 or less, so nothing is inserted.
								int reduceBy = (12 - pointList.size()) / 3;
								if (reduceBy > 0) {
									int insIndex = 3;
									GPrecisionPoint insP1 = new GPrecisionPoint();
									GPrecisionPoint insP2 = new GPrecisionPoint();
									GPrecisionPoint insP3 = new GPrecisionPoint();
									// With only two groups, a new group is inserted at index 3. It
									// sits at most 20 units, or half the end distance if shorter,
									// from the watched-side end toward the other end; its two
									// companion entries start at default values and are then
									// aligned.
									if (reduceBy == 2) {
										pointList.getPoint(p1, sameSource? 0 : 3);
										pointList.getPoint(p2, sameSource? 3 : 0);
										GVector dir1 = PointDistanceUtilities.getDirection(p1, p2);
										double offsetLn = Math.min(20, p1.getDistance(p2)/2);
										insP1.setPreciseLocation(p1);
										PointDistanceUtilities.moveAlong(insP1, dir1, offsetLn);
										pointList.insertPoint(insP1, insIndex);
										pointList.insertPoint(insP2, insIndex + 1);
										pointList.insertPoint(insP3, insIndex + 2);
										
										RoadSegmentUtilities.alignControlPoints(0, pointList);	
										RoadSegmentUtilities.alignControlPoints(3, pointList);
									}
									// The group at index 3 is then read and inserted again as a
									// copy; this is how a 6-entry list reaches 12 entries and a
									// 9-entry list reaches 12.
									pointList.getPoint(insP1, insIndex);
									pointList.getPoint(insP2, insIndex + 1);
									pointList.getPoint(insP3, insIndex + 2);
									pointList.insertPoint(insP1, insIndex);
									pointList.insertPoint(insP2, insIndex + 1);
									pointList.insertPoint(insP3, insIndex + 2);
								} 
								
								// The group next to the attached end is shifted by the same delta
								// as the end itself.
								if (pointList.size() > 6) {
									if (sameSource) {
										int index2 = 3;
										pointList.getPoint(tmpPoint, index2);
										tmpPoint.translate(deltaX, deltaY);
										RoadSegmentUtilities.moveSegmentPoint(index2, tmpPoint, pointList, asDouble);
									}
									if (sameTarget) {
										int index2 = pointList.size() - 6;
										pointList.getPoint(tmpPoint, index2);
										tmpPoint.translate(deltaX, deltaY);
										RoadSegmentUtilities.moveSegmentPoint(index2, tmpPoint, pointList, asDouble);
									}
								}
							}
						}
					} else {
						// For turntables, and for nodes whose origin has exactly one connection,
						// both ends are projected onto the node at the conveyor's connection
						// offset. They are then made local by subtracting the conveyor's position.
						double offset = MaterialUtilities.getConnectionOffset(localConveyor, virtualNode);
						
						EclipseGeometry.setLocation(scratchPoint, startPoint);
						EclipseGeometry.setLocation(probePoint, endPoint);
						EditableConveyor.projectBasePoint(scratchPoint, (OMConveyor)related, nodeWatched, offset, true);
						EditableConveyor.projectBasePoint(probePoint, (OMConveyor)related, nodeWatched, offset, false);
						EclipseGeometry.setLocation(startPoint, scratchPoint);
						EclipseGeometry.setLocation(endPoint, probePoint);
						
						double px = ((OMAbstractGraphicalElement)related).getX();
						double py = ((OMAbstractGraphicalElement)related).getY();
						
						startPoint.translate(-px, -py);
						endPoint.translate(-px, -py);
					}
				}
			}
			
			if (sameSource) {
				RoadSegmentUtilities.moveSegmentPoint(0, startPoint, pointList, asDouble);
			}
			if (sameTarget) {
				RoadSegmentUtilities.moveSegmentPoint(pointList.size() - 3, endPoint, pointList, asDouble);
			}
			pl.setPointList(pointList);
		} else if ("pointlist changed".equals(evt.getPropertyName())) {
			if (watched instanceof IPolylineModel) {
				GPointList o = (GPointList) evt.getNewValue();
				GPointList n = o.getCopy();
				
				OMAbstractGraphicalElement gElem = (OMAbstractGraphicalElement) watched;
				
				GPrecisionDimension translation = new GPrecisionDimension(gElem.getX(), gElem.getY());
				GDimension negTranslation = translation.getNegated();
				
				if (sameSource) {
					oldStart.translate(basePoint);
					oldStart.translate(negTranslation);
					EclipseGeometry.setLocation(probePoint, oldStart);
					PathHelper.findNearestPoint(n, scratchPoint, probePoint);
					EclipseGeometry.setLocation(startPoint, scratchPoint);
					startPoint.translate(translation);
					startPoint.translate(negBasePoint);
					RoadSegmentUtilities.setSegmentPoint(0, startPoint, pointList);
					// Rounds the three entries of the group just set.
					Utilities.round(pointList, 0, 3);
				}
				if (sameTarget) {
					oldEnd.translate(basePoint);
					oldEnd.translate(negTranslation);
					EclipseGeometry.setLocation(probePoint, oldEnd);
					PathHelper.findNearestPoint(n, scratchPoint, probePoint);
					EclipseGeometry.setLocation(endPoint, scratchPoint);
					endPoint.translate(negBasePoint);
					endPoint.translate(translation);
					RoadSegmentUtilities.setSegmentPoint(pointList.size() - 3, endPoint, pointList);
					Utilities.round(pointList, pointList.size() - 3, 3);
				}
				
				pl.setPointList(pointList);
			}
		} else if (rotationChanged || sizeChanged) {
			// For a rotated or resized rectangle node, the same local conversion is used, but the
			// end snaps to the nearest point on the node's outline.
			if(watched instanceof RectangleNode) {
				RectangleNode node = (RectangleNode) watched;
				GPrecisionDimension translation = new GPrecisionDimension(node.getX(), node.getY());
				GDimension negTranslation = translation.getNegated();
				
				if (sameSource) {
					oldStart.translate(basePoint);
					oldStart.translate(negTranslation);
					GPointList ptl = PointDistanceUtilities.getOutline(node);
					EclipseGeometry.setLocation(probePoint, oldStart);
					PathHelper.findNearestPoint(ptl, scratchPoint, probePoint);
					EclipseGeometry.setLocation(startPoint, scratchPoint);
					startPoint.translate(translation);
					startPoint.translate(negBasePoint);
					RoadSegmentUtilities.setSegmentPoint(0, startPoint, pointList);
					Utilities.round(pointList, 0, 3);
				}
				if (sameTarget) {
					oldEnd.translate(basePoint);
					oldEnd.translate(negTranslation);
					GPointList ptl = PointDistanceUtilities.getOutline(node);
					EclipseGeometry.setLocation(probePoint, oldEnd);
					PathHelper.findNearestPoint(ptl, scratchPoint, probePoint);
					EclipseGeometry.setLocation(endPoint, scratchPoint);
					endPoint.translate(negBasePoint);
					endPoint.translate(translation);
					RoadSegmentUtilities.setSegmentPoint(pointList.size() - 3, endPoint, pointList);
					Utilities.round(pointList, pointList.size() - 3, 3);
				}
				
				pl.setPointList(pointList);
			} else if(watched instanceof Lift) {
				Lift w = (Lift) watched;
				Lift lift = (Lift) origins.get(w);
				IPolylineModel oldPl = (IPolylineModel) origins.get(related);
				
				GPrecisionPoint pt = new GPrecisionPoint();
				
				LiftConnectionHelper helper1 = new LiftConnectionHelper(lift);
				LiftConnectionHelper helper2 = new LiftConnectionHelper(w, lift);
				if (sameSource) {
					oldPl.getPointList().get(pt, 0);
					PointDistanceUtilities.translateToAbsolute(pt, (OMAbstractGraphicalElement) oldPl);
					int index = helper1.findConnectionPoint(startPoint, pt);
					startPoint.setPreciseLocation((GPrecisionPoint) helper2.getAbsoluteConnectionPoints().get(index));
					PointDistanceUtilities.translateByPosition(startPoint, (OMAbstractGraphicalElement)related, -1.0);
					RoadSegmentUtilities.setSegmentPoint(0, startPoint, pointList);
					Utilities.round(pointList, 0, 3);
				}
				if (sameTarget) {
					oldPl.getPointList().get(pt, oldPl.getPointList().size() - 3);
					PointDistanceUtilities.translateToAbsolute(pt, (OMAbstractGraphicalElement) oldPl);
					int index = helper1.findConnectionPoint(endPoint, pt);
					endPoint.setPreciseLocation((GPrecisionPoint) helper2.getAbsoluteConnectionPoints().get(index));
					PointDistanceUtilities.translateByPosition(endPoint, (OMAbstractGraphicalElement)related, -1.0);
					RoadSegmentUtilities.setSegmentPoint(pointList.size() - 3, endPoint, pointList);
					Utilities.round(pointList, pointList.size() - 3, 3);
				}
				pl.setPointList(pointList);
			}
		}
	}
}
