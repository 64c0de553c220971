package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.graphical.markup.material.OMOverheadCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.OMOverheadCraneBridge;
import com.miremex.objectmodel.elements.util.MaterialUtilities;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.ScaleUtilities;
import com.miremex.ui.CommandGeometry;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.StructuredSelection;

/**
 * Corrects an overhead crane's runway length, bridge parking positions and trolley locations.
 */
public class UpdateOverheadCraneCommand implements ICommand {

	protected OMOverheadCrane crane;

	protected List<ICommand> commands = new ArrayList<>();
	
	public UpdateOverheadCraneCommand(OMOverheadCrane crane) {
		this.crane = crane;
	}

	@Override
	public void redo() {
		commands.forEach(ICommand::redo);
	}

	@Override
	public void undo() {
		commands.forEach(ICommand::undo);
	}

	@Override
	public void execute() {
		createUpdateCommands();
		commands.forEach(ICommand::execute);
	}

	/**
	 * May be overridden in child classes to create other update commands.
	 */
	protected void createUpdateCommands() {
		
		// If the crane geometry is invalid, fix the runway length and reset the bridge parking positions
		if (!MaterialUtilities.isValidOverheadCrane(crane, crane)) {
			
			// 1. Check that runway length is not less than the minimum crane width
			double pxRunwayLength = ScaleUtilities.toPixels(crane, crane.getRunwayLength());
			// Both lengths are compared in pixels, so differing units cannot skew the comparison.
			double pxMinRunwayLength = MaterialUtilities.getMinOverheadCraneWidth(crane, crane);
			if(pxRunwayLength < pxMinRunwayLength) {
				// The minimum is converted back to the unit of the current runway length.
				IUnitValue minRunwayLength = ScaleUtilities.toUnits(pxMinRunwayLength, crane, crane.getRunwayLength());
				// Extend the length to the minimum
				commands.add(new PropertyChangeCommand(new StructuredSelection(crane), "Length", minRunwayLength));
			}
			
			// 2. Place the bridges one after another, separated by the safety gap
			List<OMOverheadCraneBridge> bridges = crane.getBridges();
			int numberOfBridges = bridges.size();
			double pxMinGap = ScaleUtilities.toPixels(crane, crane.getBridgeSafetyGap());
			double pxParkingPositionStep = ScaleUtilities.toPixels(crane, crane.getBridgeWidth()) + pxMinGap;
			for(int i = 0; i < numberOfBridges; i++) {
				// Bridge i parks at i times (bridge width + safety gap). For example, 50 px
				// bridges with a 10 px gap park at 0, 60 and 120.
				double position = i * pxParkingPositionStep;
				OMOverheadCraneBridge bridge = bridges.get(i);
				IUnitValue value = ScaleUtilities.toUnits(position, crane, bridge.getParkingPosition());
				commands.add(new PropertyChangeCommand(new StructuredSelection(bridge), "BRIDGE_PARKING_POSITION", value));
			}
		}
		
		// Check that trolley location is between 0 and overhead crane width
		double pxCraneWidth = ScaleUtilities.toPixels(crane, crane.getCraneWidth());
		for(OMOverheadCraneBridge bridge : crane.getBridges()) {
			double pxTrolleyLocation = ScaleUtilities.toPixels(crane, bridge.getTrolleyLocation());
			double newPxLocation = CommandGeometry.clamp(pxTrolleyLocation, 0.0, pxCraneWidth);
			// A command is added only when clamping changed the location.
			if(pxTrolleyLocation != newPxLocation) {
				IUnitValue value = ScaleUtilities.toUnits(newPxLocation, crane, bridge.getTrolleyLocation());
				commands.add(new PropertyChangeCommand(new StructuredSelection(bridge), "TROLLEY_LOCATION", value));
			}
		}
	}

	@Override
	public String getCommandName() {
		return "";
	}

	@Override
	public Set<OMModel> getModels() {
		return ModelUtilities.getAMEModels(crane);
	}
}
