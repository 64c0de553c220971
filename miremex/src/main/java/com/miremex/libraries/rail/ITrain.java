/*
 * Declares the calls model code makes on a train as a whole: its cars by index and by end, cruise
 * speed, acceleration and deceleration, current speed, target and route, the tracks it occupies,
 * and pausing, resuming and destroying it. As with a single car, most measures come as a plain
 * form and one with a units argument.
 */
package com.miremex.libraries.rail;

import com.miremex.engine.AccelerationUnits;
import com.miremex.engine.Agent;
import com.miremex.engine.LengthUnits;
import com.miremex.engine.SpeedUnits;
import com.miremex.engine.markup.RailwayNetwork;
import com.miremex.engine.markup.RailwayTrack;
import java.util.List;

/**
 * A train: the cars coupled in one row that move together, their speeds and where they go; the
 * part of a train that model code uses.
 */
public interface ITrain {

	int size();
	boolean isEmpty();
	Agent getFirst();
	Agent getLast();
	/**
	 * Cars are reached by index, with size and isEmpty giving the range; this getter and the end
	 * getters return a car as an Agent.
	 */
	Agent getCar(int i);
	void setCruiseSpeed(double cSpeed);
	void setCruiseSpeed(double cSpeed, SpeedUnits units);
	double getCruiseSpeed();
	double getCruiseSpeed(SpeedUnits units);
	void setAcceleration(double accel);
	void setAcceleration(double accel, AccelerationUnits units);
	double getAcceleration();
	double getAcceleration(AccelerationUnits units);
	void setDeceleration(double decel);
	void setDeceleration(double decel, AccelerationUnits units);
	double getDeceleration();
	double getDeceleration(AccelerationUnits units);
	Agent getHeadCar();
	Agent getTailCar();
	void setVelocity(double velocity);
	double getVelocity();
	void setSpeed(double speed);
	void setSpeed(double speed, SpeedUnits units);
	double getSpeed();
	double getSpeed(SpeedUnits units);
	void accelerateTo(double targetSpeed);
	void accelerateTo(double targetSpeed, SpeedUnits units);
	boolean getDirection();
	double getDistanceDriven();
	void resetDistanceDriven();
	/**
	 * The isHead flag picks the head or the tail of the train, as the front flag does for a car.
	 */
	RailwayTrack getTrack(boolean isHead);
	double getOffset(boolean isHead);
	double getOffset(boolean isHead, LengthUnits units);
	boolean getOrientation(boolean isHead);
	boolean isForwardOnTrack(boolean isHead);
	RailwayTrack getTargetTrack();
	double getTargetOffset();
	double getTargetOffset(LengthUnits units);
	double getDistanceToTarget();
	double getDistanceToTarget(LengthUnits units);
	/**
	 * The second argument picks which end of the other train the distance is measured to.
	 */
	double distanceToTrain(Agent train, boolean frontOfTargetTrain);
	double distanceToTrain(Agent train, boolean frontOfTargetTrain, LengthUnits units);
	Route getRoute();
	boolean recalculateRoute();
	RailwayNetwork getRailYard();
	RailSettings getSettings();
	void highlight(boolean highlight);
	List<RailwayTrack> getAllOccupiedTracks();
	void pauseTrain();
	void resumeTrain();
	void destroyEntity();
}
