/*
 * Converts a GIS map into continuous-space markup. The map is rasterized into a JPEG image
 * element, the map is deleted, and the model scale length is rescaled. The GIS routes and regions
 * under the same parent are then rebuilt as roads, rail tracks, paths or walls. A submenu offers
 * one action per markup type; running one asks for confirmation, then collects every change into
 * one CompoundCommand executed on the workspace command stack. Route conversion counts how many
 * routes end at each GIS point, turns points shared by more than two routes into junctions,
 * switches or fake nodes, and links each converted route to them. Coordinates pass through a
 * projection built once from the map, and point lists are simplified and stored with each vertex
 * repeated three times.
 */
package com.miremex.actions.convert;

import com.miremex.engine.gis.GISGeneralizationUtils;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.commands.CommandCallback;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.commands.ResetLaneConnectorsCommand;
import com.miremex.objectmodel.commands.resources.NewResourceCommand;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.geometry.GPoint;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.geometry3d.GPrecisionPointList;
import com.miremex.objectmodel.elements.graphical.markup.AbstractLevelElement;
import com.miremex.objectmodel.elements.graphical.markup.OMScale;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;
import com.miremex.objectmodel.elements.graphical.markup.Wall;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISPoint;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISRoute;
import com.miremex.objectmodel.elements.graphical.markup.gis.OMAbstractPointableGIS;
import com.miremex.objectmodel.elements.graphical.markup.gis.OMGISRegion;
import com.miremex.objectmodel.elements.graphical.markup.railroad.OMRailTrack;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailroadSwitch;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoad;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadStopline;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.graphical.shapes.Image;
import com.miremex.objectmodel.elements.references.ResourceReference;
import com.miremex.objectmodel.elements.resources.OMResource;
import com.miremex.objectmodel.elements.util.GISUtils;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.RoadUtilities;
import com.miremex.objectmodel.support.ModelWorkSupport;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.ActionsMessages;
import com.miremex.ui.DefaultNames;
import com.miremex.ui.MathUtils;
import com.miremex.ui.ElementCreator;
import com.miremex.util.OMRasterizer;
import com.miremex.util.OMRasterizerFactory;
import com.bbn.openmap.proj.Projection;

import java.awt.geom.Point2D;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;

/**
 * One instance exists per menu entry; the map, its parent and the projection are captured at
 * construction, so the action works on the map as it was when the menu was built.
 */
public class ConvertGISSpaceToContinuousAction extends Action {

	/**
	 * Adds one entry per MarkupType except GIS, which with the current enum gives four entries:
	 * road, railway, path and pedestrian.
	 */
	public static void addConvertGISSpaceSubmenu(IMenuManager menu, GISMap gisMap) {
		MenuManager convertMenu = new MenuManager(ActionsMessages.convertGISSpaceMenu);

		for (MarkupType type : MarkupType.values()) {
			if (type != MarkupType.GIS)
				convertMenu.add(new ConvertGISSpaceToContinuousAction(gisMap, type));
		}
		
		menu.add(convertMenu);
	}
	
	/**
	 * Prefix for generated image file names, giving gismap_1.jpg, gismap_2.jpg and so on.
	 */
	private static final String GIS_MAP_TYPE_NAME = "gismap"; //$NON-NLS-1$
	
	GISMap gisMap;
	/**
	 * Parent of the map; the image, junctions, switches, nodes and stoplines are created against
	 * it, and its getFreeElementName picks unused names.
	 */
	IContainer container;
	MarkupType markupType;
	/**
	 * Built once from the map in the constructor and used by toProjectedPoint for every coordinate
	 * conversion.
	 */
	Projection projection;
	
	/**
	 * Conversion targets, each with its menu label; GIS is never offered in the menu and makes
	 * convertToNewSpace return before executing anything.
	 */
	public enum MarkupType {
		ROAD(ActionsMessages.markupTypeRoad),
		RAILWAY(ActionsMessages.markupTypeRailway),
		GIS(ActionsMessages.markupTypeGIS),
		PATH(ActionsMessages.markupTypePath),
		PEDESTRIAN(ActionsMessages.markupTypePedestrian);
		
		private String text;
		
		public String getText() {
			return text;
		}
		
