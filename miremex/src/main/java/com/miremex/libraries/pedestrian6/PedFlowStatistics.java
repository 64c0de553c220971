/*
 * Counts pedestrians whose body touches a measuring line and turns those counts into a traffic
 * rate and a per-length intensity. The statisticStepEvent runs countCrossings once per simulation
 * time step, and each new contact is passed to a FlowCounter. The statisticTickEvent closes a
 * counting window every 10 seconds, and the counter derives its rate from the last 30 windows. Two
 * further cyclic events sample traffic() and intensity() into StatisticsDiscrete objects every 10
 * seconds. A LineGeometry built from the line and the configuration supplies the segment
 * endpoints, the length and, in one-way mode, the counted direction, so it must exist before any
 * step event runs.
 */
package com.miremex.libraries.pedestrian6;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.EventOriginator;
import com.miremex.engine.EventTimeout;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.analysis.DataUpdater_xjal;
import com.miremex.engine.analysis.StatisticsDiscrete;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Measures traffic and pedestrian density along a given line in a pedestrian model.
 */
public class PedFlowStatistics extends PedAgentBase  {

	/**
	 * Filled on the first call to getParameterNames and then shared by every instance of this
	 * class.
	 */
	@MireMexInternalCodegenAPI static private String[] parameterNames;

	/**
	 * Holds the statistics line in configuration units, converted once from a ShapeLine, plus the
	 * single direction used for counting in one-way mode.
	 */
	static final class LineGeometry implements Serializable
	{
		private static final long serialVersionUID = 1L;
		private double startX;
		private	double startY;
		private	double endX;
		private	double endY;
		private	double length;
		private	double direction;

		/**
		 * Constructs the line geometry from the given shape line.
		 * @param scale - the configuration used to convert the line's coordinates
		 * @param line - the shape line defining the statistics line.
		 */
		protected LineGeometry(PedConfiguration scale, ShapeLine line) {
			computeCoordinates(scale, line);
		}

		/**
		 * The end point is the start plus the line's dx/dy, converted after adding. The length
		 * comes from the shape's own length, not from the converted endpoints. A null line throws
		 * a NullPointerException here.
		 */
		private void computeCoordinates(PedConfiguration scale, ShapeLine line) {
			startX = scale.convertLength(line.getX());
			startY = scale.convertLength(line.getY());
			endX = scale.convertLength(line.getX() + line.getDx());
			endY = scale.convertLength(line.getY() + line.getDy());
			length = scale.convertLength(line.getLength());
		}
		
		public final double getStartX() { return startX; }
		public final double getStartY() { return startY; }
		public final double getEndX() { return endX; }
		public final double getEndY() { return endY; }
		public final double getLength() { return length; }
	
		/**
		 * Returns the direction in which crossing pedestrians are counted, in radians.
		 */
		public final double getDirection(){ return direction; }
	
		/**
		 * Sets the counted direction to the angle of the line or to its opposite,
		 * whichever is less than 90 degrees off the given direction. Directions
		 * between 60 and 120 degrees off the line angle are rejected.
		 * 
		 * @param direction the preferred flow direction, in radians
		 */
		public final void setDirection(double direction){
			// Geometry.angle takes the y difference first and the x difference second, so this is
			// the angle pointing from start to end.
			double lineDirection = Geometry.angle(endY - startY, endX - startX);
	
			// The bounds are π/3, 2π/3, 4π/3 and 5π/3, the 60/120/240/300 degree marks. The
			// difference is not wrapped, so both bands near π/2 and near 3π/2 are tested. Example:
			// line angle 0, direction 1.6 gives a difference of 1.6, which lies between 1.047 and
			// 2.094, so the call throws.
			if (Math.abs(lineDirection - direction) > 1.0471975511965976 && Math.abs(lineDirection - direction) < 2.0943951023931953 
					|| Math.abs(lineDirection - direction) > 4.1887902047863905 && Math.abs(lineDirection - direction) < 5.235987755982989)
				throw new IllegalArgumentException("Illegal flow direction");
			// Past π/2 and before 3π/2 off the line angle, the reversed line angle (end to start)
			// is stored instead. Example: line angle 0, direction 3.0 is not rejected, because 3.0
			// lies between 2.094 and 4.189, and it selects the reversed angle.
			if (Math.abs(lineDirection - direction) > 1.5707963267948966 && Math.abs(lineDirection - direction) < 4.71238898038469)
				this.direction = Geometry.angle(startY - endY, startX - endX);
			else
				this.direction = lineDirection;
			return;
		}
	
	}
	
	/**
	 * Sliding-window crossing counter. recordPed increments the open window, closeWindow pushes it
	 * into a history of at most windowSize entries, and the rate is recomputed only at that point.
	 */
	static final class FlowCounter implements Serializable
	{
		private static final long serialVersionUID = 1L;
		private int stepCount;
		/**
		 * Closed-window counts, oldest first. windowSum is kept equal to the sum of these entries
		 * so each close costs constant time.
		 */
		private LinkedList<Integer> countHistory = new LinkedList<>();
		private int windowSize;
		private int windowSum;
		private double rate;
	
	
		protected FlowCounter() {
			resetCounter();
		}
	
		protected final void recordPed() {
			stepCount++;
		}
	
		/**
		 * Example: with 30 windows stored, summing to 40, closing a window of 3 adds 3 to give 43.
		 * The oldest entry, say 2, is then removed, leaving 41.
		 */
		protected final void closeWindow(){
			countHistory.add(stepCount);
			windowSum += stepCount;
			// The size check runs after the add, so the history never holds more than windowSize
			// entries once the method returns.
			if (countHistory.size() > windowSize){
				windowSum -= countHistory.removeFirst();
			}
			stepCount = 0;
			updateRate();
		}
	
		private void updateRate(){
			// Integer arithmetic, but 60/5 divides exactly, so this equals windowSum × 12.
			// Example: 25 crossings in the stored windows give a rate of 300. Until 30 windows
			// have closed, fewer windows are summed, so the rate ramps up from 0.
			rate = windowSum * 60 / 5;
		}
		
		protected final double getRate() {
			return rate;
		}
	
		/**
		 * Also restores windowSize to 30 and clears the history, so the rate reads 0 until the
		 * next closeWindow.
		 */
		protected final void resetCounter() {
			stepCount = 0;
			countHistory.clear();
			windowSize = 30;
			windowSum = 0;
			rate = 0;
		}
		
	}

