/*
 * Eclipse view part that shows the MireMexWorkspace as a tree, with context menus, drag and drop
 * and bold highlighting of the element open in the active editor. The calls must come in order:
 * init registers the preference, workspace and transaction listeners and builds the actions;
 * createPartControl builds the viewer, wires those actions to it and to the window selection
 * service; dispose undoes both. Workspace events do not refresh the tree directly. They set
 * refreshPending or queue models and expanded ids, and scheduleRefresh handles that work later on
 * the UI thread. While a model transaction is open, the scheduling waits until the transaction's
 * end() callback.
 */
package com.miremex.views.modeltree;

import com.miremex.ISelectableView;
import com.miremex.ImageManager;
import com.miremex.actions.ActionUtilities;
import com.miremex.actions.cloud.ExportToCloudAction;
import com.miremex.actions.convert.ConvertEOsAction;
import com.miremex.actions.create.AbstractCreateCollectionAction;
import com.miremex.actions.create.CreateCollectionFromModelTreeViewAction;
import com.miremex.actions.createnew.NewAOCAction;
import com.miremex.actions.createnew.NewAOCForTableAction;
import com.miremex.actions.createnew.NewDatabaseGroupAction;
import com.miremex.actions.createnew.NewDatabaseTableAction;
import com.miremex.actions.createnew.NewDatabaseViewAction;
import com.miremex.actions.createnew.NewDimensionAction;
import com.miremex.actions.createnew.NewExperimentAction;
import com.miremex.actions.createnew.NewJavaClassAction;
import com.miremex.actions.createnew.NewJavaInterfaceAction;
import com.miremex.actions.createnew.NewLibraryAction;
import com.miremex.actions.createnew.NewModelAction;
import com.miremex.actions.createnew.NewOptionsListAction;
import com.miremex.actions.createnew.NewResourceAction;
import com.miremex.actions.database.CopyConnectionURLAction;
import com.miremex.actions.database.DeleteDatabaseLogAction;
import com.miremex.actions.database.ExportTablesAction;
import com.miremex.actions.database.ImportDatabaseAction;
import com.miremex.actions.database.ReconnectDatabaseAction;
import com.miremex.actions.debug.CreateLibraryHelpAction;
import com.miremex.actions.edit.CopyAction;
import com.miremex.actions.edit.CutAction;
import com.miremex.actions.edit.DeleteAction;
import com.miremex.actions.edit.PasteAction;
import com.miremex.actions.file.CheckModelSnapshotSupportAction;
import com.miremex.actions.file.CheckModelUnitsAction;
import com.miremex.actions.file.CloseAction;
import com.miremex.actions.file.CloseAllAction;
import com.miremex.actions.file.CloseOthersAction;
import com.miremex.actions.file.CopyPathToClipboardAction;
import com.miremex.actions.file.OpenModelAction;
import com.miremex.actions.file.OpenModelFolderAction;
import com.miremex.actions.file.OpenResourceFolderAction;
import com.miremex.actions.file.SaveAction;
import com.miremex.actions.file.SaveAsAction;
import com.miremex.actions.lock.LockAction;
import com.miremex.actions.lock.UnlockAction;
import com.miremex.actions.model.BuildAction;
import com.miremex.actions.model.DebugExperimentAction;
import com.miremex.actions.model.ExportLibraryAction;
import com.miremex.actions.model.ExportModelAction;
import com.miremex.actions.model.PrepareLibraryBlocksAction;
import com.miremex.actions.model.RevertAction;
import com.miremex.actions.model.RunExperimentAction;
import com.miremex.actions.refactor.CodeFormatAction;
import com.miremex.actions.refactor.rename.RenameAction;
import com.miremex.actions.rl.ExportRLAction;
import com.miremex.actions.showin.ShowInGEAction;
import com.miremex.actions.showin.ShowInJavaEditorAction;
import com.miremex.actions.svn.SVNCheckoutAction;
import com.miremex.actions.svn.SVNCommitAction;
import com.miremex.actions.svn.SVNShareAction;
import com.miremex.actions.svn.SVNUpdateAction;
import com.miremex.actions.view.CollapseAllAction;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.codegen.IGeneratable;
import com.miremex.codegen.markup.JavaResource;
import com.miremex.database.util.DatabaseUtils;
import com.miremex.help.HelpContextProvider;
import com.miremex.internal.application.licenseserver.License;
import com.miremex.internal.application.licenseserver.LicenseManager;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.internal.util.PlatformFeatures;
import com.miremex.internal.util.EditorUtils;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.views.properties.tabbed.ITabbedPropertySheetPageContributor;
import com.miremex.objectmodel.support.ModelWorkSupport;
import com.miremex.codegen.GenerationMode;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.IModelChangeTransactionListener;
import com.miremex.objectmodel.elements.IUnique;
import com.miremex.objectmodel.elements.JavaClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.cloud.RunConfiguration;
import com.miremex.objectmodel.elements.database.AbstractDatabaseTable;
import com.miremex.objectmodel.elements.database.MireMexDatabase;
import com.miremex.objectmodel.elements.database.DatabaseTable;
import com.miremex.objectmodel.elements.database.IDatabaseElement;
import com.miremex.objectmodel.elements.database.DatabaseLogGroup;
import com.miremex.objectmodel.elements.dimension.Dimension;
import com.miremex.objectmodel.elements.dimension.DimensionItem;
import com.miremex.objectmodel.elements.experiment.Experiment;
import com.miremex.objectmodel.elements.experiment.IExperiment;
import com.miremex.objectmodel.elements.experiment.compareruns.CompareRunsExperiment;
import com.miremex.objectmodel.elements.experiment.optimization.OptimizationExperiment;
import com.miremex.objectmodel.elements.experiment.paramvariation.ParamVariationExperiment;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.markup.AbstractLevelElement;
import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkupAggregator;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.shapes.AbstractShape;
import com.miremex.objectmodel.elements.graphical.shapes.Camera3D;
import com.miremex.objectmodel.elements.graphical.shapes.Light3D;
import com.miremex.objectmodel.elements.library.Library;
import com.miremex.objectmodel.elements.resources.Resource;
import com.miremex.objectmodel.elements.treegroups.ITreeNode;
import com.miremex.objectmodel.elements.treegroups.ITreeNodeVisitor;
import com.miremex.objectmodel.elements.treegroups.PresentationGroup;
import com.miremex.objectmodel.elements.util.JointCollection;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.dnd.ObjectTransfer;
import com.miremex.objectmodel.support.indication.Indicator;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.preferences.MireMexPreferencesPlugin;
import com.miremex.ui.ReadLicenseCommand;
import com.miremex.ui.LicenseKeys;
import com.miremex.ui.CloudMessages;
import com.miremex.ui.UiStrings;
import com.miremex.ui.LicenseKeyConfig;
import com.miremex.ui.ModelLogEntry;
import com.miremex.ui.Dongle;
import com.miremex.ui.DongleSession;
import com.miremex.ui.RunConfigMessages;
import com.miremex.ui.NewModelSettings;
import com.miremex.ui.ViewMessages;
import com.miremex.ui.EncodedString;
import com.miremex.ui.LicenseGuard;
import com.miremex.ui.SignedRequest;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.views.IModelElementsView;
import com.miremex.views.ISelectModelElementListener;
import com.miremex.views.SelectModelElementObserver;
import com.miremex.views.conversionlog.ConversionLogView;
import com.miremex.views.conversionlog.ILogEntryLocationListener;
import com.miremex.views.conversionlog.ILogEntryLocationProvider;
import com.miremex.views.modeltree.actions.ConvertJavaClassToAOCAction;
import com.miremex.views.modeltree.actions.DebugAction;
import com.miremex.views.modeltree.actions.RunAction;
import com.miremex.views.modeltree.dnd.TreeViewDragSourceListener;
import com.miremex.views.modeltree.dnd.TreeViewDropTargetListener;
import com.miremex.views.problem.IProblemLocationListener;
import com.miremex.views.problem.ProblemView;
import com.miremex.views.temporary.TemporaryModelElementCreateAgentAction;
import com.xj.miremex.application.LData;
import com.xj.miremex.internal.hi.HIA;
import com.xj.miremex.lm.LicenseContent;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Stream;

import javax.xml.bind.DatatypeConverter;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.help.IContextProvider;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.viewers.ContentViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.internal.UIPlugin;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.progress.UIJob;
import org.osgi.service.prefs.Preferences;

