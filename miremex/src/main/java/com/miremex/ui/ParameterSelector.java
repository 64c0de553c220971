/*
 * Provides a dual-list chooser for the editable parameters of one active object class and reports
 * completion to the ComparePage hosting it. setActiveObjectClass loads the parameters' display
 * labels into the available list. Four buttons move labels between the available and selected
 * lists, and parameterByLabel records which parameter each selected label stands for. Each button
 * carries two listeners, the move first and then ButtonStateUpdater, so enablement is recomputed
 * after the lists change. getSelectedParameters and hasSelectedParameters read the selection back
 * through the label map.
 */
package com.miremex.ui;

import com.miremex.ImageManager;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;

public class ParameterSelector extends Composite {

	private ComparePage wizard;
	private OMActiveObjectClass activeObjectClass;
	
	private List selectedList;
	private List availableList;
	private Button addButton,removeButton,addAllButton,removeAllButton;

	/**
	 * Replaced wholesale on each reload; the add buttons find parameters here by label.
	 */
	private java.util.List<OMParameter> parameters = new ArrayList<OMParameter>();
	/**
	 * Keyed by display label, which is the editor label or, when that is empty, the parameter
	 * name. Two parameters with the same label share one key.
	 */
	private HashMap<String, OMParameter> parameterByLabel = new HashMap<String, OMParameter>();

	public ParameterSelector(Composite parent, int style, ComparePage parentPage) {
		super(parent, style);
		this.wizard = parentPage;
		buildControls();
	}

