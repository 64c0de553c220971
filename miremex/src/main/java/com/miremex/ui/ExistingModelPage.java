/*
 * Lets the user either start from a blank model or pick one of the repository locations stored in
 * RepositoryPreferences, which are shown in a single-column table. createControl builds the radio
 * buttons, the table, the listeners and the context menu, then calls refreshModels to load the
 * stored locations and set the starting radio state. A table selection is copied into
 * selectedModel and passed to the owning NewLocationWizard. The page is complete when the blank
 * option is chosen or a row is selected. The context menu removes the selected location from the
 * preferences and reloads the table.
 */
package com.miremex.ui;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class ExistingModelPage extends WizardPage {
	
	private TableViewer modelTable;

	private Button blankModelButton;

	private Button recentModelButton;

	/**
	 * Static, so every row and every page instance share one image, created from the wizard's
	 * repository image when the class loads.
	 */
	public static final Image icon = NewLocationWizard.repositoryImage.createImage();

	/**
	 * Location picked in the table, or null when nothing is selected or the blank option is
	 * active.
	 */
	private SvnUrlWithCredentials selectedModel;
	
	public ExistingModelPage(final String pageName, 
			String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage );
		// Starts incomplete; once the controls exist, refreshModels and the listeners decide
		// completeness.
		setPageComplete(false);
	}
	
	public void createControl(Composite parent) {
		// The listeners below capture this wizard, so the page must belong to a NewLocationWizard
		// or this cast fails.
		final NewLocationWizard wizard = (NewLocationWizard)getWizard();
		
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL | GridData.GRAB_HORIZONTAL);
		composite.setLayout(layout);
		composite.setLayoutData(gridData);

		// blank model button
		blankModelButton = new Button(composite, SWT.RADIO);
		blankModelButton.setText(WizardMessages.blankModelOption);
		// recent model button
		recentModelButton = new Button(composite, SWT.RADIO);
		recentModelButton.setText(WizardMessages.recentModelOption);
		
		// table with existing models
		modelTable = createTable(composite, 1);
		
		// create content provider
		modelTable.setContentProvider(new IStructuredContentProvider(){
			public void inputChanged(Viewer viewer, Object oldInput,
					Object newInput) {
			}
			public void dispose() {
			}
			public Object[] getElements(Object inputElement) {
				// The input is always the array set by refreshModels, so it is returned as the
				// element list.
				return (Object[])inputElement;
			}
			
		});
		
		// create table label provider
		modelTable.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				// The URL string shown here is also the key the remove action passes to
				// RepositoryPreferences.
				return ((SvnUrlWithCredentials)element).getRepositoryUrl().toString();
			}
			public Image getImage(Object element) {
				return icon;
			}
		});
		
		// add selection listener to table
		modelTable.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				ISelection selection = modelTable.getSelection();
				// With the single-selection table this first element is the whole selection; it is
				// null when the selection is empty.
				selectedModel = (SvnUrlWithCredentials)((IStructuredSelection)selection).getFirstElement();
				wizard.setSelectedLocation(selectedModel);
				ExistingModelPage.this.setPageComplete(
						blankModelButton.getSelection() || !selection.isEmpty());
			}
		});
		
		// recent model button listener
		recentModelButton.addListener(SWT.Selection, new Listener() {
			// SWT also sends a selection event to a radio button when it is deselected, so this
			// handler runs when the blank option is chosen as well, and it tells the two cases
			// apart by the blank button's state.
			public void handleEvent(Event event) {
				if(blankModelButton.getSelection()) {
					modelTable.getTable().setEnabled(false);
					// Only the field is cleared here; the wizard keeps the last location it was
					// given.
					selectedModel = null;
				} else {
					modelTable.getTable().setEnabled(true);
					selectedModel = (SvnUrlWithCredentials) ((IStructuredSelection) modelTable.getSelection()).getFirstElement();
					wizard.setSelectedLocation(selectedModel);
				}
				ExistingModelPage.this.setPageComplete(
						blankModelButton.getSelection() || 
						!modelTable.getSelection().isEmpty());
			}
		});
		
		// removing locations from list
		MenuManager menuManager = new MenuManager();
		Menu contextMenu = menuManager.createContextMenu(modelTable.getTable());
		menuManager.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		// The menu is emptied before each showing, so fillContextMenu adds a fresh remove action
		// every time.
		menuManager.setRemoveAllWhenShown(true);
		modelTable.getTable().setMenu(contextMenu);
		
		setMessage(WizardMessages.existingModelPageMessage);
		setControl(composite);

		refreshModels();
	}
	
	private void fillContextMenu(IMenuManager manager) {
		// add delete item action
		manager.add(new Action(ActionsMessages.removeActionText) {
			@Override
			public void run() {
				// getSelectionIndex returns -1 when no row is selected, and then nothing is
				// removed.
				int index = modelTable.getTable().getSelectionIndex();
				if(index != -1) {
					// remove a model
					RepositoryPreferences.getInstance().removeRepository(
							modelTable.getTable().getItem(index).getText()
							);
					// update model list
					refreshModels();
				}
			}
		});
	}

	public void refreshModels() {
		SvnUrlWithCredentials[] recentModels = RepositoryPreferences.getInstance().getRepositories();
		modelTable.setInput(recentModels);
		
		Table table = modelTable.getTable();
		// With no stored locations the blank option is forced, the recent option and the table are
		// disabled, and the page is marked complete.
		if(recentModels.length == 0) {
			blankModelButton.setSelection(true);
			recentModelButton.setSelection(false);
			recentModelButton.setEnabled(false);
			table.setEnabled(false);
			setPageComplete(true);
		} else {
			// With stored locations the recent option is chosen, but completeness is left
			// unchanged here and is set by the selection listeners.
			recentModelButton.setEnabled(true);
			recentModelButton.setSelection(true);
			blankModelButton.setSelection(false);
			table.setEnabled(true);
		}
	}
	
	/**
	 * Create a new table control.
	 * @param parent
	 * @param colCount int The horizontal span of the table
	 * @return TableViewer The table control
	 */
	protected TableViewer createTable(Composite parent, int colCount) 
	{
		// SWT.SINGLE keeps at most one row selected, which the selection listener and the remove
		// action rely on.
		Table table = new Table(parent, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL
				| SWT.H_SCROLL | SWT.FULL_SELECTION);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.horizontalSpan = colCount;
		table.setLayoutData(data);
		TableLayout layout = new TableLayout();
		layout.addColumnData(new ColumnWeightData(100, true));
		table.setLayout(layout);
		TableColumn tableColumn = new TableColumn(table, SWT.NONE);
		tableColumn.setResizable(true);
		
		TableViewer viewer = new TableViewer(table);
		return viewer;
	}
	
	public SvnUrlWithCredentials getSelectedModel() {
		return selectedModel;
	}
	
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
	}

	public boolean isBlankSelected() {
		return blankModelButton.getSelection();
	}
	
	@Override
	public boolean canFlipToNextPage() {
		// With a wizard attached, moving on needs both a complete page and a following page from
		// nextPageFor; the base behaviour is used only when no wizard is attached.
		NewLocationWizard w = (NewLocationWizard)getWizard();
		if(w != null) {
			if(isPageComplete() && w.nextPageFor(this, false) != null) {
				return true;
			}
			return false;
		}
		return super.canFlipToNextPage();
	}
}
