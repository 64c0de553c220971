/*
 * Groups GIS markup into networks by specializing the base rebuild. GIS points and regions are
 * nodes, GIS routes are connections, and connected groups go into OMGISNetwork containers.
 * Candidates come from the GIS map's animation layer rather than the agent class. New networks are
 * created directly under the GIS map, and the fake-node pass is disabled. Elements that leave a
 * network go to the map, or to the agent class when there is no GIS map.
 */
package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.commands.ChangeParentCommand;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISPoint;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISRoute;
import com.miremex.objectmodel.elements.graphical.markup.gis.OMGISRegion;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.ActiveObjectClassWorkSupport;
import com.miremex.ui.ContainerElementFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class GISNetworkManager extends NetworkManager {


    public GISNetworkManager(ActiveObjectClassWorkSupport aocWorkSupport) {
        super(aocWorkSupport);
    }

    @Override
    protected Collection<OMAbstractMarkup> getAllMarkups() {
        // With no GIS map there is nothing to scan, so an empty list is returned and the rebuild
        // finds no components.
        GISMap gisMap = getGISMap();
        if (gisMap != null) {
            List<OMAbstractMarkup> result = new ArrayList<>();

            List<OMAbstractAnimationLayerElement> allLayerElements = gisMap.getAnimationLayerElements();
            // Both tests run for each layer element, so an OMGISNetwork that is also a markup is
            // listed itself, and its members are listed as well. Members held inside a network are
            // not layer elements themselves, so only this step makes them visible to the
            // connectivity analysis.
            for (OMAbstractAnimationLayerElement layerElement : allLayerElements) {
                if (layerElement instanceof OMAbstractMarkup) {
                    result.add((OMAbstractMarkup) layerElement);
                }

                if (layerElement instanceof OMGISNetwork) {
                    OMGISNetwork network = (OMGISNetwork) layerElement;
                    result.addAll(network.getChildren());
                }
            }

            // Returned read-only; the base class only iterates this result.
            return Collections.unmodifiableList(result);
        }

        return Collections.emptyList();
    }

    private GISMap getGISMap() {
        return ModelUtilities.getGISMap(aoc);
    }

    @Override
    protected OMAbstractModelElement createNetwork(Set<OMAbstractModelElement> nodes, CompoundCommand changeParents) {
        // Unlike the base version, the component's nodes are ignored here: the new network takes
        // no position from them and is parented to whatever getGISMap returns.
        OMAbstractGraphicalElement gisNetwork = (OMAbstractGraphicalElement) ContainerElementFactory.create(OMGISNetwork.class, aoc);

        ChangeParentCommand changeParentCommand = new ChangeParentCommand(gisNetwork, getGISMap());
        // Executed at once so that the rebuild can move elements into the network in the same
        // pass. It is recorded so that undoing the piggyback command reverses it too.
        changeParentCommand.execute();

        changeParents.addCommand(changeParentCommand);

        return gisNetwork;
    }

    @Override
    protected boolean isConnectable(Object element) {
        if (element instanceof GISPoint || element instanceof OMGISRegion) {
            return true;
        }
        
        return false;
    }

    @Override
    protected boolean isConnection(Object element) {
        return element instanceof GISRoute;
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
        return element instanceof OMGISNetwork;
    }

    @Override
    protected void removeFakeNodes(CompoundCommand compoundCommand) {
        // DO NOTHING
    }
    
    /**
     * GIS network elements always go to the default container.
     */
    @Override
    protected IContainer getContainerForElement(OMAbstractModelElement element) {
        return getDefaultContainer();
    }

    /**
     * Returns the GIS map, or the agent class if there is no GIS map.
     */
    @Override
    protected IContainer getDefaultContainer() {
        GISMap map = getGISMap();
        return map != null ? map : aoc;
    }
}
