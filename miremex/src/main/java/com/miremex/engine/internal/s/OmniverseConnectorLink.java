package com.miremex.engine.internal.s;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.miremex.engine.ExperimentSimulation;
import com.miremex.engine.MireMexRuntimePreferences;
import com.miremex.engine.gui.ExperimentHost;
import com.miremex.engine.gui.IExperimentHost;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.internal.SystemPropertyReader;
import com.miremex.engine.omniverse_connector.OmniFrame;
import com.miremex.engine.omniverse_connector.OmniverseHelper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The Omniverse side of a standalone model whose host animates in Omniverse: when the web server
 * starts, it listens on this machine at the port the local connector is given
 * (standaloneOmniConnectorPort), then starts the connector as the experiment's Omniverse
 * parameters ask. A connector that connects gets the session parameters and then the host's
 * Omniverse frames, the first a full one, one JSON line each. The connector process ends with the
 * JVM.
 */
public final class OmniverseConnectorLink {

	/** The frame collector's period: 30 frames a second. */
	private static final int FRAME_PERIOD_MS = 1000 / 30;

	private final IExperimentHost host;
	private final ObjectMapper mapper = new ObjectMapper();
	private ServerSocket server;

	public OmniverseConnectorLink(IExperimentHost host) {
		this.host = host;
	}

	/** Listens for the connector and starts the local connector, if the parameters ask for it. */
	public void start() {
		int port = Integer.parseInt(SystemPropertyReader.getProperty(MireMexRuntimePreferences.STANDALONE_OMNI_CONNECTOR_PORT,
				Integer.toString(OmniverseHelper.OMNIVERSE_CONNECTOR_DEFAULT_PORT)));
		try {
			server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
		} catch (IOException e) {
			throw ExceptionFactory.wrap(e);
		}
		Thread link = new Thread(this::serve, "Omniverse connector link");
		link.setDaemon(true);
		link.start();
		if (host.getExperiment() instanceof ExperimentSimulation<?> simulation) {
			OmniverseHelper.startLocalConnectorIfNeeded(simulation.getUsdContext().getParameters());
		}
	}

	/** Serves one connector at a time until the server is closed. */
	private void serve() {
		ExperimentHost omniHost = (ExperimentHost) host;
		while (!server.isClosed()) {
			try (Socket connector = server.accept(); OutputStream out = connector.getOutputStream()) {
				boolean first = true;
				while (!server.isClosed()) {
					OmniFrame frame = omniHost.getOmniUpdate(first);
					if (frame == OmniFrame.NULL_FRAME) {
						Thread.sleep(FRAME_PERIOD_MS);
						continue;
					}
					if (first) {
						send(out, omniHost.getOmniParams());
						first = false;
					}
					send(out, frame);
				}
			} catch (IOException e) {
				// the connector left, or the server was closed
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private void send(OutputStream out, Object value) throws IOException {
		out.write(mapper.writeValueAsBytes(value));
		out.write('\n');
		out.flush();
	}

	/** Stops listening; the connector runs until the JVM exits. */
	public void stop() {
		try {
			server.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
