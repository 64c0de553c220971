package com.miremex.objectmodel.commands;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.OMParamValue;
import com.miremex.objectmodel.elements.UnitUtil;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.cloud.IInput;
import com.miremex.objectmodel.elements.cloud.IOutput;
import com.miremex.objectmodel.elements.cloud.OMOutput;
import com.miremex.objectmodel.elements.experiment.OMExperiment;
import com.miremex.objectmodel.elements.experiment.optimization.OMOptimizationExperiment;
import com.miremex.objectmodel.elements.experiment.optimization.OMOptimizationExperimentParamValue;
import com.miremex.objectmodel.elements.experiment.optimization.OptimizationEngineEnum;
import com.miremex.objectmodel.elements.experiment.paramvariation.OMFreeformParamValue;
import com.miremex.objectmodel.elements.experiment.paramvariation.OMParamVariationExperiment;
import com.miremex.objectmodel.elements.experiment.paramvariation.OMRangeVariationParamValue;
import com.miremex.objectmodel.elements.geometry.GPoint;
import com.miremex.objectmodel.elements.graphical.IElementWithInspectionWindow;
import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.OMInspectionWindow;
import com.miremex.objectmodel.elements.graphical.connectivity.OMDatabase;
import com.miremex.objectmodel.elements.graphical.connectivity.OMExcelFile;
import com.miremex.objectmodel.elements.graphical.connectivity.OMTextFile;
import com.miremex.objectmodel.elements.graphical.markup.OMLevel;
import com.miremex.objectmodel.elements.graphical.markup.road.ITrafficLightLine;
import com.miremex.objectmodel.elements.graphical.markup.road.OMLaneConnector;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoad;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadJunction;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadStopline;
import com.miremex.objectmodel.elements.graphical.markup.road.OMTrafficLight;
import com.miremex.objectmodel.elements.graphical.markup.road.TrafficLightState;
import com.miremex.objectmodel.elements.graphical.markup.road.TrafficLightType;
import com.miremex.objectmodel.elements.graphical.schedule.OMSchedule;
import com.miremex.objectmodel.elements.graphical.schedule.RepresentationTypeEnum;
import com.miremex.objectmodel.elements.graphical.schedule.Schedule;
import com.miremex.objectmodel.elements.graphical.schedule.TimeUnitsIntervalEnum;
import com.miremex.objectmodel.elements.graphical.shapes.OMGroup;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.units.IUnitEnum;
import com.miremex.objectmodel.elements.units.UnitType;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.ngk;
import com.miremex.util.CloneSupport;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Relation processors that collect the related commands produced when model elements are created, deleted or changed.
 */

@SuppressWarnings({"SuspiciousMethodCalls", "unchecked"})
public class RelatedCommandsFactoryProcessors extends RelationsProcessorsList {

    // Pairs a list of traffic light lines with a list of state lists. The given lists are stored
    // as they are.
    static final class k {
        private final List<? extends ITrafficLightLine> j;
        private final List<List<TrafficLightState>>     c;

        public k(List<? extends ITrafficLightLine> lines, List<List<TrafficLightState>> states) {
            this.j = lines;
            this.c = states;
        }

        public List<? extends ITrafficLightLine> j() {
            return j;
        }

        public List<List<TrafficLightState>> c() {
            return c;
        }
    }

