package com.miremex.serialization;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.ICodeUnitValue;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.geometry3d.PointList3D;
import com.miremex.objectmodel.elements.geometry3d.PrecisionPointList;
import com.miremex.objectmodel.elements.graphical.AbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.markup.AbstractAreaMarkup;
import com.miremex.objectmodel.elements.graphical.markup.AbstractLevelLineElement;
import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;
import com.miremex.objectmodel.elements.graphical.markup.AbstractNetwork;
import com.miremex.objectmodel.elements.graphical.markup.AbstractShapedWall;
import com.miremex.objectmodel.elements.graphical.markup.AbstractWall;
import com.miremex.objectmodel.elements.graphical.markup.Attractor;
import com.miremex.objectmodel.elements.graphical.markup.AttractorsLayoutEnum;
import com.miremex.objectmodel.elements.graphical.markup.ILibraryControlledElement;
import com.miremex.objectmodel.elements.graphical.markup.ISloped;
import com.miremex.objectmodel.elements.graphical.markup.Network;
import com.miremex.objectmodel.elements.graphical.markup.OvalWall;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.PathTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.RectangleWall;
import com.miremex.objectmodel.elements.graphical.markup.Slope;
import com.miremex.objectmodel.elements.graphical.markup.Storage;
import com.miremex.objectmodel.elements.graphical.markup.StorageCellsDefinitionTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.StorageDirectionEnum;
import com.miremex.objectmodel.elements.graphical.markup.StorageTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.Wall;
import com.miremex.objectmodel.elements.graphical.markup.WallFillingTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailStopline;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailTrack;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailroadSwitch;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailwaySwitchType;
import com.miremex.objectmodel.elements.graphical.markup.railroad.Railyard;
import com.miremex.objectmodel.elements.graphical.markup.road.TrafficLight;
import com.miremex.objectmodel.elements.graphical.markup.road.TrafficLightState;
import com.miremex.objectmodel.elements.graphical.markup.road.TrafficLightType;
import com.miremex.objectmodel.elements.graphical.shapes.Abstract3DShape;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.elements.graphical.shapes.ShapeDrawModeEnum;
import com.miremex.objectmodel.elements.graphical.shapes.lines.EnumLineStyle;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.ui.DefaultValueFactory;
import com.miremex.util.ExceptionUtil;
import com.miremex.engine.Pair;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.jdt.annotation.Nullable;
import org.jdom.Element;

/**
 * Builds object-model elements from JDOM elements of a saved model. Each parser copies a property
 * only when its child element is present, so missing children leave the object's own defaults in
 * place. Enum names go through valueOf and numbers through the parse methods, so an unknown name
 * or a malformed number throws unless the method catches it.
 */
public class ActiveObjectClassSerializationUtil {

	private static final Map<String, String> stringMapping;

	/**
	 * Version of the file being read, shared by every parser in this class. When it is null, the
	 * branches for older versions are skipped.
	 */
	@Deprecated
	private static ALPVersion alpVersion;

	@Deprecated
	private static @Nullable BiConsumer<AbstractModelElement, Element> elementPostProcessor;

	private static final String centimeterInchUnit = "CENTIMETER_INCH";

