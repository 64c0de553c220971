package com.miremex.engine.markup;

import java.io.Serializable;

/**
 * StorageSlot abstracts a logical coordinate within a {@link Storage}
 * across rack, shelf and bay dimensions.
 */
public interface StorageSlot extends Serializable {

    public Storage getStorage();

    /**
     * Unlike StorageCell, a slot carries no deep position within the bay.
     */
    public int getUnit();
    public int getRack();
    public int getBay();
    public int getShelf();

}