		MarkupType(String text) {
			this.text = text;
		}
	}
	
	/**
	 * The cast assumes the map's parent is an IContainer; a parent of another type throws
	 * ClassCastException here, while the menu is being built.
	 */
	public ConvertGISSpaceToContinuousAction(GISMap gisMap, MarkupType type) {
		super();
		this.gisMap = gisMap;
		container = (IContainer) gisMap.getParent();
		markupType = type;
		projection = GISUtils.createProjection(gisMap);

		setText(type.getText());
	}
	
	@Override
	public void run() {
		ConvertGISSpaceAlertDialog dialog = new ConvertGISSpaceAlertDialog();
		// Only a dialog return code of 0 starts the conversion; any other result leaves the model
		// untouched.
		if(dialog.open() == 0) {
			convertToNewSpace();
		}
	}
	
	public void convertToNewSpace() {
		
		// Collected before any command is built, because the compound command deletes the map, and
		// this list drives every markup step.
		List<OMAbstractPointableGIS> pointableGISElements = ModelUtilities.getPointableGISElements(ModelUtilities.getParentAoc(gisMap));
		
		CompoundCommand command = new CompoundCommand(ActionsMessages.convertGISSpaceCommand);
		// The raster image is queued first, then the map deletion and the scale change, and only
		// after them the markup commands. The markup commands keep using the gisMap object and
		// projection held by this action.
		command.addCommand(PropertyChangeCommandFactory.createCreateCommand(container, (IContainer container) -> createMapImage()));
		command.addCommand(PropertyChangeCommandFactory.createDeleteCommand(gisMap));
		command.addCommand(createLengthCommand());

		// A preference chooses between the IMarkupCreator pipeline and the per-type methods below;
		// in both branches a GIS type returns without executing the command.
		if (MireMexPreferences.getPreferenceStore().getBoolean("MireMex.UseExperimentalMarkupConverter")) { //$NON-NLS-1$
			// Transform
			IMarkupCreator markupCreator;
			switch (markupType) {
			case ROAD: markupCreator = new RoadMarkupCreator(); break;
			case RAILWAY: markupCreator = new RailMarkupCreator(); break;
			case PATH: markupCreator = new PathMarkupCreator(); break;
			case PEDESTRIAN: markupCreator = new WallMarkupCreator(); break;
			default: return;
			}

			markupCreator.setContainer(ModelUtilities.getParentAoc(gisMap));
			markupCreator.setSourceElement(gisMap);
			// Every pointable element is cast to AbstractLevelElement, so an element of another
			// type fails here with ClassCastException.
			markupCreator.setShapes(pointableGISElements.stream().map(AbstractLevelElement.class::cast).collect(Collectors.toList()));
			command.addCommands(markupCreator.make().getCommands());

		} else {
			switch (markupType) {
				case ROAD:
					addRoadCommands(command, pointableGISElements);
					break;
				case RAILWAY:
					addRailwayCommands(command, pointableGISElements);
					break;
				case PATH:
					addPointNodeCommands(command, pointableGISElements);
					break;
				case PEDESTRIAN:
					addWallCommands(command, pointableGISElements);
					break;
				default:
					return;
			}
		}

		// All queued changes run as one compound command on the workspace command stack.
		MireMexWorkspace.getCommandStack().execute(command);
	}

	/**
	 * Example: a map scale of 3 with a display PPM of 2 gives coef 3, so a scale length of 10
	 * becomes 30. A non-positive result yields null instead of a command.
	 */
	private ICommand createLengthCommand() {
		double coef = gisMap.getScale() * 2 / GISGeneralizationUtils.getDisplayPPM();
		OMScale scale = ModelUtilities.getParentAoc(gisMap).getScale();
		double length = scale.getLength() * coef;
		if (length > 0)
			return PropertyChangeCommandFactory.createCommand(scale, "Length Model", length); //$NON-NLS-1$
		return null;
	}

