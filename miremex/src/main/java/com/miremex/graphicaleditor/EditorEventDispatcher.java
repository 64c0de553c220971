/*
 * Sends SWT mouse, key, focus, zoom and drag-and-drop events to the editor's tools instead of to
 * draw2d figures. Each event is wrapped in a ToolOperation and handed to dispatchToTools. That
 * method starts at the ToolManager's active tool and walks up each tool's parent chain until an
 * activated tool reports the event as handled. A handling ancestor becomes the active tool. The
 * draw2d figure routing this class inherits (capture, focus, cursor, root, control, figure under
 * cursor) is overridden with empty or constant methods, so tools are the only receivers.
 */
package com.miremex.graphicaleditor;

import com.miremex.graphicaleditor.tools.IDroppableTool;
import com.miremex.graphicaleditor.tools.ITool;

import org.eclipse.draw2d.EventDispatcher;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.SWTEventDispatcher;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;

public class EditorEventDispatcher extends SWTEventDispatcher implements ZoomListener, DropTargetListener
{
	private static final boolean DEBUG = false;
	
	/**
	 * Supplies the active tool at the start of each dispatch and is consulted again after every
	 * tool call.
	 */
	private ToolManager toolManager;

	public EditorEventDispatcher( ToolManager toolManager )
	{
		this.toolManager = toolManager;
	}

	
	/**
	 * The empty body stops the base dispatcher from tracking which figure is under the mouse.
	 */
	protected void updateFigureUnderCursor( MouseEvent me)
	{
	}
	
	/**
	 * Each event kind is adapted to one tool method; the boolean result means the tool consumed
	 * the event.
	 */
	private interface ToolOperation
	{
		boolean apply( ITool tool );
	}
	
	/**
	 * Passes the operation up the chain of activated tools, starting from the active one,
	 * until some tool handles it.
	 */
	private void dispatchToTools( ToolOperation operation )
	{
		// The active tool is captured before the walk so a change made by a tool during the walk
		// can be detected.
		ITool active = toolManager.getActiveTool();
		ITool current = active;
		
		while (current != null)
		{
			// Tools that are not activated are skipped, but the walk still continues to their
			// parents.
			if ( current.isActivated() )
			{
				boolean handled = operation.apply( current );
				// If the handler switched the active tool itself, dispatch stops at once and the
				// handler's choice is kept instead of being overwritten below.
				if (toolManager.getActiveTool() != active) {
					return;
				}
				if (handled) {
					// When an ancestor handles the event it becomes the active tool. For example,
					// if the active tool C returns false and its activated parent P returns true,
					// P is made active.
					if (current != toolManager.getActiveTool())
					{
						toolManager.setActiveTool(current);
					}
					break;
				}
			}
			
			// Unhandled events climb to the parent; a null parent ends the walk with the event
			// unhandled.
			current = current.getParent();
		}
	}

	public void dispatchFocusGained( final FocusEvent me )
	{
		dispatchToTools( new ToolOperation() {
			@Override
			public boolean apply( ITool tool )
			{
				return tool.focusGained( me );
			}
		} );
	}

	public void dispatchKeyPressed( final KeyEvent ke )
	{
		dispatchToTools( new ToolOperation() {
			@Override
			public boolean apply( ITool tool )
			{
				return tool.keyDown( ke );
			}
		} );
	}

	public void dispatchKeyTraversed( final TraverseEvent te )
	{
		dispatchToTools( new ToolOperation() {
			@Override
			public boolean apply( ITool tool )
			{
				return tool.keyTraversed(te);
			}
		} );
	}

	public void dispatchKeyReleased( final KeyEvent ke )
	{
		dispatchToTools( new ToolOperation() {
			@Override
			public boolean apply( ITool tool )
			{
				return tool.keyUp( ke );
			}
		} );
	}

	public void dispatchFocusLost( final FocusEvent me )
	{
		dispatchToTools( new ToolOperation() {
			@Override
			public boolean apply( ITool tool )
			{
				return tool.focusLost( me );
			}
		} );

	}

	public void dispatchMouseDoubleClicked( final MouseEvent me )
	{
		dispatchToTools( new ToolOperation() {
			@Override
			public boolean apply( ITool tool )
			{
				return tool.mouseDoubleClick( me );
			}
		} );
	}

	public void dispatchMouseEntered( final MouseEvent me )
	{
		dispatchToTools( new ToolOperation() {
			@Override
			public boolean apply( ITool tool )
			{
				return tool.mouseEntered( me );
			}
		} );

	}

	public void dispatchMouseExited( final MouseEvent me )
	{
		dispatchToTools( new ToolOperation() {
			@Override
			public boolean apply( ITool tool )
			{
				return tool.mouseExited( me );
			}
		} );

	}

