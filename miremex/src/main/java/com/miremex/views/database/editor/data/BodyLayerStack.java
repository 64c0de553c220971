/*
 * Builds the body layer stack of a table over rows taken from a supplier. Data flows from the row
 * data provider through a DataLayer, then an optional ColumnHideShowLayer, then a SelectionLayer,
 * and a ViewportLayer on top becomes this transform's underlying layer. The hide layer is added
 * only when the id column is set not to show and the table structure reports where that column is.
 */
package com.miremex.views.database.editor.data;

import com.miremex.database.DatabaseGUIUtils;
import com.miremex.views.database.editor.configuration.ALSelectionLayerConfiguration;

import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import org.eclipse.nebula.widgets.nattable.data.IColumnPropertyAccessor;
import org.eclipse.nebula.widgets.nattable.data.IDataProvider;
import org.eclipse.nebula.widgets.nattable.hideshow.ColumnHideShowLayer;
import org.eclipse.nebula.widgets.nattable.layer.AbstractLayerTransform;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.nebula.widgets.nattable.layer.IUniqueIndexLayer;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;
import org.eclipse.nebula.widgets.nattable.viewport.ViewportLayer;

public class BodyLayerStack<T> extends AbstractLayerTransform {
	private final IDataProvider bodyDataProvider;
	private final DataLayer bodyDataLayer;
	private final SelectionLayer selectionLayer;

	public BodyLayerStack(Supplier<List<T>> listSupplier, IColumnPropertyAccessor<T> columnPropertyAccessor, SQLTableStructure tableStructure) {
		bodyDataProvider = new ListRowDataProvider<>(listSupplier, columnPropertyAccessor);
		// The getter reads the field assigned just above, so these two steps must stay in this
		// order.
		bodyDataLayer = new DataLayer(getBodyDataProvider());
		// createSelectionLayer reads bodyDataLayer, so it must come after the data layer exists.
		selectionLayer = createSelectionLayer(tableStructure);
		selectionLayer.addConfiguration(new ALSelectionLayerConfiguration());

		ViewportLayer viewportLayer = new ViewportLayer(getSelectionLayer());
		setUnderlyingLayer(viewportLayer);
	}

	private SelectionLayer createSelectionLayer(SQLTableStructure tableStructure) {
		IUniqueIndexLayer layer = bodyDataLayer;
		
		if (!DatabaseGUIUtils.isAlIdColumnShown()) {
			Optional<Integer> index = tableStructure.getAlIdColumnIndex();
			if (index.isPresent()) {
				ColumnHideShowLayer columnHideShowLayer = new ColumnHideShowLayer(bodyDataLayer);
				// The hide layer sits directly on the DataLayer, so column positions there equal
				// column indexes, and the structure's index can be used as a position.
				columnHideShowLayer.hideColumnPositions(List.of(index.get()));
				layer = columnHideShowLayer;
			}
		}

		// The false flag leaves out NatTable's default selection configuration, so the
		// configuration added in the constructor is what applies.
		return new SelectionLayer(layer, false);
	}

	public SelectionLayer getSelectionLayer() {
		return selectionLayer;
	}

	public IDataProvider getBodyDataProvider() {
		return bodyDataProvider;
	}

	public DataLayer getBodyDataLayer() {
		return bodyDataLayer;
	}
}
