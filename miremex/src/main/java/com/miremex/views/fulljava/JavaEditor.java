/*
 * Provides a full Java source editor on top of the JDT compilation unit editor, bound to MireMex
 * model elements. init may replace a plain file input with a model-backed JavaEditorInput. It then
 * hooks this editor to the problem view, the search view, the changes mediator, the shared
 * document provider and the MireMex preferences, and dispose removes each of these hooks. When the
 * changes mediator asks for a commit, syncTextToModel writes the widget text into the OMJavaClass
 * and may switch to a new input. Problem and search locations select text only when the
 * indicator's Java resource has this editor's input. The context menu and command handlers offer a
 * reduced set of actions, and the navigation actions depend on feature flags.
 */
package com.miremex.views.fulljava;

import com.miremex.ChangesMediator;
import com.miremex.ChangesMediatorAdapter;
import com.miremex.ChangesMediatorListener;
import com.miremex.actions.StatusLineContributionItem;
import com.miremex.actions.edit.GotoLineAction;
import com.miremex.actions.model.DebugExperimentAction;
import com.miremex.actions.showin.ShowInJavaEditorAction;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.codegen.GenerationMode;
import com.miremex.codegen.markup.JavaResource;
import com.miremex.internal.util.FileUtils2;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMJavaClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.support.ModelWorkSupport;
import com.miremex.objectmodel.support.indication.Indicator;
import com.miremex.objectmodel.support.indication.IndicatorReasonEnum;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.LicenseManager;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.views.problem.IProblemLocationListener;
import com.miremex.views.problem.ProblemView;
import com.miremex.views.properties.tabbed.ITabbedPropertySheetPageContributor;
import com.miremex.views.search.ISearchLocationListener;
import com.miremex.views.search.ISearchLocationProvider;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.ui.actions.ToggleBreakpointAction;
import org.eclipse.e4.ui.model.application.ui.menu.impl.PopupMenuImpl;
import org.eclipse.jdt.internal.ui.callhierarchy.OpenCallHierarchyAction;
import org.eclipse.jdt.internal.ui.javaeditor.CompilationUnitEditor;
import org.eclipse.jdt.internal.ui.search.SearchMessages;
import org.eclipse.jdt.ui.PreferenceConstants;
import org.eclipse.jdt.ui.actions.FindReferencesAction;
import org.eclipse.jdt.ui.actions.OpenTypeHierarchyAction;
import org.eclipse.jdt.ui.text.IColorManager;
import org.eclipse.jdt.ui.text.JavaTextTools;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener2;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.internal.MenuManagerEventHelper;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.IVerticalRulerColumn;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.jface.text.source.LineNumberRulerColumn;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.search.ui.text.AbstractTextSearchViewPage;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.IElementStateListener;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;
import org.osgi.framework.FrameworkUtil;

/**
 * Editor for one Java class input or one Java file input. Through
 * ITabbedPropertySheetPageContributor it also tells the properties view which contributor id to
 * use.
 */
public class JavaEditor extends CompilationUnitEditor implements ITabbedPropertySheetPageContributor {
	/**
	 * The Java resource's master document, fetched by revealLine on its first successful lookup
	 * and reused after that. Line offsets for revealing are computed against this document, not
	 * against the viewer's document.
	 */
	private IDocument cachedDocument;
	/**
	 * Created on the first call to getColorManager. It belongs to javaTextTools, which dispose
	 * releases only if it was created.
	 */
	private IColorManager colorManager;
	private JavaTextTools javaTextTools;

	/**
	 * The input as it was after resolution in init. It is assigned only there, so it does not
	 * follow the input swaps that syncTextToModel makes through doSetInput.
	 */
	private IEditorInput editorInput;

	/**
	 * Replaces the default line number column with one that counts lines from the start of the
	 * viewer's visible region, but only for editors whose input adapts to an OMJavaClass. Every
	 * other case falls back to the standard numbering.
	 */
	@Override
	protected IVerticalRulerColumn createLineNumberRulerColumn() {
		fLineNumberRulerColumn = new LineNumberRulerColumn() {
			@Override
			protected String createDisplayString(int line) {
				IEditorInput input = getEditorInput();
				// Without an input, or when the model element is not a Java class, the absolute
				// document line number is shown.
				if(input == null) return super.createDisplayString(line);
				OMAbstractModelElement me = input.getAdapter(OMAbstractModelElement.class);
				if(!(me instanceof OMJavaClass)) return super.createDisplayString(line);

				// line numbers are counted from the start of the visible region
				IRegion r = getSourceViewer().getVisibleRegion();
				try {
					IDocument doc = getSourceViewer().getDocument();
					if(doc == null) return super.createDisplayString(line);

					int l = doc.getLineOfOffset(r.getOffset());
					return Integer.toString(line+1-l);
				} catch (Exception e) {
					// Any failure, for example a BadLocationException for the region offset, is
					// logged and the default number is shown instead.
					ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Full Java editor: cannot get the line number", e);
				}
				return super.createDisplayString(line);
			}
		};
		// Applies the standard ruler setup (font, colors) to the custom column, just as it would
		// be applied to the default column.
		initializeLineNumberRulerColumn(fLineNumberRulerColumn);

		return fLineNumberRulerColumn;
	}

	/**
	 * Uses its own context menu ids, so menu contributions for this editor target these ids
	 * instead of the JDT Java editor ids.
	 */
	public JavaEditor() {
		super();

		setEditorContextMenuId("#FullJavaEditorContextMenu"); //$NON-NLS-1$
		setRulerContextMenuId("#FullJavaEditorRulerContext"); //$NON-NLS-1$
	}

