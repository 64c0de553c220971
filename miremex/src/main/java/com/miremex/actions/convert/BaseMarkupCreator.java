/*
 * Builds markup elements from a list of source shapes and bundles their creation into one
 * CompoundCommand. The setters must supply the container, the shapes and the source element before
 * createCommandFor runs, because every creation step reads those fields. When the source element
 * is a GISMap, positions are passed through its map projection and offset by the map's position.
 * Point nodes are made first, then polygons, then lines attached to nodes at their ends, and
 * finally markups that share an endpoint are linked. Subclasses provide make().
 */
package com.miremex.actions.convert;

import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.geometry.GPoint;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.graphical.IMovable;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.AbstractLevelElement;
import com.miremex.objectmodel.elements.graphical.markup.IFakeableNode;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractLevelElement;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkupAggregator;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;
import com.miremex.objectmodel.elements.graphical.markup.PolygonNode;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISRoute;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.graphical.shapes.OMCADLayer;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Polyline;
import com.miremex.objectmodel.elements.util.GISUtils;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.DefaultNames;
import com.miremex.ui.MathUtils;
import com.miremex.ui.ElementCreator;
import com.miremex.ui.ModelElementFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

abstract class BaseMarkupCreator implements IMarkupCreator {
	@Override
	public void setContainer(IContainer container) {
		this.container = container;
	}
	public IContainer getContainer() {
		return container;
	}
	@Override
	public void setShapes(List<AbstractLevelElement> shapes) {
		this.shapes = shapes;
	}
	@Override
	public void setSourceElement(OMAbstractLevelElement element) {
		this.sourceElement = element;
	}
	/**
	 * Only layers that report themselves visible pass, through the default layerFilter predicate.
	 */
	@Override
	public boolean filter(OMCADLayer layer) {
		return layerFilter.test(layer);
	}
	@Override
	public List<OMCADLayer> layers() {
		return Collections.emptyList();
	}
	@Override
	public abstract CompoundCommand make();

	<T extends OMAbstractMarkup> T createPolylineMarkup(Class<T> markupClass, AbstractLevelElement element) {
		// Builds a markup whose point list is the element's simplified points, stored relative to
		// the markup's own position.
		if (!(element instanceof IPolylineModel)) {
			throw new RuntimeException();
		}
		GPointList pointList = simplifyPoints((GPointList)((IPolylineModel)element).getPointList());

		int x = 0;
		int y = 0;
		// On a GIS map the anchor is the first projected point, since the element's own X/Y are in
		// map coordinates; otherwise the element's position is used.
		if (sourceElement instanceof GISMap) {
			x = pointList.getFirstPoint().getXInt();
			y = pointList.getFirstPoint().getYInt();
		} else if (element instanceof IMovable) {
			x = (int)((IMovable)element).getX();
			y = (int)((IMovable)element).getY();
		} else {
			throw new RuntimeException();
		}
		var that = createMarkupAt(markupClass, x, y);
		if (that instanceof IPolylineModel) {
			// Shifts the list so its first point is (0,0), making it relative to the anchor just
			// given to the markup.
			translateToOrigin(pointList);
			((IPolylineModel)that).setPointList(pointList);
		}
		return that;
	}

	<T extends OMAbstractMarkup> T createNodeMarkup(Class<T> markupClass, IContainer container, AbstractLevelElement element) {
		if (!(element instanceof IMovable)) {
			throw new RuntimeException();
		}
		// The node sits at the element's position, projected when the source is a GIS map.
		var at = projectPoint(new GPoint(element.getX(), element.getY()));
		var that = createMarkupAt(markupClass, at.x(), at.y());
		if (that instanceof IFakeableNode)
			((IFakeableNode)that).setFakeNode(true);
		return that;
	}

