/*
 * One bridge of an overhead crane. It keeps only its own setup: index, color, and initial bridge,
 * trolley and hook offsets. Movement, state, statistics, failures, maintenance and live position
 * are all forwarded to the attached OverheadCrane, which is passed this bridge so it can find the
 * bridge's data. attachToCrane must run before any of those methods, since they all dereference
 * crane, and it also copies the crane's owner. Position can only be read, never set: getters come
 * from the crane's bridge position and setters throw. The hook offset is stored relative to the
 * crane height.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.TimeUnits;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.markup.material_handling.IMaterialFallible;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.util.List;
import java.util.function.Function;

public class OverheadCraneBridge extends Crane<Agent> implements AbstractPositionalMarkup, IMaintenanceableMarkup, IMaterialFallible {
	private static final long serialVersionUID = -5293567418392576782L;
	private OverheadCrane crane;
	/**
	 * -1 until the crane assigns an index through setIndex.
	 */
	private int index = -1;
	private Color bridgeColor = UtilitiesColor.goldenRod;
	
	/**
	 * Default initial offsets are 2.5 metres along the bridge and trolley axes.
	 */
	private LengthValue bridgeOffset = new LengthValue(2.5, AgentConstants.METER);
	private LengthValue trolleyOffset = new LengthValue(2.5, AgentConstants.METER);
	
	// Stored relative to the crane height
	private LengthValue hookOffset = new LengthValue(-0.9, AgentConstants.METER);
	
	public OverheadCraneBridge() { }

	@MireMexInternalCodegenAPI
	public OverheadCraneBridge(double bridgeOffsetValue, double trolleyOffsetValue, Color bridgeColor) {
		this.bridgeOffset.setValue(bridgeOffsetValue);
		this.trolleyOffset.setValue(trolleyOffsetValue);
		this.bridgeColor = bridgeColor;
	}

	void attachToCrane(OverheadCrane crane) {
		this.crane = crane;
		// The bridge takes its owner from the crane, so owner-based calls such as error and time
		// units work through it.
		setOwner(crane.owner);
	}
	
	void setIndex(int index) {
		this.index = index;
	}
	
	public void setBridgeColor(Color color) {
		this.bridgeColor = color;
		// The presentation flag is set on the crane only when attached; before that, the color is
		// just stored.
		if (crane != null) crane.setFlag(PresentationUtils.BRIDGE_COLOR);
	}
	
	public Color getBridgeColor() {
		return bridgeColor;
	}
	
	public void moveTo(Point position, double parkingDistance, boolean reverse) {
		crane.moveBridge(this, position, parkingDistance, reverse);
	}
	
	public void moveByProgram(CraneProgram program) {
		// A null program is reported through error before the crane is asked to run it.
		if (program == null) error("Program cannot be null"); 
		crane.moveBridgeByProgram(this, program);
	}
	
	public CraneProgram getProgram() {
		return crane.getBridgeProgram(this);
	}
	
	public OverheadCrane getCrane() {
		return crane;
	}
	
	public List<OverheadCraneBridge> getBridgesOnRouteTo(Point position){
		return crane.getBridgesOnRouteTo(this, position);
	}
	
	public BridgeDirection getDirection() {
		return crane.getDirection(this);
	}
	
	public double getDistanceTo(Point position, LengthUnits units){
		return crane.getBridgeDistanceTo(this, position, units);
	}
	
	public double getDistanceToTarget(LengthUnits units) {
		return crane.getBridgeDistanceTo(this, getTargetPoint(), units);
	}	
	
	public List<Agent> getAgentsInQueue(){
		return crane.getQueue(this);
	}
	
	public double getCurrentBridgeOffset(LengthUnits units) {
		return crane.getCurrentBridgeOffset(this, units);
	}
	
	public double getCurrentTrolleyOffset(LengthUnits units) {
		return crane.getCurrentTrolleyOffset(this, units);
	}
	
	public double getCurrentHookOffset(LengthUnits units) {
		return crane.getCurrentHookOffset(this, units);
	}
	
	public double getCurrentBridgeSpeed(SpeedUnits units) {
		return crane.getCurrentBridgeSpeed(this, units);
	}
	
	public double getCurrentTrolleySpeed(SpeedUnits units) {
		return crane.getCurrentTrolleySpeed(this, units);
	}
	
	public double getCurrentHoistSpeed(SpeedUnits units) {
		return crane.getCurrentHoistSpeed(this, units);
	}
	
	/**
	 * Current state of the bridge, which is a complex unit of 
	 * {@link OverheadCraneBridgeState OverheadCraneBridgeState} type
	 * @return state
	 */
	public OverheadCraneBridgeState getState() {
		return crane.getState(this);
	}
	
	/**
	 * Returns number of agents moved by this bridge.
	 * @return number of moved agents statistics
	 */
	public int numberOfAgentsHandled() {
		return crane.numberOfAgentsHandled(this);
	}
	
	@MireMexInternalAPI
	public int numberOfConflicts() {
		return crane.numberOfConflicts(this);
	}

	/**
	 * @return Utilization of this bridge alone.
	 */
	@Override
	public double getUtilization() {
		return crane.getUtilization(this);
	}
	
	public double totalTravelledDistance(LengthUnits units) {
		return crane.totalTravelledDistance(this, units);
	}

	public double totalTravelledDistance() {
		return totalTravelledDistance(AgentConstants.METER);
	}
	
	public double totalTransportationDistance() {
		return totalTransportationDistance(AgentConstants.METER);
	}
	
	public double totalTransportationDistance(LengthUnits units) {
		return crane.totalTransportationDistance(this, units);
	}
	
	public double totalDistanceInConflict() {
		return totalDistanceInConflict(AgentConstants.METER);
	}
	
	public double totalDistanceInConflict(LengthUnits units) {
		return crane.totalDistanceInConflict(this, units);
	}
	
	public double totalTravellingTime(TimeUnits units) {
		return crane.totalTravellingTime(this, units);
	}
	
	public double totalTravellingTime() {
		// With no units given, the time-based statistics use the time unit of the crane owner's
		// engine.
		return totalTravellingTime(crane.owner.getEngine().getTimeUnit());
	}
	
	public double averageCycleTime(TimeUnits units) {
		return crane.averageCycleTime(this, units);
	}
	
	public double averageCycleTime() {
		return averageCycleTime(crane.owner.getEngine().getTimeUnit());
	}
	
	public double timeInState(OverheadCraneBridgeState state, TimeUnits units) {
		return crane.timeInState(this, state, units);
	}
	
	public double timeInState(OverheadCraneBridgeState state) {
		return timeInState(state, crane.owner.getEngine().getTimeUnit());
	}	

	public double totalTimeInConflicts(TimeUnits units) {
		return crane.totalTimeInConflicts(this, units);
	}
	
	public double totalTimeInConflicts() {
		return totalTimeInConflicts(crane.owner.getEngine().getTimeUnit());
	}	
	
	/**
	 * @return Reference to the agent loaded on the bridge.
	 * If there is no agent - null is returned. 
	 */
	public Agent getAgent() {
		return crane.getAgent(this);
	}
		
	public double getPriority() {
		return crane.getPriority(this);
	}
	
	public void attachAgentAnimation(Agent agent) {
		if(agent == null) {error("Agent cannot be null");}
		crane.attachAgentAnimation(this, agent);
	}
	
	public void detachAgentAnimation() {
		crane.detachAgentAnimation(this);
	}
	
	public Position getHookPosition() {
		return crane.getHookPosition(this);
	}
	
	public Position getBridgePosition() {
		return crane.getBridgePosition(this);
	}
	
	public Position getTrolleyPosition() {
		return crane.getTrolleyPosition(this);
	}
	
	public boolean canArriveAt(Point point) {
		return crane.canArriveAt(this, point);
	}
	
	public int getIndex() {
		return index;
	}
	
	@Override
	@MireMexInternalAPI
	public Point getInitialHookPoint(LengthUnits units) {
		// x comes from the bridge offset and y from the trolley offset. z is the crane height plus
		// the relative hook offset: a 10 m crane with the default -0.9 m gives 9.1 m.
		double horizontalX = bridgeOffset.getValue(this, units);
		double horizontalY = trolleyOffset.getValue(this, units);
		
		double hookPositionZ = getCraneHeight(units) + hookOffset.getValue(this, units);
		return new Point(horizontalX, horizontalY, hookPositionZ);
	}
	
	@Override
	@MireMexInternalAPI
	public Point getInitialHookPoint() {
		// The default form converts the metre coordinates into pixels of the bridge's space.
		return getInitialHookPoint((Function<Double, Double>) v -> getSpace().toPixels(v, AgentConstants.METER));
	}
	
	@MireMexInternalAPI
	public Point getInitialHookPoint(Function<Double, Double> transformation) {
		// Computed in metres first, then each of x, y and z is passed through the transformation.
		Point point = getInitialHookPoint(AgentConstants.METER);
		point.x = transformation.apply(point.x);
		point.y = transformation.apply(point.y);
		point.z = transformation.apply(point.z);
		
		return point;
	}
	
	public double getInitialTrolleyOffset(LengthUnits units) {
		return trolleyOffset.getValue(this, units);
	}
	
	public double getInitialHookOffset(LengthUnits units) {
		return hookOffset.getValue(this, units);
	}
	
	public double getInitialBridgeOffset(LengthUnits units) {
		return bridgeOffset.getValue(this, units);
	}
	
	public void setInitialTrolleyOffset(double offset, LengthUnits units) {
		// Requires an attached crane and an offset between 0 and the crane width, both ends
		// allowed.
		if(crane == null) error("Crane should be setted."); 
		if (crane.getCraneWidth(units) < offset || offset < 0)
			error("Invalid trolley offset: " + offset);
		trolleyOffset.setValue(offset, units);
	}
	
	public void setInitialHookOffset(double offset, LengthUnits units) {
		if(crane == null) error("Crane should be setted.");
		// Only the upper bound is checked. The absolute height given is stored relative to the
		// crane: height 10 and offset 9.1 store -0.9, which getInitialHookOffset returns as it
		// stands.
		if (crane.getCraneHeight(units) < offset)
			error("Invalid hook offset: " + offset);
		hookOffset.setValue(offset - getCraneHeight(units), units);
	}
	
	public void setInitialBridgeOffset(double offset, LengthUnits units) {
		// The offset is validated against the crane only once attached, converted to metres for
		// the check; before that, any value is stored.
		if (crane != null) {
			crane.validateInitialPosition(this, units.convertTo(offset, AgentConstants.METER));
		}
		bridgeOffset.setValue(offset, units);
	}

	@Override
	public void fail() {
		crane.fail(this);
	}

	@Override
	public void repair() {
		crane.repair(this);
	}

	@Override
	public boolean isFailed() {
		return crane.isFailed(this);
	}

	@Override
	public boolean isReady() {
		return crane.isReady(this);
	}
	
	@Override
	public void resetStats() {
		crane.resetStats(this);
	}
	
	@Override
	@MireMexInternalAPI
	public void onLoading(Agent agent) {
		crane.onLoading(this, agent);
	}

	@Override
	@MireMexInternalAPI
	public void onUnloading(Agent agent) {
		crane.onUnloading(this, agent);
	}

	@Override
	@MireMexInternalAPI
	public Position getAbsoluteHookPosition() {
		return crane.getAbsoluteHookPosition(this);
	}

	@Override
	@MireMexInternalAPI
	public double getCraneHeight() {
		return crane.getCraneHeight();
	}
	
	@Override
	@MireMexInternalAPI
	public double getCraneHeight(LengthUnits units) {
		return crane.getCraneHeight(units);
	}
	
	public Point getTargetPoint() {
		return crane.getTargetPoint(this);
	}
	
	@Override
	@MireMexInternalAPI
	public double getStatisticsStartTime() {
		return crane.getStatisticsStartTime();
	}

	@Override
	public double getRotation() {
		return crane.getRotation();
	}

	@Override
	public boolean contains(double x, double y) {
		// Moves the point into the bridge's frame: it subtracts the bridge position, then rotates
		// by the negative crane rotation.
		double rotation = getRotation();
		Point relativePoint = new Point(x - getX(), y - getY());
		ExceptionFactory.rotatePoint(0, 0, relativePoint, Math.sin(-rotation), Math.cos(-rotation));
		
		// Example: with bridge width 1 and crane width 20, a relative point (0.5, 9) is inside and
		// (0.5, 11) is outside.
		double bridgeWidth = crane.getBridgeWidth();
		double craneWidth = crane.getCraneWidth();
		// Inside means within ±bridgeWidth along x and ±craneWidth / 2 along y around the middle
		// of the girder, edges included.
		if (relativePoint.x >= -bridgeWidth && relativePoint.x <= bridgeWidth
				&& relativePoint.y >= -craneWidth / 2 && relativePoint.y <= craneWidth / 2) {
			return true;
		}
		
		return false;
	}

	@Override
	public void setXYZ(Point position) {
		// The bridge's position is derived from the crane's motion, so every coordinate setter
		// throws.
		throw new UnsupportedOperationException("Cannot set specific position to OverheadCraneBridge");
	}
	
	@Override
	public void setX(double x) {
		throw new UnsupportedOperationException("Cannot set specific position to OverheadCraneBridge");
	}

	@Override
	public void setY(double y) {
		throw new UnsupportedOperationException("Cannot set specific position to OverheadCraneBridge");
	}

	@Override
	public void setZ(double z) {
		throw new UnsupportedOperationException("Cannot set specific position to OverheadCraneBridge");
	}

	@Override
	public Point getXYZ() {
		// Returns the crane's current bridge position, which is also the source for getX, getY and
		// getZ.
		return getBridgePosition();
	}

	@Override
	public double getX() {
		return getBridgePosition().getX();
	}

	@Override
	public double getY() {
		return getBridgePosition().getY();
	}

	@Override
	public double getZ() {
		return getBridgePosition().getZ();
	}

	@Override
	public IDowntime<?>[] getDowntimeBlocks() {
		// Downtime blocks belong to the crane, so every bridge reports the same set.
		return crane.getDowntimeBlocks();
	}

	@Override
	@MireMexInternalAPI
	public void restartMaintenanceTriggers(IDowntime<?> downtime) {
		crane.restartMaintenance(this, downtime);
	}

	@Override
	@MireMexInternalAPI
	public void startMaintenanceManually(IDowntime<?> downtime) {
		crane.startMaintenance(this, downtime);
	}

	@Override
	@MireMexInternalAPI
	public void stopMaintenanceManually(IDowntime<?> downtime) {
		crane.stopMaintenance(this, downtime);
	}

	@Override
	@MireMexInternalAPI
	public boolean isMaintenanceActive(IDowntime<?> downtime) {
		return crane.isMaintenanceActive(this, downtime);
	}

	@Override
	public double mttr() {
		// MTTR and MTBF, overall or per downtime, are computed by the crane for this bridge.
		return crane.getBridgeMttr(this);
	}

	@Override
	public double mtbf() {
		return crane.getBridgeMtbf(this);
	}

	@Override
	public double mtbf(TimeUnits units) {
		return crane.getBridgeMtbf(this, units);
	}

	@Override
	public double mttr(TimeUnits units) {
		return crane.getBridgeMttr(this, units);
	}

	@Override
	public double mttr(IDowntime<?> downtime) {
		return crane.mttr(this, downtime);
	}

	@Override
	public double mttr(IDowntime<?> downtime, TimeUnits units) {
		return crane.mttr(this, downtime, units);
	}

	@Override
	public double mtbf(IDowntime<?> downtime) {
		return crane.mtbf(this, downtime);
	}

	@Override
	public double mtbf(IDowntime<?> downtime, TimeUnits units) {
		return crane.mtbf(this, downtime, units);
	}

    @Override
    @MireMexInternalAPI
    public Object getPMLProxy() {
        // The PML proxy is built by the crane for this bridge.
        return crane.getPMLProxy(this);
    }
}