    // Elements are tested in this order, so one that is both an IInput and an IOutput is handled
    // only as an input. Text files, Excel files and databases pass their resource to the recursive
    // walk below, which adds commands only when that resource is an output, a group or a level.
    public final com.miremex.objectmodel.commands.k OMActiveObjectClass_DELETE_OMAbstractModelElement =
            new DeleteRelationsProcessor() {
                /** Invoked when elements are deleted from the active object class. */
                public void collectDeleteCommands(
                        OMActiveObjectClass aoc, OMAbstractModelElement modelElement, Collection<ICommand> commands) {
                    if (modelElement instanceof IInput) {
                        RelatedCommandsFactoryProcessors.c(modelElement, commands);
                    } else if (modelElement instanceof IOutput) {
                        RelatedCommandsFactoryProcessors.e(modelElement, commands);
                    } else if (modelElement instanceof OMTextFile) {
                        RelatedCommandsFactoryProcessors.j(((OMTextFile) modelElement).getResource(), commands);
                    } else if (modelElement instanceof OMExcelFile) {
                        RelatedCommandsFactoryProcessors.j(((OMExcelFile) modelElement).getResource(), commands);
                    } else if (modelElement instanceof OMDatabase) {
                        RelatedCommandsFactoryProcessors.j(((OMDatabase) modelElement).getResource(), commands);
                    } else if (modelElement instanceof OMLevel) {
                        RelatedCommandsFactoryProcessors.j(modelElement, commands);
                    }
                }

                @Override
                public void process(OMAbstractModelElement owner, OMAbstractModelElement element, Collection commands) {
                    // The owner is cast without a check, so this processor works only when
                    // registered for active object classes. A different owner type throws
                    // ClassCastException.
                    collectDeleteCommands((OMActiveObjectClass) owner, element, commands);
                }
            };
    public final com.miremex.objectmodel.commands.k OMLevel_DELETE_OMAbstractModelElement =
            new DeleteRelationsProcessor() {
                public void collectDeleteCommands(
                        OMLevel level, OMAbstractModelElement child, Collection<ICommand> commands) {
                    // Deleting a level child goes through the same walk, so outputs nested inside
                    // a deleted group are reached too.
                    RelatedCommandsFactoryProcessors.j(child, commands);
                }

                @Override
                public void process(OMAbstractModelElement owner, OMAbstractModelElement element, Collection commands) {
                    collectDeleteCommands((OMLevel) owner, element, commands);
                }
            };
    public final com.miremex.objectmodel.commands.k OMGroup_DELETE_OMAbstractModelElement =
            new DeleteRelationsProcessor() {
                public void collectDeleteCommands(
                        OMGroup group, OMAbstractModelElement child, Collection<ICommand> commands) {
                    // Same walk as for level children, so outputs inside nested groups are also
                    // reached.
                    RelatedCommandsFactoryProcessors.j(child, commands);
                }

                @Override
                public void process(OMAbstractModelElement owner, OMAbstractModelElement element, Collection commands) {
                    collectDeleteCommands((OMGroup) owner, element, commands);
                }
            };
    public final com.miremex.objectmodel.commands.k OMModel_DELETE_OMActiveObjectClass = new DeleteRelationsProcessor() {
        public void collectDeleteCommands(
                OMModel model, OMActiveObjectClass aoc, Collection<ICommand> commands) {
            // Every library entry in every library that refers to the deleted class by identity
            // gets its own delete command. If no entry matches, nothing is added.
            model.getLibraries().stream()
                    .flatMap(library -> library.getAocEntries().stream())
                    .filter(entry -> entry.getActiveObjectClass() == aoc)
                    .map(DeleteCommand::new)
                    .forEach(commands::add);
        }

        @Override
        public void process(OMAbstractModelElement owner, OMAbstractModelElement element, Collection commands) {
            collectDeleteCommands((OMModel) owner, (OMActiveObjectClass) element, commands);
        }
    };
    public final com.miremex.objectmodel.commands.k OMRoad_CREATE_OMRoadStopline = new CreateRelationsProcessor() {
        public void collectCreateCommands(
                OMRoad road, OMRoadStopline stopline, Collection<ICommand> commands) {

            // Only stop lines attached to a junction matter. A stop line with no junction produces
            // no commands.
            if (stopline.getJunction() != null) {
                OMActiveObjectClass aoc = ModelUtilities.getParentAoc(road);
                for (OMTrafficLight trafficLight : aoc.getTrafficLights()) {
                    // Lights qualify only when they are of the stop-line type and control this
                    // exact junction instance. Lights of the direction-line type on the same
                    // junction are left alone.
                    if (trafficLight.getType() == TrafficLightType.JUNCTION_STOP_LINES &&
                            trafficLight.getJunction() == stopline.getJunction()) {
                        RelatedCommandsFactoryProcessors.c(trafficLight, stopline, commands);
                    }
                }
            } else {
                return;
            }
        }

        @Override
        public void process(OMAbstractModelElement owner, OMAbstractModelElement element, Collection commands) {
            collectCreateCommands((OMRoad) owner, (OMRoadStopline) element, commands);
        }
    };
    public final com.miremex.objectmodel.commands.k OMRoadJunction_CREATE_OMLaneConnector = new CreateRelationsProcessor() {
        public void collectCreateCommands(
                OMRoadJunction roadJunction, OMLaneConnector laneConnector, Collection<ICommand> commands) {

            OMActiveObjectClass aoc = ModelUtilities.getParentAoc(roadJunction);
            for (OMTrafficLight trafficLight : aoc.getTrafficLights()) {
                // This is the counterpart of the stop-line case. Only direction-line lights on
                // this junction react to a new lane connector.
                if (trafficLight.getType() == TrafficLightType.JUNCTION_DIRECTION_LINES &&
                        trafficLight.getJunction() == roadJunction) {
                    RelatedCommandsFactoryProcessors.c(trafficLight, laneConnector, commands);
                }
            }
        }

        @Override
        public void process(OMAbstractModelElement owner, OMAbstractModelElement element, Collection commands) {
            collectCreateCommands((OMRoadJunction) owner, (OMLaneConnector) element, commands);
        }
    };