	/**
	 * Copies the widget text into the model class and lets the input react to the change. It runs
	 * through syncExec, so callers on any thread block until the UI thread has finished. It
	 * returns early, doing nothing, when the input is not a JavaEditorInput, when there is no
	 * viewer or text widget, or when the shared document provider reports the input as deleted.
	 */
	private void syncTextToModel() {
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				if(!(getEditorInput() instanceof JavaEditorInput)) return;
				if(getSourceViewer()==null) return;

				JavaEditorInput jei = (JavaEditorInput) getEditorInput();

				if(JavaResource.getDocumentProvider().isDeleted(jei)) return;
				ISourceViewer viewer = getSourceViewer();
				if(viewer==null || viewer.getTextWidget()==null)  return;
				String contents = viewer.getTextWidget().getText();
				// For a JavaEditorInput this returns the input's model element. Only a Java class
				// receives the text; other element kinds are skipped, but the input is still
				// notified below.
				if(JavaEditor.this.findModelElement(getEditorInput()) instanceof OMJavaClass c) {
					c.setText(contents);
				}

				// When this returns true, a new input is created. It is handed to the Java
				// resource before doSetInput, so the resource and this editor refer to the same
				// input. On CoreException the error is logged.
				if (jei.fireContentsChanged(contents)) {

					try {
						JavaEditorInput new_input = jei.createInputForNewFile();
						// The new input is resolved in development mode, and the resource for its
						// element is pointed at it first. Without that order the resource would
						// keep the old input after doSetInput.
						ModelWorkSupport.tryGetJavaResource(new_input.getAbstractModelElement(), GenerationMode.MODE_DEVELOPMENT).setEditorInput(new_input);
						doSetInput(new_input);


					} catch (CoreException e) {
						ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Full Java editor: cannot set the new input", e);
					}

				}

			}
		});
	}

	/**
	 * Visibility comes from the MireMex preference store, not from the editor's own store.
	 * preferenceListener turns changes of this key into a ruler refresh.
	 */
	@Override
	protected boolean isLineNumberRulerVisible() {

		return MireMexPreferences.getPreferenceStore().getBoolean("MireMex.ShowLineNumbers");
	}

	/**
	 * Exceptions thrown by the superclass while it handles a preference change are discarded. A
	 * failing update therefore never reaches the caller, and that caller includes the event
	 * synthesized by preferenceListener.
	 */
	@Override
	public void handlePreferenceStoreChanged(PropertyChangeEvent event) {
		try {
			super.handlePreferenceStoreChanged(event);
		} catch (Exception e) {
			// ignored
		}
	}

	/**
	 * The first call seeds the JDT preference store with its default values and builds
	 * JavaTextTools on that store. Later calls return the same manager.
	 */
	public IColorManager getColorManager() {
		if(colorManager==null) {
			IPreferenceStore store = PreferenceConstants.getPreferenceStore();
			PreferenceConstants.initializeDefaultValues(store);

			javaTextTools = new JavaTextTools(store);
			colorManager = javaTextTools.getColorManager();
		}
		return colorManager;
	}

	/**
	 * Calls super.dispose first, then undoes the registrations made in init and createPartControl,
	 * one after another. Because everything is in one try block, an exception at any step is
	 * logged and all the steps after it are skipped.
	 */
	@Override
	public void dispose() {
		try
		{
			super.dispose();
			if (LicenseManager.isLicensedProduct())
			{
				DebugExperimentAction.getDebugSupport().getJavaEditorRegistry().unregisterJavaEditor(this);
			}

			JavaResource.getDocumentProvider().removeElementStateListener(this.elementStateListener);

			ChangesMediator.get().removeListener(changesListener);

			getSite().getWorkbenchWindow().getPartService().removePartListener(partListener);

			// The views are looked up by id again because they may have opened or closed since
			// init. This removes the listener only from the instances open now.
			IViewPart existing = getSite().getPage().findView("com.miremex.views.problem.ProblemView");
			if (existing != null)
				((ProblemView) existing).removeProblemLocationListener(problemLocationListener);

			existing = getSite().getPage().findView("com.miremex.search.view.SearchView");
			if(existing instanceof ISearchLocationProvider) {
				((ISearchLocationProvider) existing).removeLocationListener(searchLocationListener);
			}

			if (getSourceViewer() instanceof JavaEditorSourceViewer) {
				((JavaEditorSourceViewer)getSourceViewer()).removeListeners();
			}

			MireMexPreferences.getPreferenceStore().removePropertyChangeListener(preferenceListener);

			if (javaTextTools != null) javaTextTools.dispose();

		}
		catch (Exception e)
		{
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Java editor: exception while disposing", e);
		}
	}

	/**
	 * When the full Java editor feature is on, a plain file input is first mapped to a
	 * model-backed input, and super.init receives that result. The view registrations come after
	 * super.init, because getSite is used for them and the site is set up there.
	 */
	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {

		if(FileUtils2.Features.FULL_JAVA_EDITOR.isEnabled()) {
			if (input instanceof FileEditorInput && !(input instanceof JavaEditorInput)) {
				input = resolveModelInput((FileEditorInput) input);
			}
		}

		super.init(site, input);

		editorInput = input;

		// Only views that are already open are hooked here. partListener attaches to the problem
		// view and search views that open later.
		IViewPart existing = site.getPage().findView("com.miremex.views.problem.ProblemView");
		if(existing != null)
			((ProblemView)existing).addProblemLocationListener(problemLocationListener);

		existing = getSite().getPage().findView("com.miremex.search.view.SearchView");
		if(existing instanceof ISearchLocationProvider) {
			ISearchLocationProvider provider = (ISearchLocationProvider) existing;
			provider.addLocationListener(searchLocationListener);
		}

		ChangesMediator.get().addListener(changesListener);
		JavaResource.getDocumentProvider().addElementStateListener(this.elementStateListener);


		// On licensed products the editor is registered for debugging under the workspace path of
		// its file. Inputs that are not file inputs are not registered.
		if (LicenseManager.isLicensedProduct() && input instanceof FileEditorInput)
			DebugExperimentAction.getDebugSupport().getJavaEditorRegistry().registerJavaEditor(this, ((FileEditorInput) input).getFile().getFullPath());
		// Binds the status line item with id InputPosition so that the caret position is shown
		// there.
		updateStatusLineField();

		MireMexPreferences.getPreferenceStore().addPropertyChangeListener(preferenceListener);
	}

	/**
	 * Maps a workspace file to the matching model class. The model name is the first path segment
	 * with its first "_BUILD" removed, and the class name is the file name up to its first dot.
	 * Example: /Shop_BUILD/src/Order.java gives model Shop and class Order. The first model and
	 * the first class with exactly these names win. If the path is too short, or no model or class
	 * matches, the original input is returned unchanged.
	 */
	private IEditorInput resolveModelInput(FileEditorInput input) {
		String[] segments = input.getFile().getFullPath().segments();
		if(segments.length < 2) return input;
		String projectName = segments[0].replaceFirst("_BUILD", "");
		String className = input.getName().split("\\.")[0];
		OMModel model = MireMexWorkspace.getGlobalContext().getModels().stream()
				.filter(omModel -> omModel.getName().equals(projectName)).findFirst().orElse(null);
		if (model != null) {
			OMJavaClass aClass = model.getJavaClasses().stream().filter(omjc -> omjc.getName().equals(className)).findFirst().orElse(null);
			if(aClass != null) {
				// The replacement input is created in development mode, which is the same mode
				// syncTextToModel uses for inputs it creates.
				input = JavaEditorInput.create(aClass, "Text", GenerationMode.MODE_DEVELOPMENT,
						new ShowInJavaEditorAction.JavaClassEditorListener());
			}
		}
		return input;
	}

	/**
	 * Left empty on purpose, so drag and drop is never installed on the viewer.
	 */
	@Override
	protected void initializeDragAndDrop(ISourceViewer viewer) {
	}

	/**
	 * Always creates a JavaEditorSourceViewer that knows this editor. reInitializeSourceViewer and
	 * dispose check for this type before they use its undo manager or remove its listeners.
	 */
	@Override
	protected ISourceViewer createJavaSourceViewer(Composite parent, IVerticalRuler verticalRuler, IOverviewRuler overviewRuler, boolean isOverviewRulerVisible, int styles, IPreferenceStore store) {

		ISourceViewer sourceViewer;
		sourceViewer = new JavaEditorSourceViewer(parent, verticalRuler, overviewRuler, isOverviewRulerVisible, styles, store, this);

		return sourceViewer;
	}

	/**
	 * Searches the status line for a StatusLineContributionItem with id InputPosition and
	 * registers it as the status field under that id. Nothing happens when there is no editor site
	 * or no such item.
	 */
	private void updateStatusLineField()
	{
		if(this.getEditorSite() != null){
			// Reset the position field
			StatusLineContributionItem status_line;
			IContributionItem[] items =getEditorSite().getActionBars().getStatusLineManager().getItems();
			for(IContributionItem item:items){if(item instanceof StatusLineContributionItem){
				status_line=(StatusLineContributionItem)item;
				String id=status_line.getId();
				if(id.equals("InputPosition")){this.setStatusField(status_line, id);}
			}}

		}
	}
	/**
	 * Swaps in the document the provider holds for the current input. The undo manager is
	 * disconnected during the swap and reconnected to the same viewer afterwards. Nothing happens
	 * if the provider has no document for it.
	 */
	public void reInitializeSourceViewer() {
		final IDocumentProvider provider= getDocumentProvider();
		final IAnnotationModel annotationModel= provider.getAnnotationModel(getEditorInput());
		final IDocument document= provider.getDocument(getEditorInput());
		if (document != null) {
			// The swap runs through syncExec, so callers may be off the UI thread. It takes effect
			// only when the viewer is a JavaEditorSourceViewer.
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					ISourceViewer viewer= getSourceViewer();
					if (viewer instanceof JavaEditorSourceViewer) {
						IUndoManager undoManager= ((JavaEditorSourceViewer)viewer).getUndoManager();
						if (undoManager != null) undoManager.disconnect();
						viewer.setDocument(document, annotationModel, -1, -1);
						// Editability is reapplied because the new document may belong to an input
						// whose isEditable value differs.
						viewer.setEditable(isEditable());
						viewer.showAnnotations(annotationModel != null);
						if (undoManager != null) undoManager.connect(viewer);
					}

				}});
		}

	}
	/**
	 * Attaches the listener to the viewer itself, not to the editor's selection provider. If the
	 * viewer is null or is not a JFace Viewer, a message is printed and the listener is not
	 * attached.
	 */
	public void addSelectionChangedListenerToViewer(ISelectionChangedListener listener) {

		if (getSourceViewer() instanceof org.eclipse.jface.viewers.Viewer) {
			((org.eclipse.jface.viewers.Viewer)getSourceViewer()).addSelectionChangedListener(listener);
		}
		else {
			System.err.println("JavaEditor.addSelectionChangedListenerToViewer(): sourceViewer cannot be obtained");
		}
	}
	/**
	 * Counterpart of addSelectionChangedListenerToViewer. Without a suitable viewer it silently
	 * does nothing.
	 */
	public void removeSelectionChangedListenerToViewer(ISelectionChangedListener listener) {

		if (getSourceViewer() instanceof org.eclipse.jface.viewers.Viewer) {
			((org.eclipse.jface.viewers.Viewer)getSourceViewer()).removeSelectionChangedListener(listener);
		}
	}


	/**
	 * Forwards a text operation code to the viewer. Without a SourceViewer the call is ignored,
	 * and canDoOperation reports false in that case.
	 */
	public void doOperation(int operation) {
		ISourceViewer sv = this.getSourceViewer();
		if (sv instanceof SourceViewer) {
			((SourceViewer)sv).doOperation(operation);
		}
	}

	public boolean canDoOperation(int operation) {
		ISourceViewer sv = this.getSourceViewer();
		if (sv instanceof SourceViewer) {
			return ((SourceViewer)sv).canDoOperation(operation);
		}
		return false;
	}

	/**
	 * Empties the ruler menu each time it is about to show, so the ruler never offers context menu
	 * items.
	 */
	@Override
	protected void rulerContextMenuAboutToShow(IMenuManager manager) {
		manager.removeAll();
	}

	/**
	 * For IStructuredSelection, wraps the current text selection together with the model element
	 * in an ElementSelection. Consumers that expect a structured selection then see the element,
	 * while text consumers still see offsets and lines. The element may be null, which makes the
	 * selection empty. A selection that is not a text selection falls through to super.
	 */
	@Override
	public Object getAdapter(Class adapter) {
		if(adapter==IStructuredSelection.class) {
			ISelection selection = getSelectionProvider().getSelection();
			if(selection instanceof ITextSelection) {
				ITextSelection textSelection = (ITextSelection) selection;
				// may be null
				OMAbstractModelElement element = getModelElement();
				if(element==null) element = findModelElement(this.getEditorInput());
				ElementSelection elementSelection = new ElementSelection(textSelection, element);
				return elementSelection;
			}
		}
		return super.getAdapter(adapter);
	}

	/**
	 * Creates the editor controls first. On licensed products it then maps a ruler double click to
	 * toggling a breakpoint, but only when a vertical ruler is available.
	 */
	@Override
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
		if(LicenseManager.isLicensedProduct())
		{
			// double click on the ruler toggles a breakpoint
			IVerticalRulerInfo ruler = (IVerticalRulerInfo) getAdapter(IVerticalRulerInfo.class);
			if(ruler!=null) {
				setAction("RulerDoubleClick", new ToggleBreakpointAction(this, null, ruler));
			}
		}


		// The part listener is registered here and removed in dispose. It keeps the problem and
		// search hooks current as views open and close.
		getSite().getWorkbenchWindow().getPartService().addPartListener(partListener);
		registerCommandHandlers();
	}


	/**
	 * Handler that runs the editor action registered under the id it was given. The action is
	 * looked up each time the handler executes, so it always uses whatever action is registered
	 * under that id at that moment.
	 */
	public class CommandHandler extends org.eclipse.core.commands.AbstractHandler {
		private final String i_commandId;
		public CommandHandler(final String commandId){
			i_commandId=commandId;
		}

	    public Object execute(final ExecutionEvent e) {
			if (i_commandId=="DeleteLine") {
	           	StyledText st = getViewer().getTextWidget();
	            if (st.getLineAtOffset(st.getCaretOffset()) > 1)
	            {
	            	getAction(i_commandId).run();
	            }
			}
			else {
				getAction(i_commandId).run();
			}
	    	return null;
	    }
	}

	/**
	 * Binds MireMex command ids to editor action ids through the site's handler service. The
	 * outline handler requires both the outline feature and the hierarchy switch; the quick type
	 * hierarchy handler requires Java navigation. The JDT outline and quick hierarchy actions are
	 * created by the superclass's createActions.
	 */
	private void registerCommandHandlers()
	{
		IHandlerService handlerService = getSite().getService(IHandlerService.class);
		handlerService.activateHandler("com.miremex.commands.DeleteCommand",new CommandHandler(ITextEditorActionConstants.DELETE));
		handlerService.activateHandler("com.miremex.commands.DeleteLineCommand",new CommandHandler("DeleteLine"));
		handlerService.activateHandler("com.miremex.commands.SelectAllCommand",new CommandHandler(ITextEditorActionConstants.SELECT_ALL));
		handlerService.activateHandler("com.miremex.commands.GotoLineCommand",new CommandHandler("GotoLine"));
		handlerService.activateHandler("com.miremex.commands.CopyCommand",new CommandHandler(ITextEditorActionConstants.COPY));
		handlerService.activateHandler("com.miremex.commands.PasteCommand",new CommandHandler(ITextEditorActionConstants.PASTE));
		handlerService.activateHandler("com.miremex.commands.UndoCommand",new CommandHandler(ITextEditorActionConstants.UNDO));
		handlerService.activateHandler("com.miremex.commands.RedoCommand",new CommandHandler(ITextEditorActionConstants.REDO));
		handlerService.activateHandler("com.miremex.commands.LineStartCommand",new CommandHandler("org.eclipse.ui.edit.text.goto.lineStart"));

		if(FileUtils2.Features.OUTLINE.isEnabled() && FileUtils2.isHierarchyEnabled())
			handlerService.activateHandler("com.miremex.commands.OpenCommand",new CommandHandler("org.eclipse.jdt.ui.edit.text.java.show.outline"));

		if(FileUtils2.Features.JAVA_NAVIGATION.isEnabled()) {
			handlerService.activateHandler("com.miremex.commands.QuickTypeHierarchy",new CommandHandler("org.eclipse.jdt.ui.edit.text.java.open.hierarchy"));
		}

	}

	/**
	 * Builds the context menu from scratch instead of calling super, so the JDT default entries
	 * never appear. An editable input gets cut, copy, paste, delete and select all; a read-only
	 * input gets only copy. Go to line is always offered, and the navigation groups are added only
	 * when Java navigation is enabled.
	 */
	@Override
	public void editorContextMenuAboutToShow(IMenuManager menu) {
		String undoGroup = "group.undo";
		menu.add(new Separator(undoGroup));
		String copyGroup = "group.copy";
		menu.add(new Separator(copyGroup));
		String restGroup = "group.rest";
		menu.add(new Separator(restGroup));

		if(isEditable()) {
			addAction(menu, copyGroup, ITextEditorActionConstants.CUT);
			addAction(menu, copyGroup, ITextEditorActionConstants.COPY);
			addAction(menu, copyGroup, ITextEditorActionConstants.PASTE);
			addAction(menu, copyGroup, ITextEditorActionConstants.DELETE);
			addAction(menu, restGroup, ITextEditorActionConstants.SELECT_ALL);
		}
		else {
			addAction(menu, copyGroup, ITextEditorActionConstants.COPY);
		}
		addAction(menu, restGroup, "GotoLine");

		if(FileUtils2.Features.JAVA_NAVIGATION.isEnabled()) {
			String advancedGr = "Advanced";
			String quickGr = "Quick";
			menu.add(new Separator(advancedGr));
			menu.add(new Separator(quickGr));
			addAction(menu, quickGr, "org.eclipse.jdt.ui.edit.text.java.show.outline");
			addAction(menu, quickGr, "org.eclipse.jdt.ui.edit.text.java.open.hierarchy");
			addAction(menu, advancedGr, "com.miremex.commands.OpenTypeHierarchy");
			addAction(menu, advancedGr, "com.miremex.commands.OpenCallHierarchy");
			addAction(menu, advancedGr, "com.miremex.commands.SearchReferences");
		}
	}


	/**
	 * Quick diff is reported as never always-on, whatever the user preference says.
	 */
	protected boolean isPrefQuickDiffAlwaysOn()
	{
		return false;
	}

	/**
	 * No preference pages are offered from the context menu.
	 */
	protected String[] collectContextMenuPreferencePages() {
		return new String[0];
	}

	/**
	 * Editability depends only on the input. Any input that is not a JavaEditorInput is read-only,
	 * whatever its file permissions are.
	 */
	public boolean isEditable() {
		return isEditorInputModifiable();
	}

	public boolean isEditorInputReadOnly() {
		return !isEditorInputModifiable();
	}

	public boolean isEditorInputModifiable() {
		IEditorInput input= getEditorInput();
		return (input instanceof JavaEditorInput) && ((JavaEditorInput)input).isEditable();
	}

	/**
	 * Adds GotoLine under the key that the context menu and the GotoLineCommand handler use. With
	 * Java navigation enabled it adds reference search, type hierarchy (only when the hierarchy
	 * switch is on) and call hierarchy. It also rebinds the JDT outline and quick hierarchy
	 * actions to the MireMex command ids that registerCommandHandlers activates.
	 */
	@Override
	protected void createActions() {
		super.createActions();

		Action action = new GotoLineAction(this);
		action.setActionDefinitionId("org.eclipse.ui.edit.text.goto.line"); //$NON-NLS-1$
		setAction("GotoLine", action);

		if(FileUtils2.Features.JAVA_NAVIGATION.isEnabled()) {
			Action search = new FindReferencesAction(this);
			search.setText(SearchMessages.group_references);
			search.setActionDefinitionId("com.miremex.commands.SearchReferences"); //$NON-NLS-1$
			search.setImageDescriptor(null);
			setAction("com.miremex.commands.SearchReferences", search);


			if(FileUtils2.isHierarchyEnabled()) {
				Action action3= new OpenTypeHierarchyAction(this);
				action3.setActionDefinitionId("com.miremex.commands.OpenTypeHierarchy"); //$NON-NLS-1$
				setAction("com.miremex.commands.OpenTypeHierarchy", action3);
			}

			OpenCallHierarchyAction action4 = new OpenCallHierarchyAction(this);
			action4.setActionDefinitionId("com.miremex.commands.OpenCallHierarchy");
			setAction("com.miremex.commands.OpenCallHierarchy",action4);
			getAction("org.eclipse.jdt.ui.edit.text.java.show.outline").setActionDefinitionId("com.miremex.commands.OpenCommand");
			getAction("org.eclipse.jdt.ui.edit.text.java.open.hierarchy").setActionDefinitionId("com.miremex.commands.QuickTypeHierarchy");

			// Both calls change global workbench state and run again for every editor that creates
			// its actions.
			configureSearchResultGrouping();
			installMenuListener();
		}
	}

	// views whose context menus are emptied when they are about to hide
	private static String[] hiddenViewIds = new String[] {
			"org.eclipse.search.ui.views.SearchView",
			"org.eclipse.jdt.ui.TypeHierarchy.members",
			"org.eclipse.jdt.ui.TypeHierarchy.typehierarchy",
			"org.eclipse.jdt.callhierarchy.view"
	};

	/**
	 * Writes the value 3 under the grouping key of the JDT Java search result page settings. It
	 * does this only when that settings section already exists in the search plugin's dialog
	 * settings.
	 */
	private static void configureSearchResultGrouping() {
		IDialogSettings settings = PlatformUI.getDialogSettingsProvider(FrameworkUtil.getBundle(AbstractTextSearchViewPage.class)).getDialogSettings().getSection("org.eclipse.jdt.ui.JavaSearchResultPage"); //$NON-NLS-1$
		if (settings != null) settings.put("org.eclipse.jdt.search.resultpage.grouping", 3);
	}

	/**
	 * Replaces JFace's global menu show helper with one that empties matching popup menus when
	 * they are about to hide. The helper that was installed before is kept and called afterwards,
	 * for both showing and hiding, even when the emptying step throws.
	 */
	private static void installMenuListener() {
		final IMenuListener2 previousListener = MenuManagerEventHelper.getInstance().getShowHelper();
		MenuManagerEventHelper.getInstance().setShowHelper(new IMenuListener2() {
			@Override
			public void menuAboutToHide(IMenuManager manager) {
				try {
					// Only menu managers without an id are checked. A menu counts as matching when
					// its model element is a PopupMenuImpl whose element id is one of
					// hiddenViewIds.
					if(manager.getId() == null) {
						Menu menu = ((MenuManager) manager).getMenu();
						Object modelElement = menu.getData("modelElement");
						if(modelElement instanceof PopupMenuImpl) {
							PopupMenuImpl menuB = (PopupMenuImpl) modelElement;
							boolean anyMatch = Arrays.stream(hiddenViewIds).anyMatch(s -> s.equals(menuB.getElementId()));
							if(anyMatch) {
								// The loop runs over the array that getItems returns, so removing
								// items from the manager does not disturb the iteration.
								Arrays.stream(manager.getItems()).forEach(manager::remove);
							}
						}
					}
				}catch (Exception e){
					ErrorHandlingUtils.log(e);
				}
				if (previousListener != null) {
					previousListener.menuAboutToHide(manager);
				}
			}
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				if (previousListener != null) {
					previousListener.menuAboutToShow(manager);
				}
			}
		});
	}



	/**
	 * Returns false unless saving fails; then the failure is printed and true is returned.
	 */
	@Override
	public boolean isSaveOnCloseNeeded() {
		// an editable input is saved right here, so the user is asked to save on close only if that save fails

		if(isEditable()) {
			// The resource is resolved from the editor's model element in development mode. A
			// failing save is printed to the error stream, and true is returned so that the
			// workbench asks the user instead.
			JavaResource resource = ModelWorkSupport.tryGetJavaResource(this.findModelElement(getEditorInput()), GenerationMode.MODE_DEVELOPMENT);
			try {
				resource.save();
			} catch (Exception e) {
				e.printStackTrace();
				return true;
			}
		}

		return false;
	}

	/**
	 * The editor input is not added to the context menu.
	 */
	@Override
	protected boolean isEditorInputIncludedInContextMenu() {
		return false;
	}

	/**
	 * For a JavaEditorInput this returns its model element. For a file input it parses the path:
	 * the first segment is the workspace project, the second-to-last is the package folder, and
	 * the last, cut at its first dot, is the class name. It expects at least two segments and a
	 * dot in the file name. Returns the first model child with that name, or null.
	 */
	private OMAbstractModelElement findModelElement(IEditorInput input) {
		OMAbstractModelElement result = null;
		if(input instanceof JavaEditorInput) {
			JavaEditorInput jei = (JavaEditorInput) this.getEditorInput();
			result = jei.getAbstractModelElement();
		}
		if(input instanceof FileEditorInput) {
			FileEditorInput jei = (FileEditorInput) input;
			String[] ss = jei.getFile().getFullPath().segments();
			String wsPath = ss[0];
			String className = ss[ss.length - 1];
			String packageName = ss[ss.length - 2];
			int p = className.indexOf('.');
			className= className.substring(0, p);
			WorkspaceContext globalContext = MireMexWorkspace.getGlobalContext();
			Collection<OMModel> models = (Collection<OMModel>) (Collection) globalContext.getModels();
			for (OMModel m : models) {
				// A model matches either when its lower-cased name equals the package folder, or
				// when its project's first path segment equals the workspace project. An editable
				// editor compares against the development project, a read-only one against the
				// build project. Example: /ShopDev/src/shop/Order.java matches a model named Shop
				// through "shop".
				boolean b1 = m.getName().toLowerCase().equals(packageName);
				boolean b2;
				IProject eclipseProject;
				if(isEditable()) {
					eclipseProject = globalContext.getModelWorkSupport(m).getDevEclipseProject();
				}
				else {
					eclipseProject = globalContext.getModelWorkSupport(m).getBuildEclipseProject();
				}
				IPath fullPathProject = eclipseProject.getFullPath();
				String eclipseProjectName = null;
				if (fullPathProject.segmentCount() > 0)
					eclipseProjectName = fullPathProject.segment(0);
				b2 = eclipseProjectName!=null && eclipseProjectName.equals(wsPath);
				if(!(b1||b2)) continue;
				Collection<OMAbstractModelElement> children = (Collection<OMAbstractModelElement>) (Collection) m.getChildren();
				for (OMAbstractModelElement abs : children) {
					if(abs.getName().equals(className)) {
						result = abs;
						break;
					}
				}
				// When a matching model has no child with that name, the search continues with the
				// next model.
				if(result!=null) return result;
			}
		}
		return result;
	}

	/**
	 * Turns a change of the MireMex line number key into an event for the editor's own line number
	 * ruler key, "lineNumberRuler". The superclass then shows or hides the ruler according to
	 * isLineNumberRulerVisible.
	 */
	IPropertyChangeListener preferenceListener =
			new IPropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent event) {
			if ("MireMex.ShowLineNumbers".equals(event.getProperty())) {
				handlePreferenceStoreChanged(new PropertyChangeEvent(this, "lineNumberRuler", null, null));
			}
		}
	};

	/**
	 * Reveals a zero-based line of the resource's master document. A negative line or a missing
	 * viewer returns at once. The finally block moves the focus and brings the editor to the top
	 * whenever focus is true and a viewer exists, even if the line lookup throws
	 * BadLocationException.
	 */
	public void revealLine(int lineNumber, boolean highlight, boolean focus) throws BadLocationException
	{
		ISourceViewer sourceViewer = getSourceViewer();
		try {
			if(lineNumber < 0 || sourceViewer == null) return;

			if (cachedDocument==null && (getEditorInput() instanceof JavaEditorInput)) {
				JavaEditorInput jei = (JavaEditorInput) getEditorInput();
				GenerationMode buildMode = jei.getBuildMode();
				JavaResource resource = ModelWorkSupport.tryGetJavaResource(jei.getAbstractModelElement(), buildMode);
				IDocument cd = resource.getMasterDocument();
				if(cd!=null)
				{
					cachedDocument=cd;
				}
			}

			if(cachedDocument != null) {
				int offset = cachedDocument.getLineOffset(lineNumber);
				int length = cachedDocument.getLineLength(lineNumber);
				sourceViewer.revealRange(offset, length);
				// The selection leaves out the last character of the line, which is its delimiter
				// when the line has one. Example: offset 120 and length 31 select the 30
				// characters from 120 to 149.
				if(highlight) sourceViewer.setSelectedRange(offset, Math.max(0,length-1));
			}
		}
		 finally
		{
			if (focus && sourceViewer != null)
			{
				sourceViewer.getTextWidget().setFocus();
				getEditorSite().getPage().bringToTop(this);
			}
		}
	}
	/**
	 * Id under which the tabbed properties view looks up its contributions for this editor.
	 */
	@Override
	public String getContributorId() {
		return "com.miremex.properties.PropertyContributor";
	}

	/**
	 * Provide model element if possible.
	 *
	 * @return model element or null
	 */
	private OMAbstractModelElement getModelElement() {
		if(this.getEditorInput() instanceof JavaEditorInput) {
			JavaEditorInput input = (JavaEditorInput) this.getEditorInput();
			return input.getAbstractModelElement();
		}
		return null;
	}

	/**
	 * Registered with the shared JavaResource document provider, so it receives events for every
	 * element of that provider. Each callback reacts only to this editor's input, and its only
	 * effect is printing a trace line.
	 */
	private final IElementStateListener elementStateListener= new IElementStateListener() {
		public void elementDirtyStateChanged(Object element, boolean isDirty) {
			if(element.equals(getEditorInput())) {

				System.out.println(".elementDirtyStateChanged()");

			}}

		public void elementContentAboutToBeReplaced(Object element) {

			if(element.equals(getEditorInput())) {

				System.out.println(".elementContentAboutToBeReplaced()");

			}}

		public void elementContentReplaced(Object element) {

			if(element.equals(getEditorInput())) {

				System.out.println(".elementContentReplaced()");

			}

		}

		public void elementDeleted(Object element) {

			if(element.equals(getEditorInput())) {

				System.out.println("Editor input element deleted");


 				}}

		public void elementMoved(Object originalElement, Object movedElement) {

			if(originalElement.equals(getEditorInput())) {

				System.out.println(".elementMoved()");

			}} };

	/**
	 * Selects search hits in this editor. Locating by element alone is ignored. An indicator is
	 * handled only when encloseCount is 1 and the Java resource found for its element has this
	 * editor's input. Java classes are looked up in development mode and all other elements in
	 * build mode.
	 */
	private ISearchLocationListener searchLocationListener = new ISearchLocationListener() {
		@Override
		public void locate(OMAbstractModelElement me) {
		}
		@Override
		public void locate(Indicator ind, int encloseCount) {
			OMAbstractModelElement me = ind.getElement();
			if (encloseCount != 1) return;
			if (me == null) return;
			JavaResource rs = ModelWorkSupport.tryGetJavaResource(me, me instanceof OMJavaClass ? GenerationMode.MODE_DEVELOPMENT : GenerationMode.MODE_BUILD);
			if (rs == null) return;
			if(!getEditorInput().equals(rs.getEditorInput())) return;

			if (getSourceViewer() instanceof TextViewer) {
				TextViewer viewer = (TextViewer) getSourceViewer();
				StyledText st = viewer.getTextWidget();
				// the selection is shifted one position back
				st.setFocus();
				// Example: absolute offset 50 and length 5 select from 49 to 54, so the selection
				// keeps its length of five characters.
				st.setSelection(new Point(ind.getOffsetAbsolute() - 1, ind.getOffsetAbsolute() + ind.getLengthAbsolute() - 1));
			}
			getEditorSite().getPage().bringToTop(JavaEditor.this);
		}
	};

	/**
	 * Selects Java compile problems in this editor when the indicator's resource has this editor's
	 * input, using the same resource lookup as the search listener. Unlike search hits, the range
	 * is used unshifted and is revealed. Focus moves only when encloseCount is 1.
	 */
	private final IProblemLocationListener problemLocationListener = new IProblemLocationListener() {
		@Override
		public void locateProblem(Indicator location, int encloseCount) {
			if (location.getReason().equals(IndicatorReasonEnum.JAVA_COMPILE_INDICATOR)) {
				OMAbstractModelElement me = location.getElement();
				if (me == null) return;
				JavaResource rs = ModelWorkSupport.tryGetJavaResource(me, me instanceof OMJavaClass ? GenerationMode.MODE_DEVELOPMENT : GenerationMode.MODE_BUILD);
				if (rs == null) return;
				if(!getEditorInput().equals(rs.getEditorInput())) return;

				if (getSourceViewer() instanceof TextViewer) {
					TextSelection sel = new TextSelection(location.getOffsetAbsolute(), location.getLengthAbsolute());
					TextViewer viewer = (TextViewer) getSourceViewer();
					if(encloseCount == 1) viewer.getTextWidget().setFocus();
					viewer.setSelection(sel, true);
				}
				// in any case bring editor to top, even if it has already been open, but was behind some other editors
				getEditorSite().getPage().bringToTop(JavaEditor.this);
			}
		}
	};

	/**
	 * When the changes mediator asks listeners to commit, the widget text is pushed into the model
	 * through syncTextToModel.
	 */
	private final ChangesMediatorListener changesListener = new ChangesMediatorAdapter() {
		@Override
		public void commitChangesToModel() {
			JavaEditor.this.syncTextToModel();
		}
	};

	/**
	 * Keeps the problem and search listeners attached to views that open or close after init.
	 * Activation and deactivation have no effect.
	 */
	private IPartListener partListener = new IPartListener() {

		@Override
		public void partActivated(IWorkbenchPart part) {
			if(part.getSite().getId().equals("com.miremex.views.fulljava.JavaEditor")) {
			}
		}
		@Override
		public void partBroughtToTop(IWorkbenchPart part) {}

		@Override
		public void partClosed(IWorkbenchPart part) {
			// A part whose site id is the problem view is cast to ProblemView to remove the
			// listener. Search providers are recognized by their interface instead.
			if(part.getSite().getId().equals("com.miremex.views.problem.ProblemView")) {
				((ProblemView) part).removeProblemLocationListener(problemLocationListener);
			}
			if(part instanceof ISearchLocationProvider) {
				((ISearchLocationProvider) part).removeLocationListener(searchLocationListener);
			}
		}

		@Override
		public void partDeactivated(IWorkbenchPart part) {
		}

		@Override
		public void partOpened(IWorkbenchPart part) {
			if(part.getSite().getId().equals("com.miremex.views.problem.ProblemView")) {
				((ProblemView) part).addProblemLocationListener(problemLocationListener);
			}
			if(part instanceof ISearchLocationProvider) {
				((ISearchLocationProvider) part).addLocationListener(searchLocationListener);
			}
		}

	};

	/**
	 * Selection that is at once a structured selection holding at most the model element and a
	 * text selection whose offsets, lines and text come from the wrapped selection. It counts as
	 * empty when the text selection is empty or when there is no element.
	 */
	private static class ElementSelection extends StructuredSelection implements ITextSelection {
		private final ITextSelection selection;
		private final OMAbstractModelElement element;
		public ElementSelection(ITextSelection selection, OMAbstractModelElement element) {
			super(element);
			this.selection = selection;
			this.element = element;
		}
		@Override
		public int getEndLine() {
			return selection.getEndLine();
		}
		@Override
		public int getLength() {
			return selection.getLength();
		}
		@Override
		public int getOffset() {
			return selection.getOffset();
		}
		@Override
		public int getStartLine() {
			return selection.getStartLine();
		}
		@Override
		public String getText() {
			return selection.getText();
		}
		@Override
		public boolean isEmpty() {
			return selection.isEmpty() || element == null;
		}

		@Override
		public Object getFirstElement() {
			return element;
		}
		@Override
		public Iterator iterator() {
			return new Iterator() {
				// Yields the element once, then throws NoSuchElementException. With a null element
				// it is empty from the start.
				boolean hasElement = element != null;
				@Override
				public boolean hasNext() {
					return hasElement;
				}
				@Override
				public Object next() {
					if(hasElement) {
						hasElement = false;
						return element;
					}
					throw new NoSuchElementException();
				}
				@Override
				public void remove() {
					throw new UnsupportedOperationException();
				}
			};
		}
		@Override
		public int size() {
			// The size is 1 when there is an element and 0 otherwise, matching toArray and toList.
			return element!=null ? 1 : 0;
		}
		@Override
		public Object[] toArray() {
			return element!=null ? new Object[]{element} : new Object[]{};
		}
		@Override
		public List toList() {
			return element!=null ? Collections.singletonList(element) : Collections.emptyList();
		}
	}
}
