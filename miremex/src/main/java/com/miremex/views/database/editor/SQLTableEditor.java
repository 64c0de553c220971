/*
 * Eclipse editor part that shows one database table in a NatTable grid whose rows come from a
 * batched list, and rebuilds that grid whenever the table is reloaded. init stores the table
 * input. createPartControl gives the parent a form layout and calls loadTable, which fetches the
 * rows, records the list and its structure, and then either builds the grid or shows a subclass's
 * no-columns control. Sorting and filtering changes go to one EditorDataUpdater, and a refresh
 * listener kept on the current data list repaints the body. Edits run as commands on the editor's
 * command stack, and the part never reports unsaved changes.
 */
package com.miremex.views.database.editor;

import com.miremex.database.DatabaseGUIUtils;
import com.miremex.views.database.editor.data.SQLTableStructure;
import com.miremex.database.editor.SelectQueryProperties;
import com.miremex.objectmodel.commands.BasicCommandStack;
import com.miremex.objectmodel.commands.IBasicCommand;
import com.miremex.objectmodel.commands.ICommandStack;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseTable;
import com.miremex.views.database.editor.configuration.ALGridLayer;
import com.miremex.views.database.editor.configuration.ALImagePainter;
import com.miremex.views.database.editor.configuration.ALModernNatTableThemeConfiguration;
import com.miremex.views.database.editor.configuration.ColumnHeaderDataProvider;
import com.miremex.views.database.editor.configuration.DataContextMenuConfiguration;
import com.miremex.views.database.editor.configuration.TableModificationConfiguration;
import com.miremex.views.database.editor.data.BodyLayerStack;
import com.miremex.views.database.editor.data.EditorDataUpdater;
import com.miremex.views.database.editor.data.IBatchLoadedListener;
import com.miremex.views.database.editor.data.IBatchedList;
import com.miremex.views.database.editor.data.IDataUpdater;
import com.miremex.views.database.editor.data.RowRecord;
import com.miremex.views.database.editor.data.SQLBatchedList;
import com.miremex.views.database.editor.filter.ComboBoxFilterRowHeaderComposite;
import com.miremex.views.database.editor.filter.FilterModel;
import com.miremex.views.database.editor.filter.FilterData;
import com.miremex.views.database.editor.filter.FilterRowComboBoxCellEditor;
import com.miremex.views.database.editor.filter.IFilterModel;
import com.miremex.views.database.editor.sort.SortModel;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.command.VisualRefreshCommand;
import org.eclipse.nebula.widgets.nattable.config.ConfigRegistry;
import org.eclipse.nebula.widgets.nattable.filterrow.combobox.ComboBoxFilterRowConfiguration;
import org.eclipse.nebula.widgets.nattable.grid.data.DefaultCornerDataProvider;
import org.eclipse.nebula.widgets.nattable.grid.data.DefaultRowHeaderDataProvider;
import org.eclipse.nebula.widgets.nattable.grid.layer.ColumnHeaderLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.CornerLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.DefaultColumnHeaderDataLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.DefaultRowHeaderDataLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.GridLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.RowHeaderLayer;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.nebula.widgets.nattable.layer.cell.ColumnLabelAccumulator;
import org.eclipse.nebula.widgets.nattable.painter.cell.ICellPainter;
import org.eclipse.nebula.widgets.nattable.print.command.TurnViewportOffCommand;
import org.eclipse.nebula.widgets.nattable.print.command.TurnViewportOnCommand;
import org.eclipse.nebula.widgets.nattable.resize.command.InitializeAutoResizeColumnsCommand;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;
import org.eclipse.nebula.widgets.nattable.selection.SelectionModel;
import org.eclipse.nebula.widgets.nattable.selection.command.SelectCellCommand;
import org.eclipse.nebula.widgets.nattable.sort.SortHeaderLayer;
import org.eclipse.nebula.widgets.nattable.sort.config.DefaultSortConfiguration;
import org.eclipse.nebula.widgets.nattable.util.GCFactory;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.part.EditorPart;

