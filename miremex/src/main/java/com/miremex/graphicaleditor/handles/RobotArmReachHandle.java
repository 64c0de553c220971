/*
 * Diamond handle placed at the robot's maximum arm reach, offset along +x from the robot's origin,
 * and dragged through a RobotArmReachOperation.
 */
package com.miremex.graphicaleditor.handles;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.editable.markup.EditableRobot;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.RobotArmReachOperation;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.graphics.Cursor;

public class RobotArmReachHandle extends AbstractDiamondHandle
{
  private EditableRobot robot;

  public RobotArmReachHandle(EditableRobot robot)
  {
    this.robot = robot;
  }

  @Override
  public Point getPosition()
  {
    // Reach is measured along unrotated +x, then moved to the robot's location and scaled to
    // screen coordinates.
    position.setPreciseLocation(robot.getMaxArmReachInPixels(), 0.);
    position.translate(robot.getX(), robot.getY());
    position.performScale(scale);
    return position;
  }

  @Override
  public Class<? extends AbstractHandleOperation> getOperationClass()
  {
    return RobotArmReachOperation.class;
  }

  @Override
  protected int getHandleSize()
  {
    // Uses the medium size once the robot radius at the current scale is at or below
    // SIZE_LIMIT_FOR_NORMAL_HANDLE, so small robots get a smaller diamond.
    if (getScale() * robot.getRadius() <= SIZE_LIMIT_FOR_NORMAL_HANDLE)
      return IHandle.HANDLE_SIZE_MEDIUM;
    else
      return IHandle.HANDLE_SIZE;
  }

  @Override
  public Cursor getCursor()
  {
    return MireMexCursors.GE_SIZEE;
  }
}
