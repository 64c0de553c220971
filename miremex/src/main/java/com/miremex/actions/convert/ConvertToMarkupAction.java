/*
 * Converts the shapes of selected shape files on a GIS map into GIS point, route and region
 * markup, all built by one compound command. run repeats the settings dialog until convertShapes
 * succeeds or the user cancels. convertShapes loads each file's layer and stores a name per
 * graphic from the DBF name column in graphNames. It then collects the graphics of the enabled
 * kinds, optionally only those touching the visible map area, and cuts polylines at the vertices
 * they share. Depending on the settings, routes are then chained through nodes shared by exactly
 * two polylines, tied to GISPoints at their endpoints, or both. LatLonKey supplies the coordinate
 * equality for the endpoint maps, and graphNames must stay filled until the command has executed,
 * because names are looked up inside the command callbacks.
 */
package com.miremex.actions.convert;

import com.miremex.objectmodel.commands.CommandCallback;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.geometry3d.GPrecisionPointList;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISPoint;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISRoute;
import com.miremex.objectmodel.elements.graphical.markup.gis.OMGISRegion;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.graphical.shapes.OMGISShapeFile;
import com.miremex.objectmodel.elements.util.GISUtils;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.ActionsMessages;
import com.miremex.ui.DefaultNames;
import com.miremex.ui.ElementCreator;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.StringUtilitiesEx;
import com.bbn.openmap.dataAccess.shape.DbfTableModel;
import com.bbn.openmap.dataAccess.shape.EsriGraphic;
import com.bbn.openmap.dataAccess.shape.EsriPoint;
import com.bbn.openmap.dataAccess.shape.EsriPolygon;
import com.bbn.openmap.dataAccess.shape.EsriPolyline;
import com.bbn.openmap.omGraphics.OMGraphic;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.plugin.esri.EsriLayer;
import com.bbn.openmap.proj.Projection;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;

public class ConvertToMarkupAction extends Action {

	GISMap map;
	/**
	 * Options for one conversion, with every boolean defaulting to true; a furtherConvertationType
	 * other than GIS makes run hand the map to ConvertGISSpaceToContinuousAction afterwards.
	 */
	public static class ConvertMarkupSettings{
		public boolean convertPoints = true;
		public boolean convertRoutes = true;
		public boolean joinRoutes = true;
		public boolean buildNetwork = true;
		public boolean convertRegions = true;
		public boolean convertOnlyVisible = true;
		public ConvertGISSpaceToContinuousAction.MarkupType furtherConvertationType;
		
		
		/**
		 * Not initialized here; run reads its size only after the dialog returns OK.
		 */
		List<OMGISShapeFile> shapeFiles;
	}
	
	/**
	 * Name for each source graphic, taken from the DBF table; split pieces and joined polylines
	 * inherit the name of their source, and elementNameFor falls back to a default name when none
	 * is stored.
	 */
	Map<OMGraphic, String> graphNames = new HashMap<OMGraphic, String>();
	
	

	public ConvertToMarkupAction(GISMap map) {
		this.map = map;
		this.setText(ActionsMessages.convertToMarkup);
	}
	
	/**
	 * Total shape counts at or above which the user must confirm; the lower threshold applies when
	 * the further conversion is ROAD.
	 */
	private static final int ALERT_THRESHOLD = 1000;
	private static final int ROAD_ALERT_THRESHOLD = 200;

	@Override
	public void run() {
		ConvertMarkupSettings settings = new ConvertMarkupSettings();
		ConvertToMarkupDialog dlg = new ConvertToMarkupDialog(settings, map) ;
		// the settings dialog is shown again until a conversion is done or the user cancels it
		while (dlg.open() == Dialog.OK) {
			// An empty selection reopens the dialog instead of ending the action.
			if (settings.shapeFiles.size() <= 0) {
				continue;
			}
			ConvertGISSpaceAlertDialog spaceAlert = new ConvertGISSpaceAlertDialog();
			// For a non-GIS target, the space alert must be accepted and the markup conversion
			// must succeed before the space conversion runs; a refusal at either step reopens the
			// settings dialog.
			if (settings.furtherConvertationType != ConvertGISSpaceToContinuousAction.MarkupType.GIS) {
				if (spaceAlert.open() != Dialog.OK || !convertShapes(settings)) {
					continue;
				}
				new ConvertGISSpaceToContinuousAction(map, settings.furtherConvertationType).convertToNewSpace();
			} else if (!convertShapes(settings)) {
				continue;
			}
			break;
		}
	}

