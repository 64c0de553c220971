package com.miremex.graphicaleditor.editable;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

import java.util.Set;

/**
 * An editable that checks whether its edited state may be applied to the model. Move and drop
 * operations ask it before they commit; an invalid state is shown and not applied.
 */
public interface IValidateable extends IOriginable
{
	/**
	 * @param elements the model elements taking part in the operation (moved, dragged or
	 *        deleted together with this one); they are left out of the checks
	 * @return whether the current state is valid
	 */
	public boolean validate(Set<OMAbstractModelElement> elements);
}
