package com.miremex.libraries.modules.markup_descriptors;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.Engine.EventSelectionMode;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.MarkupSegmentLine;
import com.miremex.engine.markup.Network;
import com.miremex.engine.markup.Path;
import com.miremex.engine.markup.PathDrawingType;
import com.miremex.engine.markup.PathEnd;
import com.miremex.engine.markup.PointNode;
import com.miremex.engine.markup.PositionChoiceMode;
import com.miremex.engine.markup.RectangularNode;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.models.sample.SampleSimulation;

import java.awt.Color;

import org.junit.jupiter.api.Test;

/**
 * Markup built as generated code builds it, with no descriptor of its own, gets its descriptor from
 * the Descriptor Module when the model starts; run behind the licence check.
 */
class MarkupDescriptorsTest {

	/**
	 * A path from a point node at the origin to a 20 x 20 rectangular node from x 100 to 120; an
	 * agent at the point node sets out for the rectangle at speed 10.
	 */
	static class Yard extends Agent {

		PointNode start;
		RectangularNode<Agent> area;
		Agent walker;
		double arrivedAt = Double.NaN;

		Yard(Engine engine) {
			super(engine, null, (AgentList<?>) null);
		}

		@Override
		public void doCreate() {
			super.doCreate();
			setupSpace(200, 200);
			start = new PointNode(this, 0, 0, 0);
			area = new RectangularNode<>(this, ShapeDrawMode.SHAPE_DRAW_2D3D, true, null, 100, -10, 0, 20, 20, 0, Color.gray,
					Color.black, 1, LineStyle.LINE_STYLE_SOLID, PositionChoiceMode.POSITION_CHOICE_RANDOM, new PathEnd[0]);
			Path path = new Path(this, ShapeDrawMode.SHAPE_DRAW_2D3D, true, true, false, 10, false, 10, PathDrawingType.PATH_LINE,
					Color.black, 1, start, area, new MarkupSegmentLine(0, 0, 0, 100, 0, 0));
			Network network = new Network(this, "network");
			network.addAll(start, area, path);
			new Level(this, "level", ShapeDrawMode.SHAPE_DRAW_2D3D, 0, true, true, network);
		}

		@Override
		public void doStart() {
			super.doStart();
			walker = new Agent() {
				@Override
				public void onArrival() {
					arrivedAt = time();
				}
			};
			walker.createAndStart(this);
			walker.setSpace(this);
			walker.setLocation(start);
			walker.setSpeed(10);
			walker.moveTo(area);
		}
	}

	@Test
	void anAgentGoesIntoARectangularNode() throws Exception {
		Engine engine = new SampleSimulation<>(Yard::new, 20, EventSelectionMode.EVENT_SELECTION_FIFO).runToEnd();
		assertSame(Engine.FINISHED, engine.getState());
		Yard yard = (Yard) engine.getRoot();
		assertTrue(yard.area.contains(yard.walker.getX(), yard.walker.getY()), yard.walker.getX() + ", " + yard.walker.getY());
		// 100 along the path, then at most to a corner of the rectangle, at speed 10
		assertTrue(yard.arrivedAt >= 10 && yard.arrivedAt <= 10 + Math.hypot(20, 10) / 10, "arrived at " + yard.arrivedAt);
	}
}
