package com.miremex.objectmodel.commands;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.cloud.OMRunConfiguration;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.analysis.charts.OMAbstractChart;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.OMOverheadCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.OMOverheadCraneBridge;
import com.miremex.objectmodel.elements.graphical.markup.road.BusStop;
import com.miremex.objectmodel.elements.graphical.markup.road.ITrafficLightLine;
import com.miremex.objectmodel.elements.graphical.markup.road.OMLaneConnector;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoad;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadJunction;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadNetwork;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadStopline;
import com.miremex.objectmodel.elements.graphical.markup.road.OMTrafficLight;
import com.miremex.objectmodel.elements.graphical.markup.road.TrafficLightState;
import com.miremex.objectmodel.elements.util.MaterialUtilities;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.RoadUtilities;
import com.miremex.objectmodel.elements.util.ScaleUtilities;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.objectmodel.helpers.DeleteCommandHelper;
import com.miremex.ui.hhi;
import com.miremex.util.ALObservableList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.StructuredSelection;

/**
 * Each processor here reacts to one property change or one parent-child deletion by appending
 * follow-up commands to the result collection it is given; none of them run a command themselves.
 */
public class RelatedCommandsFactoryProcessors extends RelationsProcessorsList {

  private static volatile int[] j;

  /**
   * Traffic light lines paired with their state lists.
   */
  static final class k {

    private final List<? extends ITrafficLightLine> lines;
    private final List<List<TrafficLightState>> states;

    public k(List<? extends ITrafficLightLine> lines, List<List<TrafficLightState>> states) {
      this.lines = lines;
      this.states = states;
    }

    public List<? extends ITrafficLightLine> j() {
      return lines;
    }

    public List<List<TrafficLightState>> c() {
      return states;
    }
  }

  public final com.miremex.objectmodel.commands.k OMRoad_FORWARD_LANES_COUNT_PROP = new TypedRelationsProcessor("Forward Lanes Count") {
    public void handle(OMRoad omRoad, Object value, Collection<ICommand> result) {
      // The forward flag is true here. The backward-lanes processor makes the same call with
      // false. Both then reset the lane connectors.
      RelatedCommandsFactoryProcessors.j(result, omRoad, value, true);
      RelatedCommandsFactoryProcessors.j(result, omRoad, ResetLaneConnectorsCommand.class);
    }

    // The raw entry point casts the element to the handled type. Registering this processor for
    // another type fails with a ClassCastException.
    @Override
    public void process(Object o, Object value, Collection result) {
      handle((OMRoad) o, value, result);
    }
  };

  public final com.miremex.objectmodel.commands.k OMRoad_BACKWARD_LANES_COUNT_PROP = new TypedRelationsProcessor("Backward Lanes Count") {
    public void handle(OMRoad omRoad, Object value, Collection<ICommand> result) {
      RelatedCommandsFactoryProcessors.j(result, omRoad, value, false);
      RelatedCommandsFactoryProcessors.j(result, omRoad, ResetLaneConnectorsCommand.class);
    }

    @Override
    public void process(Object o, Object value, Collection result) {
      handle((OMRoad) o, value, result);
    }
  };

