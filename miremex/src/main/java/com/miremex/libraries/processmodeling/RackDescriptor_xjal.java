package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.Position;
import com.miremex.engine.markup.PalletRack;
import com.miremex.engine.markup.PalletRackAccess;
import com.miremex.engine.markup.PalletRackApproachDirection;
import com.miremex.engine.markup.PalletRackLocation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The storage of one {@link PalletRack}: which agent stands in which deep slot of each cell
 * (row, position, level) and how many slots of a cell are reserved. {@link PMLSettings} connects
 * it to the rack, which then forwards its storage calls here; the geometry stays the rack's.
 */
public class RackDescriptor_xjal implements PalletRackAccess<Agent>, Serializable {

	private static final long serialVersionUID = 1L;

	public final PalletRack palletRack;

	/** cells[row][position][level][deep]; deep 0 is next to the left aisle. */
	private final Agent[][][][] cells;
	private final int[][][] reservedSlots;
	private final Map<Agent, int[]> slots = new LinkedHashMap<>();
	private int reservedCount;

	public RackDescriptor_xjal(PalletRack palletRack) {
		this.palletRack = palletRack;
		cells = new Agent[palletRack.numberOfRows()][palletRack.numberOfPositions()][palletRack.numberOfLevels()][palletRack.numberOfDeepPositions()];
		reservedSlots = new int[palletRack.numberOfRows()][palletRack.numberOfPositions()][palletRack.numberOfLevels()];
	}

	private int deep() {
		return cells[0][0][0].length;
	}

	@Override
	public int capacity() {
		return cells.length * cells[0].length * cells[0][0].length * deep();
	}

	@Override
	public int size() {
		return slots.size();
	}

	@Override
	public boolean hasSpace() {
		return size() + reservedCount < capacity();
	}

	@Override
	public int reserved() {
		return reservedCount;
	}

	@Override
	public boolean contains(Agent agent) {
		return slots.containsKey(agent);
	}

	@Override
	public Agent get(int row, int position, int level, int deep) {
		return cells[row][position][level][deep];
	}

	@Override
	public Agent getByIndex(int index) {
		return new ArrayList<>(slots.keySet()).get(index);
	}

	@Override
	public Agent randomAgent() {
		return slots.isEmpty() ? null : getByIndex(palletRack.getPresentable().uniform_discr(0, slots.size() - 1));
	}

	@Override
	public PalletRackLocation getCellOf(Agent agent) {
		int[] s = slots.get(agent);
		return s == null ? null : new PalletRackLocation(s[0], s[1], s[2]);
	}

	/** A rack with two aisles is reached from both; a single-aisle rack from its aisle. */
	@Override
	public PalletRackApproachDirection getApproachDirection(Agent agent, int deep) {
		switch (palletRack.getType()) {
		case PALLET_RACK_TWO_AISLES:
			return PalletRackApproachDirection.APPROACH_FROM_BOTH_AISLES;
		case PALLET_RACK_SINGLE_AISLE_RIGHT:
			return PalletRackApproachDirection.APPROACH_FROM_RIGHT_AISLE;
		default:
			return PalletRackApproachDirection.APPROACH_FROM_LEFT_AISLE;
		}
	}

	@Override
	public boolean isFree(int row, int position, int level) {
		return nFree(row, position, level) > 0;
	}

	@Override
	public int nFree(int row, int position, int level) {
		int free = -reservedSlots[row][position][level];
		for (Agent a : cells[row][position][level])
			if (a == null)
				free++;
		return free;
	}

	/** The first cell with a free slot, from the front positions when closeToFront, else from the back. */
	@Override
	public PalletRackLocation getFreeCell(boolean closeToFront) {
		int n = cells[0].length;
		for (int i = 0; i < n; i++) {
			int position = closeToFront ? i : n - 1 - i;
			for (int level = 0; level < cells[0][0].length; level++)
				for (int row = 0; row < cells.length; row++)
					if (isFree(row, position, level))
						return new PalletRackLocation(row, position, level);
		}
		return null;
	}

	@Override
	public Position getPositionAtCell(int row, int level, int position, int rotation, double excessPosition, double excessHeight, boolean leftAisle, Position out) {
		return palletRack.getPositionAtCell(row, level, position, rotation, excessPosition, excessHeight, leftAisle, out);
	}

	@Override
	public Position getPositionAtCellEntry(int row, int level, int rotation, boolean leftAisle, Position out) {
		return palletRack.getPositionAtCellEntry(row, level, rotation, leftAisle, out);
	}

	@Override
	public Position getPositionInAisle(int level, int aisle, boolean leftAisle, Position out) {
		return palletRack.getPositionInAisle(level, aisle, leftAisle, out);
	}

	/** Puts the agent into the free slot of the cell nearest the aisle it comes from, taking up a reservation of the cell if there is one. */
	@Override
	public void put(int row, int position, int level, boolean leftAisle, Agent agent) {
		Agent[] cell = cells[row][position][level];
		for (int i = 0; i < cell.length; i++) {
			int d = leftAisle ? i : cell.length - 1 - i;
			if (cell[d] == null) {
				if (reservedSlots[row][position][level] > 0) {
					reservedSlots[row][position][level]--;
					reservedCount--;
				}
				cell[d] = agent;
				slots.put(agent, new int[] { row, position, level, d });
				return;
			}
		}
		throw palletRack.error(Messages.format(Messages.ay, palletRack.getName()));
	}

	/** Takes out the agent of the cell nearest the aisle, or null when the cell is empty. */
	@Override
	public Agent removeFromCell(int row, int position, int level, boolean leftAisle) {
		Agent[] cell = cells[row][position][level];
		for (int i = 0; i < cell.length; i++) {
			int d = leftAisle ? i : cell.length - 1 - i;
			if (cell[d] != null)
				return remove(cell[d]);
		}
		return null;
	}

	@Override
	public Agent removeFromCell(PalletRackLocation location, boolean leftAisle) {
		return removeFromCell(location.row, location.position, location.level, leftAisle);
	}

	@Override
	public Agent remove(Agent agent) {
		int[] s = slots.remove(agent);
		if (s == null)
			return null;
		cells[s[0]][s[1]][s[2]][s[3]] = null;
		return agent;
	}

	@Override
	public void reserve(int row, int position, int level, boolean leftAisle) {
		reservedSlots[row][position][level]++;
		reservedCount++;
	}

	@Override
	public void release(int row, int position, int level, boolean leftAisle) {
		if (reservedSlots[row][position][level] > 0) {
			reservedSlots[row][position][level]--;
			reservedCount--;
		}
	}

	@Override
	public int nReserved(int row, int position, int level) {
		return reservedSlots[row][position][level];
	}

	/** The storage keeps no statistics. */
	@Override
	public void resetStats() {
	}
}
