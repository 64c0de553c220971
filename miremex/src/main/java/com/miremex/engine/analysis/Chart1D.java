/*
 * Base class for charts whose items are single DataItem values, each paired with a title and a
 * color. The items, titles and itemColors lists are kept parallel by index. The constructor checks
 * that their sizes match, and adding or removing an item changes all three at the same position.
 * Legend titles are built as "title: value" text. The SVG export sends the item list and the
 * values only when the matching dirty flags are set.
 */
package com.miremex.engine.analysis;

import com.miremex.engine.Presentable;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.presentation.SVGUtils;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents chart with one dimension data items and one value dimension.
 *
 */
abstract public class Chart1D extends Chart<DataItem> {
	private static final long serialVersionUID = 2973285383681255687L;

	/**
	 * Holds one color per item, at the same index as items and titles.
	 */
	protected List<Color> itemColors;

	public Chart1D(Presentable owner, boolean visible, double x1, double y1, double x2, double y2, Color background, Color frame,
			double paddingLeft, double paddingTop, double paddingRight, double paddingBottom, Color titleColor, Color axesColor, Color textColor,
			double displayInterval, Direction legendDirection, List<DataItem> items, List<String> titles, List<Color> colors) {
		super(owner, visible, x1, y1, x2, y2, background, frame, paddingLeft, paddingTop, paddingRight, paddingBottom, titleColor, axesColor,
			textColor, displayInterval, legendDirection, titles);
		// When items is null the given colors are ignored and new lists are used. titles must then
		// have size zero, or initItemTitles throws LIST_SIZE_MISMATCH.
		if (items == null) {
			this.items = new ArrayList<DataItem>();
			this.itemColors = new ArrayList<Color>();
		} else {
			this.items = items;
			this.itemColors = colors;
		}
		initItemTitles();
	}

	public void addDataItem(DataItem item, String title, Color color) {
		items.add(item);
		titles.add(title);
		itemColors.add(color);
		String suffix = "";
		String value = Utilities.format(item.getValue() != 0 ? item.getValue(): 100.001);
		// && binds tighter than ||, so the condition reads as (Chart1DSum with a legend) or (100%
		// scale). In either case the title gets a provisional " (100.0%)" that a later refresh
		// replaces.
		if (this instanceof Chart1DSum && settings.legendPosition != NONE || settings.scaleType == SCALE_100_PERCENT) {
			suffix = " (100.0%)";
		}
		addItemTitle(title + ": " + value + suffix);
		markDirty(PresentationUtils.DIRTY_CONTENT);
	}

	public void addDataItem(DataItem item) {
		addDataItem(item, ErrorMessages.DEFAULT_ITEM_TITLE, UtilitiesColor.royalBlue);
	}

	/**
	 * @param item
	 * @return removed item index
	 */
	@Override
	protected int removeFromLists(ChartItem item) {
		int i = super.removeFromLists(item);
		// A negative index means the base class did not find the item. Otherwise the matching
		// color is removed so the lists stay aligned.
		if (i >= 0) {
			itemColors.remove(i);
		}
		return i;
	}

	/**
	 * Sets the color of item with given index.
	 *
	 * @param i index of item
	 * @param color new color to be set
	 */
	@Override
	public void setColor(int i, Color color) {
		itemColors.set(i, color);
		super.setColor(i, color);
	}

	/**
	 * Retrieves the color of item with given index.
	 *
	 * @param i index of item
	 * @return color of the item
	 */
	@Override
	public Color getColor(int i) {
		return itemColors.get(i);
	}

	/**
	 * Rejects null items before the size check, then adds one "title: value" legend entry per item
	 * in list order.
	 */
	private void initItemTitles() {
		for (DataItem item : items) {
			if (item == null) {
				throw ExceptionFactory.createError(owner, ErrorMessages.NULL_DATA_ITEM);
			}
		}
		if (itemColors.size() != items.size() || titles.size() != items.size()) {
			throw ExceptionFactory.createError(owner, ErrorMessages.LIST_SIZE_MISMATCH);
		}
		for (int i = 0; i < items.size(); i++) {
			super.addItemTitle(titles.get(i) + ": " + Utilities.format(items.get(i).getValue()));
		}
	}

	@Override
	protected void paintItem(Graphics2D g, int i) {
		g.setColor(itemColors.get(i));
		int dim = 7;
		// Draws the legend swatch as a 12x7 rectangle with its top at y 7.
		g.fillRect(5, 14 - dim, 12, dim);
	}

	// dashboards/SVG related stuff below

	@Override
	protected List<List<Object>> getDataTable() {
		List<List<Object>> table = new ArrayList<List<Object>>();
		for (int i = 0; i < items.size(); i++) {
			List<Object> row = new ArrayList<Object>();
			row.add(titles.get(i));
			row.add(items.get(i).getValue());
			table.add(row);
		}
		return table;
	}

	@Override
	protected void collectSvgAttributes(List<String> att, List<String> vals, boolean forHtml) {
		super.collectSvgAttributes(att, vals, forHtml);
		// On a content change, the full item list is resent between the "clear-items" and
		// "items-completed" markers. Each "item" value is the SVG color and the title, separated
		// by a newline.
		if (hasFlags(PresentationUtils.DIRTY_CONTENT)) {
			PresentationUtils.addMarker(att, vals, "clear-items");
			for (int i = 0; i < titles.size(); i++) {
				String color = SVGUtils.svgColor(itemColors.get(i));
				PresentationUtils.addAttribute(att, vals, "item", color + "\n" + titles.get(i));
			}
			PresentationUtils.addMarker(att, vals, "items-completed");
		}
		if (hasFlags(PresentationUtils.DIRTY_CONTENT) || hasFlags(PresentationUtils.DIRTY_DATA)) {
			String str = "";
			for (int i = 0; i < items.size(); i++) {
				double v = items.get(i).getValue();
				// Each formatted value is followed by a space, so the string ends with a trailing
				// space.
				str += SVGUtils.svgNumberFormat(v) + " ";
			}
			PresentationUtils.addAttribute(att, vals, "data", str);
		}
	}

	void addBarSvgAttributes(List<String> att, List<String> vals) {
		PresentationUtils.addAttribute(att, vals, "bar-dir", settings.barDirection);
		PresentationUtils.addAttribute(att, vals, "bar-width", settings.barWidth);

		// For NORTH and SOUTH bars the scale and grid attribute names get the suffix "y". All
		// other directions use "x".
		boolean horizontal = (settings.barDirection == NORTH || settings.barDirection == SOUTH);
		String axis = horizontal ? "y" : "x";
		PresentationUtils.addAttribute(att, vals, "scale-type-" + axis, settings.scaleType);
		if (settings.scaleType == SCALE_FIXED) {
			PresentationUtils.addAttribute(att, vals, "scale-min-" + axis, settings.scaleMinimum);
			PresentationUtils.addAttribute(att, vals, "scale-max-" + axis, settings.scaleMaximum);
		}

		PresentationUtils.addAttribute(att, vals, "grid-pos-" + axis, settings.gridPosition);
		PresentationUtils.addAttribute(att, vals, "grid-line-color", settings.gridLineColor);
		PresentationUtils.addAttribute(att, vals, "grid-text-color", settings.gridTextColor);
		PresentationUtils.addMarker(att, vals, "grid-completed");
	}

}
