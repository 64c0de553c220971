/*
 * Static helpers for the database table editor. They load rows into a batched list behind a busy
 * cursor, build the column-header painter that puts a status icon beside each name, and measure
 * preferred column widths. They also set selected cells to null through the command stack and turn
 * a constraint-violation exception into an information dialog. createRecords runs the nested
 * RecordLoader through the workbench progress service, then adds a blank new row when the
 * structure is editable. The icon images live as long as the composite passed in, and one GC is
 * shared across all width measurements and disposed afterwards.
 */
package com.miremex.views.database.editor;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.database.ALDB;
import com.miremex.database.DatabaseGUIUtils;
import com.miremex.database.DatabaseManager;
import com.miremex.views.database.editor.data.SQLTableStructure;
import com.miremex.database.editor.SelectQueryProperties;
import com.miremex.database.util.DatabaseUtils;
import com.miremex.ui.ActionsMessages;
import com.miremex.ui.DialogMessages;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.views.database.editor.action.NatTableSelectionInfoHolder;
import com.miremex.views.database.editor.command.CommandDecorator;
import com.miremex.views.database.editor.command.SetValueToAllSelectedCellsCommand;
import com.miremex.views.database.editor.data.RowRecord;
import com.miremex.views.database.editor.data.SQLBatchedList;

import java.lang.reflect.InvocationTargetException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.layer.ILayer;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.layer.cell.TranslatedLayerCell;
import org.eclipse.nebula.widgets.nattable.painter.cell.ICellPainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.ImagePainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.TextPainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.decorator.CellPainterDecorator;
import org.eclipse.nebula.widgets.nattable.ui.util.CellEdgeEnum;
import org.eclipse.nebula.widgets.nattable.util.GCFactory;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

public class DatabaseTableEditorUtils {
	private DatabaseTableEditorUtils() {
	}

	/**
	 * Captures the text between the first pair of double quotes in a message; the match is
	 * non-greedy, so a message with two quoted names yields only the first.
	 */
	private static final Pattern QUOTED_TEXT_PATTERN = Pattern.compile("\"(.*?)\"");

	/**
	 * Builds the batched row list inside the progress service. rows stays null until run finishes,
	 * and createRecords relies on that to detect a failed load.
	 */
	private static final class RecordLoader implements IRunnableWithProgress {
		private SQLBatchedList<RowRecord> rows;
		private final IDatabaseTableEditorInput<?> input;
		private final int columnCount;
		private final SelectQueryProperties properties;

		RecordLoader(IDatabaseTableEditorInput<?> input, SelectQueryProperties properties){
			this.input = input;
			// The column count is fixed from the model element when the loader is built, so
			// readRow always allocates this many slots, whatever the result set holds.
			this.columnCount = input.getElement().getColumns().size();
			this.properties = properties;
		}
		/**
		 * Copies the current result-set row into a RowRecord with one slot per model column. JDBC
		 * columns are 1-based, hence i + 1, and a column that throws while being read leaves its
		 * slot null.
		 */
		private RowRecord readRow(ResultSet rs) {
			Object[] objects = new Object[columnCount];
			for (int i = 0; i < columnCount; i++) {
				try {
					objects[i] = rs.getObject(i + 1);
				}
				catch (Exception e) {
				}
			}
			RowRecord row = new RowRecord(objects);
			return row;
		}

		@Override
		public void run(IProgressMonitor monitor) {
			monitor.beginTask("Query data", IProgressMonitor.UNKNOWN);
			// The list receives readRow as its row converter and RowRecord.NOT_LOADED, so it
			// builds rows itself from whatever query it runs for input and properties.
			rows = new SQLBatchedList<>(input, properties, this::readRow, RowRecord.NOT_LOADED, false);
			monitor.done();
		}

		public SQLBatchedList<RowRecord> getRows() {
			return rows;
		}
	}