	/**
	 * @see PedGround
	 */
	public PedGround	ground;
	/**
	 * The line along which the pedestrian flow should be measured.
	 */
	public ShapeLine	line;
	/**
	 * Indicates that pedestrians moving in both directions across the statistics
	 * line should be counted.
	 * 
	 */
	public boolean	enableBothDirection;
	/**
	 * The preferred flow direction, in radians. Used only if {@code enableBothDirection}
	 * is false.
	 */
	public double	flowDirection;
	/**
	 * Null until createGeometry runs (at fact startup or on set_line). countCrossings, intensity
	 * and applyDirection all dereference it.
	 */
	private LineGeometry	geometry;
	/**
	 * Created in doCreate and again in setupPlainVariables_xjal. Each call replaces the object and
	 * discards its counts.
	 */
	private FlowCounter	counter;
	/**
	 * Pedestrians currently touching the line that have already been handled. A pedestrian is
	 * counted at most once per continuous contact and becomes countable again after it leaves the
	 * line.
	 */
	private HashSet<Ped> countedPeds = new HashSet<Ped>();

	@MireMexInternalCodegenAPI
	public PedGround _ground_DefaultValue_xjal() {
		return null;
	}

	/**
	 * No geometry refresh is needed, because resolveGround reads this field on every step.
	 */
	public void set_ground(PedGround p_ground){
		if (p_ground==ground) return;
		ground=p_ground; onChange();
	}

	private void resetHook(){ }

	@MireMexInternalCodegenAPI
	static private void resetStaticHook(){ }

	@MireMexInternalCodegenAPI
	public ShapeLine _line_DefaultValue_xjal() {
		return null;
	}

	/**
	 * Rebuilds the geometry immediately from the new line, which also re-applies the direction in
	 * one-way mode.
	 */
	public void set_line(ShapeLine p_line){
		if (p_line==line) return;
		line=p_line; refreshLine(); onChange();
	}

	private void refreshLine(){
		refreshGeometry();
	}

	@MireMexInternalCodegenAPI
	private void refreshGeometry(){
		createGeometry();
	}

	@MireMexInternalCodegenAPI
	public boolean _enableBothDirection_DefaultValue_xjal() {
		return true;
	}

	public void set_enableBothDirection(boolean p_enableBothDirection){
		if (p_enableBothDirection==enableBothDirection) return;
		// Turning two-way mode off validates and applies flowDirection. Turning it on leaves the
		// stored direction in place, where countCrossings ignores it.
		enableBothDirection=p_enableBothDirection; refreshEnableBothDirection(); onChange();
	}

	private void refreshEnableBothDirection(){
		applyDirectionIfOneWay();
	}

	@MireMexInternalCodegenAPI
	private void applyDirectionIfOneWay(){
		// Runs only in one-way mode, so an invalid flowDirection is reported only when it will
		// actually be used.
		if (!enableBothDirection) applyDirection(flowDirection);
	}

	@MireMexInternalCodegenAPI
	public double _flowDirection_DefaultValue_xjal() {
		return 0;
	}

	public void set_flowDirection(double p_flowDirection){
		if (p_flowDirection==flowDirection) return;
		// Applies the direction even when both directions are enabled, so an invalid angle still
		// reaches error() in that mode.
		flowDirection=p_flowDirection; refreshFlowDirection(); onChange();
	}

	private void refreshFlowDirection(){
		applyFlowDirection();
	}

	@MireMexInternalCodegenAPI
	private void applyFlowDirection(){
		applyDirection(flowDirection);
	}

	@Override
	public void setParametersToDefaultValues(){
		super.setParametersToDefaultValues();
		ground = _ground_DefaultValue_xjal();
		line = _line_DefaultValue_xjal();
		enableBothDirection = _enableBothDirection_DefaultValue_xjal();
		flowDirection = _flowDirection_DefaultValue_xjal();
	}

	@Override
	public boolean setParameter(String p_name, Object p_value, boolean p_initial){
		// When p_initial is true the setter runs, with its geometry rebuild, direction check and
		// onChange. Otherwise the field is overwritten silently and the geometry is not updated.
		switch(p_name){	
			case "ground" : if(p_initial) { set_ground((PedGround)p_value); } else { ground = (PedGround)p_value; } return true;
			case "line" : if(p_initial) { set_line((ShapeLine)p_value); } else { line = (ShapeLine)p_value; } return true;
			case "enableBothDirection" : if(p_initial) { set_enableBothDirection( ((Boolean) p_value).booleanValue()); } else { enableBothDirection = ((Boolean) p_value).booleanValue(); } return true;
			// Casting to Number accepts any boxed numeric value, such as an Integer, for this
			// double parameter.
			case "flowDirection" : if(p_initial) { set_flowDirection( ((Number) p_value).doubleValue()); } else { flowDirection = ((Number) p_value).doubleValue(); } return true;
		}
		return super.setParameter(p_name, p_value, p_initial);
	}

	@Override
	public <T> T getParameter(String p_name){
		// Primitive fields are boxed before the unchecked cast, so the caller must request Boolean
		// or Double respectively.
		switch(p_name){
			case "ground" : return (T)( ground );
			case "line" : return (T)( line );
			case "enableBothDirection" : return (T)(Boolean) enableBothDirection;
			case "flowDirection" : return (T)(Double) flowDirection;
		}
		return super.getParameter(p_name);
	}

	@Override
	public String[] getParameterNames(){
		// Appends this class's four names after the superclass names, once. Later calls return the
		// same array.
		if(parameterNames == null) {
			List<String> parameters = new ArrayList<String>(Arrays.asList(super.getParameterNames()));
			parameters.add("ground");
			parameters.add("line");
			parameters.add("enableBothDirection");
			parameters.add("flowDirection");
			parameterNames = new String[parameters.size()];
			parameters.toArray(parameterNames);
		}
		return parameterNames;
	}

	@MireMexInternalCodegenAPI
	static private Map<String,IElementDescriptor> elementDescriptors = null;

	@MireMexInternalCodegenAPI
	@Override
	public Map<String, IElementDescriptor> getElementDesciptors(){
		// Built on the first call from the superclass descriptors and cached in a static field for
		// all instances.
		if ( elementDescriptors == null ){
			elementDescriptors = createElementDescriptors(super.getElementDesciptors(), PedFlowStatistics.class);
		}
		return elementDescriptors;
	}

