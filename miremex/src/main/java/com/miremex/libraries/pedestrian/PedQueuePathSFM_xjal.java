/*
 * Holds pedestrians in a line along a queue path and keeps a target point for each one, spaced by
 * body radius and per-person free space. A pedestrian arriving at port in passes through
 * enterBlock, whose entry callback records a PedQueueSlot and places its target behind the current
 * last pedestrian. It then waits in the inner queue until it leaves through exitBlock to port out,
 * or is cancelled through cancelBlock to port ccl. Either way its slot is deleted and everyone
 * still queued is re-spaced from the path start. pedStates is the shared record of slots,
 * queueOffset tracks the distance of the last placed target, and peds is a read-only view of the
 * recorded pedestrians.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexCustomSerializationMode;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Port;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.database.TableInput;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.ColorConstants;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.libraries.processmodeling.Enter;
import com.miremex.libraries.processmodeling.PlainTransfer;
import com.miremex.libraries.processmodeling.Queue;

import java.awt.Font;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PedQueuePathSFM_xjal<T extends Agent> extends PedBlock_xjal {
	/**
	 * Path that turns distances into target points through getPointAt; addAgent, positionAgent,
	 * getTailPoint and getHeadPoint all read it, so it must be set before the first pedestrian
	 * arrives, because its default value is null.
	 */
	public PedQueuePath queuePath;
	/**
	Queuing policy that determines algorithm for calculating the queue line 
		if it does not fit allocated queue path length.
	*/
	public PedConstants.ExceededQueueLinePolicy exceededQueuePolicy;
	/**
	 * Pedestrian will be considered to have reached the queue location when the distance between them is below tolerance
	 * distance.
	 */
	public double targetReachTolerance;
	public boolean maximumCapacity;
	public int capacity;
	/**
	 * Static, so the first getParameterNames call builds it and every instance of this class then
	 * shares the same array.
	 */
	@MireMexInternalCodegenAPI private static String[] parameterNamesCache;
	
	/**
	 * Distance along queuePath of the last target placed; addAgent extends it per arrival,
	 * onLevelsCreated rebuilds it from zero, and getTailPoint reads it.
	 */
	private double queueOffset;
	
	@MireMexInternalCodegenAPI
     public PedQueuePath _queuePath_DefaultValue_xjal() {
        PedQueuePathSFM_xjal self = this;
        return null;
    }

/**
 * An identical reference returns early so no hook fires; otherwise the hook receives the old value
 * and onChange runs afterwards.
 */
public void set_queuePath (PedQueuePath v){
    if (v == queuePath) return;
    PedQueuePath old = queuePath;
    queuePath = v;
	onChange_queuePath_xjal(old);
    onChange();  
}

/**
 * Passes the current value as the previous one, which lets a caller re-run the change reaction
 * without actually changing the path.
 */
protected void onChange_queuePath() {  
  onChange_queuePath_xjal(queuePath);    
}   

@MireMexInternalCodegenAPI protected void onChange_queuePath_xjal(PedQueuePath prev){
}
	
	
public static final PedConstants.ExceededQueueLinePolicy EXTEND_QUEUE_TO_THE_FREE_SPACE = PedConstants.ExceededQueueLinePolicy.EXTEND_QUEUE_TO_THE_FREE_SPACE;
public static final PedConstants.ExceededQueueLinePolicy CROWD_ROUND_AT_THE_QUEUE_END  = PedConstants.ExceededQueueLinePolicy.CROWD_ROUND_AT_THE_QUEUE_END;

	/**
	 * Transient and not serialized; updatePedsView and readCustomData rebuild it as an
	 * unmodifiable view over pedStates keys, so it follows additions and removals without copying.
	 */
	private transient Set<T> peds;
	/**
	 * Insertion-ordered map from pedestrian to its slot; an entry exists from entry into
	 * enterBlock until exit or cancellation, and contains, cancelAll and onLevelsCreated rely on
	 * it.
	 */
	private LinkedHashMap<T, PedQueueSlot> pedStates = new LinkedHashMap<>();

	@MireMexInternalCodegenAPI private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(PedQueuePathSFM_xjal.class);
	@MireMexInternalCodegenAPI protected static final int _STATECHART_COUNT_xjal = 0;
/** The free parameter. Allocation required per one pedestrian in queue. */
public double spaceForOnePed(T agent)
{
    PedQueuePathSFM_xjal self = this;
    return 0.25;
}

@MireMexInternalCodegenAPI
     public PedConstants.ExceededQueueLinePolicy _exceededQueuePolicy_DefaultValue_xjal() {
        PedQueuePathSFM_xjal self = this;
        return EXTEND_QUEUE_TO_THE_FREE_SPACE;
    }

