package com.miremex.engine.markup;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.TimeUnits;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Class to define a new sequence of crane commands (a.k.a. program).
 */
public final class CraneProgram implements Serializable {

    /**
     * Kept fixed so saved programs still deserialize; the nested command classes keep their own
     * fixed values for the same reason.
     */
    private static final long serialVersionUID = -5146132939502697669L;
    /**
     * Commands run in insertion order. getCommandsInternal hands out this list itself, and
     * appendProgram shares its command objects into other programs without copying them.
     */
    private List<Command> commands = new ArrayList<>();

    /**
     * Defines the crane movement along the X direction (along the bridge).
     *
     * @param delta delta of the movement.
     * @param units units of the given delta.
     * @return {@link CraneProgram} object with attached command.
     */
    public final CraneProgram moveBridge(double delta, LengthUnits units) {
        commands.add(new CommandMoveAtomic(CommandType.MOVE_BRIDGE, delta, units));
        return this;
    }

    /**
     * Defines the crane movement along the Y direction (along the trolley).
     *
     * @param delta delta of the movement.
     * @param units units of the given delta.
     * @return {@link CraneProgram} object with attached command.
     */
    public final CraneProgram moveTrolley(double delta, LengthUnits units) {
        commands.add(new CommandMoveAtomic(CommandType.MOVE_TROLLEY, delta, units));
        return this;
    }

    /**
     * Defines the crane movement along the Z direction (along the hook).
     *
     * @param delta delta of the movement.
     * @param units units of the given delta.
     * @return {@link CraneProgram} object with attached command.
     */
    public final CraneProgram moveHook(double delta, LengthUnits units){
        commands.add(new CommandMoveAtomic(CommandType.MOVE_HOOK, delta, units));
        return this;
    }

    /**
     * Defines the crane movement when all three parts (bridge, trolley, and hook)
     * move concurrently.
     *
     * @param deltaX delta of the movement along the X direction.
     * @param deltaY delta of the movement along the Y direction.
     * @param deltaZ delta of the movement along the Z direction.
     * @param units  units of the given deltas.
     * @return {@link CraneProgram} object with attached command.
     */
    public final CraneProgram moveComponentsConcurrently(double deltaX,
                                                         double deltaY,
                                                         double deltaZ,
                                                         LengthUnits units) {
        commands.add(new CommandMoveAtomic(deltaX, deltaY, deltaZ, units));
        return this;
    }

    /**
     * Defines a complex movement of the crane to a given point: a lifting movement to a 'safe height',
     * a horizontal movement to the point's location, and a lowering movement to the point's Z-coordinate.
     *
     * @param point      {@link Point} objects with coordinates of the destination.
     *                   Please note, that {@link Point#getZ()} defines the final position of the hook when the crane
     *                   moves to the given point.
     * @param safeHeight the absolute height level for lifting movement.
     * @param units      {@link LengthUnits} of the given safe height.
     * @return {@link CraneProgram} object with attached command.
     */
    public final CraneProgram moveToPoint(Point point, double safeHeight, LengthUnits units) {
        commands.add(new CommandMoveComposite(point, safeHeight, units));
        return this;
    }

    /**
     * Defines a delay in the program.
     *
     * @param delay delay of the movement.
     * @param units units of the given delay.
     * @return {@link CraneProgram} object with attached command.
     * @see #moveComponentsConcurrently(double, double, double, LengthUnits)
     */
    public final CraneProgram delay(double delay, TimeUnits units) {
        commands.add(new CommandWait(delay, units));
        return this;
    }

    /**
     * Appends the commands from the given program object to this program object.
     *
     * @param program another program.
     * @return this program with attached program.
     * @see #moveComponentsConcurrently(double, double, double, LengthUnits)
     * @see #moveBridge(double, LengthUnits)
     * @see #moveHook(double, LengthUnits)
     * @see #moveTrolley(double, LengthUnits)
     * @see #moveToPoint(Point, double, LengthUnits)
     * @see #delay(double, TimeUnits)
     */
    public final CraneProgram appendProgram(CraneProgram program) {
        // Adds the other program's command objects by reference. Appending a program to itself
        // doubles its command list, because ArrayList.addAll copies the argument to an array
        // before adding. A null program throws NullPointerException.
        commands.addAll(program.getCommandsInternal());
        return this;
    }

