package com.miremex.libraries.material_handling;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.AgentList;
import com.miremex.engine.Engine;
import com.miremex.engine.Engine.EventSelectionMode;
import com.miremex.engine.SpeedUnits;
import com.miremex.models.sample.SampleSimulation;

import org.junit.jupiter.api.Test;

/**
 * While a block of the library moves an agent, the agent's own speed calls reach the block's
 * movement data; before and after, the agent keeps its own speed.
 */
class AgentBindingTest {

	/** Movement data of a block that moves its agent at a speed it is told, in m/s. */
	static class Carried implements MovementData {
		private static final long serialVersionUID = 1L;
		double speed = 2;

		@Override
		public MovementController getController() {
			return null;
		}

		@Override
		public double getSpeed(SpeedUnits units) {
			return AgentConstants.MPS.convertTo(speed, units);
		}

		@Override
		public void setSpeed(double speed, SpeedUnits units) {
			this.speed = units.convertTo(speed, AgentConstants.MPS);
		}

		@Override
		public void updatePosition() {
		}
	}

	public static class Model extends Agent {
		Agent item;
		final Carried carried = new Carried();
		double ownSpeed, carriedSpeed, afterSpeed;

		public Model(Engine engine) {
			super(engine, null, (AgentList<?>) null);
		}

		@Override
		public void doStart() {
			super.doStart();
			setupSpace(100, 100);
			item = new Agent();
			item.createAndStart(this);
			item.setSpace(this);
			item.setSpeed(1, AgentConstants.MPS);

			AgentBinding.of(item).setMovementData(carried);
			ownSpeed = AgentBinding.of(item).getSpeed();
			item.setSpeed(36, AgentConstants.KPH);
			carriedSpeed = item.getSpeed(AgentConstants.MPS);

			AgentBinding.of(item).setMovementData(null);
			afterSpeed = item.getSpeed(AgentConstants.MPS);
		}
	}

	@Test
	void theAgentsSpeedGoesToTheBlockThatMovesIt() throws Exception {
		SampleSimulation<Model> experiment = new SampleSimulation<>(Model::new, 1,
				EventSelectionMode.EVENT_SELECTION_FIFO);
		Model model = (Model) experiment.runToEnd().getRoot();
		assertEquals(1, model.ownSpeed, 1e-9);
		assertEquals(10, model.carried.speed, 1e-9);
		assertEquals(10, model.carriedSpeed, 1e-9);
		assertEquals(1, model.afterSpeed, 1e-9);
	}
}
