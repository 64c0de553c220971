/*
 * Keeps the agent's row and column in a grid and sends every placement, move, swap and lookup
 * through the environment's discrete grid. A missing grid makes grid() throw the no-space error.
 * setCell only asks the grid to put the agent and does not change r and c itself; only setRC_xjal
 * writes them. Steps to the next cell come from each direction's angle, via dr and dc.
 */
package com.miremex.engine;

import java.util.ArrayList;
import java.util.List;

/**
 * An agent in a discrete space ({@link ExtAgentDiscrete}): the cell it stands in, its moves from
 * cell to cell and its neighbors, kept together with the grid of its environment. Loading the
 * class registers its factory.
 */
final class ProgressInputStream extends InteractiveExtension implements ExtAgentDiscrete {

	private static final long serialVersionUID = 7105718473629045134L;

	static {
		AgentExtensionFactory.register(ExtAgentDiscrete.class, new AgentExtensionFactory<ProgressInputStream>() {
			@Override
			public ProgressInputStream create(Agent agent) {
				return new ProgressInputStream(agent);
			}
		});
	}

	/**
	 * -1 marks an agent that is not on any cell; moves from that state start from row and column
	 * -1.
	 */
	private int r = -1;
	private int c = -1;

	ProgressInputStream(Agent agent) {
		super(agent);
	}

	@Override
	public SpaceType getSpaceType() {
		return SpaceType.SPACE_DISCRETE;
	}

	private ExtEnvironmentDiscrete grid() {
		Agent env = getEnvironment();
		ExtEnvironmentDiscrete grid = env != null ? env.tryExt(AgentConstants.EXT_ENVIRONMENT_DISCRETE) : null;
		if (grid == null) {
			throw agent.error(com.miremex.engine.internal.ErrorMessages.NO_SPACE);
		}
		return grid;
	}

	@Override
	public int getR() {
		return r;
	}

	@Override
	public int getC() {
		return c;
	}

	/**
	 * Records the cell and puts the agent in its middle; the grid calls this.
	 */
	@Override
	public void setRC_xjal(int r, int c) {
		this.r = r;
		this.c = c;
		// A negative row is recorded without looking up the grid, so the agent's x and y stay as
		// they were.
		if (r >= 0) {
			ExtEnvironmentDiscrete grid = grid();
			agent.setXY(grid.cToX_xjal(c), grid.rToY_xjal(r));
		}
	}

	@Override
	public void setCell(int r, int c) {
		grid().putAgent_xjal(agent, r, c);
	}

	@Override
	public void jumpToCell(int cellRow, int cellCol) {
		setCell(cellRow, cellCol);
	}

	private static int dr(CellDirection d) {
		// Rows grow downward here. Angle 0 gives dr -1 and dc 0, while angle π/4 gives
		// round(-0.707) = -1 and round(0.707) = 1, a diagonal step.
		return (int) Math.round(-Math.cos(d.getAngle()));
	}

	private static int dc(CellDirection d) {
		return (int) Math.round(Math.sin(d.getAngle()));
	}

	@Override
	public void moveToNextCell(CellDirection direction) {
		int nr = r + dr(direction), nc = c + dc(direction);
		// A target outside the space or already occupied leaves the agent where it is, with no
		// error and no result.
		if (grid().isCellInsideSpace(nr, nc) && grid().getAgentAtCell(nr, nc) == null) {
			setCell(nr, nc);
		}
	}

	@Override
	public boolean isNextCellInsideSpace(CellDirection direction) {
		return grid().isCellInsideSpace(r + dr(direction), c + dc(direction));
	}

	@Override
	public void swapWithCell(int cellRow, int cellCol) {
		grid().swapAgents_xjal(r, c, cellRow, cellCol);
	}

	@Override
	public void swapWithNextCell(CellDirection direction) {
		swapWithCell(r + dr(direction), c + dc(direction));
	}

	@Override
	public void swapWithAgent(Agent other) {
		ExtAgentDiscrete ext = other.tryExt(AgentConstants.EXT_AGENT_DISCRETE);
		// An agent without a discrete extension is ignored, so nothing is swapped.
		if (ext != null) {
			swapWithCell(ext.getR(), ext.getC());
		}
	}

	@Override
	public CellPosition randomEmptyCell() {
		return grid().randomEmptyCell();
	}

	@Override
	public boolean jumpToRandomEmptyCell() {
		CellPosition cell = randomEmptyCell();
		// A null cell means the grid has no empty cell; the agent stays put and false is returned.
		if (cell == null) {
			return false;
		}
		setCell(cell.r, cell.c);
		return true;
	}

	@Override
	public Agent getAgentAtCell(int row, int col) {
		return grid().getAgentAtCell(row, col);
	}

	@Override
	public Agent getAgentNextToMe(CellDirection direction) {
		int nr = r + dr(direction), nc = c + dc(direction);
		// Cells outside the space give null without asking the grid for an occupant.
		return grid().isCellInsideSpace(nr, nc) ? grid().getAgentAtCell(nr, nc) : null;
	}

	/**
	 * The agents in the cells around: all eight with the Moore neighborhood, the four sides with
	 * the Euclidean one.
	 */
	@Override
	public Agent[] getNeighbors() {
		List<Agent> result = new ArrayList<>();
		boolean moore = grid().getNeighborhoodType() == NeighborhoodType.NEIGHBORHOOD_MOORE;
		for (CellDirection d : CellDirection.values()) {
			if (moore || dr(d) == 0 || dc(d) == 0) {
				Agent a = getAgentNextToMe(d);
				if (a != null) {
					result.add(a);
				}
			}
		}
		return result.toArray(new Agent[0]);
	}

	@Override
	List<Agent> neighbors() {
		// The result is an unmodifiable copy of the neighbor array.
		return List.of(getNeighbors());
	}
}
