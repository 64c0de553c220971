/*
 * Base class for 2D presentation shapes. It holds position, rotation, scale and visibility, and
 * turns their changes into SVG create, update and delete commands for a frame producer, plus USD
 * version stamps. Each setter skips writes that change nothing; otherwise it goes through
 * markDirty, which ORs a bit into dirtyFlags and stamps usdVersion. updateSVGProperties later
 * reads those bits through collectSvgAttributes, sends only the attributes that changed, and then
 * clears the bits. An svgId of 0 means the frame holds no image for the shape: the first render
 * sends "C" with a new id, later renders send "U", and resetSVGState sends "D" and goes back to 0
 * with every flag set. The level and presentable are resolved through the owning ShapeGroup, and a
 * shape must be detached before another group can take it.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.MireMexCustomProposalPriority;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.MireMexLegacyAPI;
import com.miremex.engine.Locatable2D;
import com.miremex.engine.Point;
import com.miremex.engine.Presentable;
import com.miremex.engine.gui.ExperimentHost;
import com.miremex.engine.gui.IExperimentHost;
import com.miremex.engine.gui.SVGCommand;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.internal.OwnerRestorable;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;
import com.miremex.engine.omniverse_connector.UsdContext;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Random;
import java.util.function.Consumer;

/**
 * An abstract class representing a 2D shape.
 */
public abstract class Shape implements Locatable2D, OwnerRestorable, LevelElement, SVGElement, UsdElement, Serializable, Cloneable {

    private static final long serialVersionUID = -4238647246355254248L;

    /**
     * Frame id of this shape's SVG image; 0 means no image exists, which updateSVGProperties,
     * removeSVGImage and removeSVGFromOwner all test. It is transient, so initState clears it
     * after deserialisation.
     */
    protected transient long svgId;
    /**
     * Assigned on demand by getOrGenerateUSDId, with 0 meaning not yet assigned; cloneForGroup
     * resets it to 0 so a clone gets its own id.
     */
    protected transient long usdId;
    /**
     * Bit set of PresentationUtils FLAG_* masks for properties changed since the last SVG output.
     * It is all ones after construction, deserialisation or resetSVGState, so the next output
     * sends every attribute.
     */
    protected transient int dirtyFlags;
    /**
     * UsdContext.currentVersion at the shape's last change, written by markDirty, resetSVGState,
     * initState and the two set*UsdVersion methods.
     */
    private transient long usdVersion;

    protected boolean visible;
    protected boolean interactive;
    protected double posX;
    protected double posY;
    protected double rotation;
    protected double scaleX;
    protected double scaleY;

    /**
     * An owning shape group.
     */
    private transient ShapeGroup group;

    /**
     * Level. Is only used for shapes without a group or in the top-level presentation group.
     */
    private transient Level level;

    @MireMexCustomProposalPriority(-1)
    public final static String UNKNOWN_NAME = ErrorMessages.unknownName;

    /**
     * initState runs first, so a new shape starts with every dirty bit set and no SVG id. Scale
     * defaults to 1 because a zero scale on either axis makes isDrawable return false.
     */
    public Shape() {
        initState();
        this.visible = true;
        this.interactive = true;
        posX = 0;
        posY = 0;
        rotation = 0;
        scaleX = 1;
        scaleY = 1;
    }

    @MireMexCustomProposalPriority(-100)
    public ShapeDrawMode getDrawMode() {
        return ShapeDrawMode.SHAPE_DRAW_2D;
    }

    /**
     * Visibility is re-checked only when the shape's own flag is on, since a hidden shape had its
     * image removed when it was hidden; the USD version is stamped either way.
     */
    @Override
    public void onAggregatorVisibilityChanged() {
        if (visible) {
            updateVisibility();
        }
        setNextChangedUsdVersion();
    }

