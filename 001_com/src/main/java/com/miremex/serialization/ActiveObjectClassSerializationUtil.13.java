package com.miremex.serialization;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.CodeUnitValue;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.geometry3d.PointList3D;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.EoPresentationDrawingModeEnum;
import com.miremex.objectmodel.elements.graphical.EoPresentationScaleTypeEnum;
import com.miremex.objectmodel.elements.graphical.controls.Window3D;
import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;
import com.miremex.objectmodel.elements.graphical.markup.LevelGate;
import com.miremex.objectmodel.elements.graphical.markup.Pathway;
import com.miremex.objectmodel.elements.graphical.markup.TargetLine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.DencityMapColorSchemeEnum;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.DensityMap;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.DensityMapDisplayedValue;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.DensityMapPeriod;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.DensityMapTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.FlowStatistics;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.FlowStatisticsDirectionEnum;
import com.miremex.objectmodel.elements.graphical.markup.road.AbstractRoadMarkup;
import com.miremex.objectmodel.elements.graphical.markup.road.AbstractSideRoadMarkup;
import com.miremex.objectmodel.elements.graphical.markup.road.BusStop;
import com.miremex.objectmodel.elements.graphical.markup.road.LaneConnector;
import com.miremex.objectmodel.elements.graphical.markup.road.ParkingLot;
import com.miremex.objectmodel.elements.graphical.markup.road.ParkingTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadDrivingDirectionEnum;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadLineStyleEnum;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadNetwork;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadStopline;
import com.miremex.objectmodel.elements.graphical.shapes.AbstractShape;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.serialization.imports.ImportLogEntry;
import com.miremex.engine.Pair;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.jdt.annotation.Nullable;
import org.jdom.Element;

public class ActiveObjectClassSerializationUtil {
    private static final Map<String, String> stringMapping;
    /**
     * This field and elementHandler are static, so every read in the JVM shares one value.
     * Version-dependent branches below depend on it having been set for the file being read.
     */
    @Deprecated
    private static ALPVersion alpVersion;
    @Deprecated
    private static @Nullable BiConsumer<AbstractModelElement, Element> elementHandler;
    private static final String CENTIMETER_INCH = "CENTIMETER_INCH";

