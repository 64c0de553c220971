/*
 * Derives extra property-change commands that must accompany a change to any model element,
 * whatever the property. createAdditionalCommands runs a fixed array of processors in order, and
 * each one appends to the same caller-owned collection. PropertyChangeCommandFactory calls it once
 * per selected node, passing the new value and the value read before the change. The processors
 * only add commands and never apply changes themselves.
 */
package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.agents.SpaceTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.material.Robot;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.Collection;

import org.eclipse.jface.viewers.StructuredSelection;

public class GlobalRelatedCommandsFactory {
	/**
	 * Order here only decides the order of appended commands: space-type commands from the GIS
	 * processor land in the shared list before end-effector commands from the robot processor.
	 */
	private static final AdditionalCommandsProcessor[] processors = {
			new AdditionalCommandsProcessor() {

				@Override
				public void processAdditionalCommands(OMAbstractModelElement source, String propertyName, Object value,
						Object oldValue, Collection<ICommand> commands) {
					// Setting a GIS map switches the owning active object class to GIS space. A
					// command is added only when the space is not already GIS, so assigning a map
					// repeatedly adds nothing.
					if (value instanceof GISMap) {
						OMActiveObjectClass parentAoc = ModelUtilities.getParentAoc(source);
						if (parentAoc.getEnvironmentProperties().getSpaceType() != SpaceTypeEnum.GIS) {
							commands.add(PropertyChangeCommandFactory.createCommand(new StructuredSelection(parentAoc),
									"Space Type", SpaceTypeEnum.GIS));
						}
					}
					// When the old value was a GIS map and the new one is not, a class in GIS
					// space is moved to continuous space.
					if (oldValue instanceof GISMap && !(value instanceof GISMap)) {
						OMActiveObjectClass parentAoc = ModelUtilities.getParentAoc(source);
						if (parentAoc.getEnvironmentProperties().getSpaceType() == SpaceTypeEnum.GIS) {
							commands.add(PropertyChangeCommandFactory.createCommand(new StructuredSelection(parentAoc),
									"Space Type", SpaceTypeEnum.CONTINUOUS));
						}
					}
				}
			},
			new AdditionalCommandsProcessor() {

				@Override
				public void processAdditionalCommands(OMAbstractModelElement source, String propertyName, Object value,
						Object oldValue, Collection<ICommand> commands) {
					// Only robots react; their initial end-effector point moves with the robot so
					// it keeps its offset from it.
					if (!(source instanceof Robot)) {
						return;
					}
					if ("x".equals(propertyName)) {
						// Both values must be boxed Doubles for these casts. Example: x changing
						// from 10 to 15 gives delta 5, so an initial end-effector X of 40 becomes
						// 45.
						double delta = (double)value - (double)oldValue;
						double newInitialX = ((Robot)source).getInitialEndEffectorX() + delta;
						commands.add(PropertyChangeCommandFactory.createCommand(new StructuredSelection(source), "ROBOT_INITIAL_END_EFFECTOR_X", newInitialX));
					} else if ("y".equals(propertyName)) {
						double delta = (double)value - (double)oldValue;
						double newInitialY = ((Robot)source).getInitialEndEffectorY() + delta;
						commands.add(PropertyChangeCommandFactory.createCommand(new StructuredSelection(source), "ROBOT_INITIAL_END_EFFECTOR_Y", newInitialY));
					}
				}
			}
	};

	/**
	 * Each processor receives the same arguments and appends to the one commands collection; none
	 * of them stops the others from running.
	 */
	public static void createAdditionalCommands(OMAbstractModelElement node, String propertyName, Object value, Object oldValue, Collection<ICommand> commands) {

		for (AdditionalCommandsProcessor processor : processors) {
			processor.processAdditionalCommands(node, propertyName, value, oldValue, commands);
		}
	}

}