public void set_exceededQueuePolicy (PedConstants.ExceededQueueLinePolicy v){
    if (v == exceededQueuePolicy) return;
    PedConstants.ExceededQueueLinePolicy old = exceededQueuePolicy;
    exceededQueuePolicy = v;
	onChange_exceededQueuePolicy_xjal(old);
    onChange();  
}

protected void onChange_exceededQueuePolicy() {  
  onChange_exceededQueuePolicy_xjal(exceededQueuePolicy);    
}   

@MireMexInternalCodegenAPI protected void onChange_exceededQueuePolicy_xjal(PedConstants.ExceededQueueLinePolicy prev){
}

@MireMexInternalCodegenAPI
     public double _targetReachTolerance_DefaultValue_xjal() {
        PedQueuePathSFM_xjal self = this;
        return 0.25;
    }

public void set_targetReachTolerance (double v){
    // Compared with ==, so setting NaN always runs the hooks, because NaN is never equal to
    // itself.
    if (v == targetReachTolerance) return;
    double old = targetReachTolerance;
    targetReachTolerance = v;
	onChange_targetReachTolerance_xjal(old);
    onChange();  
}

protected void onChange_targetReachTolerance() {  
  onChange_targetReachTolerance_xjal(targetReachTolerance);    
}   

@MireMexInternalCodegenAPI protected void onChange_targetReachTolerance_xjal(double prev){
}

@MireMexInternalCodegenAPI
     public boolean _maximumCapacity_DefaultValue_xjal() {
        PedQueuePathSFM_xjal self = this;
        return true;
    }

public void set_maximumCapacity (boolean v){
    if (v == maximumCapacity) return;
    boolean old = maximumCapacity;
    maximumCapacity = v;
	onChange_maximumCapacity_xjal(old);
    onChange();  
}

protected void onChange_maximumCapacity() {  
  onChange_maximumCapacity_xjal(maximumCapacity);    
}   

@MireMexInternalCodegenAPI protected void onChange_maximumCapacity_xjal(boolean prev){
}

@MireMexInternalCodegenAPI
     public int _capacity_DefaultValue_xjal() {
        PedQueuePathSFM_xjal self = this;
        return 100;
    }

public void set_capacity (int v){
    if (v == capacity) return;
    int old = capacity;
    capacity = v;
	onChange_capacity_xjal(old);
    onChange();  
}

protected void onChange_capacity() {  
  onChange_capacity_xjal(capacity);    
}   

@MireMexInternalCodegenAPI protected void onChange_capacity_xjal(int prev){
}
	

/**
 * Runs from handleEnterTransfer after the pedestrian's slot and target exist, so contains(ped) is
 * already true here.
 */
public void onEnter(T ped) {
    PedQueuePathSFM_xjal self = this;
}
/**
	Callback function called when pedestrian exits from the queue and is ready to enter the next block block.
	It is called right before moving pedestrian from the {@link #out} port to the next block.
*/
public void onExit(T ped) {
    PedQueuePathSFM_xjal self = this;
}
/**
	Callback function called from the on-at-exit action of the inner queue.
*/
public void onAtExit(T ped) {
    PedQueuePathSFM_xjal self = this;
}
/**
	Callback function called when pedestrian is cancelled and removed from the block.
*/
public void onCancel(T ped) {
    PedQueuePathSFM_xjal self = this;
}

	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
