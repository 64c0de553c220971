/*
 * Links an agent to a robot controller so that, while attached, the agent's position comes from
 * the controller instead of the default update. When the agent is destroyed during a run while a
 * controller is set, the robot operation is cancelled and a warning is raised. The static block
 * registers a factory so the engine can create one extension per agent.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.ExtEntity;
import com.miremex.engine.ExtEntityDelegate;
import com.miremex.engine.markup.Robot;

public class RobotItemExtension extends ExtEntityDelegate<ExtEntity> {

  private static final long serialVersionUID = 1L;
  /**
   * Stays null until setController is called.
   */
  @MireMexCustomSerialization private transient RobotController_xjal controller;
  private boolean attached;

  RobotItemExtension(Agent agent) {
    super(agent);
  }

  public Class<ExtEntity> extClass() {
    return ExtEntity.class;
  }

  RobotController_xjal getController() {
    return controller;
  }

  /**
   * Setting a controller always clears the attached flag, so setAttached(true) must come after it.
   */
  void setController(RobotController_xjal controller) {
    this.controller = controller;
    this.attached = false;
  }

  void setAttached(boolean attached) {
    this.attached = attached;
  }

  boolean isAttached() {
    return attached;
  }

  @Override
  public void updatePosition() {
    if (controller != null && attached) {
      controller.updateCoordinates(getAgent());
    } else {
      super.updatePosition();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // Skipped while the engine is stopping; the markup is read before cancel is called and is then
    // used to name the robot in the warning.
    if (!getAgent().getEngine().isStopping() && controller != null) {
      Robot markup = controller.markup;
      controller.cancel(getAgent());

      markup.getSpace().warning(Messages.WarningMessage.AGENT_HAS_SEIZED_ROBOT_ON_DESTROY.getText(),
          markup.getName(), getAgent().getId());
    }
  }

  static {
    com.miremex.engine.AgentExtensionFactory.register(RobotItemExtension.class, new com.miremex.engine.AgentExtensionFactory<RobotItemExtension>() {
      @Override
      public RobotItemExtension create(Agent agent) {
        return new RobotItemExtension(agent);
      }
    });
  }
}