	private Image createMapImage() {
		Image image = ElementCreator.create(Image.class, container);
		image.setX(gisMap.getX());
		image.setY(gisMap.getY());
		image.setWidth(gisMap.getWidth());
		image.setHeight(gisMap.getHeight());
		OMAbstractContainerElement parentContainer = ObjModelUtils.getParentContainer(gisMap);
		final OMRasterizer rasterizer = OMRasterizerFactory.createRasterizer(Collections.singleton(gisMap), parentContainer, false);

		String modelFolder = gisMap.getModel().getModelFolder();
		
		// Pick the first image file name not yet present in the model folder
		String resourceName = null;
		String resourcePath = null;
		// Example: if gismap_1.jpg and gismap_2.jpg exist, the loop stops at i = 3 with
		// resourcePath pointing to gismap_3.jpg.
		for (int i = 1; i < Integer.MAX_VALUE; i++) {				
			resourceName = GIS_MAP_TYPE_NAME + "_" + i + ".jpg";			 //$NON-NLS-1$ //$NON-NLS-2$
			resourcePath = modelFolder + File.separator + resourceName;
			File file = new File(resourcePath);
			if (!file.exists())
				break;
		}

		// Rasterizes only the map's own bounds. The SWT image holds native resources, so the
		// finally block disposes it even when saving throws.
		org.eclipse.swt.graphics.Image swtImage = rasterizer.createSWTImageCropped(gisMap.getX(), gisMap.getY(),gisMap.getWidth(), gisMap.getHeight());
		ImageLoader imageLoader = new ImageLoader();
		try {
			imageLoader.data = new ImageData[] {swtImage.getImageData()};
			imageLoader.save(resourcePath, SWT.IMAGE_JPEG);
		} finally {
			swtImage.dispose();
		}
		OMModel model = ((OMAbstractModelElement)container).getModel();
		// An existing resource with the same name is reused; otherwise NewResourceCommand is
		// executed directly, outside the compound command, and its result becomes the image's
		// resource.
		OMResource gisimage = ModelWorkSupport.getFor(model).getResourceManager().find(resourceName);
		if (gisimage == null) {
			NewResourceCommand command = new NewResourceCommand(model, resourceName);
			command.execute();
			gisimage = command.getResult();
		}
		image.addImageResourceRef(new ResourceReference(gisimage));
		return image;
	}
	
	/**
	 * Routes become open walls and regions become closed ones; GIS points and other pointable
	 * types produce nothing.
	 */
	private void addWallCommands(CompoundCommand command, List<OMAbstractPointableGIS> pointableGISElements) {
		for (OMAbstractPointableGIS element : pointableGISElements) {
			if (element instanceof GISRoute || element instanceof OMGISRegion) {
				command.addCommand(createWallCommand(element));				
			}
		}
	}
	
	private void addRailwayCommands(CompoundCommand command, List<OMAbstractPointableGIS> pointableGISElements) {
		List<GISRoute> railways = new ArrayList<>();
		// Counts how many routes start or end at each GISPoint, keyed by the point objects
		// returned by getSource and getTarget.
		Map<GISPoint, Integer> switches = new HashMap<>();
		
		for (OMAbstractPointableGIS element : pointableGISElements) {
			if (element instanceof GISRoute) {
				GISRoute edge = (GISRoute) element;
				railways.add(edge);
				GISPoint startPoint = (GISPoint) edge.getSource();
				GISPoint endPoint = (GISPoint) edge.getTarget();
				switches.put(startPoint, switches.getOrDefault(startPoint, 0) + 1);
				switches.put(endPoint, switches.getOrDefault(endPoint, 0) + 1);	
			}
		}
		
		HashMap<GISPoint, RailroadSwitch> railroadSwitches = new HashMap<>();
		
		// Points shared by more than two routes become switches
		for (Map.Entry<GISPoint, Integer> entry : switches.entrySet()) {
			// Example: three routes ending at P give a count of 3 and one switch. A point joining
			// just two routes keeps a count of 2, and the tracks there get no source or target.
			if (entry.getValue() > 2) {
				// The switch is created now rather than inside its command, so the same object can
				// go into railroadSwitches and be handed to every track command; its position and
				// name are set only when the command runs.
				RailroadSwitch railroadSwitch = ElementCreator.create(RailroadSwitch.class, container);
				railroadSwitches.put(entry.getKey(), railroadSwitch);
				command.addCommand(createSwitchCommand(railroadSwitch, entry.getKey()));
			}		
		}
		
		// Track commands are queued after every switch command, so the switches are placed before
		// tracks are linked to them.
		for (GISRoute edge : railways) {
			command.addCommand(createRailTrackCommand(edge, railroadSwitches));
		}
	}
	