    public final com.miremex.objectmodel.commands.k OMOptimizationExperiment_OPTIMIZATION_ENGINE =
            new TypedRelationsProcessor("OPTIMIZATION_ENGINE") {
                public void collectEngineCommands(
                        OMOptimizationExperiment experiment, Object engine, Collection<ICommand> commands) {
                    // Only the NATIVE engine adds commands, switching both settings on. Choosing
                    // any other engine adds nothing, so those settings keep their current values.
                    // A non-enum value fails the cast, and null passes the cast but is not NATIVE.
                    if ((OptimizationEngineEnum) engine == OptimizationEngineEnum.NATIVE) {
                        CommandUtils.createCommandWithCheck(commands, experiment, "Experiment Fixed Replications Number", true);
                        CommandUtils.createCommandWithCheck
                                (commands, experiment, "Optimization Experiment Stop After Iteration Count", true);
                    }
                }

                @Override
                public void process(Object owner, Object engine, Collection commands) {
                    collectEngineCommands((OMOptimizationExperiment) owner, engine, commands);
                }
            };

    public final com.miremex.objectmodel.commands.k OMAbstractModelElement_CONFIGURE_INSPECTION_WINDOW_COORDINATES =
            new TypedRelationsProcessor("CONFIGURE_INSPECTION_WINDOW_COORDINATES") {
                public void collectCoordinateCommands(
                        OMAbstractModelElement element, Object value, Collection<ICommand> commands) {
                    if (element instanceof IElementWithInspectionWindow elementWithWindow) {
                        OMInspectionWindow inspectionWindow = elementWithWindow.getInspectionWindow();
                        OMAbstractModelElement parent = inspectionWindow.getParent();
                        // When the parent is not graphical, no coordinates are set.
                        if (parent instanceof OMAbstractGraphicalElement graphicalParent) {
                            // place the window with an offset from its parent element
                            GPoint point = new GPoint();
                            ngk.c(graphicalParent, point);
                            // The offset is larger for embedded objects. For example, a point of
                            // (100, 50) puts the window at (125, 70) next to an embedded object,
                            // and at (115, 60) next to any other graphical parent.
                            CommandUtils.createCommandWithCheck(commands, inspectionWindow, "INSPECTION_WINDOW_X",
                                    point.preciseX() + (graphicalParent instanceof OMEmbeddedObject ? 25 : 15));
                            CommandUtils.createCommandWithCheck(commands, inspectionWindow, "INSPECTION_WINDOW_Y",
                                    point.preciseY() + (graphicalParent instanceof OMEmbeddedObject ? 20 : 10));
                        }
                    }
                }

                @Override
                public void process(Object owner, Object value, Collection commands) {
                    collectCoordinateCommands((OMAbstractModelElement) owner, value, commands);
                }
            };

