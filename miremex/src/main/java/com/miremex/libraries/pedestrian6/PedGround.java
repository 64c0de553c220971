/*
 * Holds one pedestrian ground: its wall obstacles, the pedestrians on it, and the tie network used
 * to route them. Walls are cut into obstacle segments and tie nodes are found on them. Ties are
 * then generated: kind 0 from user lines, kind 1 as directional ties from nodes, kind 2 between
 * nodes. Depending on avoidCrowds, the ties are linked either into tie segments searched by
 * graphPathLookup or into a crowd-aware visibility graph searched by A*. findPath answers route
 * queries as a list of tie shapes. A spatial grid and a density tracker follow pedestrians as they
 * are added and moved, and parameter setters push changes into the density map and the debug
 * shapes.
 */
package com.miremex.libraries.pedestrian6;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.graph.Edge;
import com.miremex.engine.graph.Graph;
import com.miremex.engine.graph.GraphPath;
import com.miremex.engine.graph.IGraphNodeFilter;
import com.miremex.engine.graph.Vertex;
import com.miremex.engine.graph.algorithms.GeometryUtils;
import com.miremex.engine.graph.algorithms.IEdgeGeometryInfo;
import com.miremex.engine.graph.algorithms.IVertexGeometryInfo;
import com.miremex.engine.graph.algorithms.shortestpath.AStarAlgorithm;
import com.miremex.engine.presentation.AgentAnimationSettings;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeOval;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Container for Pedestrian Library agents.
 * <p>
 * Keeps references to {@link Ped}, {@link Obstacle} and {@link TieSegment} objects.
 */
public class PedGround extends PedAgentBase {

	/**
	 * Linear color scheme for calculating colors of pedestrian density map in order of increasing density
	 */
	public static final PedDensityMap.PedColorScheme LINEAR_COLOR_SCHEME = PedDensityMap.PedColorScheme.Linear;

	/**
	 * Logarithmic color scheme for calculating colors of pedestrian density map in order of increasing density
	 */
	public static final PedDensityMap.PedColorScheme LOGARITHMIC_COLOR_SCHEME = PedDensityMap.PedColorScheme.Logaritmic;

	/**
	 * Color scheme with user defined colors of pedestrian density map in order of increasing density
	 */
	public static final PedDensityMap.PedColorScheme CUSTOM_COLOR_SCHEME = PedDensityMap.PedColorScheme.Custom;

	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = 621498633719334304L;

	/**
	 * Group of wall shapes; rebuildWallObstacles cuts each member into straight obstacle segments,
	 * and a null group yields no wall obstacles at all.
	 */
	public ShapeGroup walls;

	/**
	 * Distance within which a kind-0 tie counts as touching a point of an area outline in
	 * findTouchingTieShapes; it is passed through toMeters and squared before it is compared.
	 */
	public double wallsTouchTolerance;

	/**
	 * Optional group whose members are each cast to ShapeLine and turned into a kind-0 tie
	 * whenever ties are generated.
	 */
	public ShapeGroup additionalTies;

	/**
	 * Height that zAt returns for points lying in no area of this ground.
	 */
	public double z;

	/**
	 * When true, updateDensityMap registers this ground with pedDensityMap and enables the density
	 * tracker; when false it unregisters the ground and disables the tracker.
	 */
	public boolean enableDensityMap;

	/**
	 * Passed to pedDensityMap.setVisible by its setter, and by updateDensityMap only while the map
	 * is enabled.
	 */
	public boolean showDensityMap;

	/**
	 * Optional rectangle bounding the density map; when null the area is the bounding box of all
	 * obstacles. Neither it nor any group above it may be rotated, as densityMapAreaCoordinates
	 * checks each level.
	 */
	public ShapeRectangle densityMapArea;

	public boolean enableAttenuation;

	public double transparency;

	/**
	 * Copied into pedDensityMap, and also the base of the threshold used by customDensityColor.
	 */
	public double criticalDensity;

	public PedDensityMap.PedColorScheme colorScheme;

	public boolean showAdvanced;

	/**
	 * Clearance kept between a tie and a wall: directional ties start this far out from their node
	 * and stop this far short of the nearest obstacle they run into.
	 */
	public double gapBetweenTieAndWall;

	/**
	 * Length given to directional ties, and the exclusive upper bound on the distance between two
	 * nodes joined by an internode tie.
	 */
	public double maximumTieLength;

	/**
	 * Angle limit in radians, compared with atan2 results, below which a node direction is dropped
	 * for lying too close to an internode tie at that node.
	 */
	public double minimumAngleBetweenTies;

	/**
	 * When true, generateTies removes an internode tie that crosses an internode tie placed after
	 * it in the list.
	 */
	public boolean deleteCrossingInternodeTies;

	/**
	 * Renders the tie nodes at runtime.
	 */
	public boolean renderNodes;

	/**
	 * Debug shape colours are read only when updateRendering builds shapes, so changing one while
	 * its shapes are shown leaves them in the old colour until the layer is switched off and on.
	 */
	public Color nodeColor;

	/**
	 * Like renderNodes, switching renderTies, renderEdges or renderObstacles through its setter
	 * calls updateRendering at once.
	 */
	public boolean renderTies;

	public Color tieColor;

	public boolean renderEdges;

	public Color edgeColor;

	public boolean renderObstacles;

	public Color obstacleColor;

	/**
	 * Filled lazily by getParameterNames and shared by every instance of the class.
	 */
	@MireMexInternalCodegenAPI
	private static String[] parameterNames;

	/**
	 * Spatial index of the obstacles and pedestrians of this ground.
	 */
	SpatialGrid spatialGrid;

	/**
	 * Crowd-aware routing graph used by findAvoidingPath and by the avoidCrowds branch of
	 * updateRendering; it stays null until buildVisibilityGraph first runs.
	 */
	private VisibilityGraph visibilityGraph;

	private PathCache pathCache;

	/**
	 * List of all peds currently located on this ground.
	 */
	LinkedHashSet<Ped> peds = new LinkedHashSet<Ped>();

	/**
	 * The list of obstacles, used to store raw lists of walls.
	 */
	private ArrayList<Obstacle> obstacles = new ArrayList<Obstacle>();

	/**
	 * The list of ties, used to store visibility graph nodes.
	 */
	private ArrayList<Tie> ties = new ArrayList<Tie>();

	/**
	 * The list of ties' nodes build from the raw list of walls.
	 */
	private ArrayList<TieNode> tieNodes = new ArrayList<TieNode>();

	/**
	 * The list of ties's beams (or edges of visibility graph) build
	 * from the corresponding list of nodes.
	 */
	private ArrayList<TieSegment> tieSegments = new ArrayList<TieSegment>();

	ArrayList<PedGround> linkedGrounds = new ArrayList<PedGround>();

	/**
	 * Shapes rendering the tie nodes.
	 */
	private ArrayList<Shape> nodeShapes = new ArrayList<Shape>();

	/**
	 * Debug shapes for graph edges, and without avoidCrowds also their length labels, currently in
	 * configuration.debugShapes; an empty list means the layer is not shown.
	 */
	private ArrayList<Shape> edgeShapes = new ArrayList<Shape>();

	/**
	 * Debug lines for ties currently added to configuration.debugShapes; empty means not shown.
	 */
	private ArrayList<Shape> tieShapes = new ArrayList<Shape>();

	/**
	 * Debug lines for obstacles currently added to configuration.debugShapes; empty means not
	 * shown.
	 */
	private ArrayList<Shape> obstacleShapes = new ArrayList<Shape>();

	/**
	 * Built once by getElementDesciptors and shared by every instance.
	 */
	@MireMexInternalCodegenAPI
	private static Map<String, IElementDescriptor> elementDescriptors = null;

	@MireMexInternalCodegenAPI
	private static short reservedValue = 0;

	/**
	 *Density map is some kind of raster 2D-map which depict pedestrian density within the ground.
	 * @see PedDensityMap
	 */
	public PedDensityMap pedDensityMap;

	/* PARAMETERS */

	@MireMexInternalCodegenAPI
	public ShapeGroup _walls_DefaultValue_xjal() {
		return null;
	}

	/**
	 * Like every parameter setter here, it returns early when the value is the same (reference
	 * equality for objects), so onChange fires only on a real change. New walls take effect at the
	 * next rebuildWallObstacles, for example through resetWalls_xjal.
	 */
	public void set_walls(ShapeGroup walls) {
		if (walls == this.walls) {
			return;
		}
		this.walls = walls;
		onChange();
	}

	private void onWallsChange() {}

	@MireMexInternalCodegenAPI
	private static void onWallsChangeAction() {}

	@MireMexInternalCodegenAPI
	public double _wallsTouchTolerance_DefaultValue_xjal() {
		return 3.0;
	}

	/**
	 * The tolerance is read on each findTouchingTieShapes call, so a change applies to the very
	 * next call.
	 */
	public void set_wallsTouchTolerance(double wallsTouchTolerance) {
		if (wallsTouchTolerance == this.wallsTouchTolerance) {
			return;
		}
		this.wallsTouchTolerance = wallsTouchTolerance;
		onChange();
	}

	private void onWallsTouchToleranceChange() {}

	@MireMexInternalCodegenAPI
	private static void onWallsTouchToleranceChangeAction() {}

	@MireMexInternalCodegenAPI
	public ShapeGroup _additionalTies_DefaultValue_xjal() {
		return null;
	}

	/**
	 * New tie lines are picked up only at the next tie generation, such as in resetWalls_xjal or
	 * initializeGround.
	 */
	public void set_additionalTies(ShapeGroup additionalTies) {
		if (additionalTies == this.additionalTies) {
			return;
		}
		this.additionalTies = additionalTies;
		onChange();
	}

	private void onAdditionalTiesChange() {}

	@MireMexInternalCodegenAPI
	private static void onAdditionalTiesChangeAction() {}

	@MireMexInternalCodegenAPI
	public double _z_DefaultValue_xjal() {
		return 0.0;
	}

	/**
	 * zAt reads the field on each call, so no rebuild is needed.
	 */
	public void set_z(double z) {
		if (z == this.z) {
			return;
		}
		this.z = z;
		onChange();
	}

	private void onZChange() {}

	@MireMexInternalCodegenAPI
	private static void onZChangeAction() {}

	@MireMexInternalCodegenAPI
	public boolean _enableDensityMap_DefaultValue_xjal() {
		return false;
	}

	/**
	 * Unlike the tie parameters, the density switches run their change action at once: here
	 * updateDensityMap re-registers or unregisters the ground before onChange is called.
	 */
	public void set_enableDensityMap(boolean enableDensityMap) {
		if (enableDensityMap == this.enableDensityMap) {
			return;
		}
		this.enableDensityMap = enableDensityMap;
		onEnableDensityMapChangeAction();
		onChange();
	}

	private void onEnableDensityMapChange() {
		onEnableDensityMapChangeAction();
	}

	@MireMexInternalCodegenAPI
	private void onEnableDensityMapChangeAction() {
		updateDensityMap();
	}

	@MireMexInternalCodegenAPI
	public boolean _showDensityMap_DefaultValue_xjal() {
		return true;
	}

	/**
	 * The action calls pedDensityMap directly, so the map must already exist;
	 * instantiateEmbeddedObjects creates it for grounds built through the engine constructor.
	 */
	public void set_showDensityMap(boolean showDensityMap) {
		if (showDensityMap == this.showDensityMap) {
			return;
		}
		this.showDensityMap = showDensityMap;
		onShowDensityMapChangeAction();
		onChange();
	}

	private void onShowDensityMapChange() {
		onShowDensityMapChangeAction();
	}

	@MireMexInternalCodegenAPI
	private void onShowDensityMapChangeAction() {
		pedDensityMap.setVisible(this, showDensityMap);
	}

	@MireMexInternalCodegenAPI
	public ShapeRectangle _densityMapArea_DefaultValue_xjal() {
		return null;
	}

	/**
	 * The new area is applied the next time updateDensityMap runs; this setter does not call it.
	 */
	public void set_densityMapArea(ShapeRectangle densityMapArea) {
		if (densityMapArea == this.densityMapArea) {
			return;
		}
		this.densityMapArea = densityMapArea;
		onChange();
	}

	private void onDensityMapAreaChange() {}

	@MireMexInternalCodegenAPI
	private static void onDensityMapAreaChangeAction() {}

	@MireMexInternalCodegenAPI
	public boolean _enableAttenuation_DefaultValue_xjal() {
		return true;
	}

	/**
	 * The flag is forwarded to pedDensityMap by the change action before onChange fires.
	 */
	public void set_enableAttenuation(boolean enableAttenuation) {
		if (enableAttenuation == this.enableAttenuation) {
			return;
		}
		this.enableAttenuation = enableAttenuation;
		onEnableAttenuationChangeAction();
		onChange();
	}

	private void onEnableAttenuationChange() {
		onEnableAttenuationChangeAction();
	}

	@MireMexInternalCodegenAPI
	private void onEnableAttenuationChangeAction() {
		// These forwarding actions write the ground's current field into pedDensityMap, keeping
		// the two in step after doCreate copied the initial values.
		pedDensityMap.set_enableAttenuation(this.enableAttenuation);
		boolean enableAttenuation = this.enableAttenuation;
		pedDensityMap.set_enableAttenuation(enableAttenuation);
	}

	@MireMexInternalCodegenAPI
	public double _transparency_DefaultValue_xjal() {
		return 0.75;
	}

	/**
	 * Transparency is forwarded to pedDensityMap by the change action before onChange.
	 */
	public void set_transparency(double transparency) {
		if (transparency == this.transparency) {
			return;
		}
		this.transparency = transparency;
		onTransparencyChangeAction();
		onChange();
	}

	private void onTransparencyChange() {
		onTransparencyChangeAction();
	}

	@MireMexInternalCodegenAPI
	private void onTransparencyChangeAction() {
		pedDensityMap.set_transparency(this.transparency);
		double transparency = this.transparency;
		pedDensityMap.set_transparency(transparency);
	}

	@MireMexInternalCodegenAPI
	public double _criticalDensity_DefaultValue_xjal() {
		return 1.5;
	}

	/**
	 * The critical density is forwarded to pedDensityMap; customDensityColor reads the field
	 * directly, so its threshold moves too.
	 */
	public void set_criticalDensity(double criticalDensity) {
		if (criticalDensity == this.criticalDensity) {
			return;
		}
		this.criticalDensity = criticalDensity;
		onCriticalDensityChangeAction();
		onChange();
	}

	private void onCriticalDensityChange() {
		onCriticalDensityChangeAction();
	}

	@MireMexInternalCodegenAPI
	private void onCriticalDensityChangeAction() {
		pedDensityMap.set_criticalDensity(this.criticalDensity);
		double criticalDensity = this.criticalDensity;
		pedDensityMap.set_criticalDensity(criticalDensity);
	}

	@MireMexInternalCodegenAPI
	public PedDensityMap.PedColorScheme _colorScheme_DefaultValue_xjal() {
		return LOGARITHMIC_COLOR_SCHEME;
	}

	/**
	 * The colour scheme is forwarded to pedDensityMap by the change action before onChange.
	 */
	public void set_colorScheme(PedDensityMap.PedColorScheme colorScheme) {
		if (colorScheme == this.colorScheme) {
			return;
		}
		this.colorScheme = colorScheme;
		onColorSchemeChangeAction();
		onChange();
	}

	private void onColorSchemeChange() {
		onColorSchemeChangeAction();
	}

	@MireMexInternalCodegenAPI
	private void onColorSchemeChangeAction() {
		pedDensityMap.set_colorScheme(this.colorScheme);
		PedDensityMap.PedColorScheme colorScheme = this.colorScheme;
		pedDensityMap.set_colorScheme(colorScheme);
	}

