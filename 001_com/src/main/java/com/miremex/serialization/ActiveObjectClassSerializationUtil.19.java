package com.miremex.serialization;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ICustomModifierCode;
import com.miremex.objectmodel.elements.IUnitable;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.experiment.ModelTimeUnitEnum;
import com.miremex.objectmodel.elements.geometry3d.PointList3D;
import com.miremex.objectmodel.elements.geometry3d.Vector3D;
import com.miremex.objectmodel.elements.geometry3d.Vector3DImpl;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.Label;
import com.miremex.objectmodel.elements.graphical.markup.NetworkPort;
import com.miremex.objectmodel.elements.graphical.markup.material.AbstractControlledConveyorNode;
import com.miremex.objectmodel.elements.graphical.markup.material.AbstractConveyorNode;
import com.miremex.objectmodel.elements.graphical.markup.material.AbstractMaterialMarkup;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorNetwork;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorPointNode;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSimpleStation;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSpur;
import com.miremex.objectmodel.elements.graphical.markup.material.CustomStation;
import com.miremex.objectmodel.elements.graphical.markup.material.Lift;
import com.miremex.objectmodel.elements.graphical.markup.material.LiftPlatformDrawingTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.material.PositionOnConveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.TransferTable;
import com.miremex.objectmodel.elements.graphical.markup.material.TurnStation;
import com.miremex.objectmodel.elements.graphical.markup.material.Turntable;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.objectmodel.elements.references.DimensionItemReference;
import com.miremex.objectmodel.elements.references.DimensionReference;
import com.miremex.objectmodel.elements.references.IClassReferencable;
import com.miremex.objectmodel.elements.references.IItemReferencable;
import com.miremex.objectmodel.elements.references.IReferencable;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.elements.references.ItemReference;
import com.miremex.objectmodel.elements.references.PackageReference;
import com.miremex.objectmodel.elements.references.ResourceReference;
import com.miremex.objectmodel.elements.resources.Resource;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.ui.MireMexVersion;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.IdGenerator;
import com.miremex.engine.Pair;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionDimension;
import org.eclipse.jdt.annotation.Nullable;
import org.jdom.Element;

public class ActiveObjectClassSerializationUtil {
    private static final String centimeterInchUnit = "CENTIMETER_INCH";
    private static final String meterFootUnit = "METER_FOOT";
    private static final String kilometerMileUnit = "KILOMETER_MILE";

    private static final Map<String, String> unitNames;

