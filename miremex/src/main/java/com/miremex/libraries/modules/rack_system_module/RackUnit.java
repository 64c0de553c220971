package com.miremex.libraries.modules.rack_system_module;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.LibraryEventHandler;
import com.miremex.engine.markup.Storage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Representation of the inner structure of the rack unit (i.e., all bays of the
 * storage).
 */
class RackUnit implements Serializable {
    private static final long serialVersionUID = 1L;
    
    /**
     * Always 1. It is passed to every slot at init and is the divisor in getCellLoad.
     */
    private final int unitSize = 1;

    /**
     * Excluded from default Java serialization. The annotation marks it for the engine's own
     * serialization handling.
     */
    @MireMexCustomSerialization
    private final transient StorageController storageController;

    private final RackBay[] bays;
    private List<BayEnterQueue> pendingQueues = new LinkedList<>();
    private LibraryEventHandler.Event flushEvent;
    private Storage storage;
    private int rackIndex;

    private static final int STORE_QUEUE_INDEX = 0;
    private static final int RETRIEVE_QUEUE_INDEX = 1;
    /**
     * Its length fixes the size of every bay's queue array.
     */
    private static final int[] ENTER_QUEUE_SLOTS = {STORE_QUEUE_INDEX, RETRIEVE_QUEUE_INDEX};

    RackUnit(Storage storage, int rackIndex, StorageController controller) {
        this.storage = storage;
        this.rackIndex = rackIndex;

        int b = storage.getNumberOfBays();
        int s = storage.getNumberOfShelves();
        int c = storage.getNumberOfCellsPerSlot();

        // Bays and their slots are sized from the storage counts at construction. getBayCount,
        // getShelfCount and getCellsPerSlot read the storage each time they are called.
        bays = new RackBay[b];

        for (int i = 0; i < b; i++) {
            BayPointer bayPointer = new BayPointer(storage, rackIndex, i);
            RackBay bay = new RackBay(bayPointer);
            bays[i] = bay;
            bay.initSlots(s, c, unitSize);
        }

        storageController = controller;
    }

    /**
     * Verifies if the cell is occupied.
     */
    boolean isOccupied(CellPointer cellPointer) {
        return isCellOccupied(cellPointer.getBay(), cellPointer.getLevel(), cellPointer.getDepth());
    }

    /**
     * @return true if the cell at the specified location is occupied
     */
    boolean isCellOccupied(int bay, int level, int depth) {
        return bays[bay].isCellOccupied(level, depth);
    }

    void setCellOccupied(CellPointer cellPointer, boolean occupied) {
        bays[cellPointer.getBay()].setCellOccupied(cellPointer.getLevel(), cellPointer.getDepth(), occupied);
    }
    
    /**
     * "Enter" queue is associated with bay rather than cell. It handles agent that expecting 
     * to be placed into a cell withing the bay (regardless of exact cell/slot being reserved 
     * by the agent). Thus it is implemented in bay-level data structures but processed at 
     * rack level. 
     * For "fifo-flow" rack there might be 2 "Enter" queues, because the agent might be either store
     * of retrieve. For other rack types they're always stored at the same queue for the bay. 
     */
    private BayEnterQueue getEnterQueue(int bay, int type) {
        return bays[bay].getQueue(storage.getRackType() == AgentConstants.RACK_TYPE_FIFO_FLOW ? type : STORE_QUEUE_INDEX);
    }


    /**
     * Schedules processing of agents queued to the specified bay in the ENTER block.
     * @param bay the bay index
     */
    void scheduleEnter(int bay, boolean isStored) {
        // Scheduled with implicitMapping false.
        scheduleQueue(getEnterQueue(bay, isStored ? STORE_QUEUE_INDEX : RETRIEVE_QUEUE_INDEX));
    }

    /**
     * Puts the agent to the "Enter" queue, until he will be placed to
     * the corresponding cell.
     */
    void enqueueAgent(int bayIndex, boolean isStored, BayEnterQueue.EntryType type, Agent agent, IBayQueueListener listener, boolean implicitMapping) {
        BayEnterQueue queue = getEnterQueue(bayIndex, isStored ? STORE_QUEUE_INDEX : RETRIEVE_QUEUE_INDEX);

        // A repeated request for an agent already in this queue is ignored and does not schedule
        // processing.
        if (queue.contains(agent)) {
            // already queued
            return;
        }

        queue.enqueue(type, agent, listener);
        scheduleProcessing(queue, implicitMapping); 
    }

