/*
 * Locks shapes: enabled when at least one selected layer element is unlocked, and running it sets
 * the lock property to true on the selection.
 */
package com.miremex.actions.lock;

import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;
import com.miremex.ui.ActionsMessages;

public class LockAction extends LockStateAction
{
	@Override
	protected boolean checkEnableCondition(OMAbstractAnimationLayerElement o)
	{
		return !o.isLock();
	}

	@Override
	protected boolean getLockPropertyValue()
	{
		return true;
	}

	@Override
	protected String getMultiplySelectionText()
	{
		return ActionsMessages.lockShapesText;
	}

	@Override
	protected String getSingleSelectionText()
	{
		return ActionsMessages.lockShapeText;
	}
}
