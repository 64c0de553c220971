package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.Point;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.presentation.ShapeDrawMode;

/**
 * Base class for all conveyor nodes, paths and stations.
 *
 */
public abstract class ConveyorMarkupElement<T extends Agent> extends MarkupShape implements INetworkMarkupElement
{
    private static final long serialVersionUID = 4_375_618_367_241_465_149L;

    /**
     * Network that contains this conveyor markup element. Conveyor element can be contained only in one network at
     * most. It can be accessed via {@link #getNetwork()} method.
     */
    protected transient ConveyorNetwork network;

    /**
     * Default constructor.
     */
    protected ConveyorMarkupElement()
    {
    }

    /**
     * Creates an element with the given owner, draw mode and visibility.
     * After instance creation the {@link #setNetwork} method needs to be invoked on this object.
     *
     * @param owner     see {@link #getOwner()}.
     * @param drawMode  see {@link #getDrawMode()}.
     * @param displayed whether the element is displayed.
     */
    protected ConveyorMarkupElement(Agent owner, ShapeDrawMode drawMode, boolean displayed)
    {
        super(owner, drawMode, displayed);
    }

    @Override
    public ConveyorNetwork getNetwork()
    {
        return network;
    }

    @Override
    public Level getLevel()
    {
        // The level is taken from the network, so an element without a network has no level.
        return network == null ? null : network.getLevel();
    }

    /**
     * <b>You don't require to use this method explicitly.</b>
     * <p>
     * Assigns network to that element.
     *
     * @param network - conveyor network to which this element belongs.
     */
    public void setNetwork(ConveyorNetwork network)
    {
        // The network can be assigned only once, before initialization. Passing null, or assigning
        // again even to the same network, throws.
        ensureNotInitialized();

        if (network == null)
        {
            throw formatError(ErrorMessages.ARGUMENT_NULL, "network");
        }

        if (this.network != null)
        {
            throw formatError("This space markup element is already contained in some network: %s", this.network.getName());
        }

        this.network = network;
    }

    @Override
    protected AbstractMarkupAggregator<?> getAggregator()
    {
        return network;
    }

    void addBaseZ(Point p)
    {
        // Null points are ignored.
        if (p != null) p.z += getBaseZ();
    }

    /**
     * Returns base Z coordinate, i.e. the sum of the Z coordinates of the level and the network containing this
     * element.
     *
     * @return base Z coordinate.
     */
    double getBaseZ()
    {
        // A missing level or network contributes 0. For example, level z 10 plus network z 2 gives
        // 12.
        double z = 0;
        if (getLevel() != null)
        {
            z += getLevel().getZ();
        }
        if (getNetwork() != null)
        {
            z += getNetwork().getZ();
        }
        return z;
    }

}
