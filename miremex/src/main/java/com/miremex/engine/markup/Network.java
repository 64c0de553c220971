/*
 * Network markup in continuous space that holds nodes, paths and pallet racks, optionally placed
 * on a Level and raised by its own Z. Added elements are registered with this network's owner and
 * an index before being stored, which links each element's network, draw mode and Z offset back to
 * this object. A level, when present, overrides the network's draw mode. Lengths convert through
 * the owning agent's scale. The base class's shortest-path callbacks on interface types are
 * answered by casting to Node and Path and delegating to their package-level members.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.ExtAgentContinuous;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Point;
import com.miremex.engine.UtilitiesCollection;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.presentation.ShapeDrawMode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

public class Network extends AbstractNetwork implements AggregatableAnimationElement, HasBoundingRectangle, LevelMarkup {
	private static final long serialVersionUID = -6308646393905078831L;
	/**
	 * Each rack's registration index is the list size at the moment it is added, so the index
	 * matches its position.
	 */
	private List<PalletRack> racks = new ArrayList<PalletRack>();
	private transient Level level;
	/**
	 * Built on the first getBoundingRectangle call and not recomputed afterwards in this class.
	 */
	private BoundingRectangle boundingRect;
	private ShapeDrawMode drawMode;
	private double z;

	public Network(Agent owner, String name) {
		super(owner, name);
	}

	@Override
	public List<Node> nodes() {
		return super.nodes();
	}

	@Deprecated
	public Network(Agent owner, String name, ShapeDrawMode drawMode, double z) {
		// Delegates with a null level, so the draw mode and Z given here are the ones used.
		this(owner, name, drawMode, (Level) null, z);
	}

	Network(Level level) {
		// Network created for a level: it takes the level's owner and draw mode, is named after
		// the level with a ".network" suffix, and has Z 0, so only the level's Z raises it.
		this(level.getOwner(), level.getName() + ".network", level.getDrawMode(), level, 0);
	}
	@Deprecated
	private Network(Agent owner, String name, ShapeDrawMode drawMode, Level level, double z) {
		super(owner, name);
		this.drawMode = drawMode;
		this.level = level;
		this.z = z;
		nodeList = new ArrayList<Node>();
		pathList = new ArrayList<Path>();
	}

	@Deprecated
	public Network(Agent owner, String name, ShapeDrawMode drawMode, double z, boolean queuesEnabled, boolean drawQueues) {
		super(owner, name, queuesEnabled, drawQueues);
		this.drawMode = drawMode;
		this.z = z;
		nodeList = new ArrayList<Node>();
		pathList = new ArrayList<Path>();
	}
	@Deprecated
	public Network(Agent owner, String name, ShapeDrawMode drawMode, double z,
				   boolean queuesEnabled, boolean drawQueues, NetworkMarkupElement... elements) {
		super(owner, name, queuesEnabled, drawQueues);
		this.drawMode = drawMode;
		this.z = z;
		// Capacity hints assume about half the elements are nodes and allow for all of them being
		// paths.
		nodeList = new ArrayList<Node>(elements.length / 2);
		pathList = new ArrayList<Path>(elements.length);
		// Runs last, after the draw mode, Z and both lists are set.
		addAll(elements);
	}

	@Override
	void checkOwner() {
		super.checkOwner();
		// Each rack's initializeInternal runs after the base owner check.
		racks.forEach(r -> r.initializeInternal());
	}

	@Override @MireMexInternalAPI
	public Stream<? extends AbstractMarkup> elementsInternal() {
		// Streams nodes, then paths, then racks.
		return UtilitiesCollection.streamOfElements(new Collection[]{nodes(), paths(), racks});
	}

	/**
	 * Adds all passed elements to this network.
	 * @param elements paths, nodes or pallet racks to add.
	 */
	public void addAll(NetworkMarkupElement... elements) {
		// Keeps the argument order; elements that are not a Node, Path or PalletRack are skipped
		// without error.
		for (NetworkMarkupElement el : elements) {
			if (el instanceof Node) {
				add((Node) el);
			} else if (el instanceof Path) {
				add((Path) el);
			} else if (el instanceof PalletRack) {
				add((PalletRack)el);
			}
		}
	}

	/**
	 * The draw mode can be set only once: null throws, the same value again does nothing, and a
	 * different value after one is set throws.
	 */
	public void setDrawMode(ShapeDrawMode drawMode) {
		if (drawMode == null) {
			throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.NULL_ARGUMENT, "drawMode"));
		} else if (drawMode == this.drawMode) {
			return; // optimization
		} else if (this.drawMode != null) {
			throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.DRAW_MODE_ALREADY_SET, this.drawMode, drawMode, this.getName()));
		}
		this.drawMode = drawMode;
	}

	public ShapeDrawMode getDrawMode() {
		// A level's draw mode wins over one set on the network itself.
		if(level != null)
			return level.getDrawMode();

		// The default is stored into the field, so a later setDrawMode with a different mode
		// throws.
		if (this.drawMode == null) {
			this.drawMode = MarkupShape.DEFAULT_DRAW_MODE;
		}
		return this.drawMode;
	}

	public void setZ(double z) {
		// Z is frozen after initialization because elements add it into their Z offset.
		ensureNotInitialized();
		this.z = z;
	}
	public double getZ() {
		return this.z;
	}

	/**
	 * Add the rack to the network
	 * @param rack the 3D model of the rack
	 * @see PalletRack
	 */
	public void add(PalletRack rack){
		ensureNotInitialized();
		registerElement(rack, racks.size());
		racks.add(rack);
	}

	Path getOtherConnection(Node node, Path path) {
		return node.getOtherConnection(path);
	}

	int getPathIndex(Path path) {
		return path.networkIndex;
	}

	int getNodeIndex(Node node) {
		return node.networkIndex;
	}

	void setNodeIndex(Node node, int networkIndex) {
		node.networkIndex = networkIndex;
	}

	double distanceBetween(Node node, Path path, Path path2, Point p1, Point p2) {
		return node.distanceBetween(path, path2, p1, p2);
	}

	@Override
	void registerElement(INetworkMarkupElement e, int idx) {
		// Only NetworkMarkupElement instances receive the owner and network; setNetwork throws if
		// the element already belongs to a network.
		if (e instanceof NetworkMarkupElement) {
			NetworkMarkupElement e2 = (NetworkMarkupElement) e;
			e2.setOwner((Agent)owner);
			e2.setNetwork(this, idx);
		}
	}

	NodeCollection<Node> getNodeSet(Node node) {
		return node.getNodeSet();
	}

	/**
	 * Returns unmodifiable collection of 3D models from this network
	 * @return collection of pallet racks
	 * @see PalletRack
	 */
	public List<PalletRack> getPalletRacks(){
		return Collections.unmodifiableList(racks);
	}

	@Override
	public Agent getSpace() {
		return (Agent)getOwner();
	}

	@Override public Level getLevel() {
		return level;
	}

	@Override public void setLevel(Level level) {
		ensureNotInitialized();
		if (level == null) { formatError(ErrorMessages.NULL_ARGUMENT, "level"); }
		if (this.level != null) {
			formatError("This space markup element is already contained in some level: %s", this.level.getName());
		}
		this.level = level;
	}

	@Override boolean isDisplayed() {
		// The network is displayed only when the base check passes and, if it has a level, that
		// level is displayed too.
		if (super.isDisplayed() &&
				(level == null || level.isDisplayed())) {
			return true;
		}
		return false;
	}

	@Override
	ShortestPathData<Node, Path> createData() {
		return new ContinuousShortestPathData();
	}

	@Override
	public double getPlainDistance(Point start, Point end) {
		return start.distance(end);
	}

	@Override
	protected double convertToUnits(double v, LengthUnits units) {
		checkSpaceSet();
		// Converts with the owning agent's scale after checking that the space is set.
		return getSpace().getScale().toLengthUnits(v, units);
	}

	@Override
	protected double convertFromUnits(double length, LengthUnits units) {
		checkSpaceSet();
		return getSpace().getScale().toPixels(length, units);
	}

	@MireMexInternalAPI
	@Override public final Class<? extends ExtAgentWithSpatialMetrics> getCompatibleAgentExtensionClass() {
		return ExtAgentContinuous.class;
	}
	@Override
	protected boolean isSupportedPort(Class clazz) {
		// Accepts NetworkPortImpl exactly; subclasses are not matched.
		if (clazz == NetworkPortImpl.class) {
			return true;
		} else {
			return false;
		}
	}

	@Deprecated
	public static NetworkPort createPort(Agent owner, Path path, PathEndType end) {
		return new NetworkPortImpl(owner, null, true, new PathEnd<>(path, end));
	}

	@MireMexInternalAPI
	@Override public BoundingRectangle getBoundingRectangle() {
		if (boundingRect == null) {
			boundingRect = new BoundingRectangle();
			// Null slots are skipped, and nodes contribute only if they implement
			// HasBoundingRectangle; an empty network yields a rectangle with nothing added.
			pathList.stream().filter(p->p!=null).forEach((p) -> {
				boundingRect.add(((Path) p).getBoundingRectangle());
			});
			nodeList.stream().filter((n) -> {
				return n != null && n instanceof HasBoundingRectangle;
			}).forEach((n) -> {
				boundingRect.add(((HasBoundingRectangle) n).getBoundingRectangle());
			});
		}
		return boundingRect;
	}
	/** Z-coordinate of the level is used to move network composition up. */
	double getLevelZ() {
		return level == null ? 0 : level.getZ();
	}

	@Override
	void setNodeIndex(INode node, int i) {
		// The interface-typed callbacks cast to Node or Path, so other implementations fail with
		// ClassCastException.
		setNodeIndex((Node) node, i);
	}

	@Override
	NodeCollection getNodeData(INode node) {
		return getNodeSet((Node) node);
	}

	@Override
	double computeTransferDistance(INode node, IPath inPath, IPath outPath, Point startPt, Point finishPt) {
		return distanceBetween((Node) node, (Path) inPath, (Path) outPath, startPt, finishPt);
	}

	@Override
	IPath findNextPath(INode node, IPath path) {
		return getOtherConnection((Node) node, (Path) path);
	}

	@Override
	int indexOfNode(INode node) {
		return getNodeIndex((Node) node);
	}

	@Override
	int indexOfPath(IPath path) {
		return getPathIndex((Path) path);
	}
}
