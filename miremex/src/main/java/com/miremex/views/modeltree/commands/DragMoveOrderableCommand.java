/*
 * Undoable command that moves a model element between two orderable containers, keeping sibling
 * order and, for graphical elements, rewriting coordinates so the element keeps its absolute
 * position. execute records the source follower, converts x/y relative to the target, moves the
 * element, records the target follower and, for images, copies the image files between the old and
 * new resolved paths. redo and undo repeat the coordinate conversion toward the container being
 * entered and insert before the recorded followers, so execute must run first.
 */
package com.miremex.views.modeltree.commands;

import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.elements.IOrderableContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.geometry.GPoint;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.shapes.Image;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.ModelUtilitiesEx;
import com.miremex.ui.ActionsMessages;
import com.miremex.util.FileUtils;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class DragMoveOrderableCommand implements ICommand {

	protected OMAbstractModelElement element;
	protected IOrderableContainer sourceContainer;
	protected IOrderableContainer targetContainer;
	protected OMAbstractModelElement nextElementInSource;
	protected OMAbstractModelElement nextElementInTarget;

	public DragMoveOrderableCommand(OMAbstractModelElement element, IOrderableContainer targetContainer) {
		this.element = element;
		this.sourceContainer = (IOrderableContainer)element.getParent();
		this.targetContainer = targetContainer;
	}

	@Override
	public void execute() {
		boolean isImage = element instanceof Image;
		String[] srcImageImageFiles = null;
		nextElementInSource  = sourceContainer.getFollowingElement(element);
		// Runs before the element is removed and added, so its absolute position is computed from
		// its current parent chain.
		adjustPosition(element, targetContainer);
		sourceContainer.removeModelElement(element);
		// Image paths are resolved once before the add and once after it, because
		// getAbsoluteImageFiles resolves them from where the element sits.
		if (isImage)
			srcImageImageFiles = ModelUtilitiesEx.getAbsoluteImageFiles((Image) element).toArray(String[]::new);
		targetContainer.addModelElement(element);
		if (isImage) {
			String[] targetImageFiles = ModelUtilitiesEx.getAbsoluteImageFiles((Image) element)
					.toArray(String[]::new);
			// Pairs the i-th path of each list, which requires both lists to have the same length
			// and order.
			for(int i = 0; i < srcImageImageFiles.length; ++i)
				FileUtils.copyResourceFile(new File(targetImageFiles[i]), new File(srcImageImageFiles[i]));
		}
		// Read after the add to capture the position addModelElement chose, for later use by redo.
		nextElementInTarget = targetContainer.getFollowingElement(element);
		CommandUtil.getTreeView().addToSelection(element);
	}

	/**
	 * Only graphical elements have coordinates to rewrite; any other element is moved unchanged.
	 */
	private void adjustPosition(OMAbstractModelElement element, IOrderableContainer targetContainer) { 
		if (element instanceof OMAbstractGraphicalElement) {
			OMAbstractGraphicalElement e = (OMAbstractGraphicalElement) element;
			GPoint rel = getRelativePosition(e, targetContainer);
			e.setX(rel.preciseX());
			e.setY(rel.preciseY());
		}
	}
	/**
	 * Subtracts the target's absolute position, or the origin for a non-graphical target, e.g. an
	 * element with absolute (130,75) moved into a graphical target at absolute (30,25) gets x=100,
	 * y=50.
	 */
	private GPoint getRelativePosition(OMAbstractGraphicalElement e, IOrderableContainer targetContainer) {
		GPoint p1 = getAbsolutePosition(e);
		GPoint p2;
		if (targetContainer instanceof OMAbstractGraphicalElement)
			p2 = getAbsolutePosition((OMAbstractGraphicalElement)targetContainer);
		else
			p2 = new GPoint(0, 0);
		return new GPrecisionPoint(p1.preciseX() - p2.preciseX(), p1.preciseY() - p2.preciseY());
	}

	/**
	 * Adds the x/y of each enclosing group, walking getGroup until null, e.g. (10,5) in a group at
	 * (100,50) nested in one at (20,20) gives (130,75); an element whose parent is not a Group
	 * keeps its own coordinates.
	 */
	private GPoint getAbsolutePosition(OMAbstractGraphicalElement e) {
		OMAbstractModelElement parent = e.getParent();
		double x = e.getX();
		double y = e.getY();

		if (!(parent instanceof Group)) {
			return new GPrecisionPoint(x, y);
		}

		Group group = (Group) e.getParent();
		while (group != null) {
			x = x + group.getX();
			y = y + group.getY();
			group = group.getGroup();
		}
		return new GPrecisionPoint(x, y);
	}

	@Override
	public String getCommandName() {
		return String.format(ActionsMessages.moveCommandName, element.getName());
	}

	@Override
	public void redo() {
		// The element sits in the source again after undo, so its coordinates are converted back
		// to the target before the move.
		adjustPosition(element, targetContainer);
		sourceContainer.removeModelElement(element);
		targetContainer.insertBefore(element, nextElementInTarget);
		CommandUtil.getTreeView().addToSelection(element);
	}

	@Override
	public void undo() {
		// The conversion runs while the element is still in the target, so its absolute position
		// is taken from the target's group chain.
		adjustPosition(element,  sourceContainer);
		targetContainer.removeModelElement(element);
		sourceContainer.insertBefore(element, nextElementInSource);
		CommandUtil.getTreeView().addToSelection(element);
	}

	/**
	 * Both containers are reported because the move changes each of them.
	 */
	public final Set<OMModel> getModels() {
		Set<OMModel> models = new HashSet<OMModel>();
		models.addAll(ModelUtilities.getAMEModels((OMAbstractModelElement)sourceContainer));
		models.addAll(ModelUtilities.getAMEModels((OMAbstractModelElement)targetContainer));
		return models;
	}
}