	/**
	 * Cyclic event that closes the current counting window.
	 */
	public EventTimeout		statisticTickEvent = new EventTimeout(this);
	/**
	 * Cyclic event that detects pedestrians crossing the line, once per time step.
	 */
	public EventTimeout		statisticStepEvent = new EventTimeout(this);

	@MireMexInternalCodegenAPI
	@Override
	public String getNameOf(EventTimeout event){
		// Events are matched by identity against this instance's own fields; anything else is
		// delegated to the superclass.
		if (event == statisticTickEvent)
			return "statisticTickEvent";
		if (event == statisticStepEvent)
			return "statisticStepEvent";
		if (event == _trafficStatistics_autoUpdateEvent_xjal)
			return "trafficStatistics auto update event";
		if (event == _intensityStatistics_autoUpdateEvent_xjal)
			return "intensityStatistics auto update event";
		return super.getNameOf(event);
	}

	@MireMexInternalCodegenAPI
	@Override
	public EventTimeout.Mode getModeOf(EventTimeout event){
		if (event == statisticTickEvent)
			return EVENT_TIMEOUT_MODE_CYCLIC;		
		if (event == statisticStepEvent)
			return EVENT_TIMEOUT_MODE_CYCLIC;		
		if (event == _trafficStatistics_autoUpdateEvent_xjal)
			return EVENT_TIMEOUT_MODE_CYCLIC;
		if (event == _intensityStatistics_autoUpdateEvent_xjal)
			return EVENT_TIMEOUT_MODE_CYCLIC;
		return super.getModeOf(event);
	}

	@MireMexInternalCodegenAPI
	@Override
	public double getFirstOccurrenceTime(EventTimeout event){
		// All four events first fire at model time 0, so a window is closed and statistics are
		// sampled at the very start.
		if (event == statisticTickEvent)
			return toModelTime(0, MINUTE);		
		if (event == statisticStepEvent)
			return toModelTime(0, MINUTE);		
		if (event == _trafficStatistics_autoUpdateEvent_xjal)
			return toModelTime(0, MINUTE);
		if (event == _intensityStatistics_autoUpdateEvent_xjal)
			return toModelTime(0, MINUTE);
		return super.getFirstOccurrenceTime(event);
	}

	@MireMexInternalCodegenAPI
	@Override
	public double evaluateTimeoutOf(EventTimeout event){
		// The tick and both auto-update events repeat every 10 seconds. The step event repeats
		// every configuration.timeStep seconds, so crossings are checked once per simulation step.
		if (event == statisticTickEvent)
			return 10 * second();	
		if (event == statisticStepEvent)
			return configuration.timeStep * second();	
		if (event == _trafficStatistics_autoUpdateEvent_xjal)
			return toModelTime(10, SECOND);
		if (event == _intensityStatistics_autoUpdateEvent_xjal)
			return toModelTime(10, SECOND);
		return super.evaluateTimeoutOf(event);
	}

	@MireMexInternalCodegenAPI
	@Override
	public void executeActionOf(EventTimeout event){
		// Each branch returns after handling its own event. Only unmatched events reach the
		// superclass.
		if(event == statisticTickEvent){
			counter.closeWindow();
			return;
		}
		if(event == statisticStepEvent){
			countCrossings();
			return;
		}
		if (event == _trafficStatistics_autoUpdateEvent_xjal){
			trafficStatistics.update();
			return;
		}
		if (event == _intensityStatistics_autoUpdateEvent_xjal){
			intensityStatistics.update();
			return;
		}
		super.executeActionOf(event);
	}

	/**
	 * Current traffic flow, computed from the counts of the last counting windows.
	 */
	public double traffic(){
		// Returns the value cached at the last window close, not a live count, so crossings in the
		// open window are not included yet.
		return counter.getRate();
	}

	/**
	 * Current traffic flow divided by the length of the line.
	 */
	public double intensity(){
		// A zero-length line yields Infinity, or NaN when traffic is also 0. Calling this before
		// the geometry exists throws a NullPointerException.
		return traffic() / geometry.getLength();
	}


	/**
	 * Statistics of the traffic values, updated every 10 seconds.
	 */
	public StatisticsDiscrete	trafficStatistics = new StatisticsDiscrete( new DataUpdater_xjal(){
		private double lastUpdateTime = Double.NaN;
		@MireMexInternalCodegenAPI
		private static final long serialVersionUID = 2930331634184914921L;

		final public void update(final StatisticsDiscrete p_observable){
			// Skips a second sample at the same model time, so repeated update calls within one
			// instant add only one value.
			if (PedFlowStatistics.this.time() == lastUpdateTime) return;
			p_observable.add(trafficValue());
			lastUpdateTime = PedFlowStatistics.this.time();
		}
	} )
	
	;
	/**
	 * Statistics of the intensity values, updated every 10 seconds.
	 */
	public StatisticsDiscrete	intensityStatistics = new StatisticsDiscrete( new DataUpdater_xjal(){
		private double lastUpdateTime = Double.NaN;
		@MireMexInternalCodegenAPI
		private static final long serialVersionUID = 2930331634184917932L;

		final public void update(final StatisticsDiscrete p_observable){
			// Same once-per-instant guard as the traffic updater, sampling intensity instead.
			if (PedFlowStatistics.this.time() == lastUpdateTime) return;
			p_observable.add(intensityValue());
			lastUpdateTime = PedFlowStatistics.this.time();
		}
	} )
	
	;
	/**
	 * Always returns 0.
	 */
	public int size(){
		return 0;
	}


	@Override
	void onFactStartup() {
		// Builds the geometry from the parameters set at startup. Until then, step events and
		// intensity() cannot run.
		createGeometry();
	}

