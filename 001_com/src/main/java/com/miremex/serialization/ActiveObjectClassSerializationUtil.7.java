package com.miremex.serialization;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.analysis.charts.LabelFormatEnum;
import com.miremex.objectmodel.elements.graphical.markup.Attractor;
import com.miremex.objectmodel.elements.graphical.markup.GISNetwork;
import com.miremex.objectmodel.elements.graphical.markup.LevelGate;
import com.miremex.objectmodel.elements.graphical.markup.Network;
import com.miremex.objectmodel.elements.graphical.markup.NetworkPort;
import com.miremex.objectmodel.elements.graphical.markup.OvalWall;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.Pathway;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;
import com.miremex.objectmodel.elements.graphical.markup.PolygonNode;
import com.miremex.objectmodel.elements.graphical.markup.RectangleNode;
import com.miremex.objectmodel.elements.graphical.markup.RectangleWall;
import com.miremex.objectmodel.elements.graphical.markup.TargetLine;
import com.miremex.objectmodel.elements.graphical.markup.Wall;
import com.miremex.objectmodel.elements.graphical.markup.fluid.BulkConveyorBelt;
import com.miremex.objectmodel.elements.graphical.markup.fluid.Pipe;
import com.miremex.objectmodel.elements.graphical.markup.fluid.StorageTank;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISPoint;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISRegion;
import com.miremex.objectmodel.elements.graphical.markup.gis.GISRoute;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorNetwork;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorPointNode;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSimpleStation;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSpur;
import com.miremex.objectmodel.elements.graphical.markup.material.Crane;
import com.miremex.objectmodel.elements.graphical.markup.material.CustomStation;
import com.miremex.objectmodel.elements.graphical.markup.material.JibCraneType;
import com.miremex.objectmodel.elements.graphical.markup.material.Lift;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCraneBridge;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCraneGirderType;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCraneType;
import com.miremex.objectmodel.elements.graphical.markup.material.PositionOnConveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.RackConfigurationTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.material.RackSkuFlowTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.material.RackStorage;
import com.miremex.objectmodel.elements.graphical.markup.material.RackTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.material.TransferTable;
import com.miremex.objectmodel.elements.graphical.markup.material.TurnStation;
import com.miremex.objectmodel.elements.graphical.markup.material.Turntable;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.DensityMap;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.Escalator;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.EscalatorGroup;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.FlowStatistics;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.QueueLine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.QueueSerpentine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceLine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServicePoint;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceWithArea;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceWithLine;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailStopline;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailTrack;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailroadSwitch;
import com.miremex.objectmodel.elements.graphical.markup.railroad.Railyard;
import com.miremex.objectmodel.elements.graphical.markup.road.BusStop;
import com.miremex.objectmodel.elements.graphical.markup.road.LaneConnector;
import com.miremex.objectmodel.elements.graphical.markup.road.ParkingLot;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadNetwork;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadStopline;
import com.miremex.serialization.imports.ImportLogEntry;
import com.miremex.engine.Pair;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;
import org.eclipse.jdt.annotation.Nullable;
import org.jdom.Element;

/**
 * Static helpers that turn JDOM elements of an active object class into model objects. Every value
 * is looked up by child tag name, and an absent tag leaves the model object's default in place.
 */
public class ActiveObjectClassSerializationUtil {

    private static final Map<String, String> unitNames;

    @Deprecated
    private static ALPVersion alpVersion;
    @Deprecated
    private static com.miremex.ui.UiHelper uiHelper;
    @Deprecated
    private static @Nullable BiConsumer<AbstractModelElement, Element> elementPostProcessor;

    private static final String US_CUSTOMARY = "US_CUSTOMARY";
    private static final String CENTIMETER_INCH = "CENTIMETER_INCH";
    private static final String METER_FOOT = "METER_FOOT";
    private static final String KILOMETER_MILE = "KILOMETER_MILE";
    private static final Map<String, LabelFormatEnum> labelFormats;
    private static final int DEFAULT_SIZE = 50;

