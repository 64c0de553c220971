/*
 * Adds two public passage flags to RackStorageDto. Both default to false, and their is-prefixed
 * getters return the fields directly.
 */
package com.miremex.preview3d.dto.ex;

import com.miremex.preview3d.dto.generated.RackStorageDto;

public class RackStorageDtoEx extends RackStorageDto {
    public boolean hasRightPassage;
    public boolean hasLeftPassage;

    public boolean isHasRightPassage() {
        return hasRightPassage;
    }

    public boolean isHasLeftPassage() {
        return hasLeftPassage;
    }
}