	/**
	 * Uses the same counting scheme as addRailwayCommands, creating fake PointNodes where more
	 * than two routes meet.
	 */
	private void addPointNodeCommands(CompoundCommand command, List<OMAbstractPointableGIS> pointableGISElements) {
		List<GISRoute> paths = new ArrayList<>();
		Map<GISPoint, Integer> pointNodes = new HashMap<>();
		for (OMAbstractPointableGIS element : pointableGISElements) {
			if (element instanceof GISRoute) {
				GISRoute edge = (GISRoute) element;
				paths.add(edge);
				GISPoint startPoint = (GISPoint) edge.getSource();
				GISPoint endPoint = (GISPoint) edge.getTarget();
				pointNodes.put(startPoint, pointNodes.getOrDefault(startPoint, 0) + 1);
				pointNodes.put(endPoint, pointNodes.getOrDefault(endPoint, 0) + 1);	
			}
		}
		
		HashMap<GISPoint, PointNode> pointNodesMap = new HashMap<>();
		for (Map.Entry<GISPoint, Integer> entry : pointNodes.entrySet()) {
			if (entry.getValue() > 2) {
				PointNode fakeNode = ElementCreator.create(PointNode.class, container);
				pointNodesMap.put(entry.getKey(), fakeNode);
				command.addCommand(createFakeNodeCommand(fakeNode, entry.getKey()));
			}		
		}
		
		for (GISRoute edge : paths) {
			command.addCommand(createPathCommand(edge, pointNodesMap));
		}
	}
	
	/**
	 * Uses the same counting scheme as addRailwayCommands, creating RoadJunctions where more than
	 * two routes meet.
	 */
	private void addRoadCommands(CompoundCommand command, List<OMAbstractPointableGIS> pointableGISElements) {
		List<GISRoute> edges = new ArrayList<>();
		HashMap<GISPoint, Integer> junctions = new HashMap<>();
		for (OMAbstractPointableGIS element : pointableGISElements) {
			if (element instanceof GISRoute) {
				GISRoute edge = (GISRoute) element;
				edges.add(edge);
				GISPoint startPoint = (GISPoint) edge.getSource();
				GISPoint endPoint = (GISPoint) edge.getTarget();
				junctions.put(startPoint, junctions.getOrDefault(startPoint, 0) + 1);
				junctions.put(endPoint, junctions.getOrDefault(endPoint, 0) + 1);	
			}
		}
		
		List<RoadJunction> roadJunctions = new ArrayList<>();
		HashMap<GISPoint, RoadJunction> roadJunctionsMap = new HashMap<>();
		for (Map.Entry<GISPoint, Integer> entry : junctions.entrySet()) {
			if (entry.getValue() > 2) {
				RoadJunction junction = ElementCreator.create(RoadJunction.class, container);
				roadJunctionsMap.put(entry.getKey(), junction);
				roadJunctions.add(junction);
				command.addCommand(createJunctionCommand(junction, entry.getKey()));
			}		
		}
		
		// Road commands follow all junction commands. ResetLaneConnectorsCommand is queued for
		// each junction only after every road has been linked to it.
		for (GISRoute edge : edges) {
			command.addCommand(createRoadCommand(edge, roadJunctionsMap));
		}
		
		for (RoadJunction roadJunction : roadJunctions) {
			command.addCommand(new ResetLaneConnectorsCommand(roadJunction));
		}
	}
	
	private ICommand createWallCommand(OMAbstractPointableGIS element) {
		// The lambda's parameter shadows the field, so this.container is passed explicitly; the
		// other command builders below follow the same pattern.
		return PropertyChangeCommandFactory.createCreateCommand(container, (IContainer container) -> createWall(this.container, element));
	}
	
	private ICommand createRailTrackCommand(GISRoute edge, HashMap<GISPoint, RailroadSwitch> railroadSwitches) {
		return PropertyChangeCommandFactory.createCreateCommand(container, (IContainer container) -> createRailTrack(this.container, edge, railroadSwitches));
	}
	
