package com.miremex.objectmodel.commands;

import com.miremex.dxf.CADRenderer;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.ICodeUnitValue;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.agents.LayoutTypeEnum;
import com.miremex.objectmodel.elements.agents.NetworkTypeEnum;
import com.miremex.objectmodel.elements.agents.SpaceTypeEnum;
import com.miremex.objectmodel.elements.experiment.ModelTimeUnitEnum;
import com.miremex.objectmodel.elements.graphical.AgentInitialLocationEnum;
import com.miremex.objectmodel.elements.graphical.CustomDistributionDefinitionTypeEnum;
import com.miremex.objectmodel.elements.graphical.CustomDistributionOptionValue;
import com.miremex.objectmodel.elements.graphical.CustomDistributionTypeEnum;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.OMContainerLink;
import com.miremex.objectmodel.elements.graphical.OMCustomDistribution;
import com.miremex.objectmodel.elements.graphical.OMCustomDistributionOptionValue;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.controls.NavigationTypeEnum;
import com.miremex.objectmodel.elements.graphical.controls.OMProgressBar;
import com.miremex.objectmodel.elements.graphical.controls.OMSlider;
import com.miremex.objectmodel.elements.graphical.controls.OMWindow3D;
import com.miremex.objectmodel.elements.graphical.event.OMRecurringEventProperties;
import com.miremex.objectmodel.elements.graphical.markup.OMPolygonNode;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMServiceWithLine;
import com.miremex.objectmodel.elements.graphical.shapes.CADLayer;
import com.miremex.objectmodel.elements.graphical.shapes.OMCADDrawing;
import com.miremex.objectmodel.elements.graphical.shapes.OMObject3D;
import com.miremex.objectmodel.elements.graphical.variables.EquationStyleEnum;
import com.miremex.objectmodel.elements.graphical.variables.OMCustomExpression;
import com.miremex.objectmodel.elements.graphical.variables.OMStockVariable;
import com.miremex.objectmodel.elements.options.OMOption;
import com.miremex.objectmodel.elements.options.OMOptionsList;
import com.miremex.objectmodel.elements.references.OMClassReference;
import com.miremex.objectmodel.elements.references.OMResourceReference;
import com.miremex.objectmodel.elements.resources.OMResource;
import com.miremex.objectmodel.elements.units.TimeUnits;
import com.miremex.objectmodel.elements.util.DependenciesUtils;
import com.miremex.objectmodel.elements.util.ModelDefaultValues;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.ui.dg;
import com.miremex.util.FileUtils;
import com.miremex.util.SDUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * Relation processors that turn a property change of a model element into the related commands.
 */
public class RelatedCommandsFactoryProcessors extends RelationsProcessorsList {

    public final k OMActiveObjectClass_SPACE_TYPE_PROP = new TypedRelationsProcessor<OMActiveObjectClass,Object>("Space Type") {
        @Override
        public void process(OMActiveObjectClass aoc, Object value, Collection<ICommand> commands) {

            SpaceTypeEnum newSpaceType = (SpaceTypeEnum)value;
            LayoutTypeEnum currentLayoutType = aoc.getEnvironmentProperties().getLayoutType();

            // Ring and spring-mass layouts are replaced by user-defined when the space becomes
            // discrete. All other layouts are passed on unchanged.
            if (newSpaceType == SpaceTypeEnum.DISCRETE && (currentLayoutType == LayoutTypeEnum.RING || currentLayoutType == LayoutTypeEnum.SPRING_MASS)) {
                currentLayoutType = LayoutTypeEnum.USER_DEF;
            }
            CommandUtils.createCommandWithCheck(commands, aoc, "Layout Type", currentLayoutType);

            NetworkTypeEnum currentNetworkType = aoc.getEnvironmentProperties().getNetworkType();

            // A distance-based network is replaced by user-defined in discrete space. All other
            // network types are passed on unchanged.
            if (newSpaceType == SpaceTypeEnum.DISCRETE && currentNetworkType == NetworkTypeEnum.DISTANCE_BASED) {
                currentNetworkType = NetworkTypeEnum.USER_DEF;
            }
            CommandUtils.createCommandWithCheck(commands, aoc, "Network Type", currentNetworkType);

            // Outside GIS space, embedded objects placed by location name are reset to the default
            // initial location type.
            if (newSpaceType != SpaceTypeEnum.GIS) {
                for (OMEmbeddedObject eo : aoc.getEmbeddedObjects()) {
                    if (eo.getInitialLocationType() == AgentInitialLocationEnum.LOCATION_NAME) {
                        CommandUtils.createCommandWithCheck(commands, eo, "Agent Initial Location Type", ModelDefaultValues.DEFAULT_EO_INITIAL_LOCATION_TYPE);
                    }
                }
            }
        }
    };

