package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.graphical.markup.AbstractAreaMarkup;
import com.miremex.objectmodel.elements.graphical.markup.OMSlope;
import com.miremex.objectmodel.elements.graphical.markup.SlopeTypeEnum;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.Collection;

public class AreaSlopeProcessor extends TypedRelationsProcessor<AbstractAreaMarkup> {
	
	public static final String[] CHECK_RELATED_AREA_PROPERTIES = new String[] {"Sloped", "Width", "Height", "pointlist changed"};

	public AreaSlopeProcessor(String propertyName) {
		super(propertyName);
	}
	
	@Override
	public void process(AbstractAreaMarkup area, Object value, Collection<ICommand> additionalCommands) {
		// Checks the slope when the area is already sloped, or when this very change switches
		// sloping on.
		if(area.isSloped() || ("Sloped".equals(getPropertyName()) && Boolean.TRUE.equals(value)))
			checkSlope(area, getPropertyName(), value, additionalCommands);
	}
	
	/**
	 * Adds commands only when the slope falls outside the area and a default position exists.
	 * Otherwise nothing is added.
	 */
	public static void checkSlope(AbstractAreaMarkup area, String propertyName, Object newPropertyValue, Collection<ICommand> additionalCommands) {
		// checking the 'default' position of the slope specifically created for 'default' slope and 'Slope' type
		// in other words, if the user hasn't moved the slope object, this position should be the most suitable for it.
		OMSlope slope = area.getSlope();
		if(!ModelUtilities.isSlopeInsideArea(slope, propertyName, newPropertyValue, null, null)) {
			// the slope is outside the area: move it to the default position, if there is one
			GPrecisionPoint midPoint = ModelUtilities.getDefaultSlopePosition(area, propertyName, newPropertyValue);
			if (midPoint != null) {
				CommandUtils.createCommandWithCheck(additionalCommands, slope, "x", Double.valueOf(midPoint.preciseX()));
				CommandUtils.createCommandWithCheck(additionalCommands, slope, "y", Double.valueOf(midPoint.preciseY()));
				// this position is only relevant for 'Slope' type
				CommandUtils.createCommandWithCheck(additionalCommands, slope, "Slope Type", SlopeTypeEnum.angle);
			}
		}
	}
}
