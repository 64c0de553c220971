/*
 * Keeps network containers in step with how markup elements are connected, as a side effect of
 * each command the workspace command stack executes, undoes or redoes. Property events seen
 * between startExecution and endExecution only raise a flag. At endExecution, once per command,
 * the manager builds a compound "piggyback" command that removes fake nodes, regroups connected
 * elements into network containers and runs subclass extras. When that same command is later
 * undone or redone, the recorded piggyback is reversed or replayed with it. Subclasses decide what
 * counts as a node, a connection and a network, and where networks and stray elements go.
 */
package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.commands.ChangeParentCommand;
import com.miremex.objectmodel.commands.CommandStack;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.ICommandStackListener;
import com.miremex.objectmodel.commands.IHasExtraCommand;
import com.miremex.objectmodel.commands.MergePathCommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSpur;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.ActiveObjectClassWorkSupport;
import com.miremex.objectmodel.support.indication.IndicatorManager;
import com.miremex.ui.ContainerElementFactory;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NetworkManager extends AbstractNetworkManager implements ICommandStackListener, PropertyChangeListener {
    /**
     * Stored in piggybackCommands, and compared by identity, for a command that carries its
     * piggyback itself through IHasExtraCommand. The stack's own undo and redo of that command
     * then already cover the network changes.
     */
    protected static final CompoundCommand EXTRA_COMMAND_MARKER = new CompoundCommand("");

    /**
     * True from endExecution until the next startExecution. While it is true, propertyChange
     * ignores events, so model changes made outside a command bracket never request a rebuild.
     */
    private boolean cloneEvent = false;
    private final ActiveObjectClassWorkSupport aocWorkSupport;
    protected final OMActiveObjectClass aoc;
    /**
     * Maps each stack command to the network changes that followed it, so those same changes can
     * be redone or undone with the command instead of being recomputed.
     */
    private Map<ICommand, CompoundCommand> piggybackCommands;
    /**
     * Set by propertyChange when a network-relevant change is seen. It is cleared at every
     * endExecution, even when the update throws.
     */
    private boolean networksUpdateRequired = false;

    /**
     * Undo-stack top at startExecution, plus the undo and redo tops at endExecution. Comparing
     * them tells an undo apart from an execute or a redo.
     */
    private ICommand undoS, undoE, redoE;

    public NetworkManager(ActiveObjectClassWorkSupport aocWorkSupport) {
        this.aocWorkSupport = aocWorkSupport;
        this.aoc = aocWorkSupport.getAoc();

        // The capacity is the stack's undo limit plus 10, so entries for commands still reachable
        // by undo stay cached and older ones are evicted.
        this.piggybackCommands = newLruMap(getContext().getCommandStack().getUndoLimit() + 10);
    }

    private static <K, V> Map<K, V> newLruMap(int cacheSize) {
        // Example: undo limit 100 gives cacheSize 110 and a requested capacity of 165. At load
        // factor 0.7 that holds about 115 entries before growing, which is above the 111 the map
        // briefly reaches before eviction.
        int initialSize = cacheSize * 3 / 2;
        float loadFactor = 0.7f;

        // The third argument, true, selects access order. Each get() in redoPiggyback or
        // undoPiggyback therefore refreshes its entry, and eviction drops the least recently used
        // command.
        return new LinkedHashMap<K, V>(initialSize, loadFactor, true) {
            private static final long serialVersionUID = 1L;

            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                // Checked after each put: once the map holds cacheSize+1 entries, the eldest is
                // removed.
                return size() > cacheSize;
            }
        };
    }

    @Override
    public void startExecution() {
        // Kept so that endExecution can tell whether this bracket undid that command.
        undoS = getContext().getCommandStack().getUndoCommand();
        cloneEvent = false;
    }

    private CompoundCommand buildPiggybackCommand(ICommand t) {
        // Each helper executes its sub-commands at once and appends them here. cc therefore ends
        // up holding the changes already applied, in the order applied, ready for later redo or
        // undo.
        CompoundCommand cc = new CompoundCommand("");

        IndicatorManager indicatorManager = getContext().getIndicatorManager();
        // suspend indicator updates while networks are rebuilt
        indicatorManager.startExecution();

        try {
            // Fake nodes are handled first so that merged or deleted nodes are no longer in the
            // markup list that rebuildNetworks analyses.
            removeFakeNodes(cc);
            rebuildNetworks(cc);

            addExtraCommands(cc);
        } finally {
            indicatorManager.endExecution();
        }

        // If the command cannot carry extras, the caller stores cc in piggybackCommands. Otherwise
        // cc rides inside the command and only the marker is stored.
        if (!(t instanceof IHasExtraCommand)) {
            return cc;
        }

        ((IHasExtraCommand) t).addExtraCommand(cc);
        return EXTRA_COMMAND_MARKER;
    }

    /** Allows to override and add some more piggyback commands here */
    protected void addExtraCommands(CompoundCommand piggyback) {

    }

    /**
     * Called after t was executed or redone. The first time, it builds and applies the piggyback.
     * Later, it replays the stored piggyback, because the model is back in the state just after t.
     */
    private void redoPiggyback(ICommand t) {
        CompoundCommand piggyback = this.piggybackCommands.get(t);

        if (piggyback == null) {
            piggyback = buildPiggybackCommand(t);
            this.piggybackCommands.put(t, piggyback);
        } else if (piggyback == EXTRA_COMMAND_MARKER) {
            // command is already executed as a part of prime command,
            // so no need to redo it now
            return; // !
        } else {
            piggyback.redo(); // execute earlier built command
        }
    }

    /**
     * Called after the stack has already undone t. The stored piggyback was applied on top of t,
     * so it must be reversed while t is in effect: t is redone, the piggyback undone, then t
     * undone again. If there is no entry (never built, or evicted from the LRU map), a new
     * piggyback is built against the current, undone state.
     */
    private void undoPiggyback(ICommand t) {
        CompoundCommand piggyback = piggybackCommands.get(t);

        if (piggyback == null) { // build a piggy command if it's not already built
            piggyback = buildPiggybackCommand(t);
            piggybackCommands.put(t, piggyback);
        } else if (piggyback == EXTRA_COMMAND_MARKER) {
            // command is already executed as a part of prime command,
            // so no need to redo + undo now
            return; // !
        } else { // unexecute such a command

            t.redo(); // it was already undone, so redo
            piggyback.undo();
            t.undo(); // now undo it for real
        }
    }

    /**
     * Runs after every stack operation. If undoS, the undo top before the operation, is now the
     * redo top, the operation was an undo of it. Otherwise the new undo top is the command just
     * executed or redone. Example: with stack [A, B], an undo moves B to redo, so undoS == redoE
     * == B and undoPiggyback(B) runs.
     */
    @Override
    public void endExecution() { // update all networks iff required
        // Set before any piggyback work so that the property events fired by the rebuild's own
        // commands do not set networksUpdateRequired again.
        cloneEvent = true;

        CommandStack stack = getContext().getCommandStack();
        undoE = stack.getUndoCommand();
        redoE = stack.getRedoCommand();

        try {
            // hold the model write lock while networks are updated
            synchronized (((AbstractContainerElement) aoc).getWriteMutex()) {

                if (networksUpdateRequired) {

                    ICommand lastCommand = null;
                    if (undoS != null && undoS == redoE) { // undo was called
                        undoPiggyback(undoS);
                    } else {
                        redoPiggyback(undoE);
                    }

                    // Network ports are revalidated only after a network update, and still under
                    // the write lock.
                    IndicatorManager.validateNetworkPorts(aoc);
                }
            }
        } finally {
            networksUpdateRequired = false;
        }
    }

    /**
     * Default fake-node cleanup over every listed node. A fake node joining exactly two paths is
     * merged away when the paths' direction flags allow it. A fake node with at most one
     * connection is moved to its container and deleted. Fake nodes with three or more connections
     * are left alone.
     */
    protected void removeFakeNodes(CompoundCommand compoundCommand) {

        for (IConnectableNode node : getNodes()) {
            if (!(node instanceof IFakeableNode)) {
                continue;
            }

            IFakeableNode fakeNode = (IFakeableNode) node;

            if (!fakeNode.isFakeNode()) {
                continue;
            }

            // Fake node

            Collection in = node.getIncomingConnections();
            Collection out = node.getOutgoingConnections();
            int size = in.size() + out.size();

            if (size == 2) { // merge the two connected edges if their bidirectional markers allow it

                Iterator it = in.iterator();
                Iterator iterator = out.iterator();

                Path path, path2; // 2 paths to merge
                boolean merge;

                path = path2 = null;
                if (in.size() == 1 && out.size() == 1) { // the simpliest case
                    path = (Path) it.next();
                    path2 = (Path) iterator.next();
                    // One incoming and one outgoing path form a chain, so they merge when both are
                    // one-way or both are bidirectional.
                    merge = path.isBidirectional() == path2.isBidirectional();
                } else { // special cases
                    // With both paths on the same side of the node, merging is allowed only when
                    // both paths are bidirectional.
                    if (out.size() == 2) {
                        path = (Path) iterator.next();
                        path2 = (Path) iterator.next();
                    } else if (in.size() == 2) {
                        path = (Path) it.next();
                        path2 = (Path) it.next();
                    }
                    merge = path.isBidirectional() && path2.isBidirectional();
                }

                if (merge && compoundCommand != null) {
                    MergePathCommand command = new MergePathCommand(path, path2, node);
                    command.execute();

                    compoundCommand.addCommand(command);
                }

            } else if (size <= 1) {
                // delete only dead-end fake nodes
                OMAbstractModelElement nodeElem = (OMAbstractModelElement) node;
                IContainer container = getContainerForElement(nodeElem);
                // The node is first moved out of its network into its own container, then deleted.
                // Both steps are recorded in the piggyback so its undo can reverse them.
                ChangeParentCommand pc = new ChangeParentCommand(nodeElem, container);
                pc.execute();
                compoundCommand.addCommand(pc);
                ICommand command = PropertyChangeCommandFactory.createDeleteCommand(nodeElem);
                command.execute();
                compoundCommand.addCommand(command);
            }
        }
    }

    /**
     * Collects connectable nodes from the markup list and one level down inside OMNetwork
     * containers. Network members are therefore included whether or not getAllMarkups lists them
     * directly.
     */
    private List<IConnectableNode> getNodes() {
        List<IConnectableNode> nodes = new ArrayList();
        for (OMAbstractModelElement el : getAllMarkups()) {
            if (el instanceof IConnectableNode) {
                nodes.add((IConnectableNode) el);
            }

            if (el instanceof OMNetwork) {
                OMNetwork network = (OMNetwork) el;
                for (OMAbstractMarkup child : network.getChildren()) {
                    if (child instanceof IConnectableNode) {
                        nodes.add((IConnectableNode) child);
                    }
                }
            }
        }

        return nodes;
    }

    /**
     * Splits network elements into connected components and reuses an existing network container
     * per component where possible. It creates the missing networks and moves each element into
     * its component's network. Finally it dissolves networks left without connections.
     */
    private void rebuildNetworks(CompoundCommand parentCommand) {
        Map<OMAbstractModelElement, Set<OMAbstractModelElement>> connections = buildConnectivityMap();

        List<Set<OMAbstractModelElement>> networks = new ArrayList<>();

        Set<OMAbstractModelElement> all = new LinkedHashSet<>();
        // find out all separate networks
        for (OMAbstractModelElement el : getAllMarkups()) {
            if (isNetworkElement(el) && !all.contains(el)) {
                Set<OMAbstractModelElement> network = new LinkedHashSet<>();
                collectConnected(el, network, connections);
                all.addAll(network);

                // A lone connectable is not a network, but a lone connection is kept so that it
                // still gets one. Example: an unconnected node gives a 1-element component that is
                // dropped; an edge with no connectable ends gives one that is kept.
                if (network.size() > 1 || network.size() == 1 && isConnectionElement(el)) {
                    networks.add(network);
                }
            }
        }

        Set<OMAbstractModelElement> alreadyUsed = new HashSet<>();
        Map<Set<OMAbstractModelElement>, OMAbstractModelElement> networksUsed = new HashMap<>();

        // Example: if components of 5 and 2 elements both contain members of one old network, the
        // 5-element component claims it and the 2-element component gets a new network.
        Collections.sort(networks, (o1, o2) -> o2.size() - o1.size()); // bigger networks have priority for old network reusing

        // let subclasses rearrange each component
        networks.forEach(this::rearrangeComponent);

        IContainer parent = getDefaultContainer();
        // In level mode, networks are searched among all level elements and never relocated. In
        // agent mode, a reused network must sit directly under the default container.
        boolean levelMode = parent instanceof OMLevel; // else agent mode

        for (Set<OMAbstractModelElement> network : networks) {

            OMAbstractModelElement net = null;

            // Only the first member whose parent is a network decides. If that network is already
            // claimed by a larger component, the loop stops and the component gets a new network,
            // even if other members sit in unclaimed networks.
            for (OMAbstractModelElement cand : network) {
                OMAbstractModelElement n = getNetwork(cand);
                if (n == null) { // not a net
                    continue;
                }

                if (alreadyUsed.contains(n)) { // cancel forever
                    break;
                }

                net = n;
                alreadyUsed.add(n);

                // existing network in another container, relocate
                if (!levelMode && !parent.getChildren().contains(n)) {
                    ChangeParentCommand c = new ChangeParentCommand(n, parent);
                    c.execute();
                    parentCommand.addCommand(c);
                }

                break;
            }

            networksUsed.put(network, net);
        }

        for (Set<OMAbstractModelElement> network : networks) {
            OMAbstractModelElement net = networksUsed.get(network);

            if (net == null) { // no net found for a component, create new
                net = createNetwork(network, parentCommand);
            }

            for (OMAbstractModelElement el : network) {
                OMAbstractModelElement oldNet = el.getParent();
                if (net != oldNet) {
                    // Elements whose current parent is not a container are left where they are.
                    if (oldNet instanceof IContainer) { // move the element into its component's network
                        ChangeParentCommand c = new ChangeParentCommand(el, (IContainer) net);
                        c.execute();
                        parentCommand.addCommand(c);
                    }
                }
            }
        }

        List<OMAbstractModelElement> possiblyEmptyNetworks = new ArrayList<>();

        // Every network under the parent is checked, not only the ones touched above, so networks
        // emptied by the moves are found too.
        for (OMAbstractModelElement child : levelMode ? ObjModelUtils.getLevelElements(aoc) : parent.getChildren()) {
            if (isNetwork(child)) { // ongoing network
                possiblyEmptyNetworks.add(child);
            }
        }

        dissolveEmptyNetworks(connections, possiblyEmptyNetworks, parentCommand);
    }

    protected void rearrangeComponent(Collection<OMAbstractModelElement> network) {
        // DO NOTHING
    }

    private boolean isConnectionElement(OMAbstractModelElement el) {
        return isConnection(el);
    }

    private OMAbstractModelElement getNetwork(OMAbstractModelElement el) {
        OMAbstractModelElement parent = el.getParent();
        if (isNetwork(parent)) {
            return parent;
        } else {
            return null;
        }
    }

    /**
     * Default creation. The class comes from getNetworkClass for the component. The position is
     * copied from the component's first element, which is its seed because collectConnected
     * inserts the seed first. The parent is whatever getContainerForElement returns for that
     * element; for an empty component, null is passed to it.
     */
    protected OMAbstractModelElement createNetwork(Set<OMAbstractModelElement> component, CompoundCommand changeParents) {
        OMAbstractGraphicalElement newNetwork = (OMAbstractGraphicalElement) ContainerElementFactory.create(getNetworkClass(component), aoc);

        OMAbstractGraphicalElement oldNetwork = null;
        if (component.size() > 0) {
            oldNetwork = (OMAbstractGraphicalElement) component.iterator().next();
            newNetwork.setX(oldNetwork.getX());
            newNetwork.setY(oldNetwork.getY());
        }

        ChangeParentCommand command = new ChangeParentCommand(newNetwork, getContainerForElement(oldNetwork));
        command.execute();
        // Recorded so that undoing the piggyback removes the new network again.
        changeParents.addCommand(command);

        return newNetwork;
    }

    /**
     * Checks networks against the connectivity map built before the moves. Members with no links
     * that are not connections are moved out first. Then any network left with no connection child
     * is marked. Marked networks are emptied and removed only after all candidates have been
     * examined.
     */
    private void dissolveEmptyNetworks(Map<OMAbstractModelElement, Set<OMAbstractModelElement>> connections, Collection<? extends OMAbstractModelElement> possiblyEmptyNetworks, final CompoundCommand changeParents) {
        List<OMAbstractModelElement> marked = new ArrayList<>();

        for (OMAbstractModelElement net : possiblyEmptyNetworks) {
            IContainer net2 = (IContainer) net;

            List<OMAbstractModelElement> toRelocate = new ArrayList<>();
            for (OMAbstractModelElement node : (Collection<OMAbstractModelElement>) net2.getChildren()) {
                if (isNetworkElement(node)) {
                    Set<OMAbstractModelElement> links = connections.get(node);
                    // links == null means the child is not in the map at all, so it is not treated
                    // as isolated.
                    if (links != null && links.size() == 0 && !isConnectionElement(node)) {
                        toRelocate.add(node);
                    }
                }
            }

            for (OMAbstractModelElement node : toRelocate) {
                ChangeParentCommand pc = new ChangeParentCommand(node, getContainerForElement(node));
                pc.execute();
                changeParents.addCommand(pc);
            }

            // search for connections
            boolean mark = true;
            // getChildren is read again here, after the relocations above.
            for (OMAbstractModelElement el2 : (Collection<OMAbstractModelElement>) net2.getChildren()) {
                if (isConnection(el2)) {
                    mark = false;
                    break;
                }
            }

            if (mark) {
                marked.add(net);
            }
        }

        for (OMAbstractModelElement net : marked) {
            IContainer container = (IContainer) net;

            // move children out of the network before removing it
            for (OMAbstractModelElement el2 : new ArrayList<>((Collection<OMAbstractModelElement>) container.getChildren())) {
                ChangeParentCommand pc = new ChangeParentCommand(el2, getContainerForElement(el2));
                pc.execute();
                changeParents.addCommand(pc);
            }

            // Moved to a null parent once all its children are out.
            ChangeParentCommand pc = new ChangeParentCommand(net, null);
            pc.execute();
            changeParents.addCommand(pc);
        }
    }

    private void addNodeEntry(OMAbstractModelElement el, Map<OMAbstractModelElement, Set<OMAbstractModelElement>> connections) {
        if (!connections.containsKey(el)) {
            connections.put(el, new LinkedHashSet<>());
        }
    }

    /**
     * Records an undirected edge: each element goes into the other's set, and entries are created
     * as needed.
     */
    private void link(Map<OMAbstractModelElement, Set<OMAbstractModelElement>> connections, OMAbstractModelElement el, OMAbstractModelElement el2) {
        addNodeEntry(el, connections);
        addNodeEntry(el2, connections);

        connections.get(el2).add(el);
        connections.get(el).add(el2);
    }

    /**
     * Builds an undirected adjacency map over all markups. Nodes and connections each get an
     * entry. A connection is linked to its source and target when those are connectable, and
     * storages are linked to the paths they attach to. Insertion order follows getAllMarkups,
     * which fixes the component order and the seeds used in rebuildNetworks.
     */
    private Map<OMAbstractModelElement, Set<OMAbstractModelElement>> buildConnectivityMap() {
        Map<OMAbstractModelElement, Set<OMAbstractModelElement>> connections = new LinkedHashMap<>();

        for (OMAbstractModelElement el : getAllMarkups()) {
            if (isConnectable(el)) {
                addNodeEntry(el, connections);
            } else if (isConnection(el)) {
                IConnection c = (IConnection) el;
                addNodeEntry(el, connections);

                if (isConnectable(c.getSource())) {
                    // An end on a ConveyorSpur is mapped to the connection that owns the spur, so
                    // the spur's owner joins this connection's component.
                    link(connections, el, getFixedTarget((OMAbstractModelElement) c.getSource()));
                }

                if (isConnectable(c.getTarget())) {
                    link(connections, el, getFixedTarget((OMAbstractModelElement) c.getTarget()));
                }
            }

            if (el instanceof OMStorage) {
                OMStorage s = (OMStorage) el;
                addNodeEntry(s, connections);

                if (s.getTarget() instanceof Path) {
                    link(connections, (Path) s.getTarget(), s);
                }

                // A source path counts only for two-aisle storages; otherwise only the target path
                // links the storage.
                if (s.getSource() instanceof Path && s.getType() == StorageTypeEnum.twoAisles) {
                    link(connections, (Path) s.getSource(), s);
                }
            }
        }

        return connections;
    }

    /**
     * @return currently dedicated parent (ConveyorSpur should be changed to its parent in connectivity analyze)
     */
    private OMAbstractModelElement getFixedTarget(OMAbstractModelElement target) {
        if (target instanceof ConveyorSpur && isConnection(target.getParent())) {
            target = target.getParent();
        }

        return target;
    }

    protected Collection<? extends OMAbstractMarkup> getAllMarkups() {
        return ModelUtilities.getMarkupElements(aoc, true);
    }

    protected IContainer getDefaultContainer() {
        return aoc.getCurrentLevel();
    }

    /**
     * Depth-first flood fill. The seed and every element reached must have a map entry. Recursion
     * depth grows with the length of the longest chain walked.
     */
    private void collectConnected(OMAbstractModelElement seed, Set<OMAbstractModelElement> result,
                                  Map<OMAbstractModelElement, Set<OMAbstractModelElement>> map) {

        result.add(seed);
        for (OMAbstractModelElement el : map.get(seed)) {
            if (!result.contains(el)) {
                collectConnected(el, result, map);
            }
        }
    }

    @Override
    public void stackChanged() {
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Events from endExecution until the next startExecution are ignored.
        if (cloneEvent) {
            return;
        }

        String name = evt.getPropertyName();

        // Three cases request an update: a network element added to the default container, a
        // network element added to or removed from a network, and a network element whose
        // connection source or target changes.
        if (evt.getSource() == getDefaultContainer()) {
            if ("Child added".equals(name)) {
                if (evt.getNewValue() != null && isNetworkElement(evt.getNewValue())) {
                    networksUpdateRequired = true;
                }
            }
        } else if (isNetwork(evt.getSource())) {
            if ("Child added".equals(name) || "Child removed".equals(name)) {
                // The old value covers removals and the new value covers additions.
                if (isNetworkElement(evt.getOldValue()) || isNetworkElement(evt.getNewValue())) {
                    networksUpdateRequired = true;
                }
            }
        } else if (isNetworkElement(evt.getSource())) {
            if ("Connection Source".equals(evt.getPropertyName())
                    || "Connection Target".equals(evt.getPropertyName())) {
                networksUpdateRequired = true;
            }
        }
    }

    @Override
    public WorkspaceContext getContext() {
        return aocWorkSupport.getContext();
    }
}
