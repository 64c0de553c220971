package com.miremex.libraries.road;

/**
 * What a CarExit block asks of the car that passes it.
 */
interface ICarHelper {
    /** The car leaves the road network; its agent goes on as a plain agent. */
    void exit();
}
