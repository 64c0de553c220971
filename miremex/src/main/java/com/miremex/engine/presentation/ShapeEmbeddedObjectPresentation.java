/*
 * Embeds an agent's top-level presentation group in this shape. Each structural update repositions
 * it from the agent's animation position, or from its geographic location when it is drawn on a
 * GIS map as SVG. The agent can be set only once, and its presentation group gets this shape as
 * owner; deactivate releases that link only while this shape still holds it. Visibility combines
 * the agent's animation flag, its level and this shape's active state. Drawing is skipped unless
 * the agent has no space or lives in this shape's presentable. Position, vertical rotation and geo
 * changes are compared with cached values and marked dirty, and collectSvgAttributes reads those
 * flags to decide which extra attributes to write.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.ExtAgentGIS;
import com.miremex.engine.ExtAnimationParams;
import com.miremex.engine.ExtEntity;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.Presentable;
import com.miremex.engine.gui.SVGCommand;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.internal.presentation.AbstractSVGComponent;
import com.miremex.engine.internal.presentation.BoundsUtils;
import com.miremex.engine.internal.presentation.CanvasBounds;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.internal.presentation.SVGComponent;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.markup.Level;

import java.awt.geom.AffineTransform;
import java.util.List;
import java.util.function.Consumer;

public class ShapeEmbeddedObjectPresentation extends Shape3D {
    private static final long serialVersionUID = -406130619750328026L;

    /**
     * Transient, so after deserialization it stays null until restoreOwner receives an Agent.
     */
    private transient Presentable presentable;
    private Agent embeddedObject;

    /**
     * Each structural update sets this true while the agent is in the presentable's space, and
     * deactivate sets it false; the SVG component reports nothing visible while it is false.
     */
    private boolean active = true;

    final boolean zeroOrigin;
    /**
     * When true, structural updates set this shape's scale from the agent's animation params, the
     * GIS projection, or the agent relative to its owner.
     */
    final boolean scaleAutomatic;

    /**
     * Last applied agent position; updatePosition copies into it only when a value differs.
     */
    private final Position position = new Position();

    /**
     * Result of the last structural visibility check. False blocks dynamic updates and rendering
     * and removes this shape's SVG.
     */
    private boolean agentVisible = true;

    boolean flag;

    /**
     * Geo coordinates and rotation in degrees, filled only for GIS agents drawn as SVG and written
     * as the geo attribute.
     */
    private double geoLon;
    private double geoLat;
    private double geoRotation;

    // cached position used for performance to reduce new objects creation
    private final Position animationPosition = new Position();

    /**
     * A null agent leaves embeddedObject unset, so setEmbeddedObject_xjal can supply it later; a
     * non-null one is linked immediately.
     */
    public ShapeEmbeddedObjectPresentation(
            Agent presentable,
            ShapeDrawMode drawMode,
            boolean interactive,
            double x,
            double y,
            double z,
            double rotation,
            boolean zeroOrigin,
            boolean scaleAutomatic,
            Agent embeddedObject) {
        this.presentable = presentable;
        setDrawMode(drawMode);
        this.interactive = interactive;
        this.posX = x;
        this.posY = y;
        this.rotation = rotation;
        // The field holds the argument as given. When the field is false, or the agent has no
        // space, positions are offset by this shape's posX, posY and rotation.
        this.zeroOrigin = zeroOrigin;
        this.scaleAutomatic = scaleAutomatic;
        if (embeddedObject != null)
            setEmbeddedObject_xjal(embeddedObject);
        this.posZ = z;
    }

    @Override
    public Agent getPresentable() {
        return (Agent) presentable;
    }

    public Agent getEmbeddedObject() {
        return embeddedObject;
    }

    @MireMexInternalAPI
    public void setActive(boolean active) {
        this.active = active;
    }

    @MireMexInternalAPI
    public boolean isScaleAutomatic() {
        return scaleAutomatic;
    }


    @MireMexInternalAPI
    public void deactivate() {
        // Does nothing when already inactive or without an agent. The owner link is cleared only
        // if this shape still owns the presentation group, so a shape that has since taken it over
        // keeps it.
        if (!active || embeddedObject == null)
            return;

        ShapeTopLevelPresentationGroup presentationShape = embeddedObject.getPresentationShape();
        if (presentationShape != null && presentationShape.getOwner() == this)
            linkPresentation(embeddedObject, null);

        active = false;
    }

    /**
     * False without an agent, true when the agent has no space, otherwise true only if its space
     * is this shape's presentable. The update, hit-test and SVG paths check it first.
     */
    private boolean isInPresentableSpace() {
        if (embeddedObject == null)
            return false;

        Agent space = embeddedObject.getSpace();
        if (space == null)
            return true;

        return space == getPresentable();
    }

    @MireMexInternalCodegenAPI
    public void setEmbeddedObject_xjal(Agent agent) {
        // Setting the same agent again is allowed. Replacing an existing agent throws through that
        // agent's error, so at most one agent is ever set.
        if (embeddedObject == agent)
            return;

        if (embeddedObject != null)
            throw embeddedObject.error("Can't change agent for ShapeEmbeddedObjectPresentation.");

        embeddedObject = agent;
        linkPresentation(embeddedObject, this);
    }

    private static void linkPresentation(Agent embeddedObject, ShapeEmbeddedObjectPresentation owner) {
        ShapeTopLevelPresentationGroup presentationShape = embeddedObject.getPresentationShape();
        if (presentationShape != null)
            presentationShape.setOwner_xjal(owner);
    }

    /**
     * Uses exact equality. A vertical rotation change alone marks VERTICAL_ROTATION_CHANGED, while
     * any change in x, y, z or rotation copies the position and marks both position and bounds as
     * changed.
     */
    private void updatePosition(Position pos) {
        if (pos.verticalRotation != position.verticalRotation) {
            position.verticalRotation = pos.verticalRotation;
            markDirty(PresentationUtils.VERTICAL_ROTATION_CHANGED);
        }

        if (pos.x != position.x || pos.y != position.y || pos.z != position.z || pos.rotation != position.rotation) {
            position.setLocation(pos);
            markDirty(PresentationUtils.POSITION_CHANGED);
            markDirty(PresentationUtils.BOUNDS_CHANGED);
        }
    }

    @MireMexInternalAPI
    Position getPosition() {
        return position;
    }

    @Deprecated
    @MireMexInternalCodegenAPI
    @Override
    public void restoreOwner(Object owner) {
        if (owner instanceof Agent) {
            presentable = (Agent) owner;
        } else {
            super.restoreOwner(owner);
        }
    }

    @MireMexInternalAPI
    @Override
    public boolean updateDynamicPropertiesStructural(boolean topmost) {
        // Only while the agent has no space or lives in the presentable: the shape is reactivated
        // and visibility is recomputed. The local agentVisible starts true and is passed to
        // setAgentVisible at the end.
        if (isInPresentableSpace()) {
            active = true;
            boolean agentVisible = true;

            ExtAgentGIS gis = embeddedObject.tryExt(ExtAgentGIS.class);
            // A GIS agent drawn as SVG gets geo coordinates instead of a canvas position, and is
            // hidden while it has no space.
            if (gis != null && isSVGPresentation()) {
                if (embeddedObject.getSpace() != null) {
                    // Radians to degrees: a rotation of π/2 becomes 90.
                    double geoRotation = embeddedObject.getRotation() / (Math.PI * 2) * 360.0;
                    updateGeoLocation(gis.getLat(), gis.getLon(), geoRotation);
                } else {
                    agentVisible = false;
                }
            } else {
                // With animation params, the agent's own animation flag decides visibility, and
                // the position is read into the reused animationPosition.
                ExtAnimationParams animationParams = embeddedObject.tryExt(ExtAnimationParams.class);
                if (animationParams != null) {
                    agentVisible = animationParams.isAnimationVisible_xjal();
                    if (agentVisible) {
                        animationParams.getAnimationPosition(animationPosition);

                        // For a GIS agent not drawn as SVG, x and y go through the map's legacy
                        // projection and are then adjusted to the map.
                        if (gis != null) {
                            ShapeGISMap map = gis.getGISMap();
                            map.getLegacyProj().convertForward(animationPosition.x, animationPosition.y, animationPosition);
                            PresentationUtils.adjustToGISMap(map, animationPosition);
                        }

                        updatePosition(animationPosition);

                        if (scaleAutomatic) {
                            // The GIS projection supplies the scale for GIS agents; otherwise the
                            // animation params do.
                            double scale = gis == null
                                    ? animationParams.getPresentationScaleOnOwnerSpace()
                                    : gis.getGISMap().getLegacyProj().getPresentationScaleOnOwnerSpace(embeddedObject);
                            setScale(scale);
                        }
                    }
                } else if (scaleAutomatic) {
                    // Without animation params, automatic scale comes from the agent relative to
                    // its owner; with no owner the scale is left unchanged.
                    Agent ownerAgent = embeddedObject.getOwner();
                    if (ownerAgent != null) {
                        double scale = ExceptionFactory.getPresentationScale(embeddedObject, ownerAgent);
                        setScale(scale);
                    }
                }

                // The agent's level, or this shape's level if the agent has none, can hide the
                // agent. The GIS SVG branch skips this check.
                Level embeddedLevel = embeddedObject.getLevel();
                if (embeddedLevel == null) {
                    embeddedLevel = getLevel();
                }
                if (embeddedLevel != null) {
                    agentVisible &= embeddedLevel.isVisible();
                }
            }

            setAgentVisible(agentVisible);
        }

        // After a successful base update, the agent's own shapes are updated; the space check is
        // evaluated again here.
        if (!super.updateDynamicPropertiesStructural(topmost))
            return false;

        if (isInPresentableSpace())
            embeddedObject.updateShapeDynamicProperties(true);

        return true;
    }

    @Override
    protected boolean canUpdateDynamic(boolean localAnimateSet) {
        if (!agentVisible)
            return false;
        if (!isInPresentableSpace()) {
            return false;
        }
        return super.canUpdateDynamic(localAnimateSet);
    }

    @Override
    public boolean isVisibleCurrently() {
        // Reports only the shape's own visible setting, not agentVisible or active.
        return isVisible();
    }

    public void setAgentVisible(boolean agentVisible) {
        // Only a change acts. Becoming invisible removes this shape's SVG from its group; becoming
        // visible again adds nothing here.
        if (agentVisible == this.agentVisible) {
            return;
        }
        this.agentVisible = agentVisible;

        if (!this.agentVisible) {
            removeSVGFromOwner(getGroup());
        }
    }

    @MireMexInternalAPI
    public boolean isZeroOrigin_xjal() {
        // True only when zero origin was requested and the agent has a space, so an agent without
        // space is always nested under this shape's transform.
        return zeroOrigin && embeddedObject != null && embeddedObject.getSpace() != null;
    }

    @Override
    public boolean contains(double x, double y) {
        if (!isInPresentableSpace())
            return false;

        // When not zero-origin, this shape's translation and rotation are undone first at scale 1;
        // shiftedX is held because y must be computed from the original x. Then the agent's
        // position and rotation and this shape's scale are undone before the agent tests the
        // point.
        if (!isZeroOrigin_xjal()) {
            double shiftedX = PresentationUtils.toLocalX(x, y, posX, posY, rotation, 1);
            y = PresentationUtils.toLocalY(x, y, posX, posY, rotation, 1);
            x = shiftedX;
        }

        double localX = PresentationUtils.toLocalX(x, y, position.x, position.y, position.rotation, scaleX);
        double localY = PresentationUtils.toLocalY(x, y, position.x, position.y, position.rotation, scaleY);

        return embeddedObject.presentationContains(localX, localY);
    }

    @Override
    public final Shape clone() {
        return super.clone();
    }

    @Override
    protected Shape cloneForGroup(ShapeGroup newGroup) {
        throw new UnsupportedOperationException(SharedUtils.formatSafe(ErrorMessages.UNSUPPORTED_OPERATION_FORMAT, ErrorMessages.CLONING_OPERATION));
    }

    @Override
    protected String getSvgTagName() {
        return "g";
    }

    @Override
    protected boolean shouldEmitSvg() {
        return false;
    }

    @Override
    protected boolean isRenderable(ShapeDrawMode drawMode, boolean fromCache) {
        if (!agentVisible)
            return false;
        return super.isRenderable(drawMode, fromCache);
    }

    private ShapeGISMap findGISMap() {
        // Null without an agent or without the GIS extension.
        if (embeddedObject == null)
            return null;

        ExtAgentGIS gis = embeddedObject.tryExt(ExtAgentGIS.class);
        return gis != null
                ? gis.getGISMap()
                : null;
    }

    @MireMexInternalAPI
    @Override
    public SVGElement updateSVGProperties(List<SVGCommand> svgPath, ShapeDrawMode updateMode, boolean localAnimateSet, SVGElement parentElement, SVGElement parentInspectElement, boolean inspectMode) {
        // Output is skipped when the agent is outside the presentable's space or its presentation
        // is owned elsewhere; with no agent the base update still runs. For a GIS agent the map
        // becomes the parent, the draw mode is limited to the map's, and no inspect parent is
        // passed.
        if (embeddedObject != null && (!isInPresentableSpace() || !isOwnedByThis()))
            return null;

        ShapeGISMap map = findGISMap();
        if (map != null) {
            parentElement = map;
            updateMode = map.getDrawMode().intersection(updateMode);
            parentInspectElement = null;
        }

        return super.updateSVGProperties(svgPath, updateMode, localAnimateSet, parentElement, parentInspectElement, inspectMode);
    }

    @Override
    protected boolean updateInspectSvg(List<SVGCommand> inspectPath, ShapeDrawMode updateMode, boolean localAnimateSet, boolean inspectMode) {
        // Appends the agent's presentation children to the inspect path with this shape as parent,
        // using the intersection of the draw modes; returns false outside the presentable's space.
        if (isInPresentableSpace()) {
            ShapeTopLevelPresentationGroup presentationShape = embeddedObject.getPresentationShape();
            presentationShape.svgId = -1;
            return presentationShape.appendSVGChildren(inspectPath, getDrawMode().intersection(updateMode), true, this, inspectMode);
        }
        return false;
    }

    /**
     * Needs a non-null agent. Without a space, the presentation group's owner link decides; with a
     * space, the test is whether that space is this shape's presentable.
     */
    private boolean isOwnedByThis() {
        return embeddedObject.getSpace() == null
                ? embeddedObject.getPresentationShape().getOwner() == this
                : embeddedObject.getSpace() == getPresentable();
    }

    @MireMexInternalAPI
    @Override
    public void resetSVGState(SVGElement anchor, boolean previousState, Consumer<SVGCommand> addOrphaned) {
        // The agent's presentation group is reset before this shape, and only while this shape
        // owns it.
        if (embeddedObject != null && isOwnedByThis()) {
            embeddedObject.getPresentationShape().resetSVGState(anchor, previousState, addOrphaned);
        }
        super.resetSVGState(anchor, previousState, addOrphaned);
    }

    @Override
    protected void collectSvgAttributes(List<String> names, List<String> values, boolean inspectMode) {
        super.collectSvgAttributes(names, values, inspectMode);

        // GIS-only attributes. A scale change writes pixels per meter and zoom levels from the
        // inverse scale values; for example, a fixed-size scale of 2 gives scaleToZoom(0.5). A geo
        // change writes lon|lat|rotation.
        if (findGISMap() != null) {
            if (hasFlags(PresentationUtils.GIS_SCALE_CHANGED)) {
                AgentList<?> population = embeddedObject.getPopulation();
                // Settings come from the population's owner when the agent belongs to a
                // population, otherwise from the agent's own owner.
                AgentAnimationSettings settings = population != null
                        ? population.getOwner().getAnimationSettingsOf(population)
                        : embeddedObject.getOwner().getAnimationSettingsOf(embeddedObject);
                if (settings != null) {
                    double pixelsPerMeter = embeddedObject.getScale().pixelsPerUnit(LengthUnits.METER);
                    PresentationUtils.addAttribute(names, values, "pixels-per-meter", SVGUtils.svgNumberFormat(pixelsPerMeter));

                    double fixedZoom = ShapeGISMap.scaleToZoom(1 / settings.getFixedSizeScaleValue());
                    double s = 1 / settings.getRealSizeScaleValue();
                    double realZoom = ShapeGISMap.scaleToZoom(s);
                    PresentationUtils.addAttribute(names, values, "real-scale-zoom", Double.toString(realZoom));
                    PresentationUtils.addAttribute(names, values, "fixed-scale-zoom", Double.toString(fixedZoom));

                }
            }

            if (hasFlags(PresentationUtils.GEO_LOCATION_CHANGED)) {
                PresentationUtils.addAttribute(names, values, "geo", new StringBuilder()
                        .append(geoLon).append("|").append(geoLat).append("|")
                        .append(SVGUtils.svgNumberFormat(geoRotation)).toString());
            }
        }

        // Written with or without a map, as "0:" followed by the vertical rotation.
        if (hasFlags(PresentationUtils.VERTICAL_ROTATION_CHANGED)) {
            String rotation = SVGUtils.svgNumberFormat(position.verticalRotation);
            PresentationUtils.addAttribute(names, values, "3d-rot", new StringBuilder()
                    .append("0:").append(rotation).toString());
        }
    }

    @Override
    protected void addPositionAttributes(List<String> names, List<String> values) {
        // Nothing is written for agents on a GIS map.
        if (findGISMap() != null)
            return;

        double offsetX = position.x;
        double offsetY = position.y;
        double rotation = position.rotation;
        // When not zero-origin, this composes translate(posX, posY), rotate(rotation) and
        // translate(position), and the two rotations add. Example: posX 10, posY 0, rotation π/2
        // and position (5, 0) give a translation of (10, 5).
        if (!isZeroOrigin_xjal()) {
            AffineTransform at = new AffineTransform();
            at.translate(posX, posY);

            if (this.rotation != 0) {
                at.rotate(this.rotation);
                rotation += this.rotation;
            }

            at.translate(offsetX, offsetY);
            offsetX = at.getTranslateX();
            offsetY = at.getTranslateY();
        }

        PresentationUtils.addTransformAttribute(names, values, offsetX, offsetY, rotation);
    }

    @Override
    protected void addScaleAttributes(List<String> names, List<String> values) {
        // No scale attribute is written for agents on a GIS map.
        if (findGISMap() != null)
            return;

        PresentationUtils.addScaleAttribute(names, values, scaleX, scaleY);
    }

    @Override
    protected void addZAttribute(List<String> names, List<String> values) {
        // When not zero-origin, this shape's z is added. When zero-origin inside a population
        // group on a level, the level's z is subtracted; for example, position z 12 on a level at
        // 10 writes 2.
        double z = position.z;
        if (!isZeroOrigin_xjal()) {
            z += getZ();
        } else if (getLevel() != null && getGroup() instanceof ShapeAgentPopulationGroup) {
            z -= getLevel().getZ();
        }
        PresentationUtils.addNumberAttribute(names, values, "3d-z", z);
    }

    @MireMexInternalAPI
    @Override
    public SVGElement findSVGElement(long elementId) {
        // Looks in this shape first, then in the agent's presentation group while it is in the
        // presentable's space.
        SVGElement result = super.findSVGElement(elementId);
        if (result != null) {
            return result;
        }

        if (isInPresentableSpace()) {
            return embeddedObject.getPresentationShape().findSVGElement(elementId);
        }

        return null;
    }


    /**
     * Takes lat before lon, matching the caller; it marks GEO_LOCATION_CHANGED only when some
     * value differs exactly.
     */
    private void updateGeoLocation(double geoLat, double geoLon, double geoRotation) {
        if (geoLat == this.geoLat && geoLon == this.geoLon && geoRotation == this.geoRotation)
            return;

        this.geoLat = geoLat;
        this.geoLon = geoLon;
        this.geoRotation = geoRotation;
        markDirty(PresentationUtils.GEO_LOCATION_CHANGED);
    }

    /**
     * Created on first request and dropped by resetSVGComponent; being transient, it is rebuilt
     * after deserialization.
     */
    private transient SVGComponent svgComponent;

    @MireMexInternalAPI
    @Override
    public SVGComponent getSVGComponent() {
        if (svgComponent == null) {
            svgComponent = new PresentationSVGComponent(this);
        }
        return svgComponent;
    }

    @Override
    public void resetSVGComponent() {
        svgComponent = null;
    }

    /**
     * embeddedEntity is computed once at construction, which reads the shape's agent, so the shape
     * needs an agent by then.
     */
    private static class PresentationSVGComponent extends AbstractSVGComponent<ShapeEmbeddedObjectPresentation> {
        private boolean embeddedEntity;

        public PresentationSVGComponent(ShapeEmbeddedObjectPresentation component) {
            super(component);
            this.embeddedEntity = this.shape.getEmbeddedObject().tryExt(ExtEntity.class) != null;
        }

        @Override
        protected boolean computeVisibility(CanvasBounds canvasBounds) {

            // An inactive shape is never visible, and a GIS map that is not enabled for the
            // current frame hides the agent.
            if (!this.shape.active) {
                return false;
            }

            ShapeGISMap map = this.shape.getEmbeddedObject() != null && this.shape.getEmbeddedObject().getSpace() != null
                    ? this.shape.findGISMap()
                    : null;
            if (map != null) {
                if (!map.getSVGComponent().isEnabledForFrame(frameFlag)) {
                    return false;
                }
            }

            // An entity whose position lies inside the bounds counts as visible without checking
            // its children.
            if (this.embeddedEntity && canvasBounds.contains(this.shape.position.x,
                    this.shape.position.y)) {
                return true;
            }

            // transformToLocal is used for its effect on the bounds, so the copy keeps the
            // caller's bounds intact.
            canvasBounds = canvasBounds.copy();

            double x = this.shape.position.x;
            double y = this.shape.position.y;
            double rotation = this.shape.position.rotation;
            // On a map, the test point is the projected geo location, and the bounds are rebuilt
            // from the map's width and height. Otherwise, when not zero-origin, the position is
            // nested under this shape's transform as in addPositionAttributes.
            if (map != null) {
                Point sp = this.shape.findGISMap().getLegacyProj()
                        .convertForward(this.shape.geoLat,
                                this.shape.geoLon);
                x = sp.x;
                y = sp.y;

                canvasBounds = new CanvasBounds(-map.getWidth() / 2, -map.getHeight() / 2, 2 * map.getWidth(), 2 * map.getHeight());

            } else if (!this.shape.isZeroOrigin_xjal()) {
                AffineTransform at = new AffineTransform();
                at.translate(this.shape.posX, this.shape.posY);

                if (this.shape.rotation != 0) {
                    at.rotate(this.shape.rotation);
                    rotation += this.shape.rotation;
                }

                at.translate(x, y);
                x = at.getTranslateX();
                y = at.getTranslateY();
            }

            // After the bounds are moved into the agent's local frame, the result is true if any
            // enabled, interactive child of the presentation group is visible in them; with no
            // such child it is false.
            BoundsUtils.transformToLocal(canvasBounds, x, y, this.shape.getScaleX(), this.shape.getScaleY(), rotation);

            boolean visible = false;

            Agent embedded = this.shape.getEmbeddedObject();
            ShapeTopLevelPresentationGroup presentationShape = embedded.getPresentationShape();
            List<?> shapes = presentationShape.getShapes();
            for (int i = 0; i < shapes.size(); i++) {
                Object o = shapes.get(i);
                if (o instanceof SVGElement) {
                    SVGElement child = (SVGElement) o;

                    if (child.getSVGComponent().isEnabled() && child.getSVGComponent().isInteractive()) {
                        boolean renderable = child.getSVGComponent().isVisibleIn(canvasBounds, frameFlag);
                        visible = visible || renderable;
                    }
                }
            }

            return visible;
        }

        @Override
        protected boolean usesOwnBounds() {
            return false;
        }
    }
}
