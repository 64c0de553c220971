/*
 * Lets the user pick a workspace model from a read-only combo and shows that model's folder as a
 * checkbox tree whose children load in a background job. Checking a node pushes the state down to
 * loaded descendants and up through ancestors, which turn grayed and checked when their children
 * are mixed. The model's own file cannot be unchecked. When a load job finishes, the listener
 * checks the new children of checked nodes and of the root, so the tree starts fully checked as it
 * expands. getCheckedFiles returns the highest fully checked nodes, descending only into grayed
 * ones. root, modelFile and the grayed and expanded sets are shared by all of this and are reset
 * by setModel.
 */
package com.miremex.ui;

import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.util.ErrorHandlingUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.progress.DeferredTreeContentManager;

public class ModelSelectionPage extends WizardPage {

	private Label modelLabel;

	private Combo modelCombo;

	private File modelFile;

	private CheckboxTreeViewer treeViewer;

	/** List of elements that were gray checked before */
	private List<Object> grayedElements = new ArrayList<Object>();
	
	/** Set of elements that have been expanded earlier and results of getChildren()
	 * have been already processed (by setAllChecked) */
	private Set<Object> expandedElements = new HashSet<Object>();

	private FileTreeAdapter root;
	
	/**
	 * Name-to-model lookup for the combo; if two models share a name, the later one overwrites the
	 * earlier one here while both names still appear in the combo.
	 */
	final Map<String, OMModel> modelsByName = new HashMap<String, OMModel>();

