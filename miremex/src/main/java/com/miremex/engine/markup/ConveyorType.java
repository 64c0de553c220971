package com.miremex.engine.markup;

/**
 * Types of conveyors that can be used in conveyor network items.
 */
public enum ConveyorType {
    /**
     * An accumulating conveyor type: agents can accumulate on the conveyor.
     */
    CONVEYOR_TYPE_ROLLER(true),
    /**
     * A non-accumulating conveyor type.
     */
    CONVEYOR_TYPE_BELT(false),
    /**
     * A conveyor type enabling movement of the agents from cell to cell.
     */
    CONVEYOR_TYPE_CELL(false);

    /**
     * Fixed for each constant. Only ROLLER is accumulating, and transitions inside transitional
     * nodes always use ROLLER.
     */
    private final boolean accumulating;

    ConveyorType(boolean accumulating) {
        this.accumulating = accumulating;
    }

    /**
     * Returns whether conveyor type allows agents to accumulate.
     *
     * @return true if this type allows agents to accumulate, false otherwise
     */
    public boolean isAccumulating() {
        return accumulating;
    }
}
