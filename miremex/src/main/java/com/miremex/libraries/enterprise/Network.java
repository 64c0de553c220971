/*
 * Builds a routing graph from the shapes directly inside networkGroup: rectangles become nodes,
 * and lines or polyline runs between two nodes become segments. fillRoutingTable then stores, for
 * every pair of nodes, the shortest route length and the first segment of that route. move()
 * starts a MovingItem dynamic event whose delay is route length divided by speed; when it fires,
 * on_MovingItem_xjal sets the new location and calls the NetworkMoveTo, NetworkSendTo or pool
 * callback. Seize requests wait in requests and are granted by the check timeout, which request,
 * release, cancel and units arriving home restart. fillPosition and the 2D animator walk the same
 * routing tables to place moving items, and initialize must run after doCreate has created
 * nodeIndexes.
 */
package com.miremex.libraries.enterprise;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.DynamicEvent;
import com.miremex.engine.Engine;
import com.miremex.engine.EventOriginator;
import com.miremex.engine.EventTimeout;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.Path2D;
import com.miremex.engine.Path3D;
import com.miremex.engine.Port;
import com.miremex.engine.Segment2D;
import com.miremex.engine.Segment3D;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapeCurve;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeLineFill;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Network of node rectangles and connecting segments along which entities and resource units move
 */

public class Network extends Agent {

/**
 * Background shape of the network.
 * Upon creation the network uses polyline and line start/end points to define segments
 * connecting rectangles located in the background shape.
 */
public 	ShapeGroup	networkGroup;

/**
 * Define if the background shape belonging to the network should be hidden at runtime
 */
public 	boolean	hideNetwork;

/**
 * Defines how static items are drawn inside their node rectangle
 */
public 	int	staticDrawMode;

/**
 * Controls if agents coming to the network can be prioritized.<br/>
 * When set to <i>true</i> requests are queued according to the priority of the requesting agent,
 * computed by the "priority" parameter. Otherwise the queue is First In First Served (FIFO).<br/>
 * N.B.: it cannot be changed dynamically.
 */
public 	boolean	enablePriorities;

/**
 * Returns priority of the agent requesting resource
 *
 * @return	Priority of agent as double value
 * @param entity	Agent requesting the resource
 */
public double priority( 	Entity	entity) {
	// Returns 0 for every entity, so with enablePriorities on all requests tie and request() keeps
	// them in arrival order; queue order differs only where this method is overridden.
	return 0.0;
}

/**
 * Default parameter values used by setParametersToDefaultValues: no network group, network shapes
 * hidden, static draw mode 0 (STATIC_DRAW_RANDOM) and priorities off.
 */
@MireMexInternalCodegenAPI public ShapeGroup _networkGroup_DefaultValue_xjal() {
	 return null;
}
@MireMexInternalCodegenAPI public boolean _hideNetwork_DefaultValue_xjal() {
	 return true;
}
@MireMexInternalCodegenAPI public int _staticDrawMode_DefaultValue_xjal() {
	 return 0;
}
@MireMexInternalCodegenAPI public boolean _enablePriorities_DefaultValue_xjal() {
	 return false;
}

/**
 * Returns early when the group is unchanged, so the rebuild in onChange_networkGroup_xjal runs
 * only on a real change. refreshNetwork relies on this by passing through null to force two real
 * changes.
 */
public void set_networkGroup( ShapeGroup networkGroup ) {
	if (networkGroup == this.networkGroup) return;
	ShapeGroup _oldValue_xjal = this.networkGroup;
	this.networkGroup = networkGroup;
	onChange_networkGroup_xjal(_oldValue_xjal);
	onChange();
}

/**
 * The change hook is empty; hiding is applied only while fillNodesAndSegments reads the shapes, so
 * a new value takes effect at the next rebuild, for example through refreshNetwork.
 */
public void set_hideNetwork( boolean hideNetwork ) {
	if (hideNetwork == this.hideNetwork) return;
	boolean _oldValue_xjal = this.hideNetwork;
	this.hideNetwork = hideNetwork;
	onChange_hideNetwork_xjal(_oldValue_xjal);
	onChange();
}

/**
 * The change hook is empty; the new mode still takes effect at once because fillPosition and the
 * 2D animator read staticDrawMode on every call.
 */
public void set_staticDrawMode( int staticDrawMode ) {
	if (staticDrawMode == this.staticDrawMode) return;
	int _oldValue_xjal = this.staticDrawMode;
	this.staticDrawMode = staticDrawMode;
	onChange_staticDrawMode_xjal(_oldValue_xjal);
	onChange();
}

/**
 * Any real change reaches onChange_enablePriorities_xjal, which reports an error, because
 * request() decides queue order only when an entry is added and existing entries would not be
 * re-sorted.
 */
public void set_enablePriorities( boolean enablePriorities ) {
	if (enablePriorities == this.enablePriorities) return;
	boolean _oldValue_xjal = this.enablePriorities;
	this.enablePriorities = enablePriorities;
	onChange_enablePriorities_xjal(_oldValue_xjal);
	onChange();
}

@Override
public void setParametersToDefaultValues() {
	// Writes the fields directly rather than through the setters, so no change hook fires while
	// defaults are applied.
	super.setParametersToDefaultValues();
	networkGroup = _networkGroup_DefaultValue_xjal();
	hideNetwork = _hideNetwork_DefaultValue_xjal();
	staticDrawMode = _staticDrawMode_DefaultValue_xjal();
	enablePriorities = _enablePriorities_DefaultValue_xjal();
}

@Override
public boolean setParameter(String parameterName, Object value, boolean callOnChange) {
	// callOnChange chooses between the setter, which fires change hooks, and a plain field write.
	// Booleans must arrive as Boolean, and staticDrawMode accepts any Number truncated by
	// intValue(), so 2.7 becomes 2. Unknown names fall through to the superclass.
	switch(parameterName) {
	case "networkGroup":
		if(callOnChange)
			set_networkGroup((ShapeGroup)value);
		else
			networkGroup = (ShapeGroup)value;
		return true;
	case "hideNetwork":
		if(callOnChange)
			set_hideNetwork((Boolean)value);
		else
			hideNetwork = (Boolean)value;
		return true;
	case "staticDrawMode":
		if(callOnChange)
			set_staticDrawMode(((Number)value).intValue());
		else
			staticDrawMode = ((Number)value).intValue();
		return true;
	case "enablePriorities":
		if(callOnChange)
			set_enablePriorities((Boolean)value);
		else
			enablePriorities = (Boolean)value;
		return true;
	}
	return super.setParameter(parameterName, value, callOnChange);
}

@Override
@SuppressWarnings("unchecked")
public <T> T getParameter(String parameterName) {
	// Primitive fields are boxed before the unchecked cast, so callers receive Boolean or Integer
	// objects.
	switch(parameterName) {
	case "networkGroup":
		return (T)networkGroup;
	case "hideNetwork":
		return (T)(Boolean)hideNetwork;
	case "staticDrawMode":
		return (T)(Integer)staticDrawMode;
	case "enablePriorities":
		return (T)(Boolean)enablePriorities;
	}
	return super.getParameter(parameterName);
}

/**
 * Static cache of the full parameter name list, shared by all instances and null until
 * getParameterNames first runs.
 */
@MireMexInternalCodegenAPI private static String[] _parameterNames_xjal;

@Override
public String[] getParameterNames() {
	// Builds the list once from the superclass names followed by the four names of this class,
	// then serves the cached array on later calls.
	String[] result = _parameterNames_xjal;
	if (result == null) {
		List<String> list = new ArrayList<>(Arrays.asList(super.getParameterNames()));
		list.add("networkGroup");
		list.add("hideNetwork");
		list.add("staticDrawMode");
		list.add("enablePriorities");
		result = list.toArray(new String[list.size()]);
		_parameterNames_xjal = result;
	}
	return result;
}

// Internal representation of the network

private static class Request implements Serializable {
	private static final long serialVersionUID = 1053541477453926303L;

	/**
	 * One queued seize. pools holds each distinct pool once, and quantities at the same index
	 * holds how many units that pool must supply; request() fills the two lists together, so they
	 * always have equal length.
	 */
	Request(NetworkSeize<?> seizeobject,
			Entity entity,
			ArrayList<NetworkResourcePool<?>> pools,
			ArrayList<Integer> quantities) {
		this.seizeobject = seizeobject;
		this.entity = entity;
		this.pools = pools;
		this.quantities = quantities;
	}

