/*
 * Holds one batch together with its amount for display. A node record keeps the amount in size, a
 * conveyor record keeps it as length and density, and both toString forms pick whichever one is
 * set.
 */
package com.miremex.libraries.fluid;

import com.miremex.engine.AmountUnits;
import com.miremex.engine.Utilities;

import java.awt.Color;
import java.io.Serializable;

/**
 * Helper class to retrieve batch info
 */
public class BatchRecord implements Serializable {


    public Object batch;

    public double size;

    public Color color;

    public double length;

    public double density;

    /**
     * Leaves every number at zero and the batch and color null.
     */
    public BatchRecord() {
    }

    /**
     * Node batch record
     */
    public BatchRecord(Object batch, double size, Color color) {
        this.batch = batch;
        this.size = size;
        this.color = color;
        this.length = 0;
        this.density = 0;
    }

    /**
     * Conveyor batch record
     */
    public BatchRecord(Object batch, Color color, double length, double density) {
        this.batch = batch;
        this.size = 0;
        this.color = color;
        this.length = length;
        this.density = density;
    }

    @Override
    public String toString() {
        // A positive length marks a conveyor record, whose amount is length times density. For
        // example, length 4 and density 2.5 print as 10, and size is ignored.
        if (length > 0) {
            return batch + " [" + Utilities.format(length * density) + "]";
        }
        return batch + " [" + Utilities.format(size) + "]";
    }

    public String toString(AmountUnits units) {
        if (length > 0) {
            return batch + " [" + Utilities.formatAmountUnits(length * density, units) + "]";
        }
        return batch + " [" + Utilities.formatAmountUnits(size, units) + "]";
    }

    private static final long serialVersionUID = 1L;
}
