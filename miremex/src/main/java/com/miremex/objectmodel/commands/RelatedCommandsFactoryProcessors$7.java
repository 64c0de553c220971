/*
 * Reacts to a traffic light being attached to or detached from a road junction by rebuilding its
 * lines and per-line states. Detaching clears both lists. For junction-based types the lines are
 * copied from the junction's stop lines or lane connectors, and each line gets its own list built
 * from the light's default states, so the two lists have equal length.
 */
package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadJunction;
import com.miremex.objectmodel.elements.graphical.markup.road.OMTrafficLight;
import com.miremex.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

class RelatedCommandsFactoryProcessors$7
    extends TypedRelationsProcessor
{

    final RelatedCommandsFactoryProcessors processors;

    RelatedCommandsFactoryProcessors$7(RelatedCommandsFactoryProcessors outer, String propertyName)
    {
        super(propertyName);
        processors = outer;
    }


    public void addCommands(OMTrafficLight modelElement, OMRoadJunction objectValue, Collection<ICommand> commands)
    {
        OMRoadJunction junction = objectValue;
        List defaultStates = modelElement.getDefaultStates();
        List lines;
        List states;
        if (junction == null)
        {
            lines = new ArrayList();
            states = new ArrayList();
        } else
        {
            switch (modelElement.getType())
            {
            case JUNCTION_STOP_LINES:
                lines = CollectionUtils.copyList(junction.getStopLines());
                // Produces one state list per line, each from its own copyList call on
                // defaultStates, so three stop lines give three state lists.
                states = (List)lines.stream().map((l) -> CollectionUtils.copyList(defaultStates)).collect(Collectors.toList());
                break;

            case JUNCTION_DIRECTION_LINES:
                lines = CollectionUtils.copyList(junction.getLaneConnectors());
                states = (List)lines.stream().map((l) -> CollectionUtils.copyList(defaultStates)).collect(Collectors.toList());
                break;

            // Other light types keep their current lines and states, so the commands below carry
            // the existing values.
            default:
                lines = modelElement.getLines();
                states = modelElement.getStates();
                break;
            }
        }
        // Lines and states are set by two separate commands, queued in this order.
        CommandUtils.createCommandWithCheck(commands, modelElement, "TRAFFIC_LIGHT_LINES", lines);
        CommandUtils.createCommandWithCheck(commands, modelElement, "TRAFFIC_LIGHT_STATES", states);
    }

    @Override
    public void process(Object obj, Object obj1, Collection collection)
    {
        addCommands((OMTrafficLight)obj, (OMRoadJunction)obj1, collection);
    }
}
