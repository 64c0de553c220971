package com.miremex.tries;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.Command;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.commands.ICommandService;

/**
 * A try, run inside the product as the application com.miremex.ui.tries.workbench: it starts the
 * workbench from behind the licence check (the program's workbench advisor, whose preStartup holds
 * the check, is not run) and writes to the file named by its last argument one line a registered
 * part: "kind id found".
 */
public class WorkbenchTry implements IApplication {

	static final String[] PERSPECTIVES = { "com.miremex.perspectives.ModelPerspective",
			"com.miremex.perspectives.DebugPerspective", "com.miremex.perspectives.GitPerspective" };
	static final String[] VIEWS = { "com.miremex.views.modeltree.ModelTreeView", "com.miremex.views.palette.GEPaletteView",
			"com.miremex.views.problem.ProblemView", "com.miremex.views.conversionlog.ConversionLogView",
			"com.miremex.views.temporary.TemporaryModelElementView", "com.miremex.views.preview3d.Preview3DView" };
	static final String[] EDITORS = { "com.miremex.graphicaleditor.ActiveObjectClassEditor",
			"com.miremex.graphicaleditor.ExperimentEditor", "com.miremex.views.fulljava.JavaEditor",
			"com.miremex.views.libraryeditor.LibraryEditor", "com.miremex.views.runconfiguration.RunConfigurationEditor",
			"com.miremex.views.database.editor.DatabaseTableEditor", "com.miremex.views.database.editor.DatabaseViewEditor",
			"com.miremex.actions.help.ChangesHistoryEditor" };
	static final String[] COMMANDS = { "com.miremex.commands.SaveCommand", "com.miremex.commands.RunCommand",
			"com.miremex.commands.CopyCommand", "com.miremex.commands.UndoCommand" };

	@Override
	public Object start(IApplicationContext context) throws Exception {
		String[] args = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
		Path report = Path.of(args[args.length - 1]);
		List<String> lines = new ArrayList<>();
		Display display = PlatformUI.createDisplay();
		try {
			PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor() {
				@Override
				public String getInitialWindowPerspectiveId() {
					return null;
				}

				@Override
				public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
					return new WorkbenchWindowAdvisor(configurer);
				}

				@Override
				public void postStartup() {
					IWorkbench workbench = getWorkbenchConfigurer().getWorkbench();
					lines.add("window - " + (workbench.getActiveWorkbenchWindow() != null));
					for (String id : PERSPECTIVES)
						lines.add("perspective " + id + " " + (workbench.getPerspectiveRegistry().findPerspectiveWithId(id) != null));
					for (String id : VIEWS)
						lines.add("view " + id + " " + (workbench.getViewRegistry().find(id) != null));
					for (String id : EDITORS)
						lines.add("editor " + id + " " + (workbench.getEditorRegistry().findEditor(id) != null));
					ICommandService commands = workbench.getService(ICommandService.class);
					for (String id : COMMANDS) {
						Command command = commands.getCommand(id);
						lines.add("command " + id + " " + command.isDefined());
					}
					display.asyncExec(workbench::close);
				}
			});
		} finally {
			Files.write(report, lines);
			display.dispose();
		}
		return EXIT_OK;
	}

	@Override
	public void stop() {
	}
}