    /**
     * Select the very first agent to be allowed to enter accessible part of a bay.
     * @param queue the queue containing the requests
     */
    private void processQueue(BayEnterQueue queue, boolean implicitMapping) {
        if (!queue.iterator().hasNext()) {
            return;
        }

        Iterator<BayEnterQueue.QueueEntry> iter = queue.iterator();
        BayEnterQueue.QueueEntry selected = null;
        
        // Stays true only when the selected entry is a retrieve that is not yet accessible.
        // Selecting a store entry or an accessible retrieve clears it.
        boolean shouldDeferRetrieve = true;

        while (iter.hasNext()) {
            BayEnterQueue.QueueEntry entry = iter.next();
            if (entry.isBlocked()) {
                continue;
            }

            if (entry.isRetrieve()) {
                // Only the first inaccessible retrieve is remembered, and the scan goes on, so a
                // later accessible retrieve replaces it. With implicit mapping every retrieve
                // counts as accessible.
                if (!implicitMapping && !isAccessibleToRetrieve(entry)) { 
                     if (selected == null) {
                         selected = entry;
                     }
                     continue;
                }
                selected = entry;
                shouldDeferRetrieve = false;
            } else {
                // a blocked retrieve entry ahead holds back store entries
                if (selected != null) {
                    continue;
                }
                selected = entry;
                shouldDeferRetrieve = false;
            }
            
            break;
        }

        if (selected == null) {
            return;
        }
        
        if (shouldDeferRetrieve) {
            Collection<Agent> blockers = collectBlockers(selected);
            
            // A blocked retrieve is held back only when it has blockers and every one of them has
            // its resource seized. In that case nothing is admitted, a warning is issued, and the
            // queue waits for its next processing. An empty blocker list leads to admission.
            if (!blockers.isEmpty() && blockers.stream().map(RackItemExtension::ext).allMatch(it -> it.isResourceSeized())) {
                CellPointer reservationPoint = RackItemExtension.ext(selected.getAgent()).getCurrentCell();
                
                storage.getSpace().warning(RackModuleMessages.ApiMessage.RETRIEVING_OF_AGENT_IS_DELAYED.getMessage(), selected.getAgent(), reservationPoint);
                
                return;
            }
        }

        queue.seize(selected);
    }

    private Collection<Agent> collectBlockers(BayEnterQueue.QueueEntry toRetrieve) {
        if (!toRetrieve.isRetrieve()) {
            throw new RuntimeException("Internal error: collecting blockers for STORE entry");
        }

        CellPointer cell = RackItemExtension.ext(toRetrieve.getAgent()).getCurrentCell();
        
        return storageController.getRetrieveBlockers(cell);
    }

    private boolean isAccessibleToRetrieve(BayEnterQueue.QueueEntry entry) {
        return storageController.isAccessibleToRetrieve(RackItemExtension.ext(entry.getAgent()));
    }

    /**
     * @return the given agent if it has been removed from the enter queue, otherwise null
     */
    Agent takeAgent(Agent agent, BayPointer bayPointer, boolean isStore) {
        BayEnterQueue queue = getEnterQueue(bayPointer.getBay(), isStore ? STORE_QUEUE_INDEX : RETRIEVE_QUEUE_INDEX);

        // After a removal the queue is scheduled again, so the next entry can be admitted. The
        // method returns null when the agent was not in the queue.
        if (queue.remove(agent)) {
            scheduleQueue(queue);
            return agent;
        }

        return null;
    }

    /**
     * Rejects all pending requests in the ENTER queue of the bay.
     */
    void drainQueue(int bay, boolean isStore, boolean implicitMapping) {
        RackBay rackBay = bays[bay];
        BayEnterQueue queue = getEnterQueue(bay, isStore ? STORE_QUEUE_INDEX : RETRIEVE_QUEUE_INDEX);
        
        // After rejecting, the queue is processed at once rather than through the flush event.
        queue.release();

        processQueue(queue, implicitMapping);
    }

    private void scheduleQueue(BayEnterQueue queue) {
        scheduleProcessing(queue, false);
    }

