/*
 * Runs SimulatorSession against a local stub server. In playback the session asks the stub's
 * prediction endpoint for each action and drives a small simulator until it halts; with a plain
 * server address it ends without registering. Also checks the schema the serializer writes for a
 * class with an enum field and a doubly annotated number, a config with no server, and the
 * platform constructor's failure.
 */
package com.miremex.rl.connector.bonsai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.engine.internal.Messages;
import com.miremex.rl.data.Action;
import com.miremex.rl.data.Configuration;
import com.miremex.rl.data.Observation;
import com.miremex.rl.data.types.NumberExactValues;
import com.miremex.rl.data.types.NumberRange;
import com.miremex.stubs.bonsai.BonsaiServer;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The connector's session against the replacement service on loopback. */
class SimulatorSessionTest {

	public static class Obs extends Observation {
		public double position;
	}

	public static class Act extends Action {
		/**
		 * The range is written into the action schema given to the stub, and every force received
		 * is checked against it.
		 */
		@NumberRange(start = -1, end = 1)
		public double force;
	}

	public static class Conf extends Configuration {
	}

	/** Moves by the force it is given and halts after five steps. */
	static class Sim implements ISimulator<Obs, Act, Conf> {
		/**
		 * The test reads these after the session ends: episode starts, forces per step, and
		 * whether the register and stop callbacks ran.
		 */
		final Obs obs = new Obs();
		final List<Double> forces = new ArrayList<>();
		int starts;
		boolean registered, stopped;

		public Obs getObservable() { return obs; }
		public void episodeStart(Conf config) { starts++; obs.position = 0; }
		public void episodeStep(Act action) { forces.add(action.force); obs.position += action.force; }
		public void episodeFinish() { }
		/**
		 * Five steps end the episode, which is why five forces and five predictions are expected.
		 */
		public boolean halted() { return forces.size() >= 5; }
		public void onRegister() { registered = true; }
		public void onSessionStop() { stopped = true; }
		public void onUnregister() { }
	}

	private BonsaiServer server;

	@BeforeEach
	void startServer() throws Exception {
		server = new BonsaiServer(0, 10, 1);
		server.start();
	}

	@AfterEach
	void stopServer() {
		server.stop();
	}

	@Test
	void playbackSessionRunsAnEpisodeAgainstTheExportedBrain() throws Exception {
		server.setBrainActionSchema(new Serializer().serializeClass(Act.class));
		SessionConfig config = new SessionConfig("key", "ws", "sim");
		config.setPlayback(true);
		config.setExportedBrainAddress(server.getUrl() + "/v1/prediction");
		Sim sim = new Sim();
		// startSession returns after the episode, since the checks below read its results straight
		// away.
		new SimulatorSession<>(config, sim, Obs.class, Act.class, Conf.class).startSession();

		assertEquals(1, sim.starts);
		assertEquals(5, sim.forces.size());
		assertEquals(5, server.predictions.size());
		double position = 0;
		for (int i = 0; i < 5; i++) {
			double force = sim.forces.get(i);
			assertTrue(force >= -1 && force <= 1, "force out of the registered range: " + force);
			// the brain saw each state before the action it answered
			assertEquals(position, server.predictions.get(i).get("position").asDouble(), 1e-9);
			// The expected position advances by each applied force, as episodeStep does.
			position += force;
		}
		// Ending the session called onSessionStop.
		assertTrue(sim.stopped);
	}

	public static class Finish {
		public EpisodeFinishReason reason;
		@NumberRange(start = 0, end = 2)
		@NumberExactValues({0, 1})
		public double level;
	}

	@Test
	void schemaOfAnEnumFieldAndATwiceAnnotatedNumberIsWholeJson() throws Exception {
		String schema = new Serializer().serializeClass(Finish.class);
		// The enum field and the number carrying both a range and exact values give one field
		// entry each, and the text parses as JSON.
		assertEquals(2, new ObjectMapper().readTree(schema).get("fields").size(), schema);
	}

	@Test
	void registeredSessionStopsAtTheHiddenServerSuffix() {
		SessionConfig config = new SessionConfig("key", "ws", "sim");
		config.setServer(server.getUrl());
		// the service path is appended from a hidden string, so the address no longer is the server's
		assertNotEquals(server.getUrl(), config.getServer());
		Sim sim = new Sim();
		// The session ends without reaching registration, calls the stop callback and leaves the
		// stub with no session.
		new SimulatorSession<>(config, sim, Obs.class, Act.class, Conf.class).startSession();

		assertFalse(sim.registered);
		assertTrue(sim.stopped);
		assertTrue(server.getSessions().isEmpty());
	}

	@Test
	void aConfigWhoseServerWasNeverSetHasNoServer() {
		assertNull(new SessionConfig().getServer());
	}

	@Test
	void platformStopsAtItsLicenceCheck() {
		// Construction fails with the message Messages.protectionError.
		RuntimeException e = assertThrows(RuntimeException.class, () -> new BonsaiBrainLearningPlatform<>("{}"));
		assertEquals(Messages.protectionError, e.getMessage());
	}
}