	private ICommand createSwitchCommand(RailroadSwitch railroadSwitch, GISPoint point) {
		return PropertyChangeCommandFactory.createCreateCommand(container, (IContainer container) -> placeSwitch(this.container, railroadSwitch, point));
	}
	
	private ICommand createRoadCommand(GISRoute edge, HashMap<GISPoint, RoadJunction> roadJunctions) { 
		CompoundCommand command = new CompoundCommand();
		// The road is created immediately, in the map's parent AOC, because the two stopline
		// commands need the same object. configureRoad must run before them, since createStopline
		// reads the junctions it sets.
		OMRoad road = ElementCreator.create(OMRoad.class, ModelUtilities.getParentAoc(gisMap));
		command.addCommand(PropertyChangeCommandFactory.createCreateCommand(container, (IContainer container) -> configureRoad(this.container, edge, roadJunctions, road)));
		command.addCommand(createStoplineCommand(road, true));
		command.addCommand(createStoplineCommand(road, false));
		return command;
	}
	
	private ICommand createStoplineCommand(OMRoad road, boolean isSourceJunction) {
		// The stopline is created in the road itself; when the road has no junction at that end,
		// createStopline hands null back to the factory.
		return PropertyChangeCommandFactory.createCreateCommand(road, (IContainer container) -> createStopline(road, isSourceJunction));
	}
	
	private ICommand createJunctionCommand(RoadJunction junction, GISPoint junctionPoint) {
		return PropertyChangeCommandFactory.createCreateCommand(container, (IContainer container) -> placeJunction(this.container, junction, junctionPoint));
	}
	
	private ICommand createPathCommand(GISRoute edge, HashMap<GISPoint, PointNode> pointNodesMap) {
		return PropertyChangeCommandFactory.createCreateCommand(container, (IContainer container) -> createPath(this.container, edge, pointNodesMap));
	}
	
	private ICommand createFakeNodeCommand(PointNode fakeNode, GISPoint point) {
		return PropertyChangeCommandFactory.createCreateCommand(container, (IContainer container) -> placeFakeNode(this.container, fakeNode, point));
	}
	
	/**
	 * Example: Road12 becomes Road. A name made only of digits, or one that reduces to a generic
	 * route, point, region or shape name, returns null, so the caller falls back to its own
	 * default name.
	 */
	private String stripTrailingDigits(String name) {
		// Walks backward past every trailing digit; i ends at the last non-digit, or at -1 when
		// all characters are digits.
		int i = name.length() - 1;
		while (i >= 0) {
			if (Character.isDigit(name.charAt(i)))
				i--;
			else 
				break;
		}
		String newName = name.substring(0, i + 1);
		
		if (newName.equals("") || newName.equals(DefaultNames.genericRouteName) || newName.equals(DefaultNames.genericPointName) || newName.equals(DefaultNames.genericRegionName) || newName.equals(DefaultNames.genericShapeName)) //$NON-NLS-1$
			return null;
		
		return newName;
	}
	
	private Wall createWall(IContainer container, OMAbstractPointableGIS element) {
		Wall wall = ElementCreator.create(Wall.class, ModelUtilities.getParentAoc(gisMap));
		String name = stripTrailingDigits(element.getName());
		if (name == null) name = DefaultNames.wall;
		// getFreeElementName turns the base name into one not yet used in the container.
		wall.setName(container.getFreeElementName(name));
		// The point list is simplified and projected before fitting, so the wall's bounds come
		// from projected coordinates.
		GPointList points = simplifyPointList((GPointList) element.getPointList()); 
		MathUtils.fitToPoints(wall, points);
		wall.setClosed(element instanceof OMGISRegion);
		wall.setPointList(points);
		
		return wall;
	}
	
	private OMRailTrack createRailTrack(IContainer container, GISRoute edge, HashMap<GISPoint, RailroadSwitch> switches) {
		OMRailTrack track = ElementCreator.create(OMRailTrack.class, ModelUtilities.getParentAoc(gisMap));
		String name = stripTrailingDigits(edge.getName());
		if (name == null) name = DefaultNames.railTrack;
		track.setName(container.getFreeElementName(name));
		GPointList points = simplifyPointList((GPointList) edge.getPointList()); 
		MathUtils.fitToPoints(track, points);
		// The lookup returns null for an end that was not promoted to a switch, which leaves that
		// end of the track unlinked.
		RailroadSwitch startSwitch = switches.get(edge.getSource());
		RailroadSwitch endSwitch = switches.get(edge.getTarget());
		if (startSwitch != null)
			track.setSource(startSwitch);
		if (endSwitch != null)
			track.setTarget(endSwitch);
		track.setPointList(points);
		return track;
	}
	