	NetworkSeize<?>                 seizeobject;
	Entity                  		entity;
	ArrayList<NetworkResourcePool<?>> 	pools;
	ArrayList<Integer>              quantities;
}

/**
 * Point offsets for the red arrow polylines drawn by the error highlighters, as an x row, a y row
 * and a z row. arrowSE marks single points and arrowNE marks rectangle corners; the z row is used
 * only by the 3D variants.
 */
private final double[][] arrowSE = {{0, -5, -7, -15, -18, -9, -13},
                                    {0, -13, -9, -18, -15, -7, -5},
                                    {0, 0, 0, 0, 0, 0, 0}};

private final double[][]  arrowNE = {{0, -5, -7, -15, -18, -9, -13},
                                    {0, 13, 9, 18, 15, 7, 5},
                                    {0, 0, 0, 0, 0, 0, 0}};

/**
 * Semi-transparent red used for every error arrow and circle added to the presentation.
 */
private final Color redsemitransparent = UtilitiesColor.semiTransparent(UtilitiesColor.red);

/**
 * Shared Position object handed to each Shape3DAnimatableNetworkItem created here; it is created
 * in setupPlainVariables_Network_xjal.
 */
private Position tmpPos;

/**
 * A node's index in this list is the index used in routeLengths, routeSegments and
 * Segment.iNodeStart/iNodeEnd; nodeIndexes maps each rectangle back to that index.
 */
private   ArrayList<ShapeRectangle> nodes = new ArrayList<ShapeRectangle>();
/**
 * Segments between pairs of nodes, filled by fillNodesAndSegments with exact duplicates removed.
 */
private   ArrayList<Segment> segments = new ArrayList<Segment>();
/**
 * Items drawn at rest inside a node by the 2D animator; setStaticItemVisible keeps it in step with
 * each item's networkData.shownStatic flag.
 */
private   HashSet<AnimatableItem> shownStaticItems = new HashSet<AnimatableItem>();

/**
 * Waiting seize requests in grant order; the check pass scans them from front to back, and
 * request() may insert by priority.
 */
public ArrayList<Request> requests = new ArrayList<Request>();
/**
 * Released units that must travel back to their home node; the next check pass sends them and then
 * clears the list.
 */
ArrayList<ResourceUnit> unitsNotAtHome = new ArrayList<ResourceUnit>();

@MireMexInternalCodegenAPI private static Map<String, IElementDescriptor> elementDesciptors_xjal = null;

@Override
@MireMexInternalCodegenAPI public Map<String, IElementDescriptor> getElementDesciptors() {
	// Descriptors are built once from the superclass map and cached in a static field shared by
	// all networks.
	if (elementDesciptors_xjal == null) {
		elementDesciptors_xjal = createElementDescriptors(super.getElementDesciptors(), Network.class);
	}
	return elementDesciptors_xjal;
}

private float[][] routeLengths;	//length of the route between any two nodes; infinity if unreachable
private Segment[][] routeSegments; //first segment of the route to the destination
private Shape animator; //draws static and moving items

/**
 * Refers to the same object as animator when the network group draws in 3D, and is null in 2D;
 * isAnimator2D simply tests it for null.
 */
private ShapeGroup animator3D;

/**
 * Cosine and sine of the last non-zero node rotation seen by fillPosition. The cache starts at
 * angle 0, which the rotation branch never uses, so the values are always computed before they are
 * first read.
 */
private double cachedCos;
private double cachedSin;
private double cachedAngle;
/**
 * Reverse of nodes, from rectangle to node index. It is created in
 * setupPlainVariables_Network_xjal and filled in fillNodesAndSegments; a lookup miss means the
 * rectangle is not a node of this network.
 */
private Map<ShapeRectangle,Integer> nodeIndexes;

/**
 * Guards initialize so the graph and animator are built once; onChange_networkGroup_xjal clears it
 * to force a rebuild.
 */
private boolean initialized;

/**
 * Timeout that runs the grant pass in executeActionOf; it is started by doStart and restarted by
 * request, release, cancel and by units arriving home.
 */
public EventTimeout check = new EventTimeout(this);
@MireMexInternalCodegenAPI protected static final short _STATECHART_ELEMENT_NEXT_ID_xjal = 0;

@Override
public String getNameOf(EventTimeout event) {
	if(event == check)
		return "check";
	return super.getNameOf(event);
}

@Override
public EventTimeout.Mode getModeOf(EventTimeout event) {
	if(event == check)
		return EVENT_TIMEOUT_MODE_USER;
	return super.getModeOf(event);
}

@Override
public double getFirstOccurrenceTime(EventTimeout event) {
	if(event == check) {
		// The first occurrence is computed from the current time, so when doStart starts the event
		// the first grant pass is scheduled without an extra delay.
		double t = time();
		t = toModelTime(t, MINUTE);
		return t;
	}
	return super.getFirstOccurrenceTime(event);
}

@Override
public double evaluateTimeoutOf(EventTimeout event) {
	if(event == check) {
		// A timeout of zero, so each restart schedules the grant pass at the current model time
		// rather than later.
		double t = 0;
		t = toModelTime(t, MINUTE);
		return t;
	}
	return super.evaluateTimeoutOf(event);
}

@Override
public void executeActionOf(EventTimeout event) {
	if(event == check){
		//this tries to grant as many requests as possible
		//(no priority recalculation as here requests
		//being checked can be considered to be
		//held until resources are available;
		//priority recalculation may happen though when
		//request is initially made)
		ArrayList<NetworkResourcePool> reservedpools = new ArrayList<NetworkResourcePool>();
		// index advances only past requests that stay waiting; a granted request is removed, so
		// the next request slides into the same index and is checked without incrementing.
		for(int index = 0; index < requests.size(); ){
			Request request = requests.get(index);
			boolean available = true;
			for(int i=0; i<request.pools.size(); i++){
				// Units a pool can still give this request: idle units minus units already set
				// aside for waiting requests earlier in this pass. Example: idle 3 and an earlier
				// waiting request for 2 give reserved 2, so a request for 2 here sees 1 and also
				// waits.
				int ncanbegranted = request.pools.get(i).idle() - request.pools.get(i).reserved;
				if(ncanbegranted < request.quantities.get(i).intValue()) {
					//cannot be granted
					available = false;
					break;
				}
			}
			//reserve if cannot be granted
			if(!available){
				// A waiting request reserves its full quantity in every pool it names, including
				// pools that could serve it, so requests behind it cannot take those units.
				// reservedpools records each touched pool once so all reservations can be reset to
				// 0 after the scan.
				for(int i=0; i<request.pools.size(); i++){
					NetworkResourcePool pool = request.pools.get(i);
					pool.reserved += request.quantities.get(i).intValue();
					if(!reservedpools.contains(pool)){
						reservedpools.add(pool);
					}
				}
				index++;
			}else{
				// All pools are known to have enough units at this point, so every pool grants its
				// quantity before the seize object is told the request succeeded.
				for(int i=0; i<request.pools.size(); i++){
					final NetworkResourcePool pool = request.pools.get(i);
					int quantity = request.quantities.get(i).intValue();
					pool.grant(request.entity,quantity);
				}
				// granted() runs only after every pool has granted, and the request is removed
				// only after that.
				request.seizeobject.granted();
				requests.remove(index);
			}
		}
		//reset reservation
		for(NetworkResourcePool pool:reservedpools)
			pool.reserved = 0;

		//send back released units
		for(ResourceUnit unit:unitsNotAtHome){
			// Reservations were reset just above, so the next pass starts from zero. Each unit
			// waiting to go home is moved from the idle list to the busy list and marked busy
			// before it travels, so it cannot be granted while on the way.
			final NetworkResourcePool pool = (NetworkResourcePool) unit.getResourcePool();
			pool.idleUnits.remove(unit);
			pool.busyUnits.addLast(unit);
			unit.setBusy(true);
			pool.updateStats();
			// In 2D the unit stops being drawn at rest in its current node while it travels; it is
			// shown again when it arrives.
			if(isAnimator2D())
				setStaticItemVisible(unit, false);
			ShapeRectangle origin = unit.getNetworkLocation();
			ShapeRectangle destination = unit.getNetworkHomeLocation();
			// The pool is passed as the callback; because it is neither NetworkMoveTo nor
			// NetworkSendTo, on arrival on_MovingItem_xjal takes the bring-back branch, calls
			// takeUnitBack and restarts check.
			move(null, new ResourceUnit[]{unit}, origin, destination, unit.getNetworkSpeed(), pool);
		}
		// The list is cleared only after the loop, so it is not changed while it is being
		// iterated.
		unitsNotAtHome.clear();
		return;
				
	}
	super.executeActionOf(event);
}

/**
 * Factory method to create a new instance of DynamicEvent MovingItem
 *
 * @param dt	Time after which the event will be executed for the first time
 * @param entity
 * @param units
 * @param origin
 * @param destination
 * @param totalTime
 * @param callbackobject
 * @see DynamicEvent
 */
public  MovingItem create_MovingItem(double dt,  Entity  entity,  ResourceUnit[]  units,  ShapeRectangle  origin,  ShapeRectangle  destination,  double  totalTime,  Agent  callbackobject) {
	// Creates a MovingItem that fires after dt in model time units, owned by this network.
	return new MovingItem(this, dt, entity, units, origin, destination, totalTime, callbackobject);
}

/**
 * Factory method to create a new instance of DynamicEvent MovingItem
 *
 * @param dt
 * @param dtUnits	Units of {@code dt}
 * @param entity
 * @param units
 * @param origin
 * @param destination
 * @param totalTime
 * @param callbackobject
 * @see DynamicEvent
 */
public  MovingItem create_MovingItem(double dt, TimeUnits dtUnits,  Entity  entity,  ResourceUnit[]  units,  ShapeRectangle  origin,  ShapeRectangle  destination,  double  totalTime,  Agent  callbackobject) {
	// Same as the relative factory, but dt is given in dtUnits.
	return new MovingItem(this, dt, dtUnits, entity, units, origin, destination, totalTime, callbackobject);
}

/**
 * Factory method to create a new instance of DynamicEvent MovingItem
 *
 * @param t		Time on which the event will be executed for the first time, in model time units
 * @param entity
 * @param units
 * @param origin
 * @param destination
 * @param totalTime
 * @param callbackobject
 * @see DynamicEvent
 */
@MireMexInternalAPI
public  MovingItem create_MovingItem_absoluteTime_xjal(double  t,  Entity  entity,  ResourceUnit[]  units,  ShapeRectangle  origin,  ShapeRectangle  destination,  double  totalTime,  Agent  callbackobject) {	
	// Creates a MovingItem that fires at absolute model time t instead of after a delay.
	return new MovingItem(this, t, true, entity, units, origin, destination, totalTime, callbackobject);
}

/**
 * Runs when a MovingItem fires at the end of its travel. It first unlinks the event from the items
 * that move() tied to it, using the same callback-type test as move(), so fillPosition stops
 * interpolating them; then it sets the new location and notifies the callback that matches its
 * type.
 */
@MireMexInternalCodegenAPI public void on_MovingItem_xjal(Entity entity, ResourceUnit[] units, ShapeRectangle origin, ShapeRectangle destination, double totalTime, Agent callbackobject){
	if(!(callbackobject instanceof NetworkMoveTo)){ //units moving on their own
		//this results from sending units or bringing a unit back
		for(ResourceUnit u : units)
			u.networkData.movingItem = null;
	}else{ //entity moving
		// Carried units are unlinked only when attached, matching move(), which linked only
		// attached units to the event.
		entity.networkData.movingItem = null;
		if(units != null){
			for(ResourceUnit u : units)
				if(u.networkData.attachedTo != null)
					u.networkData.movingItem = null;
		}
	}

	if(callbackobject instanceof NetworkMoveTo){
		// The location is set before moved() is called, so the callback already sees the entity at
		// its destination.
		entity.setNetworkLocation(destination);
		if(isAnimator2D())
			setStaticItemVisible(entity, true);
		((NetworkMoveTo)callbackobject).moved(entity);
	}else if(callbackobject instanceof NetworkSendTo){
		// Every unit of the group gets the destination as its location, and the callback receives
		// the number of units that arrived.
		for(ResourceUnit unit : units){
			unit.setNetworkLocation(destination);
			if(isAnimator2D())
				setStaticItemVisible(unit, true);
		}
		((NetworkSendTo)callbackobject).moved(entity,units.length);
	}else{ //bring unit back
		// This path starts only from the check pass, which always passes a one-element array, so
		// units[0] is the whole group.
		ResourceUnit unit = units[0]; //only one is sent back
		unit.setNetworkLocation(destination);
		if(isAnimator2D())
			setStaticItemVisible(unit, true);
		((NetworkResourcePool)callbackobject).takeUnitBack(entity, unit, false);
		// A returning unit may let waiting requests be granted, so the grant pass is scheduled
		// again.
		check.restart();//let it try again
	}
}

/// Other functions

private void createNetwork(){
	// Order matters: segments are found by locating their points in nodes, and the routing table
	// needs both nodes and segments.
	fillNodesAndSegments(networkGroup);
	fillRoutingTable();
}

private boolean rectangleContainsPoint(ShapeRectangle rect, double px, double py){
	// note that functions are exact but dont take scaling into account,
	// also it requires px and py to be in the coordinates of the shape rect,
	// so point coordinates have to be pre-transformed if needed
	AffineTransform at = new AffineTransform();
	// The point is rotated back by the rectangle's rotation around its corner and then tested
	// against the unrotated bounds, with edges counting as inside. Example: a 10 by 5 rectangle at
	// (0,0) rotated by 90 degrees maps point (-2,3) to (3,2), which lies inside.
	at.rotate(-rect.getRotation(),rect.getX(),rect.getY());
	Point2D.Double np = new Point2D.Double();
	at.transform(new Point2D.Double(px,py),np);
	double x = rect.getX();
	double y = rect.getY();
	double dx = rect.getWidth();
	double dy = rect.getHeight();
	if(x <= np.getX() && np.getX() <= x + dx &&
	   y <= np.getY() && np.getY() <= y + dy)
		return true;
	else
		return false;
}

/**
 * Used by fillNodesAndSegments to report node rectangles that overlap. Both rectangles are first
 * copied as axis-aligned Rectangle2D objects, and rotations and group transforms are then applied
 * to rectb only.
 */
static boolean rectanglesIntersect(ShapeRectangle recta, ShapeRectangle rectb){
	//Algorithm: transform rectb from its own coordinates (through the
	//enclosing groups, if they differ) to the coordinates of recta
	//and then test the transformed shape for intersection with
	//the original recta rectangle.
	
	Rectangle2D.Double r2a = new Rectangle2D.Double(recta.getX(),recta.getY(),recta.getWidth(),recta.getHeight());
	Rectangle2D.Double r2b = new Rectangle2D.Double(rectb.getX(),rectb.getY(),rectb.getWidth(),rectb.getHeight());
			
	AffineTransform at = new AffineTransform();
	at.rotate(rectb.getRotation(),rectb.getX(),rectb.getY());
	// Group transforms are added only when the rectangles sit in different groups; rectangles in
	// the same group already share coordinates.
	if(recta.getGroup() != rectb.getGroup()){
		for(ShapeGroup g=rectb.getGroup(); g != null; g=g.getGroup()){
			at.translate(g.getX(), g.getY());
			at.rotate(g.getRotation());
			at.scale(g.getScaleX(),g.getScaleY());
		}
		LinkedList<ShapeGroup> groups = new LinkedList<ShapeGroup>();
		for(ShapeGroup g=recta.getGroup(); g != null; g=g.getGroup()){
			groups.addFirst(g);
		}
		for(ShapeGroup g:groups){
			at.scale(1.0/g.getScaleX(),1.0/g.getScaleY());
			at.rotate(-g.getRotation());
			at.translate(-g.getX(), -g.getY());
		}
	}
	at.rotate(-recta.getRotation(),recta.getX(),recta.getY());
	
	// rectb's outline after the full transform is tested against recta's unrotated bounds with
	// java.awt.Shape.intersects.
	java.awt.Shape s = at.createTransformedShape(r2b);
	if(s.intersects(r2a))
		return true;
	else
		return false;
}

private int findNodeContainingPoint(double x, double y){
	// Linear scan that returns the index of the first node, in list order, containing the point,
	// or -1 when no node contains it.
	for(int i = 0; i < nodes.size(); i++){
		if(  rectangleContainsPoint(nodes.get(i), x, y))
			return i;
	}
	return -1;
}

protected void onChange_enablePriorities(){
	// The public change hooks pass the current value as the old value.
	onChange_enablePriorities_xjal(enablePriorities);
}

@MireMexInternalCodegenAPI protected void onChange_enablePriorities_xjal(boolean oldValue){
	// Always reports an error, so enablePriorities cannot change once change hooks run.
	error(Messages.format(Messages.ERROR_CANNOT_BE_CHANGED_DYNAMICALLY,"enablePriorities"));
}

protected void onChange_hideNetwork(){
	onChange_hideNetwork_xjal(hideNetwork);
}

@MireMexInternalCodegenAPI protected void onChange_hideNetwork_xjal(boolean oldValue){
	
}

protected void onChange_networkGroup(){
	onChange_networkGroup_xjal(networkGroup);
}

/**
 * Rebuilds the graph for the current networkGroup. The node, index and segment collections are
 * cleared and the flag is reset so initialize runs again; when the group is null, initialize only
 * marks the network initialized and the previous routing tables are left in place.
 */
@MireMexInternalCodegenAPI protected void onChange_networkGroup_xjal(ShapeGroup oldValue){
	
	nodes.clear();
	nodeIndexes.clear();
	segments.clear();
	initialized = false;
	initialize();
}

protected void onChange_staticDrawMode(){
	onChange_staticDrawMode_xjal(staticDrawMode);
}

@MireMexInternalCodegenAPI protected void onChange_staticDrawMode_xjal(int oldValue){
	
}

/**
 * Evaluates to the number of DynamicEvents of MovingItem currently in the collection.<br/>
 *
 *
 * @return	number of current DynamicEvents of MovingItem
 */
public int nMoving(){
	// Counts all dynamic events of this network, which are the MovingItems started by move(); 0
	// when there is no event collection.
	return getDynamicEvents() == null ? 0 : getDynamicEvents().size();
}

void setStaticItemVisible(AnimatableItem item, boolean visible){
	// Showing an item that is already in the set reports an error, so each item is shown at rest
	// in at most one place at a time; hiding an item that is not shown does nothing.
	if(visible){
		if(shownStaticItems.contains(item))
			error(Messages.format(Messages.ERROR_NETWORK_STATIC_ITEM_ALREADY_DISPLAYED,item));
		shownStaticItems.add(item);
	}else{
		shownStaticItems.remove(item);
	}
	item.networkData.shownStatic = visible;
}

void request(NetworkSeize seizeobject, Entity entity, NetworkResourcePool[] resources){
	// Collapses the requested pools into distinct pools with counts. Example: [A, A, B] becomes
	// pools [A, B] with quantities [2, 1].
	ArrayList<NetworkResourcePool<?>> rpools = new ArrayList<NetworkResourcePool<?>>();
	ArrayList<Integer> rquantities = new ArrayList<Integer>();

    for(NetworkResourcePool rpool:resources){
    	int index = rpools.indexOf(rpool);
    	if(index < 0){
    		//check this is a valid pool
    		if(rpool.port.getNetwork() != this){
    			error(Messages.format(Messages.ERROR_NETWORK_CAUSED_RESPOOL_NOT_IN_NETWORK,
    					seizeobject.getFullName(), rpool.getFullName()));
    		}
    		rpools.add(rpool); //first time
    		rquantities.add(Integer.valueOf(1));
    	}else{
    		rquantities.set(index, Integer.valueOf(rquantities.get(index) + 1)); //need more
    	}
    }
    
    Request req = new Request(seizeobject, entity, rpools, rquantities);
    //add to queue
    if(enablePriorities && !requests.isEmpty()){
    	double prio = priority(entity);
    	int i=0;
    	for(i=0; i < requests.size(); i++){
			if(priority(requests.get(i).entity) < prio){
				break;
			}
		}
    	requests.add(i, req);
    }else{
    	requests.add(req);
    }
    check.restart(); //immediate
}

void release(Entity entity, ResourceUnit[] units, boolean movingGoHome){
	// Each unit goes back to its own pool, so one release can return units from several pools;
	// movingGoHome is passed through unchanged to takeUnitBack.
	for(ResourceUnit unit : units){
		NetworkResourcePool pool = (NetworkResourcePool)unit.getResourcePool();
		pool.takeUnitBack(entity, unit, movingGoHome);
	}
    check.restart(); //immediate
}

void cancel(Entity entity){
    //check if this agent is in request, remove then
    for(int i=0; i < requests.size(); i++){
		Request request = requests.get(i);
		if(request.entity == entity){
			requests.remove(i);
	    	check.restart(); //immediate
	    	return;
		}
	}
}
    
void sendUnitsTo(Entity entity, ResourceUnit[] units, ShapeRectangle destination, NetworkSendTo callbackobject){
	// Units that all stand in one node move as a single group; otherwise they are split by origin
	// node, and each group travels at its own slowest speed.
	ShapeRectangle origin0 = units[0].getNetworkLocation();
	boolean sameorigin = true;
	for(ResourceUnit unit : units){
		if(unit.getNetworkLocation() != origin0){
			sameorigin = false;
			break;
		}
	}
	if(!sameorigin){ //origins not identical, check further
		for(int i=0; i < units.length; i++) {
			ResourceUnit unit = units[i];
			if( unit != null ){
				ShapeRectangle origini = unit.getNetworkLocation();
				//get all with this origin
				int n=1;
				// Counts the units at this origin, starting with unit i itself, so the group array
				// has the exact size.
				for(int j=i+1; j < units.length; j++) {
					if( units[j] != null && units[j].getNetworkLocation() == origini){
						n++;
					}
				}
				ResourceUnit[] unitgroup = new ResourceUnit[n];
				int k=0;
				// Collected units are set to null in the caller's array so later iterations skip
				// them. Example: origins [X, Y, X] give group [u0, u2] from X, and then group [u1]
				// from Y when i reaches 1.
				for(int j=i; j < units.length; j++) {
					if( units[j] != null && units[j].getNetworkLocation() == origini){
						unitgroup[k] = units[j];
						units[j] = null;
						k++;
					}
				}
				sendUnitGroupTo(entity, unitgroup, destination, callbackobject);
			}
		}
	}else{//send the whole group
		sendUnitGroupTo(entity, units, destination, callbackobject);
	}
}

void moveEntityTo(Entity entity, ShapeRectangle destination, NetworkMoveTo callbackobject){
	ShapeRectangle origin = entity.getNetworkLocation();
	// When the entity is already at the destination, the callback runs at once; no event is
	// created and static visibility is left unchanged.
	if(origin == destination){
		callbackobject.moved(entity);
		return;
	}
	//out of static mode
	if(isAnimator2D())
		setStaticItemVisible(entity, false);
	move(entity, null, origin, destination, entity.getNetworkSpeed(), callbackobject);
}

private void move(
		Entity entity, 
		ResourceUnit[] units, 
		ShapeRectangle origin, 
		ShapeRectangle destination, 
		double speed,
		Agent callbackobject){

	// Missing nodes are highlighted in the presentation before the error is reported, so the user
	// can see which rectangle is not part of the network.
	Integer iorigin = nodeIndexes.get(origin);
	if( iorigin == null ){
		highLightErrorRectangle(origin);
        error(Messages.format(Messages.ERROR_NETWORK_CAUSED_ORIGIN_NOT_IN_NETWORK,
        		callbackobject.getFullName(), origin.getName())+
                Messages.get(Messages.NETWORK_LOOK_IN_PRESENTATION));
    }
	Integer idestination = nodeIndexes.get(destination);
	if( idestination == null ){
		highLightErrorRectangle(destination);
        error(Messages.format(Messages.ERROR_NETWORK_CAUSED_DEST_NOT_IN_NETWORK,
        		callbackobject.getFullName(),destination.getName())+
                Messages.get(Messages.NETWORK_LOOK_IN_PRESENTATION));
    }

	// routeLengths holds floats; an unreachable pair stores Float.POSITIVE_INFINITY, which widens
	// to Double.POSITIVE_INFINITY, so the test below detects it.
	double length = routeLengths[iorigin.intValue()][idestination.intValue()];

	if( length == Double.POSITIVE_INFINITY ){
		highLightErrorRectangle(origin);
		highLightErrorRectangle(destination);
        error(Messages.format(Messages.ERROR_NETWORK_CAUSED_DEST_UNREACHABLE,
        		callbackobject.getFullName(),destination.getName(), origin.getName())+
                Messages.get(Messages.NETWORK_LOOK_IN_PRESENTATION));
    }

	//	Now start a new moving process of length in time = (length/speed) [model time]
	double dt = length / speed;
	// Travel time is length divided by speed and is passed both as the delay and as totalTime, so
	// fillPosition can turn the time left back into distance covered. Example: length 120 at speed
	// 4 gives 30.
	MovingItem mi = create_MovingItem(dt, entity, units, origin, destination, dt, callbackobject);

	// The event is linked to the items it carries: units moving by themselves, or the entity plus
	// its attached units, which fillPosition and on_MovingItem_xjal test.
	if(!(callbackobject instanceof NetworkMoveTo)){ //units moving on their own
		//this results from sending units or bringing a unit back
		for(ResourceUnit u : units)
			u.networkData.movingItem = mi;
	}else{ //entity moving
		entity.networkData.movingItem = mi;
		//associate with all carried units that are attached
		if(units != null){
			for(ResourceUnit u : units)
				if(u.networkData.attachedTo != null)
					u.networkData.movingItem = mi;
		}
	}
}

private void sendUnitGroupTo(Entity entity, ResourceUnit[] units, ShapeRectangle destination,
		NetworkSendTo callbackobject){
	// The caller guarantees that every unit in the group shares the origin of the first unit.
	ShapeRectangle origin = units[0].getNetworkLocation();
	// The group moves at the speed of its slowest moving unit; portable units do not set the
	// speed. Example: moving units at speeds 2 and 5 plus a portable unit give speed 2.
	double speed = Double.POSITIVE_INFINITY;
	boolean canmove = false;
	for(ResourceUnit unit : units){
		final NetworkResourcePool pool = (NetworkResourcePool) unit.getResourcePool();
		int type = pool.type;
		if(type == RESOURCE_STATIC){
			error(Messages.format(Messages.ERROR_NETWORK_CAUSED_STATIC_RESUNIT_CANT_BE_SENT,
					callbackobject.getFullName()));
		}
		if(type == RESOURCE_MOVING){
    		canmove = true;
    		speed = Math.min(speed, unit.getNetworkSpeed());
    	}
	}
	if(!canmove){ //"portable" units should not be the only ones
		error(Messages.format(Messages.ERROR_NETWORK_CAUSED_PORTABLE_RESUNIT_CANT_BE_SENT,
				callbackobject.getFullName()));
	}
	// When origin and destination are the same node, the callback runs only after validation, so
	// static or portable-only groups are still rejected.
	if(origin == destination){
		callbackobject.moved(entity,units.length);
		return;
	}

	//out of static mode
	if(isAnimator2D()){
		for(ResourceUnit unit : units){
			setStaticItemVisible(unit, false);
		}
	}

	move(entity, units, origin, destination, speed, callbackobject);
}

    
/**
 * Function to refresh network definition<br/>
 * <br/>
 * Recalculates accessible areas, refreshes network visualization, as well as nodes' references in functions
 * findNodeRectangleContainingPoint() and distanceBetween()
 */
public void refreshNetwork(){
	// Setting null and then the same group makes two real changes, because the setter ignores
	// unchanged values; the second change rebuilds nodes, segments, routes and the animator.
	ShapeGroup group = networkGroup;
	set_networkGroup(null);
	set_networkGroup(group);
}

/**
 * Finds node which contains the point with given coordinates
 *
 * @param x	Relative X coordinate of the point
 * @param y	Relative Y coordinate of the point
 * @return	ShapeRectangle containing the point, or null if there is none
 *
 */
ShapeRectangle findNodeRectangleContainingPoint(double x, double y){
	// Returns the first node, in list order, whose rectangle contains the point, or null when no
	// node contains it.
	int i = findNodeContainingPoint(x, y);
	return i < 0 ? null : nodes.get(i);
}

void fillPosition(AnimatableItem item, Position pos) {
	// Three cases: an item linked to a moving event is placed along its route; a resource unit at
	// home with a stored position uses that position; any other item is placed inside its current
	// node according to staticDrawMode.
	final MovingItem mi = item.networkData.movingItem;
	if(mi != null){
		Integer f = nodeIndexes.get(mi.origin);
		if(f == null) {
			error(Messages.get(Messages.ERROR_NETWORK_ORIGIN_NOT_IN_NETWORK));
		}
		Integer t = nodeIndexes.get(mi.destination);
		if(t == null) {
			error(Messages.get(Messages.ERROR_NETWORK_DEST_NOT_IN_NETWORK));
		}
		// Distance covered is the route length times the fraction of time elapsed. Example: route
		// 100, totalTime 10 and 4 time units left give 60.
		double lcompleted = routeLengths[f.intValue()][t.intValue()] * (1.0 - mi.getRest()/mi.totalTime);
		double lsegstart = 0;
		Segment s = routeSegments[f.intValue()][t.intValue()];
		double lsegend = s.length;
		// Walks the route one segment at a time from the origin, following the stored first
		// segment toward the destination until the covered distance falls within a segment.
		// Example: segments of 40 and 50 with 60 covered stop on the second segment at offset 20.
		while(lsegend < lcompleted){
			f = Integer.valueOf(s.iNodeStart == f.intValue() ? s.iNodeEnd : s.iNodeStart);
			if(f.equals(t)) { //reached destination - shouldn't happen
				return;
			}
			lsegstart = lsegend;
			s = routeSegments[f.intValue()][t.intValue()];
			lsegend += s.length;
		}
		// The segment may be traversed against its drawn direction; forward tells
		// Segment.fillPosition which end to measure from.
		boolean forward = s.iNodeStart == f.intValue();
		s.fillPosition(pos,lcompleted-lsegstart,forward);
	}else if(item instanceof ResourceUnit && item.networkData.location == item.networkData.home
         && item.networkData.x != Double.POSITIVE_INFINITY){ //at home use the fixed visual position in world coords
        pos.x = item.networkData.x;
        pos.y = item.networkData.y;
        pos.z = item.networkData.z;
        pos.angle = 0;
        pos.angleVertical = 0;
    }else{
		ShapeRectangle node = item.getNetworkLocation();

			switch(staticDrawMode){
			case STATIC_DRAW_RANDOM:
				// Random placement is derived from the identity hash, so the same item keeps the
				// same spot on every call; the upper 16 bits give x and the sign-extended lower 16
				// bits give y, each made non-negative and reduced modulo the node size.
				int hash = System.identityHashCode(item);
				pos.x = Math.abs(hash >> 16) % node.getWidth();
				pos.y = Math.abs((hash << 16) >> 16) % node.getHeight(); //mask u16
				break;
			case STATIC_DRAW_TOPLEFT:
			// Any mode other than random or center places the item at the node corner, matching
			// the 2D animator.
			default:
				pos.y = 0;
				pos.x = 0; //upper left side of the rect
				break;
			case STATIC_DRAW_CENTER:
				pos.x = node.getWidth()/2;
				pos.y = node.getHeight()/2;
				break;
			}

		// The offset inside the node is rotated with the node, then moved to the node corner
		// below.
		if(node.getRotation() != 0){
			if(node.getRotation() != cachedAngle){
				cachedAngle = node.getRotation();
				cachedCos = Math.cos(cachedAngle);
				cachedSin = Math.sin(cachedAngle);
			}
			double x = cachedCos * pos.x -  cachedSin * pos.y;
			pos.y = cachedSin * pos.x + cachedCos * pos.y;
			pos.x = x;
		}
		pos.x += node.getX();
		pos.y += node.getY();
		// In 3D the item sits on top of the node rectangle, and its heading follows the node
		// rotation.
		pos.z = Utils3D.getTopZ(node);

		pos.angle = node.getRotation();
		pos.angleVertical = 0;
	}
}

void initialize(){
	// Repeated calls do nothing until onChange_networkGroup_xjal clears the flag; without a
	// network group only the flag is set.
	if(initialized)
		return;
	if(networkGroup != null){
		//Network, if exists
		createNetwork();
		//Animator
		setupAnimator();
	}
	initialized = true;
}

/**
 * Calculates the length (Non-Euclidean distance) between two ShapeRectangle objects on the network through routing table
 *
 * @param from
 * @param to
 * @return	Length of the route between two nodes on the network
 *
 */
public double distanceBetween(ShapeRectangle from, ShapeRectangle to){
	// Both nodes must belong to this network; the result is 0 for the same node and positive
	// infinity when no route exists.
	Integer ifrom = nodeIndexes.get(from);
	if(ifrom == null)
		error(Messages.format(Messages.ERROR_NETWORK_DISTANCE_NODE_NOT_IN_NETWORK,from.getName()));
	Integer ito = nodeIndexes.get(to);
	if(ito == null)
		error(Messages.format(Messages.ERROR_NETWORK_DISTANCE_NODE_NOT_IN_NETWORK,to.getName()));
	return routeLengths[ifrom.intValue()][ito.intValue()];
}

private void fillNodesAndSegments(ShapeGroup group) {
	// Only shapes directly in the group are read; rectangles inside nested groups do not become
	// nodes.
	List<?> shapes = group.getShapes();

	for(Object sh : shapes) {
		if(sh instanceof ShapeRectangle){
			ShapeRectangle rect = (ShapeRectangle)sh;
			// The node index is its position in nodes, and nodeIndexes is filled at the same time,
			// so the two always agree.
			nodes.add(rect);
			nodeIndexes.put(rect, Integer.valueOf(nodes.size()-1));
			if(hideNetwork)
				rect.setVisible(false);
		}
	}


	// Every pair of node rectangles is tested once; overlapping nodes are reported because a point
	// could then lie in two nodes.
	for(int i = 0; i < nodes.size(); i++){
		for(int j = i + 1; j < nodes.size(); j++) {
			ShapeRectangle recti = nodes.get(i);
			ShapeRectangle rectj = nodes.get(j);
			if(rectanglesIntersect(recti,rectj)){
				highLightErrorRectangle(recti);
				highLightErrorRectangle(rectj);
				error( Messages.format(Messages.ERROR_NETWORK_NODE_RECTANGLES_INTERSECT,recti.getName(), rectj.getName()) +
						Messages.get(Messages.NETWORK_LOOK_IN_PRESENTATION) );
			}
		}
	}

	// Segments are read in a second pass, after all nodes are known, so any point can be located
	// in any node.
	for(Object sh : shapes) {
		if(sh instanceof ShapePolyLine){
			// ShapeCurve is also a ShapePolyLine, so it must be rejected before being treated as a
			// polyline.
			if(sh instanceof ShapeCurve){
				error(Messages.get(Messages.ERROR_NETWORK_CURVES_NOT_SUPPORTED));
			}
			ShapePolyLine poly = (ShapePolyLine)sh;
			if(hideNetwork)
				poly.setVisible(false);
			// The first point of a polyline must lie inside a node.
			if(findNodeContainingPoint(poly.getX(),poly.getY()) < 0) {
				highLightErrorShape(poly, new int[]{0});
				error(Messages.format(Messages.ERROR_NETWORK_POLYLINE_START_NOT_IN_NODE,poly.getName()) +
						Messages.get(Messages.NETWORK_LOOK_IN_PRESENTATION));
			}

			// Each run from a point inside a node to the next point inside a node becomes one
			// segment, and points outside nodes become its bends. Example: points 0 in A, 1
			// outside, 2 in B and 3 in C give segments A-B over points 0 to 2 and B-C over points
			// 2 to 3.
			for(int iend, iPtEnd, iPtStart, iNodeEnd, iNodeStart, istart = 0; istart < (poly.getNPoints() - 1); ){
				//find start node
				iNodeStart = findNodeContainingPoint(poly.getX() + poly.getPointDx(istart),
						poly.getY() + poly.getPointDy(istart));
				iNodeEnd = -1;
				iPtStart = istart;
				iPtEnd = -1;

				// find the next point lying inside a node
				for(iend = istart + 1; iend < poly.getNPoints(); iend++) {

					//find end node
					iNodeEnd = findNodeContainingPoint(poly.getX() + poly.getPointDx(iend),
							poly.getY() + poly.getPointDy(iend));

					// The scan stops at the first later point inside any node; if none is found,
					// iNodeEnd stays -1 and the end-point error is reported.
					if(iNodeEnd >= 0) {
						iPtEnd = iend;
						break;
					}
				}

				//Similarity check
				if(iNodeEnd == iNodeStart){
					// Two consecutive node points in the same node would create a segment from a
					// node to itself.
					highLightErrorShape(poly, new int[]{istart,iend});
					highLightErrorRectangle(nodes.get(iNodeEnd));
					error( Messages.format(Messages.ERROR_NETWORK_POLYLINE_TWO_POINTS_IN_NODE,poly.getName(),nodes.get(iNodeEnd).getName())+
							Messages.get(Messages.NETWORK_LOOK_IN_PRESENTATION) );
				}
				//End point check
				else if(iNodeEnd < 0){
					highLightErrorShape(poly, new int[]{poly.getNPoints()-1});
				    // Indicate that something went wrong in presentation (as this is the last point)
					error( Messages.format(Messages.ERROR_NETWORK_POLYLINE_END_POINT_NOT_IN_NODE,poly.getName())+
							Messages.get(Messages.NETWORK_LOOK_IN_PRESENTATION) );
				}
				//Segment successfully parsed
				else {
					// The segment keeps the polyline and the point range it covers, so its length
					// and drawing follow the bends.
					Segment segment = new Segment(iNodeStart, iNodeEnd, poly, iPtStart, iPtEnd);
					segments.add(segment);
					// The end point of this segment becomes the start point of the next one.
					istart = iend; //For find node containing point: start with last end point
				}
			}
		}else if(sh instanceof ShapeLine) {
			ShapeLine line = (ShapeLine)sh;
			if(hideNetwork)
				line.setVisible(false);

			// A line yields exactly one segment, from the node containing its start to the node
			// containing its end.
			int iNodeStart = findNodeContainingPoint(line.getX(), line.getY());
			if(iNodeStart < 0) {
				highLightErrorShape(line, new int[]{0});
				error( Messages.format(Messages.ERROR_NETWORK_LINE_START_POINT_NOT_IN_NODE,line.getName())+
						Messages.get(Messages.NETWORK_LOOK_IN_PRESENTATION) );
			}
			int iNodeEnd = findNodeContainingPoint(line.getX() + line.getDx(), line.getY() + line.getDy());
			if(iNodeEnd < 0){
				highLightErrorShape(line, new int[]{1});
				error( Messages.format(Messages.ERROR_NETWORK_LINE_END_POINT_NOT_IN_NODE, line.getName())+
						Messages.get(Messages.NETWORK_LOOK_IN_PRESENTATION) );
		    }
			//Similar Node Error check
			if(iNodeEnd == iNodeStart) {
				highLightErrorShape(line, new int[]{0,1});
				highLightErrorRectangle(nodes.get(iNodeEnd));
			    error( Messages.format(Messages.ERROR_NETWORK_LINE_TWO_POINTS_IN_NODE,line.getName(), nodes.get(iNodeEnd).getName())+
			    		Messages.get(Messages.NETWORK_LOOK_IN_PRESENTATION) );
			}

			// A line segment needs no point range; it covers the whole line.
			Segment segment = new Segment(iNodeStart, iNodeEnd, line);
			segments.add(segment);
		}
	}

	//remove similar segments
    for(int i=0; i<segments.size(); i++){
        for(int j=i+1; j<segments.size(); j++){
            Segment si = segments.get(i);
            Segment sj = segments.get(j);
            // Only segments with the same start and end in the same order count as duplicates; a
            // reversed pair stays here, and fillRoutingTable lets the later one overwrite the
            // earlier.
            if(si.iNodeStart == sj.iNodeStart &&
            		si.iNodeEnd == sj.iNodeEnd){
                segments.remove(j);
                traceln(Messages.format(Messages.WARNING_NETWORK_REMOVED_DUPLICATE_SEGMENT,
                		nodes.get(si.iNodeStart).getName(),nodes.get(si.iNodeEnd).getName()));
                // After a removal the next segment has shifted into slot j, so j steps back to
                // test it.
                j--;
            }
        }
    }
}


private void fillRoutingTable(){
	/*
	    The routing works TWO WAY: nodeFrom <=> nodeTo
	*/

	int n = nodes.size();
	// One float length and one first-segment reference per ordered pair of nodes; both are filled
	// symmetrically.
	routeLengths = new float[n][n];
	routeSegments = new Segment[n][n];
	// Adjacency lists: neighbors[f] holds the nodes directly connected to f, and nNeighbors[f]
	// holds how many entries are in use.
	int[][] neighbors = new int[n][n];
	int[] nNeighbors = new int[n];

	//All routes are initially unreachable, the diagonal is 0
	for(int f=0; f<n; f++){
	    for(int t=0; t<n; t++){
	    	if(f!=t)
	    		routeLengths[f][t] = Float.POSITIVE_INFINITY;
	    	else
	    		routeLengths[f][t] = 0;
	    }
	}

	//Costs for transitions between connected nodes are initially equal to the lengths of direct connections (Segments)
	int f,t;
	for(int i=0; i<segments.size(); i++){
		Segment s = segments.get(i);
		f = s.iNodeStart;
		t = s.iNodeEnd;
		// Each segment is entered in both directions, which is what makes every route usable both
		// ways. A later segment between the same two nodes overwrites the entries of an earlier
		// one.
		// Each connected pair of nodes adds one neighbor entry to each of its two nodes.
		if(routeSegments[f][t] == null){
			neighbors[f][nNeighbors[f]++] = t;
			neighbors[t][nNeighbors[t]++] = f;
		}
		routeLengths[f][t] = (float)s.length;
		routeSegments[f][t] = s;
		routeLengths[t][f] = (float)s.length;
		routeSegments[t][f] = s;
	}

	//Find routes
	boolean[] checkagain = new boolean[n];
	// Every node starts flagged, so the first sweep relaxes routes from all nodes.
	for(int i=0; i<n; i++) {
		checkagain[i] = true;
	}
	int fn, k, k1;
	boolean changed, changedforf;
	do{
		changed = false;
	    // Sweeps repeat until a whole sweep changes nothing; lengths only ever decrease, so the
	    // loop ends once no shorter route remains.
	    for( f=0; f<n; f++){
	    	if(checkagain[f]){
	    		checkagain[f] = false;
	    		changedforf = false;
	    	    // Routes from f are improved by going first to a direct neighbor fn and then along
	    	    // fn's best route to t.
	    	    for(k=0; k<nNeighbors[f]; k++){ // try all neighbors
	    	    	fn = neighbors[f][k];
	    	        for( t=0; t<n; t++){
	    	        	if(t!=f && t!=fn){
	    	                // Example: A-B of length 3 and B-C of length 4 with no A-C segment
	    	                // give A to C as 3 + 4 = 7, whose first segment is the first segment
	    	                // from A to B.
	    	                if(routeLengths[f][fn]+routeLengths[fn][t] < routeLengths[f][t]){
	    	                    routeLengths[f][t] = routeLengths[f][fn]+routeLengths[fn][t];
	    	                    // Only the first segment is stored; fillPosition and the animator
	    	                    // reach each later segment by looking up the route from the next
	    	                    // node.
	    	                    routeSegments[f][t] = routeSegments[f][fn];
	    	                    changed = true;
	    	                    changedforf = true;
	    	                }
	    	            }
	    	        }
	    	    }
	    	    //neighbors of f have to be checked again
	    	    if(changedforf){
	    	    	// Routes from f changed, and neighbors of f may reach further through f, so
	    	    	// they are flagged for the next sweep.
	    	    	for(k1=0; k1<nNeighbors[f]; k1++){
	    	    		checkagain[neighbors[f][k1]] = true;
	    	    	}
	    	    }
	    	}
	    }
	}while(changed==true);
}


@MireMexInternalCodegenAPI protected static final Font _textNMoving_Font = new Font("SansSerif", Font.PLAIN, 8);
protected static final Color _line_Line_Color = new Color(0xff1b42aa, true);
protected static final Color _line1_Line_Color = new Color(0xff1b42aa, true);
protected static final Color _line2_Line_Color = new Color(0xff1b42aa, true);
protected static final Color _line3_Line_Color = new Color(0xff1b42aa, true);
protected static final Color _line4_Line_Color = new Color(0xff1b42aa, true);
protected static final Color _line5_Line_Color = new Color(0xff1b42aa, true);
protected static final Color _line6_Line_Color = new Color(0xff1b42aa, true);
protected static final Color _line7_Line_Color = new Color(0xff1b42aa, true);
protected static final Color _line8_Line_Color = new Color(0xff1b42aa, true);
protected static final Color _oval_Line_Color = new Color(0xff1b42aa, true);
protected static final Color _oval4_Line_Color = new Color(0xff1b42aa, true);
protected static final Color _oval5_Line_Color = new Color(0xff1b42aa, true);
protected static final Color _oval8_Line_Color = new Color(0xff1b42aa, true);
protected static final Color _oval7_Line_Color = new Color(0xff1b42aa, true);
protected static final Color _oval6_Line_Color = new Color(0xff1b42aa, true);
/**
 * Shape identifiers for the icon's elements; the getShape methods below switch on these values.
 */
@MireMexInternalCodegenAPI protected static final int _line = 1;
protected static final int textNMoving = 2;
/**
* Clickable area
*/
protected static final int clickSensitiveArea = 3;
@MireMexInternalCodegenAPI protected static final int _line1 = 4;
@MireMexInternalCodegenAPI protected static final int _line2 = 5;
@MireMexInternalCodegenAPI protected static final int _line3 = 6;
@MireMexInternalCodegenAPI protected static final int _line4 = 7;
@MireMexInternalCodegenAPI protected static final int _line5 = 8;
@MireMexInternalCodegenAPI protected static final int _line6 = 9;
@MireMexInternalCodegenAPI protected static final int _line7 = 10;
@MireMexInternalCodegenAPI protected static final int _line8 = 11;
protected static final int oval = 12;
protected static final int oval4 = 13;
protected static final int oval5 = 14;
protected static final int oval8 = 15;
protected static final int oval7 = 16;
protected static final int oval6 = 17;
@MireMexInternalCodegenAPI protected static final int _SHAPE_NEXT_ID_xjal = 18;
/**
 * The presentation group has no elements; only the icon is drawn.
 */
@MireMexInternalCodegenAPI protected static final int[] _presentation_content = new int[] {

};
protected static final int presentation = 0;

@MireMexInternalCodegenAPI public boolean isPublicPresentationDefined(){
	return false;
}

@MireMexInternalCodegenAPI public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
	return super.isEmbeddedAgentPresentationVisible(agent);
}

