package com.miremex.engine.gui;

import com.miremex.engine.Engine;
import com.miremex.engine.ExperimentSimulation;
import com.miremex.engine.internal.SnapshotUtils;
import com.miremex.engine.presentation.ProgressConsumer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Saves the engine of a simulation experiment to a snapshot stream and restores it from one,
 * reporting the progress.
 */
final class SnapshotSerializer {

	private final ExperimentSimulation<?> experiment;

	SnapshotSerializer(ExperimentSimulation<?> experiment) {
		this.experiment = experiment;
	}

	void save(OutputStream out, ProgressConsumer progress) throws IOException {
		SnapshotUtils.save(SnapshotUtils.progressOutput(out, progress), experiment.getEngine());
	}

	/**
	 * The snapshot's state goes into the experiment's engine; an engine the snapshot brings
	 * instead becomes the experiment's.
	 */
	void load(InputStream in, int length, ProgressConsumer progress) throws IOException, ClassNotFoundException {
		Engine engine = SnapshotUtils.load(SnapshotUtils.progressInput(in, length, progress), experiment.getEngine());
		if (engine != experiment.getEngine()) {
			experiment.setNewEngine_xjal(engine);
		}
	}
}