    /**
     * Dispatches on the XML element name to the matching reader. Group elements recurse through
     * createGroup, which reads nested shapes with the same maps, flag, log and model.
     */
    private static AbstractShape createShape(Element element, Map<Long, EmbeddedObjectPresentation> eoPresentationMap,
                                             Map<Window3D, String> window3Ds, String basePath, AtomicBoolean isDemoLib,
                                             List<ImportLogEntry> log, Model model,
                                             List<Pair<Element, AbstractModelElement>> warnings) {
        AbstractGraphicalElement result = null;

        String elt_type   = element.getName();

        if (elt_type.equals("Rectangle")) {
            result = readRectangle(element);
        } else if (elt_type.equals("RoundedRectangle")) {
            result = readRoundRectangle(element);
        } else if (elt_type.equals("Oval")) {
            result = parseOval(element);
        } else if (elt_type.equals("Pixel")) {
            result = parseRectangle(element);
        } else if (elt_type.equals("Text")) {
            result = parseText(element);
        } else if (elt_type.equals("Image")) {
            result = parseImage(element);
        } else if (elt_type.equals("Canvas")) {
            result =  readCanvas(element);
        } else if (elt_type.equals("CADDrawing")) {
             // CAD drawings are read only for the Professional product. For any other product the
             // shared isDemoLib flag is cleared and null is returned, so the caller gets no shape
             // for this element.
             if (!ObjectModelSerializerImpl.getProduct().equals(Product.Professional)) {
                isDemoLib.set(false);
                return null;
            }
            result = parseCadDrawing(element, basePath, log, model);
        } else if (elt_type.equals("GISMap")) {
            result = parseGISMap(element, basePath, warnings);
        } else if (elt_type.equals("Arc")) {
            result = parseArc(element);
        } else if (elt_type.equals("Line")) {
            result = parseLine(element);
        } else if (elt_type.equals("Polyline")) {
            result = parsePolyline(element);
        } else if (elt_type.equals("Curve")) {
            result = parseCurve(element);
        } else if (elt_type.equals("Figure3D") ||
                   elt_type.equals("Object3D")) {
             result = createObject3D(element, basePath);
        } else if (elt_type.equals("Light3D")) {
            result = createLight3D(element);
        } else if (elt_type.equals("Camera3D")) {
            result = createCamera3D(element);
        } else if (elt_type.equals("Group")) {
            result = createGroup(element, eoPresentationMap, window3Ds,basePath, isDemoLib, log, model);
        } else if (elt_type.equals("EmbeddedObjectPresentation")) {
            EmbeddedObjectPresentation res = createEmbeddedObjectPresentation(element);
            // Without a map, the presentation is still built and returned but cannot be looked up
            // by id later.
            if (eoPresentationMap == null) {
                System.err.println("ObjectModelSerializerImpl.processShapeElement(): eoPresentationMap is null "
                                   +"(may be Experiment is being processed) but EmbeddedObjectPresentation element "
                                   +"was found");
            } else {
                // Keyed by id, so a second presentation with the same id replaces the first in the
                // map.
                eoPresentationMap.put(res.getId(), res);
            }
            result = res;
        }
        // An element name matched by no branch leaves result null, so null is returned. The cast
        // then succeeds on null.
        return (AbstractShape) result;
    }
    /**
     * Reads an embedded object presentation. Each property is set only when its child element is
     * present, so absent ones keep the object's defaults.
     */
    private static EmbeddedObjectPresentation createEmbeddedObjectPresentation(Element element) {
        EmbeddedObjectPresentation eo = new EmbeddedObjectPresentation();
        readShapeProperties(element, eo);

        String rotation = null;

        // A malformed Rotation is only logged and the default rotation is kept. In createGroup the
        // same malformed value throws instead.
        rotation = element.getChildText("Rotation");
        if (rotation != null) {
            try {
                eo.setRotation(Float.parseFloat(rotation));
            }
            catch (NumberFormatException nfe) {
                System.err.println("ObjectModelSerializerImpl: error when parsing Rotation property of EmbeddedObjectPresentation");
            }
        }

        rotation = element.getChildText("RotationCode");
        if (rotation != null) {
            eo.setRotationCode(rotation);
        }

        String xcode = element.getChildText("ScaleXCode");
        if (xcode != null)
            eo.setScaleXCode(xcode);
        String ycode = element.getChildText("ScaleYCode");
        if (ycode != null)
            eo.setScaleYCode(ycode);
        String zcode = element.getChildText("ScaleZCode");
        if (zcode != null)
            eo.setScaleZCode(zcode);
        String drawingMode = element.getChildText("DrawingMode");
        // valueOf throws IllegalArgumentException for a name that is not a constant of the enum.
        // When DrawingMode is absent, files whose major version is 6 get POSITION_WITH_OFFSET; all
        // others keep the object's default.
        if (drawingMode != null)
            eo.setDrawingMode(EoPresentationDrawingModeEnum.valueOf(drawingMode));
        else if (alpVersion!=null && alpVersion.getMajorNumber()==6) {
            eo.setDrawingMode(EoPresentationDrawingModeEnum.POSITION_WITH_OFFSET);
        }
        // TODO: May be, we should conver these values to real/fixed meters. But if Group adopts other scaling mode, we will get
        // garbage here.
        String realEoScaleForGisSize = element.getChildText("GISScaleForRealEmbeddedObjectPresentationSize");
        // Long.valueOf accepts only an integer string; a decimal or malformed value throws
        // NumberFormatException.
        if (realEoScaleForGisSize != null)
            eo.setRealSizeScaleValue(Long.valueOf(realEoScaleForGisSize));

        String fixedEoScaleForGisSize = element.getChildText("GISScaleForFixedEmbeddedObjectPresentationSize");
        if (fixedEoScaleForGisSize != null)
            eo.setFixedSizeScaleValue(Long.valueOf(fixedEoScaleForGisSize));

        String lat = element.getChildText("Latitude");
        if (lat != null)
            eo.setLatitude(Double.valueOf(lat));

        String lon = element.getChildText("Longitude");
        if (lon != null)
            eo.setLongitude(Double.valueOf(lon));
        String scaleType = element.getChildText("ScaleType");
        // An explicit ScaleType always wins. Without it, any non-empty scale code switches to
        // DEFINED_EXPLICITLY, because the codes were read above. These equals calls require the
        // three getters to return non-null.
        if (scaleType != null) {
            eo.setScaleType(EoPresentationScaleTypeEnum.valueOf(scaleType));
        } else if (!eo.getScaleXCode().equals("") || !eo.getScaleYCode().equals("") || !eo.getScaleZCode().equals("")) {
            // No ScaleType but custom scale codes present: the scale is defined explicitly.
            eo.setScaleType(EoPresentationScaleTypeEnum.DEFINED_EXPLICITLY);
        }
        return eo;
    }