queuePath = _queuePath_DefaultValue_xjal();
		exceededQueuePolicy = _exceededQueuePolicy_DefaultValue_xjal();
		targetReachTolerance = _targetReachTolerance_DefaultValue_xjal();
		maximumCapacity = _maximumCapacity_DefaultValue_xjal();
		capacity = _capacity_DefaultValue_xjal();
		
	}

	@Override
	public boolean setParameter(String parameterName, Object value, boolean doOnChange) {
		switch(parameterName) {
		case "queuePath":
			if(doOnChange) set_queuePath((PedQueuePath)value); else queuePath = (PedQueuePath)value;
			return true;
case "exceededQueuePolicy":
			if(doOnChange) set_exceededQueuePolicy((PedConstants.ExceededQueueLinePolicy)value); else exceededQueuePolicy = (PedConstants.ExceededQueueLinePolicy)value;
			return true;
		case "targetReachTolerance":
			if(doOnChange) set_targetReachTolerance(((Number)value).doubleValue()); else targetReachTolerance = ((Number)value).doubleValue();
			return true;
		case "maximumCapacity":
			if(doOnChange) set_maximumCapacity((Boolean)value); else maximumCapacity = (Boolean)value;
			return true;
		case "capacity":
			if(doOnChange) set_capacity(((Number)value).intValue()); else capacity = ((Number)value).intValue();
			return true;
		}
		return super.setParameter(parameterName, value, doOnChange);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getParameter(String parameterName) {
		switch(parameterName) {
		case "queuePath":
			return (T)queuePath;
case "exceededQueuePolicy":
			return (T)exceededQueuePolicy;
		case "targetReachTolerance":
			return (T)(Double)targetReachTolerance;
		case "maximumCapacity":
			return (T)(Boolean)maximumCapacity;
		case "capacity":
			return (T)(Integer)capacity;
		}
		return super.getParameter(parameterName);
	}

	@Override
	public String[] getParameterNames() {
		if(parameterNamesCache!=null)
			return parameterNamesCache;
		// The superclass names come first, followed by this class's five parameters in a fixed
		// order.
		List<String> parameterNames = new ArrayList<String>(Arrays.asList(super.getParameterNames()));
		parameterNames.add("queuePath");
parameterNames.add("exceededQueuePolicy");
		parameterNames.add("targetReachTolerance");
		parameterNames.add("maximumCapacity");
		parameterNames.add("capacity");
		parameterNamesCache = parameterNames.toArray(new String[parameterNames.size()]);
		return parameterNamesCache;
	}
@MireMexInternalCodegenAPI @Override public Map<String, IElementDescriptor> getElementDesciptors() { return elementDescriptors; }

@Override public String getNameOf(Agent a){
    // Matching is by identity, so only the exact embedded block instances get these names.
    if(a == queue) return "queue";
    if(a == cancelBlock) return "cancelBlock";
    if(a == enterBlock) return "enterBlock";
    if(a == exitBlock) return "exitBlock";
    return super.getNameOf(a);
}

@Override public AgentAnimationSettings getAnimationSettingsOf(Agent a){
    return super.getAnimationSettingsOf(a);
}

@Override public String getNameOf(AgentList<?> list){
    return super.getNameOf(list);
}

@Override public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> list){
    return super.getAnimationSettingsOf(list);
}

	/**
	 * In doCreate, in is mapped onto enterBlock.in, out onto exitBlock.out, and ccl onto
	 * cancelBlock.out.
	 */
	public Port<Object, Object> in = new Port<Object, Object>(this);
	public Port<Object, Object> out = new Port<Object, Object>(this);
	public Port<Object, Object> ccl = new Port<Object, Object>(this);
	@MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
	public transient PedLevel_xjal pedLevel_xjal;
	@MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
	public transient PedSettings pedSettings;
	/**
	 * The inner queue holds pedestrians in waiting order, and onLevelsCreated spaces targets in
	 * that same iteration order.
	 */
	public Queue<T> queue;
	/**
	 * The anonymous subclass forwards the queue's at-exit event to onQueueAtExit and keeps the
	 * block from logging to the database.
	 */
	protected Queue<T> instantiate_queue_xjal() { return new	Queue<T>(getEngine(), this, null){ 
			@MireMexInternalCodegenAPI @Override public boolean isLoggingToDB(LoggingType type) { return false; }

						
			public void onAtExit(T ped) {
                onQueueAtExit(this, ped);
            }
	};}
    /**
     * Most settings take the Queue's own defaults, while maximumCapacity and
     * restoreEntityLocationOnExit are fixed here; this runs in doCreate before createAsEmbedded.
     */
    private void configureQueue(Queue<T> queue, TableInput connectTo) {
          					queue.capacity = queue._capacity_DefaultValue_xjal();	
			queue.maximumCapacity = true;	
		queue.entityLocation = queue._entityLocation_DefaultValue_xjal();
					queue.queuing = queue._queuing_DefaultValue_xjal();
					queue.enableTimeout = queue._enableTimeout_DefaultValue_xjal();
					queue.enablePreemption = queue._enablePreemption_DefaultValue_xjal();
					queue.restoreEntityLocationOnExit = false;
		queue.forceStatisticsCollection = queue._forceStatisticsCollection_DefaultValue_xjal();
    }
    @MireMexInternalCodegenAPI 
    private void setQueueSpeed(Queue<T> queue, TableInput connectTo) {
		queue.setSpeed(10.0	, MPS);
		
    }
	public Enter<T> cancelBlock;
	/**
	 * Pedestrians reach this block only through take in the cancel methods, and its entry callback
	 * runs handleCancelEnter.
	 */
	protected Enter<T> instantiate_cancelBlock_xjal() { return new	Enter<T>(getEngine(), this, null){ 
			@MireMexInternalCodegenAPI @Override public boolean isLoggingToDB(LoggingType type) { return false; }

						
			public void onEnter(T ped) {
                handleCancelEnter(this, ped);
            }
	};}
    private void configureCancelBlock(Enter<T> cancelBlock, TableInput connectTo) {
          					cancelBlock.locationType = cancelBlock._locationType_DefaultValue_xjal();
					cancelBlock.locationXYZInNetwork = cancelBlock._locationXYZInNetwork_DefaultValue_xjal();
					cancelBlock.addToCustomPopulation = cancelBlock._addToCustomPopulation_DefaultValue_xjal();
					cancelBlock.pushProtocol = cancelBlock._pushProtocol_DefaultValue_xjal();
    }
    @MireMexInternalCodegenAPI 
    private void setCancelBlockSpeed(Enter<T> cancelBlock, TableInput connectTo) {
		cancelBlock.setSpeed(10.0	, MPS);
		
    }
	public PlainTransfer<T> enterBlock;
	/**
	 * Entry into this transfer triggers handleEnterTransfer, which happens before the pedestrian
	 * moves on into the queue.
	 */
	protected PlainTransfer<T> instantiate_enterBlock_xjal() { return new	PlainTransfer<T>(getEngine(), this, null){ 
			@MireMexInternalCodegenAPI @Override public boolean isLoggingToDB(LoggingType type) { return false; }

						
			public void onEnter(T ped) {
                handleEnterTransfer(this, ped);
            }
	};}
    private void configureEnterBlock(PlainTransfer<T> enterBlock, TableInput connectTo) {
    }
    @MireMexInternalCodegenAPI 
    private void setEnterBlockSpeed(PlainTransfer<T> enterBlock, TableInput connectTo) {
		enterBlock.setSpeed(10.0	, MPS);
		
    }
	public PlainTransfer<T> exitBlock;
	/**
	 * Entry here means the pedestrian has already left the inner queue, so re-spacing afterwards
	 * covers only those still waiting.
	 */
	protected PlainTransfer<T> instantiate_exitBlock_xjal() { return new	PlainTransfer<T>(getEngine(), this, null){ 
			@MireMexInternalCodegenAPI @Override public boolean isLoggingToDB(LoggingType type) { return false; }

						
			public void onEnter(T ped) {
                handleExitTransfer(this, ped);
            }
	};}
    private void configureExitBlock(PlainTransfer<T> exitBlock, TableInput connectTo) {
    }
    @MireMexInternalCodegenAPI 
    private void setExitBlockSpeed(PlainTransfer<T> exitBlock, TableInput connectTo) {
		exitBlock.setSpeed(10.0	, MPS);
		
    }
    
            private void onQueueAtExit(Queue<T> queueBlock, T ped) {
                this.onAtExit(ped);
            }
            
            private void handleCancelEnter(Enter<T> cancelBlock, T ped) {
                // The slot is dropped first so that onCancel sees the pedestrian as gone, and then
                // re-spacing closes the gap it left; cancel has already taken it out of the queue.
                this.removeAgent(ped);
                this.onCancel(ped);
                onLevelsCreated();
            }

            private void handleEnterTransfer(PlainTransfer<T> enterBlock, T ped) {
                // The slot and target are created before the callback, so onEnter can already see
                // the pedestrian's queue position.
                this.addAgent(ped);
            	this.onEnter(ped);
            }
            
            private void handleExitTransfer(PlainTransfer<T> exitBlock, T ped) {
                // Same order as cancellation: the slot is removed, the callback runs, and the
                // remaining targets move forward along the path.
                this.removeAgent(ped);
                onExit(ped);
                onLevelsCreated();
            }

            private void addAgent(T agent) {
                // The radius is read in meters from the pedestrian's extension, and the free space
                // comes from spaceForOnePed; both go into the gap and into the slot.
                PedExtension ext = GroupRegistry.getExtension(agent); 
                double radius = ext.getRadius(LengthUnits.METER);
                double freePerson = spaceForOnePed(agent);
                double offset = 0;

                // The node and target start at an empty Point, and positionAgent below overwrites
                // both locations with the computed path point.
                LevelNode levelNode = new LevelNode(queuePath.getLevel(), new Point());
                NodeTarget<LevelNode> pedTarget = new NodeTarget<>(levelNode, new Point(), targetReachTolerance);
                // With an empty queue the offset stays 0, so the target sits at the path start and
                // queueOffset is left unchanged.
                if (queue.size() > 0) {
                    T lastPed = queue.getLast();
                    PedQueueSlot lastState = pedStates.get(lastPed);
                    // The gap behind the current last pedestrian is its radius, plus the larger of
                    // its space and this pedestrian's space, plus this pedestrian's radius. For
                    // example, with queueOffset 0.75, last radius 0.25, space 0.25 and new radius
                    // 0.3, this gives 0.75 + 0.25 + 0.25 + 0.3 = 1.55.
                    offset = queueOffset + (lastState).getRadius() + Math.max(lastState.getSpace(), freePerson) + radius;
                    // Stored so that the next arrival stacks behind this one without walking the
                    // whole queue.
                    queueOffset = offset;
                }

                positionAgent(pedTarget, offset);

                // The flag is set only when the offset lies within the path length; a target past
                // the end still gets a point but does not get the flag here.
                if (offset < queuePath.getLength(true)) {
                    agent.ext(PedExtension.class).setOnQueuePath(true);
                }

                // The slot keeps the radius and space captured now plus the target object itself,
                // so re-spacing later moves this same target.
                PedQueueSlot pedState = new PedQueueSlot(radius, freePerson, pedTarget);
                pedStates.put(agent, pedState);
                // The slot is also registered on the pedestrian's extension, and removeAgent takes
                // it out again through GroupRegistry.getSlots.
                ext.getSlots().add(pedState);
            }

            private void removeAgent(T ped) {
                // The pedestrian's on-path flag is cleared whatever its position, and the slot is
                // detached from both pedStates and the extension.
                PedQueueSlot pedState = pedStates.remove(ped);
                GroupRegistry.getSlots(ped).remove(pedState);
                ped.ext(PedExtension.class).setOnQueuePath(false);
            }

            /** Recomputes the positions of all pedestrians along the queue path. */
            private void onLevelsCreated() {
				// For three pedestrians with radius 0.25 and space 0.25, followed by one with
				// radius 0.3 and space 0.5, the offsets are 0, 0.75, 1.5 and 1.5 + 0.25 + 0.5 +
				// 0.3 = 2.55, and queueOffset ends at 2.55.
				this.queueOffset = 0;
                PedQueueSlot prevState = null;

                for (T currentPed : queue) {
                    // Every queued pedestrian has a slot here, because addAgent runs in enterBlock
                    // before the pedestrian enters the queue.
                    PedQueueSlot currentState = pedStates.get(currentPed);
                    if (prevState != null) {
                        queueOffset += prevState.getRadius();
                        queueOffset += Math.max(prevState.getSpace(), currentState.getSpace());
                        queueOffset += currentState.getRadius();
                    }
                    positionAgent(currentState.getTarget(), queueOffset);
                    // Only pedestrians within the path length are flagged true; those beyond it
                    // keep whatever flag they had.
                    if (queueOffset < queuePath.getLength(true)) {
                        currentPed.ext(PedExtension.class).setOnQueuePath(true);
                    }
                    prevState = currentState;
                }
            }
            
            private void positionAgent(NodeTarget<LevelNode> target, double offset) {
                // Both the node's point and the target's own point receive the same location, so
                // the two stay together whenever the queue shifts.
                Point pos = this.queuePath.getPointAt(offset);
                target.getNode().getPoint().setLocation(pos);
                target.getPoint().setLocation(pos);
            }

            
        
	protected ShapeText ParametersLabel=null;
	protected ShapeText VariablesLabel=null;
	protected ShapeText FunctionsLabel=null;

	@MireMexInternalCodegenAPI protected static final Font _ParametersLabel_Font = new Font("SansSerif", Font.BOLD, 16);
	@MireMexInternalCodegenAPI protected static final Font _VariablesLabel_Font = _ParametersLabel_Font;
	@MireMexInternalCodegenAPI protected static final Font _FunctionsLabel_Font = _ParametersLabel_Font;
	@MireMexInternalCodegenAPI protected static final int _ParametersLabel = 2;
	@MireMexInternalCodegenAPI protected static final int _VariablesLabel = 3;
	@MireMexInternalCodegenAPI protected static final int _FunctionsLabel = 4;
	protected ShapePolyLine polyline2;
	@MireMexInternalCodegenAPI protected static final int _polyline2 = 5;
	@MireMexInternalCodegenAPI protected static final double[] _polyline2_pointsDX_xjal() { return new double[]{0.0,0.0,19.0,24.0,19.0}; }
	@MireMexInternalCodegenAPI protected static final double[] _polyline2_pointsDY_xjal() { return new double[]{0.0,16.0,16.0,8.0,0.0}; }
	@MireMexInternalCodegenAPI protected static final double[] _polyline2_pointsDZ_xjal() { return new double[]{0.0,0.0,0.0,0.0,0.0}; }
	protected ShapeOval oval;
	@MireMexInternalCodegenAPI protected static final int _oval = 6;
	protected ShapeLine line3;
	@MireMexInternalCodegenAPI protected static final int _line3 = 7;
	protected ShapeLine line;
	@MireMexInternalCodegenAPI protected static final int _line = 8;
	@MireMexInternalCodegenAPI protected static final int _SHAPE_NEXT_ID_xjal = 9;
	/**
	 * Adds the three text labels to level1; doCreate calls this after createLevels has built them.
	 */
	@MireMexInternalCodegenAPI private void onCreated() {
		level1.addAll(new LevelElement[] {
		ParametersLabel,
		VariablesLabel,
		FunctionsLabel
		});
	}
	protected Level level1;
	private Level[] levels;
    @Override
    public Level[] getLevels() {
        return levels;
    }
	/**
	 * All three labels are created hidden; the polyline, oval and lines form the block's icon and
	 * are attached to it in doCreate.
	 */
	@MireMexInternalCodegenAPI private void createLevels() {
		ParametersLabel = new ShapeText(SHAPE_DRAW_2D, false, 70, 60, 0, 0, ColorConstants.gray, "Parameters", _ParametersLabel_Font, ALIGNMENT_LEFT);
ParametersLabel.setVisible(false);
		VariablesLabel = new ShapeText(SHAPE_DRAW_2D, false, 370, 60, 0, 0, ColorConstants.gray, "Variables", _VariablesLabel_Font, ALIGNMENT_LEFT);
VariablesLabel.setVisible(false);
		FunctionsLabel = new ShapeText(SHAPE_DRAW_2D, false, 670, 60, 0, 0, ColorConstants.gray, "Functions", _FunctionsLabel_Font, ALIGNMENT_LEFT);
FunctionsLabel.setVisible(false);
		polyline2 = new ShapePolyLine(SHAPE_DRAW_2D, true, 239, -258, 0, ColorConstants.darkOliveGreen, ColorConstants.yellowGreen, 5 /*points count*/, _polyline2_pointsDX_xjal(), _polyline2_pointsDY_xjal(), _polyline2_pointsDZ_xjal(), true, 0, 1, LINE_STYLE_SOLID);
oval = new ShapeOval(SHAPE_DRAW_2D, true, 250, -250, 0, 0, ColorConstants.black, null, 6, 6, 0, 1, LINE_STYLE_SOLID);
line3 = new ShapeLine(SHAPE_DRAW_2D, true, 246, -251, 0, ColorConstants.black, 4, 1, 0, 1, 0, LINE_STYLE_SOLID);
line = new ShapeLine(SHAPE_DRAW_2D, true, 250, -249, 0, ColorConstants.black, 1, -6, 0, 1, 0, LINE_STYLE_SOLID);
	}
		@Override
		@MireMexInternalCodegenAPI
		public ShapeTopLevelPresentationGroup 	getPresentationShape() { return presentation;	}