/**
 * Icon members, in drawing order.
 */
@MireMexInternalCodegenAPI protected static final int[] _icon_content = new int[] {
_line,
textNMoving,
clickSensitiveArea,
_line1,
_line2,
_line3,
_line4,
_line5,
_line6,
_line7,
_line8,
oval,
oval4,
oval5,
oval8,
oval7,
oval6,
};
protected static final int icon = -1;

protected ShapeLine line;
protected ShapeLine line1;
protected ShapeLine line2;
protected ShapeLine line3;
protected ShapeLine line4;
protected ShapeLine line5;
protected ShapeLine line6;
protected ShapeLine line7;
protected ShapeLine line8;
public NetworkResourceAccessPort access;
/**
 * Static resource mode
 */
public static final int RESOURCE_STATIC = 0;
/**
 * Moving resource mode
 */
public static final int RESOURCE_MOVING = 1;
/**
 * Portable resource mode
 */
public static final int RESOURCE_PORTABLE = 2;
/**
 * Static element: agents are drawn in random places inside of the node rectangle
 */
public static final int STATIC_DRAW_RANDOM = 0;
/**
 * Static element: agents are drawn in the top-left corner of the node rectangle
 */
public static final int STATIC_DRAW_TOPLEFT = 1;
/**
* Static element: agents are drawn in the center of the node rectangle
 */
