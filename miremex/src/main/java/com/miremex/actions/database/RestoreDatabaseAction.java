/*
 * Restores a model's database from a tar.gz archive picked by the user. After a confirmation and a
 * file dialog, a progress dialog runs the restore off the UI thread. The restore shuts down the
 * model's database, deletes its database folder, extracts the archive into it, syncs the database
 * back into the object model and notifies each table that its data changed. The target database
 * comes from selectionChanged or setDatabase and must be set before run is called.
 */
package com.miremex.actions.database;

import com.miremex.database.ALDB;
import com.miremex.database.IDatabaseManager;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.database.MireMexDatabase;
import com.miremex.objectmodel.elements.database.OMDatabaseTable;
import com.miremex.ui.TableImportMessages;
import com.miremex.util.CommonFileUtils;
import com.miremex.util.ErrorHandlingUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.hsqldb.lib.tar.DbBackupMain;
import org.hsqldb.lib.tar.TarMalformatException;

/**
 * Restore project database from a tar.gz archive
 * The database folder of the model is deleted and replaced with the archive content, so the changes made to the database after archiving will be lost
 * After restoring, the database is synced to the model
 */
public class RestoreDatabaseAction extends Action implements ISelectionChangedListener{

	/**
	 * run dereferences this field without a null check, so the action relies on being enabled only
	 * while a database is selected.
	 */
	MireMexDatabase database;
	
	public RestoreDatabaseAction() {
		super();
		setText(TableImportMessages.nd);
	}
		
	@Override
	public void run() {
		
		final Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
				
		boolean restoreConfirmed = MessageDialog.openConfirm(shell, TableImportMessages.dj, TableImportMessages.jd);

		if (restoreConfirmed) {
			
			FileDialog fileDialog = new FileDialog (shell, SWT.OPEN);
			fileDialog.setFilterNames(new String[] {"Database archive (*.tar.gz)"});
			fileDialog.setFilterExtensions(new String[] {"*.tar.gz"});
			// The file dialog opens in the model's folder.
			fileDialog.setFilterPath(database.getModel().getModelFolder());
			
			final String archivePath = fileDialog.open();
			
			// A cancelled file dialog returns null and ends the action without touching the
			// database.
			if (archivePath == null) {
				return;
			}
			

			Model model = database.getModel();

			
			ProgressMonitorDialog progressMonitor = new ProgressMonitorDialog(shell);
			try {
				// The runnable is forked to a separate thread and cannot be cancelled, since
				// stopping halfway would leave the database folder deleted or partly extracted.
				progressMonitor.run(true, false, new IRunnableWithProgress() {
					
					@Override
					public void run(IProgressMonitor monitor)  {
						
						try {
							
							IDatabaseManager dbMgr = WorkspaceContext.getFor((OMModel) model).getDatabaseManager();
							// The database is shut down before its files are deleted, so no open
							// connection holds on to them.
							dbMgr.shutdownIfExists((OMModel)model);

							String databaseFolder = ((OMModel)model).getModelFolder() + File.separator + "database";		
							CommonFileUtils.deleteDirectory(new File(databaseFolder));
							
							// The archive is extracted into the now empty database folder with
							// HSQLDB's backup tool.
							DbBackupMain.main(new String[] {"--extract", archivePath, databaseFolder});
							
							ALDB.om(dbMgr).syncDatabaseToOM((OMModel) model);
							
							// Every table is notified, since the restore may have changed the data
							// of any of them.
							for ( OMDatabaseTable table: ((OMModel)model).getDatabase().getTables()) {
								((AbstractModelElement) table).firePropertyChange("DATABASE_TABLE_DATA_CHANGED");
							}			        	
						
						} catch (SQLException | IOException | TarMalformatException exception) {
							
							// Failures are reported in an error dialog.
							ErrorHandlingUtils.showErrorDialog (TableImportMessages.hb, exception);

						}
				
					}
				});
			} catch (InvocationTargetException e) {
				ErrorHandlingUtils.log(e);
			} catch (InterruptedException e) {
				ErrorHandlingUtils.log(e);
			}	
						
		}
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		// The cast assumes the selection provider always delivers a structured selection.
		IStructuredSelection sel = (IStructuredSelection)event.getSelection();
		Object obj = sel.getFirstElement();
		if ( obj instanceof MireMexDatabase )
		{
			this.database = (MireMexDatabase) obj;
			setEnabled(true);
		}else{
			this.database = null;
			setEnabled(false);
		}
	}

	/**
	 * Unlike selectionChanged, this setter does not change the enabled state.
	 */
	public void setDatabase(MireMexDatabase database) {
		this.database = database;
	}

}
