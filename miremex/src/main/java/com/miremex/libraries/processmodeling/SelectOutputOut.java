package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.FlowchartMappedPort;

/**
 * One exit of a {@link SelectOutputIn} block: the agents for which the SelectOutputIn chooses this
 * exit leave through {@link #out}.
 */
public class SelectOutputOut<T extends Agent> extends DEBlock implements ResourceCompatibleBlock {

	private static final long serialVersionUID = 1L;

	/** The SelectOutputIn block this exit belongs to. */
	@SuppressWarnings("rawtypes")
	public SelectOutputIn selectOutputIn;

	/** Position of this exit in the exits of {@link #selectOutputIn}. */
	int a;

	public OutputBlock<T> output;

	@SuppressWarnings("rawtypes")
	public FlowchartMappedPort out = new FlowchartMappedPort(this);

	public SelectOutputOut() {
	}

	public SelectOutputOut(Engine engine, Agent owner, AgentList<? extends SelectOutputOut<?>> ownerPopulation) {
		super(engine, owner, ownerPopulation);
	}

	/** Relative probability of this exit, used when the SelectOutputIn chooses by probabilities. */
	public double probability(T agent) {
		return 1;
	}

	/** Code executed when an agent leaves through this exit. */
	public void onExit(T agent) {
	}

	@SuppressWarnings("unchecked")
	double probabilityOf(Agent agent) {
		return probability((T) agent);
	}

	@SuppressWarnings("rawtypes")
	public void set_selectOutputIn(SelectOutputIn selectOutputIn) {
		this.selectOutputIn = selectOutputIn;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void doCreate() {
		super.doCreate();
		output = new OutputBlock<T>(getEngine(), this, null) {
			private static final long serialVersionUID = 1L;

			@SuppressWarnings("rawtypes")
			@Override
			public InputBlock inputBlock() {
				return selectOutputIn == null ? null : selectOutputIn.input;
			}

			@Override
			public void onExit(T agent) {
				SelectOutputOut.this.onExit(agent);
			}
		};
		output.createAsEmbedded();
		out.map(output.out);
	}

	@Override
	public void doStart() {
		super.doStart();
		if (selectOutputIn == null)
			throw error(Messages.format(Messages.SELECT_OUTPUT_IN_NOT_SET, getFullName()));
		a = selectOutputIn.addOutput(this);
		output.startAsEmbedded();
	}

	/** Number of agents that left through this exit. */
	public int count() {
		return output == null ? 0 : output.count();
	}
}