	private boolean convertShapes(ConvertMarkupSettings settings) {
		List<EsriPoint> points = new ArrayList<>();
		List<EsriPolyline> polylines = new ArrayList<>();
		List<EsriPolygon> polygons = new ArrayList<>();
		// Reset because run may call this again after a cancelled attempt.
		graphNames = new HashMap<>();
		for (OMGISShapeFile f : settings.shapeFiles) {
			EsriLayer layer = loadShapeLayer(f, settings);		
			OMGraphicList graphics = layer.getList();
			final int size = graphics.size();
			final DbfTableModel model = layer.getModel();
			// Row i of the table is read as the name of graphic i in the layer list; rows with
			// null in the name column leave that graphic unnamed.
			if(model!=null) {
				int colIndex = f.getNameColumnIndex();
				for (int i = 0; i < size; i++) {
					Object value = model.getValueAt(i, colIndex);
					if (value!=null)
						graphNames.put(graphics.get(i), value.toString());
				}
			}
			collectGraphics(graphics, settings,  points, polylines, polygons);
			// Runs on the whole accumulated list after each file, so polylines from earlier files
			// are split again against the vertices of later ones.
			polylines = splitAtSharedPoints(polylines);
		}

		// Counts pieces after splitting; for example, 250 shapes raise the alert for a ROAD target
		// but not for the others.
		int alertTreshold = points.size() + polylines.size() + polygons.size();
		ConvertToMarkupAlertDialog dlg = new ConvertToMarkupAlertDialog(alertTreshold);
		if (((ALERT_THRESHOLD <= alertTreshold && settings.furtherConvertationType != ConvertGISSpaceToContinuousAction.MarkupType.ROAD) ||
				(ROAD_ALERT_THRESHOLD <= alertTreshold && settings.furtherConvertationType == ConvertGISSpaceToContinuousAction.MarkupType.ROAD)) && dlg.open()==Dialog.CANCEL ) {
			return false;
		}
		// All element creation goes into this one command, which is executed on the command stack
		// only at the end.
		CompoundCommand command = new CompoundCommand("Convert to markup");
		for (EsriPoint point : points) {
			command.addCommand(createPointCommand(map, point));
		}
		if (settings.joinRoutes || settings.buildNetwork) {
			// With joinRoutes, chains through degree-two nodes are replaced by single joined
			// polylines before indexing.
			Map<LatLonKey, List<EsriPolyline>> idx = settings.joinRoutes ? mergeChains(indexEndpoints(polylines)) : indexEndpoints(polylines);
			// Each polyline is listed under both of its endpoint keys, so the set removes the
			// duplicates.
			Set<EsriPolyline> set = new HashSet<>();
			idx.values().forEach(set::addAll);
			if (settings.buildNetwork) {
				Map<LatLonKey, GISPoint> points2 = new HashMap<>();
				// Creates one GISPoint per distinct endpoint key now, so the route commands can
				// reference it; its name and position are set only when its command runs, and
				// Math.toDegrees treats the key's raw values as radians.
				idx.forEach((lat, list) -> {
					if (!list.isEmpty()) {
						GISPoint point = ElementCreator.create(GISPoint.class, map);
						points2.put(lat, point);
						command.addCommand(configurePointCommand(map, point, Math.toDegrees(lat.lat), Math.toDegrees(lat.lon)));
					}
				});
				// Closed polylines are skipped in every route branch, so a ring produces no route.
				for (EsriPolyline polyline : set) {
					if (!isClosed(polyline)) {
						command.addCommand(createNetworkRouteCommand(points2, map, polyline));
					}
				}
			} else {
				for (EsriPolyline polyline : set) {
					if (!isClosed(polyline)) {
						command.addCommand(createRouteCommand(map, polyline));
					}
				}
			}
		} else {
			for (EsriPolyline polyline : polylines) {
				if (!isClosed(polyline)) {
					command.addCommand(createRouteCommand(map, polyline));
				}
			}
		}
		for (EsriPolygon polygon : polygons) {
			command.addCommand(createRegionCommand(map, polygon));
		}
		MireMexWorkspace.getCommandStack().execute(command);
		return true;
	}

