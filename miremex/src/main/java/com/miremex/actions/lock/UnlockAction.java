/*
 * Unlocks shapes: enabled when at least one selected layer element is locked, and running it sets
 * the lock property to false on the selection.
 */
package com.miremex.actions.lock;

import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;
import com.miremex.ui.ActionsMessages;

public class UnlockAction extends LockStateAction
{
	@Override
	protected boolean checkEnableCondition(OMAbstractAnimationLayerElement o)
	{
		return o.isLock();
	}

	@Override
	protected boolean getLockPropertyValue()
	{
		return false;
	}

	@Override
	protected String getMultiplySelectionText()
	{
		return ActionsMessages.unlockShapesText;
	}

	@Override
	protected String getSingleSelectionText()
	{
		return ActionsMessages.unlockShapeText;
	}
}
