package com.miremex.serialization;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ICodeUnitValue;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.geometry3d.PointList3D;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.analysis.charts.LabelFormatEnum;
import com.miremex.objectmodel.elements.graphical.controls.Button;
import com.miremex.objectmodel.elements.graphical.controls.CheckBox;
import com.miremex.objectmodel.elements.graphical.controls.ComboBox;
import com.miremex.objectmodel.elements.graphical.controls.Control;
import com.miremex.objectmodel.elements.graphical.controls.ControlWithText;
import com.miremex.objectmodel.elements.graphical.controls.EditBox;
import com.miremex.objectmodel.elements.graphical.controls.FileChooser;
import com.miremex.objectmodel.elements.graphical.controls.ListBox;
import com.miremex.objectmodel.elements.graphical.controls.ProgressBar;
import com.miremex.objectmodel.elements.graphical.controls.RadioButtons;
import com.miremex.objectmodel.elements.graphical.controls.Slider;
import com.miremex.objectmodel.elements.graphical.controls.Window3D;
import com.miremex.objectmodel.elements.graphical.markup.GISNetwork;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.markup.LevelVisibilityEnum;
import com.miremex.objectmodel.elements.graphical.markup.fluid.AbstractFluidMarkup;
import com.miremex.objectmodel.elements.graphical.markup.fluid.BulkConveyorBelt;
import com.miremex.objectmodel.elements.graphical.markup.fluid.Pipe;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.AbstractQueuePath;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.AbstractServiceUnit;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.Escalator;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.EscalatorGroup;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.EscalatorMovementDirection;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.EscalatorPedestrianBehavior;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.EscalatorSlopeTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ExceededQueuePolicyEnum;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.QueueLine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.QueueSerpentine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceGroupBehaviorEnum;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceGroupBehaviorModeEnum;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceLine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServicePoint;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceQueueChoicePolicyEnum;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceWithArea;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceWithLine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceWithLineQueueTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceWithLineTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.Services;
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

/**
 * Static helpers that turn jdom elements of a saved model into object-model elements. Each create
 * method starts from a new element's defaults and overrides only the properties whose child
 * element is present. A present but malformed number or enum name throws, except where a catch is
 * shown.
 */
public class ActiveObjectClassSerializationUtil {

    private static final Map<String, String> unitNames;

    /**
     * Read by createServicePoint to choose the rotation shift. Being static, it applies to every
     * parse until it is changed.
     */
    @Deprecated
    private static ALPVersion alpVersion;

    @Deprecated
    private static @Nullable BiConsumer<AbstractModelElement, Element> elementParsedListener;

    private static final String UNIT_SYSTEM_US_CUSTOMARY = "US_CUSTOMARY";

    private static final String centimeterInchUnit = "CENTIMETER_INCH";
    private static final String meterFootUnit = "METER_FOOT";
    private static final String kilometerMileUnit = "KILOMETER_MILE";

    private static final Map<String, LabelFormatEnum> labelFormats;

    private static final int defaultLimit = 50;

    private static Pipe createPipe(Element element, List<Pair<Element, AbstractModelElement>> processedElements) {
        Pipe res = new Pipe();
        applyFluidMarkupProperties(res, element);
        String diameterString = element.getChildText("Diameter");
        if (diameterString != null) {
            // A malformed Diameter throws NumberFormatException to the caller. An absent one keeps
            // the default.
            res.setDiameter(Double.valueOf(diameterString));
        }
        PointList3D pointList = parsePointList3D(element);
        if (pointList != null) {
            res.setPointList(pointList);
        }
        return res;
    }

    private static BulkConveyorBelt createBulkConveyorBelt(Element element, List<Pair<Element, AbstractModelElement>> processedElements) {
        BulkConveyorBelt res = new BulkConveyorBelt();
        applyFluidMarkupProperties(res, element);
        String widthString = element.getChildText("Width");
        if (widthString != null) {
            res.setWidth(Double.valueOf(widthString));
        }
        PointList3D pointList = parsePointList3D(element);
        if (pointList != null) {
            res.setPointList(pointList);
        }
        String drawStandsString = element.getChildText("DrawStands");
        if (drawStandsString != null) {
            // Boolean.parseBoolean gives true only for "true", ignoring case. Any other text,
            // including "1" or "yes", gives false.
            res.setDrawStands(Boolean.parseBoolean(drawStandsString));
        }
        String standsLevelString = element.getChildText("StandsLevel");
        if (standsLevelString != null) {
            res.setStandsLevel(Double.parseDouble(standsLevelString));
        }
        return res;
    }