    /**
     * Z is optional and defaults to 0. A malformed X, Y or Z is logged and gives null rather than
     * a point. X and Y must be present, because only NumberFormatException is caught here.
     */
    private static Vector3D processCoordinates(Element eltCoordinates) {
        double x, y, z = 0;
        Vector3D result = null;
        try {
            x = Double.parseDouble(eltCoordinates.getChildText("X"));
            y = Double.parseDouble(eltCoordinates.getChildText("Y"));
            String zString = eltCoordinates.getChildText("Z");
            if (zString != null) {
                z = Double.parseDouble(zString);
            }
            result = new Vector3DImpl(x, y, z);
        } catch (NumberFormatException e) {
            System.err.println("Element coordinates are not valid:" + eltCoordinates.getName());
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Width and Height are read from attributes, not from child elements as the coordinate and
     * position parsers do. A malformed number is printed and gives null.
     */
    private static Dimension processDimension(Element eltDimension) {
        double width, height;
        Dimension result = null;
        try {
            width = Double.parseDouble(eltDimension.getAttributeValue("Width"));
            height = Double.parseDouble(eltDimension.getAttributeValue("Height"));
            result = new PrecisionDimension(width, height);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * @param eltPosition - XML element that contains X, Y tags.
     * @param agn - Graphical Element
     */

    public static void processPosition(Element eltPosition, AbstractGraphicalElement agn) {
        double x;
        double y;
        try {
            x = Double.parseDouble(eltPosition.getChildText("X"));
            y = Double.parseDouble(eltPosition.getChildText("Y"));
            agn.setX(x);
            agn.setY(y);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parse xml attributes that an MireMex model element may have
     *
     * @param ame - model element
     * @param eltActiveObjectClass - XML element that keeps the model element.
     */
    public static void parseAMEAttributes(AbstractModelElement ame, Element eltActiveObjectClass) {
        // The post-processor sees the element before its id, name or any other field is set from
        // XML. Moving this call lower would change what the consumer observes.
        if (elementPostProcessor != null) {
            elementPostProcessor.accept(ame, eltActiveObjectClass);
        }

        // The id is always assigned. A missing or non-numeric Id gets a fresh value from
        // IdGenerator instead of failing.
        processId(ame, eltActiveObjectClass);
        String name = eltActiveObjectClass.getChildText("Name");
        if (name != null) {
            ame.setName(name);
        }

        // Description is always overwritten. An absent Description becomes an empty string, never
        // null.
        String rawText = emptyIfNull(eltActiveObjectClass.getChildText("Description"));
        ame.setDescription(StringUtilities.fixLineSeparators(rawText));

        // The flag is only touched when the tag exists. Boolean.parseBoolean treats anything other
        // than "true" (in any case) as false.
        String excludeString = eltActiveObjectClass.getChildText("ExcludeFromBuild");
        if (excludeString != null) {
            ame.setExcludeFromBuild(Boolean.parseBoolean(excludeString));
        }
        // CustomModifierCode is read only for elements that implement ICustomModifierCode. On
        // other elements the tag is ignored.
        if (ame instanceof ICustomModifierCode) {
            String customModifierCode = eltActiveObjectClass.getChildText("CustomModifierCode");
            if (customModifierCode != null) {
                ((ICustomModifierCode)ame).setCustomModifierCode(customModifierCode);
            }
        }
    }

    /**
     * Always sets an id, generated when the XML has none. See parseId.
     */
    protected static void processId(AbstractModelElement ame, Element eltActiveObjectClass) {
        long id = parseId(eltActiveObjectClass.getChildText("Id"));
        ame.setId(id);
    }

    /**
     * A Unit tag both enables units and sets the unit. Without the tag, the element's existing
     * unit setting is left as it is.
     */
    private static void processUnit(IUnitable unitable, Element eltActiveObjectClass) {
        String unit = eltActiveObjectClass.getChildText("Unit");
        if (unit != null) {
            unitable.setUseUnits(true);
            unitable.setUnit(unit);
        }
    }

    /**
     * An id of 0 counts as unset, so it does not overwrite the target's id. Name, description and
     * build flag are always copied, even when null.
     */
    private static void copyModelElementAttributes(AbstractModelElement from, AbstractModelElement to) {
        if (from.getId() != 0) {
            to.setId(from.getId());
        }
        to.setName(from.getName());
        to.setDescription(from.getDescription());
        to.setExcludeFromBuild(from.isExcludeFromBuild());
    }

    /**
     * Parse xml attributes that an MireMex graphical element may have.
     * This method also calls parseAMEAttributes() because AGE is a subclass of AME
     *
     * @param age - model element
     * @param eltActiveObjectClass - XML element that keeps the model element.
     */
    public static void parseAGEAttributes(AbstractGraphicalElement age, Element eltActiveObjectClass) {
        // Model-element attributes go first, so the post-processor and id assignment run before
        // any graphical field is read.
        parseAMEAttributes(age, eltActiveObjectClass);
        if (age instanceof IUnitable) {
            processUnit((IUnitable) age, eltActiveObjectClass);
        }

        Element eltLabel = eltActiveObjectClass.getChild("Label");
        if (eltLabel != null) {
            // The label's position comes from the Label child's own X and Y, not from the
            // element's.
            Label label = new Label(age);
            processPosition(eltLabel, label);
            age.setLabel(label);
        }
        // X and Y are read from the element itself. Malformed values leave the previous position
        // in place.
        processPosition(eltActiveObjectClass, age);
        String publicFlag = eltActiveObjectClass.getChildText("PublicFlag");
        if (publicFlag != null) {
            age.setPublicFlag(Boolean.parseBoolean(publicFlag));
        }

        String shownAtRuntime = eltActiveObjectClass.getChildText("PresentationFlag");
        if (shownAtRuntime != null) {
            age.setShowAtRuntime(Boolean.parseBoolean(shownAtRuntime));
        }

        String showLabel = eltActiveObjectClass.getChildText("ShowLabel");
        if (showLabel != null) {
            age.setShowLabel(Boolean.parseBoolean(showLabel));
        }
    }

    /**
     * Only flags and base attributes are copied; position and label are not.
     */
    private static void copyGraphicalElementAttributes(AbstractGraphicalElement from, AbstractGraphicalElement to) {
        copyModelElementAttributes(from, to);
        to.setPublicFlag(from.isPublicFlag());
        to.setShowAtRuntime(from.isShowAtRuntime());
        to.setShowLabel(from.isShowLabel());
    }

    private static String emptyIfNull(String s) {
        return s != null ? s : "";
    }

    /**
     * Returns null for a null element or when either PackageName or ClassName is missing. A
     * partial reference is never built.
     */
    public static <C extends IClassReferencable> ClassReference<C> processClassReference(Element referenceElement) {
        if (referenceElement == null) {
            return null;
        }
        String packageName = referenceElement.getChildText("PackageName");
        String className = referenceElement.getChildText("ClassName");

        if (packageName != null && className != null) {
            return new ClassReference<>(packageName, className);
        } else {
            return null;
        }
    }

    /**
     * All three names are required; otherwise the result is null.
     */
    public static <I extends IItemReferencable> ItemReference<I> processItemReference(Element referenceElement) {
        if (referenceElement == null) {
            return null;
        }
        String packageName = referenceElement.getChildText("PackageName");
        String className = referenceElement.getChildText("ClassName");
        String itemName = referenceElement.getChildText("ItemName");

        if (packageName != null && className != null && itemName != null) {
            return new ItemReference<>(packageName, className, itemName);
        } else {
            return null;
        }
    }

    /**
     * Builds the most specific reference the names allow. For example, PackageName with ItemName
     * but no ClassName gives a package reference, and the item name is dropped.
     */
    public static <I extends IReferencable> IReference<I> processIReference(Element referenceElement) {
        if (referenceElement == null) {
            return null;
        }
        String packageName = referenceElement.getChildText("PackageName");
        String className = referenceElement.getChildText("ClassName");
        String itemName = referenceElement.getChildText("ItemName");

        if (packageName != null && className != null && itemName != null) {
            return new ItemReference<>(packageName, className, itemName);
        } else if (packageName != null && className != null) {
            return new ClassReference<>(packageName, className);
        } else if (packageName != null) {
            // PackageReference is cast through the raw IReference type to fit the generic return
            // type.
            return (IReference) new PackageReference(packageName);
        } else {
            return null;
        }
    }
    /**
     * Unlike the class and item variants, this does not check for a null element. Callers must
     * pass a non-null element.
     */
    public static DimensionReference processDimensionReference(Element referenceElement) {
        String packageName = referenceElement.getChildText("PackageName");
        String className = referenceElement.getChildText("ClassName");

        if (packageName != null && className != null) {
            return new DimensionReference(packageName, className);
        } else {
            return null;
        }
    }
    /**
     * Also requires a non-null element. Any missing name gives null.
     */
    public static DimensionItemReference processDimensionItemReference(Element referenceElement) {
        String packageName = referenceElement.getChildText("PackageName");
        String className = referenceElement.getChildText("ClassName");
        String itemName = referenceElement.getChildText("ItemName");

        if (packageName != null && className != null && itemName != null) {
            return new DimensionItemReference(packageName, className, itemName);
        } else {
            return null;
        }
    }

    /**
     * These setters store static state shared by every caller of this class. A value set by one
     * load stays in place for all later ones.
     */
    @Deprecated private static ALPVersion alpVersion;
    @Deprecated
    public static void setAlpVersion(ALPVersion alpVersion) {
        ActiveObjectClassSerializationUtil.alpVersion = alpVersion;
    }

    @Deprecated private static MireMexVersion uiHelper;
    @Deprecated
    public static void setAlpMireMexVersion(MireMexVersion uiHelper) {
        ActiveObjectClassSerializationUtil.uiHelper = uiHelper;
    }

    /**
     * May be null. Both parseAMEAttributes and consumeXmlElement skip the callback in that case.
     */
    @Deprecated private static @Nullable BiConsumer<AbstractModelElement, Element> elementPostProcessor;
    @Deprecated
    public static void setXmlElementsConsumer(BiConsumer<AbstractModelElement, Element> modelElementBiConsumer) {
        ActiveObjectClassSerializationUtil.elementPostProcessor = modelElementBiConsumer;
    }

    /**
     * A null or non-numeric id falls back to a generated id, so parsing never fails on the Id tag.
     */
    private static  long parseId(String idString) {
        long id;
        try {
            id = idString != null ? Long.parseLong(idString) : IdGenerator.getId();
        }
        catch (NumberFormatException ignore) {
            id = IdGenerator.getId();
        }
        return id;
    }

    /**
     * Text rejected with NumberFormatException is logged and read as 0.
     */
    private static double parseDoubleOrZero(String numberString) {
        double number = 0.;
        try {
            number = Double.parseDouble(numberString);
        } catch (NumberFormatException e) {
            ErrorHandlingUtils.log(e);
        }
        return number;
    }

    /**
     * Without a model, the time unit defaults to minutes.
     */
    private static ModelTimeUnitEnum modelTimeUnit(Model model) {
        return model == null ? ModelTimeUnitEnum.Minute : model.getModelTimeUnit();
    }

    /**
     * Every parsed child is added to the network whatever its type. Deferred properties are
     * collected in the caller's list for later processing.
     */
    private static ConveyorNetwork processConveyorNetwork(Element eltConveyorNetwork, List<Pair<Element, AbstractModelElement>> deferredPropertiesElements) {
        ConveyorNetwork conveyorNetwork = new ConveyorNetwork();
        processMaterialMarkup(conveyorNetwork, eltConveyorNetwork);

        // Z is applied after the common markup fields.
        parseDouble(eltConveyorNetwork, "Z", conveyorNetwork::setZ);
        List<AbstractModelElement> modelElements = new ArrayList<>();
        parseModelElement(eltConveyorNetwork, modelElements, deferredPropertiesElements);
        for (AbstractModelElement element : modelElements) {
            conveyorNetwork.addModelElement(element);
        }
        return conveyorNetwork;
    }

    private static Conveyor processConveyor(Element eltConveyor, List<Pair<Element, AbstractModelElement>> deferredPropertiesElements) {
        Conveyor conveyor = new Conveyor();
        processMaterialMarkup(conveyor, eltConveyor);

        // Children are parsed first and then filtered. Parsing may still add entries to
        // deferredPropertiesElements even for children this conveyor does not keep.
        List<AbstractModelElement> modelElements = new ArrayList<>();
        parseModelElement(eltConveyor, modelElements, deferredPropertiesElements);
        for (AbstractModelElement element : modelElements) {
            // A conveyor keeps only positions, simple stations and spurs as children. Any other
            // parsed child is dropped.
            if (element instanceof PositionOnConveyor || element instanceof ConveyorSimpleStation
                    || element instanceof ConveyorSpur) {
                conveyor.addModelElement(element);
            }
        }
        UnitValue<Double, LengthUnits> width =
                (UnitValue<Double, LengthUnits>) processUnitValue(eltConveyor.getChild("Width"));
        // An absent or unparsable Width keeps the conveyor's default width.
        if (width != null) {
            conveyor.setWidth(width);
        }
        Element eltLineColor = eltConveyor.getChild("LineColor");
        if (eltLineColor != null) {
            conveyor.setLineColor(parseFillColor(eltLineColor));
        }

        String lineMaterial = eltConveyor.getChildText("LineMaterial");
        // The literal text "null" counts as no material. Any other unknown name makes
        // MaterialEnum.valueOf throw IllegalArgumentException.
        if (lineMaterial != null && !"null".equals(lineMaterial)) {
            conveyor.setLineMaterial(MaterialEnum.valueOf(lineMaterial));
        }

        String lineColorCode = eltConveyor.getChildText("LineColorCode");
        if (lineColorCode != null) {
            conveyor.setLineColorCode(lineColorCode);
        }

        PointList3D pointList3D = parsePointList3D(eltConveyor);
        if (pointList3D != null) {
            conveyor.setPointList3D(pointList3D);
        }

        String sDraw = eltConveyor.getChildText("DrawStands");
        if (sDraw != null) {
            conveyor.setDrawStands(Boolean.parseBoolean(sDraw));
        }

        String sLevel = eltConveyor.getChildText("StandsLevel");
        if (sLevel != null) {
            // Not wrapped in a try, so a malformed StandsLevel throws NumberFormatException out of
            // this method.
            conveyor.setStandsLevel(Double.parseDouble(sLevel));
        }

        String isObstacleString = eltConveyor.getChildText("IsObstacle");
        if (isObstacleString != null) {
            conveyor.setObstacle(Boolean.parseBoolean(isObstacleString));
        }

        return conveyor;
    }

    private static PositionOnConveyor processPositionOnConveyor(Element eltPositionOnConveyor) {
        PositionOnConveyor positionOnConveyor = new PositionOnConveyor();
        processMaterialMarkup(positionOnConveyor, eltPositionOnConveyor);
        return positionOnConveyor;
    }

    private static void processMaterialMarkup(AbstractMaterialMarkup markup, Element eltAbstractMaterialMarkup) {
        parseMarkup(markup, eltAbstractMaterialMarkup);
        parseDouble(eltAbstractMaterialMarkup, "Offset", markup::setOffset);
    }

    private static ConveyorSimpleStation processConveyorSimpleStation(Element eltConveyorSimpleStation) {
        ConveyorSimpleStation station = new ConveyorSimpleStation();
        processMaterialMarkup(station, eltConveyorSimpleStation);
        // Length is first read as a unit value. If that throws, it is read as a plain number of
        // tenths of a meter. For example, a Length of 50 becomes 5 meters.
        try {
            UnitValue<Double, LengthUnits> length =
                    (UnitValue<Double, LengthUnits>) processUnitValue(eltConveyorSimpleStation.getChild("Length"));
            // A Length child that is absent but throws nothing still sets whatever
            // processUnitValue returned, possibly null.
            station.setLength(length);
        } catch (Exception e) {
            parseDouble(eltConveyorSimpleStation, "Length", v -> station.setLength(new UnitValue<>(v/10, LengthUnits.METER)));
        }

        Element eltLineColor = eltConveyorSimpleStation.getChild("LineColor");
        if (eltLineColor != null) {
            station.setLineColor(parseFillColor(eltLineColor));
        }

        String sLineMaterial = eltConveyorSimpleStation.getChildText("LineMaterial");
        if (sLineMaterial != null && !"null".equals(sLineMaterial)) {
            station.setLineMaterial(MaterialEnum.valueOf(sLineMaterial));
        }

        String sLineColorCode = eltConveyorSimpleStation.getChildText("LineColorCode");
        if (sLineColorCode != null) {
            station.setLineColorCode(sLineColorCode);
        }

        Element eltFillColor = eltConveyorSimpleStation.getChild("FillColor");
        if (eltFillColor != null) {
            station.setFillColor(parseFillColor(eltFillColor));
        }

        String fillMaterial = eltConveyorSimpleStation.getChildText("FillMaterial");
        if (fillMaterial != null && !"null".equals(fillMaterial)) {
            station.setFillMaterial(MaterialEnum.valueOf(fillMaterial));
        }

        String sFillColorCode = eltConveyorSimpleStation.getChildText("FillColorCode");
        if (sFillColorCode != null) {
            station.setFillColorCode(sFillColorCode);
        }

        return station;
    }

    private static ConveyorSpur processConveyorSpur(Element eltConveyorSpur) {
        ConveyorSpur spur = new ConveyorSpur();
        // Same steps as processMaterialMarkup, parseMarkup then Offset, but written out here for
        // the spur.
        parseMarkup(spur, eltConveyorSpur);

        parseDouble(eltConveyorSpur, "Offset", spur::setOffset);
        // OnRightSide and the color codes are only applied when their tags are present.
        parseBoolean(eltConveyorSpur, "OnRightSide", spur::setOnRightSide);

        Element eltFillColor = eltConveyorSpur.getChild("FillColor");
        if (eltFillColor != null) {
            spur.setFillColor(parseFillColor(eltFillColor));
        }

        String fillMaterial = eltConveyorSpur.getChildText("FillMaterial");
        if (fillMaterial != null && !"null".equals(fillMaterial)) {
            spur.setFillMaterial(MaterialEnum.valueOf(fillMaterial));
        }

        parseString(eltConveyorSpur, "FillColorCode", spur::setFillColorCode);

        Element eltLineColor = eltConveyorSpur.getChild("LineColor");
        if (eltLineColor != null) {
            spur.setLineColor(parseFillColor(eltLineColor));
        }

        String sLineMaterial = eltConveyorSpur.getChildText("LineMaterial");
        if (sLineMaterial != null && !"null".equals(sLineMaterial)) {
            spur.setLineMaterial(MaterialEnum.valueOf(sLineMaterial));
        }

        parseString(eltConveyorSpur, "LineColorCode", spur::setLineColorCode);

        return spur;
    }

    /**
     * Base node fields are parsed before Radius, so Radius is applied last.
     */
    private static void processControlledConveyorNode(AbstractControlledConveyorNode controlledNode, Element eltControlledConveyorNode) {
        processConveyorNode(controlledNode, eltControlledConveyorNode);

        parseDouble(eltControlledConveyorNode, "Radius", controlledNode::setRadius);
    }

    /**
     * Each line and fill property changes only when its tag exists. The literal "null" material is
     * treated as absent.
     */
    private static void processConveyorNode(AbstractConveyorNode conveyorNode, Element eltConveyorNode) {
        parseMarkup(conveyorNode, eltConveyorNode);

        Element eltLineColor = eltConveyorNode.getChild("LineColor");
        if (eltLineColor != null) {
            conveyorNode.setLineColor(parseFillColor(eltLineColor));
        }

        String sLineMaterial = eltConveyorNode.getChildText("LineMaterial");
        if (sLineMaterial != null && !"null".equals(sLineMaterial)) {
            conveyorNode.setLineMaterial(MaterialEnum.valueOf(sLineMaterial));
        }

        String sLineColorCode = eltConveyorNode.getChildText("LineColorCode");
        if (sLineColorCode != null) {
            conveyorNode.setLineColorCode(sLineColorCode);
        }

        Element eltFillColor = eltConveyorNode.getChild("FillColor");
        if (eltFillColor != null) {
            conveyorNode.setFillColor(parseFillColor(eltFillColor));
        }

        String fillMaterial = eltConveyorNode.getChildText("FillMaterial");
        if (fillMaterial != null && !"null".equals(fillMaterial)) {
            conveyorNode.setFillMaterial(MaterialEnum.valueOf(fillMaterial));
        }

        String sFillColorCode = eltConveyorNode.getChildText("FillColorCode");
        if (sFillColorCode != null) {
            conveyorNode.setFillColorCode(sFillColorCode);
        }
    }

    private static TurnStation processTurnStation(Element eltTurnStation) {
        TurnStation turnStation = new TurnStation();
        processMaterialMarkup(turnStation, eltTurnStation);
        String isObstacleString = eltTurnStation.getChildText("IsObstacle");
        if (isObstacleString != null) {
            turnStation.setObstacle(Boolean.parseBoolean(isObstacleString));
        }
        return turnStation;
    }

    private static Turntable processTurntable(Element eltTurntable) {
        Turntable turntable = new Turntable();
        processMaterialMarkup(turntable, eltTurntable);
        String isObstacleString = eltTurntable.getChildText("IsObstacle");
        if (isObstacleString != null) {
            turntable.setObstacle(Boolean.parseBoolean(isObstacleString));
        }
        return turntable;
    }

    private static TransferTable processTransferTable(Element eltTransferTable) {
        TransferTable transferTable = new TransferTable();
        processMaterialMarkup(transferTable, eltTransferTable);
        String isObstacleString = eltTransferTable.getChildText("IsObstacle");
        if (isObstacleString != null) {
            transferTable.setObstacle(Boolean.parseBoolean(isObstacleString));
        }
        return transferTable;
    }

    private static CustomStation processCustomStation(Element eltCustomStation) {
        CustomStation customStation = new CustomStation();
        processMaterialMarkup(customStation, eltCustomStation);

        PointList pointList = parsePointList(eltCustomStation);
        if (pointList != null) {
            customStation.setPointList(pointList);
        }

        return customStation;
    }

    private static ConveyorPointNode processConveyorPointNode(Element eltConveyorPointNode) {
        ConveyorPointNode pointNode = new ConveyorPointNode();
        processConveyorNode(pointNode, eltConveyorPointNode);
        return pointNode;
    }

    /**
     * Returns null for a null element or when either name is missing.
     */
    public static ResourceReference processResourceReference(Element eltResourceReference) {
        if (eltResourceReference == null) {
            return null;
        }
        String packageName = eltResourceReference.getChildText("PackageName");
        String className = eltResourceReference.getChildText("ClassName");
        if (packageName != null && className != null) {
            return new ResourceReference(packageName, className);
        } else {
            return null;
        }
    }

    /**
     * A no-op when no consumer has been set.
     */
    public static void consumeXmlElement(AbstractModelElement element, Element eltModelElement) {
        if (elementPostProcessor != null)
            elementPostProcessor.accept(element, eltModelElement);
    }

    public static List<Resource> processModelResources(Element eltModel) {
        List<Resource> r = new ArrayList<>();
        // JDOM returns a raw List, so the cast is unchecked. Resources keep the order of their
        // Resource tags, and an element without any gives an empty list.
        for (Element eltResource : (List<Element>) eltModel.getChildren("Resource")) {
            r.add(processResource(eltResource));
        }
        return r;
    }

    public static Resource processResource(Element eltResource) {
        // Path may be null when the tag is missing, and it is passed to the Resource constructor
        // as is.
        String path = eltResource.getChildText("Path");
        Resource resource = new Resource(path);
        parseBoolean(eltResource, "ReferencedFromUserCode", resource::setReferencedFromUserCode);
        return resource;
    }

    private static NetworkPort processNetworkPort(Element eltNetworkPort) {
        NetworkPort networkPort = new NetworkPort();
        parseMarkup(networkPort, eltNetworkPort);

        String sPairedPortCode = eltNetworkPort.getChildText("PairedPortCode");
        if (sPairedPortCode != null) {
            networkPort.setPairedPortCode(sPairedPortCode);
        }

        return networkPort;
    }

    private static Lift processLift(Element eltLift) {
        Lift lift = new Lift();
        processMaterialMarkup(lift, eltLift);

        UnitValue<Double, LengthUnits> width =
                (UnitValue<Double, LengthUnits>) processUnitValue(eltLift.getChild("Width"));
        if (width != null) {
            lift.setWidth(width);
        }
        UnitValue<Double, LengthUnits> depth =
                (UnitValue<Double, LengthUnits>) processUnitValue(eltLift.getChild("Depth"));
        if (depth != null) {
            lift.setDepth(depth);
        }

        // Rotation is parsed as a float, and a malformed value throws NumberFormatException out of
        // this method.
        String sRotation = eltLift.getChildText("Rotation");
        if (sRotation != null) {
            lift.setRotation(Float.parseFloat(sRotation));
        }

        // The color and material helpers run in this order: line color, line material, fill color,
        // fill material.
        readLineColor(eltLift, lift);
        readLineMaterial(eltLift, lift);
        readFillColor(eltLift, lift);
        readFillMaterial(eltLift, lift);

        String sPlatformType = eltLift.getChildText("PlatformType");
        if (sPlatformType != null) {
            // An unknown platform type name makes valueOf throw IllegalArgumentException.
            lift.setPlatformType(LiftPlatformDrawingTypeEnum.valueOf(sPlatformType));
        }

        String isObstacleString = eltLift.getChildText("IsObstacle");
        if (isObstacleString != null) {
            lift.setObstacle(Boolean.parseBoolean(isObstacleString));
        }

        return lift;
    }
}
