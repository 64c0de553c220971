/*
 * Measures pedestrian flow across a line on a pedestrian level and draws a fixed icon for the
 * block. When settings load, the block finds the line's serpentine node and computes a unit normal
 * for directional counting. It also collects the grid cells near the line. After that, each
 * settings step scans those cells and counts agents that newly come within reach of the line. A
 * cyclic 10-second tick closes a counting interval in a nested counter, which keeps a sliding
 * window of interval counts and turns it into a rate. Plain variables must be initialized
 * (doCreate or setupPlainVariables_xjal) before loadSettings runs, because the counter and
 * direction are used there.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexCustomSerializationMode;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.EventOriginator;
import com.miremex.engine.EventTimeout;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.FlowStatisticsDirection;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.PedFlowStatistics;
import com.miremex.engine.markup.PedFlowStatisticsDataSource;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.libraries.modules.core.GridPatternIterator;
import com.miremex.libraries.modules.core.GridPatterns;

import java.awt.Font;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements the data-source role for its flowStatistics markup; loadSettings registers this
 * object with the markup as its last step.
 */
public class PedFlowStatisticsDescriptor_xjal extends PedBlock_xjal implements PedFlowStatisticsDataSource {

	/**
	 * Markup whose line is measured. It must be set before loadSettings, which uses it for
	 * location, direction and data-source registration.
	 */
	public PedFlowStatistics flowStatistics;
	
	@MireMexInternalCodegenAPI
	public PedFlowStatistics _flowStatistics_DefaultValue_xjal() {
		return null;
	}

	/**
	 * Assigns only when the reference differs, then fires the typed hook with the previous value,
	 * followed by the generic onChange. Setting the same object again triggers neither.
	 */
	public void set_flowStatistics( PedFlowStatistics valFlowStatistics ){
		if (valFlowStatistics == flowStatistics) return;
		final PedFlowStatistics _oldValue = flowStatistics;
		this.flowStatistics = valFlowStatistics;
		
		onChange_flowStatistics_xjal(_oldValue);
		onChange();
	}
	
	protected void onChange_flowStatistics(){
		onChange_flowStatistics_xjal(flowStatistics);
	}
	
