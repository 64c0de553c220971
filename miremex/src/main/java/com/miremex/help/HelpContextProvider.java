package com.miremex.help;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.references.OMClassReference;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IContextProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Provides help contexts for the selected model elements or for a given context name.
 * 
 */

public class HelpContextProvider implements IContextProvider
{
	// The collection of selected elements.
	private Collection<OMAbstractModelElement> elements = null;

	/**
	 * Set by the String constructor, or overwritten by getContext when exactly one element is
	 * held.
	 */
	private String contextName;

	/**
	 * Context provider for the model elements of a selection.
	 */
	public HelpContextProvider(ISelection sel)
	{
		// If the selection holds no model elements, elements stays null and getContext returns
		// null.
		if (sel != null && sel instanceof IStructuredSelection)
		{
			IStructuredSelection selection = (IStructuredSelection) sel;
			for (Object selected : selection)
			{
				if (selected instanceof OMAbstractModelElement)
				{
					if (elements == null)
						elements = new ArrayList<>();
					elements.add((OMAbstractModelElement) selected);
				}
			}
		}
	}

	/**
	 * Context provider for a context name.
	 */
	public HelpContextProvider(String contextName)
	{
		this.contextName = contextName;
	}

	/**
	 * Context provider for a collection of model elements.
	 */
	public HelpContextProvider(Collection<OMAbstractModelElement> elements)
	{
		this.elements = elements;
	}

	@Override
	public IContext getContext(Object target)
	{
		IContext context = null;
		
		if (elements != null)
		{
			// a single element is selected
			if (elements.size() == 1)
			{
				OMAbstractModelElement elem = elements.iterator().next();
				// The default context is the element's class simple name. Embedded objects
				// referencing a library package use the referenced element name instead.
				contextName = elem.getClass().getSimpleName();
				if (elem instanceof OMEmbeddedObject)
				{
					OMEmbeddedObject emb = (OMEmbeddedObject) elem;
					OMClassReference ref = emb.getAocReference();
					if (ref != null && ref.isResolved())
					{
						String pkgName = ref.getPackageName();
						if (ModelUtilities.LIBRARY_PACKAGES.contains(pkgName))
							contextName = ref.getElementName();
					}
				}
			}
		}
		if (contextName != null)
		{
			// Example: contextName "OMTransition" gives id "com.miremex.core.OMTransition".
			String contextId = HelpManager.CORE_PACKAGE_NAME + '.' + contextName;
			System.out.println("Providing context help for " + contextId);
			context = HelpSystem.getContext(contextId);
		}
		
		return context;
	}

	@Override
	public String getSearchExpression(Object target)
	{
		return "";
	}

	@Override
	public int getContextChangeMask()
	{
		// Requests a new context whenever the selection changes.
		return SELECTION;
	}
}