    /**
     * Reads the group's own properties first, then its nested presentable elements. Children are
     * added in the order processPresentableElements returns them.
     */
    private static Group createGroup(Element element, Map<Long, EmbeddedObjectPresentation> eoPresentationMap,
                                     Map<Window3D, String> window3Ds, String basePath, AtomicBoolean isDemoLib,
                                     List<ImportLogEntry> log, Model model) {
        Group group = new Group();
        readShapeProperties(element, group);

        final String scaleXCode = element.getChildText("ScaleXCode");
        if (scaleXCode != null) group.setScaleXCode(scaleXCode);

        final String scaleYCode = element.getChildText("ScaleYCode");
        if (scaleYCode != null) group.setScaleYCode(scaleYCode);

        final String scaleZCode = element.getChildText("ScaleZCode");
        if (scaleZCode != null) group.setScaleZCode(scaleZCode);

        final String rotationXCode = element.getChildText("RotationXCode");
        if (rotationXCode != null) group.setRotationXCode(rotationXCode);

        final String rotationYCode = element.getChildText("RotationYCode");
        if (rotationYCode != null) group.setRotationYCode(rotationYCode);

        final String rotationZ = element.getChildText("Rotation");
        // Float.parseFloat throws NumberFormatException on a malformed Rotation, which aborts
        // reading this group.
        if (rotationZ != null) group.setRotation(Float.parseFloat(rotationZ));

        final String rotationZCode = element.getChildText("RotationCode");
        if (rotationZCode != null) group.setRotationCode(rotationZCode);

        final String onDrawCode = element.getChildText("OnDrawCode");
        if (onDrawCode != null) group.setOnDrawCode(onDrawCode);

        List<AbstractModelElement> elements = new ArrayList<AbstractModelElement>();
        processPresentableElements(element, elements, eoPresentationMap, window3Ds,basePath, isDemoLib, null, log, model);
        for (AbstractModelElement elt:elements) {
            group.addModelElement(elt);
        }

        return group;
    }

    /**
     * The point list is set only when parsePointList3D returns non-null; otherwise the default
     * points are kept.
     */
    private static TargetLine createTargetLine(Element maElement) {
        TargetLine target_line = new TargetLine();
        parseMarkup(target_line, maElement);
        PointList3D pl = parsePointList3D(maElement);
        if (pl!=null)
            target_line.setPointList(pl);
        return target_line;
    }

