package com.miremex.models.sample;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.DynamicEvent;
import com.miremex.engine.Engine;

import java.util.ArrayList;
import java.util.List;

/**
 * Schedules named events at start, in the order given, and records the order they occur in.
 */
public class EventOrder extends Agent {

	public final List<String> occurred = new ArrayList<>();
	private final Object[] schedule;

	/**
	 * @param schedule pairs of a name and a time
	 */
	public EventOrder(Engine engine, Object... schedule) {
		super(engine, null, (AgentList<?>) null);
		this.schedule = schedule;
	}

	@Override
	public void doStart() {
		super.doStart();
		for (int i = 0; i < schedule.length; i += 2) {
			String name = (String) schedule[i];
			new DynamicEvent(this, (Double) schedule[i + 1]) {
				@Override
				public void execute() {
					super.execute();
					occurred.add(name);
				}
			};
		}
	}
}
