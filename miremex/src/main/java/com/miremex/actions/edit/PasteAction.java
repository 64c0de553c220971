/*
 * Pastes the elements on the workspace clipboard into one container picked in a selection.
 * selectionChanged remembers the single selected container and enables the action only when the
 * clipboard holds elements that the container accepts. run reads the clipboard again and finds the
 * top left corner of the graphical elements. It then hands the container and that corner to a
 * PasteCommand executed in the command stack.
 */
package com.miremex.actions.edit;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.graphicaleditor.commands.PasteCommand;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.support.dnd.ObjectTransfer;
import com.miremex.ui.ActionsMessages;
import com.miremex.ui.PasteChecks;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * Pastes the model elements on the clipboard into the container selected in a tree (the model
 * tree); the elements keep their places. The graphical editor's paste extends it.
 */
public class PasteAction extends Action implements ISelectionChangedListener {

	private static final ImageManager imageManager = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());

	/**
	 * Null unless the last selection was exactly one container; run then does nothing.
	 */
	private OMAbstractContainerElement target;

	public PasteAction() {
		setText(ActionsMessages.pasteText);
		setImageDescriptor(imageManager.findImage("icons/etool16/Paste_edit.gif"));
		setActionDefinitionId(CommandConstants.PASTE_COMMAND);
		// Stays disabled until a container is selected.
		setEnabled(false);
	}

	@Override
	public void run() {
		List<OMAbstractModelElement> elements = getClipboardElements();
		// The clipboard is read afresh because it may have changed since the selection set the
		// enabled state.
		if (target == null || elements.isEmpty() || !PasteChecks.canPaste(target, elements)) {
			return;
		}
		// Pasting at the elements' own top left corner keeps them where they were.
		GPrecisionPoint topLeft = new GPrecisionPoint(0, 0);
		// The minimum starts from the first graphical element, not from zero: elements at (30, 40)
		// and (10, 50) give (10, 40). With no graphical element the corner stays at (0, 0).
		boolean first = true;
		for (OMAbstractModelElement element : elements) {
			if (element instanceof OMAbstractGraphicalElement graphical) {
				double x = graphical.getX(), y = graphical.getY();
				topLeft.setPreciseLocation(first ? x : Math.min(x, topLeft.preciseX()), first ? y : Math.min(y, topLeft.preciseY()));
				first = false;
			}
		}
		PasteCommand command = new PasteCommand(target, topLeft);
		// An empty command is not executed, so nothing is pushed onto the stack.
		if (!command.isEmpty()) {
			command.executeInStack("Paste element(s)");
		}
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		// Cleared first so that no stale container survives a selection of anything else.
		target = null;
		if (event.getSelection() instanceof IStructuredSelection selection && selection.size() == 1
				&& selection.getFirstElement() instanceof OMAbstractContainerElement container) {
			target = container;
		}
		setEnabled(target != null && canPasteInto(target));
	}

	private boolean canPasteInto(OMAbstractContainerElement container) {
		List<OMAbstractModelElement> elements = getClipboardElements();
		for (OMAbstractModelElement element : elements) {
			if (!container.acceptAsChild(element)) {
				return false;
			}
		}
		// An empty clipboard passes the loop but still disables the action.
		return !elements.isEmpty();
	}

	private static List<OMAbstractModelElement> getClipboardElements() {
		List<OMAbstractModelElement> elements = new ArrayList<>();
		Object contents = MireMexWorkspace.getClipboard().getContents(ObjectTransfer.getInstance());
		// Contents that are not an array, and entries that are not model elements, are skipped;
		// the result is a new list, empty when nothing matches.
		if (contents instanceof Object[] array) {
			for (Object content : array) {
				if (content instanceof OMAbstractModelElement element) {
					elements.add(element);
				}
			}
		}
		return elements;
	}
}