@MireMexInternalCodegenAPI
private void setupBlock() {
}
@MireMexInternalCodegenAPI
private void refreshOwner() {
}
/**
 * level1 is appended after the superclass's levels, and only then are the shapes created that
 * onCreated will add to it.
 */
private void resetPlainVariables() {
	level1 = new Level(this, "level1", SHAPE_DRAW_2D3D, 0, true, true);
	levels = UtilitiesArray.concatenateArrays(super.getLevels(), new Level[]{level1});
	createLevels();
}
@Override
@MireMexInternalCodegenAPI
public ShapeModelElementsGroup 	getModelElementsShape() { 	return icon;	}
	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf(Port<?, ?> port) {
		if(port == in) return "in";
		if(port == out) return "out";
		if(port == ccl) return "ccl";
		return super.getNameOf(port);
	}
public PedQueuePathSFM_xjal(Engine engine, Agent agentOwner, AgentList<? extends PedQueuePathSFM_xjal> agentOwnerList){
	// The embedded blocks are created immediately, so queue and the transfers are non-null before
	// doCreate runs.
	super(engine, agentOwner, agentOwnerList);
	getTopBlock();
}
@Override
@MireMexInternalCodegenAPI
public void onOwnerChanged_xjal() {
	super.onOwnerChanged_xjal();
	resolveOwnerReferences();
}
@Override
@MireMexInternalCodegenAPI
public void instantiateBaseStructure_xjal() {
	super.instantiateBaseStructure_xjal();
	getTopBlock();
}
/**
 * The four embedded blocks are created first, then the levels and shapes, and finally the
 * owner-derived references.
 */
