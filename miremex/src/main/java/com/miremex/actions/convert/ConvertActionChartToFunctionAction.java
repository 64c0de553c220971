/*
 * Converts the action chart given at construction into a Function. The Function is placed in the
 * chart's parent through an undoable create command, then selected in the viewer.
 */
package com.miremex.actions.convert;

import com.miremex.actions.AbstractViewerAction;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.commands.CreateCommand;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.Function;
import com.miremex.objectmodel.elements.graphical.action.OMActionChart;
import com.miremex.ui.ActionChartConverter;
import com.miremex.ui.ConvertStrings;

public class ConvertActionChartToFunctionAction extends AbstractViewerAction{

	private OMActionChart actionChart;

	public ConvertActionChartToFunctionAction(FigureCanvasViewer viewer, OMActionChart actionChart){
		super(viewer);
		this.actionChart = actionChart;
		setText(ConvertStrings.CONVERT_TO_FUNCTION);
	}

	@Override
	public void run() {
		// The cast throws ClassCastException if the chart's parent is not an OMActiveObjectClass.
		OMActiveObjectClass parent = (OMActiveObjectClass)actionChart.getParent();
		ActionChartConverter actionChartConverter = new ActionChartConverter();
		Function newFunction = actionChartConverter.convert(parent, actionChart);
		// The converter's name is replaced by one that is free in the parent, so the new function
		// never clashes with an existing element.
		newFunction.setName(parent.getFreeElementName(newFunction.getName()));
		// Shifts the function 20 units right and 20 units down from the position the converter
		// gave it.
		newFunction.setX(newFunction.getX() + 20);
		newFunction.setY(newFunction.getY() + 20);
		CreateCommand createCommand = new CreateCommand(parent, newFunction, null);
		createCommand.executeInStack();
		getViewer().setSelectionToElement(newFunction, true);
	}


}
