package com.miremex.tries;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

import com.miremex.actions.createnew.NewModelAction;
import com.miremex.application.MireMexWorkbenchWindowAdvisor;
import com.miremex.objectmodel.elements.MireMexWorkspace;


/**
 * A try, run inside the product as the application com.miremex.ui.tries.workbench: it starts the
 * workbench from behind the licence check (the program's workbench advisor, whose preStartup holds
 * the check, is not run; this advisor hands on the program's window advisor as that one does) and
 * writes to the file named by its last argument one line an event: "kind detail".
 */
public class WorkbenchTry implements IApplication {

	static final String[] VIEWS = { "com.miremex.views.modeltree.ModelTreeView", "com.miremex.views.palette.GEPaletteView" };

	private final List<String> lines = new ArrayList<>();

	private void note(String line) {
		lines.add(line);
		System.out.println("try: " + line);
	}

	@Override
	public Object start(IApplicationContext context) throws Exception {
		String[] args = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
		Path report = Path.of(args[args.length - 1]);
		boolean behind = Arrays.asList(args).contains("-behindActionBar");
		Display display = PlatformUI.createDisplay();
		display.timerExec(200, new Runnable() {
			public void run() {
				display.timerExec(200, this);
				try {
					answerDialogs(display);
				} catch (RuntimeException e) {
					note("answer failed: " + e + " in " + frames(e.getStackTrace()));
				}
			}
		});
		try {
			PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor() {
				@Override
				public String getInitialWindowPerspectiveId() {
					return "com.miremex.perspectives.ModelPerspective";
				}

				@Override
				public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
					if (!behind)
						return new MireMexWorkbenchWindowAdvisor(configurer);
					// the program's window advisor without the two parts that read the licence:
					// its action-bar advisor's makeActions and its postWindowOpen
					return new MireMexWorkbenchWindowAdvisor(configurer) {
						@Override
						public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
							return new ActionBarAdvisor(configurer);
						}

						@Override
						public void postWindowOpen() {
						}
					};
				}

				@Override
				public void postStartup() {
					IWorkbench workbench = getWorkbenchConfigurer().getWorkbench();
					IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
					note("window " + window.getShell().getText());
					IWorkbenchPage page = window.getActivePage();
					if (page == null || page.getPerspective() == null) {
						note("perspective none");
						workbench.close();
						return;
					}
					note("perspective " + page.getPerspective().getId());
					for (String id : VIEWS) {
						try {
							note("view " + id + " " + page.showView(id).getClass().getName());
						} catch (PartInitException | RuntimeException e) {
							note("view " + id + " failed: " + e.getMessage());
						}
					}
					try {
						NewModelAction.createNewModel();
					} catch (RuntimeException e) {
						note("new-model failed: " + e + " in " + frames(e.getStackTrace()));
					}
					note("models in the workspace " + MireMexWorkspace.getGlobalContext().getModels().size());
					display.timerExec(3000, () -> {
						for (IEditorReference editor : page.getEditorReferences())
							note("editor " + editor.getId() + " title " + editor.getTitle() + " input " + editor.getName()
									+ " part " + editor.getPart(false).getClass().getName());
						workbench.close();
					});
				}
			});
		} catch (Throwable e) {
			note("workbench-error " + e);
		} finally {
			Files.write(report, lines);
			display.dispose();
		}
		return EXIT_OK;
	}

	/** Answers the dialogs that the program opens, as a user would, and notes who asked. */
	private void answerDialogs(Display display) {
		for (Shell shell : display.getShells()) {
			Object dialog = shell.getData();
			if (!shell.isVisible() || !(dialog instanceof Dialog) || dialog instanceof ProgressMonitorDialog)
				continue;
			if (dialog instanceof WizardDialog) {
				note("wizard " + shell.getText());
				press(shell, IDialogConstants.FINISH_LABEL);
			} else {
				note("dialog " + shell.getText() + ": " + labels(shell) + " asked by " + asker());
				if (!press(shell, "Exit"))
					shell.close();
			}
			return;
		}
	}

	private static String asker() {
		return frames(Thread.currentThread().getStackTrace());
	}

	private static String frames(StackTraceElement[] stack) {
		StringBuilder frames = new StringBuilder();
		for (StackTraceElement frame : stack)
			if (frame.getClassName().startsWith("com.miremex.") && !frame.getClassName().startsWith("com.miremex.tries."))
				frames.append(frames.length() == 0 ? "" : " < ").append(frame.getClassName()).append('.').append(frame.getMethodName());
		return frames.toString();
	}

	private static String labels(Composite parent) {
		StringBuilder text = new StringBuilder();
		for (Control child : parent.getChildren()) {
			if (child instanceof Label && !((Label) child).getText().isEmpty())
				text.append(((Label) child).getText().replace('\n', ' '));
			else if (child instanceof Composite)
				text.append(labels((Composite) child));
		}
		return text.toString();
	}

	private static boolean press(Composite parent, String text) {
		for (Control child : parent.getChildren()) {
			if (child instanceof Button && text.equals(((Button) child).getText())) {
				((Button) child).notifyListeners(SWT.Selection, null);
				return true;
			}
			if (child instanceof Composite && press((Composite) child, text))
				return true;
		}
		return false;
	}

	@Override
	public void stop() {
	}
}
