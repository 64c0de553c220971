/*
 * Lets an agent ride conveyors, be carried by a transporter or be handled by a crane, and answers
 * questions about where it is. On conveyors the agent is a chain of ConveyorItem segments: the
 * chain starts at conveyorItem and continues through behindItem. Every edge, path and offset query
 * walks that chain from head to tail. The dimension and orientation setters send the change to the
 * conveyor controller first, and the controller can reject it before the agent itself changes.
 * updatePosition chooses where the agent's position comes from, and the conveyTo calls only work
 * after setConveyBlock has given the agent a Convey block.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.AgentOrientation;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.ExtEntity;
import com.miremex.engine.ExtEntityDelegate;
import com.miremex.engine.FlowchartBlock;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Position;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.markup.ConveyorCustomStation;
import com.miremex.engine.markup.ConveyorPath;
import com.miremex.engine.markup.ConveyorSimpleStation;
import com.miremex.engine.markup.PositionOnConveyor;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.libraries.modules.core.CoreMarkupUtils;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * Material-handling behaviour attached to an agent. It tracks the agent's conveyor item (the head
 * segment of a chain linked by behindItem), the transporter carrying it, and the Convey block it is
 * in. The fields are transient and marked for the engine's custom serialization.
 */
public class MaterialItemExtension extends ExtEntityDelegate<ExtEntity> implements
  IMaterialItem, Serializable {
  private static final long serialVersionUID = 1L;

  /**
   * Kept whether or not the agent is on a conveyor, because applyOrientationOnConveyor stores it
   * in both cases.
   */
  private AgentOrientation orientationOnConveyor = AgentConstants.AGENT_ORIENTATION_FRONT;
  /**
   * Head segment of the agent's chain on conveyors, or null when the agent is off conveyors;
   * setConveyorItem will not replace one non-null item with another.
   */
  @MireMexCustomSerialization
  private transient ConveyorItem conveyorItem = null;
  /**
   * Agent carrying this one; setTransporter only accepts a non-null value while this is null, so
   * it must be cleared with null before another transporter is assigned.
   */
  @MireMexCustomSerialization
  private transient Agent transporter;
  /**
   * Convey block the agent is in; every conveyTo overload throws while it is null.
   */
  @MireMexCustomSerialization
  private transient Convey<?> conveyBlock;

  /**
   * Package-private and reached through the factory registered in the static block;
   * AgentCommands.of is also called for this agent when toString runs.
   */
  MaterialItemExtension(Agent agent) {
    super(agent);
    AgentCommands.of(agent);
  }

  public Class<ExtEntity> extClass() {
    return ExtEntity.class;
  }

  void setConveyBlock(Convey conveyBlock) {
    this.conveyBlock = conveyBlock;
  }

  Convey getConveyBlock() {
    return conveyBlock;
  }

  /**
   * The conveyor item is resized before the agent's own length is stored, so a size the conveyor
   * refuses throws and the agent keeps its old length.
   */
  @Override
  public void setLength(double length) {
    if (conveyorItem != null) {
      resizeItem(conveyorItem, length, getWidth(AgentConstants.METER), getHeight(AgentConstants.METER));
    }
    super.setLength(length);
  }

  /**
   * The conveyor check uses the length converted to meters, while the agent is then updated in the
   * caller's units.
   */
  @Override
  public void setLength(double length, LengthUnits units) {
    if (conveyorItem != null) {
      resizeItem(conveyorItem, units.convertTo(length, AgentConstants.METER), getWidth(AgentConstants.METER),
        getHeight(AgentConstants.METER));
    }
    super.setLength(length, units);
  }

  /**
   * Same order as setLength: the conveyor is checked first, then the agent is changed.
   */
  @Override
  public void setHeight(double height) {
    if (conveyorItem != null) {
      resizeItem(conveyorItem, getLength(AgentConstants.METER), getWidth(AgentConstants.METER), height);
    }
    super.setHeight(height);
  }

  @Override
  public void setHeight(double height, LengthUnits units) {
    if (conveyorItem != null) {
      resizeItem(conveyorItem, getLength(AgentConstants.METER), getWidth(AgentConstants.METER),
        units.convertTo(height, AgentConstants.METER));
    }
    super.setHeight(height, units);
  }

  @Override
  public void setWidth(double width) {
    if (conveyorItem != null) {
      resizeItem(conveyorItem, getLength(AgentConstants.METER), width, getHeight(AgentConstants.METER));
    }
    super.setWidth(width);
  }

  @Override
  public void setWidth(double width, LengthUnits units) {
    if (conveyorItem != null) {
      resizeItem(conveyorItem, getLength(AgentConstants.METER),
        units.convertTo(width, AgentConstants.METER), getHeight(AgentConstants.METER));
    }
    super.setWidth(width, units);
  }

  /**
   * Maps the agent's length, width and height onto an along-conveyor length and an across width,
   * using the item's orientation. Only the length is applied through the controller; the width is
   * just compared with the conveyor's width in meters. For example, a new width of 0.8 on a
   * conveyor 0.6 m wide throws before anything changes.
   */
  private void resizeItem(ConveyorItem item, double length, double width, double height) {
    double newLength = ConveyUtils.lengthFor(length, width, height, conveyorItem.getOrientation());
    double newWidth = ConveyUtils.widthFor(length, width, height, conveyorItem.getOrientation());

    ConveyorPathController_xjal controller = conveyorItem.getController();
    if (newWidth > controller.markup.getWidth(AgentConstants.METER) || !controller
      .canChangeLength(conveyorItem, newLength)) {
      throw new RuntimeException("Sorry, incorrect dimension for conveyor item");
    }
    controller.changeLength(conveyorItem, newLength);
  }

  /**
   * Calls error when the agent is not on a conveyor. The item's motion speed comes in nanometers
   * and is converted to meters per second and then to the requested units; the absolute value is
   * returned, so the speed is positive whichever way the item moves.
   */
  @Override
  public double getConveyingSpeed(SpeedUnits units) {
    if (conveyorItem == null) {
      error(Messages.ErrorMessage.CANNOT_OBTAIN_CONVEYING_SPEED.format(getId()));
    }
    return Math.abs(AgentConstants.MPS.convertTo(MHLUtils.fromNanometers(conveyorItem.getMotionSpeed()), units));
  }

  @Override
  public double getConveyingSpeed() {
    return getConveyingSpeed(SpeedUnits.MPS);
  }

  ConveyorPathController_xjal getConveyorController() {
    return conveyorItem == null ? null : conveyorItem.getController();
  }

  ConveyorItem getConveyorItem() {
    return conveyorItem;
  }

  /**
   * Null clears the item; a non-null item is only accepted while none is held, otherwise
   * IllegalStateException.
   */
  void setConveyorItem(ConveyorItem newItem) {
    if (newItem != null && conveyorItem != null) {
      throw new IllegalStateException();
    }
    conveyorItem = newItem;
  }

  @Override
  public Agent getTransporter() {
    return transporter;
  }

  void setTransporter(Agent transporter) {
    if (this.transporter != null && transporter != null) {
      throw new RuntimeException();
    }
    this.transporter = transporter;
  }

  /**
   * While a transporter is delivering, the agent takes the absolute cargo position, except that it
   * keeps its own horizontal or vertical rotation wherever automatic rotation is off. Otherwise,
   * on a conveyor, the controller animates the item when the block is a Convey, or a CraneBlock
   * places the agent. In every other case the inherited update runs.
   */
  @Override
  public void updatePosition() {
    if (transporter != null) {
      TransporterExtension extension = TransporterExtension.ext(transporter);
      if (extension.getState() == TransporterState.DELIVERING) {
        Position cargoPos = extension.getAbsoluteCargoPosition();
        if (!getAgent().isAutomaticHorizontalRotation()) {
          cargoPos.rotation = getAgent().getRotation();
        }
        if (!getAgent().isAutomaticVerticalRotation()) {
          cargoPos.verticalRotation = getAgent().getVerticalRotation();
        }
        getAgent().setPosition(cargoPos);
        return;
      }
    }
    if (conveyorItem != null) {
      final FlowchartBlock block = currentBlock();
      if (block instanceof Convey) {
        conveyorItem.getController().updateItemAnimation(conveyorItem);
        return;
      } else if (block instanceof CraneBlock) {
        ((CraneBlock) block).updatePosition(getAgent());
        return;
      }
    }
    super.updatePosition();
  }

  public static MaterialItemExtension ext(Agent agent) {
    return agent.ext(MaterialItemExtension.class);
  }

  public static MaterialItemExtension tryExt(Agent agent) {
    return agent.tryExt(MaterialItemExtension.class);
  }

  /**
   * The item is taken off its conveyor only while the engine is not stopping.
   */
  @Override
  public void onDestroy() {
    if (!getAgent().getEngine().isStopping() && conveyorItem != null) {
      conveyorItem.getController().removeItem(conveyorItem);
    }
    super.onDestroy();
  }

  @Override
  public AgentOrientation getOrientationOnConveyor() {
    return orientationOnConveyor;
  }

  /**
   * Throws when the controller rejects the orientation; applyOrientationOnConveyor is the package
   * path that skips this check.
   */
  @Override
  public void setOrientationOnConveyor(AgentOrientation orientation) {
    if (!canChangeOrientationOnConveyor(orientation)) {
      throw new RuntimeException("Can't change orientation on conveyor");
    }
    applyOrientationOnConveyor(orientation);
  }

  /**
   * Any orientation is allowed while off a conveyor.
   */
  @Override
  public boolean canChangeOrientationOnConveyor(AgentOrientation orientation) {
    if (conveyorItem != null) {
      return conveyorItem.getController().canChangeOrientation(conveyorItem, orientation);
    }
    return true;
  }

  void applyOrientationOnConveyor(AgentOrientation orientation) {
    if (conveyorItem != null) {
      (conveyorItem).getController().changeOrientation(conveyorItem, orientation);
    }
    orientationOnConveyor = orientation;
  }

  @Override
  public ConveyorPath getLeadingEdgeConveyor() {
    return conveyorItem == null ? null : (conveyorItem).getController().markup;
  }

  /**
   * Walks to the tail segment and returns its path, or null with no item; for an item spanning
   * conveyors A then B from head to tail, this gives B.
   */
  @Override
  public ConveyorPath getTrailingEdgeConveyor() {
    ConveyorPath path = null;
    ConveyorItem item = conveyorItem;
    while (item != null) {
      path = (item).getController().markup;
      item = item.behindItem();
    }
    return path;
  }

  /**
   * Paths are listed from the leading segment to the trailing one; the list is empty when off a
   * conveyor.
   */
  @Override
  public List<ConveyorPath> getConveyors() {
    List<ConveyorPath> paths = new LinkedList<>();
    ConveyorItem item = conveyorItem;
    while (item != null) {
      paths.add((item).getController().markup);
      item = item.behindItem();
    }
    return paths;
  }

  /**
   * Leading-edge offset on the head segment's conveyor, converted from nanometers to meters and
   * then to units; 0 when off a conveyor.
   */
  @Override
  public double getLeadingEdgeOffset(LengthUnits units) {
    return conveyorItem == null ? 0 : AgentConstants.METER
      .convertTo(MHLUtils.fromNanometers(conveyorItem.getLeadingEdge()), units);
  }

  /**
   * Keeps the trailing edge of the last segment visited, which is the tail, and gives 0 when there
   * is no item.
   */
  @Override
  public double getTrailingEdgeOffset(LengthUnits units) {
    double offset = 0;
    ConveyorItem item = conveyorItem;
    while (item != null) {
      offset = MHLUtils.fromNanometers((item).getTrailingEdge());
      item = item.behindItem();
    }
    return AgentConstants.METER.convertTo(offset, units);
  }

  /**
   * Off a conveyor, takes a point half the agent's length ahead of the origin, converted to space
   * pixels, then rotates and moves it by the agent's rotations and location; a 2 m agent gives a
   * point 1 m ahead of its center. On a conveyor, uses the head segment's leading-edge offset on
   * its path.
   */
  @Override
  public Position getLeadingEdgePosition() {
    if (conveyorItem == null) {
      Position pos = new Position();
      pos.x += getSpace().toPixels(getLength(AgentConstants.METER) * 0.5, AgentConstants.METER);
      ConveyUtils
        .rotateAndTranslate(pos, getAgent().getRotation(), getAgent().getVerticalRotation(),
          getAgent().getXYZ());
      return pos;
    } else {
      return CoreMarkupUtils.getPositionAtOffset((conveyorItem).getController().markup,
        MHLUtils.fromNanometers(conveyorItem.getLeadingEdge()), AgentConstants.METER);
    }
  }

  /**
   * Mirrors getLeadingEdgePosition: half a length behind the center when off a conveyor, otherwise
   * the tail segment's trailing edge on its path.
   */
  @Override
  public Position getTrailingEdgePosition() {
    if (conveyorItem == null) {
      Position pos = new Position();
      pos.x -= getSpace().toPixels(getLength(AgentConstants.METER) * 0.5, AgentConstants.METER);
      ConveyUtils
        .rotateAndTranslate(pos, getAgent().getRotation(), getAgent().getVerticalRotation(),
          getAgent().getXYZ());
      return pos;
    } else {
      ConveyorItem item = conveyorItem;
      while (item.behindItem() != null) {
        item = item.behindItem();
      }
      return CoreMarkupUtils.getPositionAtOffset(item.getController().markup,
        MHLUtils.fromNanometers(item.getTrailingEdge()), AgentConstants.METER);
    }
  }

  /**
   * Leaves the choice of route to the Convey block.
   */
  @Override
  public void conveyTo() {
    if (conveyBlock == null) {
      throw new IllegalStateException(Messages.ErrorMessage.AGENT_SHOULD_BE_LOCATED_IN_CONVEY_BLOCK.getText());
    } else {
      conveyBlock.requestAutoRoute(getAgent());
    }
  }

  /**
   * The offset is converted to meters because every overload gives LocationConveyorOffset its
   * offset in meters.
   */
  @Override
  public void conveyTo(ConveyorPath destination, double offset, LengthUnits units,
    ConveyorPath[] waypoints) {
    if (conveyBlock == null) {
      throw new IllegalStateException(Messages.ErrorMessage.AGENT_SHOULD_BE_LOCATED_IN_CONVEY_BLOCK.getText());
    } else {
      offset = units.convertTo(offset, AgentConstants.METER);
      conveyBlock.requestRoute(getAgent(), new LocationConveyorOffset(destination, offset),
        waypoints);
    }
  }

  @Override
  public void conveyTo(ConveyorCustomStation destination, ConveyorPath[] waypoints) {
    if (conveyBlock == null) {
      throw new IllegalStateException(Messages.ErrorMessage.AGENT_SHOULD_BE_LOCATED_IN_CONVEY_BLOCK.getText());
    } else {
      conveyBlock.requestRoute(getAgent(), new LocationConveyorCustomStation(destination), waypoints);
    }
  }

  /**
   * Both a position target and a simple-station target become a conveyor plus an offset in meters.
   */
  @Override
  public void conveyTo(PositionOnConveyor destination, ConveyorPath[] waypoints) {
    if (conveyBlock == null) {
      throw new IllegalStateException(Messages.ErrorMessage.AGENT_SHOULD_BE_LOCATED_IN_CONVEY_BLOCK.getText());
    } else {
      conveyBlock.requestRoute(getAgent(),
        new LocationConveyorOffset(
          destination.getConveyor(),
          destination.getOffset(AgentConstants.METER)
        ),
        waypoints);
    }
  }

  @Override
  public void conveyTo(ConveyorSimpleStation destination, ConveyorPath[] waypoints) {
    if (conveyBlock == null) {
      throw new IllegalStateException(Messages.ErrorMessage.AGENT_SHOULD_BE_LOCATED_IN_CONVEY_BLOCK.getText());
    } else {
      conveyBlock.requestRoute(getAgent(),
        new LocationConveyorOffset(
          destination.getConveyor(),
          destination.getOffset(AgentConstants.METER)
        ),
        waypoints);
    }
  }

  /**
   * Presentation group whose only shape is an ItemAnimation for the agent.
   */
  @MireMexInternalAPI
  public ShapeTopLevelPresentationGroup createDefaultAnimation() {
    final ShapeTopLevelPresentationGroup presentationGroup = new ShapeTopLevelPresentationGroup(getAgent(), true,
      0, 0,
      0, 0,
      new Object[] {
        new ItemAnimation(getAgent())
      });
    return presentationGroup;
  }

  /**
   * One summary line first, then each conveyor segment from head to tail on its own tab-indented
   * line.
   */
  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("MaterialItem{");
    sb.append("agentId=").append(getAgent().getId());
    sb.append(", length=").append(getLength(AgentConstants.METER));
    sb.append(", width=").append(getWidth(AgentConstants.METER));
    sb.append(", heigth=").append(getHeight(AgentConstants.METER));

    sb.append(", orientation=").append(orientationOnConveyor);

    sb.append(", commands=").append(AgentCommands.of(getAgent()));

    sb.append("}");
    if (conveyorItem != null) {
      ConveyorItem item = conveyorItem;
      while (item != null) {
        sb.append("\n\t").append(item);
        item = item.behindItem();
      }
    }
    return sb.toString();
  }

  static {
    // Registers how the engine builds this extension for an agent, using the package-private
    // constructor.
    com.miremex.engine.AgentExtensionFactory.register(MaterialItemExtension.class, new com.miremex.engine.AgentExtensionFactory<MaterialItemExtension>() {
      @Override
      public MaterialItemExtension create(Agent agent) {
        return new MaterialItemExtension(agent);
      }
    });
  }
}
