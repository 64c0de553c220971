package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.ExtAgentContinuous;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.UtilitiesCollection;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

/**
 * Conveyor Network consists of conveyor nodes {@link #getNodes() nodes}, conveyor paths {@link #getPaths() paths} and
 * station {@link #getStations() stations}, which represent end points of conveyor paths.
 *
 */
public class ConveyorNetwork extends AbstractNetwork implements AggregatableAnimationElement, HasBoundingRectangle,
	LevelMarkup
{
	private static final long serialVersionUID = -6_200_841_695_679_274_843L;

    private ShapeDrawMode drawMode;

    private Level level;

    private double z;

	private List<ConveyorStation<?>> stations = new ArrayList<>();

	private List<ConveyorSpur<?>> spurs = new ArrayList<>();

	private List<PositionOnConveyor<?>> positionsOnConveyors = new ArrayList<>();

	/**
	 * Bounding rectangle around the conveyor paths. Lazily initialized.
	 */
	private BoundingRectangle boundingRectangle;

	/**
	 * Default constructor to be used in UI Builder.
	 * <p>
	 * After calling this constructor one need to set draw mode {@link ConveyorNetwork#setDrawMode} and elevation {@link
	 * ConveyorNetwork#setZ(double)} manually. The rest is to be filled in UI Builder appropriately.
	 */
	public ConveyorNetwork(Agent owner, String name)
	{
		super(owner, name);
	}

	@Deprecated
	public ConveyorNetwork(Agent owner, String name, ShapeDrawMode drawMode, double z)
	{
		super(owner, name);
		this.z = z;
		this.drawMode = drawMode;
	}

	@Deprecated
	public ConveyorNetwork(Agent owner, String name, ShapeDrawMode drawMode, double z, boolean isBidirNetwork,
		boolean isHubBasedSP)
	{
		super(owner, name, isBidirNetwork, isHubBasedSP);
		this.z = z;
		this.drawMode = drawMode;
	}

    @Deprecated
	public ConveyorNetwork(Agent owner, String name, ShapeDrawMode drawMode, double z, boolean isBidirNetwork,
		boolean isHubBasedSP, ConveyorMarkupElement<?>... markups)
	{
		this(owner, name, drawMode, z, isBidirNetwork, isHubBasedSP);
		addAll(markups);
	}

    @Override
    public Level getLevel()
    {
        return level;
    }

    @Override
    public void setLevel(Level level)
    {
        ensureNotInitialized();

        if (level == null)
        {
            throw formatError(ErrorMessages.ARGUMENT_NULL, "level");
        }

        if (this.level != null)
        {
            throw formatError("This space markup element is already contained in some level: %s", this.level.getName());
        }

        this.level = level;
    }

    @Override
    boolean isDisplayed()
    {
        // The network is hidden whenever its level is hidden, even if it is displayed itself.
        if (!super.isDisplayed() || (level!= null && !level.isDisplayed())) return false;
        return true;
    }

    @Override
    void checkOwner()
    {
        super.checkOwner();

        // Stations, spurs and positions are initialized before the lists are wrapped.
        Stream<? extends AbstractMarkup> elements = UtilitiesCollection.streamOfElements(stations, spurs, positionsOnConveyors);

		// Initialize all stations, spurs and positions on conveyors
		elements.forEach(part -> part.initializeInternal());

		// make protected from user edit.
		stations = Collections.unmodifiableList(stations);
		// getPositionsOnConveyors returns this read-only view after initialization.
		positionsOnConveyors = Collections.unmodifiableList(positionsOnConveyors);
	}

	@Override
	void onInitialized()
	{
	}

    /**
     * Draw mode determines how the conveyor is painted in the space. Conveyors from one Conveyor Network all have the
     * same draw mode, so this is essentially just a network property.
     *
     * @param drawMode draw mode of the conveyor network to set
     * @exception RuntimeException drawMode is null
     * @exception RuntimeException set to some other draw mode (not null)
     */
    public void setDrawMode(ShapeDrawMode drawMode)
    {
        // Draw mode can be set once. Repeating the same value is ignored, and a different value
        // throws.
        if (drawMode == null) throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.ARGUMENT_NULL, "drawMode"));
        if (drawMode == this.drawMode) return;
        if (this.drawMode != null) throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.ALREADY_ASSIGNED, this.drawMode, drawMode, getName()));
        this.drawMode = drawMode;
    }

		/**
	 * Returns draw mode of the conveyor network, the default draw mode if none was set.
	 *
	 * @return draw mode of the conveyor network.
	 */
	public ShapeDrawMode getDrawMode()
	{
	    // Reading the draw mode fixes the default. A later setDrawMode with another mode then
	    // throws.
	    if (drawMode==null) drawMode = MarkupShape.DEFAULT_DRAW_MODE;
		return drawMode;
	}

    public void setZ(double z)
    {
        // Elevation is fixed once initialized, because getBaseZ of every element reads it.
        ensureNotInitialized();
        this.z = z;
    }

    /**
     * Returns Z-coordinate (or elevation) of network.
     *
     * @return Z-coordinate of network
     */
    public double getZ()
    {
        return z;
    }

    @Override
    public Agent getSpace()
    {
        return (Agent)getOwner();
    }

	@MireMexInternalAPI
	@Override
	public Stream<? extends AbstractMarkup> elementsInternal()
	{
		// Stream order is nodes, paths, stations, spurs, then positions on conveyors.
		return UtilitiesCollection
			.streamOfElements(nodes(), paths(), stations, spurs, positionsOnConveyors);
	}

	/**
	 * Adds station to the network.
	 *
	 * @param markup conveyor station
	 */
	public void add(ConveyorStation<?> markup)
	{
		markup.setNetwork(this);
		stations.add(markup);
	}

	/**
	 * Adds markup elements to the network.
	 *
	 * @param markups conveyor markup elements
	 */
	public void addAll(ConveyorMarkupElement<?>... markups)
	{
		// ConveyorNode is tested first, so ConveyorCustomStation, which extends ConveyorNode, is
		// added as a node.
		for (ConveyorMarkupElement<?> m : markups)
		{
			if (m instanceof ConveyorNode)
			{
				add((ConveyorNode<?>) m);
			}
			else if (m instanceof ConveyorPath)
			{
				add((ConveyorPath<?>) m);
			}
			else if (m instanceof ConveyorStation)
			{
				add((ConveyorStation<?>) m);
			}
			else if (m instanceof ConveyorSpur)
			{
				add((ConveyorSpur<?>) m);
			}
			else if (m instanceof PositionOnConveyor)
			{
				add((PositionOnConveyor<?>) m);
			}
			else
			{
				// A null entry also ends up here, since instanceof is false for null.
				throw new IllegalArgumentException(
					"Unsupported conveyor network markup element type: " + ExceptionFactory.describe(m));
			}
		}
	}

	/**
	 * Adds position on conveyor to the network.
	 *
	 * @param markup position on conveyor
	 */
	public void add(PositionOnConveyor<?> markup)
	{
		// Positions on conveyors can only be added before initialization.
		ensureNotInitialized();

		markup.setNetwork(this);
		positionsOnConveyors.add(markup);
	}

	/**
	 * Adds spur to the network.
	 *
	 * @param markup conveyor spur
	 */
	public void add(ConveyorSpur<?> markup)
	{
		markup.setNetwork(this);
		spurs.add(markup);

		// register new network port
		registerPort(markup);
	}

	public List<ConveyorStation<?>> getStations()
	{
		return stations;
	}

	public List<ConveyorSpur<?>> getSpurs()
	{
		return spurs;
	}

	/** @deprecated Renamed to {@link #getSpurs()}. */
	@Deprecated
	public List<ConveyorSpur<?>> getSplitMerges()
	{
		return getSpurs();
	}

	public List<PositionOnConveyor<?>> getPositionsOnConveyors()
	{
		return positionsOnConveyors;
	}

	@Override
	public Class<? extends ExtAgentWithSpatialMetrics> getCompatibleAgentExtensionClass()
	{
		return ExtAgentContinuous.class;
	}

	@Override
	void registerElement(INetworkMarkupElement element, int ancestorNestingDepth)
	{
		if (element instanceof ConveyorMarkupElement)
		{
			ConveyorMarkupElement<?> m = (ConveyorMarkupElement<?>) element;

			// The owner is set before the network, which later rejects a second assignment.
			m.setOwner((Agent) owner);
			m.setNetwork(this);
		}
	}

	ConveyorPath<?> getNextPath(ConveyorNode<?> transitIn, ConveyorPath<?> pathOut)
	{
		throw new UnsupportedOperationException();
	}

	int getPathIndex(ConveyorPath<?> path)
	{
		return 0;
	}

	int getNodeIndex(ConveyorNode<?> p)
	{
		return 0;
	}

	void setNodeIndex(ConveyorNode<?> p, int index)
	{
	}

	double getTransferCost(ConveyorNode<?> node, ConveyorPath<?> path1, ConveyorPath<?> path2, Point eip, Point xip)
	{
		return 0; // indifferent
	}

	NodeCollection<ConveyorNode<?>> getNodeSuccessors(ConveyorNode<?> node)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	ShortestPathData<ConveyorNode<?>, ConveyorPath<?>> createData()
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public double getPlainDistance(Point p1, Point p2)
	{
		// Full 3D distance, unlike the planar transfer distance used by custom stations.
		return p1.distance(p2);
	}

	@Override
	protected double convertToUnits(double pixels, LengthUnits to)
	{
		// Conversions use the scale of the owning agent, so a space must be set.
		checkSpaceSet();
		return getSpace().getScale().toLengthUnits(pixels, to);
	}

	@Override
	protected double convertFromUnits(double length, LengthUnits from)
	{
		checkSpaceSet();
		return getSpace().getScale().toPixels(length, from);
	}

	@Override
	protected boolean isSupportedPort(Class type)
	{
		// Only these two port classes are accepted by this network.
		return type == ConveyorPortImpl.class || type == ConveyorSpur.class;
	}

	/**
	 * Creates a {@link ConveyorPortImpl} located at the given end of a conveyor path.
	 *
	 * @param agent     owner of the port
	 * @param path      conveyor path on which this port is located
	 * @param endType   what end of the path this port is located at (see {@link PathEndType})
	 * @return network port created
	 */
	@Deprecated
	public static NetworkPort createPort(final Agent agent, final ConveyorPath<?> path, final PathEndType endType)
	{
		// A null draw mode and displayed=true are passed for the port.
		return new ConveyorPortImpl(agent, /* drawMode */ null, true, new PathEnd<>(path, endType));
	}

	@Override
	@MireMexInternalAPI
	public BoundingRectangle getBoundingRectangle()
	{
		// Computed once from pathList, so paths added afterwards are not included. Null entries
		// are skipped.
		if (boundingRectangle == null)
		{
			boundingRectangle = new BoundingRectangle();

			pathList
				.stream()
				.filter(path -> path != null)
				.forEach(path -> {
					BoundingRectangle r = ((ConveyorPath<?>) path).getBoundingRectangle();
					boundingRectangle.add(r);
				});
		}

		return boundingRectangle;
	}

	double findInconsistentPair()
    {
        // Returns the level elevation, or 0 when no level is set.
        return level == null ? 0 : level.getZ();
    }

	@Override
	void setNodeIndex(INode node, int index)
	{
		// These adapters cast to conveyor types, so other node or path types cause
		// ClassCastException.
		setNodeIndex(((ConveyorNode<?>) node), index);
	}

	@Override
	NodeCollection getNodeData(INode node)
	{
		return getNodeSuccessors((ConveyorNode<?>) node);
	}

	@Override
	double computeTransferDistance(INode node, IPath path1, IPath path2, Point eip, Point xip)
	{
		return getTransferCost(((ConveyorNode<?>) node), ((ConveyorPath<?>) path1), ((ConveyorPath<?>) path2), eip, xip);
	}

	@Override
	IPath findNextPath(INode node, IPath path)
	{
		return getNextPath(((ConveyorNode<?>) node), ((ConveyorPath<?>) path));
	}

	@Override
	int indexOfNode(INode node)
	{
		return getNodeIndex(((ConveyorNode<?>) node));
	}

	@Override
	int indexOfPath(IPath path)
	{
		return getPathIndex(((ConveyorPath<?>) path));
	}
}
