package com.miremex.objectmodel.elements.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.geometry3d.GPointList3D;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyorNetwork;
import com.miremex.objectmodel.elements.graphical.markup.material.OMTransferTable;
import com.miremex.objectmodel.elements.graphical.markup.material.TransferTable;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.support.ConveyorEnd;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Conveyors at a transfer table at (100, 100): one comes in from the west, 1 m wide (10 px at 10
 * px a metre); others leave it to the south or the east.
 */
class MaterialUtilitiesTest {

	private final OMConveyorNetwork network = OM8.newAME(OMConveyorNetwork.class);
	private final TransferTable table = (TransferTable) OM8.newAME(OMTransferTable.class, network);

	private Conveyor conveyor(double x, double y, double dx, double dy, double width) {
		Conveyor conveyor = (Conveyor) OM8.newAME(OMConveyor.class, network);
		conveyor.setX(x);
		conveyor.setY(y);
		conveyor.setPointList(new GPointList3D(new double[] {
				0, 0, 0, 0, 0, 0, 0, 0, 0,
				dx, dy, 0, dx, dy, 0, dx, dy, 0
		}));
		conveyor.setWidth(new UnitValue<>(width, LengthUnits.METER));
		network.addModelElement(conveyor);
		return conveyor;
	}

	@Test
	void aConveyorMeetsATransferTableAtHalfTheWidthOfTheConveyorsAcrossIt() {
		table.setX(100);
		table.setY(100);
		network.addModelElement(table);
		Conveyor west = conveyor(0, 100, 100, 0, 1);
		west.setTarget(table);
		Conveyor south = conveyor(100, 100, 0, 100, 2);
		south.setSource(table);

		// the ends go round the table counter-clockwise from the east: west (180), south (270)
		List<ConveyorEnd> ends = MaterialUtilities.createConveyorEnds(table, null);
		assertEquals(List.of(west, south), ends.stream().map(ConveyorEnd::getElement).toList());
		assertEquals(180, ends.get(0).getAngle(), 1e-9);

		// the south conveyor runs across the west one: the west one stops at its half width
		assertEquals(10, MaterialUtilities.getConnectionOffset(west, table), 1e-9);
		assertEquals(5, MaterialUtilities.getConnectionOffset(south, table), 1e-9);

		// one not connected yet is taken at its end nearer to the table: from the east, 3 m wide,
		// it stops at the south one's half width as well
		Conveyor east = conveyor(200, 100, -100, 0, 3);
		assertEquals(10, MaterialUtilities.getConnectionOffset(east, table), 1e-9);
	}
}