	/**
	 * States are stored flat, with one State child per direction per stage. The number of Duration
	 * children gives the number of directions.
	 */
	private static TrafficLight parseTrafficLight(Element element) {
		TrafficLight l = new TrafficLight();
		parseAGEAttributes(l, element);

		String typeStr = element.getChildText("Type");
		if (typeStr != null) {
			l.setType(TrafficLightType.valueOf(typeStr));
		}

		for (Element durationElement : (List<Element>) element.getChildren("Duration")) {
			l.getDurations().add((CodeValue) parseCodeValue(durationElement));
		}

		List<Element> stateElements = element.getChildren("State");
		// Requires at least one Duration child. With none, the integer division below throws
		// ArithmeticException.
		final int durationCount = l.getDurations().size();
		// Integer division drops an incomplete trailing stage. For example, 3 directions and 7
		// State children give 2 stages, and the seventh state is ignored.
		final int stageCount = stateElements.size() / durationCount;

		for (int stage = 0; stage < stageCount; stage++) {
			List<TrafficLightState> stageStates = new ArrayList<>(durationCount);
			for (int dir = 0; dir < durationCount; dir++) {
				// Row-major index: with 3 directions, stage 1 direction 2 is State child 1 * 3 + 2
				// = 5.
				stageStates.add(TrafficLightState.valueOf(stateElements.get(stage * durationCount + dir).getText()));
			}

			l.getStates().add(stageStates);
		}

		// Explicit default states are used only when there is exactly one per direction. Otherwise
		// they are derived from the first stage: YELLOW is kept and every other state becomes RED.
		// With no stages, the defaults stay empty.
		List<Element> defaultStateList = element.getChildren("DefaultState");
		if (defaultStateList == null || defaultStateList.size() != durationCount) {
			if (stageCount > 0) {
				List<TrafficLightState> firstStage = l.getStates().get(0);
				for (int dir = 0; dir < durationCount; dir++) {
					TrafficLightState firstState = firstStage.get(dir);
					l.getDefaultStates().add(firstState.equals(TrafficLightState.YELLOW) ? firstState : TrafficLightState.RED);
				}
			}
		} else {
			for (int dir = 0; dir < durationCount; dir++) {
				l.getDefaultStates().add(TrafficLightState.valueOf(defaultStateList.get(dir).getText()));
			}
		}

		// The action is replaced only when an OnPhaseChange value was parsed.
		CodeValue onPhaseChangeCode = (CodeValue) parseCodeValue(element.getChild("OnPhaseChange"));
		if (onPhaseChangeCode != null) {
			l.setOnPhaseChangeAction(onPhaseChangeCode);
		}
		return l;
	}

	private static Network parseNetwork(Element element, List<Pair<Element, AbstractModelElement>> attachements) {
		Network n = new Network();
		parseAbstractNetwork(element, attachements, n);
		parseDouble(element, "Z", n::setZ);
		return n;
	}

	/**
	 * Fills the markup attributes, then adds every nested model element parsed from this element
	 * to the network. attachements is passed through to parseModelElement.
	 */
	private static AbstractNetwork parseAbstractNetwork(Element element, List<Pair<Element, AbstractModelElement>> attachements, AbstractNetwork n) {
		parseMarkup(n, element);
		List<AbstractModelElement> elements = new ArrayList<>();
		parseModelElement(element, elements, attachements);
		for (AbstractModelElement am : elements) {
			n.addModelElement(am);
		}
		return n;
	}

	private static void parseWall(AbstractWall w, Element element) {
		parseLevelLine(w, element);

		String lineWidth = element.getChildText("LineWidth");
		if (lineWidth != null) {
			w.setLineWidth(Double.parseDouble(lineWidth));
		}
		lineWidth = element.getChildText("LineWidthCode");
		if (lineWidth != null) {
			w.setLineWidthCode(lineWidth);
		}
		String zStr = element.getChildText("Z");
		if (zStr != null) {
			w.setZ(Double.parseDouble(zStr));
		}
		String zHeightStr = element.getChildText("ZHeight");
		if (zHeightStr != null) {
			w.setZHeight(Double.parseDouble(zHeightStr));
		}

		String fillingEnumStr = element.getChildText("FillingType");
		if (fillingEnumStr != null) {
			w.setFillingType(WallFillingTypeEnum.valueOf(fillingEnumStr));
		}

		readLineMaterial(element, w);

		String fillMaterialStr = element.getChildText("FillMaterial");
		// The literal text "null" marks an unset material and is treated like a missing child.
		if (fillMaterialStr != null && !"null".equals(fillMaterialStr)) {
			w.setLineMaterial(MaterialEnum.valueOf(fillMaterialStr));
		}

		Element colorElement = element.getChild("FillColor");
		if (colorElement != null) {
			w.setLineColor(parseFillColor(colorElement));
		}
	}

