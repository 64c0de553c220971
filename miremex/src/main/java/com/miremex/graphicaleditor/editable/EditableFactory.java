/*
 * Finds an IEditable factory for a model by walking its class chain upward through the editables
 * map inherited from AbstractFactory, so the most specific registered class wins; null is returned
 * when no class in the chain is registered.
 */
package com.miremex.graphicaleditor.editable;

import com.miremex.graphicaleditor.AbstractFactory;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

import java.util.function.Function;

public class EditableFactory extends AbstractFactory
{
	private EditableFactory()
	{}
	
	public static IEditable createEditable(OMAbstractModelElement model)
	{
		Class<?> aClass = model.getClass();
		while ( aClass != null )
		{
			Function<AbstractModelElement, IEditable> function = editables.get(aClass);
			if (function != null)
			{
				return function.apply((AbstractModelElement)model);
			}
			aClass = aClass.getSuperclass();
		}
		return null;
	}
}
