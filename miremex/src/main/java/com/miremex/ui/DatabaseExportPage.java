/*
 * Builds the page where the user picks an .xlsx target file and checks which tables, views, log
 * views and log tables of a database get exported. The set exportedTables starts from the
 * database's current export references. onTableItemChecked keeps it in step with the table's
 * checkboxes, and excelFileName follows the browse dialog and the extra path button.
 * createChangeCommand then turns both into one compound command for the database. When the
 * database has no stored file name, the save dialog opens while the page is still being built.
 */
package com.miremex.ui;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.components.switchbutton.FilePathExtraButton;
import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.commands.resources.NewResourceReferenceCommand;
import com.miremex.objectmodel.elements.database.MireMexDatabase;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseTable;
import com.miremex.objectmodel.elements.database.OMDatabaseTable;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class DatabaseExportPage extends Composite {

	private final MireMexDatabase database;
	/**
	 * Insertion-ordered, so existing references keep their order and newly checked entries go
	 * after them. The references built in createChangeCommand use this same order, and adding an
	 * entry that is already present changes nothing.
	 */
	private final Set<OMAbstractDatabaseTable<?>> exportedTables;

	/**
	 * Holds either a path relative to the model folder or the absolute path returned by the file
	 * dialog, and may be null when the database stores none.
	 */
	private String excelFileName = "";

	private final SelectionListener browseListener = new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent e) {
			browseForExcelFile();
		}
	};

	private Button browseButton;
	private Text filePathText;
	private ValidatedControls helperPage;
	private Consumer<IStatus> statusConsumer;

	private Button selectAllButton;

	public DatabaseExportPage(MireMexDatabase database, Consumer<IStatus> onControlsRevalidated, Composite parent, int style) {
		super(parent, style);
		this.database = database;
		this.statusConsumer = onControlsRevalidated;
		// References whose element resolves to null are dropped, and each remaining element is
		// cast to OMAbstractDatabaseTable. These fields must be set before createControls runs,
		// because it reads both the database and exportedTables.
		this.exportedTables = new LinkedHashSet<>(database.getExportedTablesReferences().stream()
		                .map(x -> (OMAbstractDatabaseTable<?>) x.getElement())
		                .filter(x -> x != null)
		                .collect(Collectors.toList()));

		createControls();
	}

	private void createControls() {
		setLayout(new FormLayout());
		Label label = new Label(this, SWT.NONE);
		label.setText(Labels.mk);

		excelFileName = database.getExportExcelFileName();
		// Read-only, so the text changes only through browseForExcelFile or the extra button's
		// callback, and both update excelFileName along with it.
		filePathText = new Text(this, SWT.BORDER | SWT.READ_ONLY);
		filePathText.setText(excelFileName != null ? excelFileName : "");
		filePathText.setEditable(false);

		browseButton = new Button(this, SWT.PUSH);
		browseButton.addSelectionListener(browseListener);
		browseButton.setText(Labels.nd);

		Control extraButton = new FilePathExtraButton(this, filePathText, s -> {
			excelFileName = s;
			filePathText.setText(excelFileName);
		}, database.getModel().getModelFolder(), true);

		Label tablesLabel = new Label(this, SWT.WRAP);
		tablesLabel.setText(DatabaseLabels.ena);

		selectAllButton = new Button(this, SWT.CHECK);
		selectAllButton.setText(WizardMessages.cd);

		ImageManager imageManager = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());
		// Both images are created here and so belong to this page; the dispose listener below
		// frees them when the composite goes away.
		final Image tm = imageManager.findImage("DatabaseTable", ImageManager.ImageType.OBJECT).createImage();
		final Image vm = imageManager.findImage("DatabaseView", ImageManager.ImageType.OBJECT).createImage();

		addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				tm.dispose();
				vm.dispose();
			}
		});

		Composite c = new Composite(this, SWT.NONE);
		TableViewer tv = new TableViewer(c, SWT.CHECK | SWT.FULL_SELECTION | SWT.BORDER);
		tv.setContentProvider(new ArrayContentProvider());

		TableViewerColumn column = new TableViewerColumn(tv, SWT.NONE);
		column.getColumn().pack();
		column.getColumn().setText(DatabaseLabels.dga);
		column.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((OMAbstractDatabaseTable<?>) element).getName();
			}

			@Override
			public Image getImage(Object element) {
				// OMDatabaseTable rows get the table icon; every other entry shows the view icon.
				return element instanceof OMDatabaseTable ? tm : vm;
			}
		});

		tv.getTable().addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// SWT reports a checkbox toggle with detail CHECK; a plain row selection leaves
				// the export set alone.
				if (e.detail != SWT.CHECK)
					return;

				TableItem item = (TableItem) e.item;
				onTableItemChecked(item);
			}
		});

		selectAllButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean checkAll = ((Button) e.widget).getSelection();
				for (TableItem item : tv.getTable().getItems()) {
					item.setChecked(checkAll);
					// Setting the check from code fires no selection event, so the export set is
					// updated by hand for every row.
					onTableItemChecked(item);
				}
			}
		});

		TableColumnLayout tableLayout = new TableColumnLayout();
		c.setLayout(tableLayout);
		tableLayout.setColumnData(column.getColumn(), new ColumnWeightData(100, 50, true));

		List<OMAbstractDatabaseTable<?>> entries = new ArrayList<>(ModelUtilities.sortByName(database.getTables()));
		// The list holds tables, then views that are not invalid, then log views, then log tables,
		// each group sorted by name. An invalid view already in exportedTables gets no row, so it
		// stays in the set and cannot be unchecked here.
		entries.addAll(ModelUtilities.sortByName(database.getViews().stream().filter(x -> !x.isInvalid()).collect(Collectors.toList())));
		entries.addAll(ModelUtilities.sortByName(database.getLogViews()));
		entries.addAll(ModelUtilities.sortByName(database.getLogTables()));

		tv.setInput(entries);
		boolean first = false;
		// Checks each row whose element is already exported, then scrolls to and selects the first
		// such row; if none is checked, nothing is selected.
		for (TableItem item : tv.getTable().getItems()) {
			boolean checked = exportedTables.contains(item.getData());
			item.setChecked(checked);
			if (checked && !first) {
				tv.getTable().showItem(item);
				tv.getTable().setSelection(item);
				first = true;
			}
		}

		// Select-all starts ticked only when every row is already checked.
		selectAllButton.setSelection(UiUtils.allItemsChecked(tv.getTable()));

		FormData labelData = new FormData();
		labelData.top = new FormAttachment(filePathText, 0, SWT.CENTER);
		label.setLayoutData(labelData);

		// The text stretches between the label and the browse button, and the browse and extra
		// buttons are chained to the right edge and centred on the text vertically.
		FormData textData = new FormData();
		textData.left = new FormAttachment(label, 10);
		textData.right = new FormAttachment(browseButton, -10);
		textData.width = 200;
		filePathText.setLayoutData(textData);

		FormData browseData = new FormData();
		browseData.right = new FormAttachment(extraButton, -10);
		browseData.top = new FormAttachment(filePathText, 0, SWT.CENTER);
		browseData.height = 20;
		browseButton.setLayoutData(browseData);

		FormData extraData = new FormData();
		extraData.right = new FormAttachment(100);
		extraData.top = new FormAttachment(filePathText, 0, SWT.CENTER);
		extraData.height = 20;
		extraButton.setLayoutData(extraData);

		FormData tld = new FormData();
		tld.top = new FormAttachment(filePathText, 20);
		tld.left = new FormAttachment(0);
		tld.right = new FormAttachment(100);
		tablesLabel.setLayoutData(tld);

		FormData selectAllData = new FormData();
		selectAllData.top = new FormAttachment(tablesLabel, 10);
		selectAllData.left = new FormAttachment(0, 7);
		selectAllData.right = new FormAttachment(100);
		selectAllButton.setLayoutData(selectAllData);

		FormData tvData = new FormData();
		tvData.top = new FormAttachment(selectAllButton, 2);
		tvData.left = new FormAttachment(0);
		tvData.right = new FormAttachment(100);
		tvData.bottom = new FormAttachment(100);
		// The table area fills the rest of the page down to the bottom edge, and 270 is its
		// requested height.
		tvData.height = 270;
		c.setLayoutData(tvData);

		// Opens the save dialog straight away during construction when no file is known;
		// cancelling it leaves the field empty.
		if (excelFileName == null || excelFileName.isEmpty())
			browseForExcelFile();
	}

	public ICommand createChangeCommand() {
		// Makes one reference per checked element with OM8.newReference and sets the list on the
		// database as a property change.
		ICommand c0 = PropertyChangeCommandFactory.createCommand(
			new StructuredSelection(database),
			"Export tables references",
			exportedTables.stream()
				.map(x -> OM8.newReference(x))
				.collect(Collectors.toList()));

		// Surrounding blanks are trimmed and a blank name becomes null; for example " out.xlsx "
		// gives "out.xlsx" and "  " gives null.
		String trimmedFileName = excelFileName != null && !excelFileName.trim().isEmpty() ? excelFileName.trim() : null; 
		ICommand c1 = new NewResourceReferenceCommand(database, "Export excel file path", trimmedFileName);
		// Both changes go into one compound command, which this page only builds and does not run.
		return new CompoundCommand("Export database properties change", new ICommand[] {c0, c1});
	}

	private void browseForExcelFile() {
		FileDialog dialog = new FileDialog(browseButton.getShell(), SWT.SAVE);
		dialog.setFilterNames(new String[] {"Excel (*.xlsx)"});
		dialog.setFilterExtensions(new String[] {"*.xlsx"});
		dialog.setFileName(excelFileName);

		String path = dialog.open();
		// Cancelling the dialog keeps the previous file name.
		if (path == null) return;

		String filePath = null;
		File file = new File(path);
		// This is a plain substring match on the model folder path. On a match the value stored is
		// the relative path from FileUtils.getRelativePath; otherwise the absolute path is kept.
		if (path.contains(database.getModel().getModelFolder())) {
			filePath = FileUtils.getRelativePath(new File(database.getModel().getModelFolder()), file);
		}
		String newFilePath = filePath != null ? filePath : path;
		// A new file is accepted at once. An existing file is accepted only if the user confirms
		// overwriting it; declining leaves both the field and the text unchanged.
		if (!file.exists() || MessageDialog.openQuestion(Display.getDefault().getActiveShell(), "MireMex", 
			String.format("The file \"%s\" will be overwritten. Continue?", file.getName()))) {
			excelFileName = newFilePath;
			filePathText.setText(newFilePath);
		}
	}

	/**
	 * Makes exportedTables match one row's checkbox, then recomputes whether the select-all box
	 * should be ticked. Both user toggles and select-all call it.
	 */
	private void onTableItemChecked(TableItem item) {
		OMAbstractDatabaseTable<?> t = (OMAbstractDatabaseTable<?>) item.getData();
		if (item.getChecked()) exportedTables.add(t);
		else {
			exportedTables.remove(t);
		}
		selectAllButton.setSelection(UiUtils.allItemsChecked(item.getParent()));
	}
}
