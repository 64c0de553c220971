package com.miremex.engine.markup.pedestrian;

import com.miremex.engine.Agent;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.markup.IMarkupLibraryDescriptor;

/**
 * For internal use only. Creates descriptors of the pedestrian library.
 */
public interface IPedestrianLibraryDescriptorFactory {
    /** @ignore */
    String LIBRARY_FACTORY_CLASS = ExceptionFactory.PEDESTRIAN_LIBRARY_PACKAGE + ".PedestrianLibraryDescriptorFactory";
    /** @ignore */
    IPedestrianLibraryDescriptorFactory INSTANCE = createInstance();
    /** @ignore */
    static IPedestrianLibraryDescriptorFactory createInstance(){
        try {
            Class<IPedestrianLibraryDescriptorFactory> ccl = (Class<IPedestrianLibraryDescriptorFactory>) Class.forName(LIBRARY_FACTORY_CLASS);
            return ccl.newInstance();
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            // Any of these failures leaves INSTANCE null, which create() reports as the library
            // not being loaded.
            return null;
        }
    }
    /**
    * For internal use only. Creates new instance of {@link IElevatorDescriptor}
    * @param <A> pedestrian class
    * @return new instance of {@link IElevatorDescriptor}
    */
    <A extends Agent> IElevatorDescriptor<A> createElevatorDescriptor();
    /**
     * Creates new instance of {@link IMarkupLibraryDescriptor} using models default parameters.
     *
     * @param clazz descriptor type
     * @param <T> descriptor type
     * @return new instance of descriptor
     * @throws RuntimeException if library is not included to model or the internal error is occurred.
     */
    static <T extends IMarkupLibraryDescriptor> T create(Class<T> clazz){
        // Defaults to non-silent, so a missing library throws rather than returning null.
        return create(clazz, false);
    }
    /**
     * Creates new instance of {@link IMarkupLibraryDescriptor} using models default parameters.
     *
     * @param clazz descriptor type
     * @param <T> descriptor type
     * @return new instance of descriptor or null when library is not loaded
     * @throws RuntimeException if internal error is occurred.
     */
    static <T extends IMarkupLibraryDescriptor> T create(Class<T> clazz, boolean silent){
        // INSTANCE is null when the factory class could not be loaded or instantiated; silent
        // callers then get null instead of an exception.
        if(INSTANCE == null){
            if(silent) return null;
            throw new RuntimeException("'Pedestrian Librayry' is not loaded! Please include 'Pedestrian Library' to your model!");
        }
        IMarkupLibraryDescriptor descriptor = null;
        // Only an exact match with IElevatorDescriptor is handled; any other class, including a
        // subtype, leaves descriptor null and triggers the error below.
        if(clazz == IElevatorDescriptor.class){ descriptor = INSTANCE.createElevatorDescriptor(); }
        if(descriptor == null) throw new RuntimeException("Internal error: Unsupported library descriptor type");
        ((Agent)descriptor).setParametersToDefaultValues();
        return (T)descriptor;
    }
}
