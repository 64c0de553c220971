/*
 * Resolves a descriptor factory for the material handling library and builds descriptors through
 * it. INSTANCE is loaded reflectively by class name at interface initialization and is null if
 * that class is absent or cannot be instantiated. The create method picks a factory, maps the
 * requested interface to one of thirteen factory methods by exact class identity, and resets
 * defaults on the result. When INSTANCE is null and the engine runs in an app, the statically
 * assigned CustomFactory.factory is used instead and defaults are not reset.
 */
package com.miremex.engine.markup.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexRuntimePreferences;
import com.miremex.engine.internal.ExceptionFactory;

public interface IMaterialLibraryDescriptorFactory {

    String LIBRARY_FACTORY_CLASS = ExceptionFactory.MATERIAL_LIBRARY_PACKAGE + ".MaterialLibraryDescriptorFactory";
    IMaterialLibraryDescriptorFactory INSTANCE = createInstance();

    /**
     * One may provide a custom factory to create a descriptors programmatically.
     * {@link MireMexRuntimePreferences#isMireMexEngineRunsInApp}
     */
    @MireMexInternalAPI
    class CustomFactory {
        /**
         * Read on every create call made in app runtime while INSTANCE is null, so it must be
         * assigned before the first such call; reassigning it affects later calls only.
         */
        public static IMaterialLibraryDescriptorFactory factory;
    }

    static IMaterialLibraryDescriptorFactory createInstance() {
        try {
            // Class.newInstance needs an accessible no-argument constructor; exceptions thrown
            // inside that constructor are not among those caught below.
            return (IMaterialLibraryDescriptorFactory)Class.forName(LIBRARY_FACTORY_CLASS).newInstance();
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException ex) {
            return null;
        }
    }

    <A extends Agent> IPositionOnConveyorDescriptor<A> createPositonOnConveyorDescriptor();

    <A extends Agent> IConveyorSimpleStationDescriptor<A> createConveyorSimpleStationDescriptor();

    <A extends Agent> IConveyorTransferTableDescriptor<A> createConveyorTransferTableDescriptor();

    <A extends Agent> IConveyorTurnStationDescriptor<A> createConveyorTurnStationDescriptor();

    <A extends Agent> IConveyorTurntableDescriptor<A> createConveyorTurntableDescriptor();

    <A extends Agent> IConveyorPathDescriptor<A> createConveyorPathDescriptor();

    <A extends Agent> IPathDescriptor<A> createPathDescriptor();

    <A extends Agent> INodeDescriptor<A> createNodeDescriptor();

    <A extends Agent> IConveyorCustomStationDescriptor<A> createConveyorCustomStationDescriptor();

    <A extends Agent> IJibCraneDescriptor<A> createJibCraneDescriptor();

    <A extends Agent> IOverheadCraneDescriptor<A> createOverheadCraneDescriptor();

    <A extends Agent> ILiftDescriptor<A> createLiftDescriptor();

    <A extends Agent> IRobotDescriptor<A> createRobotDescriptor();

    @SuppressWarnings("unchecked")
    static <T extends IMaterialMarkupLibraryDescriptor> T create(Class<T> descriptorClass) {
        // With the flag false, an unavailable factory causes an exception instead of a null
        // result.
        return create(descriptorClass, false);
    }

    /**
     * Tries to create an instance of {@link IMaterialMarkupLibraryDescriptor}. Uses {@link #INSTANCE},
     * or {@link CustomFactory#factory} when it is not loaded and the engine runs in an app.
     */
    @SuppressWarnings("unchecked")
    static <T extends IMaterialMarkupLibraryDescriptor> T create(Class<T> descriptorClass, boolean returnNullIfNotFound) {
        // For example, with the library class absent and the app flag true, the custom factory is
        // chosen; with the library loaded, INSTANCE is used whatever the flag says.
        boolean runsInAppRuntime = IMaterialLibraryDescriptorFactory.INSTANCE == null && MireMexRuntimePreferences.isMireMexEngineRunsInApp();
        IMaterialLibraryDescriptorFactory factory = runsInAppRuntime ? CustomFactory.factory : IMaterialLibraryDescriptorFactory.INSTANCE;
        // A null factory covers both cases: a missing library outside app runtime, and an
        // unassigned CustomFactory.factory inside it.
        if (factory == null) {
            if (returnNullIfNotFound) {
                return null;
            }
            throw new RuntimeException("'Material Handling Librayry' is not loaded! Please include 'Material Handling Library' to your model!");
        }
        IMaterialMarkupLibraryDescriptor desc = null;
        // Exact class identity is required, so passing an implementation class or subinterface
        // ends at the unsupported-type exception.
        if (descriptorClass == IPositionOnConveyorDescriptor.class) {
            desc = factory.createPositonOnConveyorDescriptor();
        } else if (descriptorClass == IConveyorSimpleStationDescriptor.class) {
            desc = factory.createConveyorSimpleStationDescriptor();
        } else if (descriptorClass == IConveyorTransferTableDescriptor.class) {
            desc = factory.createConveyorTransferTableDescriptor();
        } else if (descriptorClass == IConveyorTurnStationDescriptor.class) {
            desc = factory.createConveyorTurnStationDescriptor();
        } else if (descriptorClass == IConveyorTurntableDescriptor.class) {
            desc = factory.createConveyorTurntableDescriptor();
        } else if (descriptorClass == IConveyorPathDescriptor.class) {
            desc = factory.createConveyorPathDescriptor();
        } else if (descriptorClass == IPathDescriptor.class) {
            desc = factory.createPathDescriptor();
        } else if (descriptorClass == INodeDescriptor.class) {
            desc = factory.createNodeDescriptor();
        } else if (descriptorClass == IConveyorCustomStationDescriptor.class) {
            desc = factory.createConveyorCustomStationDescriptor();
        } else if (descriptorClass == IJibCraneDescriptor.class) {
            desc = factory.createJibCraneDescriptor();
        } else if (descriptorClass == IOverheadCraneDescriptor.class) {
            desc = factory.createOverheadCraneDescriptor();
        } else if (descriptorClass == ILiftDescriptor.class) {
            desc = factory.createLiftDescriptor();
        } else if (descriptorClass == IRobotDescriptor.class) {
            desc = factory.createRobotDescriptor();
        }
        if (desc != null) {
            // Descriptors from CustomFactory.factory are returned as that factory built them;
            // because the Agent cast is skipped, they need not be Agent instances.
            if (!runsInAppRuntime) {
                ((Agent)desc).setParametersToDefaultValues();
            }
            return (T)desc;
        }
        // Also reached when the chosen factory method returns null; returnNullIfNotFound does not
        // apply to this case.
        throw new RuntimeException("Internal error: Unsupported library descriptor type");
    }
}
