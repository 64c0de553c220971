package com.miremex.libraries.processmodeling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.DynamicEvent;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtEntity;
import com.miremex.engine.TimeUnits;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Block that makes one new agent out of agents of several inputs: once each connected input
 * {@code in1} ... {@code in5} holds its {@code quantity} of agents, those agents leave the model
 * (as a {@link Sink} takes them) and a new agent, {@link #newAgent()}, is assembled for
 * {@link #delayTime(Agent)}; then it leaves through {@link #out} as soon as the block behind takes
 * it. At most {@link #capacity} agents are assembled at once. The blocks embedded in it find it
 * through their owner ({@link SelectOutput#get_Assembler()}).
 */
public class Assembler<T extends Agent> extends DEBlockResCompatible implements ResourceCompatibleBlock {

	private static final long serialVersionUID = 1L;

	/** Number of agents of each input that one new agent takes; an input of 0 is not used. */
	public int quantity1 = 1;
	public int quantity2 = 1;
	public int quantity3 = 1;
	public int quantity4 = 1;
	public int quantity5 = 1;
	/** Number of agents assembled at once. */
	public int capacity = 1;

	public InPort<Agent> in1 = new InPort<>(this);
	public InPort<Agent> in2 = new InPort<>(this);
	public InPort<Agent> in3 = new InPort<>(this);
	public InPort<Agent> in4 = new InPort<>(this);
	public InPort<Agent> in5 = new InPort<>(this);
	public OutPort<T> out = new OutPort<>(this);

	private final List<LinkedList<Agent>> waiting = List.of(new LinkedList<>(), new LinkedList<>(), new LinkedList<>(),
			new LinkedList<>(), new LinkedList<>());
	private final List<T> assembling = new ArrayList<>();
	private final LinkedList<T> finished = new LinkedList<>();
	private long count;

	public Assembler() {
	}

	public Assembler(Engine engine, Agent owner, AgentList<? extends Assembler<?>> ownerPopulation) {
		super(engine, owner, ownerPopulation);
	}

	/** Creates the new agent; a model overrides it to create its own agent type. */
	public Agent newAgent() {
		return new Agent();
	}

	/** The time the new agent takes to be assembled, in {@link #getUnitsForCodeOf_delayTime()}. */
	public double delayTime(T agent) {
		return 0;
	}

	/** Units of the value {@link #delayTime(Agent)} returns. */
	public TimeUnits getUnitsForCodeOf_delayTime() {
		return TimeUnits.SECOND;
	}

	/** Code executed when a new agent leaves through {@link #out}. */
	public void onExit(T agent) {
	}

	/** Number of agents assembled and gone out. */
	public long count() {
		return count;
	}

	/** Number of agents waiting at the input of the given number (1 to 5). */
	public int size(int input) {
		return waiting.get(input - 1).size();
	}

	@Override
	protected void accept(InPort<?> port, Agent agent) {
		waiting.get(List.of(in1, in2, in3, in4, in5).indexOf(port)).addLast(agent);
		assemble();
	}

	/** Starts new agents while each used input holds its quantity and fewer than the capacity are assembled. */
	@SuppressWarnings("unchecked")
	private void assemble() {
		List<InPort<Agent>> inputs = List.of(in1, in2, in3, in4, in5);
		int[] quantities = { quantity1, quantity2, quantity3, quantity4, quantity5 };
		while (assembling.size() < capacity) {
			boolean used = false;
			for (int i = 0; i < 5; i++) {
				boolean needed = quantities[i] > 0 && !inputs.get(i).connectedOutPorts().isEmpty();
				if (needed && waiting.get(i).size() < quantities[i])
					return;
				used |= needed;
			}
			if (!used)
				return;
			for (int i = 0; i < 5; i++)
				if (quantities[i] > 0 && !inputs.get(i).connectedOutPorts().isEmpty())
					for (int n = 0; n < quantities[i]; n++)
						dispose(waiting.get(i).removeFirst());
			T assembled = (T) newAgent();
			Source.initializeNewEntity(assembled, null, this);
			assembling.add(assembled);
			new AssemblyEnd(this, toModelTime(delayTime(assembled), getUnitsForCodeOf_delayTime()), assembled);
		}
	}

	/** The part leaves the model, as a {@link Sink} takes it. */
	private static void dispose(Agent part) {
		ExtEntity entity = part.tryExt(ExtEntity.class);
		if (entity != null)
			entity.destroyEntity();
		if (part.getPopulation() != null)
			part.deleteSelf();
	}

	/** End of the assembly of one agent. */
	static class AssemblyEnd extends DynamicEvent {
		private static final long serialVersionUID = 1L;
		final Agent agent;

		AssemblyEnd(Assembler<?> assembler, double dt, Agent agent) {
			super(assembler, dt);
			this.agent = agent;
		}

		@SuppressWarnings({ "rawtypes", "unchecked" })
		@Override
		public void execute() {
			super.execute();
			Assembler assembler = (Assembler) getAgent();
			assembler.finished.addLast(agent);
			assembler.pushFinished();
		}
	}

	private void pushFinished() {
		if (sendWhileAccepted(finished, out, a -> {
			assembling.remove(a);
			count++;
			onExit(a);
		}))
			assemble();
	}

	@Override
	protected boolean retryExit(OutPort<?> port) {
		int before = finished.size();
		pushFinished();
		return finished.size() < before;
	}

	@Override
	protected boolean hasAgentReadyToExit(OutPort<?> port) {
		return !finished.isEmpty();
	}
}
