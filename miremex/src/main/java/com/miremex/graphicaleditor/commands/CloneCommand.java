/*
 * Copies the model elements that a wrapped element command, or a compound of element commands,
 * works on, and then runs that wrapped command against the copies instead of the originals. The
 * constructor picks the container that will receive the copies. execute gathers the originals and
 * their related elements, clones each into an original-to-copy map, retargets the wrapped commands
 * at the copies, repairs relations and coordinates, and runs the extra commands. redo re-adds the
 * copies and replays the wrapped and extra commands, while undo reverses the extra commands and
 * removes the copies. All three work inside a workspace transaction that is ended only if that
 * call acquired it.
 */
package com.miremex.graphicaleditor.commands;

import com.miremex.graphicaleditor.ActiveObjectClassEditor;
import com.miremex.graphicaleditor.edit.PathEditor;
import com.miremex.graphicaleditor.editable.markup.EditablePath;
import com.miremex.graphicaleditor.helpers.CloneHelper;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.IHasExtraCommand;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.AbstractAreaMarkup;
import com.miremex.objectmodel.elements.graphical.markup.OMAttractor;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.util.CloneSupport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CloneCommand
  extends AbstractCommand
  implements IHasExtraCommand
{

  /**
   * The target container defaults to parent. It becomes the original's own parent only when
   * CloneHelper.copyToParentContainer accepts the element (for a compound, every element) and that
   * parent is an IContainer. In a compound, the first rejected element resets prnt to null and
   * stops the loop, so a single rejection sends all copies to parent. When every element is
   * accepted, the parent of the last command's element is used.
   */
  public CloneCommand(OMAbstractContainerElement parent, AbstractCommand element)
  {
    super(parent);
    OMAbstractModelElement prnt = null;
    if (element instanceof ElementCommand)
    {
      elementCommand = (ElementCommand) element;
      elementsToClone = new ArrayList<OMAbstractModelElement>(1);
      clones = new ArrayList<OMAbstractModelElement>(1);
      if (CloneHelper.copyToParentContainer(elementCommand.getElement()))
      {
        prnt = elementCommand.getElement().getParent();
      }
    }
    else if (element instanceof CompoundCommand<?>)
    {
      // The loop below reads every member as an ElementCommand, so the compound must hold only
      // ElementCommands.
      compoundCommand = (CompoundCommand<ElementCommand>) element;
      elementsToClone = new ArrayList<OMAbstractModelElement>();
      clones = new ArrayList<OMAbstractModelElement>();
      for (ElementCommand comm : compoundCommand.getCommands())
      {
        OMAbstractModelElement parentForComm = comm.getElement();
        if (CloneHelper.copyToParentContainer(parentForComm))
        {
          prnt = parentForComm.getParent();
        }
        else
        {
          prnt = null;
          break;
        }
      }
    }
    if (prnt instanceof IContainer)
    {
      targetContainer = (IContainer) prnt;
    }
    else
    {
      targetContainer = parent;
    }
  }

  @Override
  public void execute()
  {
    boolean hasTranzaction = MireMexWorkspace.getWorkspace().acquireTransaction();
    try
    {
      if (elementCommand != null)
      {
        // Originals are collected at execute time, not in the constructor. Each one is followed in
        // the list by whatever CloneHelper.addRelatedElements contributes, so related elements are
        // copied along with it.
        elementsToClone.add(elementCommand.getElement());
        CloneHelper.addRelatedElements(elementCommand.getElement(), elementsToClone);
      }
      else if (compoundCommand != null)
      {
        for (ElementCommand comm : compoundCommand.getCommands())
        {
          elementsToClone.add(comm.getElement());

          CloneHelper.addRelatedElements(comm.getElement(), elementsToClone);
        }
      }
      OMAbstractModelElement element;
      OMAbstractModelElement clone;
      // Each collected element is cloned once. cloneMap is a LinkedHashMap, so the later passes
      // over its keys follow the order in which elements were collected.
      for (Iterator<OMAbstractModelElement> i = elementsToClone.iterator(); i.hasNext();)
      {
        element = i.next();
        clone = CloneSupport.clone(element);
        clones.add(clone);
        cloneMap.put(element, clone);
      }
      if (elementCommand != null)
      {
        // The wrapped command is pointed at the copy before it executes, so its changes land on
        // the clone and the original stays untouched.
        elementCommand.setElement(cloneMap.get(elementCommand.getElement()));
        elementCommand.execute();
      }
      else if (compoundCommand != null)
      {
        for (ElementCommand comm : compoundCommand.getCommands())
        {
          comm.setElement(cloneMap.get(comm.getElement()));
        }
        compoundCommand.execute();
      }
      // These steps run only after the wrapped commands have run on the copies. Relations between
      // copies are rebuilt from the map, the copies are deposited in targetContainer, and then
      // they are adjusted for pasting and for coordinates.
      CloneSupport.DEFAULT.restoreClonesRelations(cloneMap);
      CloneHelper.deposit(targetContainer, cloneMap);
      CloneSupport.fixElementsToPaste(clones);
      CloneSupport.fixCloneCoordinates(cloneMap);
      // For each original that is a Path, an EditablePath is built around its copy and handed to
      // PathEditor together with this command and its container.
      for (OMAbstractModelElement mdlEl : cloneMap.keySet())
      {
        if (mdlEl instanceof Path)
        {
          EditablePath path = new EditablePath((Path) cloneMap.get(mdlEl));
          path.setOrigin(cloneMap.get(mdlEl));
          PathEditor.createAdditionalCommands(this, getContainer(), path);
        }
      }
      // Extra commands run last, after every copy is placed. This includes any registered through
      // addExtraCommand.
      for (ICommand comm : extraCommands)
      {
        comm.execute();
      }
    }
    finally
    {
      // The transaction is ended only if this call acquired it. An outer transaction that was
      // already open is left for its owner to close.
      if (hasTranzaction)
      {
        MireMexWorkspace.getWorkspace().endTransaction();
      }
    }

  }

  /**
   * Moves every attractor of each cloned area markup by the clone's displacement from its
   * original. Example: original x=100, clone x=130, attractor x=110 gives 110-100+130=140, which
   * keeps the attractor 10 units right of the area, as in the original.
   */
  public static void fixCloneCoordinates(Map<OMAbstractModelElement, OMAbstractModelElement> map)
  {
    AbstractAreaMarkup orig, clone;
    for (Iterator<OMAbstractModelElement> i = map.keySet().iterator(); i.hasNext();)
    {
      OMAbstractModelElement element = i.next();
      if (element instanceof AbstractAreaMarkup)
      {
        orig = (AbstractAreaMarkup) element;
        clone = (AbstractAreaMarkup) map.get(element);
        Collection<OMAttractor> attractors = clone.getAttractors();
        for (OMAttractor a : attractors)
        {
          // apply offset
          a.setX(a.getX() - orig.getX() + clone.getX());
          a.setY(a.getY() - orig.getY() + clone.getY());
        }
      }
    }
  }

  /**
   * The loop variable named clone holds the original (the map key). The copy added back is the
   * mapped value, and only for originals that CloneHelper.acceptForAdding passes against
   * elementsToClone. The wrapped and extra commands are then redone in forward order, and
   * super.redo runs after the transaction closes.
   */
  @Override
  public void redo()
  {
    boolean hasTranzaction = MireMexWorkspace.getWorkspace().acquireTransaction();
    try
    {
      for (OMAbstractModelElement clone : cloneMap.keySet())
      {
        if (CloneHelper.acceptForAdding(clone, elementsToClone))
        {
          ObjModelUtils.addToTargetContainer(targetContainer, cloneMap.get(clone));
        }
      }
      if (elementCommand != null)
      {
        elementCommand.redo();
      }
      else if (compoundCommand != null)
      {
        compoundCommand.redo();
      }

      for (ICommand comm : extraCommands)
      {
        comm.redo();
      }
    }
    finally
    {
      if (hasTranzaction)
      {
        MireMexWorkspace.getWorkspace().endTransaction();
      }
    }
    super.redo();

  }

  /**
   * After redo, selects every copy in the opened editor, if there is one.
   */
  @Override
  protected void redoEpilogue()
  {
    ActiveObjectClassEditor editor = getOpenedEditor();
    if (editor != null) {
      editor.getViewer().setSelectionToElements(clones, true);
    }
  }

  @Override
  public void undo()
  {
    boolean hasTranzaction = MireMexWorkspace.getWorkspace().acquireTransaction();
    try
    {

      // Extra commands are undone last to first, the reverse of their execution order, before the
      // copies are taken out of their containers.
      for (int i = extraCommands.size() - 1; i > -1; i--)
      {
        extraCommands.get(i).undo();
      }
      for (OMAbstractModelElement model : clones)
      {
        ObjModelUtils.removeFromContainer(model);
      }
    }
    finally
    {
      if (hasTranzaction)
      {
        MireMexWorkspace.getWorkspace().endTransaction();
      }
    }
    super.undo();
  }

  /**
   * Returns the clones field itself, which is empty until execute has run.
   */
  public Collection<OMAbstractModelElement> getCreatedInstances()
  {
    return clones;
  }

  @Override
  public void addExtraCommand(ICommand command)
  {
    extraCommands.add(command);
  }

  /**
   * elementsToClone holds the originals and clones holds their copies in the same order. Both stay
   * null unless the constructor received an ElementCommand or a CompoundCommand.
   */
  private ArrayList<OMAbstractModelElement> elementsToClone, clones;
  private List<ICommand> extraCommands = new ArrayList<ICommand>();
  /**
   * Maps each original to its copy. It is filled by execute and read by redo and by the relation
   * and coordinate fixes.
   */
  private Map<OMAbstractModelElement, OMAbstractModelElement> cloneMap = new LinkedHashMap<OMAbstractModelElement, OMAbstractModelElement>();
  private ElementCommand elementCommand;
  private CompoundCommand<ElementCommand> compoundCommand;
  /**
   * The container that receives the copies, chosen once in the constructor.
   */
  private IContainer targetContainer;
}
