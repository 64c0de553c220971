package com.miremex.codegen.markup;

import com.miremex.codegen.GenerationMode;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

import org.eclipse.jface.text.Position;

/**
 * The generated Java source of one model element (an agent type, an experiment, a Java class ...)
 * in one generation mode.
 */
public abstract class AbstractJavaResource
{

	/**
	 * The element whose source this is.
	 */
	protected final OMAbstractModelElement primaryElement;

	/**
	 * The source file name, or null for the element's name with ".java".
	 */
	protected final String customSourceFileName;

	protected final GenerationMode generationMode;

	protected AbstractJavaResource(OMAbstractModelElement primaryElement, String customSourceFileName, GenerationMode generationMode)
	{
		this.primaryElement = primaryElement;
		this.customSourceFileName = customSourceFileName;
		this.generationMode = generationMode;
	}

	/**
	 * @return start and length of the code of the property of the element in this source, or null
	 *         when the source has none
	 */
	public abstract Position getPosition(OMAbstractModelElement element, String propertyName);

}
