package com.miremex.views.modeltree.dnd;

import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.IOrderableContainer;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.treegroups.ITreeNode;
import com.miremex.objectmodel.support.dnd.ObjectTransfer;
import com.miremex.ui.ActionsMessages;
import com.miremex.views.modeltree.commands.DragCopyCommand;
import com.miremex.views.modeltree.commands.DragCopyEOCommand;
import com.miremex.views.modeltree.commands.DragMoveCommand;
import com.miremex.views.modeltree.commands.DragMoveEOCommand;
import com.miremex.views.modeltree.commands.DragMoveOrderableCommand;
import com.miremex.views.modeltree.commands.TreeViewCompoundCommand;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;

/**
 * Drops model elements on the projects tree: they are moved into the container under the pointer,
 * or copied there when the copy operation is chosen (Ctrl). An item that is no container (an
 * element or a group heading) stands for the container it lies in. The drop is one undoable
 * command; elements the container doesn't accept, the container itself and its parents are left
 * out, and a drop with nothing left is refused.
 */
public class TreeViewDropTargetListener extends DropTargetAdapter {

	@Override
	public void dragEnter(DropTargetEvent event) {
		if (event.detail == DND.DROP_DEFAULT) {
			event.detail = (event.operations & DND.DROP_MOVE) != 0 ? DND.DROP_MOVE : DND.DROP_COPY;
		}
	}

	@Override
	public void dragOver(DropTargetEvent event) {
		event.feedback = DND.FEEDBACK_SELECT | DND.FEEDBACK_SCROLL | DND.FEEDBACK_EXPAND;
		if (createCommand(((ObjectTransfer) ObjectTransfer.getInstance()).getObject(), event) == null) {
			event.detail = DND.DROP_NONE;
		}
	}

	@Override
	public void drop(DropTargetEvent event) {
		ICommand command = createCommand(event.data, event);
		if (command == null) {
			event.detail = DND.DROP_NONE;
			return;
		}
		MireMexWorkspace.getCommandStack().execute(command);
	}

	/**
	 * @return the command that moves or copies the dropped elements into the target container, or
	 *         null when none of them may go there
	 */
	static ICommand createCommand(Object data, DropTargetEvent event) {
		IContainer target = event.item == null ? null : findContainer(event.item.getData());
		if (!(data instanceof List<?> elements) || target == null) {
			return null;
		}
		boolean copy = event.detail == DND.DROP_COPY;
		List<ICommand> commands = new ArrayList<>();
		List<String> names = new ArrayList<>();
		for (Object object : elements) {
			if (object instanceof OMAbstractModelElement element && canDrop(element, target, copy)) {
				commands.add(createCommand(element, target, copy));
				names.add(element.getName());
			}
		}
		if (commands.isEmpty()) {
			return null;
		}
		TreeViewCompoundCommand command = new TreeViewCompoundCommand(String.format(
				copy ? ActionsMessages.copyCommandName : ActionsMessages.moveCommandName, String.join(", ", names)));
		commands.forEach(command::addCommand);
		return command;
	}

	private static ICommand createCommand(OMAbstractModelElement element, IContainer target, boolean copy) {
		if (copy) {
			return element instanceof OMEmbeddedObject eo
					? new DragCopyEOCommand(eo, (OMAbstractContainerElement) target)
					: new DragCopyCommand(element, (OMAbstractContainerElement) target);
		}
		if (target instanceof IOrderableContainer orderable) {
			return element instanceof OMEmbeddedObject eo
					? new DragMoveEOCommand(eo, orderable)
					: new DragMoveOrderableCommand(element, orderable);
		}
		return new DragMoveCommand(element, target);
	}

	private static boolean canDrop(OMAbstractModelElement element, IContainer target, boolean copy) {
		for (Object c = target; c instanceof OMAbstractModelElement ancestor; c = ancestor.getParent()) {
			if (ancestor == element) {
				return false;
			}
		}
		if (copy ? !(target instanceof OMAbstractContainerElement) : element.getParent() == target || !(element.getParent() instanceof IContainer)) {
			return false;
		}
		return target.acceptAsChild(element);
	}

	private static IContainer findContainer(Object item) {
		for (Object node = item; node instanceof ITreeNode treeNode; node = treeNode.getTreeParent()) {
			if (node instanceof IContainer container && node instanceof OMAbstractModelElement) {
				return container;
			}
		}
		return null;
	}
}
