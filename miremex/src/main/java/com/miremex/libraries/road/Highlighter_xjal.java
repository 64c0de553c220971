/*
 * Keeps a set of highlight outlines over a road network and draws them as replicated polylines and
 * ovals on one presentation level. The highlightX methods build PathStyle records from network
 * geometry obtained through roadNetworkDescriptor, record the element in a set and a per-element
 * map, and append the record to highlightShapes; the matching unhighlightX method undoes those
 * three steps for one element. The polyline replica count and each copy's geometry are read from
 * highlightShapes by index, and the oval replicas read carHighlights the same way, so both lists
 * must exist before doCreate creates the shapes. roadNetworkDescriptor must be set before any
 * highlight call, because every geometry lookup and length scaling goes through it.
 */
package com.miremex.libraries.road;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.BusStop;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.markup.ParkingLot;
import com.miremex.engine.markup.Road;
import com.miremex.engine.markup.StopLine;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ReplicatedShape;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Highlighter_xjal<T extends Agent> extends CarBlock_xjal
{
/**
 * Source of all geometry, lane width, driving direction and unit scaling; its default is null, so
 * it has to be set before any highlight method or scaleLength runs.
 */
public RoadNetworkDescriptor roadNetworkDescriptor;
@MireMexInternalCodegenAPI
private static String[] parameterNamesCache;

private	List<DensitySection>	segments;
/**
 * Several shapes can be put under one lane key (fill plus boundary marks, per segment);
 * unhighlightLane passes whatever the map returns for that key to removeAll.
 */
private	PathStyleMap<NetworkArc,PathStyle>	laneShapeMap;
/**
 * Flat draw list: polyline replica i is filled from element i, and the list size sets how many
 * replicas exist.
 */
private	List<PathStyle>	highlightShapes;
/**
 * Insertion-ordered guard that stops a second highlightLane call from building shapes again for a
 * lane already shown.
 */
private	Set<NetworkArc>	highlightedLanes;
private	PathStyleMap<StopLine<?>,PathStyle>	stopLineShapeMap;
private	Set<StopLine>	highlightedStopLines;
private	PathStyleMap<BusStop,PathStyle>	busStopShapeMap;
private	Set<BusStop>	highlightedBusStops;
private	PathStyleMap<ParkingLot,PathStyle>	parkingLotShapeMap;
private	Set<ParkingLot>	highlightedParkingLots;
/**
 * Each entry becomes one oval replica, in list order.
 */
private	List<CarHighlight>	carHighlights;

@MireMexInternalCodegenAPI
private static Map<String, IElementDescriptor> elementDescriptors4 = createElementDescriptors(Highlighter_xjal.class); 

@MireMexInternalCodegenAPI
public RoadNetworkDescriptor _roadNetworkDescriptor_DefaultValue_xjal() {
	return null;
}

/**
 * Compared by reference: passing the object already held returns early without running either
 * callback. Otherwise the new value is stored, the per-parameter hook gets the previous value, and
 * then the general onChange runs.
 */
public void set_roadNetworkDescriptor(RoadNetworkDescriptor _roadNetworkDescriptor){
	if (_roadNetworkDescriptor == this.roadNetworkDescriptor) {
		return;
	}
	
	RoadNetworkDescriptor prevValue = this.roadNetworkDescriptor;
	this.roadNetworkDescriptor = _roadNetworkDescriptor;
	onChange_roadNetworkDescriptor_xjal(prevValue);
	
	onChange();
}


/**
 * Passes the current value, not an earlier one, to the hook.
 */
protected void onChange_roadNetworkDescriptor() {
	onChange_roadNetworkDescriptor_xjal(roadNetworkDescriptor);
}
@MireMexInternalCodegenAPI
protected void onChange_roadNetworkDescriptor_xjal(RoadNetworkDescriptor prevValue) {
}

/**
 * Inherited parameters are reset first, then this one goes back to null through the default-value
 * method.
 */
public void setParametersToDefaultValues() {
	super.setParametersToDefaultValues();
	roadNetworkDescriptor = _roadNetworkDescriptor_DefaultValue_xjal();
}

/**
 * Handles only "roadNetworkDescriptor" and returns true for it; with __runOnChangeFunction the
 * setter and its callbacks run, otherwise the field is written directly. Any other name goes to
 * the superclass, and a value of another type fails the cast with ClassCastException.
 */
public boolean setParameter(String __parameterName, Object __parameterValue, boolean __runOnChangeFunction) {
	switch(__parameterName) {
	case "roadNetworkDescriptor":
		if (__runOnChangeFunction) {
			set_roadNetworkDescriptor((RoadNetworkDescriptor)__parameterValue);
		}
		else {
			roadNetworkDescriptor = (RoadNetworkDescriptor)__parameterValue;
		}
		return true;
	}
	
	return super.setParameter(__parameterName, __parameterValue, __runOnChangeFunction);
}

/**
 * Unchecked cast to whatever T the caller expects, so a wrong type surfaces at the caller's
 * assignment.
 */
public <T> T getParameter(String __parameterName) {
	switch(__parameterName) {
	case "roadNetworkDescriptor":
		return (T)roadNetworkDescriptor;
	}
	
	return super.getParameter(__parameterName);
}

/**
 * Built lazily as the superclass names followed by "roadNetworkDescriptor", then cached; later
 * calls return that same array.
 */
public String[] getParameterNames(){
	String[] parameterNamesCache = this.parameterNamesCache;
	if (parameterNamesCache == null) {
		List<String> parameterNames = new ArrayList(Arrays.asList(super.getParameterNames()));
		parameterNames.add("roadNetworkDescriptor");
		parameterNamesCache = parameterNames.toArray(new String[parameterNames.size()]);
		this.parameterNamesCache = parameterNamesCache;
	}
	return parameterNamesCache;
}

@MireMexInternalCodegenAPI
public Map<String, IElementDescriptor> getElementDesciptors() { 
	return elementDescriptors4; 
} 



/**
 * Both delegate unit conversion to the descriptor, so they throw NullPointerException while it is
 * unset.
 */
private double scaleLength(double d, LengthUnits o) {
    return roadNetworkDescriptor.scaleLength(d, o);
}

private double unscaleLength(double d, LengthUnits o) {
    return roadNetworkDescriptor.unscaleLength(d, o);
}

/**
 * Draws a lane only once: calls for a lane already in highlightedLanes do nothing, even with other
 * colours. A lane with LaneSegments is drawn segment by segment; one without segments is treated
 * as a connection at an intersection and drawn from the road centreline. ahead > 0 trims the
 * filled path to its first ahead units, and zero or less keeps the whole path; the highlightLeft
 * and highlightRight flags add three-point boundary marks in offsetLineColor.
 */
void highlightLane(NetworkArc lane, Color color, Color offsetLineColor,
                   double ahead, boolean highlightLeft, boolean highlightRight) {
    if (!highlightedLanes.contains(lane)) {
        highlightedLanes.add(lane);

        double laneWidth = roadNetworkDescriptor.getRoadNetwork().getLaneWidth();

        if (lane.getSegments().size() > 0) {

            // Лейнс в дороге
            for (LaneSegment segment : lane.getSegments()) {
                Path path = segment.getPath();
                if (ahead > 0.0) {
                    // Only the fill is trimmed; the boundary marks below are built from the
                    // untrimmed segment path.
                    path = path.subPath(0, ahead);
                }
                // Fill shape one lane wide in color; the boundary marks instead pass null there,
                // offsetLineColor in the next slot and width 0.0.
                PathStyle shape = new PathStyle(path, color, null, laneWidth);
                this.laneShapeMap.put(lane, shape);
                this.highlightShapes.add(shape);

                if (highlightLeft) {
                    // offsetLeftBoundary builds its mark from the path's last straight piece,
                    // offsetRightBoundary from its first.
                    Path path1 = offsetLeftBoundary(segment.getPath());
                    PathStyle shape1 = new PathStyle(path1, null, offsetLineColor, 0.0);
                    this.laneShapeMap.put(lane, shape1);
                    this.highlightShapes.add(shape1);
                }
                if (highlightRight) {
                    Path path2 = offsetRightBoundary(segment.getPath());
                    PathStyle shape2 = new PathStyle(path2, null, offsetLineColor, 0.0);
                    this.laneShapeMap.put(lane, shape2);
                    this.highlightShapes.add(shape2);

                }
            }


        } else {
            // перекрёсток
            LogicalRoadNode src = (LogicalRoadNode) roadNetworkDescriptor.getLogicalGraph().getArc(lane).getSource().getValue();
            LogicalRoadNode dst = (LogicalRoadNode) roadNetworkDescriptor.getLogicalGraph().getArc(lane).getDest().getValue();
            // Road and side come from the first outgoing arc of the source's first lane node, so
            // the source needs at least one lane node with an outgoing LaneSegment, or the get(0)
            // or cast fails.
            LaneSegment node = (LaneSegment) roadNetworkDescriptor.getLaneGraph().getNode(src.getLaneNodes().get(0)).getArcsOut().get(0).getValue();
            Road road = (Road) node.getLane().getRoad();
            // Forward lanes use the centreline as stored and backward lanes use its reverse; only
            // one of the two fill blocks below can run, and none runs if that side has no lanes.
            boolean onForwardSide = node.getLane().isForward();
            if (onForwardSide && road.getForwardLanesCount() > 0) {
                // Offset to the middle of that side's lanes: the sign is -1 for right-hand driving
                // and +1 otherwise, times median/2 plus half the side's total lane width. Example:
                // median 2, lane width 3.5, two forward lanes, right-hand driving: x = -(1 + 3.5)
                // = -4.5, and the fill below is 2 × 3.5 = 7 wide.
                double x = (roadNetworkDescriptor.getRoadNetwork().getDrivingDirection() == ROAD_RIGHT_HAND ? -1 : 1) * (road.getMedianStripWidth() / 2 + laneWidth * road.getForwardLanesCount() / 2);
                RoadCenterline centralLine = roadNetworkDescriptor.getCenterline(road);
                Path path1 = centralLine.getPath().offset(x, true);
                Path path2 = path1;
                if (ahead > 0.0) {
                    // Trimming happens before offsetting, so ahead is measured along the
                    // centreline itself.
                    path2 = centralLine.getPath().subPath(0, ahead).offset(x, true);
                }
                double width = road.getForwardLanesCount() * laneWidth;
                PathStyle shape = new PathStyle(path2, color, null, width);
                this.laneShapeMap.put(lane, shape);
                this.highlightShapes.add(shape);
            }
            if (!onForwardSide && road.getBackwardLanesCount() > 0) {
                double x = (roadNetworkDescriptor.getRoadNetwork().getDrivingDirection() == ROAD_RIGHT_HAND ? -1 : 1) * (road.getMedianStripWidth() / 2 + laneWidth * road.getBackwardLanesCount() / 2);
                // Same construction as the forward case on the reversed centreline, so trimming by
                // ahead starts from the reversed path's start.
                Path path0 = roadNetworkDescriptor.getCenterline(road).getPath().reversed();
                Path path1 = path0.offset(x, true);
                Path path2 = path1;
                if (ahead > 0.0) {
                    path2 = path0.subPath(0, ahead).offset(x, true);
                }
                double width = road.getBackwardLanesCount() * laneWidth;
                PathStyle shape = new PathStyle(path2, color, null, width);
                this.laneShapeMap.put(lane, shape);
                this.highlightShapes.add(shape);
            }
            if (highlightLeft) {
                // Left marks go on the segment leaving each of the source's lane nodes (first
                // outgoing arc); right marks go on the segment entering each of the destination's
                // lane nodes (first incoming arc).
                for (LaneNode origin : src.getLaneNodes()) {
                    LaneSegment nextSegment = (LaneSegment) roadNetworkDescriptor.getLaneGraph().getNode(origin).getArcsOut().get(0).getValue();
                    Path path1 = offsetLeftBoundary(nextSegment.getPath());
                    PathStyle shape1 = new PathStyle(path1, null, offsetLineColor, 0.0);
                    this.laneShapeMap.put(lane, shape1);
                    this.highlightShapes.add(shape1);
                }
            }
            if (highlightRight) {
                for (LaneNode origin : dst.getLaneNodes()) {
                    LaneSegment prevSegment = (LaneSegment) roadNetworkDescriptor.getLaneGraph().getNode(origin).getArcsIn().get(0).getValue();
                    Path path1 = offsetRightBoundary(prevSegment.getPath());
                    PathStyle shape2 = new PathStyle(path1, null, offsetLineColor, 0.0);
                    this.laneShapeMap.put(lane, shape2);
                    this.highlightShapes.add(shape2);
                }
            }
        }
    }
}

/**
 * Drawn once per stop along the descriptor's bus-stop path, 0.5 m wide after scaling; repeated
 * calls are ignored.
 */
void highlightBusStop(BusStop stop, Color color) {
    if (!highlightedBusStops.contains(stop)) {
        highlightedBusStops.add(stop);
        PathStyle shape = new PathStyle(this.roadNetworkDescriptor.getBusStopPath(stop), color, null, scaleLength(0.5, LengthUnits.METER));
        this.busStopShapeMap.put(stop, shape);
        this.highlightShapes.add(shape);
    }
}

/**
 * Same pattern as highlightBusStop, using the parking-lot path from the descriptor.
 */
void highlightParkingLot(ParkingLot pl, Color color) {
    if (!highlightedParkingLots.contains(pl)) {
        highlightedParkingLots.add(pl);
        PathStyle shape = new PathStyle(roadNetworkDescriptor.getParkingLotPath(pl), color, null, scaleLength(0.5, LengthUnits.METER));
        this.parkingLotShapeMap.put(pl, shape);
        this.highlightShapes.add(shape);
    }
}

/**
 * Draws a closed outline across the lanes on the stop line's side. x is 1 for right-hand driving
 * and y is 1 on the forward side, so the centreline piece at the stop line's offset is turned by
 * -x·y·π/2: -90° when both are 1 or both are -1, +90° otherwise. Its length s is median/2 plus
 * that side's lanes times lane width; for example, median 2 with three lanes of 3.5 gives s = 1 +
 * 10.5 = 11.5.
 */
void highlightStopLine(StopLine stopLine, Color color) {
    if (!highlightedStopLines.contains(stopLine)) {
        highlightedStopLines.add(stopLine);
        Path path = roadNetworkDescriptor.getCenterline(stopLine.getRoad()).getPath();
        int x = (roadNetworkDescriptor.roadNetwork.getDrivingDirection() == ROAD_RIGHT_HAND ? 1 : -1);
        int y = (stopLine.isOnForwardSide() ? 1 : -1);
        double s = stopLine.getRoad().getMedianStripWidth() / 2 + (stopLine.isOnForwardSide() ?
            stopLine.getRoad().getForwardLanesCount() : stopLine.getRoad().getBackwardLanesCount()) * roadNetworkDescriptor.roadNetwork.getLaneWidth();
        LineSegment lineSegment0 = roadNetworkDescriptor.segmentAtOffset(path, stopLine.getOffset()).subSegment(0, s).rotate(-x * y * Math.PI / 2);
        // Two copies, each lengthened by 0.5 m (scaled) at both ends and shifted 0.5 m to opposite
        // sides.
        LineSegment lineSegment1 = lineSegment0.subSegment(-scaleLength(0.5, LengthUnits.METER), lineSegment0.getLength() + scaleLength(0.5, LengthUnits.METER)).shift(scaleLength(0.5, LengthUnits.METER));
        LineSegment lineSegment2 = lineSegment0.subSegment(-scaleLength(0.5, LengthUnits.METER), lineSegment0.getLength() + scaleLength(0.5, LengthUnits.METER)).shift(-scaleLength(0.5, LengthUnits.METER));
        // Goes round the rectangle between the two copies back to its start, then repeats the
        // first edge once more.
        Path path2 = new Path(lineSegment1.getStart(), lineSegment1.getEnd(), lineSegment2.getEnd(), lineSegment2.getStart(), lineSegment1.getStart(), lineSegment1.getEnd());
        PathStyle stl = new PathStyle(path2, color, null, scaleLength(0.5, LengthUnits.METER));
        stopLineShapeMap.put(stopLine, stl);
        highlightShapes.add(stl);
    }
}

/**
 * Mark from the path's last straight piece: a point half a lane width along it, then the piece's
 * start shifted half a lane width to each side.
 */
Path offsetLeftBoundary(Path path) {
    double laneWidth = roadNetworkDescriptor.getRoadNetwork().getLaneWidth();
    LineSegment lastSegment = path.getLastSegment();
    Point point1 = lastSegment.pointAt(laneWidth / 2);
    Point point2 = lastSegment.shift(laneWidth / 2).pointAt(0);
    Point point3 = lastSegment.shift(-laneWidth / 2).pointAt(0);
    return new Path(point1, point2, point3);
}

/**
 * Mirror of offsetLeftBoundary on the first piece: from its end to the points half a lane width
 * before the end on the two shifted copies.
 */
Path offsetRightBoundary(Path path) {
    double laneWidth = roadNetworkDescriptor.getRoadNetwork().getLaneWidth();
    LineSegment firstSegment = path.getFirstSegment();
    Point point1 = firstSegment.getEnd();
    Point point2 = firstSegment.shift(laneWidth / 2).pointAt(firstSegment.getLength() - laneWidth / 2);
    Point point3 = firstSegment.shift(-laneWidth / 2).pointAt(firstSegment.getLength() - laneWidth / 2);
    return new Path(point1, point2, point3);
}

void highlightCar(Car_xjal car, Color color){
    // No duplicate check here, so each call appends one more circle. Its radius is half of
    // getCarLength2() plus 2 m scaled, and its line is 0.5 m scaled.
    CarHighlight carHighlight = new CarHighlight(car, color, car.getCarLength2() / 2.0 + scaleLength(2.0, LengthUnits.METER), scaleLength(0.5, LengthUnits.METER));
    carHighlights.add(carHighlight);
}

void unhighlightLane(NetworkArc lane) {
    // The set is checked first, so an unknown or already removed lane is a no-op; otherwise every
    // shape the map holds for the lane leaves the draw list before the map entry is dropped.
    if (highlightedLanes.contains(lane)) {
        highlightedLanes.remove(lane);
        highlightShapes.removeAll(laneShapeMap.get(lane));
        laneShapeMap.remove(lane);
    }
}

void unhighlightStopLine(StopLine sl) {
    // Same removal order as unhighlightLane: set, then draw list, then map entry.
    if (highlightedStopLines.contains(sl)) {
        highlightedStopLines.remove(sl);
        highlightShapes.removeAll(stopLineShapeMap.get(sl));
        stopLineShapeMap.remove(sl);
    }
}

void unhighlightBusStop(BusStop stop) {
    if (highlightedBusStops.contains(stop)) {
        highlightedBusStops.remove(stop);
        highlightShapes.removeAll(busStopShapeMap.get(stop));
        busStopShapeMap.remove(stop);
    }
}

void unhighlightParkingLot(ParkingLot pl) {
    if (highlightedParkingLots.contains(pl)) {
        highlightedParkingLots.remove(pl);
        highlightShapes.removeAll(parkingLotShapeMap.get(pl));
        parkingLotShapeMap.remove(pl);
    }
}

private double currentTime() {
    return time();
}


@MireMexInternalCodegenAPI 
@Override
public boolean isPublicPresentationDefined() {
	// The superclass result is evaluated and discarded; this class always reports that a
	// presentation is defined.
	super.isPublicPresentationDefined();
	return true;
}

@MireMexInternalCodegenAPI 
@Override
public boolean isEmbeddedAgentPresentationVisible(Agent __agent){
	return super.isEmbeddedAgentPresentationVisible(__agent);
}

@MireMexInternalCodegenAPI 
protected  static final int _STATECHART_COUNT_xjal = 0;

@MireMexInternalCodegenAPI 
protected static final int _polyline=2;
@MireMexInternalCodegenAPI 
protected static final int _oval=3;
@MireMexInternalCodegenAPI 
protected  static final int _SHAPE_NEXT_ID_xjal = 4;

protected ReplicatedShape<ShapePolyLine> polyline;

protected ReplicatedShape<ShapeOval> oval;

@MireMexInternalCodegenAPI 
protected static final double[] _polyline_pointsDX_xjal(){
	// Initial two-point geometry, a 20-unit line along x; updatePolylineShape replaces it with
	// each highlight's own points.
	return new double[]{0.0,20.0};
}


@MireMexInternalCodegenAPI 
protected static final double[] _polyline_pointsDY_xjal(){
	return new double[]{0.0,0.0};
}


@MireMexInternalCodegenAPI 
protected static final double[] _polyline_pointsDZ_xjal(){
	return new double[]{0.0,0.0};
}


protected Level level1;

private Level[] levels4;

@MireMexInternalCodegenAPI 
private void addLevelElements(){
	// Needs polyline and oval from finishCreate and level1 from initOwnerState.
	level1.addAll(new LevelElement[] { polyline, oval });
}


@MireMexInternalCodegenAPI 
private void updatePolylineShape(ShapePolyLine shape, int index) {
	// The path origin becomes the shape position and the point offsets are relative to it;
	// setNPoints is called before the loops so they run over the path's point count.
	shape.setX( highlightShapes.get(index).path.getOrigin().getX() );
	shape.setY( highlightShapes.get(index).path.getOrigin().getY() );
	shape.setLineColor( highlightShapes.get(index).lineColor );
	shape.setFillColor( highlightShapes.get(index).fillColor );
	shape.setLineWidth( highlightShapes.get(index).lineWidth );
	shape.setNPoints( highlightShapes.get(index).path.getNPoints() );
	for (int i = 0; i < shape.getNPoints(); i++) {
		shape.setPointDx(i, highlightShapes.get(index).path.getPointDx(i));
	}
	for (int i = 0; i < shape.getNPoints(); i++) {
		shape.setPointDy(i, highlightShapes.get(index).path.getPointDy(i));
	}
}

@MireMexInternalCodegenAPI 
protected ShapePolyLine _polyline_createShapeWithStaticProperties_xjal(int index) {
	ShapePolyLine shape = new ShapePolyLine( SHAPE_DRAW_2D, true, 0,0,0, ColorConstants.black, null, 2, _polyline_pointsDX_xjal(), _polyline_pointsDY_xjal(), _polyline_pointsDZ_xjal(), false, 0.0, 5.0, LINE_STYLE_SOLID);
	return shape;
}

@MireMexInternalCodegenAPI 
private int initShapes(){
	// The replica count follows highlightShapes, so highlighting or unhighlighting changes how
	// many polylines exist.
	int replication = highlightShapes.size();
	return replication;
}


@MireMexInternalCodegenAPI 
private void updateOvalShape(ShapeOval shape, int index) {
	// Reads the car's current centre point, so the circle follows the car each time the shape is
	// updated.
	shape.setX( carHighlights.get(index).car.getCenterPoint().getX() );
	shape.setY( carHighlights.get(index).car.getCenterPoint().getY() );
	shape.setLineColor( carHighlights.get(index).color );
	shape.setRadius( carHighlights.get(index).radius );
	shape.setLineWidth( carHighlights.get(index).lineWidth );
}

@MireMexInternalCodegenAPI 
protected ShapeOval _oval_createShapeWithStaticProperties_xjal(int index) {
	ShapeOval shape = new ShapeOval( SHAPE_DRAW_2D, true, 0,0,0, 0.0, ColorConstants.black, null, 5.0, 5.0, 10.0, 1.0, LINE_STYLE_SOLID);
	return shape;
}

@MireMexInternalCodegenAPI 
private int initIcon(){
	int replication = carHighlights.size();
	return replication;
}


public Level[] getLevels(){
	return levels4;
}

@MireMexInternalCodegenAPI 
private void finishCreate(){
 
// Each anonymous ReplicatedShape routes its count, creation and per-copy update to the private
// methods above.
polyline = new ReplicatedShape<ShapePolyLine>(){
	public Class<ShapePolyLine> getShapeClass(){
		return ShapePolyLine.class;
	}
	public int getReplication(){
		return initShapes();
	}
	public ShapePolyLine createPolylineShape(int copyIndex){
		return _polyline_createShapeWithStaticProperties_xjal(copyIndex);
	}
	public void updatePolylineShapeInstance(ShapePolyLine shape,int copyIndex){
		updatePolylineShape(shape, copyIndex);
	}
public ShapePolyLine createShapeWithStaticProperties_xjal(int copyIndex){
	return createPolylineShape(copyIndex);
}

public void setShapeDynamicProperties_xjal(ShapePolyLine shape,int copyIndex){
	updatePolylineShapeInstance((ShapePolyLine)shape,copyIndex);
}

};
oval = new ReplicatedShape<ShapeOval>(){
	public Class<ShapeOval> getShapeClass(){
		return ShapeOval.class;
	}
	public int getReplication(){
		return initIcon();
	}
	public ShapeOval createOvalShape(int copyIndex){
		return _oval_createShapeWithStaticProperties_xjal(copyIndex);
	}
	public void updateOvalShapeInstance(ShapeOval shape,int copyIndex){
		updateOvalShape(shape, copyIndex);
	}
public ShapeOval createShapeWithStaticProperties_xjal(int copyIndex){
	return createOvalShape(copyIndex);
}

public void setShapeDynamicProperties_xjal(ShapeOval shape,int copyIndex){
	updateOvalShapeInstance((ShapeOval)shape,copyIndex);
}

};
}

@MireMexInternalCodegenAPI 
private void createLevels(){
 }

@MireMexInternalCodegenAPI 
private void initStructure(){
	
}

private void initOwnerState(){ 
// level1 is appended after the superclass levels to form levels4, which getLevels returns.
level1 = new Level(this,"level1",SHAPE_DRAW_2D3D, 0.0, true, true);
levels4 = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[]{level1});
finishCreate(); 

}

