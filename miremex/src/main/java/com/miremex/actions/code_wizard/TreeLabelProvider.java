/*
 * Labels each tree element with the entity's readable name; elements that are not
 * `RandomDistributionEntity` fail the cast.
 */
package com.miremex.actions.code_wizard;

import com.miremex.engine.internal.annotation.code_wizard.RandomDistributionEntity;

import org.eclipse.jface.viewers.LabelProvider;

public class TreeLabelProvider extends LabelProvider {
	@Override
	public String getText(Object element) {
		return ((RandomDistributionEntity)element).getReadableName();
	}
}
