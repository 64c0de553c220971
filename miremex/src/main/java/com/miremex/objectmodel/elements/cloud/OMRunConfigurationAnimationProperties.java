/*
 * Adds run-configuration animation settings on top of the shared animation properties, namely an
 * execution mode, a real-time scale factor and a never-stop flag, each with a getter and setter.
 */
package com.miremex.objectmodel.elements.cloud;

import com.miremex.objectmodel.elements.experiment.OMAbstractAnimationProperties;
import com.miremex.objectmodel.elements.experiment.simulation.ExecutionModeEnum;

public interface OMRunConfigurationAnimationProperties extends
		OMAbstractAnimationProperties {
	ExecutionModeEnum getExecutionMode();

	void setExecutionMode(ExecutionModeEnum executionMode);

	double getRealTimeScale();

	void setRealTimeScale(double realTimeScale);

	boolean isStopNever();

	void setStopNever(boolean stopNever);
}