	private void countCrossings(){
	    Point selfPosition = getPosition();
		// create a set of all pedestrians counted in the past
		Set<Ped> didNotCross = new LinkedHashSet<Ped>(countedPeds);
		
		// The pedestrian list is read from the explicit ground, or from the configuration's
		// default ground when none is set.
		for (Ped ped : resolveGround().peds){
			double distance = Geometry.distanceToSegment(selfPosition, 
					geometry.getStartX(), geometry.getStartY(),
					geometry.getEndX(), geometry.getEndY(),
					ped.x, ped.y);
			
			// A pedestrian is on the line when the distance from its centre to the segment is
			// below its radius, that is, when its body overlaps the line.
			if (distance < ped.radius){
				if (!countedPeds.contains(ped)){
					if (!enableBothDirection){
						// Heading comes from the velocity, with y first as in LineGeometry, so it
						// is comparable with the stored direction.
						double direction = Geometry.angle(ped.velocityY, ped.velocityX);
						double deflection = Math.abs(direction - geometry.getDirection());
	
						// The difference is not wrapped, so both sides of the range are tested.
						// Under π/2 or over 3π/2 counts as moving along the stored direction.
						// Example: stored direction 0, heading 0.3 counts, heading 2.0 does not.
						if (deflection < 1.5707963267948966 || deflection > 4.71238898038469){
							counter.recordPed();
						}
					}
					else
						counter.recordPed();
					
					// Added even when a one-way check rejected the pedestrian, so it is not
					// re-examined while it stays on the line, even if it turns around.
					countedPeds.add(ped);
				}
	
				// Pedestrians still touching are removed from the leftover set. Whatever remains
				// afterwards has left the line or the ground, and is dropped from countedPeds.
				didNotCross.remove(ped);
				
			}
		}

		//remove agents that disappeared from the detection area
		countedPeds.removeAll( didNotCross );
	}
	
	private void createGeometry(){
		// Requires both configuration and line to be set. Each call builds a fresh LineGeometry,
		// so in one-way mode the direction has to be applied again.
		geometry = new LineGeometry( configuration, line );
		if (!enableBothDirection)
			applyDirection(flowDirection);
	}
	
	private void applyDirection(double direction){
		// An invalid direction is reported through the agent's error() instead of propagating. The
		// geometry keeps whatever direction it held before.
		try { 
			geometry.setDirection(direction);
		}
		catch (IllegalArgumentException e){
			this.error(e.getMessage());
		}
	}
	
	private PedGround resolveGround(){
		// Falls back to the configuration's default ground, so leaving ground null is valid.
		return ground == null ? configuration.defaultGround : ground;
	}
	
	@Override
	public String toString(){
		// Calls intensity(), so it needs the geometry to exist.
		return Messages.formatMessage( "FLOW_STATISTICS_TOSTRING", getFullName(), traffic(), intensity() );
	}

	/**
	 * countedPeds is not cleared, so pedestrians standing on the line at reset are not counted
	 * again until they leave and return.
	 */
	public void reset() {
		counter.resetCounter();
		trafficStatistics.reset();
		intensityStatistics.reset();
	}

	@MireMexInternalCodegenAPI
	private double trafficValue(){
		return traffic();
	}

	@MireMexInternalCodegenAPI
	private double intensityValue(){
		return intensity();
	}

	 /* Whether this agent has public presentation defined */
	@MireMexInternalCodegenAPI
	 public boolean isPublicPresentationDefined(){
		 return false;
	 }

	/**
	 * Returns true if the given embedded agent's presentation must be visible 
	 * in the model space.
	 */
	@MireMexInternalCodegenAPI
	@Override
	public boolean isEmbeddedAgentPresentationVisible(Agent agent){
		return super.isEmbeddedAgentPresentationVisible(agent);
	}
	/**
	 * Static offset arrays for the presentation polylines. The same array instance is returned on
	 * every lookup, so a change to it affects every instance.
	 */
	@MireMexInternalCodegenAPI
	static private double[] computePolyline1Dx(){
		final double[] dx = {0.0, -5.0, 0.0, 30.0, 35.0, 30.0};
		return dx;
	}

	@MireMexInternalCodegenAPI
	static private double[] polyline1Dx = computePolyline1Dx();

	@MireMexInternalCodegenAPI
	static private double[] computePolyline1Dy(){
		final double[] dy = {0.0, 10.0, 20.0, 20.0, 10.0, 0.0};
		return dy;
	}

	@MireMexInternalCodegenAPI
	static private double[] polyline1Dy = computePolyline1Dy();

	@MireMexInternalCodegenAPI
	static private double[] computePolyline6Dx(){
		final double[] dx = {0.0, 2.0, 2.0};
		return dx;
	}

	@MireMexInternalCodegenAPI
	static private double[] polyline6Dx = computePolyline6Dx();

	@MireMexInternalCodegenAPI
	static private double[] computePolyline6Dy(){
		final double[] dy = {0.0, 3.0, 6.0};
		return dy;
	}

	@MireMexInternalCodegenAPI
	static private double[] polyline6Dy = computePolyline6Dy();

	@MireMexInternalCodegenAPI
	static private double[] computePolyline7Dx(){
		final double[] dx = {0.0, -1.0, -2.0};
		return dx;
	}

	@MireMexInternalCodegenAPI
	static private double[] polyline7Dx = computePolyline7Dx();

	@MireMexInternalCodegenAPI
	static private double[] computePolyline7Dy(){
		final double[] dy = {0.0, 3.0, 6.0};
		return dy;
	}

	@MireMexInternalCodegenAPI
	static private double[] polyline7Dy = computePolyline7Dy();

	@MireMexInternalCodegenAPI
	static private double[] computePolyline8Dx(){
		final double[] dx = {0.0, -2.0, -3.0};
		return dx;
	}

	@MireMexInternalCodegenAPI
	static private double[] polyline8Dx = computePolyline8Dx();

	@MireMexInternalCodegenAPI
	static private double[] computePolyline8Dy(){
		final double[] dy = {0.0, 2.0, 4.0};
		return dy;
	}

	@MireMexInternalCodegenAPI
	static private double[] polyline8Dy = computePolyline8Dy();

	@MireMexInternalCodegenAPI
	static private double[] computePolyline9Dx(){
		final double[] dx = {0.0, 1.0, 2.0};
		return dx;
	}

	@MireMexInternalCodegenAPI
	static private double[] polyline9Dx = computePolyline9Dx();

	@MireMexInternalCodegenAPI
	static private double[] computePolyline9Dy(){
		final double[] dy = {0.0, 2.0, 4.0};
		return dy;
	}

	@MireMexInternalCodegenAPI
	static private double[] polyline9Dy = computePolyline9Dy();

	@MireMexInternalCodegenAPI
	static private double[] computePolyline11Dx(){
		final double[] dx = {0.0, -1.0};
		return dx;
	}

	@MireMexInternalCodegenAPI
	static private double[] polyline11Dx = computePolyline11Dx();

