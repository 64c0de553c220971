/*
 * Turns one property change, or the creation or deletion of a child element, into the extra
 * commands that keep dependent properties of the model consistent. Each public field is an
 * anonymous processor bound to a property name, or to an owner and child type; its process method
 * casts the element and calls a typed method. That method appends commands to the shared
 * collection rather than editing the model. Handlers compare the element's current values with the
 * incoming one, so they must run before the change is applied. Static helpers at the end handle
 * unit conversion, run configuration cleanup, traffic light lines and states, and rack fitting.
 */
package com.miremex.objectmodel.commands;

import com.miremex.dxf.CADRenderer;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.FlowChartsUsage;
import com.miremex.objectmodel.elements.ICodeUnitValue;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.OMParamValue;
import com.miremex.objectmodel.elements.UnitUtil;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.agents.LayoutTypeEnum;
import com.miremex.objectmodel.elements.agents.NetworkTypeEnum;
import com.miremex.objectmodel.elements.agents.SpaceTypeEnum;
import com.miremex.objectmodel.elements.cloud.IInput;
import com.miremex.objectmodel.elements.cloud.IOutput;
import com.miremex.objectmodel.elements.cloud.OMOutput;
import com.miremex.objectmodel.elements.cloud.OMRunConfiguration;
import com.miremex.objectmodel.elements.database.OMMireMexDatabase;
import com.miremex.objectmodel.elements.dimension.OMDimension;
import com.miremex.objectmodel.elements.experiment.IModelTimePropertiesProvider;
import com.miremex.objectmodel.elements.experiment.ModelTimeUnitEnum;
import com.miremex.objectmodel.elements.experiment.OMExperiment;
import com.miremex.objectmodel.elements.experiment.OMExperimentModelTimeProperties;
import com.miremex.objectmodel.elements.experiment.optimization.OMOptimizationExperiment;
import com.miremex.objectmodel.elements.experiment.optimization.OMOptimizationExperimentParamValue;
import com.miremex.objectmodel.elements.experiment.optimization.OptimizationEngineEnum;
import com.miremex.objectmodel.elements.experiment.optimization.OptimizationParamTypeEnum;
import com.miremex.objectmodel.elements.experiment.paramvariation.OMFreeformParamValue;
import com.miremex.objectmodel.elements.experiment.paramvariation.OMParamVariationExperiment;
import com.miremex.objectmodel.elements.experiment.paramvariation.OMRangeVariationParamValue;
import com.miremex.objectmodel.elements.experiment.paramvariation.RangeVariationParamTypeEnum;
import com.miremex.objectmodel.elements.geometry.GDimension;
import com.miremex.objectmodel.elements.geometry.GPoint;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.AgentInitialLocationEnum;
import com.miremex.objectmodel.elements.graphical.CustomDistributionDefinitionTypeEnum;
import com.miremex.objectmodel.elements.graphical.CustomDistributionOptionValue;
import com.miremex.objectmodel.elements.graphical.CustomDistributionTypeEnum;
import com.miremex.objectmodel.elements.graphical.IElementWithInspectionWindow;
import com.miremex.objectmodel.elements.graphical.IMethod;
import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.OMContainerLink;
import com.miremex.objectmodel.elements.graphical.OMCustomDistribution;
import com.miremex.objectmodel.elements.graphical.OMCustomDistributionOptionValue;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.OMEntityEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.OMFunction;
import com.miremex.objectmodel.elements.graphical.OMGenericParameter;
import com.miremex.objectmodel.elements.graphical.OMGenericParameterSubstitute;
import com.miremex.objectmodel.elements.graphical.OMInspectionWindow;
import com.miremex.objectmodel.elements.graphical.OMRouteProvider;
import com.miremex.objectmodel.elements.graphical.ReturnModificatorEnum;
import com.miremex.objectmodel.elements.graphical.analysis.charts.OMAbstractChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.PlaceEnum;
import com.miremex.objectmodel.elements.graphical.connectivity.FileModeEnum;
import com.miremex.objectmodel.elements.graphical.connectivity.OMDatabase;
import com.miremex.objectmodel.elements.graphical.connectivity.OMExcelFile;
import com.miremex.objectmodel.elements.graphical.connectivity.OMTextFile;
import com.miremex.objectmodel.elements.graphical.connectivity.TextFileTypeEnum;
import com.miremex.objectmodel.elements.graphical.controls.NavigationTypeEnum;
import com.miremex.objectmodel.elements.graphical.controls.OMListBox;
import com.miremex.objectmodel.elements.graphical.controls.OMProgressBar;
import com.miremex.objectmodel.elements.graphical.controls.OMSlider;
import com.miremex.objectmodel.elements.graphical.controls.OMWindow3D;
import com.miremex.objectmodel.elements.graphical.event.OMRecurringEventProperties;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;
import com.miremex.objectmodel.elements.graphical.markup.OMLevel;
import com.miremex.objectmodel.elements.graphical.markup.OMPointNode;
import com.miremex.objectmodel.elements.graphical.markup.OMPolygonNode;
import com.miremex.objectmodel.elements.graphical.markup.OMSlope;
import com.miremex.objectmodel.elements.graphical.markup.OMStorage;
import com.miremex.objectmodel.elements.graphical.markup.OMWall;
import com.miremex.objectmodel.elements.graphical.markup.SlopeTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.StorageCellsDefinitionTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.StorageTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.gis.OMGISPoint;
import com.miremex.objectmodel.elements.graphical.markup.gis.OMGISRegion;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.OMAbstractControlledConveyorNode;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.OMOverheadCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.OMOverheadCraneBridge;
import com.miremex.objectmodel.elements.graphical.markup.material.OMRackStorage;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCraneBridge;
import com.miremex.objectmodel.elements.graphical.markup.material.RackConfigurationTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.material.RackTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.material.StorageBaysDefinitionTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.material.StorageUnitsDefinitionTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMEscalatorGroup;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMServiceLine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMServicePoint;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMServiceWithLine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceWithArea;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceWithLineQueueTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceWithLineTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.Services;
import com.miremex.objectmodel.elements.graphical.markup.road.BusStop;
import com.miremex.objectmodel.elements.graphical.markup.road.ITrafficLightLine;
import com.miremex.objectmodel.elements.graphical.markup.road.OMLaneConnector;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoad;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadJunction;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadNetwork;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadStopline;
import com.miremex.objectmodel.elements.graphical.markup.road.OMTrafficLight;
import com.miremex.objectmodel.elements.graphical.markup.road.TrafficLightState;
import com.miremex.objectmodel.elements.graphical.markup.road.TrafficLightType;
import com.miremex.objectmodel.elements.graphical.schedule.FirstDayOfWeekEnum;
import com.miremex.objectmodel.elements.graphical.schedule.Interval;
import com.miremex.objectmodel.elements.graphical.schedule.OMInterval;
import com.miremex.objectmodel.elements.graphical.schedule.OMSchedule;
import com.miremex.objectmodel.elements.graphical.schedule.RepeatTimeIntervalEnum;
import com.miremex.objectmodel.elements.graphical.schedule.RepresentationTypeEnum;
import com.miremex.objectmodel.elements.graphical.schedule.Schedule;
import com.miremex.objectmodel.elements.graphical.schedule.ScheduleUtils;
import com.miremex.objectmodel.elements.graphical.schedule.TimeUnitsIntervalEnum;
import com.miremex.objectmodel.elements.graphical.schedule.ValueTypeEnum;
import com.miremex.objectmodel.elements.graphical.shapes.CADLayer;
import com.miremex.objectmodel.elements.graphical.shapes.LightPredefinedTypeEnum;
import com.miremex.objectmodel.elements.graphical.shapes.OMCADDrawing;
import com.miremex.objectmodel.elements.graphical.shapes.OMGISMap;
import com.miremex.objectmodel.elements.graphical.shapes.OMGroup;
import com.miremex.objectmodel.elements.graphical.shapes.OMLight3D;
import com.miremex.objectmodel.elements.graphical.shapes.OMObject3D;
import com.miremex.objectmodel.elements.graphical.shapes.RouteProviderTypeEnum;
import com.miremex.objectmodel.elements.graphical.shapes.TransportTypeEnum;
import com.miremex.objectmodel.elements.graphical.shapes.lines.OMCurve;
import com.miremex.objectmodel.elements.graphical.variables.EditorControlEnum;
import com.miremex.objectmodel.elements.graphical.variables.EquationStyleEnum;
import com.miremex.objectmodel.elements.graphical.variables.ModificatorEnum;
import com.miremex.objectmodel.elements.graphical.variables.OMCustomExpression;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.graphical.variables.OMParameterEditor;
import com.miremex.objectmodel.elements.graphical.variables.OMStockVariable;
import com.miremex.objectmodel.elements.graphical.variables.ParameterEditor;
import com.miremex.objectmodel.elements.options.OMOption;
import com.miremex.objectmodel.elements.options.OMOptionsList;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.elements.references.ItemReference;
import com.miremex.objectmodel.elements.references.OMClassReference;
import com.miremex.objectmodel.elements.references.OMDimensionReference;
import com.miremex.objectmodel.elements.references.OMResourceReference;
import com.miremex.objectmodel.elements.references.PackageReference;
import com.miremex.objectmodel.elements.references.ReadReferenceProcessor;
import com.miremex.objectmodel.elements.resources.OMResource;
import com.miremex.objectmodel.elements.units.IUnitEnum;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.elements.units.TimeUnits;
import com.miremex.objectmodel.elements.units.UnitType;
import com.miremex.objectmodel.elements.util.DependenciesUtils;
import com.miremex.objectmodel.elements.util.FlowChartsUsageLibraries;
import com.miremex.objectmodel.elements.util.GISUtils;
import com.miremex.objectmodel.elements.util.LightPredefinedTypeProperties;
import com.miremex.objectmodel.elements.util.MaterialUtilities;
import com.miremex.objectmodel.elements.util.ModelDefaultValues;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.RoadUtilities;
import com.miremex.objectmodel.elements.util.ScaleUtilities;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.objectmodel.elements.util.UnitUtilities;
import com.miremex.objectmodel.helpers.DeleteCommandHelper;
import com.miremex.objectmodel.metadata.PropertyEntry;
import com.miremex.ui.dg;
import com.miremex.ui.ConnectionEndCommands;
import com.miremex.ui.EngineSettingValues;
import com.miremex.ui.CommandGeometry;
import com.miremex.ui.RackPassages;
import com.miremex.ui.SegmentedPointLists;
import com.miremex.util.ALObservableList;
import com.miremex.util.CloneSupport;
import com.miremex.util.CollectionUtils;
import com.miremex.util.FileUtils;
import com.miremex.util.ReferenceSupport;
import com.miremex.util.SDUtils;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.eclipse.jface.viewers.StructuredSelection;
public class RelatedCommandsFactoryProcessors extends RelationsProcessorsList
{
   private static volatile int[] j;
   private static volatile int[] c;

   // Traffic light lines paired with their per-line state lists
   static final class LinesAndStates {
      private final List<? extends ITrafficLightLine> lines;
      /**
       * Kept parallel to lines: entry i holds the phase states of line i. The traffic light code
       * below sets, adds and removes entries of both lists together so the indexes keep matching.
       */
      private final List<List<TrafficLightState>> states;

      public LinesAndStates(List<? extends ITrafficLightLine> lines, List<List<TrafficLightState>> states) {
         this.lines = lines;
         this.states = states;
      }

      public List<? extends ITrafficLightLine> getLines() {
         return this.lines;
      }

      public List<List<TrafficLightState>> getStates() {
         return this.states;
      }
   }

   /**
    * Read view over the states a traffic light had before its lines are rebuilt, grouped by road.
    * collectStates builds one through RoadStatesSource so processTyped can hand each new line the
    * states that its road already had.
    */
   interface StatesSource {
      boolean hasConflict();

      OMRoadJunction getJunction();

      List<TrafficLightState> getStates(OMAbstractModelElement element);

      int getRoadCount();

      /**
       * True only when the stored roads match, name for name, the roads of the given junction's
       * stop lines, with none missing and none extra.
       */
      boolean coversJunction(OMRoadJunction junction);
   }

   // A change of a traffic light's type or junction: the lines become those of the new type and
   // junction, each with the states stored for its road where the old lines agree on them, else
   // with the light's default states. A change to stop lines starts with no lines.
   abstract static class TrafficLightRelationsProcessor extends TypedRelationsProcessor {
      protected TrafficLightRelationsProcessor(String kind) {
         super(kind, OMTrafficLight.class);
      }

      /**
       * Works out the lines and states the light will have after the change and emits both as
       * commands. propertyName is the property this processor was made for, so whichever of type
       * or junction is changing comes from newValue, and the other one comes from the light's
       * present value.
       */
      protected void processTyped(OMTrafficLight light, Object newValue, Collection<ICommand> commands) {
         TrafficLightType type = "TRAFFIC_LIGHT_TYPE".equals(propertyName) ? (TrafficLightType) newValue : light.getType();
         OMRoadJunction junction = "TRAFFIC_LIGHT_JUNCTION".equals(propertyName) ? (OMRoadJunction) newValue : light.getJunction();
         LinesAndStates result;
         // Stop line lights are not tied to a junction's lines. A light that is already of this
         // type keeps its present lines and states, and a light switching to it starts with none.
         if (type == TrafficLightType.STOP_LINES) {
            result = light.getType() == TrafficLightType.STOP_LINES ? RelatedCommandsFactoryProcessors.currentLines(light) : RelatedCommandsFactoryProcessors.emptyLines();
         } else if (junction == null) {
            // A junction-based type with no junction has no lines to list, so the light is left
            // empty.
            result = RelatedCommandsFactoryProcessors.emptyLines();
         } else {
            // Direction-line lights follow the junction's lane connectors; every other
            // junction-based type follows the junction's stop lines.
            List<? extends ITrafficLightLine> lines = type == TrafficLightType.JUNCTION_DIRECTION_LINES ? junction.getLaneConnectors() : junction.getStopLines();
            Optional<StatesSource> states = RelatedCommandsFactoryProcessors.collectStates(light);
            // The old states carry over per road only when they could be gathered and no two old
            // lines disagree; otherwise every new line gets its own copy of the light's default
            // states. Example: old lines on roads r1 and r2 with [GREEN, RED] and [RED, GREEN]
            // give each new line of r1 the first list and each of r2 the second; a new road absent
            // before gets an empty list.
            result = states.isPresent() && !states.get().hasConflict() ? RelatedCommandsFactoryProcessors.linesWithStates(lines, states.get())
                  : RelatedCommandsFactoryProcessors.linesWithStates(lines, light.getDefaultStates());
         }
         // Lines and states are written as a pair so that index i of one still matches index i of
         // the other.
         CommandUtils.createCommandWithCheck(commands, light, "TRAFFIC_LIGHT_LINES", result.getLines());
         CommandUtils.createCommandWithCheck(commands, light, "TRAFFIC_LIGHT_STATES", result.getStates());
      }

