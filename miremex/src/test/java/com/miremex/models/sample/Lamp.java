package com.miremex.models.sample;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.IStatechartState;
import com.miremex.engine.Statechart;
import com.miremex.engine.TransitionTimeout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;

/**
 * A root agent with a statechart written the way generated code is: Off goes On after 2 time
 * units, On goes Off after 3; each state entered is recorded with its time.
 */
public class Lamp extends Agent {

	public enum State implements IStatechartState<Lamp, State> {
		Off, On;

		@Override
		public Collection<State> getSimpleStatesDeep() {
			return EnumSet.of(this);
		}

		@Override
		public java.util.Set<State> getFullState() {
			return EnumSet.of(this);
		}

		@Override
		public Statechart<State> getStatechart(Lamp lamp) {
			return lamp.statechart;
		}

		@Override
		public java.util.Set<State> getStatesInside() {
			return EnumSet.noneOf(State.class);
		}
	}

	public final Statechart<State> statechart = new Statechart<>(this, (short) 1);
	public final TransitionTimeout switchOn = new TransitionTimeout(this);
	public final TransitionTimeout switchOff = new TransitionTimeout(this);
	public final List<String> entered = new ArrayList<>();

	public Lamp(Engine engine) {
		super(engine, null, (AgentList<?>) null);
	}

	private void enterState(State state) {
		statechart.setActiveState_xjal(state);
		entered.add(state + "@" + time());
		(state == State.Off ? switchOn : switchOff).start();
	}

	@Override
	public void executeActionOf(Statechart<?> s) {
		enterState(State.Off);
	}

	@Override
	public double evaluateTimeoutOf(TransitionTimeout t) {
		return t == switchOn ? 2 : 3;
	}

	@Override
	public Statechart getStatechartOf(TransitionTimeout t) {
		return statechart;
	}

	@Override
	public void executeActionOf(TransitionTimeout t) {
		enterState(t == switchOn ? State.On : State.Off);
	}

	@Override
	public void doStart() {
		super.doStart();
		statechart.start();
	}
}
