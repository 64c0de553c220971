package com.miremex.engine.markup;

/**
 * Possible states of storage cell.
 *
 *
 {@code} FREE - storage cell is created in deactivation state: not reserved and not contain agent
 *
 {@code} RESERVED - storage cell is marked as reserved for some agent
 *
 {@code} OCCUPIED - a given agent is assigned to the storage cell
 *
 {@code} DISABLED - was set to correct system behavior or some collision
 *
 */
public enum StorageCellState {
    /**
     * Declaration order fixes ordinal values; reordering changes ordinal() and compareTo results.
     */
    FREE,
    RESERVED,
    OCCUPIED,
    DISABLED
}
