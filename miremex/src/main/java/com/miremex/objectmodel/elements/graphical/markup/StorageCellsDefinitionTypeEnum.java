package com.miremex.objectmodel.elements.graphical.markup;

/**
 * Selects whether the number of cells or the cell width defines the cells.
 */
public enum StorageCellsDefinitionTypeEnum {
    /**
     * Defines the number of cells directly
     */
    NUMBER_OF_CELLS,

    /**
     * Defines the cells number with cells size
     */
    CELL_WIDTH,
}