	public void dispatchMouseHover( final MouseEvent me )
	{
		dispatchToTools( new ToolOperation() {
			@Override
			public boolean apply( ITool tool )
			{
				return tool.mouseHover( me );
			}
		} );

	}

	public void dispatchMouseMoved( final MouseEvent me )
	{
		dispatchToTools( new ToolOperation() {
			@Override
			public boolean apply( ITool tool )
			{
				return tool.mouseMove( me );
			}
		} );
	}

	public void dispatchMousePressed( final MouseEvent me )
	{
		dispatchToTools( new ToolOperation() {
			@Override
			public boolean apply( ITool tool )
			{
				return tool.mouseDown( me );
			}
		} );
	}

	public void dispatchMouseReleased( final MouseEvent me )
	{
		dispatchToTools( new ToolOperation() {
			@Override
			public boolean apply( ITool tool )
			{
				return tool.mouseUp( me );
			}
		} );
	}

	public void dispatchMouseWheelScrolled( final Event event)
	{
		dispatchToTools( new ToolOperation() {
			@Override
			public boolean apply( ITool tool )
			{
				return tool.mouseWheelScrolled( event );
			}
		} );

	}

	/**
	 * Zoom changes go through the same tool chain, so a tool can react to the new zoom factor.
	 */
	@Override
	public void zoomChanged( final double zoom)
	{
		dispatchToTools( new ToolOperation() {
			@Override
			public boolean apply( ITool tool )
			{
				return tool.zoomChanged( zoom );
			}
		} );

	}

	// DnD implementation

	@Override
	public void dragEnter( final DropTargetEvent event)
	{
		dispatchToTools( new ToolOperation() {
			@Override
			public boolean apply( ITool tool)
			{
				// Only tools implementing IDroppableTool can take drag-and-drop events; other
				// tools return false, which passes the event on to their parents.
				if ( tool instanceof IDroppableTool )
				{
					return ( (IDroppableTool) tool ).dragEnter( event);
				}
				return false;
			}
		} );
	}

	@Override
	public void dragLeave( final DropTargetEvent event)
	{
		dispatchToTools( new ToolOperation() {
			@Override
			public boolean apply( ITool tool )
			{
				if ( tool instanceof IDroppableTool )
				{
					return ( (IDroppableTool) tool ).dragLeave( event );
				}
				return false;
			}
		} );
	}

	@Override
	public void dragOperationChanged( final DropTargetEvent event)
	{
		dispatchToTools( new ToolOperation() {
			@Override
			public boolean apply( ITool tool )
			{
				if ( tool instanceof IDroppableTool )
				{
					return ( (IDroppableTool)tool ).dragOperationChanged( event);
				}
				return false;
			}
		} );
	}

	@Override
	public void dragOver( final DropTargetEvent event)
	{
		dispatchToTools( new ToolOperation() {
			@Override
			public boolean apply( ITool tool )
			{
				if ( tool instanceof IDroppableTool )
				{
					return ( (IDroppableTool) tool ).dragOver( event);
				}
				return false;
			}
		} );
	}

	@Override
	public void drop( final DropTargetEvent event)
	{
		dispatchToTools( new ToolOperation() {
			@Override
			public boolean apply( ITool tool )
			{
				if ( tool instanceof IDroppableTool )
				{
					return ( (IDroppableTool) tool).drop( event);
				}
				return false;
			}
		} );
	}

	@Override
	public void dropAccept( final DropTargetEvent event)
	{
		dispatchToTools( new ToolOperation() {
			@Override
			public boolean apply( ITool tool )
			{
				if ( tool instanceof IDroppableTool )
				{
					return ( (IDroppableTool) tool ).dropAccept( event);
				}
				return false;
			}
		} );
	}

	@Override
	protected EventDispatcher.AccessibilityDispatcher getAccessibilityDispatcher()
	{
		// Returning null leaves the dispatcher without an accessibility helper.
		return null;
	}

	@Override
	public boolean isCaptured()
	{
		// Reporting no capture at any time keeps the base class from sending events to a captured
		// figure.
		return false;
	}

	/**
	 * The capture, focus, control, root and cursor hooks from here on are no-ops, so the inherited
	 * draw2d bookkeeping never runs.
	 */
	@Override
	protected void releaseCapture()
	{		
	}

	@Override
	public void requestFocus( IFigure f )
	{		
	}

	@Override
	public void requestRemoveFocus( IFigure f )
	{
	}

	@Override
	protected void setCapture( IFigure f )
	{		
	}

	@Override
	public void setControl( Control control )
	{
	}

	@Override
	public void setRoot( IFigure root )
	{
	}

	@Override
	protected void updateCursor()
	{
	}
}
