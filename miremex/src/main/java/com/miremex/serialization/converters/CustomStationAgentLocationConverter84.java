/*
 * Rewrites the "agentLocation" parameter of custom stations for models saved in the half-open
 * version range from ALP_VERSION_802 up to, but not including, ALP_VERSION_846. Old codes of the
 * form "self.AGENT_LOCATION_*" become the matching "CONVEYOR_CUSTOM_STATION_AGENT_LOCATION_*"
 * codes. Stations are collected from the top-level animation layer elements of each active object
 * class and from the direct children of any conveyor network on that layer. The base class is
 * given the material handling library package name.
 */
package com.miremex.serialization.converters;

import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;
import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.ParamNameValue;
import com.miremex.objectmodel.elements.graphical.AbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorNetwork;
import com.miremex.objectmodel.elements.graphical.markup.material.CustomStation;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.serialization.ALPVersion;
import com.miremex.serialization.imports.ImportLogEntry;
import com.miremex.ui.AppVersion;

import java.util.List;

public class CustomStationAgentLocationConverter84 extends AbstractLibraryConverter
{
   public CustomStationAgentLocationConverter84()
   {
      super("com.miremex.libraries.material_handling");
   }

   @Override
   public void process(Model model, ALPVersion oldVersion, AppVersion conversionContext, List<ImportLogEntry> log)
   {
      // The lower bound is inclusive and the upper bound exclusive. For example, a model saved at
      // ALP_VERSION_802 is converted, while one saved at ALP_VERSION_846 is left alone.
      if (oldVersion.compareTo(ALPVersion.ALP_VERSION_802) >= 0 && oldVersion.compareTo(ALPVersion.ALP_VERSION_846) < 0)
      {
         for (ActiveObjectClass aoc : model.getActiveObjectClasses())
         {
            for (OMAbstractAnimationLayerElement el : aoc.getAnimationLayerElements())
            {
               if (el instanceof CustomStation)
               {
                  convertAgentLocation((CustomStation) el);
               }
               // This is a separate if rather than an else-if, so the network test runs whether or
               // not the element was a custom station. Only the network's immediate children are
               // scanned, so stations nested any deeper are not reached.
               if (el instanceof ConveyorNetwork)
               {
                  ConveyorNetwork conveyorNetwork = (ConveyorNetwork) el;
                  for (OMAbstractMarkup child : conveyorNetwork.getChildren())
                  {
                     if (child instanceof CustomStation)
                     {
                        convertAgentLocation((CustomStation) child);
                     }
                  }
               }
            }
         }
      }
   }
   

   private void convertAgentLocation(CustomStation el)
   {
      CustomStation customStation = el;
      // A station is left untouched when the parameter is missing or its value is empty, so the
      // getCode call below is never reached for those.
      ParamNameValue paramNameValue = ModelUtilities.findParamNameValueByName(customStation.getLibraryController(), "agentLocation");
      if (paramNameValue != null && !ModelUtilities.isEmpty(paramNameValue.getValue()))
      {
         // Matching is on the exact code string. Any other code, including one with extra spaces,
         // falls through the switch and keeps its old value.
         switch (paramNameValue.getValue().getCode())
         {
            case "self.AGENT_LOCATION_RANDOM":
            {
               paramNameValue.setValue(new CodeValue("CONVEYOR_CUSTOM_STATION_AGENT_LOCATION_RANDOM"));
               break;
            }
            case "self.AGENT_LOCATION_NEAR_CONVEYOR":
            {
               paramNameValue.setValue(new CodeValue("CONVEYOR_CUSTOM_STATION_AGENT_LOCATION_NEAR_CONVEYOR"));
               break;
            }
            case "self.AGENT_LOCATION_CENTER":
            {
               paramNameValue.setValue(new CodeValue("CONVEYOR_CUSTOM_STATION_AGENT_LOCATION_CENTER"));
               break;
            }
         }
      }
   }
}