      @Override
      public void process(Object element, Object newValue, Collection commands) {
         processTyped((OMTrafficLight) element, newValue, commands);
      }
   }
   /**
    * A modificator change re-derives the parameter's unit conversion and editor control, and may
    * drop the run configuration input that points at the parameter.
    */
   public final com.miremex.objectmodel.commands.k OMParameter_MODIFICATOR_PROP = new TypedRelationsProcessor("Modificator") {
      public void processTyped(OMParameter e, Object newValue, Collection<ICommand> commands) {
         ModificatorEnum me = (ModificatorEnum)newValue;
         boolean isEditorTypeChanged;
         EditorControlEnum newType;
         // An ACTION parameter carries no unit, so its default, embedded object and experiment
         // values are converted to plain values and the editor control is chosen as for
         // UnitType.NONE; every other modificator keeps the parameter's own unit type.
         if (me == ModificatorEnum.ACTION) {
            RelatedCommandsFactoryProcessors.convertToUnitType(e, UnitType.NONE, e.getType(), commands);
            newType = ParameterEditor.getNewEditorControlType(me, e.getType(), e.getParamEditor().getEditorControlType(), UnitType.NONE);
            isEditorTypeChanged = CommandUtils.createCommandWithCheck(commands, e, "Editor Control", newType);
         } else {
            RelatedCommandsFactoryProcessors.convertToUnitType(e, e.getUnitType(), e.getType(), commands);
            newType = ParameterEditor.getNewEditorControlType(me, e.getType(), e.getParamEditor().getEditorControlType(), e.getUnitType());
            isEditorTypeChanged = CommandUtils.createCommandWithCheck(commands, e, "Editor Control", newType);
         }

         // The run configuration input is removed for any modificator other than STATIC. For
         // STATIC it is removed only when the boolean from createCommandWithCheck shows the editor
         // control changing to one that is neither a combo box nor radio buttons.
         if (me != ModificatorEnum.STATIC || isEditorTypeChanged && newType != EditorControlEnum.COMBO && newType != EditorControlEnum.RADIO_BUTTONS) {
            RelatedCommandsFactoryProcessors.removeInputReference(e, commands);
         }

      }

      @Override
      public void process(Object element, Object newValue, Collection commands) {
         processTyped((OMParameter)element, newValue, commands);
      }
   };
   /**
    * Switching Array on or off changes the parameter type, drops its unit type, converts stored
    * values to plain values and re-derives the editor control for the new type.
    */
   public final com.miremex.objectmodel.commands.k OMParameter_ARRAY_PROP = new TypedRelationsProcessor("Array") {
      public void processTyped(OMParameter e, Object newValue, Collection<ICommand> commands) {
         // true gives the type HyperArray, false gives double; the same string feeds the
         // conversion, the Type command and the editor control choice below.
         String type = (Boolean)newValue ? "HyperArray" : "double";
         CommandUtils.createCommandWithCheck(commands, e, "Unit Type", UnitType.NONE);
         RelatedCommandsFactoryProcessors.convertToUnitType(e, UnitType.NONE, type, commands);
         CommandUtils.createCommandWithCheck(commands, e, "Type", type);
         EditorControlEnum newType = ParameterEditor.getNewEditorControlType(e.getModificator(), type, e.getParamEditor().getEditorControlType(), UnitType.NONE);
         boolean isEditorTypeChanged = CommandUtils.createCommandWithCheck(commands, e, "Editor Control", newType);
         // An array type always loses its run configuration input; a double loses it only when the
         // editor control changes to something other than a combo box or radio buttons.
         if (!type.equals("double") || isEditorTypeChanged && newType != EditorControlEnum.COMBO && newType != EditorControlEnum.RADIO_BUTTONS) {
            RelatedCommandsFactoryProcessors.removeInputReference(e, commands);
         }

      }

      @Override
      public void process(Object element, Object newValue, Collection commands) {
         processTyped((OMParameter)element, newValue, commands);
      }
   };
   /**
    * Only combo box and radio button editors keep the parameter's run configuration input;
    * choosing any other control removes it.
    */
   public final com.miremex.objectmodel.commands.k OMParameter_EDITOR_CONTROL = new TypedRelationsProcessor("Editor Control") {
      public void processTyped(OMParameter e, Object newValue, Collection<ICommand> commands) {
         EditorControlEnum newType = (EditorControlEnum)newValue;
         if (newType != EditorControlEnum.COMBO && newType != EditorControlEnum.RADIO_BUTTONS) {
            RelatedCommandsFactoryProcessors.removeInputReference(e, commands);
         }

      }

      @Override
      public void process(Object element, Object newValue, Collection commands) {
         processTyped((OMParameter)element, newValue, commands);
      }
   };
   /**
    * A type change resets the unit type to NONE, converts every stored value of the parameter to a
    * plain value, re-derives the editor control and, for a change from double to int, rounds the
    * slider bounds.
    */
   public final com.miremex.objectmodel.commands.k OMParameter_TYPE_PROP = new TypedRelationsProcessor("Type") {
      public void processTyped(OMParameter e, Object newValue, Collection<ICommand> commands) {
         OMParameterEditor p = e.getParamEditor();
         String oldType = e.getType();
         String newType = (String)newValue;
         // Slider bounds are kept as strings. Going from double to int rounds each one: "2.5"
         // parses to 2.5, Math.round gives 3, and the stored string becomes "3".
         if ("int".equals(newType) && "double".equals(oldType)) {
            // A bound that does not parse as a number raises NumberFormatException and is left
            // unchanged; the maximum is still tried after a failed minimum because each bound has
            // its own try block.
            try {
               CommandUtils.createCommandWithCheck(commands, e, "Parameter Editor Minimum Value",
                     String.valueOf((int)Math.round(Double.parseDouble(p.getMinSliderValue()))));
            } catch (NumberFormatException ex) {
            }

            try {
               CommandUtils.createCommandWithCheck(commands, e, "Parameter Editor Maximum Value",
                     String.valueOf((int)Math.round(Double.parseDouble(p.getMaxSliderValue()))));
            } catch (NumberFormatException ex) {
            }
         }

         CommandUtils.createCommandWithCheck(commands, e, "Unit Type", UnitType.NONE);
         // convertToUnitType receives the new type name rather than the old one, so the
         // optimization and range variation kinds of experiment values are judged against the type
         // being set.
         RelatedCommandsFactoryProcessors.convertToUnitType(e, UnitType.NONE, newType, commands);
         EditorControlEnum newEditorControlEnumType = ParameterEditor.getNewEditorControlType(e.getModificator(), (String)newValue, e.getParamEditor().getEditorControlType(), UnitType.NONE);
         boolean isEditorTypeChanged = CommandUtils.createCommandWithCheck(commands, e, "Editor Control", newEditorControlEnumType);
         // Types outside ModelUtilities.UNBOXED_STANDARD_JAVA_TYPES_SET lose their run
         // configuration input outright; standard types lose it only when the editor control
         // changes to one other than a combo box or radio buttons.
         if (!ModelUtilities.UNBOXED_STANDARD_JAVA_TYPES_SET.contains(newType) || isEditorTypeChanged && newEditorControlEnumType != EditorControlEnum.COMBO && newEditorControlEnumType != EditorControlEnum.RADIO_BUTTONS) {
            RelatedCommandsFactoryProcessors.removeInputReference(e, commands);
         }

      }

      @Override
      public void process(Object element, Object newValue, Collection commands) {
         processTyped((OMParameter)element, newValue, commands);
      }
   };
   /**
    * A new unit type converts the default value, and every embedded object and experiment value of
    * the parameter, to the unit type's default unit, then re-derives the editor control for that
    * unit type.
    */
   public final com.miremex.objectmodel.commands.k OMParameter_UNIT_TYPE = new TypedRelationsProcessor("Unit Type") {
      public void processTyped(OMParameter e, Object newValue, Collection<ICommand> commands) {
         UnitType newUnitType = (UnitType)newValue;
         RelatedCommandsFactoryProcessors.convertToUnitType(e, newUnitType, e.getType(), commands);
         // The type is set to an empty string here, after convertToUnitType has already read
         // e.getType() for its type name.
         CommandUtils.createCommandWithCheck(commands, e, "Type", "");
         EditorControlEnum oldEditorControlType = e.getParamEditor().getEditorControlType();
         EditorControlEnum newEditorControlType = ParameterEditor.getNewEditorControlType(e.getModificator(), e.getType(), oldEditorControlType, newUnitType);
         boolean isEditorTypeChanged = CommandUtils.createCommandWithCheck(commands, e, "Editor Control", newEditorControlType);
         // Unlike the type and array handlers, the input reference is removed only when the editor
         // control changes to a control other than a combo box or radio buttons.
         if (isEditorTypeChanged && newEditorControlType != EditorControlEnum.COMBO && newEditorControlType != EditorControlEnum.RADIO_BUTTONS) {
            RelatedCommandsFactoryProcessors.removeInputReference(e, commands);
         }

      }

      @Override
      public void process(Object element, Object newValue, Collection commands) {
         processTyped((OMParameter)element, newValue, commands);
      }
   };
   /**
    * Changing the unit of value converts the default value and the parameter's optimization and
    * parameter variation values to the new unit; convertExperimentValuesToUnit adds nothing for a
    * null unit or for a parameter whose unit type is NONE.
    */
   public final com.miremex.objectmodel.commands.k OMParameter_UNIT_OF_VALUE = new TypedRelationsProcessor("Unit Of Value") {
      public void processTyped(OMParameter e, Object newValue, Collection<ICommand> commands) {
         IUnitEnum newUnit = (IUnitEnum)newValue;
         CommandUtils.createCommandWithCheck(commands, e, "Default Value", ModelUtilities.toUnitValue(e.getDefaultValue(), newUnit));
         RelatedCommandsFactoryProcessors.convertExperimentValuesToUnit(e, newUnit, commands);
      }

      @Override
      public void process(Object element, Object newValue, Collection commands) {
         processTyped((OMParameter)element, newValue, commands);
      }
   };
   /**
    * Output counterpart of the parameter type handler: the unit type becomes NONE and the output's
    * value is converted to a plain value.
    */
   public final com.miremex.objectmodel.commands.k OMOutput_TYPE_PROP = new TypedRelationsProcessor("Type") {
      public void processTyped(OMOutput e, Object newValue, Collection<ICommand> commands) {
         String newType = (String)newValue;
         CommandUtils.createCommandWithCheck(commands, e, "Unit Type", UnitType.NONE);
         RelatedCommandsFactoryProcessors.convertToUnitType(e, UnitType.NONE, newType, commands);
      }

      @Override
      public void process(Object element, Object newValue, Collection commands) {
         processTyped((OMOutput)element, newValue, commands);
      }
   };
   /**
    * Converts the output value to the default unit of the new unit type, records that unit, and
    * clears the output's type string.
    */
   public final com.miremex.objectmodel.commands.k OMOutput_UNIT_TYPE = new TypedRelationsProcessor("Unit Type") {
      public void processTyped(OMOutput e, Object newValue, Collection<ICommand> commands) {
         UnitType newUnitType = (UnitType)newValue;
         RelatedCommandsFactoryProcessors.convertToUnitType(e, newUnitType, e.getType(), commands);
         CommandUtils.createCommandWithCheck(commands, e, "Type", "");
      }

      @Override
      public void process(Object element, Object newValue, Collection commands) {
         processTyped((OMOutput)element, newValue, commands);
      }
   };
   /**
    * Converts only the output's own value to the new unit; no experiment values are touched for
    * outputs.
    */
   public final com.miremex.objectmodel.commands.k OMOutput_UNIT_OF_VALUE = new TypedRelationsProcessor("Unit Of Value") {
      public void processTyped(OMOutput e, Object newValue, Collection<ICommand> commands) {
         IUnitEnum newUnit = (IUnitEnum)newValue;
         CommandUtils.createCommandWithCheck(commands, e, "Value", ModelUtilities.toUnitValue(e.getValue(), newUnit));
      }

      @Override
      public void process(Object element, Object newValue, Collection commands) {
         processTyped((OMOutput)element, newValue, commands);
      }
   };
   /**
    * Replication changes may give the embedded object a default replication code.
    */
   public final com.miremex.objectmodel.commands.k OMEmbeddedObject_REPLICATION_PROP = new TypedRelationsProcessor("Replication") {
      public void processTyped(OMEmbeddedObject e, Object newValue, Collection<ICommand> commands) {
         // The code value "100" is written when replication is turned on while no code is set, or
         // when StringUtilities.containsCode finds no code in the present replication code.
         if (Boolean.TRUE.equals(newValue) && e.getReplicationCode() == null || !StringUtilities.containsCode(e.getReplicationCode())) {
            CommandUtils.createCommandWithCheck(commands, e, "ReplicationCode", new CodeValue("100"));
         }

      }

      @Override
      public void process(Object element, Object newValue, Collection commands) {
         processTyped((OMEmbeddedObject)element, newValue, commands);
      }
   };
   /**
    * Choosing a flowcharts usage adds the library packages that usage needs to the model's
    * dependencies; values that are not FlowChartsUsage add nothing.
    */
   public final com.miremex.objectmodel.commands.k OMActiveObjectClass_FLOWCHARTS_USAGE = new TypedRelationsProcessor("Flowcharts Usage") {
      public void processTyped(OMActiveObjectClass e, Object newValue, Collection<ICommand> commands) {
         if (newValue instanceof FlowChartsUsage) {
            FlowChartsUsage usage = (FlowChartsUsage)newValue;
            WorkspaceContext context = WorkspaceContext.getFor(e);
            // Each package becomes a PackageReference and is resolved against the element's
            // workspace context before the containment test below, so the test compares a resolved
            // reference.
            FlowChartsUsageLibraries.getLibraryPackages(usage).stream().map(PackageReference::new).peek((reference) -> {
               ReferenceSupport.doResolve((IReference)reference, context);
            }).filter((reference) -> {
               // Packages already among the model's dependencies are skipped; each remaining one
               // becomes its own add command on the "Model Or Library Dependencies" list. The
               // filter checks the dependencies as they are now, not the adds made earlier in this
               // stream.
               return !e.getModel().getDependencies().contains(reference);
            }).map((reference) -> {
               return new ALObservableListCommandFactory<>(e.getModel(), "Model Or Library Dependencies").createAddCommand(reference);
            }).forEach(commands::add);
         }
      }

      @Override
      public void process(Object element, Object newValue, Collection commands) {
         processTyped((OMActiveObjectClass)element, newValue, commands);
      }
   };
   public final com.miremex.objectmodel.commands.k OMActiveObjectClass_PARAMS_ORDER_CHANGED = new TypedRelationsProcessor("Params Order Changed") {
      public void processTyped(OMActiveObjectClass e, Object newValue, Collection<ICommand> commands) {
         OMActiveObjectClass t = e.getModel().getRunConfiguration().getActiveObjectClass();
         if (t == e) {
            e.getModel().getRunConfiguration().getInputsList().isEmpty();
         }

      }

      @Override
      public void process(Object element, Object newValue, Collection commands) {
         processTyped((OMActiveObjectClass)element, newValue, commands);
      }
   };
   /**
    * Declaring that a method returns a value while its return type is still void switches the
    * return type to double, so the two properties agree.
    */
   public final com.miremex.objectmodel.commands.k IMethod_RETURN_MODIFICATOR_PROP = new TypedRelationsProcessor("ReturnModificator") {
      public void processTyped(IMethod e, Object newValue, Collection<ICommand> commands) {
         if (ReturnModificatorEnum.RETURNS_VALUE.equals(newValue) && "void".equals(e.getReturnType())) {
            CommandUtils.createCommandWithCheck(commands, (OMAbstractModelElement)e, "ReturnType", "double");
         }

      }

      @Override
      public void process(Object element, Object newValue, Collection commands) {
         processTyped((IMethod)element, newValue, commands);
      }
   };
   /**
    * The reverse rule: giving a void method a non-void return type sets its modificator to
    * RETURNS_VALUE. Together with the previous processor this keeps return type and modificator
    * consistent whichever one the user edits.
    */
   public final com.miremex.objectmodel.commands.k IMethod_RETURN_TYPE_PROP = new TypedRelationsProcessor("ReturnType") {
      public void processTyped(IMethod e, Object newValue, Collection<ICommand> commands) {
         if ("void".equals(e.getReturnType()) && !"void".equals(newValue)) {
            CommandUtils.createCommandWithCheck(commands, (OMAbstractModelElement)e, "ReturnModificator", ReturnModificatorEnum.RETURNS_VALUE);
         }

      }

      @Override
      public void process(Object element, Object newValue, Collection commands) {
         processTyped((IMethod)element, newValue, commands);
      }
   };
   /**
    * Swaps a function's body for the default body of the new return modificator, but only when the
    * user has not written one: the body is null, blank, or, after trimming, equal to the default
    * generated for the present modificator and return type. An edited body is left alone.
    */
   public final com.miremex.objectmodel.commands.k OMFunction_RETURN_MODIFICATOR_PROP = new TypedRelationsProcessor("ReturnModificator") {
      public void processTyped(OMFunction e, Object newValue, Collection<ICommand> commands) {
         String oldBody = ModelDefaultValues.getFunctionDefaultCode(e.getReturnModificator(), e.getReturnType());
         String body = e.getBody();
         if (body == null || body.trim().length() == 0 || body.trim().equals(oldBody)) {
            body = ModelDefaultValues.getFunctionDefaultCode((ReturnModificatorEnum)newValue, e.getReturnType());
            CommandUtils.createCommandWithCheck(commands, e, "Body", body);
         }

      }

      @Override
      public void process(Object element, Object newValue, Collection commands) {
         processTyped((OMFunction)element, newValue, commands);
      }
   };
   /**
    * Same rule as the modificator handler, keyed on the return type: a null, blank or
    * still-default body is regenerated from the present modificator and the new return type.
    */
   public final com.miremex.objectmodel.commands.k OMFunction_RETURN_TYPE_PROP = new TypedRelationsProcessor("ReturnType") {
      public void processTyped(OMFunction e, Object newValue, Collection<ICommand> commands) {
         String oldBody = ModelDefaultValues.getFunctionDefaultCode(e.getReturnModificator(), e.getReturnType());
         String body = e.getBody();
         if (body == null || body.trim().length() == 0 || body.trim().equals(oldBody)) {
            body = ModelDefaultValues.getFunctionDefaultCode(e.getReturnModificator(), (String)newValue);
            CommandUtils.createCommandWithCheck(commands, e, "Body", body);
         }

      }

      @Override
      public void process(Object element, Object newValue, Collection commands) {
         processTyped((OMFunction)element, newValue, commands);
      }
   };
   /**
    * Switching how storage cells are defined turns the value of the old definition into the new
    * one: from cell width, EngineSettingValues.numberOfCells gives the count; from number of
    * cells, cellWidth gives the width. Other transitions, including choosing the same type, add
    * nothing.
    */
   public final com.miremex.objectmodel.commands.k OMStorage_STORAGE_CELL_DEFINITION_TYPE = new TypedRelationsProcessor("Storage Cell Definition Type") {
      public void processTyped(OMStorage e, Object newValue, Collection<ICommand> commands) {
         StorageCellsDefinitionTypeEnum oldDefinitionType = e.getCellsDefinitionType();
         if (oldDefinitionType == StorageCellsDefinitionTypeEnum.CELL_WIDTH && newValue == StorageCellsDefinitionTypeEnum.NUMBER_OF_CELLS) {
            CommandUtils.createCommandWithCheck(commands, e, "Storage Number of Cells", Integer.valueOf(EngineSettingValues.numberOfCells(e)));
         } else if (oldDefinitionType == StorageCellsDefinitionTypeEnum.NUMBER_OF_CELLS && newValue == StorageCellsDefinitionTypeEnum.CELL_WIDTH) {
            CommandUtils.createCommandWithCheck(commands, e, "Storage Cell Width", Double.valueOf(EngineSettingValues.cellWidth(e)));
         }

      }

      @Override
      public void process(Object element, Object newValue, Collection commands) {
         processTyped((OMStorage)element, newValue, commands);
      }
   };
   /**
    * Recomputes the storage's connection paths for the new type: only a twoAisles storage gets a
    * connection source, any other type clears it, and the connection target is found for every
    * type with findPathThrough's last argument set to true.
    */
   public final com.miremex.objectmodel.commands.k OMStorage_1_STORAGE_TYPE_PROP = new TypedRelationsProcessor("Storage Type") {
      public void processTyped(OMStorage e, Object newValue, Collection<ICommand> commands) {
         StorageTypeEnum type = (StorageTypeEnum)newValue;
         if (type == StorageTypeEnum.twoAisles) {
            CommandUtils.createCommandWithCheck(commands, e, "Connection Source", SegmentedPointLists.findPathThrough(e, type, false));
         } else {
            CommandUtils.createCommandWithCheck(commands, e, "Connection Source", (Object)null);
         }

         CommandUtils.createCommandWithCheck(commands, e, "Connection Target", SegmentedPointLists.findPathThrough(e, type, true));
      }

      @Override
      public void process(Object element, Object newValue, Collection commands) {
         processTyped((OMStorage)element, newValue, commands);
      }
   };
   /**
    * A point node's new radius must be followed by every connection end attached to it;
    * endsToRadiusCommands builds those commands from the new value.
    */
   public final com.miremex.objectmodel.commands.k OMPointNode_RADIUS_PROP = new TypedRelationsProcessor("Radius") {
      public void processTyped(OMPointNode e, Object newValue, Collection<ICommand> commands) {
         commands.addAll(ConnectionEndCommands.endsToRadiusCommands(e, ((Double)newValue).doubleValue()));
      }

      @Override
      public void process(Object element, Object newValue, Collection commands) {
         processTyped((OMPointNode)element, newValue, commands);
      }
   };
   /**
    * Diameter arrives as a unit value, so it is converted to pixels and halved before the ends are
    * refit; a 2 metre diameter at a scale of 50 pixels per metre gives a radius of 50 pixels.
    */
   public final com.miremex.objectmodel.commands.k OMAbstractControlledConveyorNode_DIAMETER_PROP = new TypedRelationsProcessor("Diameter") {
      public void processTyped(OMAbstractControlledConveyorNode e, Object newValue, Collection<ICommand> commands) {
         commands.addAll(ConnectionEndCommands.endsToRadiusCommands(e, ScaleUtilities.toPixels(e, (UnitValue)newValue) / 2.0D));
      }

      @Override
      public void process(Object element, Object newValue, Collection commands) {
         processTyped((OMAbstractControlledConveyorNode)element, newValue, commands);
      }
   };

	// Lazily built lookup table for enum switches
	private static volatile int[] enumSwitchTable;

	/**
	 * Applies the preset values of the chosen light type; diffuse color and the X and Z angles are
	 * written only when the preset defines them, so undefined ones keep their current values.
	 */
	public final RelationsProcessor OMLight3D_LIGHT_PREDEFINED_TYPE_PROP = new TypedRelationsProcessor("Light Predefined Type") {

		public void processValue(OMLight3D elem, Object value, Collection<ICommand> commands) {
			LightPredefinedTypeProperties properties = LightPredefinedTypeProperties.of((LightPredefinedTypeEnum)value);
			if (properties.isDefaultDiffuseColorSet())
				CommandUtils.createCommandWithCheck(commands, elem, "Diffuse Color", properties.getDefaultDiffuseColor());
			if (properties.isDefaultAngleXSet())
				CommandUtils.createCommandWithCheck(commands, elem, "Angle X", (float)properties.getDefaultAngleX());
			if (properties.isDefaultAngleZSet())
				CommandUtils.createCommandWithCheck(commands, elem, "Angle Z", (float)properties.getDefaultAngleZ());
		}

		@Override
		public void process(Object elem, Object value, Collection commands) {
			processValue((OMLight3D) elem, value, commands);
		}
	};

