package com.miremex.tries;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.function.Consumer;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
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
import com.miremex.database.MireMexDatabaseServer;
import com.miremex.database.MireMexDatabaseServerProcess;
import com.miremex.graphics3d.Renderer;
import com.miremex.graphics3d.RendererRegistry;
import com.miremex.graphics3d.browser.MireMexCefRenderProcess;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.preferences.MireMexPreferences;

/**
 * A try, run inside the product as the application com.miremex.ui.tries.workbench: it starts the
 * workbench from behind the licence check (the program's workbench advisor, whose preStartup holds
 * the check, is not run; this advisor hands on the program's window advisor as that one does) and
 * writes to the file named by its last argument one line an event: "kind detail". The program's
 * dialogs are answered as a user would (Exit to the licence question, Finish in a wizard, a close
 * elsewhere), noting who asked. With -behindActionBar the window advisor runs without the two parts
 * that read the licence (its action-bar advisor and postWindowOpen); the try then shows the views,
 * uses the database server and 3D render processes and creates a model with the New Model wizard.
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
		// what MireMexApplication.start opens before the workbench: the argument listener on the
		// incoming data port (here a plain socket on a free port), which tells the program's child
		// processes that the IDE is running (its preference defaults need the edition, so they stay out)
		ServerSocket listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		MireMexPreferences.getPreferenceStore().setValue("MireMex.IncomingDataPort", listener.getLocalPort());
		Display display = PlatformUI.createDisplay();
		display.timerExec(200, new Runnable() {
			public void run() {
				display.timerExec(200, this);
				try {
					answerDialogs(display, WorkbenchTry.this::note);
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
					return behind ? behindTheActionBar(configurer) : new MireMexWorkbenchWindowAdvisor(configurer);
				}

				@Override
				public void postStartup() {
					IWorkbench workbench = getWorkbenchConfigurer().getWorkbench();
					IWorkspace workspace = ResourcesPlugin.getWorkspace();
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
					checkDatabaseServer(workspace.getRoot().getLocation().toFile());
					checkRenderProcess(workspace.getRoot().getLocation().toFile());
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
			listener.close();
			Files.write(report, lines);
			display.dispose();
		}
		return EXIT_OK;
	}

	/**
	 * The program's window advisor without the two parts that read the licence: its action-bar
	 * advisor's makeActions and its postWindowOpen.
	 */
	static WorkbenchWindowAdvisor behindTheActionBar(IWorkbenchWindowConfigurer configurer) {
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

	/**
	 * The database server process that the workspace's database manager started: found among this
	 * process's children, and answering SQL on the program's connection URL for a model folder.
	 */
	private void checkDatabaseServer(File modelFolder) {
		String main = MireMexDatabaseServerProcess.class.getName();
		note("database process " + main + " " + ProcessHandle.current().children()
				.anyMatch(child -> child.isAlive() && child.info().commandLine().orElse("").contains(main)));
		String url = MireMexDatabaseServer.getConnectionURL("trymodel", modelFolder.getPath());
		try {
			Driver driver = (Driver) MireMexDatabaseServer.class.getClassLoader().loadClass("org.hsqldb.jdbc.JDBCDriver")
					.getDeclaredConstructor().newInstance();
			Properties user = new Properties();
			user.setProperty("user", "sa");
			user.setProperty("password", "");
			for (long end = System.currentTimeMillis() + 20_000;;) {
				try (Connection connection = driver.connect(url, user); Statement statement = connection.createStatement()) {
					statement.execute("CREATE TABLE orders (id INT PRIMARY KEY, amount INT)");
					statement.execute("INSERT INTO orders VALUES (1, 5), (2, 7)");
					try (ResultSet result = statement.executeQuery("SELECT SUM(amount) FROM orders")) {
						result.next();
						note("database " + url.substring(0, url.indexOf(';')) + " sum " + result.getInt(1));
					}
					statement.execute("SHUTDOWN");
					return;
				} catch (SQLException e) {
					if (System.currentTimeMillis() > end)
						throw e;
					Thread.sleep(200);
				}
			}
		} catch (Exception e) {
			note("database " + url + " failed: " + e);
		}
	}

	/**
	 * The 3D render process: the renderer registry that the window advisor's postWindowOpen creates
	 * renders a 3D file through the CEF renderer, which starts the process on first use.
	 */
	private void checkRenderProcess(File folder) {
		try {
			Path box = Files.writeString(folder.toPath().resolve("box.obj"), "v 0 0 0\nv 2 0 0\nv 2 1 0\nv 0 1 3\nf 1 2 3\n");
			Renderer renderer = RendererRegistry.getRendererForFile(box.toString());
			String main = MireMexCefRenderProcess.class.getName();
			note("3d process " + main + " " + ProcessHandle.current().children()
					.anyMatch(child -> child.isAlive() && child.info().commandLine().orElse("").contains(main)));
			note("3d " + box.getFileName() + " valid " + renderer.isValid() + " sizes " + Arrays.toString(renderer.getSizes(0, 1)));
		} catch (Exception e) {
			note("3d failed: " + e + " in " + frames(e.getStackTrace()));
		}
	}

	/** Answers the dialogs that the program opens, as a user would, and notes who asked. */
	static void answerDialogs(Display display, Consumer<String> note) {
		for (Shell shell : display.getShells()) {
			Object dialog = shell.getData();
			if (!shell.isVisible() || !(dialog instanceof Dialog) || dialog instanceof ProgressMonitorDialog)
				continue;
			if (dialog instanceof WizardDialog) {
				note.accept("wizard " + shell.getText());
				press(shell, IDialogConstants.FINISH_LABEL);
			} else {
				note.accept("dialog " + shell.getText() + ": " + labels(shell) + " asked by " + asker());
				if (!press(shell, "Exit"))
					shell.close();
			}
			return;
		}
	}

	static String asker() {
		return frames(Thread.currentThread().getStackTrace());
	}

	static String frames(StackTraceElement[] stack) {
		StringBuilder frames = new StringBuilder();
		for (StackTraceElement frame : stack)
			if (frame.getClassName().startsWith("com.miremex.") && !frame.getClassName().startsWith("com.miremex.tries."))
				frames.append(frames.length() == 0 ? "" : " < ").append(frame.getClassName()).append('.').append(frame.getMethodName());
		return frames.toString();
	}

	static String labels(Composite parent) {
		StringBuilder text = new StringBuilder();
		for (Control child : parent.getChildren()) {
			if (child instanceof Label && !((Label) child).getText().isEmpty())
				text.append(((Label) child).getText().replace('\n', ' '));
			else if (child instanceof Composite)
				text.append(labels((Composite) child));
		}
		return text.toString();
	}

	static boolean press(Composite parent, String text) {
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
