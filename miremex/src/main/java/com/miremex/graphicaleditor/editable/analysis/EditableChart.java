package com.miremex.graphicaleditor.editable.analysis;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.graphicaleditor.editable.presentation.AbstractGroupableEditable;
import com.miremex.objectmodel.elements.graphical.analysis.charts.OMAbstractChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.OMChartArea;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.PlaceEnum;

import java.util.Set;

/**
 * Editable of a chart: a box from its position, holding the plot area and the legend. The plot
 * area is edited through its margins, 0 top, 1 right, 2 bottom, 3 left: the distances from the
 * chart's sides, not counting the legend on its side when the legend is shown. The model keeps the
 * area as an offset and a size, which the margins are read from and written to.
 */
public class EditableChart extends AbstractGroupableEditable<OMAbstractChart> implements IResizable {

	private static final Set<String> affectedProperties = Utilities.createHashSet("x", "y", "Width", "Height");

	public EditableChart(OMAbstractChart chart) {
		super(chart);
	}

	private static final PlaceEnum[] SIDES = { PlaceEnum.NORTH, PlaceEnum.EAST, PlaceEnum.SOUTH, PlaceEnum.WEST };

	/** The legend size when the legend is shown on the given margin's side, else 0. */
	private double legendOn(int side) {
		return model.isShowLegend() && getLegendPlace() == SIDES[side] ? getLegendSize() : 0;
	}

	public double getAreaMargin(int side) {
		OMChartArea area = model.getChartArea();
		switch (side) {
		case 0:
			return area.getYOffset() - legendOn(0);
		case 1:
			return getWidth() - area.getXOffset() - area.getWidth() - legendOn(1);
		case 2:
			return getHeight() - area.getYOffset() - area.getHeight() - legendOn(2);
		case 3:
			return area.getXOffset() - legendOn(3);
		default:
			throw new IndexOutOfBoundsException("margin " + side);
		}
	}

	/** Sets one margin and keeps the other three. */
	public void setAreaMargin(int side, double margin) {
		double[] margins = { getAreaMargin(0), getAreaMargin(1), getAreaMargin(2), getAreaMargin(3) };
		if (side < 0 || side > 3) {
			throw new IndexOutOfBoundsException("margin " + side);
		}
		margins[side] = margin;
		double top = margins[0] + legendOn(0);
		double right = margins[1] + legendOn(1);
		double bottom = margins[2] + legendOn(2);
		double left = margins[3] + legendOn(3);
		OMChartArea area = model.getChartArea();
		area.setXOffset(left);
		area.setYOffset(top);
		area.setWidth(getWidth() - left - right);
		area.setHeight(getHeight() - top - bottom);
	}

	public PlaceEnum getLegendPlace() {
		return model.getLegend().getPlace();
	}

	public void setLegendPlace(PlaceEnum place) {
		model.getLegend().setPlace(place);
	}

	public double getLegendSize() {
		return model.getLegend().getSize();
	}

	public void setLegendSize(double size) {
		model.getLegend().setSize(size);
	}

	@Override
	public double getWidth() {
		return model.getWidth();
	}

	@Override
	public void setWidth(double width) {
		model.setWidth(width);
	}

	@Override
	public double getHeight() {
		return model.getHeight();
	}

	@Override
	public void setHeight(double height) {
		model.setHeight(height);
	}

	@Override
	public Set<String> getAffectedProperties() {
		return affectedProperties;
	}
}