	// Attaches the created line to the nodes lying at its first or last point
	<T extends OMAbstractMarkup> T createConnectedMarkup(Class<T> markupClass, IContainer container, AbstractLevelElement element, Map<IMovable, IConnectable> nodes) {
		if (element instanceof IPolylineModel) {
			var that = createPolylineMarkup(markupClass, element);

			var firstPoint = ((IPolylineModel) element).getPointList().getFirstPoint();
			var lastPoint = ((GPointList) ((IPolylineModel) element).getPointList()).getLastPoint();
			// Both flags start at 1 meaning "still unset"; the first node near either end becomes
			// the source, the next one the target. A node near both ends of a closed line fills
			// both in one pass.
			var round = 1;
			var go = 1;
			if (that instanceof IConnection) {
				for (var e : nodes.entrySet()) {
					var point = new GPoint(e.getKey().getX(), e.getKey().getY());
					// Node positions and end points both come from the unprojected source shapes,
					// so the 0.1 tolerance compares them in the same coordinates.
					if (MathUtils.isNear(point, firstPoint, 0.1)) {
						if (round != 0) {
							var node = e.getValue();
							((IConnection) that).setSource(node);
							round = 0;
						} else if (go != 0) {
							var node = e.getValue();
							((IConnection) that).setTarget(node);
							go = 0;
						}
					}
					if (MathUtils.isNear(point, lastPoint, 0.1)) {
						if (round != 0) {
							var node = e.getValue();
							((IConnection) that).setSource(node);
							round = 0;
						} else if (go != 0) {
							var node = e.getValue();
							((IConnection) that).setTarget(node);
							go = 0;
						}
					}
					if (round == 0 && go == 0) {
						break;
					}
				}
			}
			return that;
		} else {
			throw new RuntimeException();
		}
	}
	/**
	 * Groups markups by endpoint and, where two or more meet at one point, fills the empty source
	 * or target ends of connections with another markup from that point.
	 */
	private void connectEndpoints(List<OMAbstractMarkup> connections) {
		var reference = new HashMap<GPoint, Set<OMAbstractMarkup>>();
		for (var connection: connections) {
			if (connection instanceof IPolylineModel) {
				var pointList = (GPointList)((IPolylineModel)connection).getPointList();
				var source = new GPoint((int)connection.getX(), (int)connection.getY());
				var endpoints = reference.getOrDefault(source, new HashSet<OMAbstractMarkup>());
				endpoints.add(connection);
				reference.put(source, endpoints);

				// The point list is relative to the markup, so the far end is its position plus
				// the last point: at (100,50) with last point (30,-10) the target is (130,40).
				var target = source.getCopy().translate(pointList.getLastPoint());
				endpoints = reference.getOrDefault(target, new HashSet<OMAbstractMarkup>());
				endpoints.add(connection);
				reference.put(target, endpoints);
			} else {
				var source = new GPoint((int)connection.getX(), (int)connection.getY());
				var endpoints = reference.getOrDefault(source,new HashSet<OMAbstractMarkup>());
				endpoints.add(connection);
				reference.put(source, endpoints);
			}
		}
		for (var endpoint: reference.entrySet()) {
			var endpoints = endpoint.getValue();
			// A point touched by one markup has nothing to link to.
			if (endpoints.size() < 2)
				continue;

			for (var connection: endpoints) {
				// Only markups that are both connection and connectable get ends assigned; the
				// break gives each at most one new end per shared point, source before target.
				if (connection instanceof IConnectable && connection instanceof IConnection) {
					var connectable = (IConnection)connection;
					for (var other: endpoints) {
						if (other == connection || !(other instanceof IConnectable))
							continue;
						if (connectable.getSource() == null) {
							connectable.setSource((IConnectable)other);
							break;
						}
						if (connectable.getTarget() == null) {
							connectable.setTarget((IConnectable)other);
							break;
						}
					}
				}
			}
		}
	}

	CompoundCommand createElementsCommand(NewElement result) {
		// The four markup classes are read from the result; the network class is passed along.
		return createCommandFor(result.getPointClass(), result.getLineClass(), result.getPolygonClass(), result.getNetworkClass());
	}

	<T1 extends OMAbstractMarkup, T2 extends OMAbstractMarkup, T3 extends OMAbstractMarkup, T4 extends OMAbstractMarkupAggregator<?>>
	CompoundCommand createCommandFor(Class<T1> pointClass, Class<T2> lineClass, Class<T3> polygonClass, Class<T4> networkClass) {
		CompoundCommand result = new CompoundCommand();

		List<OMAbstractMarkup> addList = new ArrayList<>();

		Map<OMAbstractMarkup, Integer> counter = new HashMap<>();

		var polylines = new ArrayList<AbstractLevelElement>();
		var polygonNodes = new ArrayList<AbstractLevelElement>();
		var pointNodes = new ArrayList<AbstractLevelElement>();

		// Shapes of other kinds are ignored.
		for (var element : shapes) {
			if (element instanceof Polyline || element instanceof GISRoute) {
				polylines.add(element);
			} else if (element instanceof PolygonNode) {
				polygonNodes.add(element);
			} else if (element instanceof PointNode) {
				pointNodes.add(element);
			}
		}
		Map<IMovable, IConnectable> reference = new HashMap<>();

		// Point nodes are created first so the reference map is complete before any line looks for
		// nodes at its ends.
		for (var element : pointNodes) {
			var node = this.<T1>createNodeMarkup(pointClass, container, element);
			if (node instanceof IConnectable)
				reference.put((IMovable)element, (IConnectable)node);

			int n = counter.getOrDefault(node, 0);
			counter.put(node, n + 1);

			addList.add(node);
		}

		for (var element : polygonNodes) {
			// Kinds with no polygon markup (road, rail, conveyor) make their line markup of it.
			Class<? extends OMAbstractMarkup> markupClass = polygonClass != null ? polygonClass : lineClass;
			var polygon = createPolylineMarkup(markupClass, element);
			addList.add(polygon);
		}

		for (var element : polylines) {
			var connection = this.<T2>createConnectedMarkup(lineClass, container, element, reference);
			addList.add(connection);
		}
		// Runs after all markups exist so lines can also link to polygons and to each other.
		connectEndpoints(addList);

		// Every markup becomes its own create command at the source element's level, in creation
		// order.
		result.addCommands(addList.stream().map(element -> PropertyChangeCommandFactory.createCreateCommand(sourceElement.getLevel(), element)).collect(Collectors.toList()));

		return result;
	}
	private <T extends OMAbstractMarkup> T createMarkupAt(Class<T> markupClass, int x, int y) {
		OMAbstractMarkup element = (OMAbstractMarkup) ElementCreator.create(markupClass, container);
		// The new element's default name minus trailing digits becomes the base name.
		String name = stripNumberSuffix(element.getName());
		if (name == null)
			name = markupClass.getSimpleName().toLowerCase();
		name = uniqueName(name);

		element.setName(name);

		element.setX(x);
		element.setY(y);

		return (T) element;
	}

