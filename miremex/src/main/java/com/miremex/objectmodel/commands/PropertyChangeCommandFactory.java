/*
 * Builds undoable commands for property changes, creation and deletion, and bundles each one with
 * the follow-up commands the change implies. Every path except the callback-based create goes
 * through buildCommand. buildCommand gathers extra commands from a registered database factory,
 * the per-property RelatedCommandsFactory, the parameter-value color rule and
 * GlobalRelatedCommandsFactory. It then returns either the plain command or a CompoundCommand. Old
 * values are read when the command is built, before anything changes.
 */
package com.miremex.objectmodel.commands;

import com.miremex.DependencyInjector;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.LibraryElementController;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.markup.PolygonNode;
import com.miremex.objectmodel.elements.graphical.markup.RectangleNode;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.Services;
import com.miremex.objectmodel.elements.util.ModelDefaultValues;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.gc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BiFunction;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;

public class PropertyChangeCommandFactory {

	/** Creates a command that changes the property of the selected objects, together with its related commands
	 * @param selection - selection wrapper of objects, property of which could be changed
	 * @param propertyName -  which property should be changed at objects from selection
	 * @param value - new value which should be applied to selected objects
	 * @return the property change command, or a compound command if there are additional commands
	 */
	public static ICommand createCommand(IStructuredSelection selection, String propertyName, Object value) {

		// The old value is read now, so global processors compare against the value before the
		// change; value is passed both as the factory value and as the new value.
		return buildCommand(selection.toList(), propertyName, value, value, (e, p) -> ModelUtilities.getPropertyValue(e, propertyName), new PropertyChangeCommand(selection, propertyName, value));
	}

	public static ICommand createCommand(OMAbstractModelElement element, String propertyName, Object value) {
		return createCommand(new StructuredSelection(element), propertyName, value);
	}

	public static ICommand createCreateCommand(IContainer container, OMAbstractModelElement element) {
		// Creation is reported as a "Child added" change on the container, with no old value.
		return buildCommand(Collections.singletonList((OMAbstractModelElement) container), "Child added", element, element, (e, p) -> null,
				new CreateCommand(container, element));
	}

	public static ICommand createDeleteCommand(OMAbstractModelElement element) {
		// Deletion is reported as "Child removed" on the parent, with a null new value and the
		// element as old value. Deleting a GIS map therefore lets the global GIS processor switch
		// its class back to continuous space.
		return buildCommand(Collections.singletonList(element.getParent()), "Child removed", element, null, (e, p) -> element,
				new DeleteCommand(element));
	}

	public static <T extends OMAbstractModelElement> ICommand createCreateCommand(IContainer container, CommandCallback<T> callback) {
		return new CreateCommandWithCallback<>(container, callback);
	}

	/**
	 * Holder class, so the registry is fetched through DependencyInjector only when buildCommand
	 * first touches it, following standard class initialization.
	 */
	private static class RegistryHolder {
		private static final IDatabaseCommandsFactoryRegistry registry = DependencyInjector.getFor(IDatabaseCommandsFactoryRegistry.class);
	}

	private static ICommand buildCommand(List<OMAbstractModelElement> nodes, final String propertyName, final Object value, final Object newValue, BiFunction<OMAbstractModelElement, String, Object> oldValueGetter, ICommand onlyChangeCommand) {

		List<ICommand> oneTimeCommands = new ArrayList<>();
		// When the registry factory yields any commands, they replace the plain change command in
		// the result.
		AbstractCommandsFactory factory = RegistryHolder.registry.get(propertyName);
		if (factory != null) {
			for(OMAbstractModelElement internalSelection: nodes) {
				factory.createAdditionalCommands(internalSelection, value, oneTimeCommands);
			}
		}
		List<ICommand> relatedCommands = new ArrayList<>();
		RelatedCommandsFactory factory2 = RelatedCommandsFactory.get(propertyName);
		if (factory2 != null){
			for(OMAbstractModelElement internalSelection: nodes) {
				factory2.createAdditionalCommands(internalSelection, value, relatedCommands);
			}
		}
		// Property names of the form "Parameter Value N" carry the parameter index N.
		if (propertyName.startsWith("Parameter Value ")) {
			for(OMAbstractModelElement node: nodes) {
				if (node instanceof OMEmbeddedObject) {
					addParameterValueCommands((OMEmbeddedObject)node, propertyName, newValue, relatedCommands);
				}
			}
		}

		// global related command process executed for all nodes/connections
		for(OMAbstractModelElement node: nodes) {
			GlobalRelatedCommandsFactory.createAdditionalCommands(node, propertyName, newValue, oldValueGetter.apply(node, propertyName), relatedCommands);
		}

		// With no extra commands, the plain change command is returned unwrapped.
		if (relatedCommands.isEmpty() && oneTimeCommands.isEmpty()) {
			return onlyChangeCommand;
		}

		CompoundCommand result = new CompoundCommand(gc.en);

		// Order in the compound: one-time commands, or the plain change when there are none,
		// followed by the related commands.
		for(ICommand command: oneTimeCommands) {
			result.addCommand(command);
		}

		if (oneTimeCommands.isEmpty()) {
			result.addCommand(onlyChangeCommand); // change property command added only if there are no one time commands
		}

		for (ICommand command: relatedCommands) {
			result.addCommand(command);
		}

		return result;
	}

	private static void addParameterValueCommands(OMEmbeddedObject controller, String propertyName, Object newValue, List<ICommand> relatedCommands) {
		if (controller instanceof LibraryElementController) {
			OMAbstractModelElement element = (OMAbstractModelElement) ((LibraryElementController) controller).getControlledElement();
			if (element instanceof RectangleNode || element instanceof PolygonNode) {

				// Example: "Parameter Value 2" gives index 2; a non-numeric suffix makes parseInt
				// throw.
				int paramIndex = Integer.parseInt(propertyName.substring("Parameter Value ".length()));
				if (((LibraryElementController) controller).getParamValues().get(paramIndex).getName().equals("accessRestricted")) {
					// Turning access restriction on recolors the line only if it still has the
					// default color for its context, with elements under pedestrian services using
					// their own default; a custom color is kept.
					if (newValue instanceof ICodeValue && "true".equals(((ICodeValue) newValue).getCode())) {
						Integer defaultColor = ModelDefaultValues.DEFAULT_MARKUP_COLOR;
						if (element.getParent() instanceof Services) {
							defaultColor = ModelDefaultValues.DEFAULT_PED_MARKUP_COLOR;
						}
						if (defaultColor.equals(ModelUtilities.getPropertyValue(element, "Line Color"))) {
							CommandUtils.createCommandWithCheck(relatedCommands, element, "Line Color", ModelDefaultValues.DEFAULT_RESTRICTED_AREA_COLOR);
						}
					} else {
						// Turning restriction off reverts the line only when it still has the
						// restricted color, setting it back to the context default.
						if (ModelDefaultValues.DEFAULT_RESTRICTED_AREA_COLOR.equals(ModelUtilities.getPropertyValue(element, "Line Color"))) {
							Integer defaultColor = ModelDefaultValues.DEFAULT_MARKUP_COLOR;
							if (element.getParent() instanceof Services) {
								defaultColor = ModelDefaultValues.DEFAULT_PED_MARKUP_COLOR;
							}
							CommandUtils.createCommandWithCheck(relatedCommands, element, "Line Color", defaultColor);
						}
					}
				}
			}
		}

	}
}