    private void scheduleProcessing(BayEnterQueue queue, boolean implicitMapping) {
        // queues are processed in a zero-delay event, in the order they were added
        if (flushEvent == null) {
            flushEvent = RackModuleHelper.getHelper(storage.getSpace()).getEventHandler()
                    .addEvent(0, () -> {
                        Iterator<BayEnterQueue> iter = pendingQueues.iterator();
                        while (iter.hasNext()) {
                            BayEnterQueue q = iter.next();
                            // Every queue flushed by this event uses the implicitMapping value of
                            // the call that created the event. Values passed by later calls before
                            // the flush are not seen.
                            processQueue(q, implicitMapping);
                            
                            iter.remove();
                        }
                        flushEvent = null;
                    });
        }
        
        // A queue that is already pending is not added twice, so it is processed at most once per
        // flush.
        if (!pendingQueues.contains(queue)) {
            pendingQueues.add(queue);
        }
    }
    
    Storage getStorage() {
        return storage;
    }
    
    @Deprecated
    int getDepthStep() {
        // The deprecated depth helpers describe a fixed layout of step 1 from depth 0 to cells per
        // slot minus 1. findFirstFreeCell and isLevelEmpty rely on them.
        return 1;
    }

    @Deprecated
    int getReverseDepthStep() {
        return -getDepthStep();
    }
    
    @Deprecated
    int getFirstDepth() {
        return 0;
    }
    
    @Deprecated
    int getLastDepth() {
        return getCellsPerSlot() - 1;
    }

    int getRackIndex() {
        return rackIndex;
    }
    
    int getCellCapacity() {
        return Arrays.stream(bays).mapToInt(bay -> bay.getCapacity()).sum();
    }

    /**
     * Removes agent from a cell and reserves this agent for the cell
     * to be filled later, at the same operation (i.e., it cannot
     * be occupied by other agents).
     * @return replaced agent
     */
    Agent exchangeAgent(CellPointer cell, Agent agent) {
        return bays[cell.getBay()].exchangeAgent(cell.getLevel(), cell.getDepth(), agent);
    }

    /**
     * Places an agent into a cell (without checking if it is
     * reserved or not).
     */
    void putAgent(CellPointer cellPointer, Agent agent) {
        bays[cellPointer.getBay()].putAgent(cellPointer, agent);
    }

    /**
     * Reserves the bay for the agent.
     */
    void reserveBay(BayPointer bayPointer, Agent agent) {
        bays[bayPointer.getBay()].reserveBay(agent);
    }

    /**
     * Reserves the slot for the agent.
     */
    void reserveSlot(SlotPointer slot, Agent agent) {
        bays[slot.getBay()].reserveSlot(slot, agent);
    }

    void removeSlotReservation(SlotPointer slot, Agent agent) {
        // The cache is cleared so the next accessibility check rebuilds it without this
        // reservation.
        bays[slot.getBay()].setAccessibleCells(null);
        bays[slot.getBay()].slots[slot.getLevel()].reservedAgents.remove(agent);
    }
    
    /**
     * Reserves the cell for the agent.
     * @param cellPointer
     * @param agent
     */
    void reserveCell(CellPointer cellPointer, Agent agent) {
        bays[cellPointer.getBay()].reserveCell(cellPointer, agent);
    }
    
    /**
     * Verifies if the cell is empty.
     */
    boolean isCellEmpty(int bay, int level, int depth) {
        return bays[bay].isCellEmpty(level, depth);
    }

    /**
     * Verifies if the cell is empty.
     * @param cellPointer
     */
    boolean isCellEmptyAt(CellPointer cellPointer) {
        return isCellEmpty(cellPointer.getBay(), cellPointer.getLevel(), cellPointer.getDepth());
    }

    /**
     * Remove agent from the rack and make the corresponding cell empty.
     * @param agent the agent to be removed
     */
    void removeAgent(CellPointer cellPointer, Agent agent) {
        bays[cellPointer.getBay()].removeAgent(cellPointer, agent);
    }
    
    /**
     * Returns the agents of the slot.
     * @param cellPointer When reference to a cell is passed, the containing slot of the cell is used.
     */
    List<Agent> getSlotAgents(CellPointer cellPointer) {
        return bays[cellPointer.getBay()].getSlotAgents(cellPointer);
    }

    /**
     * Checks if the cell can be reserved by the given agent.
     * @param cellPointer
     * @param agent
     */
    boolean isCellReservableFor(CellPointer cellPointer, Agent agent) {
        return bays[cellPointer.getBay()].isCellReservableFor(cellPointer.getLevel(), cellPointer.getDepth(), agent);
    }

    /**
     * Checks if any bay of the rack is available for the agent.
     * @param agent the agent to check the reservations
     */
    boolean containsAgent(Agent agent) {
        return Arrays.stream(bays).anyMatch((bay) -> bay.isAvailableFor(agent));
    }

