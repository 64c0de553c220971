/*
 * Keeps the agents of a space in the order they joined and runs repeated steps over them, builds
 * networks between them and places them by layout. The static block maps the interface types to
 * factories: one continuous factory is registered under five interfaces, and the discrete and GIS
 * factories under one each. applyNetwork removes every link between the agents inside and then
 * links them again from the stored network type and parameters, unless the network is user
 * defined. enableSteps creates a StepEvent that schedules itself again only while it is still the
 * one held in steps, so disableSteps or a later enableSteps ends the old cycle. WithLayout's
 * applyLayout works out coordinates and passes them to place, which Continuous and Discrete
 * implement for their own kind of space.
 */
package com.miremex.engine;

import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.presentation.ShapeGISMap;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * An agent that is a space for other agents ({@link ExtEnvironmentInteractive}, {@link ExtSpace}):
 * the agents inside, the network that connects them (random, all in range, ring lattice, small
 * world, scale free), the steps that the space makes, and the messages to its agents. Its nested
 * classes add the continuous, discrete and GIS space. Loading the class registers their factories.
 */
abstract class NetworkExtension extends AgentExtensionImpl implements ExtEnvironmentWithMetrics, ExtSpace {

	private static final long serialVersionUID = -6184727390517246021L;

	static {
		// The same factory object is registered under five interfaces; each create call returns a
		// new Continuous for the given agent.
		AgentExtensionFactory<Continuous> continuous = new AgentExtensionFactory<Continuous>() {
			@Override
			public Continuous create(Agent agent) {
				return new Continuous(agent);
			}
		};
		AgentExtensionFactory.register(ExtEnvironmentContinuous.class, continuous);
		AgentExtensionFactory.register(ExtEnvironmentInteractive.class, continuous);
		AgentExtensionFactory.register(ExtEnvironmentWithLayout.class, continuous);
		AgentExtensionFactory.register(ExtEnvironmentWithMetrics.class, continuous);
		AgentExtensionFactory.register(ExtSpace.class, continuous);
		AgentExtensionFactory.register(ExtEnvironmentDiscrete.class, new AgentExtensionFactory<Discrete>() {
			@Override
			public Discrete create(Agent agent) {
				return new Discrete(agent);
			}
		});
		AgentExtensionFactory.register(ExtEnvironmentGIS.class, new AgentExtensionFactory<GIS>() {
			@Override
			public GIS create(Agent agent) {
				return new GIS(agent);
			}
		});
	}

	/**
	 * The register methods check for the agent before adding it, so each agent is held at most
	 * once, in the order it came in.
	 */
	private final AgentArray agents = new AgentArray();
	private final Set<MovingAgent> movingAgents = new LinkedHashSet<>();
	private NetworkType networkType = NetworkType.NETWORK_USER_DEFINED;
	/**
	 * The network parameters are shared by all network types: connectionsPerAgent serves the
	 * random, ring lattice and small world types, and neighborLinkProbability only the small world
	 * type.
	 */
	private double connectionsPerAgent = 2;
	private double neighborLinkProbability = 0.95;
	private int scaleFreeM = 1;
	private double connectionRange = 50;
	/**
	 * A non-null value means steps are enabled; StepEvent compares itself with this field to
	 * decide whether to run again.
	 */
	private StepEvent steps;
	private ShapeGISMap gisMap;

	NetworkExtension(Agent agent) {
		super(agent);
	}

	@Override
	public int priority() {
		return P_ENV_WITH_SPECIFIC_SPACE;
	}

	// ---- the agents inside

	@Override
	public void register_xjal(AgentList<?> population) {
		// Each agent goes through the single-agent overload, so agents already inside are skipped.
		for (Agent a : population) {
			register_xjal(a);
		}
	}

	@Override
	public void register_xjal(Agent a) {
		// contains scans the whole list, so adding n agents one at a time takes O(n²) comparisons.
		if (!agents.contains(a)) {
			agents.add(a);
		}
	}

	@Override
	public void unregister_xjal(Agent a) {
		agents.remove(a);
	}

	@Override
	public void addAgent(Agent a) {
		register_xjal(a);
	}

	@Override
	public void removeAgent(Agent a) {
		unregister_xjal(a);
	}

	@Override
	public void addMovingAgent(MovingAgent a) {
		movingAgents.add(a);
	}

	@Override
	public boolean removeMovingAgent(MovingAgent a) {
		return movingAgents.remove(a);
	}

	@Override
	public SpaceAgentIterable agents() {
		return agents;
	}

