/*
 * Turns a planned conveyor route into a flat list of sub-commands that move an item along it:
 * transfers onto paths, moves to offsets, station stops, and hand-offs at transfer tables,
 * turntables, turn stations, spurs and lifts. getCurrent, getNext and getPrevious read around the
 * current index, and advance moves it one step forward.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.markup.ConveyorDirection;
import com.miremex.engine.markup.ConveyorNode;
import com.miremex.engine.markup.ConveyorPath;
import com.miremex.engine.markup.ConveyorPointNode;
import com.miremex.engine.markup.ConveyorSpur;
import com.miremex.engine.markup.ConveyorTransferTable;
import com.miremex.engine.markup.ConveyorTurnStation;
import com.miremex.engine.markup.ConveyorTurntable;
import com.miremex.engine.markup.INetworkMarkupElement;
import com.miremex.engine.markup.LiftPortImpl;
import com.miremex.engine.markup.MarkupPort;
import com.miremex.engine.routing.IMovement;
import com.miremex.engine.routing.PathMovement;
import com.miremex.engine.routing.PathMovementDirection;
import com.miremex.engine.routing.PortMovement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Move and send to specific location on conveyor path
 */
abstract class CommandConveyorSendTo implements ICommand, Serializable {
	/**
	 * The command list is built once in the constructor from the route. index walks through that
	 * list; a subclass decides what its step list does when a conveyor under the item changes direction.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so default Java serialization leaves the agent out.
	 */
	@MireMexCustomSerialization
	private final transient Agent agent;

	private Route plan;

	private final List<ICommand> commands = new ArrayList<>();

	private int index = 0;

	/**
	 * The route is expanded at once, so plan must already describe the full route when the command
	 * is made.
	 */
	public CommandConveyorSendTo(Agent agent, Route plan, final boolean collectSpeed) {
		this.agent = agent;
		this.plan = plan;

		buildCommands(collectSpeed);
	}

	Agent getAgent() {
		return agent;
	}

	Route getPlan() {
		return plan;
	}

	List<ICommand> getCommands() {
		return commands;
	}

	int getIndex() {
		return index;
	}

	<T extends ICommand> T getCurrent() {
		return getCommand(index);
	}

	<T extends ICommand> T getNext() {
		return getCommand(index + 1);
	}

	<T extends ICommand> T getPrevious() {
		return getCommand(index - 1);
	}


	@SuppressWarnings("unchecked")
	private <T extends ICommand> T getCommand(final int index) {
		// Positions at or past the end of the list give null, so getNext on the last command
		// returns null.
		if (index < commands.size()) {
			return (T) commands.get(index);
		}
		return null;
	}

	void advance() {
		index++;
	}

