package com.miremex.objectmodel.commands;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.FlowChartsUsage;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.cloud.OMOutput;
import com.miremex.objectmodel.elements.graphical.IMethod;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.OMFunction;
import com.miremex.objectmodel.elements.graphical.ReturnModificatorEnum;
import com.miremex.objectmodel.elements.graphical.markup.OMPointNode;
import com.miremex.objectmodel.elements.graphical.markup.OMStorage;
import com.miremex.objectmodel.elements.graphical.markup.StorageCellsDefinitionTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.StorageTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.material.OMAbstractControlledConveyorNode;
import com.miremex.objectmodel.elements.graphical.markup.road.ITrafficLightLine;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadJunction;
import com.miremex.objectmodel.elements.graphical.markup.road.TrafficLightState;
import com.miremex.objectmodel.elements.graphical.variables.EditorControlEnum;
import com.miremex.objectmodel.elements.graphical.variables.ModificatorEnum;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.graphical.variables.OMParameterEditor;
import com.miremex.objectmodel.elements.graphical.variables.ParameterEditor;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.elements.references.PackageReference;
import com.miremex.objectmodel.elements.units.IUnitEnum;
import com.miremex.objectmodel.elements.units.UnitType;
import com.miremex.objectmodel.elements.util.FlowChartsUsageLibraries;
import com.miremex.objectmodel.elements.util.ModelDefaultValues;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.ScaleUtilities;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.ui.eji;
import com.miremex.ui.nnc;
import com.miremex.util.ReferenceSupport;
import java.util.Collection;
import java.util.List;

/**
 * Property-change processors, each keyed by a property name, that add follow-up commands to the
 * collection so that dependent properties of the same element stay consistent. The processors only
 * append commands and never return a result.
 */
public class RelatedCommandsFactoryProcessors extends RelationsProcessorsList
{
   private static volatile int[] j;
   private static volatile int[] c;

   // Traffic light lines paired with their per-line state lists
   static final class k {
      private final List<? extends ITrafficLightLine> j;
      private final List<List<TrafficLightState>> c;

      public k(List<? extends ITrafficLightLine> lines, List<List<TrafficLightState>> states) {
         this.j = lines;
         this.c = states;
      }

      public List<? extends ITrafficLightLine> j() {
         return this.j;
      }

      public List<List<TrafficLightState>> c() {
         return this.c;
      }
   }

   interface c {
      boolean j();

      OMRoadJunction c();

      List<TrafficLightState> j(OMAbstractModelElement element);

      int e();

