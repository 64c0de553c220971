/*
 * Adds a data set that plots a variable, placed beside it and selected once created. run picks a
 * free position, names the set after the variable and points its vertical axis at the variable. It
 * then executes a CreateCommand on the stack so the addition can be undone.
 */
package com.miremex.actions.edit;

import com.miremex.actions.AbstractViewerAction;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.commands.CreateCommand;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.graphical.analysis.data.DataSet;
import com.miremex.objectmodel.elements.graphical.analysis.data.OMAbstractDataElement;
import com.miremex.objectmodel.elements.graphical.analysis.data.OMDataSet;
import com.miremex.objectmodel.elements.graphical.variables.OMDynamicVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMVariable;
import com.miremex.ui.UiStrings;
import com.miremex.ui.ElementCreator;

import java.util.List;

public class CreateDataSetAction extends AbstractViewerAction {

	private static final String CREATE_DATA_SET_IMAGE = "icons/etool16/CreateDataSet_co.gif";
	private OMVariable variable;

	public CreateDataSetAction(FigureCanvasViewer viewer, OMVariable variable) {
		super(viewer);
		this.variable = variable;
		setId("com.miremex.actions.edit.createdataset");
		setText(UiStrings.createDataSet);
		setImageDescriptor(imageManager.findImage(CREATE_DATA_SET_IMAGE));
	}

	@Override
	public void run() {
		OMAbstractContainerElement me = getViewer().getContainerElement();
		// The candidate is the variable's x plus 20 and y minus 20; a variable at (100, 200) gives
		// (120, 180).
		double x = variable.getX() + 20;
		double y = variable.getY() - 20;
		List<OMAbstractDataElement> elements = (List) me.getAnalysisDataElements();
		
		// A single pass over the container's data elements: each OMDataSet found at the current
		// candidate moves it by another (+20, -20), so an existing set at (120, 180) gives (140,
		// 160). Positions match only on exact equality.
		for (OMAbstractDataElement d : elements) {
			if (d instanceof OMDataSet && d.getX() == x && d.getY() == y) {
				x += 20;
				y -= 20;
			}
		}
		
		DataSet d = (DataSet) ElementCreator.createElement(DataSet.class, me);
		d.setX(x);
		d.setY(y);
		
		// Array-valued dynamic variables plot their first element. For a variable named stock the
		// proposed name is stockDS_0 and the axis expression stock.getData()[0]; otherwise they
		// are stockDS and stock. getFreeElementName receives the proposed name.
		boolean isArrayColumn = (variable instanceof OMDynamicVariable && ((OMDynamicVariable)variable).isArray());
		d.setName(me.getFreeElementName(variable.getName() + "DS" + (isArrayColumn ? "_0" : "")));
		d.setVerticalAxisExpression(variable.getName() + (isArrayColumn ? ".getData()[0]" : ""));
		d.setAutoUpdate(true);
		
		// The data set is fully positioned and named before the command, so the command adds it in
		// its final state.
		CreateCommand c = new CreateCommand(me, d, null);
		c.executeInStack();
		getViewer().setSelectionToElement(d, true);
	}

}