	/**
	 * When a slope switches from an angle definition to dz, its dX and dY are filled in from the
	 * present geometry; any other switch adds nothing.
	 */
	public final RelationsProcessor OMSlope_SLOPE_TYPE_PROP = new TypedRelationsProcessor("Slope Type") {

		public void processValue(OMSlope elem, Object value, Collection<ICommand> commands) {
			if (elem.getType() == SlopeTypeEnum.angle && value == SlopeTypeEnum.dz) {
				// The rectangle-based dz is tried first. Only when that gives null and the slope
				// is not inside an area does getSlopeDz compute it from the slope alone; when both
				// give null, dX and dY stay as they are.
				GPrecisionPoint dz = ModelUtilities.getSlopeRectangleDz(elem, "Slope Type", (SlopeTypeEnum) value);
				if (dz == null) {
					if (!ModelUtilities.isSlopeInsideArea(elem, null, null, "Slope Type", value)) {
							dz = ModelUtilities.getSlopeDz(elem, "Slope Type", (SlopeTypeEnum) value);
					}
				}
				if (dz != null) {
					CommandUtils.createCommandWithCheck(commands, elem, "dX", dz.preciseX());
					CommandUtils.createCommandWithCheck(commands, elem, "dY", dz.preciseY());
				}
			}
		}

		@Override
		public void process(Object elem, Object value, Collection commands) {
			processValue((OMSlope) elem, value, commands);
		}
	};
	/**
	 * Showing or hiding the legend grows or shrinks the chart by the legend's size along the side
	 * it sits on, so the plot part keeps its size.
	 */
	public final RelationsProcessor OMAbstractChart_SHOW_LEGEND_PROP = new TypedRelationsProcessor("Show Legend") {

		public void processValue(OMAbstractChart elem, Object value, Collection<ICommand> commands) {
			boolean showLegend = (Boolean) value;
			// A value equal to the present flag adds nothing.
			if (showLegend != elem.isShowLegend()) {
				PlaceEnum place = elem.getLegend().getPlace();
				Double l = elem.getLegend().getSize();
				Double w = elem.getWidth();
				Double h = elem.getHeight();
				if (showLegend) {
					// East and west legends take width, north and south take height. Example: a
					// 300 by 200 chart with a 50 legend on the east becomes 350 wide when shown,
					// and 300 wide again when hidden.
					if (PlaceEnum.EAST.equals(place) || PlaceEnum.WEST.equals(place)) {
						CommandUtils.createCommandWithCheck(commands, elem, "Width", w + l);
					} else {
						CommandUtils.createCommandWithCheck(commands, elem, "Height", h + l);
					}
				} else {
					if (PlaceEnum.EAST.equals(place) || PlaceEnum.WEST.equals(place)) {
						CommandUtils.createCommandWithCheck(commands, elem, "Width", w - l);
					} else {
						CommandUtils.createCommandWithCheck(commands, elem, "Height", h - l);
					}
				}
			}
		}

		@Override
		public void process(Object elem, Object value, Collection commands) {
			processValue((OMAbstractChart) elem, value, commands);
		}
	};
	public final RelationsProcessor OMAbstractChart_LEGEND_PLACE_PROP = new TypedRelationsProcessor("Legend Place") {

		// True when both places lie on the north-south axis, or, for a first place off that axis,
		// when the second is west or east; only a move across axes changes which dimension the
		// legend takes.
		private boolean isSameAxis(PlaceEnum place1, PlaceEnum place2) {
			if (place1 == PlaceEnum.NORTH || place1 == PlaceEnum.SOUTH) {
				if (place2 == PlaceEnum.NORTH || place2 == PlaceEnum.SOUTH) {
					return true;
				}
				return false;
			}
			if (place2 == PlaceEnum.WEST || place2 == PlaceEnum.EAST) {
				return true;
			}
			return false;
		}

		public void processValue(OMAbstractChart elem, Object value, Collection<ICommand> commands) {
			PlaceEnum oldPlace = elem.getLegend().getPlace();
			PlaceEnum newPlace = (PlaceEnum) value;
			// A hidden legend takes no space, and a move along the same axis keeps the space it
			// takes, so neither needs a resize.
			if (!elem.isShowLegend() || isSameAxis(oldPlace, newPlace)) {
				return;
			}
			Double l = elem.getLegend().getSize();
			Double w = elem.getWidth();
			Double h = elem.getHeight();
			// Moving from top or bottom to a side turns the legend's height share into width
			// share. Example: 300 by 200 with a 50 legend moved from north to east becomes 350 by
			// 150; moving from east to north gives 250 by 250.
			if (oldPlace == PlaceEnum.NORTH || oldPlace == PlaceEnum.SOUTH) {
				CommandUtils.createCommandWithCheck(commands, elem, "Width", w + l);
				CommandUtils.createCommandWithCheck(commands, elem, "Height", h - l);
			} else {
				CommandUtils.createCommandWithCheck(commands, elem, "Width", w - l);
				CommandUtils.createCommandWithCheck(commands, elem, "Height", h + l);
			}
		}

		@Override
		public void process(Object elem, Object value, Collection commands) {
			processValue((OMAbstractChart) elem, value, commands);
		}
	};
	/**
	 * A new legend size changes the chart by the difference only while the legend is shown and the
	 * size actually changes.
	 */
	public final RelationsProcessor OMAbstractChart_LEGEND_SIZE_PROP = new TypedRelationsProcessor("Legend Size") {

		public void processValue(OMAbstractChart elem, Object value, Collection<ICommand> commands) {
			double oldLower = elem.getLegend().getSize();
			double newLower = (Double) value;
			if (!elem.isShowLegend() || newLower == oldLower) {
				return;
			}
			PlaceEnum place = elem.getLegend().getPlace();
			// Example: a north legend going from 40 to 60 on a chart 200 high sets the height to
			// 220; a west or east legend changes the width by the same difference instead.
			if (place == PlaceEnum.NORTH || place == PlaceEnum.SOUTH) {
				CommandUtils.createCommandWithCheck(commands, elem, "Height", elem.getHeight() + newLower - oldLower);
			} else {
				CommandUtils.createCommandWithCheck(commands, elem, "Width", elem.getWidth() + newLower - oldLower);
			}
		}

		@Override
		public void process(Object elem, Object value, Collection commands) {
			processValue((OMAbstractChart) elem, value, commands);
		}
	};
	/**
	 * Keeps the chart area in step with the chart: it changes by the same amount as the height,
	 * but never drops below 1. Example: area 150 with height going from 200 to 120 gives 70;
	 * height going from 200 to 40 would give -10, so 1 is used.
	 */
	public final RelationsProcessor OMAbstractChart_HEIGHT_PROP = new TypedRelationsProcessor("Height") {

		public void processValue(OMAbstractChart elem, Object value, Collection<ICommand> commands) {
			double oldHeight = elem.getHeight();
			double newHeight = (Double) value;
			double chartAreaHeight = elem.getChartArea().getHeight() + newHeight - oldHeight;
			if (chartAreaHeight < 1) {
				chartAreaHeight = 1;
			}
			CommandUtils.createCommandWithCheck(commands, elem, "Chart Area Height", chartAreaHeight);
		}

		@Override
		public void process(Object elem, Object value, Collection commands) {
			processValue((OMAbstractChart) elem, value, commands);
		}
	};
	/**
	 * Width counterpart of the height rule: the chart area width follows the width change and is
	 * held at 1 or more.
	 */
	public final RelationsProcessor OMAbstractChart_WIDTH_PROP = new TypedRelationsProcessor("Width") {

		public void processValue(OMAbstractChart elem, Object value, Collection<ICommand> commands) {
			double oldWidth = elem.getWidth();
			double newWidth = (Double) value;
			double chartAreaWidth = elem.getChartArea().getWidth() + newWidth - oldWidth;
			if (chartAreaWidth < 1) {
				chartAreaWidth = 1;
			}
			CommandUtils.createCommandWithCheck(commands, elem, "Chart Area Width", chartAreaWidth);
		}

		@Override
		public void process(Object elem, Object value, Collection commands) {
			processValue((OMAbstractChart) elem, value, commands);
		}
	};
	/**
	 * Changing the initial time keeps the final date fixed and moves the initial date so that the
	 * span between the dates matches the new span in model time.
	 */
	public final RelationsProcessor IModelTimePropertiesProvider_EXPERIMENT_INITIAL_TIME_PROP = new TypedRelationsProcessor("Initial Time") {

		public void processValue(IModelTimePropertiesProvider elem, Object value, Collection<ICommand> commands) {
			double initialTime = (Double) value;
			OMExperimentModelTimeProperties props = elem.getModelTimeProperties();
			Calendar calFinal = Calendar.getInstance();
			// The model time unit's long value is used as milliseconds per unit. Example: final
			// date D, final time 100, new initial time 40 and unit value 60000 give D + (40 - 100)
			// * 60000, that is 3,600,000 ms before D; the result is rounded and its milliseconds
			// are zeroed.
			calFinal.setTimeInMillis(Math.round(props.getFinalDate().getTime() + (initialTime - props.getFinalTime()) * ((OMAbstractModelElement)elem).getModel().getModelTimeUnit().getLongValue()));
			calFinal.set(Calendar.MILLISECOND, 0);
			CommandUtils.createCommandWithCheck(commands, (OMAbstractModelElement)elem, "Initial Date", calFinal.getTime());
		}

		@Override
		public void process(Object elem, Object value, Collection commands) {
			processValue((IModelTimePropertiesProvider) elem, value, commands);
		}
	};
	/**
	 * Changing the final time moves the final date by the same rule, measured from the fixed
	 * initial date and initial time.
	 */
	public final RelationsProcessor IModelTimePropertiesProvider_EXPERIMENT_FINAL_TIME_PROP = new TypedRelationsProcessor("Final Time") {

		public void processValue(IModelTimePropertiesProvider elem, Object value, Collection<ICommand> commands) {
			double finalTime = (Double) value;
			OMExperimentModelTimeProperties props = elem.getModelTimeProperties();
			Calendar calFinal = Calendar.getInstance();
			// Example: initial time 0, final time set to 24 and unit value 3,600,000 give the
			// initial date plus 86,400,000 ms, rounded to whole milliseconds and then with the
			// millisecond field cleared.
			calFinal.setTimeInMillis(Math.round(props.getInitialDate().getTime() + (finalTime - props.getInitialTime()) * ((OMAbstractModelElement)elem).getModel().getModelTimeUnit().getLongValue()));
			calFinal.set(Calendar.MILLISECOND, 0);
			CommandUtils.createCommandWithCheck(commands, (OMAbstractModelElement)elem, "Final Date", calFinal.getTime());
		}

		@Override
		public void process(Object elem, Object value, Collection commands) {
			processValue((IModelTimePropertiesProvider) elem, value, commands);
		}
	};
	/**
	 * A new initial date changes the final time: it becomes the initial time plus the distance, in
	 * model time units, from the new initial date to the unchanged final date.
	 */
	public final RelationsProcessor IModelTimePropertiesProvider_EXPERIMENT_INITIAL_DATE_PROP = new TypedRelationsProcessor("Initial Date") {

		public void processValue(IModelTimePropertiesProvider elem, Object value, Collection<ICommand> commands) {
			Date d = (Date) value;
			OMExperimentModelTimeProperties props = elem.getModelTimeProperties();
			// Example: initial time 0, a final date 7,200,000 ms after the new initial date and
			// unit value 60000 give a final time of 120. The cast to double keeps the division
			// from truncating.
			CommandUtils.createCommandWithCheck(
				commands, (OMAbstractModelElement)elem, "Final Time", 
				props.getInitialTime() + ((double) props.getFinalDate().getTime() - d.getTime()) / ((OMAbstractModelElement)elem).getModel().getModelTimeUnit().getLongValue()
			);
		}

		@Override
		public void process(Object elem, Object value, Collection commands) {
			processValue((IModelTimePropertiesProvider) elem, value, commands);
		}
	};
	/**
	 * A new final date recomputes the final time as the initial time plus the span from the
	 * initial date to the new final date, in model time units.
	 */
	public final RelationsProcessor IModelTimePropertiesProvider_EXPERIMENT_FINAL_DATE_PROP = new TypedRelationsProcessor("Final Date") {

		public void processValue(IModelTimePropertiesProvider elem, Object value, Collection<ICommand> commands) {
			Date d = (Date) value;
			OMExperimentModelTimeProperties props = elem.getModelTimeProperties();
			// Example: initial time 10, a final date 600,000 ms after the initial date and unit
			// value 60000 give a final time of 20.
			CommandUtils.createCommandWithCheck(
				commands, (OMAbstractModelElement)elem, "Final Time", 
				props.getInitialTime() + ((double) d.getTime() - props.getInitialDate().getTime()) / ((OMAbstractModelElement)elem).getModel().getModelTimeUnit().getLongValue()
			);
		}

		@Override
		public void process(Object elem, Object value, Collection commands) {
			processValue((IModelTimePropertiesProvider) elem, value, commands);
		}
	};
	/**
	 * A different, non-null unit type empties the schedule's intervals; a null value or the same
	 * unit type adds nothing.
	 */
	public final RelationsProcessor OMSchedule_UNIT_TYPE = new TypedRelationsProcessor("Unit Type") {

		public void processValue(OMSchedule elem, Object value, Collection<ICommand> commands) {
			if (value != null && !value.equals(elem.getUnitType())) {
				CommandUtils.createCommandWithCheck(commands, elem, "Intervals set", new ArrayList<OMInterval>());
			}
		}

		@Override
		public void process(Object elem, Object value, Collection commands) {
			processValue((OMSchedule) elem, value, commands);
		}
	};
	/**
	 * Changing the value type drops the unit type and converts the default value, interval values
	 * and exception values to the new type.
	 */
	public final RelationsProcessor OMSchedule_VALUE_TYPE_PROP = new TypedRelationsProcessor("Value type") {

		public void processValue(OMSchedule elem, Object value, Collection<ICommand> commands) {
			CommandUtils.createCommandWithCheck(commands, elem, "Unit Type", UnitType.NONE);
			RelatedCommandsFactoryProcessors.convertScheduleValueType(elem, (ValueTypeEnum) value, commands);
		}

		@Override
		public void process(Object elem, Object value, Collection commands) {
			processValue((OMSchedule) elem, value, commands);
		}
	};
	/**
	 * Any change of representation type clears the intervals, since the intervals were laid out
	 * for the old representation's time scale.
	 */
	public final RelationsProcessor OMSchedule_REPRESENTATION_TYPE_PROP = new TypedRelationsProcessor("Representation type") {

		public void processValue(OMSchedule elem, Object value, Collection<ICommand> commands) {
			if (value != elem.getRepresentationType()) {
				CommandUtils.createCommandWithCheck(commands, elem, "Intervals set", new ArrayList<OMInterval>());
			}
		}

		@Override
		public void process(Object elem, Object value, Collection commands) {
			processValue((OMSchedule) elem, value, commands);
		}
	};
	/**
	 * The three snap processors share addScheduleSnapCommands. Each passes its own new value and
	 * the schedule's present values for the other two settings, so the snapped intervals reflect
	 * the combination after the change.
	 */
	public final RelationsProcessor OMSchedule_IS_SNAP_TO_PROP = new TypedRelationsProcessor("Is snap to") {

		public void processValue(OMSchedule elem, Object value, Collection<ICommand> commands) {
			addScheduleSnapCommands(commands, elem, elem.getRepresentationType(), (Boolean)value, elem.getSnapToValue(), elem.getSnapToTimeUnits());
		}

		@Override
		public void process(Object elem, Object value, Collection commands) {
			processValue((OMSchedule) elem, value, commands);
		}
	};
	public final RelationsProcessor OMSchedule_SNAP_TO_PROP = new TypedRelationsProcessor("Snap to") {

		public void processValue(OMSchedule elem, Object value, Collection<ICommand> commands) {
			addScheduleSnapCommands(commands, elem, elem.getRepresentationType(), elem.isSnapTo(), (Long)value, elem.getSnapToTimeUnits());
		}

		@Override
		public void process(Object elem, Object value, Collection commands) {
			processValue((OMSchedule) elem, value, commands);
		}
	};
	public final RelationsProcessor OMSchedule_SNAP_TO_TIME_UNITS_PROP = new TypedRelationsProcessor("Snap to time units") {

		public void processValue(OMSchedule elem, Object value, Collection<ICommand> commands) {
			addScheduleSnapCommands(commands, elem, elem.getRepresentationType(), elem.isSnapTo(), elem.getSnapToValue(), (TimeUnitsIntervalEnum)value);
		}

		@Override
		public void process(Object elem, Object value, Collection commands) {
			processValue((OMSchedule) elem, value, commands);
		}
	};
	/**
	 * A new repeat time drops the intervals that no longer fit into one repeat period.
	 */
	public final RelationsProcessor OMSchedule_REPEAT_TIME_PROP = new TypedRelationsProcessor("Repeat time") {
		public void processValue(OMSchedule elem, Object value, Collection<ICommand> commands) {
			// The new repeat time is converted to milliseconds with the present representation
			// type, repeat interval and time units interval, so it can be compared with the
			// interval bounds.
			long repeatTime = ScheduleUtils.getValueInMilliseconds(((Long)value).longValue(), elem.getRepresentationType(), elem.getRepeatTimeInterval(), elem.getTimeUnitsInterval());
			List<OMInterval> intervals = elem.getIntervals();
			List<OMInterval> newIntervals = new ArrayList<OMInterval>();
			for (OMInterval interval : intervals) {
				// An interval stays only when its start is not after its end and it ends within
				// the period. Example: with a period of 3,600,000 ms, an interval from 0 to
				// 1,800,000 stays and one from 3,000,000 to 4,000,000 is dropped.
				if (interval.getStart() <= interval.getEnd() && interval.getEnd() <= repeatTime) {
					newIntervals.add(interval);
				}
			}
			CommandUtils.createCommandWithCheck(commands, elem, "Intervals set", newIntervals);
		}

		@Override
		public void process(Object elem, Object value, Collection commands) {
			processValue((OMSchedule) elem, value, commands);
		}
	};
	/**
	 * When the present repeat time, re-expressed with the new repeat interval, comes to zero or
	 * less, the repeat time is reset to 1 so the schedule keeps a positive period.
	 */
	public final RelationsProcessor OMSchedule_REPEAT_TIME_INTERVAL_PROP = new TypedRelationsProcessor("Repeat time interval") {
		public void processValue(OMSchedule elem, Object value, Collection<ICommand> commands) {
			RepeatTimeIntervalEnum repeatTimeInterval = (RepeatTimeIntervalEnum)value;
			if (ScheduleUtils.getValueInUnits(elem.getRepeatTime(), elem.getRepresentationType(), repeatTimeInterval, elem.getTimeUnitsInterval()) <= 0) {
				CommandUtils.createCommandWithCheck(commands, elem, "Repeat time", Long.valueOf(1));
			}
		}

		@Override
		public void process(Object elem, Object value, Collection commands) {
			processValue((OMSchedule) elem, value, commands);
		}
	};
	/**
	 * Same guard as for the repeat interval, applied when the time units interval changes instead.
	 */
	public final RelationsProcessor OMSchedule_TIME_UNITS_INTERVAL_PROP = new TypedRelationsProcessor("Time units interval") {
		public void processValue(OMSchedule elem, Object value, Collection<ICommand> commands) {
			TimeUnitsIntervalEnum timeUnitsInterval = (TimeUnitsIntervalEnum)value;
			if (ScheduleUtils.getValueInUnits(elem.getRepeatTime(), elem.getRepresentationType(), elem.getRepeatTimeInterval(), timeUnitsInterval) <= 0) {
				CommandUtils.createCommandWithCheck(commands, elem, "Repeat time", Long.valueOf(1));
			}
		}

		@Override
		public void process(Object elem, Object value, Collection commands) {
			processValue((OMSchedule) elem, value, commands);
		}
	};
	/**
	 * A different first day of week clears the intervals; the same day adds nothing.
	 */
	public final RelationsProcessor OMSchedule_FIRST_DAY_OF_WEEK_PROP = new TypedRelationsProcessor("First day of week") {
		public void processValue(OMSchedule elem, Object value, Collection<ICommand> commands) {
			if (!elem.getFirstDayOfWeek().equals((FirstDayOfWeekEnum)value)) {
				CommandUtils.createCommandWithCheck(commands, elem, "Intervals set", new ArrayList<OMInterval>());
			}
		}

		@Override
		public void process(Object elem, Object value, Collection commands) {
			processValue((OMSchedule) elem, value, commands);
		}
	};
	/**
	 * A URL text file is limited to reading, so choosing URL forces the file mode to READ when it
	 * is anything else.
	 */
	public final RelationsProcessor OMTextFile_TEXT_FILE_TYPE_PROP = new TypedRelationsProcessor("Text File Type") {

		public void processValue(OMTextFile elem, Object value, Collection<ICommand> commands) {
			if (value.equals(TextFileTypeEnum.URL) && elem.getMode() != FileModeEnum.READ) {
				CommandUtils.createCommandWithCheck(commands, elem, "File Mode", FileModeEnum.READ);
			}
		}

		@Override
		public void process(Object elem, Object value, Collection commands) {
			processValue((OMTextFile) elem, value, commands);
		}
	};
	/**
	 * A storage that gains a second side starts it equal to the first: twoAisles copies the aisle
	 * height to the right aisle height, and twoStorages copies the height to the right height.
	 * Other types add nothing.
	 */
	public final RelationsProcessor OMStorage_2_STORAGE_TYPE_PROP = new TypedRelationsProcessor("Storage Type") {

		public void processValue(OMStorage elem, Object value, Collection<ICommand> commands) {
			if (value == StorageTypeEnum.twoAisles) {
				CommandUtils.createCommandWithCheck(commands, elem, "Storage Right Aisle Height", elem.getAisleHeight());
			}
			else if (value == StorageTypeEnum.twoStorages) {
				CommandUtils.createCommandWithCheck(commands, elem, "Storage Right Height", elem.getHeight());
			}
		}

		@Override
		public void process(Object elem, Object value, Collection commands) {
			processValue((OMStorage) elem, value, commands);
		}

	};

	/**
	 * Pairs traffic light lines with their per-line states, in the same shape as LinesAndStates.
	 */
	static final class TrafficLightData {

		private final List<? extends ITrafficLightLine> lines;

		private final List<List<TrafficLightState>> states;

		public TrafficLightData(List<? extends ITrafficLightLine> lines, List<List<TrafficLightState>> states) {
			this.lines = lines;
			this.states = states;
		}

		public List<? extends ITrafficLightLine> getLines() {
			return lines;
		}

		public List<List<TrafficLightState>> getStates() {
			return states;
		}
	}


  // Connectivity

  public final com.miremex.objectmodel.commands.k OMTextFile_TEXT_FILE_RESOURCE_PROP = 
          new TypedRelationsProcessor("TEXT_FILE_RESOURCE_PROP") {
        // f.getResource() is read while the file still holds its old resource, so it is the
        // outgoing resource whose run configuration references are considered for removal, and
        // only if that resource exists.
        public void apply(OMTextFile f, Object newVal, Collection<ICommand> commands) {
          RelatedCommandsFactoryProcessors.removeExistingResourceReferences(f.getResource(), commands);
        }

        @Override
        public void process(Object element, Object newVal, Collection commands) {
          apply((OMTextFile) element, newVal, commands);
        }
      };

  /**
   * Same release rule for the outgoing resource of an Excel file.
   */
  public final com.miremex.objectmodel.commands.k OMExcelFile_EXCEL_RESOURCE_PROP = 
          new TypedRelationsProcessor("EXCEL_RESOURCE_PROP") {
        public void apply(OMExcelFile f, Object newVal, Collection<ICommand> commands) {
          RelatedCommandsFactoryProcessors.removeExistingResourceReferences(f.getResource(), commands);
        }

        @Override
        public void process(Object element, Object newVal, Collection commands) {
          apply((OMExcelFile) element, newVal, commands);
        }
      };

  /**
   * Same release rule for the outgoing resource of a database.
   */
  public final com.miremex.objectmodel.commands.k OMDatabase_DB_RESOURCE_PROP = 
          new TypedRelationsProcessor("DB_RESOURCE_PROP") {
        public void apply(OMDatabase db, Object newVal, Collection<ICommand> commands) {
          RelatedCommandsFactoryProcessors.removeExistingResourceReferences(db.getResource(), commands);
        }

        @Override
        public void process(Object element, Object newVal, Collection commands) {
          apply((OMDatabase) element, newVal, commands);
        }
      };

  public final com.miremex.objectmodel.commands.k OMMireMexDatabase_DATABASE_AUTO_EXPORT =
          new TypedRelationsProcessor("Auto export") {
        public void apply(OMMireMexDatabase db, Object newVal, Collection<ICommand> commands) {
          // Auto export is being switched off
          if (db.isAutoExport() && !((Boolean)newVal)) {
              // The export Excel resource loses its run configuration input and output only when
              // removeUnusedResourceReferences finds nothing else using it.
              RelatedCommandsFactoryProcessors.removeUnusedResourceReferences(db.getExportExcelResource(), commands);
          }
        }

        @Override
        public void process(Object element, Object newVal, Collection commands) {
          apply((OMMireMexDatabase) element, newVal, commands);
        }
      };


    //    RackStorage


      public final com.miremex.objectmodel.commands.k OMRackStorage_STORAGE_RACK_TYPE = 
        new TypedRelationsProcessor("RACK_TYPE") {
        // A gravity rack uses only the single-bay configuration, so choosing GRAVITY forces it;
        // the rack is refitted only when createCommandWithCheck reports that it made the
        // configuration command.
        public void apply(OMRackStorage rack, Object newVal, Collection<ICommand> commands) {
          RackTypeEnum type = (RackTypeEnum)newVal;
          if (type == RackTypeEnum.GRAVITY) {
              if(CommandUtils.createCommandWithCheck(commands, rack, "STORAGE_RACK_CONFIGURATION_TYPE", RackConfigurationTypeEnum.SINGLE_BAY)) {
                  RelatedCommandsFactoryProcessors.fitRackToWidth(rack, RackConfigurationTypeEnum.SINGLE_BAY, commands);
              }
          }
        }

        @Override
        public void process(Object element, Object newVal, Collection commands) {
          apply((OMRackStorage) element, newVal, commands);
        }
      };
      /**
       * Moving single units to the sides, or back, changes how the aisle space is shared among
       * units, so the rack depth is adjusted to keep the overall width.
       */
      public final com.miremex.objectmodel.commands.k OMRackStorage_STORAGE_PLACE_SINGLE_UNITS = 
              new TypedRelationsProcessor("STORAGE_PLACE_SINGLE_UNITS") {
            public void apply(OMRackStorage rack, Object newVal, Collection<ICommand> commands) {
                double minAisleDepth = ScaleUtilities.toPixels(rack, 1.0, LengthUnits.METER);
                boolean placeSingleUnitsAtSides = (Boolean)newVal;
                int numOfUnits = rack.getNumberOfUnits();
                // Only a real change of the flag with an even number of units triggers an update;
                // odd counts and repeats of the present value add nothing.
                if (rack.isPlaceSingleRacksAtSides() != placeSingleUnitsAtSides && numOfUnits % 2 == 0) {
                    double aisleWidth = ScaleUtilities.toPixels(rack, rack.getAisleWidth());
                    double slotDepth = ScaleUtilities.toPixels(rack, rack.getSlotDepth());
                    // Example: an aisle width of 80 px over 4 units gives 20 px per unit; with a
                    // slot depth of 100 px, moving single units to the sides gives a depth of 80,
                    // moving them back gives 120.
                    double aisleWidthPerSlot = aisleWidth / numOfUnits;
                    int numberOfAisles = MaterialUtilities.getNumberOfAisles(rack, numOfUnits);
                    double rackDepth;
                    if (placeSingleUnitsAtSides) {
                        rackDepth = slotDepth - aisleWidthPerSlot;
                        // A depth below one metre is replaced by an even split of the rack width
                        // over aisles, units and one more share: width 600 px with 2 aisles and 4
                        // units gives 600 / 7, about 85.7 px, used for both depth and aisle width.
                        if (rackDepth < minAisleDepth) {
                            rackDepth = ScaleUtilities.toPixels(rack, rack.getWidth()) / (numberOfAisles + numOfUnits + 1);
                            CommandUtils.createCommandWithCheck(commands, rack, "STORAGE_RACK_AISLE_WIDTH",
                                    ScaleUtilities.toUnits(rackDepth, rack, rack.getSlotDepth()));
                        }
                    } else {      
                        rackDepth = slotDepth + aisleWidthPerSlot;
                    }
                    CommandUtils.createCommandWithCheck(commands, rack, "STORAGE_RACK_DEPTH",
                            ScaleUtilities.toUnits(rackDepth, rack, rack.getAisleWidth()));
                }  
            }

            @Override
            public void process(Object element, Object newVal, Collection commands) {
                apply((OMRackStorage) element, newVal, commands);
            }
          };
      /**
       * A new unit count, when units are defined by count, resizes depth and aisle width so the
       * rack keeps its width.
       */
      public final com.miremex.objectmodel.commands.k OMRackStorage_STORAGE_NUMBER_OF_UNITS = 
              new TypedRelationsProcessor("STORAGE_NUMBER_OF_UNITS") {
            public void apply(OMRackStorage rack, Object newVal, Collection<ICommand> commands) {
                double minAisleDepth = ScaleUtilities.toPixels(rack, 1.0, LengthUnits.METER);
                int numbOfUnits = (Integer)newVal;
                if (rack.getUnitsDefinitionType() == StorageUnitsDefinitionTypeEnum.NUMBER_OF_UNITS) {
                    double aisleWidth = ScaleUtilities.toPixels(rack, rack.getAisleWidth());
                    double slotDepth = ScaleUtilities.toPixels(rack, rack.getSlotDepth());
                    int mainNumOfUnits = rack.getNumberOfUnits();
                    int mainNumOfAisles = MaterialUtilities.getNumberOfAisles(rack, mainNumOfUnits);
                    int numberOfAisles = MaterialUtilities.getNumberOfAisles(rack, numbOfUnits);
                    double rackDepth;
                    double aisleWidthPerSlot;
                    // With no aisles at present, depth is what the new aisles leave, split over
                    // the new units. Example: width 500 px, 6 units and 1 aisle of 50 px give (500
                    // - 50) / 6 = 75 px.
                    if (mainNumOfAisles == 0) {
                        double totalWidth = ScaleUtilities.toPixels(rack, rack.getWidth());
                        rackDepth  = (totalWidth - numberOfAisles * aisleWidth) / numbOfUnits;
                        aisleWidthPerSlot = aisleWidth;
                        // Under one metre of depth, the width is split evenly over aisles and
                        // units together, and the aisle width takes the same value.
                        if (rackDepth < minAisleDepth) {
                            double newAisleDepth  = totalWidth / (numberOfAisles + numbOfUnits);
                            rackDepth = newAisleDepth;
                            aisleWidthPerSlot = newAisleDepth;
                        }
                    } else {
                        // Otherwise depth and aisle width scale by old footprint over new
                        // footprint. Example: 4 units of 100 and 2 aisles of 50 make 500; 6 units
                        // and 3 aisles would make 750, so the factor is 2/3, giving depth 66.7 and
                        // aisle 33.3, which again total 500.
                        double coefficient = (mainNumOfUnits * slotDepth + mainNumOfAisles * aisleWidth)/(numbOfUnits * slotDepth + numberOfAisles * aisleWidth);
                        rackDepth = coefficient * slotDepth;
                        aisleWidthPerSlot = coefficient * aisleWidth;
                    }
                    IUnitValue  rackDepthUnit = ScaleUtilities.toUnits(rackDepth, rack, rack.getSlotDepth());
                    
                    IUnitValue  aisleWidthUnit = ScaleUtilities.toUnits(aisleWidthPerSlot, rack, rack.getAisleWidth());
                    
                    CommandUtils.createCommandWithCheck(commands, rack, "STORAGE_RACK_DEPTH", rackDepthUnit);
                    // With no aisles in the new layout there is no aisle width to set, so only the
                    // depth changes.
                    if (numberOfAisles != 0) {
                        CommandUtils.createCommandWithCheck(commands, rack, "STORAGE_RACK_AISLE_WIDTH", aisleWidthUnit);
                    }
                }
            }

            @Override
            public void process(Object element, Object newVal, Collection commands) {
                apply((OMRackStorage) element, newVal, commands);
            }
        };
      /**
       * With bays defined by count, the total bay run stays fixed and the bay width is divided
       * anew. Example: 4 bays of 30 px changed to 6 bays give 30 * 4 / 6 = 20 px.
       */
      public final com.miremex.objectmodel.commands.k OMRackStorage_STORAGE_NUMBER_OF_BAYS = 
              new TypedRelationsProcessor("STORAGE_NUMBER_OF_BAYS") {
            public void apply(OMRackStorage rack, Object newVal, Collection<ICommand> commands) {
                if (rack.getBayDefinitionType() == StorageBaysDefinitionTypeEnum.NUMBER_OF_BAYS) {
                    int newNumbOfCells = (Integer)newVal;
                    double cellWidth = ScaleUtilities.toPixels(rack, rack.getCellWidth());
                    CommandUtils.createCommandWithCheck(commands, rack, "RACK_CELL_WIDTH",
                            ScaleUtilities.toUnits(cellWidth * rack.getNumberOfBays() / newNumbOfCells, rack, rack.getCellWidth()));
                }
            }

            @Override
            public void process(Object element, Object newVal, Collection commands) {
                apply((OMRackStorage) element, newVal, commands);
            }
        };