    // Recursive walk that adds commands for outputs found at any depth under groups and levels.
    // Elements of any other kind, including empty groups and levels, add nothing. Recursion depth
    // equals the nesting depth of groups and levels.
    private static void j(
            OMAbstractModelElement child, Collection<ICommand> commands) {
        if (child instanceof IOutput) {
            e(child, commands);
        } else if (child instanceof OMGroup) {
            for (OMAbstractAnimationLayerElement grandChild : ((OMGroup) child).getChildren()) {
                j(grandChild, commands);
            }
        } else if (child instanceof OMLevel) {
            for (OMAbstractAnimationLayerElement grandChild : ((OMLevel) child).getChildren()) {
                j(grandChild, commands);
            }
        }

    }

    // The stored preview start date is computed in one call from the representation type, the
    // defined flag, the raw value and its units. Only the result is written, in a single command.
    static void j(
            Collection<ICommand> commands, OMSchedule schedule,
            RepresentationTypeEnum representationType, boolean timePreviewStartDateDefined,
            long rawTPSD, TimeUnitsIntervalEnum timePreviewStartDateUnits) {
        CommandUtils.createCommandWithCheck
                (commands, schedule, "SCHEDULE_PREVIEW_START_DATE", Schedule.getPreviewStartDate(
                        representationType, timePreviewStartDateDefined, rawTPSD, timePreviewStartDateUnits));
    }

    // Nothing is converted when no unit is given or when the parameter has no unit type. Otherwise
    // every experiment in every model of the parameter's workspace is checked. Experiments other
    // than optimization and parameter variation are skipped.
    private static void j(OMParameter parameter, IUnitEnum unit, Collection<ICommand> commands) {
        if (unit == null || parameter.getUnitType() == UnitType.NONE) {
            return;
        }

        // All models of the workspace are scanned, not only the model that owns the parameter.
        for (Iterator<OMModel> models = WorkspaceContext.getFor(parameter).getModels().iterator(); models.hasNext(); ) {
            OMModel model = models.next();

            Collection<OMExperiment> experiments = model.getExperiments();
            for (OMExperiment experiment : experiments) {
                if (experiment instanceof OMOptimizationExperiment) {
                    j((OMOptimizationExperiment) experiment, parameter, unit, commands);
                } else if (experiment instanceof OMParamVariationExperiment) {
                    j((OMParamVariationExperiment) experiment, parameter, unit, commands);
                }
            }
        }
    }

    // The clone keeps the id of the stored value, so the command replaces that entry in place.
    // Values are read from the original and written to the clone, so every converted field starts
    // from the pre-change value. Experiments that store no value for the parameter are skipped.
    private static void j(OMOptimizationExperiment experiment,
            OMParameter parameter, IUnitEnum unit, Collection<ICommand> commands) {
        OMOptimizationExperimentParamValue paramValue = (OMOptimizationExperimentParamValue) experiment
                .getParameterValuesStore().getParameterValue(parameter);
        if (paramValue != null) {
            OMOptimizationExperimentParamValue newParametersValuesStore = (OMOptimizationExperimentParamValue)
                    CloneSupport.PRESERVING_ID.cloneComplexParamValue(experiment, paramValue);
            newParametersValuesStore.setMax(ModelUtilities.toUnitValue(paramValue.getMax(), unit));
            newParametersValuesStore.setMin(ModelUtilities.toUnitValue(paramValue.getMin(), unit));
            newParametersValuesStore.setStep(ModelUtilities.toUnitValue(paramValue.getStep(), unit));
            newParametersValuesStore.setValue(ModelUtilities.toUnitValue(paramValue.getValue(), unit));
            newParametersValuesStore.setSuggestedValue(ModelUtilities.toUnitValue(paramValue.getSuggestedValue(), unit));

            // The property key carries the parameter's position in the class parameter list. For
            // example, the third parameter gives "Parameter Value 2".
            int index = experiment.getActiveObjectClass().getParameters().indexOf(parameter);
            CommandUtils.createCommandWithCheck(commands, experiment, "Parameter Value " + index, newParametersValuesStore);
        }
    }