    /**
     * Setting the current value does nothing, so no USD stamp and no removal happen on a repeated
     * call.
     */
    public void setVisible(boolean visible) {
        if (visible == this.visible) {
            return;
        }
        this.visible = visible;
        updateVisibility();
    }

    /**
     * When the shape no longer shows, its image is deleted through the group's frame producer,
     * which resets svgId to 0. Becoming visible sends nothing here; the next updateSVGProperties
     * creates a new image.
     */
    private void updateVisibility() {
        if (!isVisibleCurrently()) {
            removeSVGFromOwner(getGroup());
        }
        this.setNextChangedUsdVersion();
    }

    /**
     * Visible only when the own flag is on and the level, if there is one, is visible; a shape
     * with no level counts as visible.
     */
    @MireMexInternalCodegenAPI
    public boolean isVisibleCurrently() {
        if (!visible) {
            return false;
        }
        Level level = getLevel();
        if (level != null && !level.isVisible()) {
            return false;
        }
        return true;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Exact equality skips redundant dirtying. X, Y and rotation share FLAG_POSITION, so a change
     * to any one of them resends all three position attributes.
     */
    public void setX(double x) {
        if (x == posX) {
            return;
        }
        posX = x;
        markDirty(PresentationUtils.FLAG_POSITION);
    }

    @Override
    public double getX() {
        return posX;
    }

    public void setY(double y) {
        if (y == posY) {
            return;
        }
        posY = y;
        markDirty(PresentationUtils.FLAG_POSITION);
    }

    @Override
    public double getY() {
        return posY;
    }

    /**
     * Each of setX and setY marks dirty on its own, so a call that changes only one axis still
     * sets FLAG_POSITION once.
     */
    public void setPos(double x, double y) {
        setX(x);
        setY(y);
    }

    /**
     * Only x and y are read from the point here; Shape3D overrides this to use z as well.
     */
    public void setPos(Point point) {
        setPos(point.x, point.y);
    }

    public long getUsdVersion() {
        return usdVersion;
    }

    /**
     * Stamps one below the current version, whereas setNextChangedUsdVersion and markDirty stamp
     * the current version itself.
     */
    @MireMexInternalAPI
    public void setChangedUsdVersion() {
        usdVersion = UsdContext.currentVersion - 1;
    }

    @MireMexInternalAPI
    public void setNextChangedUsdVersion() {
        usdVersion = UsdContext.currentVersion;
    }

    /**
     * Returns a random point of a shape using the presentable's default random number generator.
     *
     * @return random point of a shape
     */

    public Point randomPointInside() {
        // The shape must be reachable from a presentable through its group, otherwise a
        // RuntimeException is thrown; the engine's default generator is then passed to
        // randomPointInside(Random).
        Presentable presentable = getPresentable();
        if (presentable == null) {
            throw new RuntimeException(ErrorMessages.shapeNotInPresentable);
        }
        return randomPointInside(presentable.getEngine().getDefaultRandomGenerator());
    }

    /**
     * Returns a random point of a shape using the given random number generator.
     *
     * @param random a random number generator
     * @return random point of a shape
     */
    public Point randomPointInside(Random random) {
        // The base class has no area to sample from and throws UnsupportedOperationException, so
        // concrete shapes override this.
        throw new UnsupportedOperationException();
    }

    /**
     * Package-private path with the same presentable check and delegation as randomPointInside().
     */
    Point randomPointInsideDefault() {
        Presentable presentable = getPresentable();
        if (presentable == null) {
            throw new RuntimeException(ErrorMessages.shapeNotInPresentable);
        }
        return randomPointInside(presentable.getEngine().getDefaultRandomGenerator());
    }

    Point randomPointInsideImpl(Random random) {
        throw new UnsupportedOperationException();
    }

    /**
     * Sets the shape rotation angle.
     *
     * @param a new rotation angle.
     */
    public void setRotation(double a) {
        // Rotation is sent with the position attributes, so it marks FLAG_POSITION rather than a
        // flag of its own.
        if (a == rotation) {
            return;
        }
        rotation = a;
        markDirty(PresentationUtils.FLAG_POSITION);
    }

    /**
     * Returns the shape rotation angle.
     *
     * @return rotation angle.
     */
    public double getRotation() {
        return rotation;
    }

    /**
     * Sets shape scale along X axis.
     *
     * @param scaleX new scale along X axis
     */
    public void setScaleX(double scaleX) {
        // Both axes share FLAG_SCALE, and setting 0 here makes isDrawable report false.
        if (scaleX == this.scaleX) {
            return;
        }
        this.scaleX = scaleX;
        markDirty(PresentationUtils.FLAG_SCALE);
    }

    /**
     * Returns shape scale along X axis.
     *
     * @return scale along X axis
     */
    public double getScaleX() {
        return scaleX;
    }

    /**
     * Sets shape scale along Y axis.
     *
     * @param scaleY new scale along Y axis
     */
    public void setScaleY(double scaleY) {
        if (scaleY == this.scaleY) {
            return;
        }
        this.scaleY = scaleY;
        markDirty(PresentationUtils.FLAG_SCALE);
    }

    /**
     * Returns shape scale along Y axis.
     *
     * @return scale along Y axis
     */
    public double getScaleY() {
        return scaleY;
    }

    /**
     * Sets shape scale along X and Y axis.
     *
     * @param scaleX new scale along X axis
     * @param scaleY new scale along Y axis
     */
    public void setScale(double scaleX, double scaleY) {
        setScaleX(scaleX);
        setScaleY(scaleY);
    }

    /**
     * Sets shape uniform scale - along X and Y axes.
     *
     * @param scale new scale along X and Y axes
     */
    public void setScale(double scale) {
        setScale(scale, scale);
    }

    /**
     * Attaching while already in a group is ignored silently, so moving a shape means setting null
     * first and then the new group. Detaching goes through onOwnerChanged, which removes the image
     * from the old group's frame.
     */
    void setGroup(ShapeGroup group) {
        if (this.group != null && group != null) {
            return;
        }
        onOwnerChanged(this.group, group);
        this.group = group;
    }

    /**
     * Returns shape's group.
     *
     * @return shape's group
     */
    public ShapeGroup getGroup() {
        return group;
    }

    @Override
    @MireMexInternalAPI
    public Shape getGroupOrOwner() {
        return getGroup();
    }

    /**
     * Returns level that this shape belongs to.
     *
     * @return level that this shape belongs to
     */
    @Override
    public Level getLevel() {
        // Shapes with no group, or in a top-level presentation group, use their own level field;
        // shapes in any other group take the level from the group, recursively.
        return group == null || (group instanceof ShapeTopLevelPresentationGroup) ? level : group.getLevel();
    }

    /**
     * Sets the new level for this shape. Can be set only for top-level shapes of the object surface. Can not be set for shapes belonging
     * to the groups - use group's level instead.
     *
     * @param level level to be set
     */
    @Override
    @MireMexInternalAPI
    public void setLevel(Level level) {
        // The comparison is by identity. For a shape in an ordinary group the call is accepted
        // only as a no-op when the level is the group's own; any other level throws
        // UnsupportedOperationException.
        if (this.level == level) {
            return;
        }
        if (group == null || (group instanceof ShapeTopLevelPresentationGroup)) {
            this.level = level;
        } else {
            if (group.getLevel() != level) {
                throw new UnsupportedOperationException(
                                                        "Can't set level for the shape inside a group: such shapes use level of the containing group.");
            }
        }
    }

    /**
     * Returns shape's name.
     *
     * @return shape's name
     */
    public String getName() {
        return ExceptionFactory.getShapeName(this);
    }

    /**
     * Returns shape's owner.
     *
     * @return shape's owner
     */
    @Override
    public Presentable getPresentable() {
        // Returns null while the shape has no group; otherwise the presentable is resolved up the
        // group chain.
        if (group == null) {
            return null;
        }
        return group.getPresentable();
    }

    @MireMexLegacyAPI
    @MireMexCustomProposalPriority(-2)
    public boolean canHandleClick(boolean onlyInteractive) {
        if (onlyInteractive && !this.interactive) {
            return false;
        }
        if (!isVisibleCurrently()) {
            return false;
        }
        return true;
    }

    @MireMexInternalCodegenAPI
    public boolean onClick(double x, double y) {
        return false;
    }

    public abstract boolean contains(double x, double y);

    @MireMexInternalCodegenAPI
    public void updateDynamicProperties() {
        // default
    }

    /**
     * updateDynamicProperties runs only when canUpdateDynamic allows it; the result then says
     * whether the shape is drawable with the new values. False means the update was skipped or the
     * shape is not drawable.
     */
    @MireMexInternalAPI
    public boolean updateDynamicPropertiesStructural(boolean checkVisible) {
        if (canUpdateDynamic(checkVisible)) {
            updateDynamicProperties();
            return isDrawable(checkVisible);
        }
        return false;
    }

    @Deprecated
    @Override
    @MireMexInternalCodegenAPI
    public void restoreOwner(Object owner) {
        // Owners that are not a ShapeGroup are ignored. The field is set directly, without
        // onOwnerChanged, so no SVG commands are issued.
        if (owner instanceof ShapeGroup) {
            this.group = (ShapeGroup)owner;
        }
    }

    /**
     * Object.clone gives a shallow copy, and the clone then gets the new group and usdId 0.
     * inspect is detached while resetSVGState runs, so the ShapeInspect shared with the original
     * keeps its SVG state. No commands result because deleting is false. The clone ends with svgId
     * 0 and all dirty bits set, so its first render creates a new image.
     */
    protected Shape cloneForGroup(ShapeGroup newGroup) {
        Shape clone;
        try {
            clone = (Shape)super.clone(); //clones non-transient references
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.cloneFailed, getClass().getName()), e);
        }
        clone.group = newGroup;
        clone.usdId = 0;
        ShapeInspect sharedInspect = clone.inspect;
        clone.inspect = null;
        clone.resetSVGState(this, false, (command) -> {
        });
        clone.inspect = sharedInspect;
        clone.resetSVGComponent();

