package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.graphical.markup.material.OMRobot;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.ScaleUtilities;

import java.util.Set;

import org.eclipse.jface.viewers.StructuredSelection;

/**
 * Keeps a robot's initial end effector within its arm reach when the scale changes: a point
 * farther from the robot than the reach in pixels is moved towards the robot, on the same bearing,
 * to the reach. The property commands are built on the first execute.
 */
public class UpdateRobotCommand implements ICommand, IHasExtraCommand {

	private HasExtraCommandImpl extraCommands = new HasExtraCommandImpl();

	private boolean executed = false;
	private final OMRobot robot;

	public UpdateRobotCommand(OMRobot robot) {
		this.robot = robot;
	}

	@Override
	public void execute() {
		if (!executed) {
			executed = true;
			double reach = ScaleUtilities.toPixels(robot, robot.getMaximumArmReach());
			double dx = robot.getInitialEndEffectorX() - robot.getX();
			double dy = robot.getInitialEndEffectorY() - robot.getY();
			double distance = Math.hypot(dx, dy);
			if (distance > reach) {
				StructuredSelection selection = new StructuredSelection(robot);
				addExtraCommand(PropertyChangeCommandFactory.createCommand(selection, "ROBOT_INITIAL_END_EFFECTOR_X", robot.getX() + dx * reach / distance));
				addExtraCommand(PropertyChangeCommandFactory.createCommand(selection, "ROBOT_INITIAL_END_EFFECTOR_Y", robot.getY() + dy * reach / distance));
			}
		}
		extraCommands.execute();
	}

	@Override
	public void redo() {
		extraCommands.redo();
	}

	@Override
	public void undo() {
		extraCommands.undo();
	}

	@Override
	public String getCommandName() {
		return extraCommands.getCommandName();
	}

	@Override
	public Set<OMModel> getModels() {
		return ModelUtilities.getAMEModels(robot);
	}

	@Override
	public void addExtraCommand(ICommand command) {
		extraCommands.addExtraCommand(command);
	}
}