    private static void j(OMParamVariationExperiment experiment,
            OMParameter parameter, IUnitEnum unit, Collection<ICommand> commands) {
        // One index serves both the freeform and the range-variation keys. Each store is updated
        // only if it holds a value for the parameter, so zero, one or two commands may be added.
        int index = experiment.getActiveObjectClass().getParameters().indexOf(parameter);

        OMFreeformParamValue freeformParamValue = (OMFreeformParamValue) experiment.getFreeformParamValues()
                .getParameterValue(parameter);
        if (freeformParamValue != null) {
            OMFreeformParamValue newFreeformParamValue = (OMFreeformParamValue)
                    CloneSupport.PRESERVING_ID.cloneComplexParamValue(experiment, freeformParamValue);
            newFreeformParamValue.setExpression(ModelUtilities.toUnitValue(freeformParamValue.getExpression(), unit));
            CommandUtils.createCommandWithCheck(commands, experiment, "Freeform Parameter Value " + index, newFreeformParamValue);
        }

        OMRangeVariationParamValue rangeParamValue = (OMRangeVariationParamValue) experiment.getRangeVariationParamValues()
                .getParameterValue(parameter);
        // The range is converted as a whole: expression, from, to and step all move to the new
        // unit together.
        if (rangeParamValue != null) {
            OMRangeVariationParamValue newRangeVariationParamValue = (OMRangeVariationParamValue)
                    CloneSupport.PRESERVING_ID.cloneComplexParamValue(experiment, rangeParamValue);
            newRangeVariationParamValue.setExpression(ModelUtilities.toUnitValue(rangeParamValue.getExpression(), unit));
            newRangeVariationParamValue.setFrom(ModelUtilities.toUnitValue(rangeParamValue.getFrom(), unit));
            newRangeVariationParamValue.setTo(ModelUtilities.toUnitValue(rangeParamValue.getTo(), unit));
            newRangeVariationParamValue.setStep(ModelUtilities.toUnitValue(rangeParamValue.getStep(), unit));
            CommandUtils.createCommandWithCheck(commands, experiment, "Range Variation Parameter Value " + index, newRangeVariationParamValue);
        }
    }

    // A change to NONE strips units from the default value. Any other type switches to that type's
    // default unit, converting the default value and setting the unit. After that, embedded
    // objects of every class and the experiments of every model in the workspace are updated in
    // the same pass.
    private static void j(OMParameter parameter, UnitType unitType, String unit,
            Collection<ICommand> commands) {
        if (unitType == UnitType.NONE) {
            CommandUtils.createCommandWithCheck(commands, parameter, "Default Value",
                    ModelUtilities.toNotUnitValue(parameter.getDefaultValue()));
        } else {
            // The new unit is always the default unit of the target type, not the previously
            // selected unit.
            IUnitEnum newUnit = UnitUtil.getDefaultUnit(unitType);
            CommandUtils.createCommandWithCheck(commands, parameter, "Default Value",
                    ModelUtilities.toUnitValue(parameter.getDefaultValue(), newUnit));
            CommandUtils.createCommandWithCheck(commands, parameter, "Unit Of Value", newUnit);
        }

        for (Iterator<OMModel> models = WorkspaceContext.getFor(parameter).getModels().iterator(); models.hasNext(); ) {
            OMModel model = models.next();
            for (OMActiveObjectClass aoc : model.getActiveObjectClasses()) {
                for (OMEmbeddedObject embeddedObject : aoc.getEmbeddedObjects()) {
                    j(embeddedObject, parameter, unitType, unit, commands);
                }
            }

            Collection<OMExperiment> experiments = model.getExperiments();
            for (OMExperiment experiment : experiments) {
                if (experiment instanceof OMOptimizationExperiment) {
                    j((OMOptimizationExperiment) experiment, parameter, unitType, unit, commands);
                } else if (experiment instanceof OMParamVariationExperiment) {
                    j((OMParamVariationExperiment) experiment, parameter, unitType, unit, commands);
                }
            }
        }
    }

    // Same rule as for a parameter's default value, applied to the output's value. No other
    // elements are updated.
    private static void j(OMOutput output, UnitType unitType, String unit,
            Collection<ICommand> commands) {
        if (unitType == UnitType.NONE) {
            CommandUtils.createCommandWithCheck(commands, output, "Value", ModelUtilities.toNotUnitValue(output.getValue()));
        } else {
            IUnitEnum newUnit = UnitUtil.getDefaultUnit(unitType);
            CommandUtils.createCommandWithCheck(commands, output, "Value", ModelUtilities.toUnitValue(output.getValue(), newUnit));
            CommandUtils.createCommandWithCheck(commands, output, "Unit Of Value", newUnit);
        }
    }

