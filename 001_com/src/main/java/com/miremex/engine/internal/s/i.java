package com.miremex.engine.internal.s;

import com.miremex.engine.ExperimentSimulation;
import com.miremex.engine.gui.IExperimentHost;
import com.miremex.engine.omniverse_connector.OmniverseHelper;

/**
 * The Omniverse side of a standalone model whose host animates in Omniverse: when the web server
 * starts, the local Omniverse connector is started as the experiment's Omniverse parameters ask.
 * The connector process ends with the JVM.
 */
public final class i {

	private final IExperimentHost host;

	public i(IExperimentHost host) {
		this.host = host;
	}

	/** Starts the local connector, if the parameters ask for it. */
	public void c() {
		if (host.getExperiment() instanceof ExperimentSimulation<?> simulation) {
			OmniverseHelper.startLocalConnectorIfNeeded(simulation.getUsdContext().getParameters());
		}
	}

	/** Nothing to stop: the connector runs until the JVM exits. */
	public void j() {
	}
}