	void buildCommands(final boolean collectSpeed) {
		// prepare runs before the target and the movement list are read from the plan.
		plan.prepare();
		ILocation destination = plan.getTarget();
		List<? extends IMovement> movements = plan.getData().getMovements();
		// Index of the last movement that already put the item onto the following path; -1 until a
		// node, spur or lift does so.
		int portMovement = -1;
		// Go through all movement segments of the route and add the appropriate commands
		IMovement prevMovement = null;
		for (int i = 0; i < movements.size(); i++) {
			IMovement ongoingMovement = movements.get(i);
			INetworkMarkupElement ongoingElement = ongoingMovement.getNetworkElement();

			switch (ongoingMovement.getType()) {
				case PATH:
					PathMovement movement = (PathMovement) ongoingMovement;
					ConveyorPath<?> conveyor = (ConveyorPath<?>) movement.getPath();

					double sourceOffset = movement.getSourceOffset(AgentConstants.METER);
					double targetOffset = movement.getTargetOffset(AgentConstants.METER);
					// Add a transfer onto this path unless the previous movement (a node, a spur or a lift)
					// has already handed the item over to it
					if (i > 0 && i-1 != portMovement) {
						// The first movement gets no transfer.
						ConveyorDirection direction = toConveyorDirection(movement.getDirection());
						commands.add(new TransferCommandData(new LocationConveyorOffset(conveyor, sourceOffset), direction));
					}

					// Each path ends with a move to the target offset on it, preceded by stops at
					// any stations passed on the way.
					addStationCommands(conveyor, sourceOffset, targetOffset);

					break;
				case PLAIN:
					// Going through the plain point
					ConveyorNode plainPoint = (ConveyorNode) ongoingElement;
					PathMovement prePathMovement = (PathMovement) movements.get(i - 1);
					PathMovement postPathMovement = (PathMovement) movements.get(i + 1);
					// Paths before and after the node
					ConveyorPath<?> entryPath = (ConveyorPath<?>) prePathMovement.getPath();
					ConveyorPath<?> exitPath = (ConveyorPath<?>) postPathMovement.getPath();
					if (plainPoint instanceof ConveyorTransferTable) {
						commands.add(new TransferTableCommandData((ConveyorTransferTable) plainPoint, entryPath,
								exitPath));
					} else if (plainPoint instanceof ConveyorTurntable) {
						commands.add(new TurntableCommandData((ConveyorTurntable) plainPoint, entryPath, exitPath));
					} else if (plainPoint instanceof ConveyorTurnStation) {
						commands.add(new TurnStationCommandData((ConveyorTurnStation) plainPoint, entryPath, exitPath));
					} else if (plainPoint instanceof ConveyorPointNode) {
						// Transfer the item onto the exit path in its direction of movement
						ConveyorDirection direction = toConveyorDirection(postPathMovement.getDirection());
						// Forward travel enters the exit path at offset 0, backward travel at its
						// far end, which is its length in meters.
						double offset = direction == AgentConstants.CONVEYOR_FORWARD ? 0 : exitPath.length(AgentConstants.METER);
						commands.add(new TransferCommandData(new LocationConveyorOffset(exitPath, offset), direction));
					} else {
						throw new RuntimeException("Unsupported movement");
					}
					// Marks this node as having placed the item on the exit path, so the next PATH
					// case adds no transfer.
					portMovement = i;
					break;
				case PORT:
					PortMovement portMovement2 = (PortMovement) ongoingMovement;

					MarkupPort sourcePort = portMovement2.getSource();
					MarkupPort targetPort = portMovement2.getTarget();

					// The movement after the port gives the item's direction; if it is not a path,
					// direction stays null.
					IMovement nextMovement = movements.get(i + 1);
					ConveyorDirection direction = null;
					if (nextMovement instanceof PathMovement) {
						direction = toConveyorDirection(((PathMovement) nextMovement).getDirection());
					}

					if (targetPort instanceof ConveyorSpur) {
						// The boolean is true when the spur is the port entered and false when it
						// is the port left; a movement between two spurs adds both commands.
						commands.add(new SpurCommandData((ConveyorSpur<?>) targetPort, direction, true));
						portMovement = i;
					}
					if (sourcePort instanceof ConveyorSpur) {
						commands.add(new SpurCommandData((ConveyorSpur<?>) sourcePort, direction, false));
						portMovement = i;
					}
					// Check if an item is moving between two lift ports
					if (sourcePort.getPairedPort() instanceof LiftPortImpl
							&& targetPort.getPairedPort() instanceof LiftPortImpl) {
						LiftPortImpl lp1 = (LiftPortImpl) sourcePort.getPairedPort(),
								lp2 = (LiftPortImpl) targetPort.getPairedPort();
						// A lift command is only added when both paired lift ports belong to lifts
						// with the same main landing.
						if (lp1.getLift().getMainLanding() == lp2.getLift().getMainLanding()) {
							commands.add(new LiftCommandData(lp1.getLift().getMainLanding(), lp1, lp2));
							// the lift puts the item on the next path itself
							portMovement = i;
						}
					}
					break;
				default:
					break;
			}
			prevMovement = ongoingMovement;
		}

		// A station destination adds a final stop after the commands of the last movement.
		if (destination instanceof LocationConveyorStation) {
			LocationConveyorStation stationDestination = (LocationConveyorStation) destination;
			commands.add(new CommandConveyorSimpleStation(stationDestination.getStation()));
		}
	}

	private ConveyorDirection toConveyorDirection(PathMovementDirection direction) {
		return (direction == PathMovementDirection.FORWARD)
				? ConveyorDirection.CONVEYOR_FORWARD
				: ConveyorDirection.CONVEYOR_BACKWARD;
	}

	/**
	 * For each station on the path whose start (offset minus length) lies strictly past
	 * sourceOffset and whose offset is at most targetOffset, adds a move to that start and a stop,
	 * ordered by start. With source 0, target 10 and a station of offset 6 and length 2, this adds
	 * a move to 4, the station stop, then a move to 10; a station starting exactly at 0 is
	 * skipped.
	 */
	private void addStationCommands(ConveyorPath<?> path, double sourceOffset, double targetOffset) {
		// Add appropriate station commands
		path.getStations().stream()
				// Select only those station that are located between source offset and target offset
				.filter(item -> sourceOffset < item.getOffset(AgentConstants.METER) - item.getLength(AgentConstants.METER)
								&& targetOffset >= item.getOffset(AgentConstants.METER))
				// Order in start offset ascending order
				.sorted((st1, st2) -> Double.compare(st1.getOffset(AgentConstants.METER) - st1.getLength(AgentConstants.METER),
						st2.getOffset(AgentConstants.METER) - st2.getLength(AgentConstants.METER)))
				.forEach(e -> {
					double distance = e.getOffset(AgentConstants.METER) - e.getLength(AgentConstants.METER);
					commands.add(new ConveyorItemTarget(new LocationConveyorOffset(e.getConveyor(), distance)));
					commands.add(new CommandConveyorSimpleStation(e));
				});

		commands.add(new ConveyorItemTarget(new LocationConveyorOffset(path, targetOffset)));
	}

	abstract void onDirectionChange();

	@Override
	public CommandType getType() {
		return CommandType.CONVEYOR_SEND_TO;
	}

	@Override
	public String toString() {
		// Lists the sub-commands one per tab-indented line inside brackets.
		return String.format("%s {subCommands=%s}", getClass().getSimpleName(),
				commands.stream().map(e -> e.toString()).collect(Collectors.joining(",\n\t", "[\n\t", "\n]")));
	}
}
