/*
 * Sets up and tears down the application's Eclipse workbench window. Before the window opens, it
 * sets JDT, debug and platform preference defaults, tunes the Eclipse workspace description,
 * restores libraries, models, workspace settings and markers, and maps Java file types to the
 * application's editors. After the window opens, it adds extra perspectives, closes broken
 * editors, may run a command-line silent export, schedules background jobs and registers
 * listeners. A property-change listener, added in the constructor to the global workspace context,
 * closes or reopens editors on the UI thread as models change. Static helpers parse pipe-separated
 * model and library lists and the command-line arguments.
 */
package com.miremex.application;

import com.miremex.MireMexCorePlugin;
import com.miremex.ImageManager;
import com.miremex.actions.OpenTypeAction;
import com.miremex.actions.file.OpenLibraryAction;
import com.miremex.actions.file.OpenModelAction;
import com.miremex.actions.file.OpenProjectsJob;
import com.miremex.actions.model.DebugExperimentAction;
import com.miremex.actions.model.IDebugSupport;
import com.miremex.actions.model.RunExperimentAction;
import com.miremex.actions.showin.ShowInJavaEditorAction;
import com.miremex.actions.view.ShowConsoleAction;
import com.miremex.codegen.ModelGenerationManager;
import com.miremex.codegen.markup.GlobalMarkerStorage;
import com.miremex.components.ComponentUtils;
import com.miremex.examples.ExamplesPlugIn;
import com.miremex.graphics3d.RendererRegistry;
import com.miremex.help.HelpManager;
import com.miremex.internal.util.FileUtils2;
import com.miremex.internal.util.EditorUtils;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMJavaClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.WorkspaceManagerType;
import com.miremex.objectmodel.elements.experiment.OMExperiment;
import com.miremex.objectmodel.support.ModelWorkSupport;
import com.miremex.perspectives.GitPerspective;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.preferences.BooleanPropertySerializer;
import com.miremex.preferences.WorkspaceSettingsSerializer;
import com.miremex.ui.PartAdapter2;
import com.miremex.ui.UIUtils;
import com.miremex.ui.SurveyManager;
import com.miremex.ui.UiUtils;
import com.miremex.ui.LicenseManager;
import com.miremex.ui.DialogMessages;
import com.miremex.ui.LicenseKeyConfig;
import com.miremex.ui.UpdateChecker;
import com.miremex.ui.ProxySettings;
import com.miremex.ui.LicenseAgreementDialog;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.ExceptionUtil;
import com.miremex.util.FileUtils;
import com.miremex.util.Logger;
import com.miremex.views.conversionlog.ConversionLogView;
import com.miremex.views.fulljava.JavaEditor;
import com.miremex.views.fulljava.JavaEditorInput;
import com.miremex.views.intro.MireMexIntroPart;
import com.miremex.views.modeltree.ModelTreeView;
import com.xj.miremex.lm.LicenseContent;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.mapping.ResourceMapping;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.e4.ui.internal.workbench.UIExtensionTracker;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspectiveStack;
import org.eclipse.e4.ui.model.application.ui.menu.MToolControl;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.internal.core.CompilationUnitElementInfo;
import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.search2.internal.ui.SearchMessages;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CBanner;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IPerspectiveRegistry;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.internal.ErrorEditorPart;
import org.eclipse.ui.internal.ObjectActionContributorManager;
import org.eclipse.ui.internal.PerspectiveExtensionReader;
import org.eclipse.ui.internal.PerspectiveTagger;
import org.eclipse.ui.internal.ViewIntroAdapterPart;
import org.eclipse.ui.internal.Workbench;
import org.eclipse.ui.internal.WorkbenchPage;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.internal.e4.compatibility.ModeledPageLayout;
import org.eclipse.ui.internal.layout.LayoutUtil;
import org.eclipse.ui.internal.menus.MenuHelper;
import org.eclipse.ui.internal.part.NullEditorInput;
import org.eclipse.ui.internal.registry.EditorDescriptor;
import org.eclipse.ui.internal.registry.EditorRegistry;
import org.eclipse.ui.internal.registry.FileEditorMapping;
import org.eclipse.ui.internal.registry.PerspectiveDescriptor;
import org.eclipse.ui.internal.registry.PerspectiveRegistry;
import org.eclipse.ui.internal.util.PrefUtil;
import org.eclipse.ui.intro.IIntroManager;
import org.eclipse.ui.part.FileEditorInput;
import org.osgi.framework.Bundle;

/**
 * The workbench calls preWindowOpen before the shell is built, createWindowContents while building
 * it, postWindowOpen once it is shown, and preWindowShellClose when closing. The static fields are
 * shared across advisor instances, so static helpers can hand data to a later lifecycle step.
 */
public class MireMexWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor {
	/** Command line arguments for silent export */
	private static Arguments commandLineArguments;

	/**
	 * Set by postponeLogView, which may be called before any window exists. postWindowOpen shows
	 * the conversion log once the page is available and then resets the flag, so the log opens at
	 * most once per request.
	 */
	private static boolean conversionLogPending = false;
	/**
	 * Model elements waiting to be opened in the Java editor. The TERMINATE handler installed by
	 * addDebugListeners drains only its OMJavaClass entries; the handler walks the queue from the
	 * debug callback and switches to the UI thread with syncExec for each open.
	 */
	private final ConcurrentLinkedQueue<OMAbstractModelElement> pendingJavaEditorElements = new ConcurrentLinkedQueue<>();
	/**
	 * Registered as both selection listener and part listener on the active page in
	 * postWindowOpen, and removed from the page again in preWindowShellClose.
	 */
	private final HelpManager helpManager = new HelpManager();

	/**
	 * Hides the console view when a launch terminates, unless the user opened the console or the
	 * HideConsoleView preference is off. It is added to the DebugPlugin in postWindowOpen and
	 * removed in preWindowShellClose.
	 */
	private final IDebugEventSetListener debugEventListener = new IDebugEventSetListener()
	{
		@Override
		public void handleDebugEvents(DebugEvent[] events)
		{
			// The preference is read on every event batch, so changing HideConsoleView takes
			// effect without a restart.
			IPreferenceStore prefs = MireMexPreferences.getPreferenceStore();
			boolean hideConsole = prefs.getBoolean("HideConsoleView");

			// Once the user has opened the console through ShowConsoleAction, automatic hiding
			// stops for every later event, whatever the preference says.
			if( ShowConsoleAction.openedByUser || !hideConsole )
				return;

			for( DebugEvent event : events )
			{
				int kind = event.getKind();

				// Each TERMINATE event in a batch posts its own hide request; a batch with two
				// terminations posts two.
				if( kind == DebugEvent.TERMINATE)
				{
					// Views may only be changed on the SWT UI thread. asyncExec queues the hide
					// there without blocking the thread that delivered the debug events.
					Display.getDefault().asyncExec( new Runnable()
					{
						@Override
						public void run()
						{
							FileUtils2.hideView("org.eclipse.ui.console.ConsoleView");
						}
					});
				}
			}

		}
	};