	/**
	 * Returns the color of a density map cell for the custom color scheme.
	 *
	 * @param density value for current cell in density map
	 */
	public Color customDensityColor(final double density)
	{
		// Example: with criticalDensity 1.5 the threshold is 1.05, so a density of 1.2 is red and
		// 1.0 is transparent. pedDensityMap reaches this method through densityColor, so
		// overriding it changes the map's custom colours.
		if (density > this.criticalDensity * 0.7)
			return UtilitiesColor.red;
		return UtilitiesColor.transparent; // cells below 70% of critical density stay transparent
	}

	@MireMexInternalCodegenAPI
	public boolean _showAdvanced_DefaultValue_xjal() {
		return false;
	}

	public void set_showAdvanced(boolean showAdvanced) {
		if (showAdvanced == this.showAdvanced) {
			return;
		}
		this.showAdvanced = showAdvanced;
		onChange();
	}

	private void onShowAdvancedChange() {}

	@MireMexInternalCodegenAPI
	private static void onShowAdvancedChangeAction() {}

	@MireMexInternalCodegenAPI
	public double _gapBetweenTieAndWall_DefaultValue_xjal() {
		return 0.3;
	}

	/**
	 * Tie geometry uses the new gap only when ties are regenerated.
	 */
	public void set_gapBetweenTieAndWall(double gapBetweenTieAndWall) {
		if (gapBetweenTieAndWall == this.gapBetweenTieAndWall) {
			return;
		}
		this.gapBetweenTieAndWall = gapBetweenTieAndWall;
		onChange();
	}

	private void onGapBetweenTieAndWallChange() {}

	@MireMexInternalCodegenAPI
	private static void onGapBetweenTieAndWallChangeAction() {}

	@MireMexInternalCodegenAPI
	public double _maximumTieLength_DefaultValue_xjal() {
		return 5.0;
	}

	/**
	 * Like the gap, the maximum length affects only the next tie generation.
	 */
	public void set_maximumTieLength(double maximumTieLength) {
		if (maximumTieLength == this.maximumTieLength) {
			return;
		}
		this.maximumTieLength = maximumTieLength;
		onChange();
	}

	private void onMaximumTieLengthChange() {}

	@MireMexInternalCodegenAPI
	private static void onMaximumTieLengthChangeAction() {}

	@MireMexInternalCodegenAPI
	public double _minimumAngleBetweenTies_DefaultValue_xjal() {
		return 0.3;
	}

	/**
	 * The angle limit is applied only during the next tie generation.
	 */
	public void set_minimumAngleBetweenTies(double minimumAngleBetweenTies) {
		if (minimumAngleBetweenTies == this.minimumAngleBetweenTies) {
			return;
		}
		this.minimumAngleBetweenTies = minimumAngleBetweenTies;
		onChange();
	}

	private void onMinimumAngleBetweenTiesChange() {}

	@MireMexInternalCodegenAPI
	private static void onMinimumAngleBetweenTiesChangeAction() {}

	@MireMexInternalCodegenAPI
	public boolean _deleteCrossingInternodeTies_DefaultValue_xjal() {
		return true;
	}

	/**
	 * The switch is read only while ties are being generated.
	 */
	public void set_deleteCrossingInternodeTies(boolean deleteCrossingInternodeTies) {
		if (deleteCrossingInternodeTies == this.deleteCrossingInternodeTies) {
			return;
		}
		this.deleteCrossingInternodeTies = deleteCrossingInternodeTies;
		onChange();
	}

	private void onDeleteCrossingInternodeTiesChange() {}

	@MireMexInternalCodegenAPI
	private static void onDeleteCrossingInternodeTiesChangeAction() {}

	@MireMexInternalCodegenAPI
	public boolean _renderNodes_DefaultValue_xjal() {
		return false;
	}

	/**
	 * Switching calls updateRendering, which adds the node ovals and labels or removes them.
	 */
	public void set_renderNodes(boolean renderNodes) {
		if (renderNodes == this.renderNodes) {
			return;
		}
		this.renderNodes = renderNodes;
		onRenderNodesChangeAction();
		onChange();
	}

	private void onRenderNodesChange() {
		onRenderNodesChangeAction();
	}

	@MireMexInternalCodegenAPI
	private void onRenderNodesChangeAction() {
		updateRendering();
	}

	@MireMexInternalCodegenAPI
	public Color _nodeColor_DefaultValue_xjal() {
		return UtilitiesColor.blue;
	}

	/**
	 * Only node shapes built after this change use the new colour.
	 */
	public void set_nodeColor(Color nodeColor) {
		if (nodeColor == this.nodeColor) {
			return;
		}
		this.nodeColor = nodeColor;
		onChange();
	}

	private void onNodeColorChange() {}

	@MireMexInternalCodegenAPI
	private static void onNodeColorChangeAction() {}

	@MireMexInternalCodegenAPI
	public boolean _renderTies_DefaultValue_xjal() {
		return false;
	}

	public void set_renderTies(boolean renderTies) {
		if (renderTies == this.renderTies) {
			return;
		}
		this.renderTies = renderTies;
		onRenderTiesChangeAction();
		onChange();
	}

	private void onRenderTiesChange() {
		onRenderTiesChangeAction();
	}

	@MireMexInternalCodegenAPI
	private void onRenderTiesChangeAction() {
		updateRendering();
	}

	@MireMexInternalCodegenAPI
	public Color _tieColor_DefaultValue_xjal() {
		return UtilitiesColor.red;
	}

	public void set_tieColor(Color tieColor) {
		if (tieColor == this.tieColor) {
			return;
		}
		this.tieColor = tieColor;
		onChange();
	}

	private void onTieColorChange() {}

	@MireMexInternalCodegenAPI
	private static void onTieColorChangeAction() {}

	@MireMexInternalCodegenAPI
	public boolean _renderEdges_DefaultValue_xjal() {
		return false;
	}

	public void set_renderEdges(boolean renderEdges) {
		if (renderEdges == this.renderEdges) {
			return;
		}
		this.renderEdges = renderEdges;
		onRenderEdgesChangeAction();
		onChange();
	}

	private void onRenderEdgesChange() {
		onRenderEdgesChangeAction();
	}

	@MireMexInternalCodegenAPI
	private void onRenderEdgesChangeAction() {
		updateRendering();
	}

	@MireMexInternalCodegenAPI
	public Color _edgeColor_DefaultValue_xjal() {
		return UtilitiesColor.magenta;
	}

	public void set_edgeColor(Color edgeColor) {
		if (edgeColor == this.edgeColor) {
			return;
		}
		this.edgeColor = edgeColor;
		onChange();
	}

	private void onEdgeColorChange() {}

	@MireMexInternalCodegenAPI
	private static void onEdgeColorChangeAction() {}

	@MireMexInternalCodegenAPI
	public boolean _renderObstacles_DefaultValue_xjal() {
		return false;
	}

	public void set_renderObstacles(boolean renderObstacles) {
		if (renderObstacles == this.renderObstacles) {
			return;
		}
		this.renderObstacles = renderObstacles;
		onRenderObstaclesChangeAction();
		onChange();
	}

	private void onRenderObstaclesChange() {
		onRenderObstaclesChangeAction();
	}

	@MireMexInternalCodegenAPI
	private void onRenderObstaclesChangeAction() {
		updateRendering();
	}

	@MireMexInternalCodegenAPI
	public Color _obstacleColor_DefaultValue_xjal() {
		return UtilitiesColor.yellow;
	}

	public void set_obstacleColor(Color obstacleColor) {
		if (obstacleColor == this.obstacleColor) {
			return;
		}
		this.obstacleColor = obstacleColor;
		onChange();
	}

	private void onObstacleColorChange() {}

	@MireMexInternalCodegenAPI
	private static void onObstacleColorChangeAction() {}