    private static FlowStatistics createFlowStatistics(Element markupArea) {
        FlowStatistics result = new FlowStatistics();
        parseMarkup(result,markupArea);
        // Double.parseDouble throws NumberFormatException on malformed Dx or Dy, which aborts
        // reading this element.
        String param_str = markupArea.getChildText("Dx");
        if (param_str!=null)
            result.setDX(Double.parseDouble(param_str));

        param_str = markupArea.getChildText("Dy");
        if (param_str!=null)
            result.setDY(Double.parseDouble(param_str));

        // valueOf throws IllegalArgumentException for an unknown direction name.
        param_str = markupArea.getChildText("Direction");
        if (param_str!=null)
            result.setDirection(FlowStatisticsDirectionEnum.valueOf(param_str));
        return result;
    }

    private static LevelGate createLevelGate(Element markupArea) {
        LevelGate result = new LevelGate();
        parseMarkup(result, markupArea);

        String dx = markupArea.getChildText("Dx");
        if (dx!=null)
            result.setDX(Double.parseDouble(dx));

        dx = markupArea.getChildText("Dy");
        if (dx!=null)
            result.setDY(Double.parseDouble(dx));

        String param_str = markupArea.getChildText("PairedGateCode");
        if (param_str!=null)
            result.setPairedGateCode(param_str);

        return result;
    }

    private static DensityMap createDensityMap(Element markupArea) {
        DensityMap result = new DensityMap();
        parseMarkup(result, markupArea);

        String param_str  = markupArea.getChildText("Width");
        if (param_str!= null)
            result.setWidth(Double.parseDouble(param_str));

        param_str = markupArea.getChildText("Height");
        if (param_str != null)
            result.setHeight(Double.parseDouble(param_str));

        param_str = markupArea.getChildText("EnableAttenuation");
        if (param_str != null)
            result.setEnableAttenuation(Boolean.parseBoolean(param_str));

        param_str = markupArea.getChildText("Transparency");
        if (param_str != null)
            result.setTransparency(Double.parseDouble(param_str));

        param_str = markupArea.getChildText("CriticalDensity");
        if (param_str != null)
            result.setCriticalDensity(Double.parseDouble(param_str));

        // Each enum name must match a constant exactly, or valueOf throws
        // IllegalArgumentException.
        param_str = markupArea.getChildText("Type");
        if (param_str != null)
            result.setType(DensityMapTypeEnum.valueOf(param_str));

        param_str = markupArea.getChildText("ColorScheme");
        if (param_str != null)
            result.setColorScheme(DencityMapColorSchemeEnum.valueOf(param_str));

        param_str = markupArea.getChildText("CustomColor");
        if (param_str != null)
            result.setCustomColor(param_str);

        param_str = markupArea.getChildText("DisplayedValue");
        if (param_str != null)
            result.setDisplayedValue(DensityMapDisplayedValue.valueOf(param_str));

        param_str = markupArea.getChildText("TimePeriod");
        if (param_str != null)
            result.setPeriod(DensityMapPeriod.valueOf(param_str));

        // processUnitValue's result is checked for null before being stored, so a missing or
        // unreadable WindowTime keeps the default sliding window.
        UnitValue windowTime = (UnitValue) processUnitValue(markupArea.getChild("WindowTime"));
        if (windowTime != null)
            result.setSlidingWindowTime(windowTime);

        return result;
    }

    private static Pathway createPathway(Element markupArea) {
        Pathway result = new Pathway();
        parseMarkup(result, markupArea);

        // The point list is set only when parsePointList returns non-null.
        PointList pl = parsePointList(markupArea);
        if (pl!=null)
            result.setPointList(pl);

        return result;
    }