public static final int STATIC_DRAW_CENTER = 2;
@MireMexInternalCodegenAPI private static final long serialVersionUID = -8601827786692151270L;

/**
 * Clicks on the icon's click area are consumed here; all other shapes go to the superclass.
 */
@MireMexInternalCodegenAPI public boolean onShapeClick(int shape, int index, double clickx, double clicky){
	switch(shape) {
		case clickSensitiveArea:
			return true;
	default:
		return super.onShapeClick(shape, index, clickx, clicky);
	}
}

@MireMexInternalCodegenAPI public int[] getShapeGroupContent(int shape){
	switch(shape) {
	case icon:
		return _icon_content;
	case presentation:
		return _presentation_content;
	default:
		return super.getShapeGroupContent(shape);
	}
}

@MireMexInternalCodegenAPI public String getNameOfShape(int shape){
	switch(shape){
		case textNMoving: return "textNMoving";
		case clickSensitiveArea: return "clickSensitiveArea";
		case oval: return "oval";
		case oval4: return "oval4";
		case oval5: return "oval5";
		case oval8: return "oval8";
		case oval7: return "oval7";
		case oval6: return "oval6";
	default:
		return super.getNameOfShape(shape);
	}
}

@MireMexInternalCodegenAPI public ShapeType getShapeType(int shape){
	switch(shape) {
		case icon: return SHAPE_GROUP;
		case textNMoving: return SHAPE_TEXT;
		case presentation: return SHAPE_GROUP;
		case clickSensitiveArea: return SHAPE_ROUNDED_RECTANGLE;
		case oval: return SHAPE_OVAL;
		case oval4: return SHAPE_OVAL;
		case oval5: return SHAPE_OVAL;
		case oval8: return SHAPE_OVAL;
		case oval7: return SHAPE_OVAL;
		case oval6: return SHAPE_OVAL;
	default:
		return super.getShapeType(shape);
	}
}

