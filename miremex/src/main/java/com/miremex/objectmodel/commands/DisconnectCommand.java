/*
 * Detaches an embedded object from the connectors of its parent class as one undoable compound.
 * createMergeCommand scans each connector and handles each end attached to this object in one of
 * two ways. It schedules the connector for deletion if it is a self loop, or if its other end is
 * unattached and the hanging-connector preference is on; otherwise it resets that end to null.
 * When the combine preference is on, it also picks the connectors attached to the lowest-ranked in
 * and out ports and, if both exist, builds a merge of them. execute adds that merge last and runs
 * the compound, which redo and undo replay. getAbsolutePointList reruns the scan into a scratch
 * compound to preview the merged path.
 */
package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.connections.EmbeddedConnectableReference;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.connections.OMConnector;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.CommandGeometry;

import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.StructuredSelection;

public class DisconnectCommand implements ICommand, IHasExtraCommand {

	protected OMEmbeddedObject element;

	private final OMAbstractModelElement parent;

	/**
	 * Not final because getAbsolutePointList swaps in a scratch compound for the length of its
	 * scan and then puts this one back.
	 */
	private CompoundCommand compoundCommand = new CompoundCommand();

	public DisconnectCommand(OMEmbeddedObject embeddedObject) {
		element = embeddedObject;
		parent = embeddedObject.getParent();
	}

	@Override
	public void redo() {
		compoundCommand.redo();
	}

	@Override
	public void undo() {
		compoundCommand.undo();
	}

	@Override
	public String getCommandName() {
		return "";
	}

	@Override
	public void execute() {

		// The merge is queued after the delete and reset commands added during the scan, so it
		// runs once the connectors are detached.
		MergeConnectorsCommand mergeConnectorsCommand = createMergeCommand();
		if (mergeConnectorsCommand != null) {
			addExtraCommand(mergeConnectorsCommand);
		}

		compoundCommand.execute();
	}

	@SuppressWarnings("unchecked")
	private MergeConnectorsCommand createMergeCommand() {
		OMEmbeddedObject embeddedObject = element;
		// Both preferences are read again on every scan, including preview scans.
		boolean delete = MireMexPreferences.getPreferenceStore().getBoolean("MireMex.DeleteHangingConnector");
		boolean combine = MireMexPreferences.getPreferenceStore().getBoolean(
				"MireMex.ConnectionFlowChartsByMovingBlockCloseToAnotherBlock");
		OMConnector blockInSource = null;
		OMConnector blockOutTarget = null;
		// Smallest port rank seen so far; Integer.MAX_VALUE means none has been found yet.
		int minBlockInPort = Integer.MAX_VALUE;
		int minBlockOutPort = Integer.MAX_VALUE;
		boolean blockInAsSource = false;
		boolean blockOutAsTarget = false;
		for (OMConnector connector : (List<OMConnector>) (List) ((OMActiveObjectClass) embeddedObject.getParent())
				.getConnectors()) {
			// A connector whose first and last points coincide counts as a self connection and is
			// deleted instead of reset.
			boolean selfConnection = CommandGeometry.isZero(CommandGeometry.firstToLast(connector
					.getPointList()));
			if (connector.getSource() instanceof EmbeddedConnectableReference) {
				EmbeddedConnectableReference embeddedRef = (EmbeddedConnectableReference) connector.getSource();
				if (embeddedRef.isResolved() && embeddedRef.getEmbeddedObject() == embeddedObject) {
					// By operator precedence this is selfConnection || (delete && target == null):
					// a self connection is always deleted, a dangling one only when the preference
					// is on.
					if (selfConnection || delete && connector.getTarget() == null) {
						addExtraCommand(PropertyChangeCommandFactory.createDeleteCommand(connector));
					} else {
						resetSource(connector);

						if (combine) {
							// The port item the connector touches on this embedded object; its
							// name decides both whether it is an in or out port and its rank.
							OMAbstractModelElement blockIn = (OMAbstractModelElement) embeddedRef.getItem();
							int numIn = portIndex(blockIn.getName(), "in");
							int numOut = portIndex(blockIn.getName(), "out");

							// The flags record which end of the chosen connector touched the port:
							// blockInAsSource is true when the in port sat at the connector's
							// source, blockOutAsTarget when the out port sat at its target.
							if (0 <= numIn && numIn < minBlockInPort) {
								minBlockInPort = numIn;
								blockInSource = connector;
								blockInAsSource = true;
							}
							if (0 <= numOut && numOut < minBlockOutPort) {
								blockOutTarget = connector;
								minBlockOutPort = numOut;
								blockOutAsTarget = false;
							}
						}
					}
				}
			}
			if (connector.getTarget() instanceof EmbeddedConnectableReference) {
				EmbeddedConnectableReference embeddedRef = (EmbeddedConnectableReference) connector.getTarget();
				if (embeddedRef.isResolved() && embeddedRef.getEmbeddedObject() == embeddedObject) {
					if (selfConnection || delete && connector.getSource() == null) {
						addExtraCommand(PropertyChangeCommandFactory.createDeleteCommand(connector));
					} else {
						resetTarget(connector);

						if (combine) {
							OMAbstractModelElement blockIn = (OMAbstractModelElement) embeddedRef.getItem();
							int numIn = portIndex(blockIn.getName(), "in");
							int numOut = portIndex(blockIn.getName(), "out");

							if (0 <= numIn && numIn < minBlockInPort) {
								minBlockInPort = numIn;
								blockInSource = connector;
								blockInAsSource = false;
							}
							if (0 <= numOut && numOut < minBlockOutPort) {
								blockOutTarget = connector;
								minBlockOutPort = numOut;
								blockOutAsTarget = true;
							}
						}
					}
				}
			}
		}

		// A merge is built only when both an in port connector and an out port connector were
		// found.
		if (blockInSource != null && blockOutTarget != null) {
			return new MergeConnectorsCommand(blockInSource, blockOutTarget, blockInAsSource, blockOutAsTarget);
		}
		return null;
	}

