/*
 * Holds the startup state shared by the car library's blocks: a list of registered blocks and a
 * map from each road network to its single descriptor. Descriptors are registered through
 * addBlock, which rejects a second descriptor for the same network. initialize runs once, until a
 * new descriptor is added. It prepares owner state, applies the default configurer, and creates
 * descriptors for networks left on the root agent. Blocks are placed into one population stored on
 * the root agent, whose members are all destroyed along with the root.
 */
package com.miremex.libraries.road;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentArrayList;
import com.miremex.engine.AgentDestroyListener;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.markup.RoadNetwork;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class CarStartupConf implements Serializable {
    /**
     * Insertion-ordered, so initialize visits descriptors in registration order.
     */
    @MireMexCustomSerialization
    final transient Map<RoadNetwork, RoadNetworkDescriptor> roadNetworkDescriptors = new LinkedHashMap<>();
    @MireMexCustomSerialization
    private final transient List<CarBlock_xjal> blocks = new ArrayList<>();
    /**
     * Reset by addBlock whenever a new descriptor arrives, so the next initialize call runs again.
     */
    private boolean initialized = false;
    private static final long serialVersionUID = 1L;

    /**
     * Moves the agent into the blocks population stored on the root agent under a private key,
     * supplying a factory that builds the population when the key has no value yet.
     */
    static void initPopulation(Agent car, Agent owner) {
        Agent rootAgent = owner.getRootAgent();
        ExtRootModelAgent rootModelAgent = rootAgent.ext(ExtRootModelAgent.class);
        car.goToPopulation((AgentList) rootModelAgent.getCustomObject(BlocksKey.BLOCKS_POPULATION_KEY,
            () -> createBlocksPopulation(rootAgent, rootModelAgent)));
    }

    /**
     * Registers a listener that calls onDestroy on every population member when the root model
     * agent is destroyed.
     */
    @SuppressWarnings("unchecked")
    private static AgentList<Agent> createBlocksPopulation(Agent rootAgent, ExtRootModelAgent rootModelAgent) {
        AgentList<Agent> population = new AgentArrayList(rootAgent);
        rootModelAgent.addDestroyListener(new AgentDestroyListener() {
            private static final long serialVersionUID = 4685866178254172282L;

            @Override
            public void onDestroy(Agent owner) {
                population.forEach(Agent::onDestroy);
            }
        });
        return population;
    }

    /**
     * Requires at least one registered block, because the first block is taken as a sample car and
     * an empty list makes next() throw. Descriptors already registered get their owner state
     * prepared before the configurer runs.
     */
    @SuppressWarnings("unchecked")
    void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;
        for (RoadNetworkDescriptor descriptor : roadNetworkDescriptors.values()) {
            descriptor.initOwnerState();
        }
        Agent anyRoadCar = this.blocks.iterator().next();
        CarStartupConfigurer.DEFAULT.configure(this, anyRoadCar);
        ExtRootModelAgent rootModelAgent = anyRoadCar.getRootAgent().ext(ExtRootModelAgent.class);
        Set<RoadNetwork> networks = (Set<RoadNetwork>) rootModelAgent.getCustomObject(RoadNetwork.class);
        // Create descriptors for the road networks registered on the root agent
        if (networks != null) {
            for (RoadNetwork network : networks) {
                getOrCreateDescriptor(network, anyRoadCar);
            }
            // The networks registered on the root are cleared after processing, so a repeated run
            // does not revisit them.
            rootModelAgent.setCustomObject(RoadNetwork.class, null);
        }
    }

    /**
     * Returns the registered descriptor for the network, or builds one with default parameters,
     * binds it to the network and places it in the blocks population via the sample car.
     */
    RoadNetworkDescriptor getOrCreateDescriptor(RoadNetwork roadNetwork, Agent anyCar) {
        RoadNetworkDescriptor descriptor = roadNetworkDescriptors.get(roadNetwork);
        if (descriptor == null) {
            descriptor = new RoadNetworkDescriptor<>();
            descriptor.setParametersToDefaultValues();
            descriptor.roadNetwork = roadNetwork;
            initPopulation(descriptor, anyCar);
        }
        return descriptor;
    }

    /**
     * Only descriptors are indexed by network, but every block is appended to the list.
     */
    void addBlock(CarBlock_xjal block) {
        if (block instanceof RoadNetworkDescriptor) {
            RoadNetworkDescriptor descriptor = (RoadNetworkDescriptor) block;
            if (roadNetworkDescriptors.containsKey(descriptor.roadNetwork)) {
                throw new RuntimeException("INTERNAL ERROR: Cannot have two road network descriptors for one road network");
            } else {
                roadNetworkDescriptors.put(descriptor.roadNetwork, descriptor);
                initialized = false;
            }
        }
        blocks.add(block);
    }

    /**
     * Leaves the initialized flag untouched.
     */
    void removeBlock(CarBlock_xjal block) {
        if (block instanceof RoadNetworkDescriptor) {
            RoadNetworkDescriptor descriptor = (RoadNetworkDescriptor) block;
            roadNetworkDescriptors.remove(descriptor.roadNetwork);
        }
        blocks.remove(block);
    }

    private enum BlocksKey {
        BLOCKS_POPULATION_KEY
    }

}
