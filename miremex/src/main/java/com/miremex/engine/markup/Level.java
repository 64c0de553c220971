/*
 * Holds everything drawn on one floor of a space at a fixed height: markups such as gates, walls,
 * nodes and networks, plus plain shapes, and answers typed queries over them. Elements are added
 * through add or addAll before initialization. initialize then checks that no two density maps
 * share a type, and checkOwner reorders the animation elements, initializes each markup and
 * freezes the markup list. After that, getters filter the markup list by class. Obstacles are
 * built once on first request from the markups, the escalator groups whose upper level is this
 * one, and the elevators of attached shafts. Pedestrians come from a single data source that can
 * be set only once.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.ExtAgentContinuous;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.UtilitiesCollection;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.presentation.SVGElement;
import com.miremex.engine.presentation.ShapeAgentPopulationGroup;
import com.miremex.engine.presentation.ShapeDrawMode;
import com.miremex.engine.presentation.ShapeEmbeddedObjectPresentation;
import com.miremex.engine.presentation.ShapeGISMap;
import com.miremex.engine.presentation.ShapeGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class Level extends AbstractDrawableMarkupAggregator
{
    /**
     * Default SVID
     */
    private static final long serialVersionUID = -746680166798004116L;

    /**
     * Holds all "markups"
     */
    List<LevelMarkup> markups = new ArrayList();
    
    /**
     * Holds all elements (either markups or shapes)
     */
    final List<AggregatableAnimationElement> elements = new ArrayList();
    
    /**
     * Holds obstacles created by this level
     */
    List<Obstacle> obstacles = null;
    
    /**
     * Pedestrians source
     */
    private LevelDataSource dataSource;
    
    /**
     * The coordinate of this level on z-axis (in level unites).
     */
    private final double levelZ;
    
    /**
     * Escalator groups touching this level; only those whose upper level is this one contribute
     * obstacles.
     */
    private List<EscalatorGroup> escalatorGroups = new ArrayList();    
    /**
     * Elevators of shafts attached through addElevatorShaft, each turned into obstacles.
     */
    private List<Elevator<?>> elevators = new ArrayList();
    
    public Level(final Agent owner, final String label, final ShapeDrawMode zz, final double z)
    {
        super(owner, label, zz);
        this.levelZ = z;
    }

    public Level(final Agent m0, final String label, final ShapeDrawMode zz, final double z, final boolean enabled, final boolean visible)
    {
        this(m0, label, zz, z);
        this.enabled = enabled;
        this.visible = visible;
    }

    public Level(
            final Agent m0, 
            final String label, 
            final ShapeDrawMode zz, 
            final double z, 
            final boolean enabled, 
            final boolean visible, 
            final LevelMarkup... markups
    )
    {
        this(m0, label, zz, z);
        this.enabled = enabled;
        this.visible = visible;
        // Markups must be added before initialize, because add rejects additions once initialized.
        addAll(markups);
        initialize();
    }
    
    
    public void initialize()
    {
        initializeInternal();
        
        // Each density map type may appear at most once; the second map of a type reports
        // DUPLICATE_DENSITY_MAP_TYPE. For example, two PEDESTRIAN maps: the first records the
        // type, and the second finds it in the list and reports the error.
        LinkedList<DensityMapType> types = new LinkedList<>();
        markups.stream()
        .filter(markup -> markup instanceof DensityMap)
        .map(markup -> (DensityMap)markup)
        .forEach(map -> {
            if (types.contains(map.getType())) {
                formatError(ErrorMessages.DUPLICATE_DENSITY_MAP_TYPE, super.getName(), map.getType());
            }
            else {
                types.add(map.getType());
            }
        });        
    }
    
    
    
    
    public void addAll(LevelElement... elements)
    {
        for (LevelElement element : elements)
            add(element);
    }

    public void add(final LevelMarkup markup)
    {
        // Adding after initialization is rejected, since the markup list is frozen and the markups
        // have already been initialized.
        ensureNotInitialized();
        markup.setLevel(this);
        markups.add(markup);
        elements.add(markup);
    }
    
    /**
     * Dispatches markups to the markup overload so that they land in both lists. Other elements go
     * only to elements and later show up in getShapes.
     */
    public void add(final LevelElement markup)
    {
        if (markup instanceof LevelMarkup) {
            add((LevelMarkup) markup);
        }
        else {
            ensureNotInitialized();
            markup.setLevel(this);
            elements.add(markup);
        }
    }
    
    /**
     * @deprecated use {@link #add(LevelMarkup)} instead
     */
    @Deprecated
    public void setDensityMap(DensityMap densityMap)
    {
        add(densityMap);
    }
    
    /**
     * Returns the coordinate of this level on z axis, in MireMex length unites
     */
    public double getZ()
    {
        return levelZ;
    }

    /**
     * The level is flat, so the height does not depend on the position.
     */
    public double getZ(final double x, final double y)
    {
        return getZ();
    }
    
    /**
     * Returns list of entrances
     */
    public List<LevelGate> getGates()
    {
        return findMarkups(LevelGate.class);
    }

    public List<Node> getNodes()
    {
        return findMarkups(Node.class);
    }

    /**
     * @deprecated Please use {@link #getNodes} instead
     */
    @Deprecated
    public List<AreaNode> getAreas()
    {
        return findMarkups(AreaNode.class);
    }

    public List<AbstractWall> getWalls()
    {
        return findMarkups(AbstractWall.class);
    }

    public List<TargetLine> getTargetLines()
    {
        return findMarkups(TargetLine.class);
    }

    public List<PedFlowStatistics> getPedFlowStatistics()
    {
        return findMarkups(PedFlowStatistics.class);
    }
    
    /**
     * @deprecated 
     */
    @Deprecated
    public DensityMap getDensityMap()
    {
        return getDensityMap(DensityMapType.PEDESTRIAN);
    }
    
    public List<DensityMap> getDensityMaps()
    {
        return findMarkups(DensityMap.class);
    }
    
    public DensityMap getDensityMap(final DensityMapType type)
    {
        ensureInitialized();
        // Returns the first map of the given type, or null when none matches; initialize
        // guarantees there is at most one per type.
        return markups.stream()
                .filter(markup -> markup instanceof DensityMap)
                .map(markup -> (DensityMap) markup)
                .filter(map -> map.getType() == type)
                .findFirst()
                .orElse(null);
    }

    public List<Pathway> getPathways()
    {
        return findMarkups(Pathway.class);
    }

    public List<ServiceBase<?,?>> getServices()
    {
        // The raw cast adapts the list to the wildcard generic type; the elements are still
        // filtered by ServiceBase.
        return (List) findMarkups(ServiceBase.class);
    }

    public List<EscalatorGroup> getEscalators()
    {
        return findMarkups(EscalatorGroup.class);
    }

    public List<Lift<?>> getLifts()
    {
        return (List) findMarkups(Lift.class);
    }

    public List<Crane<?>> getCranes()
    {
        return (List) findMarkups(Crane.class);
    }

    public List<Storage> getStorages()
    {
        return findMarkups(Storage.class);
    }

    public List<BulkConveyorBelt> getBulkConveyorBelts()
    {
        return findMarkups(BulkConveyorBelt.class);
    }

    public List<Pipe> getPipes()
    {
        return findMarkups(Pipe.class);
    }

    public List<StorageTank> getStorageTanks()
    {
        return findMarkups(StorageTank.class);
    }

    public List<Network> getNetworks()
    {
        return findMarkups(Network.class);
    }

    public List<ConveyorNetwork> getConveyorNetworks()
    {
        return findMarkups(ConveyorNetwork.class);
    }

    public List<RailwayNetwork> getRailwayNetworks()
    {
        return findMarkups(RailwayNetwork.class);
    }

    public List<RoadNetwork> getRoadNetworks()
    {
        return findMarkups(RoadNetwork.class);
    }

    /**
     * Collects markups for getGates(), getWalls() and other list-getters for markup categories.
     */
    private <T extends LevelMarkup> List<T> findMarkups(final Class<T> class1)
    {
        ensureInitialized();
        // Requires initialization. Returns a new list on each call holding the markups of the
        // given class in insertion order, and an empty list when none match.
        return markups.stream()
                      .filter(class1::isInstance)
                      .map(class1::cast)
                      .collect(Collectors.toList());
    }
    
    public List<Object> getShapes()
    {
        ensureInitialized();
        // Returns the non-markup elements, such as plain shapes and elevator shafts added through
        // addElevatorShaft.
        return elements.stream().filter(element -> !(element instanceof LevelMarkup)).collect(Collectors.toList());
    }


    /**
     * Returns the obstacles built from the markups, escalators and elevators of this level.
     */
    @MireMexInternalAPI
    public List<Obstacle> getObstacles()
    {
        ensureInitialized();
        // Built only on the first call. Escalator groups or elevator shafts attached later do not
        // change the cached list.
        if (obstacles == null) {
            obstacles = new ArrayList<>();
            buildObstacles();            
            obstacles = Collections.unmodifiableList(obstacles);
        }
        return obstacles;
    }

    @Override
    void checkOwner()
    {
        // The reordering and the markup initialization must run before the markup list is wrapped,
        // because the wrapped list can no longer change.
        super.checkOwner();
        orderAnimationElements();
        
        markups.forEach(markup -> markup.initializeInternal());
        markups = Collections.unmodifiableList(markups);
    }

    /**
     * Moves the GIS map element before the first embedded object or agent population presentation.
     */
    private void orderAnimationElements()
    {
        // A GIS map may sit inside a shape group, so the search uses anyShapeMatches. For example,
        // elements [population, shape, GIS]: indexGIS is 2 and indexNonGIS is 0, so the GIS map is
        // moved to 0, giving [GIS, population, shape].
        int indexGIS = UtilitiesCollection.indexOfFirst(elements, markup -> anyShapeMatches(markup, ShapeGISMap.class::isInstance));
        if (indexGIS < 0)
            return;

        int indexNonGIS = UtilitiesCollection.indexOfFirst(elements, 
                markup -> anyShapeMatches(markup, obj -> obj instanceof ShapeEmbeddedObjectPresentation || obj instanceof ShapeAgentPopulationGroup));
        if (indexNonGIS < 0)
            return;
        
        // When the GIS map already comes first, the order is left unchanged.
        if (indexGIS > indexNonGIS) {
            AggregatableAnimationElement markup = elements.remove(indexGIS);
            elements.add(indexNonGIS, markup);
        }
    }
    
    /**
     * Tests the shape itself and then recurses depth-first into nested ShapeGroup members.
     */
    private boolean anyShapeMatches(Object shape, Predicate<Object> predicate) 
    {
        if (predicate.test(shape))
            return true;
        
        if (shape instanceof ShapeGroup)
            return ((ShapeGroup) shape).getShapes().stream().anyMatch(o -> anyShapeMatches(o, predicate));
        
        return false;
    }

    @Override
    @MireMexInternalAPI
    public Stream<? extends AggregatableAnimationElement> elementsInternal()
    {
        return elements.stream();
    }

    /** Builds obstacles by current list of markups, escalators and elevators */
    private void buildObstacles()
    {
        // Clears the list so that a rebuild starts empty; getObstacles has just created it.
        obstacles.clear();
        
        // Use ObstacleBuilder to convert markups to obstacles
        ObstacleBuilder builder = new ObstacleBuilder()
            .addMarkups(markups);

        // Only the upper level of an escalator group receives its obstacles, so a group linking
        // two levels is counted once.
        escalatorGroups.stream()
        .filter(escalatorGroup -> escalatorGroup.getUpperLevel() == this)
        .forEach(escalator -> builder.addEscalatorGroup(escalator));
        
        elevators.stream()
        .forEach(elevator -> builder.addElevator(elevator));
        
        obstacles.addAll(builder.toObstacles());
    }

    
    /**
     * Returns the space to which this layer belongs to
     */
    public Agent getSpace()
    {
        return owner;
    }

    /**
     * Sets the data source of pedestrians
     */
    @MireMexInternalAPI
    public void setDataSource(
            final LevelDataSource dataSource
    )
    {
        // A null source is rejected. Passing the already-set source is a no-op, and passing a
        // different one once a source is set reports DATA_SOURCE_ALREADY_SET.
        if (dataSource == null)
            ExceptionFactory.error(ErrorMessages.ARGUMENT_IS_NULL, new Object[]{"dataSource"});
        if (dataSource == this.dataSource)
            return;
        if (this.dataSource != null)
            ExceptionFactory.error(ErrorMessages.DATA_SOURCE_ALREADY_SET, new Object[]{dataSource});
        this.dataSource = dataSource;
    }

    /**
     * Returns the collection of pedestrian agents. If the data source is not set, returns an empty collection.
     */
    public Collection<Agent> getPeds()
    {
        // Returns an empty set rather than null before a data source is set.
        if (dataSource == null)
            return Collections.emptySet();
        return dataSource.getPeds();
    }

    /**
     * Returns the number of pedestrian agents on this level.
     * 
     * @deprecated please use {@link #pedestriansCount()} instead
     */
    @Deprecated
    public int size()
    {
        if (dataSource == null) {
            return 0;
        }
        return dataSource.size();
    }
    
    /**
     * Returns the number of pedestrian agents on this level.
     */
    public int pedestriansCount()
    {
        return dataSource == null ? 0 : dataSource.size();
    }
    
    void addEscalatorGroup(EscalatorGroup group)
    {
        this.escalatorGroups.add(group);
    }
    
    void removeEscalatorGroup(EscalatorGroup group)
    {
        this.escalatorGroups.remove(group);
    }

    @MireMexInternalAPI
    public final Class<? extends ExtAgentWithSpatialMetrics> getCompatibleAgentExtensionClass() {
        return ExtAgentContinuous.class;
    }

    
    @MireMexInternalAPI
    public BoundingRectangle getBoundingRectangle() {
        BoundingRectangle rect = new BoundingRectangle();        
        // Combines the rectangles of the markups that provide one. Markups without a bounding
        // rectangle are ignored.
        for (LevelMarkup markup : markups) {
            if (markup instanceof HasBoundingRectangle) {
                rect.add(((HasBoundingRectangle)markup).getBoundingRectangle());
            }
        }
        
        // Obstacles are added only once initialized, because getObstacles requires initialization;
        // both end points of each obstacle widen the rectangle.
        if (initialized) {
            getObstacles().forEach(obs -> {
                rect.add(obs.getP1().x, obs.getP1().y);
                rect.add(obs.getP2().x, obs.getP2().y);
            });
        }
        return rect;
    }

    @MireMexInternalAPI
    public List<LevelMarkup> getMarkups() {
        return Collections.unmodifiableList(markups);
    }
    
    /**
     * The shaft becomes an animation element but not a markup, and its elevator feeds
     * buildObstacles.
     */
    void addElevatorShaft(ElevatorShaft shaft)
    {
        elements.add(shaft);
        elevators.add(shaft.getElevator());
    }
    
    /**
     * Removes the given element from level (and from the markups list if needed)
     */
    public void remove(SVGElement element)
    {
        // Removes from elements in every case, and from markups only for AbstractMarkup instances.
        elements.remove(element);
        if (element instanceof AbstractMarkup) {
            markups.remove(element);
        }        
    }

    @Override
    public String toString()
    {
        return "Level{" +
                "name=" + getName() +
                '}';
    }
}