	private static void parseLevelLine(AbstractLevelLineElement line, Element element) {
		parseMarkup(line, element);
		readLevelLineProperties(element, line);
	}

	/**
	 * Reads the attributes common to every animation-layer element. DrawMode wins when present;
	 * otherwise the draw mode is inferred from older flags.
	 */
	private static void parseAnimationLayer(AbstractAnimationLayerElement line, Element element) {
		parseAGEAttributes(line, element);

		String lockStr = element.getChildText("Lock");
		if (lockStr != null) {
			line.setLock(Boolean.parseBoolean(lockStr));
		}

		String drawModeStr = element.getChildText("DrawMode");
		if (drawModeStr != null) {
			line.setDrawMode(ShapeDrawModeEnum.valueOf(drawModeStr));
		} else {
			parseLegacyDrawMode(line, element);
		}
	}

	/**
	 * Only files older than ALP_VERSION_702 are converted. The first rule that applies wins:
	 * Persistent=false gives 2D, ShowIn3D=true gives 2D and 3D, a 3D shape gives 2D and 3D, and
	 * anything else gives 2D.
	 */
	private static void parseLegacyDrawMode(AbstractAnimationLayerElement line, Element element) {
		if (alpVersion != null && alpVersion.compareTo(ALPVersion.ALP_VERSION_702) < 0) {
			ShapeDrawModeEnum result = null;
			String persistentStr = element.getChildText("Persistent");
			if (persistentStr != null) {
				boolean persistent = Boolean.parseBoolean(persistentStr);
				if (!persistent) {
					result = ShapeDrawModeEnum.SHAPE_DRAW_2D;
				}
			}

			if (result == null) {
				String showIn3DStr = element.getChildText("ShowIn3D");
				if (showIn3DStr != null) {
					boolean try3D = Boolean.parseBoolean(showIn3DStr);
					if (try3D) {
						result = ShapeDrawModeEnum.SHAPE_DRAW_2D3D;
					}
				}
			}

			if (result == null) {
				if ((Object) line instanceof Abstract3DShape) {
					result = ShapeDrawModeEnum.SHAPE_DRAW_2D3D;
				}
			}

			if (result == null) {
				result = ShapeDrawModeEnum.SHAPE_DRAW_2D;
			}

			line.setDrawMode(result);
		}

		// Whatever the version, the element never leaves here without a draw mode, with 2D as the
		// fallback.
		if (line.getDrawMode() == null) {
			line.setDrawMode(ShapeDrawModeEnum.SHAPE_DRAW_2D);
		}
	}