	private String uniqueName(String name) {
		// Names issued earlier for the same base are kept in the cache instead of being looked up
		// among the container's children.
		String inject = nameCache.get(name);
		if (inject == null) {
			// The first name for a base is made unique against the container's existing children.
			inject = ModelUtilities.makeUniqueName(name, container.getChildren());
		} else {
			// Later names are derived from the last name issued for that base.
			inject = ModelElementFactory.createUniqueName(inject);
		}
		nameCache.put(name, inject);
		return inject;
	}

	private void translateToOrigin(GPointList points) {
		// Subtracts the first point from every point: first (10,20) and (15,25) become (0,0) and
		// (5,5).
		int size = points.size();
		int initialX = points.getFirstPoint().getXInt();
		int initialY = points.getFirstPoint().getYInt();
		GPoint tmpPoint;
		for(int i = 0; i < size; ++i) {
			tmpPoint = points.getPoint(i);
			tmpPoint.x -= initialX;
			tmpPoint.y -= initialY;
			points.setPoint(tmpPoint, i);
		}
	}

	// Projects the points and adds each one three times, skipping repeated points after the first two
	GPointList simplifyPoints(GPointList points) {
		int size = points.size();
		GPointList newPoints = points.getCopy();
		//set its size to zero
		newPoints.setSize(0);

		GPoint prev = null;
		for(int i = 0; i < size; ++i) {
			GPoint p = projectPoint(points.getPoint(i));
			// The first point has no predecessor, so indexes 0 and 1 are kept unconditionally;
			// later points equal to the previous one are dropped. A,A,B,B gives nine points: A
			// three times, A three times, B three times.
			if (i <= 1 || prev.getDistance(p) > 0) {
				newPoints.addPoint(p);
				newPoints.addPoint(p);
				newPoints.addPoint(p);
			}
			prev = p;
		}
		return newPoints;
	}

	private String stripNumberSuffix(String value) {
		int i;
		// Walks back over trailing digits: "pipe12" becomes "pipe", while "123" becomes empty.
		for(i = value.length() - 1; i >= 0 && Character.isDigit(value.charAt(i)); --i) {
		}
		value = value.substring(0, i + 1);
		// Empty results and the default names count as no name, so the caller falls back to the
		// class name.
		if (!value.equals("") && !value.equals(DefaultNames.baseName) && !value.equals(DefaultNames.defaultName) && !value.equals(DefaultNames.genericName) && !value.equals(DefaultNames.placeholderName)) {
			return value;
		}

		return null;
	}

	private GPoint projectPoint(GPoint point) {
		if (!(sourceElement instanceof GISMap))
			return point;
		// Forward-projects the precise coordinates, then offsets by the map's position and
		// truncates to int.
		var projection = GISUtils.createProjection((GISMap)sourceElement).forward(point.preciseX(), point.preciseY());
		return new GPoint((int)(sourceElement.getX() + projection.getX()), (int)(sourceElement.getY() + projection.getY()));
	}

	/**
	 * Maps each base name to the last unique name issued for it; it lives as long as this creator,
	 * across calls.
	 */
	private Map<String, String> nameCache = new HashMap<>();
	private OMAbstractLevelElement sourceElement;
	private IContainer container;
	protected List<AbstractLevelElement> shapes;
	/**
	 * Default filter: a layer passes only when it is visible.
	 */
	private Predicate<OMCADLayer> layerFilter = (panel) -> panel.isVisible();
}
