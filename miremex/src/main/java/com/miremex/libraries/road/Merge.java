package com.miremex.libraries.road;

/**
 * The priority rule where two lanes merge into one: which of the cars that reach the merge at
 * once goes first.
 */
interface Merge {

    /** True if the car has priority at the merge at the given time, in seconds. */
    boolean hasPriority(Car_xjal car, double time);
}