	protected ModelSelectionPage() {
		super(new EncodedString(new long[]{-6905931812922326794L, -3883911481498942897L, 8917067212806455076L,
				5447521566517806888L}).toString());
		setTitle(DialogMessages.modelSelectionPageTitle);
		setDescription(DialogMessages.modelSelectionPageDescription);
		// isPageComplete is overridden below and ignores this flag.
		setPageComplete(false);
	}

	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout(3, false));
		IWorkbenchHelpSystem helpSystem = PlatformUI.getWorkbench().getHelpSystem();
		helpSystem.setHelp(container, "com.miremex.core.MireMexSupport");
		
        GridData modelLabelData = new GridData(GridData.VERTICAL_ALIGN_CENTER);
        modelLabelData.horizontalAlignment = GridData.FILL;
		modelLabelData.verticalSpan = 1;
		modelLabelData.horizontalSpan = 1;
		modelLabel = new Label(container, SWT.NONE);
		modelLabel.setText(DialogMessages.modelLabelText + ":");
		modelLabel.setLayoutData(modelLabelData);
		
		GridData modelComboData = new GridData();
		modelComboData.horizontalAlignment = GridData.FILL;
		modelComboData.grabExcessHorizontalSpace = true;
		modelComboData.verticalSpan = 1;
		modelComboData.horizontalSpan = 2;
		modelCombo = new Combo(container, SWT.READ_ONLY);
		
		Collection<OMModel> models = MireMexWorkspace.getGlobalContext().getModels();
		Iterator<OMModel> iterator = models.iterator();
		// Items are filled in the collection's iteration order, which matches the combo index used
		// later.
		String[] items = new String[models.size()];
		int i = 0;
		
		while(iterator.hasNext())
		{
			OMModel model = iterator.next();
			String name = model.getName();
			items[i] = name;
			modelsByName.put(name, model);
			i++;
		}
		
		modelCombo.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				applySelection();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// nothing to do
			}
			
			private void applySelection() {
				int selectionIndex = modelCombo.getSelectionIndex();
				String name = modelCombo.getItem(selectionIndex);
				selectModelByName(name);
			}
		});
		// Enables Finish on each repaint while an item is selected; this assumes the page's
		// container is a CustomWizardDialog.
		modelCombo.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				if (modelCombo.getSelectionIndex() != -1) {
					((CustomWizardDialog)getContainer()).setButtonEnabled(IDialogConstants.FINISH_ID, true);
				}
			}
		});
		modelCombo.setLayoutData(modelComboData);
		
		// model tree
		treeViewer = new CheckboxTreeViewer(container, SWT.BORDER | SWT.MULTI);
		// Hash lookup lets setChecked, getGrayed and testFindItem find FileTreeAdapter elements
		// through their equals and hashCode.
		treeViewer.setUseHashlookup(true);
		treeViewer.setContentProvider(new ModelContentProvider());
		treeViewer.setLabelProvider(new WorkbenchLabelProvider());
		treeViewer.addCheckStateListener(new ICheckStateListener() {
			@Override
			public void checkStateChanged(CheckStateChangedEvent event) {
				onCheckStateChanged(event);
			}

		});

		GridData treeData = new GridData();
		treeData.horizontalAlignment = GridData.FILL;
		treeData.verticalAlignment = GridData.FILL;
		treeData.grabExcessHorizontalSpace = true;
		treeData.grabExcessVerticalSpace = true;
		treeData.horizontalSpan = 3;
		Tree tree = (Tree) treeViewer.getControl();
		tree.setLayoutData(treeData);
		MenuManager menuManager = new MenuManager();
		Menu menu = menuManager.createContextMenu(tree);
		menuManager.addMenuListener(new IMenuListener() {

			@Override
			public void menuAboutToShow(IMenuManager manager) {
				addClearGrayedAction(manager);
			}
		});
		// The menu is emptied each time it opens, and the listener adds the select-all action
		// again.
		menuManager.setRemoveAllWhenShown(true);
		tree.setMenu(menu);

		// Selects and shows the first model; with no models the tree gets no input and the page
		// stays incomplete.
		if (items.length != 0) {
			modelCombo.setItems(items);
			modelCombo.select(0);
			selectModelByName(modelCombo.getItem(0));
		}

		setControl(container);
	}
	
	private void selectModelByName(String name) {
		setModel(modelsByName.get(name));
	}

	private void addClearGrayedAction(IMenuManager manager) {
		manager.add(new Action(WizardMessages.selectAllActionText) {
			@Override
			public void run() {
				// Checks every loaded level from the root down, then clears all gray marks.
				setAllChecked(true);
				for (Object element : grayedElements) {
					treeViewer.setGrayed(element, false);
				}
				grayedElements.clear();
			};
		});

	};

	/**
	 * Any check, or an uncheck of anything other than the model file, clears the element's gray
	 * mark, applies the state to its loaded children and recomputes its ancestors; an uncheck of
	 * the model file is undone. This relies on setModel having set modelFile.
	 */
	private void onCheckStateChanged(CheckStateChangedEvent event) {
		Object element = event.getElement();
		boolean checked = event.getChecked();
		FileTreeAdapter fileTreeAdapter = (FileTreeAdapter)element;
		if (checked || !modelFile.equals(fileTreeAdapter.getFile())) {
			treeViewer.setGrayed(element, false);
			grayedElements.remove(element);
			setChildrenChecked((FileTreeAdapter) element, checked);
			updateParentState(fileTreeAdapter, checked);
		} else {
			treeViewer.setChecked(element, true);
		} 
	}

	/**
	 * Walks up to the root. A parent becomes plain when every sibling has the same state and none
	 * is grayed; otherwise it becomes grayed but checked. For example, unchecking one of three
	 * checked children leaves the parent grayed and checked, while unchecking all three leaves it
	 * unchecked and not grayed.
	 */
	private void updateParentState(FileTreeAdapter fileTreeAdapter, boolean checked) {
		if (fileTreeAdapter == null || fileTreeAdapter.getParentObject() == null) {
			return;
		}
		Object parent = fileTreeAdapter.getParentObject();
		boolean allChecked = true;
		Object[] children = ((FileTreeAdapter)parent).loadChildren();
		// Scans from the last child and stops at the first mismatch.
		for (int i = children.length - 1; i >= 0; --i) {
			if (treeViewer.getChecked(children[i]) != checked || treeViewer.getGrayed(children[i])) {
				allChecked = false;
				break;
			}
		}
		if (!allChecked) {
			grayedElements.add(parent);
		} else {
			grayedElements.remove(parent);
		}
		treeViewer.setGrayed(parent, !allChecked);
		treeViewer.setChecked(parent, allChecked ? checked : true);
		updateParentState((FileTreeAdapter)parent, checked);
	}

	/**
	 * Complete as soon as any model exists, whatever is checked in the tree.
	 */
	@Override
	public boolean isPageComplete() {
		if (modelCombo.getItemCount() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Shows the content of the model
	 * 
	 * @param model a model object
	 */
	public void setModel(OMModel model) {
		// Shuts down the model's database if it is running before its files are shown; an
		// SQLException is only logged, and the tree is still built.
		try {
			WorkspaceContext context = WorkspaceContext.getFor(model);
			context.getDatabaseManager().shutdownIfExists(model);
		} catch (SQLException e) {
			ErrorHandlingUtils.log(e);
		}

		modelFile = new File(model.getFileName());
		File folder = new File(model.getModelFolder());

		// A new root replaces the old elements, so the gray and expanded records kept for them are
		// cleared.
		root = new FileTreeAdapter(folder);
		treeViewer.setInput(root);
		for (Object e : grayedElements) {
			treeViewer.setGrayed(e, false);
		}
		grayedElements.clear();
		expandedElements.clear();
	}

	private void setAllChecked(boolean checked) {
		setChildrenChecked(root, checked);
	}

	private void setChildrenChecked(FileTreeAdapter element, boolean checked) {
		if (element != null) {			
			for (Object child : element.loadChildren()) {
				setItemChecked((FileTreeAdapter)child, checked);
			}
		}

	}

	/**
	 * Recurses only into elements that are expanded or have loaded before; unloaded children are
	 * checked later by the job listener.
	 */
	private void setItemChecked(FileTreeAdapter element, boolean checked) {
		treeViewer.setChecked(element, checked);
		boolean expanded = treeViewer.getExpandedState(element) || expandedElements.contains(element);
		if (expanded) {
			setChildrenChecked(element, checked);
		}
	}

	/**
	 * A grayed element yields its checked descendants, a plainly checked one yields itself alone,
	 * and an unchecked one yields nothing. For example, a fully checked folder A returns just A,
	 * not the files inside it.
	 */
	private List<FileTreeAdapter> collectCheckedLeaves(FileTreeAdapter element) {
		List<FileTreeAdapter> result = new ArrayList<FileTreeAdapter>();
		if (treeViewer.getGrayed(element)) {
			for (Object child : element.loadChildren()) {
				result.addAll(collectCheckedLeaves((FileTreeAdapter)child));
			}
		} else if (treeViewer.getChecked(element)) {
			result.add(element);
		}
		return result;
	}
	
	/**
	 * Returns null for null input; getCheckedFiles always passes a list.
	 */
	private static File[] toFileArray(List<FileTreeAdapter> elements) {
		if (elements == null) {
			return null;
		}
		File[] result = new File[elements.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = elements.get(i).getFile();
		}
		return result;
	}

	/**
	 * The root itself is never returned; collection starts at its children, and with no root the
	 * result is an empty array.
	 */
	public File[] getCheckedFiles() {
		List<FileTreeAdapter> result = new ArrayList<FileTreeAdapter>();
		if (root != null) {
			for (Object child : root.loadChildren()) {
				result.addAll(collectCheckedLeaves((FileTreeAdapter)child));
			}
		}

		return toFileArray(result);
	}

	/**
	 * Listens for the end of deferred loading jobs and applies checks to children that have
	 * arrived in the tree.
	 */
	private class ExpandJobListener extends JobChangeAdapter {
		
		/** Elements whose children are checked when their loading is done. Elements are added 
		 * by getChildren method before updating contents of the element  */
		private Set<Object> pendingElements = new HashSet<Object>();
		
		public void setPendingElement(Object element) {
			pendingElements.add(element);
		}
		
		@Override
		public void done(IJobChangeEvent event) {
			// Iterates over a copy because finished elements are removed from the set inside the
			// loop.
			for (Object element : new ArrayList<Object>(pendingElements)) {
				// An element whose children are not all in the tree yet stays pending for a later
				// job's completion.
				if (element != null && !childrenShown((FileTreeAdapter)element)) {
					continue;
				}
				pendingElements.remove(element);
				if (element != null) {
					expandedElements.add(element);
					// Children are checked when the parent is checked or is the root, which is why
					// the top level starts fully checked.
					if (treeViewer.getChecked(element) || element.equals(root)) {
						setChildrenChecked((FileTreeAdapter)element, true);
					}
				}
			}
		}

		/**
		 * True when every child returned by loadChildren already has a tree item.
		 */
		private boolean childrenShown(FileTreeAdapter element) {
			for (Object child : element.loadChildren()) {
				if (treeViewer.testFindItem(child) == null) {
					return false;
				}
			}
			return true;
		}

	}
	
	private ExpandJobListener jobListener = new ExpandJobListener();
	
	private class ModelContentProvider extends WorkbenchContentProvider 
	{ 
		
		private DeferredTreeContentManager deferredManager;

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			if (viewer instanceof AbstractTreeViewer) {
				// A new deferred manager is made for each input, and the same listener is
				// registered with it.
				deferredManager = new DeferredTreeContentManager((AbstractTreeViewer) viewer);
				deferredManager.addUpdateCompleteListener(jobListener);
			}
			super.inputChanged(viewer, oldInput, newInput);
		}
		
		/**
		 * Gets the parent for the element.
		 * @param element element
		 * @return parent for the element
		 */
		@Override
		public Object getParent(Object element) {
			Object result = null;
			if (element instanceof FileTreeAdapter) {
				result = ((FileTreeAdapter) element).getParentObject();
			}
			return result;
		}
		
		@Override
		public boolean hasChildren(Object element) {
			boolean result = false;
			if (element instanceof FileTreeAdapter) {
				result = ((FileTreeAdapter)element).isContainer();
			} else if (element != null) {
				result = true;
			}
			return result;
		}

		
		@Override
		public Object[] getChildren(Object element) {
			// The element is marked pending before loading starts, so the listener sees it when
			// the job ends; the returned array is what the deferred manager gives while loading
			// runs, and the children arrive later.
			if (deferredManager != null) {
				jobListener.setPendingElement(element);
				// load and return children in separate thread
				return deferredManager.getChildren(element);
			}
			// Before inputChanged has run there is no manager and no children.
			return null;
		}
	}

	/**
	 * Expects a selected combo item, which createControl sets whenever any model exists.
	 */
	public OMModel getSelectedModel() {
		int selectionIndex = modelCombo.getSelectionIndex();
		String selectedName = modelCombo.getItem(selectionIndex);
		return modelsByName.get(selectedName);
	}
}
