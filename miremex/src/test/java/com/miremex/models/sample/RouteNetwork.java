package com.miremex.models.sample;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.DynamicEvent;
import com.miremex.engine.Engine;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.MarkupSegmentLine;
import com.miremex.engine.markup.Network;
import com.miremex.engine.markup.Path;
import com.miremex.engine.markup.PathDrawingType;
import com.miremex.engine.markup.PointNode;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.awt.Color;

/**
 * A network of paths between four nodes, built as generated code builds space markup: from a to d
 * over b is 200 long, over c 100. A traveller at a sets out for d at speed 10; at time 3 its
 * position is recorded.
 */
public class RouteNetwork extends Agent {

	public PointNode a, b, c, d;
	public Traveller traveller;
	public double xAt3 = Double.NaN, yAt3 = Double.NaN;

	public RouteNetwork(Engine engine) {
		super(engine, null, (AgentList<?>) null);
	}

	@Override
	public void doCreate() {
		super.doCreate();
		setupSpace(200, 200);
		a = new PointNode(this, 0, 0, 0);
		b = new PointNode(this, 50, 86.60254037844386, 0);
		c = new PointNode(this, 50, 0, 0);
		d = new PointNode(this, 100, 0, 0);
		Network network = new Network(this, "network");
		network.addAll(a, b, c, d, path(a, b), path(b, d), path(a, c), path(c, d));
		new Level(this, "level", ShapeDrawMode.SHAPE_DRAW_2D3D, 0, true, true, network);
	}

	private Path path(PointNode from, PointNode to) {
		return new Path(this, ShapeDrawMode.SHAPE_DRAW_2D3D, true, true, false, 10, false, 10,
				PathDrawingType.PATH_LINE, Color.black, 1, from, to,
				new MarkupSegmentLine(from.getX(), from.getY(), 0, to.getX(), to.getY(), 0));
	}

	@Override
	public void doStart() {
		super.doStart();
		traveller = new Traveller();
		traveller.createAndStart(this);
		traveller.setSpace(this);
		traveller.setLocation(a);
		traveller.setSpeed(10);
		traveller.moveTo(d);
		new DynamicEvent(this, 3) {
			@Override
			public void execute() {
				super.execute();
				xAt3 = traveller.getX();
				yAt3 = traveller.getY();
			}
		};
	}

	public static class Traveller extends Agent {

		public double arrivedAt = Double.NaN;

		@Override
		public void onArrival() {
			arrivedAt = time();
		}
	}
}