@MireMexInternalCodegenAPI private void getTopBlock() {
	// create blocks
	queue = instantiate_queue_xjal();
	cancelBlock = instantiate_cancelBlock_xjal();
	enterBlock = instantiate_enterBlock_xjal();
	exitBlock = instantiate_exitBlock_xjal();
	resetPlainVariables();
	resolveOwnerReferences();
}
/**
 * Refreshes references to owner object's properties.
 */
@MireMexInternalCodegenAPI	private	void resolveOwnerReferences(){
    // Both references are null whenever the owner is not a PedQueue_xjal, because the getters
    // below return null in that case.
    pedLevel_xjal = get_PedLevel_xjal();
        pedSettings = get_PedSettings();
    }
/**
 * This constructor creates no embedded blocks; instantiateBaseStructure_xjal calls getTopBlock
 * later to do that.
 */
public	PedQueuePathSFM_xjal(){} 
    
    public	PedQueuePathSFM_xjal(
		PedQueuePath _queuePath, 
		PedConstants.ExceededQueueLinePolicy _exceededQueuePolicy, 
		double _targetReachTolerance, 
		boolean _maximumCapacity, 
		int _capacity
		){
		// Parameters are assigned directly, so no change hooks run during construction.
		markParametersAreSet();
		queuePath = _queuePath;
exceededQueuePolicy = _exceededQueuePolicy;
		targetReachTolerance = _targetReachTolerance;
		maximumCapacity = _maximumCapacity;
		capacity = _capacity;
	}