    /**
     * Builds one model object from a JDOM element, choosing the parser by the element's tag name.
     * Each recognised name yields at most one object. That object is appended to objects and, when
     * ragMap is not null, paired with the element it came from.
     */
    private static void readGraphicalElement(Element element, List<AbstractModelElement> objects, List<Pair<Element, AbstractModelElement>> ragMap, AtomicBoolean allSupported, List<ImportLogEntry> elementLog) {
        AbstractGraphicalElement abstractGraphicalElement = null;
        String elementName = element.getName();
        // Tags are matched against model class simple names. Renaming one of these classes changes
        // the tag it reads, so elements already written under the old name fall through to the
        // unknown-name branch.
        if (elementName.equals(Path.class.getSimpleName())) {
            abstractGraphicalElement = parsePath(element);
        } else if (elementName.equals(PointNode.class.getSimpleName())) {
            abstractGraphicalElement = parsePointNode(element);
        } else if (elementName.equals(RectangleNode.class.getSimpleName())) {
            abstractGraphicalElement = parseRectangleNode(element, ragMap);
        } else if (elementName.equals("RectangleArea")) {
            abstractGraphicalElement = parseRectangleNode(element, ragMap);
        } else if (elementName.equals(PolygonNode.class.getSimpleName())) {
            abstractGraphicalElement = parsePolygonNode(element, ragMap);
        } else if (elementName.equals("PolygonArea")) {
            abstractGraphicalElement = parsePolygonNode(element, ragMap);
        } else if (elementName.equals(Attractor.class.getSimpleName())) {
            abstractGraphicalElement = parseAttractor(element);
        } else if (elementName.equals(Wall.class.getSimpleName())) {
            abstractGraphicalElement = parseWallElement(element);
        } else if (elementName.equals(RectangleWall.class.getSimpleName())) {
            abstractGraphicalElement = parseRectangleWall(element);
        } else if (elementName.equals(OvalWall.class.getSimpleName())) {
            abstractGraphicalElement = parseOvalWall(element);
        } else if (elementName.equals("PalletRack")) {
            abstractGraphicalElement = parseStorage(element, objects);
        } else if (elementName.equals(Network.class.getSimpleName())) {
            abstractGraphicalElement = parseNetwork(element, ragMap);
        } else if (elementName.equals(RoadNetwork.class.getSimpleName())) {
            abstractGraphicalElement = createRoadNetwork(element, ragMap);
        } else if (elementName.equals(Road.class.getSimpleName())) {
            abstractGraphicalElement = createRoad(element, ragMap);
        } else if (elementName.equals(RoadStopline.class.getSimpleName())) {
            abstractGraphicalElement = createRoadStopline(element);
        } else if (elementName.equals(RoadJunction.class.getSimpleName())) {
            abstractGraphicalElement = createRoadJunction(element, ragMap);
        } else if (elementName.equals(LaneConnector.class.getSimpleName())) {
            abstractGraphicalElement = createLaneConnector(element);
        } else if (elementName.equals(BusStop.class.getSimpleName())) {
            abstractGraphicalElement = createBusStop(element);
        } else if (elementName.equals(ParkingLot.class.getSimpleName())) {
            abstractGraphicalElement = createParkingLot(element);
        } else if (elementName.equals(TargetLine.class.getSimpleName())) {
            abstractGraphicalElement = createTargetLine(element);
        } else if (elementName.equals(FlowStatistics.class.getSimpleName())) {
            abstractGraphicalElement = createFlowStatistics(element);
        } else if (elementName.equals(DensityMap.class.getSimpleName())) {
            abstractGraphicalElement = createDensityMap(element);
        } else if (elementName.equals(Pathway.class.getSimpleName())) {
            abstractGraphicalElement = createPathway(element);
        } else if (elementName.equals("TiePath")) {
            abstractGraphicalElement = createPathway(element);
        } else if (elementName.equals(ServicePoint.class.getSimpleName())) {
            abstractGraphicalElement = createServicePoint(element);
        } else if (elementName.equals(ServiceLine.class.getSimpleName())) {
            abstractGraphicalElement = createServiceLine(element);
        } else if (elementName.equals(QueueLine.class.getSimpleName())) {
            abstractGraphicalElement = createQueueLine(element);
        } else if (elementName.equals(ServiceWithArea.class.getSimpleName())) {
            abstractGraphicalElement = createServiceWithArea(element, ragMap);
        } else if (elementName.equals(ServiceWithLine.class.getSimpleName())) {
            abstractGraphicalElement = createServiceWithLine(element, ragMap);
        } else if (elementName.equals(EscalatorGroup.class.getSimpleName())) {
            abstractGraphicalElement = createEscalatorGroup(element, ragMap);
        } else if (elementName.equals(QueueSerpentine.class.getSimpleName())) {
            abstractGraphicalElement = createQueueSerpentine(element, ragMap);
        } else if (elementName.equals(Escalator.class.getSimpleName())) {
            abstractGraphicalElement = createEscalator(element, ragMap);
        } else if (elementName.equals(RailTrack.class.getSimpleName())) {
            abstractGraphicalElement = parseRailTrack(element, ragMap);
        } else if (elementName.equals(RailroadSwitch.class.getSimpleName())) {
            abstractGraphicalElement = parseRailroadSwitch(element);
        } else if (elementName.equals(Railyard.class.getSimpleName())) {
            abstractGraphicalElement = parseRailyard(element, ragMap);
        } else if (elementName.equals(RailStopline.class.getSimpleName())) {
            abstractGraphicalElement = parseRailStopline(element);
        } else if (elementName.equals(GISPoint.class.getSimpleName())) {
            abstractGraphicalElement = parseGISPoint(element);
        } else if (elementName.equals(GISRoute.class.getSimpleName())) {
            abstractGraphicalElement = parseGISRoute(element);
        } else if (elementName.equals(GISRegion.class.getSimpleName())) {
            abstractGraphicalElement = parseGISRegion(element);
        } else if (elementName.equals(GISNetwork.class.getSimpleName())) {
            abstractGraphicalElement = createGISNetwork(element, ragMap);
        } else if (elementName.equals(StorageTank.class.getSimpleName())) {
            abstractGraphicalElement = createStorageTank(element, ragMap);
        } else if (elementName.equals(Pipe.class.getSimpleName())) {
            abstractGraphicalElement = createPipe(element, ragMap);
        } else if (elementName.equals(BulkConveyorBelt.class.getSimpleName())) {
            abstractGraphicalElement = createBulkConveyorBelt(element, ragMap);
        } else if (elementName.equals(ConveyorNetwork.class.getSimpleName())) {
            abstractGraphicalElement = processConveyorNetwork(element, ragMap);
        } else if (elementName.equals(Conveyor.class.getSimpleName())) {
            abstractGraphicalElement = processConveyor(element, ragMap);
        } else if (elementName.equals(PositionOnConveyor.class.getSimpleName())) {
            abstractGraphicalElement = processPositionOnConveyor(element);
        } else if (elementName.equals(ConveyorSimpleStation.class.getSimpleName())) {
            abstractGraphicalElement = processConveyorSimpleStation(element);
        } else if (elementName.equals(ConveyorSpur.class.getSimpleName())) {
            abstractGraphicalElement = processConveyorSpur(element);
        } else if (elementName.equals("ConveyorSplitMerge")) {
            abstractGraphicalElement = processConveyorSpur(element);
        } else if (elementName.equals(TurnStation.class.getSimpleName())) {
            abstractGraphicalElement = processTurnStation(element);
        } else if (elementName.equals(Turntable.class.getSimpleName())) {
            abstractGraphicalElement = processTurntable(element);
        } else if (elementName.equals(TransferTable.class.getSimpleName())) {
            abstractGraphicalElement = processTransferTable(element);
        } else if (elementName.equals(CustomStation.class.getSimpleName())) {
            abstractGraphicalElement = processCustomStation(element);
        } else if (elementName.equals(ConveyorPointNode.class.getSimpleName())) {
            abstractGraphicalElement = processConveyorPointNode(element);
        } else if (elementName.equals(NetworkPort.class.getSimpleName())) {
            abstractGraphicalElement = processNetworkPort(element);
        } else if (elementName.equals(Crane.class.getSimpleName())) {
            abstractGraphicalElement = readCrane(element);
        } else if (elementName.equals(OverheadCrane.class.getSimpleName())) {
            abstractGraphicalElement = readOverheadCrane(element, ragMap);
        } else if (elementName.equals(RackStorage.class.getSimpleName())) {
            abstractGraphicalElement = readRackStorage(element, ragMap);
        } else if (elementName.equals(OverheadCraneBridge.class.getSimpleName())) {
            abstractGraphicalElement = readOverheadCraneBridge(element);
        } else if (elementName.equals(Lift.class.getSimpleName())) {
            abstractGraphicalElement = processLift(element);
        } else if (elementName.equals(LevelGate.class.getSimpleName())) {
            abstractGraphicalElement = createLevelGate(element);
        } else if (!ObjectModelSerializerImpl.getProduct().equals(Product.Professional) && !ObjectModelSerializerImpl.getProduct().equals(Product.University) && !ObjectModelSerializerImpl.getProduct().equals(Product.Personal)) {
            // unknown elements mark the import as not fully supported in other editions
            allSupported.set(false);
            abstractGraphicalElement = null;
        }

        // Null means the tag was not recognised. Nothing is added to either list, so every entry
        // in ragMap matches an object added to objects in this call.
        if (abstractGraphicalElement != null) {
            objects.add(abstractGraphicalElement);
            // ragMap may be null when the caller does not need the element-to-object pairing.
            if (ragMap != null) {
                ragMap.add(new Pair<>(element, abstractGraphicalElement));
            }
        }
    }

