/*
 * Holds a fixed table from FlowChartsUsage values to the package names of libraries, read through
 * getLibraryPackages.
 */
package com.miremex.objectmodel.elements.util;

import com.miremex.objectmodel.elements.FlowChartsUsage;
import com.miremex.util.EnumMapper;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * Maps flow chart usages to the library packages they relate to.
 */
public class FlowChartsUsageLibraries {

    /**
     * Wraps the names as an unmodifiable list, so callers cannot change the shared table.
     */
    private static Collection<String> packages(String...libs) {
        return Collections.unmodifiableList(Arrays.asList(libs));
    }

    /**
     * TRANSPORTER is the only usage with two packages. ENTITY and RESOURCE_UNIT share one package,
     * as do RAIL_CAR and TRAIN.
     */
    private static final EnumMapper<Collection<String>> mapping = new EnumMapper<>(new Object[][] {
            { FlowChartsUsage.ENTITY, packages("com.miremex.libraries.processmodeling") },
            { FlowChartsUsage.RESOURCE_UNIT, packages("com.miremex.libraries.processmodeling") },
            { FlowChartsUsage.MATERIAL_ITEM, packages("com.miremex.libraries.material_handling") },
            { FlowChartsUsage.TRANSPORTER, packages("com.miremex.libraries.material_handling", "com.miremex.libraries.processmodeling") },
            { FlowChartsUsage.PED, packages("com.miremex.libraries.pedestrian") },
            { FlowChartsUsage.RAIL_CAR, packages("com.miremex.libraries.rail") },
            { FlowChartsUsage.TRAIN, packages("com.miremex.libraries.rail") },
            { FlowChartsUsage.CAR, packages("com.miremex.libraries.road") }
        });

    public static Collection<String> getLibraryPackages(FlowChartsUsage usage) {
        return mapping.get(usage);
    }
}