	private RailroadSwitch placeSwitch(IContainer container, RailroadSwitch railroadSwitch, GISPoint switchPoint) {
		// GPrecisionPoint is built with latitude as X and longitude as Y, which is the order
		// toProjectedPoint passes to the projection.
		GPoint convertedPoint = toProjectedPoint(new GPrecisionPoint(switchPoint.getLatitude(), switchPoint.getLongitude()));
		String name = stripTrailingDigits(railroadSwitch.getName());
		if (name == null) name = DefaultNames.railroadSwitch;
		railroadSwitch.setName(container.getFreeElementName(name));
		railroadSwitch.setX(convertedPoint.preciseX());
		railroadSwitch.setY(convertedPoint.preciseY());
		railroadSwitch.setName(container.getFreeElementName(DefaultNames.railroadSwitch));
		return railroadSwitch;
	}

	private OMRoad configureRoad(IContainer container, GISRoute edge, HashMap<GISPoint, RoadJunction> roadJunctions, OMRoad road) {
		String name = stripTrailingDigits(edge.getName());
		if (name == null) name = DefaultNames.road;
		road.setName(container.getFreeElementName(name));
		RoadJunction startJunction = roadJunctions.get(edge.getSource());
		RoadJunction endJunction = roadJunctions.get(edge.getTarget());
		GPointList points = simplifyPointList((GPointList) edge.getPointList());
		// Trimming happens before the bounds are fitted, so fitToPoints sees the shortened
		// polyline.
		if (startJunction != null || endJunction != null)
			trimRoadEnds(road, points, startJunction,endJunction);
		if (startJunction != null)
			road.setSource(startJunction);
		if (endJunction != null)
			road.setTarget(endJunction);
		MathUtils.fitToPoints(road, points);
		road.setPointList(points);
		return road;
	}
	
	private OMRoadStopline createStopline(OMRoad road, boolean isSourceJunction) {
		// Relies on configureRoad having run first; the casts assume the road's source and target
		// are RoadJunctions.
		RoadJunction junction = isSourceJunction ? (RoadJunction) road.getSource() : (RoadJunction) road.getTarget();
		if (junction == null) return null;
		OMRoadStopline stopline = ElementCreator.create(OMRoadStopline.class, container);
		stopline.setJunction(junction);
		stopline.setOnForwardSide(!isSourceJunction);
		stopline.setRightLane(0);
		// At the source end the stopline covers the backward lanes and at the target end the
		// forward lanes; it is on the forward side only at the target end.
		stopline.setLeftLane(isSourceJunction ? road.getBackwardLanesCount() : road.getForwardLanesCount());
		stopline.setOffset(RoadUtilities.getStopLineOffset(road, isSourceJunction));
		
		return stopline;
	}
	
