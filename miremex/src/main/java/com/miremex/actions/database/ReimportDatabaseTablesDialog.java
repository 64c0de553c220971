/*
 * Dialog that lists previously imported tables, each with a check box, and on OK re-imports the
 * checked ones from their external sources into the model's database. Each row is tied to a pair
 * of source descriptor and import settings through settingsByItem, which populateTable fills and
 * okPressed reads. For each checked row okPressed finds the table definition through an importer,
 * drops and recreates the model table, and copies the rows from the source connection. After that
 * loop it syncs the database back into the object model. The header of the check column toggles
 * every row, and its image tracks whether all rows are checked.
 */
package com.miremex.actions.database;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.database.ALDB;
import com.miremex.database.DatabaseImporterFactory;
import com.miremex.database.IDatabaseManager;
import com.miremex.engine.database.DatabaseDescriptor;
import com.miremex.engine.database.UtilitiesDatabase;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.database.OMMireMexDatabase;
import com.miremex.objectmodel.elements.database.OMDatabaseTable;
import com.miremex.objectmodel.elements.database.OMImportSettings;
import com.miremex.ui.DialogMessages;
import com.miremex.util.ErrorHandlingUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.javatuples.Pair;

public class ReimportDatabaseTablesDialog extends TitleAreaDialog {

	private Table table;

	/**
	 * Both images are created in the constructor and disposed in close, so they live exactly as
	 * long as the dialog.
	 */
	private final Image checkedImage;
	private final Image uncheckedImage;
	private final OMModel model;
	private final List <Pair <DatabaseDescriptor, OMImportSettings>> importSettings;
	/**
	 * Keyed by table row, so okPressed can recover the descriptor and settings behind each checked
	 * row.
	 */
	private final Map <TableItem, Pair <DatabaseDescriptor, OMImportSettings>> settingsByItem;


	public ReimportDatabaseTablesDialog(Shell parentShell, OMModel model, List <Pair <DatabaseDescriptor, OMImportSettings>>  importSettings) {
		super(parentShell);
		
		final ImageManager imageManager = new ImageManager(MireMexUIPlugin.getDefault().getBundle().getSymbolicName());
		checkedImage = imageManager.findImage("checked", ImageManager.ImageType.ROOT).createImage();
		uncheckedImage = imageManager.findImage("unchecked", ImageManager.ImageType.ROOT).createImage();
		this.model = model;
		this.importSettings = importSettings;
		this.settingsByItem = new HashMap<>();
	}
	
	@Override
	public void create() {
		super.create();
		setMessage(DialogMessages.fmi);
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(DialogMessages.fde);
	}