@MireMexInternalCodegenAPI 
@Override
public ShapeTopLevelPresentationGroup getPresentationShape(){
	return presentation;
}

@MireMexInternalCodegenAPI 
@Override
public ShapeModelElementsGroup getModelElementsShape(){
	return icon;
}

public Highlighter_xjal(Engine eng, Agent owner,
		AgentList<? extends Highlighter_xjal> pop){
	// On this path resetFlags builds level1, the replicated shapes and the level array right away.
	super(eng, owner, pop);
	resetFlags();
}

@MireMexInternalCodegenAPI 
@Override
public void onOwnerChanged_xjal(){
	super.onOwnerChanged_xjal();
	getTopBlock();
}

@MireMexInternalCodegenAPI 
@Override
public void instantiateBaseStructure_xjal(){
	super.instantiateBaseStructure_xjal();
	resetFlags();
}


@MireMexInternalCodegenAPI 
private void resetFlags(){
	initOwnerState();
	getTopBlock();
}

@MireMexInternalCodegenAPI 
private void getTopBlock(){
	
}


public Highlighter_xjal(){
	// Nothing is built here; level1, levels4, polyline and oval are made when
	// instantiateBaseStructure_xjal runs resetFlags.
	super();
	
}


public Highlighter_xjal(RoadNetworkDescriptor _roadNetworkDescriptor){
	// Only stores the parameter and marks it as set; the structure is built later, as with the
	// no-argument constructor.
	markParametersAreSet();
	this.roadNetworkDescriptor = _roadNetworkDescriptor;

}

