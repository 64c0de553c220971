/*
 * Runs a self-contained preview session for one converted agent. The constructor wires the parts
 * in this order: an engine, an anonymous simulation experiment whose root comes from the agent
 * converter, a host that intercepts two user actions and the restart command, a frame producer
 * that re-sends selection markers, and a collector rendering that root. Callers then drive the
 * session through executeCommand, executeUserAction, getUpdate, propertyChange and
 * selectionChanged, and finish with dispose. The changed flag is shared state: propertyChange sets
 * it under the write mutex, and the producer reads it while a frame is rendered under that same
 * lock.
 */
package com.miremex.preview3d.server;

import com.miremex.engine.Agent;
import com.miremex.engine.Engine;
import com.miremex.engine.Experiment;
import com.miremex.engine.ExperimentSimulation;
import com.miremex.engine.Presentable;
import com.miremex.engine.gui.AnimationPacket;
import com.miremex.engine.gui.SVGCommand;
import com.miremex.engine.gui.SVGFrame;
import com.miremex.engine.gui.SVGFrameProducer;
import com.miremex.engine.presentation.LaunchConfiguration;
import com.miremex.preview3d.AgentConverter;
import com.miremex.preview3d.dto.ex.OMActiveObjectClass;
import com.miremex.preview3d.dto.generator.Preview3dDtoCache;
import com.miremex.util.Logger;

import java.io.IOException;
import java.util.List;

public class ServerImpl {

	public static class PreviewLaunchConfiguration extends LaunchConfiguration {
		public String modelName;
		public String agentName;
	}

	/**
	 * getMaxFps reports this fixed cap.
	 */
	private static final int MAX_FPS = 10;

	private final Preview3DFrameCollector frameCollector;
	private final SVGFrameProducer frameProducer;
	private final Experiment<?> experiment;
	private final AgentConverter agentConverter;
	private final PreviewLaunchConfiguration configuration;
	private boolean changed;

	public ServerImpl(OMActiveObjectClass selectedAgent, Preview3dDtoCache cache, PreviewLaunchConfiguration configuration) {

		this.configuration = configuration;
		Engine engine = new Engine();
		this.agentConverter = new AgentConverter(engine, null, selectedAgent, cache, null);

		experiment = new ExperimentSimulation<Agent>() {

			@Override
			public void setupRootParameters(Agent agent, boolean fromGUI) {
			}

			@Override
			public Agent createRoot(Engine engine) {
				return agentConverter.getRoot();
			}
		};

		// The experiment must be set on the engine before the root is created from it.
		engine.setExperiment(experiment);
		// This single root is handed to both the collector and the host, so they render the same
		// agent.
		Agent root = experiment.createRoot(engine);

		final Preview3DExperimentHost experimentHost = new Preview3DExperimentHost(engine){
			@Override
			public void executeUserAction(long id, String action) {
				// An id of 0 maps to OM id 0 with no lookup, and any other id is translated
				// through the converter.
				Long omId = 0L;
				if(id != 0)
					omId = agentConverter.getOMElementId(id);
				// The text after the comma is the argument. For example, "selectobject,true" calls
				// onElementSelected(omId, true); parseBoolean yields false for any text other than
				// "true", ignoring case. "setcamerapos,1,2,3" passes "1,2,3".
				if (action.startsWith("selectobject,")) {
					onElementSelected(omId, Boolean.parseBoolean(action.substring("selectobject,".length())));
				} else if (action.startsWith("setcamerapos,")) {
					onCameraPositionChanged(omId, action.substring("setcamerapos,".length()));
				} else {
					super.executeUserAction(id, action);
				}
			}

			@Override
			public void executeCommand(String command, String data) {
				// restart runs onRestart and then still falls through to the superclass, so that
				// handling is added to the default rather than replacing it.
				if("restart".equals(command)) {
					try {
						// makes the IOException handler below legal
						if (false) {
							throw (IOException) null;
						}
						onRestart();
					} catch (IOException e) {
						Logger.log(e);
					}
				}
				super.executeCommand(command, data);
			}
		};
		
		experiment.registerExperimentHost_xjal(experimentHost);

		frameProducer = new SVGFrameProducer() {
			public void onError(Throwable t) {
				super.onError(t);
				// After the inherited error handling, the root is rebuilt from the converter.
				agentConverter.recreateRoot();
			}

			public SVGFrame getFrame(Experiment<?> experiment, Presentable presentable, boolean forceFullFrame) {
				SVGFrame result = super.getFrame(experiment, presentable, forceFullFrame);
				// On a full frame, or once a property has changed, a selection command is queued
				// for each selected id, so a client that redraws from scratch gets the markers
				// back.
				if (result.isFullFrame() || changed) {
					for (Long id : agentConverter.getSelection()) {
						sendSelection(id, true);
					}
					return result;
				} else {
					return result;
				}
			}
		};

		frameCollector = new Preview3DFrameCollector(experimentHost, root, frameProducer);
		// The host's producer and presentable are set here, before its first navigation-point
		// request needs them.
		experimentHost.setFrameProducer(frameProducer);
		experimentHost.setPresentable(root);

		engine.setExperimentHost(experimentHost);
	}

	public void executeCommand(String command, String data) {
		experiment.getExperimentHost().executeCommand(command, data);
	}

	public void executeUserAction(long id, String action) {
		experiment.getExperimentHost().executeUserAction(id, action);
	}

	public void addCommand(SVGCommand svgCommand) {
		frameProducer.addCommand(svgCommand);
	}

	public LaunchConfiguration getConfiguration() {
		return configuration;
	}

	public AnimationPacket getUpdate(boolean forceFullFrame) {
		return frameCollector.getUpdate(forceFullFrame);
	}

	public int getMaxFps() {
		return MAX_FPS;
	}

	public void propertyChange(AgentConverter.Event event) {
		// Holding the write mutex keeps the change from landing while getModelFrame is building a
		// frame.
		synchronized (experiment.getMutexWrite_xjal()) {
			agentConverter.propertyChange(event);
			changed = true;
		}
	}

	public void selectionChanged(List<Long> components) {
		// Every id in the new selection is sent as true and removed from the list taken before the
		// update, and whatever remains is sent as false. For example, old {1,2} and new {2,3} send
		// true for 2 and 3 and false for 1.
		List<Long> cast = agentConverter.getSelection();
		agentConverter.updateSelection(components);
		for (Long id : agentConverter.getSelection()) {
			sendSelection(id, true);
			cast.remove(id);
		}
		for (Long id : cast) {
			sendSelection(id, false);
		}
	}

	public void onRestart() {

	}

	public void onElementSelected(long id, boolean value) {

	}

	public void onCameraPositionChanged(long id, String data) {

	}

	private void sendSelection(Long id, boolean value) {
		// Sends an update command for the element whose id is given, setting its preview-selected
		// attribute to "true" or "false".
		addCommand(new SVGCommand(
			"U",
			id.toString(),
			new String[] { "preview-selected" },
			new String[] { Boolean.toString(value) },
			true
		));
	}

	public void dispose() {
		frameCollector.destroy();
	}
}