    // Embedded objects with no value for the parameter, or with a value that has no expression,
    // add no command.
    private static void j(OMEmbeddedObject embeddedObject,
            OMParameter parameter, UnitType targetUnitType, String targetUnit, Collection<ICommand> commands) {
        OMParamValue paramValue = embeddedObject.getParamValue(parameter);
        if (paramValue == null) {
            return;
        }
        ICodeValue expression = paramValue.getValue();
        if (expression == null) {
            return;
        }
        CommandUtils.createCommandWithCheck(commands, paramValue, "Value", j(expression, targetUnitType));
    }

    // Experiments with no stored value for the parameter are skipped. Otherwise one command
    // replaces the value with a converted clone.
    private static void j(OMOptimizationExperiment experiment,
            OMParameter parameter, UnitType targetUnitType, String targetUnit, Collection<ICommand> commands) {
        OMOptimizationExperimentParamValue paramValue = (OMOptimizationExperimentParamValue) experiment
                .getParameterValuesStore().getParameterValue(parameter);
        if (paramValue != null) {
            OMOptimizationExperimentParamValue newParamValue =
                    j(experiment, paramValue, parameter, targetUnitType, targetUnit);
            int index = experiment.getActiveObjectClass().getParameters().indexOf(parameter);
            CommandUtils.createCommandWithCheck(commands, experiment, "Parameter Value " + index, newParamValue);
        }
    }

    // Unit type counterpart of the unit change above. The index and the freeform and range stores
    // are handled the same way.
    private static void j(OMParamVariationExperiment experiment,
            OMParameter parameter, UnitType targetUnitType, String targetUnit, Collection<ICommand> commands) {
        int index = experiment.getActiveObjectClass().getParameters().indexOf(parameter);

        OMFreeformParamValue freeformParamValue = (OMFreeformParamValue) experiment.getFreeformParamValues()
                .getParameterValue(parameter);
        if (freeformParamValue != null) {
            OMFreeformParamValue newFreeformParamValue =
                    j(experiment, freeformParamValue, targetUnitType, targetUnit);
            CommandUtils.createCommandWithCheck(commands, experiment, "Freeform Parameter Value " + index, newFreeformParamValue);
        }

        OMRangeVariationParamValue rangeParamValue = (OMRangeVariationParamValue) experiment.getRangeVariationParamValues()
                .getParameterValue(parameter);
        if (rangeParamValue != null) {
            OMRangeVariationParamValue newRangeParamValue = j(experiment, rangeParamValue,
                    parameter, targetUnitType, targetUnit);
            CommandUtils.createCommandWithCheck(commands, experiment, "Range Variation Parameter Value " + index, newRangeParamValue);
        }
    }

    // The type is rewritten first, from the clone's own type. The bounds, step, value and
    // suggested value are then each converted from the original to the target unit type.
    private static OMOptimizationExperimentParamValue j(OMOptimizationExperiment experiment,
            OMOptimizationExperimentParamValue paramValue, OMParameter parameter, UnitType targetUnitType,
            String targetUnit) {
        OMOptimizationExperimentParamValue newParamValue = (OMOptimizationExperimentParamValue)
                CloneSupport.PRESERVING_ID.cloneComplexParamValue(experiment, paramValue);
        newParamValue.setType(j(newParamValue.getType(), parameter, targetUnitType, targetUnit));
        newParamValue.setMax(j(paramValue.getMax(), targetUnitType));
        newParamValue.setMin(j(paramValue.getMin(), targetUnitType));
        newParamValue.setStep(j(paramValue.getStep(), targetUnitType));
        newParamValue.setValue(j(paramValue.getValue(), targetUnitType));
        newParamValue.setSuggestedValue(j(paramValue.getSuggestedValue(), targetUnitType));
        return newParamValue;
    }


    interface c {
        boolean j();

        OMRoadJunction c();

        List<TrafficLightState> j(OMAbstractModelElement element);

        int e();

        boolean j(OMRoadJunction junction);
    }
}