    public final k OMCustomDistribution_OPTIONS_LIST_PROP = new TypedRelationsProcessor<OMCustomDistribution, Object>("Options List") {
        @Override
        public void process(OMCustomDistribution cd, Object value, Collection<ICommand> commands) {
            OMOptionsList optionsList = (OMOptionsList)value;
            // A null options list produces no command, so the current option values stay as they
            // are.
            if (optionsList != null) {
                List<CustomDistributionOptionValue> optionValues = new ArrayList<>();
                for (OMOption option : optionsList.getOptions()) {
                    // A newly chosen options list discards all earlier values. Every option starts
                    // with the value 0.
                    optionValues.add(new CustomDistributionOptionValue(option, 0.));
                }
                CommandUtils.createCommandWithCheck(commands, cd, "Custom Distribution Option Values", optionValues);
            }
        }
    };

    public final k OMCustomDistribution_CUSTOM_DISTRIBUTION_TYPE_PROP = new TypedRelationsProcessor<OMCustomDistribution, Object>("Custom Distribution Type") {
        @Override
        public void process(OMCustomDistribution cd, Object value, Collection<ICommand> commands) {
            CustomDistributionTypeEnum newType = (CustomDistributionTypeEnum)value;
            CustomDistributionDefinitionTypeEnum newDefinition = null;
            // The definition type is adjusted only when the distribution type actually changes.
            // Continuous cannot keep OPTIONS and discrete cannot keep RANGES. Both fall back to
            // FREQUENCY_TABLE, and every other combination is kept.
            if (cd.getType() != newType) {
                if (newType == CustomDistributionTypeEnum.CONTINUOUS && cd.getDefinitionType() == CustomDistributionDefinitionTypeEnum.OPTIONS)
                    newDefinition = CustomDistributionDefinitionTypeEnum.FREQUENCY_TABLE;
                else if (newType == CustomDistributionTypeEnum.DISCRETE && cd.getDefinitionType() == CustomDistributionDefinitionTypeEnum.RANGES)
                    newDefinition = CustomDistributionDefinitionTypeEnum.FREQUENCY_TABLE;
            }
            if (newDefinition != null)
                CommandUtils.createCommandWithCheck(commands, cd, "Custom Distribution Definition Type", newDefinition);
        }
    };

    public final k OMServiceWithLine_WAITING_AREA_ENABLED_PROP = new TypedRelationsProcessor<OMServiceWithLine, Object>("Waiting Are Enabled") {
        @Override
        public void process(OMServiceWithLine line, Object value, Collection<ICommand> commands) {
            boolean addWaitingArea = (boolean)value;
            // When the line has no other animation elements, min_x is set to the line's x minus
            // this value and x is set to min_x plus it, so the two cancel. For example, a line at
            // x=200 gives min_x=290 and a waiting area at x=200.
            double NEWPOLYNODE_DISPLACEMENT = -90;

            // Double.MAX_VALUE is the starting value, so the first element's coordinates always
            // replace it.
            double min_x = Double.MAX_VALUE;
            double min_y = Double.MAX_VALUE;
            // Commands are issued only when the waiting area is turned on. Turning it off changes
            // nothing here.
            if (addWaitingArea) {
                OMPolygonNode waitingArea = line.getWaitingArea();
                String newPolygonNodeName = ObjModelUtils.getParentContainer(line).getFreeElementName(dg.cg);

                if (!line.getAnimationLayerElements().isEmpty()) {
                    // The waiting area itself is left out of the minimum, so its old position
                    // never pulls the new one. With elements at x=150 and x=300, the waiting area
                    // goes to x=60.
                    for (OMAbstractGraphicalElement e : line.getAnimationLayerElements()) {
                        if (e != waitingArea) {
                            if (e.getX() < min_x)
                                min_x = e.getX();
                            if (e.getY() < min_y)
                                min_y = e.getY();
                        }
                    }
                } else {
                    min_x = line.getX() - NEWPOLYNODE_DISPLACEMENT;
                    min_y = line.getY();
                }
                CommandUtils.createCommandWithCheck(commands, waitingArea, "x", min_x + NEWPOLYNODE_DISPLACEMENT);
                CommandUtils.createCommandWithCheck(commands, waitingArea, "y", min_y);
                CommandUtils.createCommandWithCheck(commands, waitingArea, "Name", newPolygonNodeName);
            }
        }
    };

