/*
 * Collects the update commands needed after a Scale element changes, for elements in the scale's
 * parent container. process adds them to the caller's command collection, and
 * createScaleUpdateCommands builds them in four passes: lane connectors of each road junction,
 * conveyors attached to controlled nodes or spurs, connections attached to a lift, and every
 * robot. createLaneConnectorsCommand picks between the reset and the update lane connector
 * command.
 */
package com.miremex.objectmodel.commands;

import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;
import com.miremex.objectmodel.elements.graphical.markup.OMNetwork;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.Scale;
import com.miremex.objectmodel.elements.graphical.markup.material.AbstractControlledConveyorNode;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSpur;
import com.miremex.objectmodel.elements.graphical.markup.material.Lift;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyorNetwork;
import com.miremex.objectmodel.elements.graphical.markup.material.OMRobot;
import com.miremex.objectmodel.elements.graphical.markup.railroad.OMRailTrack;
import com.miremex.objectmodel.elements.graphical.markup.railroad.OMRailyard;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoad;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadJunction;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadNetwork;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;
import com.miremex.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class ScaleProcessor extends TypedRelationsProcessor<Scale> {
    public static final String[] CHECK_RELATED_SCALE_PROPERTIES = {"Scale", "Length", "Length Model", "Length Units", "Type"};

    public ScaleProcessor(String kind) {
        super(kind);
    }

    @Override
    public void process(Scale element, Object param, Collection<ICommand> commands) {
        commands.addAll(createScaleUpdateCommands(element));
    }

    public static List<ICommand> createScaleUpdateCommands(Scale scale) {
        List<ICommand> updateCommands = new ArrayList<>();
        // All four searches below start from this container.
        OMAbstractContainerElement container = ObjModelUtils.getParentContainer(scale);
        // Passing UpdateLaneConnectorsCommand.class makes createLaneConnectorsCommand ignore the
        // null road, so each junction gets a plain update command.
        ObjModelUtils.findElementsInside(container, RoadJunction.class, OMRoadNetwork.class).forEach(junction -> {
            ICommand command = createLaneConnectorsCommand(junction, UpdateLaneConnectorsCommand.class, null);
            updateCommands.add(command);
        });

        // A conveyor qualifies if either end is a controlled conveyor node or a spur; conveyors
        // between other elements get no command.
        ObjModelUtils.listElementsInside(container, OMConveyor.class, OMConveyorNetwork.class).forEach( conveyor -> {
            if(
                (conveyor.getSource() instanceof AbstractControlledConveyorNode || conveyor.getSource() instanceof ConveyorSpur)
                || (conveyor.getTarget() instanceof AbstractControlledConveyorNode || conveyor.getTarget() instanceof ConveyorSpur)
            ) {
                ICommand command = new UpdateConveyorCommand(conveyor);
                updateCommands.add(command);
            }
        });

        // Each element found is cast to IConnection below, so every type listed in connectionTypes
        // has to implement it or the cast throws ClassCastException.
        final Set<Class<? extends OMAbstractMarkup>> connectionTypes = CollectionUtils.toSet(Path.class, OMConveyor.class, OMRailTrack.class, OMRoad.class);
        final Set<Class<?>> t = CollectionUtils.toSet(OMActiveObjectClass.class, OMNetwork.class,OMConveyorNetwork.class,OMRailyard.class,OMRoadNetwork.class);
        ObjModelUtils.findElementsOfTypes(container, connectionTypes, t).forEach(conn -> {
            IConnection connection = (IConnection) conn;
            // Only connections with a lift at one end or the other get a command.
            if( connection.getSource() instanceof Lift || connection.getTarget() instanceof Lift ) {
                ICommand command = new UpdateLiftConncetionCommand(conn);
                updateCommands.add(command);
            }
        });

        // Every robot found gets an update command, with no further condition.
        ObjModelUtils.findElementsOfTypes(container, CollectionUtils.toSet(OMRobot.class)).forEach(robot -> {
            ICommand command = new UpdateRobotCommand(robot);
            updateCommands.add(command);
        });

        return updateCommands;
    }

    /**
     * Only the exact ResetLaneConnectorsCommand class, compared with ==, gives a reset command
     * that uses road; any other class, null included, gives an UpdateLaneConnectorsCommand and
     * road is ignored.
     */
    public static ICommand createLaneConnectorsCommand(OMRoadJunction junction, Class<? extends ICommand> commandClass, OMRoad road) {
        if (commandClass == ResetLaneConnectorsCommand.class) {
            return new ResetLaneConnectorsCommand(junction, road);
        }
        return new UpdateLaneConnectorsCommand(junction);
    }
}
