package com.miremex.ui;

import com.miremex.codegen.actionchart.ActionChartGenerator;
import com.miremex.objectmodel.elements.MethodArgument;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMMethodArgument;
import com.miremex.objectmodel.elements.graphical.Function;
import com.miremex.objectmodel.elements.graphical.action.ActionChart;
import com.miremex.objectmodel.elements.graphical.action.OMActionChart;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes a function that does what an action chart does: same name, place, signature and units, and
 * the chart's generated code as its body.
 */
public class ActionChartConverter {

	/**
	 * @return the new function, not yet added to the agent type
	 */
	public Function convert(OMActiveObjectClass parent, OMActionChart actionChart) {
		Function function = new Function();
		function.setName(actionChart.getName());
		function.setX(actionChart.getX());
		function.setY(actionChart.getY());
		function.setAccess(actionChart.getAccess());
		List<OMMethodArgument> arguments = new ArrayList<>();
		for (OMMethodArgument argument : actionChart.getArguments()) {
			arguments.add(new MethodArgument(argument.getName(), argument.getType()));
		}
		function.setArguments(arguments);
		function.setReturnModificator(actionChart.getReturnModificator());
		function.setReturnType(actionChart.getReturnType());
		function.setStaticFunction(actionChart.isStaticFunction());
		function.setUnit(actionChart.getUnit());
		function.setUseUnits(actionChart.isUseUnits());
		function.setBody(new ActionChartGenerator().generate((ActionChart) actionChart, false));
		return function;
	}
}
