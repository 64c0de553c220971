/*
 * Per-model registry for the rack library, kept as a custom object on the root agent's
 * ExtRootModelAgent and created lazily by getHelper. It maps each Storage to one StorageController
 * in insertion order, each RackType to a shared storage policy, and each policy to a bay entry
 * comparator, creating each entry on its first request. It also provides a lazily created event
 * handler and static shortcuts that draw error highlights through RackErrorAnimator.
 */
package com.miremex.libraries.modules.rack_system_module;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.ExtRootModelAgent;
import com.miremex.engine.LibraryEventHandler;
import com.miremex.engine.markup.RackType;
import com.miremex.engine.markup.Storage;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Helper class to access auxiliary facilities of the library.
 */
public class RackModuleHelper implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Transient, so Java's default serialization skips it and readObject does not restore it.
     */
    @MireMexCustomSerialization
    private final transient Agent agent;

    private LibraryEventHandler eventHandler;
    private final Map<RackType, IStoragePolicy> storagePolicies = new HashMap<>();
    private final Map<Storage, StorageController> storageControllers = new LinkedHashMap<>();

    /**
     * Keyed by policy instance; because policies are cached per RackType, all storages of one rack
     * type in a model share one comparator.
     */
    private Map<IStoragePolicy, BayEnterQueue.EntryComparator> bayEnterQueues = new HashMap<>();
    
    /**
     * Lookup always goes through the root agent, so every agent of one model resolves to the same
     * helper.
     */
    public static RackModuleHelper getHelper(Agent agent) {
        Agent rootAgent = agent.getRootAgent();
        ExtRootModelAgent rootExtension = rootAgent.ext(ExtRootModelAgent.class);
        RackModuleHelper helper = (RackModuleHelper) rootExtension.getCustomObject(RackModuleHelper.class);
        if (helper == null) {
            // The factory is registered whenever a helper is created here or deserialized in
            // readObject.
            RackItemExtensionFactory.register();
            helper = new RackModuleHelper(rootAgent);
            rootExtension.setCustomObject(RackModuleHelper.class, helper);
        }
        return helper;
    }

    /**
     * For example, a storage named S1 with index 3 gives "Rack: [Storage: S1, Rack: 3]".
     */
    public static String unitToString(Storage storage, int unitIndex) {
        return "Rack: [" +
                "Storage: " +
                storage.getName() +
                ", Rack: " +
                unitIndex +
                "]";
    }

    private RackModuleHelper(Agent agent) {
        this.agent = agent;
    }
    
    /*
     * Runs the extension factory setup again after deserialization
     */
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        stream.defaultReadObject();
        RackItemExtensionFactory.register();
    }
    
    /**
     * The first call for a storage creates its controller; later calls return that same instance.
     */
    public StorageController getStorageController(Storage storage) {
        return storageControllers.computeIfAbsent(storage, this::createStorageController);
    }

    private StorageController createStorageController(Storage storage) {
        agent.getEngine();
        return new StorageController(storage, agent);
    }
    
    LibraryEventHandler getEventHandler() {
        if (eventHandler == null) {
            eventHandler = new LibraryEventHandler(agent);
        }
        return eventHandler;
    }

    /**
     * Finds the helper through the storage's space, then caches one policy per rack type.
     */
    static IStoragePolicy getStoragePolicy(Storage storage) {
        Map<RackType, IStoragePolicy> storagePolicies = getHelper(storage.getSpace()).storagePolicies;
        return storagePolicies.computeIfAbsent(storage.getRackType(), RackModuleHelper::createStoragePolicy);
    }

    /**
     * Drive-in maps to the drive-through policy and LIFO flow to the pushback policy; any other
     * type throws a RuntimeException.
     */
    private static IStoragePolicy createStoragePolicy(RackType storageType) {
        switch (storageType) {
            case RACK_TYPE_SELECTIVE:
                return new StoragePolicySelective();
            case RACK_TYPE_DRIVE_IN:
                return new StoragePolicyDriveThrough();
            case RACK_TYPE_FIFO_FLOW:
                return new StoragePolicyFifoFlow();
            case RACK_TYPE_LIFO_FLOW:
                return new StoragePolicyPushback();
            default:
                throw new RuntimeException("Internal error: unknown storage policy type");
        }
    }

    static BayEnterQueue.EntryComparator getBayEnterQueue(Storage storage) {
        // The policy is resolved first, so each comparator is built from, and cached under, one
        // policy instance.
        return getHelper(storage.getSpace()).bayEnterQueues.computeIfAbsent(getStoragePolicy(storage), BayEnterQueue.EntryComparator::new);
    }

    /**
     * Each highlight shortcut creates its own RackErrorAnimator and keeps no reference to it, so
     * the outline cannot be hidden through this helper.
     */
    public static void highlightCell(CellPointer pointer) {
        new RackErrorAnimator().highlightCell(pointer);
    }
    
    public static void highlightSlot(SlotPointer pointer) {
        new RackErrorAnimator().highlightSlot(pointer);
    }
    
    public static void highlightBay(BayPointer pointer) {
        new RackErrorAnimator().highlightBay(pointer);
    }
    
    public static void highlightUnit(Storage storage, int unitIndex) {
        new RackErrorAnimator().highlightUnit(storage, unitIndex);
    }
}