	@MireMexInternalCodegenAPI
	static private double[] computePolyline11Dy(){
		final double[] dy = {0.0, 4.0};
		return dy;
	}

	@MireMexInternalCodegenAPI
	static private double[] polyline11Dy = computePolyline11Dy();

	@MireMexInternalCodegenAPI
	static private double[] computePolyline12Dx(){
		final double[] dx = {0.0, 2.0, 2.0};
		return dx;
	}

	@MireMexInternalCodegenAPI
	static private double[] polyline12Dx = computePolyline12Dx();

	@MireMexInternalCodegenAPI
	static private double[] computePolyline12Dy(){
		final double[] dy = {0.0, 3.0, 6.0};
		return dy;
	}

	@MireMexInternalCodegenAPI
	static private double[] polyline12Dy = computePolyline12Dy();

	@MireMexInternalCodegenAPI
	static private double[] computePolyline13Dx(){
		final double[] dx = {0.0, -1.0, -2.0};
		return dx;
	}

	@MireMexInternalCodegenAPI
	static private double[] polyline13Dx = computePolyline13Dx();

	@MireMexInternalCodegenAPI
	static private double[] computePolyline13Dy(){
		final double[] dy = {0.0, 3.0, 6.0};
		return dy;
	}

	@MireMexInternalCodegenAPI
	static private double[] polyline13Dy = computePolyline13Dy();

	@MireMexInternalCodegenAPI
	static private double[] computePolyline14Dx(){
		final double[] dx = {0.0, -2.0, -3.0};
		return dx;
	}

	@MireMexInternalCodegenAPI
	static private double[] polyline14Dx = computePolyline14Dx();

	@MireMexInternalCodegenAPI
	static private double[] computePolyline14Dy(){
		final double[] dy = {0.0, 2.0, 4.0};
		return dy;
	}

	@MireMexInternalCodegenAPI
	static private double[] polyline14Dy = computePolyline14Dy();

	@MireMexInternalCodegenAPI
	static private double[] computePolyline15Dx(){
		final double[] dx = {0.0, 1.0, 2.0};
		return dx;
	}

	@MireMexInternalCodegenAPI
	static private double[] polyline15Dx = computePolyline15Dx();

	@MireMexInternalCodegenAPI
	static private double[] computePolyline15Dy(){
		final double[] dy = {0.0, 2.0, 4.0};
		return dy;
	}

	@MireMexInternalCodegenAPI
	static private double[] polyline15Dy = computePolyline15Dy();

	@MireMexInternalCodegenAPI
	static private double[] computePolyline17Dx(){
		final double[] dx = {0.0, -1.0};
		return dx;
	}

	@MireMexInternalCodegenAPI
	static private double[] polyline17Dx = computePolyline17Dx();

	@MireMexInternalCodegenAPI
	static private double[] computePolyline17Dy(){
		final double[] dy = {0.0, 4.0};
		return dy;
	}

	@MireMexInternalCodegenAPI
	static private double[] polyline17Dy = computePolyline17Dy();

	@MireMexInternalCodegenAPI
	static private double[] computeArrowDx(){
		final double[] dx = {0.0, 4.0, 0.0, 0.0};
		return dx;
	}

	@MireMexInternalCodegenAPI
	static private double[] computeArrowDy(){
		final double[] dy = {0.0, 3.0, 6.0, 0.0};
		return dy;
	}

	@MireMexInternalCodegenAPI
	static private double[] computeArrowZeros(){
		final double[] dz = {0.0, 0.0, 0.0, 0.0};
		return dz;
	}
	
	/**
	 * Shape ids used by the shape lookup methods below. Group id -1 holds ids 1 through 18, and
	 * group id 0 is empty.
	 */
	private static int polyline1ShapeId = 1;
	@MireMexInternalCodegenAPI
	static private int greenRectangleShapeId = 2;
	@MireMexInternalCodegenAPI
	static private int yellowRectangleShapeId = 3;
	@MireMexInternalCodegenAPI
	static private int redRectangleShapeId = 4;
	@MireMexInternalCodegenAPI
	static private int orangeRectangleShapeId = 5;
	private static int shapeId6 = 6;
	private static int shapeId7 = 7;
	private static int shapeId8 = 8;
	private static int shapeId9 = 9;
	private static int shapeId10 = 10;
	private static int shapeId11 = 11;
	private static int shapeId12 = 12;
	private static int shapeId13 = 13;
	private static int shapeId14 = 14;
	private static int shapeId15 = 15;
	private static int shapeId16 = 16;
	private static int shapeId17 = 17;
	@MireMexInternalCodegenAPI
	static private int polylineShapeId = 18;
	@MireMexInternalCodegenAPI
	static private int shapeId19 = 19;
	@MireMexInternalCodegenAPI
	static private int[] emptyGroupContent = new int[]{ };
	private static int zeroShapeId = 0;
	@MireMexInternalCodegenAPI
	static private int[] allShapeIds = new int []{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, };
	private static int groupShapeId = -1;