	private static Storage parseStorage(Element element, List<AbstractModelElement> toPostAttach) {
		Storage s = new Storage();
		parseMarkup(s, element);

		String width = element.getChildText("Width");
		if (width != null) {
			s.setWidth(Double.parseDouble(width));
		}
		String height = element.getChildText("Height");
		if (height != null) {
			s.setHeight(Double.parseDouble(height));
		}
		String rightHeight = element.getChildText("RightHeight");
		if (rightHeight != null) {
			s.setRightHeight(Double.parseDouble(rightHeight));
		}
		String aisleHeight = element.getChildText("AisleHeight");
		if (aisleHeight != null) {
			s.setAisleHeight(Double.parseDouble(aisleHeight));
		}
		String rightAisleHeight = element.getChildText("RightAisleHeight");
		if (rightAisleHeight != null) {
			s.setRightAisleHeight(Double.parseDouble(rightAisleHeight));
		}
		String rotation = element.getChildText("Rotation");
		if (rotation != null) {
			s.setRotation(Float.parseFloat(rotation));
		}
		String cellDefinitionType = element.getChildText("CellsDefinitionType");
		if (cellDefinitionType != null) {
			s.setCellsDefinitionType(StorageCellsDefinitionTypeEnum.valueOf(cellDefinitionType));
		}
		String numbeOfCells = element.getChildText("NumberOfCells");
		if (numbeOfCells != null) {
			s.setNumberOfCells(Integer.parseInt(numbeOfCells));
		}
		String cellWidth = element.getChildText("CellWidth");
		if (cellWidth != null) {
			s.setCellWidth(Double.parseDouble(cellWidth));
		}
		String numberOfDeepPositions = element.getChildText("NumberOfDeepPositions");
		if (numberOfDeepPositions != null) {
			s.setNumberOfDeepPositions(Integer.parseInt(numberOfDeepPositions));
		}
		String type = element.getChildText("Type");
		if (type != null) {
			s.setType(StorageTypeEnum.valueOf(type));
		}
		String direction = element.getChildText("Direction");
		if (direction != null) {
			s.setDirection(StorageDirectionEnum.valueOf(direction));
		}
		String numberOfLevels = element.getChildText("NumberOfLevels");
		if (numberOfLevels != null) {
			s.setNumberOfLevels(Integer.parseInt(numberOfLevels));
		}
		String levelHeight = element.getChildText("LevelHeight");
		if (levelHeight != null) {
			s.setLevelHeight(Double.parseDouble(levelHeight));
		}
		String aisleBelow = element.getChildText("AisleBelow");
		if (aisleBelow != null) {
			s.setAisleBelow(Boolean.parseBoolean(aisleBelow));
		}
		String drawLegs = element.getChildText("DrawLegs");
		if (drawLegs != null) {
			s.setDrawLegs(Boolean.parseBoolean(drawLegs));
		}
		String cellsBetweenlegs = element.getChildText("CellsBetweenLegs");
		if (cellsBetweenlegs != null) {
			s.setCellsBetweenLegs(Integer.parseInt(cellsBetweenlegs));
		}

		readLineColor(element, s);
		readFillColor(element, s);
		readFillMaterial(element, s);

		String staticService = element.getChildText("IsObstacle");
		if (staticService != null) {
			s.setObstacle(Boolean.parseBoolean(staticService));
		}

		return s;
	}

	private static Railyard parseRailyard(Element element, List<Pair<Element, AbstractModelElement>> attachements) {
		Railyard n = new Railyard();
		parseMarkup(n, element);

		String scale = element.getChildText("Scale");
		if (scale != null) {
			n.setScale(Double.parseDouble(scale));
		}
		List<AbstractModelElement> railyardElements = new ArrayList<>();
		parseModelElement(element, railyardElements, attachements);
		for (AbstractModelElement am : railyardElements) {
			n.addModelElement(am);
		}

		return n;
	}

	private static RailroadSwitch parseRailroadSwitch(Element element) {
		RailroadSwitch rs = new RailroadSwitch();
		parseMarkup(rs, element);

		String switchTypeStr = element.getChildText("RailroadSwitchType");
		if (switchTypeStr != null) {
			rs.setType(RailwaySwitchType.valueOf(switchTypeStr));
		}

		return rs;
	}

	/**
	 * All track children are parsed, but only RailStopline instances are attached to the track.
	 * Other children are dropped after parsing.
	 */
	private static RailTrack parseRailTrack(Element element, List<Pair<Element, AbstractModelElement>> attachements) {
		RailTrack rt = new RailTrack();
		parsePathAttributes(element, rt);

		List<AbstractModelElement> trackElements = new ArrayList<>();
		parseModelElement(element, trackElements, attachements);
		for (AbstractModelElement am : trackElements) {
			if (am instanceof RailStopline) {
				rt.addModelElement(am);
			}
		}

		return rt;
	}