    /**
     * Reads a length value with its unit. Parse error gives null, so beware of it.
     * @param el
     *            element containing the code value or the unit value
     * @return length value or null (if parse failed)
     */
    private static UnitValue<Double, LengthUnits> parseLengthValue(Element el) {
        UnitValue<Double, LengthUnits> result = null;
        // Files older than ALP_VERSION_732 store a length as a code value with a unit. Only a code
        // that parses as a number becomes a UnitValue. For example, code "3.5" with unit METER
        // gives UnitValue(3.5, METER). A code that is an expression gives null, and callers then
        // keep the target's default. alpVersion is dereferenced here, so it must be set before
        // this method runs.
        if(alpVersion.compareTo(ALPVersion.ALP_VERSION_732) < 0) {
            CodeUnitValue<LengthUnits> result1 = (CodeUnitValue<LengthUnits>) parseCodeValue(el);

            if(result1 != null) {
                try {
                    double val =  Double.valueOf(result1.getCode());
                    result = new UnitValue<>(val, result1.getUnit());
                } catch (NumberFormatException e) {
                }
            }
        } else {
            result = processUnitValue(el);
        }
        return result;
    }

    /**
     * Reads the network's own fields, then its child elements. Colors go through parseFillColor
     * only when their element exists.
     */
    private static RoadNetwork createRoadNetwork(Element markupArea, List<Pair<Element, AbstractModelElement>> warnings) {
        RoadNetwork result = new RoadNetwork();
        applyRoadMarkup(result, markupArea);

        String param_str = markupArea.getChildText("DrivingDirection");
        if (param_str != null)
            result.setDrivingDirection(RoadDrivingDirectionEnum.valueOf(param_str));

        // parseLengthValue gives null for an unparseable pre-ALP_VERSION_732 code, and the default
        // lane width is then kept.
        UnitValue<Double, LengthUnits> uv = parseLengthValue(markupArea.getChild("LaneWidth"));
        if (uv!=null)
            result.setLaneWidth(uv);

        Element colorElement = markupArea.getChild("RoadBackgroundColor");
        if (colorElement != null) {
            result.setRoadBackgroundColor(parseFillColor(colorElement));
        }

        param_str = markupArea.getChildText("RoadBackgroundMaterial");
        if (param_str != null) {
            // The literal text "null" means no material is set. Any other text must name a
            // MaterialEnum constant, or valueOf throws.
            if (!"null".equals(param_str)) { // special case
                result.setRoadBackgroundMaterial(MaterialEnum.valueOf(param_str));
            }
        }

        param_str = markupArea.getChildText("LanesDelimitingLineStyle");
        if (param_str != null)
            result.setLanesDelimitingLineStyle(RoadLineStyleEnum.valueOf(param_str));

        colorElement = markupArea.getChild("LanesDelimitingLineColor");
        if (colorElement != null) {
            result.setLanesDelimitingLineColor(parseFillColor(colorElement));
        }

        param_str = markupArea.getChildText("DirectionsDelimitingLineStyle");
        if (param_str != null)
            result.setDirectionsDelimitingLineStyle(RoadLineStyleEnum.valueOf(param_str));

        colorElement = markupArea.getChild("DirectionsDelimitingLineColor");
        if (colorElement != null) {
            result.setDirectionsDelimitingLineColor(parseFillColor(colorElement));
        }

        param_str = markupArea.getChildText("ShowLaneConnectors");
        // Boolean.parseBoolean never throws; any text other than "true" (ignoring case) gives
        // false.
        if (param_str != null)
            result.setShowLaneConnectors(Boolean.parseBoolean(param_str));

        param_str = markupArea.getChildText("SignalStateAnimationVisible");
        if (param_str != null)
            result.setSignalStateAnimationVisible(Boolean.parseBoolean(param_str));

        List<AbstractModelElement> elements = new ArrayList<>();
        // All parsed children are attached to the network, with no filtering by type.
        parseModelElement(markupArea,elements, warnings);
        for (AbstractModelElement elt:elements) {
            result.addModelElement(elt);
        }
        return result;
    }