	@Override
	public int size() {
		return agents.size();
	}

	/**
	 * Returns a copy, so a loop over it is not disturbed when agents join or leave while it runs.
	 */
	Agent[] inside() {
		return agents.toArray(new Agent[0]);
	}

	@Override
	public Agent randomAgentInside(Random rng) {
		return agents.isEmpty() ? null : agents.get(rng.nextInt(agents.size()));
	}

	@Override
	public Agent randomAgentExcept(Random rng, Agent except) {
		// Only the first occurrence of except is removed; when except is not inside, every agent
		// can be picked, and null comes back when no other agent remains.
		List<Agent> others = new ArrayList<>(agents);
		others.remove(except);
		return others.isEmpty() ? null : others.get(rng.nextInt(others.size()));
	}

	@Override
	public void deliverToAllAgentsInside(Object message) {
		// The snapshot means an agent that joins while a message is being handled does not receive
		// this message.
		for (Agent a : inside()) {
			a.notifyReceived(message, agent);
		}
	}

	@Override
	public void deliverToRandomAgentInside(Object message) {
		// Draws from the agent's default random generator; nothing is delivered when the space is
		// empty.
		Agent a = randomAgentInside(agent.getDefaultRandomGenerator());
		if (a != null) {
			a.notifyReceived(message, agent);
		}
	}

	@Override
	public void setupSpace(ShapeGISMap gisMap) {
		this.gisMap = gisMap;
	}

	@Override
	public ShapeGISMap getGISMap() {
		return gisMap;
	}

	// ---- steps

	@Override
	public void disableSteps() {
		// Clearing the field is what stops a StepEvent that is still scheduled from scheduling
		// itself again.
		if (steps != null) {
			steps.reset();
			steps = null;
		}
	}

	/**
	 * Every dt the space makes a step: its own hook, each agent's onBeforeStep, each agent's
	 * onStep, then its after-step hook.
	 */
	@Override
	public void enableSteps(double dt) {
		// Disabling first leaves only one current StepEvent; an older one that still fires finds
		// steps != this and stops.
		disableSteps();
		steps = new StepEvent(agent, dt);
	}

	@Override
	public boolean areStepsEnabled() {
		return steps != null;
	}

	/**
	 * Every agent's onBeforeStep runs before any onStep, and all of them use one snapshot, so an
	 * agent added during a step waits until the next step.
	 */
	private void step() {
		agent.onBeforeStepEnvironment();
		Agent[] inside = inside();
		for (Agent a : inside) {
			a.onBeforeStep();
		}
		for (Agent a : inside) {
			a.onStep();
		}
		agent.onAfterStepEnvironment();
	}

	// ---- networks

	@Override
	public void setNetworkUserDefined() {
		networkType = NetworkType.NETWORK_USER_DEFINED;
	}

	@Override
	public void setNetworkRandom(double averageConnectionsPerAgent) {
		networkType = NetworkType.NETWORK_RANDOM;
		connectionsPerAgent = averageConnectionsPerAgent;
	}

	@Override
	public void setNetworkRingLattice(int connectionsPerAgent) {
		networkType = NetworkType.NETWORK_RING_LATTICE;
		this.connectionsPerAgent = connectionsPerAgent;
	}

	@Override
	public void setNetworkSmallWorld(int connectionsPerAgent, double neighborLinkProbability) {
		networkType = NetworkType.NETWORK_SMALL_WORLD;
		this.connectionsPerAgent = connectionsPerAgent;
		this.neighborLinkProbability = neighborLinkProbability;
	}

	@Override
	public void setNetworkScaleFree(int m0) {
		networkType = NetworkType.NETWORK_SCALE_FREE;
		scaleFreeM = m0;
	}

	@Override
	public void setNetworkAllInRange(double maxDistance) {
		networkType = NetworkType.NETWORK_ALL_IN_RANGE;
		connectionRange = maxDistance;
	}

	@Override
	public void setNetworkType_xjal(NetworkType type) {
		networkType = type;
	}

	@Override
	public NetworkType getNetworkType() {
		return networkType;
	}

	@Override
	public double getNetworkConnectionsPerAgent() {
		return connectionsPerAgent;
	}

	@Override
	public double getNetworkNeighborLinkProbability() {
		return neighborLinkProbability;
	}

	@Override
	public int getNetworkScaleFreeM() {
		return scaleFreeM;
	}

	@Override
	public double getNetworkConnectionRange() {
		return connectionRange;
	}