    /**
     * Checks if the bay contains reservable slots.
     * @param bayPointer the bay
     * @param agent the agent to check the reservations
     */
    boolean isBayAvailableFor(BayPointer bayPointer, Agent agent) {
        return isBayAvailable(bayPointer.getBay(), agent);
    }

    /**
     * Checks if the bay contains reservable slots.
     * @param bay the bay index
     * @param agent the agent to check the reservations
     */
    boolean isBayAvailable(int bay, Agent agent) {
        return bays[bay].isAvailableFor(agent);
    }

    /**
     * Checks if the cell can be reserved by the agent.
     */
    boolean isCellAvailableFor(int bay, int level, int depth, Agent agent) {
        return bays[bay].isCellAvailableFor(level, depth, agent);
    }

    /**
     * Checks if there are reservable slots in the specified slot.
     */
    boolean isSlotAvailableFor(SlotPointer slotPointer, Agent agent) {
        return bays[slotPointer.getBay()].isSlotAvailableFor(slotPointer, agent);
    }

    /**
     * Remove bay reservation previously made for the given agent.
     * @param bayPointer
     * @param agent
     */
    void removeBayReservation(BayPointer bayPointer, Agent agent) {
        // Same cache reset as for slot reservations.
        bays[bayPointer.getBay()].setAccessibleCells(null);
        bays[bayPointer.getBay()].reservedAgents.remove(agent);
    }

    /**
     * @return agents reserved for the cell
     */
    List<Agent> getReservedAgents(CellPointer cellPointer) {
        return bays[cellPointer.getBay()].getReservedAgents(cellPointer.getLevel(), cellPointer.getDepth());
    }

    /**
     * @return agents that occupy the cell
     */
    List<Agent> getAgents(CellPointer cellPointer) {
        return bays[cellPointer.getBay()].getAgents(cellPointer.getLevel(), cellPointer.getDepth());
    }
    
    int getUnitSize() {
        return unitSize;
    }
    
    // checks that all levels of the bay are empty between the two depths (inclusive)
    boolean isCellBlockedRange(int bay, int level, int depth) {
        return bays[bay].isRangeEmpty(level, depth);
    }

    /**
     * Checks if the bay is empty.
     * @param bay The bay to be checked
     */
    boolean isBayEmpty(int bay) {
        return bays[bay].isEmpty();
    }

    /**
     * Verifies if there are agents that either occupy or reserved cells between
     * the specified locations (inclusive).
     * @param slotPointer
     * @return 'true' if all cells at the specified range of depth are empty in the slot.
     */
    boolean isSlotRangeEmpty(SlotPointer slotPointer, int minDepth, int maxDepth) {
        return isLevelEmpty(slotPointer.getBay(), slotPointer.getLevel(), minDepth, maxDepth);
    }

    /**
     * Verifies if there are agents that either occupy or reserved cells between
     * the specified locations (inclusive).
     * @param bay the bay to analyze
     * @param level the rack's level 
     * @return 'true' if all cells of the range are empty
     */
    boolean isLevelEmpty(int bay, int level) {
        return bays[bay].isLevelRangeEmpty(level, getFirstDepth(), getLastDepth());
    }

    /**
     * Verifies if there are agents that either occupy or reserved cells between
     * the specified locations (inclusive).
     * @param bay the bay to analyze
     * @param level the rack's level
     * @param minDepth the first depth to search in
     * @param maxDepth the last depth
     * @return 'true' if all cells of the range are empty
     */
    boolean isLevelEmpty(int bay, int level, int minDepth, int maxDepth) {
        return bays[bay].isLevelRangeEmpty(level, minDepth, maxDepth);
    }

    /**
     * Verifies if there are agents that either occupy or reserved cells in the given slot.
     * @param slotPointer
     * @return 'true' if all cells at the slot are empty
     */
    boolean isSlotEmpty(SlotPointer slotPointer) {
        return isLevelEmpty(slotPointer.getBay(), slotPointer.getLevel());
    }

    boolean areAllBaysEmpty() {
        // True for a rack with zero bays.
        return !Arrays.stream(bays).anyMatch(bay -> !bay.isEmpty());
    }

    /**
     * @return load of the cell
     */
    int getCellLoadAt(CellPointer cellPointer) {
        return bays[cellPointer.getBay()].getCellLoad(cellPointer.getLevel(), cellPointer.getDepth());
    }

    /**
     * @return The total number of occupied cells in the rack
     */
    int getOccupiedCount() {
        return Arrays.stream(bays).mapToInt(bay -> bay.getOccupiedCount()).sum();
    }
    
