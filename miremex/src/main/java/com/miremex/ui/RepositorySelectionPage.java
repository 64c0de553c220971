/*
 * Presents the repositories from RepositoryPreferences in a one-column table beside two radio
 * buttons: one for using no repository and one for picking an existing entry. The choice is
 * exposed through getSelectedRepository. refresh reloads the list, sets the radio and table
 * states, and preselects the entry whose URL matches the one last saved in dialog settings,
 * falling back to the first entry. Table selection, the radio listener and the context-menu remove
 * action each update selectedRepository or call refresh, which marks the page complete again.
 */
package com.miremex.ui;

import com.miremex.application.MireMexUIPlugin;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class RepositorySelectionPage extends ResourceSelectionPage {
	
	private TableViewer repositoryTable;
	private Button existingRepositoryButton;
	private Button noRepositoryButton;
	
	/**
	 * Null while the no-repository option is chosen or the list is empty; otherwise it is the
	 * entry shown as selected in the table.
	 */
	private SvnUrlWithCredentials selectedRepository;
	/**
	 * The array last read from RepositoryPreferences; refresh replaces it and passes it to the
	 * table as input.
	 */
	private SvnUrlWithCredentials[] repositories;
	
	private IDialogSettings dialogSettings = MireMexUIPlugin.getDefault().getDialogSettings();
	/**
	 * Dialog-settings key holding the URL string of the last chosen repository, so refresh can
	 * preselect it the next time.
	 */
	private static final String lastRepositoryKey = "RepositorySelectionPage.lastRepository";
	
	public RepositorySelectionPage(String title, String description, ImageDescriptor image) {
		super(title, description, image);
	}
	
	/**
	 * Builds a single-selection table that spans numColumns grid columns and fills both
	 * directions, with one resizable column that gets all the width through a weight of 100.
	 */
	protected TableViewer createTable(Composite parent, int numColumns) {
		Table table= new Table(parent, SWT.FULL_SELECTION | SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		GridData data = new GridData(GridData.GRAB_HORIZONTAL | GridData.FILL_HORIZONTAL
							| GridData.GRAB_VERTICAL | GridData.FILL_VERTICAL);
		data.horizontalSpan = numColumns;
		table.setLayoutData(data);
		
		TableLayout layout= new TableLayout();
		layout.addColumnData(new ColumnWeightData(100, true));
		table.setLayout(layout);
		new TableColumn(table, SWT.NONE).setResizable(true);

		return new TableViewer(table);
	}
	
	public void createControl(Composite parent) {
		Composite composite = createGridComposite(parent, 1);
		createSpannedLabel(composite, ActionsMessages.repositorySelection, 0, 1);
		noRepositoryButton = createRadioButton(composite, ActionsMessages.noRepository, 1);
		existingRepositoryButton = createRadioButton(composite, ActionsMessages.existingRepository, 1);
		repositoryTable = createTable(composite, 1);
		repositoryTable.setContentProvider(new IStructuredContentProvider() {
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}
			public void dispose() {}
			// The input is always the repositories array handed over by refresh, so it is returned
			// as the element list.
			public Object[] getElements(Object inputElement) {
				return (Object[]) inputElement;
			}
		});
		repositoryTable.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// Row text is the URL string; the remove action reads this text back to identify
				// which repository to delete.
				return ((SvnUrlWithCredentials) element).getRepositoryUrl().toString();
			}
			public Image getImage(Object element) {
				return ExistingModelPage.icon;
			}
		});
		repositoryTable.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// A non-empty selection has its URL remembered for the next refresh; an empty
				// selection triggers refresh, which selects an entry again.
				selectedRepository = (SvnUrlWithCredentials) ((IStructuredSelection)repositoryTable.getSelection()).getFirstElement();
				if (null!=selectedRepository) {
					dialogSettings.put(lastRepositoryKey, selectedRepository.getRepositoryUrl().toString());
					setPageComplete(true);
				}
				else {
					refresh();
				}
			}
		 });
		// SWT fires Selection on a radio button when it is deselected as well as selected, so this
		// handler also runs when the user switches to the no-repository option; it reads
		// noRepositoryButton to tell which case occurred.
		existingRepositoryButton.addListener(SWT.Selection, new Listener() {
				public void handleEvent(Event e) {
					if(noRepositoryButton.getSelection()) {
						repositoryTable.getTable().setEnabled(false);
						selectedRepository = null;
					} else {
						repositoryTable.getTable().setEnabled(true);
						// Picks up whatever row is still selected in the table, which is null if
						// none is.
						selectedRepository = (SvnUrlWithCredentials) ((IStructuredSelection)repositoryTable.getSelection()).getFirstElement();
					}
					setPageComplete(true);
				}
			});
		MenuManager manager = new MenuManager();
		Menu menu= manager.createContextMenu(repositoryTable.getTable());
		manager.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});

		// The menu is emptied before each showing, so fillContextMenu rebuilds it from scratch
		// every time.
		manager.setRemoveAllWhenShown(true);
		repositoryTable.getTable().setMenu(menu);
		setControl(composite);
		// The list is loaded only after all widgets exist, because refresh touches both buttons
		// and the table.
		refresh();
	}

	private void refresh() {
		repositories = RepositoryPreferences.getInstance().getRepositories();	
		repositoryTable.setInput(repositories);
		Table table = repositoryTable.getTable();
		// With no repositories, the existing option is disabled and no-repository is forced, which
		// still counts as a complete page.
		if(repositories.length == 0) {
			noRepositoryButton.setSelection(true);
			existingRepositoryButton.setSelection(false);
			existingRepositoryButton.setEnabled(false);
			table.setEnabled(false);
			setPageComplete(true);
		} else {
			existingRepositoryButton.setEnabled(true);
			existingRepositoryButton.setSelection(true);
			noRepositoryButton.setSelection(false);
			table.setEnabled(true);
			// Example: if the saved URL matches the third entry, selectedIndex becomes 2; with no
			// saved URL or no match it stays 0, the first entry.
			int selectedIndex = 0;
			String lastUrl = dialogSettings.get(lastRepositoryKey);
			if (null!=lastUrl) {
				for (int i = 0; i < repositories.length; i++) {
					if (lastUrl.equals(repositories[i].getRepositoryUrl().toString())) {
						selectedIndex = i;
						break;
					}
				}
			}
			repositoryTable.setSelection(new StructuredSelection(repositories[selectedIndex]));
			selectedRepository = repositories[selectedIndex];
			setPageComplete(true);
		}
	}

	private void fillContextMenu(IMenuManager manager) {
		manager.add(new Action(ActionsMessages.removeText){
			@Override
			public void run() {
				// getSelectionIndex returns -1 when no row is selected, and in that case nothing
				// is removed.
				int item = repositoryTable.getTable().getSelectionIndex();
				if(item != -1) {
					RepositoryPreferences.getInstance().removeRepository(
							repositoryTable.getTable().getItem(item).getText());
					refresh();
				}
			}});
	}

	/**
	 * Returns null when the user chose no repository or none are configured.
	 */
	public SvnUrlWithCredentials getSelectedRepository() {
		return selectedRepository;
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// Each time the page is shown, focus goes to the existing-repository radio.
		if(visible) {
			existingRepositoryButton.setFocus();
		}
	}
}
