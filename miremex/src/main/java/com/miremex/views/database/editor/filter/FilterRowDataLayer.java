package com.miremex.views.database.editor.filter;

import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.data.IDataProvider;
import org.eclipse.nebula.widgets.nattable.grid.GridRegion;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.nebula.widgets.nattable.layer.ILayer;
import org.eclipse.nebula.widgets.nattable.layer.LabelStack;
import static org.eclipse.nebula.widgets.nattable.filterrow.FilterRowDataLayer.FILTER_ROW_COLUMN_LABEL_PREFIX;

/**
 * The one-row layer of the table editor's column filters: its cells are the filters of the
 * columns of the filter model, labelled as the filter row and by column for the filter row's
 * configuration.
 */
public class FilterRowDataLayer<E, F> extends DataLayer {

	public FilterRowDataLayer(IFilterModel<E, F> filterModel, ILayer columnHeaderLayer, IDataProvider columnHeaderDataProvider,
			IConfigRegistry configRegistry) {
		super(new FilterRowDataProvider<>(filterModel, columnHeaderLayer, columnHeaderDataProvider, configRegistry));
	}

	@SuppressWarnings("unchecked")
	public FilterRowDataProvider<E, F> getFilterRowDataProvider() {
		return (FilterRowDataProvider<E, F>) getDataProvider();
	}

	@Override
	public LabelStack getConfigLabelsByPosition(int columnPosition, int rowPosition) {
		LabelStack labels = super.getConfigLabelsByPosition(columnPosition, rowPosition);
		labels.addLabel(FILTER_ROW_COLUMN_LABEL_PREFIX + getColumnIndexByPosition(columnPosition));
		labels.addLabel(GridRegion.FILTER_ROW);
		return labels;
	}
}
