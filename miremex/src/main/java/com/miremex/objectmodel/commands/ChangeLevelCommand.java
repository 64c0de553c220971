/*
 * Moves a set of level elements off their current levels onto one target level, and creates a new
 * level in the parent container when no target is given. Both constructors record each element's
 * old level and the element that followed it on that level, before anything changes. doIt runs the
 * optional create command, then detaches each element from its old level and appends it to the new
 * one. undo reverses this, reinserting each element before its recorded follower so the old order
 * returns, and then undoes the level creation. redo and undo both fire a "Level" property change
 * on every element.
 */
package com.miremex.objectmodel.commands;

import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.graphical.markup.ILevelElement;
import com.miremex.objectmodel.elements.graphical.markup.OMLevel;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.ContainerElementFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

public class ChangeLevelCommand implements ICommand {

    OMLevel newLevel;
    private List<ILevelElement> elements;
    /**
     * Values may be null for elements that had no level; those elements are only added on doIt and
     * are not reattached on undo.
     */
    private Map<ILevelElement, OMLevel> oldLevels;
    /**
     * Maps each element to the element after it on its old level; only elements that had a level
     * get an entry.
     */
    private Map<OMAbstractModelElement, OMAbstractModelElement> followingElements;
    /**
     * Non-null only when the constructor had to create the level, so doIt and undo create or
     * remove the level only in that case.
     */
    ICommand createCommand;

    /**
     * Sets new level for elements. Creates new level if level is null
     *
     * @param elements
     * @param parentContainer
     * @param targetLevel
     */
    public ChangeLevelCommand(final List<ILevelElement> elements, final IContainer parentContainer,
        final OMLevel targetLevel) {
        this.elements = elements;
        oldLevels = new HashMap<>();
        followingElements = new HashMap<>();
        for (ILevelElement element : elements) {
            // Recorded here rather than in doIt, so a repeated redo still remembers the positions
            // from before the first move.
            oldLevels.put(element, element.getLevel());
            OMLevel elementLevel = element.getLevel();
            if (elementLevel != null) {
                followingElements.put((OMAbstractModelElement) element,
                    elementLevel.getFollowingElement((OMAbstractModelElement) element));
            }
        }
        if (targetLevel != null) {
            newLevel = targetLevel;
        } else {
            // The level is built now but joins the container only when createCommand executes
            // inside doIt.
            this.newLevel = ContainerElementFactory.create(OMLevel.class, parentContainer);
            this.createCommand = PropertyChangeCommandFactory.createCreateCommand(parentContainer, newLevel);
        }
    }

    /**
     * Sets new level for the selected level elements. Creates new level if level is null
     *
     * @param selection
     * @param level
     */
    public ChangeLevelCommand(final ISelection selection, final Object level) {
        this.elements = new ArrayList<ILevelElement>();
        List<?> selectedItems = ((IStructuredSelection) selection).toList();
        for (Object object : selectedItems) {
            if (object instanceof ILevelElement) {
                this.elements.add((ILevelElement) object);
            }
        }
        // With no level elements in the selection, newLevel, oldLevels and followingElements are
        // left null.
        if (elements.size() > 0) {
            // The new level's container is taken from the first selected element only, even if
            // other elements have different parents.
            OMAbstractContainerElement parentContainer = ObjModelUtils
                .getParentContainer((OMAbstractModelElement) this.elements.get(0));
            oldLevels = new HashMap<>();
            followingElements = new HashMap<>();
            for (ILevelElement element : elements) {
                oldLevels.put(element, element.getLevel());
                OMLevel elementLevel = element.getLevel();
                OMAbstractModelElement modelElement = (OMAbstractModelElement) element;
                if (elementLevel != null) {
                    elementLevel.getFollowingElement(modelElement);
                    followingElements.put(modelElement, elementLevel.getFollowingElement(modelElement));
                }
            }
            if (level != null) {
                newLevel = (OMLevel) level;
            } else {
                this.newLevel = ContainerElementFactory.create(OMLevel.class, parentContainer);
                this.createCommand = PropertyChangeCommandFactory.createCreateCommand(parentContainer, newLevel);
            }
        }
    }

    public OMLevel getNewLevel() {
        return this.newLevel;
    }

    /**
     * Does not fire property changes; redo wraps it and adds them.
     */
    public void doIt() {
        if (createCommand != null) {
            createCommand.execute();
        }
        for (ILevelElement element : this.elements) {
            OMAbstractModelElement modelElement = (OMAbstractModelElement) element;
            OMLevel oldLevel = oldLevels.get(element);
            // Elements without an old level are simply appended to the new level.
            if (oldLevel != null) {
                oldLevel.removeModelElement(modelElement);
            }
            newLevel.addModelElement(modelElement);
        }
    }

    @Override
    public void redo() {
        doIt();
        firePropertyChanges();
    }

    @Override
    public void undo() {
        // Holds the elements not yet put back, so their recorded positions are not used as anchors
        // before they are back in the old level.
        List<ILevelElement> pending = new ArrayList<>(this.elements);
        for (ILevelElement element : this.elements) {
            OMAbstractModelElement modelElement = (OMAbstractModelElement) element;
            newLevel.removeModelElement(modelElement);
            pending.remove(element);
            OMAbstractModelElement following = followingElements.get(modelElement);
            // A follower that is still waiting to return is passed over for its own follower.
            while (following != null && pending.contains(following)) {
                following = followingElements.get(following);
            }
            if (following != null) {
                // A non-null follower means this element had an entry in followingElements, which
                // exists only when its old level was non-null.
                oldLevels.get(modelElement).insertBefore(modelElement, following);
            } else if (oldLevels.get(modelElement) != null) {
                oldLevels.get(modelElement).addModelElement(modelElement);
            }
        }
        // The created level is removed only after its elements have been taken off it.
        if (createCommand != null) {
            createCommand.undo();
        }
        firePropertyChanges();
    }

    @Override
    public void execute() {
        // The first run goes through redo, so the "Level" change fires on execute as well.
        this.redo();
    }

    @Override
    public String getCommandName() {
        return "";
    }

    private void firePropertyChanges() {
        for (int i = 0; i < elements.size(); i++) {
            ((AbstractModelElement) this.elements.get(i)).firePropertyChange("Level");
        }
    }

    @Override
    public final Set<OMModel> getModels() {
        // Only the new level's models are reported; the models of the old levels are not included.
        return ModelUtilities.getAMEModels(newLevel);
    }

}