	private static RailStopline parseRailStopline(Element element) {
		RailStopline rs = new RailStopline();
		parseMarkup(rs, element);

		String offsetStr = element.getChildText("Offset");
		if (offsetStr != null) {
			rs.setOffset(Double.parseDouble(offsetStr));
		}

		return rs;
	}

	private static Path parsePath(Element element) {
		Path p = new Path();
		parsePathAttributes(element, p);
		return p;
	}

	/**
	 * Shared by Path and RailTrack. The LineColor child is read with parseFillColor.
	 */
	private static void parsePathAttributes(Element element, Path p) {
		parseMarkup(p, element);

		Element fillColorElement = element.getChild("LineColor");
		if (fillColorElement != null) {
			p.setLineColor(parseFillColor(fillColorElement));
		}

		String fillMaterialStr = element.getChildText("LineMaterial");
		if (fillMaterialStr != null && !"null".equals(fillMaterialStr)) {
			p.setLineMaterial(MaterialEnum.valueOf(fillMaterialStr));
		}

		String colorCodeStr = element.getChildText("LineColorCode");
		if (colorCodeStr != null) {
			p.setLineColorCode(colorCodeStr);
		}

		String lineWidthStr = element.getChildText("LineWidth");
		if (lineWidthStr != null) {
			p.setLineWidth(Double.parseDouble(lineWidthStr));
		}

		String lineWidthCodeStr = element.getChildText("LineWidthCode");
		if (lineWidthCodeStr != null) {
			p.setLineWidthCode(lineWidthCodeStr);
		}

		PointList3D pl = parsePointList3D(element);
		if (pl != null) {
			p.setPointList3D(pl);
		}

		String pathTypeStr = element.getChildText("PathType");
		if (pathTypeStr != null) {
			p.setPathType(PathTypeEnum.valueOf(pathTypeStr));
		}

		// From ALP_VERSION_730 on, and whenever alpVersion is null, width is read as a length with
		// units by parseLengthValue. Older files take the plain-number branch.
		if (alpVersion != null && alpVersion.compareTo(ALPVersion.ALP_VERSION_730) < 0) {
			// older files store the width as a plain number, read it in meters
			String widthStr = element.getChildText("Width");
			if (widthStr != null) {
				try {
					double oldWidth = Double.parseDouble(widthStr);
					LengthUnits currentWidthUnits = LengthUnits.METER;
					p.setWidth(new UnitValue<>(oldWidth, currentWidthUnits));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		} else {
			UnitValue<Double, LengthUnits> width = parseLengthValue(element.getChild("Width"));
			if (width != null) {
				p.setWidth(width);
			}
		}

		String bidirectionalStr = element.getChildText("Bidirectional");
		if (bidirectionalStr != null) {
			p.setBidirectional(Boolean.parseBoolean(bidirectionalStr));
		}

		String bidirectionalCodeValueStr = element.getChildText("BidirectionalCodeValue");
		if (bidirectionalCodeValueStr != null) {
			p.setBidirectionalCodeValue(bidirectionalCodeValueStr);
		}

		String speedLimitStr = element.getChildText("SpeedLimit");
		if (speedLimitStr != null) {
			p.setSpeedLimit(Boolean.parseBoolean(speedLimitStr));
		}

		ICodeUnitValue speedLimitValue = (ICodeUnitValue) parseCodeValue(element.getChild("SpeedLimitValue"));
		if (speedLimitValue != null) {
			p.setSpeedLimitValue(speedLimitValue);
		}

		String limitNumberOfTransportersStr = element.getChildText("LimitNumberOfTransporters");
		if (limitNumberOfTransportersStr != null) {
			p.setLimitNumberOfTransporters(Boolean.parseBoolean(limitNumberOfTransportersStr));
		}

		String limitNumberOfTransportersValueStr = element.getChildText("LimitNumberOfTransportersValue");
		if (limitNumberOfTransportersValueStr != null) {
			p.setLimitNumberOfTransportersValue(Integer.parseInt(limitNumberOfTransportersValueStr));
		}

		String limitNumberOfTransportersCodeValueStr = element.getChildText("LimitNumberOfTransportersCodeValue");
		if (limitNumberOfTransportersCodeValueStr != null) {
			p.setLimitNumberOfTransportersCodeValue(limitNumberOfTransportersCodeValueStr);
		}
	}

	/**
	 * Returns null when there is no Points child, and an empty list when Points has no Point
	 * children. Callers only set the list when it is non-null.
	 */
	private static PointList3D parsePointList3D(Element element) {
		PointList3D pl = null;
		Element pointsElement = element.getChild("Points");
		if (pointsElement != null) {
			pl = new PointList3D();
			for (Element pointElement : (List<Element>) pointsElement.getChildren("Point")) {
				pl.add(processCoordinates(pointElement));
			}
		}
		return pl;
	}

	/**
	 * Same contract as parsePointList3D, but the 2D points are collected into a
	 * PrecisionPointList.
	 */
	private static PointList parsePointList(Element element) {
		PointList pl = null;
		Element pointsElement = element.getChild("Points");
		if (pointsElement != null) {
			pl = new PrecisionPointList();
			for (Element pointElement : (List<Element>) pointsElement.getChildren("Point")) {
				pl.addPoint(parsePoint(pointElement));
			}
		}
		return pl;
	}

	private static Wall parseWallElement(Element element) {
		Wall w = new Wall();
		parseWall(w, element);

		// Points are read inline here. The wall keeps its existing point list when there is no
		// Points child.
		PointList3D pl = null;
		Element pointsElement = element.getChild("Points");
		if (pointsElement != null) {
			pl = new PointList3D();
			for (Element pointElement : (List<Element>) pointsElement.getChildren("Point")) {
				pl.add(processCoordinates(pointElement));
			}

			w.setPointList3D(pl);
		}

		String closed = element.getChildText("Closed");
		if (closed != null) {
			w.setClosed(Boolean.parseBoolean(closed));
		}

		return w;
	}

	private static RectangleWall parseRectangleWall(Element element) {
		RectangleWall w = new RectangleWall();
		parseShapedWall(w, element);

		String widthStr = element.getChildText("Width");
		if (widthStr != null) {
			w.setWidth(Double.parseDouble(widthStr));
		}

		String heightStr = element.getChildText("Height");
		if (heightStr != null) {
			w.setHeight(Double.parseDouble(heightStr));
		}

		return w;
	}

	private static OvalWall parseOvalWall(Element element) {
		OvalWall w = new OvalWall();
		parseShapedWall(w, element);

		String radiusXStr = element.getChildText("RadiusX");
		if (radiusXStr != null) {
			w.setRadiusX(Double.parseDouble(radiusXStr));
		}

		String radiusYStr = element.getChildText("RadiusY");
		if (radiusYStr != null) {
			w.setRadiusY(Double.parseDouble(radiusYStr));
		}

		String circleStr = element.getChildText("Circle");
		if (circleStr != null) {
			w.setCircle(Boolean.parseBoolean(circleStr));
		}

		return w;
	}

	/**
	 * A malformed Rotation is printed and ignored, so the rest of the wall still loads.
	 */
	private static void parseShapedWall(AbstractShapedWall w, Element element) {
		parseWall(w, element);

		String rotationStr = element.getChildText("Rotation");
		if (rotationStr != null) {
			try {
				float rotation = Float.parseFloat(rotationStr);
				w.setRotation(rotation);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Base of every markup parser. It reads animation-layer attributes first, then the embedded
	 * object for library-controlled markup, then Z.
	 */
	private static void parseMarkup(AbstractMarkup markup, Element element) {
		parseAnimationLayer(markup, element);

		if (markup instanceof ILibraryControlledElement) {
			Element eo = element.getChild("EmbeddedObject");
			if (eo != null) {
				ExceptionUtil.uncheck(() -> fillEmbeddedObject(eo, ((ILibraryControlledElement) markup).getLibraryController(), Collections.emptyMap(), true));
			}
		}

		String zStr = element.getChildText("Z");
		if (zStr != null) {
			markup.setZ(Double.parseDouble(zStr));
		}
	}

	private static void parseAreaMarkup(Element element, AbstractAreaMarkup markup, List<Pair<Element, AbstractModelElement>> attachements) {

		parseMarkup(markup, element);

		Element lineColorElement = element.getChild("LineColor");
		if (lineColorElement != null) {
			markup.setLineColor(parseFillColor(lineColorElement));
		}

		String fillMaterialStr = element.getChildText("LineMaterial");
		if (fillMaterialStr != null && !"null".equals(fillMaterialStr)) {
			markup.setLineMaterial(MaterialEnum.valueOf(fillMaterialStr));
		}

		String lineColorCodeStr = element.getChildText("LineColorCode");
		if (lineColorCodeStr != null) {
			markup.setLineColorCode(lineColorCodeStr);
		}

		String lineWidthStr = element.getChildText("LineWidth");
		if (lineWidthStr != null) {
			markup.setLineWidth(Double.parseDouble(lineWidthStr));
		}

		String lineWidthCodeStr = element.getChildText("LineWidthCode");
		if (lineWidthCodeStr != null) {
			markup.setLineWidthCode(lineWidthCodeStr);
		}

		Element fillColorElement = element.getChild("FillColor");
		if (fillColorElement != null) {
			markup.setFillColor(parseFillColor(fillColorElement));
		}

		fillMaterialStr = element.getChildText("FillMaterial");
		if (fillMaterialStr != null && !"null".equals(fillMaterialStr)) {
			markup.setFillMaterial(MaterialEnum.valueOf(fillMaterialStr));
		}

		String fillColorCodeStr = element.getChildText("FillColorCode");
		if (fillColorCodeStr != null) {
			markup.setFillColorCode(fillColorCodeStr);
		}

		String lineStyleStr = element.getChildText("LineStyle");
		if (lineStyleStr != null) {
			markup.setLineStyle(EnumLineStyle.valueOf(lineStyleStr));
		}

		String lineStyleCodeStr = element.getChildText("LineStyleCode");
		if (lineStyleCodeStr != null) {
			markup.setLineStyleCode(lineStyleCodeStr);
		}

		String attractorsLayoutId = element.getChildText("AttractorsLayout");

		if (attractorsLayoutId != null) {
			// The id "manual" maps to random. Any other id must be an AttractorsLayoutEnum
			// constant name.
			markup.setAttractorsLayout(
					attractorsLayoutId.equals("manual") ? AttractorsLayoutEnum.random : AttractorsLayoutEnum.valueOf(attractorsLayoutId)
			);
		}

		if (markup instanceof ISloped) {
			ISloped slope = ((ISloped) markup);
			String sl = element.getChildText("Sloped");
			if (sl != null) {
				slope.setSloped(Boolean.parseBoolean(sl));
			}

			// For sloped markup, a missing Slope child still replaces the slope with a fresh
			// default from DefaultValueFactory rather than keeping the current one.
			Element slope1 = element.getChild("Slope");
			if (slope1 != null) {
				slope.setSlope(parseSlope(slope1));
			} else {
				slope.setSlope((Slope) DefaultValueFactory.createDefault(Slope.class, null));
			}
		}

		// All nested elements are parsed, but only Attractor instances are kept on the area
		// markup.
		List<AbstractModelElement> elements = new ArrayList<>();
		parseModelElement(element, elements, attachements);


		for (AbstractModelElement am : elements) {
			if (am instanceof Attractor) {
				markup.addAttractor((Attractor) am);
			}
		}
	}
}
