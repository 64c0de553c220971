/*
 * A one-column, two-row composite layer stacking the column header over a filter row whose values
 * come from the filter model. It can hide the filter row by shrinking the height and row count it
 * reports, handles commands that toggle or clear filters, and keeps each column's selected-value
 * collection in step with combo update events. Each handled command ends with a structural refresh
 * event so dependent layers recompute.
 */
package com.miremex.views.database.editor.filter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.nebula.widgets.nattable.command.ILayerCommand;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.data.IDataProvider;
import org.eclipse.nebula.widgets.nattable.filterrow.combobox.ComboBoxFilterRowConfiguration;
import org.eclipse.nebula.widgets.nattable.filterrow.combobox.FilterRowComboUpdateEvent;
import org.eclipse.nebula.widgets.nattable.filterrow.combobox.IFilterRowComboUpdateListener;
import org.eclipse.nebula.widgets.nattable.filterrow.command.ClearAllFiltersCommand;
import org.eclipse.nebula.widgets.nattable.filterrow.command.ClearFilterCommand;
import org.eclipse.nebula.widgets.nattable.filterrow.command.ToggleFilterRowCommand;
import org.eclipse.nebula.widgets.nattable.layer.CompositeLayer;
import org.eclipse.nebula.widgets.nattable.layer.ILayer;
import org.eclipse.nebula.widgets.nattable.layer.event.RowStructuralRefreshEvent;

public class ComboBoxFilterRowHeaderComposite<E, F> extends CompositeLayer implements IFilterRowComboUpdateListener {

	protected final FilterRowDataLayer<E, F> filterRowDataLayer;
	protected boolean filterRowVisible = true;
	protected final IFilterModel<E, F> filterModel;

	/**
	 * Clears any stored filter selection before the filter row is attached; triggerHover adds the
	 * NatTable combo box filter row configuration for the model.
	 */
	public ComboBoxFilterRowHeaderComposite(IFilterModel<E, F> filterModel, ILayer columnHeaderLayer, IDataProvider dataProvider, IConfigRegistry configRegistry, boolean triggerHover) {
		super(1, 2);
		this.setChildLayer("columnHeader", columnHeaderLayer, 0, 0);
		this.filterModel = filterModel;
		filterRowDataLayer = new FilterRowDataLayer<E, F>(this.filterModel, columnHeaderLayer, dataProvider, configRegistry);

		setAllValuesSelected();
		this.setChildLayer("FILTER_ROW", filterRowDataLayer, 0, 1);

		if (triggerHover) {
			addConfiguration(new ComboBoxFilterRowConfiguration(this.filterModel));
		}
	}

	public IFilterStrategy<F> getFilterStrategy() {
		return this.filterModel;
	}

	public boolean isFilterRowVisible() {
		return filterRowVisible;
	}

	/**
	 * Only the flag changes here; getHeight and getRowCount read it, and the refresh event makes
	 * listeners ask again.
	 */
	public void setFilterRowVisible(boolean filterRowVisible) {
		this.filterRowVisible = filterRowVisible;
		fireLayerEvent(new RowStructuralRefreshEvent(filterRowDataLayer));
	}


	public void setAllValuesSelected() {
		filterRowDataLayer.getFilterRowDataProvider().getFilterIndexToObjectMap().clear();
	}

	/**
	 * When hidden, the height is the offset of row 1, which is the height of the column header
	 * alone.
	 */
	@Override
	public int getHeight() {
		if (filterRowVisible) {
			return super.getHeight();
		} else {
			return getHeightOffset(1);
		}
	}

	@Override
	public int getRowCount() {
		// When hidden, one row fewer is reported, so 2 becomes 1.
		if (filterRowVisible) {
			return super.getRowCount();
		} else {
			return super.getRowCount()-1;
		}
	}

	@Override
	public boolean doCommand(ILayerCommand command) {
		// Toggle returns at once because setFilterRowVisible fires its own refresh. ClearFilter
		// needs convertToTargetLayer to turn the position into this layer's coordinates, then
		// stores the column's full value list as its filter value. Commands not handled here fall
		// through to the child layers.
		boolean commandHandled = false;
		if (command instanceof ToggleFilterRowCommand) {
			setFilterRowVisible(!filterRowVisible);
			return true;
		} else if (command instanceof ClearFilterCommand && command.convertToTargetLayer(this)) {
			int columnIndex = ((ClearFilterCommand) command).getColumnPosition();
			filterRowDataLayer.setDataValueByPosition(columnIndex, 0, filterModel.getValues(columnIndex, 0));
			commandHandled = true;
		} else if (command instanceof ClearAllFiltersCommand) {
			setAllValuesSelected();
			commandHandled = true;
		} else if (command instanceof ClearFilterSourceCommand) {
			this.filterModel.clearCachedColumnFilterValues();
			commandHandled = true;
		}
		if (commandHandled) {
			fireLayerEvent(new RowStructuralRefreshEvent(this));
			return true;
		}
		return super.doCommand(command);
	}

	@Override
	public void handleEvent(FilterRowComboUpdateEvent event) {
		Object object = filterRowDataLayer.getFilterRowDataProvider().getFilterIndexToObjectMap().get(event.getColumnIndex());
		if (object != null && object instanceof Collection<?>) {
			Collection<Object> collection = (Collection<Object>) object;
			if (event.getAddedItems() != null && !event.getAddedItems().isEmpty()) {

				final List<Object> added = new ArrayList<>(event.getAddedItems());
				added.removeAll(collection);
				collection.addAll(added);
			}
			if (event.getRemovedItems() != null && !event.getRemovedItems().isEmpty()) {
				final Collection<Object> removeItems = (Collection<Object>) event.getRemovedItems();
				collection.removeAll(removeItems);
			}
		}
	}

}