	@Override
	protected Point getInitialSize() {
		Point size = super.getInitialSize();
		size.x = 550;
		size.y = 300;
		return size;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite contents = (Composite) super.createDialogArea(parent);
		contents.setLayout(new GridLayout ());
		
		Label topLabel = new Label (contents, SWT.NONE);
		topLabel.setText(DialogMessages.fig);
		topLabel.setLayoutData(new GridData ());
		
		ScrolledComposite listComposite = new ScrolledComposite(contents, SWT.V_SCROLL);
		listComposite.setLayout(new GridLayout ());
		listComposite.setLayoutData(new GridData (SWT.FILL, SWT.FILL, true, true));
		table = new Table(listComposite, SWT.CHECK | SWT.BORDER);
		table.setHeaderVisible(true);
		listComposite.setContent(table);
		listComposite.setExpandHorizontal(true);
		listComposite.setExpandVertical(true);
		listComposite.setAlwaysShowScrollBars(true);
		// The minimum size is set here for the empty table and computed again at the end of
		// populateTable once the rows exist.
		listComposite.setMinSize(table.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		
		populateTable(listComposite);
		
		contents.pack();

		return contents;
	}
	
	private void populateTable (ScrolledComposite listComposite) {
		
		
		TableColumn columnCheck = new TableColumn (table, SWT.LEAD);
		columnCheck.setText(DialogMessages.dga);
		columnCheck.setImage(checkedImage);
		columnCheck.setAlignment(1);
		// Clicking the check column header toggles all rows: if the header currently shows any
		// image other than the checked one, every row becomes checked, otherwise every row becomes
		// unchecked.
		columnCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				TableColumn column = (TableColumn) event.widget;
				boolean makeChecked = column.getImage() != checkedImage;
				
				column.setImage(makeChecked ? checkedImage : uncheckedImage);
				
				for (TableItem item: table.getItems()) {
					item.setChecked(makeChecked);
				}
			}
		});
		
		TableColumn columnImported = new TableColumn (table, SWT.LEAD);
		columnImported.setText(DialogMessages.fhb);
		columnImported.setAlignment(1);
		
		for(int i=0; i< importSettings.size(); i++) {
			
			TableItem tItem = new TableItem (table, SWT.NONE);
			// Every row starts checked, which matches the checked header image set above.
			tItem.setChecked(true);
			// Double quotes are removed from the external name only for display; okPressed uses
			// the name as stored.
			tItem.setText(0, importSettings.get(i).getValue1().getExternalTableName().replace("\"", ""));
			tItem.setText(1, importSettings.get(i).getValue1().getTableReference().getElementName());
			settingsByItem.put(tItem, importSettings.get(i));
			
		}
		
		table.addSelectionListener (new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Only check box clicks matter. Unchecking any row switches the header to
				// unchecked; checking a row recounts, and the header goes back to checked only
				// when every row is checked, for example 3 checked of 3 rows.
				if (event.detail == SWT.CHECK) {
					TableItem item = (TableItem)event.item;
					if  (!item.getChecked()) {
						table.getColumn(0).setImage(uncheckedImage);
					}
					else {
						long count = Stream.of(table.getItems()).filter(item1 -> item1.getChecked()).count();
						if (count == table.getItemCount()) {
							table.getColumn(0).setImage(checkedImage);
						}
					}
				}
			}
		});
		
		for (TableColumn column: table.getColumns()) {
			column.pack();
		}
		listComposite.setMinSize(table.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}
	
	
	@Override
	protected void okPressed() {
	
		OMMireMexDatabase database = model.getDatabase();
		IDatabaseManager dbManager = WorkspaceContext.getFor(model).getDatabaseManager();
		
		Connection conn = null;
		
		try {
			// Without a target connection nothing can be copied, so the error is logged and the
			// dialog stays open.
			conn = dbManager.getConnection(model);
		} catch (SQLException e1) {
			ErrorHandlingUtils.log(e1);
			return;
		}
		
		IDatabaseManager dbMgr = WorkspaceContext.getFor(model).getDatabaseManager();
		
		for(TableItem item: table.getItems()) {
			
			if (item.getChecked()) {
				
				DatabaseDescriptor desc = settingsByItem.get(item).getValue0();
				OMImportSettings settings = settingsByItem.get(item).getValue1();
				
				String sourceTable = settings.getExternalTableName();
				String destName = settings.getTableReference().getElementName();
				
				OMDatabaseTable selectedTable = null;
				
				try {
					// An importer built from the stored connection properties supplies the current
					// table definitions of the source; the one whose name equals the destination
					// name is used to recreate the table.
					Optional<OMDatabaseTable> findItem = DatabaseImporterFactory.createImporter(settings.getConnectionProperties(), model.getDatabase())
							.getSettings(null)
		        			.getTableSettings()
		        			.keySet()
		        			.stream()
		        			.filter(t -> t.getName().equals(destName))
		        			.findFirst();
					
					
					if (findItem.isPresent()) {
						
						selectedTable = findItem.get();
						
						//Drop the old table
						List<OMDatabaseTable> tables = database.getTables();
						// Any model table with the same name is deleted first, so createTable
						// starts from a fresh definition.
						OMDatabaseTable tableToRemove =	tables.stream()
                                .filter(omTable -> omTable.getName().equals(destName))
                                .findFirst()
                                .orElse(null);
						
						if (tableToRemove != null) {
							ALDB.om(dbMgr).deleteTable(tableToRemove);
						}
						
						ALDB.om(dbMgr).createTable(model, selectedTable);
						
						// copy data from external source 
						
						try (Connection sourceConn = desc.createConnection()) {
							UtilitiesDatabase.copyDatabaseTable(sourceConn, conn, sourceTable, destName);
						}

						((AbstractModelElement) settings.getTableReference().getElement()).firePropertyChange("DATABASE_TABLE_DATA_CHANGED");					
						
					} else {
						// The quotes are removed from the name before it is placed in the message.
						ErrorHandlingUtils.error("Table \"%s\" not found.", destName.replace("\"", ""));
					}		
					
				} catch (SQLException e) {
					// An SQL failure affects only this table: it is shown to the user, and the loop
					// continues with the next checked row.
					ErrorHandlingUtils.showErrorDialog(destName.replace("\"", ""), e);
				}

			}
		}
		// The sync runs once after all rows, including when some rows failed, so the object model
		// matches whatever the database now holds.
		try {
			ALDB.om(dbMgr).syncDatabaseToOM(model);
		} catch (SQLException e2) {
			ErrorHandlingUtils.log(e2);
		}
		// The dialog closes only after the loop and the sync; failures of single tables do not
		// keep it open.
		super.okPressed();

	}
	
	@Override
	public boolean close() {
		checkedImage.dispose();
		uncheckedImage.dispose();
		return super.close();
	}
}