    public final k OMActiveObjectClass_NAME_PROP = new TypedRelationsProcessor<OMActiveObjectClass, Object>("Name") {
        @Override
        public void process(OMActiveObjectClass aoc, Object value, Collection<ICommand> commands) {
            Set<OMActiveObjectClass> aocs = new HashSet<>();
            // Only the classes collected into aocs by findCallees are searched for container links
            // to aoc.
            DependenciesUtils.findCallees(aoc, aocs);
            String name = (String)value;
            // Lower-cases only the first character, so "Customer" becomes "customer" while the
            // rest keeps its case. An empty name makes substring(0,1) throw
            // StringIndexOutOfBoundsException.
            String defaultName = new StringBuilder().append(name.substring(0,1).toLowerCase()).append(name.substring(1)).toString();
            for (OMActiveObjectClass otherAOC : aocs) {
                for (OMContainerLink link : otherAOC.getContainerLinks()) {
                    OMClassReference linkAOCRef = link.getAocReference();
                    // Unresolved references are skipped. A link matches only when it refers to
                    // this same class instance.
                    if (linkAOCRef != null && linkAOCRef.isResolved()) {
                        if (linkAOCRef.getElement() == aoc) {
                            CommandUtils.createCommandWithCheck(commands, link, "Name", defaultName);
                        }
                    }
                }
            }
        }
    };

    public final k OMStockVariable_EQUATION_STYLE_PROP = new TypedRelationsProcessor<OMStockVariable, Object>("Equation Style") {
        @Override
        public void process(OMStockVariable stockVar, Object value, Collection<ICommand> commands) {
            EquationStyleEnum equationStyle = (EquationStyleEnum)value;
            // Only a switch to the custom style rewrites expressions. Any other style returns
            // without commands.
            if (!EquationStyleEnum.custom.equals(equationStyle))
                return;
            String classicCaseExpression = SDUtils.getClassicCaseExpression(stockVar);
            if (stockVar.isArray()) {
                for (OMCustomExpression cEx : stockVar.getCustomExpressions()) {
                    // Empty expressions stay empty. Only non-empty ones are replaced with the
                    // classic-case expression.
                    if (!cEx.getExpression().equals("")) {
                        CommandUtils.createCommandWithCheck(commands, cEx, "Item Expression", classicCaseExpression);
                    }
                }
            } else {
                if (!stockVar.getExpression().equals("")) {
                    CommandUtils.createCommandWithCheck(commands, stockVar, "Expression", classicCaseExpression);
                }
            }
        }
    };

    public final k OMObject3D_FILE_NAME_PROP = new TypedRelationsProcessor<OMObject3D, Object>("File Name") {
        @Override
        public void process(OMObject3D o3d, Object value, Collection<ICommand> commands) {
            Optional<?> o = FileUtils.readObject3DColorMappings((OMResourceReference) value);
            // The color table is set only when mappings could be read. Otherwise the current table
            // is kept.
            if (o.isPresent()) {
                CommandUtils.createCommandWithCheck(commands, o3d, "3D Object Color Table", o.get());
            }
        }
    };

    public final k OMEmbeddedObject_EXCLUDE_FROM_BUILD_PROP = new TypedRelationsProcessor<OMEmbeddedObject, Object>("Exclude From Build") {
        @Override
        public void process(OMEmbeddedObject object, Object value, Collection<ICommand> commands) {
            // An embedded object without a presentation produces no command.
            if (object.getPresentation() != null) {
                CommandUtils.createCommandWithCheck(commands, object.getPresentation(), "Exclude From Build", value);
            }
        }
    };

