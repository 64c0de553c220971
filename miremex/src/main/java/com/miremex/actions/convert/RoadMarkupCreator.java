package com.miremex.actions.convert;

import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.CreateCommand;
import com.miremex.objectmodel.commands.ResetLaneConnectorsCommand;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoad;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadNetwork;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;

import java.util.List;
import java.util.stream.Collectors;

public class RoadMarkupCreator extends BaseMarkupCreator {

    @Override
    public CompoundCommand make() {
        // Junctions, roads and a road network. Roads have no polygon markup.
        CompoundCommand result = createCommandFor(RoadJunction.class, OMRoad.class, null, OMRoadNetwork.class);
        // Appends one ResetLaneConnectorsCommand per created junction after all create commands,
        // so they run once the roads exist. Only top-level CreateCommands are scanned. The raw
        // List cast lets the typed list pass to addCommands.
        result.addCommands((List) result.getCommands().stream()
                .filter(CreateCommand.class::isInstance)
                .map(CreateCommand.class::cast)
                .map(cmd -> cmd.getElementInstance())
                .filter(RoadJunction.class::isInstance)
                .map(RoadJunction.class::cast)
                .map(e -> new ResetLaneConnectorsCommand(e))
                .collect(Collectors.toList()));
        return result;
    }

}
