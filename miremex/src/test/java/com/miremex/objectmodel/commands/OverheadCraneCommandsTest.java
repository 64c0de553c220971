/*
 * Checks the two crane update commands on cranes built in metres. UpdateOverheadCraneCommand
 * lengthens a runway too short for its bridges, parks them in a row and pulls a trolley back onto
 * the crane, and its undo restores all of it. UpdateOverheadCraneWidthCommand lengthens the runway
 * to a bridge parked past its end.
 */
package com.miremex.objectmodel.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.graphical.markup.material.OMOverheadCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.OMOverheadCraneBridge;
import com.miremex.objectmodel.elements.units.LengthUnits;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * An overhead crane with three bridges 2 m wide and a 1 m safety gap: together they need a 6 m
 * runway; its trolleys run across a 20 m crane.
 */
class OverheadCraneCommandsTest {

	/**
	 * Converts through the value's own unit, so the assertions hold whatever length unit the
	 * commands store their results in.
	 */
	private static double metres(IUnitValue<Double, LengthUnits> value) {
		return value.getUnit().convertTo(value.getValue(), LengthUnits.METER);
	}

	/**
	 * Adds one bridge per parking position in the order given, and the tests read the bridges back
	 * by that order.
	 */
	private static OMOverheadCrane crane(double runway, double... parkingPositions) {
		OMOverheadCrane crane = OM8.newAME(OMOverheadCrane.class);
		crane.setRunwayLength(new UnitValue<>(runway, LengthUnits.METER));
		for (double position : parkingPositions) {
			OMOverheadCraneBridge bridge = OM8.newAME(OMOverheadCraneBridge.class, crane);
			bridge.setParkingPosition(new UnitValue<>(position, LengthUnits.METER));
			crane.addModelElement(bridge);
		}
		return crane;
	}

	@Test
	void aCraneTooShortForItsBridgesIsLengthenedAndItsBridgesParkedInARow() {
		// Bridges parked at 4, 0 and 1 m on a 5 m runway, one short of the 6 m the three need.
		OMOverheadCrane crane = crane(5, 4, 0, 1);
		List<OMOverheadCraneBridge> bridges = crane.getBridges();
		bridges.get(0).setTrolleyLocation(new UnitValue<>(25.0, LengthUnits.METER));

		ICommand command = new UpdateOverheadCraneCommand(crane);
		command.execute();
		assertEquals(6, metres(crane.getRunwayLength()), 1e-9);
		assertEquals(0, metres(bridges.get(0).getParkingPosition()), 1e-9);
		// The bridges are parked 3 m apart, a bridge's 2 m plus the 1 m gap, starting at 0.
		assertEquals(3, metres(bridges.get(1).getParkingPosition()), 1e-9);
		assertEquals(6, metres(bridges.get(2).getParkingPosition()), 1e-9);
		// the trolley is brought back onto the crane
		assertEquals(20, metres(bridges.get(0).getTrolleyLocation()), 1e-9);

		// Undo gives back the runway, parking and trolley values set before execute, and redo
		// applies the change again.
		command.undo();
		assertEquals(5, metres(crane.getRunwayLength()), 1e-9);
		assertEquals(4, metres(bridges.get(0).getParkingPosition()), 1e-9);
		assertEquals(25, metres(bridges.get(0).getTrolleyLocation()), 1e-9);
		command.redo();
		assertEquals(6, metres(crane.getRunwayLength()), 1e-9);
	}

	@Test
	void aValidCraneKeepsItsBridgesAndTheWidthCheckFollowsOnlyTheLastBridge() {
		OMOverheadCrane crane = crane(10, 0, 3, 8);
		new UpdateOverheadCraneCommand(crane).execute();
		assertEquals(10, metres(crane.getRunwayLength()), 1e-9);
		assertEquals(8, metres(crane.getBridges().get(2).getParkingPosition()), 1e-9);

		// The last bridge is moved to 12 m, past the 10 m runway, which is what the width command
		// reacts to.
		crane.getBridges().get(2).setParkingPosition(new UnitValue<>(12.0, LengthUnits.METER));
		UpdateOverheadCraneWidthCommand widthCommand = new UpdateOverheadCraneWidthCommand(crane);
		widthCommand.execute();
		assertEquals(12, metres(crane.getRunwayLength()), 1e-9);
	}
}
