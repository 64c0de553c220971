/*
 * Reacts to a new initial time on a model-time provider by recomputing the derived end of the run.
 * The provider is also cast to OMAbstractModelElement to reach its model's time unit, so it must
 * be one. With a time stop the final date moves, with a date stop the final time moves, and with
 * no stop nothing is added.
 */
package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.experiment.IModelTimePropertiesProvider;
import com.miremex.objectmodel.elements.experiment.OMExperimentModelTimeProperties;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

class RelatedCommandsFactoryProcessors$60
    extends TypedRelationsProcessor
{

    final RelatedCommandsFactoryProcessors processors;

    RelatedCommandsFactoryProcessors$60(RelatedCommandsFactoryProcessors outer, String propertyName)
    {
        super(propertyName);
        processors = outer;
    }


    public void addCommands(IModelTimePropertiesProvider modelElement, Double objectValue, Collection<ICommand> commands)
    {
        double initialTime = objectValue.doubleValue();
        OMExperimentModelTimeProperties modelTimeProperties = modelElement.getModelTimeProperties();
        OMAbstractModelElement ame = (OMAbstractModelElement)modelElement;
        switch (modelTimeProperties.getStopOption())
        {
        case STOP_NEVER:
            break;

        case STOP_AT_TIME:
            new Date();
            Calendar cal = Calendar.getInstance();
            // Combines the new initial time with the stored final time: the initial date plus
            // (final time minus new initial time) times the unit's long value. Raising the initial
            // time from 0 to 4, with final time 10 and a unit of 1000, puts the final date 6000 ms
            // after the initial date.
            long data = Math.round((double)modelTimeProperties.getInitialDate().getTime() + (modelTimeProperties.getFinalTime() - initialTime) * (double)ame.getModel().getModelTimeUnit().getLongValue());
            cal.setTimeInMillis(data);
            cal.set(14, 0);
            Date newFinalDate = cal.getTime();
            CommandUtils.createCommandWithCheck(commands, (OMAbstractModelElement)modelElement, "Final Date", newFinalDate);
            break;

        case STOP_AT_DATE:
            double diffTime = (double)modelTimeProperties.getFinalDate().getTime() - modelTimeProperties.getInitialDate().getTime();
            // Keeps the stored dates and shifts the final time by the same amount as the initial
            // time: the new initial time plus the date gap divided by the unit's long value.
            double finalTime = initialTime + diffTime / (double)ame.getModel().getModelTimeUnit().getLongValue();
            CommandUtils.createCommandWithCheck(commands, (OMAbstractModelElement)modelElement, "Final Time", Double.valueOf(finalTime));
            break;
        }
    }

    @Override
    public void process(Object obj, Object obj1, Collection collection)
    {
        addCommands((IModelTimePropertiesProvider)obj, (Double)obj1, collection);
    }
}