        return clone;
    }

    @Override
    @MireMexCustomProposalPriority(-1)
    public Shape clone() {
        // The clone has no group, so it has no presentable or level until a group attaches it.
        return cloneForGroup(null);
    }

    /**
     * Returns false on a structural pass for a shape that is not interactive, and for a shape
     * without 2D mode whose host lacks 3D. getPresentable() is evaluated only in that second case,
     * and then it must not be null.
     */
    protected boolean canUpdateDynamic(boolean structural) {
        if ((!interactive && structural) || (!getDrawMode().has2D() && !getPresentable().getExperimentHost().has3D())) {
            return false;
        }
        return true;
    }

    /**
     * Adds current visibility and a nonzero scale on both axes to canUpdateDynamic. For example,
     * scaleX of 0.0 or -0.0 compares equal to 0 and yields false.
     */
    protected boolean isDrawable(boolean onlyVisible) {
        if (!canUpdateDynamic(onlyVisible)) {
            return false;
        }
        if (!isVisibleCurrently()) {
            return false;
        }
        if (scaleX == 0 || scaleY == 0) {
            return false;
        }
        return true;
    }

    /**
     * Writes the interactive flag, which canHandleClick, canUpdateDynamic and isRenderable read.
     */
    @MireMexInternalAPI
    public void setPublic_xjal(boolean visible) {
        interactive = visible;
    }

    @MireMexInternalAPI
    public boolean isPublic_xjal() {
        return interactive;
    }

    @MireMexInternalAPI
    @Override
    public long getSVGId() {
        return svgId;
    }

    @MireMexInternalAPI
    @Override
    public long getOrGenerateUSDId() {
        // The first call takes an id from the host, which must be an ExperimentHost reached
        // through a non-null presentable; later calls return the cached value.
        if (this.usdId == 0) {
            this.usdId = ((ExperimentHost)this.getPresentable().getExperimentHost()).generateNewUsdId();
        }
        return this.usdId;
    }

    @MireMexInternalAPI
    @Deprecated
    public boolean isJava2DSwingPresentation() {
        return false;
    }

    @MireMexInternalAPI
    @Deprecated
    public boolean isSVGPresentation() {
        // True only when a host exists and is an ExperimentHost; with no presentable the host is
        // null and the result is false.
        IExperimentHost host = getExperimentHost2();
        if (host != null && host instanceof ExperimentHost) {
            return true;
        }
        return false;
    }

    @MireMexInternalAPI
    protected IExperimentHost getExperimentHost2() {
        Presentable presentable = getPresentable();
        return presentable == null ? null : presentable.getExperimentHost();
    }

    /**
     * Returns the SVG tag name, or null if no SVG output should be produced.
     */
    protected String getSvgTagName() {
        return null;
    }

    /**
     * Returns whether SVG output should be produced for this shape.
     * By default, returns true.
     */
    protected boolean shouldEmitSvg() {
        return true;
    }

    /**
     * Renderable when the shape currently shows, its draw mode overlaps the requested one, and it
     * is interactive whenever ignoreHidden is set. In addition, either its 3D part meets a 3D host
     * or its 2D part has an SVG component enabled for the host's current frame flag.
     */
    protected boolean isRenderable(ShapeDrawMode drawMode, boolean ignoreHidden) {
        if (isVisibleCurrently() &&
                getDrawMode().intersects(drawMode) && (!ignoreHidden || interactive) &&
                (getDrawMode().has3D() && getPresentable().getExperimentHost().has3D() ||
                        getDrawMode().has2D() && getSVGComponent().isEnabledForFrame(getPresentable().getExperimentHost().getFrameFlag()))) {
            return true;
        }
        return false;
    }

    @MireMexInternalAPI
    @Override
    public SVGElement updateSVGProperties(List<SVGCommand> commands,
                                          ShapeDrawMode drawMode, boolean ignoreHidden,
                                          SVGElement previousSibling, SVGElement previousParent, boolean interactiveOpen) {
        // Returns null when this shape produced no output, and otherwise returns the
        // previousSibling it was given.
        if (!isRenderable(drawMode, ignoreHidden)) {
            return null;
        }

        String tag = getSvgTagName();
        if (tag == null) {
            return null; // shape without SVG output
        }

        // The create-or-update choice depends on whether an id existed before this call. A missing
        // id is allocated before the inspect pass, so that pass already sees this shape's id.
        boolean hadExistingId = this.svgId != 0;
        if (!hadExistingId) {
            this.svgId = getPresentable().getExperimentHost().getFrameProducer().generateNewId();
        }

        // Marks where this shape's commands begin. The inspect pass appends after this point, and
        // the shape's own "C" or "U" is inserted at this index so it comes before them.
        int size = commands.size();
        boolean inspectProduced = updateInspectSvg(commands, drawMode, ignoreHidden, interactiveOpen);
        boolean shapeOrInspectOutput = shouldEmitSvg() || inspectProduced;
        if (!shapeOrInspectOutput) {
            // Drops whatever the inspect pass appended. An image from an earlier frame is deleted,
            // while an id allocated just now is released by setting it back to 0.
            commands.subList(size, commands.size()).clear();

            if (hadExistingId) {
                removeSVGImage(commands);
            } else {
                this.svgId = 0L;
            }
            return null;
        }

        // Parallel lists: name at index i in attributes, value at index i in extraInfo.
        List<String> attributes = new ArrayList<>();
        List<String> extraInfo = new ArrayList<>();
        collectSvgAttributes(attributes, extraInfo, ignoreHidden);

        if (!hadExistingId) { //make shape
            // Creation attributes (tag, sibling and parent links, the overlapping draw mode and
            // creation info) join the dirty attributes. A new shape has every bit set, so it sends
            // all its attributes.
            PresentationUtils.addCreateAttributes(attributes, extraInfo, tag, previousSibling, previousParent, getDrawMode().intersection(drawMode), PresentationUtils.getCreationInfo(this));
            int count = attributes.size();
            commands.add(size, new SVGCommand("C", String.valueOf(svgId),
                                              attributes.toArray(new String[count]),
                                              extraInfo.toArray(new String[count]), isOnly3D()));
        } else { //update shape
            int count = attributes.size();
            // An update is sent only if some attribute changed, so a clean shape adds no command.
            if (count > 0) {
                commands.add(size, new SVGCommand("U", String.valueOf(svgId),
                                                  attributes.toArray(new String[count]),
                                                  extraInfo.toArray(new String[count]), isOnly3D()));
            }
        }

        // Clearing the bits here means the next pass sends only changes made after this output.
        dirtyFlags = 0;
        return previousSibling;
    }

    /**
     * Any inspect commands are appended to the list; the method returns true whether or not an
     * inspect is attached.
     */
    protected boolean updateInspectSvg(List<SVGCommand> commands, ShapeDrawMode drawMode, boolean ignoreHidden, boolean interactiveOpen) {
        if (inspect != null) {
            inspect.updateSVGProperties(commands, drawMode, ignoreHidden, this, null, interactiveOpen);
        }
        return true;
    }

    @MireMexInternalAPI
    public void removeSVGImage(List<SVGCommand> out) {
        // Does nothing without an image; otherwise the delete command from resetSVGState goes into
        // out.
        if (svgId == 0) {
            return;
        }
        resetSVGState(this, true, out::add);
    }

    @MireMexInternalAPI
    @Override
    public void resetSVGState(SVGElement previousSibling, boolean deleting, Consumer<SVGCommand> onCommand) {
        if (inspect != null) {
            inspect.resetSVGState(previousSibling, deleting, onCommand);
        }
        if (deleting && previousSibling == this) {
            if (svgId != 0) {
                onCommand.accept(new SVGCommand("D", String.valueOf(svgId), null, null, isOnly3D()));
            }
        }
        svgId = 0L;
        dirtyFlags = 0xFFFFFFFF;
        usdVersion = UsdContext.currentVersion;
    }

    /**
     * Bits accumulate across calls until updateSVGProperties sets dirtyFlags back to 0.
     */
    protected final void markDirty(int mask) {
        dirtyFlags |= mask;
        usdVersion = UsdContext.currentVersion;
    }

    /**
     * Requires every bit of mask, so a mask with two bits needs both of them set.
     */
    protected boolean hasFlags(int mask) {
        return (dirtyFlags & mask) == mask;
    }

    protected boolean isDirty() {
        return dirtyFlags != 0;
    }

    protected boolean intersectsFlags(int mask) {
        return (dirtyFlags & mask) > 0;
    }

    /**
     * Collects all dirty SVG attributes.
     * 
     * @param target Attribute names, parallel to second
     * @param values Attribute values, parallel to first
     * @param interactiveOpen passed on to {@link #postSVGShapeSpecificAttributes}
     */
    protected void collectSvgAttributes(List<String> target, List<String> values, boolean interactiveOpen) {
        // Each attribute group is added only when its flag is fully set, and the third argument is
        // passed straight to postSVGShapeSpecificAttributes.
        if (hasFlags(PresentationUtils.FLAG_POSITION)) {
            addPositionAttributes(target, values);
        }
        if (hasFlags(PresentationUtils.FLAG_SCALE)) {
            addScaleAttributes(target, values);
        }
        if (hasFlags(PresentationUtils.FLAG_SHAPE_SPECIFIC)) {
            postSVGShapeSpecificAttributes(target, values, interactiveOpen);
        }
    }

    /**
     * Subclasses that have some properties that could change after construction should override this method and add them to the
     * attributes list if they need to be sent to SVG interface
     * 
     * @param attributes list
     * @param values list
     */
    @MireMexInternalAPI
    public void postSVGShapeSpecificAttributes(List<String> attributes, List<String> values, boolean interactiveOpen) {
    }

    protected void addPositionAttributes(List<String> target, List<String> values) {
        PresentationUtils.addPositionAttributes(target, values, getX(), getY(), getRotation());
    }

    protected void addScaleAttributes(List<String> target, List<String> values) {
        PresentationUtils.addScaleAttributes(target, values, getScaleX(), getScaleY());
    }

    @MireMexInternalAPI
    @Override
    public SVGElement findSVGElement(long id) {
        // Checks this shape's own id first, then the inspect subtree; returns null if neither
        // matches.
        if (id == this.svgId) {
            return this;
        }
        if (this.inspect != null) {
            final SVGElement childFrame = this.inspect.findSVGElement(id);
            if (childFrame != null) {
                return childFrame;
            }
        }
        return null;
    }

    @MireMexInternalAPI
    @Override
    public void executeUserAction(String actionName) {
    }

    /**
     * Setting the same owner again does nothing, and moving directly between two non-null owners
     * is an internal error. Otherwise the image is removed from the old owner's frame, which does
     * nothing when the old owner is null.
     */
    void onOwnerChanged(Shape oldOwner, Shape newOwner) {
        if (newOwner == oldOwner) {
            return;
        }
        if (oldOwner != null && newOwner != null) {
            throw ExceptionFactory.createInternalError(this.getPresentable(), "INTERNAL ERROR: moving shape from one owner directly to another: %s -> %s", new Object[]{oldOwner, newOwner});
        }
        removeSVGFromOwner(oldOwner);
    }

    @MireMexInternalAPI
    @Override
    public void removeSVGFromOwner(Shape oldOwner) {
        // trigger shape image removal from frame
        // only when both this shape and the old owner have SVG ids
        if (oldOwner != null && this.svgId != 0 && oldOwner.svgId != 0) {
            // The host comes from the old owner, because this shape may already have lost its
            // group. The delete command goes straight to the frame producer, and nothing happens
            // when there is no producer.
            final IExperimentHost host = oldOwner.getPresentable().getExperimentHost();
            if (host.getFrameProducer() != null) {
                resetSVGState(this, true, host.getFrameProducer()::addCommand);
            }
        }
    }

    /**
     * Transient fields are not restored by default, so initState sets them again. group and level
     * stay null until restoreOwner or setGroup runs.
     */
    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        ois.defaultReadObject();
        initState();
    }

    private void initState() {
        svgId = 0;
        dirtyFlags = 0xFFFFFFFF;
        usdVersion = UsdContext.currentVersion;
    }

    /**
     * Not transient, so it is serialized with the shape; cloneForGroup shares it between the
     * original and its clone.
     */
    private ShapeInspect inspect;

    @MireMexInternalAPI
    public void setInspect(ShapeInspect inspect) {
        this.inspect = inspect;
    }

    @MireMexInternalAPI
    public ShapeInspect getInspect() {
        return inspect;
    }

    /**
     * True when the draw mode has no 2D part; the value travels with every SVG command this shape
     * sends.
     */
    @Override
    public boolean isOnly3D() {
        return !getDrawMode().has2D();
    }

    /**
     * Builds a PNG data URL from the raw bytes with standard Base64.
     */
    protected static String toDataUrl(byte[] data) {
        return new StringBuilder("data:image/png;base64,").append(Base64.getEncoder().encodeToString(data)).toString();
    }
}