@MireMexInternalCodegenAPI
@Override
public void doCreate() {
	super.doCreate();
	// Fresh collections are created before any shapes because the replica counts read
	// highlightShapes and carHighlights; this also discards any highlights added earlier.
	initCollections();
	Map<String, Map<Long, String>> usdCollections = (Map<String, Map<Long, String>>) ((ExtRootModelAgent)this.getRootAgent().ext(ExtRootModelAgent.class)).getCustomObject("UsdCollections", () -> (new LinkedHashMap<>()));

	
	createLevels();

	// The shapes must be in level1 before the level is initialized and handed to the presentation.
	addLevelElements();

	level1.initialize();
	
	presentation.initialize_xjal(false, false, new Object[]{level1});

	presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);

	// Creates the replicas, with counts taken from carHighlights and highlightShapes at this
	// moment.
	oval.createShapes();
polyline.createShapes();

	
	
	icon.initialize_xjal((ModelElementDescriptorUtils[])getElementProperty("com.miremex.libraries.road.Highlighter_xjal.icon", "modelElementDescriptors"), false, true, new Object[]{});
	
	icon.setIconOffsets(0.0, 0.0);


	setupInitialConditions_xjal(Highlighter_xjal.class);	
	initStructure();
	
}

@MireMexInternalCodegenAPI
@Override
public void doStart() {
	super.doStart();
	
}

