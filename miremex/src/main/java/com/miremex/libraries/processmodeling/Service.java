package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.FlowchartMappedPort;

/**
 * The agent seizes a set of resource units, is delayed while it holds them and then releases
 * them: a {@link Seize}, a {@link Delay} and a {@link Release} joined in one block. The embedded
 * blocks find this block through their owner ({@link Seize#get_Service()}).
 */
public class Service<T extends Agent> extends DEBlockResCompatible implements ResourceCompatibleBlock {

	private static final long serialVersionUID = 1L;

	public FlowchartMappedPort<T, T> in = new FlowchartMappedPort<>(this);
	public FlowchartMappedPort<T, T> out = new FlowchartMappedPort<>(this);

	public Seize<T> seize;
	public Delay<T> delay;
	public Release<T> release;

	public Service() {
	}

	public Service(Engine engine, Agent owner, AgentList<? extends Service<?>> ownerPopulation) {
		super(engine, owner, ownerPopulation);
		seize = new Seize<T>(engine, this, null) {
			private static final long serialVersionUID = 1L;

			@SuppressWarnings("rawtypes")
			@Override
			public ResourcePool[][] resourceSets(T agent) {
				return Service.this.resourceSets(agent);
			}

			@Override
			public double priority(T agent) {
				return Service.this.priority(agent);
			}
		};
		delay = new Delay<T>(engine, this, null) {
			private static final long serialVersionUID = 1L;

			@Override
			public double delayTime(T agent) {
				return Service.this.delayTime(agent);
			}
		};
		delay.set_maximumCapacity(true);
		release = new Release<>(engine, this, null);
		release.releaseMode = Release.ALL_FROM_SEIZES;
		release.seizeBlocks = new Seize[] { seize };
		seize.out.connect(delay.in);
		delay.out.connect(release.in);
		in.map(seize.in);
		out.map(release.out);
	}

	/** The alternative sets of pools; the agent needs one unit for each entry of one set. */
	@SuppressWarnings("rawtypes")
	public ResourcePool[][] resourceSets(T agent) {
		return new ResourcePool[0][];
	}

	/** Priority of the agent waiting for units: higher is served first. */
	public double priority(T agent) {
		return 0;
	}

	/** How long the agent is served once it has its units. */
	public double delayTime(T agent) {
		return 0;
	}

	@Override
	public void doCreate() {
		super.doCreate();
		seize.createAsEmbedded();
		delay.createAsEmbedded();
		release.createAsEmbedded();
	}

	@Override
	public void doStart() {
		super.doStart();
		seize.startAsEmbedded();
		delay.startAsEmbedded();
		release.startAsEmbedded();
	}

	/** Number of agents waiting for units. */
	public int queueSize() {
		return seize.queueSize();
	}

	/** Number of agents being served. */
	public int delaySize() {
		return delay.size();
	}
}
