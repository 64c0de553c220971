/*
 * Groups road markup into networks by specializing the base rebuild. Road junctions and network
 * ports are nodes, roads are connections, and connected groups go into OMRoadNetwork containers. A
 * new network copies the settings of a road network that one of its members already belongs to.
 * Property events also collect the junctions touched by added roads or changed road ends. When the
 * next piggyback command is built, each collected junction gets its lane connectors updated inside
 * that command, and the list is emptied. Fake-junction cleanup deletes dead ends only.
 */
package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.commands.ChangeParentCommand;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.commands.UpdateLaneConnectorsCommand;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoad;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadNetwork;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;
import com.miremex.objectmodel.elements.util.RoadUtilities;
import com.miremex.objectmodel.support.ActiveObjectClassWorkSupport;
import com.miremex.ui.ContainerElementFactory;
import com.miremex.util.CloneSupport;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class RoadNetworkManager extends NetworkManager {


    public RoadNetworkManager(ActiveObjectClassWorkSupport aocWorkSupport) {
        super(aocWorkSupport);
    }


    @Override
    protected OMAbstractModelElement createNetwork(Set<OMAbstractModelElement> component, CompoundCommand changeParents) {
        OMRoadNetwork newNetwork = ContainerElementFactory.create(OMRoadNetwork.class, aoc);

        // The first member that already belongs to a road network supplies all field values, so a
        // split or re-created network keeps the old settings. The name is put back afterwards so
        // the copy keeps its freshly assigned one.
        for (OMAbstractModelElement el : component) {
            final OMRoadNetwork parentNetwork = RoadUtilities.getNetwork(el);
            if (parentNetwork != null) {

                String oldName = newNetwork.getName();
                CloneSupport.DEFAULT.cloneFields(parentNetwork, newNetwork);
                newNetwork.setName(oldName);

                break;
            }
        }

        OMAbstractGraphicalElement oldNetwork = null;
        if (component.size() > 0) {
            // Positioned at the component's first element, which is the seed of that component.
            oldNetwork = (OMAbstractGraphicalElement) component.iterator().next();
            newNetwork.setX(oldNetwork.getX());
            newNetwork.setY(oldNetwork.getY());
        }

        ChangeParentCommand command = new ChangeParentCommand(newNetwork, getContainerForElement(oldNetwork));
        command.execute();
        changeParents.addCommand(command);

        return newNetwork;
    }

    @Override
    protected boolean isConnectable(Object element) {
        if (element instanceof RoadJunction || element instanceof NetworkPort) {
            return true;
        }
        
        return false;
    }

    @Override
    protected boolean isConnection(Object element) {
        return element instanceof OMRoad;
    }

    @Override
    protected boolean isNetworkElement(Object element) {
        if (isConnectable(element) || isConnection(element)) {
            return true;
        }

        return false;
    }

    @Override
    protected boolean isNetwork(Object element) {
        return element instanceof OMRoadNetwork;
    }

    /** Deletes dead-end fake road junctions */
    @Override
    protected void removeFakeNodes(CompoundCommand compoundCommand) {

        // Only junctions inside road networks are considered, and, unlike the base version,
        // junctions with exactly two roads are never merged.
        Collection<RoadJunction> nodes = ObjModelUtils.findElementsInside(aoc, RoadJunction.class, OMRoadNetwork.class);

        for (RoadJunction node : nodes) {

            if(!node.isFakeNode()) {
                continue;
            }

            // Fake node

            Collection in = node.getIncomingConnections();
            Collection out = node.getOutgoingConnections();
            int size = in.size() + out.size();

            // A dead-end fake junction is deleted where it is, without first being moved out of
            // its network.
            if (size <= 1) {
                // delete only dead-end fake node

                ICommand command = PropertyChangeCommandFactory.createDeleteCommand(node);
                command.execute();
                compoundCommand.addCommand(command);
            }
        }

    }

    /**
     * Junctions whose lane connectors need updating. Filled by propertyChange and emptied only in
     * addExtraCommands.
     */
    private List<RoadJunction> junctions = new ArrayList<>();

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // The base call returns early while cloneEvent is set, but the collection below runs
        // regardless.
        super.propertyChange(evt);

        // Only the final branch below skips junctions already listed; these additions do not
        // check, so a junction can be listed more than once.
        if (evt.getSource() == getDefaultContainer() && "Child added".equals(evt.getPropertyName())) {
            if (evt.getNewValue() instanceof RoadJunction) {
                junctions.add((RoadJunction) evt.getNewValue());
            }
            else if (evt.getNewValue() instanceof OMRoad) {
                OMRoad road = (OMRoad) evt.getNewValue();

                if (road.getSource() instanceof RoadJunction) {
                    RoadJunction rj = (RoadJunction) road.getSource();
                    junctions.add(rj);

                }

                if (road.getTarget() instanceof RoadJunction) {
                    RoadJunction rj = (RoadJunction) road.getTarget();
                    junctions.add(rj);

                }
            }
        }

        // add a junction newly set on a road, unless already collected
        if (evt.getSource() instanceof OMRoad
                && evt.getNewValue() instanceof RoadJunction
                && !junctions.contains(evt.getNewValue())){
            junctions.add((RoadJunction) evt.getNewValue());
        }



    }

    /**
     * Updates lane connectors at the collected junctions and clears the list
     */
    @Override
    protected void addExtraCommands(CompoundCommand piggyback) {

        // Runs inside buildPiggybackCommand, so the lane-connector updates are recorded with the
        // network changes and undone or replayed with them.
        if (junctions.isEmpty()) return;

        for (RoadJunction rj :
                junctions) {

            UpdateLaneConnectorsCommand command = new UpdateLaneConnectorsCommand(rj);
            command.execute();
            piggyback.addCommand(command);
        }

        // Cleared so that the next piggyback updates only junctions touched since this one.
        junctions.clear();
    }
}
