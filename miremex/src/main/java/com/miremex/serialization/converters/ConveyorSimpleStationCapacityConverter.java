/*
 * Renames the "quantity" parameter of simple conveyor stations to "capacity" in models saved
 * before ALP_VERSION_857, and leaves the parameter's value as it was. Each active object class is
 * searched for animation layer elements. Conveyor networks pass their conveyor children on,
 * conveyors pass their station children on, and each station reached has the parameter list of its
 * library controller rewritten. A station can be reached both directly and through its conveyor,
 * but a second visit does nothing, because after the first rename no parameter is called
 * "quantity" any more.
 */
package com.miremex.serialization.converters;

import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMParamNameValue;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.ParamNameValue;
import com.miremex.objectmodel.elements.graphical.AbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorNetwork;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSimpleStation;
import com.miremex.serialization.ALPVersion;
import com.miremex.serialization.imports.ImportLogEntry;
import com.miremex.ui.AppVersion;

import java.util.List;

public class ConveyorSimpleStationCapacityConverter implements IOldModelConverter
{
   private final String quantityParamName = "quantity";
   private final String capacityParamName = "capacity";

   @Override
   public void process(Model model, ALPVersion oldVersion, AppVersion conversionContext, List<ImportLogEntry> log)
   {
      // Models saved at or after ALP_VERSION_857 already use the new name, so they pass through
      // unchanged.
      if (oldVersion.compareTo(ALPVersion.ALP_VERSION_857) >= 0)
         return;
      
      for (ActiveObjectClass aoc : model.getActiveObjectClasses())
      {
         for (AbstractAnimationLayerElement e : ObjModelUtils.findElements(aoc, AbstractAnimationLayerElement.class))
         {
            // The instanceof chain is exclusive, so an element is handled by the first branch it
            // matches and by no later one.
            if (e instanceof ConveyorNetwork)
               convertNetwork((ConveyorNetwork) e);
            else if (e instanceof Conveyor)
               convertConveyor((Conveyor) e);
            else if (e instanceof ConveyorSimpleStation)
               convertStation((ConveyorSimpleStation) e);
         }
      }
   }

   private void convertNetwork(ConveyorNetwork network)
   {
      // Only direct conveyor children of the network are converted here; other markup children are
      // ignored.
      for (OMAbstractMarkup a : network.getChildren())
      {
         if (a instanceof Conveyor)
            convertConveyor((Conveyor) a);
      }
   }
   
   private void convertConveyor(Conveyor conveyor)
   {
      for (OMAbstractModelElement element : conveyor.getChildren())
      {
         if (element instanceof ConveyorSimpleStation)
            convertStation((ConveyorSimpleStation)element);
      }
   }

   private void convertStation(ConveyorSimpleStation station)
   {
      List<OMParamNameValue> params = station.getLibraryController().getParamNameValues();
      for (OMParamNameValue value : params)
      {
         // The comparison is exact and case-sensitive, so a parameter named "Quantity" keeps its
         // name. Every matching entry in the list is renamed, not just the first one.
         if (value.getName().equals(quantityParamName))
         {
            value.setName(capacityParamName);
         }
      }
   }
}