	/**
	 * Replaces the connections of the agents inside with a network of the set type; a user
	 * defined network is left as it is.
	 */
	@Override
	public void applyNetwork(Random rng) {
		// Returns before anything is disconnected, so links the model made itself survive.
		if (networkType == NetworkType.NETWORK_USER_DEFINED) {
			return;
		}
		Agent[] a = inside();
		for (Agent x : a) {
			x.disconnectFromAll();
		}
		int n = a.length;
		// Rounds the average, so 2.6 gives k = 3; only the ring lattice and small world types use
		// k.
		int k = (int) Math.round(connectionsPerAgent);
		switch (networkType) {
			case NETWORK_RANDOM:
				// With p = c / (n - 1) an agent's expected number of links is c; for n = 11 and c
				// = 2, p = 0.2 over its 10 possible partners.
				double p = n > 1 ? connectionsPerAgent / (n - 1) : 0;
				for (int i = 0; i < n; i++) {
					for (int j = i + 1; j < n; j++) {
						if (rng.nextDouble() < p) {
							a[i].connectTo(a[j]);
						}
					}
				}
				break;
			case NETWORK_ALL_IN_RANGE:
				connectAllInRange_xjal();
				break;
			case NETWORK_RING_LATTICE:
			case NETWORK_SMALL_WORLD:
				for (int i = 0; i < n; i++) {
					// Each agent links to the next k / 2 agents, wrapping with the modulus;
					// integer division makes k = 5 act as 4. For n = 6 and k = 4, agent 0 links to
					// 1 and 2, and agent 5 to 0 and 1. d < n keeps small spaces from wrapping onto
					// the agent itself.
					for (int d = 1; d <= k / 2 && d < n; d++) {
						Agent other = a[(i + d) % n];
						// In a small world, a link goes to a random agent that it is not linked to yet
						// instead of the neighbor with the probability that it is not a neighbor link,
						// or where the neighbor is linked already, so that each agent adds its links.
						if (networkType == NetworkType.NETWORK_SMALL_WORLD && a[i].getConnectionsNumber() < n - 1
								&& (rng.nextDouble() >= neighborLinkProbability || a[i].isConnectedTo(other))) {
							// Replacement is tried only while a[i] has fewer than n - 1 links, so
							// an unlinked agent other than a[i] can still be drawn.
							do {
								other = a[rng.nextInt(n)];
							} while (other == a[i] || a[i].isConnectedTo(other));
						}
						if (other != a[i]) {
							a[i].connectTo(other);
						}
					}
				}
				break;
			case NETWORK_SCALE_FREE:
				// Each of the first m agents links to those before it; each agent after them links
				// to m distinct agents before it chosen with a probability in proportion to their
				// connections so far.
				int m = Math.max(1, scaleFreeM);
				// m is at least 1 whatever scaleFreeM holds. Every link appends both of its ends,
				// so an agent appears in ends once per link and a uniform draw from it favours
				// agents with more links.
				List<Agent> ends = new ArrayList<>();
				for (int i = 0; i < n; i++) {
					Set<Agent> others = new LinkedHashSet<>();
					// While i <= m this fills others with a[0] to a[i - 1] in order; after that
					// the set drops repeated draws until m distinct agents are found. For m = 2,
					// agent 2 links to 0 and 1, and agent 3 draws from ends = [1, 0, 2, 0, 2, 1].
					while (others.size() < Math.min(i, m)) {
						others.add(i <= m ? a[others.size()] : ends.get(rng.nextInt(ends.size())));
					}
					for (Agent other : others) {
						a[i].connectTo(other);
						ends.add(a[i]);
						ends.add(other);
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void connectAllInRange_xjal() {
		Agent[] a = inside();
		for (int i = 0; i < a.length; i++) {
			for (int j = i + 1; j < a.length; j++) {
				// The range is inclusive, and every pair is tested, O(n²) distance calls.
				if (a[i].distanceTo(a[j]) <= connectionRange) {
					a[i].connectTo(a[j]);
				}
			}
		}
	}

	@Override
	public String toStringNetwork_xjal() {
		return networkType.formatName();
	}

	@Override
	public String toStringSpace_xjal() {
		return getSpaceType().formatName();
	}

	/**
	 * The agents inside, in the order they came in.
	 */
	private static final class AgentArray extends ArrayList<Agent> implements SpaceAgentIterable {
		private static final long serialVersionUID = 2853197023540386215L;
	}

	/**
	 * One StepEvent is created for each enableSteps call; it runs a step, then schedules itself dt
	 * later.
	 */
	private class StepEvent extends DynamicEvent {

		private static final long serialVersionUID = 4451920386172654103L;

		private final double dt;

		StepEvent(Agent agent, double dt) {
			super(agent, dt);
			this.dt = dt;
		}

		@Override
		public void execute() {
			super.execute();
			step();
			// A step that disables or re-enables steps makes this event stop here as well.
			if (steps == this) {
				scheduleIn(dt);
				getAgent().addDestroyListener((AgentDestroyListener) this);
			}
		}

		@Override
		public boolean isLoggingToDB() {
			return false;
		}
	}

	/**
	 * The layouts that place the agents of a space of the given width and height.
	 */
	abstract static class WithLayout extends NetworkExtension implements ExtEnvironmentWithLayout {

		private static final long serialVersionUID = 8163922746351098154L;

		private LayoutType layoutType = LayoutType.LAYOUT_USER_DEFINED;

		WithLayout(Agent agent) {
			super(agent);
		}

		/**
		 * The width and height bound the coordinates applyLayout passes to place.
		 */
		abstract double spaceWidth();

		abstract double spaceHeight();

		/** Puts the agent at a place of the space. */
		abstract void place(Agent a, double x, double y);

		@Override
		public void setLayoutType(LayoutType type) {
			layoutType = type;
		}

		@Override
		public LayoutType getLayoutType() {
			return layoutType;
		}

		@Override
		public void applyLayout() {
			Agent[] a = inside();
			Random rng = agent.getDefaultRandomGenerator();
			double w = spaceWidth(), h = spaceHeight();
			int n = a.length;
			switch (layoutType) {
				case LAYOUT_RANDOM:
					for (Agent x : a) {
						place(x, rng.nextDouble() * w, rng.nextDouble() * h);
					}
					break;
				case LAYOUT_ARRANGED:
					// Picks columns so the cells come out near square; n = 10 on a 200 by 100
					// space gives ceil(sqrt(20)) = 5 columns and 2 rows, putting agent 7 at (100,
					// 75). Flooring h avoids dividing by zero.
					int cols = (int) Math.ceil(Math.sqrt(n * w / Math.max(h, 1e-9)));
					// With n = 0 the clamp gives one column and zero rows, so no agent is placed.
					cols = Math.max(1, Math.min(cols, n));
					int rows = (int) Math.ceil((double) n / cols);
					for (int i = 0; i < n; i++) {
						place(a[i], (i % cols + 0.5) * w / cols, (i / cols + 0.5) * h / rows);
					}
					break;
				case LAYOUT_RING:
				case LAYOUT_SPRING_MASS:
					// The spring mass layout starts from the ring and lets the connections pull
					// connected agents together while all agents push each other apart.
					double r = 0.45 * Math.min(w, h);
					// r = 0.45 of the smaller side leaves a margin at the edges; on a 100 by 100
					// space with n = 4 the points are (95, 50), (50, 95), (5, 50) and (50, 5).
					double[] x = new double[n], y = new double[n];
					for (int i = 0; i < n; i++) {
						x[i] = w / 2 + r * Math.cos(2 * Math.PI * i / n);
						y[i] = h / 2 + r * Math.sin(2 * Math.PI * i / n);
					}
					if (layoutType == LayoutType.LAYOUT_SPRING_MASS) {
						springMass(a, x, y, w, h);
					}
					for (int i = 0; i < n; i++) {
						place(a[i], x[i], y[i]);
					}
					break;
				default:
					break;
			}
		}

		private static void springMass(Agent[] a, double[] x, double[] y, double w, double h) {
			int n = a.length;
			// len is the target spacing, the side of the area each agent would get; max(n, 1)
			// avoids dividing by zero.
			double len = Math.sqrt(w * h / Math.max(n, 1));
			for (int iteration = 0; iteration < 100; iteration++) {
				double[] fx = new double[n], fy = new double[n];
				for (int i = 0; i < n; i++) {
					for (int j = 0; j < n; j++) {
						if (i == j) {
							continue;
						}
						double dx = x[i] - x[j], dy = y[i] - y[j];
						// Flooring the distance avoids dividing by zero when two agents coincide.
						double d = Math.max(Math.hypot(dx, dy), 1e-6);
						// Every pair pushes apart with len² / d and linked pairs pull together
						// with d² / len, so the two balance at d = len; a positive f moves i away
						// from j.
						double f = len * len / d - (a[i].isConnectedTo(a[j]) ? d * d / len : 0);
						fx[i] += f * dx / d;
						fy[i] += f * dy / d;
					}
				}
				// The largest move per round shrinks linearly from 0.1 len to near zero over the
				// 100 rounds, so the layout settles.
				double limit = len * (1 - iteration / 100.0) * 0.1;
				for (int i = 0; i < n; i++) {
					double f = Math.max(Math.hypot(fx[i], fy[i]), 1e-9);
					// Moves along the net force by at most limit and clamps the result into the
					// space; flooring f keeps a zero force from producing NaN.
					x[i] = Math.max(0, Math.min(w, x[i] + fx[i] / f * Math.min(f, limit)));
					y[i] = Math.max(0, Math.min(h, y[i] + fy[i] / f * Math.min(f, limit)));
				}
			}
		}
	}

	/**
	 * A continuous space of a width, height and z height.
	 */
	static final class Continuous extends WithLayout implements ExtEnvironmentContinuous {

		private static final long serialVersionUID = -2917306187624541079L;

		/**
		 * zHeight starts at 0, so random points have z = 0 until a depth is set.
		 */
		private double width = 500;
		private double height = 500;
		private double zHeight;

		Continuous(Agent agent) {
			super(agent);
		}

		@Override
		public SpaceType getSpaceType() {
			return SpaceType.SPACE_CONTINUOUS;
		}

		@Override
		public void setupSpace(double width, double height) {
			setupSpace(width, height, 0);
		}

		@Override
		public void setupSpace(double width, double height, double depth) {
			this.width = width;
			this.height = height;
			this.zHeight = depth;
		}

		@Override
		public double spaceWidth() {
			return width;
		}

		@Override
		public double spaceHeight() {
			return height;
		}

		@Override
		public double spaceZHeight() {
			return zHeight;
		}

		@Override
		public Point randomPointOfSpace() {
			Random rng = agent.getDefaultRandomGenerator();
			return new Point(rng.nextDouble() * width, rng.nextDouble() * height, rng.nextDouble() * zHeight);
		}

		@Override
		void place(Agent a, double x, double y) {
			// The agent keeps its own z, since layouts are flat.
			a.setXYZ(x, y, a.getZ());
		}
	}

	/**
	 * A grid of rows and columns of cells, at most one agent a cell.
	 */
	static final class Discrete extends WithLayout implements ExtEnvironmentDiscrete {

		private static final long serialVersionUID = 6029187733205941624L;

		private double cellWidth = 10;
		private double cellHeight = 10;
		/**
		 * Indexed [row][column]; the grid starts with no cells.
		 */
		private Agent[][] cells = new Agent[0][0];
		private NeighborhoodType neighborhoodType = NeighborhoodType.NEIGHBORHOOD_MOORE;

		Discrete(Agent agent) {
			super(agent);
		}

		@Override
		public SpaceType getSpaceType() {
			return SpaceType.SPACE_DISCRETE;
		}

		/**
		 * The width and height are those of a cell, as the agent's setupSpace takes them.
		 */
		@Override
		public void setupSpace(double width, double height, int rows, int columns, NeighborhoodType neighborhoodType) {
			this.cellWidth = width;
			this.cellHeight = height;
			// A new grid forgets earlier occupants, while the agents keep the row and column
			// stored with them.
			this.cells = new Agent[rows][columns];
			this.neighborhoodType = neighborhoodType;
		}

		@Override
		public double spaceWidth() {
			return cellWidth * spaceColumns();
		}

		@Override
		public double spaceHeight() {
			return cellHeight * spaceRows();
		}

		@Override
		public double spaceCellWidth() {
			return cellWidth;
		}

		@Override
		public double spaceCellHeight() {
			return cellHeight;
		}

		@Override
		public int spaceRows() {
			return cells.length;
		}

		@Override
		public int spaceColumns() {
			// The column count is read from the first row, and is 0 when there are no rows.
			return cells.length == 0 ? 0 : cells[0].length;
		}

		@Override
		public NeighborhoodType getNeighborhoodType() {
			return neighborhoodType;
		}

		@Override
		public boolean isCellInsideSpace(int row, int column) {
			return row >= 0 && row < spaceRows() && column >= 0 && column < spaceColumns();
		}

		@Override
		public CellPosition randomEmptyCell() {
			List<CellPosition> empty = new ArrayList<>();
			for (int r = 0; r < spaceRows(); r++) {
				for (int c = 0; c < spaceColumns(); c++) {
					if (cells[r][c] == null) {
						empty.add(new CellPosition(r, c));
					}
				}
			}
			// Scans the whole grid on every call; null when each cell is taken.
			return empty.isEmpty() ? null : empty.get(agent.getDefaultRandomGenerator().nextInt(empty.size()));
		}

		@Override
		public Agent getAgentAtCell(int row, int column) {
			// Indexes the array directly, so a cell outside the grid throws
			// ArrayIndexOutOfBoundsException.
			return cells[row][column];
		}

		@Override
		public void swapAgents_xjal(int row, int column, int row2, int column2) {
			// Either cell may be empty; setCellOf skips null, so moving an agent into an empty
			// cell works.
			Agent a = cells[row][column], b = cells[row2][column2];
			cells[row][column] = b;
			cells[row2][column2] = a;
			setCellOf(a, row2, column2);
			setCellOf(b, row, column);
		}

		/**
		 * Moves the agent from its cell to the given one, which must be empty.
		 */
		@Override
		public void putAgent_xjal(Agent a, int row, int column) {
			// The checks run before anything changes, so a failed move leaves the grid as it was;
			// the agent's own cell does not count as occupied.
			if (!isCellInsideSpace(row, column)) {
				throw a.error(ErrorMessages.CELL_OUTSIDE_SPACE, row, column);
			}
			if (cells[row][column] != null && cells[row][column] != a) {
				throw a.error(ErrorMessages.CELL_OCCUPIED, row, column);
			}
			ExtAgentDiscrete ext = a.ext(AgentConstants.EXT_AGENT_DISCRETE);
			// The old position may lie outside a resized grid, and is cleared only if it still
			// holds this agent.
			if (isCellInsideSpace(ext.getR(), ext.getC()) && cells[ext.getR()][ext.getC()] == a) {
				cells[ext.getR()][ext.getC()] = null;
			}
			cells[row][column] = a;
			setCellOf(a, row, column);
		}

		private void setCellOf(Agent a, int row, int column) {
			if (a != null) {
				a.ext(AgentConstants.EXT_AGENT_DISCRETE).setRC_xjal(row, column);
			}
		}

		@Override
		public void unregister_xjal(Agent a) {
			super.unregister_xjal(a);
			// tryExt can return null for an agent with no discrete extension, and then no cell is
			// touched.
			ExtAgentDiscrete ext = a.tryExt(AgentConstants.EXT_AGENT_DISCRETE);
			if (ext != null && isCellInsideSpace(ext.getR(), ext.getC()) && cells[ext.getR()][ext.getC()] == a) {
				cells[ext.getR()][ext.getC()] = null;
			}
		}

		@Override
		public double cToX_xjal(int col) {
			// Gives the centre of the cell: column 2 with a width of 10 gives 25.
			return (col + 0.5) * cellWidth;
		}

		@Override
		public double rToY_xjal(int row) {
			return (row + 0.5) * cellHeight;
		}

		/**
		 * The layouts put the agents in the cells: at random empty cells, or row by row.
		 */
		@Override
		public void applyLayout() {
			Agent[] a = inside();
			switch (getLayoutType()) {
				case LAYOUT_RANDOM:
					// Each agent rescans for empty cells; once the grid is full the remaining
					// agents stay where they were.
					for (Agent x : a) {
						CellPosition cell = randomEmptyCell();
						if (cell != null) {
							putAgent_xjal(x, cell.r, cell.c);
						}
					}
					break;
				case LAYOUT_USER_DEFINED:
					break;
				default:
					// All other layouts fill the cells row by row: with 3 columns agent 4 goes to
					// row 1, column 1. A taken cell is skipped, and agents beyond the cell count
					// are not placed.
					for (int i = 0; i < a.length && i < spaceRows() * spaceColumns(); i++) {
						if (cells[i / spaceColumns()][i % spaceColumns()] == null) {
							putAgent_xjal(a[i], i / spaceColumns(), i % spaceColumns());
						}
					}
					break;
			}
		}

		@Override
		void place(Agent a, double x, double y) {
			// Truncation maps a point to the cell that holds it: x = 25, y = 14 with 10 by 10
			// cells gives row 1, column 2.
			putAgent_xjal(a, (int) (y / cellHeight), (int) (x / cellWidth));
		}
	}

	/**
	 * A space on a GIS map.
	 */
	static final class GIS extends NetworkExtension implements ExtEnvironmentGIS {

		private static final long serialVersionUID = -8431090125316723014L;

		GIS(Agent agent) {
			super(agent);
		}

		@Override
		public SpaceType getSpaceType() {
			return SpaceType.SPACE_GIS;
		}
	}
}
