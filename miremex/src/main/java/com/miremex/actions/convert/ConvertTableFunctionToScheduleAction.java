/*
 * Replaces each given table function with a schedule. createSchedule builds a schedule in the
 * viewer's container and copies the function's name, position, visibility and label position. It
 * turns every (argument, value) point into a single-instant interval, scaled by the model time
 * unit. run puts one create and one delete per function into a single compound command, so one
 * undo restores all functions, and then selects the new schedules.
 */
package com.miremex.actions.convert;

import com.miremex.actions.AbstractViewerAction;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.OMTableFunctionValue;
import com.miremex.objectmodel.elements.graphical.schedule.Interval;
import com.miremex.objectmodel.elements.graphical.schedule.OMSchedule;
import com.miremex.objectmodel.elements.graphical.schedule.RepresentationModeEnum;
import com.miremex.objectmodel.elements.graphical.schedule.RepresentationTypeEnum;
import com.miremex.objectmodel.elements.graphical.schedule.ValueTypeEnum;
import com.miremex.objectmodel.elements.graphical.tablefunction.OMTableFunction;
import com.miremex.ui.ActionIds;
import com.miremex.ui.ElementCreator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ConvertTableFunctionToScheduleAction extends AbstractViewerAction {
	/**
	 * Supplied by the caller and converted in iteration order each time run is called.
	 */
	Collection<OMTableFunction> functions;
	
	public ConvertTableFunctionToScheduleAction(FigureCanvasViewer viewer, Collection<OMTableFunction> functions, String undoText) {
		super(viewer);
		this.functions = functions;
		this.setId(ActionIds.CONVERT_TO_SCHEDULE);
		setText(undoText);
	}

	@Override
	public void run() 
	{
		final OMAbstractContainerElement container = getViewer().getContainerElement();		
		// Within the compound, each schedule's create command comes before the matching function's
		// delete.
		CompoundCommand compound = new CompoundCommand("Conversion TableFunction");
		final List<OMAbstractModelElement> createdElements = new ArrayList<OMAbstractModelElement>();
		
		// create a schedule for each table function and delete the function
		for (OMTableFunction f : functions) {
			OMSchedule schedule = createSchedule(container, f);
			createdElements.add(schedule);
			compound.addCommand(PropertyChangeCommandFactory.createCreateCommand(container, schedule));
			compound.addCommand(PropertyChangeCommandFactory.createDeleteCommand(f));
		}
		
		// Executed directly on the workspace command stack as a single undoable step.
		MireMexWorkspace.getCommandStack().execute(compound);
		getViewer().setSelectionToElements(createdElements, true);
	}

	private OMSchedule createSchedule(OMAbstractContainerElement container, OMTableFunction f) {
		List<OMTableFunctionValue> values = f.getValues();		
		OMSchedule schedule = ElementCreator.create(OMSchedule.class, container);
		
		final OMModel model = f.getModel();
		// The new name comes from the function's name and is made free within the model.
		schedule.setName(model.getFreeElementName(f.getName()));
		
		schedule.setExcludeFromBuild(f.isExcludeFromBuild());
		schedule.setShowAtRuntime(f.isShowAtRuntime());		
		schedule.setX(f.getX());
		schedule.setY(f.getY());
		schedule.setShowLabel(f.isShowLabel());
		schedule.getLabel().setX(f.getLabel().getX());
		schedule.getLabel().setY(f.getLabel().getY());
		
		schedule.setValueType(ValueTypeEnum.double_);
		
		// default value 
		schedule.setDefaultValue(new Double(0.0));
		
		schedule.setRepresentationMode(RepresentationModeEnum.exactTimes);
		schedule.setRepresentationType(RepresentationTypeEnum.timeUnits);
		
		// Scale factor taken from the model time unit; every argument, and the repeat time, is
		// multiplied by it.
		long constant = model.getModelTimeUnit().getLongValue();		
		// The repeat time extrapolates one step past the last point: last + (last − previous). For
		// example, arguments 1, 2, 4 give 2×4−2 = 6, or 6000 with a factor of 1000. With fewer
		// than two points, no repeat time is set.
		if (values.size() > 1) {
			double repeatTime = 2 * values.get(values.size() - 1).getArgument() 
			                      - values.get(values.size() - 2).getArgument();
			repeatTime *= constant;
			// The cast to long truncates any fractional part toward zero.
			schedule.setRepeatTime((long)repeatTime);
		}
		
		// A function with no points leaves the schedule's intervals unset.
		if (values.size() > 0) {
			List<Interval> intervals = new ArrayList<Interval>();
			
			for (OMTableFunctionValue value : values) {
				// Start and end are equal, so each interval is an instant. For example, argument
				// 2.5 with a factor of 1000 gives 2500, and the interval carries that point's
				// value.
				long freq = (long)(value.getArgument() * constant);
				Interval interval = new Interval(freq, freq, value.getValue());
				
				intervals.add(interval);
			}
			
			schedule.setIntervals(intervals);
		}
		
		schedule.setTimeUnitsInterval(model.getModelTimeUnit().getScheduleConstant());
		
		return schedule;		
	}	
}