    /**
     * Every child tag is optional. Present values are not range-checked here. An enum tag must
     * hold an exact constant name, or valueOf throws IllegalArgumentException and the whole read
     * fails. An integer tag throws NumberFormatException on text such as "2.5" or "".
     */
    private static RackStorage readRackStorage(Element rackStorageElem, List<Pair<Element, AbstractModelElement>> ragMap) {
        RackStorage res = new RackStorage();
        readGraphicalAttributes(res, rackStorageElem);

        // Only a non-null result is applied. The cast throws ClassCastException if the tag yields
        // something other than a UnitValue.
        UnitValue height = (UnitValue) processUnitValue(rackStorageElem.getChild("Height"));
        if (height != null) {
            res.setHeight(height);
        }

        UnitValue width = (UnitValue) processUnitValue(rackStorageElem.getChild("Width"));
        if (width != null) {
            res.setWidth(width);
        }

        // The stored tag "LeftPassage" feeds the access zone. File tag names and setter names
        // differ in several places here, and stored files contain the tag names.
        UnitValue accessZone = (UnitValue) processUnitValue(rackStorageElem.getChild("LeftPassage"));
        if (accessZone != null) {
            res.setAccessZone(accessZone);
        }

        UnitValue cellWidth = (UnitValue) processUnitValue(rackStorageElem.getChild("CellWidth"));
        if (cellWidth != null) {
            res.setCellWidth(cellWidth);
        }

        UnitValue aisleWidth = (UnitValue) processUnitValue(rackStorageElem.getChild("AisleWidth"));
        if (aisleWidth != null) {
            res.setAisleWidth(aisleWidth);
        }

        UnitValue slotDepth = (UnitValue) processUnitValue(rackStorageElem.getChild("SlotDepth"));
        if (slotDepth != null) {
            res.setSlotDepth(slotDepth);
        }

        String rackType = rackStorageElem.getChildText("RackType");
        if (rackType != null) {
            res.setRackType(RackTypeEnum.valueOf(rackType));
        }

        String skuFlow = rackStorageElem.getChildText("SkuFlow");
        if (skuFlow != null) {
            res.setSkuFlowType(RackSkuFlowTypeEnum.valueOf(skuFlow));
        }

        String crConfiguration = rackStorageElem.getChildText("Configuration");
        if (crConfiguration != null) {
            res.setRackConfigurationType(RackConfigurationTypeEnum.valueOf(crConfiguration));
        }

        // Rotation is parsed as a float, so extra digits are rounded and a value beyond float
        // range, such as "1e40", becomes infinite instead of failing.
        String rot = rackStorageElem.getChildText("Rotation");
        if (rot != null) {
            res.setRotation(Float.parseFloat(rot));
        }

        // "NumberOfCells" is the count per slot, not the total for the rack.
        String numberOfCells = rackStorageElem.getChildText("NumberOfCells");
        if (numberOfCells != null) {
            res.setNumberOfCellsPerSlot(Integer.parseInt(numberOfCells));
        }

        String numberOfBays = rackStorageElem.getChildText("NumberOfBays");
        if (numberOfBays != null) {
            res.setNumberOfBays(Integer.parseInt(numberOfBays));
        }

        String numberOfUnits = rackStorageElem.getChildText("NumberOfUnits");
        if (numberOfUnits != null) {
            res.setNumberOfUnits(Integer.parseInt(numberOfUnits));
        }

        // Boolean.parseBoolean gives true only for "true" in any letter case. "yes", "1" or empty
        // text all give false rather than an error.
        String isObstacle = rackStorageElem.getChildText("IsObstacle");
        if (isObstacle != null) {
            res.setObstacle(Boolean.parseBoolean(isObstacle));
        }

        // The parsed color and its code are separate tags. When both are present both setters run,
        // with the code second.
        Element fillColorElement = rackStorageElem.getChild("FillColor");
        if (fillColorElement != null) {
            res.setFillColor(parseFillColor(fillColorElement));
        }

        String fillColorCode = rackStorageElem.getChildText("FillColorCode");
        if (fillColorCode != null) {
            res.setFillColorCode(fillColorCode);
        }

        // The line color goes through the same parser as the fill color.
        Element lineColorElement = rackStorageElem.getChild("LineColor");
        if (lineColorElement != null) {
            res.setLineColor(parseFillColor(lineColorElement));
        }

        String lineColorCode = rackStorageElem.getChildText("LineColorCode");
        if (lineColorCode != null) {
            res.setLineColorCode(lineColorCode);
        }

        String singleUnitFirst = rackStorageElem.getChildText("SingleUnitFirst");
        if (singleUnitFirst != null) {
            res.setSingleUnitFirst(Boolean.parseBoolean(singleUnitFirst));
        }

        // "DrawStands" controls leg drawing.
        String drawStands = rackStorageElem.getChildText("DrawStands");
        if (drawStands != null) {
            res.setDrawLegs(Boolean.parseBoolean(drawStands));
        }

        // "CellsBetweenLegs" is stored as the number of bays between legs.
        String cellsBetweenLegs = rackStorageElem.getChildText("CellsBetweenLegs");
        if (cellsBetweenLegs != null) {
            res.setBaysBetweenLegs(Integer.parseInt(cellsBetweenLegs));
        }

        String simplifiedAgentAnimation = rackStorageElem.getChildText("SimplifiedAnimation");
        if (simplifiedAgentAnimation != null) {
            res.setSimplifiedAgentAnimation(Boolean.parseBoolean(simplifiedAgentAnimation));
        }

        return res;
    }

