package com.miremex.tries;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.texteditor.ITextEditor;

import com.miremex.actions.createnew.AbstractNewAction;
import com.miremex.actions.createnew.NewJavaClassAction;
import com.miremex.actions.createnew.NewOptionsListAction;
import com.miremex.actions.git.GitAddRepositoryAction;
import com.miremex.actions.git.GitCloneRepositoryAction;
import com.miremex.actions.git.GitCreateRepositoryAction;
import com.miremex.actions.help.ChangesHistoryAction;
import com.miremex.actions.help.MiremexHelpAction;
import com.miremex.actions.help.ReleaseNotesAction;
import com.miremex.actions.svn.SVNCheckoutAction;
import com.miremex.actions.view.ShowIntroAction;
import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.perspectives.GitPerspective;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.LicenseKeyConfig;
import com.miremex.ui.LicenseManager;

/**
 * A try, run inside the product as the application com.miremex.ui.tries.services: the IDE's
 * services, used from the window of WorkbenchTry -behindActionBar (behind the licence check), in the
 * edition that the start's edition bundle sets (Professional; no edition bundle ships). Arguments: a
 * Git repository, a directory to clone it into, the licence server's port, a browser program and
 * the report file, which gets one line an event as WorkbenchTry's does. With no licence key (key
 * mode "none") it runs SVN Checkout, New Options List and New Java Class; with the licence server in
 * the preferences (key mode 3) SVN Checkout again, noting what the program logs; then the Git clone
 * action (its clone wizard answered with the repository and the directory), the Git add action (a
 * directory that holds no repository typed first, then the repository) and create action (a new
 * directory beside the clone's), the Welcome page, Help
 * and Release Notes (the browser program chosen as a user chooses an external browser) and the
 * changes history.
 */
public class ServicesTry implements IApplication {

	private final List<String> lines = new ArrayList<>();
	private final Set<Shell> answered = new HashSet<>();
	private String[] args;

	private void note(String line) {
		lines.add(line);
		System.out.println("try: " + line);
	}

