/*
 * Presents several pallet racks as one storage whose rows run on from rack to rack. Each call that
 * takes a row uses getPalletRack and localRow to split it into a rack and the row inside that
 * rack. getCellOf and getFreeCell return a rack row, so firstRow is added to turn it back into a
 * system row. Totals are sums over the racks, and lookups by agent search the racks in array
 * order. As an example, with racks of 3 and 4 rows, system row 5 is row 2 of the second rack.
 */
package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.Position;
import com.miremex.engine.markup.PalletRack;
import com.miremex.engine.markup.PalletRackAccess;
import com.miremex.engine.markup.PalletRackApproachDirection;
import com.miremex.engine.markup.PalletRackLocation;

/**
 * Several pallet racks used as one storage: the rows of the racks are numbered one after the
 * other in the order of {@link #palletRacks}, and each call goes to the rack of the row
 * ({@link #getPalletRack(int)}) with the row of that rack.
 */
public class RackSystem extends DEBlock implements PalletRackAccess<Agent> {

	private static final long serialVersionUID = 1L;

	public PalletRack[] palletRacks = new PalletRack[0];

	public RackSystem() {
	}

	public RackSystem(Engine engine, Agent owner, AgentList<? extends RackSystem> ownerPopulation) {
		super(engine, owner, ownerPopulation);
	}

	/** The rack holding the row of the system. */
	public PalletRack getPalletRack(int row) {
		// The row is lowered by each rack's row count until it falls inside a rack. For row 5 with
		// racks of 3 and 4 rows, 5 is not below 3, so it becomes 2, which lies in the second rack.
		// A row at or past the total returns null, so the forwarding methods need a row in range.
		for (PalletRack rack : palletRacks) {
			if (row < rack.numberOfRows())
				return rack;
			row -= rack.numberOfRows();
		}
		return null;
	}

	/** The row of the system in the row of its rack. */
	private int localRow(int row) {
		// Takes the same walk as getPalletRack so that the rack and its local row stay in step.
		// Row 5 in the example becomes 2.
		for (PalletRack rack : palletRacks) {
			if (row < rack.numberOfRows())
				return row;
			row -= rack.numberOfRows();
		}
		return row;
	}

	/** The first row of the system that lies in the rack. */
	private int firstRow(PalletRack of) {
		// Sums the rows of the racks before it, matching racks by identity. It returns -1 when the
		// rack is not in palletRacks.
		int row = 0;
		for (PalletRack rack : palletRacks) {
			if (rack == of)
				return row;
			row += rack.numberOfRows();
		}
		return -1;
	}

	/**
	 * Gives the first rack in array order that contains the agent.
	 */
	private PalletRack rackOf(Agent agent) {
		for (PalletRack rack : palletRacks)
			if (rack.contains(agent))
				return rack;
		return null;
	}

	@Override
	public int capacity() {
		int n = 0;
		for (PalletRack rack : palletRacks)
			n += rack.capacity();
		return n;
	}

	@Override
	public int size() {
		int n = 0;
		for (PalletRack rack : palletRacks)
			n += rack.size();
		return n;
	}

	/**
	 * Asks each rack rather than comparing sums, so a reservation in one rack never takes space in
	 * another.
	 */
	@Override
	public boolean hasSpace() {
		for (PalletRack rack : palletRacks)
			if (rack.hasSpace())
				return true;
		return false;
	}

	@Override
	public int reserved() {
		int n = 0;
		for (PalletRack rack : palletRacks)
			n += rack.reserved();
		return n;
	}

	@Override
	public boolean contains(Agent agent) {
		return rackOf(agent) != null;
	}

	@Override
	public Agent get(int row, int position, int level, int deep) {
		return getPalletRack(row).get(localRow(row), position, level, deep);
	}

	@Override
	public Agent getByIndex(int index) {
		// Counts agents rack by rack in array order. With sizes 2 and 5, index 3 becomes index 1
		// of the second rack. An index at or past the total returns null.
		for (PalletRack rack : palletRacks) {
			if (index < rack.size())
				return rack.getByIndex(index);
			index -= rack.size();
		}
		return null;
	}

	@Override
	public Agent randomAgent() {
		int n = size();
		// Draws over the agents of all racks together, so each stored agent is equally likely to
		// be picked.
		return n == 0 ? null : getByIndex(uniform_discr(0, n - 1));
	}

	@Override
	public PalletRackLocation getCellOf(Agent agent) {
		PalletRack rack = rackOf(agent);
		if (rack == null)
			return null;
		PalletRackLocation location = rack.getCellOf(agent);
		// The rack's location holds its local row, and it is shifted in place into a system row.
		location.row += firstRow(rack);
		return location;
	}

	@Override
	public PalletRackApproachDirection getApproachDirection(Agent agent, int row) {
		return getPalletRack(row).getApproachDirection(agent, localRow(row));
	}

	@Override
	public boolean isFree(int row, int position, int level) {
		return getPalletRack(row).isFree(localRow(row), position, level);
	}

	@Override
	public int nFree(int row, int position, int level) {
		return getPalletRack(row).nFree(localRow(row), position, level);
	}

	@Override
	public PalletRackLocation getFreeCell(boolean closeToFront) {
		// Racks are tried in array order, so a free cell in an earlier rack wins over any cell in
		// a later rack.
		for (PalletRack rack : palletRacks) {
			PalletRackLocation location = rack.getFreeCell(closeToFront);
			if (location != null) {
				location.row += firstRow(rack);
				return location;
			}
		}
		return null;
	}

	@Override
	public Position getPositionAtCell(int row, int level, int position, int rotation, double excessPosition, double excessHeight, boolean leftAisle, Position out) {
		return getPalletRack(row).getPositionAtCell(localRow(row), level, position, rotation, excessPosition, excessHeight, leftAisle, out);
	}

	@Override
	public Position getPositionAtCellEntry(int row, int level, int rotation, boolean leftAisle, Position out) {
		return getPalletRack(row).getPositionAtCellEntry(localRow(row), level, rotation, leftAisle, out);
	}

	@Override
	public Position getPositionInAisle(int row, int position, boolean leftAisle, Position out) {
		return getPalletRack(row).getPositionInAisle(localRow(row), position, leftAisle, out);
	}

	@Override
	public void put(int row, int position, int level, boolean leftAisle, Agent agent) {
		getPalletRack(row).put(localRow(row), position, level, leftAisle, agent);
	}

	@Override
	public Agent removeFromCell(int row, int position, int level, boolean leftAisle) {
		return getPalletRack(row).removeFromCell(localRow(row), position, level, leftAisle);
	}

	@Override
	public Agent removeFromCell(PalletRackLocation location, boolean leftAisle) {
		// The location carries a system row, which the int overload splits.
		return removeFromCell(location.row, location.position, location.level, leftAisle);
	}

	@Override
	public Agent remove(Agent agent) {
		// Found by agent, not by row, so no row arithmetic is needed.
		PalletRack rack = rackOf(agent);
		return rack == null ? null : rack.remove(agent);
	}

	@Override
	public void reserve(int row, int position, int level, boolean leftAisle) {
		getPalletRack(row).reserve(localRow(row), position, level, leftAisle);
	}

	@Override
	public void release(int row, int position, int level, boolean leftAisle) {
		getPalletRack(row).release(localRow(row), position, level, leftAisle);
	}

	@Override
	public int nReserved(int row, int position, int level) {
		return getPalletRack(row).nReserved(localRow(row), position, level);
	}

	@Override
	public void resetStats() {
		for (PalletRack rack : palletRacks)
			rack.resetStats();
	}
}
