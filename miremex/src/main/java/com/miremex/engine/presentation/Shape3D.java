/*
 * Extends the 2D shape with a Z position, a Z scale and a draw mode (2D, 3D or both) that can be
 * chosen only once. Its SVG output adds "3d-z" and "3d-scale-z", driven by FLAG_Z and
 * FLAG_SCALE_Z. The draw mode becomes SHAPE_DRAW_2D3D the first time it is read and is then fixed,
 * so setDrawMode has to run before anything calls getDrawMode. Shapes in a top-level presentation
 * group have their Z offset by their level's Z.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.MireMexCustomProposalPriority;
import com.miremex.engine.MireMexLegacyAPI;
import com.miremex.engine.Locatable3D;
import com.miremex.engine.Point;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.markup.Level;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

public abstract class Shape3D extends Shape implements Locatable3D {
    private static final long serialVersionUID = 4493125264601150858L;

    static final ShapeDrawMode defaultDrawMode2D = ShapeDrawMode.SHAPE_DRAW_2D;
    static final ShapeDrawMode defaultDrawMode2D3D = ShapeDrawMode.SHAPE_DRAW_2D3D;
    static final ShapeDrawMode defaultDrawMode = ShapeDrawMode.SHAPE_DRAW_2D3D;
    static final double zeroM = 0;
    static final double zeroN = 0;
    static final double zeroA = 0;
    /**
     * Stays null until setDrawMode runs or getDrawMode is first called.
     */
    private ShapeDrawMode drawMode = null;

    protected double posZ = zeroM;
    protected double scaleZ = 1.0;

    @MireMexCustomProposalPriority(-1)
    public final static String UNKNOWN_NAME = ErrorMessages.unknownName;

    /**
     * Null is rejected, and setting the current value again does nothing. Any different value
     * after the first assignment throws, including the default that an earlier getDrawMode already
     * fixed.
     */
    public void setDrawMode(ShapeDrawMode drawMode) {
        if (drawMode == null) {
            throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.nullArgument, "drawMode"));
        }
        if (drawMode == this.drawMode) {
            return;
        }
        if (this.drawMode != null) {
            throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.drawModeAlreadySet, this.drawMode, drawMode, getName()));
        }
        this.drawMode = drawMode;
    }

    @Override
    @MireMexCustomProposalPriority(-100)
    public ShapeDrawMode getDrawMode() {
        // Reading the mode fixes it to the default, so a later setDrawMode with another mode
        // fails.
        if (drawMode == null) {
            drawMode = defaultDrawMode;
        }
        return drawMode;
    }

    /**
     * Z has its own FLAG_Z, so changing it resends only the Z attribute and not X, Y or rotation.
     */
    public void setZ(double z) {
        if (this.posZ == z) {
            return;
        }
        this.posZ = z;
        markDirty(PresentationUtils.FLAG_Z);
    }

    @Override
    public double getZ() {
        return posZ;
    }

    /**
     * Returns Z including the level's Z for shapes in the top-level presentation group.
     */
    double getAbsoluteZ() {
        Level level = getLevel();
        return ((level != null && getGroup() instanceof ShapeTopLevelPresentationGroup))? level.getZ() + getZ() : getZ();
    }

    @Override
    public double getZOffset() {
        return zeroM;
    }

    @Override
    public void setPos(double x, double y) {
        // Z is left untouched; the 2D path dirties only the axes that actually changed.
        if (this.posX == x && this.posY == y) {
            return;
        }
        super.setPos(x, y);
    }

    /**
     * FLAG_Z is marked whenever any of the three coordinates differs, even if z itself is
     * unchanged. For example, a new x with the same z still resends "3d-z".
     */
    public void setPos(double x, double y, double z) {
        if (this.posX == x && this.posY == y && this.posZ == z) {
            return;
        }
        super.setPos(x, y);
        this.posZ = z;
        markDirty(PresentationUtils.FLAG_Z);
    }

    @Override
    public void setPos(Point point) {
        setPos(point.x, point.y, point.z);
    }

    /**
     * Rotation stays 2D and shares FLAG_POSITION with X and Y.
     */
    @Override
    public void setRotation(double a) {
        if (a == this.rotation) {
            return;
        }
        super.setRotation(a); //sets 2D rotation
    }

    public void setScaleZ(double scaleZ) {
        if (this.scaleZ == scaleZ) {
            return;
        }
        this.scaleZ = scaleZ;
        markDirty(PresentationUtils.FLAG_SCALE_Z);
    }

    public double getScaleZ() {
        return scaleZ;
    }

    /**
     * As in the three-argument setPos, FLAG_SCALE_Z is marked whenever any axis differs, while the
     * 2D scale bits are set only for X or Y values that changed.
     */
    public void setScale(double scaleX, double scaleY, double scaleZ) {
        if (this.scaleX == scaleX && this.scaleY == scaleY && this.scaleZ == scaleZ) {
            return;
        }
        super.setScale(scaleX, scaleY);
        this.scaleZ = scaleZ;
        markDirty(PresentationUtils.FLAG_SCALE_Z);
    }

    @Override
    public void setScale(double scale) {
        // Uniform scale also applies to Z, whereas the two-argument setScale leaves Z as it is.
        setScale(scale, scale, scale);
    }

    @Override
    protected boolean isDrawable(boolean onlyVisible) {
        if (!super.isDrawable(onlyVisible)) {
            return false;
        }
        // A zero Z scale makes the shape undrawable even when the X and Y scales are nonzero.
        if (scaleZ == 0) {
            return false;
        }
        return true;
    }

    @Override
    @MireMexLegacyAPI
    @MireMexCustomProposalPriority(-2)
    public boolean canHandleClick(boolean onlyInteractive) {
        // Shapes without a 2D part never take clicks, whatever their visibility or interactive
        // flag.
        if (!(getDrawMode().has2D() && super.canHandleClick(onlyInteractive))) {
            return false;
        }
        return true;
    }

    /**
     * False only when onlyInteractive is set and the shape is not interactive; visibility is not
     * checked.
     */
    boolean isPickable(boolean onlyInteractive) {
        if (!(this.interactive || !onlyInteractive)) {
            return false;
        }
        return true;
    }

    /**
     * Only this class's fields are read here. Shape's own readObject has already reset the
     * transient SVG state.
     */
    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        ois.defaultReadObject();
    }

    /**
     * Draw modes are compared by identity with the constants, so only an exact SHAPE_DRAW_2D
     * fails; 2D3D passes.
     */
    void requireNotPure2D() {
        if (getDrawMode() == ShapeDrawMode.SHAPE_DRAW_2D) {
            throw ExceptionFactory.createError(ErrorMessages.shapeIs2DOnly, new Object[]{getName()});
        }
    }

    void requireNotPure3D() {
        if (getDrawMode() == ShapeDrawMode.SHAPE_DRAW_3D) {
            throw ExceptionFactory.createError(ErrorMessages.shapeIs3DOnly, new Object[]{getName()});
        }
    }

    @Override
    protected void collectSvgAttributes(List<String> target, List<String> values, boolean interactiveOpen) {
        // Z attributes are appended after the base attributes, so they follow position, scale and
        // shape-specific entries.
        super.collectSvgAttributes(target, values, interactiveOpen);
        addExtraAttributes(target, values);
    }

    protected void addExtraAttributes(List<String> target, List<String> values) {
        if (hasFlags(PresentationUtils.FLAG_Z)) {
            addZAttribute(target, values);
        }
        if (hasFlags(PresentationUtils.FLAG_SCALE_Z)) {
            PresentationUtils.addAttribute(target, values, "3d-scale-z", getScaleZ());
        }
    }

    protected void addZAttribute(List<String> target, List<String> values) {
        // Sends the level-adjusted Z, so a change of level Z does not reach the frame unless
        // FLAG_Z is set.
        PresentationUtils.addAttribute(target, values, "3d-z", getAbsoluteZ());
    }

    /**
     * Returns a zero-filled array with the length of a.
     */
    final static double[] newDoubleArray(double[] a, double[] b) {
        return new double[a.length];
    }
}
