/*
 * Adds public cell count, cell width and storage type fields to StorageDto, each read back through
 * a getter.
 */
package com.miremex.preview3d.dto.ex;

import com.miremex.preview3d.dto.generated.StorageDto;

public class StorageDtoEx extends StorageDto {
    public int numberOfCells;

    public double cellWidth;

    public String storageType;

    /**
     * It is named getStorageNumberOfCells rather than getNumberOfCells, and it returns the
     * numberOfCells field.
     */
    public int getStorageNumberOfCells() {
        return numberOfCells;
    }

    /**
     * Replaces the parent's getter, so the value always comes from the cellWidth field declared
     * here.
     */
    @Override
    public double getCellWidth() {
        return cellWidth;
    }

    public String getStorageType() {
        return storageType;
    }
}