public class ModelTreeView extends ViewPart implements ISelectableView, IModelElementsView, ITabbedPropertySheetPageContributor {
	/**
	 * One ImageManager shared by all instances, reading icons from the UI plugin bundle for
	 * submenus and experiment actions.
	 */
	private static final ImageManager imageManager = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());

	/**
	 * Package-private so that ModelTreeViewSelectionChangeHighlightListener can reset the
	 * selection itself. It stays null until createPartControl runs.
	 */
	TreeViewer treeViewer;
	/**
	 * Created in init and handed to the viewer in createPartControl. setExpandedUniqueElements
	 * does nothing while it is null.
	 */
	private ModelTreeViewContentProvider contentProvider;

	private CutAction cutAction;
	private CopyAction copyAction;
	private PasteAction pasteAction;
	private DeleteAction deleteAction;
	private ShowInGEAction showInGEAction;
	/**
	 * The three ShowInGEAction instances differ only in their icon. fillContextMenu picks one by
	 * whether the selection is all AOCs, all experiments or a mix of the two.
	 */
	private ShowInGEAction showInGEAOCAction;
	private ShowInGEAction showInGEExperimentAction;
	private ShowInJavaEditorAction showInJavaEditorAction;
	private RunAction runAction;
	private DebugAction debugAction;
	private BuildAction buildAction;
	private ExportModelAction exportModelAction;
	private ExportRLAction exportRlAction;
	private ExportToCloudAction exportToCloudAction;
	/**
	 * Both export-to-cloud fields stay null unless the cloud preference was on when createActions
	 * ran, so every use checks for null.
	 */
	private ExportToCloudAction exportToCloudRunConfigAction;
	private CheckModelSnapshotSupportAction checkSnapshotSupportAction;
	private CheckModelUnitsAction checkModelUnitsAction;
	private RenameAction renameAction;
	private CodeFormatAction codeFormatAction;
	private CloseAction closeAction;
	private CloseAllAction closeAllAction;
	private CollapseAllAction collapseAllAction;
	private CloseOthersAction closeOthersAction;
	private OpenModelAction openModelAction;
	private OpenModelFolderAction openModelFolderAction;
	private CopyPathToClipboardAction copyPathAction;
	private OpenResourceFolderAction openResourceFolderAction;
	private SaveAction saveAction;
	private SaveAsAction saveAsAction;
	private RevertAction revertAction;

	// Create New
	private NewModelAction newModelAction;
	private NewAOCAction newAocAction;
	private NewJavaClassAction newJavaClassAction;
	private NewJavaInterfaceAction newJavaInterfaceAction;
	private NewDimensionAction newDimensionAction;
	private NewExperimentAction newExperimentAction;
	private NewLibraryAction newLibraryAction;
	private NewOptionsListAction newOptionsListAction;
	private NewDatabaseTableAction newDatabaseTableAction;
	private NewDatabaseViewAction newDatabaseViewAction;
	private NewDatabaseGroupAction newDatabaseGroupAction;
	private NewResourceAction newResourceAction;
	private NewAOCForTableAction newAocForTableAction;
	private ExportLibraryAction exportLibraryAction;
	private PrepareLibraryBlocksAction prepareLibraryBlocksAction;
	private CreateLibraryHelpAction createLibraryHelpAction;

	// SVN
	private SVNCheckoutAction svnCheckoutAction;
	private SVNShareAction svnShareAction;
	private SVNCommitAction svnCommitAction;
	private SVNUpdateAction svnUpdateAction;
	
	// File locking
	private LockAction lockAction;
	private UnlockAction unlockAction;
	
	/**
	 * Taken when the view is constructed, so construction must happen on the UI thread. It is used
	 * to create the bold font.
	 */
	private final Display display = Display.getCurrent();

	/**
	 * Passes double-clicks and notifyModelElementObserverListeners calls on to the listeners
	 * registered through addSelectModelElementListener.
	 */
	private SelectModelElementObserver selectModelElementObserver = new SelectModelElementObserver();
	/**
	 * The element of the active editor, drawn bold along with its current Level. It is null when
	 * no editor is active or the editor's input does not adapt to a model element.
	 */
	private AbstractModelElement currentElement;

	/**
	 * Listens to the page-wide selection but acts only when the source part has this view's id.
	 * With one element selected, the status line shows the name of the nearest Model ancestor, or
	 * else the element's toString. With any other count it shows the formatted count, so an empty
	 * selection shows 0.
	 */
	private ISelectionListener selectionListener = new ISelectionListener() {
		@Override
		public void selectionChanged(IWorkbenchPart part, ISelection selection) {
			if (part.getSite().getId().equals("com.miremex.views.modeltree.ModelTreeView") && selection instanceof IStructuredSelection) {
				IStatusLineManager statusLineManager = getViewSite().getActionBars().getStatusLineManager();
				statusLineManager.setMessage("");
				IStructuredSelection iss = (IStructuredSelection) selection;
				if (iss.size() == 1) {
					Object element = iss.getFirstElement();
					String elementText = element.toString();
					if (element instanceof ITreeNode) {
						// Try to find out the model to which this elements belongs by walking up the model tree.
						ITreeNode node = (ITreeNode) element;
						while (node != null) {
							if (node instanceof Model)
								break;
							node = node.getTreeParent();
						}
						// If the walk reaches the root without meeting a Model, node is null here
						// and the toString text stays.
						if (node instanceof Model) {
							elementText = ((Model) node).getName();
						}
					}
					statusLineManager.setMessage(elementText);
				}
				else {
					statusLineManager.setMessage(String.format(ViewMessages.selectedElementsFormat, iss.size()));
				}
			}
		}
	};

	/**
	 * Repaints the current level of an ActiveObjectClass when the "CURRENT_LEVEL " property fires.
	 * The name must match exactly, trailing space included, as in refreshProperties.
	 */
	private PropertyChangeListener currentLevelListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			String pName = evt.getPropertyName();
			if ("CURRENT_LEVEL ".equals(pName)) {
				Object src = evt.getSource();
				if (src instanceof ActiveObjectClass) {
					ActiveObjectClass aoc = (ActiveObjectClass) src;
					ModelTreeView.this.treeViewer.update(aoc.getCurrentLevel(), null);
				}
				if (src instanceof AbstractModelElement) {
					AbstractModelElement el = (AbstractModelElement) src;
				}
			}
		}
	};

	/**
	 * Clears currentElement before the updates so that getFont in the label provider no longer
	 * matches the old element or its level and draws them in the normal font. Updating first would
	 * leave them bold.
	 */
	private void resetHighlight() {
		AbstractModelElement oldCurrentElement = currentElement;
		currentElement = null;

		if (oldCurrentElement != null) {
			treeViewer.update(oldCurrentElement, null);
			if (oldCurrentElement instanceof ActiveObjectClass) {
				ActiveObjectClass aoc = (ActiveObjectClass) oldCurrentElement;
				treeViewer.update(aoc.getCurrentLevel(), null);
			}
		}
	}

	/**
	 * Follows window, page, editor and input; a null at any step removes the highlight. Otherwise
	 * it adapts the input to a model element and repaints the old element (when it differs), the
	 * old level, the new element and the new level in one update. Example: switching from AOC A's
	 * editor to AOC B's repaints A, A's level, B and B's level.
	 */
	private void updateFromActiveEditor() {
		IWorkbenchWindow activeWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (activeWindow == null) {
			resetHighlight();
			return;
		}

		IWorkbenchPage activePage = activeWindow.getActivePage();
		if (activePage == null) {
			resetHighlight();
			return;
		}

		IEditorPart activeEditor = activePage.getActiveEditor();
		if (activeEditor == null) {
			resetHighlight();
			return;
		}

		IEditorInput editorInput = activeEditor.getEditorInput();
		if (editorInput == null) {
			resetHighlight();
			return;
		}

		AbstractModelElement activeContext = editorInput.getAdapter(AbstractModelElement.class);
		if (activeContext != null) {
			AbstractModelElement oldCurrentElement = currentElement;
			List<Object> elementsToUpdate = new ArrayList<>(2);

			// The old element is skipped when it equals the new one, because it is added again
			// below as currentElement.
			if (oldCurrentElement != null && !oldCurrentElement.equals(activeContext)) {
				elementsToUpdate.add(oldCurrentElement);
			}

			Level oldCurrentLevel = ObjModelUtils.getCurrentLevel(oldCurrentElement);
			if (oldCurrentLevel != null) {
				elementsToUpdate.add(oldCurrentLevel);
			}

			currentElement = activeContext;

			if (currentElement != null) {
				elementsToUpdate.add(currentElement);
			}

			Level currentLevel = ObjModelUtils.getCurrentLevel(currentElement);
			if (currentLevel != null) {
				elementsToUpdate.add(currentLevel);
			}

			// A single update call with every affected element, instead of one call per element.
			if (!elementsToUpdate.isEmpty()) {
				treeViewer.update(elementsToUpdate.toArray(), null);
			}
		}
		else {
			resetHighlight();
		}
	}

	/**
	 * Registered on the window's part service in createPartControl. Editor activation, visibility,
	 * deactivation, closing and bring-to-top each recompute the highlight. Opening or closing a
	 * ProblemView or ConversionLogView attaches or detaches the location listeners. This covers
	 * views opened later; the findView calls in createPartControl handle views already open.
	 */
	private IPartListener2 partListener = new IPartListener2() {
		@Override
		public void partActivated(IWorkbenchPartReference partRef) {
			// Activating the graphical AOC editor or the Java editor empties the tree selection
			// and the addToSelection list.
			if (partRef.getId().equals("com.miremex.graphicaleditor.ActiveObjectClassEditor")
					|| partRef.getId().equals("com.miremex.views.fulljava.JavaEditor")
					|| partRef.getId().equals("com.miremex.views.fulljava.JavaEditor")) {
				clearSelection();
			}
			if (partRef.getPart(false) instanceof IEditorPart) {
				updateFromActiveEditor();
			}
		}

		// Runs for any part brought to the top, not only editors.
		@Override
		public void partBroughtToTop(IWorkbenchPartReference partRef) {
			updateFromActiveEditor();
		}

		@Override
		public void partClosed(IWorkbenchPartReference partRef) {
			// getPart(false) does not restore the part, so it returns null for parts that were
			// never created, and the instanceof tests then fail.
			IWorkbenchPart part = partRef.getPart(false);
			if (part instanceof ProblemView) {
				((ProblemView) part).removeProblemLocationListener(problemLocationListener);
			}
			if (part instanceof ConversionLogView) {
				((ILogEntryLocationProvider) part).removeLogEntryLocationListener(logEntryLocationListener);
			}
			if (part instanceof IEditorPart) {
				updateFromActiveEditor();
			}
		}

		@Override
		public void partDeactivated(IWorkbenchPartReference partRef) {
			if (partRef.getPart(false) instanceof IEditorPart) {
				updateFromActiveEditor();
			}
		}

		@Override
		public void partHidden(IWorkbenchPartReference partRef) {}

		@Override
		public void partInputChanged(IWorkbenchPartReference partRef) {}

		@Override
		public void partOpened(IWorkbenchPartReference partRef) {
			IWorkbenchPart part = partRef.getPart(false);
			if (part instanceof ProblemView) {
				((ProblemView) part).addProblemLocationListener(problemLocationListener);
			}
			if (part instanceof ConversionLogView) {
				((ILogEntryLocationProvider) part).addLogEntryLocationListener(logEntryLocationListener);
			}
		}

		@Override
		public void partVisible(IWorkbenchPartReference partRef) {
			if (partRef.getPart(false) instanceof IEditorPart) {
				updateFromActiveEditor();
			}
		}
	};

	/**
	 * Handles group correction of the selection and the model time units in the status line. It is
	 * attached to the viewer in createPartControl and removed in dispose.
	 */
	private ISelectionChangedListener selectionChangedListener = new ModelTreeViewSelectionChangeHighlightListener(this);

	/////////////////////////////////////////////
	// Transaction support
	/////////////////////////////////////////////

	private boolean transactionActive = false;
	/**
	 * transactionActive, set by the transaction listener, makes the listeners only record work.
	 * end() then does a single scheduleRefresh, so 20 "Name" changes in one transaction lead to
	 * one refresh instead of 20.
	 */
	private boolean refreshPending = false;
	/**
	 * pendingModels holds models added as workspace children, each expanded one level after the
	 * next refresh. pendingExpandedIds holds element ids read back after a revert. Both are
	 * synchronized wrappers, and scheduleRefresh locks pendingModels while iterating, as the
	 * wrapper requires.
	 */
	private final Collection<Model> pendingModels = Collections.synchronizedCollection(new LinkedList<>());
	private final Collection<Long> pendingExpandedIds = Collections.synchronizedCollection(new LinkedList<>());

	private IModelChangeTransactionListener transactionListener = new IModelChangeTransactionListener() {
		@Override
		public void begin() {
			transactionActive = true;
		}

		@Override
		public void end() {
			transactionActive = false;
			// After the view's control is disposed, ending a transaction schedules nothing.
			if (treeViewer != null && !treeViewer.getControl().isDisposed()) {
				scheduleRefresh();
			}
		}
	};

	/**
	 * Filled once by the static block below and shared by all instances. In workspaceListener, any
	 * property named here only marks the whole tree for refresh. Entries must match the event
	 * names exactly.
	 */
	private static final Collection<String> refreshProperties = new HashSet<>(); // NOTE: static

	// workspace properties whose change requires a full tree refresh
	static {
		refreshProperties.add("Dirty Flag");
		refreshProperties.add("Constant");
		refreshProperties.add("Array");
		refreshProperties.add("Flow");
		refreshProperties.add("Default Value Code");
		refreshProperties.add("Default Value");
		refreshProperties.add("Type");
		refreshProperties.add("Text");
		refreshProperties.add("Active Object Class");
		refreshProperties.add("Exclude From Build");
		refreshProperties.add("Lock Shape");
		refreshProperties.add("Shape Draw Mode");
		refreshProperties.add("Connection Source");
		refreshProperties.add("Connection Target");
		refreshProperties.add("Name");
		refreshProperties.add("Statecharts");
		refreshProperties.add("UnresolvedStatecharts");
		refreshProperties.add("Dimension Items");
		refreshProperties.add("Super Dimension Item Reference");
		refreshProperties.add("z-order has been changed");
		refreshProperties.add("Indicators changed");
		refreshProperties.add("Indicator added");
		refreshProperties.add("Indicator removed");
		refreshProperties.add("Children order changed");
		refreshProperties.add("Extends");
		refreshProperties.add("EO_AOC_REFERENCE");
		refreshProperties.add("Params Order Changed");
		refreshProperties.add("Java Class Type");
		refreshProperties.add("Decision Link to Previous Element");
		refreshProperties.add("Statistics Removed");
		refreshProperties.add("PublicElement");
		refreshProperties.add("Embedded Icon");
		refreshProperties.add("Logging");
		refreshProperties.add("Logging events");
		refreshProperties.add("Logging flowchart entries");
		refreshProperties.add("Logging flowchart process states");
		refreshProperties.add("Logging agent movement");
		refreshProperties.add("Logging resources");
		refreshProperties.add("Logging statechart transitions");
		refreshProperties.add("Logging trace");
		refreshProperties.add("CURRENT_LEVEL ");
	}

	/**
	 * Posts a runnable with asyncExec, so a refresh can be requested from any thread. The runnable
	 * first restores queued expanded ids, then expands newly added models, then does the full
	 * refresh if refreshPending is set. Several calls can post several runnables; a later one that
	 * finds nothing pending does nothing.
	 */
	private void scheduleRefresh() {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				// The runnable can run after the workbench has started shutting down, so it
				// returns early then.
				if (!PlatformUI.isWorkbenchRunning())
					return;

				// Also returns when the tree widget was disposed between posting and running.
				if (Display.getCurrent() == null || Display.getCurrent().isDisposed() || treeViewer.getTree().isDisposed()) {
					return;
				}

				if (!pendingExpandedIds.isEmpty()) {
					treeViewer.refresh();
					// setExpandedUniqueElements collapses the whole tree first. Afterwards exactly
					// the saved ids are expanded, whatever was open before.
					setExpandedUniqueElements(pendingExpandedIds);
					pendingExpandedIds.clear();
				}

				if (!pendingModels.isEmpty()) {
					treeViewer.refresh();
					// The clear happens under the same lock as the loop, so a model added by
					// another thread during the loop can only arrive after the clear.
					synchronized (pendingModels) {
						for (Iterator<Model> i = pendingModels.iterator(); i.hasNext();) {
							Model m = i.next();
							expandModel(m);
						}
						pendingModels.clear();
					}
				}

				// If the viewer is busy, the same runnable is tried again after 100 ms with
				// refreshPending still set. The id and model steps run again as well, but their
				// queues are already empty.
				if (refreshPending && treeViewer.isBusy()) {
					Display.getCurrent().timerExec(100, this);
					return;
				}

				// The finally block clears the flag even if refresh throws, so the next change
				// must set it again.
				try {
					if (refreshPending) {
						treeViewer.refresh();
					}
				}
				finally {
					refreshPending = false;
				}
			}

			/**
			 * Expand one model
			 *
			 * @param m Model
			 */
			private void expandModel(Model m) {
				treeViewer.expandToLevel(m, 1);
			}
		});
	}

	/**
	 * Reacts only to the "MireMex.ShowWarnings" preference, which needs a full refresh. The
	 * refresh is put off while a transaction is open.
	 */
	private final IPropertyChangeListener preferenceListener = new IPropertyChangeListener() {

		@Override
		public void propertyChange(org.eclipse.jface.util.PropertyChangeEvent event) {
			if (!event.getProperty().equals("MireMex.ShowWarnings"))
				return;

			refreshPending = true;
			if (!transactionActive) {
				scheduleRefresh();
			}
		}
	};

	/**
	 * Turns each workspace property change into pending work and, outside a transaction, schedules
	 * it. Scheduling happens for every event, including ones that queue nothing. A Throwable in
	 * the branching is logged and swallowed, so the scheduling below still runs.
	 */
	private final PropertyChangeListener workspaceListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			Object source = evt.getSource();

			Object oldValue = evt.getOldValue();
			Object newValue = evt.getNewValue();

			String property = evt.getPropertyName();

			try {
				if (treeViewer != null) {
					if (refreshProperties.contains(property)) {
						refreshPending = true;
					}
					else if (property.equals("Child added")) {
						// A newly added Model is not refreshed on its own here. scheduleRefresh
						// refreshes and then expands it one level.
						if (newValue instanceof Model) {
							Model model = (Model) newValue;
							pendingModels.add(model);
						}
						else {
							refreshPending = true;
							// Containers, dimensions and Java classes are also selected as soon as
							// they are added.
							if (newValue instanceof AbstractContainerElement || newValue instanceof Dimension || newValue instanceof JavaClass) {
								// we should select the new element
								treeViewer.setSelection(new StructuredSelection(newValue));
							}
						}
					}
					else if (property.equals("Model reverted")) {
						if (newValue instanceof Model) {
							// ids of the elements to expand again after the revert
							Preferences preferences = Platform.getPreferencesService().getRootNode().node("instance").node("com.miremex.ui.revertAction");
							// Expanded ids are read from the instance preference node
							// "com.miremex.ui.revertAction": "arrayLength" holds the count and
							// keys "0" to count-1 hold the ids, with -1 meaning absent. Example:
							// arrayLength 3 with key 0 = 12, key 1 missing and key 2 = 40 queues
							// 12 and 40. A missing arrayLength queues nothing.
							int arrayLength = preferences.getInt("arrayLength", -1);
							if (arrayLength != -1) {
								for (Integer i = 0; i < arrayLength; i++) {
									Long id = preferences.getLong(i.toString(), -1);
									if (id != -1) {
										pendingExpandedIds.add(id);
									}
								}
							}
						}
					}
					else if (property.equals("Child removed")) {
						// Removing a whole Model also moves focus back to this view's composite.
						refreshPending = true;
						if (oldValue instanceof Model) {
							setFocus();
						}
					}
					else if (property.equals("Dimension Type") || property.equals("Super Dimension")) {
						// Dimension type changes force a refresh only for dimensions that sit
						// directly under a Model.
						if (((AbstractModelElement)source).getParent() instanceof Model) {
							refreshPending = true;
						}
					}
					else if (property.equals("Database Group")) {
						if (source instanceof AbstractDatabaseTable)
							refreshPending = true;
					}
					else if (property.equals("RESOURCE_RELATIONS")) {
						// The four RESOURCE_* properties below each force a full refresh, like the
						// entries in refreshProperties.
						refreshPending = true;
					}
					else if (property.equals("RESOURCE_REFERENCED_FROM_USER_CODE")) {
						refreshPending = true;
					}
					else if (property.equals("RESOURCE_EXISTS")) {
						refreshPending = true;
					}
					else if (property.equals("RESOURCE_REFERENCES")) {
						refreshPending = true;
					}
				}
			}
			catch (Throwable t) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);
			}

			// Inside a transaction the work stays queued until the transaction listener's end()
			// schedules it.
			if (!transactionActive) {
				scheduleRefresh();
			}
		}
	};

	// End: Transaction support

	@Override
	public void init(IViewSite site) throws PartInitException {
		// super.init must come first because createActions uses getSite. The label provider is
		// created here and wrapped in createPartControl. createActions calls hasExtendedLicense,
		// so init does not return until getLicenseContent produces a license or throws.
		super.init(site);

		MireMexWorkspace workspace = MireMexWorkspace.getWorkspace();

		MireMexPreferencesPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(preferenceListener);
		workspace.addPropertyChangeListener(workspaceListener);
		workspace.addTransactionListener(transactionListener);
		contentProvider = new ModelTreeViewContentProvider();
		labelProvider = new ModelTreeViewLabelProvider();
		createActions();
	}

	/**
	 * Creates the actions used by the view's menus and registers the ones that track the workbench selection.
	 */
	private void createActions() {
		// Every action is built here; the ones that follow the workbench selection register with
		// the window's selection service below. Each such registration has a matching removal in
		// dispose.
		newModelAction = new NewModelAction(false, getSite().getWorkbenchWindow());
		newModelAction.setText(UiStrings.newModel);
		newAocAction = new NewAOCAction();
		newJavaClassAction = new NewJavaClassAction();
		newJavaInterfaceAction = new NewJavaInterfaceAction();
		newDimensionAction = new NewDimensionAction();
		newExperimentAction = new NewExperimentAction();
		newLibraryAction = new NewLibraryAction();
		newOptionsListAction = new NewOptionsListAction();
		newDatabaseTableAction = new NewDatabaseTableAction();
		newAocForTableAction = new NewAOCForTableAction();
		newDatabaseViewAction = new NewDatabaseViewAction();
		newDatabaseGroupAction = new NewDatabaseGroupAction();
		newResourceAction = new NewResourceAction();
		cutAction = new CutAction();
		copyAction = new CopyAction();
		pasteAction = new PasteAction();
		deleteAction = new com.miremex.views.modeltree.actions.DeleteAction();
		lockAction = new LockAction();
		unlockAction = new UnlockAction();
		showInGEAction = new ShowInGEAction();
		showInGEAOCAction = new ShowInGEAction("icons/eview16/AOCEditor_view.gif");
		showInGEExperimentAction = new ShowInGEAction("icons/eview16/ExperimentEditor_view.gif");
		showInJavaEditorAction = new ShowInJavaEditorAction();

		// Actions given the window watch selections from any part. Actions built without it follow
		// only the tree viewer, and createPartControl wires them up.
		IWorkbenchWindow window = getViewSite().getWorkbenchWindow();

		buildAction = new BuildAction(window);
		window.getSelectionService().addSelectionListener(buildAction);

		importDatabaseAction = new ImportDatabaseAction(window);
		window.getSelectionService().addSelectionListener(importDatabaseAction);

		reconnectDatabaseAction = new ReconnectDatabaseAction();

		exportModelAction = new ExportModelAction(window);
		// Without the extended license, exportModelAction is not registered, stays disabled and
		// gets the "unavailable" label. dispose still removes it from the selection service.
		boolean hasExtendedLicense = hasExtendedLicense();
		if (hasExtendedLicense) {
			window.getSelectionService().addSelectionListener(exportModelAction);
		}
		else {
			exportModelAction.setEnabled(hasExtendedLicense);
			exportModelAction.setText(CloudMessages.exportModelUnavailable);
		}

		exportRlAction = new ExportRLAction(window);
		window.getSelectionService().addSelectionListener(exportRlAction);

		// The cloud preference is read only here, so changing it later has no effect on an
		// existing view.
		if (MireMexPreferences.getPreferenceStore().getBoolean("MireMex.EnableMireMexCloud")) {
			exportToCloudAction = new ExportToCloudAction(window, CloudMessages.exportToCloud);
			window.getSelectionService().addSelectionListener(exportToCloudAction);

			exportToCloudRunConfigAction = new ExportToCloudAction(window, RunConfigMessages.exportToCloud);
			window.getSelectionService().addSelectionListener(exportToCloudRunConfigAction);
		}

		checkSnapshotSupportAction = new CheckModelSnapshotSupportAction(window);
		window.getSelectionService().addSelectionListener(checkSnapshotSupportAction);

		checkModelUnitsAction = new CheckModelUnitsAction(window);
		window.getSelectionService().addSelectionListener(checkModelUnitsAction);

		runAction = new RunAction();

		// debugAction stays null for an unlicensed product; createPartControl, dispose and
		// fillContextMenu all check for that.
		if (com.miremex.ui.LicenseManager.isLicensedProduct()) {
			debugAction = new DebugAction();
		}

		renameAction = new RenameAction(getViewSite());

		codeFormatAction = new CodeFormatAction(getViewSite());
		closeAction = new CloseAction(window);
		window.getSelectionService().addSelectionListener(closeAction);
		closeAllAction = new CloseAllAction(window);
		closeOthersAction = new CloseOthersAction(window);
		window.getSelectionService().addSelectionListener(closeOthersAction);
		collapseAllAction = new CollapseAllAction(window, this);
		openModelAction = new OpenModelAction();
		// Without folder-opening support these three actions stay null. fillContextMenu and
		// dispose check for null or repeat the same support check.
		if (PlatformFeatures.isFolderOpeningSupported()) {
			openModelFolderAction = new OpenModelFolderAction(window);
			window.getSelectionService().addSelectionListener(openModelFolderAction);			
			openResourceFolderAction = new OpenResourceFolderAction(window);
			window.getSelectionService().addSelectionListener(openResourceFolderAction);
			copyPathAction = new CopyPathToClipboardAction(window);
			window.getSelectionService().addSelectionListener(copyPathAction);
		}
		saveAction = new SaveAction(window);
		window.getSelectionService().addSelectionListener(saveAction);
		saveAsAction = new SaveAsAction(window);
		window.getSelectionService().addSelectionListener(saveAsAction);
		revertAction = new RevertAction(window);
		window.getSelectionService().addSelectionListener(revertAction);

		exportLibraryAction = new ExportLibraryAction();

		prepareLibraryBlocksAction = new PrepareLibraryBlocksAction(window);
		window.getSelectionService().addSelectionListener(prepareLibraryBlocksAction);

		if (CreateLibraryHelpAction.isShowInMenu()) {
			createLibraryHelpAction = new CreateLibraryHelpAction(window);
			window.getSelectionService().addSelectionListener(createLibraryHelpAction);
		}

		// SVN
		svnCheckoutAction = new SVNCheckoutAction(window);
		// svnCheckoutAction is not registered for selection changes, and addSvnMenu adds it to the
		// menu in every case.
		svnShareAction = new SVNShareAction(window);
		window.getSelectionService().addSelectionListener(svnShareAction);
		svnCommitAction = new SVNCommitAction(window);
		window.getSelectionService().addSelectionListener(svnCommitAction);
		svnUpdateAction = new SVNUpdateAction(window);
		window.getSelectionService().addSelectionListener(svnUpdateAction);
		// These three database actions follow only the tree viewer, and createPartControl wires
		// them up.
		copyConnectionUrlAction = new CopyConnectionURLAction();
		deleteDatabaseLogAction = new DeleteDatabaseLogAction();
		exportTablesAction = new ExportTablesAction();
	}

	/**
	 * Outer container of the tree. setFocus gives focus to it and does nothing while it is null.
	 */
	private Composite composite;

	private ImportDatabaseAction importDatabaseAction;

	private ReconnectDatabaseAction reconnectDatabaseAction;

	/**
	 * The same listener instances are added and removed, so the removals in partClosed and dispose
	 * match the earlier additions.
	 */
	private IProblemLocationListener problemLocationListener = new ProblemLocationListener();

	private ILogEntryLocationListener logEntryLocationListener = new LogEntryLocationListener();

	/**
	 * This is a callback that will allow us to create the viewer and initialize it.
	 */
	@Override
	public void createPartControl(Composite parent) {
		// A single column with zero margins and spacing, so the tree fills the whole view.
		composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		layout.numColumns = 1;
		composite.setLayout(layout);

		treeViewer = new TreeViewer(composite, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);

		treeViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Sorts only some sibling pairs. Resources get categories absolute 1, directory 2 and
		// other 3, and any other element gets the inherited default category.
		ViewerComparator sorted = new ViewerComparator() {
			@Override
			public int category(Object element) {
				if (element instanceof Resource) {
					Resource r = (Resource) element;
					return r.isAbsolute() ? 1 : r.isDirectory() ? 2 : 3;
				}
				return super.category(element);
			}

			// Returns 0, keeping the content provider's order, for pairs of different classes and
			// when the first element is a Model or a level element. Otherwise it sorts by
			// category, then by label ignoring case. Example: directory "Data" (2) comes before
			// file "alpha.csv" (3) even though "alpha" sorts first by name; files "Beta" and
			// "alpha" sort by name, so "alpha" comes first.
			@Override
			public int compare(Viewer viewer, Object e1, Object e2) {

				// don't sort pairs of different classes, models or level elements
				Boolean sharedClass = e1.getClass().equals(e2.getClass());		// is it a pair of objects of the same class?
				Boolean paradigmObject = e1 instanceof Model;					
				Boolean levelObject = e1 instanceof AbstractLevelElement;
				if ( !sharedClass || paradigmObject || levelObject  )
					return 0;

				// sort by category first, then by name
				int cat1 = category(e1);
				int cat2 = category(e2);
				if (cat1 != cat2) {
					return Integer.compare(cat1, cat2);
				}

				String name1;
				String name2;

				// Labels come from treeViewer's own label provider when it is an ILabelProvider,
				// and from toString otherwise. A null label becomes "" and so sorts first.
				if (viewer != null && viewer instanceof ContentViewer) {
					IBaseLabelProvider prov = ((ContentViewer) treeViewer).getLabelProvider();
					if (prov instanceof ILabelProvider) {
						ILabelProvider lprov = (ILabelProvider) prov;
						name1 = lprov.getText(e1);
						name2 = lprov.getText(e2);
					}
					else {
						name1 = e1.toString();
						name2 = e2.toString();
					}
				}
				else {
					name1 = e1.toString();
					name2 = e2.toString();
				}
				if (name1 == null)
					name1 = "";
				if (name2 == null)
					name2 = "";

				return name1.compareToIgnoreCase(name2);
			}
		};
		treeViewer.setComparator(sorted);

		// Two double-click listeners: DoubleClickHandler opens editors or toggles expansion, and
		// the second one passes the selection to the observer.
		treeViewer.addDoubleClickListener(new DoubleClickHandler());
		treeViewer.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				selectModelElementObserver.notifyListeners((IStructuredSelection) event.getSelection());
			}
		});
		treeViewer.addSelectionChangedListener(selectionChangedListener);

		treeViewer.setContentProvider(contentProvider);

		// Wraps the label provider so that currentElement, and the Level that ObjModelUtils
		// reports as its current level, are drawn bold.
		treeViewer.setLabelProvider(new ModelTreeViewDecoratingProvider(labelProvider) {
			private Font font;

			@Override
			public Font getFont(Object element) {
				if (element.equals(currentElement))
					return boldFont();

				if (element instanceof Level && element == ObjModelUtils.getCurrentLevel(currentElement))
					return boldFont();

				return super.getFont(element);
			}

			// Builds the bold font on first use from the tree's current font data. The Font is
			// created on the captured display and disposed together with the tree control, so
			// there is one font per viewer.
			public Font boldFont() {
				if (font == null) {
					FontData[] fds = treeViewer.getControl().getFont().getFontData();
					FontData[] data = fds;

					for (FontData fd : data) {
						fd.setStyle(SWT.BOLD);
					}

					font = new Font(display, fds);
					treeViewer.getControl().addDisposeListener(e -> font.dispose());
				}
				return font;
			}

		});
				// Adds automatic expansion of single-child markup aggregators under presentation
				// groups.
				treeViewer.addTreeListener(new TreeExpansionListener());
		MireMexWorkspace workspace = MireMexWorkspace.getWorkspace();
		// The input is set after the comparator and both providers, so the first fill of the tree
		// already uses them.
		treeViewer.setInput(workspace);

		// Drag offers model objects with copy, move or link. Drop below accepts model objects and
		// files, with copy or move only.
		final DragSource dragSource = new DragSource(treeViewer.getControl(), DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK);
		dragSource.setTransfer(new org.eclipse.swt.dnd.Transfer[] {ObjectTransfer.getInstance()});

		dragSourceListener = new TreeViewDragSourceListener(treeViewer);
		dragSource.addDragListener(dragSourceListener);

		final DropTarget dropTarget = new DropTarget(treeViewer.getControl(), DND.DROP_COPY | DND.DROP_MOVE);
		dropTarget.setTransfer(new Transfer[]{ObjectTransfer.getInstance(), FileTransfer.getInstance()});
		// dropTargetListener is created where the field is declared, while dragSourceListener
		// needs the viewer and is created just above.
		dropTarget.addDropListener(dropTargetListener);

		// this is the provider of the workbench selections
		getSite().setSelectionProvider(treeViewer);

		// Needs the viewer's control, so it has to come after the viewer is created.
		createContextMenu();

		getSite().getWorkbenchWindow().getPartService().addPartListener(partListener);

		// Views that are already open are attached here; views opened later are attached by
		// partListener.partOpened.
		IViewPart view = getSite().getPage().findView("com.miremex.views.problem.ProblemView");
		if (view != null) {
			((ProblemView) view).addProblemLocationListener(problemLocationListener);
		}

		view = getSite().getPage().findView("com.miremex.views.conversionlog.ConversionLogView");
		if (view != null) {
			((ILogEntryLocationProvider) view).addLogEntryLocationListener(logEntryLocationListener);
		}

		getSite().getPage().addSelectionListener(selectionListener); // subscribe to the model tree selection changes

		// These actions follow only the tree's own selection; dispose removes each one again.
		treeViewer.addSelectionChangedListener(newModelAction);
		treeViewer.addSelectionChangedListener(newAocAction);
		treeViewer.addSelectionChangedListener(newJavaClassAction);
		treeViewer.addSelectionChangedListener(newJavaInterfaceAction);
		treeViewer.addSelectionChangedListener(newDimensionAction);
		treeViewer.addSelectionChangedListener(newExperimentAction);
		treeViewer.addSelectionChangedListener(newLibraryAction);
		treeViewer.addSelectionChangedListener(newOptionsListAction);
		treeViewer.addSelectionChangedListener(newDatabaseTableAction);
		treeViewer.addSelectionChangedListener(newAocForTableAction);
		treeViewer.addSelectionChangedListener(newDatabaseViewAction);
		treeViewer.addSelectionChangedListener(newDatabaseGroupAction);
		treeViewer.addSelectionChangedListener(newResourceAction);

		treeViewer.addSelectionChangedListener(copyConnectionUrlAction);
		treeViewer.addSelectionChangedListener(deleteDatabaseLogAction);
		treeViewer.addSelectionChangedListener(exportTablesAction);
		treeViewer.addSelectionChangedListener(reconnectDatabaseAction);

		treeViewer.addSelectionChangedListener(copyAction);
		treeViewer.addSelectionChangedListener(cutAction);
		treeViewer.addSelectionChangedListener(pasteAction);
		treeViewer.addSelectionChangedListener(deleteAction);
		treeViewer.addSelectionChangedListener(lockAction);
		treeViewer.addSelectionChangedListener(unlockAction);
		treeViewer.addSelectionChangedListener(showInGEAction);
		treeViewer.addSelectionChangedListener(showInGEAOCAction);
		treeViewer.addSelectionChangedListener(showInGEExperimentAction);
		treeViewer.addSelectionChangedListener(showInJavaEditorAction);
		treeViewer.addSelectionChangedListener(runAction);
		if (debugAction != null)
			treeViewer.addSelectionChangedListener(debugAction);
		treeViewer.addSelectionChangedListener(renameAction);
		treeViewer.addSelectionChangedListener(exportLibraryAction);

		// While this view is active, the workbench Cut, Copy, Paste and Delete commands go to the
		// view's actions.
		IActionBars actionBars = getViewSite().getActionBars();
		actionBars.setGlobalActionHandler(ActionFactory.CUT.getId(), cutAction);
		actionBars.setGlobalActionHandler(ActionFactory.COPY.getId(), copyAction);
		actionBars.setGlobalActionHandler(ActionFactory.PASTE.getId(), pasteAction);
		actionBars.setGlobalActionHandler(ActionFactory.DELETE.getId(), deleteAction);
		
		// Links F1 help on the composite to the "com.miremex.core.ProjectsView" context.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, "com.miremex.core.ProjectsView");
	}

	/**
	 * Test selection for stress
	 *
	 * @param viewer TreeViewer
	 * @param model Model
	 */
	private void startSelectionStressTest(final TreeViewer viewer, Model model) {
		// The UIJob starts 15 s after scheduling and, every 2 s, clears the selection and then
		// selects a random AOC of the model, so each change fires as a new selection.
		// Math.round(random * (n - 1)) gives indices 0 to n-1, but the two end indices get half
		// the weight of the others. With n = 5, indices 0 and 4 each come up with probability 1/8,
		// and 1 to 3 each with 1/4.
		final Object elements[] = model.getActiveObjectClasses().toArray();

		UIJob stressTest = new UIJob("Selection Stress Test") {

			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				while (true) {
					try {
						int randomIdx = (int) Math.round(Math.random() * (elements.length - 1));
						Object el = elements[randomIdx];

						viewer.setSelection(StructuredSelection.EMPTY);
						viewer.setSelection(new StructuredSelection(el));
						try {
							Thread.sleep(2000);
						}
						catch (InterruptedException e) {
							ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);

						}
					}
					catch (Throwable t) {
						ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);
					}
				}
			}
		};

		stressTest.schedule(15000);
	}

	@Override
	public void dispose() {
		// Removes, in turn, every listener that init, createActions and createPartControl
		// registered. The null checks follow the conditions under which those actions were
		// created.
		super.dispose();

		MireMexWorkspace workspace = MireMexWorkspace.getWorkspace();
		// The workspace and transaction listeners are removed first, so no further refreshes are
		// queued while the rest is taken apart.
		workspace.removePropertyChangeListener(workspaceListener);
		workspace.removeTransactionListener(transactionListener);

		MireMexPreferencesPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(preferenceListener);

		IViewPart view = getSite().getPage().findView("com.miremex.views.problem.ProblemView");
		if (view != null) {
			((ProblemView) view).removeProblemLocationListener(problemLocationListener);
		}

		view = getSite().getPage().findView("com.miremex.views.conversionlog.ConversionLogView");
		if (view != null) {
			((ILogEntryLocationProvider) view).removeLogEntryLocationListener(logEntryLocationListener);
		}

		getSite().getWorkbenchWindow().getPartService().removePartListener(partListener);

		getSite().getPage().removeSelectionListener(selectionListener);

		treeViewer.removeSelectionChangedListener(newModelAction);
		treeViewer.removeSelectionChangedListener(newAocAction);
		treeViewer.removeSelectionChangedListener(newJavaClassAction);
		treeViewer.removeSelectionChangedListener(newJavaInterfaceAction);
		treeViewer.removeSelectionChangedListener(newDimensionAction);
		treeViewer.removeSelectionChangedListener(newExperimentAction);
		treeViewer.removeSelectionChangedListener(newLibraryAction);
		treeViewer.removeSelectionChangedListener(newOptionsListAction);
		treeViewer.removeSelectionChangedListener(newDatabaseTableAction);
		treeViewer.removeSelectionChangedListener(newAocForTableAction);
		treeViewer.removeSelectionChangedListener(newDatabaseViewAction);
		treeViewer.removeSelectionChangedListener(newDatabaseGroupAction);
		treeViewer.removeSelectionChangedListener(copyConnectionUrlAction);
		treeViewer.removeSelectionChangedListener(deleteDatabaseLogAction);
		treeViewer.removeSelectionChangedListener(exportTablesAction);
		treeViewer.removeSelectionChangedListener(reconnectDatabaseAction);
		treeViewer.removeSelectionChangedListener(newResourceAction);
		treeViewer.removeSelectionChangedListener(cutAction);
		treeViewer.removeSelectionChangedListener(copyAction);
		treeViewer.removeSelectionChangedListener(pasteAction);
		treeViewer.removeSelectionChangedListener(deleteAction);
		treeViewer.removeSelectionChangedListener(lockAction);
		treeViewer.removeSelectionChangedListener(unlockAction);
		treeViewer.removeSelectionChangedListener(showInGEAction);
		treeViewer.removeSelectionChangedListener(showInGEAOCAction);
		treeViewer.removeSelectionChangedListener(showInGEExperimentAction);
		treeViewer.removeSelectionChangedListener(showInJavaEditorAction);
		treeViewer.removeSelectionChangedListener(runAction);
		if (debugAction != null)
			treeViewer.removeSelectionChangedListener(debugAction);
		treeViewer.removeSelectionChangedListener(renameAction);
		treeViewer.removeSelectionChangedListener(selectionChangedListener);
		treeViewer.removeSelectionChangedListener(exportLibraryAction);

		IWorkbenchWindow window = getViewSite().getWorkbenchWindow();
		window.getSelectionService().removeSelectionListener(saveAsAction);
		window.getSelectionService().removeSelectionListener(buildAction);
		window.getSelectionService().removeSelectionListener(importDatabaseAction);
		window.getSelectionService().removeSelectionListener(exportModelAction);
		window.getSelectionService().removeSelectionListener(exportRlAction);

		if (exportToCloudAction != null) {
			window.getSelectionService().removeSelectionListener(exportToCloudAction);
		}

		if (exportToCloudRunConfigAction != null) {
			window.getSelectionService().removeSelectionListener(exportToCloudRunConfigAction);
		}

		window.getSelectionService().removeSelectionListener(checkSnapshotSupportAction);
		window.getSelectionService().removeSelectionListener(checkModelUnitsAction);
		window.getSelectionService().removeSelectionListener(closeAction);
		window.getSelectionService().removeSelectionListener(closeOthersAction);
		window.getSelectionService().removeSelectionListener(saveAction);
		window.getSelectionService().removeSelectionListener(saveAsAction);
		window.getSelectionService().removeSelectionListener(revertAction);
		window.getSelectionService().removeSelectionListener(svnShareAction);
		window.getSelectionService().removeSelectionListener(svnCommitAction);
		window.getSelectionService().removeSelectionListener(svnUpdateAction);
		window.getSelectionService().removeSelectionListener(prepareLibraryBlocksAction);
		if (createLibraryHelpAction != null)
			window.getSelectionService().removeSelectionListener(createLibraryHelpAction);

		if (openModelFolderAction != null)
			window.getSelectionService().removeSelectionListener(openModelFolderAction);		

		if (openResourceFolderAction != null)
			window.getSelectionService().removeSelectionListener(openResourceFolderAction);

		if (copyPathAction != null)
			window.getSelectionService().removeSelectionListener(copyPathAction);
	}

	/**
	 * Create a context menu and association with ModelTreeView.
	 */
	private void createContextMenu() {
		// With remove-all-when-shown set, the manager is emptied and rebuilt through
		// fillContextMenu each time the menu opens, so it always reflects the current selection.
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				ModelTreeView.this.fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(treeViewer.getControl());
		treeViewer.getControl().setMenu(menu);
		// Registering the menu with the site lets extensions contribute entries, with the tree
		// viewer as their selection provider.
		getSite().registerContextMenu(menuMgr, treeViewer);
	}

	/**
	 * Fill the context menu.
	 *
	 * @param manager Menu manager
	 */
	private void fillContextMenu(IMenuManager manager) {
		// Works out flags from the current tree selection and then adds sections in a fixed order:
		// New submenu, Open, model file actions, view and edit actions, build, export and run for
		// models, then entries for resources, libraries, run configurations, experiments, Java
		// classes, embedded objects, collections, agents and database elements.
		IStructuredSelection selection;
		MenuManager newMenu;
		manager.removeAll();

		// New submenu
		newMenu = new MenuManager(UiStrings.newMenu, "AL.New");

		// Each time the New submenu opens it asks NewModelSettings; if confirmation is needed, it
		// shows a confirm dialog and applies the settings only on OK.
		newMenu.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				NewModelSettings settings = NewModelSettings.getInstance();
				if (settings.needsConfirmation()) {
					boolean confirmed = MessageDialog.openConfirm(UIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(), UiStrings.newMenuConfirmTitle, UiStrings.newMenuConfirmMessage);
					if (confirmed) {
						settings.apply();
					}
				}
			}
		});

		manager.add(newMenu);

		// compute context menu flags	
		selection = null;
		ISelection rawSelection = treeViewer.getSelection();
		if (rawSelection != null && rawSelection instanceof IStructuredSelection) {
			selection = (IStructuredSelection) rawSelection;
		}

		// Each all* flag starts as hasSelection and is narrowed element by element, so an empty
		// selection leaves them all false. databaseConnected starts true and can only turn false.
		boolean hasSelection = (selection != null) && !selection.isEmpty();
		boolean allAocsOrExperiments = hasSelection, allAocs = hasSelection, allExperiments = hasSelection, allGeneratable = hasSelection, allModels = hasSelection; 
		boolean hasRootModels = !MireMexWorkspace.getGlobalContext().getModels().isEmpty();
		boolean databaseConnected = true;
		boolean allDatabaseElements = hasSelection;
		boolean allDatabaseTables = hasSelection;
		boolean allHavingLogTables = hasSelection;
		Object lastElement = null;
		boolean allShapes = selection.size() > 0;

		// lastElement ends as the last selected element. The database branches below take the
		// model and database from it.
		for (Iterator<?> it = selection.iterator(); it.hasNext();) {
			Object o = it.next();
			lastElement = o;

			if (allAocsOrExperiments)
				allAocsOrExperiments = o instanceof ActiveObjectClass || o instanceof Experiment;

			if (allAocs)
				allAocs = o instanceof ActiveObjectClass;

			if (allExperiments)
				allExperiments = o instanceof Experiment;

			// An element counts as generatable only if ModelWorkSupport finds a Java resource for
			// it in build mode.
			if (allGeneratable)
				allGeneratable = o instanceof IGeneratable && o instanceof AbstractModelElement && ModelWorkSupport.tryGetJavaResource((AbstractModelElement) o, GenerationMode.MODE_BUILD) != null;

			if (allModels)
				allModels = o instanceof Model;

			if (allShapes) {
				// Embedded-object presentations, cameras and lights are shapes too but are
				// excluded, so the locking submenu appears only for the remaining shapes.
				allShapes = (o instanceof AbstractShape && !(o instanceof EmbeddedObjectPresentation || o instanceof Camera3D || o instanceof Light3D));
			}

			// The connection is checked for each model element except the one that first turns
			// allDatabaseElements false. Example: for [table, AOC] the table's database is
			// checked, and the AOC only clears the flag.
			if (allDatabaseElements && !(o instanceof IDatabaseElement)) {
				allDatabaseElements = false;
			}
			else if (databaseConnected && o instanceof AbstractModelElement) {
				AbstractModelElement element = (AbstractModelElement) o;
				databaseConnected = !DatabaseUtils.hasConnectionTimedOutIndicator(element.getModel().getDatabase());
			}

			if (allDatabaseTables) {
				allDatabaseTables = o instanceof DatabaseTable;
			}

			if (allHavingLogTables) {
				// True only if every element is a database with log tables or a log group whose
				// database has log tables.
				allHavingLogTables &= ((o instanceof MireMexDatabase && !((MireMexDatabase) o).getLogTables().isEmpty())
						|| ((o instanceof DatabaseLogGroup && !((DatabaseLogGroup) o).getDatabase().getLogTables().isEmpty())));
			}
		}

		// Override menu for Database elements
		if (allDatabaseElements && databaseConnected) {
			// When every selected element is a database element and no timeout indicator was
			// found, the New submenu offers table items instead of the usual list. "New AOC for
			// table" comes first only when every element is a table.
			if (allDatabaseTables) {
				newMenu.add(newAocForTableAction);
				newMenu.add(new Separator());
			}
			newMenu.add(newDatabaseTableAction);
			if (lastElement instanceof AbstractModelElement) {
				// The view action is enabled only when the last element's database already has at
				// least one table.
				newDatabaseViewAction.setEnabled(!((AbstractModelElement) lastElement).getModel().getDatabase().getAllTables().isEmpty());
				newMenu.add(newDatabaseViewAction);
				newMenu.add(newDatabaseGroupAction);
			}
		}
		else {
			newMenu.add(newModelAction);
			newMenu.add(new Separator());
			newMenu.add(newAocAction);
			newMenu.add(newOptionsListAction);
			newMenu.add(newDimensionAction);
			newMenu.add(newExperimentAction);
			newMenu.add(newJavaClassAction);
			newMenu.add(newJavaInterfaceAction);
			newMenu.add(newLibraryAction);
			newMenu.add(newDatabaseTableAction);
		}

		if (allAocsOrExperiments || allGeneratable) {
			MenuManager openMenu = new MenuManager(UiStrings.openMenu);
			manager.add(openMenu);

			// The ShowInGE variant follows the selection: AOC icon for all AOCs, experiment icon
			// for all experiments, plain one for a mix.
			if (allAocsOrExperiments) {
				if (allAocs)
					openMenu.add(showInGEAOCAction);
				else if (allExperiments)
					openMenu.add(showInGEExperimentAction);
				else
					openMenu.add(showInGEAction);
			}

			if (allGeneratable) {
				openMenu.add(showInJavaEditorAction);
				Object selectedElement = selection.getFirstElement();
				if (selectedElement instanceof AbstractModelElement) {
					// The Java editor action is turned off when the first element has no
					// build-mode resource or its master document is empty.
					JavaResource mainDocument = ModelWorkSupport.tryGetJavaResource((AbstractModelElement) selectedElement, GenerationMode.MODE_BUILD);
					if (mainDocument == null) {
						showInJavaEditorAction.setEnabled(false);
					}
					else {
						String sourceCode = mainDocument.getMasterDocument().get();
						if (sourceCode.equals("")) {
							showInJavaEditorAction.setEnabled(false);
						}
					}
				}
			}
		}

		// Open Model
		manager.add(openModelAction);

		manager.add(new Separator());

		// Save, split toggle, revert and close
		if (allModels) {
			// Save, save-as, split, revert and close appear only when every selected element is a
			// Model.
			manager.add(saveAction);
			manager.add(saveAsAction);
			if (PlatformFeatures.isSplitMenuAllowed() && PlatformFeatures.isAlpSplitSupported()) {
				List<Model> models = (List<Model>) ModelUtilities.castHardcore(ActionUtilities.getSelectedModels(rawSelection));
				// The checkbox is ticked only when every selected model already has split on.
				// Running it sets all of them to the opposite of that. Example: A split and B not
				// gives unticked, and choosing it turns split on for both.
				boolean isSplitEnable = models.stream().allMatch(Model::isAlpSplit);
				Action splitAction = new Action() {

					@Override
					public void run() {

						models.forEach(m -> m.setAlpSplit(!isSplitEnable));

					}
				};
				splitAction.setText("Split");
				splitAction.setChecked(isSplitEnable);
				manager.add(splitAction);
			}

			manager.add(revertAction);
			manager.add(new Separator());
			manager.add(closeAction);
			manager.add(closeOthersAction);
		}

		// Close All depends on the workspace having models, not on the selection, so it also
		// appears with nothing selected.
		if (hasRootModels) {
			manager.add(closeAllAction);
			manager.add(new Separator());
		}

		manager.add(collapseAllAction);

		manager.add(new Separator());

		manager.add(cutAction);
		manager.add(copyAction);
		manager.add(pasteAction);
		manager.add(deleteAction);

		manager.add(new Separator());

		// Rename is offered only for one selected model element that is not a Model itself.
		if (selection.size() == 1 && selection.getFirstElement() instanceof AbstractModelElement && !(selection.getFirstElement() instanceof Model)) {
			manager.add(renameAction);
		}

		if (!selection.isEmpty()) {
			// codeFormatAction does not follow the tree selection, so it is given the selection
			// here before it is added.
			codeFormatAction.setSelection(selection);
			manager.add(codeFormatAction);
		}

		// The locking submenu needs every selected element to pass the allShapes test.
		if (allShapes)
			addLockingMenu(manager);
		manager.add(new Separator());

		// Build, export, run and debug appear only for a selection made up entirely of models.
		if (allModels) {
			manager.add(new Separator());
			manager.add(buildAction);

			ImageDescriptor desc = imageManager.findImage("export", ImageManager.ImageType.TOOLBAR, true);
			MenuManager exportMenuManager = new MenuManager(UiStrings.exportMenu, desc, null);

			if (exportToCloudAction != null)
				exportMenuManager.add(exportToCloudAction);

			exportMenuManager.add(exportModelAction);
			exportMenuManager.add(exportRlAction);

			if (selection.size() == 1 && selection.getFirstElement() instanceof Model) {
				Model model = (Model) selection.getFirstElement();
				boolean excludedLib = true;			

				// The count covers all five experiment kinds, runnable or not. Example: two
				// experiments with only one runnable still give a submenu, with one entry.
				JointCollection<IExperiment> experiments = getExperimentCollection(model);
				int experimentsSize = experiments.size();

				// More than one experiment gives Run and Debug submenus; exactly one gives plain
				// actions, and only if it is runnable; none gives no run entries. Debug entries
				// appear only in a licensed product.
				if (experimentsSize > 1) {
					MenuManager runMenuManager = new MenuManager(UiStrings.run, imageManager.findImage("icons/etool16/Run_co.gif"), null);
					addRunMenuItems(model, runMenuManager);
					manager.add(runMenuManager);

					if(com.miremex.ui.LicenseManager.isLicensedProduct()) {
						MenuManager debugMenuManager = new MenuManager(UiStrings.debug, imageManager.findImage("icons/etool16/Debug_co.gif"), null);
						addDebugMenuItems(model, debugMenuManager);
						manager.add(debugMenuManager);
					}
				}
				else if (experimentsSize == 1) {
					IExperiment experiment = experiments.iterator().next();
					if (ModelUtilities.isExperimentRunnable(experiment)) {
						RunExperimentMenuAction runExperimentMenuAction = new RunExperimentMenuAction();
						runExperimentMenuAction.setExperiment(experiment);
						manager.add(runExperimentMenuAction);
						if(com.miremex.ui.LicenseManager.isLicensedProduct()) {
							DebugExperimentMenuAction debugExperimentMenuAction = new DebugExperimentMenuAction();
							debugExperimentMenuAction.setExperiment(experiment);
							manager.add(debugExperimentMenuAction);
						}
					}					
				}

				// Export Library is added only when the model has exactly one library and that
				// library is not excluded from build. Two libraries, or one excluded, add nothing.
				Collection<Library> libraries = (Collection<Library>) ModelUtilities.castHardcore(model.getLibraries());
				if (libraries.size() == 1) {
					Library library = libraries.iterator().next();
					excludedLib = library.isExcludeFromBuild();
				}
				if (libraries.size() == 1 && !excludedLib) {
					exportMenuManager.add(new Separator());
					exportMenuManager.add(exportLibraryAction);
				}
			}

			manager.add(new Separator());
			manager.add(exportMenuManager);
			// A named group marker where other contributions can add report items.
			manager.add(new GroupMarker("Report"));

			if (PlatformFeatures.isFolderOpeningSupported())
				manager.add(openModelFolderAction);

			manager.add(new Separator());
			addSvnMenu(hasSelection, manager);
		}
		
		// The resource folder and copy-path entries need a single selected Resource and a non-null
		// openResourceFolderAction.
		if (openResourceFolderAction != null && selection.size() == 1 && selection.getFirstElement() instanceof Resource) {
			manager.add(openResourceFolderAction);
		}

		if (openResourceFolderAction != null && selection.size() == 1 && selection.getFirstElement() instanceof Resource) {
			manager.add(copyPathAction);
		}

		if (selection != null && selection.size() == 1 && selection.getFirstElement() instanceof Library) {
			manager.add(exportLibraryAction);
			
			InstanceScope.INSTANCE.getNode("com.miremex.core");
			// Preparing library blocks, and creating library help when that action exists, appear
			// only with the "LibraryDeveloperMode" preference on.
			if (MireMexPreferences.getPreferenceStore().getBoolean("LibraryDeveloperMode")) {
				manager.add(prepareLibraryBlocksAction);

				if (createLibraryHelpAction != null)
					manager.add(createLibraryHelpAction);
			}
		}

		// Export to cloud for one selected run configuration, only when the cloud preference was
		// on at creation.
		if (exportToCloudRunConfigAction != null && selection.size() == 1 && selection.getFirstElement() instanceof RunConfiguration) {
			manager.add(new Separator());
			manager.add(exportToCloudRunConfigAction);
		}

		// Run and Debug for one selected runnable experiment. These actions also follow the tree
		// selection themselves.
		if (selection.size() == 1 && selection.getFirstElement() instanceof IExperiment && ModelUtilities.isExperimentRunnable((IExperiment) selection.getFirstElement())) {
			manager.add(new Separator());
			manager.add(runAction);
			if (debugAction != null) {
				manager.add(debugAction);
			}
		}

		if (selection.size() == 1 && selection.getFirstElement() instanceof JavaClass) {
			manager.add(new Separator());
			manager.add(new ConvertJavaClassToAOCAction(selection, this));
		}

		if (selection.size() > 0) {
			// "Convert to AOC(s)" action for one or more EO's:
			boolean allEO = true;
			// The loop stops at the first non-EmbeddedObject, and then no conversion is offered.
			// Selecting three embedded objects offers one action converting all three.
			List<EmbeddedObject> eoList = new ArrayList<>();
			for (Object obj : selection) {
				if (obj instanceof EmbeddedObject) {
					eoList.add((EmbeddedObject) obj);
				}
				else {
					allEO = false;
					break;
				}
			}
			if (allEO) {
				manager.add(new Separator());
				manager.add(new ConvertEOsAction(eoList, this));
			}

			// "Create Selection Collection" action:
			if (selection.size() > 1 && selection.getFirstElement() instanceof AbstractGraphicalElement) {
				// A collection is offered only for two or more elements whose first is graphical,
				// and only when getCollectionType finds a type for the whole list.
				String collectionType = AbstractCreateCollectionAction.getCollectionType(selection.toList());
				if (collectionType != null) {
					manager.add(new Separator());
					List<?> list = selection.toList();
					manager.add(new CreateCollectionFromModelTreeViewAction((List<OMAbstractModelElement>) list, collectionType, this));
				}
			}

			// Create agents (temporary) action
			TemporaryModelElementCreateAgentAction.addAgentsSubmenu(manager, selection.toList());

			// The database section appears only if every element is a database element or every
			// element has log tables. Connected: copy URL for database elements, import always,
			// export tables when the last element's model allows it, and delete log when log
			// tables exist. Disconnected: only reconnect.
			if (!allDatabaseElements && !allHavingLogTables)
				return;
			if (databaseConnected) {
				manager.add(new Separator());
				if (allDatabaseElements)
					manager.add(copyConnectionUrlAction);
				manager.add(importDatabaseAction);
				if (allDatabaseElements && DatabaseUtils.isExportAllowed(((AbstractModelElement) lastElement).getModel())) {
					manager.add(exportTablesAction);
				}
				if (allHavingLogTables)
					manager.add(deleteDatabaseLogAction);
			}
			else {
				manager.add(reconnectDatabaseAction);
			}
		}
	}

	/**
	 * Created in createPartControl because it needs the viewer.
	 */
	private DragSourceListener dragSourceListener;

	/**
	 * {@link DropTargetListener}, which is used in drop operation.
	 */
	private DropTargetListener dropTargetListener = new TreeViewDropTargetListener();

	private ModelTreeViewLabelProvider labelProvider;

	private CopyConnectionURLAction copyConnectionUrlAction;

	private DeleteDatabaseLogAction deleteDatabaseLogAction;

	private ExportTablesAction exportTablesAction;

	/**
	 * The menu entry is labelled with the experiment's name and gets an icon by experiment
	 * subtype. Any other type, custom experiments included, gets the simulation icon. This
	 * overrides the default text and icon set by the RunExperimentMenuAction constructor.
	 */
	private RunExperimentMenuAction createRunAction(IExperiment experiment) {
		RunExperimentMenuAction action = new RunExperimentMenuAction();
		action.setText(experiment.getName());
		String imageName;

		if (experiment instanceof OptimizationExperiment)
			imageName = "icons/obj16/OptimizationExperiment_obj.gif";
		else if (experiment instanceof ParamVariationExperiment)
			imageName = "icons/obj16/ParamVariationExperiment_obj.gif";
		else if (experiment instanceof CompareRunsExperiment)
			imageName = "icons/obj16/CompareRunsExperiment_obj.gif";
		else imageName = "icons/obj16/SimulationExperiment_obj.gif";

		action.setImageDescriptor(imageManager.findImage(imageName));
		action.setExperiment(experiment);
		return action;
	}

	/**
	 * Same labelling and icon choice as createRunAction, but for a debug entry.
	 */
	private DebugExperimentMenuAction createDebugAction(IExperiment experiment) {
		DebugExperimentMenuAction action = new DebugExperimentMenuAction();

		action.setText(experiment.getName());
		String imageName;

		if (experiment instanceof OptimizationExperiment)
			imageName = "icons/obj16/OptimizationExperiment_obj.gif";
		else if (experiment instanceof ParamVariationExperiment)
			imageName = "icons/obj16/ParamVariationExperiment_obj.gif";
		else if (experiment instanceof CompareRunsExperiment)
			imageName = "icons/obj16/CompareRunsExperiment_obj.gif";
		else imageName = "icons/obj16/SimulationExperiment_obj.gif";

		action.setImageDescriptor(imageManager.findImage(imageName));
		action.setExperiment(experiment);
		return action;
	}

	/**
	 * Add run menu items for model run action. Populate menu with experiment run options.
	 *
	 * @param model Model
	 * @param runMenuManager MenuManager
	 */
	private void addRunMenuItems(Model model, MenuManager runMenuManager) {
		// Adds only experiments that ModelUtilities reports as runnable.
		for (IExperiment experiment : getExperimentCollection(model)) {
			if (ModelUtilities.isExperimentRunnable(experiment)) {
				RunExperimentMenuAction runAction = createRunAction(experiment);
				runMenuManager.add(runAction);
			}
		}
	}

	/**
	 * Add debug menu items for model debug action. Populate menu with experiment debug options.
	 *
	 * @param model Model
	 * @param debugMenuManager MenuManager
	 */
	private void addDebugMenuItems(Model model, MenuManager debugMenuManager) {
		// Filters by the exclude-from-build flag rather than by runnability, and casts each
		// experiment to AbstractModelElement to read it.
		for (IExperiment experiment : getExperimentCollection(model)) {
			if (!((AbstractModelElement) experiment).isExcludeFromBuild()) {
				DebugExperimentMenuAction debugAction = createDebugAction(experiment);
				debugMenuManager.add(debugAction);
			}
		}
	}

	/**
	 * Joins the simulation, optimization, parameter variation, compare runs and custom experiment
	 * lists into one collection. fillContextMenu uses its size to choose the menu form.
	 */
	private JointCollection<IExperiment> getExperimentCollection(Model model) {
		return new JointCollection<>(model.getSimulationExperiments(), model.getOptimizationExperiments(),
				model.getParamVariationExperiments(), model.getCompareRunsExperiments(), model.getCustomExperiments());
		}

	/**
	 * Action that runs an experiment
	 */

	private class RunExperimentMenuAction extends Action {
		/**
		 * Set through setExperiment after construction. With none set, run shows an information
		 * dialog instead of starting anything.
		 */
		private IExperiment experiment;

		public RunExperimentMenuAction() {
			setText(UiStrings.run);
			setImageDescriptor(imageManager.findImage("icons/etool16/Run_co.gif"));
		}

		@Override
		public void run() {
			if (experiment != null) {
				RunExperimentAction.runExperiment(experiment, false);
			}
			else {
				MessageDialog.openInformation(null, CloudMessages.noExperimentTitle, CloudMessages.noExperimentToRun);
			}
		}

		public void setExperiment(IExperiment experiment) {
			this.experiment = experiment;
		}

	}

	/**
	 * Action that debugs an experiment
	 */
	private class DebugExperimentMenuAction extends Action {
		/**
		 * Same pattern as RunExperimentMenuAction, but it calls
		 * DebugExperimentAction.debugExperiment.
		 */
		private IExperiment experiment;

		public DebugExperimentMenuAction() {
			setText(UiStrings.debug);
			setImageDescriptor(imageManager.findImage("icons/etool16/Debug_co.gif"));
		}

		@Override
		public void run() {
			if (experiment != null) {
				DebugExperimentAction.debugExperiment(experiment);
			}
			else {
				MessageDialog.openInformation(null, CloudMessages.noExperimentTitle, CloudMessages.noExperimentToDebug);
			}
		}

		public void setExperiment(IExperiment experiment) {
			this.experiment = experiment;
		}
	}

	/**
	 * Checkout is always added; share, commit and update need a selection. fillContextMenu calls
	 * this only when allModels holds, which already means the selection is not empty.
	 */
	private void addSvnMenu(boolean hasSelection, IMenuManager manager) {
		ImageDescriptor id = imageManager.findImage("icons/etool16/svn_newconnect_wiz.gif");
		MenuManager cloudMenu = new MenuManager(UiStrings.svnMenu, id, null);
		manager.add(cloudMenu);

		cloudMenu.add(svnCheckoutAction);
		if (hasSelection) {
			cloudMenu.add(svnShareAction);
			cloudMenu.add(svnCommitAction);
			cloudMenu.add(svnUpdateAction);
		}
	}

	/**
	 * The submenu has id "AL.Locking", so contributions can refer to it.
	 */
	private void addLockingMenu(IMenuManager manager) {
		MenuManager lockingMenu = new MenuManager(UiStrings.lockingMenu, "AL.Locking");
		manager.add(lockingMenu);

		lockingMenu.add(lockAction);
		lockingMenu.add(unlockAction);
	}

	@Override
	public void setFocus() {
		if (composite != null) {
			composite.setFocus();
		}
	}


	/**
	 * This id ties the view to the tabbed property sheet contributions registered under it.
	 */
	@Override
	public String getContributorId() {
		return "com.miremex.properties.PropertyContributor";
	}

	/**
	 * Each call returns a new help context provider built from the tree's selection at that
	 * moment.
	 */
	@Override
	public Object getAdapter(Class adapter) {
		if (IContextProvider.class.equals(adapter))
			return new HelpContextProvider(treeViewer.getSelection());

		return super.getAdapter(adapter);
	}

	@Override
	public void addSelectModelElementListener(ISelectModelElementListener l) {
		selectModelElementObserver.addSelectModelElementListener(l);
	}

	@Override
	public void removeSelectModelElementListener(ISelectModelElementListener l) {
		selectModelElementObserver.removeSelectModelElementListener(l);
	}

	/**
	 * Sets the selection in this view.
	 */
	public void setSelection(final ISelection selection) {
		// A null or non-structured selection is rejected at once. A valid one is applied later on
		// the UI thread, revealed, and then the Property Sheet is made visible.
		// Display.getCurrent() is used, so this must be called on the UI thread.
		if (selection == null || !(selection instanceof IStructuredSelection)) {
			throw new IllegalArgumentException("Invalid selection");
		}

		Display.getCurrent().asyncExec(new Runnable() {
			@Override
			public void run() {
				treeViewer.setSelection(selection, true);
				EditorUtils.showView("org.eclipse.ui.views.PropertySheet", IWorkbenchPage.VIEW_VISIBLE);
			}
		});
	}

	/**
	 * Used by clearSelection, addToSelection and commitSelection, which together build a selection
	 * in steps: clear, add any number of elements, then commit.
	 */
	private List<OMAbstractModelElement> selectedElements = new ArrayList<>();

	/**
	 * Clears current selection and clears the temporary list of selected elements.
	 */
	public void clearSelection() {
		// Also empties the pending list, so a commitSelection right after this selects nothing.
		treeViewer.setSelection(new StructuredSelection());
		selectedElements.clear();
	}

	/**
	 * Sets selection in the tree based on all previously created calls of addToSelection method.
	 */
	public void commitSelection() {
		treeViewer.setSelection(new StructuredSelection(selectedElements));
	}

	/**
	 * Adds an element to a temporary list of elements to select in the tree. If the list does not contain the element, it is added. In case the element has
	 * already been added to the list, this call has no effect.
	 */
	public void addToSelection(OMAbstractModelElement aElement) {
		// contains() uses equals, so an element added twice is kept once and the order of first
		// addition is preserved.
		if (!selectedElements.contains(aElement)) {
			selectedElements.add(aElement);
		}
	}

	/**
	 * Returns null before createPartControl has built the viewer.
	 */
	public Object[] getExpandedElements() {
		return treeViewer != null ? treeViewer.getExpandedElements() : null;
	}

	public void collapseAll() {
		treeViewer.collapseAll();
	}

	public void setExpandedUniqueElements(final Collection<Long> uniqueElements) {
		// Prints to stderr and returns when the viewer or content provider is missing or the input
		// is not an ITreeNode.
		if (treeViewer == null || contentProvider == null || !(treeViewer.getInput() instanceof ITreeNode)) {
			System.err.println("ModelTreeView.setExpandedElements(): viewer is null");
			return;
		}

		ITreeNode root = (ITreeNode) treeViewer.getInput();

		// Collapses everything first, so afterwards only the listed ids are open.
		treeViewer.collapseAll();

		// Visits every node reachable from the root and expands each IUnique node whose id is in
		// the collection. Example: {12, 40} expands exactly the nodes with those ids.
		root.accept(new ITreeNodeVisitor() {
			@Override
			public void visit(ITreeNode n) {
				if (n instanceof IUnique) {
					Long id = ((IUnique) n).getId();
					if (uniqueElements.contains(id)) {
						treeViewer.setExpandedState(n, true);
					}
				}
			}
		});
	}

	/**
	 * Returns null before createPartControl.
	 */
	public TreeViewer getViewer() {
		return treeViewer;
	}

	/**
	 * Get the license
	 *
	 * @return LicenseContent
	 */
	private static final LicenseContent getLicenseContent() {
		// Repeats until a non-null license is obtained, picking the source by key mode. Any
		// exception, including a failed signature or hardware check, is logged and the user is
		// asked whether to retry; the answer decides what happens next.
		LicenseContent result = null;
		while (result == null) {
			try {
				int mode = LicenseKeyConfig.getKeyMode();
				// Modes 1 and 4 take the content from com.miremex.ui.LicenseManager. If it returns
				// null, the loop simply runs again.
				if (mode == 1 || mode == 4) {
					result = com.miremex.ui.LicenseManager.getLicense().getContent();
					continue;
				} else if (mode == 3) {
					// Mode 3 checks the stored signature against the message, deserializes the
					// LData from the license data and compares its hardware hash with the local
					// one. The content is then wrapped in a new LicenseContent.
					License license = LicenseManager.getInstance().getLicense();
					byte[] modelData = DatatypeConverter.parseHexBinary(license.getModelDataSignature());
					byte[] messageBytes = DatatypeConverter.parseHexBinary(license.getMessage());
					
					// The signature algorithm name comes from an EncodedString.
					Signature signature = Signature.getInstance(new EncodedString(new long[]{-3324808917914538811L,
							-3115036010294539395L, 4790671793363594163L}).toString());					
					PublicKey licensePublicKey = LicenseKeys.getPublicKey();
					// Without a public key the signature check is skipped and processing
					// continues.
					if (licensePublicKey != null) {
						signature.initVerify(licensePublicKey);
						signature.update(messageBytes);
						if (!signature.verify(modelData)) {
							throw new Exception();
						}
					}
						
					byte[] licenseData = DatatypeConverter.parseHexBinary(license.getLicenseData());
					LData xjl = (LData) new ObjectInputStream(new ByteArrayInputStream(licenseData)).readObject();
					HIA hia = HIA.createInstance();
					// The hardware hash is compared only when HIA.createInstance returns an
					// instance.
					if (hia != null && !Arrays.equals(hia.getHash(), xjl.getHardwareInformationHash())) {						
						throw new Exception();
					}
					result = new LicenseContent();
					result.setExtra(xjl);
					continue;
				}
				else if (mode == 2) {
					// Holding the Dongle class lock means only one thread in this code talks to
					// the device at a time. Mode 2 sends a signed challenge and then reads the
					// license through the same session.
					synchronized (Dongle.class) {
						Dongle stub = Dongle.find(DongleSession.VENDOR_CODE);
						DongleSession messenger = new DongleSession(stub);
						
						// random challenge that the license service has to sign
						StringBuilder message = new StringBuilder();
						// The challenge is 40 random decimal digits sent as bytes; the reply is
						// checked with "SHA1withRSA" against the same public key.
						SecureRandom random = new SecureRandom();
						for (int i = 0; i < 40; i++) {
							message.append(random.nextInt(10));						
						}
						String messageStr = message.toString();
						
						SignedRequest askSignature = new SignedRequest(messageStr.getBytes());
						askSignature.setHardwareHash(com.miremex.ui.LicenseManager.hardwareHashBytes);
						messenger.execute(askSignature);
						
						byte[] modelData = askSignature.getSignature();
						Signature signature = Signature.getInstance("SHA1withRSA");
						PublicKey licensePublicKey = LicenseKeys.getPublicKey();
						if (licensePublicKey != null) {
							signature.initVerify(licensePublicKey);
							signature.update(messageStr.getBytes());
							if (!signature.verify(modelData)) {
								throw new Exception();
							}
						}
						
						ReadLicenseCommand licenseData = new ReadLicenseCommand(false);
						// The license is requested with the local hardware hash as its id.
						licenseData.setId(com.miremex.ui.LicenseManager.hardwareHashBytes);
						messenger.execute(licenseData);				
						result = licenseData.getLicenseContent();
						continue;
					}					
				}				
				// Any other mode lands here and goes straight to the retry prompt.
				throw new Exception(ViewMessages.unsupportedLicenseMode);
			}
			catch (Exception ex) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
				// Answer 0 makes a reflective call with argument 0; if that call throws, the error
				// is logged and rethrown as IllegalStateException, which leaves the loop. Answer 1
				// runs the activation flow, except in mode 2. Every answer that returns normally
				// leads to another pass of the loop.
				switch (LicenseGuard.askRetry()) {
					case 0:
						// quit the application through reflection
						try {
							Class.forName(new EncodedString(new long[]{-4245313438466783589L, 3817369350433706829L,
									-1333480530263546341L}).toString()).getMethod(
									new EncodedString(new long[]{6302221240974918402L, 7343216803912882386L}).toString(),
									int.class).invoke(null, 0);
						}
						catch (Throwable t) {
							ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), t);
							throw new IllegalStateException(t);
						}
						break;
					case 1:
						if (LicenseKeyConfig.getKeyMode() != 2) {
							LicenseGuard.runActivationFlow();
						}
						break;
					default:
						break;
				}
			}
		}
		return result;
	}
	
	private static boolean hasExtendedLicense() {
		LicenseContent content = getLicenseContent();
		long modules = ((LData) content.getExtra()).getModification();
		// Needs bit 0x04 or bit 0x08 of the modification mask, plus edition 74. Example: mask 0x0C
		// passes the bit test, mask 0x02 fails it.
		return (((modules & 0x04) == 0x04) || ((modules & 0x08) == 0x08)) && com.miremex.ui.LicenseManager.getEdition() == 74;
	}

	public void notifyModelElementObserverListeners(IStructuredSelection selection) {
		selectModelElementObserver.notifyListeners(selection);
	}

	/**
	 * Brings this view forward, selects the element ModelUtilities treats as selectable for the
	 * indicator, and reveals it in an editor. A PartInitException from showView is logged and the
	 * selection still goes ahead.
	 */
	public class ProblemLocationListener implements IProblemLocationListener {
		
		@Override
		public void locateProblem(Indicator indicator, int number) {
			IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			try {
				activePage.showView("com.miremex.views.modeltree.ModelTreeView");
			}
			catch (PartInitException e) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			}
			AbstractModelElement element = ModelUtilities.getSelectableElement(indicator.getElement());
			// setSelection only queues the change, so revealElement runs before the tree selection
			// changes.
			setSelection(new StructuredSelection(element));
			EditorUtils.revealElement(element, true);
		}
	}

	public class LogEntryLocationListener implements ILogEntryLocationListener {
		@Override
		public void locale(final ModelLogEntry entry) {
			AbstractModelElement element = entry.getElement();
			// A DimensionItem is replaced by its parent before selecting, so the tree shows the
			// owning element.
			if (element instanceof DimensionItem) {
				element = (AbstractModelElement) element.getParent();
			}
			StructuredSelection structuredSelection = new StructuredSelection(element);
			IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			try {
				activePage.showView("com.miremex.views.modeltree.ModelTreeView");
			}
			catch (PartInitException e) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			}
			setSelection(structuredSelection);
			EditorUtils.revealElement(element, true);
		}
	}

	/**
	 * Opens the double-clicked element in its editor, or toggles its expansion.
	 */
	private class DoubleClickHandler implements IDoubleClickListener {
		/**
		 * @see IDoubleClickListener#doubleClick(DoubleClickEvent)
		 */
		@Override
		public void doubleClick(DoubleClickEvent event) {
			// Only the first selected element matters, and the instanceof checks run in order,
			// with the first match winning. A type with no editor toggles its expansion by one
			// level, and only when exactly one element is selected.
			IStructuredSelection selection = (IStructuredSelection) event.getSelection();
			final Object element = selection.getFirstElement();

			if (element == null) {
				return;
			}

			if (element instanceof AbstractContainerElement) {
				ShowInGEAction.openGraphicalEditor(selection);
			}
			else if (element instanceof AbstractGraphicalElement) {
				AbstractGraphicalElement graphicalElement = (AbstractGraphicalElement) element;
				// Opens the graphical editor of the enclosing container with the element passed
				// in; without a container nothing happens.
				AbstractContainerElement container = (AbstractContainerElement) ObjModelUtils.getParentContainer(graphicalElement);
				if (container != null)
					ShowInGEAction.openGraphicalEditor(container, graphicalElement);
			}
			else if (element instanceof JavaClass) {
				ShowInJavaEditorAction.openJavaEditor(getViewSite().getPage(), (JavaClass) element);
			}
			else if (element instanceof Library) {
				EditorUtils.openLibraryEditor((Library) element);
			}
			else if (element instanceof AbstractDatabaseTable) {
				EditorUtils.openDatabaseTableEditor((AbstractDatabaseTable) element);
			}
			else if (element instanceof RunConfiguration) {
				EditorUtils.openRunConfigurationEditor((RunConfiguration) element);
			}
			else if (selection.size() == 1) {
				if (treeViewer.getExpandedState(element)) {
					treeViewer.collapseToLevel(element, 1);
				}
				else {
					treeViewer.expandToLevel(element, 1);
				}
			}
		}
	}

	/**
	 * Filled by treeExpanded and emptied by TreeExpansionListener.run on the UI thread.
	 */
	private List<Object> pendingNodes = new ArrayList<>();
	
	/**
	 * When a {@link PresentationGroup} is expanded, also expands its {@link AbstractMarkupAggregator}
	 * children that have exactly one child, are not yet expanded and are not excluded from build.
	 */
	private class TreeExpansionListener implements Runnable, ITreeViewerListener {
		
		/**
		 * On expanding a PresentationGroup, it queues child aggregators that have exactly one
		 * child, are collapsed and are not excluded from build. Expanding them is put off with
		 * asyncExec until after the current event. Example: X (1 child), Y (2 children) and Z (1
		 * child, excluded) queue only X.
		 */
		@Override
		public void treeExpanded(TreeExpansionEvent event) {
			Object expandedElement = event.getElement();
			if (expandedElement instanceof PresentationGroup) {
				PresentationGroup group = (PresentationGroup) expandedElement;
				Stream.of(group.getTreeChildren()).filter(node -> node instanceof AbstractMarkupAggregator)
						.filter(node -> ((AbstractMarkupAggregator) node).getChildren().size() == 1
								&& !treeViewer.getExpandedState(node)
								&& !((AbstractMarkupAggregator) node).isExcludeFromBuild())
						.forEach(pendingNodes::add);
				if (!pendingNodes.isEmpty()) {
					Display.getCurrent().asyncExec(this);
				}
			}
		}

		@Override
		public void treeCollapsed(TreeExpansionEvent event) {}

		@Override
		public void run() {			
			// Each queued node is opened one level, and the list is cleared for the next
			// expansion.
			pendingNodes.forEach(node -> treeViewer.expandToLevel(node, 1));
			pendingNodes.clear();
		}
	}

}
