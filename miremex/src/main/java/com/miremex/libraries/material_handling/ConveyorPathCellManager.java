package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.markup.ConveyorDirection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.ToLongFunction;

/**
 * This class manages common state of conveyor path. It provides methods for querying and modifying state,
 * and also scheduling internal events.
 * <p>
 * State is represented by two elements:
 * <ul>
 *     <li>{@link ConveyorItemBase} - reflects state of the item in a particular position on the conveyor;</li>
 *     <li>{@link ConveyorPositionController_xjal} - reflects state of desired position;</li>
 * </ul>
 * <p>
 * Both type of objects has different internal events. For the items {@link ConveyorPathCellManager} schedules
 * {@link ElementEvent}. For the positions {@link ConveyorPathCellManager} schedules two types of events:
 * <ul>
 *     <li>{@link EnterEvent} - triggers upon a cell entering the position;</li>
 *     <li>{@link ExitEvent} - triggers upon a cell exiting the position;</li>
 * </ul>
 */
class ConveyorPathCellManager implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Reference to conveyor path controller
     */
    @MireMexCustomSerialization
    private final transient ConveyorPathController_xjal<?> controller;

    /**
     * The size of a gap between cells of the conveyor.
     */
    private final long gap;

    /**
     * The size of a conveyor cell (nanometers).
     */
    private final long cellLength;

    /**
     * A size of conveyor's belt that covered with cells and gaps.
     */
    private final long cycleLength;

    /**
     * Offset of current cell start
     */
    private long phase = 0;

    /**
     * Movement of cell along conveyor belt.
     */
    private ConveyorMotion motion = ConveyorMotion.STOPPED;

    /**
     * Map of items to their currently scheduled events.
     */
    @MireMexCustomSerialization
    private final transient Map<ConveyorItemBase, EventExecutor.ScheduledEvent> eventsByItem = new LinkedHashMap<>();

    /**
     * Map of positions to their current states on conveyor.
     */
    @MireMexCustomSerialization
    private final transient Map<ConveyorPositionController_xjal, PositionState> statesByPosition = new LinkedHashMap<>();

    ConveyorPathCellManager(ConveyorPathController_xjal<?> controller) {
        this.controller = controller;
        this.gap = controller.gap;
        this.cellLength = MHLUtils.toNanometers(controller.markup.getCellSize(AgentConstants.METER));
        // The gap is added to the cell length as is, so it must already be in nanometers. Example:
        // a 0.5 m cell (500,000,000 nm) and a 100,000,000 nm gap give a cycle of 600,000,000 nm.
        this.cycleLength = cellLength + gap;

        initPositionStates();
    }

    /**
     * Initializes position states for all positions on shared conveyor path.
     */
    private void initPositionStates() {
        for (ConveyorPositionController_xjal positionController : controller.positionControllers()) {
            statesByPosition.put(positionController, new PositionState(positionController));
        }
    }

    /**
     * Adds new instance of conveyor item to the shared path.
     *
     * @param item instance of conveyor item to add
     */
    void addItem(ConveyorItemBase item) {
        // The key must exist before scheduling, because scheduleItem ignores items that are not in
        // this map.
        eventsByItem.put(item, null);
        // Make sure, that item will be scheduled
        scheduleItem(item, false);
    }

    /**
     * Removes instance of conveyor item from the shared path.
     *
     * @param item instance of conveyor item to remove
     */
    void removeItem(ConveyorItemBase item) {
        // Cancel while the item is still mapped, because cancelItemEvent finds the event through
        // the map.
        cancelItemEvent(item);
        eventsByItem.remove(item);
    }

    /**
     * Updates conveyor movement (due to changes in speed, acceleration or jerk of conveyor movement).
     *
     * @param motion new motion instance
     */
    void updateMotion(ConveyorMotion motion) {
        // Before applying new motion, translate current state (motion and phase) to new reference point
        this.phase = (phase + this.motion.distanceAt(currentTime())) % cycleLength;
        // Phase was computed with the old motion before it is replaced. Example: cycle 600, phase
        // 100 and 1,250 travelled gives a phase of 150.
        double time = currentTime();
        // A motion that starts now is used as is. Otherwise it is re-anchored at the current time
        // with the speed and profile the new motion has now.
        if (motion.startTime == time) {
            // There is no need to translate motion
            this.motion = motion;
        } else {
            // In case of non-zero time displacement, use phase shift
            this.motion = new ConveyorMotion(time, motion.speedAt(time), motion.acceleration);
        }
        // Since motion of the conveyor is now changed, all elements schedules must be changed
        reschedule();
    }

    /**
     * Changes edges on the current state.
     * <p>
     * A current {@link CellEdge} of every position will be changed to the opposite.
     */
    void swapEdges() {
        for (PositionState state : statesByPosition.values()) {
            state.edge = state.edge.opposite();
        }

        // Edges decide which events skip a cell edge already at the offset, so positions must be
        // rescheduled. NONE stays NONE.
        schedulePositionStates();
    }

    /**
     * Returns a flag which indicates that segment fits into a cell and contains no conveyor items.
     *
     * @param offset base offset of segment (right side)
     * @param length size of segment
     * @param ignore optional item to ignore during test
     * @return boolean flag of success
     */
    boolean isCellFree(long offset, long length, Agent ignore) {
        // This is the nearest cell whose front is at or ahead of the offset. An offset in a gap
        // therefore gets the cell ahead, and the test below fails.
        Cell cell = cellAt(offset);
        long start = cell.offset();
        long end = cell.rearOffset();

        // Check if the tested segment lies within the cell
        if (offset > start || offset - length < end) {
            return false;
        }

        if (ignore != null) {
            // Ignore only one item
            List<Agent> stack = controller.itemList.agentsBetween(start - cellLength, start);

            if (stack.isEmpty() || (stack.size() == 1 && stack.contains(ignore))) {
                return true;
            } else {
                return false;
            }
        }

        return controller.itemList.isRangeFree(start, cellLength);
    }

    /**
     * Performs scheduling of all currently active items and positions.
     */
    void reschedule() {
        rescheduleItems();
        schedulePositionStates();
    }

    /**
     * Performs rescheduling of all scheduled items.
     */
    private void rescheduleItems() {
        // put() on an existing key does not change the structure of a LinkedHashMap with insertion
        // order, so scheduleItem may replace values during this iteration.
        for (ConveyorItemBase item : eventsByItem.keySet()) {
            rescheduleItem(item);
        }
    }

    /**
     * Reschedules event of requested item.
     *
     * @param item conveyor item to reschedule
     */
    void rescheduleItem(ConveyorItemBase item) {
        scheduleItem(item, true);
    }

    /**
     * Schedules item event.
     *
     * @param item instance of conveyor item to schedule
     */
    private void scheduleItem(ConveyorItemBase item, boolean isRescheduling) {
        // Items removed by removeItem no longer have a key, so late reschedules do nothing.
        if (!eventsByItem.containsKey(item)) {
            // This item is not registered in current manager
            return;
        }

        // Cancel first so that each item has at most one pending event.
        cancelItemEvent(item);

        // A newly added item whose edge is already at its offset gets an event at time 0. On
        // rescheduling, that edge is skipped and the next cell is awaited.
        double timeTo = timeToStart(item.location.getOffsetNm(), isRescheduling);

        // An unreachable edge leaves the map value null, so the item stays registered without an
        // event.
        if (Double.isFinite(timeTo) && timeTo >= 0) {
            eventsByItem.put(item, new ElementEvent(timeTo, item));
        }
    }

    /**
     * Cancels previously scheduled event of provided item.
     *
     * @param item conveyor item
     */
    private void cancelItemEvent(ConveyorItemBase item) {
        EventExecutor.ScheduledEvent event = eventsByItem.get(item);
        if (event != null) {
            if (event.isScheduled()) {
                event.cancel();
            }
            // The key is kept, so the item remains registered.
            eventsByItem.put(item, null);
        }
    }

    /**
     * Performs scheduling of all currently active positions.
     */
    private void schedulePositionStates() {
        for (PositionState state : statesByPosition.values()) {
            schedulePosition(state);
        }
    }

    /**
     * Create or reschedule enter/exit events of desired position state.
     *
     * @param state a desired position state
     */
    private void schedulePosition(PositionState state) {
        cancelPositionEvents(state);

        long offset = state.controller.offsetNm;

        // After an EnterEvent the entry edge is still within 5 nm of the offset. Skipping it
        // avoids an endless chain of zero-delay enter events. With NONE, nothing is skipped.
        double timeToEnter = timeToStart(offset, state.edge == CellEdge.ENTER);
        if (Double.isFinite(timeToEnter) && timeToEnter >= 0) {
            state.events.add(new EnterEvent(timeToEnter, state));
        }

        double timeToExit = timeToEnd(offset, state.edge == CellEdge.EXIT);
        if (Double.isFinite(timeToExit) && timeToExit >= 0) {
            state.events.add(new ExitEvent(timeToExit, state));
        }
    }

    /**
     * Cancels previously scheduled events from requested position state.
     *
     * @param state a desired position state
     */
    private void cancelPositionEvents(PositionState state) {
        for (EventExecutor.ScheduledEvent event : state.events) {
            if (event != null && event.isScheduled()) {
                event.cancel();
            }
        }

        // The list holds at most one enter and one exit event.
        state.events.clear();
    }

    /**
     * Returns an instance of cell on conveyor which contains given offset.
     *
     * @param offset given offset along conveyor belt
     * @return cell instance
     */
    Cell cellAt(long offset) {
        // Java % keeps the sign of the dividend, so a negative remainder is shifted into [0,
        // cycleLength). Example: cycle 600, travelled 100, offset 250: -150 becomes 450, giving a
        // cell front at 700.
        long delta = (this.phase + motion.distanceAt(currentTime()) - offset) % cycleLength;
        if (delta < 0) {
            delta += cycleLength;
        }

        return new Cell(offset + delta);
    }

    /**
     * Returns conveyor model time.
     *
     * @return current model time
     */
    private double currentTime() {
        return controller.time(AgentConstants.SECOND);
    }

    /**
     * Returns the direction of conveyor movement.
     *
     * @return direction parameter
     */
    private ConveyorDirection direction() {
        return controller.markup.getDirection();
    }

    /**
     * Returns time until the entry edge of a cell reaches the given offset.
     *
     * @param offset       offset along conveyor belt
     * @param skipCurrent  if set, an edge already at the offset is not counted
     * @return time to wait, or NaN if it cannot be reached
     */
    private double timeToStart(long offset, boolean skipCurrent) {
        return timeTo(offset, skipCurrent, cell -> cell.entryOffset());
    }

    /**
     * Returns time until the exit edge of a cell reaches the given offset.
     *
     * @param offset       offset along conveyor belt
     * @param skipCurrent  if set, an edge already at the offset is not counted
     * @return time to wait, or NaN if it cannot be reached
     */
    private double timeToEnd(long offset, boolean skipCurrent) {
        return timeTo(offset, skipCurrent, cell -> cell.exitOffset());
    }

    /**
     * Returns time until the selected edge of a cell reaches the given offset.
     *
     * @param offset       offset along conveyor belt
     * @param skipCurrent  if set, an edge already at the offset is not counted
     * @param edge         selects the edge of a cell
     * @return time to wait, or NaN if it cannot be reached
     */
    private double timeTo(long offset, boolean skipCurrent, ToLongFunction<Cell> edge) {
        Cell cell = cellAt(offset);
        // A positive distance means the edge lies at a lower offset than the given offset.
        long distance = offset - edge.applyAsLong(cell);
        // An edge closer than 5 nm is treated as being at the offset
        if (Math.abs(distance) < 5L && !skipCurrent) {
            return 0.0;
        }
        if (direction() == AgentConstants.CONVEYOR_FORWARD) {
            // Going forward, the edge must lie at least 5 nm behind the offset, otherwise the
            // previous cell's edge (one cycle behind) is used. Example: offset 1000, edge 1003 and
            // cycle 600 give a new distance of 597.
            if (distance < 5L) {
                distance = offset - edge.applyAsLong(cell.previous());
            }
        } else if (distance > -5L) {
            distance = offset - edge.applyAsLong(cell.next());
        }
        double time = motion.timeToTravel(currentTime(), distance);
        // A non-finite or negative travel time becomes NaN, and callers then schedule nothing.
        if (Double.isFinite(time) && time >= 0.0) {
            return time;
        }
        return Double.NaN;
    }

    /**
     * A type of edge of a {@link Cell} which is subject to test.
     */
    private enum CellEdge {
        /**
         * Last event of the position was a cell enter.
         */
        ENTER,

        /**
         * Last event of the position was a cell exit.
         */
        EXIT,

        /**
         * Initial value of {@link PositionState}, before any enter or exit event.
         */
        NONE;

        /**
         * Returns an opposite value for current edge.
         *
         * @return opposite value of this edge
         */
        CellEdge opposite() {
            if (this == ENTER) {
                return EXIT;
            } else if (this == EXIT) {
                return ENTER;
            }

            // NONE has no opposite and is returned unchanged.
            return this;
        }
    }

    /**
     * Current state of a position on the conveyor.
     */
    private static class PositionState implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Reference to position controller.
         */
        @MireMexCustomSerialization
        private final transient ConveyorPositionController_xjal controller;

        /**
         * Position scheduled events
         */
        private final List<EventExecutor.ScheduledEvent> events = new ArrayList<>(2);

        /**
         * Method of cell edges calculation
         */
        private CellEdge edge = CellEdge.NONE;

        PositionState(ConveyorPositionController_xjal controller) {
            this.controller = controller;
        }
    }

    /**
     * Event notifying a {@link PositionState} that a cell enters the position.
     */
    private class EnterEvent extends EventExecutor.ScheduledEvent {
        @MireMexCustomSerialization
        private final transient PositionState state;

        EnterEvent(double timeTo, PositionState state) {
            this.state = state;
            controller.getSettings().getEventExecutor().scheduleIn(timeTo, this);
        }

        @Override
        void execute() {
            // The edge is set before rescheduling so that schedulePosition skips this same entry
            // edge.
            state.edge = CellEdge.ENTER;
            state.controller.onCellEnter();

            // Schedule the next enter/exit events of this position
            schedulePosition(state);
        }

    }

    /**
     * Event notifying a {@link PositionState} that a cell exits the position.
     */
    private class ExitEvent extends EventExecutor.ScheduledEvent {
        @MireMexCustomSerialization
        private final transient PositionState state;

        ExitEvent(double timeTo, PositionState state) {
            this.state = state;
            controller.getSettings().getEventExecutor().scheduleIn(timeTo, this);
        }

        @Override
        void execute() {
            // The edge is set before rescheduling so that schedulePosition skips this same exit
            // edge.
            state.edge = CellEdge.EXIT;
            state.controller.onCellExit();

            // Schedule the next enter/exit events of this position
            schedulePosition(state);
        }

    }

    /**
     * Event scheduled for a {@link ConveyorItemBase}.
     */
    private class ElementEvent extends EventExecutor.ScheduledEvent {
        private final ConveyorItemBase item;

        ElementEvent(double timeTo, ConveyorItemBase element) {
            controller.getSettings().getEventExecutor().scheduleIn(timeTo, this);
            item = element;
        }

        @Override
        void execute() {
            controller.completeEnter(item);
        }
    }

    /**
     * A conveyor cell identified by the offset of its front edge.
     */
    class Cell implements Serializable {
        private static final long serialVersionUID = 1L;

        final long offset;

        Cell(long offset) {
            this.offset = offset;
        }

        /**
         * Returns the offset of the edge through which items enter this cell.
         *
         * @return entry offset
         */
        long entryOffset() {
            // Going forward, items enter through the front edge and leave through the rear edge.
            // Going backward, the roles are swapped.
            if (direction() == AgentConstants.CONVEYOR_FORWARD) {
                return this.offset;
            } else {
                return this.offset - cellLength;
            }
        }

        /**
         * Returns the offset of the edge through which items exit this cell.
         *
         * @return exit offset
         */
        long exitOffset() {
            if (direction() == AgentConstants.CONVEYOR_FORWARD) {
                return this.offset - cellLength;
            } else {
                return this.offset;
            }
        }

        /**
         * Returns offset of current cell.
         *
         * @return offset of cell
         */
        long offset() {
            return offset;
        }

        /**
         * Returns offset of the rear edge of this cell.
         *
         * @return rear edge of cell
         */
        long rearOffset() {
            return this.offset - cellLength;
        }

        /**
         * Returns a cell instance which will follow current cell.
         *
         * @return a next cell instance
         */
        Cell next() {
            return new Cell(offset + cycleLength);
        }

        /**
         * Returns a cell instance which precedes this cell.
         *
         * @return a previous cell instance
         */
        Cell previous() {
            return new Cell(offset - cycleLength);
        }

        @Override
        public String toString() {
            return String.format("Cell { offset=%s, length=%s }", offset, cellLength);
        }
    }

}