@MireMexInternalCodegenAPI public double getShapeX(int shape,int index){
	switch(shape){
		case textNMoving: return 54;
		case clickSensitiveArea: return 39;
		case oval: return 40;
		case oval4: return 50;
		case oval5: return 40;
		case oval8: return 50;
		case oval7: return 60;
		case oval6: return 60;
	default:
		return super.getShapeX(shape,index);
	}
}

@MireMexInternalCodegenAPI public double getShapeY(int shape,int index){
	switch(shape){
		case textNMoving: return 18;
		case clickSensitiveArea: return 24;
		case oval: return 30;
		case oval4: return 25;
		case oval5: return 40;
		case oval8: return 35;
		case oval7: return 40;
		case oval6: return 30;
	default:
		return super.getShapeY(shape,index);
	}
}

@MireMexInternalCodegenAPI public Color getShapeLineColor(int shape,int index){
	switch(shape){
		case clickSensitiveArea: return null;
		case oval: return _oval_Line_Color;
		case oval4: return _oval4_Line_Color;
		case oval5: return _oval5_Line_Color;
		case oval8: return _oval8_Line_Color;
		case oval7: return _oval7_Line_Color;
		case oval6: return _oval6_Line_Color;
		default: return super.getShapeLineColor(shape,index); 
	}
}