      boolean j(OMRoadJunction junction);
   }
   public final com.miremex.objectmodel.commands.k OMParameter_MODIFICATOR_PROP = new TypedRelationsProcessor("Modificator") {
      public void processTyped(OMParameter e, Object newValue, Collection<ICommand> commands) {
         ModificatorEnum me = (ModificatorEnum)newValue;
         boolean isEditorTypeChanged;
         EditorControlEnum newType;
         // Action parameters are handled as unitless, so UnitType.NONE is passed here instead of
         // the parameter's own unit type.
         if (me == ModificatorEnum.ACTION) {
            RelatedCommandsFactoryProcessors.j(e, UnitType.NONE, e.getType(), commands);
            newType = ParameterEditor.getNewEditorControlType(me, e.getType(), e.getParamEditor().getEditorControlType(), UnitType.NONE);
            isEditorTypeChanged = CommandUtils.createCommandWithCheck(commands, e, "Editor Control", newType);
         } else {
            RelatedCommandsFactoryProcessors.j(e, e.getUnitType(), e.getType(), commands);
            newType = ParameterEditor.getNewEditorControlType(me, e.getType(), e.getParamEditor().getEditorControlType(), e.getUnitType());
            isEditorTypeChanged = CommandUtils.createCommandWithCheck(commands, e, "Editor Control", newType);
         }

         // A non-static modificator always reaches the call below. A static one reaches it only
         // when the returned flag is true and the new editor control is neither a combo box nor
         // radio buttons.
         if (me != ModificatorEnum.STATIC || isEditorTypeChanged && newType != EditorControlEnum.COMBO && newType != EditorControlEnum.RADIO_BUTTONS) {
            RelatedCommandsFactoryProcessors.c(e, commands);
         }

      }

      // The cast requires the element to be an OMParameter. Any other element type throws
      // ClassCastException. The same rule holds for every process override below with its own
      // element type.
      @Override
      public void process(Object element, Object newValue, Collection commands) {
         processTyped((OMParameter)element, newValue, commands);
      }
   };
   public final com.miremex.objectmodel.commands.k OMParameter_ARRAY_PROP = new TypedRelationsProcessor("Array") {
      public void processTyped(OMParameter e, Object newValue, Collection<ICommand> commands) {
         // Unboxing requires newValue to be a non-null Boolean, otherwise a NullPointerException
         // is thrown. True selects "HyperArray" and false selects "double".
         String type = (Boolean)newValue ? "HyperArray" : "double";
         // The unit type is reset to NONE before the type is replaced, because the array type
         // chosen here carries no unit.
         CommandUtils.createCommandWithCheck(commands, e, "Unit Type", UnitType.NONE);
         RelatedCommandsFactoryProcessors.j(e, UnitType.NONE, e.getType(), commands);
         CommandUtils.createCommandWithCheck(commands, e, "Type", type);
         EditorControlEnum newType = ParameterEditor.getNewEditorControlType(e.getModificator(), type, e.getParamEditor().getEditorControlType(), UnitType.NONE);
         boolean isEditorTypeChanged = CommandUtils.createCommandWithCheck(commands, e, "Editor Control", newType);
         // A "HyperArray" type always reaches the call below. A "double" type reaches it only when
         // the editor flag is true and the control is neither a combo box nor radio buttons.
         if (!type.equals("double") || isEditorTypeChanged && newType != EditorControlEnum.COMBO && newType != EditorControlEnum.RADIO_BUTTONS) {
            RelatedCommandsFactoryProcessors.c(e, commands);
         }

      }

      @Override
      public void process(Object element, Object newValue, Collection commands) {
         processTyped((OMParameter)element, newValue, commands);
      }
   };
   public final com.miremex.objectmodel.commands.k OMParameter_EDITOR_CONTROL = new TypedRelationsProcessor("Editor Control") {
      public void processTyped(OMParameter e, Object newValue, Collection<ICommand> commands) {
         EditorControlEnum newType = (EditorControlEnum)newValue;
         if (newType != EditorControlEnum.COMBO && newType != EditorControlEnum.RADIO_BUTTONS) {
            RelatedCommandsFactoryProcessors.c(e, commands);
         }

      }

      @Override
      public void process(Object element, Object newValue, Collection commands) {
         processTyped((OMParameter)element, newValue, commands);
      }
   };
   public final com.miremex.objectmodel.commands.k OMParameter_TYPE_PROP = new TypedRelationsProcessor("Type") {
      public void processTyped(OMParameter e, Object newValue, Collection<ICommand> commands) {
         OMParameterEditor p = e.getParamEditor();
         String oldType = e.getType();
         String newType = (String)newValue;
         // The slider bounds are narrowed only on a double-to-int change. Math.round rounds half
         // up, so "2.5" becomes 3, "-2.5" becomes -2 and "-0.5" becomes 0.
         if ("int".equals(newType) && "double".equals(oldType)) {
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

         // Any type change clears the unit type, so the old unit never stays attached to the new
         // type.
         CommandUtils.createCommandWithCheck(commands, e, "Unit Type", UnitType.NONE);
         RelatedCommandsFactoryProcessors.j(e, UnitType.NONE, newType, commands);
         EditorControlEnum newEditorControlEnumType = ParameterEditor.getNewEditorControlType(e.getModificator(), (String)newValue, e.getParamEditor().getEditorControlType(), UnitType.NONE);
         boolean isEditorTypeChanged = CommandUtils.createCommandWithCheck(commands, e, "Editor Control", newEditorControlEnumType);
         // Types outside the unboxed standard Java set, such as a class name, always reach the
         // call below, whatever happens to the editor control.
         if (!ModelUtilities.UNBOXED_STANDARD_JAVA_TYPES_SET.contains(newType) || isEditorTypeChanged && newEditorControlEnumType != EditorControlEnum.COMBO && newEditorControlEnumType != EditorControlEnum.RADIO_BUTTONS) {
            RelatedCommandsFactoryProcessors.c(e, commands);
         }

      }

      @Override
      public void process(Object element, Object newValue, Collection commands) {
         processTyped((OMParameter)element, newValue, commands);
      }
   };
   public final com.miremex.objectmodel.commands.k OMParameter_UNIT_TYPE = new TypedRelationsProcessor("Unit Type") {
      public void processTyped(OMParameter e, Object newValue, Collection<ICommand> commands) {
         UnitType newUnitType = (UnitType)newValue;
         RelatedCommandsFactoryProcessors.j(e, newUnitType, e.getType(), commands);
         // A new unit type clears the type string to "" after the call above has received the
         // current type.
         CommandUtils.createCommandWithCheck(commands, e, "Type", "");
         EditorControlEnum oldEditorControlType = e.getParamEditor().getEditorControlType();
         EditorControlEnum newEditorControlType = ParameterEditor.getNewEditorControlType(e.getModificator(), e.getType(), oldEditorControlType, newUnitType);
         boolean isEditorTypeChanged = CommandUtils.createCommandWithCheck(commands, e, "Editor Control", newEditorControlType);
         if (isEditorTypeChanged && newEditorControlType != EditorControlEnum.COMBO && newEditorControlType != EditorControlEnum.RADIO_BUTTONS) {
            RelatedCommandsFactoryProcessors.c(e, commands);
         }

      }

      @Override
      public void process(Object element, Object newValue, Collection commands) {
         processTyped((OMParameter)element, newValue, commands);
      }
   };
   public final com.miremex.objectmodel.commands.k OMParameter_UNIT_OF_VALUE = new TypedRelationsProcessor("Unit Of Value") {
      public void processTyped(OMParameter e, Object newValue, Collection<ICommand> commands) {
         IUnitEnum newUnit = (IUnitEnum)newValue;
         // The default value is re-expressed in the new unit, so the stored value carries the unit
         // the user selected.
         CommandUtils.createCommandWithCheck(commands, e, "Default Value", ModelUtilities.toUnitValue(e.getDefaultValue(), newUnit));
         RelatedCommandsFactoryProcessors.j(e, newUnit, commands);
      }

      @Override
      public void process(Object element, Object newValue, Collection commands) {
         processTyped((OMParameter)element, newValue, commands);
      }
   };
   public final com.miremex.objectmodel.commands.k OMOutput_TYPE_PROP = new TypedRelationsProcessor("Type") {
      public void processTyped(OMOutput e, Object newValue, Collection<ICommand> commands) {
         String newType = (String)newValue;
         CommandUtils.createCommandWithCheck(commands, e, "Unit Type", UnitType.NONE);
         RelatedCommandsFactoryProcessors.j(e, UnitType.NONE, newType, commands);
      }

      @Override
      public void process(Object element, Object newValue, Collection commands) {
         processTyped((OMOutput)element, newValue, commands);
      }
   };
   public final com.miremex.objectmodel.commands.k OMOutput_UNIT_TYPE = new TypedRelationsProcessor("Unit Type") {
      public void processTyped(OMOutput e, Object newValue, Collection<ICommand> commands) {
         UnitType newUnitType = (UnitType)newValue;
         RelatedCommandsFactoryProcessors.j(e, newUnitType, e.getType(), commands);
         CommandUtils.createCommandWithCheck(commands, e, "Type", "");
      }

      @Override
      public void process(Object element, Object newValue, Collection commands) {
         processTyped((OMOutput)element, newValue, commands);
      }
   };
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
   public final com.miremex.objectmodel.commands.k OMEmbeddedObject_REPLICATION_PROP = new TypedRelationsProcessor("Replication") {
      public void processTyped(OMEmbeddedObject e, Object newValue, Collection<ICommand> commands) {
         // When this condition holds, the replication code falls back to the literal 100.
         if (Boolean.TRUE.equals(newValue) && e.getReplicationCode() == null || !StringUtilities.containsCode(e.getReplicationCode())) {
            CommandUtils.createCommandWithCheck(commands, e, "ReplicationCode", new CodeValue("100"));
         }

      }

      @Override
      public void process(Object element, Object newValue, Collection commands) {
         processTyped((OMEmbeddedObject)element, newValue, commands);
      }
   };
   public final com.miremex.objectmodel.commands.k OMActiveObjectClass_FLOWCHARTS_USAGE = new TypedRelationsProcessor("Flowcharts Usage") {
      public void processTyped(OMActiveObjectClass e, Object newValue, Collection<ICommand> commands) {
         // Any value that is not a FlowChartsUsage, null included, adds no commands.
         if (newValue instanceof FlowChartsUsage) {
            FlowChartsUsage usage = (FlowChartsUsage)newValue;
            WorkspaceContext context = WorkspaceContext.getFor(e);
            // Each library package is resolved against the workspace context before the membership
            // check. Only packages that are not already in the model dependencies get their own
            // add command.
            FlowChartsUsageLibraries.getLibraryPackages(usage).stream().map(PackageReference::new).peek((reference) -> {
               ReferenceSupport.doResolve((IReference)reference, context);
            }).filter((reference) -> {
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
   public final com.miremex.objectmodel.commands.k IMethod_RETURN_MODIFICATOR_PROP = new TypedRelationsProcessor("ReturnModificator") {
      public void processTyped(IMethod e, Object newValue, Collection<ICommand> commands) {
         // This processor and the next one keep the return modificator and the return type in
         // agreement. Choosing "returns value" while the type is "void" sets the type to "double".
         if (ReturnModificatorEnum.RETURNS_VALUE.equals(newValue) && "void".equals(e.getReturnType())) {
            CommandUtils.createCommandWithCheck(commands, (OMAbstractModelElement)e, "ReturnType", "double");
         }

      }

      @Override
      public void process(Object element, Object newValue, Collection commands) {
         processTyped((IMethod)element, newValue, commands);
      }
   };
   public final com.miremex.objectmodel.commands.k IMethod_RETURN_TYPE_PROP = new TypedRelationsProcessor("ReturnType") {
      public void processTyped(IMethod e, Object newValue, Collection<ICommand> commands) {
         // Only a change away from "void" is handled here. Changing a non-void type to "void"
         // leaves the modificator as it is.
         if ("void".equals(e.getReturnType()) && !"void".equals(newValue)) {
            CommandUtils.createCommandWithCheck(commands, (OMAbstractModelElement)e, "ReturnModificator", ReturnModificatorEnum.RETURNS_VALUE);
         }

      }

      @Override
      public void process(Object element, Object newValue, Collection commands) {
         processTyped((IMethod)element, newValue, commands);
      }
   };
   public final com.miremex.objectmodel.commands.k OMFunction_RETURN_MODIFICATOR_PROP = new TypedRelationsProcessor("ReturnModificator") {
      public void processTyped(OMFunction e, Object newValue, Collection<ICommand> commands) {
         // The old default body is computed from the current modificator and return type, before
         // the change takes effect.
         String oldBody = ModelDefaultValues.getFunctionDefaultCode(e.getReturnModificator(), e.getReturnType());
         String body = e.getBody();
         // The body is regenerated only when it is null, blank, or equal after trimming to the old
         // default. Any body the user has edited is kept.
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
   public final com.miremex.objectmodel.commands.k OMFunction_RETURN_TYPE_PROP = new TypedRelationsProcessor("ReturnType") {
      public void processTyped(OMFunction e, Object newValue, Collection<ICommand> commands) {
         // This is the same rule as for the return modificator, except that the new default uses
         // the new return type and the current modificator.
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
   public final com.miremex.objectmodel.commands.k OMStorage_STORAGE_CELL_DEFINITION_TYPE = new TypedRelationsProcessor("Storage Cell Definition Type") {
      public void processTyped(OMStorage e, Object newValue, Collection<ICommand> commands) {
         StorageCellsDefinitionTypeEnum oldDefinitionType = e.getCellsDefinitionType();
         // Only a switch between cell width and number of cells writes a value. The value written
         // is computed from the storage in its current state. Any other transition, including
         // setting the same definition type again, adds nothing.
         if (oldDefinitionType == StorageCellsDefinitionTypeEnum.CELL_WIDTH && newValue == StorageCellsDefinitionTypeEnum.NUMBER_OF_CELLS) {
            CommandUtils.createCommandWithCheck(commands, e, "Storage Number of Cells", Integer.valueOf(ModelUtilities.getNumberOfCells(e)));
         } else if (oldDefinitionType == StorageCellsDefinitionTypeEnum.NUMBER_OF_CELLS && newValue == StorageCellsDefinitionTypeEnum.CELL_WIDTH) {
            CommandUtils.createCommandWithCheck(commands, e, "Storage Cell Width", Double.valueOf(ModelUtilities.getCellWidth(e)));
         }

      }

      @Override
      public void process(Object element, Object newValue, Collection commands) {
         processTyped((OMStorage)element, newValue, commands);
      }
   };
   public final com.miremex.objectmodel.commands.k OMStorage_1_STORAGE_TYPE_PROP = new TypedRelationsProcessor("Storage Type") {
      public void processTyped(OMStorage e, Object newValue, Collection<ICommand> commands) {
         StorageTypeEnum type = (StorageTypeEnum)newValue;
         // Only the twoAisles storage type gets a connection source, and every other type clears
         // it to null. The connection target is recomputed for every type.
         if (type == StorageTypeEnum.twoAisles) {
            CommandUtils.createCommandWithCheck(commands, e, "Connection Source", nnc.j(e, type, false));
         } else {
            CommandUtils.createCommandWithCheck(commands, e, "Connection Source", (Object)null);
         }

         CommandUtils.createCommandWithCheck(commands, e, "Connection Target", nnc.j(e, type, true));
      }

      @Override
      public void process(Object element, Object newValue, Collection commands) {
         processTyped((OMStorage)element, newValue, commands);
      }
   };
   public final com.miremex.objectmodel.commands.k OMPointNode_RADIUS_PROP = new TypedRelationsProcessor("Radius") {
      public void processTyped(OMPointNode e, Object newValue, Collection<ICommand> commands) {
         commands.addAll(eji.j(e, ((Double)newValue).doubleValue()));
      }

      @Override
      public void process(Object element, Object newValue, Collection commands) {
         processTyped((OMPointNode)element, newValue, commands);
      }
   };
   public final com.miremex.objectmodel.commands.k OMAbstractControlledConveyorNode_DIAMETER_PROP = new TypedRelationsProcessor("Diameter") {
      public void processTyped(OMAbstractControlledConveyorNode e, Object newValue, Collection<ICommand> commands) {
         // The diameter is converted to pixels and halved to give a radius, which then goes
         // through the same call as the point node radius. For example, a diameter that converts
         // to 10 pixels is passed as 5.0.
         commands.addAll(eji.j(e, ScaleUtilities.toPixels(e, (UnitValue)newValue) / 2.0D));
      }

      @Override
      public void process(Object element, Object newValue, Collection commands) {
         processTyped((OMAbstractControlledConveyorNode)element, newValue, commands);
      }
   };
}
