/*
 * Builds a figure that is always created invisible. Its only relevant properties are position and
 * rotation. update does nothing, so its bounds are never recomputed here.
 */
package com.miremex.graphicaleditor.figures.presentation;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

import java.util.Set;

public class ContainerFigure extends AbstractFigure
{
	private static final Set<String> relevantProperties = Utilities.createHashSet(new String[] {
		"x",
		"y",
		"Rotation"
	});
	
	public ContainerFigure()
	{
		setVisible(false);
	}

	public ContainerFigure(OMAbstractModelElement element)
	{
		super(element);
		setVisible(false);
	}

	@Override
	public Set<String> getRelevantProperties()
	{
		return relevantProperties;
	}

	@Override
	public void update()
	{
	}
}