@MireMexInternalCodegenAPI public Color getShapeFillColor(int shape,int index){
	switch(shape){
		case textNMoving: return UtilitiesColor.green ;
		case oval: return UtilitiesColor.royalBlue;
		case oval4: return UtilitiesColor.royalBlue;
		case oval5: return UtilitiesColor.royalBlue;
		case oval8: return UtilitiesColor.royalBlue;
		case oval7: return UtilitiesColor.royalBlue;
		case oval6: return UtilitiesColor.royalBlue;
		default: return super.getShapeFillColor(shape,index); 
	}
}

@MireMexInternalCodegenAPI public LineStyle getShapeLineStyle(int shape,int index){
	switch(shape){
		case clickSensitiveArea: return LINE_STYLE_SOLID;
		case oval: return LINE_STYLE_SOLID;
		case oval4: return LINE_STYLE_SOLID;
		case oval5: return LINE_STYLE_SOLID;
		case oval8: return LINE_STYLE_SOLID;
		case oval7: return LINE_STYLE_SOLID;
		case oval6: return LINE_STYLE_SOLID;
		default: return super.getShapeLineStyle(shape,index); 
	}
}

@MireMexInternalCodegenAPI public double getShapeWidth(int shape,int index){
	switch(shape){
		case clickSensitiveArea: return 22;
		case oval: return 4;
		case oval4: return 4;
		case oval5: return 4;
		case oval8: return 4;
		case oval7: return 4;
		case oval6: return 4;
	default:
		return super.getShapeWidth(shape,index);
	}
}

@MireMexInternalCodegenAPI public double getShapeHeight(int shape,int index){
	switch(shape){
		case clickSensitiveArea: return 21;
		case oval: return 4;
		case oval4: return 4;
		case oval5: return 4;
		case oval8: return 4;
		case oval7: return 4;
		case oval6: return 4;
	default:
		return super.getShapeHeight(shape,index);
	}
}

@MireMexInternalCodegenAPI public double getShapeRadiusX(int shape,int index){
	switch(shape){
		case clickSensitiveArea: return 5;
		case oval: return 2;
		case oval4: return 2;
		case oval5: return 2;
		case oval8: return 2;
		case oval7: return 2;
		case oval6: return 2;
	default:
		return super.getShapeRadiusX(shape,index);
	}
}

@MireMexInternalCodegenAPI public double getShapeRadiusY(int shape,int index){
	switch(shape){
		case clickSensitiveArea: return 5;
		// Oval radii in y equal the radii in x, so the ovals are circles.
		case oval: return getShapeRadiusX(shape,index);
		case oval4: return getShapeRadiusX(shape,index);
		case oval5: return getShapeRadiusX(shape,index);
		case oval8: return getShapeRadiusX(shape,index);
		case oval7: return getShapeRadiusX(shape,index);
		case oval6: return getShapeRadiusX(shape,index);
	default:
		return super.getShapeRadiusY(shape,index);
	}
}

@MireMexInternalCodegenAPI public Object getShapeText(int shape,int index){
	switch(shape){
	// The icon text shows the live count of moving items each time it is drawn.
	case textNMoving: return format(nMoving());
	default:
		return super.getShapeText(shape,index);
	}
}

@MireMexInternalCodegenAPI public Font getShapeFont(int shape,int index){
	switch(shape){
	case textNMoving: return _textNMoving_Font;
	default:
		return super.getShapeFont(shape,index);
	}
}
@MireMexInternalCodegenAPI public TextAlignment getShapeTextAlignment(int shape,int index){
	switch(shape){
	case textNMoving: return ALIGNMENT_LEFT;
	default:
		return super.getShapeTextAlignment(shape,index);
	}
}

@MireMexInternalCodegenAPI private void _createPersistentElementsBP0_xjal() {
	// Lines of the icon, created once per instance by every constructor.
	line = new ShapeLine(SHAPE_DRAW_2D,true,40, 30, 0, _line_Line_Color, 20, 10, 0, 1, 0, LINE_STYLE_SOLID);
	line1 = new ShapeLine(SHAPE_DRAW_2D,true,50, 25, 0, _line1_Line_Color, 10, 5, 0, 1, 0, LINE_STYLE_SOLID);
	line2 = new ShapeLine(SHAPE_DRAW_2D,true,40, 40, 0, _line2_Line_Color, 10, 5, 0, 1, 0, LINE_STYLE_SOLID);
	line3 = new ShapeLine(SHAPE_DRAW_2D,true,40, 30, 0, _line3_Line_Color, 10, -5, 0, 1, 0, LINE_STYLE_SOLID);
	line4 = new ShapeLine(SHAPE_DRAW_2D,true,40, 40, 0, _line4_Line_Color, 20, -10, 0, 1, 0, LINE_STYLE_SOLID);
	line5 = new ShapeLine(SHAPE_DRAW_2D,true,50, 45, 0, _line5_Line_Color, 10, -5, 0, 1, 0, LINE_STYLE_SOLID);
	line6 = new ShapeLine(SHAPE_DRAW_2D,true,60, 40, 0, _line6_Line_Color, 0, -10, 0, 1, 0, LINE_STYLE_SOLID);
	line7 = new ShapeLine(SHAPE_DRAW_2D,true,40, 40, 0, _line7_Line_Color, 0, -10, 0, 1, 0, LINE_STYLE_SOLID);
	line8 = new ShapeLine(SHAPE_DRAW_2D,true,50, 50, 0, _line8_Line_Color, 0, -25, 0, 1, 0, LINE_STYLE_SOLID);
}

@MireMexInternalCodegenAPI private void _createPersistentElementsAP0_xjal() {
}

@MireMexInternalCodegenAPI public Object getPersistentShape(int shape){
	switch (shape){
	case presentation: return null;
	// Persistent shapes are returned by identifier for the fixed lines only; other shapes go to
	// the superclass.
	case _line: return line;
	case _line1: return line1;
	case _line2: return line2;
	case _line3: return line3;
	case _line4: return line4;
	case _line5: return line5;
	case _line6: return line6;
	case _line7: return line7;
	case _line8: return line8;
	default: return super.getPersistentShape(shape); 
	}
}
@MireMexInternalCodegenAPI public String getNameOfShape_xjal(Object shape){
	try{
		// Looks up the name of a persistent line by identity; any exception yields null rather
		// than a failure.
		if(shape==null) return null;
		String name;
		name = checkNameOfShape_xjal(shape, line, "line");
		if(name!=null) return name;
		name = checkNameOfShape_xjal(shape, line1, "line1");
		if(name!=null) return name;
		name = checkNameOfShape_xjal(shape, line2, "line2");
		if(name!=null) return name;
		name = checkNameOfShape_xjal(shape, line3, "line3");
		if(name!=null) return name;
		name = checkNameOfShape_xjal(shape, line4, "line4");
		if(name!=null) return name;
		name = checkNameOfShape_xjal(shape, line5, "line5");
		if(name!=null) return name;
		name = checkNameOfShape_xjal(shape, line6, "line6");
		if(name!=null) return name;
		name = checkNameOfShape_xjal(shape, line7, "line7");
		if(name!=null) return name;
		name = checkNameOfShape_xjal(shape, line8, "line8");
		if(name!=null) return name;
	}catch(Exception e){ return null; }
	return super.getNameOfShape_xjal(shape);
}

@MireMexInternalCodegenAPI private void drawModelElements_Ports_xjal(Panel panel, Graphics2D g, boolean publicOnly, boolean isSuperClass){
	if(isSuperClass && publicOnly) return;
	// The access port is drawn at (50, 50), the same spot onClickModelAt_Ports_xjal tests.
	drawPort(panel,g,50, 50, -40, 0, null, access);
}

@MireMexInternalCodegenAPI private void drawModelElements_Parameters_xjal(Panel panel, Graphics2D g, boolean publicOnly, boolean isSuperClass){
	// Parameter coordinates must match those in onClickModelAt_Parameters_xjal, or clicks will
	// open the wrong inspection.
	if(!publicOnly)drawParameter(panel,g,350, 50, 10, 0, "networkGroup", networkGroup, 0);
	if(!publicOnly)drawParameter(panel,g,350, 100, 10, 0, "hideNetwork", hideNetwork, 0);
	if(!publicOnly)drawParameter(panel,g,350, 150, 10, 0, "staticDrawMode", staticDrawMode, 0);
	if(!publicOnly)drawParameter(panel,g,350, 200, 10, 0, "enablePriorities", enablePriorities, 0);
	if(!publicOnly)drawParameter(panel,g,350, 250, 10, 0, "priority", null, 4096);
}

@MireMexInternalCodegenAPI private void drawModelElements_CollectionVariables_xjal(Panel panel, Graphics2D g, boolean publicOnly, boolean isSuperClass){
	if(!publicOnly)drawCollection(panel,g,50, 650, 10, 0, "requests", requests);
}

@MireMexInternalCodegenAPI private void drawModelElements_Functions_xjal(Panel panel, Graphics2D g, boolean publicOnly, boolean isSuperClass){
	if(!publicOnly)drawFunction(panel,g,500, 50, 10, 0, "nMoving");
	if(!publicOnly)drawFunction(panel,g,500, 250, 10, 0, "refreshNetwork");
	if(!publicOnly)drawFunction(panel,g,500, 300, 10, 0, "distanceBetween");
	if(!publicOnly)drawFunction(panel,g,500, 350, 10, 0, "transferResourceUnit");
}

@Override
@MireMexInternalCodegenAPI public void drawModelElements(Panel panel, Graphics2D g, boolean publicOnly, boolean isSuperClass){
	// Superclass elements are drawn first, with isSuperClass forced true.
	super.drawModelElements(panel,g,publicOnly,true); //Special treatment for superclass elements
	drawModelElements_Ports_xjal(panel,g,publicOnly,isSuperClass);
	drawModelElements_Parameters_xjal(panel,g,publicOnly,isSuperClass);
	drawModelElements_CollectionVariables_xjal(panel,g,publicOnly,isSuperClass);
	drawModelElements_Functions_xjal(panel,g,publicOnly,isSuperClass);
}

