/*
 * Sets up the listeners that keep statecharts and the network managers of one active object class
 * in step with edits. The constructor creates a StateChartManager and four network managers. Each
 * is registered both on the workspace command stack and as a property change listener on the
 * class. dispose undoes both registrations for each of them. The workspace context is always taken
 * from the owning ModelWorkSupport.
 */
package com.miremex.objectmodel.support;

import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.graphical.markup.GISNetworkManager;
import com.miremex.objectmodel.elements.graphical.markup.NetworkManager;
import com.miremex.objectmodel.elements.graphical.markup.RoadNetworkManager;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorNetworkManager;
import com.miremex.objectmodel.elements.graphical.statechart.StateChartManager;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ActiveObjectClassWorkSupport extends AbstractActiveObjectClassWorkSupport {

	private final StateChartManager stateChartManager;
    private final ModelWorkSupport modelWorkSupport;
	private final List<NetworkManager> networkManagers = new ArrayList<>();
    
	public ActiveObjectClassWorkSupport(ModelWorkSupport modelWorkSupport, OMActiveObjectClass aoc) {
	    super(aoc);
	    // This must be assigned before the getContext() calls below, because getContext reads the
	    // context through modelWorkSupport.
	    this.modelWorkSupport = Objects.requireNonNull(modelWorkSupport);
        this.stateChartManager = new StateChartManager(aoc);
        getContext().getCommandStack().addCommandStackListener(stateChartManager);
        // The statechart manager is registered on the command stack before this call and attached
        // to the class only after it.
        stateChartManager.updateStatecharts(false);
        ModelUtilities.addPropertyChangeListener(aoc, stateChartManager);
        addNetworkManager( new NetworkManager(this));
        addNetworkManager( new GISNetworkManager(this));
        addNetworkManager(new RoadNetworkManager(this));
        addNetworkManager(new ConveyorNetworkManager(this));
    }

	@Override
	public StateChartManager getStatechartManager() {
		return stateChartManager;
	}
		
	public OMActiveObjectClass getAoc() {
		return aoc;
	}	

    /**
     * Registers the manager on the command stack and the class, and also keeps it in
     * networkManagers so that dispose can find it.
     */
    private void addNetworkManager(NetworkManager networkManager) {
        getContext().getCommandStack().addCommandStackListener(networkManager);
        ModelUtilities.addPropertyChangeListener(aoc, networkManager);
        networkManagers.add(networkManager);
    }

    /**
     * Removes the registrations in the reverse order of the constructor's (property listener, then
     * command stack), iterating over a copy so that a change to networkManagers during the loop
     * cannot disturb it; the list itself keeps its members.
     */
    public void dispose() {
        ModelUtilities.removePropertyChangeListener(aoc, stateChartManager);
        getContext().getCommandStack().removeCommandStackListener(stateChartManager);
        new ArrayList<>(networkManagers).forEach(nm-> {
            ModelUtilities.removePropertyChangeListener(aoc, nm);
            getContext().getCommandStack().removeCommandStackListener(nm);
        });
    }

	@Override
	public WorkspaceContext getContext() {
		return modelWorkSupport.getContext();
	}
}