	@MireMexInternalCodegenAPI
	protected void onChange_flowStatistics_xjal(PedFlowStatistics oldValue) {
	}

	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
		flowStatistics = _flowStatistics_DefaultValue_xjal();
	}
	
	/**
	 * Matches by hash first and confirms with equals, so a different name that shares the hash
	 * falls through to the superclass. With shouldFireEvent false the field is written directly
	 * and no change hooks run.
	 */
	public boolean setParameter(String param,Object value,boolean shouldFireEvent){
		switch(param.hashCode()){
		case -1691783951://flowStatistics
		{
			if(!param.equals("flowStatistics")) break;
			if(shouldFireEvent){
			set_flowStatistics(( PedFlowStatistics )value);
			}else{
			this.flowStatistics = ( PedFlowStatistics )value;
			}
			return true;
		}
		}
		return super.setParameter(param,value,shouldFireEvent);
	}
	
	/**
	 * Unchecked cast to the caller's type; a wrong T fails only where the result is used.
	 */
	@SuppressWarnings("unchecked")
	public<T> T getParameter(String param){
		switch(param.hashCode()){
		case -1691783951://flowStatistics
		{
			if(!param.equals("flowStatistics")) break;
			return ( T )flowStatistics;
		}
		}
			return super.<T>getParameter(param);
	}

	@MireMexInternalCodegenAPI
	private static String[] parameterNames;

	/**
	 * Built lazily once and cached in a static array shared by every instance: the superclass
	 * names followed by flowStatistics.
	 */
	public String[] getParameterNames(){
		if( parameterNames == null ){
			List<String> _lst = new ArrayList( Arrays.asList( super.getParameterNames() ) );
			_lst.add("flowStatistics");
			parameterNames = _lst.toArray( new String[_lst.size()] );
		}
		return parameterNames;
	}

	@com.miremex.engine.MireMexInternalCodegenAPI
	public Map<String,IElementDescriptor> getElementDesciptors() {
		return elementDescriptors18;
	}
	
	@MireMexInternalCodegenAPI
	private static Map<String,IElementDescriptor> elementDescriptors18 = createElementDescriptors(com.miremex.libraries.pedestrian.PedFlowStatisticsDescriptor_xjal.class);
	
		/**
		 * Cyclic timer that closes one counting interval; the overrides below fire it first at
		 * model time 0 and then every 10 seconds.
		 */
		public EventTimeout tickEvent = new EventTimeout(this) ;
		
		/**
		 * Node located for flowStatistics; its segment is the measured line and its contains test
		 * decides who is within reach.
		 */
		private SerpentineNode area;
		private double areaLength;
		/**
		 * Grid cells along the line plus the 3 by 3 patterns around them; only agents in these
		 * cells are examined each step.
		 */
		private LevelState[] cells;
		private FlowCounter counter;
		/**
		 * Running total of counted agents; reset does not clear it, only initPlainVariables does.
		 */
		private long pedCount;
		/**
		 * Unit normal of the line for RIGHT or LEFT; it is not read when the direction is BOTH.
		 */
		private PedMotion direction;	
		/**
		 * One listener instance, so the object added in loadSettings is the same one removed in
		 * dispose.
		 */
		private final CountListener listener = new CountListener();
		
		@com.miremex.engine.MireMexCustomSerialization
		private transient LinkedHashSet<Agent> agentsInside = new LinkedHashSet<Agent>();
		
		@com.miremex.engine.MireMexInternalCodegenAPI
		public String getNameOf(EventTimeout p) {
			if(p==tickEvent) return "tickEvent";
			return super.getNameOf(p);
		}
			
		@com.miremex.engine.MireMexInternalCodegenAPI
		public EventTimeout.Mode getModeOf(EventTimeout p) {
			if(p==tickEvent) return EVENT_TIMEOUT_MODE_CYCLIC;
			return super.getModeOf(p);
		}
		
		@com.miremex.engine.MireMexInternalCodegenAPI
		public double getFirstOccurrenceTime(EventTimeout p) {
			if(p==tickEvent) return toModelTime(0.0, MINUTE);
			return super.getFirstOccurrenceTime(p);
		}
		
		@com.miremex.engine.MireMexInternalCodegenAPI
		public double evaluateTimeoutOf(EventTimeout p) {
			if(p==tickEvent) return toModelTime(10,SECOND);
			return super.evaluateTimeoutOf(p);
		}
		
		@Override
		@com.miremex.engine.MireMexInternalCodegenAPI
		public void executeActionOf(EventTimeout p) {
			// Each tick only closes the interval; the counting itself happens on settings steps.
			if( p == tickEvent){
				counter.endInterval();
				return;
			}
			super.executeActionOf(p);		
		}
		
		/**
		 * Returns the rate computed at the last tick, so counts made since that tick are not yet
		 * included.
		 */
		public double traffic() {
			return counter.getRate();
		}

		/**
		 * Rate per metre of line length; for example, a rate of 120 over an 8 m line gives 15.
		 */
		public double intensity() {
			return traffic() / areaLength;
		}

		/**
		 * Clears only the counter window; pedCount keeps its total.
		 */
		public void reset() {
			counter.reset2();
		}
		
		@Override
		void loadSettings() {
			super.loadSettings();
			getSettings().addListener(listener);
			area = initLabels();
			areaLength = area.getSegment().getLength();	
			onPresentationCreated();
			onCreated();
			flowStatistics.setDataSource(this);
		}
		
		private SerpentineNode initLabels(){
			// The cast expects the located node to be a SerpentineNode and throws
			// ClassCastException otherwise.
			return (SerpentineNode) getSettings().getLocator().getLocation(flowStatistics);
		}		
		
		private void onLevelsCreated() {
		  	
		  	// Starts as every agent counted so far. Each agent seen within reach this step is
		  	// struck off, and the ones left are dropped at the end.
		  	Set<Agent> toBeRemoved = new LinkedHashSet<Agent>(agentsInside);
			  
			for(int i = 0; i < cells.length; i++)	{		  		
				for(Agent a : cells[i].getAgents()) { 		
					PedExtension e = PedExtension.getPedExtension(a);		
					// Reach is the contact margin plus the agent's own radius, in metres, so
					// larger agents register earlier.
					if( area.contains(e.getPosition(), PedConstants.CONTACT_MARGIN + e.getRadius(), METER) ) {					
						if(!agentsInside.contains(a)) {				
							PedMotion m = e.getMotion(); 			
							// With BOTH every newcomer counts; otherwise the dot product of the
							// normal and the agent's motion must be strictly positive. With normal
							// (0,1), motion (0.5,1.2) gives 1.2 and counts, while motion (1,0)
							// gives 0 and does not. A rejected agent is not added, so it is tested
							// again on later steps.
							if(flowStatistics.getDirection() == FlowStatisticsDirection.FLOW_STATISTICS_BOTH || direction.x * m.x + direction.y * m.y > 0.0) 
							{	
					            counter.increment();
					            pedCount++;
					            agentsInside.add(a);
							} 
						} 
						toBeRemoved.remove(a); // If the agent is still inside the area in this tick, it should be kept inside
					} 
					else {
					    // An agent in a scanned cell but out of reach leaves the set, so it is
					    // counted again if it comes back.
					    agentsInside.remove(a);
					}  
				}			
			}
			agentsInside.removeAll(toBeRemoved); // Agents that were inside before but were not found in the area during this tick are removed
		}
		
		/**
		 * Sets the flow direction vector as the normal of the measurement line,
		 * used to count only pedestrians crossing in the chosen direction.
		 */		
		private void onPresentationCreated() {				
			double dx, dy, len;
			// BOTH leaves direction as initPlainVariables made it.
			switch( flowStatistics.getDirection() ) {
			case FLOW_STATISTICS_BOTH:
				break;
			case FLOW_STATISTICS_RIGHT: 
				dx = flowStatistics.getEndX() - flowStatistics.getStartX();
				dy = flowStatistics.getEndY() - flowStatistics.getStartY(); 
				len = getLength(dx, dy);
				// Turns (dx, dy) a quarter turn to (-dy, dx). A line from (0,0) to (4,3) gives
				// (-3, 4), divided by len; LEFT below gives the opposite (3, -4).
				direction.set(-dy, dx);
				direction.divide(len);				
				break;
			case FLOW_STATISTICS_LEFT:
				dx = flowStatistics.getEndX() - flowStatistics.getStartX();
				dy = flowStatistics.getEndY() - flowStatistics.getStartY(); 
				len = getLength(dx, dy);
				direction.set(dy, -dx);
				direction.divide(len);				
				break;
			default:
				break;
			};
		}
		
		/**
		 * Total since the last plain-variable initialization, unaffected by the rate window.
		 */
		public long countPeds() {
			return pedCount;
		}

		private void onCreated() {			
			PedLevel_xjal level = area.getLevel(); 
			LineSegment2D segment = area.getSegment();				
			
			Set<LevelState> set = level.getLevelSystem().getGrid().getCells(segment.getPoint(0).getX(), segment.getPoint(0).getY(), segment.getPoint(1).getX(), segment.getPoint(1).getY());
			// Iterates over an array snapshot because the loop adds to set; adding while iterating
			// a standard java.util set would throw ConcurrentModificationException. Cells that are
			// already present are not added twice.
			for(LevelState s : set.toArray( new LevelState[set.size()] )) { 
				// Walks a 3 by 3 rectangle pattern from each cell's grid indexes, widening the
				// scanned area around the line.
				GridPatternIterator it = new GridPatternIterator(level.getLevelSystem().getGrid(), GridPatterns.getRectanglePattern(3, 3), s.getXIndex(), s.getYIndex());
				while(it.hasNext()){			
					set.add((LevelState) it.next());				
				}						
			}			
			cells = set.toArray( new LevelState[set.size()] );		
		}	

		public void readCustomData(ObjectInputStream in) 
		{
			
		}

		@Override
		void dispose() {
			super.dispose();
			getSettings().removeListener(listener);
		}

		private double currentTime() {
			return time();
		}

		/**
		 * Counts entries in the current interval and keeps the last windowSize interval counts in
		 * a first-in, first-out list with a running sum.
		 */
		private static class FlowCounter implements Serializable {
			private int count;
			private LinkedList<Integer> samples = new LinkedList<Integer>();
			private int windowSize;
			private int sum;
			private double rate;
			private static final long serialVersionUID = 1L;

			private FlowCounter() {				
				reset2();
			}

			private void increment() {
				count++;
			}

			/**
			 * Pushes the current count and adds it to the sum. Once the list exceeds windowSize,
			 * it drops the oldest sample from both, so sum always equals the total of samples.
			 * Then count restarts at zero.
			 */
			private void endInterval() {
				samples.add(count);
				sum += count;
				if(samples.size() > windowSize) {
					sum -= samples.removeFirst();
				}
				count = 0;
				computeRate();
			}

			private void computeRate() {
				// Integer arithmetic: sum * 60 / 5 is exactly sum * 12, then widened to double;
				// for example, sum 7 gives 84.0. The factor stays fixed whatever samples.size()
				// is.
				rate = sum * 60 / 5;
			}

			private double getRate() {
				return rate;
			}

			/**
			 * Also called from the constructor, so a new counter starts empty.
			 */
			protected void reset2() {
				count = 0;
				samples.clear();
				// Thirty samples at the 10-second tick period span five minutes.
				windowSize = 5 * 6; // <- 5 min 
				sum = 0;
				rate = 0.0; 
			}
		}// FlowCounter
		
		
		/**
		 * Connects settings steps to onLevelsCreated. As a non-static inner class, it serializes
		 * together with a reference to its enclosing block.
		 */
		private class CountListener implements SettingsListener, Serializable {
			private static final long serialVersionUID = 1L;

			@Override
			public void onStep() {		
				onLevelsCreated();			
			}
		}	
	
	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
		return super.isPublicPresentationDefined();
	}

	@com.miremex.engine.MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(com.miremex.engine.Agent embeddedAgent) {
		return super.isEmbeddedAgentPresentationVisible(embeddedAgent);
	}
	
	/**
	 * Per-point offsets for polyline2: six x, y and z values, matching the point count 6 passed in
	 * createShapes. Each polyline's arrays must match its count.
	 */
	@MireMexInternalCodegenAPI
	protected static final double[] _polyline2_pointsDX_xjal(){ return new double[]{0.0,-5.0,0.0,30.0,35.0,30.0}; }

	@MireMexInternalCodegenAPI
	protected static final double[] _polyline2_pointsDY_xjal(){ return new double[]{0.0,10.0,20.0,20.0,10.0,0.0}; }

	@MireMexInternalCodegenAPI
	protected static final double[] _polyline2_pointsDZ_xjal(){ return new double[]{0.0,0.0,0.0,0.0,0.0,0.0}; }

	@MireMexInternalCodegenAPI
	protected static final double[] _polyLine31_pointsDX_xjal(){ return new double[]{0.0,2.0,2.0}; }

	@MireMexInternalCodegenAPI
	protected static final double[] _polyLine31_pointsDY_xjal(){ return new double[]{0.0,3.0,6.0}; }

	@MireMexInternalCodegenAPI
	protected static final double[] _polyLine31_pointsDZ_xjal(){ return new double[]{0.0,0.0,0.0}; }

	@MireMexInternalCodegenAPI
	protected static final double[] _polyLine30_pointsDX_xjal(){ return new double[]{0.0,-1.0,-2.0}; }

	@MireMexInternalCodegenAPI
	protected static final double[] _polyLine30_pointsDY_xjal(){ return new double[]{0.0,3.0,6.0}; }

	@MireMexInternalCodegenAPI
	protected static final double[] _polyLine30_pointsDZ_xjal(){ return new double[]{0.0,0.0,0.0}; }

	@MireMexInternalCodegenAPI
	protected static final double[] _polyLine28_pointsDX_xjal(){ return new double[]{0.0,-2.0,-3.0}; }

	@MireMexInternalCodegenAPI
	protected static final double[] _polyLine28_pointsDY_xjal(){ return new double[]{0.0,2.0,4.0}; }

	@MireMexInternalCodegenAPI
	protected static final double[] _polyLine28_pointsDZ_xjal(){ return new double[]{0.0,0.0,0.0}; }

	@MireMexInternalCodegenAPI
	protected static final double[] _polyLine27_pointsDX_xjal(){ return new double[]{0.0,1.0,2.0}; }

	@MireMexInternalCodegenAPI
	protected static final double[] _polyLine27_pointsDY_xjal(){ return new double[]{0.0,2.0,4.0}; }

	@MireMexInternalCodegenAPI
	protected static final double[] _polyLine27_pointsDZ_xjal(){ return new double[]{0.0,0.0,0.0}; }

	@MireMexInternalCodegenAPI
	protected static final double[] _polyLine29_pointsDX_xjal(){ return new double[]{0.0,-1.0}; }

	@MireMexInternalCodegenAPI
	protected static final double[] _polyLine29_pointsDY_xjal(){ return new double[]{0.0,4.0}; }

	@MireMexInternalCodegenAPI
	protected static final double[] _polyLine29_pointsDZ_xjal(){ return new double[]{0.0,0.0}; }

	@MireMexInternalCodegenAPI
	protected static final double[] _polyLine32_pointsDX_xjal(){ return new double[]{0.0,2.0,2.0}; }

	@MireMexInternalCodegenAPI
	protected static final double[] _polyLine32_pointsDY_xjal(){ return new double[]{0.0,3.0,6.0}; }

	@MireMexInternalCodegenAPI
	protected static final double[] _polyLine32_pointsDZ_xjal(){ return new double[]{0.0,0.0,0.0}; }

	@MireMexInternalCodegenAPI
	protected static final double[] _polyLine33_pointsDX_xjal(){ return new double[]{0.0,-1.0,-2.0}; }

	@MireMexInternalCodegenAPI
	protected static final double[] _polyLine33_pointsDY_xjal(){ return new double[]{0.0,3.0,6.0}; }

	@MireMexInternalCodegenAPI
	protected static final double[] _polyLine33_pointsDZ_xjal(){ return new double[]{0.0,0.0,0.0}; }

	@MireMexInternalCodegenAPI
	protected static final double[] _polyLine34_pointsDX_xjal(){ return new double[]{0.0,-2.0,-3.0}; }

	@MireMexInternalCodegenAPI
	protected static final double[] _polyLine34_pointsDY_xjal(){ return new double[]{0.0,2.0,4.0}; }

	@MireMexInternalCodegenAPI
	protected static final double[] _polyLine34_pointsDZ_xjal(){ return new double[]{0.0,0.0,0.0}; }

	@MireMexInternalCodegenAPI
	protected static final double[] _polyLine35_pointsDX_xjal(){ return new double[]{0.0,1.0,2.0}; }

	@MireMexInternalCodegenAPI
	protected static final double[] _polyLine35_pointsDY_xjal(){ return new double[]{0.0,2.0,4.0}; }

	@MireMexInternalCodegenAPI
	protected static final double[] _polyLine35_pointsDZ_xjal(){ return new double[]{0.0,0.0,0.0}; }

	@MireMexInternalCodegenAPI
	protected static final double[] _polyLine36_pointsDX_xjal(){ return new double[]{0.0,-1.0}; }

	@MireMexInternalCodegenAPI
	protected static final double[] _polyLine36_pointsDY_xjal(){ return new double[]{0.0,4.0}; }

	@MireMexInternalCodegenAPI
	protected static final double[] _polyLine36_pointsDZ_xjal(){ return new double[]{0.0,0.0}; }

	/**
	 * Four points whose last one repeats the first offset, closing the outline.
	 */
	@MireMexInternalCodegenAPI
	protected static final double[] _polyline_pointsDX_xjal(){ return new double[]{0.0,4.0,0.0,0.0}; }

	@MireMexInternalCodegenAPI
	protected static final double[] _polyline_pointsDY_xjal(){ return new double[]{0.0,3.0,6.0,0.0}; }

	@MireMexInternalCodegenAPI
	protected static final double[] _polyline_pointsDZ_xjal(){ return new double[]{0.0,0.0,0.0,0.0}; }

	@com.miremex.engine.MireMexInternalCodegenAPI
	protected static final int 
			_STATECHART_COUNT_xjal = 0;

	@com.miremex.engine.MireMexInternalCodegenAPI
	protected static final Font 
			_ParametersLabel_Font = new Font("SansSerif",Font.BOLD,16),
			_FunctionsLabel_Font = _ParametersLabel_Font,
			_VariablesLabel_Font = _ParametersLabel_Font,
			_EventsLabel_Font = _ParametersLabel_Font;

	/**
	 * Shape ids used by onShapeClick; _SHAPE_NEXT_ID_xjal is one past the last id in use.
	 */
	@MireMexInternalCodegenAPI
	protected static final int 
			_ParametersLabel = 2,
			_FunctionsLabel = 3,
			_VariablesLabel = 4,
			_EventsLabel = 5,
			_polyline2 = 6,
			_rectangle = 7,
			_rectangle1 = 8,
			_rectangle2 = 9,
			_rectangle3 = 10,
			_polyLine31 = 11,
			_polyLine30 = 12,
			_polyLine28 = 13,
			_polyLine27 = 14,
			_oval10 = 15,
			_polyLine29 = 16,
			_polyLine32 = 17,
			_polyLine33 = 18,
			_polyLine34 = 19,
			_polyLine35 = 20,
			_oval11 = 21,
			_polyLine36 = 22,
			_polyline = 23,
			_SHAPE_NEXT_ID_xjal = 24;
	protected ShapeText ParametersLabel
			,FunctionsLabel
			,VariablesLabel
			,EventsLabel
	    ;
	protected ShapePolyLine polyline2
	    ;
	protected ShapeRectangle rectangle,
	    		rectangle1,
	    		rectangle2,
	    		rectangle3
	    ;
	protected ShapePolyLine polyLine31
	    ,polyLine30
	    ,polyLine28
	    ,polyLine27
	    ;
	protected ShapeOval oval10;
	protected ShapePolyLine polyLine29
	    ,polyLine32
	    ,polyLine33
	    ,polyLine34
	    ,polyLine35
	    ;
	protected ShapeOval oval11;
	protected ShapePolyLine polyLine36
	    ,polyline
