/*
 * Declares the calls model code makes on a single rail car: its size, highlight, coupling, speed,
 * place on the tracks, callbacks and animation position. Most measures come twice, once as a plain
 * value and once with a units argument, so both forms of a pair must be kept in step.
 */
package com.miremex.libraries.rail;

import com.miremex.engine.Agent;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.Position;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.markup.PositionOnTrack;
import com.miremex.engine.markup.RailwayNetwork;
import com.miremex.engine.markup.RailwayTrack;

/**
 * A rail car: where it stands on the tracks, its speed and coupling; the part of a car that model
 * code uses.
 */
public interface IRailCar {

	void setWidth(double width);
	void setWidth(double width, LengthUnits units);
	double getWidth();
	double getWidth(LengthUnits units);
	void highlight(boolean value);
	boolean isHighlighted();
	/**
	 * The front flag, here and in the track, offset, orientation and position getters below, picks
	 * which side of the car is asked about.
	 */
	Agent getCoupledCar(boolean front);
	boolean getDirection();
	Agent getTrain();
	boolean isFirst();
	boolean isLast();
	double getVelocity();
	void setVelocity(double speed);
	double getSpeed();
	void setSpeed(double speed);
	double getSpeed(SpeedUnits units);
	void setSpeed(double speed, SpeedUnits units);
	RailwayTrack getTrack(boolean front);
	double getOffset(boolean front);
	double getOffset(boolean front, LengthUnits units);
	boolean getOrientation(boolean front);
	boolean isForwardOnTrack(boolean front);
	double getDistanceDriven();
	void resetDistanceDriven();
	double getX(boolean front);
	double getY(boolean front);
	RailwayNetwork getRailYard();
	RailSettings getSettings();
	/**
	 * Four overloads: a track with either a numeric offset or a PositionOnTrack, each with or
	 * without a data object.
	 */
	void callbackAt(RailwayTrack track, double offset, Object data);
	void callbackAt(RailwayTrack track, double offset);
	void callbackAt(RailwayTrack track, PositionOnTrack<?> line, Object data);
	void callbackAt(RailwayTrack track, PositionOnTrack<?> line);
	void dispose();
	void stopCar();
	void go(boolean forward);
	void couple(boolean front);
	void decouple(boolean front);
	double getAnimationX();
	double getAnimationY();
	double getAnimationZ();
	Position getAnimationPosition(Position result);
	void updatePosition();
	void setLength(double length);
}
