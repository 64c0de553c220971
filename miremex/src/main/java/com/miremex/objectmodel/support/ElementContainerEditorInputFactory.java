/*
 * Saves and restores ElementContainerEditorInput through an Eclipse memento that stores only the
 * container element's id. Restoring searches every container of every model in the global
 * workspace context for that id.
 */
package com.miremex.objectmodel.support;

import com.miremex.codegen.GenerationMode;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMModel;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;

public class ElementContainerEditorInputFactory implements IElementFactory
{
	private static final String FACTORY_ID = "com.miremex.objectmodel.support.ElementContainerEditorInputFactory";
	private static final String CONTAINER_ELEMENT_ID_KEY = "ContainerElementId";

	@Override
	public IAdaptable createElement(IMemento memento)
	{
		String idString = memento.getString(CONTAINER_ELEMENT_ID_KEY);
		// A memento without the id key logs to standard error and restores nothing; a non-numeric
		// id makes Long.parseLong throw NumberFormatException.
		if (idString == null)
		{
			System.err.println("Error during reading id aoc from memento during restoring editor");
			return null;
		}
		Long id = Long.parseLong(idString);
		for (OMModel model : MireMexWorkspace.getGlobalContext().getModels())
		{
			for (OMAbstractContainerElement containerElement : model.getContainers())
			{
				// A container with the id is used only if its development-mode Java resource has a
				// source file; otherwise the search goes on and may end in null.
				if (containerElement.getId() == id.longValue())
				{
					if (ModelWorkSupport.tryGetJavaResource(containerElement, GenerationMode.MODE_DEVELOPMENT).getSourceFile() != null)
					{
						return new ElementContainerEditorInput(containerElement);
					}
				}
			}
		}
		return null;
	}

	public static String getFactoryId()
	{
		return FACTORY_ID;
	}

	public static void saveState(IMemento memento, ElementContainerEditorInput input)
	{
		memento.putString(CONTAINER_ELEMENT_ID_KEY, Long.valueOf(input.getContainerElement().getId()).toString());
	}
}
