/*
 * Builds and runs the commands that re-fit a conveyor's end points to the nodes or spurs it
 * connects to, and that resize a node and realign its other conveyors when needed. On the first
 * execute, commandsFor handles each connected end, or only the end at the given node, and
 * dispatches to the spur or controlled-node handler. The handlers build property-change commands
 * and also apply the same values to a detached Conveyor copy, so later steps see the updated ends.
 * The built command list is kept and replayed by redo, and undone in reverse.
 */
package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.markup.material.AbstractConveyorNode;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.IConveyorNodeWithDiameter;
import com.miremex.objectmodel.elements.graphical.markup.material.OMAbstractControlledConveyorNode;
import com.miremex.objectmodel.elements.graphical.markup.material.OMAbstractConveyorNode;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyorSpur;
import com.miremex.objectmodel.elements.graphical.markup.material.TransferTable;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.elements.util.MaterialUtilities;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.ScaleUtilities;
import com.miremex.ui.ConnectionEndCommands;
import com.miremex.ui.SegmentedPointLists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.StructuredSelection;
import org.javatuples.Pair;

public class UpdateConveyorCommand implements ICommand {

	private final OMConveyor conveyor;
	/**
	 * Optional; when set, execute updates only the conveyor end attached to this node instead of
	 * both ends.
	 */
	private OMAbstractControlledConveyorNode node;
	/**
	 * Working snapshot of the conveyor's geometry that collects pending end values; it is built in
	 * execute before any handler reads it.
	 */
	private Conveyor copy;

	/**
	 * Filled once on the first execute and then reused by later execute and redo calls.
	 */
	private List<ICommand> commands = new ArrayList<>();
	
	public UpdateConveyorCommand(OMConveyor conveyor) {
		this.conveyor = conveyor;
	}
	
	public UpdateConveyorCommand(OMConveyor conveyor, OMAbstractControlledConveyorNode node) {
		this(conveyor);
		this.node = node;
	}
	
	/**
	 * copy OMConveyor -> Conveyor
	 */
	private Conveyor copyConveyor(OMConveyor conveyor) {
		// Only position, point list, width, parent, source and target are carried over, which is
		// what the end-value helpers read from the copy.
		Conveyor copy = new Conveyor();
		copy.setX(conveyor.getX());
		copy.setY(conveyor.getY());
		copy.setPointList(conveyor.getPointList());
		copy.setWidth(conveyor.getWidth());
		copy.setParent(conveyor.getParent());
		copy.setSource(conveyor.getSource());
		copy.setTarget(conveyor.getTarget());
		return copy;
	}

	@Override
	public void redo() {
		commands.forEach(cmd -> cmd.redo());
	}

	@Override
	public void undo() {
		// Starts past the last element and walks backwards, so later commands are undone before
		// earlier ones they may depend on.
		ListIterator<ICommand> iterator = commands.listIterator(commands.size());
		while (iterator.hasPrevious()) {
			(iterator.previous()).undo();
		}
	}

	@Override
	public void execute() {
		// Commands are built only while the list is empty, so a repeated execute reuses the same
		// commands instead of recomputing from geometry that has already changed.
		if (commands.size() == 0) {
			// The copy must exist before commandsFor runs, because both handlers read it and write
			// into it.
			copy = copyConveyor(conveyor);
			if (node != null) {
				commands.addAll(commandsForNode());
			} else {
				// Side j is handled before side c, so values written into the copy for j are
				// visible when c is computed.
				commands.addAll(commandsFor(SegmentedPointLists.ConnectionSide.j));
				commands.addAll(commandsFor(SegmentedPointLists.ConnectionSide.c));
			}
		}
		commands.forEach(cmd -> cmd.execute());
	}

	// Create commands for only one node
	private Collection<? extends ICommand> commandsForNode() {
		// Finds which side of this conveyor the node is attached to, so that only that end is
		// recomputed.
		SegmentedPointLists.ConnectionSide connection = SegmentedPointLists.ConnectionSide.at(conveyor, node);
		return commandsFor(connection);
	}

	private Collection<? extends ICommand> commandsFor(SegmentedPointLists.ConnectionSide connectionSide) {
		IConnectable connectable = connectionSide.getConnectable(conveyor);
		// Any other kind of connectable, or no connectable, yields no commands for that side.
		if (connectable instanceof OMAbstractControlledConveyorNode) return commandsForControlledNode((OMAbstractControlledConveyorNode) connectable);
		if (connectable instanceof OMConveyorSpur) return commandsForSpur(connectionSide, (OMConveyorSpur) connectable);
		return Collections.emptyList();
	}
	
