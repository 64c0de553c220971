/*
 * Builds a one-pedestrian flow when the agent is created: two target lines on one level, a source
 * that places the pedestrian on the start line, a go-to block that walks it to a point on the
 * target line, and a sink. doCreate makes the blocks, sets their parameters, connects source to
 * goTo to sink and creates them; doStart then starts the blocks. Overridden onEnter hooks write
 * the start time and the arrival time and position into public fields.
 */
package com.miremex.models.sample;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.Point;
import com.miremex.engine.Port;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.TargetLine;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.libraries.pedestrian.AreaContext;
import com.miremex.libraries.pedestrian.NodeTarget;
import com.miremex.libraries.pedestrian.PedConstants;
import com.miremex.libraries.pedestrian.PedGoTo_xjal;
import com.miremex.libraries.pedestrian.PedSink;
import com.miremex.libraries.pedestrian.PedSource;

import java.awt.Color;

/**
 * A pedestrian model written outside the library, as a model's code is: one pedestrian comes on a
 * short start line at (100, 100), and the go-to block's target, which the model sets, is the point
 * (200, 180) of a 100 pixels long target line from (200, 100) to (200, 200); the go-to block records
 * when the pedestrian sets out, the sink when and where it arrives.
 */
public class Concourse extends Agent {

	public TargetLine start, target;
	public PedSource<Agent> source;
	public PedGoTo_xjal<Agent> goTo;
	public PedSink<Agent> sink;
	/**
	 * The two times stay NaN until a pedestrian enters the go-to block or the sink, so a missing
	 * arrival can be told from time 0; arrivedX and arrivedY stay 0 until then.
	 */
	public double startedAt = Double.NaN, arrivedAt = Double.NaN, arrivedX, arrivedY;

	public Concourse(Engine engine) {
		super(engine, null, (AgentList<?>) null);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void doCreate() {
		super.doCreate();
		setupSpace(1000, 1000);
		// The two arrays are x and y offsets of the line's points from (100, 100), so this line
		// runs 1 pixel down; the target line below runs 100.
		start = new TargetLine(this, ShapeDrawMode.SHAPE_DRAW_2D3D, true, 100, 100, new double[] { 0, 0 }, new double[] { 0, 1 },
				Color.red);
		target = new TargetLine(this, ShapeDrawMode.SHAPE_DRAW_2D3D, true, 200, 100, new double[] { 0, 0 }, new double[] { 0, 100 },
				Color.red);
		new Level(this, "level", ShapeDrawMode.SHAPE_DRAW_2D3D, 0, true, true, start, target);
		source = new PedSource<Agent>(getEngine(), this, null) {
			@Override
			public TargetLine locationLine(Agent agent) {
				return start;
			}

			@Override
			public double comfortableSpeed(Agent agent) {
				return 1;
			}
		};
		goTo = new PedGoTo_xjal<Agent>(getEngine(), this, null) {
			@Override
			public NodeTarget target(Agent agent) {
				// The target point (200, 180) lies on the target line, 80 below its start at (200,
				// 100).
				AreaContext line = getSettings().getLocator().getLocation(target);
				return new NodeTarget<>(line, new Point(200, 180), 0.1);
			}

			@Override
			public void onEnter(Agent agent) {
				startedAt = time();
			}
		};
		sink = new PedSink<Agent>(getEngine(), this, null) {
			@Override
			public void onEnter(Agent agent) {
				arrivedAt = time();
				arrivedX = agent.getX();
				arrivedY = agent.getY();
			}
		};
		// Defaults are set first so that the assignments below override them rather than being
		// reset.
		for (Agent block : new Agent[] { source, goTo, sink })
			block.setParametersToDefaultValues();
		source.locationType = PedConstants.LocationType.LINE;
		source.arrivalType = PedConstants.ArrivalType.INTERARRIVAL_TIME;
		source.limitArrivals = true;
		source.maxArrivals = 1;
		((Port) source.out).connect((Port) goTo.in);
		((Port) goTo.out).connect((Port) sink.in);
		// Blocks are created only after their ports are connected.
		for (Agent block : new Agent[] { source, goTo, sink })
			block.create();
	}

	@Override
	public void doStart() {
		super.doStart();
		for (Agent block : new Agent[] { source, goTo, sink })
			block.start();
	}
}