public abstract class SQLTableEditor extends EditorPart implements ISQLTableEditor {
	/**
	 * Undo/redo history shared by the action classes, for commands such as row deletion and paste;
	 * created once and kept across reloads of the grid.
	 */
	private final ICommandStack<IBasicCommand> commandStack;
	/**
	 * Held in a field so the very same instance can be taken off the old list in setData; a method
	 * reference evaluated again would be a different object and would not match.
	 */
	private final IBatchLoadedListener refreshListener;
	private IDatabaseTableEditorInput<OMAbstractDatabaseTable<?>> tableEditorInput;
	private BodyLayerStack<RowRecord> bodyStack;
	private IDataUpdater dataUpdater;
	private Composite parentComposite;
	private LoadingLabel loadingLabel;
	private NatTable natTable;
	/**
	 * Replaced on every loadTable; the body layer reads it through a supplier, so the grid follows
	 * whichever list is current.
	 */
	private IBatchedList<RowRecord> batchedData;
	private SQLTableStructure structure;

	public SQLTableEditor() {
		commandStack = new BasicCommandStack<>();
		refreshListener = this::refresh;
	}

	/**
	 * The part never reports itself dirty and disallows save-as, so the save entry points have
	 * nothing to do.
	 */
	@Override
	public void doSave(IProgressMonitor monitor) {}

	@Override
	public void doSaveAs() {}

	/**
	 * The input must implement IDatabaseTableEditorInput, or the cast throws ClassCastException;
	 * the part is named after the table element, and onInit runs last so a subclass already sees
	 * the stored input.
	 */
	@Override
	public void init(IEditorSite site, IEditorInput input) {
		setSite(site);
		setInput(input);
		tableEditorInput = (IDatabaseTableEditorInput<OMAbstractDatabaseTable<?>>) input;
		setPartName(tableEditorInput.getElement().getName());
		onInit();
	}

