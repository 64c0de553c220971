package com.miremex.libraries.pedestrian;

import com.miremex.engine.LengthUnits;
import com.miremex.engine.SpeedUnits;

/**
 * What a model's code may ask of a pedestrian: its settings and group, its body size, its
 * comfortable speed and where it is.
 */
public interface IPedestrian {

	PedSettings getSettings();

	PedGroup getGroup();

	double getDiameter();

	double getDiameter(LengthUnits units);

	void setDiameter(double diameter);

	void setDiameter(double diameter, LengthUnits units);

	double getRadius();

	double getRadius(LengthUnits units);

	void setRadius(double radius);

	void setRadius(double radius, LengthUnits units);

	double getComfortableSpeed();

	double getComfortableSpeed(SpeedUnits units);

	void setComfortableSpeed(double speed);

	void setComfortableSpeed(double speed, SpeedUnits units);

	double getX();

	double getY();

	double getZ();
}