	@Override
	public Object start(IApplicationContext context) throws Exception {
		args = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
		LicenseManager.setEdition(74);
		Display display = PlatformUI.createDisplay();
		display.timerExec(200, new Runnable() {
			public void run() {
				display.timerExec(200, this);
				answer(display);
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
					return WorkbenchTry.behindTheActionBar(configurer);
				}

				@Override
				public void postStartup() {
					IWorkbenchWindow window = getWorkbenchConfigurer().getWorkbench().getActiveWorkbenchWindow();
					useServices(window);
					window.getWorkbench().close();
				}
			});
		} catch (Throwable e) {
			note("workbench-error " + e);
		} finally {
			Files.write(Path.of(args[4]), lines);
			display.dispose();
		}
		return EXIT_OK;
	}

	private void useServices(IWorkbenchWindow window) {
		OMModel model = OM8.newAME(OMModel.class);
		model.setName("Shop");
		model.setJavaPackageName("shop");
		note("key mode " + LicenseKeyConfig.getKeyMode());
		run("svn-checkout", new SVNCheckoutAction(window));
		run("new-options-list", select(new NewOptionsListAction(), model));
		run("new-java-class", select(new NewJavaClassAction(), model));

		IPreferenceStore store = MireMexPreferences.getPreferenceStore();
		store.setValue("MireMex.KT", 3);
		store.setValue("LicenseServer", "127.0.0.1");
		store.setValue("LicenseServerPort", Integer.parseInt(args[2]));
		LicenseKeyConfig.loadPreferences();
		note("key mode " + LicenseKeyConfig.getKeyMode());
		ILogListener log = (status, plugin) -> note("log " + status.getMessage() + " / " + status.getException());
		Platform.addLogListener(log);
		run("svn-checkout", new SVNCheckoutAction(window));
		Platform.removeLogListener(log);

		// what the window advisor's postWindowOpen does in a licensed edition
		GitPerspective.replaceCloneCommand();
		GitPerspective.initializeProperties();
		run("git-clone", new GitCloneRepositoryAction(window));
		run("git-add", new GitAddRepositoryAction(window));
		run("git-create", new GitCreateRepositoryAction(window));
		IWorkbenchPage page = window.getActivePage();
		note("perspective " + page.getPerspective().getId());
		for (IViewReference view : page.getViewReferences()) {
			note("view " + view.getId() + " " + view.getView(true).getClass().getName());
			page.activate(view.getPart(true));
		}
		note("repositories " + repositories(window.getShell()));

		run("welcome", new ShowIntroAction(window));
		List<String> links = new ArrayList<>();
		hyperlinks(window.getShell(), links);
		note("welcome links " + links);
		PlatformUI.getWorkbench().getIntroManager().closeIntro(PlatformUI.getWorkbench().getIntroManager().getIntro());

		InstanceScope.INSTANCE.getNode("org.eclipse.ui.browser").put("browsers", "<web-browsers current=\"1\"><system/>"
				+ "<external name=\"try\" location=\"" + args[3] + "\" parameters=\"%URL%\"/></web-browsers>");
		run("help", new MiremexHelpAction());
		run("release-notes", new ReleaseNotesAction());
		run("changes-history", new ChangesHistoryAction(window));
		IEditorPart editor = page.getActiveEditor();
		if (editor instanceof ITextEditor)
			note("editor " + editor.getSite().getId() + " " + ((ITextEditor) editor).getDocumentProvider()
					.getDocument(editor.getEditorInput()).get().lines().findFirst().orElse(""));
	}

	/** The action with the model selected, as the Projects view selects it. */
	private static Action select(AbstractNewAction action, OMModel model) {
		StructuredSelection selection = new StructuredSelection(model);
		action.selectionChanged(new SelectionChangedEvent(new ISelectionProvider() {
			public ISelection getSelection() {
				return selection;
			}

			public void setSelection(ISelection selection) {
			}

			public void addSelectionChangedListener(ISelectionChangedListener listener) {
			}

			public void removeSelectionChangedListener(ISelectionChangedListener listener) {
			}
		}, selection));
		return action;
	}

	/** Runs an action as its menu item does, and notes how it ended. */
	private void run(String name, Action action) {
		try {
			action.runWithEvent(null);
			note(name + " ended");
		} catch (RuntimeException e) {
			note(name + " stopped: " + e + " in " + WorkbenchTry.frames(e.getStackTrace()));
		}
	}

	/** Answers as WorkbenchTry does, each dialog once; the clone wizard gets the repository and the directory. */
	private void answer(Display display) {
		for (Shell shell : display.getShells()) {
			Object dialog = shell.getData();
			if (!shell.isVisible() || !(dialog instanceof Dialog) || dialog instanceof ProgressMonitorDialog || !answered.add(shell))
				continue;
			if (dialog instanceof WizardDialog) {
				note("wizard " + shell.getText());
				List<Text> texts = new ArrayList<>();
				texts(shell, texts);
				if ("Clone Git Repository".equals(shell.getText())) {
					texts.get(0).setText(args[0]);
					texts.get(1).setText(args[1]);
				}
				if (((WizardDialog) dialog).getCurrentPage().getClass().getSimpleName().equals("TableOptionsPage"))
					optionsListPage((WizardDialog) dialog, texts.stream().filter(text -> List.of(text.getParent().getChildren()).stream()
							.anyMatch(Table.class::isInstance)).findFirst().orElseThrow());
				try {
					WorkbenchTry.press(shell, IDialogConstants.FINISH_LABEL);
				} catch (RuntimeException e) {
					note("finish stopped: " + e);
					shell.close();
				}
			} else if (dialog instanceof InputDialog) {
				List<Text> texts = new ArrayList<>();
				texts(shell, texts);
				if ("Add a Local Git Repository".equals(shell.getText())) {
					texts.get(0).setText(Path.of(args[0]).getParent().toString());
					note("input " + shell.getText() + " refuses the repository's parent: " + texts.get(1).getText());
					texts.get(0).setText(args[0]);
				} else
					texts.get(0).setText(Path.of(args[1]).resolveSibling("new-repo").toString());
				note("input " + shell.getText() + " " + texts.get(0).getText());
				WorkbenchTry.press(shell, IDialogConstants.OK_LABEL);
			} else {
				note("dialog " + shell.getText() + ": " + WorkbenchTry.labels(shell) + " asked by " + WorkbenchTry.asker());
				if (!WorkbenchTry.press(shell, "Exit"))
					shell.close();
			}
			return;
		}
	}

	/** On the New Options List page: the up arrow with no row selected, then a name that is no Java name and an item typed. */
	private void optionsListPage(WizardDialog dialog, Text name) {
		Table items = (Table) List.of(name.getParent().getChildren()).stream().filter(Table.class::isInstance).findFirst().orElseThrow();
		items.deselectAll();
		Event up = new Event();
		up.keyCode = SWT.ARROW_UP;
		try {
			items.notifyListeners(SWT.KeyDown, up);
			note("options list up arrow with no row selected ended");
		} catch (RuntimeException e) {
			note("options list up arrow with no row selected stopped: " + e);
		}
		String free = name.getText();
		name.setText("2nd");
		ElementsTry.cell(items, 0, 0, "small");
		String typed = "finish " + dialog.getCurrentPage().getWizard().canFinish() + " refused " + (dialog.getCurrentPage().getErrorMessage() != null);
		List.of(items.getChildren()).stream().filter(Text.class::isInstance).findFirst().orElseThrow().notifyListeners(SWT.FocusOut, new Event());
		note("options list named 2nd, an item typed: " + typed + " kept " + items.getItem(0).getText());
		name.setText(free);
	}

	private static void texts(Composite parent, List<Text> texts) {
		for (Control child : parent.getChildren()) {
			if (child instanceof Text)
				texts.add((Text) child);
			else if (child instanceof Composite)
				texts((Composite) child, texts);
		}
	}

	/** The items that the window's lists show (the Repositories view is its one list). */
	private static List<String> repositories(Composite parent) {
		List<String> items = new ArrayList<>();
		for (Control child : parent.getChildren()) {
			if (child instanceof org.eclipse.swt.widgets.List)
				items.addAll(List.of(((org.eclipse.swt.widgets.List) child).getItems()));
			else if (child instanceof Composite)
				items.addAll(repositories((Composite) child));
		}
		return items;
	}

	private static void hyperlinks(Composite parent, List<String> links) {
		for (Control child : parent.getChildren()) {
			if (child instanceof Hyperlink && !((Hyperlink) child).getText().isEmpty())
				links.add(((Hyperlink) child).getText());
			else if (child instanceof Composite)
				hyperlinks((Composite) child, links);
		}
	}

	@Override
	public void stop() {
	}
}