	private Collection<? extends ICommand> commandsForSpur(SegmentedPointLists.ConnectionSide connection, OMConveyorSpur spur) {
		List<Pair<String, Object>> valuePairs = ConnectionEndCommands.endToSpurValues(copy, spur, connection);
		valuePairs.forEach(pair -> setProperty(copy, pair));
		// Each value pair becomes one command on the real conveyor; the copy has already received
		// the same values.
		return valuePairs.stream().map(pair -> ConnectionEndCommands.createCommand(pair, conveyor)).collect(Collectors.toList());
	}
	
	private Collection<? extends ICommand> commandsForControlledNode(OMAbstractControlledConveyorNode node) {
		List<ICommand> result = new ArrayList<>();
		List<Pair<String, Object>> valuePairs;
		IUnitValue newDiameterValue;
		// Gap between the conveyor's end and the node, which sets both the end position and the
		// node's diameter below.
		double offset = MaterialUtilities.getConnectionOffset((Conveyor) conveyor, (AbstractConveyorNode) node);
		valuePairs = ConnectionEndCommands.endToOffsetValues(node, offset, copy);
		valuePairs.stream().map(pair -> ConnectionEndCommands.createCommand(pair, conveyor)).forEach(command -> result.add(command));
		// The pairs are applied to the copy only after commands were built from them, so the other
		// side's computation starts from this end's new values.
		valuePairs.forEach(pair -> setProperty(copy, pair));

		// Update the node diameter and the other conveyors connected to the node
		if (node instanceof IConveyorNodeWithDiameter) {
			IConveyorNodeWithDiameter nodeWithDiameter = (IConveyorNodeWithDiameter) node;
			IUnitValue value = nodeWithDiameter.getDiameter();
			// The diameter is twice the offset, expressed in the node's current length unit; for
			// example, an offset of 15 pixels gives a 30-pixel diameter converted to that unit.
			newDiameterValue = ScaleUtilities.toUnits(offset * 2.0D, node, ((LengthUnits)value.getUnit()));
			// When the diameter is unchanged, no resize is made and the other conveyors are left
			// alone.
			if (!newDiameterValue.equals(value)) {
				result.add(new PropertyChangeCommand(new StructuredSelection(node), "Diameter", newDiameterValue));
				// After a resize, every other conveyor on the node gets its end moved to the same
				// offset; the conveyor being updated is skipped because its commands already
				// exist.
				forEachConveyorExcept(
					node, conveyor,
					c -> ConnectionEndCommands.endToOffsetValues(node, offset, (Conveyor) c).stream()
						.map(pair -> ConnectionEndCommands.createCommand(pair, c))
						.forEach(command -> result.add(command))
				);
			}
		}

		// Update the other conveyors connected to the transfer table
		if (node instanceof TransferTable) {
			// Unlike the diameter case, each other conveyor on a transfer table is moved by its
			// own offset, from offsetPairs, and this runs whether or not anything else changed.
			forEachConveyorExcept(
				node, conveyor,
				c -> offsetPairs(c, node).stream()
					.map(pair -> ConnectionEndCommands.createCommand(pair, c))
					.forEach(command -> result.add(command))
			);
		}
		return result;
	}

	private static void forEachConveyorExcept(OMAbstractControlledConveyorNode node, OMConveyor exception, Consumer<OMConveyor> consumer) {
		// Compares by identity, so only the very conveyor passed as exception is excluded.
		node.getConnections().stream()
			.filter(c -> c != exception)
			.forEach(consumer);
	}

	private static List<Pair<String, Object>> offsetPairs(OMConveyor conveyor, OMAbstractConveyorNode node) {
		// Computes the offset for this particular conveyor and node pair, then turns it into
		// end-value pairs for that conveyor.
		double offset = MaterialUtilities.getConnectionOffset((Conveyor) conveyor, (AbstractConveyorNode) node);
		return ConnectionEndCommands.endToOffsetValues(node, offset, conveyor);
	}

	private static void setProperty(Conveyor copy, Pair<String, Object> valuePair) {
		// The pair holds the property name first and the new value second.
		copy.setPropertyValue(valuePair.getValue0(), valuePair.getValue1());
	}

	@Override
	public String getCommandName() {
		return "";
	}

	@Override
	public Set<OMModel> getModels() {
		return ModelUtilities.getAMEModels(conveyor);
	}
	
}