;

	/**
	 * Only polyline2 clicks are consumed by returning true; other ids go to the superclass.
	 */
	@Override
	@MireMexInternalCodegenAPI
	public boolean onShapeClick(int id, int entry, double x, double y)
	{
			switch (id) {
			
				case _polyline2:
		    		return true;
				
				
			}
		return super.onShapeClick(id, entry, x, y);
	}
	
	@com.miremex.engine.MireMexInternalCodegenAPI
	private void setupBlock(){
			level1.addAll(
				ParametersLabel,
				FunctionsLabel,
				VariablesLabel,
				EventsLabel
					);
			
	}

	@MireMexInternalCodegenAPI
	private void createShapes() {
		ParametersLabel = new ShapeText(SHAPE_DRAW_2D, false, 70.0, 60.0, 0.0, 0.0, ColorConstants.gray, "Parameters",
				_ParametersLabel_Font, ALIGNMENT_LEFT);
		// The four section labels exist on level1 but start hidden.
		ParametersLabel.setVisible(false);
		FunctionsLabel = new ShapeText(SHAPE_DRAW_2D, false, 670.0, 60.0, 0.0, 0.0, ColorConstants.gray, "Functions",
				_FunctionsLabel_Font, ALIGNMENT_LEFT);
		FunctionsLabel.setVisible(false);
		VariablesLabel = new ShapeText(SHAPE_DRAW_2D, false, 370.0, 60.0, 0.0, 0.0, ColorConstants.gray, "Variables",
				_VariablesLabel_Font, ALIGNMENT_LEFT);
		VariablesLabel.setVisible(false);
		EventsLabel = new ShapeText(SHAPE_DRAW_2D, false, 980.0, 60.0, 0.0, 0.0, ColorConstants.gray, "Events",
				_EventsLabel_Font, ALIGNMENT_LEFT);
		EventsLabel.setVisible(false);
		polyline2 = new ShapePolyLine(SHAPE_DRAW_2D, true, -15.0, -10.0, 0.0, ColorConstants.darkOliveGreen,
				ColorConstants.yellowGreen, 6, _polyline2_pointsDX_xjal(), _polyline2_pointsDY_xjal(),
				_polyline2_pointsDZ_xjal(), true, 0.0, 1.0, LINE_STYLE_SOLID) {
			@MireMexInternalCodegenAPI
			public boolean onClick(double x, double y) {
				// Sends the click through onShapeClick with this shape's id so that one switch
				// handles it.
				return PedFlowStatisticsDescriptor_xjal.this.onShapeClick(_polyline2, 0, x, y);
			}
		};
		rectangle = new ShapeRectangle(SHAPE_DRAW_2D, true, 2.0, 4.0, 0.0, 0.0, ColorConstants.darkOliveGreen,
				ColorConstants.cyan, 3.0, 4.0, 10.0, 1.0, LINE_STYLE_SOLID);
		rectangle1 = new ShapeRectangle(SHAPE_DRAW_2D, true, 5.0, 1.0, 0.0, 0.0, ColorConstants.darkOliveGreen,
				ColorConstants.yellow, 3.0, 7.0, 10.0, 1.0, LINE_STYLE_SOLID);
		rectangle2 = new ShapeRectangle(SHAPE_DRAW_2D, true, 8.0, -4.0, 0.0, 0.0, ColorConstants.darkOliveGreen,
				ColorConstants.red, 3.0, 12.0, 10.0, 1.0, LINE_STYLE_SOLID);
		rectangle3 = new ShapeRectangle(SHAPE_DRAW_2D, true, 11.0, -1.0, 0.0, 0.0, ColorConstants.darkOliveGreen,
				ColorConstants.darkOrange, 3.0, 9.0, 10.0, 1.0, LINE_STYLE_SOLID);
		polyLine31 = new ShapePolyLine(SHAPE_DRAW_2D, true, -8.0, 2.0, 0.0, ColorConstants.darkOliveGreen, null, 3,
				_polyLine31_pointsDX_xjal(), _polyLine31_pointsDY_xjal(), _polyLine31_pointsDZ_xjal(), false, 0.0, 1.0,
				LINE_STYLE_SOLID);
		polyLine30 = new ShapePolyLine(SHAPE_DRAW_2D, true, -8.0, 2.0, 0.0, ColorConstants.darkOliveGreen, null, 3,
				_polyLine30_pointsDX_xjal(), _polyLine30_pointsDY_xjal(), _polyLine30_pointsDZ_xjal(), false, 0.0, 1.0,
				LINE_STYLE_SOLID);
		polyLine28 = new ShapePolyLine(SHAPE_DRAW_2D, true, -7.0, -1.0, 0.0, ColorConstants.darkOliveGreen, null, 3,
				_polyLine28_pointsDX_xjal(), _polyLine28_pointsDY_xjal(), _polyLine28_pointsDZ_xjal(), false, 0.0, 1.0,
				LINE_STYLE_SOLID);
		polyLine27 = new ShapePolyLine(SHAPE_DRAW_2D, true, -7.0, -1.0, 0.0, ColorConstants.darkOliveGreen, null, 3,
				_polyLine27_pointsDX_xjal(), _polyLine27_pointsDY_xjal(), _polyLine27_pointsDZ_xjal(), false, 0.0, 1.0,
				LINE_STYLE_SOLID);
		oval10 = new ShapeOval(SHAPE_DRAW_2D, true, -7.0, -3.0, 0.0, 0.0, ColorConstants.darkOliveGreen,
				ColorConstants.darkOliveGreen, 1.0, 1.0, 0.0, 1.0, LINE_STYLE_SOLID);
		polyLine29 = new ShapePolyLine(SHAPE_DRAW_2D, true, -7.0, -2.0, 0.0, ColorConstants.darkOliveGreen, null, 2,
				_polyLine29_pointsDX_xjal(), _polyLine29_pointsDY_xjal(), _polyLine29_pointsDZ_xjal(), false, 0.0, 1.0,
				LINE_STYLE_SOLID);
		polyLine32 = new ShapePolyLine(SHAPE_DRAW_2D, true, -13.0, -2.0, 0.0, ColorConstants.darkOliveGreen, null, 3,
				_polyLine32_pointsDX_xjal(), _polyLine32_pointsDY_xjal(), _polyLine32_pointsDZ_xjal(), false, 0.0, 1.0,
				LINE_STYLE_SOLID);
		polyLine33 = new ShapePolyLine(SHAPE_DRAW_2D, true, -13.0, -2.0, 0.0, ColorConstants.darkOliveGreen, null, 3,
				_polyLine33_pointsDX_xjal(), _polyLine33_pointsDY_xjal(), _polyLine33_pointsDZ_xjal(), false, 0.0, 1.0,
				LINE_STYLE_SOLID);
		polyLine34 = new ShapePolyLine(SHAPE_DRAW_2D, true, -12.0, -5.0, 0.0, ColorConstants.darkOliveGreen, null, 3,
				_polyLine34_pointsDX_xjal(), _polyLine34_pointsDY_xjal(), _polyLine34_pointsDZ_xjal(), false, 0.0, 1.0,
				LINE_STYLE_SOLID);
		polyLine35 = new ShapePolyLine(SHAPE_DRAW_2D, true, -12.0, -5.0, 0.0, ColorConstants.darkOliveGreen, null, 3,
				_polyLine35_pointsDX_xjal(), _polyLine35_pointsDY_xjal(), _polyLine35_pointsDZ_xjal(), false, 0.0, 1.0,
				LINE_STYLE_SOLID);
		oval11 = new ShapeOval(SHAPE_DRAW_2D, true, -12.0, -7.0, 0.0, 0.0, ColorConstants.darkOliveGreen,
				ColorConstants.darkOliveGreen, 1.0, 1.0, 0.0, 1.0, LINE_STYLE_SOLID);
		polyLine36 = new ShapePolyLine(SHAPE_DRAW_2D, true, -12.0, -6.0, 0.0, ColorConstants.darkOliveGreen, null, 2,
				_polyLine36_pointsDX_xjal(), _polyLine36_pointsDY_xjal(), _polyLine36_pointsDZ_xjal(), false, 0.0, 1.0,
				LINE_STYLE_SOLID);
		polyline = new ShapePolyLine(SHAPE_DRAW_2D, true, -3.0, -3.0, 0.0, ColorConstants.black, ColorConstants.black,
				4, _polyline_pointsDX_xjal(), _polyline_pointsDY_xjal(), _polyline_pointsDZ_xjal(), false, 10.0, 1.0,
				LINE_STYLE_SOLID);
	}
	
	protected Level level1;
	
	private Level[] levels18;
	
	@Override
	public Level[] getLevels(){
		return levels18;
	}

	@MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
	public transient PedLevel_xjal pedLevel_xjal;

	@MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
	public transient PedSettings pedSettings;
	
	@MireMexInternalCodegenAPI
	private void getTopBlock(){
		
	}
	
	@MireMexInternalCodegenAPI
	private void resetPlainVariables(){
		
	}
	
	/**
	 * Superclass levels come first in levels18, then level1. Shapes are created afterwards so that
	 * they exist before setupBlock and doCreate use them.
	 */
	private void createLevels11() {
		level1 = new Level( this, "level1", SHAPE_DRAW_2D3D, 0.0, true, true );
		
		//including levels from super class
		levels18 = UtilitiesArray.concatenateArrays( super.getLevels(), new Level[]{
			level1
		});
		
		createShapes();
	}

	public ShapeTopLevelPresentationGroup getPresentationShape(){
		return presentation;
	}

	public ShapeModelElementsGroup getModelElementsShape(){
		return icon;
	}
	
	public PedFlowStatisticsDescriptor_xjal(Engine engine, Agent owner, AgentList<? extends PedFlowStatisticsDescriptor_xjal> populationOfOwner){
		// initStructure runs here, so levels, shapes and owner references exist as soon as the
		// constructor returns.
		super(engine,owner,populationOfOwner);
		initStructure();
	}
	
	@com.miremex.engine.MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal(){
		super.onOwnerChanged_xjal();
		updateOwnerRefs();
	}
	
	@Override
	@com.miremex.engine.MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal(){
		super.instantiateBaseStructure_xjal();
		initStructure();
	}
	
	@MireMexInternalCodegenAPI
	private void initStructure(){
		createLevels11();
		updateOwnerRefs();
	}
	
	@MireMexInternalCodegenAPI
	private void updateOwnerRefs() {		
		// Both end up null when the owner is not a PedLevel_xjal.
		pedLevel_xjal = get_PedLevel_xjal(); 
	    		pedSettings = get_PedSettings(); 
	}
	
	public PedFlowStatisticsDescriptor_xjal(){
	}
	
	/**
	 * Stores the markup directly, so no change hooks fire, and marks the parameters as already
	 * set.
	 */
	public PedFlowStatisticsDescriptor_xjal(PedFlowStatistics flowStatistics){
		markParametersAreSet();
		this.flowStatistics = flowStatistics;
	} 

	@Override
	@com.miremex.engine.MireMexInternalCodegenAPI
	public void doCreate(){ 
		super.doCreate();

		initPlainVariables(); 

		Agent _rootAgent = getRootAgent(); 

		// Fetches the root agent's UsdCollections object, creating an empty LinkedHashMap when
		// none is stored.
		Map<?, ?> _usdGen = (Map<?, ?>) ((ExtRootModelAgent)
				_rootAgent.ext(ExtRootModelAgent.class)).
				getCustomObject("UsdCollections", () -> new LinkedHashMap<>());

		resetPlainVariables();

		setupBlock();

		level1.initialize();

		presentation.initialize_xjal(
			false, 
			false,
			  new Object[]{	
			  	 level1
		  	  });  
		
		presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
		
			icon.initialize_xjal( 
			   (ModelElementDescriptorUtils[]) getElementProperty("com.miremex.libraries.pedestrian.PedFlowStatisticsDescriptor_xjal.icon", "modelElementDescriptors"),
			false,
		        true,
	        new Object[]{ 
			polyline2
			,rectangle 
			,rectangle1 
			,rectangle2 
			,rectangle3 
			,polyLine31 
			,polyLine30 
			,polyLine28 
			,polyLine27 
			,oval10 
			,polyLine29 
			,polyLine32 
			,polyLine33 
			,polyLine34 
			,polyLine35 
			,oval11 
			,polyLine36 
			,polyline 
		});

       	icon.setIconOffsets(
			-10.0,
			-10.0
		);
		
		setupInitialConditions_xjal(com.miremex.libraries.pedestrian.PedFlowStatisticsDescriptor_xjal.class);
		
		getTopBlock();
		
	}
	
	@Override
	@com.miremex.engine.MireMexInternalCodegenAPI
	public void setupExt_xjal(AgentExtension ext) {
		// Applies only when the extension is both spatial-metrics and space-typed and the current
		// one is not space-typed; 1/60 m/s is one metre per minute.
		if(ext instanceof ExtAgentWithSpatialMetrics && (Object) ext instanceof ExtWithSpaceType && !((Object) tryExt(ExtAgentWithSpatialMetrics.class) instanceof ExtWithSpaceType)){
			((ExtAgentWithSpatialMetrics)ext).setSpeed(1/60d, MPS);
		}
	}
	
	@com.miremex.engine.MireMexInternalCodegenAPI
	 public void doStart(){
		super.doStart(); 
		// The cyclic tick starts with the agent, so no interval ends before doStart. A descriptor
		// that its level made (and started) while the level was made is started again with the
		// level: its tick runs already.
		if (!tickEvent.isActive())
			tickEvent.start();
	}
	
	@Override
	@com.miremex.engine.MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {
		// Replaces the counter, pedCount and direction with fresh objects, dropping any window
		// history.
		super.setupPlainVariables_xjal();
		initPlainVariables();
	}
	
	@MireMexInternalCodegenAPI
	private void initPlainVariables() {
		counter = new FlowCounter(); 
		pedCount = 0 ; 
		direction = new PedMotion();
	}
	
	public PedLevel_xjal get_PedLevel_xjal() {
			Agent owner = getOwner();
			// Null when the owner is missing or is another agent type, which also makes
			// get_PedSettings return null.
			boolean _owner_is_right_agent = owner instanceof PedLevel_xjal;
			return _owner_is_right_agent ? (PedLevel_xjal)owner : null;
		}
	
	public PedSettings get_PedSettings() {
			
					PedLevel_xjal _owner = get_PedLevel_xjal();
					if(_owner != null) {
						return _owner.get_PedSettings();
					}
					return null;
				}
	
	@SuppressWarnings("unchecked")
	public AgentList<? extends PedFlowStatisticsDescriptor_xjal> getPopulation(){
		return (AgentList<? extends PedFlowStatisticsDescriptor_xjal>)super.getPopulation();
	}
	
	public List<? extends PedFlowStatisticsDescriptor_xjal> agentsInRange(double distance){
		return (List<? extends PedFlowStatisticsDescriptor_xjal>)super.agentsInRange(distance);
	}
	
	@com.miremex.engine.MireMexInternalCodegenAPI
	public boolean isLoggingToDB(LoggingType type) {
		// No logging type is written to the database by this block.
		return false;			
	}
	
	@Override
	@com.miremex.engine.MireMexInternalCodegenAPI
	public boolean isLoggingToDB(EventOriginator o) 
	{
		// The 10-second tick is kept out of event logging; other originators follow the
		// superclass.
		if(o == tickEvent) return false;
		 return super.isLoggingToDB(o);
	}
	
	@Override
	@com.miremex.engine.MireMexInternalCodegenAPI
	public void onDestroy() {
		// Destroys the tick before the superclass tears down the agent.
		tickEvent.onDestroy();
			
		super.onDestroy();
	}
	
	}