	@Override
	@MireMexInternalCodegenAPI
	public boolean onShapeClick(final int shapeId, final int index, final double x, final double y){
		// Clicks on shape 1, the closed outline polyline, are consumed here. Every other id is
		// passed to the superclass.
		switch(shapeId){
			case 1 : return true;
			default:return super.onShapeClick(shapeId, index, x, y);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public int[] getShapeGroupContent(final int shapeId){
		// Group -1 expands to every shape id 1 through 18. Group 0 has no members.
		switch(shapeId){
			case -1 : return allShapeIds;
			case 0 : return emptyGroupContent;
			default : return super.getShapeGroupContent(shapeId);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public String getNameOfShape(final int shapeId){
		switch(shapeId){
			case 17: return "polyLine36";
			case 16: return "oval11";
			case 15: return "polyLine35";
			case 14: return "polyLine34";
			case 13: return "polyLine33";
			case 12: return "polyLine32";
			case 11: return "polyLine29";
			case 10: return "oval10";
			case 9: return "polyLine27";
			case 8: return "polyLine28";
			case 7: return "polyLine30";
			case 6: return "polyLine31";
			case 1: return "polyline2";
		}
		return super.getNameOfShape(shapeId);
	}

	@Override
	@MireMexInternalCodegenAPI
	public ShapeType getShapeType(final int shapeId){
		switch(shapeId){
			case 0 : return SHAPE_GROUP;
			case -1 : return SHAPE_GROUP;
			case 1 : return SHAPE_POLYLINE;
			case 6 : return SHAPE_POLYLINE;
			case 7 : return SHAPE_POLYLINE;
			case 8 : return SHAPE_POLYLINE;
			case 9 : return SHAPE_POLYLINE;
			case 10 : return SHAPE_OVAL;
			case 11 : return SHAPE_POLYLINE;
			case 12 : return SHAPE_POLYLINE;
			case 13 : return SHAPE_POLYLINE;
			case 14 : return SHAPE_POLYLINE;
			case 15 : return SHAPE_POLYLINE;
			case 16 : return SHAPE_OVAL;
			case 17 : return SHAPE_POLYLINE;
		}
		return super.getShapeType(shapeId);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeX(final int shapeId, final int index){
		// Fixed anchor positions per shape. The index argument is ignored because each id maps to
		// a single shape.
		switch(shapeId){
			case 17 : return -12.0;
			case 16 : return -12.0;
			case 15 : return -12.0;
			case 14 : return -12.0;
			case 13 : return -13.0;
			case 12 : return -13.0;
			case 11 : return -7.0;
			case 10 : return -7.0;
			case 9 : return -7.0;
			case 8 : return -7.0;
			case 7 : return -8.0;
			case 6 : return -8.0;
			case 1 : return -15.0;
			default:return super.getShapeX(shapeId, index);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeY(final int shapeId, final int index){
		switch(shapeId){
			case 17 : return -6.0;
			case 16 : return -7.0;
			case 15 : return -5.0;
			case 14 : return -5.0;
			case 13 : return -2.0;
			case 12 : return -2.0;
			case 11 : return -2.0;
			case 10 : return -3.0;
			case 9 : return -1.0;
			case 8 : return -1.0;
			case 7 : return 2.0;
			case 6 : return 2.0;
			case 1 : return -10.0;
			default:return super.getShapeY(shapeId, index);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public Color getShapeLineColor(final int shapeId, final int index){
		switch(shapeId){
			case 17 : return UtilitiesColor.darkOliveGreen;
			case 16 : return UtilitiesColor.darkOliveGreen;
			case 15 : return UtilitiesColor.darkOliveGreen;
			case 14 : return UtilitiesColor.darkOliveGreen;
			case 13 : return UtilitiesColor.darkOliveGreen;
			case 12 : return UtilitiesColor.darkOliveGreen;
			case 11 : return UtilitiesColor.darkOliveGreen;
			case 10 : return UtilitiesColor.darkOliveGreen;
			case 9 : return UtilitiesColor.darkOliveGreen;
			case 8 : return UtilitiesColor.darkOliveGreen;
			case 7 : return UtilitiesColor.darkOliveGreen;
			case 6 : return UtilitiesColor.darkOliveGreen;
			case 1 : return UtilitiesColor.darkOliveGreen;
			default:return super.getShapeLineColor(shapeId, index);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public Color getShapeFillColor(final int shapeId, final int index){
		switch(shapeId){
			case 16 : return UtilitiesColor.darkOliveGreen;
			case 10 : return UtilitiesColor.darkOliveGreen;
			case 1 : return UtilitiesColor.yellowGreen;
			default:return super.getShapeFillColor(shapeId, index);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public LineStyle getShapeLineStyle(final int shapeId, final int index){
		switch(shapeId){
			case 17 : return LINE_STYLE_SOLID;
			case 16 : return LINE_STYLE_SOLID;
			case 15 : return LINE_STYLE_SOLID;
			case 14 : return LINE_STYLE_SOLID;
			case 13 : return LINE_STYLE_SOLID;
			case 12 : return LINE_STYLE_SOLID;
			case 11 : return LINE_STYLE_SOLID;
			case 10 : return LINE_STYLE_SOLID;
			case 9 : return LINE_STYLE_SOLID;
			case 8 : return LINE_STYLE_SOLID;
			case 7 : return LINE_STYLE_SOLID;
			case 6 : return LINE_STYLE_SOLID;
			case 1 : return LINE_STYLE_SOLID;
			default:return super.getShapeLineStyle(shapeId, index);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeWidth(final int shapeId, final int index){
		switch(shapeId){
			case 16 : return 2.0;
			case 10 : return 2.0;
			default:return super.getShapeWidth(shapeId, index);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeHeight(final int shapeId, final int index){
		switch(shapeId){
			case 16 : return 2.0;
			case 10 : return 2.0;
			default:return super.getShapeHeight(shapeId, index);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeRadiusX(final int shapeId, final int index){
		switch(shapeId){
			case 16 : return 1.0;
			case 10 : return 1.0;
			default:return super.getShapeRadiusX(shapeId, index);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeRadiusY(final int shapeId, final int index){
		switch(shapeId){
			// Both radii come from getShapeRadiusX, so shapes 10 and 16 draw as circles of radius
			// 1, matching their width and height of 2.
			case 16 : return getShapeRadiusX(shapeId, index);
			case 10 : return getShapeRadiusX(shapeId, index);
			default:return super.getShapeRadiusY(shapeId, index);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isShapeClosed(final int shapeId, final int index){
		switch(shapeId){
			case 1 : return true;
			default:return super.isShapeClosed(shapeId, index);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public int getShapeNPoints(final int shapeId, final int index){
		// Each count must equal the length of the matching Dx/Dy arrays. Example: shape 1 has 6
		// points, and polyline1Dx and polyline1Dy both hold 6 values.
		switch(shapeId){
			case 17 : return 2;
			case 15 : return 3;
			case 14 : return 3;
			case 13 : return 3;
			case 12 : return 3;
			case 11 : return 2;
			case 9 : return 3;
			case 8 : return 3;
			case 7 : return 3;
			case 6 : return 3;
			case 1 : return 6;
			default:return super.getShapeNPoints(shapeId, index);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public double[] getShapePointsDx(final int shapeId, final int index){
		// Shapes 10 and 16 are ovals and have no point arrays, so they fall through to the
		// superclass.
		switch(shapeId){
			case 17 : return polyline17Dx;
			case 15 : return polyline15Dx;
			case 14 : return polyline14Dx;
			case 13 : return polyline13Dx;
			case 12 : return polyline12Dx;
			case 11 : return polyline11Dx;
			case 9 : return polyline9Dx;
			case 8 : return polyline8Dx;
			case 7 : return polyline7Dx;
			case 6 : return polyline6Dx;
			case 1 : return polyline1Dx;
			default:return super.getShapePointsDx(shapeId, index);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public double[] getShapePointsDy(final int shapeId, final int index){
		switch(shapeId){
			case 17 : return polyline17Dy;
			case 15 : return polyline15Dy;
			case 14 : return polyline14Dy;
			case 13 : return polyline13Dy;
			case 12 : return polyline12Dy;
			case 11 : return polyline11Dy;
			case 9 : return polyline9Dy;
			case 8 : return polyline8Dy;
			case 7 : return polyline7Dy;
			case 6 : return polyline6Dy;
			case 1 : return polyline1Dy;
			default:return super.getShapePointsDy(shapeId, index);
		}
	}

	private ShapeRectangle           greenRectangle;
	private ShapeRectangle           yellowRectangle;
	private ShapeRectangle           redRectangle;
	private ShapeRectangle           orangeRectangle;
	private ShapePolyLine            arrowPolyline;

	@MireMexInternalCodegenAPI
	static private void resetStaticShapes(){
	}

	@MireMexInternalCodegenAPI
	private void createShapes(){
		// The four coloured rectangles and the arrow are per-instance objects, built in each
		// constructor and returned by getPersistentShape under ids 2–5 and 18.
		greenRectangle = new ShapeRectangle(SHAPE_DRAW_2D, true, 2.0, 4.0, 0.0, 0.0, UtilitiesColor.darkOliveGreen, UtilitiesColor.cyan, 3.0, 4.0, 10.0, 1.0, LINE_STYLE_SOLID);
		yellowRectangle = new ShapeRectangle(SHAPE_DRAW_2D, true, 5.0, 1.0, 0.0, 0.0, UtilitiesColor.darkOliveGreen, UtilitiesColor.yellow, 3.0, 7.0, 10.0, 1.0, LINE_STYLE_SOLID);
		redRectangle = new ShapeRectangle(SHAPE_DRAW_2D, true, 8.0, -4.0, 0.0, 0.0, UtilitiesColor.darkOliveGreen, UtilitiesColor.red, 3.0, 12.0, 10.0, 1.0, LINE_STYLE_SOLID);
		orangeRectangle = new ShapeRectangle(SHAPE_DRAW_2D, true, 11.0, -1.0, 0.0, 0.0, UtilitiesColor.darkOliveGreen, UtilitiesColor.darkOrange, 3.0, 9.0, 10.0, 1.0, LINE_STYLE_SOLID);
		// Fresh arrow arrays are created for each instance, so arrowPolyline does not share its
		// points with other agents.
		arrowPolyline = new ShapePolyLine(SHAPE_DRAW_2D, true, -3.0, -3.0, 0.0, UtilitiesColor.black, UtilitiesColor.black, 4, computeArrowDx(), computeArrowDy(), computeArrowZeros(), false, 10.0, 1.0, LINE_STYLE_SOLID);
	}

	@Override
	@MireMexInternalCodegenAPI
	public Object getPersistentShape(final int shapeId){
		switch(shapeId){
			case 2 : return greenRectangle;
			case 3 : return yellowRectangle;
			case 4 : return redRectangle;
			case 5 : return orangeRectangle;
			case 18 : return arrowPolyline;
			case 0 : return null;
		}
		return super.getPersistentShape(shapeId);
	}

	@Override
	@MireMexInternalCodegenAPI
	public String getNameOfShape_xjal(final Object shape){
		// Matches the shape against this instance's persistent shapes in a fixed order. Any
		// exception during matching yields null instead of a superclass lookup.
		if(shape==null)return null;
		try{
			String name;
			name = checkNameOfShape_xjal(shape, greenRectangle, "rectangle");
			if(name!=null) return name;
			name = checkNameOfShape_xjal(shape, yellowRectangle, "rectangle1");
			if(name!=null) return name;
			name = checkNameOfShape_xjal(shape, redRectangle, "rectangle2");
			if(name!=null) return name;
			name = checkNameOfShape_xjal(shape, orangeRectangle, "rectangle3");
			if(name!=null) return name;
			name = checkNameOfShape_xjal(shape, arrowPolyline, "polyline");
			if(name!=null) return name;
		} catch (Exception e) { return null; }
		return super.getNameOfShape_xjal(shape);
	}

	@MireMexInternalCodegenAPI
	public void setupExt_xjal(final AgentExtension ext){
		if (ext instanceof ExtAgentWithSpatialMetrics && ext instanceof ExtWithSpaceType){
			ExtAgentWithSpatialMetrics extension = (ExtAgentWithSpatialMetrics)ext;
			// 10 divided by the pixels per metre, then by 60. Example: at 10 pixels per metre this
			// gives 10 / 10 / 60 ≈ 0.0167, set in metres per second.
			double speed = 10 / getScale().pixelsPerUnit(METER) / 60.0;
			extension.setSpeed(speed, MPS);
		}
	}

	@MireMexInternalCodegenAPI
	private void resetShapes(){
	}

	@MireMexInternalCodegenAPI
	static private void clearStaticShapes(){		
	}

	@MireMexInternalCodegenAPI
	private void drawParameters(final Panel _panel_, final Graphics2D _g_, final boolean _precalculatedValuesOnly_){
		// These coordinates must match inspectParameterAt, which uses the same points to locate a
		// clicked parameter.
		if(!_precalculatedValuesOnly_) drawParameter(_panel_, _g_, 100, 100, 10, 0, "ground", ground, 0);
		if(!_precalculatedValuesOnly_) drawParameter(_panel_, _g_, 100, 120, 10, 0, "line", line, 0);
		if(!_precalculatedValuesOnly_) drawParameter(_panel_, _g_, 100, 140, 10, 0, "enableBothDirection", enableBothDirection, 0);
		if(!_precalculatedValuesOnly_) drawParameter(_panel_, _g_, 100, 160, 10, 0, "flowDirection", flowDirection, 0);
	}

	@MireMexInternalCodegenAPI
	private void drawFunctions(final Panel _panel_, final Graphics2D _g_, final boolean _precalculatedValuesOnly_){
		if(!_precalculatedValuesOnly_) drawFunction(_panel_, _g_, 700, 100, 10, 0, "traffic");
		if(!_precalculatedValuesOnly_) drawFunction(_panel_, _g_, 700, 120, 10, 0, "intensity");
		if(!_precalculatedValuesOnly_) drawFunction(_panel_, _g_, 700, 220, 10, 0, "size");
		if(!_precalculatedValuesOnly_) drawFunction(_panel_, _g_, 700, 140, 10, 0, "reset");
	}

	@Override
	@MireMexInternalCodegenAPI
	public void drawModelElements(final Panel _panel_, final Graphics2D _g_, final boolean _precalculatedValuesOnly_, final boolean _looksOnly_){
		// The superclass always receives looksOnly as true, whatever value was passed in.
		super.drawModelElements(_panel_, _g_, _precalculatedValuesOnly_, true);
		drawParameters(_panel_, _g_, _precalculatedValuesOnly_);
		drawFunctions(_panel_, _g_, _precalculatedValuesOnly_);
	}

	@MireMexInternalCodegenAPI
	private boolean inspectParameterAt(final Panel _panel_, final double _x_, final double _y_, final boolean _precalculatedValuesOnly_){
		// The checks run in draw order, and the first match opens an inspect window and consumes
		// the click.
		if(!_precalculatedValuesOnly_ && modelElementContains(_x_, _y_, 100.0, 100.0)){
			_panel_.addInspect(100.0, 100.0, this, "ground");
			return true;
		}
		if(!_precalculatedValuesOnly_ && modelElementContains(_x_, _y_, 100.0, 120.0)){
			_panel_.addInspect(100.0, 120.0, this, "line");
			return true;
		}
		if(!_precalculatedValuesOnly_ && modelElementContains(_x_, _y_, 100.0, 140.0)){
			_panel_.addInspect(100.0, 140.0, this, "enableBothDirection");
			return true;
		}
		if(!_precalculatedValuesOnly_ && modelElementContains(_x_, _y_, 100.0, 160.0)){
			_panel_.addInspect(100.0, 160.0, this, "flowDirection");
			return true;
		}
		return false;
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean onClickModelAt(final Panel _panel_, final double _x_, final double _y_, final int _button_, final boolean _precalculatedValuesOnly_, final boolean _looksOnly_){
		// Falls through to the superclass only when no parameter label was hit, again passing
		// looksOnly as true.
		if(inspectParameterAt(_panel_, _x_, _y_, _precalculatedValuesOnly_)) return true;
		return super.onClickModelAt(_panel_, _x_, _y_, _button_, _precalculatedValuesOnly_, true);
	}

	/**
	 * Only the presentation shapes are built here. The counter is created later in doCreate, and
	 * the geometry at fact startup.
	 */
	public PedFlowStatistics(final Engine _engine_, final Agent _owner_, final AgentList<? extends PedFlowStatistics > agentList){
		super(_engine_, _owner_, agentList);
		createShapes();
	}
	@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal(){
		super.onOwnerChanged_xjal();
	}
	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal(){
		super.instantiateBaseStructure_xjal();
	}

	@MireMexInternalCodegenAPI
	static private short statusFlag = 0;
	@MireMexInternalCodegenAPI
	static private final long serialVersionUID = 2930331634525718200L;

	public PedFlowStatistics(){
		createShapes();
	}
	/**
	 * Fields are assigned directly, without the setters, so no geometry or direction check happens
	 * until fact startup.
	 */
	public PedFlowStatistics(final PedGround p_ground, final ShapeLine p_line, final boolean p_enableBothDirection, final double p_flowDirection){
		createShapes();
		markParametersAreSet();
		ground = p_ground;
		line = p_line;
		enableBothDirection = p_enableBothDirection;
		flowDirection = p_flowDirection;
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doCreate(){
		super.doCreate();
		// The counter is created before initial conditions are set up, so that code can already
		// use it.
		createCounter();
		setupInitialConditions_xjal(PedFlowStatistics.class);
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doStart(){
		super.doStart();
		// Starts the events that the getFirstOccurrenceTime and evaluateTimeoutOf lookups
		// describe. The step event assumes the geometry is already built.
		statisticTickEvent.start();
		statisticStepEvent.start();
		_trafficStatistics_autoUpdateEvent_xjal.start();
		_intensityStatistics_autoUpdateEvent_xjal.start();
	}

	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal(){
		// Replaces any existing counter, which resets its history and rate.
		createCounter();
	}
	@MireMexInternalCodegenAPI
	private void createCounter(){
		counter = new FlowCounter();
	}

	@Override
	public AgentList<? extends PedFlowStatistics> getPopulation(){
		return super.getPopulation();
	}

	@Override
	public List<? extends PedFlowStatistics> agentsInRange(double r){
		return super.agentsInRange(r);
	}

	@MireMexInternalCodegenAPI
	public EventTimeout _trafficStatistics_autoUpdateEvent_xjal = new EventTimeout(this);

	@MireMexInternalCodegenAPI
	public EventTimeout _intensityStatistics_autoUpdateEvent_xjal = new EventTimeout(this);

	@Override
	@MireMexInternalCodegenAPI
	public boolean isLoggingToDB(final EventOriginator originator){
		// None of this agent's four cyclic events are written to the database log.
		if(originator == _trafficStatistics_autoUpdateEvent_xjal)return false;
		if(originator == _intensityStatistics_autoUpdateEvent_xjal)return false;
		if(originator == statisticTickEvent)return false;
		if(originator == statisticStepEvent)return false;
		return super.isLoggingToDB(originator);
	}

	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy(){
		// The events and updaters are shut down first, so no further samples arrive. The final
		// statistics are logged before the superclass is destroyed.
		statisticTickEvent.onDestroy();
		statisticStepEvent.onDestroy();
		_trafficStatistics_autoUpdateEvent_xjal.onDestroy();
		_intensityStatistics_autoUpdateEvent_xjal.onDestroy();
		trafficStatistics.destroyUpdater_xjal();
		intensityStatistics.destroyUpdater_xjal();
		logToDB(trafficStatistics,"trafficStatistics");
		logToDB(intensityStatistics,"intensityStatistics");
		super.onDestroy();
	}

	// fails once the creation depth exceeds 60
	@Override
	final void countRecursion(CreationContext context){
		// The depth is only incremented here, never decremented.
		context.depth++;
		if(context.depth > 60) throw wrapException( new RuntimeException(Messages.lookupMessage(Messages.quaternaryMessage)));
	}

}