      /**
       * Each configuration has its own number of aisles, so the rack is refitted to its present
       * width for the new one.
       */
      public final com.miremex.objectmodel.commands.k OMRackStorage_STORAGE_RACK_CONFIGURATION_TYPE = 
        new TypedRelationsProcessor("STORAGE_RACK_CONFIGURATION_TYPE") {
        public void apply(OMRackStorage rack, Object newVal, Collection<ICommand> commands) {
            RelatedCommandsFactoryProcessors.fitRackToWidth(rack, (RackConfigurationTypeEnum)newVal, commands);  
        }

        @Override
        public void process(Object element, Object newVal, Collection commands) {
            apply((OMRackStorage) element, newVal, commands);
        }
      };

      /**
       * Switching units to be defined by count fixes the rack width from its parts. Example: 4
       * units of 100 px and 2 aisles of 50 px give 500 px.
       */
      public final com.miremex.objectmodel.commands.k OMRackStorage_STORAGE_UNITS_DEFINITION_TYPE = 
              new TypedRelationsProcessor("STORAGE_UNITS_DEFINITION_TYPE") {
            public void apply(OMRackStorage rack, Object newVal, Collection<ICommand> commands) {
                if (newVal == StorageUnitsDefinitionTypeEnum.NUMBER_OF_UNITS) {
                    double aisleWidth = ScaleUtilities.toPixels(rack, rack.getAisleWidth());
                    double slotDepth = ScaleUtilities.toPixels(rack, rack.getSlotDepth());
                    int numOfUnits = rack.getNumberOfUnits();
                    int numberOfAisles = MaterialUtilities.getNumberOfAisles(rack, numOfUnits);
                    double rackWidth  = slotDepth*numOfUnits + aisleWidth*numberOfAisles;
                    CommandUtils.createCommandWithCheck(commands, rack, "STORAGE_RACK_WIDTH",
                            ScaleUtilities.toUnits(rackWidth, rack, rack.getWidth()));
                }
            }

            @Override
            public void process(Object element, Object newVal, Collection commands) {
                apply((OMRackStorage) element, newVal, commands);
            }
        };

        /**
         * A new rack width, when units are defined by count, is absorbed by the depth if there are
         * no aisles, and by the aisle width otherwise.
         */
        public final com.miremex.objectmodel.commands.k OMRackStorage_STORAGE_RACK_WIDTH = 
              new TypedRelationsProcessor("STORAGE_RACK_WIDTH") {
            public void apply(OMRackStorage rack, Object newVal, Collection<ICommand> commands) {
                if (rack.getUnitsDefinitionType() == StorageUnitsDefinitionTypeEnum.NUMBER_OF_UNITS) {
                    IUnitValue unitValue = (IUnitValue)newVal;
                    int numberOfAisles = MaterialUtilities.getNumberOfAisles(rack, rack.getNumberOfUnits());
                    // Without aisles, the width is converted into the slot depth's unit and
                    // divided over the units: 6 m over 4 units gives 1.5 m per unit.
                    if (numberOfAisles == 0) {
                        double depth = UnitUtilities.convertTo((LengthUnits)unitValue.getUnit(), 
                                        (Double)unitValue.getValue(), 
                                        rack.getSlotDepth().getUnit());
                        double dep = depth / rack.getNumberOfUnits();
                        UnitValue depthValue = new UnitValue(Double.valueOf(dep), (LengthUnits)rack.getSlotDepth().getUnit());
                        CommandUtils.createCommandWithCheck(commands, rack, "STORAGE_RACK_DEPTH", depthValue);
                    } else {
                        // With aisles, MaterialUtilities.getAisleWidth derives the aisle width
                        // from the new width in pixels and the present depth.
                        double slotDepth = ScaleUtilities.toPixels(rack, rack.getSlotDepth());
                        double aisleWidth = MaterialUtilities.getAisleWidth(rack, ScaleUtilities.toPixels(rack, unitValue), slotDepth);
                        IUnitValue aisleWidthValue = ScaleUtilities.toUnits(aisleWidth, rack, rack.getAisleWidth());
                        CommandUtils.createCommandWithCheck(commands, rack, "STORAGE_RACK_AISLE_WIDTH", aisleWidthValue);
                    }  
                }
            }

            @Override
            public void process(Object element, Object newVal, Collection commands) {
                apply((OMRackStorage) element, newVal, commands);
            }
        };

      /**
       * When units are defined by rack depth, a new aisle width drives the rack width: units times
       * depth plus aisles times the new aisle width, for example 4 × 100 + 2 × 60 = 520 px.
       */
      public final com.miremex.objectmodel.commands.k OMRackStorage_STORAGE_RACK_AISLE_WIDTH = 
              new TypedRelationsProcessor("STORAGE_RACK_AISLE_WIDTH") {
            public void apply(OMRackStorage rack, Object newVal, Collection<ICommand> commands) {
                if (rack.getUnitsDefinitionType() == StorageUnitsDefinitionTypeEnum.RACK_DEPTH) {
                    IUnitValue unitValue = (IUnitValue)newVal;
                    double aisleWidth = ScaleUtilities.toPixels(rack, unitValue);
                    double slotDepth = ScaleUtilities.toPixels(rack, rack.getSlotDepth());
                    int numOfUnits = rack.getNumberOfUnits();
                    int numberOfAisles = MaterialUtilities.getNumberOfAisles(rack, numOfUnits);
                    double rackWidth  = slotDepth*numOfUnits + aisleWidth*numberOfAisles;
                    CommandUtils.createCommandWithCheck(commands, rack, "STORAGE_RACK_WIDTH",
                            ScaleUtilities.toUnits(rackWidth, rack, rack.getWidth()));
                }
            }

            @Override
            public void process(Object element, Object newVal, Collection commands) {
                apply((OMRackStorage) element, newVal, commands);
            }
        };

    /**
     * A new rack depth either recomputes the rack width or, for a two-unit rack defined by count,
     * re-splits the fixed width between the two units and the aisle.
     */
    public final com.miremex.objectmodel.commands.k OMRackStorage_STORAGE_RACK_DEPTH = 
              new TypedRelationsProcessor("STORAGE_RACK_DEPTH") {
            public void apply(OMRackStorage rack, Object newVal, Collection<ICommand> commands) {
                double minAisleDepth = ScaleUtilities.toPixels(rack, 1.0, LengthUnits.METER);
                IUnitValue slotDepthValue = (IUnitValue)newVal;
                // Depth-defined units: the width becomes units times the new depth plus aisles
                // times the present aisle width.
                if (rack.getUnitsDefinitionType() == StorageUnitsDefinitionTypeEnum.RACK_DEPTH) {
                    int numOfUnits = rack.getNumberOfUnits();
                    double slotDepth = ScaleUtilities.toPixels(rack, slotDepthValue);
                    double aisleWidth = ScaleUtilities.toPixels(rack, rack.getAisleWidth());
                    int numberOfAisles = MaterialUtilities.getNumberOfAisles(rack, numOfUnits);
                    double rackWidth  = slotDepth*numOfUnits + aisleWidth*numberOfAisles;
                    CommandUtils.createCommandWithCheck(commands, rack, "STORAGE_RACK_WIDTH", ScaleUtilities.toUnits(rackWidth, rack, rack.getWidth()));
                } else if (rack.getNumberOfUnits() == 2) { 
                    double slotDepth = ScaleUtilities.toPixels(rack, slotDepthValue);
                    double totalWidth = ScaleUtilities.toPixels(rack, rack.getWidth());
                    if (rack.isPlaceSingleRacksAtSides()) {
                        // Single units at the sides: aisle = width - 2 × depth, set only when
                        // positive. Example: width 300 and depth 100 give an aisle of 100; a depth
                        // of 160 leaves the aisle as it is.
                        if (2 * slotDepth < totalWidth) {
                            double aisleWidth = totalWidth - 2 * slotDepth;
                            CommandUtils.createCommandWithCheck(commands, rack, "STORAGE_RACK_AISLE_WIDTH", ScaleUtilities.toUnits(aisleWidth, rack, rack.getAisleWidth()));
                        }
                    } else {
                        // Otherwise the depth must also exceed one metre. When it does not, or the
                        // two units would fill the width, depth and aisle both become a third of
                        // the width: width 300 gives 100 each.
                        if (slotDepth > minAisleDepth && 2 * slotDepth < totalWidth) {
                            double aisleWidth = totalWidth - 2 * slotDepth;
                            CommandUtils.createCommandWithCheck(commands, rack, "STORAGE_RACK_AISLE_WIDTH", ScaleUtilities.toUnits(aisleWidth, rack, rack.getAisleWidth()));
                        } else {
                            CommandUtils.createCommandWithCheck(commands, rack, "STORAGE_RACK_DEPTH", ScaleUtilities.toUnits(totalWidth/3, rack, rack.getSlotDepth()));
                            CommandUtils.createCommandWithCheck(commands, rack, "STORAGE_RACK_AISLE_WIDTH", ScaleUtilities.toUnits(totalWidth/3, rack, rack.getAisleWidth()));
                        }
                    }
                }
            }

            @Override
            public void process(Object element, Object newVal, Collection commands) {
                apply((OMRackStorage) element, newVal, commands);
            }
        };
      /**
       * With bays defined by count, a new rack height is divided over the bays: 240 px over 4 bays
       * gives a bay width of 60 px.
       */
      public final com.miremex.objectmodel.commands.k OMRackStorage_STORAGE_RACK_HEIGHT_PROP = 
              new TypedRelationsProcessor("STORAGE_RACK_HEIGHT_PROP") {
            public void apply(OMRackStorage rack, Object newVal, Collection<ICommand> commands) {
                if (rack.getBayDefinitionType() == StorageBaysDefinitionTypeEnum.NUMBER_OF_BAYS) {
                    IUnitValue unitValue = (IUnitValue)newVal;
                    double height = ScaleUtilities.toPixels(rack, unitValue);
                    CommandUtils.createCommandWithCheck(commands, rack, "RACK_CELL_WIDTH",
                            ScaleUtilities.toUnits(height/ rack.getNumberOfBays(), rack, rack.getCellWidth()));
                }
            }

            @Override
            public void process(Object element, Object newVal, Collection commands) {
                apply((OMRackStorage) element, newVal, commands);
            }
        };

        /**
         * Switching the bay definition keeps the value of the other definition in step with the
         * present one.
         */
        public final com.miremex.objectmodel.commands.k OMRackStorage_STORAGE_BAYS_DEFINITION_TYPE = 
                new TypedRelationsProcessor("STORAGE_BAYS_DEFINITION_TYPE") {
            public void apply(OMRackStorage rack, Object newVal, Collection<ICommand> commands) {
                // By count: the height becomes bay width times number of bays, for example 60 × 4
                // = 240.
                if (newVal == StorageBaysDefinitionTypeEnum.NUMBER_OF_BAYS) {
                    double cellWidth = ScaleUtilities.toPixels(rack, rack.getCellWidth());
                    CommandUtils.createCommandWithCheck(commands, rack, "STORAGE_RACK_HEIGHT_PROP",
                            ScaleUtilities.toUnits(cellWidth * rack.getNumberOfBays(), rack, rack.getHeight()));
                }
                // By bay width: the bay width becomes the height over the number of bays, for
                // example 240 / 4 = 60.
                if (newVal == StorageBaysDefinitionTypeEnum.BAY_WIDTH) {
                    double height = ScaleUtilities.toPixels(rack, rack.getHeight());
                    CommandUtils.createCommandWithCheck(commands, rack, "RACK_CELL_WIDTH",
                            ScaleUtilities.toUnits(height/ rack.getNumberOfBays(), rack, rack.getCellWidth()));
                }
            }

            @Override
            public void process(Object element, Object newVal, Collection commands) {
                apply((OMRackStorage) element, newVal, commands);
            }
        };

    // Markup

    public final com.miremex.objectmodel.commands.k OMWall_POLYLINE_CLOSED_PROP = 
            new TypedRelationsProcessor("Polyline closed") {
          // Closing a wall reshapes the points next to the join: the points around the closing gap
          // are set a fixed distance along the line between an earlier point and the first point.
          public void apply(OMWall wall, Object newVal, Collection<ICommand> commands) {
            Boolean isClosed = (Boolean)newVal;
            if (isClosed) {
              OMPointList points = wall.getPointList().getCopy();
              GPrecisionPoint before = new GPrecisionPoint();
              GPrecisionPoint after = new GPrecisionPoint();
              int npoints = points.size();

              // Reads point npoints - 3 and point 0 from the copy, so the list needs at least
              // three points.
              points.get(before, npoints - 3);
              points.get(after, 0);

              GPrecisionPoint newBefore = new GPrecisionPoint(before);
              GPrecisionPoint newAfter = new GPrecisionPoint(after);

              // The difference between the two points is scaled to length 25 when they are apart,
              // so 100 apart gives a factor of 0.25; when they coincide no scaling is done.
              GDimension diff = after.getDifference(before);
              double lengthbefore = before.getDistance(after);
              if (lengthbefore > 0) {
                double s = 25.0 / lengthbefore;
                diff.scale(s);
              }

              // The vector is added to a copy of the earlier point and, negated, to a copy of
              // point 0; these replace the last point and point 1 of the copied list, which is
              // then set as a whole.
              newBefore.translate(diff);
              diff.negate();
              newAfter.translate(diff);
              points.setPoint(newBefore, npoints - 1);
              points.setPoint(newAfter, 1);
              CommandUtils.createCommandWithCheck(commands, wall, "pointlist changed", points);
            }
          }

          @Override
          public void process(Object element, Object newVal, Collection commands) {
            apply((OMWall) element, newVal, commands);
          }
        };
    /**
     * Turning control points off keeps the points at indexes 0, 3, 6 and so on, so seven points
     * become three. Turning them on lets ModelUtilities.toControlPointList build the list from the
     * present points and the curve's closed flag.
     */
    public final com.miremex.objectmodel.commands.k OMCurve_CONTROL_POINTS_PROP = 
            new TypedRelationsProcessor("Conrol Points") {
          public void apply(OMCurve curve, Object newVal, Collection<ICommand> commands) {
            GPointList oldpointList = (GPointList)curve.getPointList();
            GPointList newpointList = null;
            GPoint point = new GPoint();

            boolean useControlPoints = (Boolean)newVal;

            if (!useControlPoints) {
                newpointList = new GPointList(oldpointList.size() / 3);

              for (int i = 0; i < oldpointList.size(); i++) {
                if (i % 3 == 0) {
                  oldpointList.getPoint(point, i);
                  newpointList.addPoint(point);
                }
              }
            } else {
                newpointList = (GPointList)ModelUtilities.toControlPointList(oldpointList, curve.isClosed());
            }
            CommandUtils.createCommandWithCheck(commands, curve, "pointlist changed", newpointList);
          }

          @Override
          public void process(Object element, Object newVal, Collection commands) {
            apply((OMCurve) element, newVal, commands);
          }
        };

    // Control

    public final com.miremex.objectmodel.commands.k OMListBox_LINK_TO_PROP = 
            new TypedRelationsProcessor("Link To") {
          // Linking a list box turns multiple selection off; unlinking adds nothing.
          public void apply(OMListBox lb, Object newVal, Collection<ICommand> commands) {
            if ((Boolean)newVal) {
              CommandUtils.createCommandWithCheck(commands, lb, "Multiple Selection", Boolean.valueOf(false));
            }
          }

          @Override
          public void process(Object element, Object newVal, Collection commands) {
            apply((OMListBox) element, newVal, commands);
          }
        };




    /**
     * A new space type checks that the layout type, network type and the agents' initial location
     * types are still allowed by it.
     */
    public final com.miremex.objectmodel.commands.k OMActiveObjectClass_SPACE_TYPE_PROP = new TypedRelationsProcessor<OMActiveObjectClass>("Space Type") {
        @Override
        public void process(OMActiveObjectClass aoc, Object value, Collection<ICommand> commands) {

            SpaceTypeEnum newSpaceType = (SpaceTypeEnum)value;
            LayoutTypeEnum currentLayoutType = aoc.getEnvironmentProperties().getLayoutType();

            // Discrete space has no ring or spring-mass layout, so those fall back to USER_DEF;
            // otherwise the layout command is still issued with the unchanged value.
            if (newSpaceType == SpaceTypeEnum.DISCRETE && (currentLayoutType == LayoutTypeEnum.RING || currentLayoutType == LayoutTypeEnum.SPRING_MASS)) {
                currentLayoutType = LayoutTypeEnum.USER_DEF;
            }
            CommandUtils.createCommandWithCheck(commands, aoc, "Layout Type", currentLayoutType);

            NetworkTypeEnum currentNetworkType = aoc.getEnvironmentProperties().getNetworkType();

            // A distance-based network likewise falls back to USER_DEF in discrete space.
            if (newSpaceType == SpaceTypeEnum.DISCRETE && currentNetworkType == NetworkTypeEnum.DISTANCE_BASED) {
                currentNetworkType = NetworkTypeEnum.USER_DEF;
            }
            CommandUtils.createCommandWithCheck(commands, aoc, "Network Type", currentNetworkType);

            // Initial location by name is kept only in GIS space; any other space sends such
            // embedded objects to ModelDefaultValues.DEFAULT_EO_INITIAL_LOCATION_TYPE.
            if (newSpaceType != SpaceTypeEnum.GIS) {
                for (OMEmbeddedObject eo : aoc.getEmbeddedObjects()) {
                    if (eo.getInitialLocationType() == AgentInitialLocationEnum.LOCATION_NAME) {
                        CommandUtils.createCommandWithCheck(commands, eo, "Agent Initial Location Type", ModelDefaultValues.DEFAULT_EO_INITIAL_LOCATION_TYPE);
                    }
                }
            }
        }
    };

    /**
     * A distribution bound to an options list gets one value per option, each starting at 0; a
     * null list leaves the values untouched.
     */
    public final com.miremex.objectmodel.commands.k OMCustomDistribution_OPTIONS_LIST_PROP = new TypedRelationsProcessor<OMCustomDistribution>("Options List") {
        @Override
        public void process(OMCustomDistribution cd, Object value, Collection<ICommand> commands) {
            OMOptionsList optionsList = (OMOptionsList)value;
            if (optionsList != null) {
                List<CustomDistributionOptionValue> optionValues = new ArrayList<>();
                for (OMOption option : optionsList.getOptions()) {
                    optionValues.add(new CustomDistributionOptionValue(option, 0.));
                }
                CommandUtils.createCommandWithCheck(commands, cd, "Custom Distribution Option Values", optionValues);
            }
        }
    };