    /**
     * Clones the program - the new {@link CraneProgram} object is a separate
     * program object with the same operations defined. Not thread safe.
     *
     * @return cloned {@link CraneProgram} object.
     */
    @Override
    public CraneProgram clone(){
        // Built through appendProgram, so the copy gets its own list but shares the command
        // objects with this program.
        CraneProgram clone = new CraneProgram();
        clone.appendProgram(this);
        return clone;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("CRANE PROGRAM: ");
        // An empty program prints on one line; otherwise each command gets its own tab-indented
        // line between the start and end markers.
        if(commands.isEmpty()){
            builder.append("empty");
        }
        else{
            builder.append("start\n");
            commands.forEach(c-> builder.append("\t").append(c).append("\n"));
            builder.append("CRANE PROGRAM: end");
        }

        return builder.toString();
    }

    /**
     * @exclude
     */
    @MireMexInternalAPI
    public enum CommandType {
        /**
         * The type indicates a hook movement.
         */
        MOVE_HOOK,
        /**
         * The type indicates a trolley movement.
         */
        MOVE_TROLLEY,
        /**
         * The type indicates a bridge movement.
         */
        MOVE_BRIDGE,
        /**
         * The type indicates a movement when all three parts move in parallel.
         */
        MOVE_CONCURRENTLY,
        /**
         * The type indicates lifting to the desired height, movement to the desired point,
         * and lowering to the desired height.
         */
        MOVE_TO_POINT,
        /**
         * The type indicates a delay.
         */
        DELAY
    }

    /**
     * The interface to describe any {@link CraneProgram} commands.
     * @exclude
     */
    @MireMexInternalAPI
    public interface Command extends Serializable{
        /**
         * Return the type of this command.
         * @return the type of this command.
         */
        CommandType getType();
    }

    /**
     * Internal class to wrap wait commands.
     * @exclude
     */
    @MireMexInternalAPI
    public static class CommandWait implements Command {

        private double time;

        /**
         * Stored in seconds whatever units were given, e.g. a delay of 2 minutes becomes 120.
         */
        private CommandWait(double time, TimeUnits timeUnits) {
            this.time = timeUnits.convertTo(time, TimeUnits.SECOND);
        }

        /**
         * @return wait time in seconds.
         */
        public double getTime(){
            return time;
        }

        @Override
        public CommandType getType() {
            return CommandType.DELAY;
        }

        @Override
        public String toString() {
            return "DELAY " + time + " sec";
        }

        private static final long serialVersionUID = -723898015640600550L;
    }

    /**
     * Internal class to wrap move commands of crane components.
     * @exclude
     */
    @MireMexInternalAPI
    public static class CommandMoveAtomic implements Command {

        private double hookOffset = Double.NaN;
        /**
         * An axis that a command does not move stays NaN. A single-axis command sets only one
         * offset, so getOffsets returns NaN in the other two coordinates. Read the offsets
         * according to getType.
         */
        private double bridgeOffset = Double.NaN;
        private double trolleyOffset = Double.NaN;
        private CommandType type;

        /**
         * Converts the offset to meters before storing it, e.g. 0.5 given in kilometers is stored
         * as 500. Only the three single-axis types are accepted; any other type throws
         * UnsupportedOperationException.
         */
        private CommandMoveAtomic(CommandType type, double offset, LengthUnits units) {
            offset = units.convertTo(offset, LengthUnits.METER);
            this.type = type;
            switch (type) {
                case MOVE_HOOK: {
                    hookOffset = offset;
                }
                break;
                case MOVE_TROLLEY: {
                    trolleyOffset = offset;
                }
                break;
                case MOVE_BRIDGE: {
                    bridgeOffset = offset;
                }
                break;
                default:{
                    throw new UnsupportedOperationException("Unsupported movement type");
                }
            }
        }

