/*
 * Extends an overhead crane's runway when its last bridge's parking position lies beyond the
 * runway length. It replaces the parent's checks entirely, so the geometry reset and trolley
 * clamping in the parent do not run for this command.
 */
package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.graphical.markup.material.OMOverheadCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.OMOverheadCraneBridge;
import com.miremex.objectmodel.elements.util.ScaleUtilities;

import org.eclipse.jface.viewers.StructuredSelection;

/**
 * 
 * This command checks overhead crane runway length and changes it if it conflicts with 
 * the last bridge's parking position
 *
 */
public class UpdateOverheadCraneWidthCommand extends UpdateOverheadCraneCommand {
	public UpdateOverheadCraneWidthCommand(OMOverheadCrane crane) {
		super(crane);
	}

	@Override
	protected void createUpdateCommands() {
		
		int numberOfBridges = crane.getNumberOfBridges();
		// With no bridges there is no last parking position, so no command is created.
		if(numberOfBridges == 0) {
			return;
		}
		
		double pxWidth = ScaleUtilities.toPixels(crane, crane.getRunwayLength());
		
		// The last bridge in the list is taken as the one with the largest parking position.
		OMOverheadCraneBridge bridge = crane.getBridges().get(numberOfBridges - 1);
		double pxMaxPosition = ScaleUtilities.toPixels(crane, bridge.getParkingPosition());
		
		// For example, a runway of 100 pixels with the last bridge parked at 120 pixels sets
		// Length to 120 pixels, converted to the runway length's unit.
		if(pxMaxPosition > pxWidth) {
			IUnitValue width = ScaleUtilities.toUnits(pxMaxPosition, crane, crane.getRunwayLength());
			commands.add(new PropertyChangeCommand(new StructuredSelection(crane), "Length", width));
		}
	}
}
