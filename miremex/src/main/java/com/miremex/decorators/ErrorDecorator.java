/*
 * Marks indicatable elements with an error overlay when any of their indicators is an error. When
 * indicators exist but none is an error, it shows a warning overlay if the "MireMex.ShowWarnings"
 * preference is on. Any throwable raised along the way is logged, not passed to the caller.
 */
package com.miremex.decorators;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.indication.IIndicatable;
import com.miremex.objectmodel.support.indication.Indicator;
import com.miremex.objectmodel.support.indication.IndicatorTypeEnum;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.util.ErrorHandlingUtils;

import java.util.Collection;

import org.eclipse.jface.viewers.IDecoration;

/**
 * Shows overlay icons for elements with errors and warnings. 
 *
 */
public class ErrorDecorator extends BaseDecorator
{
	@Override
	public void decorate(Object element, IDecoration decoration)
	{
		try
		{
			if (element instanceof IIndicatable)
			{
				IIndicatable indicated = (IIndicatable) element;
				Collection<Indicator> indicators = ModelUtilities.getIndicators(indicated, true);
				if (!indicators.isEmpty())
				{
					for (Indicator ind : indicators)
					{
						IndicatorTypeEnum indicatorType = ind.getType();
						if (indicatorType.equals(IndicatorTypeEnum.ERROR))
						{
							decoration.addOverlay(im.findImage("error", ImageManager.ImageType.DECORATION));
							// Returning here keeps an element with an error from also getting the
							// warning overlay.
							return;
						}
					}
					// This point is reached only when none of the indicators is an error. Any
					// other indicator type then leads to the warning overlay, but only if the
					// preference allows it.
					boolean showWarnings = MireMexPreferences.getPreferenceStore().getBoolean("MireMex.ShowWarnings");
					if (showWarnings)
						decoration.addOverlay(im.findImage("warning", ImageManager.ImageType.DECORATION));
				}
			}
		} catch (Throwable e)
		{
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}
	}
}
