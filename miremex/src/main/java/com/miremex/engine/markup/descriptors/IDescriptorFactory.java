/*
 * Loads a descriptor factory implementation by class name through reflection when the interface is
 * initialized. The static create methods map a requested descriptor interface to the matching
 * factory method and reset the new object's parameters to defaults. If the implementation cannot
 * be loaded, INSTANCE is null and create either returns null or throws, depending on its flag.
 */
package com.miremex.engine.markup.descriptors;

import com.miremex.engine.Agent;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.markup.rail.IRailStopLineDescriptor;
import com.miremex.engine.markup.road.descriptors.IStopLineDescriptor;

public interface IDescriptorFactory {

    String LIBRARY_FACTORY_CLASS = ExceptionFactory.DESCRIPTOR_MODULE_PACKAGE + ".DescriptorFactory";
    /**
     * Computed once during interface initialization; a failed load is not retried on later calls.
     */
    IDescriptorFactory INSTANCE = createInstance();

    static IDescriptorFactory createInstance() {
        try {
            // Class.newInstance needs an accessible no-argument constructor; exceptions thrown
            // inside that constructor are not among those caught below.
            return (IDescriptorFactory)Class.forName(LIBRARY_FACTORY_CLASS).newInstance();
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException ex) {
            return null;
        }
    }

    <T extends Agent> IAreaNodeDescriptor<T> createAreaNodeDescriptor();

    <T extends Agent> IStopLineDescriptor<T> createStopLineDescriptor();

    <T extends Agent> IRailStopLineDescriptor<T> createRailStopLineDescriptor();

    @SuppressWarnings("unchecked")
    static <T extends IDescriptor> T create(Class<T> descriptorClass) {
        // With the flag false, a missing module causes an exception instead of a null result.
        return create(descriptorClass, false);
    }

    /**
     * Tries to create an instance of {@link IDescriptor}. Uses {@link #INSTANCE}.
     */
    @SuppressWarnings("unchecked")
    static <T extends IDescriptor> T create(Class<T> descriptorClass, boolean returnNullIfNotFound) {
        if (IDescriptorFactory.INSTANCE == null) {
            if (returnNullIfNotFound) {
                return null;
            }
            throw new RuntimeException("'Descriptor Module' is not loaded! Please contact with support!");
        }
        IDescriptor desc = null;
        // Matching uses exact class identity, so passing an implementation class or a subinterface
        // reaches the unsupported-type exception even when the module is loaded.
        if (descriptorClass == IAreaNodeDescriptor.class) {
            desc = IDescriptorFactory.INSTANCE.createAreaNodeDescriptor();
        } else if (descriptorClass == IStopLineDescriptor.class) {
            desc = IDescriptorFactory.INSTANCE.createStopLineDescriptor();
        } else if (descriptorClass == IRailStopLineDescriptor.class) {
            desc = IDescriptorFactory.INSTANCE.createRailStopLineDescriptor();
        }
        if (desc != null) {
            ((Agent)desc).setParametersToDefaultValues();
            return (T)desc;
        }
        // Also reached when the factory method returns null; returnNullIfNotFound does not
        // suppress this exception.
        throw new RuntimeException("Internal error: Unsupported library descriptor type");
    }
}