	// Shortens the road at its junction ends; points are stored in groups of three per vertex
	private void trimRoadEnds(OMRoad road, GPointList points, RoadJunction startJunction, RoadJunction endJunction) {
		OMScale scale = ModelUtilities.getParentAoc(gisMap).getScale();
		// Ratio of the AOC scale's length to its model length, applied to the road-width-based
		// trim distance.
		double scaleRatio = scale.getLength() / scale.getModelLength();
		
		int pointsSize = points.size();
		int startIndex = 0;
		int endIndex = points.size() / 3 - 1;
		
		// The trim distance is two thirds of the road width times that ratio, and the same value
		// is the minimum length to keep. Example: width 9 and ratio 1 give dist 6; on a 15-unit
		// polyline 6*2+6 = 18 exceeds 15, so dist becomes (15 - 6) / 2 = 4.5. A polyline shorter
		// than the minimum makes dist negative, and neither end is trimmed.
		double dist = RoadUtilities.getRoadWidth(road);
		dist = (2 * dist / 3) * scaleRatio;
		double minimalDistance = dist;
		
		double length = 0;
		// Sums the distances between consecutive vertices, stepping by three to skip the repeated
		// copies.
		for (int i = 0; i < pointsSize - 3; i += 3) {
			GPoint start = points.getPoint(i);
			GPoint end = points.getPoint(i + 3);
			length += start.getDistance(end);	
		}
		
		if (dist * 2 + minimalDistance > length)
			dist = (length - minimalDistance) / 2;
		
		if (startJunction != null) {
			
			double d = dist;
			// Walks segments from the start. A segment no longer than the remaining distance is
			// dropped whole unless it is the last one; otherwise its first vertex moves toward the
			// next by ratio. Example: segments of 5 and 10 with d = 6 drop the first (d becomes 1,
			// startIndex 1) and move vertex 1 one unit toward vertex 2.
			while (d > 0 && startIndex < endIndex) {
				int startPointIndex = startIndex;
				GPoint start = points.getPoint(startPointIndex * 3);
				GPoint end = points.getPoint((startPointIndex + 1) * 3);
				
				double ratio = d / end.getDistance(start);
				
				if (!(ratio < 1) && startIndex + 1 != endIndex) {
					d -= end.getDistance(start);
					startIndex++;
				} else {
					double deltaX = ratio * (end.preciseX() - start.preciseX());
					double deltaY = ratio * (end.preciseY() - start.preciseY());
					GPoint point = start.getTranslated(deltaX, deltaY);

					// All three copies of the vertex are overwritten, so the repeated triple stays
					// identical.
					points.setPoint(point, startPointIndex * 3);
					points.setPoint(point, startPointIndex * 3 + 1);
					points.setPoint(point, startPointIndex * 3 + 2);

					d = 0;
				}
			}
		}
		
		if (endJunction != null) {
			
			double d = dist;
			// Mirrors the start loop from the far end, moving endIndex backward. The loop stops
			// once the two indices meet, including any progress already made by the start trim.
			while (d > 0 && startIndex < endIndex) {
				int endPointIndex = endIndex;
				GPoint start = points.getPoint(endPointIndex * 3);
				GPoint end = points.getPoint((endPointIndex - 1) * 3);
				
				double ratio = d / end.getDistance(start);
				
				if (!(ratio < 1) && startIndex + 1 != endIndex) {
					d -= end.getDistance(start);
					endIndex--;
				} else {
					double deltaX = ratio * (end.preciseX() - start.preciseX());
					double deltaY = ratio * (end.preciseY() - start.preciseY());
					GPoint point = start.getTranslated(deltaX, deltaY);

					points.setPoint(point, endPointIndex * 3);
					points.setPoint(point, endPointIndex * 3 + 1);
					points.setPoint(point, endPointIndex * 3 + 2);
					
					d = 0;
				}
			}
		}
		
		// pointsSize was captured before any removal. Vertices beyond endIndex are removed first,
		// from the highest index down and each triple in reverse, so no removal shifts an index
		// still waiting to be removed. The start removals come after because they shift everything
		// behind them.
		for (int i = pointsSize / 3 - 1; i > endIndex; i--) {
			points.removePoint(i * 3 + 2);
			points.removePoint(i * 3 + 1);
			points.removePoint(i * 3);
		}
		
		// Removes vertices 0 to startIndex-1.
		for (int i = startIndex - 1; i >= 0; i--) {
			points.removePoint(i * 3 + 2);
			points.removePoint(i * 3 + 1);
			points.removePoint(i * 3);
		}
	}
	
	private RoadJunction placeJunction(IContainer container, RoadJunction junction, GISPoint junctionPoint) {
		// The junction was created earlier so roads could already reference it; here it only
		// receives its projected position and a free name.
		GPoint convertedPoint = toProjectedPoint(new GPrecisionPoint(junctionPoint.getLatitude(), junctionPoint.getLongitude()));
		String name = stripTrailingDigits(junction.getName());
		if (name == null) name = DefaultNames.road;
		junction.setName(container.getFreeElementName(name));
		junction.setX(convertedPoint.preciseX());
		junction.setY(convertedPoint.preciseY());
		
		return junction;
	}
	