    boolean isAccessibleCell(CellPointer cellPointer, IStoragePolicy policy) {
        // The set is cached per bay and rebuilt only after a reservation, placement, removal or
        // exchange clears it. The policy passed here is used only while rebuilding.
        Set<CellPointer> accessibleCells = bays[cellPointer.getBay()].getAccessibleCells();
        if (accessibleCells == null) {
            accessibleCells = computeAccessibleCells(cellPointer.slot().bay(), policy);
            bays[cellPointer.getBay()].setAccessibleCells(accessibleCells);
        }
        
        return accessibleCells.contains(cellPointer);
    }

    private RackSlot getSlotOf(SlotPointer slot) {
        return bays[slot.getBay()].slots[slot.getLevel()];
    }

    void setSlotDirection(SlotPointer slot, IStoragePolicy.SlotDirection direction) {
        getSlotOf(slot).setDirection(direction);
    }

    boolean isSlotBlocked(SlotPointer slot) {
        return getSlotOf(slot).hasDirection();
    }
    
    IStoragePolicy.SlotDirection getSlotDirection(SlotPointer slot) {
        return getSlotOf(slot).getDirection();
    }

    void resetSlot(SlotPointer slot) {
        getSlotOf(slot).shiftCells();
    }

    void updateSlotDirection(SlotPointer slot, IStoragePolicy.SlotDirection direction) {
        getSlotOf(slot).compact(direction);
    }
    
    @Deprecated
    CellPointer findReservedCell(RackReservation location, IStoragePolicy policy) {
        // Only fifo-flow racks are supported.
        if (storage.getRackType() != AgentConstants.RACK_TYPE_FIFO_FLOW) {
            throw new UnsupportedOperationException();
        }
        
        if (location.getType() == RackReservation.Type.SLOT) {
            CellPointer first = findFirstFreeCell(location.getReservedSlot());
            return first;
        }
        
        if (location.getType() == RackReservation.Type.BAY) {
            SlotPointer slotPointer = newSlotPointer(location.getReservedBay().getBay(), -1);

            CellPointer entrance = null;
            // For a bay reservation, shelves are tried from level 0 upward, and the first shelf
            // with a free cell wins.
            for (int i = 0; i < getShelfCount() && (entrance == null); i++) {
                slotPointer.setLevel(i);

                entrance = findFirstFreeCell(slotPointer);
            }
            
            return entrance;
        }
        
        // Any other reservation type yields null.
        return null;
    }

    private CellPointer findFirstFreeCell(SlotPointer slot) {
        CellPointer cellPointer = newCellPointer(slot.getBay(), slot.getLevel(), -1);
        // Scans from the deepest depth toward depth 0. A single pointer is reused and returned as
        // found, and null means no cell in the slot has room.
        for (int i = getLastDepth(); i >= 0 && i < getCellsPerSlot(); i += getReverseDepthStep()) {
            cellPointer.setDepth(i);
            // A positive value is taken as room in the cell.
            if (getFreeCapacity(cellPointer) > 0) {
                return cellPointer;
            }
        }

        return null;        
    }

    /**
     * @return free capacity of the cell size units
     */
    private int getFreeCapacity(CellPointer cellPointer) {
        return bays[cellPointer.getBay()].slots[cellPointer.getLevel()].getCellCapacity(cellPointer.getDepth()
                ) - getCellFreeSpace(cellPointer);
    }

