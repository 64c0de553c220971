package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomProposalType;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.presentation.ShapeDrawMode;

/**
 * Base class for markup elements that belong to the conveyor
 */
public abstract class ConveyorPathPart<T extends Agent> extends ConveyorMarkupElement<T> {

    private static final long serialVersionUID = -5890459693050866058L;

    /**
     * Excluded from default serialization, unlike offset.
     */
    protected transient ConveyorPath<? extends T> conveyor;
    protected double offset;

    /**
     * Creates a new conveyor part
     * @param c conveyor to which the part belongs
     */
    protected ConveyorPathPart(ConveyorPath<? extends T> c) {
        // c must be non-null here, since its owner is read first; a null conveyor can only come in
        // through setConveyor.
        setOwner(c.owner);
        conveyor = c;
    }

    /**
     * Constructs ConveyorPathPart element.
     * @param p          Parent conveyor.
     * @param shapeDrawMode   Shape draw mode.
     * @param visible    Visibility for animation.
     * @param offset     Offset along the conveyor.
     */
    protected ConveyorPathPart(ConveyorPath<? extends T> p, ShapeDrawMode shapeDrawMode, boolean visible, double offset) {
        super(p.owner, shapeDrawMode, visible);
        conveyor = p;
        this.offset = offset;
    }

    /**
     * Checks run once at initialization, not in the setters, so a negative offset or a null
     * conveyor is accepted until then.
     */
    private void validateParameters() {
        if (conveyor == null) {
            error("Error while creating conveyor part: Conveyor cannot be null.");
        }
        if (offset < 0) {
            error("Error while creating conveyor part: Offset cannot be negative.");
        }
    }

    @Override
    void doInitialize() {
        super.doInitialize();
        validateParameters();
    }

    /**
     * Returns conveyor to which the part belongs.
     * @return conveyor
     */
    public ConveyorPath<? extends T> getConveyor() {
        return conveyor;
    }

    /**
     * Sets parent conveyor.
     * @param c conveyor
     */
    public void setConveyor(ConveyorPath<? extends T> c) {
        // Conveyor and offset are locked after initialization because they were validated only
        // once.
        ensureNotInitialized();
        conveyor = c;
        // A null conveyor leaves the previous owner in place; the null is reported later, at
        // initialization.
        if (c != null) {
            owner = c.owner;
        }
    }

    /**
     * Returns offset of the part, which defines position of the part on the conveyor.
     * @return offset
     */
    @MireMexCustomProposalType(MireMexCustomProposalType.Label.PIXEL)
    public double getOffset() {
        return offset;
    }

    /**
     * Returns offset of the part, which defines position of the part on the conveyor.
     * @param units length units
     * @return offset
     */
    public double getOffset(LengthUnits units) {
        // The offset is stored in pixels and converted through the owner's length scale.
        return owner.toLengthUnits(getOffset(), units);
    }

    /**
     * Sets offset of the part, which defines position of the part on the conveyor.
     * @param offset offset
     */
    public void setOffset(double offset) {
        ensureNotInitialized();
        this.offset = offset;
    }

    /**
     * Sets offset of the part, which defines position of the part on the conveyor.
     * @param value offset
     * @param units length units
     */
    public void setOffset(double value, LengthUnits units) {
        // The value is converted to pixels and stored through setOffset, so the same
        // initialization lock applies.
        setOffset(owner.toPixels(value, units));
    }
}
