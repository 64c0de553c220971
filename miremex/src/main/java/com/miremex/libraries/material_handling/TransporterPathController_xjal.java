/*
 * Controls transporter agents driving along one Path markup: it admits them, keeps them as items
 * on the path, and plans each item's speed and acceleration against the neighbour it may run into.
 * enterPath checks canEnterPath, creates a TransporterPathItem, adds it to pathItems and plans its
 * motion. exitPath removes the item and replans the neighbours that were following it. planMotion
 * is the core: it clamps speed by the path and curve limits and picks an acceleration. It then
 * matches a touching obstacle's motion, and either applies constant speed or starts a ramp that a
 * MoveEvent later ends. Waiting entries live in enterCommands and are rerun whenever occupancy
 * changes; pathItems and itemScheduler exist only after createStructures has run.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.Pair;
import com.miremex.engine.UtilitiesArray;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.MarkupSegment;
import com.miremex.engine.markup.Path;
import com.miremex.engine.presentation.ModelElementDescriptorUtils;
import com.miremex.engine.presentation.ShapeModelElementsGroup;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.routing.PathMovementDirection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class TransporterPathController_xjal<T extends Agent> extends MHLBlock_xjal
{
	public Path markup;
	@MireMexInternalCodegenAPI
	private static String[] parameterNames;
	/**
	 * Items currently on the path; null until createStructures runs from doCreate or
	 * setupPlainVariables_xjal, and replaced with an empty list each time that happens.
	 */
	private PathItemList<TransporterPathItem> pathItems;
	/**
	 * Receives schedule(item) after every change that can affect an item's motion: its own move, a
	 * neighbour leaving, or an enter command appearing or going away.
	 */
	private MHLScheduler itemScheduler;
	@MireMexCustomSerialization
	public transient ArrayList<AgentPathEntry> enterCommands = new ArrayList<>();
	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptors = createElementDescriptors(TransporterPathController_xjal.class);
	@MireMexInternalCodegenAPI
	protected static final int FIRST_ID = 0;
	@MireMexInternalCodegenAPI
	protected static final int NEXT_ID = 2;

	@MireMexInternalCodegenAPI
	public Path _markup_DefaultValue_xjal() {
		return null;
	}

	public void set_markup(Path _markup)
	{
		// The identity check keeps set_markup from firing onMarkupChanged and onChange when the
		// same Path object is set again.
		if ( _markup==markup ) return;
		Path oldVal = markup;
		markup = _markup;
		onMarkupChanged( oldVal);
		onChange();
	}

	protected void refreshMarkup()
	{
		// Passes the current markup as the old value, so the change hook runs even though nothing
		// was replaced.
		onMarkupChanged( markup);
	}

	@MireMexInternalCodegenAPI
	protected void onMarkupChanged(Path oldValue)
	{
	}

	/**
	 * Sets all parameters to default values, if these default values were specified,
	 * and sets all unspecified parameters to default values.
	 */
	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
		markup = _markup_DefaultValue_xjal();
	}

	@Override
	public boolean setParameter(String parameterName, Object value, boolean fromSetter) {
		// The hash only narrows the choice; equals confirms the name, so another string with the
		// same hash falls through to super.setParameter.
		switch (parameterName.hashCode()) {
			case -1081305560: { // "markup"
				if (!parameterName.equals("markup")) break;
				// With fromSetter false the field is assigned directly, skipping onMarkupChanged
				// and onChange.
				if (!fromSetter) {
					this.markup = (Path) value;
				} else {
					set_markup((Path) value);
				}
				return true;
			}
		}
		return super.setParameter(parameterName, value, fromSetter);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T>  T getParameter(String parameterName) {
		switch (parameterName.hashCode()) {
			case -1081305560: { // "markup"
				if (!parameterName.equals("markup")) break;
				return (T) this.markup;
			}
		}
		return super.getParameter(parameterName);
	}

	@Override
	public String[] getParameterNames() {
		// The result is cached in a static field shared by every instance; the first call builds
		// it from the superclass names plus "markup".
		String[] result = parameterNames;
		if (result == null) {
			List<String> list = new ArrayList<>(Arrays.asList(super.getParameterNames()));
			list.add("markup");
			result = list.toArray(new String[list.size()]);
			parameterNames = result;
		}
		return result;
	}

	/**
	 * @exclude
	 */
	@Override
	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors() {
		return elementDescriptors;
	}

	TransporterPathItem enterPath(AgentPathEntry command)
	{
		// canEnterPath returns false when there is no room, but it throws itself for a backward
		// entry on a path that is not bidirectional.
		if ( !canEnterPath( command) )
			throw new RuntimeException();

		Agent item = command.agent;
		PathMovementDirection direction = command.offset.getMovementDirection();
		// startOffset is the head offset: forward, the head sits at the entry offset; backward, it
		// is one agent length further on, so an offset of 10 with a 2 m agent gives 12.
		double startOffset = direction == PathMovementDirection.FORWARD
				? command.offset.getOffset() :
							command.offset.getOffset() + item.getLength( METER);

		// An agent entering faster than the path limit is slowed to that limit before its item is
		// created.
		if ( markup.isLimitSpeed() && item.getSpeed( MPS) > markup.getMaxSpeed( MPS))
		{
			AgentBinding.of( item).setSpeed( markup.getMaxSpeed( MPS));
		}

		TransporterPathItem pathItem = new TransporterPathItem( this, item, direction, startOffset);
		pathItem.updateState();
		MHLLogger.debug( this, "add {item=%s}", pathItem);

		// The extension is linked before the item is added, and motion is planned after the add,
		// so the new item already has its neighbours when planMotion reads them.
		pathItem.getExtension().setPathItem( pathItem);
		pathItems.add( pathItem);

		updateItemMotion( pathItem);
		// Entering changes occupancy, so every other waiting command is rerun; the command being
		// served is skipped.
		for (AgentPathEntry runningCommand : enterCommands) {//Ignore current command
			if ( runningCommand != command )
				runEnterCommand( runningCommand);
		}

		getSettings().getTransporterControl().enterPath( command.agent, pathItem.getMarkup());
		getSettings().getTrafficControl().onPathEnter( markup, command.agent);

		return pathItem;
	}

	void exitPath(TransporterPathItem pathItem)
	{
		MHLLogger.debug( this, "remove {item=%s}", pathItem);

		// Neighbours are read before removal, because the item's links are no longer valid once it
		// leaves pathItems.
		TransporterPathItem next = pathItem.getNext();
		TransporterPathItem previous = pathItem.getPrevious();

		// Handlers and any pending MoveEvent are cancelled first, so no event fires for an item
		// that is off the path.
		pathItem.cancelHandlers();
		pathItem.cancelPendingEvent();
		pathItems.remove( pathItem);

		getSettings().getTransporterControl().exitPath( pathItem.getAgent(), pathItem.getMarkup());

		pathItem.getExtension().setPathItem( null);

		// A forward item behind the leaver may have been stopped against it. When gapBetween minus
		// its length is within 0.0001 of zero, its motion is replanned, and it is rescheduled in
		// every case.
		if ( next != null && next.getDirection() == PathMovementDirection.FORWARD )
		{
			if ( abs(TransporterPathItem.gapBetween( next, pathItem) - next.getLengthMeters()) < 0.0001)
				updateItemMotion(next);
			itemScheduler.schedule( next);
		}

		// Mirrors the forward case for a backward item on the other side of the leaver.
		if ( previous !=null && previous.getDirection() == PathMovementDirection.BACKWARD )
		{
			if ( abs(TransporterPathItem.gapBetween( pathItem, previous) - previous.getLengthMeters()) < 0.0001)
				updateItemMotion(previous);
			itemScheduler.schedule( previous);
		}

		// Space has been freed, so every waiting enter command gets another check.
		for (AgentPathEntry enterCommand : enterCommands) {
			runEnterCommand(enterCommand);
		}

		getSettings().getTrafficControl().onPathEnter( markup, pathItem.getAgent());
	}

	void applyMotion(TransporterPathItem item, PathLocation motion)
	{
		// An unchanged motion returns at once; this stops replanning from bouncing back and forth
		// between neighbours.
		if (motion.sameAs( item.getLocation())) return;

		item.setLocation(motion);
		itemScheduler.schedule( item);

		// A change to this item's motion is passed on to the items that are constrained by it:
		// next for forward items, previous for backward ones. Each call goes through planMotion
		// and back into applyMotion, and the chain stops once a motion comes out unchanged.
		TransporterPathItem next = item.getNext();
		if ( next != null && next.getDirection() == PathMovementDirection.FORWARD )
		{
			TransporterPathItem.gapBetween( next, item);
			updateItemMotion(next);
			itemScheduler.schedule( next);
		}

		TransporterPathItem prev = item.getPrevious();
		if ( prev != null && prev.getDirection() == PathMovementDirection.BACKWARD )
		{
			TransporterPathItem.gapBetween( item, prev);
			updateItemMotion(prev);
			itemScheduler.schedule( prev);
		}
	}

	/**
	 * Snaps the head to the move-to command's target offset, releases that holder for the agent,
	 * and then replans; it does nothing when the item has no move-to command.
	 */
	void alignToLocation(TransporterPathItem item)
	{
		OffsetPathHolder holder = item.getMoveToCommand();

		if ( holder == null )
			return;

		item.setHeadOffset( holder.getLocation().getOffset());
		holder.onPathRelease( item.getAgent());
		updateItemMotion(item);
	}

	/**
	 * Reschedules the items that may sit in the entry zone. Example: start 10, length 2, gap 1.
	 * Forward gives endOffset 11, so forward items with tail below 11 are rescheduled. Backward
	 * gives endOffset 12 and requiredLength 3, so backward items with tail above 9 are
	 * rescheduled.
	 */
	void addEnterCommand(AgentPathEntry command)
	{
		enterCommands.add( command);

		double startOffset = command.offset.getOffset();
		double length = command.agent.getLength( METER);
		double gap = TransporterExtension.ext( command.agent).getMinDistanceToObstacle( METER);
		double endOffset;
		double requiredLength;

		if ( command.offset.getMovementDirection() == PathMovementDirection.FORWARD )
		{
			endOffset = startOffset + gap;
			requiredLength = length + gap;
		}
		else
		{
			endOffset = startOffset + length;
			requiredLength = length + gap;
		}

		for (TransporterPathItem item : pathItems) {
			if ( item.getDirection() == PathMovementDirection.FORWARD && item.getTailOffset() < endOffset
					|| item.getDirection() == PathMovementDirection.BACKWARD && item.getTailOffset() > endOffset - requiredLength )
				itemScheduler.schedule( item);
		}
	}

	/**
	 * Uses the same zone as addEnterCommand, so the items that were held back by the command are
	 * rescheduled once it is gone.
	 */
	void removeEnterCommand(AgentPathEntry command)
	{
		enterCommands.remove( command);

		double startOffset = command.offset.getOffset();
		double length = command.agent.getLength( METER);
		double gap = TransporterExtension.ext( command.agent).getMinDistanceToObstacle( METER);
		double endOffset;
		double requiredLength;

		if ( command.offset.getMovementDirection() == PathMovementDirection.FORWARD )
		{
			endOffset = startOffset + gap;
			requiredLength = length + gap;
		}
		else
		{
			endOffset = startOffset + length;
			requiredLength = length + gap;
		}

		for (TransporterPathItem item : pathItems) {
			if ( item.getDirection() == PathMovementDirection.FORWARD && item.getTailOffset() < endOffset
					|| item.getDirection() == PathMovementDirection.BACKWARD && item.getTailOffset() > endOffset - requiredLength )
				itemScheduler.schedule( item);
		}
	}

	/**
	 * Runs its checks in order: path capacity, then direction legality (throws), then opposite
	 * traffic on this path and on connected paths, and finally free space.
	 */
	boolean canEnterPath(AgentPathEntry command)
	{
		if (markup.isLimitNumberOfTransporters() && pathItems.size() >= markup.getMaxNumberOfTransporters() )
			return false;

		PathMovementDirection direction = command.offset.getMovementDirection();
		if ( direction == PathMovementDirection.BACKWARD && !markup.isBidirectional())
			throw new RuntimeException("Incorrect movement direction");

		for (TransporterPathItem item : pathItems) {
			// An item of any other agent moving the other way blocks entry, so traffic on a path
			// flows in one direction at a time.
			if ( item.getAgent() != command.agent && item.getDirection() != direction )
				return false;
		}

		// Connected paths are checked in the direction each one would be driven, so a transporter
		// does not enter into head-on traffic further along.
		for (Pair<Path, PathMovementDirection> seg : MarkupUtils.collectConnectedPaths( markup, direction))
		{
			for (TransporterPathItem item : getSettings().getPathController( seg.getFirst()).pathItems) {
				if ( item.getAgent() != command.agent && item.getDirection() != seg.getSecond() )
					return false;
			}
		}

		double offset = command.offset.getOffset();
		double length = command.agent.getLength( METER);
		// Shaving 0.0001 off the gap lets an exact fit pass: a 1 m gap becomes 0.9999, so a hole
		// of exactly length plus 1 m is still reported as free.
		double gap = TransporterExtension.ext( command.agent).getMinDistanceToObstacle( METER) - 0.0001;
		double startOffset;
		double requiredLength;

		if ( command.offset.getMovementDirection() == PathMovementDirection.FORWARD )
		{
			startOffset = offset + gap;
			requiredLength = length + gap;
		}
		else
		{
			startOffset = offset + length;
			requiredLength = length + gap;
		}

		return pathItems.hasSpace( startOffset, requiredLength );
	}

	List<AgentPathEntry> getEnterCommands() {
		return enterCommands;
	}

	void refreshItem(TransporterPathItem item)
	{
		// Enabling the item makes planMotion apply PathLocation.STOPPED, so a refresh holds the
		// item still.
		item.enable();
		updateItemMotion(item);
	}

	void resumeItem(TransporterPathItem item)
	{
		// Disabling lets planMotion drive the item again. A nonzero handler speed is first applied
		// as constant motion, negated for backward items, because backward speeds are negative
		// offsets per second.
		item.disable();
		double handlerSpeed = item.getExtension().getSpeed( MPS);
		if ( handlerSpeed != 0.0)
		{
			if ( item.getDirection() == PathMovementDirection.BACKWARD )
				handlerSpeed = -handlerSpeed;
			PathLocation motion = new PathLocation(time(SECOND), handlerSpeed, 0.0);
			applyMotion(item, motion);
		}
		updateItemMotion(item);
	}

	/**
	 * Places the item right behind its neighbour. For a forward item: a neighbour at position 20
	 * with length 3 and an item of length 2 give a head offset of 15. For a backward item: the
	 * neighbour's position plus the item's length.
	 */
	void alignToNeighbor(TransporterPathItem item)
	{
		TransporterPathItem neighbor;
		switch (item.getDirection()) {
			case FORWARD:
				neighbor = item.getPrevious();
				if (neighbor == null) break;
				item.setHeadOffset( neighbor.getPosition() - neighbor.getLength() - item.getLengthMeters());
				break;
			case BACKWARD:
				neighbor = item.getNext();
				if (neighbor == null) break;
				item.setHeadOffset( neighbor.getPosition() + item.getLengthMeters());
				break;
			default:
				break;
		}
		updateItemMotion(item);
	}

	void runEnterCommand(AgentPathEntry command)
	{
		// Running a command only asks it to check its registration; whether it then enters is
		// decided outside this class.
		command.checkRegistered();
	}

	List<T> getItems()
	{
		return pathItems.getAgents();
	}

	int getItemCount()
	{
		return pathItems.size();
	}

	@SuppressWarnings("unchecked")
	T getItem(int position)
	{
		return pathItems.getAgent( position);
	}

	@Override
	void build()
	{
		// Registers this controller with the path's descriptor; requireNonNull throws a
		// NullPointerException if markup was never set.
		super.build();

		((PathDescriptor) Objects.requireNonNull( markup).getMaterialLibraryDescriptor()).setController(this);
	}

	void runEnterCommands()
	{
		for (AgentPathEntry enterCommand : enterCommands) {
			runEnterCommand(enterCommand);
		}
	}

	List<Agent> getPathAgents() {
		return pathItems.getAgents();
	}

	void onItemWaiting(TransporterPathItem item)
	{
		updateItemMotion(item);
	}

	void onItemFreed(TransporterPathItem item)
	{
		updateItemMotion(item);
	}

	void onItemLeft(TransporterPathItem item)
	{
		updateItemMotion(item);
	}

	void updateItemOffset(TransporterPathItem item, double offset)
	{
		planMotion(item, offset);
	}

	void updateItemMotion(TransporterPathItem item)
	{
		// Replanning starts from the item's current location offset, which planMotion treats as
		// the speed it must begin from.
		planMotion(item, item.getLocationOffset());
	}

	/**
	 * Builds a motion for the item. Forward speeds are positive; backward speeds are negative,
	 * with every limit and comparison mirrored. An enabled item, or one with no move-to command,
	 * is simply stopped.
	 */
	void planMotion(TransporterPathItem item, double requiredSpeed)
	{
		OffsetPathHolder holder = item.getMoveToCommand();
		if ( item.isEnabled() || holder == null )
		{
			applyMotion(item, PathLocation.STOPPED);
			return;
		}

		LocationPathOffset offset = holder.getLocation();
		switch (item.getDirection()) {
			case BACKWARD:
				// Backward limits are negated, so max(...) on a negative scale chooses the slower
				// of two speeds.
				double maxSpeed = -item.getSpanOffset();
				double maxAcceleration;

				if ( markup.isLimitSpeed() && maxSpeed < -markup.getMaxSpeed( MPS) )
					maxSpeed = -markup.getMaxSpeed( MPS);

				if ( item.isBlocked() && item.hasCurvedSegmentSpeedLimit())
				{
					if ( maxSpeed < -item.getMaxCurvedSpeed() )
						maxSpeed = -item.getMaxCurvedSpeed();

					if ( requiredSpeed < -item.getMaxCurvedSpeed() )
						requiredSpeed = -item.getMaxCurvedSpeed();
				}

				maxAcceleration = 0.0;
				if ( requiredSpeed != maxSpeed )
				{
					// Moving toward a more negative speed uses negative acceleration, slowing
					// toward zero uses deceleration; if that value is 0 the item jumps straight to
					// maxSpeed.
					maxAcceleration = requiredSpeed > maxSpeed ? -item.getExtension().getAcceleration( MPS_SQ) : item.getExtension().getDeceleration( MPS_SQ);
					if ( maxAcceleration == 0.0)
						requiredSpeed = maxSpeed;
				}

				// The target must lie ahead of the head. Overshooting by less than 0.0001 counts
				// as arrival and stops the item; a larger overshoot throws.
				double distance = item.getHeadOffset() - offset.getOffset();
				if ( distance < 0.0 )
				{
					if ( abs( distance) < 0.0001)
					{
						applyMotion(item, PathLocation.STOPPED);
						return;
					}
					throw new RuntimeException("Incorrect distance: " + distance);
				}

				TransporterPathItem potentialObstacle = item.getNext();
				if ( potentialObstacle !=null )
				{
					// Only a touching obstacle, one within 0.0001, constrains motion; a clearly
					// negative gap means overlap and throws.
					double gap = item.getHeadOffset() - potentialObstacle.getPosition() - item.getLengthMeters();
					if ( abs( gap) >= 0.0001)
					{
						if ( gap < 0.0)
							throw new RuntimeException();
					}
					else
					{
						// Motion relative to the obstacle: a positive distance after 0.0001 s
						// means the item would press into it, so the item takes on the obstacle's
						// speed and, where needed, its acceleration.
						double speedGap = potentialObstacle.getLocationOffset() - requiredSpeed;
						double accGap = potentialObstacle.getLocationFactor() - maxAcceleration;
						PathLocation intermediateMotion = new PathLocation(time(SECOND), speedGap, accGap);
						double additionalDistance = intermediateMotion.distanceAt( time( SECOND), 0.0001);
						if ( additionalDistance > 0.0)
						{
							if ( maxAcceleration > 0.0)
							{
								requiredSpeed = max( requiredSpeed, potentialObstacle.getLocationOffset());
								maxAcceleration = max( maxAcceleration, potentialObstacle.getLocationFactor());
								if ( requiredSpeed > maxSpeed)
								{
									// A ramp set to follow the obstacle gets an end speed of 0, so
									// it stops at standstill rather than at the path limit.
									maxSpeed = 0.0;
								}
							}
							else if ( maxAcceleration < 0.0)
							{
								requiredSpeed = max( requiredSpeed, potentialObstacle.getLocationOffset());
								if ( requiredSpeed == potentialObstacle.getLocationOffset())
									maxAcceleration = max( maxAcceleration, potentialObstacle.getLocationFactor());
								if ( maxAcceleration > 0.0)
									maxSpeed = 0.0;
							}
							else
							{
								requiredSpeed = max( requiredSpeed, potentialObstacle.getLocationOffset());
								if ( potentialObstacle.getLocationFactor() < 0.0 )
								{
									if ( requiredSpeed > maxSpeed )
										maxAcceleration = max( -item.getAcceleration(), potentialObstacle.getLocationFactor());
								}
								else if ( potentialObstacle.getLocationFactor() > 0)
								{
									maxAcceleration = potentialObstacle.getLocationFactor();
									maxSpeed = 0.0;
								}
							}
						}
					}
				}

				// Zero acceleration means constant speed applied now; anything else starts a timed
				// ramp.
				if ( maxAcceleration == 0.0)
					applyMotion(item, new PathLocation(time(SECOND), requiredSpeed, 0.0));
				else
					scheduleMotion( item, requiredSpeed, maxSpeed, maxAcceleration);
				break;
			case FORWARD:
				// Forward mirror of the backward case: positive speeds, min instead of max.
				maxSpeed = item.getSpanOffset();

				if ( markup.isLimitSpeed() && maxSpeed > markup.getMaxSpeed( MPS) )
					maxSpeed = markup.getMaxSpeed( MPS);

				if ( item.isBlocked() && item.hasCurvedSegmentSpeedLimit())
				{
					if ( maxSpeed > item.getMaxCurvedSpeed() )
						maxSpeed = item.getMaxCurvedSpeed();

					if ( requiredSpeed > item.getMaxCurvedSpeed() )
						requiredSpeed = item.getMaxCurvedSpeed();
				}

				maxAcceleration = 0.0;
				if ( requiredSpeed != maxSpeed )
				{
					// Example: required speed 1, maxSpeed 3, acceleration 0.5 gives +0.5, and
					// scheduleMotion ramps for (3-1)/0.5 = 4 s.
					maxAcceleration = requiredSpeed < maxSpeed ? item.getExtension().getAcceleration( MPS_SQ) : -item.getExtension().getDeceleration( MPS_SQ);
					if ( maxAcceleration == 0.0)
						requiredSpeed = maxSpeed;
				}

				distance = offset.getOffset() - item.getHeadOffset();
				if ( distance < 0.0 )
				{
					if ( abs( distance) < 0.0001)
					{
						applyMotion(item, PathLocation.STOPPED);
						return;
					}
					throw new RuntimeException("Incorrect distance: " + distance);
				}

				potentialObstacle = item.getPrevious();
				if ( potentialObstacle !=null )
				{
					// The gap is the obstacle's rear (its position minus its length) minus this
					// item's front (its position plus its length).
					double gap = potentialObstacle.getPosition() - potentialObstacle.getLength() - item.getPosition() - item.getLengthMeters();
					if ( abs( gap) >= 0.0001)
					{
						if ( gap < 0.0)
							throw new RuntimeException("Incorrect distance: " + gap);
					}
					else
					{
						double speedGap = requiredSpeed - potentialObstacle.getLocationOffset();
						double accGap = maxAcceleration - potentialObstacle.getLocationFactor();
						PathLocation intermediateMotion = new PathLocation(time(SECOND), speedGap, accGap);
						// A positive relative distance means this item would close in on the
						// obstacle, so it adopts the lower speed and acceleration.
						double additionalDistance = intermediateMotion.distanceAt( time( SECOND), 0.0001);
						if ( additionalDistance > 0.0)
						{
							if ( maxAcceleration < 0.0)
							{
								requiredSpeed = min( requiredSpeed, potentialObstacle.getLocationOffset());
								maxAcceleration = min( maxAcceleration, potentialObstacle.getLocationFactor());
								if ( requiredSpeed < maxSpeed)
								{
									maxSpeed = 0.0;
								}
							}
							else if ( maxAcceleration > 0.0)
							{
								requiredSpeed = min( requiredSpeed, potentialObstacle.getLocationOffset());
								if ( requiredSpeed == potentialObstacle.getLocationOffset())
									maxAcceleration = min( maxAcceleration, potentialObstacle.getLocationFactor());
								if ( maxAcceleration < 0.0)
									maxSpeed = 0.0;
							}
							else
							{
								requiredSpeed = min( requiredSpeed, potentialObstacle.getLocationOffset());
								if ( potentialObstacle.getLocationFactor() > 0.0 )
								{
									if ( requiredSpeed < maxSpeed )
										maxAcceleration = min( item.getAcceleration(), potentialObstacle.getLocationFactor());
								}
								else if ( potentialObstacle.getLocationFactor() < 0)
								{
									maxAcceleration = potentialObstacle.getLocationFactor();
									maxSpeed = 0.0;
								}
							}
						}
					}
				}

				if ( maxAcceleration == 0.0)
					applyMotion(item, new PathLocation(time(SECOND), requiredSpeed, 0.0));
				else
					scheduleMotion( item, requiredSpeed, maxSpeed, maxAcceleration);
				break;
			default:
				throw new RuntimeException("Incorrect orientation");
		}
	}

	void scheduleMotion(TransporterPathItem item, double requiredSpeed, double maxSpeed, double acceleration)
	{
		// The ramp starts now from requiredSpeed; dt is how long it takes to reach maxSpeed.
		// Example: (0 - 2) / -0.5 = 4 s for a decelerating stop.
		PathLocation location = new PathLocation(time(SECOND), requiredSpeed, acceleration);
		applyMotion(item, location);

		double dt = (maxSpeed - requiredSpeed) / acceleration;
		MoveEvent event = new MoveEvent(dt, item, maxSpeed);
		// Storing the event as pending lets exitPath cancel it when the item leaves early.
		item.setPendingEvent(event);
	}

	void setItemSpeed(TransporterPathItem item, double speed)
	{
		PathLocation location = new PathLocation(time(SECOND), speed, 0.0);
		applyMotion(item, location);
	}

	/**
	 * Ends a speed ramp: its constructor schedules it on the event executor, and when it runs it
	 * fixes the item at the target speed with zero acceleration.
	 */
	class MoveEvent extends EventExecutor.ScheduledTask
	{
		private final TransporterPathItem item;
		private final double targetOffset;

		MoveEvent(double delay, TransporterPathItem item, double targetOffset)
		{
			this.item = item;
			this.targetOffset = targetOffset;
			getSettings().getEventExecutor().schedule( delay, this);
		}

		@Override
		public void execute()
		{
			setItemSpeed(item, targetOffset);
		}
	}

	void onSegmentEntered(MarkupSegment segment, TransporterPathItem item)
	{
		// Curve speed limits in planMotion apply only while an item is blocked, so entering a
		// segment sets the flag and replans.
		item.setBlocked(true);
		updateItemMotion(item);
	}

	void onSegmentExited(MarkupSegment segment, TransporterPathItem item)
	{
		// Clearing the flag lifts the curve limits on the next plan.
		item.setBlocked(false);
		updateItemMotion(item);
	}

	/**
	 * @exclude
	 */
	@Override
	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined()
	{
		return super.isPublicPresentationDefined();
	}

	/**
	 * @exclude
	 */
	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent agent)
	{
		return super.isEmbeddedAgentPresentationVisible(agent);
	}

	@MireMexInternalCodegenAPI
	@SuppressWarnings({"all","unchecked"})
	private void addLevels() {
		level.addAll(
		
		);
	}

	protected Level level;
	private Level[] levels;
	/**
	 * @excludeNonModelDocumentaion
	 */
	@Override
	public Level[] getLevels()
	{
		return levels;
	}

	@MireMexInternalCodegenAPI
	private void onLevelsCreated()
	{}

	@MireMexInternalCodegenAPI
	private void onCreated()
	{}

	@MireMexInternalCodegenAPI
	private void onCreateFinished()
	{}

	@MireMexInternalCodegenAPI
	@SuppressWarnings({"all","unchecked"})
	private void createLevels()
	{
		// This controller adds a single level, placed after the superclass levels.
		level = new Level( this, "level1", SHAPE_DRAW_2D3D, 0.0, true, true );
		levels = UtilitiesArray.concatenateArrays( super.getLevels(), new Level[] {level} );
		onLevelsCreated();
	}

	/**
	 * @exclude
	 */
	@Override
	@MireMexInternalCodegenAPI
	public ShapeTopLevelPresentationGroup getPresentationShape()
	{
		return presentation;
	}

	/**
	 * @exclude
	 */
	@Override
	@MireMexInternalCodegenAPI
	public ShapeModelElementsGroup getModelElementsShape()
	{
		return icon;
	}

	/**
	 * 
	 * Creates a new model element at runtime
	 * 
	 * @param engine
	 * the engine of the model where the element is created
	 * @param owner
	 * the owner of the element
	 * @param population
	 * the population where the element is stored
	 */
	public TransporterPathController_xjal(Engine engine, Agent owner, AgentList<? extends TransporterPathController_xjal> population )
	{
		super( engine, owner, population );
		// The engine constructor builds levels immediately, before doCreate runs.
		initStructure();
	}

	/**
	 * @exclude
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal()
	{
		super.onOwnerChanged_xjal();
		onOwnerInit();
	}

	/**
	 * @excludeInDocumentation
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void instantiateBaseStructure_xjal()
	{
		super.instantiateBaseStructure_xjal();
		initStructure();
	}

	@MireMexInternalCodegenAPI
	@SuppressWarnings("all")
	private void initStructure()
	{
		createLevels();
		onOwnerInit();
	}

	@MireMexInternalCodegenAPI
	private void onOwnerInit() {
	}

	/**
	 * @exclude
	 */
	public TransporterPathController_xjal()
	{}


	/**
	 * 
	 * @param markup
	 * Main network markup along which the transporters will drive during their movement.
	 */
	public TransporterPathController_xjal(Path markup)
	{
		markParametersAreSet();

		// Assigns markup directly, so onMarkupChanged and onChange do not run here.
		this.markup = markup;
	}

	@SuppressWarnings("unchecked")
	@MireMexInternalCodegenAPI
	@Override
	public void doCreate()
	{
		super.doCreate();
		// Structures are created before levels and presentation are set up, so pathItems exists by
		// the time any callback can reach it.
		createStructures();
		onCreated();
		addLevels();
		level.initialize();
		
		
		presentation.initialize_xjal(false, false, new Object[] {level});
		icon.initialize_xjal((ModelElementDescriptorUtils[]) getElementProperty("com.miremex.libraries.material_handling.TransporterPathController_xjal.icon", "modelElementDescriptors"), false, true);
		icon.setIconOffsets(0.0, 0.0);
		setupInitialConditions_xjal(TransporterPathController_xjal.class);
		onCreateFinished();
	}

	/**
	 * @excludeNonModelDocumentaion
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void doStart()
	{
		super.doStart();
	}

	/**
	 * @excludeInDocumentation
	 */
	@Override
	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal()
	{
		super.setupPlainVariables_xjal();
		// Recreating the structures here leaves the path with an empty item list and a new
		// scheduler.
		createStructures();
	}

	@MireMexInternalCodegenAPI
	@SuppressWarnings("all")
	private void createStructures()
	{
		pathItems = new PathItemList<>();
		itemScheduler = new MHLScheduler(this);
	}

	/**
	 * @exclude
	 */
	public TransporterNetworkSystem_xjal get_TransporterNetworkSystem_xjal()
	{
		Agent owner = getOwner();
		// Returns null unless the owner is a transporter network system.
		if ( owner instanceof TransporterNetworkSystem_xjal )
			return (TransporterNetworkSystem_xjal)owner;
		return null;
	}

	/**
	 * @exclude
	 */
	public MHLSettings get_MHLSettings()
	{
		TransporterNetworkSystem_xjal ownerTransporterNetworkSystem = get_TransporterNetworkSystem_xjal();
		// Null when there is no such owner, or when that owner has no settings.
		if ( ownerTransporterNetworkSystem != null )
		{
			MHLSettings res = ownerTransporterNetworkSystem.get_MHLSettings();
			if ( res != null )
				return res;
		}
		return null;
	}

	/**
	 * @excludeInDocumentation
	 */
	@Override
	@SuppressWarnings("unchecked")
	public AgentList<? extends TransporterPathController_xjal> getPopulation()
	{
		return (AgentList<? extends TransporterPathController_xjal>) super.getPopulation();
	}

	/**
	 * @excludeInDocumentation
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<? extends TransporterPathController_xjal> agentsInRange(double range)
	{
		return (List<? extends TransporterPathController_xjal>) super.agentsInRange( range );
	}

	/**
	 * @excludeNonModelDocumentaion
	 */
	@Override
	@MireMexInternalCodegenAPI
	public boolean isLoggingToDB(LoggingType type)
	{
		// not used since no database loggers is required by the agent
		return false;
	}
}
