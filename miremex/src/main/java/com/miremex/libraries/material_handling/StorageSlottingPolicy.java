/*
 * Names two storage slotting policies: according to storage, or random.
 */
package com.miremex.libraries.material_handling;

public enum StorageSlottingPolicy {
    ACCORDING_TO_STORAGE,
    RANDOM
}
