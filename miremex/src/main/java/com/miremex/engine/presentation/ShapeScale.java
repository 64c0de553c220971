/*
 * Holds a ruler shape tied to an Agent: a length in model units and the units to show it in.
 * Setters skip unchanged values and otherwise mark the properties flag dirty.
 * postSVGShapeSpecificAttributes writes the raw length, the units, and the length converted
 * through the owner. The owner is transient, so after deserialization restoreOwner must supply an
 * Agent before export or getPresentable can use it.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Presentable;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.internal.presentation.PresentationUtils;

import java.util.List;

/**
 *
 * ShapeScale is a graphical element that displays a ruler to measure lengths in a model.
 *
 */
public class ShapeScale extends Shape {
    private static final long serialVersionUID = 6829802999047398715L;
    /** The agent that owns this shape */
    private transient Agent owner;

    private double length;
    private LengthUnits displayedUnits;

    /**
     * The owner is checked first, but a null units argument throws only after the other fields
     * have been assigned.
     */
    public ShapeScale(Agent owner, boolean visible, double x, double y, double angle, double length, LengthUnits units) {
        if (owner == null) {
            throw ExceptionFactory.createException(ErrorMessages.ARGUMENT_IS_NULL, new Object[]{"owner"});
        }
        this.owner = owner;
        this.interactive = visible;
        this.posX = x;
        this.posY = y;
        this.rotation = angle;
        this.length = length;
        if (units == null) {
            throw ExceptionFactory.createException(ErrorMessages.ARGUMENT_IS_NULL, new Object[]{"displayedUnits"});
        }
        this.displayedUnits = units;
    }

    public double getLength() {
        return length;
    }

    public void setLength(double length) {
        // Exact comparison: an equal length returns without touching the dirty flags.
        if (length == this.length) return;
        this.length = length;
        markDirty(PresentationUtils.FLAG_PROPERTIES);
    }

    public LengthUnits getDisplayedUnits() {
        return displayedUnits;
    }

    public void setDisplayedUnits(LengthUnits displayedUnits) {
        if (displayedUnits == null) {
            throw ExceptionFactory.createException(ErrorMessages.ARGUMENT_IS_NULL, new Object[]{"displayedUnits"});
        }
        if (displayedUnits == this.displayedUnits) return;
        this.displayedUnits = displayedUnits;
        markDirty(PresentationUtils.FLAG_PROPERTIES);
    }

    public Agent getOwner() {
        return owner;
    }

    /**
     * Never reports a hit, so a point test can never pick the scale, whatever its geometry.
     */
    @Override public boolean contains(double _x, double _y) {
        return false;
    }

    @Override public Presentable getPresentable() {
        return owner;
    }

    @Override protected String getSvgTagName() {
        return "ShapeScale";
    }

    @Override public void postSVGShapeSpecificAttributes(List<String> names, List<String> values, boolean hasReferences) {
        super.postSVGShapeSpecificAttributes(names, values, hasReferences);
        PresentationUtils.addAttribute(names, values, "length", length);
        PresentationUtils.addAttribute(names, values, "units", displayedUnits);
        // The converted figure comes from the owner, so this line needs a non-null owner; a length
        // of 100 is written both as 100 and as the owner's conversion into displayedUnits.
        PresentationUtils.addAttribute(names, values, "length-in-units",
                owner.toLengthUnits(length, displayedUnits));
    }

    @Override
    @Deprecated
    @MireMexInternalCodegenAPI
    public void restoreOwner(Object owner) {
        super.restoreOwner(owner);
        // A non-Agent argument leaves the current owner unchanged after the superclass has handled
        // it.
        if (owner instanceof Agent) {
            this.owner = (Agent) owner;
        }
    }
}