	/**
	 * Places the node at the projected point and flags it as a fake node before the path commands
	 * link paths to it.
	 */
	private PointNode placeFakeNode(IContainer container, PointNode fakeNode, GISPoint fakeNodePoint) {
		GPoint convertedPoint = toProjectedPoint(new GPrecisionPoint(fakeNodePoint.getLatitude(), fakeNodePoint.getLongitude()));
		String name = stripTrailingDigits(fakeNode.getName());
		if (name == null) name = DefaultNames.pointNode;
		fakeNode.setName(container.getFreeElementName(name));
		fakeNode.setX(convertedPoint.preciseX());
		fakeNode.setY(convertedPoint.preciseY());
		fakeNode.setName(container.getFreeElementName(DefaultNames.pointNode));
		fakeNode.setFakeNode(true);
		return fakeNode;
	}
	
	private Path createPath(IContainer container, GISRoute edge, HashMap<GISPoint, PointNode> pointNodes) {
		Path path = ElementCreator.create(Path.class, ModelUtilities.getParentAoc(gisMap));
		String name = stripTrailingDigits(edge.getName());
		if (name == null) name = DefaultNames.path;
		path.setName(container.getFreeElementName(name));
		GPointList points = simplifyPointList((GPointList) edge.getPointList());
		MathUtils.fitToPoints(path, points);
		// Only ends shared by more than two routes have a node; other ends stay unlinked.
		PointNode startNode = pointNodes.get(edge.getSource());
		PointNode endNode = pointNodes.get(edge.getTarget());
		if (startNode != null)
			path.setSource(startNode);
		if (endNode != null)
			path.setTarget(endNode);
		path.setPointList(points);
		return path;
	}
	
	private GPointList simplifyPointList(GPointList pointList) {
		// The cast through Object lets the GPointList be passed as a GPrecisionPointList, and it
		// fails at run time unless the list really is one.
		GPointList simplifiedPointList = GISUtils.getSimplifiedPointList(gisMap, (GPrecisionPointList) (Object) pointList, null, 0.5);
		int size = simplifiedPointList.size();
		// With four or more points, the first two and last two entries are overwritten with the
		// source list's own, so the ends match the source exactly.
		if (size >= 4) {
			simplifiedPointList.setPoint(pointList.getPoint(0), 0);
			simplifiedPointList.setPoint(pointList.getPoint(1), 1);
			simplifiedPointList.setPoint(pointList.getPoint(pointList.size() - 2), size - 2);
			simplifiedPointList.setPoint(pointList.getPoint(pointList.size() - 1), size - 1);
		}
		// Copying and then setting the size to zero gives an empty list of the same kind;
		// filteredPoints is a second empty copy that receives the projected points.
		GPointList points = simplifiedPointList.getCopy();
		points.setSize(0);
		GPointList filteredPoints = points.getCopy();
		for (int i = 0; i < size; i++) {
			GPoint projectedPoint = toProjectedPoint(simplifiedPointList.getPoint(i));
			filteredPoints.addPoint(projectedPoint);
		}
		
		OMPoint prevRemainderPoint = filteredPoints.getFirstPoint();
		// Always keeps the first and last points, and drops any interior point at zero distance
		// from the last kept one; each kept point is added three times. Example: projected A, A,
		// B, C yields A, B, C, which is nine entries.
		for (int i = 0; i < size; i++) {
			GPoint pointToAdd = filteredPoints.getPoint(i);
			if (i == 0 || i == size - 1) {
				prevRemainderPoint = pointToAdd;
			}
			else {
				double dist = MathUtils.distance(prevRemainderPoint, pointToAdd);
				if (dist > 0) {
					prevRemainderPoint = pointToAdd;
				}
				else
					continue;
			}
			points.addPoint(pointToAdd);
			points.addPoint(pointToAdd);
			points.addPoint(pointToAdd);
		}
		return points;
	}
	
	private GPrecisionPoint toProjectedPoint(GPoint sourcePoint) {
		// X is passed as latitude and Y as longitude; the projected result is shifted by the map's
		// position so it lands inside the map's drawing area.
		Point2D dest = projection.forward(sourcePoint.preciseX(),  sourcePoint.preciseY());
		return new GPrecisionPoint(gisMap.getX() + dest.getX(), gisMap.getY() + dest.getY());
	}
}