    private static RoadJunction createRoadJunction(Element markupArea, List<Pair<Element, AbstractModelElement>> warnings) {
        RoadJunction result = new RoadJunction();
        applyRoadMarkup(result, markupArea);

        // A FakeNode value other than "true" (ignoring case) reads as false.
        String param_str = markupArea.getChildText("FakeNode");
        if (param_str!=null)
            result.setFakeNode(Boolean.parseBoolean(param_str));

        List<AbstractModelElement> elements = new ArrayList<>();
        // All parsed children are attached to the junction, with no filtering by type.
        parseModelElement(markupArea,elements,warnings);
        for (AbstractModelElement elt:elements) {
            result.addModelElement(elt);
        }

        return result;
    }

    private static Road createRoad(Element markupArea, List<Pair<Element, AbstractModelElement>> warnings) {
        Road result = new Road();
        applyRoadMarkup(result, markupArea);
        UnitValue<Double, LengthUnits> uv;

        // Before ALP_VERSION_731, DelimiterWidth may be a bare number taken as meters, so "0.2"
        // becomes UnitValue(0.2, METER). A malformed number is printed and the default width is
        // kept. A null alpVersion takes the else branch.
        if (alpVersion != null && alpVersion.compareTo(ALPVersion.ALP_VERSION_731) < 0) {
            // in <7.3.1 versions DelimiterWidth may have a value without unit (assumed to be in meters)
            String param_str = markupArea.getChildText("DelimiterWidth");
            if (param_str != null) {
                try {
                    final double doub = Double.parseDouble(param_str);
                    uv = new UnitValue<>(doub, LengthUnits.METER);
                    result.setDelimiterWidth(uv);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        } else {
            uv = parseLengthValue(markupArea.getChild("DelimiterWidth"));
            if (uv != null) {
                result.setDelimiterWidth(uv);
            }
        }

        Element colorElement = markupArea.getChild("RoadDelimiterColor");
        if (colorElement != null) {
            result.setRoadDelimiterColor(parseFillColor(colorElement));
        }

        String param_str = markupArea.getChildText("RoadDelimiterMaterial");
        if (param_str != null) {
            // The literal text "null" means no delimiter material. Other text must name a
            // MaterialEnum constant.
            if (!"null".equals(param_str)) { // special case
                result.setRoadDelimiterMaterial(MaterialEnum.valueOf(param_str));
            }
        }

        // Integer.valueOf throws NumberFormatException on a non-integer lane count. The same
        // applies to the other counts and lane indices below.
        param_str = markupArea.getChildText("ForwardLanesCount");
        if (param_str!=null)
            result.setForwardLanesCount(Integer.valueOf(param_str));

        // Boolean.valueOf gives false for any text other than "true" (ignoring case).
        param_str = markupArea.getChildText("Bidirectional");
        if (param_str!=null)
            result.setBidirectional(Boolean.valueOf(param_str));

        param_str = markupArea.getChildText("BackwardLanesCount");
        if (param_str!=null)
            result.setBackwardLanesCount(Integer.valueOf(param_str));

        PointList3D pl = parsePointList3D(markupArea);
        if (pl!=null)
            result.setPointList(pl);

        List<AbstractModelElement> elements = new ArrayList<>();
        parseModelElement(markupArea,elements,warnings);
        // Every child is parsed, but only RoadStopline, BusStop and ParkingLot children are
        // attached to the road. Any other parsed child is dropped without a message.
        for (AbstractModelElement elt:elements) {
            if (elt instanceof RoadStopline) {
                result.addModelElement(elt);
            } else if (elt instanceof BusStop) {
                result.addModelElement(elt);
            } else if (elt instanceof ParkingLot) {
                result.addModelElement(elt);
            }
        }

        return result;
    }

    private static RoadStopline createRoadStopline(Element markupArea) {
        RoadStopline result = new RoadStopline();
        applyRoadMarkup(result, markupArea);

        String param_str = markupArea.getChildText("LeftLane");
        if (param_str!=null)
            result.setLeftLane(Integer.valueOf(param_str));

        param_str = markupArea.getChildText("RightLane");
        if (param_str != null)
            result.setRightLane(Integer.valueOf(param_str));

        param_str = markupArea.getChildText("StartSpeedLimitSign");
        if (param_str != null)
            result.setStartSpeedLimitSign(Boolean.valueOf(param_str));

        // A missing or unreadable SpeedLimitValue keeps the stopline's default speed limit.
        UnitValue lv = (UnitValue) processUnitValue(markupArea.getChild("SpeedLimitValue"));
        if (lv != null)
            result.setSpeedLimitValue(lv);

        param_str = markupArea.getChildText("EndOfSpeedLimitSign");
        if (param_str != null)
            result.setEndOfSpeedLimitSign(Boolean.valueOf(param_str));

        param_str = markupArea.getChildText("YieldSign");
        if (param_str != null)
            result.setYieldSign(Boolean.valueOf(param_str));

        return result;
    }

    private static BusStop createBusStop(Element markupArea) {
        BusStop result = new BusStop();
        applyRoadMarkup(result, markupArea);

        // A length that fails to parse leaves the bus stop's default length.
        final UnitValue<Double, LengthUnits> uv = parseLengthValue(markupArea.getChild("Length"));
        if (uv != null)
            result.setLength(uv);

        return result;
    }

    private static ParkingLot createParkingLot(Element markupArea) {
        ParkingLot result = new ParkingLot();
        applyRoadMarkup(result, markupArea);

        String param_str = markupArea.getChildText("Type");
        if (param_str!=null)
            result.setType(ParkingTypeEnum.valueOf(param_str));

        param_str = markupArea.getChildText("ParkingSpaceCount");
        if (param_str!=null)
            result.setParkingSpaceCount(Integer.valueOf(param_str));

        // A space length that fails to parse leaves the lot's default length.
        final UnitValue<Double, LengthUnits> uv = parseLengthValue(markupArea.getChild("ParkingSpaceLength"));
        if (uv != null)
            result.setParkingSpaceLength(uv);

        return result;
    }

    private static LaneConnector createLaneConnector(Element markupArea) {
        LaneConnector result = new LaneConnector();
        applyRoadMarkup(result, markupArea);

        // The point list is read before the lane indices. It is set only when non-null.
        PointList  pl = parsePointList(markupArea);
        if (pl!=null)
            result.setPointList(pl);

        String param_str = markupArea.getChildText("SourceLane");
        // Integer.parseInt throws on a malformed lane index, which aborts reading this connector.
        if (param_str!=null)
            result.setSourceLane(Integer.parseInt(param_str));

        param_str = markupArea.getChildText("TargetLane");
        if (param_str != null)
            result.setTargetLane(Integer.parseInt(param_str));

        param_str = markupArea.getChildText("CustomPoints");
        if (param_str != null)
            result.setCustomPoints(Boolean.parseBoolean(param_str));

        return result;
    }


    /**
     * Side-road markup adds no fields here, so it reads only the common road markup fields.
     */
    private static void applySideRoadMarkup(AbstractSideRoadMarkup result, Element markupArea) {
        applyRoadMarkup((AbstractRoadMarkup)result, markupArea);
    }

    /**
     * Shared by every road markup reader. The base markup fields are read first, then Offset and
     * OnForwardSide. Readers call this before their own fields, so their own values are set last.
     */
    private static void applyRoadMarkup(AbstractRoadMarkup result, Element markupArea) {
        parseMarkup((AbstractMarkup) result, markupArea);

        String param_str = markupArea.getChildText("Offset");
        if (param_str!=null)
            result.setOffset(Double.valueOf(param_str));

        param_str = markupArea.getChildText("OnForwardSide");
        if (param_str!=null)
            result.setOnForwardSide(Boolean.valueOf(param_str));
    }

}