	/**
	 * Every parameter field is reset directly, without setters, so no change actions or onChange
	 * run.
	 */
	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
		walls = _walls_DefaultValue_xjal();
		wallsTouchTolerance = _wallsTouchTolerance_DefaultValue_xjal();
		additionalTies = _additionalTies_DefaultValue_xjal();
		z = _z_DefaultValue_xjal();
		enableDensityMap = _enableDensityMap_DefaultValue_xjal();
		showDensityMap = _showDensityMap_DefaultValue_xjal();
		densityMapArea = _densityMapArea_DefaultValue_xjal();
		enableAttenuation = _enableAttenuation_DefaultValue_xjal();
		transparency = _transparency_DefaultValue_xjal();
		criticalDensity = _criticalDensity_DefaultValue_xjal();
		colorScheme = _colorScheme_DefaultValue_xjal();
		showAdvanced = _showAdvanced_DefaultValue_xjal();
		gapBetweenTieAndWall = _gapBetweenTieAndWall_DefaultValue_xjal();
		maximumTieLength = _maximumTieLength_DefaultValue_xjal();
		minimumAngleBetweenTies = _minimumAngleBetweenTies_DefaultValue_xjal();
		deleteCrossingInternodeTies = _deleteCrossingInternodeTies_DefaultValue_xjal();
		renderNodes = _renderNodes_DefaultValue_xjal();
		nodeColor = _nodeColor_DefaultValue_xjal();
		renderTies = _renderTies_DefaultValue_xjal();
		tieColor = _tieColor_DefaultValue_xjal();
		renderEdges = _renderEdges_DefaultValue_xjal();
		edgeColor = _edgeColor_DefaultValue_xjal();
		renderObstacles = _renderObstacles_DefaultValue_xjal();
		obstacleColor = _obstacleColor_DefaultValue_xjal();
	}

	@Override
	public boolean setParameter(String name, Object value, boolean callOnChange) {
		switch (name) {
			case "transparency":
				if (callOnChange) {
					set_transparency(((Number) value).doubleValue());
				} else {
					transparency = ((Number) value).doubleValue();
				}
				return true;
			case "densityMapArea":
				if (callOnChange) {
					set_densityMapArea((ShapeRectangle) value);
				} else {
					densityMapArea = (ShapeRectangle) value;
				}
				return true;
			case "renderEdges":
				if (callOnChange) {
					set_renderEdges((Boolean) value);
				} else {
					renderEdges = (Boolean) value;
				}
				return true;
			case "renderNodes":
				if (callOnChange) {
					set_renderNodes((Boolean) value);
				} else {
					renderNodes = (Boolean) value;
				}
				return true;
			case "deleteCrossingInternodeTies":
				if (callOnChange) {
					set_deleteCrossingInternodeTies((Boolean) value);
				} else {
					deleteCrossingInternodeTies = (Boolean) value;
				}
				return true;
			case "showAdvanced":
				if (callOnChange) {
					set_showAdvanced((Boolean) value);
				} else {
					showAdvanced = (Boolean) value;
				}
				return true;
			case "additionalTies":
				if (callOnChange) {
					set_additionalTies((ShapeGroup) value);
				} else {
					additionalTies = (ShapeGroup) value;
				}
				return true;
			case "maximumTieLength":
				if (callOnChange) {
					set_maximumTieLength(((Number) value).doubleValue());
				} else {
					maximumTieLength = ((Number) value).doubleValue();
				}
				return true;
			case "gapBetweenTieAndWall":
				if (callOnChange) {
					set_gapBetweenTieAndWall(((Number) value).doubleValue());
				} else {
					gapBetweenTieAndWall = ((Number) value).doubleValue();
				}
				return true;
			case "criticalDensity":
				if (callOnChange) {
					set_criticalDensity(((Number) value).doubleValue());
				} else {
					criticalDensity = ((Number) value).doubleValue();
				}
				return true;
			case "enableDensityMap":
				if (callOnChange) {
					set_enableDensityMap((Boolean) value);
				} else {
					enableDensityMap = (Boolean) value;
				}
				return true;
			case "z":
				if (callOnChange) {
					set_z(((Number) value).doubleValue());
				} else {
					z = ((Number) value).doubleValue();
				}
				return true;
			case "walls":
				if (callOnChange) {
					set_walls((ShapeGroup) value);
				} else {
					walls = (ShapeGroup) value;
				}
				return true;
			case "edgeColor":
				if (callOnChange) {
					set_edgeColor((Color) value);
				} else {
					edgeColor = (Color) value;
				}
				return true;
			case "nodeColor":
				if (callOnChange) {
					set_nodeColor((Color) value);
				} else {
					nodeColor = (Color) value;
				}
				return true;
			case "enableAttenuation":
				if (callOnChange) {
					set_enableAttenuation((Boolean) value);
				} else {
					enableAttenuation = (Boolean) value;
				}
				return true;
			case "minimumAngleBetweenTies":
				if (callOnChange) {
					set_minimumAngleBetweenTies(((Number) value).doubleValue());
				} else {
					minimumAngleBetweenTies = ((Number) value).doubleValue();
				}
				return true;
			case "wallsTouchTolerance":
				if (callOnChange) {
					set_wallsTouchTolerance(((Number) value).doubleValue());
				} else {
					wallsTouchTolerance = ((Number) value).doubleValue();
				}
				return true;
			case "renderObstacles":
				if (callOnChange) {
					set_renderObstacles((Boolean) value);
				} else {
					renderObstacles = (Boolean) value;
				}
				return true;
			case "colorScheme":
				if (callOnChange) {
					set_colorScheme((PedDensityMap.PedColorScheme) value);
				} else {
					colorScheme = (PedDensityMap.PedColorScheme) value;
				}
				return true;
			case "renderTies":
				if (callOnChange) {
					set_renderTies((Boolean) value);
				} else {
					renderTies = (Boolean) value;
				}
				return true;
			case "obstacleColor":
				if (callOnChange) {
					set_obstacleColor((Color) value);
				} else {
					obstacleColor = (Color) value;
				}
				return true;
			case "showDensityMap":
				if (callOnChange) {
					set_showDensityMap((Boolean) value);
				} else {
					showDensityMap = (Boolean) value;
				}
				return true;
			case "tieColor":
				if (callOnChange) {
					set_tieColor((Color) value);
				} else {
					tieColor = (Color) value;
				}
				return true;
			default:
				break;
		}
		return super.setParameter(name, value, callOnChange);
	}

	@Override
	public <T> T getParameter(String name) {
		switch (name) {
			case "transparency":
				return (T) Double.valueOf(transparency);
			case "densityMapArea":
				return (T) densityMapArea;
			case "renderEdges":
				return (T) Boolean.valueOf(renderEdges);
			case "renderNodes":
				return (T) Boolean.valueOf(renderNodes);
			case "deleteCrossingInternodeTies":
				return (T) Boolean.valueOf(deleteCrossingInternodeTies);
			case "showAdvanced":
				return (T) Boolean.valueOf(showAdvanced);
			case "additionalTies":
				return (T) additionalTies;
			case "maximumTieLength":
				return (T) Double.valueOf(maximumTieLength);
			case "gapBetweenTieAndWall":
				return (T) Double.valueOf(gapBetweenTieAndWall);
			case "criticalDensity":
				return (T) Double.valueOf(criticalDensity);
			case "enableDensityMap":
				return (T) Boolean.valueOf(enableDensityMap);
			case "z":
				return (T) Double.valueOf(z);
			case "walls":
				return (T) walls;
			case "edgeColor":
				return (T) edgeColor;
			case "nodeColor":
				return (T) nodeColor;
			case "enableAttenuation":
				return (T) Boolean.valueOf(enableAttenuation);
			case "minimumAngleBetweenTies":
				return (T) Double.valueOf(minimumAngleBetweenTies);
			case "wallsTouchTolerance":
				return (T) Double.valueOf(wallsTouchTolerance);
			case "renderObstacles":
				return (T) Boolean.valueOf(renderObstacles);
			case "colorScheme":
				return (T) colorScheme;
			case "renderTies":
				return (T) Boolean.valueOf(renderTies);
			case "obstacleColor":
				return (T) obstacleColor;
			case "showDensityMap":
				return (T) Boolean.valueOf(showDensityMap);
			case "tieColor":
				return (T) tieColor;
			default:
				break;
		}
		return (T) super.getParameter(name);
	}

	@Override
	public String[] getParameterNames() {
		String[] names;
		if ((names = PedGround.parameterNames) == null) {
			List<String> list = new ArrayList<>(Arrays.asList(super.getParameterNames()));
			list.add("walls");
			list.add("wallsTouchTolerance");
			list.add("additionalTies");
			list.add("z");
			list.add("enableDensityMap");
			list.add("showDensityMap");
			list.add("densityMapArea");
			list.add("enableAttenuation");
			list.add("transparency");
			list.add("criticalDensity");
			list.add("colorScheme");
			list.add("showAdvanced");
			list.add("gapBetweenTieAndWall");
			list.add("maximumTieLength");
			list.add("minimumAngleBetweenTies");
			list.add("deleteCrossingInternodeTies");
			list.add("renderNodes");
			list.add("nodeColor");
			list.add("renderTies");
			list.add("tieColor");
			list.add("renderEdges");
			list.add("edgeColor");
			list.add("renderObstacles");
			list.add("obstacleColor");
			PedGround.parameterNames = names = list.toArray(new String[list.size()]);
		}
		return names;
	}

	@Override
	@MireMexInternalCodegenAPI
	public Map<String, IElementDescriptor> getElementDesciptors() {
		// Built on first use from the superclass descriptors and kept for all later calls.
		if (elementDescriptors == null) {
			elementDescriptors = createElementDescriptors(super.getElementDesciptors(), PedGround.class);
		}
		return elementDescriptors;
	}

	@Override
	public String getNameOf(Agent agent) {
		if (agent == graphPathLookup) {
			return "graphPathLookup";
		}
		if (agent == pedDensityMap) {
			return "pedDensityMap";
		}
		return super.getNameOf(agent);
	}

	@Override
	public AgentAnimationSettings getAnimationSettingsOf(Agent agent) {
		return super.getAnimationSettingsOf(agent);
	}

	@Override
	public String getNameOf(AgentList<?> list) {
		return super.getNameOf(list);
	}

	@Override
	public AgentAnimationSettings getAnimationSettingsOf(AgentList<?> list) {
		return super.getAnimationSettingsOf(list);
	}

	/**
	 * The spatial grid limits the test to obstacles in cells along the line from (x, y) to the tie
	 * centre, and the set collects an obstacle spanning several cells only once. Unlike isVisible,
	 * every obstacle in those cells counts, blocking or not, and any crossing of the centre line
	 * makes the tie invisible.
	 */
	protected final boolean isTieVisibleFrom(final double x, final double y, final Tie tie) {
		final Set<GridCell> cellSet = this.spatialGrid.cellsAlong(x, y, tie.centerX, tie.centerY);

		final Set<Obstacle> obstacles = new LinkedHashSet<>();
		for (GridCell cell : cellSet) {
			for (Obstacle obstacle : cell.getObstacles()) obstacles.add(obstacle);
		}

		for (Obstacle obstacle : obstacles) {
			if (java.awt.geom.Line2D.linesIntersect(x, y, tie.centerX, tie.centerY,
					obstacle.x1, obstacle.y1, obstacle.x2, obstacle.y2)) return false;
		}
		return true;
	}

	/**
	 * Directed edge from one tie centre to another. The endpoints and length are copied when it is
	 * built, so createTieSegments must run again if a tie moves. As an inner class, each segment
	 * holds a reference to its ground.
	 */
	final class TieSegment implements Serializable {
		private static final long serialVersionUID = 1L;
		Tie source;

		Tie target;

		double length;

		double sourceX;

		double targetX;

		double sourceY;

		double targetY;

		TieSegment(Tie tiea, Tie tieb) {
			this.source = tiea;
			this.target = tieb;
			this.sourceX = tiea.centerX;
			this.sourceY = tiea.centerY;
			this.targetX = tieb.centerX;
			this.targetY = tieb.centerY;
			this.length = PedGround.getLength(this.targetX - this.sourceX, this.targetY - this.sourceY);
		}

	}

	/**
	 * The anonymous GraphPathLookup reads segment length, source and target through these three
	 * accessors.
	 */
	private static double segmentLength(final TieSegment seg) {
		return seg.length;
	}

	private static Tie segmentSource(final TieSegment seg) {
		return seg.source;
	}

	private static Tie segmentTarget(final TieSegment seg) {
		return seg.target;
	}

	/**
	 * Point on the walls from which ties start. It holds the angles still open for directional
	 * ties and the obstacles it lies on; createInternodeTies uses the obstacle lists to skip node
	 * pairs that sit on one blocking wall.
	 */
	static final class TieNode implements Serializable {
		private static final long serialVersionUID = 1L;
		double x;

		double y;

		List<Double> directions;

		List<Obstacle> obstacles;

		TieNode(double x, double y){
			this.x = x;
			this.y = y;
			this.directions = new ArrayList<Double>();
			this.obstacles = new ArrayList<Obstacle>();
		}
		
		/**
		 * Squared distance below 0.04, that is, the points are closer than 0.2.
		 */
		final boolean isNear(double x, double y){
			if (Geometry.distanceSq(this.x, this.y, x, y) < 0.04) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Tie built by this ground. from and to are set only for kind-2 internode ties and stay null
	 * for the other kinds.
	 */
	static final class ShapeTie extends Tie implements Serializable {
		private static final long serialVersionUID = 1L;
		TieNode from;

		TieNode to;
		ShapeTie(final PedConfiguration parameters){
			super(parameters);
		}
	}

	/* PED LOOKUP */

	public GraphPathLookup<TieSegment, Tie> graphPathLookup;

	/**
	 * Builds the tie-segment path lookup. Its edge callbacks read length, source and target from
	 * TieSegment, and its node and edge lists are bound later, in doCreate.
	 */
	private GraphPathLookup<TieSegment, Tie> instantiateGraphPathLookup(){
		return new GraphPathLookup<TieSegment, Tie>(getEngine(), this, null){
			@Override
			public double edgeLength(TieSegment edge){
				return segmentLength(edge);
			}

			@Override
			public Tie edgeSource(TieSegment edge){
				return segmentSource(edge);
			}

			@Override
			public Tie edgeTarget(TieSegment edge){
				return segmentTarget(edge);
			}
		};
	}

	private void setupGraphPathLookupParameters(GraphPathLookup<TieSegment, Tie> obj){
		assignGraphPathLookupParameters(obj);
	}

	@MireMexInternalCodegenAPI
	private void doCreateGraphPathLookup(GraphPathLookup<TieSegment, Tie> obj){
		callCreateGraphPathLookup(obj);
	}

	/**
	 * The lookup gets the ground's own lists, not copies, so createTieSegments refills its edge
	 * list in place and recalculate then sees the new segments.
	 */
	private void assignGraphPathLookupParameters(GraphPathLookup<TieSegment, Tie> obj){
		obj.edgesI = this.tieSegments;
		obj.nodesI = this.ties;
	}

	@MireMexInternalCodegenAPI
	private static void callCreateGraphPathLookup(GraphPathLookup<TieSegment, Tie> obj){
		obj.create();
	}

	/* DENSITY MAP */

	private PedDensityMap instantiatePedDensityMap(){
		// The map's custom colour callback is routed to this ground's customDensityColor through
		// densityColor.
		return new PedDensityMap(getEngine(), this, null){
			@Override
			public Color customDensityColor(double density){
				return PedGround.this.densityColor(density);
			}
		};
	}

	private void setupPedDensityMapParameters(PedDensityMap map){
		assignPedDensityMapParameters(map);
	}

	@MireMexInternalCodegenAPI
	private void doCreatePedDensityMap(PedDensityMap map){
		callCreatePedDensityMap(map);
	}

	/**
	 * The initial density settings are copied into the map before it is created; later changes
	 * reach it through the setters' change actions.
	 */
	private void assignPedDensityMapParameters(PedDensityMap map){
		map.transparency = this.transparency;
		map.criticalDensity = this.criticalDensity;
		map.enableAttenuation = this.enableAttenuation;
		map.colorScheme = this.colorScheme;
	}

	@MireMexInternalCodegenAPI
	private static void callCreatePedDensityMap(PedDensityMap map){
		map.create();
	}

	/**
	 * Font of the pedestrian count label in the icon.
	 */
	@MireMexInternalCodegenAPI
	private static java.awt.Font textFont = new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 8);

	/**
	 * Icon shape ids: polyline2 is 1, polyline 2, oval 3 and text3 4, so nextShapeId is 5; the
	 * presentation has id 0 and the icon group -1, matching the switch cases further down.
	 */
	private static int polyline2Id = 1;

	private static int polylineId = polyline2Id * 2;

	private static int ovalId = polylineId + 1;

	private static int text3Id = ovalId + 1;

	@MireMexInternalCodegenAPI
	private static int nextShapeId = text3Id + 1;

	@MireMexInternalCodegenAPI
	private static int presentationId = 0;

	@MireMexInternalCodegenAPI
	private static int[] groupContent = new int[]{polyline2Id, polylineId, ovalId, text3Id};

	private static int groupId = presentationId - 1;

	/**
	 * Point offsets of the two icon polylines: the six-point outline is shape 1 and the four-point
	 * one is shape 2.
	 */
	@MireMexInternalCodegenAPI
	private static double[] polyline2PointsDx = createPolyline2PointsDx();

	@MireMexInternalCodegenAPI
	private static double[] polyline2PointsDy = createPolyline2PointsDy();

	@MireMexInternalCodegenAPI
	private static double[] polylinePointsDx = createPolylinePointsDx();

	@MireMexInternalCodegenAPI
	private static double[] polylinePointsDy = createPolylinePointsDy();

	private ShapeTopLevelPresentationGroup presentation;

	/**
	 * Indirection used by the density map's colour callback, so the map always reaches the
	 * possibly overridden customDensityColor.
	 */
	private Color densityColor(double density) {
		return customDensityColor(density);
	}

	/**
	 * Whether paths are searched on the crowd-aware visibility graph.
	 */
	private boolean avoidCrowds;

	/**
	 * Created in initializePlainVariables. It is fed by addPed and removePed, is given its area by
	 * updateDensityMap, and supplies the grid drawn by the density layer.
	 */
	private DensityTracker densityTracker;

	/**
	 * Verbose logging, used during debug.
	 */
	public boolean trace;

	/**
	 * Marks position where the obstacles built from the walls start.
	 */
	private int wallObstaclesStart;

	/**
	 * Marks position where the obstacles built from the walls end.
	 */
	private int wallObstaclesEnd;

	/**
	 * Returns current number of peds/pedestrians on ground.
	 * @return current number of peds/pedestrians on ground
	 */
	@Override
	public int size(){
		// Counts the pedestrians registered through addPed; the icon's label and fill colour
		// depend on it.
		return this.peds.size();
	}

	/**
	 * Creates a tie from the given line and stores it.
	 */
	public ShapeTie createShapeTie(final ShapeLine netTie){
		// Kind 0 marks ties taken from a given line, the only kind findTouchingTieShapes
		// considers. The tie goes straight into ties, but it is not linked to any other tie until
		// the lookup or the graph is rebuilt.
		ShapeTie tie = new ShapeTie(configuration);
		tie.setLine(netTie);
		tie.kind = 0;
		tie.line = netTie;
		this.ties.add(tie);

		return tie;
	}

	/**
	 * Creates and stores new tie while the model is running.
	 * Assigned pedestrian are not replanned, so some previously
	 * assigned new paths may become much longer then needed.
	 */
	public ShapeTie createShapeTieAtRuntime(ShapeLine line){
		// Only the routing structure is rebuilt, not the generated ties, so the new tie is linked
		// to the existing ones. It is not recreated by the next resetWalls_xjal unless its line is
		// also in additionalTies.
		ShapeTie tie = createShapeTie(line);
		if (avoidCrowds) {
			buildVisibilityGraph();
		} else {
			updateTieLookup();
		}
		updateDensityMap();
		return tie;
	}

	@Override
	void onFactStartup(){
		rebuildWallObstacles();
		if (avoidCrowds) {
			buildVisibilityGraph();
		} else {
			updateTieLookup();
		}
		presentation.setPos(0.0, 0.0);
		// Walls and extra tie lines are registered as environment shapes of the configuration.
		if (walls != null) {
			configuration.addEnvShape(walls);
		}
		if (additionalTies != null) {
			configuration.addEnvShape(additionalTies);
		}
		updateDensityMap();
	}

	/**
	 * Rebuilds the obstacles made from the walls, keeping the obstacles added after them.
	 */
	private void rebuildWallObstacles(){
		// Integer.MAX_VALUE is the unset marker from initializePlainVariables. On the first call
		// both marks move to the current end, so obstacles added earlier stay in front of the wall
		// block.
		if (wallObstaclesStart == Integer.MAX_VALUE) {
			wallObstaclesStart = wallObstaclesEnd = obstacles.size();
		}
		// Obstacles appended after the wall block are saved and put back, so only the block in the
		// middle is replaced. Example: 3 earlier obstacles, 5 wall segments and 2 later ones make
		// 10. A rebuild keeps indices 0 to 2, drops the old 5, writes the new wall segments from
		// index 3, sets the end mark after them and appends the 2 again.
		ArrayList<Obstacle> added = new ArrayList<>(obstacles.subList(wallObstaclesEnd, obstacles.size()));
		// Removing from the back keeps the indices still to be visited valid.
		for (int i = obstacles.size() - 1; i >= wallObstaclesStart; i--) {
			obstacles.remove(i);
		}
		if (walls != null) {
			Iterator<?> iterator = walls.getShapes().iterator();
			while (iterator.hasNext()) {
				Shape wall = (Shape) iterator.next();
				// A wall shape may yield several segments, and each becomes its own obstacle that
				// remembers its source shape.
				for (double[] segment : ShapeSegments.toSegments(wall, configuration)) {
					obstacles.add(new Obstacle(segment, wall, this, false));
				}
			}
		}
		wallObstaclesEnd = obstacles.size();
		obstacles.addAll(added);
	}

	/**
	 * Each call starts again from empty node and tie lists.
	 */
	private void buildTies(){
		resetAndGenerateTies();
	}

	/**
	 * tieSegments is refilled from mutual visibility before recalculate, since the lookup shares
	 * that list.
	 */
	private void updateTieLookup(){
		this.createTieSegments();
		this.graphPathLookup.recalculate();
	}

	/**
	 * Creates a tie from the given point in the given direction, shortened at the first obstacle it crosses.
	 */
	private ShapeTie createDirectionalTie(double x, double y, double angle, double length){
		double cos = Math.cos(angle);
		double sin = Math.sin(angle);
		// The tie starts gapBetweenTieAndWall out from the node and, if nothing is hit, ends that
		// far short of length: with a gap of 0.3 and a length of 5 it spans 0.3 to 4.7 along the
		// direction.
		double startX = x + cos * gapBetweenTieAndWall;
		double startY = y + sin * gapBetweenTieAndWall;
		double endX = x + cos * (length - gapBetweenTieAndWall);
		double endY = y + sin * (length - gapBetweenTieAndWall);
		Point point = acquirePoint();
		for (Obstacle obstacle : obstacles) {
			Point hit;
			// Each hit pulls the end back to one gap before the hit, and later obstacles are
			// tested against the shortened segment, so the end settles before the nearest hit.
			// Example with a gap of 0.3: a hit at 2.0 moves the end to 1.7, while a hit at 0.65
			// leaves 0.05, under 0.1, so no tie is made.
			if ((hit = Geometry.intersection(point, obstacle.x1, obstacle.y1, obstacle.x2, obstacle.y2, startX, startY, endX, endY)) != null) {
				double hitDistance;
				if ((hitDistance = getLength(hit.x - x, hit.y - y)) - 2.0 * gapBetweenTieAndWall < 0.1) {
					// The borrowed scratch point is handed back on every exit.
					releasePoint(point);
					return null;
				}
				endX = x + cos * (hitDistance - gapBetweenTieAndWall);
				endY = y + sin * (hitDistance - gapBetweenTieAndWall);
			}
		}
		releasePoint(point);
		ShapeTie tie = new ShapeTie(configuration);
		tie.setLine(startX, startY, endX, endY);
		// Kind 1 marks a directional tie; createInternodeTie relabels its result as kind 2.
		tie.kind = 1;
		ties.add(tie);
		return tie;
	}

	/**
	 * Creates a tie between two nodes unless such a tie exists or an obstacle separates them.
	 */
	private ShapeTie createInternodeTie(TieNode from, TieNode to){
		// A pair already joined in either direction is skipped, so visiting both (a, b) and (b, a)
		// yields one tie.
		for (Tie tie : ties) {
			if (tie instanceof ShapeTie && from.equals(((ShapeTie) tie).from) && to.equals(((ShapeTie) tie).to)) {
				return null;
			}
			if (from.equals(((ShapeTie) tie).to) && to.equals(((ShapeTie) tie).from)) {
				return null;
			}
		}
		double angle = Math.atan2(to.y - from.y, to.x - from.x);
		Point point = acquirePoint();
		for (Obstacle obstacle : obstacles) {
			Point hit;
			// Hits within gapBetweenTieAndWall of either node are tolerated, since nodes lie on
			// walls; a hit farther than the gap from both ends means a wall lies between the
			// nodes.
			if ((hit = Geometry.intersection(point, obstacle.x1, obstacle.y1, obstacle.x2, obstacle.y2, from.x, from.y, to.x, to.y)) != null) {
				double distanceFrom = getDistance(hit.x, hit.y, from.x, from.y);
				double distanceTo = getDistance(hit.x, hit.y, to.x, to.y);
				if (distanceFrom > gapBetweenTieAndWall && distanceTo > gapBetweenTieAndWall) {
					releasePoint(point);
					return null;
				}
			}
		}
		releasePoint(point);
		ShapeTie tie;
		// The tie is built as a directional tie from the first node, with the node distance as its
		// length, so it is trimmed by the gap at both ends and may be refused.
		if ((tie = createDirectionalTie(from.x, from.y, angle, getLength(to.x - from.x, to.y - from.y))) != null) {
			tie.kind = 2;
			tie.from = from;
			tie.to = to;
		}
		return tie;
	}

	/**
	 * Between consecutive ties that both belong to this ground, the lookup's graph distance is
	 * used; otherwise the straight centre-to-centre length is used.
	 */
	private double pathLength(List<Tie> list){
		double length = 0.0;
		for (int i = 1; i < list.size(); i++) {
			if (ties.contains(list.get(i - 1)) && ties.contains(list.get(i))) {
				length += graphPathLookup.distance(list.get(i - 1), list.get(i));
			} else {
				length += getLength(list.get(i).centerX - list.get(i - 1).centerX, list.get(i).centerY - list.get(i - 1).centerY);
			}
		}
		return length;
	}

	/**
	 * A tie counts only when isVisible finds the point clear from both of its ends and from its
	 * middle.
	 */
	private List<Tie> tiesVisibleFrom(double x, double y){
		List<Tie> list = new ArrayList<>();
		for (Tie tie : ties) {
			if (isVisible(tie, x, y)) {
				list.add(tie);
			}
		}
		return list;
	}

	final List<Shape> findPath(final double startPosX, final double startPosY, final Shape shape, final Ped ped){
		if (avoidCrowds) {
			return findAvoidingPath(startPosX, startPosY, shape, ped);
		}
		
		if(this.trace){
			this.traceln("Dump searchShortPath_XY_Tie( "+startPosX+", "+startPosY+", "+shape+")");
		}
		// The target shape is resolved to its tie by the configuration's tie handler; only
		// blocking obstacles decide whether the start sees the target centre directly.
		Tie endTie = configuration.getTieHandler().getTie(shape);
		if(this.trace){
			this.traceln("assigned tie = "+endTie.toString());
		}
		
		boolean visible = true;
		double endPosX = endTie.centerX;
		double endPosY = endTie.centerY;
		for (Iterator<Obstacle> iterator = this.obstacles.iterator(); iterator.hasNext();){
			Obstacle obstacle = iterator.next();
			if (obstacle.blocking){
				if(java.awt.geom.Line2D.linesIntersect(startPosX, startPosY, endPosX, endPosY, obstacle.x1, obstacle.y1, obstacle.x2, obstacle.y2)){
					visible = false;
					break;
				}
			}
		}
		
		double currentCost = Double.POSITIVE_INFINITY;
		List<Tie> bestTiePath = null;
		List<Shape> retval = null;
		// Without direct sight, every tie seen from the start is paired with every end-side tie.
		// The end side is the target tie alone when it belongs to this ground, otherwise the ties
		// that see it.
		if (!visible){
			List<Tie> arrivalTies = this.tiesVisibleFrom(startPosX, startPosY);
			List<Tie> leavingTies = null;
			if (this.ties.contains(endTie)){
				leavingTies = new ArrayList<Tie>();
				leavingTies.add(endTie);
			} else {
				leavingTies = this.tiesVisibleFrom(endTie);
			}
			if(this.trace){
				this.traceln("Visible ties at entrance (total " + arrivalTies.size() + "):");
				this.traceln("Visible ties at exit (total " + leavingTies.size() + "):");
			}
			for (int i = 0; i < arrivalTies.size(); ++i){
				Tie tie1 = arrivalTies.get(i);
				for (int ii = 0; ii < leavingTies.size(); ++ii){
					Tie tie2 = leavingTies.get(ii);
					List<Tie> pathTmp = graphPathLookup.findPath(tie1, tie2);
					if (pathTmp != null){
						// The cost is the lookup path length, plus the leg from the start to the
						// first tie and, when the last tie is not the target, the leg on to the
						// target. Example: a path of 10 with legs of 5 and 5 costs 20 and replaces
						// a current best of 25.
						double pathTmpCost = this.pathLength(pathTmp);
						pathTmpCost += PedGround.getLength(tie1.centerX - startPosX, tie1.centerY - startPosY);
						if (tie2 != endTie){
							pathTmpCost += PedGround.getLength(endTie.centerX - tie2.centerX, endTie.centerY - tie2.centerY);
						}
						if (currentCost > pathTmpCost){
							currentCost = pathTmpCost;
							bestTiePath = pathTmp;
						}
					}
				}
			}

		} else {
			// With direct sight, an empty list tells the caller to walk straight to the target.
			bestTiePath = new ArrayList<Tie>();
		}
		
		if (bestTiePath != null){
			retval = new ArrayList<Shape>();
			for (Tie tie : bestTiePath){
				retval.add(tie.line);
			}
			// The target's own shape is dropped, so only intermediate ties remain in the result.
			retval.remove(shape);
		}
		
		// With no route and tracing off, tracing is switched on and the search is repeated to log
		// its steps. Trace then stays on, the repeat's result is discarded, and null is returned.
		if (retval == null){
			if (!this.trace){
				this.trace = true;
				this.findPath(startPosX, startPosY, shape, ped);
			}
		}

		return retval;

	}

	/**
	 * Returns the shapes of the user-defined ties that lie close enough to the points of the given outline.
	 */
	final List<Shape> findTouchingTieShapes(final ShapePolyLine areaOutline){
		double maxdist = toMeters(wallsTouchTolerance); // Checks if line connecting areaOutline with node is 'close enough'.
		double maxdist2 = maxdist*maxdist; // We are comparing squared distances for sake of speed performance
		List<Shape> list = new ArrayList<Shape>();
		Point point = acquirePoint();

		// Checks ties for nearest to areaOutline's nodes
		for (int m = 0; m < areaOutline.getNPoints(); m++){
			// Outline points are made global and converted to meters so they can be compared with
			// tie coordinates.
			double x = toMeters(toGlobalX(areaOutline.getX() + areaOutline.getPointDx(m), areaOutline));
			double y = toMeters(toGlobalY(areaOutline.getY() + areaOutline.getPointDy(m), areaOutline));

			// For each node in areaOutline's line checks each tie

			for(final Tie ptr: this.ties){
				// Only kind-0 ties, those made from user lines, are considered. Each outline point
				// adds at most one tie line, and a tie near several points is added once per
				// point.
				if (ptr.kind == 0){
					double tieXDist = Geometry.segmentDistanceSq(point, ptr.x1, ptr.y1, ptr.x2, ptr.y2, x, y);

					if (tieXDist < maxdist2){ // If some tie is close considering previously calculated maxdist
						list.add(ptr.line); // Then we consider such tie to be connected to areaOutline
						break; // breaking from loop checking ties as we found one tie connected to our areaOutline node
					}
				}
			}

		}
		releasePoint(point);

		return list;
	}

	/**
	 * Collects the ties that isVisible finds clear of blocking obstacles along all four
	 * endpoint-to-endpoint lines from the given tie.
	 */
	private List<Tie> tiesVisibleFrom(Tie tie){
		List<Tie> list = new ArrayList<>();
		for (Tie other : ties) {
			if (isVisible(other, tie)) {
				list.add(other);
			}
		}
		return list;
	}

	/**
	 * The four lines joining each end of one tie to each end of the other are tested; a blocking
	 * obstacle crossing any of them makes the pair invisible, so visibility needs all four lines
	 * clear.
	 */
	private boolean isVisible(Tie tie, Tie tie2){
		boolean visible = true;
		Point point = acquirePoint();
		for (Obstacle obstacle : obstacles) {
			if (!obstacle.blocking) {
				continue;
			}
			if (Geometry.intersection(point, tie.x1, tie.y1, tie2.x1, tie2.y1, obstacle.x1, obstacle.y1, obstacle.x2, obstacle.y2) != null) {
				visible = false;
				break;
			}
			if (Geometry.intersection(point, tie.x1, tie.y1, tie2.x2, tie2.y2, obstacle.x1, obstacle.y1, obstacle.x2, obstacle.y2) != null) {
				visible = false;
				break;
			}
			if (Geometry.intersection(point, tie.x2, tie.y2, tie2.x1, tie2.y1, obstacle.x1, obstacle.y1, obstacle.x2, obstacle.y2) != null) {
				visible = false;
				break;
			}
			if (Geometry.intersection(point, tie.x2, tie.y2, tie2.x2, tie2.y2, obstacle.x1, obstacle.y1, obstacle.x2, obstacle.y2) != null) {
				visible = false;
				break;
			}
		}
		releasePoint(point);
		return visible;
	}

	/**
	 * Three lines to (x, y) are tested, from each end and from the midpoint; non-blocking
	 * obstacles are ignored.
	 */
	private boolean isVisible(Tie tie, double x, double y){
		boolean visible = true;
		for (Obstacle obstacle : obstacles) {
			if (obstacle.blocking && (Line2D.linesIntersect(tie.x1, tie.y1, x, y, obstacle.x1, obstacle.y1, obstacle.x2, obstacle.y2)
					|| Line2D.linesIntersect((tie.x1 + tie.x2) * 0.5, (tie.y1 + tie.y2) * 0.5, x, y, obstacle.x1, obstacle.y1,
					obstacle.x2, obstacle.y2) || Line2D.linesIntersect(tie.x2, tie.y2, x, y, obstacle.x1, obstacle.y1, obstacle.x2, obstacle.y2))) {
				visible = false;
				break;
			}
		}
		return visible;
	}

	/**
	 * The spatial grid is built over the obstacle list first, because the tie-segment graph
	 * builder and isTieVisibleFrom read it; ties come next, then routing, debug shapes and the
	 * density area.
	 */
	final void initializeGround(){
		spatialGrid = new SpatialGrid(3.0, obstacles);
		buildTies();
		if (avoidCrowds) {
			buildVisibilityGraph();
		} else {
			updateTieLookup();
		}
		updateRendering();
		updateDensityMap();
	}

	/**
	 * Obstacles added here survive rebuildWallObstacles whether they land before or after the wall
	 * block.
	 */
	final void addObstacles(final Collection<Obstacle> obstacles){
		this.obstacles.addAll(obstacles);
	}

	/**
	 * Generates ties between close tie nodes.
	 */
	private void createInternodeTies(){
		// Squared lengths are compared to avoid roots: with maximumTieLength 5, nodes 4 apart (16
		// < 25) are tried and nodes 6 apart (36) are skipped.
		double maxSqTieLen = this.maximumTieLength * this.maximumTieLength;
		for (Iterator<TieNode> iteri = this.tieNodes.iterator(); iteri.hasNext();){
			TieNode node1 = iteri.next();
			for (Iterator<TieNode> iteri2 = this.tieNodes.iterator(); iteri2.hasNext();){
				TieNode node2 = iteri2.next();
				if (node1 != node2){
					if (Geometry.distanceSq(node1.x, node1.y, node2.x, node2.y) >= maxSqTieLen) {
						continue; // If nodes are too far away from each other, ignore them
					}
					Obstacle obstacle = null;
					// Two nodes that both lie on the same blocking obstacle are not joined; any
					// other obstacle is left to the intersection test in createInternodeTie.
					for (Iterator<Obstacle> iteri3 = node1.obstacles.iterator(); iteri3.hasNext();){
						Obstacle obst = iteri3.next();
						if (!(obst.blocking && node2.obstacles.contains(obst))) {
							continue;
						}
						obstacle = obst;
						break;
					}
					if (obstacle == null) {
						this.createInternodeTie(node1, node2);
					}
				}
			}
		}
	}

	/**
	 * Each internode tie is compared only with the internode ties after it in the list, and when
	 * it crosses one, the earlier tie is removed and the later one kept. Removals are gathered
	 * first and applied after both loops, which keeps the iterators valid.
	 */
	private void deleteCrossingTies(){
		Set<Tie> deleted = new HashSet<Tie>();
		for (Iterator<Tie> iteri1 = this.ties.iterator(); iteri1.hasNext();){
			Tie tie1 = iteri1.next();
			if (tie1.kind != 2){
				continue;
			}
			boolean flag3 = false;
			for (Iterator<Tie> iteri2 = this.ties.iterator(); iteri2.hasNext();){
				Tie tie2 = iteri2.next();
				if (!flag3){
					if (tie1 == tie2){
						flag3 = true;
					}
					continue;
				}
				if (tie2.kind != 2){
					continue;
				}
				if (Line2D.linesIntersect(tie1.x1, tie1.y1, tie1.x2, tie1.y2, tie2.x1, tie2.y1, tie2.x2, tie2.y2)){
					deleted.add(tie1);
					break;
				}
			}
		}
		this.ties.removeAll(deleted);
	}

	/**
	 * For each internode tie, directions at its first node that lie within minimumAngleBetweenTies
	 * of the tie's angle are removed, and at its second node those near the reverse angle, pi
	 * added. With a limit of 0.3, a direction 0.2 from the tie is removed and one 0.5 away stays.
	 */
	private void removeNearParallelDirections(){
		for (Iterator<Tie> iteri = this.ties.iterator(); iteri.hasNext();){
			Tie tie = iteri.next();
			if (tie.kind != 2){
				continue;
			}
			TieNode node1 = ((ShapeTie)tie).from;
			TieNode node2 = ((ShapeTie)tie).to;
			double angle1 = Math.atan2(node2.y - node1.y, node2.x - node1.x);
			Set<Double> deleted = new HashSet<Double>();
			for (Iterator<Double> iteri1 = node1.directions.iterator(); iteri1.hasNext();){
				double angle2 = iteri1.next();
				double difference = Geometry.angleDifference(angle1, angle2);
				if (difference < minimumAngleBetweenTies){
					deleted.add(angle2);
				}
			}
			node1.directions.removeAll(deleted);

			angle1 += Math.PI;
			deleted.clear();
			for (Iterator<Double> iteri1 = node2.directions.iterator(); iteri1.hasNext();){
				double angle2 = iteri1.next();
				double difference = Geometry.angleDifference(angle1, angle2);
				if (difference < minimumAngleBetweenTies){
					deleted.add(angle2);
				}
			}
			node2.directions.removeAll(deleted);
		}
	}

	/**
	 * Generates default ties from every node to the each direction.
	 */
	private void createDirectionalTies(){
		// One tie of maximumTieLength is tried for each remaining direction of each node, and
		// refused directions are skipped.
		for (Iterator<TieNode> iteri = this.tieNodes.iterator(); iteri.hasNext();){
			TieNode node = iteri.next();
			for (Iterator<Double> iteri2 = node.directions.iterator(); iteri2.hasNext();){
				double direction = iteri2.next();

				Tie tie;
				if ((tie = this.createDirectionalTie(node.x, node.y, direction, this.maximumTieLength)) != null){
					tie.kind = 1;
				}
			}
		}
	}

	/**
	 * Forms ties from the manually specified shape lines.
	 */
	private void createAdditionalTies(){
		// Every member of the group is cast to ShapeLine before becoming a kind-0 tie.
		if (this.additionalTies != null){
			for (Iterator<?> iteri = this.additionalTies.getShapes().iterator(); iteri.hasNext();){
				Shape shape = (Shape) iteri.next();
				ShapeLine line = (ShapeLine)shape;
				this.createShapeTie(line);
			}
		}

	}

	/**
	 * Each debug layer follows one rule. When its flag is on and its list is empty, the shapes are
	 * built and added to configuration.debugShapes. When the flag is off and the list is not
	 * empty, they are removed and the list is cleared. A layer already shown is not rebuilt, which
	 * is why resetWalls_xjal switches every flag off and then on again.
	 */
	private void updateRendering(){
		if(this.avoidCrowds){
			if(this.renderNodes && this.nodeShapes.isEmpty()){
				// Each node gives an oval of radius 2 and a label, 5 pixels right and down,
				// showing how many directions it has left.
				for (TieNode node : this.tieNodes) {ShapeOval oval;
					(oval = new ShapeOval()).setPos(toPixels(node.x), toPixels(node.y));
					oval.setLineColor(this.nodeColor);
					oval.setRadius(2.0D);
					this.nodeShapes.add(oval);

					ShapeText text;
					(text = new ShapeText()).setPos(toPixels(node.x) + 5.0D, toPixels(node.y) + 5.0D);
					text.setColor(this.nodeColor);
					text.setText(this.format(node.directions.size()));
					((ArrayList)this.nodeShapes).add(text);
				}
				for (Shape o : this.nodeShapes) {
					configuration.debugShapes.add(o);
				}
			}
			else if (!this.renderNodes && !this.nodeShapes.isEmpty()) {
				for (Shape o : this.nodeShapes) {
					configuration.debugShapes.remove(o);
				}
				this.nodeShapes.clear();
			}
			if(this.renderObstacles && this.obstacleShapes.isEmpty()){
				for (Obstacle obstacle : this.obstacles) {ShapeLine line;
					(line = new ShapeLine()).setPos(toPixels(obstacle.x1), toPixels(obstacle.y1));
					line.setEndX(toPixels(obstacle.x2));
					line.setEndY(toPixels(obstacle.y2));
					line.setLineStyle(LINE_STYLE_DASHED);
					line.setColor(this.obstacleColor);
					this.obstacleShapes.add(line);
				}
				for (Shape shape : this.obstacleShapes) {
					configuration.debugShapes.add(shape);
				}
			}
			else if (!this.renderObstacles && !this.obstacleShapes.isEmpty()) {
				for (Shape shape : this.obstacleShapes) {
					configuration.debugShapes.remove(shape);
				}
				this.obstacleShapes.clear();
			}

			// With avoidCrowds, edges are taken from the visibility graph and carry no labels.
			if(this.renderEdges && this.edgeShapes.isEmpty()){
				Graph visibiltyGraph = visibilityGraph.getGraph();
				DecimalFormat df = new DecimalFormat("0.00");

				for (Edge graphEdge : (Set<Edge>) (Set) visibiltyGraph.getEdges()) {Edge edge;
					IEdgeGeometryInfo gi = GeometryUtils.getGeometryInfo(edge = graphEdge);
					ShapeLine visibilityLine;
					(visibilityLine = new ShapeLine()).setPos(toPixels(gi.getSourceX()), toPixels(gi.getSourceY()));
					visibilityLine.setEndX(toPixels(gi.getTargetX()));
					visibilityLine.setEndY(toPixels(gi.getTargetY()));
					visibilityLine.setLineStyle(LINE_STYLE_DOTTED);
					visibilityLine.setColor(this.edgeColor);
					this.edgeShapes.add(visibilityLine);
				}
				for (Shape shape : this.edgeShapes) {
					configuration.debugShapes.add(shape);
				}
			}
			else if (!this.renderEdges && !this.edgeShapes.isEmpty()) {
				for (Shape shape : this.edgeShapes) {
					configuration.debugShapes.remove(shape);
				}
				this.edgeShapes.clear();
			}
			if (this.renderTies && this.tieShapes.isEmpty()) {
				for (Tie t : this.ties) {ShapeLine shapeLine1;
					(shapeLine1 = new ShapeLine()).setPos(toPixels(t.x1), toPixels(t.y1));
					shapeLine1.setEndX(toPixels(t.x2));
					shapeLine1.setEndY(toPixels(t.y2));
					shapeLine1.setLineStyle(LINE_STYLE_DASHED);
					shapeLine1.setColor(this.tieColor);
					this.tieShapes.add(shapeLine1);
				} 
				for (Shape shape : this.tieShapes) {
					configuration.debugShapes.add(shape);
				}
			} 
			else if (!this.renderTies && !this.tieShapes.isEmpty()) {
				for (Shape w : this.tieShapes) {
					configuration.debugShapes.remove(w);
				}
				this.tieShapes.clear();
			}

		} else {
			if(this.renderNodes && this.nodeShapes.isEmpty()){
				for (TieNode node : this.tieNodes) {ShapeOval oval2;
					(oval2 = new ShapeOval()).setPos(toPixels(node.x), toPixels(node.y));
					oval2.setLineColor(this.nodeColor);
					oval2.setRadius(2.0D);
					this.nodeShapes.add(oval2);

					ShapeText text;
					(text = new ShapeText()).setPos(toPixels(node.x) + 5.0D, toPixels(node.y) + 5.0D);
					text.setColor(this.nodeColor);
					text.setText(this.format(node.directions.size()));
					((ArrayList)this.nodeShapes).add(text);
				}
				for (Shape shape : this.nodeShapes) {
					configuration.debugShapes.add(shape);
				}
			} else if (!this.renderNodes && !this.nodeShapes.isEmpty()) {
				for (Shape shape : this.nodeShapes) {
					configuration.debugShapes.remove(shape);
				}
				this.nodeShapes.clear();
			}
			// Without avoidCrowds, edges are the tie segments. Each is labelled at its midpoint
			// with its length to two decimals, so every segment adds two shapes.
			if(this.renderEdges && this.edgeShapes.isEmpty()){
				ArrayList<Shape> listShapeTieBase = this.edgeShapes;
				DecimalFormat df = new DecimalFormat("0.00");
				for (TieSegment elem : this.tieSegments) {ShapeLine s;
					(s = new ShapeLine()).setPos(toPixels(elem.sourceX), toPixels(elem.sourceY));
					s.setEndX(toPixels(elem.targetX));
					s.setEndY(toPixels(elem.targetY));
					s.setLineStyle(LINE_STYLE_DOTTED);
					s.setColor(this.edgeColor);
					listShapeTieBase.add(s);

					ShapeText text;
					(text = new ShapeText()).setPos(toPixels((elem.sourceX + elem.targetX) / 2.0D), toPixels((elem.sourceY + elem.targetY) / 2.0D));
					text.setColor(this.edgeColor);
					text.setAlignment(ALIGNMENT_CENTER);
					text.setText(df.format(elem.length));
					listShapeTieBase.add(text);
				}
				for (Shape shape : this.edgeShapes) {
					configuration.debugShapes.add(shape);
				}
			} else if (!this.renderEdges && !this.edgeShapes.isEmpty()) {
				for (Shape shape : this.edgeShapes) {
					configuration.debugShapes.remove(shape);
				}
				this.edgeShapes.clear();
			}
			if (this.renderTies && this.tieShapes.isEmpty()) {
				for (Tie t : this.ties) {ShapeLine shapeLine1;
					(shapeLine1 = new ShapeLine()).setPos(toPixels(t.x1), toPixels(t.y1));
					shapeLine1.setEndX(toPixels(t.x2));
					shapeLine1.setEndY(toPixels(t.y2));
					shapeLine1.setLineStyle(LINE_STYLE_DASHED);
					shapeLine1.setColor(this.tieColor);
					this.tieShapes.add(shapeLine1);
				} 
				for (Shape shape : this.tieShapes) {
					configuration.debugShapes.add(shape);
				}
			} 
			else if (!this.renderTies && !this.tieShapes.isEmpty()) {
				for (Shape w : this.tieShapes) {
					configuration.debugShapes.remove(w);
				}
				this.tieShapes.clear();
			}
			if(this.renderObstacles && this.obstacleShapes.isEmpty()){
				for (Obstacle obstacle : this.obstacles) {ShapeLine line;
					(line = new ShapeLine()).setPos(toPixels(obstacle.x1), toPixels(obstacle.y1));
					line.setEndX(toPixels(obstacle.x2));
					line.setEndY(toPixels(obstacle.y2));
					line.setLineStyle(LINE_STYLE_DASHED);
					line.setColor(this.obstacleColor);
					this.obstacleShapes.add(line);
				}
				for (Shape shape : this.obstacleShapes) {
					configuration.debugShapes.add(shape);
				}
			}
			else if (!this.renderObstacles && !this.obstacleShapes.isEmpty()) {
				for (Shape s : this.obstacleShapes) {
					configuration.debugShapes.remove(s);
				}
				this.obstacleShapes.clear();
			}
		}
	}

	/**
	 * Returns the first shape of the walls group.
	 */
	final Shape getFirstWall(){
		// Relies on walls being set and holding at least one shape.
		return (Shape)this.walls.get(0);
	}

	/**
	 * The pedestrian is registered in the set, the density tracker and the spatial grid, so both
	 * of those must exist; the set ignores a second add of the same pedestrian.
	 */
	final void addPed(Ped ped){
		this.peds.add(ped);
		this.densityTracker.addPed(ped);
		this.spatialGrid.addPed(ped);
	}

	/**
	 * Undoes addPed, from the grid back to the set.
	 */
	final void removePed(Ped ped){
		SpatialGrid.removePed(ped);
		this.densityTracker.removePed(ped);
		this.peds.remove(ped);
	}

	/**
	 * Only the spatial grid is updated for a move; the set and the tracker keep the same entry.
	 */
	final void updatePed(Ped ped){
		this.spatialGrid.updatePed(ped);
	}

	/**
	 * Returns all pedestrians/peds located on this ground.
	 * @return all pedestrians/peds located on this ground
	 */
	public Collection<Ped> getPeds(){
		// A read-only view: later additions show through it, but callers cannot change the set.
		return Collections.unmodifiableSet(this.peds);
	}

	/* INTERNAL ENGINE METHODS */

	public void readCustomData(java.io.ObjectInputStream in) {
		// After state is read back from the stream, each pedestrian is pointed at this ground
		// again and re-entered into the spatial grid. The density layer, if there is one, gets the
		// tracker's grid again.
		for (Iterator<Ped> iter = this.peds.iterator(); iter.hasNext();) {
			Ped ped = iter.next();
			ped.ground = this;
			this.spatialGrid.addPed(ped);
		}
		PedDensityMap.Layer layer = this.pedDensityMap.getLayer(this);
		if(layer != null){
			layer.getView().setGrid(this.getDensityGrid());
		}
	}

	@Override
	public String toString(){
		return Messages.formatMessage("GROUND_TOSTRING", this.getFullName(), this.size() );
	}

	/**
	 *
	 * Resets the walls of the environment and set the goTo commands of moving agents to replan.
	 * <br>!Updates pedestrian graph and visibility graph.
	 * <br><b>Rendering nodes, ties and visibility graph edges is turned off while resetting walls and restored afterwards.</b>
	 */
	public void resetWalls_xjal() {
		// Destinations are gathered before anything is rebuilt: each pedestrian walking under a
		// PedCmdGoTo owned by a PedGoTo contributes that PedGoTo once, and each is replanned once
		// the new routing is ready.
		final Set<PedGoTo> remoteDestinations = new HashSet<>();
		for (Ped f : peds) {
			if(f.command instanceof PedCmdGoTo){
				final Agent owner = ((PedCmdGoTo)(f.command)).getOwner();
				if(owner instanceof PedGoTo){
					remoteDestinations.add((PedGoTo)owner);
				}
			}
		}
		// Walls are re-cut, the grid gets the new obstacle list, and ties and routing are
		// regenerated, in that order.
		rebuildWallObstacles();
		spatialGrid.setObstacles(this.obstacles);
		this.buildTies();
		if (this.avoidCrowds) {
			this.buildVisibilityGraph();
		} else {
			this.updateTieLookup();
		}

		// replan all peds
		for (PedGoTo destination : remoteDestinations) {
			destination.replan(this);
		}
		// Switch off visualization of components before walls reset and turn it back again
		boolean oldRenderingNodes = this.renderNodes;
		boolean oldRenderingEdges = this.renderEdges;
		boolean oldRenderingTies = this.renderTies;
		boolean oldRenderingObstacles = this.renderObstacles;
		if (oldRenderingNodes || oldRenderingEdges || oldRenderingTies || oldRenderingObstacles) {
			this.renderNodes = false;
			this.renderEdges = false;
			this.renderTies = false;
			this.renderObstacles = false;
			this.updateRendering();
			this.renderNodes = oldRenderingNodes;
			this.renderEdges = oldRenderingEdges;
			this.renderTies = oldRenderingTies;
			this.renderObstacles = oldRenderingObstacles;
			this.updateRendering();
		}
		this.updateDensityMap();
	}

	/**
	 * Returns the z coordinate of the area of this ground containing the point, or the ground's z.
	 */
	final double zAt(double x, double y){
		// Area shapes use pixel coordinates, so the point is converted before the contains test;
		// the first matching area of this ground in the map's iteration order decides the height.
		double pixelX = toPixels(x);
		double pixelY = toPixels(y);
		for (Map.Entry<?, ?> entry : configuration.areaShapes.entrySet()) {
			PedArea area = (PedArea) entry.getValue();
			if (area.getGround() == this && ((Shape) entry.getKey()).contains(pixelX, pixelY)) {
				return area.zAt(x, y);
			}
		}
		return z;
	}

	@Override
	final void checkCreation(final PedAgentBase.CreationContext ctx){
		// A ground owned directly by the configuration skips the check.
		if (getOwner() instanceof PedConfiguration) return;

		// Creation is aborted once the nesting depth passes 60.
		if ( ++ ctx.depth > 60 ) {
			throw PedAgentBase.reportError(new RuntimeException(Messages.lookupMessage(Messages.quaternaryMessage)));
		}

		// At most one PedGround is allowed per creation context: the first stores a count of 1,
		// while a second reaches 2, sets creationError and throws.
		Integer num = ctx.counts.get(PedGround.class);
		if (num == null) {
			num = 0;
		}
		num = num + 1;
		if (num > 1) {
			creationError = true;
			throw PedAgentBase.reportError(new RuntimeException(Messages.formatMessage(Messages.primaryMessage,1,PedGround.class.getSimpleName())));
		}
		ctx.counts.put(PedGround.class, num);
	}

	/* INITIALIZATION */
	private void buildVisibilityGraph(){
		Graph graph;
		// GraphSettings.useObstacleGraph picks the builder; the tie-segment builder needs freshly
		// computed tie segments.
		if (GraphSettings.useObstacleGraph) {
			graph = (new ObstacleGraphBuilder(this, this.obstacles, this.ties)).build();
		} else {
			this.createTieSegments();
			graph = (new TieSegmentGraphBuilder(this.spatialGrid, this.ties, this.tieSegments)).build();
		}
		this.visibilityGraph = new VisibilityGraph(graph, this.spatialGrid);
	}

	/**
	 * Every start vertex is tried with every end vertex. The cost is the cached or A* path length,
	 * plus the leg from the start point to the first vertex and, unless the last vertex is the
	 * target tie's, the leg to the target centre. Returns null when no pair connects.
	 */
	private GraphPath findBestGraphPath(double startPosX, double startPosY, Shape shape, IGraphNodeFilter filter, List<Vertex> vertexes, List<Vertex> vertexes2){
		Tie endTie = configuration.getTieHandler().getTie(shape);
		GraphPath bestGraphPath = null;
		
		double currentCost = Double.MAX_VALUE;
		for (Vertex vertex : vertexes){
			icycle: for (Vertex vertex2 : vertexes2){
				GraphPath curPath = this.findCachedPath(vertex, vertex2, filter);
				if (curPath == null) continue icycle;
				double curPathCost = GeometryUtils.getPathLength(curPath);

				IVertexGeometryInfo viInfo = GeometryUtils.getGeometryInfo(vertex);
				double dist = PedGround.getLength(viInfo.getX() - startPosX, viInfo.getY() - startPosY);
				curPathCost += dist;

				TieVertexInfo viInfo2 = (TieVertexInfo)GeometryUtils.getGeometryInfo(vertex2);
				if (viInfo2.getTie() != endTie){
					dist = PedGround.getLength(viInfo2.getX() - endTie.centerX, viInfo2.getY() - endTie.centerY);
					curPathCost += dist;
				}

				if(currentCost > curPathCost){
					currentCost = curPathCost;
					bestGraphPath = curPath;
				}
			}
		}

		return bestGraphPath;
	}
	
	/**
	 * Paths found by A* with the default costs are stored; a null result is not stored, so a
	 * missing path is searched again on every call.
	 */
	private GraphPath findCachedPath(Vertex vertex, Vertex vertex2, IGraphNodeFilter filter){
		PathCache pedPreffiLookupInfo = visibilityGraph.getPathCache();
		GraphPath bestGraphPath = pedPreffiLookupInfo.get(vertex, vertex2);
		if (bestGraphPath != null) {
			return bestGraphPath;
		}
		Graph graph = visibilityGraph.getGraph();

		AStarAlgorithm pedPrefAStar
				= new AStarAlgorithm(graph, PGAStarAlgorithmCostsImpls.DEFAULT_COSTS, filter);

		bestGraphPath = pedPrefAStar.compute(vertex, vertex2);
		if (bestGraphPath != null) {
			pedPreffiLookupInfo.put(bestGraphPath);
		}
		
		return bestGraphPath;
	}
	
	/**
	 * A temporary vertex is added for the start and wired to each given start vertex. The target
	 * tie's own vertex is reused when it has one; otherwise a temporary end vertex is added and
	 * wired to the end vertices.
	 */
	private GraphPath findLocalPath(final double startPosX, final double startPosY, final Tie endTie,
						final IGraphNodeFilter filter, final List<Vertex> vertexes,
						final List<Vertex> vertexes2, final Ped ped){
		final Graph graph = visibilityGraph.getGraph();
		
		final Vertex start = addPointVertex(startPosX, startPosY);
		final Set<Edge> startEdges = connectVertex(start, vertexes);
		
		final Vertex tieVertex = (Vertex) visibilityGraph.getTieVertices().get(endTie);
		final Vertex end = tieVertex != null ? tieVertex : addPointVertex(endTie.centerX, endTie.centerY);
		final Collection<Edge> endEdges = tieVertex != null ? tieVertex.getIncidents() : connectVertex(end, vertexes2);

		// The filter always admits the query's start and end vertices and their connecting edges,
		// which the graph's own filter does not know; the costs depend on the pedestrian.
		AStarAlgorithm algorithm = new AStarAlgorithm(graph, new PGAStarAlgorithmCostsImpls.LocalPathCosts(configuration, this.getEngine(), ped), new IGraphNodeFilter(){
			@Override
			public final boolean accept(final Vertex vertex){
				if ((start == vertex) || end == vertex) return true;
				return filter.accept(vertex);
			}
			
			@Override
			public final boolean accept(final Edge edge){
				if (startEdges.contains(edge)) return true;
				if (endEdges.contains(edge)) return true;
				return filter.accept(edge);
			}
		});
		
		GraphPath bestGraphPath;
		// Temporary vertices are removed on both outcomes, so the graph is left as it was before
		// the query.
		if ((bestGraphPath = algorithm.compute(start, end)) == null) {
			removeVertex(start);
			if (tieVertex == null) {
				removeVertex(end);
			}
			return null;
		}
		// The temporary start, and a temporary end, are cut from the vertex list; the path is
		// rebuilt only when the list actually changed.
		LinkedList<Vertex> correctedVertexes = new LinkedList<Vertex>(bestGraphPath.getVertices());
		if (bestGraphPath.getSourceVertex() == start) {
			correctedVertexes.removeFirst();
		}
		if (tieVertex == null && bestGraphPath.getTargetVertex() == end)
			correctedVertexes.removeLast();
		if (bestGraphPath.getVertices().size() != correctedVertexes.size())
			bestGraphPath = new GraphPath(graph, correctedVertexes);
		removeVertex(start);
		if (tieVertex == null) {
			removeVertex(end);
		}
		return bestGraphPath;
	}
	
	private List<Shape> findAvoidingPath(double startPosX, double startPosY, Shape shape, Ped ped){
		Tie endTie = configuration.getTieHandler().getTie(shape);
		
		boolean visible = true;
		double endPosX = endTie.centerX;
		double endPosY = endTie.centerY;
		for (java.util.Iterator<Obstacle> iterator = this.obstacles.iterator(); iterator.hasNext();){
			final Obstacle obstacle = iterator.next();
			if (!obstacle.blocking) continue;
			if(java.awt.geom.Line2D.linesIntersect(startPosX, startPosY, 
					endPosX, endPosY, obstacle.x1, obstacle.y1, 
					obstacle.x2, obstacle.y2)){
				visible = false;
				break;
			}
		}
		// Direct sight gives an empty list, matching findPath.
		if (visible) return new ArrayList<Shape>();
		List<Vertex> startTieVertexes = this.visibleVertices(startPosX, startPosY);
		List<Vertex> endTieVertexes = this.verticesNear(endTie);
		GraphPath graphPath = this.findLocalPath(startPosX, startPosY, endTie, visibilityGraph.getNodeFilter(), startTieVertexes, endTieVertexes, ped);
		if (graphPath == null) return null;
		List<Shape> retval = new LinkedList<Shape>();
		// findLocalPath has already removed its own point vertices, and each remaining vertex's
		// geometry is cast to TieVertexInfo to get its tie shape.
		for (Vertex endVertex : (List<Vertex>) (List) graphPath.getVertices()) {
		   if (endVertex == null) {
		      throw new RuntimeException();
		   }
		   IVertexGeometryInfo geometryInfo = GeometryUtils.getGeometryInfo(endVertex);
		   retval.add(((TieVertexInfo)geometryInfo).getTie().getShape());
		}
				
		return retval;
	}
	
	/**
	 * Only ties that have a vertex in the graph are returned.
	 */
	private List<Vertex> visibleVertices(double posX, double posY){
		List<Vertex> retval = new LinkedList<Vertex>();
		for (Iterator<Tie> iterator = this.tiesVisibleFrom(posX, posY).iterator(); iterator.hasNext();){
			Tie tie = iterator.next();
			Vertex vertexInfo = (Vertex)visibilityGraph.getTieVertices().get(tie);
			if (vertexInfo != null){
				retval.add(vertexInfo);
			}
		}
		
		return retval;
	}
	
	/**
	 * If the target tie has its own vertex, that vertex alone is used; otherwise the vertices of
	 * the ties that see it.
	 */
	private List<Vertex> verticesNear(Tie tie){
		List<Vertex> retval = new LinkedList<Vertex>();
		List<Tie> linked = null;
		if (visibilityGraph.getTieVertices().containsKey(tie)){
			linked = new LinkedList<Tie>();
			linked.add(tie);
		} else {
			linked = this.tiesVisibleFrom(tie);
		}
		for (Iterator<Tie> iterator = linked.iterator(); iterator.hasNext();){
			Tie tie2 = iterator.next();
			Vertex vertexInfo = (Vertex)visibilityGraph.getTieVertices().get(tie2);
			if (vertexInfo != null){
				retval.add(vertexInfo);
			}
		}
		
		return retval;
	}
	
	/**
	 * Point vertex: its geometry comes from the X and Y keys, and it is registered in the vertex
	 * set so that removeVertex can undo it.
	 */
	private Vertex addPointVertex(double posX, double posY){
		Graph graph = visibilityGraph.getGraph();
		Vertex retval = graph.addVertex();
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("X", posX);
		values.put("Y", posY);
		GeometryUtils.addGeometryInfo(retval, PedGeometryInfoFactory.INSTANCE, values);
		visibilityGraph.getVertices().add(retval);
		
		return retval;
	}

	/**
	 * Tie vertex: its geometry comes from the Tie key.
	 */
	private Vertex addTieVertex(Tie tie){
		Graph graph = visibilityGraph.getGraph();
		Vertex retval = graph.addVertex();
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("Tie", tie);
		GeometryUtils.addGeometryInfo(retval, PedGeometryInfoFactory.INSTANCE, values);
		visibilityGraph.getVertices().add(retval);
		
		return retval;
	}
	
	/**
	 * The edge gets geometry info from an empty values map, is set up with the spatial grid
	 * through TieSegmentGraphBuilder.setupEdge, and is registered in the edge set.
	 */
	private Edge addEdge(Vertex v1, Vertex v2){
		Graph graph = visibilityGraph.getGraph();
		Edge retval = graph.addEdge(v1, v2);
		Map<String, Object> values = Collections.emptyMap();
		GeometryUtils.addGeometryInfo(retval, PedGeometryInfoFactory.INSTANCE, values);
		TieSegmentGraphBuilder.setupEdge(retval, this.spatialGrid);
		visibilityGraph.getEdges().add(retval);
		
		return retval;
	}
	
	/**
	 * The new edges are returned in insertion order so that findLocalPath's filter can recognise
	 * them.
	 */
	private Set<Edge> connectVertex(Vertex vertex, Collection<Vertex> vertexes){
		Set<Edge> retval = new LinkedHashSet<Edge>();
		for (Iterator<Vertex> iterator = vertexes.iterator(); iterator.hasNext();){
			final Vertex startPoint = iterator.next();
			retval.add(addEdge(vertex, startPoint));
		}
		
		return retval;
	}
	
	private void removeVertex(Vertex vertex){
		// Incident edges are copied before the vertex leaves the graph, so they can still be taken
		// out of the edge set afterwards.
		Set<Edge> incidents = new HashSet<Edge>(vertex.getIncidents());
		visibilityGraph.getGraph().removeVertex(vertex);
		visibilityGraph.getVertices().remove(vertex);
		visibilityGraph.getEdges().removeAll(incidents);
	}
	
	/**
	 * Order: internode ties, optional crossing removal, directional ties, pruning of node
	 * directions, then user ties, which the crossing removal never sees.
	 */
	private void generateTies(){
		createInternodeTies();
		if (this.deleteCrossingInternodeTies) {
			deleteCrossingTies();
		}
		createDirectionalTies();
		removeNearParallelDirections();
		createAdditionalTies();
	}

	/**
	 * Nodes are found by Geometry from the current obstacle list and appended to tieNodes.
	 */
	private void findTieNodes(){
		Geometry geometry;
		List<TieNode> nodes = (geometry = new Geometry(configuration, this.obstacles)).findNodes();
		this.tieNodes.addAll(nodes);
	}

	/**
	 * Clearing first stops nodes and ties from piling up across rebuilds; ties made by
	 * createShapeTie from lines outside additionalTies are not restored.
	 */
	private void resetAndGenerateTies(){
		this.tieNodes.clear();
		this.ties.clear();
		this.findTieNodes();
		this.generateTies();
	}

	/**
	 * Debug drawing at height 0: vertices are cyan when plain points and red when they carry a
	 * tie, tie lines are red, and edges are green.
	 */
	private void drawGraph(boolean vertices, boolean edges, boolean ties){
		this.drawGraph(visibilityGraph.getGraph(), vertices, edges, ties);
	}
	
	private void drawGraph(Graph graph, boolean vertices, boolean edges, boolean ties){
		if(vertices || ties){
			for(Vertex vertex : (Set<Vertex>) (Set) graph.getVertices()){
				Tie tie = null;
				IVertexGeometryInfo info = GeometryUtils.getGeometryInfo(vertex);
				if(info instanceof TieVertexInfo){
					tie = ((TieVertexInfo)info).getTie();
				}
				if(vertices){
					configuration.drawDebugPoint(info.getX(), info.getY(), 0, (tie == null) ? Color.CYAN : Color.RED);
				}
				if(ties && tie != null){
					configuration.drawDebugLine(tie.x1, tie.y1, 0, tie.x2, tie.y2, 0, Color.RED);
				}
			}
		}
		if(edges){
			for(Edge edge : (Set<Edge>) (Set) graph.getEdges()){
				IEdgeGeometryInfo edgeInfo;
				edgeInfo = GeometryUtils.getGeometryInfo(edge);
				configuration.drawDebugLine(edgeInfo.getSourceX(), edgeInfo.getSourceY(), 0, edgeInfo.getTargetX(), edgeInfo.getTargetY(), 0, Color.GREEN);
			}
		}
	}
	
	/**
	 * Debug drawing of tie centres in red and tie segments in green.
	 */
	private void drawTieSegments(){
		for(Tie ptr : this.ties){
			configuration.drawDebugPoint(ptr.centerX, ptr.centerY, 0, Color.RED);
		}
		for(Iterator<TieSegment> iteri = this.tieSegments.iterator(); iteri.hasNext();){
			TieSegment segment = iteri.next();
			configuration.drawDebugLine(segment.sourceX, segment.sourceY, 0, segment.targetX, segment.targetY, 0, Color.GREEN);
		}
	}

	/**
	 * Returns tie list which could be used as visibility graph.
	 */
	private List<Tie> getTies(){
		return this.ties;
	}
	
	/**
	 * Every ordered pair of distinct, mutually visible ties gives a segment, so a visible pair
	 * gives two: three ties that all see each other give six. Each pair test scans all obstacles.
	 */
	private void createTieSegments(){
		this.tieSegments.clear();
		for (Tie tie : this.ties) {
			for (Tie tie2 : this.ties) {
				if (tie.equals(tie2)) {
					continue;
				}
				if (!this.isVisible(tie, tie2)) {
					continue;
				}
				this.tieSegments.add(new TieSegment(tie, tie2));
			}
		}
	}

	/**
	 * Does nothing when the mode is unchanged; otherwise it builds the routing for the new mode
	 * and then refreshes the debug shapes and the density map.
	 */
	public void setAvoidCrowds_xjal(boolean value){
		if (avoidCrowds == value) return;
		avoidCrowds = value;
		if (value) {
			this.buildVisibilityGraph();
		} else {
			this.updateTieLookup();
		}
		this.updateRendering();
		this.updateDensityMap();
	}

	private void updateDensityMap()
	{
		// density is calculated about currently created area
		if (this.enableDensityMap)
		{
			// The ground is removed before it is added back, so repeated calls leave it registered
			// once.
			pedDensityMap.removeGround(this);
			DensityArea tempValue = null;
			// An explicit area comes from densityMapAreaCoordinates, in meters; otherwise the
			// smallest rectangle holding every obstacle end is used. Example: obstacles
			// (1,2)-(5,2) and (3,-1)-(3,7) give (1,-1) to (5,7). With no obstacles the rectangle
			// collapses to the origin. The two cases pass different last arguments, 1 and 6, to
			// DensityArea.
			if (this.densityMapArea != null) {
				double[] coords = densityMapAreaCoordinates();
				tempValue = new DensityArea(coords[0], coords[1], coords[2], coords[3], 0.5, 1);
			} else {
				// looking for the minimal-possible rectangle
				double minX = Double.POSITIVE_INFINITY;
				double minY = Double.POSITIVE_INFINITY;
				double maxX = Double.NEGATIVE_INFINITY;
				double maxY = Double.NEGATIVE_INFINITY;
				if (!this.obstacles.isEmpty()) {
					for (Obstacle walls : this.obstacles) {
						if (walls.x1 < minX)
							minX = walls.x1;
						if (walls.y1 < minY)
							minY = walls.y1;
						if (walls.x2 < minX)
							minX = walls.x2;
						if (walls.y2 < minY)
							minY = walls.y2;
						if (walls.x1 > maxX)
							maxX = walls.x1;
						if (walls.y1 > maxY)
							maxY = walls.y1;
						if (walls.x2 > maxX)
							maxX = walls.x2;
						if (walls.y2 > maxY)
							maxY = walls.y2;
					} // for
				} else {
					minX = 0.0;
					minY = 0.0;
					maxX = 0.0;
					maxY = 0.0;
				}
				tempValue = new DensityArea(minX, minY, maxX, maxY, 0.5, 6);
			} // if
			this.densityTracker.setArea(tempValue);
			this.densityTracker.setEnabled(true);
			this.pedDensityMap.addGround(this);
			this.pedDensityMap.setVisible(this, this.showDensityMap);
		} // if
		else {
			this.pedDensityMap.removeGround(this);
			this.densityTracker.setEnabled(false);
			this.densityTracker.setArea((DensityArea) null);
		}
	}

	final DensityGrid getDensityGrid() {
		return this.densityTracker.getGrid();
	}

	private DensityArea getDensityArea()
	{
		return this.densityTracker.getArea();
	}

	final void resetDensityMaxima(){
		this.densityTracker.resetMaxima();
	}

	/**
	 * Returns coordinates of pedestrian density map area in meters.<br/>
	 * The elements of the array are ordered as follows: <br/>
	 * coords[0] - x coordinate of the left edge <br/>
	 * coords[1] - y coordinate of the top edge <br/>
	 * coords[2] - x coordinate of the right edge <br/>
	 * coords[3] - y coordinate of the bottom edge <br/>
	 */
	private double[] densityMapAreaCoordinates(){

		// Starts from the rectangle's local corners and walks up the group chain, applying each
		// level's scale and then its position, before converting to meters. Example: a 100 by 50
		// rectangle at (10, 20) with scale 1, inside a group at (200, 0) with scale 2, gives (10,
		// 20, 110, 70) and then (220, 40, 420, 140) in pixels.
		double coords[] = { 0, 0, densityMapArea.getWidth(), densityMapArea.getHeight() };
		Object currentShape = this.densityMapArea;
		while (true) {
			// strictly only the global rotation is supported
			if (((Shape)currentShape).getRotation() != 0.0)
					this.error( "Illegal rotation state for '" + "densityMapArea" + "'" );
			for (int i = 0; i < 4; i += 2) {
				coords[i] *= ((Shape)currentShape).getScaleX();
				coords[i + 1] *= ((Shape)currentShape).getScaleY();
			} // for
			for (int i = 0; i < 4; i += 2) {
				coords[i] += ((Shape)currentShape).getX();
				coords[i + 1] += ((Shape)currentShape).getY();
			} // for
			Shape tempShape = ((Shape)currentShape).getGroup();
			if (tempShape != null) currentShape = tempShape;
			else break;
		} // while
		for (int i = 0; i < 4; i++)
			coords[i] = toMeters(coords[i]);
		return coords;
	}

	/**
	 * Returns pedestrian density in the cell containing the specified point.
	 * This method returns data only about densities calculated via {@link PedDensityMap}.
	 *
	 * @param x1 - x position that belongs to ground
	 * @param y1 - y position that belongs to ground
	 * @return Pedestrian density
	 */
	public double currentDensity(double x1, double y1)
	{
		// Arguments are in pixels and are converted to meters before the density map is queried.
		double x = toMeters(x1);
		double y = toMeters(y1);
		return pedDensityMap.currentDensity(this, x, y);
	}

	/**
	 * Returns maximum of pedestrian density at the cell containing the specified point.
	 *
	 * @param x1 - x position which belongs to ground
	 * @param y1 - y position which belongs to ground
	 * @return maximum of pedestrian density in the current cell
	 */
	public double maximumDensity(double x1, double y1)
	{
		// Arguments are converted from pixels to meters, as in currentDensity.
		double x = toMeters(x1);
		double y = toMeters(y1);
		return pedDensityMap.maximumDensity(this, x, y);
	}

	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
		return false;
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
		return super.isEmbeddedAgentPresentationVisible(agent);
	}

	@MireMexInternalCodegenAPI
	private static double[] createPolyline2PointsDx() {
		return new double[]{0, -5, 0, 30, 35, 30};
	}

	@MireMexInternalCodegenAPI
	private static double[] createPolyline2PointsDy() {
		return new double[]{0, 10, 20, 20, 10, 0};
	}

	@MireMexInternalCodegenAPI
	private static double[] createPolylinePointsDx() {
		return new double[]{0, 0, 20, 20};
	}

	@MireMexInternalCodegenAPI
	private static double[] createPolylinePointsDy() {
		return new double[]{0, -10, -10, 0};
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean onShapeClick(int id, int index, double xFrom, double yFrom)
	{
		// Clicks on shape 1, the icon outline, are consumed here.
		switch (id) {
			case 1:
				return true;
		}
		return super.onShapeClick(id, index, xFrom, yFrom);
	}

	@Override
	@MireMexInternalCodegenAPI
	public int[] getShapeGroupContent(int id)
	{
		switch (id) {
			case -1:
				return groupContent;
		}
		return super.getShapeGroupContent(id);
	}

	@Override
	@MireMexInternalCodegenAPI
	public String getNameOfShape(int id)
	{
		switch (id) {
			case 1:
				return "polyline2";
			case 2:
				return "polyline";
			case 3:
				return "oval";
			case 4:
				return "text3";
		}
		return super.getNameOfShape(id);
	}

	@Override
	@MireMexInternalCodegenAPI
	public ShapeType getShapeType(int id)
	{
		switch (id) {
			case -1:
				return SHAPE_GROUP;
			case 1:
				return SHAPE_POLYLINE;
			case 2:
				return SHAPE_POLYLINE;
			case 3:
				return SHAPE_OVAL;
			case 4:
				return SHAPE_TEXT;
		}
		return super.getShapeType(id);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeX(int id, int index)
	{
		switch (id) {
			case 1:
				return 255;
			case 2:
				return 260;
			case 3:
				return 270;
			case 4:
				return 270;
		}
		return super.getShapeX(id, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeY(int id, int index)
	{
		switch (id) {
			case 1:
				return 200;
			case 2:
				return 215;
			case 3:
				return 210;
			case 4:
				return 220;
		}
		return super.getShapeY(id, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public Color getShapeLineColor(int id, int index)
	{
		switch (id) {
			case 1:
				return iconLineColor();
			case 2:
				return UtilitiesColor.black;
			case 3:
				return null;
		}
		return super.getShapeLineColor(id, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public Color getShapeFillColor(int id, int index)
	{
		switch (id) {
			case 1:
				// The outline stays unfilled while the ground has no pedestrians.
				return size() == 0 ? null : UtilitiesColor.YELLOW_GREEN;
			case 3:
				return UtilitiesColor.darkOliveGreen;
			case 4:
				return UtilitiesColor.black;
		}
		return super.getShapeFillColor(id, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public LineStyle getShapeLineStyle(int id, int index)
	{
		switch (id) {
			case 1:
				return LINE_STYLE_SOLID;
			case 2:
				return LINE_STYLE_SOLID;
			case 3:
				return LINE_STYLE_SOLID;
		}
		return super.getShapeLineStyle(id, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeLineWidth(int id, int index)
	{
		switch (id) {
			case 1:
				return iconLineWidth();
		}
		return super.getShapeLineWidth(id, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeWidth(int id, int index)
	{
		switch (id) {
			case 3:
				return 6;
		}
		return super.getShapeWidth(id, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeHeight(int id, int index)
	{
		switch (id) {
			case 3:
				return 6;
		}
		return super.getShapeHeight(id, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeRadiusX(int id, int index)
	{
		switch (id) {
			case 3:
				return 3;
		}
		return super.getShapeRadiusX(id, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeRadiusY(int id, int index)
	{
		switch (id) {
			case 3:
				// The oval is a circle: its vertical radius equals the horizontal one, 3.
				return getShapeRadiusX(id, index);
		}
		return super.getShapeRadiusY(id, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public int getShapeNPoints(int id, int index)
	{
		switch (id) {
			case 1:
				return 6;
			case 2:
				return 4;
		}
		return super.getShapeNPoints(id, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isShapeClosed(int id, int index)
	{
		switch (id) {
			case 1:
				return true;
			case 2:
				return true;
		}
		return super.isShapeClosed(id, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double[] getShapePointsDx(int id, int index)
	{
		switch (id) {
			case 1:
				return polyline2PointsDx;
			case 2:
				return polylinePointsDx;
		}
		return super.getShapePointsDx(id, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double[] getShapePointsDy(int id, int index)
	{
		switch (id) {
			case 1:
				return polyline2PointsDy;
			case 2:
				return polylinePointsDy;
		}
		return super.getShapePointsDy(id, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public Object getShapeText(int id, int index)
	{
		switch (id) {
			case 4:
				// The icon label shows the current pedestrian count.
				return format(size());
		}
		return super.getShapeText(id, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public java.awt.Font getShapeFont(int id, int index)
	{
		switch (id) {
			case 4:
				return textFont;
		}
		return super.getShapeFont(id, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public TextAlignment getShapeTextAlignment(int id, int index)
	{
		switch (id) {
			case 4:
				return ALIGNMENT_CENTER;
		}
		return super.getShapeTextAlignment(id, index);
	}

	@Override
	@MireMexInternalCodegenAPI
	public Object getPersistentShape(int id)
	{
		switch (id) {
			case 0:
				return this.presentation;
		}
		return super.getPersistentShape(id);
	}

	@Override
	@MireMexInternalCodegenAPI
	public String getNameOfShape_xjal(Object s)
	{
		// Any exception while matching the shape name yields null.
		if (s == null) return null;
		try {
			String name;
			if ((name = checkNameOfShape_xjal(s, presentation, "presentation" )) != null) return name;
		}
		catch (Exception e) { return null; }
		return super.getNameOfShape_xjal(s);
	}

	@MireMexInternalCodegenAPI
	private void drawParameters(	com.miremex.engine.presentation.Panel _pp_,
						Graphics2D g,
						boolean isIconDraw)
	{
		// Parameter labels are drawn only in the full view, never in the icon, at the same
		// positions that clickParameters tests.
		if( !isIconDraw ) drawParameter( _pp_, g, 350, 50, 10, 0, "walls", this.walls, 0 );
		if( !isIconDraw ) drawParameter( _pp_, g, 350, 190, 10, 0, "wallsTouchTolerance", this.wallsTouchTolerance, 0 );
		if( !isIconDraw ) drawParameter( _pp_, g, 350, 240, 10, 0, "additionalTies", this.additionalTies, 0 );
		if( !isIconDraw ) drawParameter( _pp_, g, 350, 380, 10, 0, "z", this.z, 0 );
		if( !isIconDraw ) drawParameter( _pp_, g, 350, 450, 10, 0, "enableDensityMap", this.enableDensityMap, 0 );
		if( !isIconDraw ) drawParameter( _pp_, g, 350, 470, 10, 0, "showDensityMap", this.showDensityMap, 0 );
		if( !isIconDraw ) drawParameter( _pp_, g, 350, 490, 10, 0, "densityMapArea", this.densityMapArea, 0 );
		if( !isIconDraw ) drawParameter( _pp_, g, 350, 560, 10, 0, "enableAttenuation", this.enableAttenuation, 0 );
		if( !isIconDraw ) drawParameter( _pp_, g, 350, 520, 10, 0, "transparency", this.transparency, 0 );
		if( !isIconDraw ) drawParameter( _pp_, g, 350, 540, 10, 0, "criticalDensity", this.criticalDensity, 0 );
		if( !isIconDraw ) drawParameter( _pp_, g, 350, 580, 10, 0, "colorScheme", this.colorScheme, 0 );
		if( !isIconDraw ) drawParameter( _pp_, g, 350, 600, 10, 0, "customDensityColor", null, 4096 );
		if( !isIconDraw ) drawParameter( _pp_, g, 350, 70, 10, 0, "showAdvanced", this.showAdvanced, 0 );
		if( !isIconDraw ) drawParameter( _pp_, g, 350, 220, 10, 0, "gapBetweenTieAndWall", this.gapBetweenTieAndWall, 0 );
		if( !isIconDraw ) drawParameter( _pp_, g, 350, 270, 10, 0, "maximumTieLength", this.maximumTieLength, 0 );
		if( !isIconDraw ) drawParameter( _pp_, g, 350, 290, 10, 0, "minimumAngleBetweenTies", this.minimumAngleBetweenTies, 0 );
		if( !isIconDraw ) drawParameter( _pp_, g, 350, 310, 10, 0, "deleteCrossingInternodeTies", this.deleteCrossingInternodeTies, 0 );
		if( !isIconDraw ) drawParameter( _pp_, g, 360, 90, 10, 0, "renderNodes", this.renderNodes, 0 );
		if( !isIconDraw ) drawParameter( _pp_, g, 470, 90, 10, 0, "nodeColor", this.nodeColor, 0 );
		if( !isIconDraw ) drawParameter( _pp_, g, 360, 130, 10, 0, "renderTies", this.renderTies, 0 );
		if( !isIconDraw ) drawParameter( _pp_, g, 470, 130, 10, 0, "tieColor", this.tieColor, 0 );
		if( !isIconDraw ) drawParameter( _pp_, g, 360, 110, 10, 0, "renderEdges", this.renderEdges, 0 );
		if( !isIconDraw ) drawParameter( _pp_, g, 470, 110, 10, 0, "edgeColor", this.edgeColor, 0 );
		if( !isIconDraw ) drawParameter( _pp_, g, 360, 150, 10, 0, "renderObstacles", this.renderObstacles, 0 );
		if( !isIconDraw ) drawParameter( _pp_, g, 470, 150, 10, 0, "obstacleColor", this.obstacleColor, 0 );
	}

	@MireMexInternalCodegenAPI
	private void drawPlainVariables(com.miremex.engine.presentation.Panel _pp_, Graphics2D g, boolean isIconDraw)
	{
		// The trace flag is drawn at the position that clickPlainVariables tests.
		if (!isIconDraw) drawPlainVariable(_pp_, g, 750, 180, 10, 0, "trace", this.trace, false);
	}

	@MireMexInternalCodegenAPI
	private void drawFunctions(com.miremex.engine.presentation.Panel _pp_,
					Graphics2D g,
					boolean isIconDraw)
	{
		if( !isIconDraw ) drawFunction( _pp_, g, 50, 100, 10, 0, "createShapeTie" );
		if( !isIconDraw ) drawFunction( _pp_, g, 50, 120, 10, 0, "createShapeTieAtRuntime" );
		if( !isIconDraw ) drawFunction( _pp_, g, 50, 50, 10, 0, "size" );
		if( !isIconDraw ) drawFunction( _pp_, g, 50, 80, 10, 0, "getPeds" );
		if( !isIconDraw ) drawFunction( _pp_, g, 750, 430, 10, 0, "readCustomData" );
		if( !isIconDraw ) drawFunction( _pp_, g, 350, 350, 10, 0, "resetWalls_xjal" );
		if( !isIconDraw ) drawFunction( _pp_, g, 300, 820, 10, 0, "setAvoidCrowds_xjal" );
		if( !isIconDraw ) drawFunction( _pp_, g, 350, 690, 10, 0, "currentDensity" );
		if( !isIconDraw ) drawFunction( _pp_, g, 350, 670, 10, 0, "maximumDensity" );
	}

	@Override
	@MireMexInternalCodegenAPI
	public void drawModelElements(com.miremex.engine.presentation.Panel      _pp_,
								   Graphics2D     g,
								   boolean        isIconDraw,
								   boolean        isTopLevel
	)
	{
		super.drawModelElements(_pp_, g, isIconDraw, true);
		drawParameters( _pp_, g, isIconDraw );
		drawPlainVariables( _pp_, g, isIconDraw );
		drawFunctions( _pp_, g, isIconDraw );
	}

	@MireMexInternalCodegenAPI
	private boolean clickParameters(com.miremex.engine.presentation.Panel _pp_,
								double _x_,
								double _y_,
								boolean isIconClick
	)
	{
		// The first parameter whose label contains the click opens an inspect window, and the
		// remaining checks are skipped.
		if( !isIconClick && modelElementContains( _x_, _y_, 350, 50 ) )
		{
			_pp_.addInspect( 350, 50, this, "walls" );
			return true;
		}
		if( !isIconClick && modelElementContains( _x_, _y_, 350, 190 ) )
		{
			_pp_.addInspect( 350, 190, this, "wallsTouchTolerance" );
			return true;
		}
		if( !isIconClick && modelElementContains( _x_, _y_, 350, 240 ) )
		{
			_pp_.addInspect( 350, 240, this, "additionalTies" );
			return true;
		}
		if( !isIconClick && modelElementContains( _x_, _y_, 350, 380 ) )
		{
			_pp_.addInspect( 350, 380, this, "z" );
			return true;
		}
		if( !isIconClick && modelElementContains( _x_, _y_, 350, 450 ) )
		{
			_pp_.addInspect( 350, 450, this, "enableDensityMap" );
			return true;
		}
		if( !isIconClick && modelElementContains( _x_, _y_, 350, 470 ) )
		{
			_pp_.addInspect( 350, 470, this, "showDensityMap" );
			return true;
		}
		if( !isIconClick && modelElementContains( _x_, _y_, 350, 490 ) )
		{
			_pp_.addInspect( 350, 490, this, "densityMapArea" );
			return true;
		}
		if( !isIconClick && modelElementContains( _x_, _y_, 350, 560 ) )
		{
			_pp_.addInspect( 350, 560, this, "enableAttenuation" );
			return true;
		}
		if( !isIconClick && modelElementContains( _x_, _y_, 350, 520 ) )
		{
			_pp_.addInspect( 350, 520, this, "transparency" );
			return true;
		}
		if( !isIconClick && modelElementContains( _x_, _y_, 350, 540 ) )
		{
			_pp_.addInspect( 350, 540, this, "criticalDensity" );
			return true;
		}
		if( !isIconClick && modelElementContains( _x_, _y_, 350, 580 ) )
		{
			_pp_.addInspect( 350, 580, this, "colorScheme" );
			return true;
		}
		if( !isIconClick && modelElementContains( _x_, _y_, 350, 70 ) )
		{
			_pp_.addInspect( 350, 70, this, "showAdvanced" );
			return true;
		}
		if( !isIconClick && modelElementContains( _x_, _y_, 350, 220 ) )
		{
			_pp_.addInspect( 350, 220, this, "gapBetweenTieAndWall" );
			return true;
		}
		if( !isIconClick && modelElementContains( _x_, _y_, 350, 270 ) )
		{
			_pp_.addInspect( 350, 270, this, "maximumTieLength" );
			return true;
		}
		if( !isIconClick && modelElementContains( _x_, _y_, 350, 290 ) )
		{
			_pp_.addInspect( 350, 290, this, "minimumAngleBetweenTies" );
			return true;
		}
		if( !isIconClick && modelElementContains( _x_, _y_, 350, 310 ) )
		{
			_pp_.addInspect( 350, 310, this, "deleteCrossingInternodeTies" );
			return true;
		}
		if( !isIconClick && modelElementContains( _x_, _y_, 360, 90 ) )
		{
			_pp_.addInspect( 360, 90, this, "renderNodes" );
			return true;
		}
		if( !isIconClick && modelElementContains( _x_, _y_, 470, 90 ) )
		{
			_pp_.addInspect( 470, 90, this, "nodeColor" );
			return true;
		}
		if( !isIconClick && modelElementContains( _x_, _y_, 360, 130 ) )
		{
			_pp_.addInspect( 360, 130, this, "renderTies" );
			return true;
		}
		if( !isIconClick && modelElementContains( _x_, _y_, 470, 130 ) )
		{
			_pp_.addInspect( 470, 130, this, "tieColor" );
			return true;
		}
		if( !isIconClick && modelElementContains( _x_, _y_, 360, 110 ) )
		{
			_pp_.addInspect( 360, 110, this, "renderEdges" );
			return true;
		}
		if( !isIconClick && modelElementContains( _x_, _y_, 470, 110 ) )
		{
			_pp_.addInspect( 470, 110, this, "edgeColor" );
			return true;
		}
		if( !isIconClick && modelElementContains( _x_, _y_, 360, 150 ) )
		{
			_pp_.addInspect( 360, 150, this, "renderObstacles" );
			return true;
		}
		if( !isIconClick && modelElementContains( _x_, _y_, 470, 150 ) )
		{
			_pp_.addInspect( 470, 150, this, "obstacleColor" );
			return true;
		}
		return false;
	}

	@MireMexInternalCodegenAPI
	private boolean clickPlainVariables(com.miremex.engine.presentation.Panel _pp_, double _x_, double _y_, boolean isIconClick)
	{
		if (!isIconClick && modelElementContains(_x_, _y_, 750, 180))
		{
			_pp_.addInspect(750, 180, this, "trace");
			return true;
		}
		return false;
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean onClickModelAt(com.miremex.engine.presentation.Panel _pp_,
								   double      _x_,
								   double      _y_,
								   int         nView,
								   boolean     isIconClick,
								   boolean     isTopLevelModel
	)
	{
		// Parameters are checked before plain variables, and the superclass handles the click only
		// when neither matched.
		if( clickParameters( _pp_, _x_, _y_, isIconClick ) )
		{
			return true;
		}
		if (clickPlainVariables( _pp_, _x_, _y_, isIconClick ) ) return true;
		return super.onClickModelAt(_pp_, _x_, _y_, nView, isIconClick, true);
	}

	/**
	 * Engine constructor: the embedded lookup and density map are created here, so setters that
	 * call pedDensityMap work right after construction.
	 */
	public PedGround(Engine engine, Agent owner, AgentList<? extends PedGround> population)
	{
		super( engine, owner, population );
		instantiateEmbeddedObjects();
	}

		@Override
		@MireMexInternalCodegenAPI
		public void onOwnerChanged_xjal(){
			super.onOwnerChanged_xjal();
		}

		@MireMexInternalCodegenAPI
		@Override
		public void instantiateBaseStructure_xjal() {
			super.instantiateBaseStructure_xjal();
			instantiateEmbeddedObjects();
		}

		/**
		 * Called from the engine constructor and again from instantiateBaseStructure_xjal, each
		 * time replacing both embedded objects.
		 */
		@MireMexInternalCodegenAPI
		private void instantiateEmbeddedObjects() {
			this.graphPathLookup = instantiateGraphPathLookup();
			this.pedDensityMap = instantiatePedDensityMap();
		}

	/* RESTORE TO DEFAULT VALUES */
	@MireMexInternalCodegenAPI
	private static void restoreDefaultValues() { }

	/* XJAL CONSTRUCTOR */
	public PedGround(){
	}
	
	/* JAVA CONSTRUCTOR */
	public PedGround(ShapeGroup walls, double wallsTouchTolerance, ShapeGroup additionalTies, double z, boolean enableDensityMap, boolean showDensityMap, ShapeRectangle densityMapArea, boolean enableAttenuation, double transparency, double criticalDensity, PedDensityMap.PedColorScheme colorScheme, boolean showAdvanced, double gapBetweenTieAndWall, double maximumTieLength, double minimumAngleBetweenTies, boolean deleteCrossingInternodeTies, boolean renderNodes, Color nodeColor, boolean renderTies, Color tieColor, boolean renderEdges, Color edgeColor, boolean renderObstacles, Color obstacleColor){
		// Java constructor: fields are written directly, so no change actions run, and the
		// embedded objects are not created here.
		this.markParametersAreSet();
		this.walls = walls;
		this.wallsTouchTolerance = wallsTouchTolerance;
		this.additionalTies = additionalTies;
		this.z = z;
		this.enableDensityMap = enableDensityMap;
		this.showDensityMap = showDensityMap;
		this.densityMapArea = densityMapArea;
		this.enableAttenuation = enableAttenuation;
		this.transparency = transparency;
		this.criticalDensity = criticalDensity;
		this.colorScheme = colorScheme;
		this.showAdvanced = showAdvanced;
		this.gapBetweenTieAndWall = gapBetweenTieAndWall;
		this.maximumTieLength = maximumTieLength;
		this.minimumAngleBetweenTies = minimumAngleBetweenTies;
		this.deleteCrossingInternodeTies = deleteCrossingInternodeTies;
		this.renderNodes = renderNodes;
		this.nodeColor = nodeColor;
		this.renderTies = renderTies;
		this.tieColor = tieColor;
		this.renderEdges = renderEdges;
		this.edgeColor = edgeColor;
		this.renderObstacles = renderObstacles;
		this.obstacleColor = obstacleColor;
	}

	@MireMexInternalCodegenAPI
	private static void afterJavaConstructor() { }

	/* DO CREATE */ 
	@Override
	@MireMexInternalCodegenAPI
	public void doCreate()
	{
		// Plain variables, including the rebuild markers and avoidCrowds, are set before the
		// presentation group is created. The lookup is bound to the shared lists before it is
		// created, and the density map gets its settings before it is created.
		super.doCreate();
		initializePlainVariables();
		presentation = new ShapeTopLevelPresentationGroup(this, true,
																	 0, 0, 0, 0,
																	 new Object[0]);
		this.setupGraphPathLookupParameters(graphPathLookup);
		this.doCreateGraphPathLookup(graphPathLookup);
		this.setupPedDensityMapParameters(pedDensityMap);
		this.doCreatePedDensityMap(pedDensityMap);
		setupInitialConditions_xjal(PedGround.class);
	}

	@MireMexInternalCodegenAPI
	public void setupExt_xjal(AgentExtension ext) {
		if (ext instanceof ExtAgentWithSpatialMetrics && ext instanceof ExtWithSpaceType) {
			// Speed for the extension: 10 divided by the pixels per meter, then by 60; with 10
			// pixels per meter this gives 1/60, about 0.0167 meters per second.
			double speed = 10 / getScale().pixelsPerUnit(METER);
			speed /= 60.0;
			((ExtAgentWithSpatialMetrics)ext).setSpeed(speed, MPS);
		}
	}

	/* DO START */
	@Override
	@MireMexInternalCodegenAPI
	public void doStart()
	{
		super.doStart();
		// The embedded objects are started after the superclass.
		this.graphPathLookup.start();
		this.pedDensityMap.start();
	}

	/* SETUP PLAIN VARIABLES */
	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal()
	{
		initializePlainVariables();
	}

	/* INITIALIZE PLAIN VARIABLES */
	@MireMexInternalCodegenAPI
	private void initializePlainVariables() {
		// Integer.MAX_VALUE marks the wall block as not yet placed. avoidCrowds starts true, so
		// routing uses the visibility graph by default, and a new tracker drops any earlier
		// density data.
		this.trace = false;
		this.wallObstaclesStart = Integer.MAX_VALUE;
		this.wallObstaclesEnd = Integer.MAX_VALUE;
		this.avoidCrowds = true;
		this.densityTracker = new DensityTracker();
	}

	/* GET ROOT PED PARAMETERS */
	public PedConfiguration get_PedConfiguration(){
		// Returns null unless the owner is the configuration itself.
		Agent root = this.getOwner();
		if(root instanceof PedConfiguration){
			return (PedConfiguration) root;
		}
		return null;
	}

	/* GET EMBEDDED OBJECTS */
	@Override
	public List<Object> getEmbeddedObjects()
	{
		// Both embedded objects are added to the superclass list, and a new list is made when the
		// superclass has none.
		List<Object> retVal = super.getEmbeddedObjects();
		if (retVal == null) retVal = new LinkedList<Object>();
		retVal.add(this.graphPathLookup);
		retVal.add(this.pedDensityMap);
		return retVal;
	}

	/* SUPPORT METHODS */
	@Override
	public AgentList<? extends PedGround> getPopulation()
	{
		return super.getPopulation();
	}

	@Override
	public List<? extends PedGround> agentsInRange(double distance)
	{
		return super.agentsInRange(distance);
	}

	/* ENGINE CALLBACKS */
	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy()
	{
		// Embedded objects are destroyed before the lists are cleared; the grid may still be null
		// if the ground was never initialized.
		this.graphPathLookup.onDestroy();
		this.pedDensityMap.onDestroy();
		this.peds.clear();
		this.obstacles.clear();
		this.linkedGrounds.clear();
		this.tieNodes.clear();
		this.ties.clear();
		this.tieSegments.clear();

		if (this.spatialGrid != null) {
			this.spatialGrid.clear();
		}

		super.onDestroy();
	}

}
