/*
 * Location source with a length, in base or given units, along which a position is computed from a
 * distance and a speed.
 */
package com.miremex.engine.markup;

import com.miremex.engine.LengthUnits;
import com.miremex.engine.Position;

public
interface AnimationMovingLocationProvider extends AnimationStaticLocationProvider {
	double length ();
	double length (LengthUnits units);
	Position getPosition (double distance, double speed, Position out);
}
