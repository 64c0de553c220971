/*
 * Reacts to a new model time unit by recomputing, for each experiment of the model, whichever end
 * of the run is derived from the other. Experiments that stop at a time get a new final date,
 * those that stop at a date get a new final time, and those that never stop are left alone.
 * process is the untyped entry point: it casts its arguments and forwards them to addCommands,
 * which only appends commands to the given collection.
 */
package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.experiment.ModelTimeUnitEnum;
import com.miremex.objectmodel.elements.experiment.OMExperiment;
import com.miremex.objectmodel.elements.experiment.StopOptionsEnum;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

class RelatedCommandsFactoryProcessors$115
    extends TypedRelationsProcessor
{

    final RelatedCommandsFactoryProcessors processors;

    RelatedCommandsFactoryProcessors$115(RelatedCommandsFactoryProcessors outer, String propertyName)
    {
        super(propertyName);
        processors = outer;
    }


    public void addCommands(OMModel modelElement, ModelTimeUnitEnum objectValue, Collection<ICommand> commands)
    {
        for (Iterator iterator = modelElement.getExperiments().iterator(); iterator.hasNext();)
        {
            OMExperiment experiment = (OMExperiment)iterator.next();
            double initialTime = experiment.getModelTimeProperties().getInitialTime();
            Date initialDate = experiment.getModelTimeProperties().getInitialDate();
            StopOptionsEnum stopOption = experiment.getModelTimeProperties().getStopOption();
            switch (stopOption)
            {
            case STOP_NEVER:
                break;

            case STOP_AT_TIME:
                double finalTime = experiment.getModelTimeProperties().getFinalTime();
                // The final date is the initial date plus the run length in model units times the
                // unit's long value, added to epoch milliseconds and rounded. With initial time 0,
                // final time 10 and a unit of 1000, the final date falls 10000 ms after the
                // initial date.
                Date finalDate = new Date(Math.round((double)initialDate.getTime() + (finalTime - initialTime) * (double)objectValue.getLongValue()));
                CommandUtils.createCommandWithCheck(commands, experiment, "Final Date", finalDate);
                break;

            case STOP_AT_DATE:
                Date finalDate1 = experiment.getModelTimeProperties().getFinalDate();
                // This is the inverse calculation: the millisecond gap between the two dates is
                // divided by the unit's long value and added to the initial time. A 10000 ms gap
                // with a unit of 1000 gives the initial time plus 10.
                double finalTime1 = initialTime + ((double)finalDate1.getTime() - initialDate.getTime()) / (double)objectValue.getLongValue();
                CommandUtils.createCommandWithCheck(commands, experiment, "Final Time", Double.valueOf(finalTime1));
                break;

            default:
                // Any other stop option throws an exception and ends the loop. Commands already
                // added for earlier experiments stay in the collection, and later experiments get
                // none.
                throw new IllegalArgumentException(String.format("Invalid stopOption: %s", stopOption));
            }
        }

    }

    @Override
    public void process(Object obj, Object obj1, Collection collection)
    {
        addCommands((OMModel)obj, (ModelTimeUnitEnum)obj1, collection);
    }
}