        /**
         * Parameter order is bridge, trolley, hook, matching deltaX, deltaY and deltaZ in
         * moveComponentsConcurrently. All three are converted to meters, so none of them stays
         * NaN.
         */
        private CommandMoveAtomic(double bridgeOffset,
                                 double trolleyOffset,
                                 double hookOffset,
                                 LengthUnits units) {
            this.type = CommandType.MOVE_CONCURRENTLY;
            this.bridgeOffset = units.convertTo(bridgeOffset, LengthUnits.METER);
            this.trolleyOffset = units.convertTo(trolleyOffset, LengthUnits.METER);
            this.hookOffset = units.convertTo(hookOffset, LengthUnits.METER);
        }

        /**
         * @return bridge offset.
         */
        public double getBridgeOffset() {
            return bridgeOffset;
        }

        /**
         * @return trolley offset.
         */
        public double getTrolleyOffset() {
            return trolleyOffset;
        }

        /**
         * @return hook offset.
         */
        public double getHookOffset() {
            return hookOffset;
        }

        /**
         * @return the movement offsets.
         */
        public Point getOffsets() {
            return new Point(bridgeOffset, trolleyOffset, hookOffset);
        }

        @Override
        public CommandType getType() {
            return type;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("MOVE ");
            switch (type) {
                case MOVE_HOOK: {
                    builder.append("HOOK ")
                           .append(hookOffset);
                }
                break;
                case MOVE_TROLLEY: {
                    builder.append("TROLLEY ")
                           .append(trolleyOffset);
                }
                break;
                case MOVE_BRIDGE: {
                    builder.append("BRIDGE ")
                           .append(bridgeOffset);
                }
                break;
                case MOVE_CONCURRENTLY: {
                    builder.append("CONCURRENTLY ");

                    builder.append("[")
                           .append(bridgeOffset).append(", ")
                           .append(trolleyOffset).append(", ")
                           .append(hookOffset)
                           .append("]");
                }
                break;
            }
            builder.append(" m");
            return builder.toString();
        }

        private static final long serialVersionUID = -6547999196452900291L;
    }

    /**
     * Internal class to wrap composite move command.
     * @exclude
     */
    @MireMexInternalAPI
    public static class CommandMoveComposite implements Command {

        private double safeHeight;
        private Point point;

        /**
         * Only safeHeight is converted to meters. The point keeps its own coordinates, and the
         * caller's reference is stored, so later changes to that Point show up in this command.
         */
        private CommandMoveComposite(Point point, double safeHeight, LengthUnits lengthUnits) {
            this.point = point;
            this.safeHeight = lengthUnits.convertTo(safeHeight, LengthUnits.METER);
        }

        /**
         * @return the safeHeight required to safely move the hook to the desired position in the XY plane.
         */
        public double getSafeHeight() {
            return safeHeight;
        }

        /**
         * @return the destination point.
         */
        public Point getXYZ() {
            return point;
        }

        @Override
        public CommandType getType() {
            return CommandType.MOVE_TO_POINT;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder("MOVE ");
            // The point is labelled px and the safe height m, since only the height went through
            // unit conversion.
            builder.append("TO_POINT ")
                     .append(point)
                     .append(" px, ");

            builder.append("SAFE_HEIGHT ")
                     .append(safeHeight)
                     .append(" m");
            return builder.toString();
        }

        private static final long serialVersionUID = -2279969294591000192L;
    }

    /**
     * Returns the live list, not a copy: changes made through it alter this program.
     */
    @MireMexInternalAPI
    public List<Command> getCommandsInternal() {
        return commands;
    }

    @MireMexInternalAPI
    public Command getCommandInternal(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0..size-1.
        return commands.get(index);
    }
}
