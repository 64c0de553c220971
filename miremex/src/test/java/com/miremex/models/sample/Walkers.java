package com.miremex.models.sample;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.DynamicEvent;
import com.miremex.engine.Engine;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.ShapeEmbeddedObjectPresentation;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;

/**
 * A continuous space of 100 by 100 with six walkers in a ring lattice network, each shown in the
 * space by an embedded object presentation as generated code shows a population's agents. At start
 * the first walker sets out for (30, 40) at speed 5, and the second sends a message to the third;
 * at time 5 the first walker's position is recorded.
 */
public class Walkers extends Agent {

	public final Walker[] walkers = new Walker[6];
	public double xAt5, yAt5;

	public Walkers(Engine engine) {
		super(engine, null, (AgentList<?>) null);
	}

	@Override
	public void doCreate() {
		super.doCreate();
		setupSpace(100, 100);
	}

	@Override
	public void doStart() {
		super.doStart();
		for (int i = 0; i < walkers.length; i++) {
			walkers[i] = new Walker();
			walkers[i].createAndStart(this);
			walkers[i].setSpace(this);
			walkers[i].setXYZ(0, 0, 0);
			new ShapeEmbeddedObjectPresentation(this, ShapeDrawMode.SHAPE_DRAW_2D3D, true, 0, 0, 0, 0, true, true, walkers[i]);
		}
		setNetworkRingLattice(2);
		applyNetwork();
		walkers[0].setSpeed(5);
		walkers[0].moveTo(30, 40);
		walkers[1].send("hello", walkers[2]);
		new DynamicEvent(this, 5) {
			@Override
			public void execute() {
				super.execute();
				xAt5 = walkers[0].getX();
				yAt5 = walkers[0].getY();
			}
		};
	}

	public static class Walker extends Agent {

		public double arrivedAt = Double.NaN;
		public Object received;
		public Agent sender;
		private ShapeTopLevelPresentationGroup presentation;

		@Override
		public void doCreate() {
			super.doCreate();
			presentation = new ShapeTopLevelPresentationGroup(this, true, 0, 0, 0, 0);
		}

		@Override
		public ShapeTopLevelPresentationGroup getPresentationShape() {
			return presentation;
		}

		@Override
		public void onArrival() {
			arrivedAt = time();
		}

		@Override
		public void onReceive(Object message, Agent from) {
			received = message;
			sender = from;
		}
	}
}