    /**
     * Markup attributes are applied first, then line color and material.
     */
    private static void applyFluidMarkupProperties(AbstractFluidMarkup res, Element element) {
        parseMarkup(res, element);
        readLineColor(element, res);
        readLineMaterial(element, res);
    }

    private static GISNetwork createGISNetwork(Element element, List<Pair<Element, AbstractModelElement>> processedElements) {
        GISNetwork res = new GISNetwork();
        applyServiceAttributes(element, processedElements, res);
        return res;
    }

    /**
     * Shared by GISNetwork, ServiceWithArea and ServiceWithLine. Markup, Z and color are applied
     * before the nested elements are added.
     */
    private static void applyServiceAttributes(Element element, List<Pair<Element, AbstractModelElement>> processedElements, Services res) {
        parseMarkup(res, element);
        // A malformed Z is printed rather than thrown, leaving Z at its default.
        try {
            res.setZ(Double.parseDouble(element.getChildText("Z")));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        Element serviceColorElement = element.getChild("ServiceColor");
        if (serviceColorElement != null) {
            res.setServiceColor(parseFillColor(serviceColorElement));
        }

        // Nested elements are parsed into a temporary list and then added in the order they were
        // parsed.
        List<AbstractModelElement> internalElements = new ArrayList<>();
        parseModelElement(element, internalElements, processedElements);
        for (AbstractModelElement serviceInternalElement : internalElements) {
            res.addModelElement(serviceInternalElement);
        }
    }

    private static AbstractGraphicalElement createServiceWithArea(Element element, List<Pair<Element, AbstractModelElement>> processedElements) {
        ServiceWithArea res = new ServiceWithArea();
        applyServiceAttributes(element, processedElements, res);
        return res;
    }

    private static AbstractGraphicalElement createServiceWithLine(Element element, List<Pair<Element, AbstractModelElement>> processedElements) {
        ServiceWithLine res = new ServiceWithLine();
        applyServiceAttributes(element, processedElements, res);

        Element queueColorElement = element.getChild("QueueColor");
        if (queueColorElement != null) {
            res.setQueueColor(parseFillColor(queueColorElement));
        }

        Element reverseQueueColorElement = element.getChild("ReverseQueueColor");
        if (reverseQueueColorElement != null) {
            res.setReverseQueueColor(parseFillColor(reverseQueueColorElement));
        }

        // Legacy type names also define the direction, so Bidirectional is not read for them
        String typeStr = element.getChildText("Type");
        boolean shouldParseBidirectional = true;
        if (typeStr != null) {
            if ("delay".equals(typeStr)) {
                res.setServiceType(ServiceWithLineTypeEnum.POINT);
                res.setBidirectional(false);
                shouldParseBidirectional = false;
            } else if ("delayPassThrough".equals(typeStr)) {
                res.setServiceType(ServiceWithLineTypeEnum.LINEAR);
                res.setBidirectional(false);
                shouldParseBidirectional = false;
            } else if ("delayPassThroughReversed".equals(typeStr)) {
                res.setServiceType(ServiceWithLineTypeEnum.LINEAR);
                res.setBidirectional(true);
                shouldParseBidirectional = false;
            } else {
                res.setServiceType(ServiceWithLineTypeEnum.valueOf(typeStr));
            }
        }

        if (shouldParseBidirectional) {
            String bidirectionalStr = element.getChildText("Bidirectional");
            if (bidirectionalStr != null) {
                res.setBidirectional(Boolean.parseBoolean(bidirectionalStr));
            }
        }

        String queueTypeStr = element.getChildText("QueueType");
        if (queueTypeStr != null) {
            res.setQueueType(ServiceWithLineQueueTypeEnum.valueOf(queueTypeStr));
        }

        String groupBehaviorModeStr = element.getChildText("GroupBehaviorMode");
        if (groupBehaviorModeStr != null) {
            res.setGroupBehaviorMode(ServiceGroupBehaviorModeEnum.valueOf(groupBehaviorModeStr));
        }

        String groupBehaviorStr = element.getChildText("GroupBehavior");
        if (groupBehaviorStr != null) {
            res.setGroupBehavior(ServiceGroupBehaviorEnum.valueOf(groupBehaviorStr));
        }

        String waitForExitStr = element.getChildText("WaitForExit");
        if (waitForExitStr != null) {
            res.setWaitForExit(Boolean.parseBoolean(waitForExitStr));
        }

        String queueChoicePolicyStr = element.getChildText("QueueChoicePolicy");
        if (queueChoicePolicyStr != null) {
            res.setQueueChoicePolicy(ServiceQueueChoicePolicyEnum.valueOf(queueChoicePolicyStr));
        }

        String manualQueueChoiceStr = element.getChildText("ManualQueueChoice");
        if (manualQueueChoiceStr != null) {
            res.setManualQueueChoice(manualQueueChoiceStr);
        }

        String queuePriorityChoiceStr = element.getChildText("QueuePriorityChoice");
        if (queuePriorityChoiceStr != null) {
            res.setQueuePriorityChoice(queuePriorityChoiceStr);
        }

        String waitingAreaEnabledStr = element.getChildText("WaitingAreaEnabled");
        if (waitingAreaEnabledStr != null) {
            res.setWaitingAreaEnabled(Boolean.parseBoolean(waitingAreaEnabledStr));
        }

        return res;
    }

    /**
     * Shared by QueueLine and QueueSerpentine. Capacity is stored as raw text, not parsed as a
     * number.
     */
    private static void applyQueuePathProperties(AbstractQueuePath res, Element element) {
        String reversedStr = element.getChildText("Reversed");
        if (reversedStr != null) {
            res.setReversed(Boolean.parseBoolean(reversedStr));
        }

        String limitedCapacityStr = element.getChildText("LimitedCapacity");
        if (limitedCapacityStr != null) {
            res.setLimitedCapacity(Boolean.parseBoolean(limitedCapacityStr));
        }

        String capacityStr = element.getChildText("Capacity");
        if (capacityStr != null) {
            res.setCapacity(capacityStr);
        }

    }

    /**
     * QueueLine reads a 2D point list, while QueueSerpentine reads a 3D one.
     */
    private static AbstractGraphicalElement createQueueLine(Element element) {
        QueueLine res = new QueueLine();
        parseMarkup(res, element);
        applyQueuePathProperties(res, element);
        PointList pointList = parsePointList(element);
        if (pointList != null) {
            res.setPointList(pointList);
        }
        String exceededQueuePolicyStr = element.getChildText("ExceededQueuePolicy");
        if (exceededQueuePolicyStr != null) {
            res.setExceededQueuePolicy(ExceededQueuePolicyEnum.valueOf(exceededQueuePolicyStr));
        }
        return res;
    }

    private static AbstractGraphicalElement createServiceLine(Element element) {
        ServiceLine res = new ServiceLine();
        applyServiceUnitProperties(res, element);

        String DXStr = element.getChildText("Dx");
        if (DXStr != null) {
            res.setDX(Double.parseDouble(DXStr));
        }

        String DYStr = element.getChildText("Dy");
        if (DYStr != null) {
            res.setDY(Double.parseDouble(DYStr));
        }

        String bidirectionalStr = element.getChildText("Bidirectional");
        if (bidirectionalStr != null) {
            res.setBidirectional(Boolean.parseBoolean(bidirectionalStr));
        }
        return res;
    }

    private static AbstractGraphicalElement createServicePoint(Element element) {
        ServicePoint res = new ServicePoint();
        applyServiceUnitProperties(res, element);

        String rotationStr = element.getChildText("Rotation");
        if (rotationStr != null) {
            float rotationValue = Float.parseFloat(rotationStr);
            // Rotation saved before ALP_VERSION_701 is shifted by 270 degrees
            if (alpVersion != null && alpVersion.compareTo(ALPVersion.ALP_VERSION_701) < 0) {
                rotationValue -= 270f;
            }
            res.setRotation(rotationValue);
        }

        return res;
    }

    /**
     * Shared by ServiceLine, ServicePoint, EscalatorGroup and Escalator. QueueChoicePolicy and the
     * choice strings are read whatever OverrideQueueChoicePolicy holds.
     */
    private static void applyServiceUnitProperties(AbstractServiceUnit res, Element element) {
        parseMarkup(res, element);

        String overrideQueueChoicePolicyStr = element.getChildText("OverrideQueueChoicePolicy");
        if (overrideQueueChoicePolicyStr != null) {
            res.setOverrideQueueChoicePolicy(Boolean.parseBoolean(overrideQueueChoicePolicyStr));
        }

        String queueChoicePolicyStr = element.getChildText("QueueChoicePolicy");
        if (queueChoicePolicyStr != null) {
            res.setQueueChoicePolicy(ServiceQueueChoicePolicyEnum.valueOf(queueChoicePolicyStr));
        }

        String manualQueueChoiceStr = element.getChildText("ManualQueueChoice");
        if (manualQueueChoiceStr != null) {
            res.setManualQueueChoice(manualQueueChoiceStr);
        }

        String queuePriorityChoiceStr = element.getChildText("QueuePriorityChoice");
        if (queuePriorityChoiceStr != null) {
            res.setQueuePriorityChoice(queuePriorityChoiceStr);
        }
    }

    private static QueueSerpentine createQueueSerpentine(Element element, List<Pair<Element, AbstractModelElement>> processedElements) {
        QueueSerpentine res = new QueueSerpentine();
        parseMarkup(res, element);
        applyQueuePathProperties(res, element);
        PointList3D pointList = parsePointList3D(element);
        if (pointList != null) {
            res.setPointList(pointList);
        }

        Element beltBarrierColorElement = element.getChild("BeltBarrierColor");
        if (beltBarrierColorElement != null) {
            res.setBeltBarrierColor(parseFillColor(beltBarrierColorElement));
        }

        return res;
    }

    /**
     * Speed goes through parseCodeValue and StepDepth through processUnitValue. A null result
     * leaves the default in place.
     */
    private static EscalatorGroup createEscalatorGroup(Element element, List<Pair<Element, AbstractModelElement>> processedElements) {
        EscalatorGroup res = new EscalatorGroup();
        applyServiceUnitProperties(res, element);
        ICodeUnitValue speedUnitValue = parseCodeValue(element.getChild("Speed"));
        if (speedUnitValue != null) {
            res.setSpeed(speedUnitValue);
        }
        UnitValue stepDepthUnitValue = processUnitValue(element.getChild("StepDepth"));
        if (stepDepthUnitValue != null) {
            res.setStepDepth(stepDepthUnitValue);
        }

        String slopeTypeStr = element.getChildText("SlopeType");
        if (slopeTypeStr != null) {
            res.setSlopeType(EscalatorSlopeTypeEnum.valueOf(slopeTypeStr));
        }

        String angleStr = element.getChildText("Angle");
        if (angleStr != null) {
            res.setAngle(Double.parseDouble(angleStr));
        }

        String riseStr = element.getChildText("Rise");
        if (riseStr != null) {
            res.setRise(Double.parseDouble(riseStr));
        }

        String widthStr = element.getChildText("Width");
        if (widthStr != null) {
            res.setWidth(Double.parseDouble(widthStr));
        }

        String lengthStr = element.getChildText("Length");
        if (lengthStr != null) {
            res.setLength(Double.parseDouble(lengthStr));
        }

        String pedestrianBehaviorUpStr = element.getChildText("PedestrianBehaviorUp");
        if (pedestrianBehaviorUpStr != null) {
            res.setPedestrianBehaviorUp(EscalatorPedestrianBehavior.valueOf(pedestrianBehaviorUpStr));
        }

        String walkingPercentageUpCodeStr = element.getChildText("WalkingPercentageUpCode");
        if (walkingPercentageUpCodeStr != null) {
            res.setWalkingPercentageUpCode(walkingPercentageUpCodeStr);
        }

        String pedestrianBehaviorDownStr = element.getChildText("PedestrianBehaviorDown");
        if (pedestrianBehaviorDownStr != null) {
            res.setPedestrianBehaviorDown(EscalatorPedestrianBehavior.valueOf(pedestrianBehaviorDownStr));
        }

        String walkingPercentageDownCodeStr = element.getChildText("WalkingPercentageDownCode");
        if (walkingPercentageDownCodeStr != null) {
            res.setWalkingPercentageDownCode(walkingPercentageDownCodeStr);
        }

        String lowerLandingLengthStr = element.getChildText("LowerLandingLength");
        if (lowerLandingLengthStr != null) {
            res.setLowerLandingLength(Double.parseDouble(lowerLandingLengthStr));
        }

        String upperLandingLengthStr = element.getChildText("UpperLandingLength");
        if (upperLandingLengthStr != null) {
            res.setUpperLandingLength(Double.parseDouble(upperLandingLengthStr));
        }

        String leftBalustradeWidthStr = element.getChildText("LeftBalustradeWidth");
        if (leftBalustradeWidthStr != null) {
            res.setLeftBalustradeWidth(Double.parseDouble(leftBalustradeWidthStr));
        }

        String rightBalustradeWidthStr = element.getChildText("RightBalustradeWidth");
        if (rightBalustradeWidthStr != null) {
            res.setRightBalustradeWidth(Double.parseDouble(rightBalustradeWidthStr));
        }

        String internalBalustradeWidthStr = element.getChildText("InternalBalustradeWidth");
        if (internalBalustradeWidthStr != null) {
            res.setInternalBalustradeWidth(Double.parseDouble(internalBalustradeWidthStr));
        }

        // Unlike ServicePoint, this rotation gets no version-dependent shift.
        String rotationStr = element.getChildText("Rotation");
        if (rotationStr != null) {
            res.setRotation(Float.parseFloat(rotationStr));
        }

        Element balustradeColorElement = element.getChild("BalustradeColor");
        if (balustradeColorElement != null) {
            res.setBalustradeColor(parseFillColor(balustradeColorElement));
        }

        String solidBalustradeStr = element.getChildText("SolidBalustrade");
        if (solidBalustradeStr != null) {
            res.setSolidBalustrade(Boolean.parseBoolean(solidBalustradeStr));
        }

        // Nested elements are added after all of the group's own properties have been set.
        List<AbstractModelElement> internalElements = new ArrayList<>();
        parseModelElement(element, internalElements, processedElements);
        for (AbstractModelElement groupInternalElement : internalElements) {
            res.addModelElement(groupInternalElement);
        }
        return res;
    }

    private static Escalator createEscalator(Element element, List<Pair<Element, AbstractModelElement>> processedElements) {
        Escalator res = new Escalator();
        applyServiceUnitProperties(res, element);

        String movementDirectionStr = element.getChildText("MovementDirection");
        if (movementDirectionStr != null) {
            res.setMovementDirection(EscalatorMovementDirection.valueOf(movementDirectionStr));
        }

        return res;
    }

    /**
     * The Level is appended to res and paired in processedElements only after its children have
     * been processed. Any pairs recorded for the children therefore come before the level's own
     * pair.
     */
    private static void createLevel(Element element, List<AbstractModelElement> res, Map<Long, EmbeddedObjectPresentation> embeddedObjectsPresentations, Map<Window3D, String> cameraNamesToUpdate, String packagePath,
                                    AtomicBoolean classPresentableParsed, List<Pair<Element, AbstractModelElement>> processedElements, List<ImportLogEntry> importLog, Model model) {
        Level res1 = new Level();
        parseMarkup(res1, element);
        String zStr = element.getChildText("Z");
        // A malformed Z is printed and parsing continues, so the level keeps its default Z.
        try {
            res1.setZ(Double.parseDouble(zStr));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        String levelVisibilityStr = element.getChildText("LevelVisibility");
        if (levelVisibilityStr != null) {
            res1.setVisibility(LevelVisibilityEnum.valueOf(levelVisibilityStr));
        }


        List<AbstractModelElement> internalElements = new ArrayList<>();
        processPresentableElements(element, internalElements, embeddedObjectsPresentations, cameraNamesToUpdate, packagePath, classPresentableParsed, processedElements, importLog, model);
        // Children are added in document order, as processPresentableElements returned them.
        internalElements.forEach(res1::addModelElement);
        res.add(res1);
        processedElements.add(new Pair<>(element, res1));
    }

    /**
     * Expects a Type attribute on the element. Returns null when the type is not one of the listed
     * controls, or when a professional-only control is parsed under another product. Every type
     * except Window3D/View3D reads ExtendedProperties, and the controls that are kept also read
     * BasicProperties.
     */
    private static Control createControl(Element element, AtomicBoolean classPresentableParsed, Map<Window3D, String> cameraNamesToUpdate, List<AbstractModelElement> res) {

        String controlType = element.getAttributeValue("Type");
        Element basicProperties = element.getChild("BasicProperties");
        Element extendedProperties = element.getChild("ExtendedProperties");

        Control control = null;
        boolean isProfessionalOnly = false;

        // "View3D" is accepted as another name for Window3D.
        if (controlType.equals(Window3D.class.getSimpleName()) || controlType.equals("View3D")) {
            control = createWindow3D(element);
            String cameraToUpdate = element.getChildText("Camera");
            // The camera is stored by name against the control so that the caller can resolve it
            // later. Nothing is recorded when the map is null.
            if (cameraNamesToUpdate != null && cameraToUpdate != null) {
                cameraNamesToUpdate.put((Window3D) control, cameraToUpdate);
            }
        } else if (controlType.equals(Button.class.getSimpleName())) {
            Button buttonControl = new Button();
            applyControlTextProperties(extendedProperties, buttonControl);
            String labelText = extendedProperties.getChildText("LabelText");
            if (labelText != null) {
                buttonControl.setLabelText(labelText);
            }
            applyButtonProperties(extendedProperties, buttonControl);
            control = buttonControl;

        } else if (controlType.equals(CheckBox.class.getSimpleName())) {
            CheckBox checkBoxControl = new CheckBox();
            applyControlTextProperties(extendedProperties, checkBoxControl);
            String labelText = extendedProperties.getChildText("LabelText");
            if (labelText != null) {
                checkBoxControl.setLabelText(labelText);
            }
            applyCheckBoxProperties(extendedProperties, checkBoxControl);
            control = checkBoxControl;

        } else if (controlType.equals(EditBox.class.getSimpleName())) {
            EditBox editBoxControl = new EditBox();
            applyControlTextProperties(extendedProperties, editBoxControl);
            applyEditBoxProperties(extendedProperties, editBoxControl);
            control = editBoxControl;

        } else if (controlType.equals(RadioButtons.class.getSimpleName())) {
            RadioButtons radioButtons = new RadioButtons();
            applyControlTextProperties(extendedProperties, radioButtons);
            applyRadioButtonsProperties(extendedProperties, radioButtons);
            control = radioButtons;

        } else if (controlType.equals(ComboBox.class.getSimpleName())) {
            ComboBox comboBox = new ComboBox();
            applyControlTextProperties(extendedProperties, comboBox);
            applyComboBoxProperties(extendedProperties, comboBox);
            control = comboBox;

        } else if (controlType.equals(ListBox.class.getSimpleName())) {
            // ListBox, FileChooser and ProgressBar are the professional-only controls. They are
            // checked against the product after the switch.
            isProfessionalOnly = true;
            ListBox listBox = new ListBox();
            applyControlTextProperties(extendedProperties, listBox);
            applyListBoxProperties(extendedProperties, listBox);
            control = listBox;

        } else if (controlType.equals(FileChooser.class.getSimpleName())) {
            isProfessionalOnly = true;
            FileChooser fileChooser = new FileChooser();
            applyControlTextProperties(extendedProperties, fileChooser);
            applyFileChooserProperties(extendedProperties, fileChooser);
            control = fileChooser;

        } else if (controlType.equals(Slider.class.getSimpleName())) {
            // Slider and ProgressBar take no text properties and do not go through
            // applyControlTextProperties.
            Slider slider = new Slider();
            applySliderProperties(extendedProperties, slider);
            control = slider;

        } else if (controlType.equals(ProgressBar.class.getSimpleName())) {
            isProfessionalOnly = true;
            ProgressBar progressBar = new ProgressBar();
            applyProgressBarProperties(extendedProperties, progressBar);
            control = progressBar;
        }

        // Professional-only controls are built first and then dropped for other products. Clearing
        // classPresentableParsed tells the caller that this class's presentation did not load in
        // full. An unrecognized Type also yields null but leaves the flag unchanged.
        if (isProfessionalOnly && !ObjectModelSerializerImpl.getProduct().equals(Product.Professional)) {
            classPresentableParsed.set(false);
            control = null;
        } else if (control != null && !(control instanceof Window3D)) {
            parseAGEAttributes((AbstractGraphicalElement) control, element);
            applyControlProperties(basicProperties, control);
            applyControlFillColor(basicProperties, control);
            if (control instanceof ControlWithText) {
                ControlWithText controlWithText = (ControlWithText) control;
                Element textColorElement = basicProperties.getChild("TextColor");
                if (textColorElement != null) {
                    controlWithText.setTextColor(parseFillColor(textColorElement));
                }
                // Set even when TextColorCode is absent, so a null value is passed to the control
                // in that case.
                controlWithText.setTextColorCode(basicProperties.getChildText("TextColorCode"));
            }
        }
        return control;
    }

    /**
     * LabelCode is applied only when present, so an absent one leaves the button's current value.
     */
    private static void applyButtonProperties(Element extendedProperties, Button buttonControl) {
        if (extendedProperties.getChildText("LabelCode") != null) {
            buttonControl.setLabelCode(extendedProperties.getChildText("LabelCode"));
        }
    }

}
