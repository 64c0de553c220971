package com.miremex.libraries.rail;

import com.miremex.engine.Agent;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.ShapeRectangle;

/**
 * The default look of a rail car: a rectangle of the car's length and width around its position,
 * in the car's color, outlined red while the car is highlighted.
 */
class RailCarShape extends ShapeRectangle {

	private static final long serialVersionUID = 1L;

	RailCarShape(Agent car) {
		super(false, -car.toPixels(RailCarExtensions.get(car).getLength(), LengthUnits.METER) / 2,
				-car.toPixels(RailCarExtensions.get(car).getWidth(), LengthUnits.METER) / 2, 0,
				RailCarExtensions.get(car).highlighted ? java.awt.Color.red : RailCarExtensions.get(car).color.darker(),
				RailCarExtensions.get(car).color, car.toPixels(RailCarExtensions.get(car).getLength(), LengthUnits.METER),
				car.toPixels(RailCarExtensions.get(car).getWidth(), LengthUnits.METER), 1, LineStyle.LINE_STYLE_SOLID);
	}
}
