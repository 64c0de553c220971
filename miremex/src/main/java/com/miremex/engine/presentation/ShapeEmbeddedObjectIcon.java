/*
 * Draws one agent's model-elements group as an icon at this shape's position. The agent is either
 * fixed at construction or taken from the first element of a population on each structural update.
 * setEmbeddedObject keeps ownership in step: it detaches the previous agent's icon group and then
 * makes this shape the owner of the new one. Structural updates, hit tests, SVG updates, state
 * resets and element lookups each run this shape's own handling and then pass on to that icon
 * group. Cloning into a group is refused, and per-frame visibility is cached by a lazily created
 * SVG component.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.gui.SVGCommand;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.presentation.CanvasBounds;
import com.miremex.engine.internal.presentation.FrameFlag;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.internal.presentation.AbstractSVGComponent;
import com.miremex.engine.internal.presentation.SVGComponent;
import com.miremex.engine.internal.presentation.SharedUtils;

import java.util.List;
import java.util.function.Consumer;

@MireMexInternalAPI
public class ShapeEmbeddedObjectIcon extends Shape {
    private static final long serialVersionUID = -406130619750328026L;

    /**
     * Transient, so after deserialization it stays null until restoreOwner receives an Agent.
     */
    private transient Presentable presentable;
    /**
     * Current agent whose icon group is drawn. It is null until set, while the population is
     * empty, and after deactivate.
     */
    private Agent embeddedObject;

    /**
     * the embedded object is taken as the first element of this population
     */
    private final AgentList<?> population;

    /**
     * Leaves embeddedObject unset; with a non-null population, the first structural update fills
     * it from population element 0.
     */
    public ShapeEmbeddedObjectIcon(
            Agent presentable,
            boolean interactive,
            double x,
            double y,
            AgentList<?> population) {
        this.presentable = presentable;
        this.interactive = interactive;
        posX = x;
        posY = y;
        this.population = population;
    }

    /**
     * Uses a null population, so updateDynamicPropertiesStructural never replaces this agent, and
     * attaches the agent through setEmbeddedObject so its icon group gets this owner.
     */
    public ShapeEmbeddedObjectIcon(
            Agent presentable,
            boolean interactive,
            double x,
            double y,
            Agent embeddedObject) {
        // The cast selects the population overload; a bare null would match both constructors.
        this(presentable, interactive, x, y, (AgentList<?>) null);
        setEmbeddedObject(embeddedObject);
    }

    @Override
    public Agent getPresentable() {
        // The constructors and restoreOwner only ever store Agent values here, so the cast matches
        // what was stored.
        return (Agent) presentable;
    }

    public AgentList<?> getPopulation() {
        return population;
    }

    public Agent getEmbeddedObject() {
        return embeddedObject;
    }

    /**
     * Setting the same agent again, including null over null, does nothing. Otherwise the old icon
     * group loses its owner before the new one gains this shape. POSITION_CHANGED is marked only
     * when going from no agent to an agent, because addPositionAttributes writes nothing while
     * there is no agent.
     */
    private void setEmbeddedObject(Agent agent) {
        if (embeddedObject == agent)
            return;

        if (embeddedObject != null)
            linkIconOwner(embeddedObject, null);

        if (embeddedObject == null && agent != null)
            markDirty(PresentationUtils.POSITION_CHANGED);

        embeddedObject = agent;
        if (embeddedObject != null)
            linkIconOwner(embeddedObject, this);
    }

    @MireMexInternalAPI
    public void deactivate() {
        // Detaches the current icon group. With a population, the next structural update attaches
        // its first element again.
        setEmbeddedObject(null);
    }

    /**
     * A null owner clears the link; an agent without a model-elements group is left alone.
     */
    private static void linkIconOwner(Agent embeddedObject, ShapeEmbeddedObjectIcon owner) {
        ShapeModelElementsGroup iconShape = embeddedObject.getModelElementsShape();
        if (iconShape != null)
            iconShape.setOwner_xjal(owner);
    }

    @Deprecated
    @MireMexInternalCodegenAPI
    @Override
    public void restoreOwner(Object owner) {
        // An Agent owner becomes the presentable; any other owner goes to Shape's handling.
        if (owner instanceof Agent) {
            presentable = (Agent) owner;
        } else {
            super.restoreOwner(owner);
        }
    }

    @MireMexInternalAPI
    @Override
    public boolean updateDynamicPropertiesStructural(boolean topmost) {
        // Refreshes the agent from the population before the base update. An empty population
        // yields null, which detaches the previous icon.
        if (population != null) {
            Agent newObject = population.isEmpty() ? null : population.get(0);
            setEmbeddedObject(newObject);
        }

        // If the base update fails, the icon group is not updated.
        if (!super.updateDynamicPropertiesStructural(topmost))
            return false;

        if (embeddedObject != null) {
            ShapeModelElementsGroup iconShape = embeddedObject.getModelElementsShape();
            if (iconShape != null)
                iconShape.updateDynamicPropertiesStructural(true);
        }

        return true;
    }

    @Override
    public boolean contains(double x, double y) {
        // Maps the point into this shape's local frame (position, rotation, scale), then adds the
        // icon offsets, so the agent tests it in its own icon coordinates.
        if (embeddedObject == null || embeddedObject.getModelElementsShape() == null)
            return false;

        ShapeModelElementsGroup iconShape = embeddedObject.getModelElementsShape();

        double iconx = PresentationUtils.toLocalX(x, y, posX, posY, rotation, scaleX);
        iconx += iconShape.getIconOffsetX();
        double icony = PresentationUtils.toLocalY(x, y, posX, posY, rotation, scaleY);
        icony += iconShape.getIconOffsetY();

        return embeddedObject.iconContains(iconx, icony);
    }

    @Override
    public final Shape clone() {
        return super.clone();
    }

    @Override
    protected Shape cloneForGroup(ShapeGroup newGroup) {
        // Any clone into a group throws; plain clone() still delegates to Shape.
        throw new UnsupportedOperationException(SharedUtils.formatSafe(ErrorMessages.UNSUPPORTED_OPERATION_FORMAT, ErrorMessages.CLONING_OPERATION));
    }

    @Override
    protected String getSvgTagName() {
        return "g";
    }

    @Override
    protected void addPositionAttributes(List<String> names, List<String> values) {
        // Writes a translate of this shape's position minus the icon offset. For example, getX()
        // 100 with icon offset 20 places the group at 80. Nothing is written without an agent or
        // icon group.
        if (embeddedObject == null || embeddedObject.getModelElementsShape() == null)
            return;

        ShapeModelElementsGroup iconShape = embeddedObject.getModelElementsShape();

        double iconOffsetX = iconShape.getIconOffsetX();
        double iconOffsetY = iconShape.getIconOffsetY();

        PresentationUtils.addTranslateAttribute(names, values, getX() - iconOffsetX, getY() - iconOffsetY);
    }

    @MireMexInternalAPI
    @Override
    public SVGElement updateSVGProperties(final List<SVGCommand> svgPath, ShapeDrawMode updateMode, boolean localAnimateSet, SVGElement parentElement, SVGElement parentInspectElement, boolean inspectMode) {
        // A null base result removes this shape's SVG from its group and skips the icon. Otherwise
        // the icon group is drawn under this shape with the intersection of this shape's draw mode
        // and updateMode. The caller's parentElement is returned, not this shape's element.
        SVGElement element = super.updateSVGProperties(svgPath, updateMode, localAnimateSet, parentElement, parentInspectElement, inspectMode);
        if (element == null) {
            removeSVGFromOwner(getGroup());
            return null;
        }
        if (embeddedObject != null) {
            ShapeModelElementsGroup iconShape = embeddedObject.getModelElementsShape();
            if (iconShape != null)
                iconShape.updateSVGProperties(svgPath, getDrawMode().intersection(updateMode), true, this, null, inspectMode);
        }
        return parentElement;
    }

    @MireMexInternalAPI
    @Override
    public void resetSVGState(SVGElement anchor, boolean previousState, Consumer<SVGCommand> addOrphaned) {
        // The icon group is reset before this shape's own state.
        if (embeddedObject != null && embeddedObject.getModelElementsShape() != null) {
            embeddedObject.getModelElementsShape().resetSVGState(anchor, previousState, addOrphaned);
        }
        super.resetSVGState(anchor, previousState, addOrphaned);
    }

    @MireMexInternalAPI
    @Override
    public SVGElement findSVGElement(long elementId) {
        // Looks in this shape first, then in the icon group.
        SVGElement result = super.findSVGElement(elementId);
        if (result != null) {
            return result;
        }

        if (embeddedObject != null && embeddedObject.getModelElementsShape() != null) {
            return embeddedObject.getModelElementsShape().findSVGElement(elementId);
        }

        return null;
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
            svgComponent = new IconSVGComponent(this);
        }
        return svgComponent;
    }

    @Override
    public void resetSVGComponent() {
        svgComponent = null;
    }

    /**
     * Caches one visibility result per frame. cached and lastFlag are set together by isVisibleAt
     * or setVisible, and any other FrameFlag counts as stale. It starts as visible with no frame.
     */
    private static class IconSVGComponent extends AbstractSVGComponent<ShapeEmbeddedObjectIcon> {

        private final ShapeEmbeddedObjectIcon icon;
        private boolean cached = true;
        private FrameFlag lastFlag;

        public IconSVGComponent(ShapeEmbeddedObjectIcon icon) {
            super(icon);
            this.icon = icon;
        }

        @Override
        public boolean isVisibleAt(INavigationPoint navPoint, FrameFlag frameFlag) {
            // With no navigation point, or with zoom and pan enabled, the icon counts as visible
            // and the cache is not touched.
            if (navPoint == null || navPoint.isZoomAndPanningEnabled()) {
                return true;
            }

            if (lastFlag == frameFlag) {
                return cached;
            }

            cached = isVisibleIn(CanvasBounds.fromNavigationPoint(navPoint), frameFlag);

            lastFlag = frameFlag;
            return cached;
        }

        @Override
        public boolean isVisibleIn(CanvasBounds canvasBounds, FrameFlag frameFlag) {
            // For the cached frame this returns the stored result. Otherwise it tests only the
            // icon's anchor point against the bounds and does not store the answer.
            if (lastFlag == frameFlag) {
                return cached;
            }

            return canvasBounds.contains(icon.getX(), icon.getY());
        }

        @Override
        public boolean isInteractive() {
            return icon.interactive;
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public void setVisible(boolean visible, FrameFlag frameFlag) {
            cached = visible;
            lastFlag = frameFlag;
        }

        @Override
        public boolean isEnabledForFrame(FrameFlag flagFromLastSVGSave) {
            // A frame other than the cached one counts as enabled; the cached value applies only
            // to its own frame.
            if (flagFromLastSVGSave != lastFlag) {
                return true;
            }

            return cached;
        }

        @Override
        public FrameFlag getFrameFlag() {
            return lastFlag;
        }
    }
}