@MireMexInternalCodegenAPI private void preCreateHook() {
}
	
		@Override
		@MireMexInternalCodegenAPI
		public void doCreate() {
		super.doCreate();
		preCreateHook();
// The peds view is built before anything else, so getPeds returns a set rather than null once
// creation has started.
updatePedsView();
		
Map<String, Object> usdCollections = (Map<String, Object>) getRootAgent().ext(ExtRootModelAgent.class).getCustomObject("UsdCollections", ()-> new LinkedHashMap<String, Object>());
setupBlock();
onCreated();
level1.initialize();
presentation.initialize_xjal(false, false, new Object[] {level1});
presentation.getConfiguration3D().setBackgroundColor(ColorConstants.silver);
		preCreateHook();
icon.initialize_xjal((ModelElementDescriptorUtils[])getElementProperty("com.miremex.libraries.pedestrian.PedQueuePathSFM_xjal.icon", "modelElementDescriptors"), true	, true , new Object[] {polyline2,oval,line3,line});
	icon.setIconOffsets(230,-250	);
// Each embedded block is configured, given its speed and then created, in this order, before any
// port wiring takes place.
configureQueue(queue, (TableInput)null);
setQueueSpeed(queue, null);
queue.createAsEmbedded();
configureCancelBlock(cancelBlock, (TableInput)null);
setCancelBlockSpeed(cancelBlock, null);
cancelBlock.createAsEmbedded();
configureEnterBlock(enterBlock, (TableInput)null);
setEnterBlockSpeed(enterBlock, (TableInput)null);
enterBlock.createAsEmbedded();
configureExitBlock(exitBlock, null);
setExitBlockSpeed(exitBlock, null);
exitBlock.createAsEmbedded();
// The outer ports are mapped onto the inner block ports, and only enterBlock, queue and exitBlock
// are chained; cancelBlock feeds ccl alone.
in.map((Port)enterBlock.in);
out.map((Port)exitBlock.out);
ccl.map((Port)cancelBlock.out);
enterBlock.out.connect((Port)queue.in);
queue.out.connect((Port)exitBlock.in);
setupInitialConditions_xjal(PedQueuePathSFM_xjal.class);
refreshOwner();

	}
		@Override
		@MireMexInternalCodegenAPI
		public void doStart() {
		super.doStart();
			// Embedded blocks start only after the superclass has started, in the same order as
			// they were created.
			queue.startAsEmbedded();
			cancelBlock.startAsEmbedded();
			enterBlock.startAsEmbedded();
			exitBlock.startAsEmbedded();
	}
		@Override
		@MireMexInternalCodegenAPI
		public void setupPlainVariables_xjal() {
		super.setupPlainVariables_xjal();
updatePedsView();
		
	}