    /**
     * Reads the overhead crane's own settings first and then its nested child elements. Those
     * children are attached to the crane, not to the caller's output list.
     */
    private static AbstractGraphicalElement readOverheadCrane(Element element, List<Pair<Element, AbstractModelElement>> ragMap) {
        OverheadCrane res = new OverheadCrane();

        readGraphicalAttributes(res, element);

        UnitValue runwayLength = (UnitValue) processUnitValue(element.getChild("RunwayLength"));
        if (runwayLength != null) {
            res.setRunwayLength(runwayLength);
        }

        UnitValue craneWidth = (UnitValue) processUnitValue(element.getChild("CraneWidth"));
        if (craneWidth != null) {
            res.setCraneWidth(craneWidth);
        }

        UnitValue craneHeight = (UnitValue) processUnitValue(element.getChild("CraneHeight"));
        if (craneHeight != null) {
            res.setCraneHeight(craneHeight);
        }

        UnitValue bridgeWidth = (UnitValue) processUnitValue(element.getChild("BridgeWidth"));
        if (bridgeWidth != null) {
            res.setBridgeWidth(bridgeWidth);
        }

        // "SafetyGap" is stored as the bridge safety gap.
        UnitValue safetyGap = (UnitValue) processUnitValue(element.getChild("SafetyGap"));
        if (safetyGap != null) {
            res.setBridgeSafetyGap(safetyGap);
        }

        String rot = element.getChildText("Rotation");
        if (rot != null) {
            res.setRotation(Float.parseFloat(rot));
        }

        // An unknown CraneType or GirderType name throws IllegalArgumentException from valueOf and
        // stops the read.
        String type = element.getChildText("CraneType");
        if (type != null) {
            res.setType(OverheadCraneType.valueOf(type));
        }

        String girderType = element.getChildText("GirderType");
        if (girderType != null) {
            res.setGirderType(OverheadCraneGirderType.valueOf(girderType));
        }

        String isObstacle = element.getChildText("IsObstacle");
        if (isObstacle != null) {
            res.setObstacle(Boolean.parseBoolean(isObstacle));
        }

        Element trolleyColorElement = element.getChild("TrolleyColor");
        if (trolleyColorElement != null) {
            res.setTrolleyColor(parseFillColor(trolleyColorElement));
        }

        String trolleyColorCode = element.getChildText("TrolleyColorCode");
        if (trolleyColorCode != null) {
            res.setTrolleyColorCode(trolleyColorCode);
        }

        Element colorElement = element.getChild("Color");
        if (colorElement != null) {
            res.setColor(parseFillColor(colorElement));
        }

        String colorCode = element.getChildText("ColorCode");
        if (colorCode != null) {
            res.setColorCode(colorCode);
        }

        // Nested elements are collected into a fresh list so they end up under the crane. ragMap
        // is passed on unchanged to the nested parse.
        List<AbstractModelElement> childObjects = new ArrayList<>();
        parseModelElement(element, childObjects, ragMap);
        for (AbstractModelElement object : childObjects) {
            res.addModelElement(object);
        }

        return res;
    }

