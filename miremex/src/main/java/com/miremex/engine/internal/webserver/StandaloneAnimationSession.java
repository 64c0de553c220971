package com.miremex.engine.internal.webserver;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.miremex.engine.gui.IExperimentHost;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.executor.basic.sessions.BasicAnimationSession;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The animation session of a standalone model: the browser's requests go to the model's
 * experiment host. Frames go out as gzip-encoded JSON.
 */
final class StandaloneAnimationSession implements BasicAnimationSession {

	private final IExperimentHost host;
	private final ObjectMapper mapper = new ObjectMapper();

	StandaloneAnimationSession(IExperimentHost host) {
		this.host = host;
	}

	@Override
	public Object getFrames(boolean fullFrame) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
				mapper.writeValue(out, host.getUpdate(fullFrame));
			}
			return bytes.toByteArray();
		} catch (IOException e) {
			throw ExceptionFactory.wrap(e);
		}
	}

	/**
	 * The host's configuration as JSON: its route sends what it gets as it is.
	 */
	@Override
	public Object getConfiguration() {
		try {
			return mapper.writeValueAsString(host.getConfiguration());
		} catch (IOException e) {
			throw ExceptionFactory.wrap(e);
		}
	}

	/**
	 * A resource of the engine's web front end, from the class path.
	 */
	@Override
	public byte[] getInternalResource(String resourcePath) throws IOException {
		try (InputStream in = StandaloneAnimationSession.class.getResourceAsStream(resourcePath.startsWith("/") ? resourcePath : "/" + resourcePath)) {
			if (in == null) {
				throw new FileNotFoundException(resourcePath);
			}
			return in.readAllBytes();
		}
	}

	/**
	 * A resource of the model: a file, or a class path resource of the experiment.
	 */
	@Override
	public byte[] getResource(String resourcePath) throws IOException {
		try (InputStream in = ExceptionFactory.openResource(host, resourcePath)) {
			return in.readAllBytes();
		}
	}

	@Override
	public String getModelHomeDir() {
		return System.getProperty("user.dir");
	}

	@Override
	public long getNextFrameNumber() {
		return host.getNextFrameNumber();
	}

	@Override
	public void onStop() {
		host.close();
	}

	@Override
	public void onAction(long actionId, String actionString) {
		host.executeUserAction(actionId, actionString);
	}

	@Override
	public void onCommand(String action, String jsonParameters) {
		host.executeCommand(action, jsonParameters);
	}

	@Override
	public void onMaxFPSChanged(double maxFPSfromClient) {
		host.setMaxFPS(maxFPSfromClient);
	}
}
