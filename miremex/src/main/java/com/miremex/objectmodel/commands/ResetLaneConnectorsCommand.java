/*
 * Rebuilds the lane connectors of a road junction as one undoable step. execute works out which
 * existing connectors to delete and which new ones to create from the junction's road ends, queues
 * delete and create commands in one CompoundCommand, runs it and then gives the new connectors
 * unique names; undo and redo replay that compound. checkLaneConnectors is a separate static check
 * that builds a fresh connector for each stored one in a container and throws if their points
 * differ.
 */
package com.miremex.objectmodel.commands;

import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.markup.road.OMLaneConnector;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoad;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadJunction;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadNetwork;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.RoadUtilities;
import com.miremex.objectmodel.support.RoadEnd;
import com.miremex.ui.dg;
import com.miremex.ui.CommandGeometry;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ResetLaneConnectorsCommand implements ICommand {
    private final OMRoadJunction junction;
    /**
     * Road whose connectors are reset; null means every connector of the junction is reset.
     */
    private final OMRoad road;
    /**
     * Filled only by execute; undo and redo replay the commands queued here, so execute has to run
     * first.
     */
    private final CompoundCommand compoundCommand;

    public ResetLaneConnectorsCommand(OMRoadJunction junction) {
        this(junction, null);
    }

    public ResetLaneConnectorsCommand(OMRoadJunction junction, OMRoad road) {
        this.junction = junction;
        this.road = road;
        this.compoundCommand = new CompoundCommand();
    }

    @Override
    public void redo() {
        this.compoundCommand.redo();
    }

    @Override
    public void undo() {
        this.compoundCommand.undo();
    }

    @Override
    public void execute() {
        List<OMLaneConnector> addList = new ArrayList<>();
        List<OMLaneConnector> removeList = new ArrayList<>();
        // getType later uses the positions of the ends in this list to tell the next end from the
        // previous one.
        List<RoadEnd> roadEnds = RoadUtilities.createRoadEnds(this.junction, new ArrayList<>());
        // Whole junction: every existing connector is removed, and every ordered pair of ends, an
        // end with itself included, gets new connectors.
        if (this.road == null) {
            removeList.addAll(this.junction.getLaneConnectors());
            for (int i = 0; i < roadEnds.size(); i++) {
                for (int j = 0; j < roadEnds.size(); j++) {
                    addLaneConnectors(this.junction, roadEnds, i, j, addList);
                }
            }
        } else {
            // Single road: only connectors that start or end at that road are removed.
            for (OMLaneConnector laneConnector : this.junction.getLaneConnectors()) {
                if (laneConnector.getSource() == this.road || laneConnector.getTarget() == this.road) {
                    removeList.add(laneConnector);
                }
            }
            // For the road's end i, both directions are added for each other end j, but the end
            // paired with itself only once. Example: three ends with the road at index 1 give the
            // pairs (1,0), (0,1), (1,1), (1,2), (2,1).
            for (int i = 0; i < roadEnds.size(); i++) {
                if (roadEnds.get(i).getElement() == this.road) {
                    for (int j = 0; j < roadEnds.size(); j++) {
                        addLaneConnectors(this.junction, roadEnds, i, j, addList);
                        if (i != j) {
                            addLaneConnectors(this.junction, roadEnds, j, i, addList);
                        }
                    }
                }
            }
        }

        // Deletes are queued before creates, so the compound holds them in that order.
        if (!removeList.isEmpty()) {
            removeList.forEach(laneConnector -> this.compoundCommand.addCommand(PropertyChangeCommandFactory.createDeleteCommand(laneConnector)));
        }
        if (!addList.isEmpty()) {
            addList.forEach((laneConnector -> this.compoundCommand.addCommand(PropertyChangeCommandFactory.createCreateCommand(this.junction, laneConnector))));
        }
        this.compoundCommand.execute();
        // Names are assigned only after the compound has run the create commands for the new
        // connectors.
        if (!addList.isEmpty()) {
            ObjModelUtils.setUniqueNames(addList, dg.lj, this.junction);
        }
    }

    @Override
    public String getCommandName() {
        return "";
    }

    @Override
    public Set<OMModel> getModels() {
        return ModelUtilities.getAMEModels(this.junction);
    }

    /**
     * Appends one connector per lane pair that TrafficCodeEnum picks for the move from end i to
     * end j; the same list is returned.
     */
    private static List<OMLaneConnector> addLaneConnectors(OMRoadJunction junction, List<RoadEnd> roadEnds, int i, int j, List<OMLaneConnector> list) {
        RoadEnd roadEnd = roadEnds.get(i);
        RoadEnd roadEnd2 = roadEnds.get(j);
        final TrafficCodeEnum type = TrafficCodeEnum.getType(roadEnds, i, j);
        type.getPairs(roadEnd, roadEnd2).forEach(pair -> {
            OMLaneConnector createLaneConnector = RoadUtilities.createLaneConnector(junction, roadEnd, roadEnd2, pair.getFirst(), pair.getSecond());
            list.add(createLaneConnector);
        });
        return list;
    }

    /**
     * Builds a new connector with the same source road, target road, parent junction and lanes as
     * the given one, through the same RoadUtilities call that execute uses.
     */
    private static OMLaneConnector reverseLaneConnector(OMLaneConnector laneConnector) {
        OMRoad omRoad = (OMRoad) laneConnector.getSource();
        OMRoad omRoad2 = (OMRoad) laneConnector.getTarget();
        RoadJunction roadJunction = (RoadJunction) laneConnector.getParent();
        return RoadUtilities.createLaneConnector(roadJunction, new RoadEnd(omRoad, roadJunction), new RoadEnd(omRoad2, roadJunction), laneConnector.getSourceLane(), laneConnector.getTargetLane());
    }

    /**
     * Goes through every connector of every junction in the container before throwing, so the
     * RuntimeException lists all mismatches at once and not just the first.
     */
    public static void checkLaneConnectors(OMAbstractContainerElement container) {
        List<RoadJunction> junctions = ObjModelUtils.listElementsInside(container, RoadJunction.class, OMRoadNetwork.class);
        boolean anyBad = false;
        StringBuffer sb = new StringBuffer();
        for (RoadJunction junction: junctions) {
            for (OMLaneConnector laneConnector1 : junction.getLaneConnectors()) {
                OMLaneConnector laneConnector2 = reverseLaneConnector(laneConnector1);
                // Each point list is moved by its own connector's location, so both are compared
                // in the same frame.
                OMPointList pl1 = laneConnector1.getPointList().getCopy();
                OMPointList pl2 = laneConnector2.getPointList().getCopy();
                CommandGeometry.translate(pl2, CommandGeometry.location(laneConnector2));
                CommandGeometry.translate(pl1, CommandGeometry.location(laneConnector1));

                OMPoint p1f = pl1.get(0);
                OMPoint p1l = pl1.get(pl1.size() - 3);
                OMPoint p2f = pl2.get(0);
                OMPoint p2l = pl2.get(pl2.size() - 3);

                double d1 = CommandGeometry.distance(p1f, p2f);
                double d2 = CommandGeometry.distance(p1l, p2l);
                // A distance above 1e-7 at either compared point marks the connector bad; matching
                // points give 0 and pass.
                if (d1 > 1e-7 || d2 > 1e-7) {
                    sb.append(String.format("Bad LaneConnector: %s - %s: d1=%s d2=%s\n", junction.getName(), laneConnector1.getName(), d1, d2));
                    anyBad = true;
                }
            }
        }
        if (anyBad) {
            throw new RuntimeException("Bad LaneConnectors:\n" + sb);
        }
    }
}