    public final k OMWindow3D_CAMERA_PROP = new TypedRelationsProcessor<OMWindow3D, Object>("Camera") {
        @Override
        public void process(OMWindow3D window, Object value, Collection<ICommand> commands) {
            // Removing the camera also turns off following it.
            if (value == null) {
                CommandUtils.createCommandWithCheck(commands, window, "Follow Camera", false);
            }
        }
    };

    public final k OMWindow3D_FOLLOW_CAMERA_PROP = new TypedRelationsProcessor<OMWindow3D, Object>("Follow Camera") {
        @Override
        public void process(OMWindow3D window, Object value, Collection<ICommand> commands) {
            // Turning on camera following sets navigation to none when it was full or limited to z
            // above zero. Other navigation types are kept.
            if ((boolean)value && (window.getNavigationType() == NavigationTypeEnum.full || window.getNavigationType() == NavigationTypeEnum.limitedToZAboveZero)) {
                CommandUtils.createCommandWithCheck(commands, window, "Navigation Type", NavigationTypeEnum.none);
            }
        }
    };

    public final k OMOptionsList_OPTIONS = new TypedRelationsProcessor<OMOptionsList, Object>("Options") {
        @Override
        public void process(OMOptionsList optionsList, Object value, Collection<ICommand> commands) {
            List<OMOption> options = (List<OMOption>)value;
            for (OMAbstractContainerElement container : optionsList.getModel().getContainers()) {
                for (OMCustomDistribution cd : container.getCustomDistributions()) {
                    if (cd.getOptionsList() == optionsList) {
                        List<CustomDistributionOptionValue> optionValues = new ArrayList<>();
                        for (OMOption option : options) {
                            // Options are matched to existing values by identity. A matched option
                            // keeps its old value, a new option starts at 0, and values for
                            // options no longer in the list are dropped. The result follows the
                            // order of the new list.
                            CustomDistributionOptionValue cdoptionValue = new CustomDistributionOptionValue(option, 0.);
                            for (OMCustomDistributionOptionValue existingOptionValue : cd.getOptionValues())
                                if (existingOptionValue.getOption() == option) {
                                    cdoptionValue.setValue(existingOptionValue.getValue());
                                    break;
                                }
                            optionValues.add(cdoptionValue);
                        }
                        CommandUtils.createCommandWithCheck(commands, cd, "Custom Distribution Option Values", optionValues);
                    }
                }
            }
        }
    };

    public final k OMModel_1_EXPERIMENT_MODEL_TIME_UNIT_PROP = new TypedRelationsProcessor<OMModel, Object>("Model Time Unit") {
        @Override
        public void process(OMModel model, Object value, Collection<ICommand> commands) {
            for (OMActiveObjectClass aoc : model.getActiveObjectClasses()) {
                OMRecurringEventProperties eventProps = aoc.getDatasetsUpdateTimeProperties();
                ICodeUnitValue occurenceTime = eventProps.getOccurrenceTimeCode();
                ICodeUnitValue recurrence = eventProps.getRecurrenceCode();
                // The model still holds the old time unit here, because the new unit arrives only
                // as value.
                TimeUnits oldModelTimeUnit = TimeUnits.valueOf(model.getModelTimeUnit());
                // Only settings left at their defaults are moved to the new unit: an occurrence of
                // "0" and a recurrence of "1", both in the old model time unit. Any value a user
                // has edited is left alone.
                if (occurenceTime.getUnit() == oldModelTimeUnit
                        && StringUtilities.isCodeValueDefault(occurenceTime, "0")
                        && recurrence.getUnit() == oldModelTimeUnit
                        && StringUtilities.isCodeValueDefault(recurrence, "1")) {

                    ModelTimeUnitEnum newModelTimeUnitEnum = (ModelTimeUnitEnum)value;
                    TimeUnits newModelTimeUnit = TimeUnits.valueOf(newModelTimeUnitEnum);
                    CommandUtils.createCommandWithCheck(commands, eventProps, "Occurence Time Code", ModelUtilities.toUnitValue(occurenceTime, newModelTimeUnit));
                    CommandUtils.createCommandWithCheck(commands, eventProps, "Recurrence", ModelUtilities.toUnitValue(recurrence, newModelTimeUnit));
                }
            }
        }
    };

