/*
 * Per-agent extension that records a rack item's link to a storage: its reservation of a bay, slot
 * or cell, the cell it occupies, the resource it has seized, and a speed saved once. While a
 * StorageController is attached and neither internal put nor internal remove is under way,
 * position updates go to the controller and visibility also depends on showInRack. Releasing the
 * seized resource while the agent is in a cell asks the controller to retrieve that cell's bay.
 * Destroying the agent outside engine shutdown asks the controllers to prepare retrieval and to
 * unreserve, then clears the seized resource.
 */
package com.miremex.libraries.modules.rack_system_module;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.ExtEntity;
import com.miremex.engine.ExtEntityDelegate;
import com.miremex.engine.markup.Storage;

public class RackItemExtension extends ExtEntityDelegate<ExtEntity> {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Sentinel meaning no speed has been saved yet; it is compared by exact equality.
     */
    private static final double UNSAVED_SPEED = -1;
    
    private RackReservation reservation;
    private CellPointer cell;
    private Agent seizedResource;
    private boolean showInRack = true;
    private double savedSpeed = UNSAVED_SPEED;
    /**
     * While either flag is set, isStorageControlled is false, so position and visibility fall back
     * to the base class.
     */
    private boolean insidePutInternal = false;
    private boolean insideRemoveInternal = false;

    /**
     * Not assigned in this class; while it is null the agent is never storage controlled.
     */
    StorageController storageController;

    public void setInsidePutInternal(boolean insidePutInternal) {
        this.insidePutInternal = insidePutInternal;
    }

    public void setInsideRemoveInternal(boolean insideRemoveInternal) {
        this.insideRemoveInternal = insideRemoveInternal;
    }

    public boolean isInsidePutInternal() {
        return insidePutInternal;
    }
    
    public boolean isInsideRemoveInternal() {
        return insideRemoveInternal;
    }
    
    public boolean isStored() {
        return cell != null;
    }
    
    /**
     * Returns null when the agent has neither a reservation nor a cell, because then no storage
     * and no controller can be found.
     */
    public CellPointer getReservedCell() {
        StorageController controller = getCurrentStorageController();
        if (controller == null) {
            return null;
        }
        return controller.getReservedCell(this);
    }
    
    /**
     * Until saveSpeed has run, this returns the agent's current speed in MPS units.
     */
    public double getSavedSpeed() {
        return savedSpeed == UNSAVED_SPEED ? getAgent().getSpeed(AgentConstants.MPS) : savedSpeed;
    }
    
    /**
     * Only the first call stores a value; this class never resets it to UNSAVED_SPEED, so later
     * calls keep the first speed.
     */
    public void saveSpeed() {
        if (savedSpeed == UNSAVED_SPEED) {
            savedSpeed = getAgent().getSpeed(AgentConstants.MPS);
        }
    }
    
    RackItemExtension(Agent agent) {
        super(agent);
    }
    
    /**
     * A second enter without a leave is reported through error, and if error returns, the new cell
     * still overwrites the old one.
     */
    void enterCell(CellPointer cell) {
        if (this.cell != null) {
            error("Internal error: agent already inside cell");
        }
        this.cell = cell;
    }
    
    void leaveCell() {
        if (this.cell == null) {
            error("Internal error: agent already not in cell");
        }
        this.cell = null;
    }

    public CellPointer getCurrentCell() {
        return cell;
    }
    
    public RackReservation getReservation() {
        return reservation;
    }
    
    /**
     * Each reserve method replaces any earlier reservation outright, so at most one reservation is
     * held.
     */
    void reserveBay(BayPointer bayPointer) {
        reservation =  new RackReservation(bayPointer);
    }

    void reserveCell(CellPointer rackCellPointer) {
        reservation =  new RackReservation(rackCellPointer);
    }

    void reserveSlot(SlotPointer slotPointer) {
        reservation =  new RackReservation(slotPointer);
    }

    void clearReservation() {
        reservation = null;
    }
    
    /**
     * This getter and the three below dereference cell, so they throw NullPointerException when
     * isStored is false.
     */
    public int getCurrentBay() {
        return cell.getBay();
    }
    
    public int getCurrentRackUnit() {
        return cell.getUnit();
    }
    
    public int getCurrentLevel() {
        return cell.getLevel();
    }
    
    public int getCurrentDepth() {
        return cell.getDepth();
    }

    /**
     * The identity check turns a repeat of the same value, including null twice, into a no-op, so
     * bay retrieval is requested only when the value changes to null while the agent is in a cell.
     */
    public void setSeizedResource(Agent seizedResource) {
        if (seizedResource == this.seizedResource) {
            // Already set
            return;
        }
        this.seizedResource = seizedResource;
        if (seizedResource == null && cell != null) {
            getCurrentStorageController().requestBayRetrieval(cell.slot().bay());
        }
    }

    public Agent getSeizedResource() {
        return seizedResource;
    }
    
    public boolean isResourceSeized() {
        return seizedResource != null;
    }
    
    /**
     * The reservation's storage takes precedence over the occupied cell's storage; with neither,
     * the result is null.
     */
    public Storage getStorage() {
        return getReservation() != null 
                ? getReservation().getStorage() 
                : cell != null 
                        ? cell.getStorage() 
                        : null;
    }
    
    void setShowInRack(boolean showInRack) {
        this.showInRack = showInRack;
    }
    
    @Override
    public void updatePosition() {
        if (isStorageControlled()) {
            storageController.updateRackItemPosition(this);
            return;
        }
        super.updatePosition();
    }
    
    @Override
    public boolean isAnimationVisible_xjal() {
        boolean superVisible = super.isAnimationVisible_xjal();
        if (isStorageControlled()) {
            return superVisible && showInRack;
        }
        return superVisible;
    }

    private boolean isStorageControlled() {
        return storageController != null && !isInsidePutInternal() && !isInsideRemoveInternal();
    }
    
    @Override
    public Class<ExtEntity> extClass() {
        return ExtEntity.class;
    }
    
    public static RackItemExtension ext(Agent agent) {
        return agent.ext(RackItemExtension.class);
    }
    
    public static RackItemExtension tryExt(Agent agent) {
        return agent.tryExt(RackItemExtension.class);
    }

    /**
     * Goes through RackModuleHelper, which creates the storage's controller on its first lookup.
     */
    private StorageController getCurrentStorageController() {
        Storage storage = getStorage();
        return storage == null ? null : RackModuleHelper.getHelper(getAgent()).getStorageController(storage);
    }

    @Override
    public void onDestroy() {
        // While the engine is stopping, no controller is called, but super.onDestroy runs in every
        // case.
        if (!getAgent().getEngine().isStopping()) {
            if (cell != null) {
                RackModuleHelper.getHelper(getAgent()).getStorageController(cell.getStorage()).prepareAgentRetrieval(getAgent());
            }
            if (reservation != null) {
                RackModuleHelper.getHelper(getAgent()).getStorageController(reservation.getStorage()).unreserve(getAgent());
            }
            // If the agent is still in a cell, this triggers a bay retrieval request through
            // setSeizedResource.
            setSeizedResource(null);
        }
        super.onDestroy();
    }
}
