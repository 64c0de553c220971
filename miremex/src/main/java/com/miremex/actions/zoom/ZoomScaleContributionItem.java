/*
 * Puts an editable zoom combo box on a toolbar and keeps it in two-way sync with whichever editor
 * is active. The combo lists every level in ZoomManager.zoomLevels as a percentage; choosing an
 * item or pressing Enter after typing passes the text to the editor's ZoomManager. A ZoomListener
 * attached to that editor's ZoomManager writes each new zoom back into the combo. setActiveEditor
 * moves the listener from the old editor to the new one and enables or disables the combo. dispose
 * detaches the listener and disposes the combo.
 */
package com.miremex.actions.zoom;

import com.miremex.graphicaleditor.ActiveObjectClassEditor;
import com.miremex.graphicaleditor.ZoomListener;
import com.miremex.graphicaleditor.ZoomManager;
import com.miremex.internal.util.DisplayUtils;
import com.miremex.ui.UiStrings;

import org.eclipse.jface.action.ControlContribution;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorPart;

public class ZoomScaleContributionItem extends ControlContribution
{
	/**
	 * Stays null until createControl runs, so every use checks it first.
	 */
	private Combo zoomCombo;
	private ZoomListener zoomListener = new ZoomListener()
	{
		@Override
		public void zoomChanged(double newZoom)
		{
			if ( zoomCombo != null && !zoomCombo.isDisposed() )
			{
				// The percentage is truncated, not rounded: a zoom of 1.5 shows "150%", and 0.333
				// shows "33%".
				zoomCombo.setText( (int) ( newZoom * 100 ) + "%" );
			}
		}
	};
	protected ActiveObjectClassEditor editor;

	public ZoomScaleContributionItem( String id )
	{
		super( id );
	}

	/**
	 * Creates a zoom selection combo box.
	 */
	protected Control createControl( Composite parent )
	{
		zoomCombo = new Combo( parent, SWT.NONE );
		// The combo starts disabled and is only enabled once setActiveEditor receives an
		// ActiveObjectClassEditor.
		zoomCombo.setEnabled( false );
		// Each level is multiplied by 100 and truncated to an int, so a level of 0.25 becomes the
		// item "25%".
		for ( int iterator = 0; iterator < ZoomManager.zoomLevels.length; iterator++ )
			zoomCombo.add( ( (int) ( ZoomManager.zoomLevels[ iterator ] * 100 ) ) + "%" );
		zoomCombo.setVisibleItemCount( ZoomManager.zoomLevels.length );
		zoomCombo.setText( "100%" );
		zoomCombo.setToolTipText( UiStrings.zoomComboTooltip );

		zoomCombo.addKeyListener( new KeyAdapter()
		{
			public void keyReleased( KeyEvent event )
			{
				// Typed text is applied only when Enter is released, not on every keystroke.
				if ( event.character == '\r' )
				{
					applyZoomText( zoomCombo.getText() );
				}
			}
		} );
		zoomCombo.addSelectionListener( new SelectionAdapter()
		{
			public void widgetSelected( SelectionEvent event )
			{
				int index = zoomCombo.getSelectionIndex();
				// The index is -1 when no list item is selected, for example while the user is
				// typing free text.
				if ( index != -1 )
				{
					applyZoomText( zoomCombo.getItem( index ) );
				}
			}
		} );
		return zoomCombo;
	}

	private void applyZoomText( String text )
	{
		// With no active editor, the chosen text is ignored.
		if ( editor != null )
			editor.getGraphicalViewer().getZoomManager().setZoomAsText( text );
	}

	protected int computeWidth( Control control )
	{
		int width = control.computeSize( SWT.DEFAULT, SWT.DEFAULT, true ).x;
		// The 10 pixels are added only on platforms that DisplayUtils reports as needing a wider
		// combo.
		if ( DisplayUtils.needsExtraComboWidth() )
			width += 10; //some padding
		return width;
	}

	public void setActiveEditor( IEditorPart targetEditor )
	{
		// The listener must leave the previous editor's ZoomManager first; otherwise that editor's
		// zoom changes would keep rewriting the combo after the switch.
		if ( editor != null && zoomListener != null )
		{
			editor.getGraphicalViewer().getZoomManager().removeZoomListener( zoomListener );
		}
		// Any editor that is not an ActiveObjectClassEditor clears the field and disables the
		// combo.
		if ( targetEditor == null || !( targetEditor instanceof ActiveObjectClassEditor ) )
		{
			this.editor = null;
			if ( zoomCombo != null && !zoomCombo.isDisposed() )
				zoomCombo.setEnabled( false );
			return;
		}
		ActiveObjectClassEditor editor = (ActiveObjectClassEditor) targetEditor;

		ZoomManager zoomManager = editor.getGraphicalViewer().getZoomManager();
		if ( zoomCombo != null && !zoomCombo.isDisposed() )
		{
			// The combo shows the new editor's current zoom before the listener is added, so it is
			// correct even if the zoom never changes afterward.
			zoomCombo.setText( zoomManager.getZoomAsText() );
			zoomCombo.setEnabled( true );
		}
		zoomManager.addZoomListener( zoomListener );
		this.editor = editor;
	}

	@Override
	public void dispose()
	{
		super.dispose();
		// The listener is removed so the editor's ZoomManager no longer calls back into a disposed
		// item.
		if ( editor != null )
		{
			editor.getGraphicalViewer().getZoomManager().removeZoomListener( zoomListener );
			editor = null;
		}
		// zoomCombo is null until createControl has run.
		if ( zoomCombo != null )
			zoomCombo.dispose();
	}
}