    private Set<CellPointer> computeAccessibleCells(BayPointer bay, IStoragePolicy policy) {
        Set<CellPointer> accessible = new HashSet<>();
        
        // shelvesSize[i] is the number of slot-level reservations on shelf i, and totalSize is
        // their sum.
        int[] shelvesSize = new int[getShelfCount()];
        
        int totalSize = 0;
        
        int bayIndex = bay.getBay();
        for (int i = 0; i < shelvesSize.length; i++) {
            shelvesSize[i] = bays[bayIndex].slots[i].reservedAgents.size();
            totalSize += shelvesSize[i];
        }
        
        // Agents holding a bay-level reservation. Their places may be found on any level.
        int released = bays[bayIndex].reservedAgents.size();

        // The first pass accepts only cells the policy marks accessible for implicit mapping,
        // unless the storage ignores cell accessibility. When the policy reaches the end of the
        // bay, a second pass from the start accepts any cell with room. Reaching the end a second
        // time with reservations still unplaced throws.
        boolean lastCall = true;
        CellPointer p = null;
        while (totalSize > 0 || released > 0) {
            p = policy.incrementInsideBay(p, bay, this);
            if (p == null) {
                if (!lastCall) {
                    throw new RuntimeException(String.format("Internal error: invalid state has been detected for bay %s", bay));
                }
                
                lastCall = false;
                
                // locate ALL accessible cells
                p = policy.incrementInsideBay(null, bay, this);
            }

            int level = p.getLevel();
            // Cells on a level with no slot reservations are used only to place bay-level
            // reservations.
            if (shelvesSize[level] > 0 || released > 0) {
                int capacity = getFreeCapacity(p);
                if (capacity > 0 && (!lastCall || storage.isIgnoreCellAccessibility() || policy.isAccessibleForImplicitMapping(this, p))) {
                    // A clone is stored because p is handed back to the policy as the cursor for
                    // the next step.
                    accessible.add(p.clone());

                    // Room is spent on the level's slot reservations first and the rest on bay
                    // reservations. Example: 1 slot reservation, released 2, capacity 2 gives
                    // shelf count 0, totalSize down by 1, released 1.
                    if (capacity <= shelvesSize[level]) {
                        shelvesSize[level] -= capacity;
                        totalSize -= capacity;
                    } else {
                        released -= capacity - shelvesSize[level];
                        totalSize -= shelvesSize[level];
                        shelvesSize[level] = 0;
                    }
                }
            }
        }
        return accessible;
    }
    
    // the number of agents that reserved the slot
    int getSlotAgentCount(int bay, int level) {
        RackSlot slot = bays[bay].slots[level];

        return slot.reservedAgents.size();
    }

    int getBayReservedCount(int bay) {
        return bays[bay].reservedAgents.size();
    }
    
    int getCellFreeSpace(CellPointer cell) {
        return bays[cell.getBay()].getCellFreeSpace(cell.getLevel(), cell.getDepth());
    }
    
    /**
     * @return cell load relative to the unit size
     */
    double getCellLoad(int bay, int level, int depth) {
        // The division is integer division done before widening to double. With unitSize 1 the
        // result equals the raw load.
        return bays[bay].getCellLoad(level, depth) / getUnitSize();
    }

    int getShelfCount() {
        return storage.getNumberOfShelves();
    }
    
    int getBayCount() {
        return storage.getNumberOfBays();
    }
    
    int getCellsPerSlot() {
        return storage.getNumberOfCellsPerSlot();
    }

    CellPointer newCellPointer(int bay, int level, int depth) {
        return new CellPointer(storage, rackIndex, bay, level, depth);
    }
    
    SlotPointer newSlotPointer(int bay, int level) {
        return new SlotPointer(storage, rackIndex, bay, level);
    }
    
    BayPointer newBayPointer(int bay) {
        return new BayPointer(storage, rackIndex, bay);
    }

    /**
     * @return the allocated (or the new) collection filled with slot pointers
     *         available for reservation for the specified agent
     */
    Collection<SlotPointer> collectReservableSlots(Collection<SlotPointer> slotPointers, Agent agent) {
        if (slotPointers == null) {
            // With null a new list is made. Otherwise slots are appended to the given collection,
            // which is not cleared or checked for duplicates.
            slotPointers = new ArrayList<>();
        }
        for (RackBay bay : bays) {
            bay.collectReservableSlots(slotPointers, agent);
        }
        return slotPointers;
    }
    
    CellPointer findInsideCell(SlotPointer slot) {
        return StorageIterators.INSIDE_ITERATOR.findFirstCellInSlot(
                ptr -> !isOccupied(ptr), 
                slot);
    }

    CellPointer findOutsideCell(SlotPointer slot) {
        return StorageIterators.OUTSIDE_ITERATOR.findFirstCellInSlot(
                ptr -> !isOccupied(ptr), 
                slot);
    }

    Collection<Agent> getBayAgents(BayPointer ptr, int minLevel, int maxLevel, int minDepth, int maxDepth) {
        return bays[ptr.getBay()].collectReservedAgents(minLevel, maxLevel, minDepth, maxDepth);
    }

    private static class RackBay implements Serializable {
        private static final long serialVersionUID = 1L;
        
        BayEnterQueue[] queues;
        RackSlot[] slots;
        List<Agent> reservedAgents = new LinkedList<>();
        BayPointer pointer;
        
        RackBay(BayPointer pointer) {
            this.pointer = pointer;
        }

