package com.miremex.actions;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.commands.AbstractProxyCommand;
import com.miremex.graphicaleditor.commands.EditCommand;
import com.miremex.objectmodel.commands.ChangeGroundCommand;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.Ground;
import com.miremex.objectmodel.elements.graphical.markup.IGroundElement;

import java.util.LinkedList;
import java.util.List;

/**
 * Collects the ground elements from the selection and, on run, makes one new ground for them
 * through an undoable command that selects the new ground.
 */
public class CreateGroundAction extends AbstractViewerAction
{

  List<IGroundElement> groundElements = new LinkedList<IGroundElement>();
  Ground ground;

  public CreateGroundAction(FigureCanvasViewer viewer)
  {
    super(viewer);

    // The selection is read once, here, so later selection changes have no effect. Other element
    // types are skipped, and an empty selection gives an empty list.
    for( AbstractModelElement e : viewer.getSelectedElements() )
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

    final ChangeGroundCommand creatingCommand = new ChangeGroundCommand( groundElements,
      getViewer().getContainerElement(), null );
    ground = creatingCommand.getNewGround();

    final AbstractProxyCommand command = new AbstractProxyCommand( getViewer().getContainerElement(), creatingCommand )
    {
      @Override
      public void execute()
      {
        super.execute();
        // Forced notification is turned on before every selection change, here and in both
        // epilogues, so the new ground is selected again whichever way the stack moves.
        getOpenedEditor().getViewer().setForcedSelectionNotification( true );
        getOpenedEditor().getViewer().setSelectionToElement( creatingCommand.getNewGround(), true );
      }

      @Override
      protected void redoEpilogue()
      {
        super.redoEpilogue();
        getOpenedEditor().getViewer().setForcedSelectionNotification( true );
        getOpenedEditor().getViewer().setSelectionToElement( creatingCommand.getNewGround(), true );
      }

      @Override
      protected void undoEpilogue()
      {
        super.undoEpilogue();
        getOpenedEditor().getViewer().setForcedSelectionNotification( true );
        getOpenedEditor().getViewer().setSelectionToElement( creatingCommand.getNewGround(), true );
      }
    };

    // Going through the stack is what makes the execute, undo and redo hooks above run.
    EditCommand editCommand = new EditCommand( getViewer().getContainerElement(), command, null );
    editCommand.executeInStack();

  }

}
