/*
 * A checkbox action that hides one category of figures (links, shapes, markups, 2D or 3D elements)
 * in the active graphical editor. Each instance is bound to one Disabler, and its label, id and
 * icon come from three static lookup tables. run toggles that disabler on the editor's figure
 * manager and repaints the viewer. setActiveEditor syncs the check mark with the manager and
 * enables the action only when the editor has a container element.
 */
package com.miremex.actions.locking;

import com.miremex.actions.AbstractEditorAction;
import com.miremex.graphicaleditor.ActiveObjectClassEditor;
import com.miremex.graphicaleditor.Disabler;
import com.miremex.graphicaleditor.FigureManager;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.ui.UiStrings;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.ui.IEditorPart;

public class DisableAction extends AbstractEditorAction implements ISelectionChangedListener {

    private OMAbstractContainerElement containerElement;
    private Disabler disabler;

    /**
     * All three maps are keyed by Disabler and hold an entry for each of the five constants used
     * here; a constant with no entry would give the constructor a null name, id and image path.
     */
    protected static Map< Disabler, String > images = new HashMap< Disabler, String >();
    protected static Map< Disabler, String > ids = new HashMap< Disabler, String >();
    protected static Map< Disabler, String > names = new HashMap< Disabler, String >();
    static {
        images.put( Disabler.MARKUPS , "icons/eview16/MarkupPalette_view.png" );
        images.put( Disabler.SHAPES , "icons/eview16/PresentationPalette_view.gif" );
        images.put( Disabler.LINKS , "icons/etool16/Link_edit.gif" );
        images.put( Disabler.ELEMENTS_2D , "icons/etool16/ShowAxes_co.gif" );
        images.put( Disabler.ELEMENTS_3D , "icons/eview16/3DPalette_view.png" );

        ids.put( Disabler.LINKS , "com.miremex.actions.hide.links" );
        ids.put( Disabler.SHAPES , "com.miremex.actions.hide.shapes" );
        ids.put( Disabler.MARKUPS , "com.miremex.actions.hide.markups" );
        ids.put( Disabler.ELEMENTS_2D , "com.miremex.actions.hide.elements2d" );
        ids.put( Disabler.ELEMENTS_3D , "com.miremex.actions.hide.elements3d" );

        names.put( Disabler.SHAPES, UiStrings.hideShapes );
        names.put( Disabler.LINKS, UiStrings.hideLinks );
        names.put( Disabler.MARKUPS, UiStrings.hideMarkups );
        names.put( Disabler.ELEMENTS_2D, UiStrings.hideElements2d );
        names.put( Disabler.ELEMENTS_3D, UiStrings.hideElements3d );
    }

    public DisableAction(  Disabler disabler_ ) {
        super( names.get( disabler_ ), IAction.AS_CHECK_BOX );

        disabler = disabler_;
        setId( ids.get( disabler ) );
        setImageDescriptor( im.findImage( images.get( disabler ) ) );
    }



    @Override
    public void run() {


        FigureManager manager = editor.getGraphicalViewer().getFigureManager();
        // The state is read from the manager rather than from isChecked, so the toggle follows the
        // figure manager even if the check box were out of step with it.
        boolean disabled = manager.hasDisabler( disabler );

        if ( disabled ) {
            manager.removeDisabler( disabler );
        }
        else {
            manager.addDisabler( disabler );
        }

        // Checked means the category is now hidden.
        setChecked( !disabled );

        editor.getGraphicalViewer().repaint( true );
    }

    @Override
    public void setActiveEditor( final IAction action, final IEditorPart targetEditor ) {

        super.setActiveEditor( action, targetEditor );

        // Cleared first so that an editor of another type leaves the action disabled instead of
        // keeping the previous editor's container.
        if ( containerElement != null ) {
            containerElement = null;
        }

        if ( targetEditor instanceof ActiveObjectClassEditor ) {
            ActiveObjectClassEditor e = (ActiveObjectClassEditor)targetEditor;
            containerElement = e.getContainerElement();

            setChecked( e.getGraphicalViewer().getFigureManager().hasDisabler( disabler ) );

        }

        setEnabled( containerElement != null );
    }

    @Override
    public void selectionChanged( final IAction action, final ISelection selection ) {
        super.selectionChanged( action, selection );
    }
}