	/**
	 * Ranks a port name by its prefix. The bare prefix ranks 0 and a numeric suffix ranks as its
	 * number. Any other suffix ranks 100 plus the code of its first character. A name without the
	 * prefix gives -1, and callers skip negative ranks. Examples with prefix in: in gives 0, in3
	 * gives 3, inA gives 165, queue gives -1.
	 */
	private static int portIndex(String name, String prefix) {
		if (name.equals(prefix)) {
			return 0;
		}
		if (name.startsWith(prefix)) {
			String index = name.substring(prefix.length(), name.length());
			try {
				return Integer.parseInt(index);
			} catch (NumberFormatException e) {
				return 100 + index.charAt(0);
			}
		}
		return -1;
	}

	private void resetTarget(IConnection connection) {
		// The reset is a generic property change that sets the connection's end to null; it is
		// undone along with the rest of the compound.
		addExtraCommand(new PropertyChangeCommand(new StructuredSelection(connection), "Connection Target", null));
	}

	private void resetSource(IConnection connection) {
		addExtraCommand(new PropertyChangeCommand(new StructuredSelection(connection), "Connection Source", null));
	}

	@Override
	public void addExtraCommand(ICommand command) {
		compoundCommand.addExtraCommand(command);
	}

	@Override
	public final Set<OMModel> getModels() {
		return ModelUtilities.getAMEModels(parent);
	}

	/**
	 * The scan runs against a fresh compound so that the commands it queues are thrown away, and
	 * the finally block restores the real compound even if the scan throws. An empty point list is
	 * returned when no merge would be made.
	 */
	public GPointList getAbsolutePointList() {
		CompoundCommand savedCommand = compoundCommand;
		compoundCommand = new CompoundCommand();
		MergeConnectorsCommand mergeConnectorsCommand;
		try {
			mergeConnectorsCommand = createMergeCommand();
		} finally {
			compoundCommand = savedCommand;
		}
		if (mergeConnectorsCommand != null) {
			return mergeConnectorsCommand.getAbsolutePointList();
		}
		return new GPointList();
	}

}
