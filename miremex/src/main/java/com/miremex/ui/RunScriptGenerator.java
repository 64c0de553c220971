package com.miremex.ui;

import com.miremex.codegen.modelexport.IRunBatGenerator;
import com.miremex.internal.util.ExportConstants;
import com.miremex.objectmodel.elements.experiment.IExperiment;
import com.miremex.objectmodel.support.ExportType;

/**
 * Writes the run script of an exported model: it starts the engine's launcher on the experiment's
 * class with the model's jar and the jars of the lib folder on the class path, from the folder the
 * script is in, with the experiment's memory, VM arguments and command line arguments. On Windows
 * the alternative platform starts the model without a console window (javaw) and the custom one
 * uses the Java of JAVA_HOME.
 */
public class RunScriptGenerator implements IRunBatGenerator {

	private static final String LAUNCHER = "com.miremex.engine.Launcher";

	private final String lineSeparator;

	private RunScriptGenerator(String lineSeparator) {
		this.lineSeparator = lineSeparator;
	}

	public static RunScriptGenerator withLineSeparator(String lineSeparator) {
		return new RunScriptGenerator(lineSeparator);
	}

	@Override
	public String generate(ExportType exportType, FileType fileType, ExportConstants.TargetPlatform runConfigToUse,
			IExperiment experiment) {
		boolean windows = fileType == FileType.WINDOWS_BAT;
		String java = !windows ? "java"
				: runConfigToUse == ExportConstants.TargetPlatform.WINDOWS_ALTERNATIVE ? "start javaw"
				: runConfigToUse == ExportConstants.TargetPlatform.WINDOWS_CUSTOM ? "\"%JAVA_HOME%\\bin\\java\"" : "java";
		StringBuilder command = new StringBuilder(java);
		if (experiment.getMaximumMemory() > 0) {
			command.append(" -Xmx").append(experiment.getMaximumMemory()).append('m');
		}
		if (experiment.getVmArgs() != null && !experiment.getVmArgs().isBlank()) {
			command.append(' ').append(experiment.getVmArgs().trim());
		}
		String sep = fileType.getPathSeparator();
		command.append(" -cp \"model.jar").append(sep).append("lib/*\" ").append(LAUNCHER).append(' ')
				.append(experiment.getModel().getJavaPackageName()).append('.').append(experiment.getName());
		if (experiment.getCommandLineArguments() != null && !experiment.getCommandLineArguments().isBlank()) {
			command.append(' ').append(experiment.getCommandLineArguments().trim());
		}
		command.append(windows ? " %*" : " \"$@\"");
		StringBuilder script = new StringBuilder();
		if (windows) {
			line(script, "@echo off");
			line(script, "cd /d \"%~dp0\"");
		} else {
			line(script, "#!/bin/sh");
			line(script, "cd \"$(dirname \"$0\")\"");
		}
		line(script, command.toString());
		return script.toString();
	}

	private void line(StringBuilder script, String text) {
		script.append(text).append(lineSeparator);
	}
}