        void initSlots(int levelsCount, int cellsPerSlot, int unitSize) {
            slots = new RackSlot[levelsCount];
            for (int i = 0; i < levelsCount; i++) {
                SlotPointer pointer = new SlotPointer();
                pointer.set(this.pointer);
                pointer.setLevel(i);
                
                RackSlot slot = new RackSlot(pointer);
                slots[i] = slot;
                
                slot.initCells(cellsPerSlot, unitSize);
            }
        }

        private Set<CellPointer> accessibleCells;
        
        void setAccessibleCells(Set<CellPointer> cellPointers) {
            this.accessibleCells = cellPointers;
        }
        
        Set<CellPointer> getAccessibleCells() {
            return accessibleCells;
        }
        
        void putAgent(CellPointer cellPointer, Agent agent) {
            // Placing the agent ends its bay-level reservation. The accessibility cache is reset
            // because the free room changed.
            reservedAgents.remove(agent);
            
            int level = cellPointer.getLevel();
            RackSlot slot = slots[level];
            slot.occupyCell(cellPointer, agent);
            
            accessibleCells = null; 
        }

        void reserveBay(Agent agent) {
            // Reserving a bay twice for the same agent is an error, not a no-op.
            if (reservedAgents.contains(agent)) {
                throw new BayOperationException(String.format("Internal error: bay already reserved by the agent %s", agent), pointer);
            }
            
            if (!isAvailableFor(agent)) {
                throw new BayOperationException("Internal error: bay has no reservable cells", pointer);
            }
            
            reservedAgents.add(agent);
            
            accessibleCells = null;
        }

        void reserveSlot(SlotPointer slotPointer, Agent agent) {
            // The check runs before the bay reservation is dropped, so an agent holding one still
            // passes when the bay is full.
            if (!isSlotAvailableFor(slotPointer, agent)) {
                throw new BayOperationException("Internal error: slot has no reservable cells", pointer);
            }
            reservedAgents.remove(agent);
            
            slots[slotPointer.getLevel()].reserve(agent);
            
            accessibleCells = null;
        }

        void reserveCell(CellPointer cellPointer, Agent agent) {
            // As in reserveSlot, the check sees the agent's bay reservation before it is dropped.
            if (!isCellAvailableFor(cellPointer.getLevel(), cellPointer.getDepth(), agent)) {
                throw new BayOperationException("Internal error: cell cannot be reserved", pointer);
            }
            reservedAgents.remove(agent);
            
            slots[cellPointer.getLevel()].reserveCell(cellPointer, agent);
            
            accessibleCells = null;
        }

        private Collection<SlotPointer> collectReservableSlots(Collection<SlotPointer> target, Agent agent) {
            for (RackSlot slot : slots) {
                if (isSlotAvailableFor(slot.getPointer(), agent)) {
                    target.add(slot.getPointer());
                }
            }

            return target;
        }
        
        BayEnterQueue getQueue(int index) {
            // Queues are created lazily on the first request for any of them.
            if (queues == null) {
                createQueues();
            }
            return queues[index];
        }

        private void createQueues() {
            int[] denotedQueues;
            if (pointer.getStorage().getRackType() == AgentConstants.RACK_TYPE_FIFO_FLOW) {
                denotedQueues = new int[] { STORE_QUEUE_INDEX, RETRIEVE_QUEUE_INDEX };
            } else {
                denotedQueues = new int[] { ENTER_QUEUE_SLOTS[0] };
            }
            
            // The array always has two slots. For racks other than fifo-flow only slot 0 is
            // filled, so asking for RETRIEVE_QUEUE_INDEX there returns null.
            queues = new BayEnterQueue[ENTER_QUEUE_SLOTS.length];
            for (int index : denotedQueues) {
                BayEnterQueue queue = new BayEnterQueue(pointer, index);
                queues[index] = queue;
            }
        }

        /**
         * Checks if there are reservable cells among the ones belonging to the specified bay
         */
        boolean isAvailableFor(Agent agent) {
            // An agent that already holds the bay reservation counts as having room even when the
            // bay is full, because its place is already in getReservedCount.
            if (agent != null && reservedAgents.contains(agent)) {
                return true;
            }
            
            return getReservedCount() < getCapacity();
        }

        int getReservedCount() {
            // Counts bay-level plus slot-level reservations. reserveSlot and reserveCell drop the
            // bay-level entry of the agent, so a narrowed reservation is not counted twice at bay
            // level.
            return reservedAgents.size() + Arrays.stream(slots).mapToInt(slot -> slot.getUsedCount()).sum();
        }