@MireMexInternalCodegenAPI 
private void updatePedsView() {
	// Wraps the live key set rather than a copy, so the view always reflects pedStates.
	peds = Collections.unmodifiableSet(pedStates.keySet());
}

	public PedQueue_xjal get_PedQueue_xjal() {
		// Returns null when the owner is missing or of any other type, and every getter below then
		// also returns null.
		Agent a = getOwner();
		if(a instanceof PedQueue_xjal)
			return (PedQueue_xjal)a;
		return null;
	}
	public PedService_queue_xjal get_PedService_queue_xjal() {
		// Walks from the owning PedQueue_xjal to its own lookup, returning null if either step
		// finds nothing.
		PedQueue_xjal parent = get_PedQueue_xjal();
		if(parent!=null) {
			PedService_queue_xjal grandparent = parent.get_PedService_queue_xjal();
			if(grandparent!=null){
				return grandparent;			
			}
		}
		return null;
	}
	public PedServices_xjal get_PedServices_xjal() {
		PedQueue_xjal parent = get_PedQueue_xjal();
		if(parent!=null) {
			PedServices_xjal grandparent = parent.get_PedServices_xjal();
			if(grandparent!=null){
				return grandparent;			
			}
		}
		return null;
	}
	public PedLevel_xjal get_PedLevel_xjal() {
		PedQueue_xjal parent = get_PedQueue_xjal();
		if(parent!=null) {
			PedLevel_xjal grandparent = parent.get_PedLevel_xjal();
			if(grandparent!=null){
				return grandparent;			
			}
		}
		return null;
	}
	public PedSettings get_PedSettings() {
		PedQueue_xjal parent = get_PedQueue_xjal();
		if(parent!=null) {
			PedSettings grandparent = parent.get_PedSettings();
			if(grandparent!=null){
				return grandparent;			
			}
		}
		return null;
	}
	@Override public List<Object> getEmbeddedObjects(){
		List<Object> retVal = super.getEmbeddedObjects();
		// A null list from the superclass is replaced by a new one, and the four embedded blocks
		// are then appended to it.
		if (retVal == null) retVal = new LinkedList<>();
		retVal.add(queue);
		retVal.add(cancelBlock);
		retVal.add(enterBlock);
		retVal.add(exitBlock);
		return retVal; 
	}
	@Override	@SuppressWarnings("unchecked")
    public	AgentList<? extends PedQueuePathSFM_xjal> getPopulation(){
		return (AgentList<? extends PedQueuePathSFM_xjal>)super.getPopulation();
	}
	@Override	@SuppressWarnings("unchecked")
    public	List<? extends PedQueuePathSFM_xjal> agentsInRange(double radius){
		return (List<? extends PedQueuePathSFM_xjal>)super.agentsInRange(radius);
	}
	@MireMexInternalCodegenAPI @Override public boolean isLoggingToDB(LoggingType type) { return false; }