@MireMexInternalCodegenAPI private boolean onClickModelAt_Parameters_xjal(Panel panel, double x, double y, int clickCount, boolean publicOnly, boolean isSuperClass){
	// Each click region matches the coordinates drawn in drawModelElements_Parameters_xjal.
	if(!publicOnly && modelElementContains(x, y, 350, 50)){
		panel.addInspect(350,50,this,"networkGroup");return true;
	}
	if(!publicOnly && modelElementContains(x, y, 350, 100)){
		panel.addInspect(350,100,this,"hideNetwork");return true;
	}
	if(!publicOnly && modelElementContains(x, y, 350, 150)){
		panel.addInspect(350,150,this,"staticDrawMode");return true;
	}
	if(!publicOnly && modelElementContains(x, y, 350, 200)){
		panel.addInspect(350,200,this,"enablePriorities");return true;
	}
	return false;
}

@MireMexInternalCodegenAPI private boolean onClickModelAt_CollectionVariables_xjal(Panel panel, double x, double y, int clickCount, boolean publicOnly, boolean isSuperClass){
	if(!publicOnly && modelElementContains(x, y, 50, 650)){
		panel.addInspect(50,650,this,"requests");return true;
	}
	return false;
}

@MireMexInternalCodegenAPI private boolean onClickModelAt_Ports_xjal(Panel panel, double x, double y, int clickCount, boolean publicOnly, boolean isSuperClass){
	if(isSuperClass && publicOnly) return false;
	if(modelElementContains(x, y, 50, 50)){
		panel.addInspect(50,50,this,"access");return true;
	}
	return false;
}

@Override
@MireMexInternalCodegenAPI public boolean onClickModelAt(Panel panel,double x,double y,int clickCount, boolean publicOnly, boolean isSuperClass){
	// Parameters, collections and ports are tested in turn; the first hit handles the click.
	if(onClickModelAt_Parameters_xjal(panel, x, y, clickCount, publicOnly, isSuperClass))return true;
	if(onClickModelAt_CollectionVariables_xjal(panel, x, y, clickCount, publicOnly, isSuperClass))return true;
	if(onClickModelAt_Ports_xjal(panel, x, y, clickCount, publicOnly, isSuperClass))return true;
	return super.onClickModelAt(panel,x,y,clickCount,publicOnly,true);
}
@MireMexInternalCodegenAPI public String getNameOf(Port<?, ?> port) {
	if(port == access)return "access";
	return super.getNameOf(port);
}
/**
 * Builds the icon lines and the access port before instantiateBaseStructureThis_xjal runs.
 */
public Network(  final Engine  engine,    Agent  owner,    final  AgentList<? extends Network>  ownerPopulation ) {
	super(engine,owner,ownerPopulation);
	_createPersistentElementsBP0_xjal();
	access = new NetworkResourceAccessPort(this);
	instantiateBaseStructureThis_xjal();
}
@Override
@MireMexInternalCodegenAPI public void onOwnerChanged_xjal(){
	super.onOwnerChanged_xjal();
	setupReferences_xjal();
}

@Override
@MireMexInternalCodegenAPI public void instantiateBaseStructure_xjal(){
	super.instantiateBaseStructure_xjal();
	instantiateBaseStructureThis_xjal();
}
@MireMexInternalCodegenAPI private void instantiateBaseStructureThis_xjal(){
	setupReferences_xjal();
}

@MireMexInternalCodegenAPI private void setupReferences_xjal(){
}

public Network() {
	_createPersistentElementsBP0_xjal();
	access = new NetworkResourceAccessPort(this);
}

/**
 * Parameters are written directly, so no change hook fires; in particular enablePriorities can be
 * set here without error.
 */
public Network(ShapeGroup networkGroup,boolean hideNetwork,int staticDrawMode,boolean enablePriorities) {
	_createPersistentElementsBP0_xjal();
	access = new NetworkResourceAccessPort(this);
	markParametersAreSet();
	this.networkGroup = networkGroup;
	this.hideNetwork = hideNetwork;
	this.staticDrawMode = staticDrawMode;
	this.enablePriorities = enablePriorities;
}

@Override
@MireMexInternalCodegenAPI public void doCreate(){
	super.doCreate();
	// setupPlainVariables_Network_xjal creates nodeIndexes here, before onStartup calls
	// initialize, which fills it.
	setupPlainVariables_Network_xjal();
	_createPersistentElementsAP0_xjal();
	setupInitialConditions_xjal(com.miremex.libraries.enterprise.Network.class);
}

@MireMexInternalCodegenAPI public void setupExt_xjal(AgentExtension ext){
	if(ext instanceof ExtAgentWithSpatialMetrics && ext instanceof ExtWithSpaceType){
		// The speed is derived from the scale. Example: at 5 pixels per metre, 10 / 5 / 60 is
		// about 0.033 metres per second.
		double value = 10/getScale().pixelsPerUnit(METER)/60;
		((ExtAgentWithSpatialMetrics)ext).setSpeed( value, MPS );
	}
}

@Override
@MireMexInternalCodegenAPI public void doStart(){
	super.doStart();
	// The first grant pass is scheduled when the agent starts.
	check.start();
}

@Override
@MireMexInternalCodegenAPI public void onStartup(){
	super.onStartup();
	// The access port is registered before the network is built.
	access.register();
	initialize();
}

@MireMexInternalCodegenAPI public void setupPlainVariables_xjal() {
	setupPlainVariables_Network_xjal();
}

@MireMexInternalCodegenAPI private void setupPlainVariables_Network_xjal() {
	// These values are reset here, so a new run starts with an empty node index, the network not
	// yet built and a fresh shared Position.
	nodeIndexes = new HashMap<ShapeRectangle,Integer>();
	initialized = false;
	tmpPos = new Position();
}

@Override
public AgentList<? extends Network> getPopulation() {
	return (AgentList<? extends Network>)super.getPopulation();
}

@Override
@SuppressWarnings("unchecked")
public List<? extends Network> agentsInRange(double distance) {
	return (List<? extends Network>)super.agentsInRange(distance);
}

@Override
@MireMexInternalCodegenAPI public boolean isLoggingToDB(EventOriginator event){
	// The grant timeout and moving-item events are not logged to the database.
	if(event == check) return false;
	if(event instanceof MovingItem) return false;
	return super.isLoggingToDB(event);
}

@Override
@MireMexInternalCodegenAPI public void onDestroy(){
	// The check event and access port are shut down and the animator is removed from the group
	// before superclass cleanup.
	check.onDestroy();
	access.onDestroy();
	access.unregister();
	destroyAnimator();
	super.onDestroy();
}

private void setupAnimator(){
	// When the current animator is already inside networkGroup, nothing is rebuilt.
	if(animator != null &&
	   animator.getGroup() == networkGroup) return; //already set;

	Shape oldAnimator = animator;
	// A 3D group gets a ShapeGroup that holds 3D item shapes; a 2D group gets an anonymous shape
	// that draws every item itself on each repaint.
	animator = networkGroup.getDrawMode().has3D() ? new ShapeGroup(networkGroup.getPresentable()) : new Shape(){
		private static final long serialVersionUID = -4217082650187519191L;

		@Override
		public void draw(Panel panel, Graphics2D g, AffineTransform xform, boolean publicOnly){
			double x;
			double y;
			//Draw static objects - current situation
			for(AnimatableItem item:shownStaticItems){
				final ShapeRectangle node = item.getNetworkLocation();
				x = node.getX();
				y = node.getY();

				int hash;
				switch(staticDrawMode){
				case STATIC_DRAW_RANDOM:
					hash = System.identityHashCode(item);
					x += Math.abs(hash >> 16) % node.getWidth();
					y += Math.abs((hash << 16) >> 16) % node.getHeight(); //mask u16
					break;
				case STATIC_DRAW_CENTER:
					x += node.getWidth()/2;
					y += node.getHeight()/2;
					break;
				case STATIC_DRAW_TOPLEFT: //upper left side of the rect
					break;
				}
				// The shared transform is rotated for this node and rotated back after drawing, so
				// the next item starts from an unrotated transform.
				xform.rotate(node.getRotation(),node.getX(),node.getY());
				item.draw(panel,g, xform, x, y,0,publicOnly);
				xform.rotate(-node.getRotation(),node.getX(),node.getY());
			}

			//Draw dynamic objects
			//get dynamic events of each item here,
			//and draw on segments between

			if(Network.this.getDynamicEvents() != null){
				// The cast requires every dynamic event of this network to be a MovingItem.
				for(DynamicEvent dyne : Network.this.getDynamicEvents()){
						final MovingItem mi = (MovingItem)dyne;
						Integer f = nodeIndexes.get(mi.origin);
						if(f == null)
							Network.this.error(Messages.get(Messages.ERROR_NETWORK_ORIGIN_NOT_IN_NETWORK));
						Integer t = nodeIndexes.get(mi.destination);
						if(t == null)
							Network.this.error(Messages.get(Messages.ERROR_NETWORK_DEST_NOT_IN_NETWORK));
						// Finds the segment and offset exactly as fillPosition does, but skips the
						// item when the walk reaches the destination.
						double lcompleted = routeLengths[f.intValue()][t.intValue()] * (1.0 - mi.getRest()/mi.totalTime);
						boolean donotdraw = false;
						double lsegstart = 0;
						Segment s = routeSegments[f.intValue()][t.intValue()];
						double lsegend = s.length;
						while(lsegend < lcompleted){
							f = Integer.valueOf(s.iNodeStart == f.intValue() ? s.iNodeEnd : s.iNodeStart);
							if(f.equals(t)) { //reached destination - shouldn't happen
								donotdraw = true;
								break;
							}
							lsegstart = lsegend;
							s = routeSegments[f.intValue()][t.intValue()];
							lsegend += s.length;
						}
						if(donotdraw)
							continue;

						boolean forward = s.iNodeStart == f.intValue();
						//either the moving entity or the moving resource units
						if(mi.callbackobject instanceof NetworkMoveTo) {
							s.drawItem2D(panel, g, xform, publicOnly, mi.entity, lcompleted-lsegstart, forward);
						}else{
							for(ResourceUnit unit:mi.units){
								s.drawItem2D(panel, g, xform, publicOnly, unit, lcompleted-lsegstart, forward);
							}
						}
				}
			}
		}
		@Override
		public boolean contains(double x, double y){ //cannot click on this object, pass through
			return false;
		}
	};

	// The new animator's draw mode decides whether isAnimator2D is true from now on.
	animator3D = animator.getDrawMode().has3D() ? ((ShapeGroup)animator) : null;

	// The old animator is taken out of its group; when both old and new animators are 3D, item
	// shapes are moved into the new group so items stay visible.
	if(oldAnimator != null && oldAnimator.getGroup() != null){
		oldAnimator.getGroup().remove(oldAnimator);
		if(oldAnimator.getDrawMode().has3D() && animator3D != null){
			ShapeGroup oldGroup3D = (ShapeGroup)oldAnimator;
			// Iterates over a copy because shapes are removed from the group inside the loop.
			for(Object o:oldGroup3D.getShapes().toArray()){
				if(o instanceof Shape3DAnimatableItem){
					Shape3DAnimatableItem s = (Shape3DAnimatableItem)o;
					oldGroup3D.remove(s);
					animator3D.add(s);
				}
			}
		}
	}
	networkGroup.add(animator);
}

private void destroyAnimator(){
	// Removes the animator from the current networkGroup; nothing is done when no animator was
	// created.
	if(animator != null)
		networkGroup.remove(animator);
}

/**
 * Returns network status
 *
 * @return	Current status of the network as String
 */