	/**
	 * Keeps open editors consistent with the workspace model. It reacts only to the property names
	 * "Child removed" and "Java Resource Disposed" and ignores any other event. All work runs
	 * inside one syncExec, so the thread that fired the event waits until editors are closed and
	 * reopen requests are queued.
	 */
	private PropertyChangeListener modelChangeListener = new PropertyChangeListener()
	{
		@Override
		public void propertyChange(PropertyChangeEvent pE)
		{
			// syncExec blocks the firing thread until the closures below finish, so code that
			// fires a removal can rely on the affected editors being closed when
			// firePropertyChange returns.
			ComponentUtils.getDisplay().syncExec(() ->
			{
				IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

				// Without an active window or page, for example during startup or shutdown, the
				// event is dropped and no editor is touched.
				if (window != null && window.getActivePage() != null)
				{
					// A removal closes every editor that shows the removed object. Matches are
					// collected first and closed in one call afterwards, so the reference array is
					// not changed while it is scanned.
					if( pE.getPropertyName().equals( "Child removed" ) )
					{
						Object oldValueObj = pE.getOldValue();
						IWorkbenchPage activePage = window.getActivePage();
						IEditorReference[] editorRefs = activePage.getEditorReferences();
						List<IEditorReference> editorReferences = new ArrayList<>();

						// A whole model was removed, so the editors are matched by model name
						// alone. For JavaEditorInput the name comes from the input's String
						// adapter; other inputs use their display name.
						if( oldValueObj instanceof OMModel )
						{
							OMModel removedModel = (OMModel) oldValueObj;
							String removedModelName = removedModel.getName();
							for( int i = 0; i < editorRefs.length; i++ )
							{
								IEditorReference editorRef = editorRefs[i];
								try
								{
									IEditorInput editorInput = editorRef.getEditorInput();
									String name;
									if( editorInput instanceof JavaEditorInput )
									{
										name = editorInput.getAdapter(String.class);
									}
									else
									{
										name = editorInput.getName();
									}
									// Removing a model named "Bank" closes every editor whose
									// resolved name is exactly "Bank". The comparison is
									// case-sensitive.
									if( removedModelName.equals(name) )
									{
										editorReferences.add( editorRef );
									}
								}
								catch (PartInitException e)
								{
									// A PartInitException for one editor only skips that editor;
									// the scan goes on with the rest.
									e.printStackTrace();
								}
							}
						}
						else
						{
							// A single element was removed. An editor matches when its input
							// adapts to an OMAbstractModelElement with the same model name and the
							// same element name as the removed one.
							if( oldValueObj instanceof OMAbstractModelElement )
							{
								OMAbstractModelElement removedItem = (OMAbstractModelElement) oldValueObj;
								OMModel removedItemModel = removedItem.getModel();
								// An element that no longer has a model matches nothing, and
								// closeEditors below then receives an empty array.
								if( removedItemModel != null )
								{
									String removedItemModelName = removedItemModel.getName();
									for( int i = 0; i < editorRefs.length; i++ )
									{
										IEditorReference editorRef = editorRefs[i];
										try
										{
											// The adapter may be null or of another type for
											// inputs that do not represent model elements. Those
											// editors are never collected.
											Object adapter = editorRef.getEditorInput().getAdapter(OMAbstractModelElement.class);
											OMAbstractModelElement itemInEditor = null;
											if( adapter instanceof OMAbstractModelElement )
											{
												itemInEditor = (OMAbstractModelElement) adapter;
											}
											if( itemInEditor != null )
											{
												boolean modelEquals = removedItemModelName.equals( itemInEditor.getModel().getName() );
												boolean nameEquals = removedItem.getName().equals( itemInEditor.getName() );
												// Both names must agree, so an element named "Main"
												// in model "A" does not close the editor of "Main"
												// in model "B".
												if (modelEquals && nameEquals)
												{
													editorReferences.add( editorRef );
												}
											}
										}
										catch (PartInitException e)
										{
											e.printStackTrace();
										}
									}
								}
							}
						}
						// The list is copied into an array because closeEditors takes an array.
						// Passing false closes the editors without asking to save, so unsaved
						// edits in them are discarded.
						IEditorReference[] res = new IEditorReference[editorReferences.size()];
						for (int j = 0; j < res.length; j++) {
							res[j] = editorReferences.get(j);
						}
						activePage.closeEditors(res, false);
					}
					Object sourceObj = pE.getSource();

					// Reopens the Java editors of the model whose Java resources were disposed.
					if( pE.getPropertyName().equals( "Java Resource Disposed" ) && sourceObj instanceof OMModel )
					{
						OMModel model = (OMModel) sourceObj;
						// Only models still in the global context are handled. If the disposal
						// came from a model that has already left the workspace, none of its
						// editors is reopened.
						if( MireMexWorkspace.getGlobalContext().getModels().contains(model) )
						{
							IWorkbenchPage activePage2 = window.getActivePage();
							IEditorReference[] editorRefs = activePage2.getEditorReferences();
							// Classes are collected during the scan and reopened afterwards, so
							// the editor reference array is not changed while it is being read.
							List<OMJavaClass> editorJavaClasses = new LinkedList<>();
							for( int i = 0; i < editorRefs.length; i++ )
							{
								IEditorReference editorRef = editorRefs[i];
								try
								{
									IEditorInput input2 = editorRef.getEditorInput();
									if( input2 instanceof JavaEditorInput )
									{
										JavaEditorInput editorInput = (JavaEditorInput) input2;
										if( editorInput.getAbstractModelElement() instanceof OMJavaClass )
										{
											OMJavaClass omjc = (OMJavaClass) editorInput.getAbstractModelElement();
											if( omjc.getModel().equals( model ) )
											{
												editorJavaClasses.add( omjc );
											}
										}
									}
								}
								catch (PartInitException e)
								{
									e.printStackTrace();
								}
							}
							// Each reopen is posted with asyncExec, so it runs after this
							// synchronous handler returns and the firing thread is no longer
							// blocked.
							for( final OMJavaClass javaClass : editorJavaClasses )
							{
								Display.getDefault().asyncExec( new Runnable()
								{
									@Override
									public void run()
									{
										ShowInJavaEditorAction.openJavaEditor(activePage2, javaClass);
									}
								});
							}
						}
					}

					// Updates the editor if renaming/deletion from code.
					if( pE.getPropertyName().equals( "Java Resource Disposed" ) && sourceObj instanceof OMJavaClass )
					{
						// A single Java class had its resource disposed, for instance after a
						// rename or delete from code. Its editor is closed and then reopened if
						// the class still belongs to its model.
						OMJavaClass omjc = (OMJavaClass)sourceObj;

						IWorkbenchPage activePage2 = window.getActivePage();
						IEditorReference[] editorRefs = activePage2.getEditorReferences();
						IEditorReference oldEditorRef = null;
						for (int i = 0; i < editorRefs.length; i++)
						{
							IEditorReference editorRef = editorRefs[i];

							try
							{
								IEditorInput input2 = editorRef.getEditorInput();

								if (input2 instanceof JavaEditorInput)
								{
									JavaEditorInput editorInput = (JavaEditorInput) input2;

									if (editorInput.getAbstractModelElement() instanceof OMJavaClass)
									{
										OMJavaClass openedClass = (OMJavaClass)editorInput.getAbstractModelElement();

										// Identity is decided by equals on the OMJavaClass, not by
										// name. A class that was renamed is therefore still found
										// through its element object.
										if( !openedClass.equals( omjc ) )
											continue;

										oldEditorRef = editorRef;
										// The editor that is active before closing is remembered,
										// so focus can be handed back to it once the Java editor
										// has been reopened.
										final IEditorPart previousEditor = EditorUtils.getActivePage().getActiveEditor();
										activePage2.closeEditors(new IEditorReference[] {oldEditorRef}, false);

										// Reopen unless it was deleted from java code.
										if( omjc.getModel().getChildren().contains( omjc ) )
										{
											Display.getDefault().asyncExec(new Runnable()
											{
												@Override
												public void run()
												{
													ShowInJavaEditorAction.openJavaEditor(activePage2, omjc);
													try
													{
														// openJavaEditor activates the reopened Java editor.
														// Reopening the previous input, when it was not a
														// Java editor, activates that editor again because
														// openEditor on an already open input brings it to
														// the front.
														if (!(previousEditor instanceof JavaEditor))
														{
															EditorUtils.getActivePage().openEditor(previousEditor.getEditorInput(), previousEditor.getSite().getId());
														}
													}
													catch (PartInitException e)
													{
														// Failure to restore focus is only logged; the Java
														// editor stays open and active.
														ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(),
																"Error when trying to restore previous active editor after Java Class was renamed from code.", e);
													}
												}
											});
										}
									}
								}
							}
							catch (PartInitException e)
							{
								e.printStackTrace();
							}
						}
					}
				}
			});
		}
	};


	/**
	 * Each advisor adds its own listener to the global workspace context as soon as it is built,
	 * so model events reach editors before preWindowOpen runs.
	 */
	public MireMexWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer)
	{
		super( configurer);
		MireMexWorkspace.getGlobalContext().addPropertyChangeListener( modelChangeListener );
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.application.WorkbenchWindowAdvisor#createActionBarAdvisor(org.eclipse.ui.application.IActionBarConfigurer)
	 */
	public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer)
	{
		// Menus and toolbars for the window come from the application's own
		// MireMexActionBarAdvisor, built with the configurer supplied by the workbench.
		return new MireMexActionBarAdvisor( configurer);
	}

	/**
	 * Called from preWindowOpen before any model is restored, so restoration runs with these
	 * compiler and debug options in effect. It sets JDT UI defaults, forces full annotation
	 * parsing, sets the launch-with-errors default, adjusts JDT core options and turns spell
	 * checking off.
	 */
	public void initializeDefaultPreferences()
	{
		// Java settings
		{
			// setDefault changes only the fallback value; a value the user has stored still wins.
			// savePluginPreferences writes the store out.
			JavaPlugin javaPlugin = JavaPlugin.getDefault();
			IPreferenceStore preferenceStore = javaPlugin.getPreferenceStore();
			preferenceStore.setDefault(JavaCore.COMPILER_TASK_TAGS, "TODO,FIXME,XXX"); //$NON-NLS-1$
			preferenceStore.setDefault(JavaCore.COMPILER_SOURCE, "17"); //$NON-NLS-1$
			javaPlugin.savePluginPreferences();
		}

		// Always parse annotations fully
		CompilationUnitElementInfo.ANNOTATION_THRESHOLD_FOR_DIET_PARSE = Integer.MAX_VALUE;

		DebugUIPlugin debugPlugin = DebugUIPlugin.getDefault();
		IPreferenceStore debugPluginPrefs = debugPlugin.getPreferenceStore();
		// With "prompt", the debug UI asks the user before launching while the code still has
		// compile errors.
		debugPluginPrefs.setDefault("org.eclipse.debug.ui.cancel_launch_with_compile_errors", "prompt");
		debugPlugin.savePluginPreferences();

		// JavaCore.getOptions returns a copy of the option table. The edits below take effect only
		// when the whole table is passed back through setOptions.
		Hashtable<String, String> jdtSettings = JavaCore.getOptions();
		jdtSettings.put("org.eclipse.jdt.core.compiler.problem.staticAccessReceiver", "ignore"); //$NON-NLS-1$ //$NON-NLS-2$
		jdtSettings.put("org.eclipse.jdt.core.codeComplete.visibilityCheck", "enabled");
		jdtSettings.put("org.eclipse.jdt.core.circularClasspath", "ignore");
		// Compliance, source level and class-file target are all set to 17 together, so generated
		// code is parsed and compiled at one language level.
		jdtSettings.put("org.eclipse.jdt.core.compiler.compliance", "17");
		jdtSettings.put("org.eclipse.jdt.core.compiler.source", "17");
		jdtSettings.put("org.eclipse.jdt.core.compiler.codegen.targetPlatform", "17");
		JavaCore.setOptions(jdtSettings);

		// Disabling Spell check
		IPreferenceStore editorPreferences = EditorsUI.getPreferenceStore();
		// setValue, not setDefault, is used here, so spell checking is switched off again at every
		// start even if the user turned it on.
		editorPreferences.setValue("spellingEnabled", false);
	}

	/**
	 * Registers default values in the application preference store. Only defaults are set, so
	 * values the user has saved still win. A few defaults are computed when this runs: the default
	 * model folder, the current locale's language, the processor count and the install path.
	 */
	public static void initializeMireMexPreferences()
	{
		IPreferenceStore ps = MireMexPreferences.getPreferenceStore();

		ps.setDefault("RefactorRenamePreviewChanges", true);
		ps.setDefault("CodeFormatPreviewChanges", true);
		ps.setDefault("MireMex.CodeFormatLineWidth", 60);
		// The code-completion shortcut default depends on the operating system: "Alt+Space" on a
		// Mac, "Ctrl+Space" everywhere else.
		ps.setDefault("MireMex.CodeCompletionKeySequence", FileUtils2.isMac() ? "Alt+Space" : "Ctrl+Space");

		ps.setDefault( "ShowIntro", true);
		ps.setDefault( "MireMex.ShowLineNumbers", true );

		ps.setDefault( "MireMex.ShowMemoryMonitor", false );
		ps.setDefault( "MireMex.NotifyAboutUpdates", true);
		ps.setDefault( "MireMex.ConnectionFlowChartsBySingleClickOnPort", false);
		ps.setDefault( "MireMex.ConnectionFlowChartsByMovingBlockCloseToAnotherBlock", true );
		ps.setDefault( "MireMex.DeleteHangingConnector", true );
		ps.setDefault("MireMex.ToolTip.ShowPalettePropertiesTooltips", true);

		ps.setDefault( "ShowFeedbackInvitations", true);
		ps.setDefault( "HideProblemView", true);
		ps.setDefault( "FilterProblemsByModel", true);
		// HideConsoleView is read by debugEventListener on each debug event batch. Its default of
		// true hides the console after a run ends unless the user opened it.
		ps.setDefault( "HideConsoleView", true);

		ps.setDefault( "Autosave", true );
		// Read by startAutosave with getInt and handed to AutosaveManager.enableAutosave. Autosave
		// runs only while the Autosave key is true.
		ps.setDefault( "AutosavePeriod", 1 );

		ps.setDefault( "MireMex.DefaultModelLocation", UiUtils.getDefaultModelsFolder());
		ps.setDefault( "MireMex.CurrentLanguage", Locale.getDefault().getLanguage());
		ps.setDefault( "LibraryDeveloperMode", false);
		ps.setDefault( "MireMex.ShowLibraryDeveloperBlocks", false );
		ps.setDefault( "MireMex.ProblemViewAutoOpen", true );
		ps.setDefault( "MireMex.FlowchartCountersVisible", true );
		ps.setDefault( "MireMex.FlowchartPortStateAnimated", true );
		ps.setDefault( "MireMex.EnableRuntimeWarnings", true );

		ps.setDefault("MireMex.EnableObject3DLod", true);
		ps.setDefault("MireMex.Enable2DVisibilityCheck", true);

		// The default equals the number of processors the JVM reports at the moment defaults are
		// registered, for example 8 on an eight-core machine.
		ps.setDefault( "MireMex.NumberOfProcessors", Runtime.getRuntime().availableProcessors());

		ps.setDefault( "MireMex.StandaloneBrowserPath", "");
		ps.setDefault( "MireMex.StandaloneBrowserCommandArguments", "$1");
		ps.setDefault( "MireMex.StandaloneServerPort", 0);
		ps.setDefault( "MireMex.OmniverseConnectorPort", 4566);
		ps.setDefault( "MireMex.SkipProxyBasicAuth", true );

		ps.setDefault( "LicenseServer", "");
		ps.setDefault( "LicenseServerPort", 8443);

		ps.setDefault( "RtmShowInfo", true );

		ps.setDefault("MireMex.PropertiesNumericPrecision", 2);
		ps.setDefault("MireMex.GraphicalCoordinatesNumericPrecision", 3);
		ps.setDefault("MireMex.GraphicalAnglePrecision", 1);
		ps.setDefault("MireMex.ShowWarningToManySubfolders", true);

		// Some keys hold the string "prompt" rather than a boolean, so they must be read with
		// getString, not getBoolean.
		ps.setDefault("MireMex.RemoveDatabaseLogBeforeSVNCommit", "prompt");

		ps.setDefault("MireMex.ShowDatabaseQuestions", true);
		ps.setDefault("MireMex.ShowPotentialDataLossDialogs", true);
		ps.setDefault("MireMex.ShowDataLossDialogs", true);
		ps.setDefault("MireMex.ShowUniqueAutoIncrementColumnId", false);
		ps.setDefault("MireMex.CachedTableRowCountId", 50000);
		ps.setDefault("MireMex.DatabaseConnectionTimeout", 30);
		ps.setDefault("MireMex.ServerMaximumThreadMemory", 0);
		ps.setDefault("MireMex.SetAsDefaultDatabaseConnectionTimeout", true);
		ps.setDefault("MireMex.3DServerMaximumThreadMemory", 4);
		ps.setDefault("MireMex.RunRecentlyAddedModel", true);
		ps.setDefault("MireMex.ReportCategories", 2039);
		ps.setDefault("MireMex.CreateDatasetsForDynamicVariables", true);

		ps.setDefault("MireMex.ChangeScaleAfterMarkupDroppedDialog", "prompt");
		ps.setDefault("MireMex.AutoScaleObject3D", "prompt");

		ps.setDefault("MireMex.CloudHost", "https://cloud.vendor.example/");
		ps.setDefault("MireMex.EnableMireMexCloud", true);
		ps.setDefault("MireMex.UseExperimentalMarkupConverter", false);
		ps.setDefault("MireMex.AllowConvertCadToAll", false);
		ps.setDefault("MireMex.AllowConvertCadToPath", false);
		ps.setDefault("MireMex.AllowConvertCadToRail", false);
		ps.setDefault("MireMex.AllowConvertCadToRoad", false);
		ps.setDefault("MireMex.AllowConvertCadToConveyor", false);
		ps.setDefault("MireMex.AllowConvertCadToPolygonalNode", false);
		ps.setDefault("MireMex.AllowConvertCadToRectangularNode", false);

		ps.setDefault("MireMex.UsePrivateCloud", false);
		ps.setDefault("MireMex.PrivateCloudHost", "http://cloud.domain.local/");
		ps.setDefault("ProgramDataFolder", LicenseManager.buildInstallPath());
		ps.setDefault("MireMex.CadToSvgMaximumElementsCount", 150000);

		ps.setDefault("MireMex.IncomingDataPort", 7880);
		ps.setDefault("MireMex.StandaloneStaticServerPort", 7882);
		ps.setDefault("MireMex.PythonAPIPort", 25333);

		// Proxy settings are applied only after all defaults above are registered.
		ProxySettings.applyProxySettings();

		System.out.println("default");

		// The cache folder property combines the user home with an edition-specific folder name.
		// With home "/home/u" and folder "X" on Linux, the result is "/home/u/X".
		System.setProperty("CacheDirectory_xjal", System.getProperty("user.home") + File.separator + LicenseManager.editionFolderName());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.application.WorkbenchWindowAdvisor#preWindowOpen()
	 */
	public void preWindowOpen()
	{

		// Blanks the label the search view shows when there are no results.
		SearchMessages.SearchView_empty_search_label = "";

		// Compiler and debug defaults must be in place before restoreWorkspace below opens models
		// and recreates their Java resources.
		initializeDefaultPreferences();
		IWorkbenchWindowConfigurer configurer = getWindowConfigurer();

		configurer.setShowStatusLine(true);
		configurer.setShowProgressIndicator(true);
		// The workbench uses the initial size only when no saved window state exists. Otherwise
		// the stored bounds win.
		configurer.setInitialSize(new Point(1280, 800));

		IPreferenceStore prefs = PrefUtil.getAPIPreferenceStore();
		prefs.setValue("SHOW_TEXT_ON_PERSPECTIVE_BAR", false);
		// The perspective bar is shown only for a licensed product. postWindowOpen adds its extra
		// perspective buttons only in that case as well.
		configurer.setShowPerspectiveBar(LicenseManager.isLicensedProduct());

		prefs = PlatformUI.getPreferenceStore();
		// The platform's intro and memory-monitor flags are copied from the application store at
		// every start, so the workbench follows the application's own preferences.
		prefs.setValue("showIntro", MireMexPreferences.getPreferenceStore().getBoolean("ShowIntro"));
		prefs.setValue("SHOW_MEMORY_MONITOR", MireMexPreferences.getPreferenceStore().getBoolean("MireMex.ShowMemoryMonitor"));
		WorkbenchPlugin.getDefault().getPreferenceStore().setDefault("RUN_IN_BACKGROUND", false);
		prefs.setValue("DOCK_PERSPECTIVE_BAR", "topRight"); //$NON-NLS-1$

		// This must run before the window is built, so unwanted perspectives never show up in the
		// registry the window uses.
		removeEclipsePerspectives();

		//Set Workspace options
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IWorkspaceDescription description = workspace.getDescription();

		// Auto-building is turned off. Local history keeps an unlimited count of states, but with
		// a maximum state size and longevity of 0. The snapshot interval is pushed to
		// Long.MAX_VALUE, so periodic snapshots are postponed indefinitely.
		description.setAutoBuilding(false);
		description.setMaxFileStates(Integer.MAX_VALUE);
		description.setMaxFileStateSize(0);
		description.setFileStateLongevity(0);
		description.setSnapshotInterval(Long.MAX_VALUE);

		try
		{
			// If setDescription throws, clearHistory is skipped too. The CoreException is only
			// logged and startup goes on with the old workspace description.
			workspace.setDescription(description);
			workspace.getRoot().clearHistory( null);
		}
		catch (CoreException e)
		{
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(),  e);
		}

		// Libraries and models are restored first, then the workspace settings that apply to them,
		// then markers for the loaded models.
		restoreWorkspace();
		restoreWorkspaceSettings();

		restoreMarkers();

		// restoreMarkers has already read this flag above. Clearing it now means the next start
		// restores markers only if something sets the flag back to true before this session ends.
		MireMexPreferences.getPreferenceStore().setValue("MireMex.SuccessfulTermination", false);

		initializeEditorMappings();
	}

	/**
	 * Looks up the application's source and compiled-class editors by id and makes them the
	 * defaults for three file mappings. It does nothing when the Java editor is not registered, or
	 * when the registry is not the workbench's internal EditorRegistry.
	 */
	private static void initializeEditorMappings()
	{
		IEditorRegistry registry = PlatformUI.getWorkbench().getEditorRegistry();

		IEditorDescriptor editorJava = registry.findEditor("com.miremex.views.fulljava.JavaEditor");
		IEditorDescriptor editorCompiledJava = registry.findEditor("com.miremex.views.fulljava.BinaryClassEditor");


		if (editorJava == null)
			return;

		if( registry instanceof EditorRegistry )
		{
			EditorRegistry editorRegistry = (EditorRegistry) registry;

			// FileEditorMapping is keyed by extension text, here "java", "class" and "class
			// without source".
			FileEditorMapping defMappingJava = new FileEditorMapping( "java" );
			FileEditorMapping defMappingFromAdd = new FileEditorMapping( "class" );
			FileEditorMapping defMappingFromAddWithoutSrc = new FileEditorMapping( "class without source" );
			defMappingJava.setDefaultEditor( (EditorDescriptor) editorJava );
			defMappingFromAdd.setDefaultEditor( (EditorDescriptor) editorCompiledJava );
			defMappingFromAddWithoutSrc.setDefaultEditor( (EditorDescriptor) editorCompiledJava );

			// setFileEditorMappings replaces the registry's whole mapping set. Any mapping not
			// listed in this array is dropped from the registry.
			editorRegistry.setFileEditorMappings( new FileEditorMapping[] { defMappingJava, defMappingFromAdd, defMappingFromAddWithoutSrc } );
		}

	}

	/**
	 * Restores stored markers only when the success flag from the previous session is still true.
	 * Any failure is logged so startup continues without markers.
	 */
	private void restoreMarkers()
	{
		IPreferenceStore ps = MireMexPreferences.getPreferenceStore();
		if (ps.getBoolean( "MireMex.SuccessfulTermination"))
			try
			{
				GlobalMarkerStorage.restoreMarkers();
			}
			catch (Exception e)
			{
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(),  "Starting MireMex application: can't restore markers", e );
			}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.application.WorkbenchWindowAdvisor#createWindowContents(org.eclipse.swt.widgets.Shell)
	 */
	public void createWindowContents(Shell shell)
	{
		// super builds the shell's standard controls first; the CBanner this loop looks for exists
		// only after that call.
		super.createWindowContents(shell);

		// Fixed width of the banner's right part
		Control[] children = shell.getChildren();
		for(Control child : children)
		{
			if (child instanceof CBanner)
			{
				CBanner banner = (CBanner) child;

				// The width is applied to every CBanner child of the shell, in case there is more
				// than one.
				int magic = 54;

				banner.setRightWidth( magic );
				// resize lays the banner out again, so the new right-part width shows at once
				// instead of at the next shell layout.
				LayoutUtil.resize(banner);
			}
		}
	}

	/**
	 * Static so conversion code can call it before the window exists. postWindowOpen then shows
	 * the conversion log and clears the flag.
	 */
	public static void postponeLogView()
	{
		conversionLogPending = true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.application.WorkbenchWindowAdvisor#postWindowOpen()
	 */
	public void postWindowOpen()
	{
		// Runs the startup steps in a fixed order: perspective setup, editor cleanup, silent
		// export, action-set pruning, model tree restore, background jobs, listeners, the
		// conversion log, and finally the intro.
		super.postWindowOpen();
		if (LicenseManager.isLicensedProduct()) {
			removePerspectiveBarPopup();
			// timerExec delays the step by 5000 ms on the UI thread. When both conditions hold,
			// the debug perspective is appended at 5 s, before the GitPerspective step at 6 s, so
			// it comes first on the stack.
			Display.getCurrent().timerExec(5000, () -> addDebugPerspective());
		}
		if (LicenseManager.isLicensedEdition()) {
			Display.getCurrent().timerExec(6000, () -> {
				addGitPerspective();
				GitPerspective.replaceCloneCommand();
				GitPerspective.initializeProperties();
			});
		}
		OpenTypeAction.refreshSearchIndices();
		IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// Broken editors left from the previous session are closed before any later step touches
		// the page's editors.
		closeInvalidEditors(activePage);

		// In silent export mode the JVM exits inside this call, so none of the steps below runs.
		exportSilently();

		LicenseManager.updateWindowTitle();
		removeUnusedActionSets(activePage);
		unregisterObjectContributors();

		// The returned workbench state value is fetched and discarded.
		getWindowConfigurer().getWorkbenchConfigurer().getData("Workbench state version");
		restoreModelTreeState();
		checkForUpdates();
		checkForSurvey();
		startAutosave();

		refreshViewToolBars();
		initializeRendererRegistry();

		checkLicenseExpiration();

		addIntroCoolBarListener(activePage);

		// Debug listeners and the time-units status listener are installed only when the edition
		// number equals 74.
		if( LicenseManager.getEdition() == 74 )
		{
			addDebugListeners(activePage);
			addTimeUnitsStatusListener(activePage);
		}

		// Throwable is caught, so a failure to register the help or debug listeners is logged and
		// the intro still opens.
		try
		{
			activePage.addSelectionListener(helpManager);
			activePage.addPartListener(helpManager);
			DebugPlugin.getDefault().addDebugEventListener(debugEventListener);
		}
		catch (Throwable e)
		{
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(),  e );
		}

		if (conversionLogPending)
		{
			conversionLogPending = false;
			ConversionLogView.showConversionResults(activePage);
		}

		IPreferenceStore prefs = MireMexPreferences.getPreferenceStore();
		boolean showIntro = prefs.getBoolean("ShowIntro");

		IIntroManager introManager = PlatformUI.getWorkbench().getIntroManager();
		// Deferred with asyncExec so the intro is handled after postWindowOpen returns. If an
		// intro exists or ShowIntro is true, it is first shown in standby and closed if active;
		// when ShowIntro is true it is then shown full size. With ShowIntro false and no intro,
		// nothing happens.
		Display.getCurrent().asyncExec(() -> {
			if (introManager.getIntro() != null || showIntro)
			{
				introManager.showIntro(PlatformUI.getWorkbench().getActiveWorkbenchWindow(), true);
				MireMexIntroPart.closeIntroIfActive();
			}
			if (showIntro)
				introManager.showIntro(PlatformUI.getWorkbench().getActiveWorkbenchWindow(), false);
		});

	}

	/**
	 * Only when command-line arguments asking for silent export were stored does this run the
	 * export and end the process. It exits with 1 when the export reports false or throws, and
	 * with IApplication.EXIT_OK on success; in that mode it never returns.
	 */
	private void exportSilently() {
		if (commandLineArguments != null && commandLineArguments.isSilentExport())
		{
			try
			{
				if (!MireMexSilentExport.export( commandLineArguments, new NullProgressMonitor()))
					System.exit( 1 );
			}
			catch( Exception e )
			{
				ErrorHandlingUtils.log( MireMexUIPlugin.getDefault(), "Error in command line export", e );
				System.exit( 1 );
			}
			System.exit( IApplication.EXIT_OK );
		}
	}

	/**
	 * Called once from postWindowOpen. Afterwards, object contributions keyed by these two class
	 * names no longer appear in popup menus.
	 */
	@SuppressWarnings("unchecked")
	private void unregisterObjectContributors()
	{
		// Removes the object contributions registered for resource mappings and files.
		ObjectActionContributorManager.getManager().unregisterContributors(ResourceMapping.class.getName());
		ObjectActionContributorManager.getManager().unregisterContributors(IFile.class.getName());
	}

	/**
	 * Closes invalid editors
	 */
	@SuppressWarnings("deprecation")
	private void closeInvalidEditors(IWorkbenchPage activePage)
	{
		// Walks the editors from last to first and closes those that cannot be shown: inputs of
		// type NullEditorInput, parts that became ErrorEditorPart, and file inputs without a file
		// or a location. An editor whose input throws PartInitException is logged and closed.
		IEditorReference[] editorRefs = activePage.getEditorReferences();
		for( int i = editorRefs.length - 1; i > -1; i-- )
		{
			IEditorReference editorRef = editorRefs[i];
			try
			{
				IEditorInput input = editorRef.getEditorInput();
				// getPart(true) builds the part now; an editor that fails to restore comes back as
				// an ErrorEditorPart, which the check below closes.
				IWorkbenchPart part = editorRef.getPart(true);

				if (input instanceof NullEditorInput)
				{
					activePage.closeEditor(editorRef.getEditor(true), false);
				}

				if (part instanceof ErrorEditorPart)
				{
					activePage.closeEditor(editorRef.getEditor(true), false);
				}

				if (input instanceof FileEditorInput)
				{
					FileEditorInput fileEditorInput = (FileEditorInput) input;
					IFile file = fileEditorInput.getFile();
					if (file == null)
					{
						activePage.closeEditor(editorRef.getEditor(true), false);
					}

					// getLocationURI returns null when the file's project no longer exists, so
					// such an editor could not load its contents.
					if (file.getLocationURI() == null)
					{
						activePage.closeEditor(editorRef.getEditor(true), false);
					}
				}
			}
			catch (PartInitException pie)
			{
				ErrorHandlingUtils.log(pie, "Error during restoring editor %s", editorRef.getName());
				activePage.closeEditor(editorRef.getEditor(true), false);
			}
		}
	}

	/**
	 * Only partDeactivated does anything: when the intro view part loses focus, a hidden cool bar
	 * is made visible again.
	 */
	private void addIntroCoolBarListener(IWorkbenchPage activePage)
	{
		activePage.addPartListener(new IPartListener()
		{
			@Override
			public void partOpened(IWorkbenchPart part)
			{
			}

			@Override
			public void partDeactivated(IWorkbenchPart part)
			{
				IWorkbenchWindow window = Workbench.getInstance().getActiveWorkbenchWindow();
				if( part instanceof ViewIntroAdapterPart && window instanceof WorkbenchWindow )
				{
					WorkbenchWindow workbenchWindow = (WorkbenchWindow) window;
					if (!workbenchWindow.getCoolBarVisible())
					{
						workbenchWindow.setCoolBarVisible(true);
					}
				}
			}

			@Override
			public void partClosed(IWorkbenchPart part)
			{
			}

			@Override
			public void partBroughtToTop(IWorkbenchPart part)
			{
			}

			@Override
			public void partActivated(IWorkbenchPart part)
			{
			}
		});
	}

	/**
	 * Installs three things for the debug edition: a debug listener that reopens queued Java
	 * classes after a run ends, a perspective listener that strips the debug toolbar, and the
	 * breakpoint toggler when debug support is present.
	 */
	private void addDebugListeners(final IWorkbenchPage activePage)
	{
		DebugPlugin.getDefault().addDebugEventListener(new IDebugEventSetListener()
		{
			@Override
			public void handleDebugEvents(final DebugEvent[] events)
			{
				if (events.length == 0)
				{
					return;
				}
				// Only the kind of the first event in the batch is checked. A batch ordered
				// [CHANGE, TERMINATE] therefore does not drain the queue.
				switch (events[0].getKind())
				{
					case DebugEvent.TERMINATE:
						for (Iterator<OMAbstractModelElement> iterator = pendingJavaEditorElements.iterator(); iterator.hasNext();)
						{
							final OMAbstractModelElement element = iterator.next();
							if (element instanceof OMJavaClass)
							{
								// syncExec waits until each editor is open, so an element is
								// removed from the queue only after its editor has been requested.
								Display.getDefault().syncExec(new Runnable()
								{
									@Override
									public void run()
									{
										ShowInJavaEditorAction.openJavaEditor(activePage, (OMJavaClass) element);
									}
								});
								// ConcurrentLinkedQueue iterators support remove. Elements that
								// are not OMJavaClass stay queued.
								iterator.remove();
							}
						}
						break;
				}
			}
		});

		final IWorkbenchWindow window = Workbench.getInstance().getActiveWorkbenchWindow();
		// Both a change inside a perspective and a switch to one call removeDebugToolbar, so the
		// debug toolbar is taken out again whenever the workbench adds it back.
		window.addPerspectiveListener(new IPerspectiveListener()
		{
			@Override
			public void perspectiveChanged(IWorkbenchPage page, IPerspectiveDescriptor perspective, String changeId)
			{
				removeDebugToolbar(page, perspective, window);
			}

			@Override
			public void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor perspective)
			{
				removeDebugToolbar(page, perspective, window);
			}
		});

		// getDebugSupport may return null; the breakpoint toggler is initialized only when debug
		// support exists.
		IDebugSupport debugSupport = DebugExperimentAction.getDebugSupport();
		if(debugSupport != null)
		{
			debugSupport.getBreakpointToggler().init();
		}
	}

	/**
	 * Reaches the perspective switcher's private toolbar through reflection on the field
	 * perspSwitcherToolbar. It removes all context-menu listeners from the toolbar and disposes
	 * its first two items. A missing field, or fewer than two items (getItem then throws), is only
	 * logged.
	 */
	@SuppressWarnings({ "restriction", "unchecked" })
	private void removePerspectiveBarPopup() {
		final IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		EModelService modelService = PlatformUI.getWorkbench().getService(EModelService.class);
		MToolControl toolControl = (MToolControl) modelService.find("PerspectiveSwitcher", ((WorkbenchWindow) window).getModel());

		Object object = toolControl.getObject();
		Field viewField = null;
		try {
			viewField = object.getClass().getDeclaredField("perspSwitcherToolbar");
			viewField.setAccessible(true);
			ToolBar bar = (ToolBar) viewField.get(object);
			Listener[] listeners = bar.getListeners(SWT.MenuDetect);
			if (listeners != null) {
				for (Listener listener : listeners) {
					bar.removeListener(SWT.MenuDetect, listener);
				}
			}
			// Both items are fetched before either is disposed, so the two original leading items
			// are removed, not items one and three.
			ToolItem firstBtn = bar.getItem(0);
			ToolItem secondBtn = bar.getItem(1);

			List<ToolItem> itemsToDispose = Arrays.asList(firstBtn, secondBtn);
			for (ToolItem item : itemsToDispose) {
				item.dispose();
			}
		} catch (Exception ex) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(),  "Error when trying to remove popup or button from perspective bar.", ex);
		} finally {
			// Field access is switched off again in finally, whether the reflection above
			// succeeded or not.
			if (viewField != null) viewField.setAccessible(false);
		}
	}

	/**
	 * Adds the perspective with id com.miremex.perspectives.GitPerspective to the window's first
	 * perspective stack by building its model element directly. It does nothing when the
	 * descriptor is not registered, when the window has no perspective stack, or when the stack
	 * already has it, so repeated calls add it once.
	 */
	@SuppressWarnings({ "restriction", "unchecked" })
	private void addGitPerspective() {
		IPerspectiveDescriptor gitPerspectiveDescriptor = null;
		for (IPerspectiveDescriptor desc : PlatformUI.getWorkbench().getPerspectiveRegistry().getPerspectives()) {
			if ("com.miremex.perspectives.GitPerspective".equals(desc.getId())) {
				gitPerspectiveDescriptor = desc;
				break;
			}
		}
		// if no perspective, then it cannot be added
		if (gitPerspectiveDescriptor == null) {
			return;
		}
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		EModelService modelService = PlatformUI.getWorkbench().getService(EModelService.class);
		List<MPerspectiveStack> stacks = modelService.findElements(((WorkbenchWindow) window).getModel(), null, MPerspectiveStack.class, null);

		if (stacks.size() == 0) {
			return;
		}
		for (MPerspective p : stacks.get(0).getChildren()) {
			if ("com.miremex.perspectives.GitPerspective".equals(p.getElementId())) {
				return;
			}
		}
		MPerspective perspective = modelService.createModelElement(MPerspective.class);
		perspective.setElementId("com.miremex.perspectives.GitPerspective");
		perspective.setLabel(gitPerspectiveDescriptor.getLabel());
		ImageDescriptor imageDescriptor = gitPerspectiveDescriptor.getImageDescriptor();
		if (imageDescriptor != null) {
			perspective.setIconURI(MenuHelper.getImageUrl(imageDescriptor));
		}
		EPartService partService = PlatformUI.getWorkbench().getService(EPartService.class);
		ModeledPageLayout modeledLayout = new ModeledPageLayout(((WorkbenchWindow) window).getModel(),
				modelService, partService, perspective, gitPerspectiveDescriptor, (WorkbenchPage) window.getActivePage(), true);
		// The layout comes from a new GitPerspective instance, not from the factory declared on
		// the descriptor.
		new GitPerspective().createInitialLayout(modeledLayout);
		PerspectiveTagger.tagPerspective(perspective, modelService);
		PerspectiveExtensionReader reader = new PerspectiveExtensionReader();

		// extendLayout adds the contributions other plug-ins declare for this perspective id. The
		// tracker runs its callbacks through the display's asyncExec.
		reader.extendLayout(new UIExtensionTracker(((WorkbenchWindow) window).getWorkbench().getDisplay()::asyncExec, WorkbenchPlugin.getDefault().getLog()), "com.miremex.perspectives.GitPerspective", modeledLayout);

		try {
			// Adding to the stack's children is the step that places the perspective in the
			// window. A failure here is logged, and the built layout is discarded.
			stacks.get(0).getChildren().add(perspective);
		} catch (Exception ex) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(),  "Error while adding Git to perspective bar.", ex);
		}
	}

	/**
	 * Follows the same steps as addGitPerspective for id
	 * com.miremex.perspectives.DebugPerspective, with the same early returns. The layout comes
	 * from the factory the descriptor declares.
	 */
	@SuppressWarnings({ "restriction", "unchecked" })
	private void addDebugPerspective()
	{
		IPerspectiveDescriptor debugPerspectiveDescriptor = null;
		for( IPerspectiveDescriptor desc : PlatformUI.getWorkbench().getPerspectiveRegistry().getPerspectives())
		{
			if( "com.miremex.perspectives.DebugPerspective".equals( desc.getId() ))
			{
				debugPerspectiveDescriptor = desc;
				break;
			}
		}
		if( debugPerspectiveDescriptor == null )//if no perspective, then it cannot be added
		{
			return;
		}
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		EModelService modelService = PlatformUI.getWorkbench().getService(EModelService.class);
		List<MPerspectiveStack> stacks = modelService.findElements(((WorkbenchWindow)window).getModel(), null, MPerspectiveStack.class, null);
		if( stacks.size() == 0 )
		{
			return;
		}
		for( MPerspective p : stacks.get(0).getChildren())
		{
			if( "com.miremex.perspectives.DebugPerspective".equals(p.getElementId()))
				return;
		}
		MPerspective perspective = modelService.createModelElement(MPerspective.class);
		perspective.setElementId( "com.miremex.perspectives.DebugPerspective" );
		perspective.setLabel(debugPerspectiveDescriptor.getLabel());
		ImageDescriptor imageDescriptor = debugPerspectiveDescriptor.getImageDescriptor();
		if (imageDescriptor != null)
		{
			perspective.setIconURI( MenuHelper.getImageUrl(imageDescriptor) );
		}
		// createFactory is reached through the internal PerspectiveDescriptor class, so this
		// assumes the registry returns that implementation.
		PerspectiveDescriptor pd = (PerspectiveDescriptor)debugPerspectiveDescriptor;
		IPerspectiveFactory f = pd.createFactory();
		EPartService partService = PlatformUI.getWorkbench().getService(EPartService.class);
		ModeledPageLayout modeledLayout = new ModeledPageLayout(((WorkbenchWindow)window).getModel(), modelService, partService, perspective,
				debugPerspectiveDescriptor, (WorkbenchPage) window.getActivePage(), true);
		f.createInitialLayout( modeledLayout );
		PerspectiveTagger.tagPerspective( perspective, modelService );
		PerspectiveExtensionReader reader = new PerspectiveExtensionReader();

		reader.extendLayout(new UIExtensionTracker( ((WorkbenchWindow)window).getWorkbench().getDisplay()::asyncExec, WorkbenchPlugin.getDefault().getLog() ), "com.miremex.perspectives.DebugPerspective", modeledLayout);

		try
		{
			stacks.get(0).getChildren().add(perspective );
		}
		catch (Exception ex)
		{
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(),  "Error while adding debug to perspective bar.", ex);
		}

	}

	/**
	 * Shows the model's time units in the status line whenever one of four model or Java editors
	 * becomes active. It clears the display once no editor is left open.
	 */
	private void addTimeUnitsStatusListener(final IWorkbenchPage activePage)
	{
		activePage.addPartListener(new PartAdapter2()
		{

			public void partActivated(IWorkbenchPartReference partRef)
			{
				// getPart(false) does not build a part that has not been instantiated yet, so such
				// references are skipped.
				IWorkbenchPart part = partRef.getPart(false);
				if (part != null)
				{
					String id = part.getSite().getId();
					if ("com.miremex.graphicaleditor.ActiveObjectClassEditor".equals(id)
							|| "com.miremex.graphicaleditor.ExperimentEditor".equals(id)
							|| "com.miremex.views.libraryeditor.LibraryEditor".equals(id)
							|| "com.miremex.views.fulljava.JavaEditor".equals(id))
					{
						// All four matched ids are editors, so the part is cast to IEditorPart. An
						// input that does not adapt to a model element leaves the status line
						// unchanged.
						IEditorPart editor = (IEditorPart) part;
						IEditorInput input = editor.getEditorInput();
						Object adapter = input.getAdapter(OMAbstractModelElement.class);
						if (adapter == null)
						{
							return;
						}
						OMModel model = ((OMAbstractModelElement) adapter).getModel();
						UIUtils.updateTimeUnitsStatusLine(MireMexApplication.getStatusLineManager(), "Model time units", model);
					}
				}
			}

			public void partClosed(IWorkbenchPartReference partRef)
			{
				// Runs on every part close, views included. Only when the page has no editors at
				// all is the time-units display cleared.
				if (activePage.getEditorReferences().length == 0)
				{
					UIUtils.updateTimeUnitsStatusLine(MireMexApplication.getStatusLineManager(), "Model time units", null);
				}
			}
		});
	}

	/**
	 * Deferred with asyncExec to run after the perspective listener returns. It acts only for the
	 * debug perspective while the cool bar is visible, and it both removes and disposes the debug
	 * UI's main toolbar contribution. When that contribution is absent, nothing changes.
	 */
	private void removeDebugToolbar(IWorkbenchPage page, final IPerspectiveDescriptor perspective, final IWorkbenchWindow window)
	{
		EditorUtils.getDisplay().asyncExec( new Runnable()
		{
			@Override
			public void run()
			{
				if("com.miremex.perspectives.DebugPerspective".equals(perspective.getId()))
				{
					if ( window instanceof WorkbenchWindow)
					{
						WorkbenchWindow workbenchWindow = (WorkbenchWindow) window;
						if (workbenchWindow.getCoolBarVisible())
						{
							ICoolBarManager coolManager = workbenchWindow.getCoolBarManager2();
							IContributionItem tt = coolManager.find("org.eclipse.debug.ui.main.toolbar");
							if (tt != null)
							{
								coolManager.remove(tt);
								tt.dispose();
							}
						}
					}
				}
			}
		});

	}

	private void showLicenseExpirationWarning(LicenseContent lc)
	{
		// 24 * 60 * 60 * 1000 is 86,400,000, and 7 days is 604,800,000. Both fit in an int, whose
		// maximum is 2,147,483,647.
		int millisPerDay = 24 * 60 * 60 * 1000;
		int warningPeriodMillis = 7 * millisPerDay;

		Date nowDate = new Date();
		Date expirationDate = lc.getNotAfter();

		// There wasn't any expiration date, do nothing
		if( expirationDate == null )
		{
			return;
		}

		// expiresIn is now minus expiration. With an expiration date 10 days in the past, the
		// value is about 864,000,000 and the warning shows. With a date in the future it is
		// negative and nothing is shown.
		long expiresIn = nowDate.getTime() - expirationDate.getTime();

		if( expiresIn > warningPeriodMillis )
		{
			String statusBarString = makeExpirationDateWarningText(lc);

			// Shows a warning in status bar
			ImageManager manager = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());
			// findImage returns a descriptor, and createImage builds a new SWT image on every
			// call.
			getStatusLineManager().setMessage( manager.findImage("icons/status16/Warning_misc.gif").createImage(), statusBarString);
		}
	}

	private void checkLicenseExpiration()
	{
		// Shows an expiration warning for timed licenses
		int keyMode = LicenseKeyConfig.getKeyMode();
		// The license content is loaded and checked only when the key mode equals 4.
		if( keyMode == 4 )
		{
			LicenseContent lc = LicenseManager.loadLicenseContent();
			showLicenseExpirationWarning(lc);
		}
	}

	/**
	 * Returns an expiration date message corresponding to the given license content.
	 * @param licenseContent - the essential object containing an expiration date.
	 * @return formatted text contaning the expiration date that was inserted via licence content.
	 */
	public String makeExpirationDateWarningText(LicenseContent licenseContent)
	{
		// The date is formatted with the locale named by the osgi.nl system property and passed
		// three times to the dialog's date format. Without an expiration date, dateString stays
		// null and is inserted into the message as is.
		Date expirationDate = licenseContent.getNotAfter();
		String dateString = null;
		if (expirationDate != null)
		{
			String notlString = System.getProperty("osgi.nl");
			dateString = String.format(new Locale(notlString), LicenseAgreementDialog.dateFormat, expirationDate, expirationDate, expirationDate);
		}
		return String.format(DialogMessages.licenseExpirationWarning, dateString);
	}

	public void openIntro()
	{
		// View toolbars are refreshed before the intro opens, the same step postWindowOpen
		// performs during startup.
		refreshViewToolBars();
		super.openIntro();
	}

	/**
	 * Starts autosave only when the Autosave preference is true, passing the AutosavePeriod
	 * preference as the interval.
	 */
	private void startAutosave()
	{
		IPreferenceStore preferenceStore = MireMexPreferences.getPreferenceStore();
		if( preferenceStore.getBoolean("Autosave") )
		{
			int autosaveInterval = preferenceStore.getInt("AutosavePeriod");
			AutosaveManager.enableAutosave( autosaveInterval );
		}
	}

	private void checkForSurvey()
	{
		IPreferenceStore prefs = MireMexPreferences.getPreferenceStore();
		if (prefs.getBoolean("ShowFeedbackInvitations"))
		{
			Job checkForSurvey = new Job("Check for new survey")
			{
				@Override
				public IStatus run(IProgressMonitor monitor)
				{
					SurveyManager manager = new SurveyManager();
					manager.runSurveyCheck();
					return Status.OK_STATUS;
				}
			};

			// The survey check runs as a background job 120,000 ms, that is two minutes, after
			// startup, and only while ShowFeedbackInvitations is true.
			checkForSurvey.schedule(120000);
		}
	}

	private void checkForUpdates()
	{
		IPreferenceStore prefs = MireMexPreferences.getPreferenceStore();
		boolean needCheckForUpdates = prefs.getBoolean( "MireMex.NotifyAboutUpdates");

		if( !needCheckForUpdates )
		{
			return;
		}

		// Any Throwable from the checker is logged and the job still returns OK, so a failed check
		// never raises a job error dialog.
		Job checkForUpdate = new Job("Check for updates")
		{
			@Override
			public IStatus run(IProgressMonitor monitor)
			{
				try
				{
					UpdateChecker manager = new UpdateChecker(false);
					manager.checkForUpdates();
				}
				catch (Throwable e)
				{
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(),  e);
				}
				return Status.OK_STATUS;
			}
		};

		checkForUpdate.setPriority(Job.LONG);
		// The job starts 30,000 ms after startup. LONG priority lets shorter jobs run ahead of it.
		checkForUpdate.schedule(30000);
	}

	/**
	 * Public and static so other code can prune the same action sets on any page. The launch-drive
	 * action set is hidden only when the product is not licensed.
	 */
	@SuppressWarnings("deprecation")
	public static void removeUnusedActionSets(IWorkbenchPage activePage)
	{
		activePage.hideActionSet("org.eclipse.ui.WorkingSetActionSet");
		activePage.hideActionSet("org.eclipse.ui.actions.showKeyAssistHandler");
		activePage.hideActionSet("org.eclipse.update.ui.softwareUpdates");
		activePage.hideActionSet("org.eclipse.ui.edit.text.actionSet.navigation");
		activePage.hideActionSet("org.eclipse.ui.edit.text.actionSet.convertLineDelimitersTo");
		activePage.hideActionSet("org.eclipse.ui.edit.text.actionSet.annotationNavigation");
		activePage.hideActionSet("org.eclipse.jdt.ui.SearchActionSet");
		activePage.hideActionSet("org.eclipse.search.searchActionSet");
		activePage.hideActionSet("org.eclipse.debug.ui.debugActionSet");
		activePage.hideActionSet("org.eclipse.debug.ui.breakpointActionSet");
		activePage.hideActionSet("org.eclipse.ui.NavigateActionSet");
		activePage.hideActionSet("org.eclipse.jdt.debug.ui.JDTDebugActionSet");
		activePage.hideActionSet("org.eclipse.debug.ui.launchActionSet");
		activePage.hideActionSet("org.eclipse.debug.ui.profileActionSet");
		activePage.hideActionSet("org.eclipse.ui.externaltools.ExternalToolsSet");

		//Application specific
		if(!LicenseManager.isLicensedProduct())
		{
			activePage.hideActionSet("com.miremex.debug.LaunchDriveActions");
		}
	}

	/**
	 * Removes every registered perspective whose id contains "org.eclipse.", for example
	 * "org.eclipse.jdt.ui.JavaPerspective". This is a substring match, so the text may appear
	 * anywhere in the id. Removal goes through the internal PerspectiveRegistry with a null
	 * extension.
	 */
	private void removeEclipsePerspectives()
	{
		IPerspectiveRegistry perspectiveRegistry = PlatformUI.getWorkbench().getPerspectiveRegistry();
		IPerspectiveDescriptor[] perspectives = perspectiveRegistry.getPerspectives();
		List<IPerspectiveDescriptor> unwantedPerspectives = new ArrayList<>();

		for (IPerspectiveDescriptor descriptor : perspectives)
		{
			if (descriptor.getId() != null && descriptor.getId().contains("org.eclipse."))
			{
				unwantedPerspectives.add(descriptor);
			}
		}

		((PerspectiveRegistry) perspectiveRegistry).removeExtension(null,
				(IPerspectiveDescriptor[]) unwantedPerspectives.toArray(new IPerspectiveDescriptor[unwantedPerspectives.size()]));
	}


	/**
	 * Restores libraries, then models from preferences and the command line, then deletes projects
	 * no model uses, then refreshes every workspace manager. Event listening on all managers is
	 * off during this and switched back on in finally, even after an exception. Queued models then
	 * get their Java resources rebuilt, and every model is marked clean.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void restoreWorkspace()
	{
		WorkspaceContext context = MireMexWorkspace.getGlobalContext();

		for (WorkspaceManagerType type : WorkspaceManagerType.values())
		{
			context.getManager(type).setDisableEventListening(true);
		}

		try
		{
			restoreWorkspaceLibraries();
			restoreCommandLineModels();
			// Stale projects can only be identified once all models are open, because the set of
			// projects in use is built from the loaded models.
			deleteStaleProjects();

			for (WorkspaceManagerType type : WorkspaceManagerType.values())
			{
				try
				{
					context.getManager(type).updateAll();
				}
				catch (Exception ex)
				{
					// A failing manager is logged by type, and the loop goes on updating the
					// remaining managers.
					Logger.log(ex, "Couldn't initialize manager %s", type);
				}
			}
		}
		finally
		{
			for (WorkspaceManagerType type : WorkspaceManagerType.values())
			{
				context.getManager(type).setDisableEventListening(false);
			}
		}

		for (OMModel m : OpenModelAction.getModelsForGeneration())
		{
			context.getModelGenerationManager().recreateJavaResources(m);
		}
		// The set of models queued for generation is replaced with an empty one, so each model is
		// regenerated at most once per restore.
		OpenModelAction.setModelsForGeneration(new HashSet<OMModel>());

		// Marking models clean here means none of them shows as modified right after startup.
		for (OMModel model : (Collection<OMModel>) (Collection) context.getModels())
		{
			model.setDirty(false);
		}
	}

	/**
	 * Loads the stored workspace settings string, when it is not empty, after registering boolean
	 * serializers for the "externalize" and "javadoc" properties. Load errors are logged.
	 * "Workspace Settings Loaded" is fired in every case, so listeners always hear it once.
	 */
	private void restoreWorkspaceSettings()
	{
		WorkspaceContext context = MireMexWorkspace.getGlobalContext();
		IPreferenceStore preferenceStore = MireMexPreferences.getPreferenceStore();

		String data = preferenceStore.getString( "MireMex.WorkspaceSettings");
		if( data != null && data.length() > 0 )
		{
			try
			{
				WorkspaceSettingsSerializer serializer = WorkspaceSettingsSerializer.getInstance();
				serializer.registerCustomPropertySerializer(new BooleanPropertySerializer("externalize"));
				serializer.registerCustomPropertySerializer(new BooleanPropertySerializer("javadoc"));
				serializer.load(context, data);
			}
			catch( Exception ex )
			{
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "MireMexWorkbenchWindowAdvisor.restoreWorkspaceSettings(): an error occured", ex );
			}
		}

		context.firePropertyChange( "Workspace Settings Loaded" );
	}

	/**
	 * Restores which elements the model tree had expanded from a pipe-separated list of numeric
	 * ids. Entries that are not numbers are skipped; for example "12|abc|40" yields {12, 40}, and
	 * the HashSet drops duplicates. When the tree view is closed, the state is not loaded and a
	 * message is printed.
	 */
	private void restoreModelTreeState()
	{
		IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		ModelTreeView treeView = (ModelTreeView)activePage.findView("com.miremex.views.modeltree.ModelTreeView");
		if(treeView != null)
		{
			IPreferenceStore preferenceStore = MireMexPreferences.getPreferenceStore();
			String expandedElements = preferenceStore.getString( "MireMex.ExpandedElementIDs");
			Collection<Long> collection;
			if (expandedElements == null || expandedElements.length() == 0)
				collection = Collections.emptyList();
			else
			{
				String[] values = expandedElements.split("\\|");
				collection = new HashSet<>(values.length);
				for (String val : values)
				{
					//noinspection EmptyCatchBlock
					try
					{
						collection.add( Long.valueOf(val));
					}
					catch(NumberFormatException e)
					{
					}
				}
			}
			treeView.setExpandedUniqueElements( collection);
		} else {
			System.out.println("MireMexWorkbenchWindowAdvisor.restoreModelTreeState(): treeView is closed, cannot load expanded information");
		}
	}

	/**
	 * Reopens the models saved for the session, except in silent-export mode, then handles the
	 * command-line arguments stored in preferences. OpenModelAction is told a workspace restore is
	 * running until finally resets the flag, even when an exception is logged.
	 */
	private static void restoreCommandLineModels()
	{
		IPreferenceStore prefs = MireMexPreferences.getPreferenceStore();
		String models = prefs.getString("MireMex.OpenModels");
		String argProvidedModels = prefs.getString("OpenModelsCommandLineArg");
		try
		{
			OpenModelAction.setRestoringWorkspace(true);
			Arguments arguments = new Arguments( argProvidedModels );
			if( !arguments.isSilentExport() )
				openModelsList( models, true );

			processCommandLineArguments( arguments );
		}
		catch( Exception ex )
		{
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(),  ex);
		}
		finally
		{
			OpenModelAction.setRestoringWorkspace(false);
		}
	}

	/**
	 * Both paths are canonicalized before comparing, so a relative path or one through a symbolic
	 * link still matches the loaded model's file. It returns null when no model matches or
	 * canonicalization throws.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static OMModel findModelByFileName(String fileName)
	{
		try {
			File file = new File(fileName).getCanonicalFile();
			for (OMModel m : (Collection<OMModel>) (Collection) MireMexWorkspace.getGlobalContext().getModels()) {
				if(new File(m.getFileName()).getCanonicalFile().equals(file))
					return m;
			}
		} catch( IOException ex ){
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(),  ex);
		}
		return null;
	}

	/**
	 * Handles three cases in order. Silent export runs at once if there is an active page and is
	 * otherwise stored for exportSilently. Listed files are opened and their sources generated.
	 * Otherwise a model to run is opened if needed, its sources are generated, and each experiment
	 * with the requested name is started.
	 */
	@SuppressWarnings({ "unused", "unchecked", "rawtypes" })
	public static void processCommandLineArguments(Arguments arguments)
	{
		ModelGenerationManager mgm = MireMexWorkspace.getGlobalContext().getModelGenerationManager();
		if( arguments.isSilentExport() )
		{
			try
			{
				IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				if ( activePage != null)
				{
					MireMexSilentExport.exportJob( arguments );
				}
				else
				{
					commandLineArguments = arguments;
				}
			}
			catch( Exception ex )
			{
				ErrorHandlingUtils.log( MireMexCorePlugin.getDefault(), ex );
			}
			return;
		}

		if (!arguments.getFileNames().isEmpty())
		{
			// openModelsList returns the paths after "alp:" mapping, and each is looked up as a
			// loaded model. rethrowConsumer lets generateAllModelSources throw checked exceptions
			// from inside forEach.
			Arrays.stream(openModelsList(arguments.toPreferenceString(), false))
				.map(MireMexWorkbenchWindowAdvisor::findModelByFileName)
				.forEach(ExceptionUtil.rethrowConsumer(mgm::generateAllModelSources));
		}
		else if (arguments.getModelToRun() != null)
		{
			OMModel model = findModelByFileName(arguments.getModelToRun());
			if (model == null)
			{
				// If the model is not loaded yet, it is opened synchronously and looked up again.
				// The second lookup succeeds because openModelsList waits on the UI thread until
				// loading finishes.
				openModelsList(arguments.getModelToRun(), true);
				model = findModelByFileName(arguments.getModelToRun());
			}

			if (model != null)
			{
				try
				{
					mgm.generateAllModelSources( model );
				}
				catch( Exception e )
				{
					ErrorHandlingUtils.log(  e);
				}
				for (OMExperiment experiment : (Collection<OMExperiment>) (Collection) model.getExperiments())
				{
					if (experiment.getName().equals(arguments.getExperimentToRun()))
					{
						final OMExperiment experiment1 = experiment;
						// Each matching experiment is started with asyncExec, after the current UI
						// work finishes. If two experiments share the name, both run.
						Display.getDefault().asyncExec(new Runnable()
						{
							@Override
							public void run()
							{
								RunExperimentAction.runExperiment(experiment1, false);
							}
						});
					}
				}
			}
		}
	}

	public static final String ALP_PROTOCOL_PREFIX = "alp:";
	/**
	 * The example bundle's folders, searched in this order; the first folder that holds the model
	 * wins.
	 */
	public static final String[] EXAMPLE_MODELS_SUBFOLDERS = new String[]{"models", "basicmodels", "sdmodels", "bigbookmodels"};
	/**
	 * Maps an "alp:" reference to an example model inside the examples bundle. "alp:Bank" gives
	 * path "Bank" and tries "models/Bank/Bank.alp", then "basicmodels/Bank/Bank.alp", and so on.
	 * It returns the resolved file path, or null for short input, an absolute path, no match, or a
	 * logged exception.
	 */
	protected static String getCloudExampleLocalPath(String cloudURI)
	{
		if(cloudURI.length() < ALP_PROTOCOL_PREFIX.length())
			return null;
		URI uri = URI.create(cloudURI.substring(ALP_PROTOCOL_PREFIX.length()));
		String path = uri.getPath();
		if(Path.of(path).isAbsolute())
			return null;
		URL url = null;
		Bundle bundle = ExamplesPlugIn.getDefault().getBundle();
		try
		{
			for (String subdir : EXAMPLE_MODELS_SUBFOLDERS)
			{
				org.eclipse.core.runtime.Path file = new org.eclipse.core.runtime.Path(String.format("%s/%s/%s.alp", subdir, path, path));
				URL fileURL = FileLocator.find(bundle, file, null);
				url = fileURL == null ? null : FileLocator.resolve(fileURL);
				if (url != null)
				{
					break;
				}
			}
		}
		catch (Exception ex) { ErrorHandlingUtils.log(ex); }
		return url == null? null : url.getFile();
	}

	/**
	 * Splits a pipe-separated list, maps each "alp:" entry to a local example path, falling back
	 * to the text after the prefix, and opens all models synchronously. For "a.alp|alp:Bank" it
	 * returns ["a.alp", the local example path]. Null or empty input opens nothing and returns an
	 * empty array.
	 */
	@SuppressWarnings("unused")
	public static String[] openModelsList(String models, boolean deleteNonExistedModels)
	{
		if( models != null && models.length() > 0 )
		{
			String[] splitted = models.split("\\|");
			List<String> fileMappedList = new ArrayList<>();
			for (String s : splitted) {
				if (s.startsWith(ALP_PROTOCOL_PREFIX)) {
					String localPath = getCloudExampleLocalPath(s);
					if (localPath == null) {
						localPath = s.substring(ALP_PROTOCOL_PREFIX.length());
					}
					fileMappedList.add(localPath);
				} else {
					fileMappedList.add(s);
				}
			}
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Restore models: " + Arrays.toString(splitted));
			String[] res = fileMappedList.toArray(String[]::new);
			openModelsList(res, deleteNonExistedModels);
			return res;
		}
		return new String[0];
	}

	/**
	 * Runs OpenProjectsJob directly on the UI thread with syncExec and no progress monitor, so the
	 * models are loaded when this returns. Every exception, including anything thrown while
	 * building the job, is logged instead of passed on.
	 */
	public static void openModelsList(final String[] modelPaths, final boolean deleteNonExistedModels )
	{
		EditorUtils.getDisplay().syncExec(new Runnable()
		{
			@Override
			public void run()
			{
				try { 
					IRunnableWithProgress job = new OpenProjectsJob( modelPaths, deleteNonExistedModels, false, true);
					try {
						job.run(null);
					} catch(InvocationTargetException ite) {
						ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ite);
					} catch(InterruptedException ie) {
						ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ie);
					}
				} catch(Throwable ex) { ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex ); }
			}
		});
	}

	/**
	 * Gathers module libraries, then standard libraries, then the stored OpenLibraries list,
	 * converted to portable paths. The LinkedHashSet keeps that order and drops duplicates, so a
	 * stored entry equal to a standard jar is loaded once. Nothing is loaded when the set is
	 * empty.
	 */
	public static void restoreWorkspaceLibraries()
	{
		Set<String> libraries = new LinkedHashSet<>();
		libraries.addAll( MireMexWorkspace.getWorkspace().getModuleLibrariesJars());
		libraries.addAll( MireMexWorkspace.getWorkspace().getStandardLibrariesJars());

		IPreferenceStore store = MireMexPreferences.getPreferenceStore();
		String libs = store.getString( "MireMex.OpenLibraries");
		if( libs != null && libs.length() > 0 )
		{
			libraries.addAll( Stream.of(libs.split("\\|")).map(FileUtils::toPortablePath).collect(Collectors.toSet()) );
		}

		if (!libraries.isEmpty())
		{
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Load libraries: %s", libraries );
			OpenLibraryAction.loadLibraries( libraries );
		}
	}

	/**
	 * Used by showLicenseExpirationWarning to place its message in this window's status line.
	 */
	public IStatusLineManager getStatusLineManager()
	{
		return getWindowConfigurer().getActionBarConfigurer().getStatusLineManager();
	}

	/**
	 * Keeps the development and build project of every loaded model and deletes every other
	 * project in the workspace root. force=true deletes even resources that are out of sync with
	 * the file system. Any project not tied to a loaded model is removed at startup, and each
	 * failed delete is logged without stopping the loop.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void deleteStaleProjects()
	{
		IProject[] rootProjs = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		List<IProject> usedProjects = new ArrayList<>();
		Collection<OMModel> models = (Collection<OMModel>) (Collection) MireMexWorkspace.getGlobalContext().getModels();
		for (OMModel m : models)
		{
			usedProjects.add( ModelWorkSupport.getDevEclipseProject(m));
			usedProjects.add( ModelWorkSupport.getBuildEclipseProject(m));
		}

		for (IProject p : rootProjs)
		{
			if (!usedProjects.contains(p))
			{
				try
				{
					p.delete(true, null);
				}
				catch (CoreException ex)
				{
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(),  ex);
				}
			}
		}
	}

	/**
	 * Forces a rebuild of every instantiated view's toolbar on all pages of the active window.
	 * getView(false) skips views that have not been built, and any exception is ignored so this
	 * never stops startup or the intro from opening.
	 */
	private void refreshViewToolBars() 
	{
		try 
		{
			IWorkbenchPage[] pages = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getPages();
			for (IWorkbenchPage iWorkbenchPage : pages) 
			{
				IViewReference[] viewReferences = iWorkbenchPage.getViewReferences();
				for (int i = 0; i < viewReferences.length; i++) 
				{
					IViewReference iViewReference = viewReferences[i];
					IViewPart view = iViewReference.getView(false);
					if (view != null) 
					{
						IViewSite viewSite = view.getViewSite();
						if (viewSite != null) 
						{
							IActionBars actionBars = viewSite.getActionBars();
							if (actionBars != null && actionBars.getToolBarManager() != null) 
							{
								actionBars.getToolBarManager().update(true);
							}
						}
					}
				}
			}
		} 
		catch (Exception e) 
		{
			// do nothing;
		}
	}

	private void initializeRendererRegistry()
	{
		// Calling getInstance creates the renderer registry during startup rather than on first
		// use.
		RendererRegistry.getInstance();
	}

	/**
	 * Saves the workspace, switches the page to the model perspective, and removes the help and
	 * debug listeners added in postWindowOpen. It always returns true, so the window closes; if no
	 * active page can be found or the save throws CoreException, the error is logged and the
	 * window still closes.
	 */
	public boolean preWindowShellClose()
	{
		try
		{
			ResourcesPlugin.getWorkspace().save(true, null);
			IWorkbenchPage activePage;
			try
			{
				activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			} catch( NullPointerException ex ) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
				return true;
			}

			activePage.setPerspective(
				activePage.getWorkbenchWindow().getWorkbench().getPerspectiveRegistry().findPerspectiveWithId("com.miremex.perspectives.ModelPerspective") );
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().removeSelectionListener(helpManager);
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().removePartListener(helpManager);

			DebugPlugin.getDefault().removeDebugEventListener(debugEventListener);
		}
		catch( CoreException ex )
		{
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
		}
		return true;
	}
}