        int getOccupiedCount() {
            return Arrays.stream(slots).mapToInt(slot -> slot.getTotalOccupantCount()).sum();
        }

        boolean isSlotAvailableFor(SlotPointer slotPointer, Agent agent) {
            RackSlot slot = slots[slotPointer.getLevel()];
            if (!slot.canReserve(agent)) {
                return false;
            }

            // Runs only after the slot itself accepted the agent. An agent holding a bay or slot
            // reservation then passes without the capacity check.
            if (agent != null && (reservedAgents.contains(agent) || slot.reservedAgents.contains(agent))) {
                return true;
            }

            return getReservedCount() < getCapacity();
        }

        boolean isCellAvailableFor(int level, int depth, Agent agent) {
            RackSlot slot = slots[level];
            if (!slot.canReserveCell(depth, agent)) {
                return false;
            }
            
            // Holding the bay, the slot or this cell lets the agent pass even when the bay has no
            // free capacity.
            if (agent != null && (reservedAgents.contains(agent) 
                    || slot.reservedAgents.contains(agent)
                    || slot.cells[depth].isReservedBy(agent))) {
                return true;
            }
            
            return (getCapacity() - getReservedCount()) > 0;
        }

        void removeAgent(CellPointer cp, Agent agent) {
            slots[cp.getLevel()].cells[cp.getDepth()].removeAgent(agent);
            
            accessibleCells = null;
        }

        List<Agent> getSlotAgents(CellPointer cp) {
            // Reading slot agents also clears the bay's accessibility cache.
            setAccessibleCells(null);
            
            return slots[cp.getLevel()].getCellAgents(cp.getDepth());
        }

        List<Agent> getAgents(int level, int depth) {
            return slots[level].getCellAgents(depth);
        }

        boolean isCellReservableFor(int level, int depth, Agent agent) {
            return slots[level].canReserveCell(depth, agent);
        }

        int getCellFreeSpace(int level, int depth) {
            return slots[level].getCellReservedCount(depth);
        }

        int getCapacity() {
            return Arrays.stream(slots).mapToInt(slot -> slot.getAvailableCapacity()).sum();
        }

        boolean isCellEmpty(int level, int depth) {
            return slots[level].getCellReservedCount(depth) == 0;
        }

        boolean isRangeEmpty(int from, int to) {
            // Bounds may be given in either order.
            if (from > to) {
                int swap = to;
                to = from;
                from = swap;
            }
            
            for (int i = 0; i < slots.length; i++) {
                if (!isLevelRangeEmpty(i, from, to)) {
                    return false;
                }
            }
    
            return true;
        }

        /**
         * @param level row index, starts with zero
         * @param from first cell in a row
         * @param to last cell in a row
         * @return true if all cells of the row are empty
         */
        boolean isLevelRangeEmpty(int level, int from, int to) {
            // Both ends are inclusive. With from greater than to no cell is checked and the result
            // is true.
            for (int i = from; i <= to; i++) {
                if (slots[level].getCellReservedCount(i) != 0) {
                    return false;
                }
            }
            
            return true;
        }

        boolean isEmpty() {
            // Uses the cell count of level 0, so the bay must have at least one level.
            return isRangeEmpty(0, slots[0].cells.length - 1);
        }
        
        List<Agent> getReservedAgents(int level, int depth) {
            return slots[level].getCellReservations(depth);
        }

        int getCellLoad(int level, int depth) {
            return slots[level].getCellOccupantCount(depth);
        }

        Agent exchangeAgent(int level, int depth, Agent agent) {
            setAccessibleCells(null);
            
            return slots[level].removeAgent(depth, agent);
        }

        void setCellOccupied(int level, int depth, boolean isOccupied) {
            slots[level].setCellBlocked(depth, isOccupied);
        }

        boolean isCellOccupied(int level, int depth) {
            return slots[level].isCellBlocked(depth);
        }

        Collection<Agent> collectReservedAgents(int minLevel, int maxLevel, int minDepth, int maxDepth) {
            Collection<Agent> agents = new LinkedList<>();
            // Upper bounds are exclusive here, unlike isLevelRangeEmpty. Example: minLevel 0 and
            // maxLevel 2 visit levels 0 and 1.
            for (int i = minLevel; i < maxLevel; i++) {
                for (int j = minDepth; j < maxDepth; j++) {
                    agents.addAll(getReservedAgents(i, j));
                }
            }
            
            return agents;
        }
    }

}