    private static volatile int[] j;

    public final k OMModel_DELETE_OMOptionsList = new DeleteRelationsProcessor<OMModel, OMOptionsList>() {
        @Override
        public void process(OMModel model, OMOptionsList optionsList, Collection<ICommand> commands) {
            for (OMAbstractContainerElement container : model.getContainers()) {
                for (OMCustomDistribution cd : container.getCustomDistributions()) {
                    if (cd.getOptionsList() == optionsList) {
                        // The reference and the option values are cleared together, so no
                        // distribution keeps values for options of the deleted list.
                        CommandUtils.createCommandWithCheck(commands, cd, "Options List", null);
                        CommandUtils.createCommandWithCheck(commands, cd, "Custom Distribution Option Values", Collections.emptyList());
                    }
                }
            }
        }
    };

    public final k OMSlider_ORIENTATION_PROP = new TypedRelationsProcessor<OMSlider, Object>("Orientation") {
        @Override
        public void process(OMSlider slider, Object value, Collection<ICommand> commands) {
            // Width and height are swapped. Both values are read from the slider as it stands, so
            // each command receives the other dimension's current value.
            CommandUtils.createCommandWithCheck(commands, slider, "Width", slider.getHeight());
            CommandUtils.createCommandWithCheck(commands, slider, "Height", slider.getWidth());
        }
    };

    public final k OMProgressBar_ORIENTATION_PROP = new TypedRelationsProcessor<OMProgressBar, Object>("Orientation") {
        @Override
        public void process(OMProgressBar slider, Object value, Collection<ICommand> commands) {
            // This is the same swap as for sliders. For example, 200 by 20 becomes 20 by 200.
            CommandUtils.createCommandWithCheck(commands, slider, "Width", slider.getHeight());
            CommandUtils.createCommandWithCheck(commands, slider, "Height", slider.getWidth());
        }
    };

    public final k OMCADDrawing_FILE_NAME_PROP = new TypedRelationsProcessor<OMCADDrawing, Object>("File Name") {
        @Override
        public void process(OMCADDrawing drawing, Object value, Collection<ICommand> commands) {
            OMResourceReference resourceRef = (OMResourceReference)value;
            List<CADLayer> cadLayers = new ArrayList<>();
            // If the reference is null or unresolved, or no valid renderer is found, an empty
            // layer list is still issued. That clears any layers from the previous file.
            if (resourceRef != null && resourceRef.isResolved()) {
                OMResource res = (OMResource)resourceRef.getElement();
                String absolutePath = res.getAbsolutePath().toString();
                CADRenderer renderer = MireMexWorkspace.getWorkspace().getCadRendererRegistry().getRendererForFile(absolutePath);
                if (renderer != null && renderer.isValid()) {
                    Collection<String> layers = renderer.getLayerNames();
                    for (String layerName : layers) {
                        // Every layer read from the file is added with the flag true.
                        cadLayers.add(new CADLayer(layerName, true));
                    }
                }
            }
            CommandUtils.createCommandWithCheck(commands, drawing, "CAD layers", cadLayers);
        }
    };

    public final k OMModel_2_EXPERIMENT_MODEL_TIME_UNIT_PROP = new TypedRelationsProcessor<OMModel, Object>("Model Time Unit") {
        @Override
        public void process(OMModel model, Object value, Collection<ICommand> commands) {
            RelatedCommandsFactoryProcessors.j(model, commands);
        }
    };

    public final k OMEmbeddedObjectPresentation_GIS_SCALE_FOR_REAL_SIZE_EO_PRESENTATION = new TypedRelationsProcessor<OMEmbeddedObjectPresentation, Object>("GIS scale for real Embedded Object Presentation size") {
        @Override
        public void process(OMEmbeddedObjectPresentation presentation, Object value, Collection<ICommand> commands) {
            Long newScale = (Long)value;
            // The fixed-size scale is only ever raised to match a larger real-size scale. It is
            // never lowered. newScale must not be null, and intValue keeps only the low 32 bits of
            // the long.
            if (newScale.intValue() > presentation.getFixedSizeScaleValue())
                CommandUtils.createCommandWithCheck(commands, presentation, "GIS scale for fixed Embedded Object Presentation size", newScale.intValue());
        }
    };
}