	/**
	 * Hook for subclasses, called at the end of init; empty here.
	 */
	public void onInit() {
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public void setFocus() {}

	/**
	 * The form layout must be in place before loadTable, because buildGrid attaches the NatTable
	 * with FormData, which only a FormLayout honours; onCreatePartControl runs after the first
	 * load.
	 */
	@Override
	public void createPartControl(Composite parent) {
		parentComposite = parent;
		parentComposite.setLayout(new FormLayout());
		loadTable();
		onCreatePartControl();
	}

	public void onCreatePartControl() {
	}

	@Override
	public IDatabaseTableEditorInput<OMAbstractDatabaseTable<?>> getTableEditorInput() {
		return tableEditorInput;
	}

	@Override
	public NatTable getNatTable() {
		return natTable;
	}

	/**
	 * Disposes the current grid and runs the whole load again, so a changed table structure gets a
	 * fresh set of layers and a new loading label, unlike updateData, which keeps the grid.
	 */
	@Override
	public void update() {
		if (getNatTable() != null && !getNatTable().isDisposed()) {
			getNatTable().dispose();
		}
		loadTable();
	}

	/**
	 * Reloads rows through the updater that buildGrid installed; does nothing before a grid has
	 * been built, including when the table had no columns to show.
	 */
	@Override
	public void updateData() {
		if (dataUpdater != null) {
			dataUpdater.updateData();
		}
	}

	@Override
	public ICommandStack<IBasicCommand> getCommandStack() {
		return commandStack;
	}

	/**
	 * Repaints from the body data layer without reloading rows; relies on bodyStack, which only
	 * buildGrid creates.
	 */
	@Override
	public void refresh() {
		bodyStack.getBodyDataLayer().doCommand(new VisualRefreshCommand());
	}

	@Override
	public IBatchedList<RowRecord> getData() {
		return batchedData;
	}

	/**
	 * Moves the refresh listener from the previous list to the new one so only the current list
	 * triggers repaints; data must not be null.
	 */
	@Override
	public void setData(IBatchedList<RowRecord> data) {
		if (batchedData != null) {
			batchedData.removeBatchSelectedListener(refreshListener);
		}
		this.batchedData = data;
		batchedData.addBatchLoadedListener(refreshListener);
	}

	@Override
	public SQLTableStructure getStructure() {
		return structure;
	}

	@Override
	public void setStructure(SQLTableStructure structure) {
		this.structure = structure;
	}

	@Override
	public SelectionLayer getSelectionLayer() {
		return bodyStack.getSelectionLayer();
	}

	private void loadTable() {
		// Requests all rows of the table through a select-all query; a null result ends the load
		// with no controls created or changed.
		String tableName = tableEditorInput.getElement().getName();
		SQLBatchedList data = DatabaseTableEditorUtils.createRecords(tableEditorInput, SelectQueryProperties.allFrom(tableName));
		if (data == null) {
			return;
		}
		setData(data);
		setStructure(data.getStructure());
		this.loadingLabel = new LoadingLabel(this, parentComposite);
		// Example of the no-columns case: a table whose single column is the id column, while that
		// column is hidden, has nothing visible, so the placeholder is shown instead of a grid;
		// any other table removes the placeholder and builds the grid.
		int columnCount = getStructure().getColumnCount();
		if (columnCount == 0 || (columnCount == 1 && !DatabaseGUIUtils.isAlIdColumnShown() && getStructure().getAlIdColumnIndex().isPresent())) {
			createNoColumnsControl(this.parentComposite);
		} else {
			disposeNoColumnsControl();
			buildGrid();
		}
		// Lays out the whole child tree so the newly created grid or placeholder gets its size.
		parentComposite.layout(true, true);
	}

	abstract public void createNoColumnsControl(Composite composite);

	abstract public void disposeNoColumnsControl();

	/**
	 * Assembles the layer stack: body layers over the batched list, a column header wrapped first
	 * by a sort header and then by a combo-box filter row, a row header over the body rows, and a
	 * corner joining both headers, all combined in the grid layer.
	 */
	private void buildGrid() {
		final SQLTableStructure tableStructure = getStructure();
		final ColumnHeaderDataProvider columnHeaderDataProvider = new ColumnHeaderDataProvider(this);

		final SQLTableColumnValueAccessor columnValueAccessor;
		columnValueAccessor = new SQLTableColumnValueAccessor(this);
		// A supplier rather than the list itself, so the body follows a list later replaced by
		// setData.
		bodyStack = new BodyLayerStack<>(() -> batchedData, columnValueAccessor, tableStructure);
		bodyStack.getBodyDataLayer().setConfigLabelAccumulator(new ColumnLabelAccumulator());

		// Keeps the current selection when the underlying data changes instead of clearing it.
		final SelectionModel selectionModel = new SelectionModel(bodyStack.getSelectionLayer());
		selectionModel.setClearSelectionOnChange(false);
		bodyStack.getSelectionLayer().setSelectionModel(selectionModel);

		// One updater serves as both sort and filter listener, and is also stored as dataUpdater
		// so that updateData reaches it.
		final EditorDataUpdater editorDataUpdater = new EditorDataUpdater(this);
		dataUpdater = editorDataUpdater;

		final SortModel sortModel = new SortModel();
		sortModel.addSortListener(editorDataUpdater);

		final IFilterModel filterModel = new FilterModel<>(this);
		filterModel.addFilterChangedListener(editorDataUpdater);

		final DefaultColumnHeaderDataLayer columnHeaderDataLayer;
		columnHeaderDataLayer = new DefaultColumnHeaderDataLayer(columnHeaderDataProvider);

		final ColumnHeaderLayer columnHeaderLayer;
		columnHeaderLayer = new ColumnHeaderLayer(columnHeaderDataLayer, bodyStack, bodyStack.getSelectionLayer());

		final SortHeaderLayer<RowRecord> sortHeaderLayer;
		// false skips the layer's default sort configuration; DefaultSortConfiguration is added to
		// the NatTable further down, with the column icon painter.
		sortHeaderLayer = new SortHeaderLayer<>(columnHeaderLayer, sortModel, false);

		final ConfigRegistry configRegistry = new ConfigRegistry();

		ComboBoxFilterRowHeaderComposite<RowRecord, FilterData> filterRowHeaderComposite;
		filterRowHeaderComposite = new ComboBoxFilterRowHeaderComposite<>(
				filterModel, sortHeaderLayer, columnHeaderDataProvider, configRegistry, false);
		ALImagePainter filterPainter = new ALImagePainter(filterModel, parentComposite, sortHeaderLayer);
		// The anonymous subclass sets the inherited painter and editor fields in an instance
		// initializer, so the filter cells use the shared filter painter and the project's
		// combo-box editor over the same filter model.
		filterRowHeaderComposite.addConfiguration(new ComboBoxFilterRowConfiguration() {
			{
				filterIconPainter = filterPainter;
				cellEditor = new FilterRowComboBoxCellEditor<>(
						filterModel, 10, sortHeaderLayer, filterPainter);
			}
		});

		DefaultRowHeaderDataProvider rowHeaderDataProvider = new DefaultRowHeaderDataProvider(bodyStack.getBodyDataProvider());

		DefaultRowHeaderDataLayer rowHeaderDataLayer = new DefaultRowHeaderDataLayer(rowHeaderDataProvider);

		final RowHeaderLayer rowHeaderLayer;
		// false again skips the layer's default configuration.
		rowHeaderLayer = new RowHeaderLayer(rowHeaderDataLayer, bodyStack, bodyStack.getSelectionLayer(), false);

		DefaultCornerDataProvider cornerDataProvider = new DefaultCornerDataProvider(columnHeaderDataProvider, rowHeaderDataProvider);

		DataLayer cornerDataLayer = new DataLayer(cornerDataProvider);

		CornerLayer cornerLayer = new CornerLayer(cornerDataLayer, rowHeaderLayer, filterRowHeaderComposite);

		GridLayer multiColumnFilterGridLayer = new ALGridLayer(
				bodyStack,
				filterRowHeaderComposite,
				rowHeaderLayer,
				cornerLayer);

		// false turns off NatTable's automatic default configuration, so the registry must be set
		// and every configuration added before the explicit configure call; the theme is applied
		// only after it.
		natTable = new NatTable(
				parentComposite,
				multiColumnFilterGridLayer,
				false);

		natTable.setConfigRegistry(configRegistry);

		TableModificationConfiguration tableModificationConfiguration = createTableModificationConfiguration(tableStructure);

		natTable.addConfiguration(tableModificationConfiguration);
		ICellPainter cellPainter = DatabaseTableEditorUtils.createColumnIconPainter(tableStructure, parentComposite);
		natTable.addConfiguration(new DefaultSortConfiguration(cellPainter));
		natTable.addConfiguration(new DataContextMenuConfiguration(this));
		natTable.configure();
		natTable.setTheme(new ALModernNatTableThemeConfiguration(this, cellPainter));

		// Removes itself on the first paint, so the auto-resize below runs once, when the table
		// first has a graphics context to measure with. The viewport is turned off around the loop
		// so the positions cover all columns rather than only the visible ones; the loop visits
		// grid column positions 1 through the column count, and any error it throws is swallowed
		// so painting goes on.
		natTable.addPaintListener(new PaintListener() {
			private boolean initialized = false;

			@Override
			public void paintControl(PaintEvent e) {
				if (!initialized) {
					natTable.removePaintListener(this);
				}
				try {
					multiColumnFilterGridLayer.doCommand(new TurnViewportOffCommand());
					for (int i = 1; i <= tableStructure.getColumnCount(); i++) {
						InitializeAutoResizeColumnsCommand command = new InitializeAutoResizeColumnsCommand(
								natTable,
								i,
								natTable.getConfigRegistry(),
								new GCFactory(natTable));
						natTable.doCommand(command);
					}
					multiColumnFilterGridLayer.doCommand(new TurnViewportOnCommand());
				} catch (Throwable ignored) {
				}
			}
		});

		// Calls layout on the loading label at each repaint of the table.
		natTable.addPaintListener(e -> loadingLabel.layout());
		// Starts with the first body cell selected, so selection-based actions such as paste have
		// an origin.
		natTable.doCommand(new SelectCellCommand(bodyStack.getSelectionLayer(), 0, 0, false, false));

		// Stretches the table to all four edges of the form-laid-out parent.
		FormData natTableFormData = new FormData();
		natTableFormData.top = new FormAttachment(0);
		natTableFormData.left = new FormAttachment(0);
		natTableFormData.bottom = new FormAttachment(100);
		natTableFormData.right = new FormAttachment(100);
		natTable.setLayoutData(natTableFormData);
	}

	/**
	 * Public so subclasses can supply their own modification configuration; the default builds one
	 * from the structure and the table element.
	 */
	public TableModificationConfiguration createTableModificationConfiguration(final SQLTableStructure tableStructure) {
		return new TableModificationConfiguration(tableStructure, tableEditorInput.getElement());
	}
}