    /**
     * A new distribution type drops a definition type it cannot use: continuous cannot use OPTIONS
     * and discrete cannot use RANGES, and both fall back to FREQUENCY_TABLE. The same type, or a
     * compatible definition, adds nothing.
     */
    public final com.miremex.objectmodel.commands.k OMCustomDistribution_CUSTOM_DISTRIBUTION_TYPE_PROP = new TypedRelationsProcessor<OMCustomDistribution>("Custom Distribution Type") {
        @Override
        public void process(OMCustomDistribution cd, Object value, Collection<ICommand> commands) {
            CustomDistributionTypeEnum newType = (CustomDistributionTypeEnum)value;
            CustomDistributionDefinitionTypeEnum newDefinition = null;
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

    /**
     * Enabling the waiting area names its polygon and places it left of the line's other animation
     * elements; disabling it adds nothing.
     */
    public final com.miremex.objectmodel.commands.k OMServiceWithLine_WAITING_AREA_ENABLED_PROP = new TypedRelationsProcessor<OMServiceWithLine>("Waiting Are Enabled") {
        @Override
        public void process(OMServiceWithLine line, Object value, Collection<ICommand> commands) {
            boolean addWaitingArea = (boolean)value;
            // With this offset of -90, the area's x is the smallest x among the other elements
            // minus 90: elements at x 200 and 150 give 60. Its y is the smallest y among them.
            double NEWPOLYNODE_DISPLACEMENT = -90;

            double min_x = Double.MAX_VALUE;
            double min_y = Double.MAX_VALUE;
            if (addWaitingArea) {
                OMPolygonNode waitingArea = line.getWaitingArea();
                String newPolygonNodeName = ObjModelUtils.getParentContainer(line).getFreeElementName(dg.cg);

                // The waiting area itself is left out so its own position does not pull the
                // minimum.
                if (!line.getAnimationLayerElements().isEmpty()) {
                    for (OMAbstractGraphicalElement e : line.getAnimationLayerElements()) {
                        if (e != waitingArea) {
                            if (e.getX() < min_x)
                                min_x = e.getX();
                            if (e.getY() < min_y)
                                min_y = e.getY();
                        }
                    }
                } else {
                    // With no elements, min_x is the line's x plus 90, so after the -90 offset the
                    // area sits at the line's own x and y.
                    min_x = line.getX() - NEWPOLYNODE_DISPLACEMENT;
                    min_y = line.getY();
                }
                CommandUtils.createCommandWithCheck(commands, waitingArea, "x", min_x + NEWPOLYNODE_DISPLACEMENT);
                CommandUtils.createCommandWithCheck(commands, waitingArea, "y", min_y);
                CommandUtils.createCommandWithCheck(commands, waitingArea, "Name", newPolygonNodeName);
            }
        }
    };

    /**
     * Renaming a class renames the container links that point at it, in each class
     * DependenciesUtils.findCallees collects, to the new name with a lower-case first letter.
     */
    public final com.miremex.objectmodel.commands.k OMActiveObjectClass_NAME_PROP = new TypedRelationsProcessor<OMActiveObjectClass>("Name") {
        @Override
        public void process(OMActiveObjectClass aoc, Object value, Collection<ICommand> commands) {
            Set<OMActiveObjectClass> aocs = new HashSet<>();
            DependenciesUtils.findCallees(aoc, aocs);
            String name = (String)value;
            // Requires a non-empty name: "Truck" becomes "truck".
            String defaultName = new StringBuilder().append(name.substring(0,1).toLowerCase()).append(name.substring(1)).toString();
            for (OMActiveObjectClass otherAOC : aocs) {
                for (OMContainerLink link : otherAOC.getContainerLinks()) {
                    OMClassReference linkAOCRef = link.getAocReference();
                    // Only resolved references are compared, by identity, with the renamed class.
                    if (linkAOCRef != null && linkAOCRef.isResolved()) {
                        if (linkAOCRef.getElement() == aoc) {
                            CommandUtils.createCommandWithCheck(commands, link, "Name", defaultName);
                        }
                    }
                }
            }
        }
    };

    /**
     * Switching to the custom style fills each non-empty expression with the classic-case
     * expression built by SDUtils; other styles add nothing.
     */
    public final com.miremex.objectmodel.commands.k OMStockVariable_EQUATION_STYLE_PROP = new TypedRelationsProcessor<OMStockVariable>("Equation Style") {
        @Override
        public void process(OMStockVariable stockVar, Object value, Collection<ICommand> commands) {
            EquationStyleEnum equationStyle = (EquationStyleEnum)value;
            if (!EquationStyleEnum.custom.equals(equationStyle))
                return;
            String classicCaseExpression = SDUtils.getClassicCaseExpression(stockVar);
            // Array variables keep one expression per item, so each non-empty item expression is
            // replaced; a scalar variable replaces its single expression only if it is non-empty.
            if (stockVar.isArray()) {
                for (OMCustomExpression cEx : stockVar.getCustomExpressions()) {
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

    /**
     * Picking a 3D object file loads its color mappings into the color table when FileUtils can
     * read them; otherwise the table stays as it is.
     */
    public final com.miremex.objectmodel.commands.k OMObject3D_FILE_NAME_PROP = new TypedRelationsProcessor<OMObject3D>("File Name") {
        @Override
        public void process(OMObject3D o3d, Object value, Collection<ICommand> commands) {
            Optional<?> o = FileUtils.readObject3DColorMappings((OMResourceReference) value);
            if (o.isPresent()) {
                CommandUtils.createCommandWithCheck(commands, o3d, "3D Object Color Table", o.get());
            }
        }
    };

    /**
     * Keeps the embedded object's presentation in the same exclude-from-build state as the object;
     * an object without a presentation adds nothing.
     */
    public final com.miremex.objectmodel.commands.k OMEmbeddedObject_EXCLUDE_FROM_BUILD_PROP = new TypedRelationsProcessor<OMEmbeddedObject>("Exclude From Build") {
        @Override
        public void process(OMEmbeddedObject object, Object value, Collection<ICommand> commands) {
            if (object.getPresentation() != null) {
                CommandUtils.createCommandWithCheck(commands, object.getPresentation(), "Exclude From Build", value);
            }
        }
    };

    /**
     * Clearing the camera turns follow camera off, since there is no camera left to follow.
     */
    public final com.miremex.objectmodel.commands.k OMWindow3D_CAMERA_PROP = new TypedRelationsProcessor<OMWindow3D>("Camera") {
        @Override
        public void process(OMWindow3D window, Object value, Collection<ICommand> commands) {
            if (value == null) {
                CommandUtils.createCommandWithCheck(commands, window, "Follow Camera", false);
            }
        }
    };

    /**
     * Turning follow camera on switches full and above-zero navigation to none; other navigation
     * types, and turning it off, add nothing.
     */
    public final com.miremex.objectmodel.commands.k OMWindow3D_FOLLOW_CAMERA_PROP = new TypedRelationsProcessor<OMWindow3D>("Follow Camera") {
        @Override
        public void process(OMWindow3D window, Object value, Collection<ICommand> commands) {
            if ((boolean)value && (window.getNavigationType() == NavigationTypeEnum.full || window.getNavigationType() == NavigationTypeEnum.limitedToZAboveZero)) {
                CommandUtils.createCommandWithCheck(commands, window, "Navigation Type", NavigationTypeEnum.none);
            }
        }
    };

    /**
     * Editing an options list rebuilds the option values of every custom distribution in the model
     * that uses this list, in the new option order.
     */
    public final com.miremex.objectmodel.commands.k OMOptionsList_OPTIONS = new TypedRelationsProcessor<OMOptionsList>("Options") {
        @Override
        public void process(OMOptionsList optionsList, Object value, Collection<ICommand> commands) {
            List<OMOption> options = (List<OMOption>)value;
            for (OMAbstractContainerElement container : optionsList.getModel().getContainers()) {
                for (OMCustomDistribution cd : container.getCustomDistributions()) {
                    if (cd.getOptionsList() == optionsList) {
                        List<CustomDistributionOptionValue> optionValues = new ArrayList<>();
                        for (OMOption option : options) {
                            CustomDistributionOptionValue cdoptionValue = new CustomDistributionOptionValue(option, 0.);
                            // Existing weights are matched to options by identity. Example: old
                            // values a = 0.3 and c = 0.7 with new options [a, d] give a = 0.3 and
                            // d = 0.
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

    /**
     * When the model time unit changes, a class whose datasets update event still has its
     * defaults, occurrence 0 and recurrence 1 both in the old model unit, gets those values moved
     * to the new unit; an event with other settings stays as it is.
     */
    public final com.miremex.objectmodel.commands.k OMModel_1_EXPERIMENT_MODEL_TIME_UNIT_PROP = new TypedRelationsProcessor<OMModel>("Model Time Unit") {
        @Override
        public void process(OMModel model, Object value, Collection<ICommand> commands) {
            for (OMActiveObjectClass aoc : model.getActiveObjectClasses()) {
                OMRecurringEventProperties eventProps = aoc.getDatasetsUpdateTimeProperties();
                ICodeUnitValue occurenceTime = eventProps.getOccurrenceTimeCode();
                ICodeUnitValue recurrence = eventProps.getRecurrenceCode();
                TimeUnits oldModelTimeUnit = TimeUnits.valueOf(model.getModelTimeUnit());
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


    /**
     * Deleting an options list detaches it from each distribution that used it and empties their
     * option values.
     */
    public final com.miremex.objectmodel.commands.k OMModel_DELETE_OMOptionsList = new DeleteRelationsProcessor<OMModel, OMOptionsList>() {
        @Override
        public void process(OMModel model, OMOptionsList optionsList, Collection<ICommand> commands) {
            for (OMAbstractContainerElement container : model.getContainers()) {
                for (OMCustomDistribution cd : container.getCustomDistributions()) {
                    if (cd.getOptionsList() == optionsList) {
                        CommandUtils.createCommandWithCheck(commands, cd, "Options List", null);
                        CommandUtils.createCommandWithCheck(commands, cd, "Custom Distribution Option Values", Collections.emptyList());
                    }
                }
            }
        }
    };

    /**
     * Turning the slider swaps its width and height, so 200 by 30 becomes 30 by 200; both commands
     * take the values read before either one runs.
     */
    public final com.miremex.objectmodel.commands.k OMSlider_ORIENTATION_PROP = new TypedRelationsProcessor<OMSlider>("Orientation") {
        @Override
        public void process(OMSlider slider, Object value, Collection<ICommand> commands) {
            CommandUtils.createCommandWithCheck(commands, slider, "Width", slider.getHeight());
            CommandUtils.createCommandWithCheck(commands, slider, "Height", slider.getWidth());
        }
    };

    /**
     * Same swap of width and height for a progress bar.
     */
    public final com.miremex.objectmodel.commands.k OMProgressBar_ORIENTATION_PROP = new TypedRelationsProcessor<OMProgressBar>("Orientation") {
        @Override
        public void process(OMProgressBar slider, Object value, Collection<ICommand> commands) {
            CommandUtils.createCommandWithCheck(commands, slider, "Width", slider.getHeight());
            CommandUtils.createCommandWithCheck(commands, slider, "Height", slider.getWidth());
        }
    };

    /**
     * Choosing a CAD file replaces the layer list with the layers its renderer reports, each
     * visible. An unresolved reference, no renderer or an invalid one leaves an empty list.
     */
    public final com.miremex.objectmodel.commands.k OMCADDrawing_FILE_NAME_PROP = new TypedRelationsProcessor<OMCADDrawing>("File Name") {
        @Override
        public void process(OMCADDrawing drawing, Object value, Collection<ICommand> commands) {
            OMResourceReference resourceRef = (OMResourceReference)value;
            List<CADLayer> cadLayers = new ArrayList<>();
            if (resourceRef != null && resourceRef.isResolved()) {
                OMResource res = resourceRef.getElement();
                String absolutePath = res.getAbsolutePath().toString();
                CADRenderer renderer = MireMexWorkspace.getWorkspace().getCadRendererRegistry().getRendererForFile(absolutePath);
                if (renderer != null && renderer.isValid()) {
                    Collection<String> layers = renderer.getLayerNames();
                    for (String layerName : layers) {
                        cadLayers.add(new CADLayer(layerName, true));
                    }
                }
            }
            CommandUtils.createCommandWithCheck(commands, drawing, "CAD layers", cadLayers);
        }
    };

    /**
     * A second model time unit processor, next to the datasets one, that passes the whole model to
     * removeNestedOutputReferences.
     */
    public final com.miremex.objectmodel.commands.k OMModel_2_EXPERIMENT_MODEL_TIME_UNIT_PROP = new TypedRelationsProcessor<OMModel>("Model Time Unit") {
        @Override
        public void process(OMModel model, Object value, Collection<ICommand> commands) {
            RelatedCommandsFactoryProcessors.removeNestedOutputReferences(model, commands);
        }
    };

    /**
     * Keeps the real-size scale at or below the fixed-size scale: raising the real-size scale
     * above it raises the fixed-size scale to match.
     */
    public final com.miremex.objectmodel.commands.k OMEmbeddedObjectPresentation_GIS_SCALE_FOR_REAL_SIZE_EO_PRESENTATION = new TypedRelationsProcessor<OMEmbeddedObjectPresentation>("GIS scale for real Embedded Object Presentation size") {
        @Override
        public void process(OMEmbeddedObjectPresentation presentation, Object value, Collection<ICommand> commands) {
            Long newScale = (Long)value;
            if (newScale.intValue() > presentation.getFixedSizeScaleValue())
                CommandUtils.createCommandWithCheck(commands, presentation, "GIS scale for fixed Embedded Object Presentation size", newScale.intValue());
        }
    };


    /**
     * The mirror rule: lowering the fixed-size scale below the real-size scale lowers the
     * real-size one to match, so fixed 5000 with real 8000 sets real to 5000.
     */
    public final RelationsProcessor OMEmbeddedObjectPresentation_GIS_SCALE_FOR_FIXED_SIZE_EO_PRESENTATION = new TypedRelationsProcessor("GIS scale for fixed Embedded Object Presentation size") {

        public void processTyped(OMEmbeddedObjectPresentation mainElement, Object newValue, Collection<ICommand> commands) {
            double eopScale = (long)newValue;
            double originalEopScale = mainElement.getRealSizeScaleValue();
            if(eopScale<originalEopScale){
                CommandUtils.createCommandWithCheck(commands, mainElement, "GIS scale for real Embedded Object Presentation size", newValue);
            }
        }

        @Override
        public void process(Object element, Object newValue, Collection commands) {
            processTyped((OMEmbeddedObjectPresentation) element, newValue, commands);
        }
    };

    /**
     * Any edit of the latitude clears the point's OSM id.
     */
    public final RelationsProcessor OMGISPoint_LATITUDE_PROP = new TypedRelationsProcessor("Latitude") {

        public void processTyped(OMGISPoint mainElement, Object newValue, Collection<ICommand> commands) {
            CommandUtils.createCommandWithCheck(commands, mainElement, "OSM id", null);
        }

        @Override
        public void process(Object element, Object newValue, Collection commands) {
            processTyped((OMGISPoint) element, newValue, commands);
        }
    };

    /**
     * Any edit of the longitude clears the point's OSM id as well.
     */
    public final RelationsProcessor OMGISPoint_LONGITUDE_PROP = new TypedRelationsProcessor("Longitude") {

        public void processTyped(OMGISPoint mainElement, Object newValue, Collection<ICommand> commands) {
            CommandUtils.createCommandWithCheck(commands, mainElement, "OSM id", null);
        }

        @Override
        public void process(Object element, Object newValue, Collection commands) {
            processTyped((OMGISPoint) element, newValue, commands);
        }
    };

    /**
     * Reshaping the region clears its OSM id too.
     */
    public final RelationsProcessor OMGISRegion_POINTLIST_CHANGED = new TypedRelationsProcessor("pointlist changed") {

        public void processTyped(OMGISRegion mainElement, Object newValue, Collection<ICommand> commands) {
            CommandUtils.createCommandWithCheck(commands, mainElement, "OSM id", null);
        }

        @Override
        public void process(Object element, Object newValue, Collection commands) {
            processTyped((OMGISRegion) element, newValue, commands);
        }
    };

    /**
     * Choosing a super dimension copies that dimension's type; with or without one, the dimension
     * references are reset to an empty list.
     */
    public final RelationsProcessor OMDimension_SUPER_DIMENSION_PROP = new TypedRelationsProcessor("Super Dimension") {

        public void processTyped(final OMDimension mainElement, Object newValue, Collection<ICommand> commands) {
            final OMDimensionReference dimensionReference = (OMDimensionReference) newValue;
            if(dimensionReference!=null) {
                CommandUtils.createCommandWithCheck(commands, mainElement, "Dimension Type", dimensionReference.getElement().getType());
            }
            CommandUtils.createCommandWithCheck(commands, mainElement, "Dimension References", new ArrayList());
        }

        @Override
        public void process(Object element, Object newValue, Collection commands) {
            processTyped((OMDimension) element, newValue, commands);
        }
    };

    /**
     * Pointing an embedded object at another class rebuilds its presentation: any old one is
     * deleted and a new one is created when the new reference resolves. Synthetic objects are
     * skipped entirely.
     */
    public final RelationsProcessor OMEmbeddedObject_EO_AOC_REFERENCE = new TypedRelationsProcessor("EO_AOC_REFERENCE") {

        public void processTyped(OMEmbeddedObject mainElement, Object newValue, Collection<ICommand> commands) {

            if(mainElement.isSynthetic()) {
                return;
            }

            OMEmbeddedObjectPresentation eoPresentation = mainElement.getPresentation();
            if(eoPresentation!=null) {
                commands.add(new DeleteCommand(eoPresentation));
            }

            if(((OMClassReference) newValue).isResolved()) {
                commands.add(new CreateEOPCommand(mainElement));
            }
        }

        @Override
        public void process(Object element, Object newValue, Collection commands) {
            processTyped((OMEmbeddedObject) element, newValue, commands);
        }
    };

    /**
     * Extends text and the extends reference exclude each other: non-empty text clears the
     * reference, while null or empty text adds nothing.
     */
    public final RelationsProcessor OMActiveObjectClass_EXTENDS_TEXT_CODE_PROP = new TypedRelationsProcessor("Extends Text") {

        public void processTyped(OMActiveObjectClass mainElement, Object newValue, Collection<ICommand> commands) {

            String code = (String) newValue;

            if( code != null && !code.isEmpty()) {
                CommandUtils.createCommandWithCheck(commands, mainElement, "Extends", null);
            }
        }

        @Override
        public void process(Object element, Object newValue, Collection commands) {
            processTyped((OMActiveObjectClass) element, newValue, commands);
        }
    };

    /**
     * Setting the extends reference, whatever its value, clears the extends text.
     */
    public final RelationsProcessor OMActiveObjectClass_EXTENDS_REFERENCE = new TypedRelationsProcessor("Extends"){

        public void processTyped(OMActiveObjectClass mainElement, Object newValue, Collection<ICommand> commands) {
            CommandUtils.createCommandWithCheck(commands, mainElement, "Extends Text", "");
        }

        @Override
        public void process(Object element, Object newValue, Collection commands) {
            processTyped((OMActiveObjectClass) element, newValue, commands);
        }
    };

    /**
     * Changing a class's generic parameters updates each embedded object of that class so its
     * substitutes follow the new parameter list.
     */
    public final RelationsProcessor OMActiveObjectClass_GENERIC_PARAMETERS = new TypedRelationsProcessor("Generic Parameters"){

        public void processTyped(final OMActiveObjectClass aoClass, Object newValue, Collection<ICommand> commands) {

            final List<OMGenericParameter> genericParameters = (List<OMGenericParameter>) newValue;
            // The processor is created for the class's workspace context and the EO_AOC_REFERENCE
            // property; its processReference override runs for the references that process(),
            // called at the end, reports.
            ReadReferenceProcessor referenceProcessor = new ReadReferenceProcessor(WorkspaceContext.getFor(aoClass), "EO_AOC_REFERENCE", true) {
                @Override
                protected void processReference(IReference reference, OMAbstractModelElement element, PropertyEntry<?> propertyEntry) {
                    if(!(element instanceof OMEmbeddedObject)){
                        return;
                    }

                    OMEmbeddedObject eo = (OMEmbeddedObject)element;
                    // an entity embedded object may have no class reference
                    if( eo instanceof OMEntityEmbeddedObject && eo.getAocReference() == null) {
                        return;
                    }
                    // Only embedded objects whose class reference points at this class are
                    // touched.
                    if(!eo.getAocReference().referencesTo(aoClass)) {
                        return;
                    }

                    List<OMGenericParameterSubstitute> substitutes = eo.getGenericParameterSubstitutes();

                    List<OMGenericParameterSubstitute> newSubstitutes = new ArrayList<OMGenericParameterSubstitute>();
                    // Substitutes are rebuilt in the order of the new parameters: an existing one
                    // for a parameter is reused, a new one is created otherwise, and substitutes
                    // of removed parameters are dropped. Example: parameters [T, U] with
                    // substitutes for T and V give [T's substitute, a new one for U].
                    for( OMGenericParameter currentParameter: genericParameters) {
                        OMGenericParameterSubstitute substitute = null;
                        //search existing
                        for (OMGenericParameterSubstitute topSubstitute : substitutes) {
                            if(topSubstitute.getGenericParameterReference().referencesTo(currentParameter)) {
                                substitute = topSubstitute;
                                break;
                            }
                        }
                        if(substitute!=null) {
                            newSubstitutes.add(substitute);
                        } else {
                            substitute = OM8.newAME(OMGenericParameterSubstitute.class, eo);
                            substitute.setGenericParameterReference(new ItemReference<OMGenericParameter>(currentParameter));
                            newSubstitutes.add(substitute);
                        }
                    }
                    CommandUtils.createCommandWithCheck(commands, eo, "Generic Parameters Substitutes", newSubstitutes);
                }
            };
            referenceProcessor.process();
        }

        @Override
        public void process(Object element, Object newValue, Collection commands) {
            processTyped((OMActiveObjectClass) element, newValue, commands);
        }
    };

    /**
     * A null or empty tile URL gets the default tile address template; a URL that is already set
     * is kept.
     */
    public final RelationsProcessor OMGISMap_TILE_URL = new TypedRelationsProcessor("Tile URL") {
        public void processTyped(OMGISMap mainElement, Object newValue, Collection<ICommand> commands) {
            String tileURL = mainElement.getTileURL();
            if( tileURL == null || tileURL.isEmpty() ) {
                CommandUtils.createCommandWithCheck(commands, mainElement, "Tile URL", "https://a.tile.openstreetmap.org/[zoom]/[x]/[y].png");
            }
        }

        @Override
        public void process(Object element, Object newValue, Collection commands) {
            processTyped((OMGISMap) element, newValue, commands);
        }
    };

    /**
     * The custom route provider starts with GISUtils.routeProviderImpl as its initialization code
     * unless it already has some.
     */
    public final RelationsProcessor OMGISMap_GIS_CUSTOM_ROUTE_PROVIDER = new TypedRelationsProcessor("Custom route provider for GIS") {
        public void processTyped(OMGISMap mainElement, Object newValue, Collection<ICommand> commands) {
            String customRouteProviderCode = mainElement.getRouteProviderProperties().getCustomRouteProviderCode();
            if( customRouteProviderCode == null || customRouteProviderCode.isEmpty() ) {
                CommandUtils.createCommandWithCheck(commands, mainElement, "Initialization code of custom route provider for GIS", GISUtils.routeProviderImpl);
            }
        }

        @Override
        public void process(Object element, Object newValue, Collection commands) {
            processTyped((OMGISMap) element, newValue, commands);
        }
    };

    /**
     * Rail transport is kept only with a file-based route provider; any other provider type
     * switches the transport to CAR.
     */
    public final RelationsProcessor OMGISMap_GIS_ROUTE_PROVIDER_TYPE = new TypedRelationsProcessor("Route provider type for GIS") {
        public void processTyped(OMGISMap mainElement, Object newValue, Collection<ICommand> commands) {
            TransportTypeEnum transportType = mainElement.getRouteProviderProperties().getTransportType();
            if(transportType == TransportTypeEnum.RAIL) {
                if( newValue != RouteProviderTypeEnum.FILE_BASED ) {
                    CommandUtils.createCommandWithCheck(commands, mainElement, "Transport type", TransportTypeEnum.CAR);
                }
            }
        }

        @Override
        public void process(Object element, Object newValue, Collection commands) {
            processTyped((OMGISMap) element, newValue, commands);
        }
    };

    /**
     * Same defaulting of the custom route provider code, for a route provider element.
     */
    public final RelationsProcessor OMRouteProvider_GIS_CUSTOM_ROUTE_PROVIDER = new TypedRelationsProcessor("Custom route provider for GIS") {
        public void processTyped(OMRouteProvider mainElement, Object newValue, Collection<ICommand> commands) {
            String customRouteProviderCode = mainElement.getRouteProviderProperties().getCustomRouteProviderCode();
            if( customRouteProviderCode == null || customRouteProviderCode.isEmpty() ) {
                CommandUtils.createCommandWithCheck(commands, mainElement, "Initialization code of custom route provider for GIS", GISUtils.routeProviderImpl);
            }
        }

        @Override
        public void process(Object element, Object newValue, Collection commands) {
            processTyped((OMRouteProvider) element, newValue, commands);
        }
    };

    /**
     * Same rail rule, for a route provider element.
     */
    public final RelationsProcessor OMRouteProvider_GIS_ROUTE_PROVIDER_TYPE = new TypedRelationsProcessor("Route provider type for GIS") {
        public void processTyped(OMRouteProvider mainElement, Object newValue, Collection<ICommand> commands) {
            TransportTypeEnum transportType = mainElement.getRouteProviderProperties().getTransportType();
            if(transportType == TransportTypeEnum.RAIL) {
                if( newValue != RouteProviderTypeEnum.FILE_BASED ) {
                    CommandUtils.createCommandWithCheck(commands, mainElement, "Transport type", TransportTypeEnum.CAR);
                }
            }
        }

        @Override
        public void process(Object element, Object newValue, Collection commands) {
            processTyped((OMRouteProvider) element, newValue, commands);
        }
    };

    /**
     * Locking the search area fixes its bounds to the default box computed from the map's center,
     * size and scale; unlocking leaves the bounds as they are.
     */
    public final RelationsProcessor OMGISMap_SEARCH_AREA_LOCKED_PROP = new TypedRelationsProcessor("Search Area Locked") {
        public void processTyped(OMGISMap mainElement, Object newValue, Collection<ICommand> commands) {
            Boolean searchAreaLocked = (Boolean) newValue;
            if(searchAreaLocked) {
                double[] bounds = SharedUtils.calculateDefaultGISSearchBounds(mainElement.getLatitude(), mainElement.getLongitude(),
                        mainElement.getWidth(), mainElement.getHeight(), mainElement.getScale());
                // The bounds array is read as bottom latitude, left longitude, top latitude and
                // right longitude, in that index order.
                CommandUtils.createCommandWithCheck(commands, mainElement, "Search Area Bottom Latitude", bounds[0]);
                CommandUtils.createCommandWithCheck(commands, mainElement, "Search Area Left Longitude", bounds[1]);
                CommandUtils.createCommandWithCheck(commands, mainElement, "Search Area Top Latitude", bounds[2]);
                CommandUtils.createCommandWithCheck(commands, mainElement, "Search Area Right Longitude", bounds[3]);
            }
        }

        @Override
        public void process(Object element, Object newValue, Collection commands) {
            processTyped((OMGISMap) element, newValue, commands);
        }
    };

    /**
     * Growing or shrinking the number of services creates new ones at the end or deletes the last
     * ones.
     */
    public final RelationsProcessor OMServices_SERVICES_NUMBER_OF_SERVICES = new NamedRelationsProcessor("Number of Services") {
        public void processTyped(Services mainElement, Object newValue, Collection<ICommand> commands) {
            //currentNumber <-> newNumber
            int currentNumber = mainElement.getNumberOfServices();
            int newNumber = (Integer) newValue;
            // Example: 3 services raised to 5 give two create commands; 5 lowered to 3 delete the
            // services at indexes 4 and 3.
            int difference = newNumber - currentNumber;
            for (int i = 1; i <= difference; i++) {
                // Area services and point-type services with line get service points; other
                // services with line get service lines.
                if(mainElement instanceof ServiceWithArea || (mainElement instanceof OMServiceWithLine && (((OMServiceWithLine) mainElement).getServiceType()) == ServiceWithLineTypeEnum.POINT)){
                    commands.add(new CreateCommandWithCallback<>(mainElement, pChange -> createServicePoint(pChange)));
                }else if(mainElement instanceof OMServiceWithLine){
                    commands.add(PropertyChangeCommandFactory.createCreateCommand(mainElement, (CommandCallback<OMServiceLine>) pChange -> createServiceLine(pChange)));
                }
            }

            for (int i = 1; i <= -difference; i++) {
                commands.add(PropertyChangeCommandFactory.createDeleteCommand((OMAbstractModelElement) mainElement.getServices().get(currentNumber - i)));
            }
        }

        @Override
        public void process(Object element, Object newValue, Collection commands) {
            processTyped((Services) element, newValue, commands);
        }
    };

    public final RelationsProcessor OMEscalatorGroup_ESCALATORS_NUMBER_OF_ESCALATORS = new TypedRelationsProcessor("Number of Escalators") {
        public void processTyped(OMEscalatorGroup mainElement, Object newValue, Collection<ICommand> commands) {
            NamedRelationsProcessor.resizeEscalators(mainElement, (Integer) newValue, commands);
        }

        @Override
        public void process(Object element, Object newValue, Collection commands) {
            processTyped((OMEscalatorGroup) element, newValue, commands);
        }
    };

    public final RelationsProcessor OMOverheadCrane_OVERHEAD_CRANE_NUMBER_OF_BRIDGES = new TypedRelationsProcessor("OVERHEAD_CRANE_NUMBER_OF_BRIDGES") {
        public void processTyped(OMOverheadCrane mainElement, Object newValue, Collection<ICommand> commands) {
            NamedRelationsProcessor.resizeBridges(mainElement, (Integer) newValue, commands);
        }

        @Override
        public void process(Object element, Object newValue, Collection commands) {
            processTyped((OMOverheadCrane) element, newValue, commands);
        }
    };


    /**
     * Only services with line have queues; other services ignore the count.
     */
    public final RelationsProcessor OMServices_SERVICES_NUMBER_OF_QUEUES = new NamedRelationsProcessor("Number of Queues") {
        public void processTyped(Services mainElement, Object newValue, Collection<ICommand> commands) {
            if(mainElement instanceof OMServiceWithLine){
                resizeQueues((OMServiceWithLine)mainElement, (Integer)newValue, false, commands);
            }
        }

        @Override
        public void process(Object element, Object newValue, Collection commands) {
            processTyped((Services) element, newValue, commands);
        }
    };

    /**
     * Reverse queues are resized with resizeQueues' reverse flag set.
     */
    public final RelationsProcessor OMServices_SERVICES_NUMBER_OF_REVERSE_QUEUES = new NamedRelationsProcessor("Number of Reverse Queues") {
        public void processTyped(Services mainElement, Object newValue, Collection<ICommand> commands) {
            if(mainElement instanceof OMServiceWithLine){
                resizeQueues((OMServiceWithLine)mainElement, (Integer)newValue, true, commands);
            }
        }

        @Override
        public void process(Object element, Object newValue, Collection commands) {
            processTyped((Services) element, newValue, commands);
        }
    };

    /**
     * Toggling bidirectional deletes every service and recreates it as a line in the matching
     * direction, then sets the number of reverse queues.
     */
    public final RelationsProcessor OMServices_SERVICES_BIDIRECTIONAL = new NamedRelationsProcessor("Bidirectional") {
        public void processTyped(Services mainElement, Object newValue, Collection<ICommand> commands) {
            if(mainElement instanceof OMServiceWithLine) {
                OMServiceWithLine hostOneWay = (OMServiceWithLine) mainElement;

                // Only linear services can be bidirectional; point-type ones are treated as
                // one-way whatever the new value.
                boolean isBidirectional = (hostOneWay.getServiceType() == ServiceWithLineTypeEnum.LINEAR) && (newValue == Boolean.TRUE);
                for(OMAbstractMarkup service : (List<OMAbstractMarkup>) (List) hostOneWay.getServices()){
                    // 1) delete element
                    commands.add(PropertyChangeCommandFactory.createDeleteCommand(service));

                    // 2) create the corresponding element
                    if(isBidirectional){
                        commands.add(PropertyChangeCommandFactory.createCreateCommand(mainElement, (CommandCallback<OMServiceLine>) pChange -> createServiceLine(pChange, service, true)));
                    } else {
                        commands.add(PropertyChangeCommandFactory.createCreateCommand(mainElement, (CommandCallback<OMServiceLine>) pChange -> createServiceLine(pChange, service, false)));
                    }
                }

                // 3) update size number of element
                if(isBidirectional) {
                    // A bidirectional line gets one reverse queue per service and a one-way line
                    // none; getServices() here still returns the list from before the queued
                    // delete and create commands run.
                    resizeQueues(hostOneWay, hostOneWay.getServices().size(), true, commands);
                } else {
                    resizeQueues(hostOneWay, 0, true, commands);
                }
            }

        }

        @Override
        public void process(Object element, Object newValue, Collection commands) {
            processTyped((Services) element, newValue, commands);
        }
    };

    /**
     * A new service type deletes each service and recreates it as a point or as a line, in the
     * direction set by the present bidirectional flag.
     */
    public final RelationsProcessor OMServices_SERVICES_TYPE_PROP = new NamedRelationsProcessor("Services Type") {
        public void processTyped(Services mainElement, Object newValue, Collection<ICommand> commands) {
            if(mainElement instanceof OMServiceWithLine) {
                OMServiceWithLine host = (OMServiceWithLine) mainElement;
                // Bidirectional holds only for the linear type, so switching to points also
                // removes the reverse queues below.
                final boolean isBidirectional = (newValue == ServiceWithLineTypeEnum.LINEAR) && host.isBidirectional();
                for(OMAbstractMarkup service : (List<OMAbstractMarkup>) (List) host.getServices()){
                    // 1) delete element
                    commands.add(PropertyChangeCommandFactory.createDeleteCommand(service));

                    // 2) create the corresponding element
                    if(newValue == ServiceWithLineTypeEnum.POINT) {
                        commands.add(PropertyChangeCommandFactory.createCreateCommand(mainElement,
                                (CommandCallback<OMServicePoint>) pChange -> createServicePoint(pChange, service)));
                    }
                    else {
                        commands.add(PropertyChangeCommandFactory.createCreateCommand(mainElement, (CommandCallback<OMServiceLine>) (_pChange) -> {
                            if (isBidirectional) {
                                return createServiceLine(_pChange, service, true);
                            } else {
                                return createServiceLine(_pChange, service, false);
                            }
                        }));
                    }
                }

                // 3) update size number of element
                if(isBidirectional) {
                    resizeQueues(host, host.getServices().size(), true, commands);
                } else {
                    resizeQueues(host, 0, true, commands);
                }
            }
        }

        @Override
        public void process(Object element, Object newValue, Collection commands) {
            processTyped((Services) element, newValue, commands);
        }
    };

    /**
     * Switching the queue type replaces the queues through replaceQueues; services without line
     * add nothing.
     */
    public final RelationsProcessor OMServices_SERVICES_QUEUE_TYPE_PROP = new NamedRelationsProcessor("Services Queue Type") {
        public void processTyped(Services mainElement, Object newValue, Collection<ICommand> commands) {
            if(mainElement instanceof OMServiceWithLine){
                replaceQueues((OMServiceWithLine) mainElement, (ServiceWithLineQueueTypeEnum)newValue, commands);
            }
        }

        @Override
        public void process(Object element, Object newValue, Collection commands) {
            processTyped((Services) element, newValue, commands);
        }
    };

    /**
     * Only lights for which isCircular() is true rebuild their lines on a type change; other
     * lights add nothing.
     */
    public final RelationsProcessor OMTrafficLight_TRAFFIC_LIGHT_TYPE = new TrafficLightRelationsProcessor("TRAFFIC_LIGHT_TYPE") {
        @Override
        protected void processTyped(OMTrafficLight mainElement, Object newValue, Collection<ICommand> commands) {
            if (!mainElement.isCircular() ) {
                return;
            }

            super.processTyped(mainElement, newValue, commands);
        }
    };

    /**
     * Same guard for a junction change.
     */
    public final RelationsProcessor OMTrafficLight_TRAFFIC_LIGHT_JUNCTION = new TrafficLightRelationsProcessor("TRAFFIC_LIGHT_JUNCTION") {
        @Override
        protected void processTyped(final OMTrafficLight mainElement, Object newValue, Collection<ICommand> commands) {
            if (!mainElement.isCircular() ) {
                return;
            }

            super.processTyped(mainElement, newValue, commands);
        }
    };



  /**
   * More or fewer forward lanes refit the forward-side stop lines and reset the lane connectors at
   * the road's junctions.
   */
  public final com.miremex.objectmodel.commands.k OMRoad_FORWARD_LANES_COUNT_PROP = new TypedRelationsProcessor("Forward Lanes Count") {
    public void handle(OMRoad omRoad, Object value, Collection<ICommand> result) {
      RelatedCommandsFactoryProcessors.fitStoplinesToLanesCount(result, omRoad, value, true);
      RelatedCommandsFactoryProcessors.addLaneConnectorsCommands(result, omRoad, ResetLaneConnectorsCommand.class);
    }

    @Override
    public void process(Object o, Object value, Collection result) {
      handle((OMRoad) o, value, result);
    }
  };

  /**
   * Backward counterpart: refits backward-side stop lines and resets the lane connectors.
   */
  public final com.miremex.objectmodel.commands.k OMRoad_BACKWARD_LANES_COUNT_PROP = new TypedRelationsProcessor("Backward Lanes Count") {
    public void handle(OMRoad omRoad, Object value, Collection<ICommand> result) {
      RelatedCommandsFactoryProcessors.fitStoplinesToLanesCount(result, omRoad, value, false);
      RelatedCommandsFactoryProcessors.addLaneConnectorsCommands(result, omRoad, ResetLaneConnectorsCommand.class);
    }

    @Override
    public void process(Object o, Object value, Collection result) {
      handle((OMRoad) o, value, result);
    }
  };

  /**
   * Changing the bidirectional flag resets lane connectors, then either folds backward-side
   * elements onto the forward side or adds stop lines for the new direction.
   */
  public final com.miremex.objectmodel.commands.k OMRoad_BIDIRECTIONAL_PROP = new TypedRelationsProcessor("Path bidirection") {
    public void handle(OMRoad omRoad, Object value, Collection<ICommand> result) {
      RelatedCommandsFactoryProcessors.addLaneConnectorsCommands(result, omRoad, ResetLaneConnectorsCommand.class);
      
      boolean bidirectional = (Boolean) value;
      if(!bidirectional) {
        // road becomes one-directional: move stoplines and bus stops to the forward side
        for(OMAbstractGraphicalElement element : omRoad.getAnimationLayerElements()) {
          if(element instanceof OMRoadStopline) {
            OMRoadStopline stopline = (OMRoadStopline) element;
            result.add(PropertyChangeCommandFactory.createCommand(element, "On Forward Side", true));
            // A stop line at the road's source junction is deleted and removed from every
            // stop-line traffic light.
            if(stopline.getJunction() != null && stopline.getJunction() == omRoad.getSource()) {
              result.add(new DeleteCommand(stopline));
              RelatedCommandsFactoryProcessors.removeFromTrafficLights(stopline, result);
            }
          }
          if(element instanceof BusStop) {
            BusStop stop = (BusStop) element;
            if(!stop.isOnForwardSide()) {
              // The offset is reduced by the stop's length with 0 as the floor: offset 30 and
              // length 10 give 20, offset 5 gives 0.
              double offset = stop.getOffset();
              double len = RoadUtilities.getBusStopLength(stop, stop);
              offset = Math.max(0, offset - len);
              result.add(PropertyChangeCommandFactory.createCommand(element, "On Forward Side", true));
              result.add(PropertyChangeCommandFactory.createCommand(element, "Offset", offset));
            }
          }
        }
      } else {
        // Making the road bidirectional adds stop lines for it at its source, when the source is a
        // junction.
        if(omRoad.getSource() instanceof OMRoadJunction) {
          result.add(new CreateStoplinesCommand((OMRoadJunction)omRoad.getSource(), omRoad));
        }
      }
    }

    @Override
    public void process(Object o, Object value, Collection result) {
      handle((OMRoad) o, value, result);
    }
  };

  /**
   * A new delimiter width updates, rather than resets, the lane connectors at the road's
   * junctions.
   */
  public final com.miremex.objectmodel.commands.k OMRoad_DELIMITER_WIDTH_PROP = new TypedRelationsProcessor("Delimiter Width") {
    public void handle(OMRoad omRoad, Object value, Collection<ICommand> result) {
      RelatedCommandsFactoryProcessors.addLaneConnectorsCommands(result, omRoad, UpdateLaneConnectorsCommand.class);
    }

    @Override
    public void process(Object o, Object value, Collection result) {
      handle((OMRoad) o, value, result);
    }
  };

  /**
   * A new lane width updates the lane connectors of every junction in the network.
   */
  public final com.miremex.objectmodel.commands.k OMRoadNetwork_LANE_WIDTH_PROP = new TypedRelationsProcessor("Lane width") {
    public void handle(OMRoadNetwork omRoadNetwork, Object value, Collection<ICommand> result) {
      List<? extends OMAbstractGraphicalElement> elements = omRoadNetwork.getAnimationLayerElements();
      for(OMAbstractGraphicalElement element : elements) {
        if(element instanceof OMRoadJunction) {
          result.add(ScaleProcessor.createLaneConnectorsCommand((OMRoadJunction)element, UpdateLaneConnectorsCommand.class, null));
        }
      }
    }

    @Override
    public void process(Object o, Object value, Collection result) {
      handle((OMRoadNetwork) o, value, result);
    }
  };

  /**
   * A new driving direction resets, rather than updates, every junction's lane connectors.
   */
  public final com.miremex.objectmodel.commands.k OMRoadNetwork_DRIVING_DIRECTION_PROP = new TypedRelationsProcessor("Driving Direction") {
    public void handle(OMRoadNetwork omRoadNetwork, Object value, Collection<ICommand> result) {
      List<? extends OMAbstractGraphicalElement> elements = omRoadNetwork.getAnimationLayerElements();
      for(OMAbstractGraphicalElement element : elements) {
        if(element instanceof OMRoadJunction) {
          result.add(ScaleProcessor.createLaneConnectorsCommand((OMRoadJunction)element, ResetLaneConnectorsCommand.class, null));
        }
      }
    }

    @Override
    public void process(Object o, Object value, Collection result) {
      handle((OMRoadNetwork) o, value, result);
    }
  };

  /**
   * A stop line does not carry both speed limit signs: turning the start sign on turns the end
   * sign off.
   */
  public final com.miremex.objectmodel.commands.k OMRoadStopline_STOP_LINE_START_SPEED_LIMIT_SIGN = new TypedRelationsProcessor("STOP_LINE_START_SPEED_LIMIT_SIGN") {
    public void handle(OMRoadStopline omRoadStopline, Object value, Collection<ICommand> result) {
      boolean on = (Boolean) value;
      if(on) {
        CommandUtils.createCommandWithCheck(result, omRoadStopline, "STOP_LINE_END_OF_SPEED_LIMIT_SIGN", false);
      }
    }

    @Override
    public void process(Object o, Object value, Collection result) {
      handle((OMRoadStopline) o, value, result);
    }
  };

  /**
   * Turning the end sign on turns the start sign off.
   */
  public final com.miremex.objectmodel.commands.k OMRoadStopline_STOP_LINE_END_OF_SPEED_LIMIT_SIGN = new TypedRelationsProcessor("STOP_LINE_END_OF_SPEED_LIMIT_SIGN") {
    public void handle(OMRoadStopline omRoadStopline, Object value, Collection<ICommand> result) {
      boolean on = (Boolean) value;
      if(on) {
        CommandUtils.createCommandWithCheck(result, omRoadStopline, "STOP_LINE_START_SPEED_LIMIT_SIGN", false);
      }
    }

    @Override
    public void process(Object o, Object value, Collection result) {
      handle((OMRoadStopline) o, value, result);
    }
  };

  /**
   * A chart whose replication code holds code loses its run configuration output reference.
   */
  public final com.miremex.objectmodel.commands.k OMAbstractChart_REPLICATION_CODE = new TypedRelationsProcessor("ReplicationCode") {
    public void handle(OMAbstractChart omChart, Object value, Collection<ICommand> result) {
      if(value != null && value instanceof ICodeValue) {
        ICodeValue code = (ICodeValue) value;
        if(StringUtilities.containsCode(code)) {
          RelatedCommandsFactoryProcessors.removeOutputReference(omChart, result);
        }
      }
    }

    @Override
    public void process(Object o, Object value, Collection result) {
      handle((OMAbstractChart) o, value, result);
    }
  };
  
  /**
   * A new class for the run configuration replaces the input and output reference lists with new
   * empty observable lists.
   */
  public final com.miremex.objectmodel.commands.k OMRunConfiguration_ACTIVE_OBJECT_CLASS_PROP = new TypedRelationsProcessor("Active Object Class") {
    public void handle(OMRunConfiguration element, Object context, Collection<ICommand> result) {
      CommandUtils.createCommandWithCheck(result, element, "INPUTS_REFERENCES", new ALObservableList<>(element, "INPUTS_REFERENCES"));
      CommandUtils.createCommandWithCheck(result, element, "OUTPUT_REFERENCES", new ALObservableList<>(element, "OUTPUT_REFERENCES"));     
    }

    @Override
    public void process(Object o, Object context, Collection result) {
      handle((OMRunConfiguration) o, context, result);
    }
  };
  
  /**
   * Width changes update the conveyor and each conveyor connected to it; the set starts with the
   * conveyor itself, and the set form keeps each conveyor to one update.
   */
  public final com.miremex.objectmodel.commands.k OMConveyor_WIDTH_PROP = new TypedRelationsProcessor("Width") {
    public void handle(OMConveyor omConveyor, Object context, Collection<ICommand> result) {
      Set<OMConveyor> allConveyors = new HashSet<OMConveyor>();
      allConveyors.add(omConveyor);
      MaterialUtilities.findConnectedConveors((Conveyor) omConveyor, (Collection) allConveyors);
      allConveyors.forEach(conveyor -> result.add(new UpdateConveyorCommand(conveyor)));
    }

    @Override
    public void process(Object o, Object context, Collection result) {
      handle((OMConveyor) o, context, result);
    }
  };
    
  /**
   * Reshaping a conveyor updates the conveyors connected to it; unlike the width handler, the set
   * does not start with this conveyor.
   */
  public final com.miremex.objectmodel.commands.k OMConveyor_POINTLIST_CHANGED = new TypedRelationsProcessor("pointlist changed") {
    public void handle(OMConveyor element, Object context, Collection<ICommand> result) {
      RelatedCommandsFactoryProcessors.updateConnectedConveyors(element, result);
    }

    @Override
    public void process(Object o, Object context, Collection result) {
      handle((OMConveyor) o, context, result);
    }
  };

  /**
   * Moving a conveyor along x updates its connected conveyors.
   */
  public final com.miremex.objectmodel.commands.k OMConveyor_X_PROP = new TypedRelationsProcessor("x") {
    public void handle(OMConveyor element, Object context, Collection<ICommand> result) {
      RelatedCommandsFactoryProcessors.updateConnectedConveyors(element, result);
    }

    @Override
    public void process(Object o, Object context, Collection result) {
      handle((OMConveyor) o, context, result);
    }
  };

  /**
   * Moving a conveyor along y updates its connected conveyors.
   */
  public final com.miremex.objectmodel.commands.k OMConveyor_Y_PROP = new TypedRelationsProcessor("y") {
    public void handle(OMConveyor element, Object context, Collection<ICommand> result) {
      RelatedCommandsFactoryProcessors.updateConnectedConveyors(element, result);
    }

    @Override
    public void process(Object o, Object context, Collection result) {
      handle((OMConveyor) o, context, result);
    }
  };
  
  /**
   * Disabling the developer panel also turns off showing it on start.
   */
  public final com.miremex.objectmodel.commands.k OMAbstractModelElement_ENABLE_DEVELOPER_PANEL = new TypedRelationsProcessor("Enable developer panel") {
    public void handle(OMAbstractModelElement element, Object context, Collection<ICommand> result) {
      if(!(Boolean)context) {
        CommandUtils.createCommandWithCheck(result, element, "Show developer panel on start", false);
      }
    }

    @Override
    public void process(Object o, Object context, Collection result) {
      handle((OMAbstractModelElement) o, context, result);
    }
  };

  /**
   * Changes to the crane's length, width, bridge width or safety gap all rebuild it through
   * UpdateOverheadCraneCommand.
   */
  public final com.miremex.objectmodel.commands.k OMOverheadCrane_LENGTH_PROP = new TypedRelationsProcessor("Length") {
    public void handle(OMOverheadCrane element, Object context, Collection<ICommand> result) {
      result.add(new UpdateOverheadCraneCommand(element));
    }

    @Override
    public void process(Object o, Object context, Collection result) {
      handle((OMOverheadCrane) o, context, result);
    }
  };

  public final com.miremex.objectmodel.commands.k OMOverheadCrane_WIDTH_PROP = new TypedRelationsProcessor("Width") {
    public void handle(OMOverheadCrane element, Object context, Collection<ICommand> result) {
      result.add(new UpdateOverheadCraneCommand(element));
    }

    @Override
    public void process(Object o, Object context, Collection result) {
      handle((OMOverheadCrane) o, context, result);
    }
  };

  public final com.miremex.objectmodel.commands.k OMOverheadCrane_BRIDGE_WIDTH = new TypedRelationsProcessor("BRIDGE_WIDTH") {
    public void handle(OMOverheadCrane element, Object context, Collection<ICommand> result) {
      result.add(new UpdateOverheadCraneCommand(element));
    }

    @Override
    public void process(Object o, Object context, Collection result) {
      handle((OMOverheadCrane) o, context, result);
    }
  };

  public final com.miremex.objectmodel.commands.k OMOverheadCrane_BRIDGE_SAFETY_GAP = new TypedRelationsProcessor("BRIDGE_SAFETY_GAP") {
    public void handle(OMOverheadCrane element, Object context, Collection<ICommand> result) {
      result.add(new UpdateOverheadCraneCommand(element));
    }

    @Override
    public void process(Object o, Object context, Collection result) {
      handle((OMOverheadCrane) o, context, result);
    }
  };

  /**
   * A parking position that MaterialUtilities.getValidBridgeLocation changes is written back
   * through a PropertyChangeCommand on the bridge; a position it keeps adds nothing.
   */
  public final com.miremex.objectmodel.commands.k OMOverheadCraneBridge_BRIDGE_PARKING_POSITION = new TypedRelationsProcessor("BRIDGE_PARKING_POSITION") {
    public void handle(OMOverheadCraneBridge element, Object context, Collection<ICommand> result) {
      double value = ScaleUtilities.toPixels(element, (IUnitValue)context);
      double newValue = MaterialUtilities.getValidBridgeLocation((OverheadCraneBridge) element, value);
      if(value != newValue) {
        IUnitValue newUnitValue = ScaleUtilities.toUnits(newValue, element, element.getParkingPosition());
        result.add(new PropertyChangeCommand(new StructuredSelection(element), "BRIDGE_PARKING_POSITION", newUnitValue));
      }
    }

    @Override
    public void process(Object o, Object context, Collection result) {
      handle((OMOverheadCraneBridge) o, context, result);
    }
  };

  /**
   * The trolley location is clamped to the crane width: with a width of 500 px, 620 becomes 500
   * and -10 becomes 0. A bridge outside a crane adds nothing.
   */
  public final com.miremex.objectmodel.commands.k OMOverheadCraneBridge_TROLLEY_LOCATION = new TypedRelationsProcessor("TROLLEY_LOCATION") {
    public void handle(OMOverheadCraneBridge element, Object context, Collection<ICommand> result) {
      double value = ScaleUtilities.toPixels(element, (IUnitValue)context);
      if(element.getParent() instanceof OMOverheadCrane) {
        OMOverheadCrane parent = (OMOverheadCrane) element.getParent();
        double newValue = CommandGeometry.clamp(value, 0.0, ScaleUtilities.toPixels(parent, parent.getCraneWidth()));
        if(value != newValue) {
          IUnitValue newUnitValue = ScaleUtilities.toUnits(newValue, element, element.getTrolleyLocation());
          result.add(new PropertyChangeCommand(new StructuredSelection(element), "TROLLEY_LOCATION", newUnitValue));
        }
      }
    }

    @Override
    public void process(Object o, Object context, Collection result) {
      handle((OMOverheadCraneBridge) o, context, result);
    }
  };

  /**
   * A deleted stop line leaves every stop-line traffic light.
   */
  public final com.miremex.objectmodel.commands.k OMRoad_DELETE_OMRoadStopline = new DeleteRelationsProcessor() {
    public void handle(OMRoad source, OMRoadStopline target, Collection<ICommand> result) {
      RelatedCommandsFactoryProcessors.removeFromTrafficLights(target, result);
    }

    @Override
    public void process(OMAbstractModelElement source, OMAbstractModelElement target, Collection result) {
      handle((OMRoad) source, (OMRoadStopline) target, result);
    }
  };

  /**
   * A deleted lane connector leaves every direction-line traffic light.
   */
  public final com.miremex.objectmodel.commands.k OMRoadJunction_DELETE_OMLaneConnector = new DeleteRelationsProcessor() {
    public void handle(OMRoadJunction source, OMLaneConnector target, Collection<ICommand> result) {
      RelatedCommandsFactoryProcessors.removeFromTrafficLights(target, result);
    }

    @Override
    public void process(OMAbstractModelElement source, OMAbstractModelElement target, Collection result) {
      handle((OMRoadJunction) source, (OMLaneConnector) target, result);
    }
  };
  
  /**
   * Deleting a road removes its stop lines from traffic lights and deletes the lane connectors
   * touching it at each junction end.
   */
  public final com.miremex.objectmodel.commands.k OMRoadNetwork_DELETE_OMRoad = new DeleteRelationsProcessor() {
    public void handle(OMRoadNetwork source, OMRoad target, Collection<ICommand> result) {
        for(OMRoadStopline stopline : target.getStopLines()) {
          RelatedCommandsFactoryProcessors.removeFromTrafficLights(stopline, result);
        }
        if(target.getSource() instanceof OMRoadJunction) {
          deleteLaneConnectors((OMRoadJunction)target.getSource(), target, result);
        }
        if(target.getTarget() instanceof OMRoadJunction) {
          deleteLaneConnectors((OMRoadJunction)target.getTarget(), target, result);
        }
    }

    @Override
    public void process(OMAbstractModelElement source, OMAbstractModelElement target, Collection result) {
      handle((OMRoadNetwork) source, (OMRoad) target, result);
    }
  };
  
  /**
   * Deleting a junction deletes its stop lines, clears the lines, states and junction of each
   * light tied to it, and resets its connectors.
   */
  public final com.miremex.objectmodel.commands.k OMRoadNetwork_DELETE_RoadJunction = new DeleteRelationsProcessor() {
    public void handle(OMRoadNetwork source, OMRoadJunction target, Collection<ICommand> result) {
      for (OMRoadStopline st : target.getStopLines()) {
        result.add(new DeleteCommand(st));
      }

      for (OMTrafficLight l : ModelUtilities.getParentAoc(target).getTrafficLights()) {
        if (l.getJunction() == target) {
          CommandUtils.createCommandWithCheck(result, l, "TRAFFIC_LIGHT_LINES", (List<? extends ITrafficLightLine>) new ArrayList<ITrafficLightLine>());
          CommandUtils.createCommandWithCheck(result, l, "TRAFFIC_LIGHT_STATES", (List<List<TrafficLightState>>) new ArrayList<List<TrafficLightState>>());
          CommandUtils.createCommandWithCheck(result, l, "TRAFFIC_LIGHT_JUNCTION", null);
        }
      }
      // remove external connectors
      DeleteCommandHelper.resetConnectors(target, result);
    }

    @Override
    public void process(OMAbstractModelElement source, OMAbstractModelElement target, Collection result) {
      handle((OMRoadNetwork) source, (OMRoadJunction) target, result);
    }
  };

  /**
   * Deleting a road network clears the lines, states and junction of each traffic light in the
   * class that belongs to that network.
   */
  public final com.miremex.objectmodel.commands.k OMActiveObjectClass_DELETE_OMRoadNetwork = new DeleteRelationsProcessor() {
    public void handle(OMActiveObjectClass source, OMRoadNetwork target, Collection<ICommand> result) {
      for (OMTrafficLight l : ModelUtilities.getParentAoc(target).getTrafficLights()) {
        if (l.getRoadNetwork() == target) {
          CommandUtils.createCommandWithCheck(result, l, "TRAFFIC_LIGHT_LINES", (List<? extends ITrafficLightLine>) new ArrayList<ITrafficLightLine>());
          CommandUtils.createCommandWithCheck(result, l, "TRAFFIC_LIGHT_STATES", (List<List<TrafficLightState>>) new ArrayList<List<TrafficLightState>>());
          CommandUtils.createCommandWithCheck(result, l, "TRAFFIC_LIGHT_JUNCTION", null);
        }
      }
    }

    @Override
    public void process(OMAbstractModelElement source, OMAbstractModelElement target, Collection result) {
      handle((OMActiveObjectClass) source, (OMRoadNetwork) target, result);
    }
  };


    /**
     * Cleanup for elements deleted from a class, chosen by kind: inputs and outputs leave the run
     * configuration, files and databases release unused resources, and levels release the outputs
     * nested inside them.
     */
    public final com.miremex.objectmodel.commands.k OMActiveObjectClass_DELETE_OMAbstractModelElement =
            new DeleteRelationsProcessor() {
                /** Invoked when elements are deleted from the active object class. */
                public void collectDeleteCommands(
                        OMActiveObjectClass aoc, OMAbstractModelElement modelElement, Collection<ICommand> commands) {
                    if (modelElement instanceof IInput) {
                        RelatedCommandsFactoryProcessors.removeInputReference(modelElement, commands);
                    } else if (modelElement instanceof IOutput) {
                        RelatedCommandsFactoryProcessors.removeOutputReference(modelElement, commands);
                    } else if (modelElement instanceof OMTextFile) {
                        RelatedCommandsFactoryProcessors.removeUnusedResourceReferences(((OMTextFile) modelElement).getResource(), commands);
                    } else if (modelElement instanceof OMExcelFile) {
                        RelatedCommandsFactoryProcessors.removeUnusedResourceReferences(((OMExcelFile) modelElement).getResource(), commands);
                    } else if (modelElement instanceof OMDatabase) {
                        RelatedCommandsFactoryProcessors.removeUnusedResourceReferences(((OMDatabase) modelElement).getResource(), commands);
                    } else if (modelElement instanceof OMLevel) {
                        RelatedCommandsFactoryProcessors.removeNestedOutputReferences(modelElement, commands);
                    }
                }

                @Override
                public void process(OMAbstractModelElement owner, OMAbstractModelElement element, Collection commands) {
                    collectDeleteCommands((OMActiveObjectClass) owner, element, commands);
                }
            };
    /**
     * A child deleted from a level releases its outputs, however deeply nested in groups and
     * levels.
     */
    public final com.miremex.objectmodel.commands.k OMLevel_DELETE_OMAbstractModelElement =
            new DeleteRelationsProcessor() {
                public void collectDeleteCommands(
                        OMLevel level, OMAbstractModelElement child, Collection<ICommand> commands) {
                    RelatedCommandsFactoryProcessors.removeNestedOutputReferences(child, commands);
                }

                @Override
                public void process(OMAbstractModelElement owner, OMAbstractModelElement element, Collection commands) {
                    collectDeleteCommands((OMLevel) owner, element, commands);
                }
            };
    /**
     * A child deleted from a group releases its outputs the same way.
     */
    public final com.miremex.objectmodel.commands.k OMGroup_DELETE_OMAbstractModelElement =
            new DeleteRelationsProcessor() {
                public void collectDeleteCommands(
                        OMGroup group, OMAbstractModelElement child, Collection<ICommand> commands) {
                    RelatedCommandsFactoryProcessors.removeNestedOutputReferences(child, commands);
                }

                @Override
                public void process(OMAbstractModelElement owner, OMAbstractModelElement element, Collection commands) {
                    collectDeleteCommands((OMGroup) owner, element, commands);
                }
            };
    /**
     * Deleting a class deletes each library entry in the model that holds it.
     */
    public final com.miremex.objectmodel.commands.k OMModel_DELETE_OMActiveObjectClass = new DeleteRelationsProcessor() {
        public void collectDeleteCommands(
                OMModel model, OMActiveObjectClass aoc, Collection<ICommand> commands) {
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
    /**
     * A new stop line at a junction joins each junction-stop-line traffic light of that junction;
     * a stop line without a junction joins none.
     */
    public final com.miremex.objectmodel.commands.k OMRoad_CREATE_OMRoadStopline = new CreateRelationsProcessor() {
        public void collectCreateCommands(
                OMRoad road, OMRoadStopline stopline, Collection<ICommand> commands) {

            if (stopline.getJunction() != null) {
                OMActiveObjectClass aoc = ModelUtilities.getParentAoc(road);
                for (OMTrafficLight trafficLight : aoc.getTrafficLights()) {
                    if (trafficLight.getType() == TrafficLightType.JUNCTION_STOP_LINES &&
                            trafficLight.getJunction() == stopline.getJunction()) {
                        RelatedCommandsFactoryProcessors.addTrafficLightLine(trafficLight, stopline, commands);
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
    /**
     * A new lane connector joins each direction-line traffic light of its junction.
     */
    public final com.miremex.objectmodel.commands.k OMRoadJunction_CREATE_OMLaneConnector = new CreateRelationsProcessor() {
        public void collectCreateCommands(
                OMRoadJunction roadJunction, OMLaneConnector laneConnector, Collection<ICommand> commands) {

            OMActiveObjectClass aoc = ModelUtilities.getParentAoc(roadJunction);
            for (OMTrafficLight trafficLight : aoc.getTrafficLights()) {
                if (trafficLight.getType() == TrafficLightType.JUNCTION_DIRECTION_LINES &&
                        trafficLight.getJunction() == roadJunction) {
                    RelatedCommandsFactoryProcessors.addTrafficLightLine(trafficLight, laneConnector, commands);
                }
            }
        }

        @Override
        public void process(OMAbstractModelElement owner, OMAbstractModelElement element, Collection commands) {
            collectCreateCommands((OMRoadJunction) owner, (OMLaneConnector) element, commands);
        }
    };

    /**
     * Choosing the NATIVE engine turns on a fixed number of replications and stopping after an
     * iteration count; other engines add nothing.
     */
    public final com.miremex.objectmodel.commands.k OMOptimizationExperiment_OPTIMIZATION_ENGINE =
            new TypedRelationsProcessor("OPTIMIZATION_ENGINE") {
                public void collectEngineCommands(
                        OMOptimizationExperiment experiment, Object engine, Collection<ICommand> commands) {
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

    /**
     * Places an element's inspection window next to its parent: 25 right and 20 down from an
     * embedded object, 15 and 10 from another graphical parent. Example: parent at (100, 40) gives
     * (115, 50).
     */
    public final com.miremex.objectmodel.commands.k OMAbstractModelElement_CONFIGURE_INSPECTION_WINDOW_COORDINATES =
            new TypedRelationsProcessor("CONFIGURE_INSPECTION_WINDOW_COORDINATES") {
                public void collectCoordinateCommands(
                        OMAbstractModelElement element, Object value, Collection<ICommand> commands) {
                    if (element instanceof IElementWithInspectionWindow elementWithWindow) {
                        OMInspectionWindow inspectionWindow = elementWithWindow.getInspectionWindow();
                        OMAbstractModelElement parent = inspectionWindow.getParent();
                        if (parent instanceof OMAbstractGraphicalElement graphicalParent) {
                            // place the window with an offset from its parent element
                            GPoint point = new GPoint();
                            RackPassages.copyLocation(graphicalParent, point);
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

    /**
     * Walks groups and levels recursively and removes the run configuration output reference of
     * each output found; other elements are passed over.
     */
    private static void removeNestedOutputReferences(
            OMAbstractModelElement child, Collection<ICommand> commands) {
        if (child instanceof IOutput) {
            removeOutputReference(child, commands);
        } else if (child instanceof OMGroup) {
            for (OMAbstractAnimationLayerElement grandChild : ((OMGroup) child).getChildren()) {
                removeNestedOutputReferences(grandChild, commands);
            }
        } else if (child instanceof OMLevel) {
            for (OMAbstractAnimationLayerElement grandChild : ((OMLevel) child).getChildren()) {
                removeNestedOutputReferences(grandChild, commands);
            }
        }

    }

    /**
     * Writes the schedule's preview start date as Schedule.getPreviewStartDate computes it from
     * the given settings.
     */
    static void addSchedulePreviewStartDateCommand(
            Collection<ICommand> commands, OMSchedule schedule,
            RepresentationTypeEnum representationType, boolean timePreviewStartDateDefined,
            long rawTPSD, TimeUnitsIntervalEnum timePreviewStartDateUnits) {
        CommandUtils.createCommandWithCheck
                (commands, schedule, "SCHEDULE_PREVIEW_START_DATE", Schedule.getPreviewStartDate(
                        representationType, timePreviewStartDateDefined, rawTPSD, timePreviewStartDateUnits));
    }

    // With snapping on, the interval bounds move to the nearest multiple of the snap step (the
    // bounds and the step in milliseconds); with snapping off the intervals stay as they are.
    private static void addScheduleSnapCommands(
            Collection<ICommand> commands, OMSchedule schedule,
            RepresentationTypeEnum representationType, boolean snapTo,
            long snapToValue, TimeUnitsIntervalEnum snapToTimeUnits) {
        long step = ScheduleUtils.getValueInMilliseconds(snapToValue, snapToTimeUnits);
        // A zero or negative step gives no usable multiple, so it is handled like snapping off.
        if (!snapTo || step <= 0) {
            return;
        }
        List<OMInterval> newIntervals = new ArrayList<OMInterval>();
        for (OMInterval interval : schedule.getIntervals()) {
            // Example: a step of 3,600,000 and an interval from 5,400,000 to 9,000,000 snap to
            // 7,200,000 and 10,800,000, since Math.round rounds halves up.
            newIntervals.add(new Interval(Math.round((double) interval.getStart() / step) * step,
                    Math.round((double) interval.getEnd() / step) * step, interval.getValue()));
        }
        CommandUtils.createCommandWithCheck(commands, schedule, "Intervals set", newIntervals);
    }

    /**
     * Converts the parameter's values in every optimization and parameter variation experiment of
     * every model in the workspace to the given unit.
     */
    private static void convertExperimentValuesToUnit(OMParameter parameter, IUnitEnum unit, Collection<ICommand> commands) {
        if (unit == null || parameter.getUnitType() == UnitType.NONE) {
            return;
        }

        for (Iterator<OMModel> models = WorkspaceContext.getFor(parameter).getModels().iterator(); models.hasNext(); ) {
            OMModel model = models.next();

            Collection<OMExperiment> experiments = model.getExperiments();
            for (OMExperiment experiment : experiments) {
                if (experiment instanceof OMOptimizationExperiment) {
                    convertExperimentValuesToUnit((OMOptimizationExperiment) experiment, parameter, unit, commands);
                } else if (experiment instanceof OMParamVariationExperiment) {
                    convertExperimentValuesToUnit((OMParamVariationExperiment) experiment, parameter, unit, commands);
                }
            }
        }
    }

    /**
     * Clones the parameter's value entry keeping ids, converts max, min, step, value and suggested
     * value to the unit, and stores the clone under the parameter's index.
     */
    private static void convertExperimentValuesToUnit(OMOptimizationExperiment experiment,
            OMParameter parameter, IUnitEnum unit, Collection<ICommand> commands) {
        OMOptimizationExperimentParamValue paramValue = experiment
                .getParameterValuesStore().getParameterValue(parameter);
        if (paramValue != null) {
            OMOptimizationExperimentParamValue newParametersValuesStore = (OMOptimizationExperimentParamValue)
                    CloneSupport.PRESERVING_ID.cloneComplexParamValue(experiment, paramValue);
            newParametersValuesStore.setMax(ModelUtilities.toUnitValue(paramValue.getMax(), unit));
            newParametersValuesStore.setMin(ModelUtilities.toUnitValue(paramValue.getMin(), unit));
            newParametersValuesStore.setStep(ModelUtilities.toUnitValue(paramValue.getStep(), unit));
            newParametersValuesStore.setValue(ModelUtilities.toUnitValue(paramValue.getValue(), unit));
            newParametersValuesStore.setSuggestedValue(ModelUtilities.toUnitValue(paramValue.getSuggestedValue(), unit));

            // The property name carries the parameter's index among the experiment class's
            // parameters, such as "Parameter Value 2".
            int index = experiment.getActiveObjectClass().getParameters().indexOf(parameter);
            CommandUtils.createCommandWithCheck(commands, experiment, "Parameter Value " + index, newParametersValuesStore);
        }
    }

    /**
     * Freeform and range values are kept separately; each present one is cloned, converted and
     * stored under its own indexed property.
     */
    private static void convertExperimentValuesToUnit(OMParamVariationExperiment experiment,
            OMParameter parameter, IUnitEnum unit, Collection<ICommand> commands) {
        int index = experiment.getActiveObjectClass().getParameters().indexOf(parameter);

        OMFreeformParamValue freeformParamValue = experiment.getFreeformParamValues()
                .getParameterValue(parameter);
        if (freeformParamValue != null) {
            OMFreeformParamValue newFreeformParamValue = (OMFreeformParamValue)
                    CloneSupport.PRESERVING_ID.cloneComplexParamValue(experiment, freeformParamValue);
            newFreeformParamValue.setExpression(ModelUtilities.toUnitValue(freeformParamValue.getExpression(), unit));
            CommandUtils.createCommandWithCheck(commands, experiment, "Freeform Parameter Value " + index, newFreeformParamValue);
        }

        OMRangeVariationParamValue rangeParamValue = experiment.getRangeVariationParamValues()
                .getParameterValue(parameter);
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

    /**
     * Converts a parameter's default value to the unit type, plain for NONE and otherwise the
     * type's default unit, then every embedded object and experiment value of it in every model of
     * the workspace. unit carries the parameter's type name.
     */
    private static void convertToUnitType(OMParameter parameter, UnitType unitType, String unit,
            Collection<ICommand> commands) {
        if (unitType == UnitType.NONE) {
            CommandUtils.createCommandWithCheck(commands, parameter, "Default Value",
                    ModelUtilities.toNotUnitValue(parameter.getDefaultValue()));
        } else {
            IUnitEnum newUnit = UnitUtil.getDefaultUnit(unitType);
            CommandUtils.createCommandWithCheck(commands, parameter, "Default Value",
                    ModelUtilities.toUnitValue(parameter.getDefaultValue(), newUnit));
            CommandUtils.createCommandWithCheck(commands, parameter, "Unit Of Value", newUnit);
        }

        for (Iterator<OMModel> models = WorkspaceContext.getFor(parameter).getModels().iterator(); models.hasNext(); ) {
            OMModel model = models.next();
            for (OMActiveObjectClass aoc : model.getActiveObjectClasses()) {
                for (OMEmbeddedObject embeddedObject : aoc.getEmbeddedObjects()) {
                    convertToUnitType(embeddedObject, parameter, unitType, unit, commands);
                }
            }

            Collection<OMExperiment> experiments = model.getExperiments();
            for (OMExperiment experiment : experiments) {
                if (experiment instanceof OMOptimizationExperiment) {
                    convertToUnitType((OMOptimizationExperiment) experiment, parameter, unitType, unit, commands);
                } else if (experiment instanceof OMParamVariationExperiment) {
                    convertToUnitType((OMParamVariationExperiment) experiment, parameter, unitType, unit, commands);
                }
            }
        }
    }

    /**
     * Output version: converts the value and, for a unit type, also sets the unit of value to the
     * type's default unit.
     */
    private static void convertToUnitType(OMOutput output, UnitType unitType, String unit,
            Collection<ICommand> commands) {
        if (unitType == UnitType.NONE) {
            CommandUtils.createCommandWithCheck(commands, output, "Value", ModelUtilities.toNotUnitValue(output.getValue()));
        } else {
            IUnitEnum newUnit = UnitUtil.getDefaultUnit(unitType);
            CommandUtils.createCommandWithCheck(commands, output, "Value", ModelUtilities.toUnitValue(output.getValue(), newUnit));
            CommandUtils.createCommandWithCheck(commands, output, "Unit Of Value", newUnit);
        }
    }

    private static void convertToUnitType(OMEmbeddedObject embeddedObject,
            OMParameter parameter, UnitType targetUnitType, String targetUnit, Collection<ICommand> commands) {
        // Objects without a value for the parameter, or with a null value, are skipped.
        OMParamValue paramValue = embeddedObject.getParamValue(parameter);
        if (paramValue == null) {
            return;
        }
        ICodeValue expression = paramValue.getValue();
        if (expression == null) {
            return;
        }
        CommandUtils.createCommandWithCheck(commands, paramValue, "Value", toUnitType(expression, targetUnitType));
    }

    /**
     * Replaces the optimization value entry with a clone converted to the unit type and with an
     * optimization kind valid for it.
     */
    private static void convertToUnitType(OMOptimizationExperiment experiment,
            OMParameter parameter, UnitType targetUnitType, String targetUnit, Collection<ICommand> commands) {
        OMOptimizationExperimentParamValue paramValue = experiment
                .getParameterValuesStore().getParameterValue(parameter);
        if (paramValue != null) {
            OMOptimizationExperimentParamValue newParamValue =
                    cloneWithUnitType(experiment, paramValue, parameter, targetUnitType, targetUnit);
            int index = experiment.getActiveObjectClass().getParameters().indexOf(parameter);
            CommandUtils.createCommandWithCheck(commands, experiment, "Parameter Value " + index, newParamValue);
        }
    }

    private static void convertToUnitType(OMParamVariationExperiment experiment,
            OMParameter parameter, UnitType targetUnitType, String targetUnit, Collection<ICommand> commands) {
        int index = experiment.getActiveObjectClass().getParameters().indexOf(parameter);

        OMFreeformParamValue freeformParamValue = experiment.getFreeformParamValues()
                .getParameterValue(parameter);
        if (freeformParamValue != null) {
            OMFreeformParamValue newFreeformParamValue =
                    cloneWithUnitType(experiment, freeformParamValue, targetUnitType, targetUnit);
            CommandUtils.createCommandWithCheck(commands, experiment, "Freeform Parameter Value " + index, newFreeformParamValue);
        }

        OMRangeVariationParamValue rangeParamValue = experiment.getRangeVariationParamValues()
                .getParameterValue(parameter);
        if (rangeParamValue != null) {
            OMRangeVariationParamValue newRangeParamValue = cloneWithUnitType(experiment, rangeParamValue,
                    parameter, targetUnitType, targetUnit);
            CommandUtils.createCommandWithCheck(commands, experiment, "Range Variation Parameter Value " + index, newRangeParamValue);
        }
    }

    /**
     * Clones keeping ids, then sets the kind and converts every bound and value with toUnitType; a
     * null bound stays null.
     */
    private static OMOptimizationExperimentParamValue cloneWithUnitType(OMOptimizationExperiment experiment,
            OMOptimizationExperimentParamValue paramValue, OMParameter parameter, UnitType targetUnitType,
            String targetUnit) {
        OMOptimizationExperimentParamValue newParamValue = (OMOptimizationExperimentParamValue)
                CloneSupport.PRESERVING_ID.cloneComplexParamValue(experiment, paramValue);
        newParamValue.setType(typeForUnitType(newParamValue.getType(), parameter, targetUnitType, targetUnit));
        newParamValue.setMax(toUnitType(paramValue.getMax(), targetUnitType));
        newParamValue.setMin(toUnitType(paramValue.getMin(), targetUnitType));
        newParamValue.setStep(toUnitType(paramValue.getStep(), targetUnitType));
        newParamValue.setValue(toUnitType(paramValue.getValue(), targetUnitType));
        newParamValue.setSuggestedValue(toUnitType(paramValue.getSuggestedValue(), targetUnitType));
        return newParamValue;
    }



	// clones a freeform value, converting its expression to the given unit type
	private static OMFreeformParamValue cloneWithUnitType(OMParamVariationExperiment parent, OMFreeformParamValue value, UnitType streamingUnitType, String targetTypeName) {
		OMFreeformParamValue res = CloneSupport.PRESERVING_ID.cloneComplexParamValue(parent, value);
		ICodeValue val = RelatedCommandsFactoryProcessors.toUnitType(value.getExpression(), streamingUnitType);
		res.setExpression(val);
		return res;
	}

	// clones a range value, adjusting its type and converting all its bounds to the given unit type
	private static OMRangeVariationParamValue cloneWithUnitType(OMParamVariationExperiment parent, OMRangeVariationParamValue value, OMParameter parameter, UnitType streamingUnitType, String targetTypeName) {
		OMRangeVariationParamValue res = CloneSupport.PRESERVING_ID.cloneComplexParamValue(parent, value);
		RangeVariationParamTypeEnum newTypeEnum = RelatedCommandsFactoryProcessors.typeForUnitType(res.getType(), parameter, streamingUnitType, targetTypeName);
		res.setType(newTypeEnum);
		res.setExpression(RelatedCommandsFactoryProcessors.toUnitType(value.getExpression(), streamingUnitType));
		res.setFrom(RelatedCommandsFactoryProcessors.toUnitType(value.getFrom(), streamingUnitType));
		res.setTo(RelatedCommandsFactoryProcessors.toUnitType(value.getTo(), streamingUnitType));
		res.setStep(RelatedCommandsFactoryProcessors.toUnitType(value.getStep(), streamingUnitType));
		return res;
	}

	/**
	 * Decides which optimization kind a value keeps after a unit type change. With NONE and
	 * boolean, BOOLEAN stays and other kinds become FIXED; with int or double, BOOLEAN becomes
	 * FIXED; with a unit type, BOOLEAN becomes FIXED and others stay.
	 */
	private static OptimizationParamTypeEnum typeForUnitType(OptimizationParamTypeEnum type, OMParameter param, UnitType streamingUnitType, String targetTypeName) {
		if (streamingUnitType == UnitType.NONE) {
			if (targetTypeName.equals("boolean")) {
				return type == OptimizationParamTypeEnum.BOOLEAN ? type : OptimizationParamTypeEnum.FIXED;
			}
			if (targetTypeName.equals("int")) {
				return type == OptimizationParamTypeEnum.BOOLEAN ? OptimizationParamTypeEnum.FIXED : type;
			}
			if (targetTypeName.equals("double")) {
				return type == OptimizationParamTypeEnum.BOOLEAN ? OptimizationParamTypeEnum.FIXED : type;
			}
			// any other type without units can't be varied
			return OptimizationParamTypeEnum.FIXED;
		} else {
			return type == OptimizationParamTypeEnum.BOOLEAN ? OptimizationParamTypeEnum.FIXED : type;
		}
	}

	/**
	 * Range variation keeps its kind for int and double without units, or for any type with units;
	 * anything else becomes FIXED.
	 */
	private static RangeVariationParamTypeEnum typeForUnitType(RangeVariationParamTypeEnum type, OMParameter param, UnitType streamingUnitType, String targetTypeName) {
		if (streamingUnitType == UnitType.NONE) {
			if (targetTypeName.equals("int") || targetTypeName.equals("double")) {
				return type;
			}
			return RangeVariationParamTypeEnum.FIXED;
		}

		return type;
	}

	/**
	 * Null stays null; NONE strips the unit, and any other unit type converts to its default unit.
	 */
	private static ICodeValue toUnitType(ICodeValue value, UnitType streamingUnitType) {
		if (value == null) {
			return null;
		}
		if (streamingUnitType == UnitType.NONE) {
			return ModelUtilities.toNotUnitValue(value);
		} else {
			return ModelUtilities.toUnitValue(value, UnitUtil.getDefaultUnit(streamingUnitType));
		}
	}

	/**
	 * Converts the schedule default between double, integer and on/off; when no conversion
	 * applies, no commands are made.
	 */
	private static void convertScheduleValueType(OMSchedule schedule, ValueTypeEnum streamingToValueType, Collection<ICommand> commands) {
		// get current default value
		Object defaultValue = schedule.getDefaultValue();
		ValueTypeEnum currentValueType = schedule.getValueType();
		if (currentValueType != streamingToValueType) {
			// cast to new type if needed
			Object newValue = null;
			// Examples: true to double gives 1.0; 2.6 to integer gives 3; 0.5 to on/off gives true
			// and -1 gives false. A default already of the target class, or of another class,
			// leaves newValue null.
			switch (streamingToValueType) {
			case double_:
				if (defaultValue instanceof Boolean) {
					boolean value = (Boolean) defaultValue;
					newValue = value ? 1.0 : 0.0;
				} else if (defaultValue instanceof Integer) {
					int value = ((Integer) defaultValue).intValue();
					newValue = (double) value;
				}
				break;
			case integer:
				if (defaultValue instanceof Boolean) {
					boolean value = (Boolean) defaultValue;
					newValue = value ? 1 : 0;
				} else if (defaultValue instanceof Double) {
					double value = (Double) defaultValue;
					newValue = (int) Math.round(value);
				}
				break;
			case onOff:
				if (defaultValue instanceof Integer) {
					int value = (Integer) defaultValue;
					newValue = (value > 0);
				} else if (defaultValue instanceof Double) {
					double value = (Double) defaultValue;
					newValue = (value > 0.0);
				}
			}
			// generate commands with new default value, new intervals values and new exceptions values
			if (newValue != null) {
				CommandUtils.createCommandWithCheck(commands, schedule, "Default Value", newValue);
				CommandUtils.createCommandWithCheck(commands, schedule, "Intervals set", ScheduleUtils.updateIntervalsValue(schedule.getIntervals(), streamingToValueType));
				CommandUtils.createCommandWithCheck(commands, schedule, "Exceptions set", ScheduleUtils.updateExceptionsValue(schedule.getExceptions(), streamingToValueType));
			}
		}
	}

	/**
	 * Refits the stop lines on one side of a road to a new lane count. Example: forward lanes 3 to
	 * 2; a stop line from left 3 to right 1 keeps right 1 and, as its left equals the old count,
	 * gets left 2; one with right lane 2 or more gets left 2 and right 0.
	 */
	private static void fitStoplinesToLanesCount(Collection<ICommand> result, OMRoad road, Object newDirection, boolean isForward) {
		Integer newDirectionNum = (Integer) newDirection;
		for (OMAbstractGraphicalElement el : road.getAnimationLayerElements()) {
			if (el instanceof OMRoadStopline) {
				OMRoadStopline line = (OMRoadStopline) el;
				if (line.isOnForwardSide() == isForward) {
					// The present lane count on this side, used to spot stop lines whose left edge
					// sits at the old outermost lane.
					int beyondBackLane = (isForward) ? road.getForwardLanesCount() : road.getBackwardLanesCount();
					if (line.getRightLane() >= newDirectionNum) { // stopline completely outside of new range
						CommandUtils.createCommandWithCheck(result, line, "Left Lane", newDirectionNum);
						CommandUtils.createCommandWithCheck(result, line, "Right Lane", 0);
					} else if (line.getLeftLane() == beyondBackLane || line.getLeftLane() > newDirectionNum) { // only left bound moved
						CommandUtils.createCommandWithCheck(result, line, "Left Lane", newDirectionNum);
					} // else - stopline is inside new bounds
				}
			}
		}
	}


	/**
	 * Adds one lane connector command per junction end of the road; a road whose source and target
	 * are the same junction gets only one.
	 */
	private static void addLaneConnectorsCommands(Collection<ICommand> result, OMRoad road, Class<? extends ICommand> commandClass) {
		if (road.getSource() instanceof OMRoadJunction) {
			OMRoadJunction junction = (OMRoadJunction) road.getSource();
			ICommand command = ScaleProcessor.createLaneConnectorsCommand(junction, commandClass, road);
			result.add(command);
		}
		if (road.getSource() != road.getTarget() && road.getTarget() instanceof OMRoadJunction) {
			OMRoadJunction junction = (OMRoadJunction) road.getTarget();
			ICommand command = ScaleProcessor.createLaneConnectorsCommand(junction, commandClass, road);
			result.add(command);
		}
	}

	// removes the stopline from all stopline-based traffic lights
	private static void removeFromTrafficLights(OMRoadStopline line, Collection<ICommand> result) {
		List<OMTrafficLight> lights = ModelUtilities.getParentAoc(line).getTrafficLights();
		for (OMTrafficLight light : lights) {
			if (light.getType() == TrafficLightType.STOP_LINES
					|| light.getType() == TrafficLightType.JUNCTION_STOP_LINES) {
				removeTrafficLightLine(light, line, result);
			}
		}
	}

	// removes the lane connector from all direction-based traffic lights
	private static void removeFromTrafficLights(OMLaneConnector laneConnector, Collection<ICommand> result) {
		List<OMTrafficLight> lights = ModelUtilities.getParentAoc(laneConnector).getTrafficLights();
		for (OMTrafficLight light : lights) {
			if (light.getType() == TrafficLightType.JUNCTION_DIRECTION_LINES) {
				removeTrafficLightLine(light, laneConnector, result);
			}
		}
	}

	// removes the line and its states from the traffic light
	private static void removeTrafficLightLine(OMTrafficLight light, ITrafficLightLine line, Collection<ICommand> result) {
		// Lines and states are parallel lists, so the states at the line's index are read before
		// the two remove commands; a line the light does not hold adds nothing.
		int index = light.getLines().indexOf(line);
		if (index != -1) {
			List<TrafficLightState> states = light.getStates().get(index);
			result.add(new ALObservableListCommandFactory<ITrafficLightLine>(light, "TRAFFIC_LIGHT_LINES").createRemoveCommand(line));
			result.add(new ALObservableListCommandFactory<List<TrafficLightState>>(light, "TRAFFIC_LIGHT_STATES").createRemoveCommand(states));
		}
	}

	/**
	 * Update commands go to the conveyors the search finds; the passed conveyor is included only
	 * if the search adds it.
	 */
	private static void updateConnectedConveyors(OMConveyor conv, Collection<ICommand> result) {
		Set<OMConveyor> connected = new HashSet<>();
		MaterialUtilities.findConnectedConveors((Conveyor) conv, (Collection) connected);
		connected.forEach(it -> result.add(new UpdateConveyorCommand(it)));
	}

	/**
	 * A null road deletes every lane connector of the junction; otherwise only those starting or
	 * ending on the road, each after leaving its traffic lights.
	 */
	public static void deleteLaneConnectors(OMRoadJunction junction, OMRoad road, Collection<ICommand> res) {
		for (OMLaneConnector laneConnector : junction.getLaneConnectors()) {
			if (road == null || laneConnector.getSource() == road || laneConnector.getTarget() == road) {
				removeFromTrafficLights(laneConnector, res);
				res.add(new DeleteCommand(laneConnector));
			}
		}
	}

	// adds the line to the traffic light; its states are red, except yellow phases of the first line
	private static void addTrafficLightLine(OMTrafficLight light, ITrafficLightLine newTrafficLightLine, Collection<ICommand> collection) {
		collection.add(new ALObservableListCommandFactory<ITrafficLightLine>(light, "TRAFFIC_LIGHT_LINES").createAddCommand(newTrafficLightLine));
		// Example: first-line states [GREEN, YELLOW, RED] give [RED, YELLOW, RED]; a light with no
		// states gives one RED per duration.
		List<TrafficLightState> states = light.getStates().size() > 0 ? light.getStates().get(0)
				.stream()
				.map(it -> (it == TrafficLightState.YELLOW) ? TrafficLightState.YELLOW : TrafficLightState.RED)
				.collect(Collectors.toList()) : Stream.generate(() -> TrafficLightState.RED).limit(light.getDurations().size()).collect(Collectors.toList());
		collection.add(new ALObservableListCommandFactory<List<TrafficLightState>>(light, "TRAFFIC_LIGHT_STATES").createAddCommand(states));
	}

	/**
	 * Gathers the present states by road from the lines the light's type uses; a missing junction,
	 * no lines or another type gives an empty result.
	 */
	static Optional<StatesSource> collectStates(OMTrafficLight light) {
		switch (light.getType()) {
		case STOP_LINES:
			return RoadStatesSource.collect(light.getLines(), light.getStates());
		case JUNCTION_DIRECTION_LINES:
			if (light.getJunction() == null) {
				return Optional.empty();
			} else {
				return RoadStatesSource.collect(light.getJunction().getLaneConnectors(), light.getStates());
			}
		case JUNCTION_STOP_LINES:
			if (light.getJunction() == null) {
				return Optional.empty();
			} else {
				return RoadStatesSource.collect(light.getJunction().getStopLines(), light.getStates());
			}
		default:
			return Optional.empty();
		}
	}

	/**
	 * Fresh empty lists for a light left without lines.
	 */
	static LinesAndStates emptyLines() {
		return new LinesAndStates(new ArrayList<ITrafficLightLine>(), new ArrayList<List<TrafficLightState>>());
	}

	/**
	 * The light's present lines and states, as its getters return them.
	 */
	static LinesAndStates currentLines(OMTrafficLight light) {
		return new LinesAndStates(light.getLines(), light.getStates());
	}

	// every line gets its own copy of the same states
	private static LinesAndStates linesWithStates(List<? extends ITrafficLightLine> lines, final List<TrafficLightState> states) {
		return new LinesAndStates(CollectionUtils.copyList(lines), lines.stream().map(i -> CollectionUtils.copyList(states)).collect(Collectors.toList()));
	}

	// every line gets the states stored for its road
	private static LinesAndStates linesWithStates(List<? extends ITrafficLightLine> lines, StatesSource statesSource) {
		return new LinesAndStates(CollectionUtils.copyList(lines), lines.stream().map(l -> statesSource.getStates(l.getRoad())).collect(Collectors.toList()));
	}

	/**
	 * Removes from the named list of the model's run configuration the entry the finder returns
	 * for the element; no run configuration, or no match, adds nothing.
	 */
	private static void removeRunConfigurationReference(OMAbstractModelElement element, String propertyName, BiFunction<OMRunConfiguration, OMAbstractModelElement, OMAbstractModelElement> referenceFinder, Collection<ICommand> res) {
		OMRunConfiguration runConf = element.getModel().getRunConfiguration();
		if (runConf == null) {
			return;
		}
		OMAbstractModelElement referenceToRemove = referenceFinder.apply(runConf, element);
		if (referenceToRemove != null) {
			res.add(new ALObservableListCommandFactory<OMAbstractModelElement>(runConf, propertyName).createRemoveCommand(referenceToRemove));
		}
	}

	// removes the run configuration input referencing the element
	private static void removeInputReference(OMAbstractModelElement element, Collection<ICommand> res) {
		// Matches the first input whose reference resolves to this very element.
		BiFunction<OMRunConfiguration, OMAbstractModelElement, OMAbstractModelElement> referenceFinder = (runConf, elem) -> {
			return runConf.getInputsList().stream().filter(it -> it.getInputReference().getElement() == elem).findFirst().orElse(null);
		};
		removeRunConfigurationReference(element, "INPUTS_REFERENCES", referenceFinder, res);
	}

	// removes the run configuration output referencing the element
	private static void removeOutputReference(OMAbstractModelElement element, Collection<ICommand> res) {
		BiFunction<OMRunConfiguration, OMAbstractModelElement, OMAbstractModelElement> referenceFinder = (runConf, elem) -> {
			return runConf.getOutputsList().stream().filter(it -> it.getOutputReference().getElement() == elem).findFirst().orElse(null);
		};
		removeRunConfigurationReference(element, "OUTPUT_REFERENCES", referenceFinder, res);
	}

	private static void removeUnusedResourceReferences(OMResource resource, Collection<ICommand> res) {
		if (resource == null) {
			return;
		}
		// A resource with more than one reference, or one used from user code, keeps its run
		// configuration input and output.
		boolean hasAnimations = resource.getReferences().size() > 1;
		boolean usedInCode = resource.isReferencedFromUserCode();
		if (hasAnimations || usedInCode) {
			return;
		}
		removeInputReference(resource, res);
		removeOutputReference(resource, res);
	}

	/**
	 * A null or non-existent resource is left alone; others follow the unused-resource rule.
	 */
	private static void removeExistingResourceReferences(OMResource newProperty, Collection<ICommand> res) {
		if (newProperty == null || !newProperty.isExists()) {
			return;
		}
		removeUnusedResourceReferences(newProperty, res);
	}

	/**
	 * Fits units and aisles into the rack's present width for a configuration type.
	 */
	private static void fitRackToWidth(OMRackStorage rack, RackConfigurationTypeEnum rackType, Collection<ICommand> commands) {
		int numberOfUnits = rack.getNumberOfUnits();
		double storageUnitLength = ScaleUtilities.toPixels(rack, rack.getSlotDepth());
		double oldWidth = MaterialUtilities.getStorageWidth(rack);
		double unitsLength = storageUnitLength * numberOfUnits;
		// Example: 4 units of 150 px in a 500 px rack need 600, so the aisle width becomes 0 and
		// the rack width 600.
		if (unitsLength >= oldWidth) {
			// in this case we need to reset aisle width to 0 and increase rack length to total units length
			CommandUtils.createCommandWithCheck(commands, rack, "STORAGE_RACK_AISLE_WIDTH", new UnitValue(0.0, (LengthUnits) rack.getAisleWidth().getUnit()));
			CommandUtils.createCommandWithCheck(commands, rack, "STORAGE_RACK_WIDTH", ScaleUtilities.toUnits(unitsLength, rack, rack.getWidth()));
		} else {
			double newDepth;
			int numberOfAisles;
			if (rackType == RackConfigurationTypeEnum.SINGLE_BAY) {
				// Single bay: one aisle between each pair of neighbouring units.
				numberOfAisles = numberOfUnits - 1;
			} else {
				// Other configurations put one aisle per two bays. Example: 5 back-to-back units
				// without a single first unit give 4 bays and 2 aisles; with one, 5 bays and again
				// 2 aisles; 2 units give 1 bay and no aisle.
				boolean hasSingleFirstBay = (rackType == RackConfigurationTypeEnum.BACK_TO_BACK) && rack.isSingleUnitFirst();
				int numberOfBays = (hasSingleFirstBay) ? numberOfUnits : numberOfUnits - 1;
				numberOfAisles = numberOfBays / 2;
			}
			// No aisle: depth = width / units. Otherwise aisle = spare width / aisles: width 600
			// with 4 single-bay units of 100 gives 3 aisles of 200 / 3, about 66.7 px.
			if (numberOfAisles == 0) {
				newDepth = oldWidth / numberOfUnits;
				// in this case we need to set rack depth to rack length divided by number of slots
				CommandUtils.createCommandWithCheck(commands, rack, "STORAGE_RACK_DEPTH", ScaleUtilities.toUnits(newDepth, rack, rack.getSlotDepth()));
			} else {
				double newAisleWidth = (oldWidth - unitsLength) / numberOfAisles;
				CommandUtils.createCommandWithCheck(commands, rack, "STORAGE_RACK_AISLE_WIDTH", ScaleUtilities.toUnits(newAisleWidth, rack, rack.getAisleWidth()));
			}
		}
	}



	// collects traffic light states keyed by road name
	private static final class RoadStatesSource<T extends ITrafficLightLine> implements StatesSource {
		/**
		 * Road name to states; every line without a road maps to one shared key.
		 */
		private final Map<String, List<TrafficLightState>> statesByRoad;
		private final OMRoadJunction junction;
		/**
		 * Becomes true at the first disagreement and is never reset.
		 */
		private boolean conflict;

		/**
		 * The first line fixes the junction that every later line must share.
		 */
		public RoadStatesSource(T firstLine, List<TrafficLightState> firstState) {
			junction = firstLine.getJunction();
			statesByRoad = new HashMap<>();
			statesByRoad.put(roadName(firstLine.getRoad()), firstState);
			conflict = false;
		}

		@Override
		public boolean hasConflict() {
			return conflict;
		}

		@Override
		public OMRoadJunction getJunction() {
			return junction;
		}

		@Override
		public int getRoadCount() {
			return statesByRoad.size();
		}

		/**
		 * A line conflicts when its junction differs from the first line's, one null and one not
		 * included, or when its road already has states of another length or with a different
		 * state at any position. Example: road r1 with [GREEN, RED] then [GREEN, RED] agrees;
		 * [RED, RED] conflicts.
		 */
		public void add(T line, List<TrafficLightState> state) {
			if (junction == null) {
				if (line.getJunction() != null) {
					conflict = true;
					return;
				}
			} else {
				if (!junction.equals(line.getJunction())) {
					conflict = true;
					return;
				}
			}
			OMRoad road = line.getRoad();
			List<TrafficLightState> storedState = statesByRoad.get(roadName(road));
			if (storedState == null) {
				statesByRoad.put(roadName(road), state);
			} else {
				if (storedState.size() != state.size()) {
					conflict = true;
					return;
				}
				for (int i = 0; i < storedState.size(); i++) {
					if (!storedState.get(i).equals(state.get(i))) {
						conflict = true;
						return;
					}
				}
			}
		}

		@Override
		public List<TrafficLightState> getStates(OMAbstractModelElement road) {
			// Unknown roads get a new empty list; known roads get copyList of the stored list.
			List<TrafficLightState> state = statesByRoad.get(roadName(road));
			return (state == null) ? new ArrayList<>() : CollectionUtils.copyList(state);
		}

		/**
		 * No lines gives an empty result. states must hold at least one entry per line, since
		 * entry i is read for line i.
		 */
		public static <T extends ITrafficLightLine> Optional<StatesSource> collect(List<T> lines, List<List<TrafficLightState>> states) {
			if (lines.size() == 0) {
				return Optional.empty();
			}
			T firstLine = lines.get(0);
			RoadStatesSource<T> ls = new RoadStatesSource<>(firstLine, states.get(0));
			for (int i = 1; i < lines.size(); i++) {
				T line = lines.get(i);
				ls.add(line, states.get(i));
			}
			return Optional.of(ls);
		}

		/**
		 * Roads are keyed by name, so two roads with the same name share one entry.
		 */
		private static String roadName(OMAbstractModelElement element) {
			return (element == null) ? "" : element.getName();
		}

		@Override
		public boolean coversJunction(OMRoadJunction junction) {
			if (junction == null) {
				return false;
			}
			if (this.junction == null) {
				return false;
			}
			if (!this.junction.equals(junction)) {
				return false;
			}
			// check if all stoplines roads are here in states source
			Set<String> stoplines = new HashSet<>(statesByRoad.size()); // just a small workspace set
			// Unlike roadName, this reads getRoad().getName() directly, so each stop line of the
			// junction needs a road.
			for (OMRoadStopline line : junction.getStopLines()) {
				String name = line.getRoad().getName();
				if (!statesByRoad.containsKey(name)) {
					return false;
				}
				stoplines.add(name);
			}

			// just check if all states are covered
			Iterator<String> states = statesByRoad.keySet().iterator();
			while (states.hasNext()) {
				String road = states.next();
				if (!stoplines.contains(road)) {
					return false;
				}
			}
			return true;
		}

	}
}