	// Coordinates are compared after scaling to fixed-point longs
	static class LatLonKey {
		/**
		 * The raw values are kept for building points; equality and hashing use only the scaled
		 * keys.
		 */
		private Double lat;
		private Double lon;
		public LatLonKey(double lat, double lon) {
			super();
			this.lat = lat;
			this.lon = lon;
			// The cast truncates toward zero, so coordinates whose scaled values differ by less
			// than one share a key; for example, lat 0.5 scales to 6172839450.5 and becomes
			// 6172839450.
			latKey = (long) (lat * SEED);
			lonKey = (long) (lon * SEED);
			cachedHash = Long.hashCode(latKey) ^ Long.hashCode(lonKey);
		}
		private long latKey;
		private long lonKey;
		/**
		 * Although declared after the constructor, SEED and cachedHash are initialized before the
		 * constructor body runs, so SEED is set when it is used and the constructor's hash
		 * overwrites the -1.
		 */
		private final long SEED = 12345678901L;
		
		private int cachedHash = -1;
		
		@Override
		public int hashCode() {
			// Recomputes only if the constructor's XOR hash happened to be exactly -1; the formula
			// is deterministic, so equal keys still hash equally.
			if (cachedHash == -1){
				final int prime = 31;
				int result = 1;
				result = prime * result + (int) (latKey ^ (latKey >>> 32));
				result = prime * result + (int) (lonKey ^ (lonKey >>> 32));
				cachedHash = result;
			}
			return cachedHash;
		}
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			LatLonKey other = (LatLonKey) obj;
			if (latKey != other.latKey)
				return false;
			if (lonKey != other.lonKey)
				return false;
			return true;
		}		
	}

	/**
	 * Chains start only at nodes not shared by exactly two polylines, such as dead ends and
	 * junctions. From each unchained polyline there, the walk keeps following the far endpoint
	 * while that node has exactly two polylines. It stops at a node of another degree or at a
	 * polyline already chained. Each chain is indexed under its start key and the key where the
	 * walk stopped.
	 */
	private Map<LatLonKey, List<EsriPolyline>> mergeChains(Map<LatLonKey, List<EsriPolyline>> idx) {
		Map<LatLonKey, List<EsriPolyline>> newIdx = new HashMap<>();
		Set<EsriPolyline> inChain = new HashSet<>();
		idx.forEach((c1, list) -> {
			// Degree-two nodes lie inside chains and are never chain starts.
			if (list.size() == 2) {
				return;
			}
			for (EsriPolyline polyline : list) {
				if (inChain.contains(polyline)) {
					continue;
				}
				List<EsriPolyline> polylines = new ArrayList<>();
				polylines.add(polyline);
				inChain.add(polyline);
				LatLonKey c2 = otherEndpoint(polyline, c1);
				EsriPolyline prev = polyline;
				List<EsriPolyline> list2 = idx.get(c2);
				// c2 is always an endpoint of an indexed polyline, so idx.get(c2) returns a list.
				while (list2.size() == 2) {
					// Takes whichever polyline at this node is not the one just walked.
					if (list2.get(0) == prev) {
						prev = list2.get(1);
					} else {
						prev = list2.get(0);
					}
					// Stops the walk when a cycle leads back to an already chained polyline.
					if (inChain.contains(prev)) {
						break;
					}
					polylines.add(prev);
					inChain.add(prev);
					c2 = otherEndpoint(prev, c2);
					list2 = idx.get(c2);
				}
				// For example, if A leaves a dead end and meets only B at node X, and B ends at a
				// junction, then [A, B] becomes one polyline indexed at the dead end and at the
				// junction.
				if (polylines.size() > 1) {
					EsriPolyline p = joinPolylines(polylines, c1);
					addToIndex(newIdx, c1, p);
					addToIndex(newIdx, c2, p);
				} else {
					addToIndex(newIdx, c1, polyline);
					addToIndex(newIdx, c2, polyline);
				}
			}
		});
		// Polylines of isolated rings have no chain start, so they are indexed unjoined.
		for (List<EsriPolyline> list : idx.values()) {
			for (EsriPolyline polyline : list) {
				// inChain.add returns false for chained polylines, so only the leftovers are
				// indexed, each once.
				if (inChain.add(polyline)) {
					addToIndex(newIdx, startKey(polyline), polyline);
					addToIndex(newIdx, endKey(polyline), polyline);
				}
			}
		}
		return newIdx;
	}

	/**
	 * Assumes c1 is one of the polyline's endpoints; any other key yields the start.
	 */
	private LatLonKey otherEndpoint(EsriPolyline polyline, LatLonKey c1) {
		if (startKey(polyline).equals(c1)) {
			return endKey(polyline);
		} else {
			return startKey(polyline);
		}

	}
	private LatLonKey startKey(EsriPolyline p) {
		double[] rawllpts = p.getLatLonArray();
		return new LatLonKey(rawllpts[0], rawllpts[1]);
	}

	private LatLonKey endKey(EsriPolyline p) {
		double[] rawllpts = p.getLatLonArray();
		return new LatLonKey(rawllpts[rawllpts.length - 2], rawllpts[rawllpts.length - 1]);
	}

	/**
	 * Walks the chain from start, with each piece adding every vertex except the one it shares
	 * with the previous piece. For example, A (a0,a1,a2) followed by B stored as (b0,b1,a2) gives
	 * sizeNeeded 2+4+4 = 10, producing a0,a1,a2,b1,b0.
	 */
	private EsriPolyline joinPolylines(List<EsriPolyline> polylines, LatLonKey start) {
		int sizeNeeded = 2;
		for (EsriPolyline polyline : polylines) {
			sizeNeeded += polyline.getRawllpts().length - 2;
		}
		double[] points = new double[sizeNeeded];
		// The key's raw values equal the start coordinates of the first piece.
		points[0] = start.lat;
		points[1] = start.lon;
		int pos = 2;
		LatLonKey cur = start;
		for (EsriPolyline polyline : polylines) {
			double[] pts = polyline.getRawllpts();
			// The piece is stored in walk direction, so everything after its first vertex is
			// copied.
			if (startKey(polyline).equals(cur)) {
				for (int i = 2; i < pts.length; i++) {
					points[pos++] = pts[i];
				}
				cur = endKey(polyline);
				continue;
			}
			// Otherwise the piece is reversed: pairs are copied from its second-to-last vertex
			// back to its first, and the walk continues from its start.
			for (int i = pts.length - 4; i >= 0; i -= 2) {
				points[pos++] = pts[i];
				points[pos++] = pts[i + 1];
			}

			cur = startKey(polyline);
		}
		// Units flag 1 marks radians, as for the split pieces, so createRouteCommand converts the
		// result to degrees.
		EsriPolyline polyline2 = new EsriPolyline(points, 1, 0);	
		
		
		// The joined polyline is named after the first piece of the chain.
		graphNames.put(polyline2, graphNames.get(polylines.get(0)));
		return polyline2;
	}

	/**
	 * A vertex is shared when it occurs more than once across all polylines, including repeats
	 * within one polyline. Each polyline is cut at its shared vertices, so such vertices end up
	 * only at piece endpoints.
	 */
	private List<EsriPolyline> splitAtSharedPoints(List<EsriPolyline> polylines) {
		List<EsriPolyline> result = new ArrayList<>();
		Map<LatLonKey, Integer> points = new HashMap<>();
		for (EsriPolyline polyline : polylines) {
			double[] pts = polyline.getLatLonArray();
			for (int i = 0; i < pts.length; i = i + 2) {
				LatLonKey key = new LatLonKey(pts[i], pts[i + 1]);
				points.put(key, points.getOrDefault(key, 0) + 1);
			}
		}
		Set<LatLonKey> shared = new HashSet<>();
		for(Map.Entry<LatLonKey, Integer> pt:points.entrySet()){
			if (pt.getValue() > 1) {
				shared.add(pt.getKey());
			}
		}
		for (EsriPolyline polyline : polylines) {
			result.addAll(splitPolyline(shared, polyline));
		}
		return result;
	}

	/**
	 * Cuts at each shared vertex after the first, ending one piece and starting the next at that
	 * vertex. For example, v0 v1 v2 v3 with v1 shared gives [v0 v1] and [v1 v2 v3]. A
	 * single-vertex polyline yields no piece.
	 */
	private List<EsriPolyline> splitPolyline(Set<LatLonKey> shared, EsriPolyline polyline) {
		List<EsriPolyline> result = new ArrayList<>();
		double[] pts = polyline.getLatLonArray();
		int start = 0;
		int len = pts.length;
		for (int i = 2; i < len; i += 2) {
			double lat = pts[i];
			double lon = pts[i + 1];
			LatLonKey key = new LatLonKey(lat, lon);
			if (shared.contains(key)) {
				double[] p = Arrays.copyOfRange(pts, start, i + 2);
				result.add(new EsriPolyline(p, 1, 0));
				start = i;
			}
		}
		// A tail is emitted only if at least one vertex follows start; if the last vertex was
		// shared, nothing remains.
		if (start < len - 2) {
			double[] p = Arrays.copyOfRange(pts, start, len);
			result.add(new EsriPolyline(p, 1, 0));
		}
		// The name moves from the original polyline to every piece, and the original's entry is
		// removed.
		String name = graphNames.remove(polyline);
		for(OMGraphic g:result) {
			graphNames.put(g, name);
		}
		return result;
	}

	/**
	 * A polyline that starts and ends at the same point is listed twice under one key.
	 */
	private Map<LatLonKey, List<EsriPolyline>> indexEndpoints(List<EsriPolyline> polylines) {
		Map<LatLonKey, List<EsriPolyline>> idx = new HashMap<>();
		for (EsriPolyline polyline : polylines) {
			LatLonKey key1 = startKey(polyline);
			LatLonKey key2 = endKey(polyline);
			addToIndex(idx, key1, polyline);
			addToIndex(idx, key2, polyline);
		}
		return idx;
	}

	private void addToIndex(Map<LatLonKey, List<EsriPolyline>> idx, LatLonKey key, EsriPolyline polyline) {
		List<EsriPolyline> list = idx.get(key);
		if (list == null) {
			list = new ArrayList<>();
			idx.put(key, list);
		}
		list.add(polyline);
	}

	/**
	 * The files are resolved in the model folder of the shape file element; on a malformed URL the
	 * trace is printed and null is returned.
	 */
	private EsriLayer loadShapeLayer(OMGISShapeFile f, ConvertMarkupSettings settings) {
		String path = f.getModel().getModelFolder();
		File dbfFile = new File(path+File.separator+f.getDbfFileName());
		File shapeFile = new File(path+File.separator+f.getShapeFileName());
		File shxFile = new File(path+File.separator+ ModelUtilities.getShxFileName(f));
		try {
			return new EsriLayer("layer", dbfFile.toURI().toURL(), shapeFile.toURI().toURL(), shxFile.toURI().toURL());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return null;
	}

	private void collectGraphics(OMGraphicList graphics, ConvertMarkupSettings settings, List<EsriPoint> points, List<EsriPolyline> polylines, List<EsriPolygon> polygons) {
		final Projection proj = GISUtils.createProjection(map);

		// Inverts the map's screen corners to geographic points.
		Point2D topLeft = proj.inverse(0.0, map.getHeight());
		Point2D bottomRight = proj.inverse(map.getWidth(), 0.0);

		// The axes are swapped, so the rectangle's x holds the inverse point's Y; isInArea relies
		// on this when it tests points as (lat, lon).
		Rectangle2D workspaceArea = new Rectangle2D.Double(topLeft.getY(), topLeft.getX(), bottomRight.getY() - topLeft.getY(), bottomRight.getX() - topLeft.getX());
		collectGraphicsIn(graphics, settings, points, polylines, polygons, workspaceArea);
	}

	private void collectGraphicsIn(OMGraphicList graphics, ConvertMarkupSettings settings, List<EsriPoint> points, List<EsriPolyline> polylines, List<EsriPolygon> polygons, Rectangle2D area) {
		for (Object o : graphics) {
			OMGraphic g = (OMGraphic) o;
			// Nested lists are flattened recursively with the same area and settings.
			if (g instanceof OMGraphicList) {
				collectGraphicsIn((OMGraphicList) g, settings, points, polylines, polygons, area);
				continue;
			}
			// With convertOnlyVisible off, every graphic is kept regardless of the area.
			if (!settings.convertOnlyVisible || isInArea(area, g)) {
				if (g instanceof EsriPoint && settings.convertPoints) {
					points.add((EsriPoint) g);
				} else if (g instanceof EsriPolyline && settings.convertRoutes) {
					polylines.add((EsriPolyline) g);
				} else if (g instanceof EsriPolygon && settings.convertRegions) {
					polygons.add((EsriPolygon) g);
				} else {
					// Also reached by known kinds whose conversion is switched off, which are
					// logged the same way.
					ErrorHandlingUtils.log("Unknown markup type: " + g.getClass());

				}
			}
		}
	}

	/**
	 * Compares the first and last vertex with exact double equality.
	 */
	private boolean isClosed(EsriPolyline p) {
		double[] pts = p.getLatLonArray();
		int len = pts.length;
		return pts[0] == pts[len - 2] && pts[1] == pts[len - 1];
	}

	private ICommand createPointCommand(IContainer container, EsriPoint point) {
		ICommand command = PropertyChangeCommandFactory.createCreateCommand(container,
				(CommandCallback) target -> createPoint(target, point.getLat(), point.getLon(), elementNameFor(point)));
		return command;
	}
	private ICommand configurePointCommand(IContainer container, GISPoint point, double lat, double lon) {
		ICommand command = PropertyChangeCommandFactory.createCreateCommand(container,
				(CommandCallback) target -> configurePoint(target, point, lat, lon, DefaultNames.gisPoint));
		return command;
	}

	private ICommand createRegionCommand(IContainer container, EsriPolygon polygon) {
		// toDegrees converts in place, so it is applied to the array returned by
		// getLatLonArrayCopy.
		final double[] pts = polygon.getLatLonArrayCopy();
		// units 1 means radians
		if (polygon.getUnits() == 1) {
			toDegrees(pts);
		}
		ICommand command = PropertyChangeCommandFactory.createCreateCommand(container,
				(CommandCallback) target -> createRegion(target, pts, elementNameFor(polygon)));
		return command;
	}

	private ICommand createRouteCommand(IContainer container, EsriPolyline polyline) {
		final double[] pts = polyline.getLatLonArrayCopy();
		if (polyline.getUnits() == 1) {
			toDegrees(pts);
		}
		ICommand command = PropertyChangeCommandFactory.createCreateCommand(container,
				(CommandCallback) target -> createRoute(target, pts, elementNameFor(polyline)));
		return command;
	}

	private ICommand createNetworkRouteCommand(Map<LatLonKey, GISPoint> points, IContainer container, EsriPolyline polyline) {
		final double[] pts = polyline.getLatLonArrayCopy();
		if (polyline.getUnits() == 1) {
			toDegrees(pts);
		}
		// Both lookups use the endpoint map built from the same index, keyed by the route's start
		// and end vertices.
		final GISPoint p1 = points.get(startKey(polyline));
		final GISPoint p2 = points.get(endKey(polyline));
		ICommand command = PropertyChangeCommandFactory.createCreateCommand(container,
				(CommandCallback) target -> createNetworkRoute(target, pts, p1, p2, elementNameFor(polyline)));
		return command;
	}


	/**
	 * A null or empty DBF name falls back to a default chosen by graphic type; any other name is
	 * lowercased, turned into a Java identifier, and the first value of the returned tuple is
	 * kept.
	 */
	private String elementNameFor(OMGraphic g) {
		String name = graphNames.get(g);
		if (name == null || name.equals("")) {
			if (g instanceof EsriPoint) {
				return DefaultNames.gisPoint;
			} else if (g instanceof EsriPolyline) {
				return DefaultNames.gisRoute;
			} else {
				return DefaultNames.gisRegion;
			}
		} else {
			name = StringUtilitiesEx.getJavaIdentifier(name.toLowerCase(), true, false).getValue0();
			return name;
		}
	}

	GISPoint createPoint(IContainer container, double lat, double lon, String baseName) {
		GISPoint point = ElementCreator.create(GISPoint.class, container);
		// The container turns the base name into a free element name.
		String name = container.getFreeElementName(baseName);
		point.setName(name);
		point.setLatitude(lat);
		point.setLongitude(lon);
		return point;
	}

	/**
	 * Unlike createPoint, this fills in an already created point instead of creating one.
	 */
	GISPoint configurePoint(IContainer container, GISPoint point, double lat, double lon, String baseName) {
		String name = container.getFreeElementName(baseName);
		point.setName(name);
		point.setLatitude(lat);
		point.setLongitude(lon);
		return point;
	}

	OMGISRegion createRegion(IContainer container, double[] pts, String baseName) {
		OMGISRegion region = ElementCreator.create(OMGISRegion.class, container);
		region.setName(container.getFreeElementName(baseName));
		region.setPointList(new GPrecisionPointList(pts));
		return region;
	}

	GISRoute createRoute(IContainer container, double[] pts, String baseName) {
		GISRoute route = ElementCreator.create(GISRoute.class, container);
		String name = container.getFreeElementName(baseName);
		route.setName(name);
		route.setPointList(new GPrecisionPointList(pts));
		return route;
	}

	GISRoute createNetworkRoute(IContainer container, double[] pts, GISPoint point1, GISPoint point2, String baseName) {
		GISRoute route = ElementCreator.create(GISRoute.class, container);
		String name = container.getFreeElementName(baseName);
		route.setName(name);
		route.setPointList(new GPrecisionPointList(pts));
		route.setSource(point1);
		route.setTarget(point2);
		return route;
	}

	/**
	 * Converts in place and returns the same array.
	 */
	double[] toDegrees(double[] pts) {
		for (int i = 0; i < pts.length; i++) {
			pts[i] = Math.toDegrees(pts[i]);
		}
		return pts;
	}

	/**
	 * Points are tested for containment as (lat, lon); other Esri graphics are tested for their
	 * extents box intersecting the area; any other graphic counts as outside.
	 */
	private static boolean isInArea(Rectangle2D area, OMGraphic g) {
		if (g instanceof EsriPoint) {
			EsriPoint point = (EsriPoint) g;
			return area.contains(point.getLat(), point.getLon());
		} else if (g instanceof EsriGraphic) {
			EsriGraphic shape = (EsriGraphic) g;
			double[] extents = shape.getExtents();
			Rectangle2D shapeArea = new Rectangle2D.Double(
					extents[0], 
					extents[1], 
					extents[2] - extents[0],
					extents[3] - extents[1]);
			return area.intersects(shapeArea);
		}
		return false;
	}
}