@MireMexInternalCodegenAPI @Override
public void onDestroy(){
	// The ports are released first, then the embedded blocks, then the superclass.
	in.onDestroy();
	out.onDestroy();
	ccl.onDestroy();
		queue.onDestroy();
		cancelBlock.onDestroy();
		enterBlock.onDestroy();
		exitBlock.onDestroy();
	super.onDestroy();
}
@Override
@MireMexInternalCodegenAPI
public void doFinish() {
	super.doFinish();
		queue.doFinish();
		cancelBlock.doFinish();
		enterBlock.doFinish();
		exitBlock.doFinish();
}
/**
Removes pedestrian from the queue immediately. The pedestrian
will be removed from the port and enter the cancelBlock.
*/
public void cancel(T ped) {
    // A solid-cancelling group cancels every member present in this block, instead of handling
    // this pedestrian alone.
    PedGroup group = GroupRegistry.getGroup(ped);
    if (group != null && group.isSolidCancelling()) {
        cancel(group);
        return;
    }

    // A pedestrian without a slot is ignored, and its group membership is left untouched in that
    // case.
    if (!this.contains(ped)) {
        return;
    }

    if (group != null && !group.isSolidCancelling()) {
        group.remove(ped);
    }

    // remove returns null when the pedestrian is not held by the inner queue, for example while it
    // is still in enterBlock; then nothing is taken and its slot stays.
    if (this.queue.remove(ped) != null) {
        this.cancelBlock.take(ped);
    }
}
/**
	 Cancels all pedestrian from this block. It will be submitted to {@link #onCancel(Agent)} callback.
	*/
public void cancelAll(){
    // The keys are copied because each successful cancel reaches removeAgent, which removes
    // entries from pedStates while the loop is still running.
    List<T> copy = new ArrayList<>(pedStates.keySet());
    for (T current : copy){
        cancel(current);
    }
}

@SuppressWarnings("unchecked")
public void cancel(PedGroup group) {
    // Iterates over a snapshot of the group's members and skips those that have no slot in this
    // block.
    List<Agent> copy = new ArrayList<>(group.getPeds());
    for (Agent agent : copy) {
        if (!this.contains(agent)) {
            continue;
        }

        T ped = (T) agent;
        if (this.queue.remove(ped) != null) {
            this.cancelBlock.take(ped);
        }
    }
}
/**
 Returns true if the block contains the given pedestrian.
*/
public boolean contains(Agent ped){
    // True from entry into enterBlock until removeAgent runs, which includes pedestrians that have
    // not yet reached the queue.
    return pedStates.containsKey(ped);
}
public Set<T> getPeds(){
    return peds;
}	
	/** Point on the queue path just behind the current queue end. */
	Point getTailPoint(){
    // Asks for the point one path unit beyond the last target, so a queueOffset of 1.5 gives the
    // point at 2.5.
    return this.queuePath.getPointAt(this.queueOffset + 1);
}

    /** Start point of the queue path. */
    Point getHeadPoint(){
        // Offset 0, where the first pedestrian's target is placed.
        return this.queuePath.getPointAt(0);
    }
    
    public void readCustomData(ObjectInputStream in){
        // pedStates is serialized, but the transient peds view is not, so it is rebuilt here after
        // reading.
        this.peds = Collections.unmodifiableSet(this.pedStates.keySet());
    }
        
    private double simulationTime() {
        // Returns the current model time through the agent's time().
        return this.time();
    }
		
	@MireMexInternalCodegenAPI @Override
	public boolean isPublicPresentationDefined(){
		return super.isPublicPresentationDefined() ;
	}
	@MireMexInternalCodegenAPI @Override
	public boolean isEmbeddedAgentPresentationVisible(Agent agent){
		return super.isEmbeddedAgentPresentationVisible(agent);
	}
	
}
