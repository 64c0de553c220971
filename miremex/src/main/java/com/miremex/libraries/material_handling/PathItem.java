/*
 * Base for an agent's placement on a path. It keeps startOffset, the offset where the location was
 * last updated, plus a PathLocation evaluated at the engine's current time in seconds. From these
 * and the agent's length it derives the head, tail, center and world position. Items are chained
 * through previous/next links, hold a queue of PathActions, and keep scheduled tasks that are
 * cancelled as actions change. Subclasses supply the owner agent, whose engine gives the time, the
 * path and the span offset.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.AgentOrientation;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.Engine;
import com.miremex.engine.Position;
import com.miremex.engine.markup.IPath;
import com.miremex.engine.routing.PathMovementDirection;
import com.miremex.libraries.modules.core.CoreMarkupUtils;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

abstract class PathItem<T extends PathItem<T>> implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	@MireMexCustomSerialization
	private final transient Agent agent;
	
	private AgentOrientation orientation;
	private PathMovementDirection direction;
	@MireMexCustomSerialization
	private transient T previous;
	@MireMexCustomSerialization
	private transient T next;
	
	/**
	 * Offset of the agent coordinate relative to the path start where the agent last updated actual location.
	 */
	private double startOffset;
	private PathLocation location;
	private boolean enabled;
	
	/**
	 * Tasks scheduled for this item; cancelHandlers cancels those still pending with a non-zero
	 * delay and then forgets all of them.
	 */
	protected final List<EventExecutor.ScheduledTask> handlers = new LinkedList<>();
	/**
	 * Single current task; replaceHandle cancels the old one before storing the new one.
	 */
	protected EventExecutor.ScheduledTask currentHandle;
	
	/**
	 * Not assigned here, so a subclass must set it before any action method is called.
	 */
	protected LinkedList<PathAction> actions;

	PathItem(Agent agent, AgentOrientation orientation, PathMovementDirection direction, double startOffset) {
		this.agent = agent;
		this.orientation = orientation;
		this.direction = direction;
		this.startOffset = startOffset;
		this.enabled = true;
		this.location = PathLocation.ZERO;
	}
	
	abstract Agent getOwnerAgent();
	
	abstract double getSpanOffset();
	
	abstract IPath getPath();
	
	Agent getAgent() {
		return agent;
	}
	
	AgentOrientation getOrientation() {
		return orientation;
	}
	
	void setOrientation(AgentOrientation ao) {
		this.orientation = ao;
	}
	
	PathMovementDirection getDirection() {
		return direction;
	}
	
	void setDirection(PathMovementDirection d) {
		this.direction = d;
	}
	
	T getPrevious() {
		return previous;
	}
	
	void setPrevious(T previous) {
		this.previous = previous;
	}
	
	T getNext() {
		return next;
	}
	
	void setNext(T next) {
		this.next = next;
	}
	
	/**
	 * Returns the agent's current offset relative to the path start.
	 */
	double getPosition() {
		return startOffset + location.offsetAt(getTimeSeconds());
	}
	
	void setStartOffset(double position) {
		this.startOffset = position;
		// Restarts the location at the current time with the current velocityAt value and factor,
		// so later positions build on the new start offset.
		this.location = new PathLocation(getTimeSeconds(), this.getLocationOffset(), location.factor);
	}

	double getCenterOffset() {
		// getPosition is the higher-offset end in either direction, so position 10 and length 4
		// put the center at 8.
		return getPosition() - getLength() * 0.5;
	}
	
	double getHeadOffset() {
		// Moving backward the head is one length below the position, e.g. position 10 and length 4
		// give head 6.
		return direction == PathMovementDirection.FORWARD ? 
				getPosition() : 
				getPosition() - getLength();
	}
	
	void setHeadOffset(double v) {
		// Inverse of getHeadOffset: backward, a head at v means the stored position is v plus the
		// length.
		if (direction == PathMovementDirection.FORWARD) {
			setStartOffset(v);
		} else {
			setStartOffset(v + getLength());
		}
	}
	
	double getTailOffset() {
		return direction == PathMovementDirection.FORWARD ? 
			getPosition() - getLength() : 
			getPosition();
	}
	
	void setTailOffset(double v) {
		// Mirror of setHeadOffset, e.g. forward with tail 6 and length 4 stores position 10.
		if (direction == PathMovementDirection.FORWARD) {
			setStartOffset(v + getLength());
		} else {
			setStartOffset(v);
		}
	}
	
	double getLength() {
		return AgentGeometry.getLength(agent, orientation);
	}
	
	PathLocation getLocation() {
		return location;
	}

	double getLocationOffset() {
		return location.velocityAt(getTimeSeconds());
	}
	
	double getLocationFactor() {
		return location.factor;
	}
	
	void setLocation(PathLocation loc) {
		// A location whose velocityAt value opposes the movement direction throws before any state
		// changes; zero is accepted either way.
		if (direction == PathMovementDirection.FORWARD && loc.velocityAt(getTimeSeconds()) < 0) {
			throw new RuntimeException();
		}
		if (direction == PathMovementDirection.BACKWARD && loc.velocityAt(getTimeSeconds()) > 0) {
			throw new RuntimeException();
		}
		// Captures the current position into startOffset before swapping, so the new location's
		// offset is added to where the item is now.
		this.startOffset = getPosition();
		this.location = loc;
	}
	
	Position getWorldPosition() {
		// Same value as getCenterOffset, so the world position is taken at the agent's center, in
		// meters.
		double offset = getPosition() - getLength() * 0.5;
		Position result = CoreMarkupUtils.getPositionAtOffset(getPath(), offset, AgentConstants.METER);
		// Moving backward, the pitch is negated and the heading turned by pi.
		if (direction == PathMovementDirection.BACKWARD) {
			result.verticalRotation = -result.verticalRotation;
			result.rotation = result.rotation + Math.PI;
		}
		return result;
	}
	
	boolean isEnabled() {
		return enabled;
	}
	
	void enable() {
		this.enabled = true;
	}
	
	void disable() {
		this.enabled = false;
	}

	void addHandler(EventExecutor.ScheduledTask handler) {
		handlers.add(handler);
	}

	void replaceHandle(EventExecutor.ScheduledTask handle) {
		cancelCurrentHandle();
		
		this.currentHandle = handle;
	}
	
	void cancelHandlers() {
		cancelCurrentHandle();
		
		// Tasks with zero delay or no longer scheduled are not cancelled, yet the list is cleared
		// in every case.
		handlers.stream()
			.filter(EventExecutor.ScheduledTask::isScheduled)
			.filter(h -> h.getDelay() != 0)
			.forEach(EventExecutor.ScheduledTask::cancel);
		
		handlers.clear();
	}

	void cancelCurrentHandle() {
		if (currentHandle != null) {
			currentHandle.cancel();
			currentHandle = null;
		}
	}
	
	double getTimeSeconds() {
		return getEngine().time(AgentConstants.SECOND);
	}
	
	Engine getEngine() {
		return getOwnerAgent().getEngine();
	}
	
	Agent getPathAgent() {
		return getPath().getSpace();
	}
	
	<C extends ICommand> C getCommand(ICommand.CommandType type) {
		// Unchecked cast: the caller's expected type must match the command registered for that
		// type.
		return (C) AgentCommands.of(getAgent()).getCommand(type);
	}
	
	static double gapBetween(TransporterPathItem t1, TransporterPathItem t2) {
		// t2's position minus its length is its lower end, e.g. t2 at 20 with length 5 and t1 at
		// 12 leaves a gap of 3.
		return t2.getPosition() - t2.getLength() - t1.getPosition();
	}
	
	abstract void updateState();

	PathAction getFirstAction() {
		// Returns null rather than throwing when the queue is empty.
		return actions.isEmpty() ? null : actions.getFirst();
	}
	
	void removeFirstAction() {
		if (actions.isEmpty()) return;
		
		// The current handle is cancelled only when an action is actually removed; an empty queue
		// leaves it in place.
		cancelCurrentHandle();
		actions.removeFirst();
	}
	
	void clearActions() {
		actions.clear();
		cancelCurrentHandle();
	}
	
}
