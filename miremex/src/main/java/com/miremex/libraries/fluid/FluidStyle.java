package com.miremex.libraries.fluid;

/**
 * The Fluid Dispose icon colors: those of {@link FluidColors}.
 */
final class FluidStyle extends FluidColors {
}