	/**
	 * Returns null when loading throws or is interrupted, because rows is never assigned; the
	 * failure is logged.
	 */
	public static SQLBatchedList<RowRecord> createRecords(IDatabaseTableEditorInput<?> input, SelectQueryProperties properties) {
		RecordLoader loader = new RecordLoader(input, properties);
		try {
			PlatformUI.getWorkbench().getProgressService().busyCursorWhile(loader);
		}
		catch (InvocationTargetException | InterruptedException e) {
			ErrorHandlingUtils.log(e);
		}
		// When the structure is editable, a blank row sized to the structure's column types is
		// added and flagged new. SQLTableColumnValueAccessor turns the first edit of such a row
		// into an InsertRowCommand instead of an update.
		SQLBatchedList<RowRecord> rows = loader.getRows();
		if (rows != null) {
			SQLTableStructure structure = rows.getStructure();
			if (structure.isEditable()) {
				Object[] objects = new Object[structure.getColumnTypes().size()];
				RowRecord newRow = new RowRecord(objects);
				newRow.setNew(true);
				rows.add(newRow);
			}
		}
		return rows;
	}

	/**
	 * Header painter: text on the right and, on the left edge, an icon chosen per column from the
	 * structure's flags. Cells of the row-header column and cells that are not TranslatedLayerCell
	 * get the empty image.
	 */
	static ICellPainter createColumnIconPainter(SQLTableStructure structure, Composite composite) {
		ImageManager imageManager = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());
		// The three images created here are disposed when composite is disposed. emptyImage is not
		// created here, so the listener leaves it alone.
		final Image uniqueImage = imageManager.findImage("/icons/eview16/UniqueColumn_view.png").createImage();
		final Image autoincrementImage = imageManager.findImage("/icons/eview16/AutoincrementColumn_view.png").createImage();
		final Image keyImage = imageManager.findImage("ForeignKeyColumn", ImageManager.ImageType.VIEW).createImage();
		final Image emptyImage = DatabaseTableEditorFieldType.getEmptyImage();
		composite.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				uniqueImage.dispose();
				autoincrementImage.dispose();
				keyImage.dispose();
			}
		});
		return new CellPainterDecorator(new TextPainter(false, false, 2, true) {
			@Override
			public void paintCell(ILayerCell cell, GC gc, Rectangle bounds, IConfigRegistry configRegistry) {
				// bounds is changed in place, so the text painter gets a rectangle 12 pixels
				// narrower than the cell.
				bounds.width -= 12;
				super.paintCell(cell, gc, bounds, configRegistry);
			}

		}, CellEdgeEnum.LEFT, 0, new ImagePainter(null) {

			@Override
			protected Image getImage(ILayerCell cell, IConfigRegistry configRegistry) {
				if (cell instanceof TranslatedLayerCell) {
					int column = ((TranslatedLayerCell)cell).getOriginColumnPosition();
					// Origin position 0 is the row-header column; data columns start at position
					// 1, so column - 1 is the structure's column index.
					if (column != 0) {//row header
						// a hidden AL id column shifts the positions of the columns after it
						if (!DatabaseGUIUtils.isAlIdColumnShown() && structure.getAlIdColumnIndex().isPresent() && cell.getColumnPosition() > structure.getAlIdColumnIndex().get())
							column++;		
						// Autoincrement wins over unique, and unique over foreign key; a column
						// with several flags shows only the first. Example: with the AL id column
						// at index 2 hidden, a cell at position 3 gets column 4, so structure
						// index 3 is checked, not 2.
						if (structure.isAutoIncrement(column - 1)) {
							return autoincrementImage;
						}
						if (structure.isUnique(column - 1)) {
							return uniqueImage;
						}
						if (structure.isForeignKey(column - 1)) {
							return keyImage;
						}
					}
				}
				return emptyImage;
			}
			@Override
			public void paintCell(ILayerCell cell, GC gc, Rectangle bounds, IConfigRegistry configRegistry) {
				// Moves the icon 2 pixels right; getPreferredWidth adds the same 2 pixels so the
				// icon is not clipped.
				bounds.x += 2;
				super.paintCell(cell, gc, bounds, configRegistry);
			}
			@Override
			public int getPreferredWidth(ILayerCell cell, GC gc, IConfigRegistry configRegistry) {
				return super.getPreferredWidth(cell, gc, configRegistry) + 2;
			}
		});
	}

	/**
	 * Returns one width per entry of columns, in the same order, all measured with a single GC
	 * that is disposed at the end.
	 */
	public static int[] getPreferredColumnWidths(IConfigRegistry configRegistry, GCFactory gcFactory, ILayer layer, int[] columns) {
		final int[] result = new int[columns.length];

		GC gc = gcFactory.createGC();
		for (int i = 0; i < columns.length; i++) {
			result[i] = calculatePreferredWidth(layer, columns[i], configRegistry, gc);
		}
		gc.dispose();
		return result;
	}
	static int calculatePreferredWidth(ILayer layer, int columnPosition, IConfigRegistry configRegistry,
			GC gc) {
		int contentWidth = 0;
		// Only the first 2000 rows are sampled, which caps the cost on large tables. The result is
		// the widest cell width found, or 0 when no sampled cell has a painter.
		final int length = Math.min(layer.getRowCount(), 2000);
		for (int row = 0; row < length; row++) {
			ILayerCell cell = layer.getCellByPosition(columnPosition, row);
			if (cell != null) {
				// A cell that spans several columns is measured only at its rightmost column, so
				// it counts once.
				boolean isRightMostColumnCellOfMultiColumnCell = cell.getOriginColumnPosition() + cell.getColumnSpan() - 1 == columnPosition;
				if (!isRightMostColumnCellOfMultiColumnCell) {
					continue;
				}
				ICellPainter cellPainter = layer.getCellPainter(cell.getColumnPosition(),
						cell.getRowPosition(), cell, configRegistry);
				if (cellPainter != null) {
					int cellWidth = cellPainter.getPreferredWidth(cell, gc, configRegistry);
					Rectangle bounds = cell.getBounds();
					bounds.width = cellWidth;
					Rectangle adjustedBounds = cell.getLayer().getLayerPainter().adjustCellBounds(columnPosition, row,
							bounds);
					// Adds back whatever the layer painter trims from the bounds. Example: if a
					// preferred width of 100 is adjusted to 98, the width becomes 102.
					cellWidth += (cellWidth - adjustedBounds.width);

					// For multi column cell deduct the width from one of two shared columns.
					if(cell.getColumnSpan() > 1) {
						// leftWidth is the pixel width of the spanned columns to the left of this
						// one; only the rest counts for this column. Example: a 150-wide cell that
						// starts 100 pixels to the left needs 50 here, and never less than 0.
						int leftWidth = layer.getStartXOfColumnPosition(columnPosition) - layer.getStartXOfColumnPosition(cell.getOriginColumnPosition());
						cellWidth = Math.max(0, cellWidth - leftWidth);
					}
					contentWidth = cellWidth > contentWidth ? cellWidth : contentWidth;
				}
			}
		}
		return contentWidth;
	}

	/**
	 * Runs one command on the editor's stack that sets every selected cell to null; the lambda
	 * returns null for any column index. The command has its own display name and is wrapped in a
	 * CommandDecorator together with editor::refresh.
	 */
	public static void executeSetNullValuesCommand(ISQLTableEditor editor, NatTableSelectionInfoHolder infoHolder) {
		editor.getCommandStack().execute(new CommandDecorator(new SetValueToAllSelectedCellsCommand(editor, infoHolder, colIndex -> null) {
			@Override
			public String getCommandName() {
				return ActionsMessages.setNullValuesCommandName;
			}
		}, editor::refresh));
	}

	/**
	 * If the message holds a quoted constraint name, the dialog names the column that constraint
	 * belongs to. A null column name gives an empty name in the formatted text. If the lookup
	 * throws SQLException, the exception is logged and the generic dialog with the raw message is
	 * shown instead.
	 */
	public static void handleConstraintViolationException(IDatabaseTableEditorInput<?> input, SQLIntegrityConstraintViolationException e) {
		Matcher matcher = QUOTED_TEXT_PATTERN.matcher(e.getLocalizedMessage());
		if (matcher.find()) {
			String conName = matcher.group(1);
			try {
				String columnName = ALDB.om(DatabaseManager.global()).findColumnNameByConstraintName(input.getElement(), conName);
				String colName = columnName == null ? "" : DatabaseUtils.getDBElementNameFromConnection(columnName);
				MessageDialog.openInformation(null, "ModelWorks", String.format(DialogMessages.constraintViolationColumnFormat, colName));
				return;
			}
			catch (SQLException exception) {
				ErrorHandlingUtils.log(exception);
			}
		}
		MessageDialog.openInformation(null, "ModelWorks", DialogMessages.constraintViolationPrefix + ": " + e.getLocalizedMessage());
	}
}