@MireMexInternalCodegenAPI 
@Override
public void setupPlainVariables_xjal(){
	super.setupPlainVariables_xjal();
// Replaces every collection, which empties all highlight sets, maps and lists.
initCollections();
}

@MireMexInternalCodegenAPI 
private void initCollections(){
	this.segments = new ArrayList<>();
	this.laneShapeMap = new PathStyleMap<>();
	this.highlightShapes = new ArrayList<>();
	this.highlightedLanes = new LinkedHashSet<>();
	this.stopLineShapeMap = new PathStyleMap<>();
	this.highlightedStopLines = new LinkedHashSet<>();
	this.busStopShapeMap = new PathStyleMap<>();
	this.highlightedBusStops = new LinkedHashSet<>();
	this.parkingLotShapeMap = new PathStyleMap<>();
	this.highlightedParkingLots = new LinkedHashSet<>();
	this.carHighlights = new ArrayList<>();
}

/**
 * @return the owner agent if it is a Road Network Descriptor, otherwise null
 */
public RoadNetworkDescriptor get_RoadNetworkDescriptor(){ 
	final Agent owner = getOwner();
	if (owner instanceof RoadNetworkDescriptor) return (RoadNetworkDescriptor)owner;
	return null;
}


/**
 * Returns the population containing this agent
 */
public AgentList<? extends Highlighter_xjal> getPopulation( ){ 
	return (AgentList<? extends Highlighter_xjal>)super.getPopulation();
}

/**
 * Returns list of other agents, similar to this one, that are in range.
 */
public List<? extends Highlighter_xjal> agentsInRange(double range ){ 
	return (List<? extends Highlighter_xjal>)super.agentsInRange(range);
}



@MireMexInternalCodegenAPI  
@Override
public boolean isLoggingToDB(LoggingType loggingType){
		return false; // no data actual logging options available

}

}
