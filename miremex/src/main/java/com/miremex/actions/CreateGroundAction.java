/*
 * Turns the ground elements selected in a viewer into a new level through one undoable edit. The
 * constructor captures the selection once and keeps only elements that implement IGroundElement,
 * so run works on that snapshot even if the selection changes later. run builds a
 * ChangeLevelCommand over those elements and wraps it in a proxy command that selects the new
 * level after execute, redo and undo. It then pushes the result onto the edit stack inside an
 * EditCommand.
 */
package com.miremex.actions;

import com.miremex.graphicaleditor.ActiveObjectClassEditor;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.commands.AbstractProxyCommand;
import com.miremex.graphicaleditor.commands.EditCommand;
import com.miremex.objectmodel.commands.ChangeLevelCommand;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.IGroundElement;
import com.miremex.objectmodel.elements.graphical.markup.ILevelElement;
import com.miremex.objectmodel.elements.graphical.markup.OMLevel;

import java.util.LinkedList;
import java.util.List;

public class CreateGroundAction extends AbstractViewerAction
{

  /**
   * Filled only in the constructor; it stays empty if nothing selected is a ground element, and is
   * still handed to the command unchanged.
   */
  List<ILevelElement> groundElements = new LinkedList<ILevelElement>();
  OMLevel ground;

  public CreateGroundAction(FigureCanvasViewer viewer)
  {
    super(viewer);

    for( OMAbstractModelElement e : viewer.getSelectedElements() )
    {
      if( e instanceof IGroundElement )
      {
        IGroundElement ge = (IGroundElement) e;
        groundElements.add( ge );
      }
    }

    setId( "id" );
    setText( "create" );
  }

  @Override
  public void run()
  {
    super.run();

    final ChangeLevelCommand creatingCommand = new ChangeLevelCommand( groundElements,
      getViewer().getContainerElement(), null );
    // The new level is read from the command before anything executes, so the same level object is
    // the one selected later on execute, redo and undo.
    ground = creatingCommand.getNewLevel();

    final AbstractProxyCommand command = new AbstractProxyCommand( getViewer().getContainerElement(), creatingCommand )
    {
      @Override
      public void execute()
      {
        super.execute();
        getOpenedEditor().getViewer().setForcedSelectionNotification( true );
        getOpenedEditor().getViewer().setSelectionToElement( creatingCommand.getNewLevel(), true );
      }

      @Override
      protected void redoEpilogue()
      {
        super.redoEpilogue();
        ActiveObjectClassEditor editor = getOpenedEditor();
        if (editor != null) {
            editor.getViewer().setForcedSelectionNotification( true );
            editor.getViewer().setSelectionToElement( creatingCommand.getNewLevel(), true );
        }
      }

      @Override
      protected void undoEpilogue()
      {
        super.undoEpilogue();
        ActiveObjectClassEditor editor = getOpenedEditor();
        if (editor != null) {
            editor.getViewer().setForcedSelectionNotification( true );
            editor.getViewer().setSelectionToElement( creatingCommand.getNewLevel(), true );
        }
      }
    };

    EditCommand editCommand = new EditCommand( getViewer().getContainerElement(), command, null );
    editCommand.executeInStack();

  }

}
