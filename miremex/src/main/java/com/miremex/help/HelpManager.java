/*
 * Holds the fixed help context ids of the workbench views. It also builds the id for a model
 * element from its class, its library reference and the edition. Every listener method has an
 * empty body, so part and selection events do nothing. makeHelpContextId is static and keeps no
 * state.
 */
package com.miremex.help;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.statechart.OMTransition;
import com.miremex.objectmodel.elements.references.OMClassReference;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;

/**
 * User assistance. HTML help pages.
 * 
 * <p>
 * Holds the help context ids of the views and builds the help context ids of model elements.
 * 
 */
public class HelpManager implements IPartListener, ISelectionListener
{
	/**
	 * This prefix is shared by every id here and by HelpContextProvider, so changing it changes
	 * all of them.
	 */
	public final static String CORE_PACKAGE_NAME = "com.miremex.core";
	public static final String SEARCH_VIEW_HELP_CONTEXT_ID = CORE_PACKAGE_NAME + ".SearchView";
	public static final String PROBLEMS_VIEW_HELP_CONTEXT_ID = CORE_PACKAGE_NAME + ".ProblemsView";
	public static final String PROJECTS_VIEW_HELP_CONTEXT_ID = CORE_PACKAGE_NAME + ".ProjectsView";
	public static final String GRAPHICAL_EDITOR_HELP_CONTEXT_ID = CORE_PACKAGE_NAME + ".GraphicalEditor";
	public static final String LOG_VIEW_HELP_CONTEXT_ID = CORE_PACKAGE_NAME + ".LogView";
	public static final String DEBUG_VIEW_HELP_CONTEXT_ID = CORE_PACKAGE_NAME + ".DebugView";
	public static final String PALETTE_VIEW_HELP_CONTEXT_ID = CORE_PACKAGE_NAME + ".PaletteView";
	public static final String	BREAKPOINTS_VIEW_HELP_CONTEXT_ID	= CORE_PACKAGE_NAME	+ ".BreakpointsView";
	public static final String	VARIABLES_VIEW_HELP_CONTEXT_ID	= CORE_PACKAGE_NAME	+ ".VariablesView";
	public static final String	EXPRESSIONS_VIEW_HELP_CONTEXT_ID	= CORE_PACKAGE_NAME	+ ".ExpressionsView";

	@Override
	public void partActivated(IWorkbenchPart part)
	{

	}

	@Override
	public void partBroughtToTop(IWorkbenchPart part)
	{

	}

	@Override
	public void partClosed(IWorkbenchPart part)
	{

	}

	@Override
	public void partDeactivated(IWorkbenchPart part)
	{

	}

	@Override
	public void partOpened(IWorkbenchPart part)
	{

	}

	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection)
	{

	}

	/**
	 * Builds context id for the provided model element and edition.
	 * @param modelElement the model element
	 * @param edition the current edition
	 * @return the context's id
	 */
	public static String makeHelpContextId(OMAbstractModelElement modelElement, int edition)
	{
		// Null means no special id has been chosen yet, so the fallback below fills it in.
		String helpContextId = null; 
		if(modelElement instanceof OMEmbeddedObject)
		{
			OMEmbeddedObject obj = (OMEmbeddedObject) modelElement;
			OMClassReference ref = obj.getAocReference();
			// A null or unresolved reference, or a package outside the three listed, leaves the id
			// null. That embedded object then gets the class-name fallback with its edition
			// suffix, and the edition switch is never consulted for it.
			if(ref != null && ref.isResolved())
			{
				String pkgName = ref.getPackageName();
				// Example: a resolved reference to element "Track" in "com.miremex.libraries.rail"
				// gives "com.miremex.core.Track", with no edition suffix.
				if(pkgName.equals("com.miremex.libraries.enterprise") || pkgName.equals("com.miremex.libraries.pedestrian6") || pkgName.equals("com.miremex.libraries.rail"))
					helpContextId = CORE_PACKAGE_NAME + "." + ref.getElementName();
			}
		}
		else
		{
			// Only edition 0 has a special case. There, a transition leaving a branch gets
			// "transitionBranch_0" and any other transition gets "Transition_0". Every other
			// edition, and every element that is not a transition, falls through to the fallback.
			switch (edition)
			{
				case 0:					
					if (modelElement instanceof OMTransition)
					{
						OMTransition t = (OMTransition) modelElement;
						if(ModelUtilities.isTransitionExitsFromBranch(t))
							helpContextId = CORE_PACKAGE_NAME + "." + "transitionBranch_0";
						else
							helpContextId = CORE_PACKAGE_NAME + "." + "Transition_0";
					}
					break;
				default:
					break;
			}
		}
		
		// Fallback id is the class simple name plus "_" plus edition. For example, an OMTransition
		// in edition 1 gives "com.miremex.core.OMTransition_1".
		if(helpContextId == null)
		{
			// The runtime class is used, so a subclass gets its own id rather than its parent's.
			String simpleClassName = modelElement.getClass().getSimpleName();
			helpContextId = CORE_PACKAGE_NAME + "." + simpleClassName + "_" + edition;
		}
		return helpContextId;
	}
}
