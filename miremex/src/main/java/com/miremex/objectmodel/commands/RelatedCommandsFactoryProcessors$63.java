/*
 * Reacts to a new initial date on a model-time provider, which must also be an
 * OMAbstractModelElement, by keeping the run length and moving the other end. A time stop
 * recomputes the final date from the new initial date. A date stop recomputes the final time from
 * the gap between the stored final date and the new initial date. No stop adds nothing.
 */
package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.experiment.IModelTimePropertiesProvider;
import com.miremex.objectmodel.elements.experiment.OMExperimentModelTimeProperties;

import java.util.Collection;
import java.util.Date;

class RelatedCommandsFactoryProcessors$63
    extends TypedRelationsProcessor
{

    final RelatedCommandsFactoryProcessors processors;

    RelatedCommandsFactoryProcessors$63(RelatedCommandsFactoryProcessors outer, String propertyName)
    {
        super(propertyName);
        processors = outer;
    }


    public void addCommands(IModelTimePropertiesProvider modelElement, Date objectValue, Collection<ICommand> commands)
    {
        Date initialDate = objectValue;
        OMExperimentModelTimeProperties modelTimeProperties = modelElement.getModelTimeProperties();
        OMAbstractModelElement omElement = (OMAbstractModelElement)modelElement;
        switch (modelTimeProperties.getStopOption())
        {
        case STOP_NEVER:
            break;

        case STOP_AT_TIME:
            double finalTime = modelTimeProperties.getFinalTime();
            // With initial time 2, final time 5 and a unit long value of 1000, the final date
            // falls 3000 ms after the new initial date.
            Date finalDate = new Date(Math.round((double)initialDate.getTime() + (finalTime - modelTimeProperties.getInitialTime()) * (double)omElement.getModel().getModelTimeUnit().getLongValue()));
            CommandUtils.createCommandWithCheck(commands, omElement, "Final Date", finalDate);
            break;

        case STOP_AT_DATE:
            // A later initial date shrinks the gap, so the final time falls. Moving the start 2000
            // ms later with a unit of 1000 lowers the final time by 2.
            double diffTime = (double)modelTimeProperties.getFinalDate().getTime() - initialDate.getTime();
            double finalTime1 = modelTimeProperties.getInitialTime() + diffTime / (double)omElement.getModel().getModelTimeUnit().getLongValue();
            CommandUtils.createCommandWithCheck(commands, omElement, "Final Time", Double.valueOf(finalTime1));
            break;
        }
    }

    @Override
    public void process(Object obj, Object obj1, Collection collection)
    {
        addCommands((IModelTimePropertiesProvider)obj, (Date)obj1, collection);
    }
}
