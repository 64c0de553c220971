/*
 * Maps editor chart enum constants (interpolation, point style, direction, place, scale type and
 * label position) to the chart engine's constants through one shared static table. Callers pass
 * any enum value to getEngineObject and receive the matching engine constant.
 */
package com.miremex.graphicaleditor.helpers;

import com.miremex.engine.analysis.Chart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.InterpolationEnum;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.PointStyleEnum;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.DirectionEnum;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.LabelsPositionEnum;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.PlaceEnum;
import com.miremex.objectmodel.elements.graphical.analysis.charts.scale.ScaleTypeEnum;
import com.miremex.util.EnumMapper;

import java.util.Objects;

public class EngineChartEnums {

	/**
	 * Each row pairs an editor enum with its engine value. DirectionEnum and PlaceEnum share the
	 * compass constants, so UP and PlaceEnum.NORTH both yield Chart.NORTH, and RIGHT and
	 * PlaceEnum.EAST both yield Chart.EAST.
	 */
	private static final EnumMapper<?> engineConstantMap = new EnumMapper(
			new Object[][]{
					{InterpolationEnum.LINEAR, Chart.INTERPOLATION_LINEAR},
					{InterpolationEnum.STEP, Chart.INTERPOLATION_STEP},
					{PointStyleEnum.NONE, Chart.POINT_NONE},
					{PointStyleEnum.SQUARE, Chart.POINT_SQUARE},
					{PointStyleEnum.CIRCLE, Chart.POINT_CIRCLE},
					{PointStyleEnum.TRIANGLE, Chart.POINT_TRIANGLE},
					{DirectionEnum.UP, Chart.NORTH},
					{DirectionEnum.RIGHT, Chart.EAST},
					{DirectionEnum.DOWN, Chart.SOUTH},
					{DirectionEnum.LEFT, Chart.WEST},
					{PlaceEnum.SOUTH, Chart.SOUTH},
					{PlaceEnum.WEST, Chart.WEST},
					{PlaceEnum.EAST, Chart.EAST},
					{PlaceEnum.NORTH, Chart.NORTH},
					{ScaleTypeEnum.AUTO, Chart.SCALE_AUTO},
					{ScaleTypeEnum.FIXED, Chart.SCALE_FIXED},
					{ScaleTypeEnum.HUNDRED_PERCENTS, Chart.SCALE_100_PERCENT},
					{LabelsPositionEnum.NONE, Chart.GRID_NONE},
					{LabelsPositionEnum.DEFAULT, Chart.GRID_DEFAULT},
					{LabelsPositionEnum.OPPOSITE, Chart.GRID_OPPOSITE}
			});

	/**
	 * The result type is inferred from the caller's assignment, so a mismatched target type fails
	 * with ClassCastException at the call site.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getEngineObject(Enum<?> enumValue) {
		// An enum value with no row in the table produces a NullPointerException whose message is
		// that value's name.
		return (T) Objects.requireNonNull(engineConstantMap.get(enumValue), enumValue::name);
	}
}
