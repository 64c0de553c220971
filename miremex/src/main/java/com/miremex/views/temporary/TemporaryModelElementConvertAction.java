/*
 * Turns the selected temporary elements into model elements. run reads the current set from the
 * shared TemporaryModelElements instance, collects the names of the target container's children
 * and builds one compound command. For each unmarked element the command holds a renamed clone's
 * create command and a list update for that element. Two set commands, named for firing on undo
 * and on execute, bracket these. The command stack executes it as a single step.
 */
package com.miremex.views.temporary;

import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.IModelElement;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.temporaryelements.TemporaryModelElement;
import com.miremex.objectmodel.support.temporaryelements.TemporaryModelElements;
import com.miremex.objectmodel.support.temporaryelements.TemporaryModelElementsSet;
import com.miremex.objectmodel.support.temporaryelements.TemporaryModelElementsSetImpl;
import com.miremex.ui.ActionsMessages;
import com.miremex.util.CloneSupport;

import java.lang.ref.WeakReference;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.ui.IWorkbenchWindow;

/**
 * Temporary model element UI action that converts the selected elements into elements of the model:
 * a copy of each one not yet marked goes into the set's target container under a name free there,
 * and the element is marked. One undoable command, which refreshes the view both ways.
 */
public class TemporaryModelElementConvertAction extends TemporaryModelElementUIAction {

	/**
	 * Enabled from the start; run does nothing when there is no selection or no target.
	 */
	public TemporaryModelElementConvertAction(IWorkbenchWindow window) {
		super(window);
		setText(ActionsMessages.convertText);
		setEnabled(true);
	}

	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void run() {
		TemporaryModelElementsSet<?, ?, ?> set = TemporaryModelElements.getInstance().getElementsSet();
		// Returns without a selection, without a current set, or when the set has no container to
		// receive the copies.
		if (selectedElements == null || set == null || set.getTargetContainer() == null) {
			return;
		}
		IContainer target = (IContainer) set.getTargetContainer();
		// These are the names as they stand now. Each chosen name is added after use, so a second
		// selected element with the same name cannot take the name the first copy just got.
		Set<String> names = target.getChildren().stream().map(IModelElement::getName).collect(Collectors.toSet());
		// The commands receive the set only through this weak reference.
		WeakReference setRef = new WeakReference<>(set);
		CompoundCommand command = new CompoundCommand(ActionsMessages.convertText);
		command.addCommand(new TemporaryModelElementsSetImpl.FireElementsChangedOnUndoCommand(setRef));
		for (TemporaryModelElement element : selectedElements) {
			// Marked elements have already been converted and are skipped, so running the action
			// again adds no second copy of them.
			if (element.isMarked()) {
				continue;
			}
			// The model gets a clone, never the temporary element's own object.
			OMAbstractModelElement copy = CloneSupport.clone(element.getElement());
			copy.setName(ModelUtilities.getUniqueName(copy.getName(), names));
			names.add(copy.getName());
			command.addCommand(PropertyChangeCommandFactory.createCreateCommand(target, copy));
			// Each copy's create command is followed by the list update for the same temporary
			// element.
			command.addCommand(new TemporaryModelElementsSetImpl.ListUpdateCommandCommand(setRef, element));
		}
		command.addCommand(new TemporaryModelElementsSetImpl.FireElementsChangedOnExecuteCommand(setRef));
		MireMexWorkspace.getCommandStack().execute(command);
	}
}
