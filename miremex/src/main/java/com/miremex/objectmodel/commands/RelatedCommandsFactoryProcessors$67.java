/*
 * Reacts to a change of a schedule's representation type by queuing follow-up property changes.
 * For the calendar and time-unit types it forces the repeat time to at least one unit. Every type
 * except week gets a new snap value. A preview start date command is then added, and the interval
 * set is replaced with an empty list whatever the type.
 */
package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.graphical.schedule.OMSchedule;
import com.miremex.objectmodel.elements.graphical.schedule.RepresentationTypeEnum;
import com.miremex.objectmodel.elements.graphical.schedule.ScheduleUtils;

import java.util.ArrayList;
import java.util.Collection;

class RelatedCommandsFactoryProcessors$67
    extends TypedRelationsProcessor
{

    final RelatedCommandsFactoryProcessors processors;

    RelatedCommandsFactoryProcessors$67(RelatedCommandsFactoryProcessors outer, String propertyName)
    {
        super(propertyName);
        processors = outer;
    }


    public void addCommands(OMSchedule modelElement, RepresentationTypeEnum objectValue, Collection<ICommand> commands)
    {
        RepresentationTypeEnum reprType = objectValue;
        switch (reprType)
        {
        case calendar: 
        case timeUnits: 
            long valueInUnits = ScheduleUtils.getValueInUnits(modelElement.getRepeatTime(), reprType, modelElement.getRepeatTimeInterval(), modelElement.getTimeUnitsInterval());
            // A repeat time that converts to zero or fewer units in the new representation is
            // replaced by 1.
            if (valueInUnits <= 0L)
                CommandUtils.createCommandWithCheck(commands, modelElement, "Repeat time", Long.valueOf(1L));
            break;
        }
        long snapTo = modelElement.getSnapToValue();
        // Week keeps the schedule's current snap value, calendar snaps to the current wall-clock
        // time in milliseconds, and every other type snaps to 0.
        switch (reprType)
        {
        case week: 
            break;

        case calendar: 
            snapTo = System.currentTimeMillis();
            break;

        default:
            snapTo = 0L;
            break;
        }
        // the week representation keeps its snap value
        if (reprType != RepresentationTypeEnum.week)
            CommandUtils.createCommandWithCheck(commands, modelElement, "Snap to", Long.valueOf(snapTo));
        // Receives the snap value chosen above: for week it is the existing value, and otherwise
        // it is the new value that the preceding command sets.
        RelatedCommandsFactoryProcessors.addSchedulePreviewStartDateCommand(commands, modelElement, reprType, modelElement.isSnapTo(), snapTo, modelElement.getSnapToTimeUnits());
        // The intervals are cleared on every representation change, including a change to week.
        CommandUtils.createCommandWithCheck(commands, modelElement, "Intervals set", new ArrayList());
    }

    @Override
    public void process(Object obj, Object obj1, Collection collection)
    {
        addCommands((OMSchedule)obj, (RepresentationTypeEnum)obj1, collection);
    }
}
