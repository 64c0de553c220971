package com.miremex.engine.markup;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.presentation.SVGUtils;

import java.awt.Color;
import java.util.Objects;

/**
 * Base class for service points and lines of {@link ServiceBase}.
 */
public abstract class ServiceUnit<Q extends QueueUnit> extends AbstractMarkupSubunit<ServiceBase<?, Q>>
        implements HasBoundingRectangle {
    private static final long serialVersionUID = 2463089950977171113l;

    /**
     * Null when the unit was built through a constructor without a policy.
     */
    final ServiceQueueChoicePolicy queueChoicePolicy;

    final double x, y;
    /**
     * Not final: it is filled in hook from the owner's level.
     */
    double z;
    final double orientation;
    Color color;

    ServiceUnit(double x, double y, double orientation, ServiceQueueChoicePolicy queueChoicePolicy) {
        this.x = x;
        this.y = y;
        this.orientation = orientation;
        this.queueChoicePolicy = queueChoicePolicy;
    }

    abstract boolean isPoint();

    @Override
    void hook() {
        super.hook();
        // Needs the owner and its level to be set. Before this, z stays 0.
        z = ((ServiceBase<?, ?>) owner).getLevel().getZ(x, y);
    }

    public Color getColor() {
        return color;
    }

    /**
     * Normally pushed from ServiceBase. Any change flags SERVICES_CHANGED on the owner, which
     * resends every unit. The owner must be set unless the color is unchanged.
     */
    public void setColor(Color color) {
        if (Objects.equals(color, this.color)) {
            return;
        }
        this.color = color;
        ((ServiceBase<?, ?>) owner).setFlag(PresentationUtils.SERVICES_CHANGED);
    }

    public ServiceQueueChoicePolicy getCustomQueueChoicePolicy() {
        return queueChoicePolicy;
    }

    /**
     * Override this method to select the queue when the <b>Custom</b> queue choice policy is used.
     *
     * @return Selected queue
     */
    @MireMexInternalCodegenAPI
    public Q customSelectQueue() {
        // Always throws unless overridden, so CUSTOM without an override fails on the first
        // selection.
        throw ((ServiceBase<?, ?>) owner).error("Error: customSelectQueue()" +
                " function should be overridden for CUSTOM queue choice policy");
    }

    /**
     * <b>You must override this method if the queue choice policy is set to <i>Priority</i>. Otherwise, an error
     * is raised.</b> Specifies the priority for each queue.
     *
     * @param queue A queue to calc the priority.
     * @return Priority of the queue.
     */
    @MireMexInternalCodegenAPI
    public int queuePriority(Q queue) {
        throw ((ServiceBase<?, ?>) owner).error("Error: queuePriority() function should be overridden for PRIORITY queue choice policy");
    }

    /**
     * Returns the closest queue.
     *
     * @return The closest queue.
     */
    public Q getClosestQueue() {
        // Any ClassCastException raised by the call becomes a service error. The queue and
        // suspension methods below follow the same pattern.
        try {
            return ((ServiceBase<?, Q>) owner).getClosestQueue(this);
        } catch (ClassCastException e) {
            throw ((ServiceBase<?, ?>) owner).error("Queues are not supported by this service");
        }
    }

    /**
     * Gets closest queue among those that are not empty
     */
    public Q getClosestQueueNotEmpty() {
        try {
            return ((ServiceBase<?, Q>) owner).getClosestQueueNotEmpty(this);
        } catch (ClassCastException e) {
            throw ((ServiceBase<?, ?>) owner).error("Queues are not supported by this service");
        }
    }

    /**
     * Returns the longest queue from the existing queues
     *
     * @return The longest queue from the existing queues
     */
    public Q getLongestQueue() {
        try {
            return ((ServiceBase<?, Q>) owner).getLongestQueue(this);
        } catch (ClassCastException e) {
            throw ((ServiceBase<?, ?>) owner).error("Queues are not supported by this service");
        }
    }

    /**
     * Returns true if the service is currently suspended. Otherwise returns false.
     *
     * @return True if the service is currently suspended. Otherwise returns false.
     */
    public boolean isSuspended() {
        try {
            return ((ServiceBase<?, Q>) owner).isServiceSuspended(this);
        } catch (ClassCastException e) {
            throw ((ServiceBase<?, ?>) owner).error("Queues are not supported by this service");
        }
    }

    /**
     * Suspends or resumes the service.
     *
     * @param suspend true if suspend, resume otherwise
     */
    public void setSuspended(boolean suspend) {
        try {
            ((ServiceBase<?, Q>) owner).setServiceSuspended(this, suspend);
        } catch (ClassCastException e) {
            throw ((ServiceBase<?, ?>) owner).error("Queues are not supported by this service");
        }
    }

    @Override
    @MireMexInternalAPI
    public BoundingRectangle getBoundingRectangle() {
        BoundingRectangle rect = new BoundingRectangle();
        rect.add(x, y);
        return rect;
    }

    /**
     * Space-separated name:value pairs. Subclasses append their own fields.
     */
    String describe() {
        return "x:" + SVGUtils.svgNumberFormat(x)
                + " y:" + SVGUtils.svgNumberFormat(y)
                + " orientation:" + SVGUtils.svgNumberFormat(orientation);
    }

}