@Override
public String toString(){
	// Multi-line summary of the network: name, node and segment counts, then moving and static
	// item counts.
	String s = getFullName() + ": Network\n";
	s = s + Messages.get(Messages.NETWORK_TOSTR_NODES) + format(nodes.size()) + "\n";
	s = s + Messages.get(Messages.NETWORK_TOSTR_SEGMENTS) + format(segments.size()) + "\n";
	s = s + Messages.get(Messages.NETWORK_TOSTR_ITEMS);
	s = s + Messages.get(Messages.NETWORK_TOSTR_MOVING) +	format(nMoving()) + "\n";
	s = s + Messages.get(Messages.NETWORK_TOSTR_STATIC_SHOWN) + format(nStatic()) + "\n";
	return s;
}

boolean isAnimator2D(){
	// animator3D is null in 2D mode, including before setupAnimator has run.
	if(animator3D == null)
		return true;
	return false;
}

private int nStatic(){
	// In 3D, shapes in the animator group are counted as items, and moving items are subtracted to
	// leave static ones.
	return animator3D != null ? animator3D.size() - nMoving() : shownStaticItems.size();
}

/**
 * Dynamic event moving an entity or resource units along the network
 */
public static class MovingItem extends DynamicEvent{
	/**
	 * Travel data set when the event is created and read by fillPosition, the 2D animator and
	 * on_MovingItem_xjal; entity is null for units travelling alone, and units is null for an
	 * entity move.
	 */
	public Entity  entity;
	public ResourceUnit[]  units;
	public ShapeRectangle  origin;
	public ShapeRectangle  destination;
	public double  totalTime;
	public Agent  callbackobject;

	@Override
	@MireMexInternalCodegenAPI public void execute(){
		// After the base execution, arrival handling is delegated to the owning network.
		super.execute();
		((Network)getAgent()).on_MovingItem_xjal(entity,units,origin,destination,totalTime,callbackobject);
	}

	/**
	 * Constructor used by the run-time. Do not call directly from your model.
	 */
	public MovingItem(Network owner,double dt,  Entity  entity,  ResourceUnit[]  units,  ShapeRectangle  origin,  ShapeRectangle  destination,  double  totalTime,  Agent  callbackobject){
		// Relative delay in model time units.
		this(owner, dt, false, entity, units, origin, destination, totalTime, callbackobject);
	}

	/**
	 * Constructor used by the run-time. Do not call directly from your model.
	 */
	public MovingItem(Network owner, double dt, TimeUnits dtUnits,  Entity  entity,  ResourceUnit[]  units,  ShapeRectangle  origin,  ShapeRectangle  destination,  double  totalTime,  Agent  callbackobject){
		this(owner, dt, dtUnits, false, entity, units, origin, destination, totalTime, callbackobject);
	}

	/**
	 * Constructor used by the run-time. Do not call directly from your model.
	 */
	public MovingItem(Network owner,double t, boolean absoluteTime,  Entity  entity,  ResourceUnit[]  units,  ShapeRectangle  origin,  ShapeRectangle  destination,  double  totalTime,  Agent  callbackobject){
		// absoluteTime selects whether t is a model time or a delay.
		super(owner,t, absoluteTime);
		this.entity = entity;
		this.units = units;
		this.origin = origin;
		this.destination = destination;
		this.totalTime = totalTime;
		this.callbackobject = callbackobject;
	}

	/**
	 * Constructor used by the run-time. Do not call directly from your model.
	 */
	public MovingItem(Network owner, double t, TimeUnits tUnits, boolean absoluteTime,  Entity  entity,  ResourceUnit[]  units,  ShapeRectangle  origin,  ShapeRectangle  destination,  double  totalTime,  Agent  callbackobject){
		// Like the constructor above, but t is given in tUnits.
		super(owner, t, tUnits, absoluteTime);
		this.entity = entity;
		this.units = units;
		this.origin = origin;
		this.destination = destination;
		this.totalTime = totalTime;
		this.callbackobject = callbackobject;
	}

	@MireMexInternalCodegenAPI private static final long serialVersionUID = -8601827791003682466L;
}
	/**
	 * Resource unit is transferred from entity1 to entity2.<br/>
	 * <br/>
	 * If the first (donor) entity does not have any resource units of this pool available, model time error will be raised.
	 */
	public void transferResourceUnit(Entity  from,  Entity  to,  NetworkResourcePool  pool){
		// Both entities must be in this network.
		if(from.getNetwork() != this) {
			error(Messages.get(Messages.ERROR_NETWORK_TRANSFER_RESOURCE_SOURCE_NOT_IN_NETWORK));
		}

		if(to.getNetwork() != this) {
			error(Messages.get(Messages.ERROR_NETWORK_TRANSFER_RESOURCE_TARGET_NOT_IN_NETWORK));
		}

		// The first unit of the given pool in the donor's list is moved; no more than one unit is
		// transferred per call.
		LinkedList<ResourceUnit> fromunits = from.getNetworkResourceUnits();
		ListIterator<ResourceUnit> li = fromunits.listIterator();
		ResourceUnit unit;
		while(true) {
			// Reaching the end of the list without a unit from the pool reports an error.
			if(!li.hasNext()) {
				error(Messages.get(Messages.ERROR_NETWORK_TRANSFER_SOURCE_NOT_POSSESS_RESOURCE));
				break;
			}
			unit = li.next();
			if(unit.getResourcePool() == pool) {
        		li.remove();
        		to.addNetworkResourceUnit(unit);
				// An attached unit is re-attached to the receiver, so it moves with the new owner.
				if(unit.isNetworkAttached())
					unit.setNetworkAttached(to); //correct attached pointers
        		break;
        	}
        }
	}
	
	
	void addItem(AnimatableItem item){
		// In 2D nothing is added; the 2D animator draws items directly from shownStaticItems and
		// the moving events.
		if(isAnimator2D())
			return;
		
		// The 3D shape is created once per item. The transparency test runs only on the call that
		// creates the shape; a later call finds shape3D already set and adds it.
		if(item.networkData.shape3D == null){
			item.networkData.shape3D = new Shape3DAnimatableNetworkItem(item,tmpPos);
			//a transparent resource unit without shapes is not added to 3D
			if(item instanceof ResourceUnit){
				ResourceUnit ru = (ResourceUnit)item;
				if(ru.getShape() == null && ru.getOtherShape() == null && 
						ru.getColor() == UtilitiesColor.transparent)
					return;
			}
		}
		
		// The item's 3D shape is added to the animator group and is drawn from then on.
		animator3D.add(item.networkData.shape3D);
	}
	
	void removeItem(AnimatableItem item){
		// Nothing to remove in 2D or when no 3D shape was ever created.
		if(isAnimator2D())
			return;
		if(item.networkData.shape3D == null)
			return;
		animator3D.remove(item.networkData.shape3D);
	}

	private void highLightErrorPoint3D(double x, double y, double z, ShapeGroup group){
		// A 3D arrow and circle are added at the point in the given group to mark an error
		// location.
		ShapePolyLine arrow = Utils3D.create3DPolyLine(true, x - 3, y - 3, z, null, redsemitransparent, 7,
				arrowSE[0], arrowSE[1], arrowSE[2], true, 4, 0,
				LINE_STYLE_SOLID);

		ShapeOval circle = Utils3D.create3DOval(true, x, y, z, 0, redsemitransparent, null, 5, 5,
				4, 1, LINE_STYLE_SOLID);
		group.add(arrow);
		group.add(circle);
	}

	void ensureNetworkItemIsShown(AnimatableItem item){
		// In 3D the shape is created and added on first use; an item that already has a shape is
		// left unchanged.
		if(isAnimator2D())
			return;
		if(item.networkData.shape3D == null){
			item.networkData.shape3D = new Shape3DAnimatableNetworkItem(item,tmpPos);
			animator3D.add(item.networkData.shape3D);
		}
	}

	private void highLightErrorPoint(double x, double y, ShapeGroup group){
		// The 2D counterpart of highLightErrorPoint3D, adding an arrow and circle at the point.
		ShapePolyLine arrow = new ShapePolyLine(true, x - 3, y - 3, null, redsemitransparent, 7,
				arrowSE[0], arrowSE[1], true, 0,
				LINE_STYLE_SOLID);

		ShapeOval circle = new ShapeOval(true, x, y, 0, redsemitransparent, null, 5, 5,
				1, LINE_STYLE_SOLID);

		group.add(arrow);
		group.add(circle);
	}

	void highLightErrorShape(Shape shape, int[] points){
		// The shape is made visible and recoloured gold, even when the network is hidden, so the
		// user can find it.
		shape.setVisible(true);

		if(shape instanceof ShapeLineFill){
			ShapeLineFill slf = (ShapeLineFill)shape;
			slf.setFillColor(null);
			slf.setLineColor(UtilitiesColor.gold);
			slf.setLineWidth(2);
		}else if(shape instanceof ShapeLine){
			ShapeLine line = (ShapeLine)shape;
			line.setColor(UtilitiesColor.gold);
			line.setLineWidth(2);
		}

		ShapeGroup group = shape.getGroup();
		// Point markers need the shape's group; with no group or no point list, only the
		// recolouring is applied.
		if(points == null || group == null)
			return;

		double x = shape.getX();
		double y = shape.getY();

		// For paths, each listed index is a point index whose offsets are added to the shape
		// origin.
		if(shape instanceof Path3D){
			Path3D poly = (Path3D)shape;
			double z = Utils3D.getTopZ(shape);
			for(int ipt:points){
				highLightErrorPoint3D(x + poly.getPointDx(ipt), y + poly.getPointDy(ipt),
						z + poly.getPointDz(ipt), group);
			}
		}else if(shape instanceof Path2D){
			Path2D poly = (Path2D)shape;
			for(int ipt:points){
				highLightErrorPoint(x + poly.getPointDx(ipt), y + poly.getPointDy(ipt), group);
			}
		}else if(shape instanceof Segment3D){
			Segment3D line = (Segment3D)shape;
			for(int ipt:points){
				// For line segments, index 0 marks the start and index 1 marks the end; other
				// indexes are ignored.
				if(ipt == 0)
					highLightErrorPoint3D(x, y, Utils3D.getTopZ(shape), group);
				if(ipt == 1)
					highLightErrorPoint3D(line.getEndX(), line.getEndY(), line.getEndZ(), group);
			}
		}else if(shape instanceof Segment2D){
			Segment2D line = (Segment2D)shape;
			for(int ipt:points){
				if(ipt == 0){
					highLightErrorPoint(x, y, group);
				}
				if(ipt == 1){
					highLightErrorPoint(line.getEndX(), line.getEndY(), group);
				}
			}
		}
	}

	void highLightErrorRectangle(ShapeRectangle rect){
		// The rectangle is shown with a gold outline and no fill, and an arrow is added at its
		// corner; the 3D arrow is used when the group draws in 3D.
		rect.setVisible(true);
		rect.setFillColor(null);
		rect.setLineColor(UtilitiesColor.gold);
		rect.setLineWidth(2);
		if(rect.getGroup() != null){
			if(rect.getGroup().getDrawMode().has3D()){
				ShapePolyLine arrow = Utils3D.create3DPolyLine(true, rect.getX(), rect.getY(), Utils3D.getTopZ(rect), null, redsemitransparent, 7,
						arrowNE[0], arrowNE[1], arrowNE[2], true, 4, 0,
						LINE_STYLE_SOLID);
				rect.getGroup().add(arrow);
			}else{
				ShapePolyLine arrow = new ShapePolyLine(true, rect.getX(), rect.getY(), null, redsemitransparent, 7,
						arrowNE[0], arrowNE[1], true, 0,
						LINE_STYLE_SOLID);
				rect.getGroup().add(arrow);
			}
		}
	}

	void setItemVisible(AnimatableItem item, boolean visible){
		// In 2D the static drawing set is updated as well; the visibility flag is always stored.
		if(isAnimator2D())
			setStaticItemVisible(item, visible);
		
		item.networkData.visible = visible;
	}
}
