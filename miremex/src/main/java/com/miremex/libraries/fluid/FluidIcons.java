package com.miremex.libraries.fluid;

/**
 * The Bulk Conveyor icon colors: those of {@link FluidColors}.
 */
final class FluidIcons extends FluidColors {
}