  public final com.miremex.objectmodel.commands.k OMRoad_BIDIRECTIONAL_PROP = new TypedRelationsProcessor("Path bidirection") {
    public void handle(OMRoad omRoad, Object value, Collection<ICommand> result) {
      RelatedCommandsFactoryProcessors.j(result, omRoad, ResetLaneConnectorsCommand.class);
      
      // The value must be a Boolean. A null value fails on unboxing with a NullPointerException,
      // and any other type fails with a ClassCastException.
      boolean bidirectional = (Boolean) value;
      if(!bidirectional) {
        // road becomes one-directional: move stoplines and bus stops to the forward side
        for(OMAbstractGraphicalElement element : omRoad.getAnimationLayerElements()) {
          if(element instanceof OMRoadStopline) {
            OMRoadStopline stopline = (OMRoadStopline) element;
            // Every stopline gets the forward-side change, including one that the next lines
            // delete.
            result.add(PropertyChangeCommandFactory.createCommand(element, "On Forward Side", true));
            // Stoplines at the road's source junction are deleted after being flagged forward. The
            // null check keeps a stopline with no junction from matching a road whose source is
            // also null.
            if(stopline.getJunction() != null && stopline.getJunction() == omRoad.getSource()) {
              result.add(new DeleteCommand(stopline));
              RelatedCommandsFactoryProcessors.j(stopline, result);
            }
          }
          if(element instanceof BusStop) {
            BusStop stop = (BusStop) element;
            // Only bus stops on the backward side are moved; stops already on the forward side get
            // no commands.
            if(!stop.isOnForwardSide()) {
              double offset = stop.getOffset();
              double len = RoadUtilities.getBusStopLength(stop, stop);
              // The offset is pulled back by the stop's length and never goes below zero. For
              // example, offset 30 and length 12 give 18, while offset 5 and length 12 give 0.
              offset = Math.max(0, offset - len);
              result.add(PropertyChangeCommandFactory.createCommand(element, "On Forward Side", true));
              result.add(PropertyChangeCommandFactory.createCommand(element, "Offset", offset));
            }
          }
        }
      } else {
        // Making the road bidirectional only recreates stoplines when its source is a junction.
        // Any other source adds nothing beyond the connector reset.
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

  public final com.miremex.objectmodel.commands.k OMRoad_DELIMITER_WIDTH_PROP = new TypedRelationsProcessor("Delimiter Width") {
    public void handle(OMRoad omRoad, Object value, Collection<ICommand> result) {
      // A delimiter width change updates the existing lane connectors, while lane-count and
      // direction changes reset them.
      RelatedCommandsFactoryProcessors.j(result, omRoad, UpdateLaneConnectorsCommand.class);
    }

    @Override
    public void process(Object o, Object value, Collection result) {
      handle((OMRoad) o, value, result);
    }
  };

  public final com.miremex.objectmodel.commands.k OMRoadNetwork_LANE_WIDTH_PROP = new TypedRelationsProcessor("Lane width") {
    public void handle(OMRoadNetwork omRoadNetwork, Object value, Collection<ICommand> result) {
      // A lane width change updates the connectors of every junction in the network. Non-junction
      // elements are skipped.
      List<OMAbstractGraphicalElement> elements = omRoadNetwork.getAnimationLayerElements();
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

  public final com.miremex.objectmodel.commands.k OMRoadNetwork_DRIVING_DIRECTION_PROP = new TypedRelationsProcessor("Driving Direction") {
    public void handle(OMRoadNetwork omRoadNetwork, Object value, Collection<ICommand> result) {
      List<OMAbstractGraphicalElement> elements = omRoadNetwork.getAnimationLayerElements();
      for(OMAbstractGraphicalElement element : elements) {
        if(element instanceof OMRoadJunction) {
          // A driving direction change resets, rather than updates, the connectors of every
          // junction.
          result.add(ScaleProcessor.createLaneConnectorsCommand((OMRoadJunction)element, ResetLaneConnectorsCommand.class, null));
        }
      }
    }

    @Override
    public void process(Object o, Object value, Collection result) {
      handle((OMRoadNetwork) o, value, result);
    }
  };

  public final com.miremex.objectmodel.commands.k OMRoadStopline_STOP_LINE_START_SPEED_LIMIT_SIGN = new TypedRelationsProcessor("STOP_LINE_START_SPEED_LIMIT_SIGN") {
    public void handle(OMRoadStopline omRoadStopline, Object value, Collection<ICommand> result) {
      // Turning this sign on switches the end-of-limit sign off, so that at most one of the two is
      // on. Turning it off changes nothing else.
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

  public final com.miremex.objectmodel.commands.k OMRoadStopline_STOP_LINE_END_OF_SPEED_LIMIT_SIGN = new TypedRelationsProcessor("STOP_LINE_END_OF_SPEED_LIMIT_SIGN") {
    public void handle(OMRoadStopline omRoadStopline, Object value, Collection<ICommand> result) {
      // This mirrors the start-sign processor: turning this sign on switches the start sign off.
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

  public final com.miremex.objectmodel.commands.k OMAbstractChart_REPLICATION_CODE = new TypedRelationsProcessor("ReplicationCode") {
    public void handle(OMAbstractChart omChart, Object value, Collection<ICommand> result) {
      if(value != null && value instanceof ICodeValue) {
        ICodeValue code = (ICodeValue) value;
        // Only replication code that actually contains code triggers the follow-up. Any other
        // value type adds nothing.
        if(StringUtilities.containsCode(code)) {
          RelatedCommandsFactoryProcessors.e(omChart, result);
        }
      }
    }

    @Override
    public void process(Object o, Object value, Collection result) {
      handle((OMAbstractChart) o, value, result);
    }
  };
  
  public final com.miremex.objectmodel.commands.k OMRunConfiguration_ACTIVE_OBJECT_CLASS_PROP = new TypedRelationsProcessor("Active Object Class") {
    public void handle(OMRunConfiguration element, Object context, Collection<ICommand> result) {
      // Changing the class replaces both reference lists with fresh lists on the element, so
      // references chosen for the previous class are not carried over.
      CommandUtils.createCommandWithCheck(result, element, "INPUTS_REFERENCES", new ALObservableList<>(element, "INPUTS_REFERENCES"));
      CommandUtils.createCommandWithCheck(result, element, "OUTPUT_REFERENCES", new ALObservableList<>(element, "OUTPUT_REFERENCES"));     
    }

    @Override
    public void process(Object o, Object context, Collection result) {
      handle((OMRunConfiguration) o, context, result);
    }
  };
  
  public final com.miremex.objectmodel.commands.k OMConveyor_WIDTH_PROP = new TypedRelationsProcessor("Width") {
    public void handle(OMConveyor omConveyor, Object context, Collection<ICommand> result) {
      // The set is seeded with the edited conveyor before the connected ones are added. Each
      // conveyor therefore gets exactly one UpdateConveyorCommand, even if it is reached twice, in
      // hash-set order rather than connection order.
      Set<OMConveyor> allConveyors = new HashSet<OMConveyor>();
      allConveyors.add(omConveyor);
      MaterialUtilities.findConnectedConveors(omConveyor, allConveyors);
      allConveyors.forEach(conveyor -> result.add(new UpdateConveyorCommand(conveyor)));
    }

    @Override
    public void process(Object o, Object context, Collection result) {
      handle((OMConveyor) o, context, result);
    }
  };
    
  public final com.miremex.objectmodel.commands.k OMConveyor_POINTLIST_CHANGED = new TypedRelationsProcessor("pointlist changed") {
    public void handle(OMConveyor element, Object context, Collection<ICommand> result) {
      // Point list, x and y changes all lead to the same call.
      RelatedCommandsFactoryProcessors.j(element, result);
    }

    @Override
    public void process(Object o, Object context, Collection result) {
      handle((OMConveyor) o, context, result);
    }
  };

  public final com.miremex.objectmodel.commands.k OMConveyor_X_PROP = new TypedRelationsProcessor("x") {
    public void handle(OMConveyor element, Object context, Collection<ICommand> result) {
      RelatedCommandsFactoryProcessors.j(element, result);
    }

    @Override
    public void process(Object o, Object context, Collection result) {
      handle((OMConveyor) o, context, result);
    }
  };

  public final com.miremex.objectmodel.commands.k OMConveyor_Y_PROP = new TypedRelationsProcessor("y") {
    public void handle(OMConveyor element, Object context, Collection<ICommand> result) {
      RelatedCommandsFactoryProcessors.j(element, result);
    }

    @Override
    public void process(Object o, Object context, Collection result) {
      handle((OMConveyor) o, context, result);
    }
  };
  
  public final com.miremex.objectmodel.commands.k OMAbstractModelElement_ENABLE_DEVELOPER_PANEL = new TypedRelationsProcessor("Enable developer panel") {
    public void handle(OMAbstractModelElement element, Object context, Collection<ICommand> result) {
      // Disabling the panel also clears showing it on start. Enabling it leaves that setting as it
      // is.
      if(!(Boolean)context) {
        CommandUtils.createCommandWithCheck(result, element, "Show developer panel on start", false);
      }
    }

    @Override
    public void process(Object o, Object context, Collection result) {
      handle((OMAbstractModelElement) o, context, result);
    }
  };

  public final com.miremex.objectmodel.commands.k OMOverheadCrane_LENGTH_PROP = new TypedRelationsProcessor("Length") {
    public void handle(OMOverheadCrane element, Object context, Collection<ICommand> result) {
      // Length, width, bridge width and bridge safety gap all lead to one
      // UpdateOverheadCraneCommand on the crane.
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

  public final com.miremex.objectmodel.commands.k OMOverheadCraneBridge_BRIDGE_PARKING_POSITION = new TypedRelationsProcessor("BRIDGE_PARKING_POSITION") {
    public void handle(OMOverheadCraneBridge element, Object context, Collection<ICommand> result) {
      double value = ScaleUtilities.toPixels(element, (IUnitValue)context);
      // A parking position that is already valid adds no command. Otherwise the adjusted pixel
      // value is converted back to units and written as a second property change.
      double newValue = MaterialUtilities.getValidBridgeLocation(element, value);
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

  public final com.miremex.objectmodel.commands.k OMOverheadCraneBridge_TROLLEY_LOCATION = new TypedRelationsProcessor("TROLLEY_LOCATION") {
    public void handle(OMOverheadCraneBridge element, Object context, Collection<ICommand> result) {
      double value = ScaleUtilities.toPixels(element, (IUnitValue)context);
      // A bridge whose parent is not an OMOverheadCrane gets no check at all.
      if(element.getParent() instanceof OMOverheadCrane) {
        OMOverheadCrane parent = (OMOverheadCrane) element.getParent();
        // The result is compared exactly with the input, so any difference, even a rounding one,
        // produces a corrective TROLLEY_LOCATION command.
        double newValue = hhi.e(value, 0.0, ScaleUtilities.toPixels(parent, parent.getCraneWidth()));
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

  public final com.miremex.objectmodel.commands.k OMRoad_DELETE_OMRoadStopline = new DeleteRelationsProcessor() {
    public void handle(OMRoad source, OMRoadStopline target, Collection<ICommand> result) {
      // Removing a stopline from a road goes through the same static call used for stoplines of a
      // deleted road.
      RelatedCommandsFactoryProcessors.j(target, result);
    }

    @Override
    public void process(OMAbstractModelElement source, OMAbstractModelElement target, Collection result) {
      handle((OMRoad) source, (OMRoadStopline) target, result);
    }
  };

  public final com.miremex.objectmodel.commands.k OMRoadJunction_DELETE_OMLaneConnector = new DeleteRelationsProcessor() {
    public void handle(OMRoadJunction source, OMLaneConnector target, Collection<ICommand> result) {
      RelatedCommandsFactoryProcessors.j(target, result);
    }

    @Override
    public void process(OMAbstractModelElement source, OMAbstractModelElement target, Collection result) {
      handle((OMRoadJunction) source, (OMLaneConnector) target, result);
    }
  };
  
  public final com.miremex.objectmodel.commands.k OMRoadNetwork_DELETE_OMRoad = new DeleteRelationsProcessor() {
    public void handle(OMRoadNetwork source, OMRoad target, Collection<ICommand> result) {
        // When both ends of the road are the same junction, the lane connectors of that junction
        // are handled twice.
        for(OMRoadStopline stopline : target.getStopLines()) {
          RelatedCommandsFactoryProcessors.j(stopline, result);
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
  
  public final com.miremex.objectmodel.commands.k OMRoadNetwork_DELETE_RoadJunction = new DeleteRelationsProcessor() {
    public void handle(OMRoadNetwork source, OMRoadJunction target, Collection<ICommand> result) {
      // Stoplines of the deleted junction get a plain DeleteCommand each, without the extra call
      // used when a road's stoplines go.
      for (OMRoadStopline st : target.getStopLines()) {
        result.add(new DeleteCommand(st));
      }

      // Every traffic light bound to the deleted junction loses its lines, its states and its
      // junction. Lines and states are emptied together so that they stay paired.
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

  public final com.miremex.objectmodel.commands.k OMActiveObjectClass_DELETE_OMRoadNetwork = new DeleteRelationsProcessor() {
    public void handle(OMActiveObjectClass source, OMRoadNetwork target, Collection<ICommand> result) {
      // Lights are matched by road network here, not by junction, but they are cleared the same
      // way, including their junction.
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
}
