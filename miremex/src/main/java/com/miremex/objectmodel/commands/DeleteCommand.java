/*
 * Undoable removal of one model element from its parent, with the removal chosen by the kinds of
 * element and parent. A shadow is removed from its shadowable owner. An inspection window stays
 * where it is and instead turns off a coordinates property on its parent. Other elements are
 * removed from a container, and an embedded object presentation is also detached from its owner.
 * Extra commands from DeleteCommandHelper or from callers run after the main removal and are
 * undone in reverse order before the element is restored. In an ordered container the next sibling
 * is recorded so undo can reinsert the element at its old position.
 */
package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.IOrderableContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.dimension.Dimension;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.OMInspectionWindow;
import com.miremex.objectmodel.elements.graphical.variables.IShadowable;
import com.miremex.objectmodel.elements.graphical.variables.OMShadow;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.helpers.DeleteCommandHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class DeleteCommand implements ICommand, IHasExtraCommand {

	protected OMAbstractModelElement element;

	private final OMAbstractModelElement parent;
	/**
	 * Recorded by execute for ordered containers and passed to insertBefore on undo to restore the
	 * element's position.
	 */
	private OMAbstractModelElement followingElement = null;
	private final List<ICommand> commands = new ArrayList<ICommand>();
	private final String commandName;

	/**
	 * Set once the main removal has taken effect; undo does nothing while it is false.
	 */
	private boolean removed = false;

	/**
	 * The parent is captured here because undo needs it after the removal; for a Dimension, undo
	 * also sets it back on the element.
	 */
	protected DeleteCommand(OMAbstractModelElement element) {
		this.element = element;
		parent = element.getParent();
		commandName = String.format("Delete %s", element.getName());
	}

	@Override
	public void redo() {
		// Repeats the removal without collecting extra commands again or reading the following
		// element again; for an inspection window only the stored property command is redone.
		if (element instanceof OMShadow && parent instanceof IShadowable) {
			((IShadowable) parent).removeShadow((OMShadow) element);
		} else if (!(element instanceof OMInspectionWindow) && parent instanceof IContainer) {
			removed = ((IContainer) parent).removeModelElement(element);
			if (element instanceof EmbeddedObjectPresentation) {
				EmbeddedObjectPresentation presentation = (EmbeddedObjectPresentation) element;
				presentation.getOwner().setPresentation(null);
			}
		}
		for (ICommand command : commands) {
			command.redo();
		}
	}

	@Override
	public void undo() {
		if (!removed) {
			return;
		}
		if (element instanceof Dimension) {
			element.setParent(parent);
		}
		// Extra commands are undone in reverse order of execution, and before the element is put
		// back.
		for (int i = commands.size() - 1; i >= 0; i--) {
			commands.get(i).undo();
		}
		if (element instanceof OMShadow && parent instanceof IShadowable) {
			((IShadowable) parent).addShadow((OMShadow) element);
		} else if (parent instanceof IContainer) {
			IContainer parentContainer = (IContainer) parent;
			if (element instanceof EmbeddedObjectPresentation) {
				EmbeddedObjectPresentation presentation = (EmbeddedObjectPresentation) element;
				presentation.getOwner().setPresentation(presentation);
			}
			if (parent instanceof IOrderableContainer) {
				((IOrderableContainer) parent).insertBefore(element, followingElement);
			} else {
				parentContainer.addModelElement(element);
			}
		}
	}

	@Override
	public String getCommandName() {
		return commandName;
	}

	@Override
	public void execute() {
		// Extra commands are gathered before the removal, while the element is still attached to
		// its parent.
		commands.addAll(DeleteCommandHelper.createAdditionalCommands(element));
		if (element instanceof OMShadow && parent instanceof IShadowable) {
			removed = ((IShadowable) parent).removeShadow((OMShadow) element);
		} else if (element instanceof OMInspectionWindow) {
			// An inspection window is not removed; deleting it sets the parent's
			// CONFIGURE_INSPECTION_WINDOW_COORDINATES property to false, and removed is forced to
			// true so undo reverses that command.
			commands.add(PropertyChangeCommandFactory.createCommand(parent,
					"CONFIGURE_INSPECTION_WINDOW_COORDINATES", false));
			removed = true;
		} else if (parent instanceof IContainer) {
			if (parent instanceof IOrderableContainer) {
				// The following sibling must be read before the removal, while the element still
				// has a position in the container.
				followingElement = ((IOrderableContainer) parent).getFollowingElement(element);
			}
			removed = ((IContainer) parent).removeModelElement(element);
			if (element instanceof EmbeddedObjectPresentation) {
				EmbeddedObjectPresentation presentation = (EmbeddedObjectPresentation) element;
				presentation.getOwner().setPresentation(null);
			}
		}
		// Runs after the main removal, including the inspection window's property command added
		// above.
		for (ICommand command : commands) {
			command.execute();
		}
	}

	@Override
	public void addExtraCommand(ICommand command) {
		commands.add(command);
	}

    @Override
    public final Set<OMModel> getModels() {
        return ModelUtilities.getAMEModels(parent);
    }
}
