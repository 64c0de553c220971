/*
 * Service markup whose point units all share one queue area, which it initializes, draws and
 * searches along with itself. The area must be set before initialization. doInitialize runs the
 * base checks, then links the area to this service and its level and initializes it. Visibility,
 * SVG update, SVG reset and element lookup handle this markup first and then forward to the area.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.gui.SVGCommand;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.presentation.SVGElement;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.awt.Color;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

public class ServiceWArea extends ServiceBase<ServicePoint<QueueArea>, QueueArea> implements HasBoundingRectangle {
    private static final long serialVersionUID = 8354954193763684534L;

    /**
     * Required; stays null until setQueueArea is called, and doInitialize fails if it is still
     * unset.
     */
    private QueueArea queueArea;

    public ServiceWArea() {
        // NOP
    }

    @Deprecated
    public ServiceWArea(Agent owner, ShapeDrawMode drawMode, boolean visible, QueueArea area, ServicePoint<QueueArea>[] units, Color serviceColor) {
        super(owner, drawMode, visible, units, serviceColor);
        setQueueArea(area);
    }

    @Override
    void setDefaultFill() {
        super.setDefaultFill();
        // The area may not be set yet when defaults are applied, hence the null check.
        if (queueArea != null) {
            queueArea.setDefaultFill();
        }
    }

    @Override
    void doInitialize() {
        super.doInitialize();
        if (queueArea == null) {
            throw formatError(ErrorMessages.PROPERTY_NOT_SET, "area");
        }
        // The area gets this service and its level before its own initialization runs.
        queueArea.setServiceArea(this);
        queueArea.setLevel(getLevel());
        queueArea.initializeInternal();
    }

    @Override
    public void onAggregatorVisibilityChanged() {
        super.onAggregatorVisibilityChanged();
        queueArea.onAggregatorVisibilityChanged();
    }

    /**
     * Set the queue area associated with this service point set.
     *
     * @param queueArea The queue area for this service point set.
     */
    public void setQueueArea(QueueArea queueArea) {
        // Allowed only before initialization, so the area cannot be swapped once it is linked.
        ensureNotInitialized();
        this.queueArea = queueArea;
    }

    /**
     * Gets the queue area for this service point set.
     *
     * @return The queue area for this service point set.
     */
    public QueueArea getQueueArea() {
        return queueArea;
    }

    @Override
    public List<QueueArea> getQueues() {
        ensureInitialized();
        // There is always exactly one queue: the shared area.
        return Collections.singletonList(getQueueArea());
    }

    @Override
    @MireMexInternalAPI
    public BoundingRectangle getBoundingRectangle() {
        // Starts from the area's rectangle and widens it by the position of each non-null unit.
        BoundingRectangle boundingRectangle = queueArea.getBoundingRectangle();
        units.stream().filter(u -> u != null).forEach(u -> boundingRectangle.add(u.x, u.y));
        return boundingRectangle;
    }

    @Override
    protected String getSvgElementName() {
        return "MarkupServiceWithArea";
    }

    @MireMexInternalAPI
    @SuppressWarnings("unchecked")
    @Override
    public SVGElement updateSVGProperties(List<SVGCommand> cmd, ShapeDrawMode pdm, boolean pv, SVGElement com, SVGElement elem, boolean hl) {
        // When the base update returns null, the area is not updated either.
        if (super.updateSVGProperties(cmd, pdm, pv, com, elem, hl) == null)
            return null;

        // The area draws only with the modes allowed by both this markup and the parent.
        ShapeDrawMode qdm = getDrawMode().intersection(pdm);
        queueArea.updateSVGProperties(cmd, qdm, pv, this, null, hl);

        return com;
    }

    @MireMexInternalAPI
    @Override
    public void resetSVGState(SVGElement com, boolean parentVisibility, Consumer<SVGCommand> cmd) {
        super.resetSVGState(com, parentVisibility, cmd);
        queueArea.resetSVGState(com, parentVisibility, cmd);
    }

    @Override
    @MireMexInternalAPI
    public SVGElement findSVGElement(long id) {
        // Looks in this markup first, then in the area.
        SVGElement el = super.findSVGElement(id);
        if (el != null)
            return el;
        return queueArea.findSVGElement(id);
    }
}
