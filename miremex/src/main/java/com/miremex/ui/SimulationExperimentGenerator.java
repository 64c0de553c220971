package com.miremex.ui;

import com.miremex.codegen.IModelGenerationContext;
import com.miremex.codegen.markup.ICodePlace;
import com.miremex.objectmodel.elements.experiment.simulation.OMSimulationExperiment;
import com.miremex.objectmodel.elements.graphical.OMOmniverseConnector;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.Arrays;
import java.util.List;

/**
 * Generates the Java class of a simulation experiment: a simulation of its agent type that sets the
 * root's parameters to the experiment's values and, where the model holds an Omniverse connector,
 * connects the run to its scene.
 */
public class SimulationExperimentGenerator extends if_ {

	public String generate(OMSimulationExperiment e, List<ICodePlace> places, IModelGenerationContext context) {
		String root = experiment(e, places, "ExperimentSimulation");
		setupRootParameters(root, "isFromSnapshot", e.getParamValues());
		omniverse(root, ModelUtilities.getModelOmniverseConnector(e.getModel()));
		return end();
	}

	/**
	 * Writes the setup of the Omniverse connection the connector gives: its scene, password and
	 * switches, the engine's fix of the basis' mirroring unless the connector mirrors it, and its
	 * shift, rotation and scale of every position (none, 0 and 1 where it gives no code); the
	 * run starts the local connector and opens the scene where the connector asks for them.
	 */
	private void omniverse(String root, OMOmniverseConnector connector) {
		if (connector == null) {
			return;
		}
		line("\t@Override");
		line("\tpublic boolean isOmniverseEnabled() {");
		line("\t\treturn true;");
		line("\t}");
		line("");
		line("\t@Override");
		line("\tpublic void setupOmniverseParameters(" + root + " root) {");
		line("\t\tgetUsdContext().setConnectionParameters(" + DatabaseDescriptorGenerator.literal(connector.getScenePath()) + ", " + DatabaseDescriptorGenerator.literal(connector.getPassword())
				+ ", " + connector.isStartConnector() + ", " + connector.isOpenScene() + ", " + connector.isUseGeneratedObjects() + ");");
		if (!connector.isMirrorBasis()) {
			line("\t\tgetUsdContext().disableBasisMirroring();");
		}
		String[][] transform = { { connector.getDX(), "0" }, { connector.getDY(), "0" }, { connector.getDZ(), "0" },
				{ connector.getRotationX(), "0" }, { connector.getRotationY(), "0" }, { connector.getRotationZ(), "0" },
				{ connector.getScaleX(), "1" }, { connector.getScaleY(), "1" }, { connector.getScaleZ(), "1" } };
		if (Arrays.stream(transform).anyMatch(t -> t[0] != null && !t[0].isBlank())) {
			StringBuilder functions = new StringBuilder();
			for (String[] t : transform) {
				functions.append(functions.length() == 0 ? "" : ", ").append("_p_xjal -> (double) (")
						.append(t[0] == null || t[0].isBlank() ? t[1] : t[0]).append(")");
			}
			line("\t\tgetUsdContext().setGlobalCoordinateTransform(" + functions + ");");
		}
		line("\t}");
		line("");
		line("\t@Override");
		line("\tpublic void startOmniverseConnector() {");
		line("\t\tcom.miremex.engine.omniverse_connector.OmniverseHelper.startLocalConnectorIfNeeded(getOmniverseSyncParams());");
		line("\t\tcom.miremex.engine.omniverse_connector.OmniverseHelper.openSceneIfNeeded(getOmniverseSyncParams());");
		line("\t}");
		line("");
	}
}