    /**
     * Reads one crane bridge. Beyond the common graphical attributes it takes only a color and two
     * positions.
     */
    private static AbstractGraphicalElement readOverheadCraneBridge(Element element) {
        OverheadCraneBridge res = new OverheadCraneBridge();
        readGraphicalAttributes(res, element);

        Element colorElement = element.getChild("Color");
        if (colorElement != null) {
            res.setColor(parseFillColor(colorElement));
        }

        String colorCode = element.getChildText("ColorCode");
        if (colorCode != null) {
            res.setColorCode(colorCode);
        }

        // "BridgeLocation" is stored as the parking position.
        UnitValue bridgeLocation = (UnitValue) processUnitValue(element.getChild("BridgeLocation"));
        if (bridgeLocation != null) {
            res.setParkingPosition(bridgeLocation);
        }

        UnitValue trolleyLocation = (UnitValue) processUnitValue(element.getChild("TrolleyLocation"));
        if (trolleyLocation != null) {
            res.setTrolleyLocation(trolleyLocation);
        }

        return res;
    }

    /**
     * Reads a jib crane. Angles are plain doubles parsed from text, so a non-numeric value throws
     * NumberFormatException.
     */
    private static AbstractGraphicalElement readCrane(Element element) {
        Crane res = new Crane();

        readGraphicalAttributes(res, element);

        UnitValue jibLength = (UnitValue) processUnitValue(element.getChild("JibLength"));
        if (jibLength != null) {
            res.setJibLength(jibLength);
        }

        UnitValue craneHeight = (UnitValue) processUnitValue(element.getChild("CraneHeight"));
        if (craneHeight != null) {
            res.setCraneHeight(craneHeight);
        }

        UnitValue trolleyLocation = (UnitValue) processUnitValue(element.getChild("TrolleyLocation"));
        if (trolleyLocation != null) {
            res.setTrolleyLocation(trolleyLocation);
        }

        Element cabinColorElement = element.getChild("CabinColor");
        if (cabinColorElement != null) {
            res.setCabinColor(parseFillColor(cabinColorElement));
        }

        String cabinColorCode = element.getChildText("CabinColorCode");
        if (cabinColorCode != null) {
            res.setCabinColorCode(cabinColorCode);
        }

        Element colorElement = element.getChild("Color");
        if (colorElement != null) {
            res.setColor(parseFillColor(colorElement));
        }

        String colorCode = element.getChildText("ColorCode");
        if (colorCode != null) {
            res.setColorCode(colorCode);
        }

        // A missing or non-"true" flag does not turn the blocked zone on. The angle tags are read
        // whether or not the zone is enabled.
        String blockedZoneEnabled = element.getChildText("BlockedZoneEnabled");
        if (blockedZoneEnabled != null) {
            res.setBlockedZoneEnabled(Boolean.parseBoolean(blockedZoneEnabled));
        }

        String blockedZoneAngle = element.getChildText("BlockedZoneAngle");
        if (blockedZoneAngle != null) {
            res.setBlockedZoneAngle(Double.parseDouble(blockedZoneAngle));
        }

        String blockedZoneStartAngle = element.getChildText("BlockedZoneStartAngle");
        if (blockedZoneStartAngle != null) {
            res.setBlockedZoneStartAngle(Double.parseDouble(blockedZoneStartAngle));
        }

        String jibAngle = element.getChildText("JibAngle");
        if (jibAngle != null) {
            res.setJibAngle(Double.parseDouble(jibAngle));
        }

        // The CraneType tag name matches the one in readOverheadCrane, but here it must name a
        // JibCraneType constant.
        String type = element.getChildText("CraneType");
        if (type != null) {
            res.setType(JibCraneType.valueOf(type));
        }

        String isObstacle = element.getChildText("IsObstacle");
        if (isObstacle != null) {
            res.setObstacle(Boolean.parseBoolean(isObstacle));
        }


        return res;
    }

    /**
     * Diameter and height are plain numbers, unlike the unit-bearing sizes in the crane and rack
     * readers. Text such as "10 m" throws NumberFormatException.
     */
    private static StorageTank createStorageTank(Element element, List<Pair<Element, AbstractModelElement>> ragMap) {
        StorageTank storageTank = new StorageTank();

        readGraphicalAttributes(storageTank, element);

        String diameter = element.getChildText("Diameter");
        if (diameter != null) {
            storageTank.setDiameter(Double.valueOf(diameter));
        }
        String height = element.getChildText("Height");
        if (height != null) {
            storageTank.setHeight(Double.valueOf(height));
        }

        return storageTank;
    }

}