	private void buildControls() {
		setLayout(new GridLayout(3, false));

		GridData data;
		Label label;

		data = new GridData();
		data.horizontalSpan = 2;
		label = new Label(this, SWT.NONE);
		label.setText(DatabaseLabels.availableParametersLabel);
		label.setLayoutData(data);

		label = new Label(this, SWT.NONE);
		label.setText(DatabaseLabels.selectedParametersLabel);

		data = new GridData(GridData.FILL_BOTH);
		data.verticalSpan = 4;
		availableList = new List(this, SWT.BORDER | SWT.MULTI);
		availableList.setLayoutData(data);
		// selectionListener is set by a field initializer, so it is already non-null when the
		// constructor calls buildControls, even though it is declared further down.
		availableList.addSelectionListener(selectionListener);

		addButton = new Button(this, SWT.NONE);
		addButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// All indices are read before anything is removed, and the batch is removed in one
				// call at the end, so the indices stay valid while labels are copied.
				int[] selectedItems = availableList.getSelectionIndices();
				if (selectedItems.length > 0) {
					for (int si : selectedItems) {
						String selectedItemLabel = availableList.getItem(si);
						selectedList.add(selectedItemLabel);
						// Recovers the parameter by recomputing each parameter's label; the first
						// match wins.
						for (OMParameter parameter : parameters) {
							String parameterLabel = Parameter.getParameterEditorLabel(parameter);
							if (parameterLabel.equals("")) {
								parameterLabel = parameter.getName();
							}
							if (parameterLabel.equals(selectedItemLabel)) {
								parameterByLabel.put(selectedItemLabel, parameter);
								break;
							}
						}
					}
					availableList.remove(selectedItems);
				}
				// The page is marked complete after every add, even when no parameter is
				// selected.
				wizard.setPageComplete(true);
			}
		});
		// The icon is optional; when it is found, the created image is disposed together with the
		// button, because SWT images are not freed automatically.
		ImageDescriptor imageDescr = NewExperimentWizard.images.findImage("MoveToRight", ImageManager.ImageType.TOOLBAR);
		if (imageDescr != null) {
			final Image image = imageDescr.createImage();
			addButton.setImage(image);
			addButton.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					image.dispose();
				}
			});
		}
		addButton.addSelectionListener(selectionListener);

		data = new GridData(GridData.FILL_BOTH);
		data.verticalSpan = 4;
		selectedList = new List(this, SWT.BORDER | SWT.MULTI);
		selectedList.setLayoutData(data);
		selectedList.addSelectionListener(selectionListener);

		data = new GridData();
		data.verticalAlignment = GridData.BEGINNING;
		removeButton = new Button(this, SWT.NONE);
		removeButton.setLayoutData(data);
		removeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				int[] selectedItems = selectedList.getSelectionIndices();
				if (selectedItems.length > 0) {
					for (int si : selectedItems) {
						String selectedItemLabel = selectedList.getItem(si);
						availableList.add(selectedItemLabel);
						// Dropping the label from the map keeps hasSelectedParameters in step with
						// the selected list.
						parameterByLabel.remove(selectedItemLabel);
					}
					selectedList.remove(selectedItems);
				}
				// Completion follows the selected list here, so removing the last selected label
				// marks the page incomplete.
				wizard.setPageComplete(selectedList.getItemCount() > 0);
			}
		});
		imageDescr = NewExperimentWizard.images.findImage("MoveToLeft", ImageManager.ImageType.TOOLBAR);
		if (imageDescr != null) {
			final Image image = imageDescr.createImage();
			removeButton.setImage(image);
			removeButton.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					image.dispose();
				}
			});
		}
		removeButton.addSelectionListener(selectionListener);

		addAllButton = new Button(this, SWT.NONE);
		addAllButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Rebuilds both lists from parameters instead of moving items, so every parameter
				// ends up selected exactly once even if some were already selected.
				selectedList.removeAll();
				availableList.removeAll();
				for (OMParameter p : parameters) {
					String parameterLabel = Parameter.getParameterEditorLabel(p);
					if (parameterLabel.equals("")) parameterLabel = p.getName();
					parameterByLabel.put(parameterLabel, p);
					selectedList.add(parameterLabel);
				}
				wizard.setPageComplete(true);
			}
		});
		imageDescr = NewExperimentWizard.images.findImage("MoveAllToRight", ImageManager.ImageType.TOOLBAR);
		if (imageDescr != null) {
			final Image image = imageDescr.createImage();
			addAllButton.setImage(image);
			addAllButton.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					image.dispose();
				}
			});
		}
		addAllButton.addSelectionListener(selectionListener);

		data = new GridData();
		data.verticalAlignment = GridData.BEGINNING;
		removeAllButton = new Button(this, SWT.NONE);
		removeAllButton.setLayoutData(data);
		removeAllButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selectedList.removeAll();
				availableList.removeAll();
				// Unlike add all, this clears the map, leaving nothing recorded as selected.
				parameterByLabel.clear();
				for (OMParameter p : parameters) {
					String parameterLabel = Parameter.getParameterEditorLabel(p);
					if (parameterLabel.equals("")) parameterLabel = p.getName();
					availableList.add(parameterLabel);
				}
				wizard.setPageComplete(false);
			}
		});
		imageDescr = NewExperimentWizard.images.findImage("MoveAllToLeft", ImageManager.ImageType.TOOLBAR);
		if (imageDescr != null) {
			final Image image = imageDescr.createImage();
			removeAllButton.setImage(image);
			removeAllButton.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					image.dispose();
				}
			});
		}
		removeAllButton.addSelectionListener(selectionListener);
	}

	/**
	 * Shared by both lists and all four buttons.
	 */
	ButtonStateUpdater selectionListener = new ButtonStateUpdater();

	private class ButtonStateUpdater extends SelectionAdapter {

		@Override
		public void widgetSelected(SelectionEvent e) {
			updateButtonStates();
		}
		
	}
	private void updateButtonStates() {
		String[] selectedItems = selectedList.getSelection();
		String[] unselectedItems = availableList.getSelection();
		// Add and remove are enabled when at least one item is selected in the respective list.
		addButton.setEnabled(unselectedItems.length > 0);
		removeButton.setEnabled(selectedItems.length > 0);
		removeAllButton.setEnabled(selectedList.getItemCount() > 0);
		addAllButton.setEnabled(availableList.getItemCount() > 0);
	}
	
	public void setActiveObjectClass(OMActiveObjectClass aoc) {
		// Reloads only when the class changes, so calling again with an equal class keeps the
		// current selection; the first call always reloads.
		if (this.activeObjectClass == null || ! this.activeObjectClass.equals(aoc)) {
			activeObjectClass = aoc;
			wizard.setDescription(String.format(DatabaseLabels.selectParametersDescription, activeObjectClass.getName()));
			reloadParameters();
		}
	}

	private void reloadParameters() {
		parameterByLabel.clear();
		availableList.removeAll();
		selectedList.removeAll();
		parameters = TableUtils.getEditableParameters(activeObjectClass);
		for (OMParameter p : parameters) {
			String parameterLabel = Parameter.getParameterEditorLabel(p);
			if (parameterLabel.equals("")) parameterLabel = p.getName();
			availableList.add(parameterLabel);
		}
		// States are refreshed explicitly because filling the lists from code fires no selection
		// events.
		updateButtonStates();
	}
	
	/**
	 * Maps each selected label, in list order, to its parameter; a label missing from the map
	 * yields a null entry.
	 */
	public OMParameter[] getSelectedParameters() {
		String[] items = selectedList.getItems();
		OMParameter[] result = new Parameter[items.length];
		for (int i = 0; i < items.length; i++) {
			result[i] = parameterByLabel.get(items[i]);
		}
		return result;
	}


	/**
	 * Answers from the map, not from the list; the two match while every change goes through the
	 * buttons or a reload.
	 */
	public boolean hasSelectedParameters() {
		if (parameterByLabel.size() > 0) {
			return true;
		}
		return false;
	}

}
