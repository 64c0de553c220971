package com.miremex.libraries.rail6;

import com.miremex.engine.Utilities;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.libraries.enterprise.Entity;

import java.io.Serializable;
import java.util.LinkedList;

public class Train extends Entity implements Serializable 
{
	// LIST OF CARS
	private LinkedList<RailCar> cars = new LinkedList<RailCar>();
	private boolean orientedAsItsOnlyCar;// only used in the single car case

	// SPEED AND ACCELERATION
	private double cruiseSpeed;
	private double acceleration;
	private double deceleration;
	
	private static final int maxChangeSteps = 20;
	
	// MOVETO CONTROLLER
	private TrainMoveTo moveTo;
	private Route route;
	private int routeIndex;
	private boolean decelerateAtTarget;
	
	private TrainMoveTo.TrainChangesSpeed speedChange;
	private TrainMoveTo.TrainFinalDeceleration finalDeceleration;

	// DISTANCE RECORDS
	private double distanceReference;
	private double distanceDrivenBase = 0;
	
	
	// ACCESSORS AND MODIFIERS
	
	public int size() {
		return cars.size();
	}
	
	/**
	 * This is the sum of the car lengths, and 0 for an empty train.
	 */
	public double getLength() {
		double length = 0.;
		for (RailCar car : cars) {
			length += car.getLength();
		}
		return length;
	}

	public boolean isEmpty() {
		return cars.isEmpty();
	}

	/**
	 * Returns the first car of the train, or null if the train is empty.
	 * 
	 * @return
	 */
	public RailCar getFirst() {
		if(isEmpty()) return null;
		return cars.getFirst();
	}

	/**
	 * Returns the last car of the train, or null if the train is empty.
	 * 
	 * @return
	 */
	public RailCar getLast() {
		if(isEmpty()) return null;
		return cars.getLast();
	}

	/**
	 * Returns car with the specified index.
	 * 
	 * @param i
	 * @return
	 */
	public RailCar get(int i) {
		return cars.get(i);
	}

	/**
	 * Sets the cruise speed of the train.
	 * 
	 * The cruise speed is the target speed that the train accelerates to when
	 * it starts moving.
	 * Cruise speed has to be positive.
	 * 
	 * @param cruiseSpeed
	 */
	public void setCruiseSpeed(double cruiseSpeed) {
		// The speed parameters may only change while the train is stopped, because steps already
		// scheduled use the old values.
		if(isMoving()) {
			reportError("The cruise speed cannot be changed while the train is moving");
		}
		
		if(cruiseSpeed <= 0) {
			reportError("The cruise speed must be positive");
		}
		
		this.cruiseSpeed = cruiseSpeed;
	}

	/**
	 * Returns the target speed the train accelerates to while moving.
	 * 
	 * @return
	 */
	public double getCruiseSpeed() {
		return cruiseSpeed;
	}

	/**
	 * Sets the acceleration used by the train.
	 * 
	 * The effective acceleration is achieved in steps by setting the first
	 * car's velocity to the proper value. Acceleration only matters when the 
	 * next speed is higher than the current one.
	 * Acceleration must be positive.
	 * 
	 * @param acceleration
	 */
	public void setAcceleration(double acceleration) {
		if(isMoving()) {
			reportError("The acceleration cannot be changed while the train is moving");
		}
		
		if(acceleration <= 0) {
			reportError("The acceleration must be positive");
		}
		
		this.acceleration = acceleration;
	}

	/**
	 * Returns the current acceleration used by the train.
	 * 
	 * @return
	 */
	public double getAcceleration() {
		return acceleration;
	}

	/**
	 * Sets the deceleration used by the train.
	 * 
	 * The effective deceleration is achieved in steps by setting the first
	 * car's velocity to the proper value. Deceleration only matters when the 
	 * next speed is lower than the current one.
	 * Deceleration must be positive.
	 * 
	 * @param deceleration
	 */
	public void setDeceleration(double deceleration) {
		if(isMoving()) {
			reportError("The deceleration cannot be changed while the train is moving");
		}
					
		if(deceleration <= 0) {
			reportError("The deceleration must be positive");
		}
		
		this.deceleration = deceleration;
	}

	/**
	 * Returns the current deceleration used by the train.
	 * 
	 * @return
	 */
	public double getDeceleration() {
		return deceleration;
	}
	
	public boolean isMoving() {
		if(this.isEmpty()) return false;
		return getFirst().isMoving();
	}
	
	/**
	 * Returns the frontmost car in the direction of movement.
	 * Returns null if the train is not moving.
	 * @return
	 */
	public RailCar getHead() {
		if(!isMoving()) return null;
		// A true direction means the first car leads.
		if(getDirection()) return getFirst();
		return getLast();
	}
	
	/**
	 * Returns the hindmost car if the train is moving
	 * Returns null if the train is not moving.
	 * @return
	 */
	public RailCar getTail() {
		if(!isMoving()) return null;
		if(getDirection()) return getLast();
		return getFirst();
	}

	/**
	 * Sets the velocity of the first car. velocity = 0 is a valid
	 * input only when the train is not moving.
	 * 
	 * @param velocity
	 */
	public void setVelocity(double velocity) {
		if(velocity == 0 && isMoving()) {
			reportError("The velocity of a moving train cannot be set to 0");
		}
		
		// The distance must be updated at the old speed before the velocity changes.
		updateDistanceDriven();
		resetSpeedChanges();
		getFirst().applyVelocity(velocity);
		// The time to the braking point depends on the speed, so it is recomputed after every
		// manual speed change.
		if(isMoving() && decelerateAtTarget) {
			scheduleFinalDeceleration();
		}
	}
	
	/**
	 * Get current speed, taken from the first car of the train.
	 * Returns 0 if the train is empty.
	 * @return
	 */
	public double getVelocity() {
		if(isEmpty()) return 0;
		return getFirst().getVelocity();
	}
	
	/**
	 * Starts a stepwise change of the speed of a moving train to the given
	 * positive speed.
	 * 
	 * @param speed
	 */
	public void accelerateTo(double speed) {
		if(!isMoving()) {
			reportError("Cannot accelerate/decelerate while the train is not moving");
		}
		
		if(speed <= 0) {
			reportError("Cannot decelerate to 0 or negative speed");
		}
		
		startSpeedChange(speed);
	}
	
	/**
	 * Determines and returns the direction of the moving train,
	 * derived from the direction of its first car.
	 * 
	 * For a train of several cars the result depends on whether the first
	 * car is coupled to the second one at its back. For a single car
	 * the train's orientedAsItsOnlyCar field is used.
	 * 
	 * @return
	 */
	public boolean getDirection() {
		if(!isMoving()) {
			reportError("Cannot obtain direction while the train is not moving");
		}
			
		RailCar first = this.getFirst();
		if(this.size() == 1) {			
			if(orientedAsItsOnlyCar) return first.getDirection();
			else {
				if(first.getDirection()) return false;
				else return true;
			}
		}
		else 
		{
			// The train runs in the same direction as its first car when that car's back coupling
			// holds the second car. Otherwise the car faces against the train and its direction is
			// inverted.
			if(first.getCoupledCar(false) == this.get(1)) 
				return first.getDirection();
			else {
				if(first.getDirection()) return false;			
				else return true;	
			}
		}
	}

	/**
	 * Returns the distance that train has driven since the inception of the
	 * model or since the last call to {@link Train#resetDistanceDriven} if it
	 * has been called.
	 * 
	 * @return
	 */
	public double getDistanceDriven() {
		// This is linear in the current velocity, so it is only correct if updateDistanceDriven
		// runs before every velocity change. Every method that applies a velocity calls it first.
		return distanceDrivenBase
				+ (isMoving() ? (getRailYard().fromModelTime(getRailYard().time()) - distanceReference)
						* getVelocity() : 0);
	}

	/**
	 * Sets the value returned by {@link Train#getDistanceDriven()} to zero.
	 */
	public void resetDistanceDriven() {
		distanceDrivenBase = 0;

		if (isMoving()) {
			distanceReference = getRailYard().fromModelTime(getRailYard().time());
		}
	}
		
	/**
	 * Returns the front or back track of the train.
	 * 
	 * For a single car train the orientedAsItsOnlyCar field decides which
	 * end of the car is used. For several cars the cars coupling
	 * information is used.
	 * 
	 * This code is similar to the method getOffset.
	 * 
	 * @param front
	 * @return
	 */
	public ShapePolyLine getTrack(boolean front) {	
		RailCar car = front ? this.getFirst() : this.getLast();
		
		if(this.size() ==1) {			
			if(orientedAsItsOnlyCar) return car.getTrack(front).getPolyline(); 
			else return car.getTrack(!front).getPolyline();			
		}
		else
		{
			if(front) 
			{
				if(car.getCoupledCar(false) == this.get(1)) {
					return car.getTrack(true).getPolyline(); 
				}
				else {				
					return car.getTrack(false).getPolyline();	
				}
			}
			else 
			{
				// The last car faces along the train when its front coupling holds the car before
				// it, in which case its back track is the train's back.
				if(car.getCoupledCar(true) == this.get(size()-2)) {
					return car.getTrack(false).getPolyline();
				}
				else {				
					return car.getTrack(true).getPolyline();	
				}		
			}
		}
	}

	/**
	 * Returns the offset of the front or back end of the train.
	 *  
	 * Uses the same logic as the method getTrack.
	 * 
	 * @param front
	 * @return
	 */
	public double getOffset(boolean front) {	
		RailCar car = front ? this.getFirst() : this.getLast();

		if(this.size() ==1) {			
			if(orientedAsItsOnlyCar) return car.getOffset(front);
			else return car.getOffset(!front);
			
		}
		else 
		{
			if(front) 
			{
				if(car.getCoupledCar(false) == this.get(1)) {
					return car.getOffset(true);
				}
				else {				
					return car.getOffset(false);	
				}
			}
			else 
			{
				if(car.getCoupledCar(true) == this.get(size()-2)) {
					return car.getOffset(false);
				}
				else {				
					return car.getOffset(true);	
				}
			}
		}
	}
	
	/**
	 * Returns the orientation of the front or back end of the train
	 * on its track.
	 * 
	 * Uses the same logic as the method getTrack, inverting the car's
	 * orientation where the car is turned against the train.
	 *
	 * @return
	 */
	public boolean getOrientation(boolean front) {
		RailCar car = front ? this.getFirst() : this.getLast();
		
		if(this.size() ==1) {			
			if(orientedAsItsOnlyCar) 
				return car.getOrientation(front);
			else {
				// A car turned against the train has its own orientation inverted.
				if(car.getOrientation(!front))
					return false;
				else 
					return true;
			}			
		}
		else
		{
			if(front) 
			{
				if(car.getCoupledCar(false) == this.get(1)) {
					return car.getOrientation(true);
				}
				else {		
					if(car.getOrientation(false))
						return false;
					else 
						return true;
				}
			}
			else 
			{
				if(car.getCoupledCar(true) == this.get(size()-2)) {
					return car.getOrientation(false);
				}
				else {				
					if(car.getOrientation(true))
						return false;
					else 
						return true;
				}		
			}
		}
	}
	
	/**
	 * Returns whether the given end of the train moves in the forward
	 * direction of its track.
	 * 
	 * @param front
	 * @return
	 */
	public boolean isForwardOnTrack(boolean front) {
		boolean trackOrientation = getOrientation(front);
		boolean trainDirection = getDirection();
		// Returns true when the track orientation and the train direction agree.
		if(trackOrientation) {
			return trainDirection;
		}
		else {
			if(trainDirection)
				return false;
			else 
				return true;
		}
	}

	/**
	 * Returns the target track of the moving train.
	 * 
	 * Returns null if the target is not defined.
	 * 
	 * @return
	 */
	public ShapePolyLine getTargetTrack() {	
		if(!isMoving()) {
			reportError("Cannot obtain the target track: the train is not moving");
		}
		
		RailCar front = (this.getDirection()) ? getFirst() : getLast();
		if(front.getTargetTrack() == null)
			return null;
		else 
			return front.getTargetTrack().getPolyline();
	}
	
	public double getTargetOffset() {
		if(!isMoving()) {
			reportError("Cannot obtain the target offset: the train is not moving");
		}
		
		RailCar front = (this.getDirection()) ? getFirst() : getLast();
		if(front.getTargetTrack() == null) {
			reportError("Cannot obtain the target offset: the target is not set");
		}
		return front.getTargetOffset();
	}
	
	public double getDistanceToTarget() {
		if(!isMoving()) {
			reportError("Cannot obtain distance to target while the train is not moving");
		}
			
		if(route == null) {
			reportError("Cannot obtain distance to target when moving without a defined route");
		}
			
		// Offset and orientation are taken at the end that leads in the direction of travel.
		double offset = this.getOffset(this.getDirection());
		boolean orientation = this.isForwardOnTrack(this.getDirection());
		double targetOffset = this.getTargetOffset();
		
		return this.route.remainingDistance(this.routeIndex, offset, orientation, targetOffset);
	}
	
	public Route getRoute() {
		return route;
	}

	public RailYard getRailYard() {
		if (cars.isEmpty()) {
			return null;
		} else {
			return getFirst().getRailYard();
		}
	}

	/**
	 * Highlights(if on=true) or removes highlighting (if on=false) of the train's first car.
	 * 
	 * @param on
	 */
	public void highlight(boolean on) {
		if (!isEmpty()) {
			getFirst().highlight(on);
		}
	}
	
	@Override
	public String toString() {
		String name = "Train " + hashCode();
		if (!isEmpty()) {
			// Building the name reads the tracks and offsets of both ends, so it needs the cars'
			// coupling information.
			name += " Velocity: " + this.getVelocity() + " Front: " + getTrack(true).getName() + ":" + Utilities.format(getOffset(true)) + " Back: " + getTrack(false).getName() + ":"
					+ Utilities.format(getOffset(false));
			name += " { ";
			for (RailCar car : cars) {
				name += car.hashCode() + ", ";
			}
			name += "}";
		} else {
			name += " {}";
		}
		return name;

	}
	
	// TRAIN MOVEMENT METHODS AND LISTENERS

	/**
	 * Indicates whether the only car of a train with one car has the
	 * same orientation as the train.
	 * 
	 * Reports an error if the number of cars in the train is not 1.
	 * @return
	 */
	final boolean isOrientedAsItsOnlyCar() {
		if (size() != 1) {
			reportError("INTERNAL ERROR: orientedAsItsOnlyCar called while the train has " + size() + " cars");
		}
		return orientedAsItsOnlyCar;
	}

	/**
	 * Sets if the only car of a train with one car has the
	 * same orientation as the train.
	 * 
	 * Reports an error if the number of cars in the train is not 1.
	 */
	final void setOrientedAsItsOnlyCar(boolean orientatedAsItsOnlyCar) {
		if (size() != 1) {
			reportError("INTERNAL ERROR: setOrientatedAsItsOnlyCar called while the train has " + size() + " cars");
		}
		
		this.orientedAsItsOnlyCar = orientatedAsItsOnlyCar;
	}
	
	/**
	 * Adds a car to the end of the train.
	 * 
	 * Reports an error if the train is moving or if the added car is not
	 * coupled with the former rear car of the train.
	 * @param car
	 */
	final void addLastCar(RailCar car) {
		if (isMoving()) {
			reportError("INTERNAL ERROR: A car cannot be added to the train while it is moving");
		}
		if (!isEmpty() && car.getCoupledCar(true) != getLast() && car.getCoupledCar(false) != getLast()) {
			reportError("INTERNAL ERROR: Cannot add a car as a last car of the train as it is not coupled with the its current last car");
		}
		
		if (isEmpty()) {
			// A car that forms a new train is taken to face the same way as the train.
			orientedAsItsOnlyCar = true;
		}
		
		cars.addLast(car);
		car.attachToTrain(this);
	}
	
	/**
	 * Adds a car to the beginning of the train.
	 * 
	 * Reports an error if the train is moving or if the added car is not
	 * coupled with the former front car of the train.
	 * @param car
	 */
	final void addFirstCar(RailCar car) {
		if (isMoving()) {
			reportError("INTERNAL ERROR: A car cannot be added to the train while it is moving");
		}
		if (!isEmpty() && car.getCoupledCar(true) != getFirst() && car.getCoupledCar(false) != getFirst()) {
			reportError("INTERNAL ERROR: Cannot add a car as a first car of the train as it is not coupled with the its current first car");
		}

		if (isEmpty()) {
			orientedAsItsOnlyCar = true;
		}
		
		cars.addFirst(car);
		car.attachToTrain(this);
	}
	
	/**
	 * Removes the first car of the train.
	 * 
	 * Reports an error if the train is moving.
	 * @return
	 */
	final RailCar removeFirstCar() {
		if (isMoving()) {
			reportError("INTERNAL ERROR: A car cannot be removed from the train while it is moving");
		}
		
		// With two cars, the orientation of the remaining car is taken from its coupling to the
		// car being removed. This must happen before the removal, while getFirst() is still that
		// car.
		if (size() == 2) {
			orientedAsItsOnlyCar = getLast().getCoupledCar(true) == getFirst(); 
		}
		
		getFirst().detachFromTrain();
		return cars.removeFirst();
	}
	
	/**
	 * Removes the last car of the train.
	 * 
	 * Reports an error if the train is moving.
	 * @return
	 */
	final RailCar removeLastCar() {
		if (isMoving()) {
			reportError("INTERNAL ERROR: A car cannot be removed from the train while it is moving");
		}
		
		// As in removeFirstCar, the orientation of the remaining car is taken from its coupling to
		// the car being removed, before the removal.
		if (size() == 2) {
			orientedAsItsOnlyCar = getFirst().getCoupledCar(false) == getLast();
		}
		
		getLast().detachFromTrain();
		return cars.removeLast();
	}

	/**
	 * Removes the head car of the train as it exits the yard.
	 * 
	 * The train must be moving.
	 * When the last car has been removed, the TrainMoveTo object is
	 * notified that the train has exited the yard.
	 *  
	 * @param initialTrack
	 */
	final void exitYard(Track initialTrack) {
		if (!isMoving()) {
			reportError("INTERNAL ERROR: The head cannot exit the yard while the train is not moving");
		}
		
		// Pending speed events would act on a set of cars that is about to change, so they are
		// cancelled first.
		resetSpeedChanges();

		RailCar head = getHead();
		head.detachFromTrain();
		if (head == getFirst()) {
			if (size() == 2) {
				orientedAsItsOnlyCar = getLast().getCoupledCar(true) == getFirst();
			}
			cars.removeFirst();
		} else {
			if (size() == 2) {
				orientedAsItsOnlyCar = getFirst().getCoupledCar(false) == getLast();
			}
			cars.removeLast();
		}

		// Notification happens only once the last car has left. The exit code here is 2, against 0
		// on arrival and 1 on cancellation.
		if (cars.isEmpty()) {
			moveTo.onExitYard(this, initialTrack.getPolyline());
			moveTo.exitTrain(this, 2);
		}
	}
	
	/**
	 * Starts train movement in the specified direction.
	 * @param forward indicates the direction of intended train movement.
	 * @param accelerate indicates whether the train should change its speed
	 * from the current speed to the cruise speed in steps.
	 * @param decelerate indicates if the train will decelerate before it 
	 * arrives to the target.
	 */
	final void go(boolean forward, boolean  accelerate, boolean decelerate) {
		if (isMoving()) {
			reportError("INTERNAL ERROR: go() called while the train is moving");
		}

		if (moveTo == null) {
			reportError("INTERNAL ERROR: the train is asked to move while TrainMoveTo is not set");
		}
		
		// Without acceleration the train moves at the velocity it already has, so that velocity
		// must be non-zero.
		if(!accelerate && getVelocity() == 0) {
			reportError("Cannot start moving without acceleration: current speed is 0");
		}
		
		updateDistanceDriven();
		
		decelerateAtTarget = decelerate;
		
		// The speed change starts before movement, so the first step's velocity is already applied
		// when the car starts moving.
		if(accelerate) 
			startSpeedChange(cruiseSpeed);

		RailCar first = getFirst();

		// the first car's own direction is inverted when it is turned against the train
		first.startMoving((size() > 1 && first.getCoupledCar(true) == null || size() == 1 && orientedAsItsOnlyCar)? 
				forward : !forward);
		
		// This is scheduled after startMoving because getTargetTrack reports an error while the
		// train is not moving.
		if(decelerateAtTarget) 
			scheduleFinalDeceleration();
	}
	
	private void stop() {
		if (moveTo == null) {
			reportError("INTERNAL ERROR: the train is asked to stop while TrainMoveTo is not set");
		}
		
		updateDistanceDriven();
		
		if(!cars.isEmpty()) {
			getFirst().stopMoving(true);
		}
		resetSpeedChanges();
		// The velocity is zeroed only after a final deceleration. Otherwise it is kept, so that a
		// later go without acceleration can reuse it.
		if(decelerateAtTarget) {
			getFirst().applyVelocity(0.0);
		}
		// The route is dropped when the train stops, so getDistanceToTarget reports an error until
		// a new route is set.
		route = null;
	}
	
	final void startSpeedChange(double targetSpeed) {
		updateDistanceDriven();
		resetSpeedChanges();
		
		double initialSpeed = getVelocity();
		
		double totalDelta = targetSpeed - initialSpeed;
		// With no change needed, no step events are scheduled, and any earlier ones were already
		// cancelled above.
		if (totalDelta == 0) { //no need for change of speed intermediate steps
			return;
		}
		// Each of the 20 steps changes the speed by totalDelta / 21, and the steps are
		// changingTime apart so that the mean rate equals the acceleration or deceleration.
		// Example: going from 0 to 21 with acceleration 1.05 gives steps of 1, spaced 21 / (20 *
		// 1.05) = 1 time unit apart, for 20 units in all.
		double oneChangeDelta = totalDelta / (maxChangeSteps + 1);
		// set velocity of first step
		getFirst().applyVelocity(initialSpeed + oneChangeDelta);

		double changingTime;
		if(totalDelta > 0)
			changingTime = totalDelta / (maxChangeSteps * acceleration);
		else 
			changingTime = -totalDelta / (maxChangeSteps * deceleration);
		// Event times are converted to model time units, while speeds and changingTime use the
		// rail yard's own units.
		double eventTime = getRailYard().toModelTime(changingTime);
		
		speedChange = moveTo.create_TrainChangesSpeed(eventTime, this, 1, oneChangeDelta, changingTime, targetSpeed);
	}
	
	final void placeOnTrack(boolean head, Track track, double offset) {
		// The head is the first car in list order, not the leading car in the direction of travel.
		if(head) 
			getFirst().setTarget(track, offset);
		else 
			getLast().setTarget(track, offset);
	}
	
	final void setRoute(Route route) {
		this.route = route;
		// A new route is always followed from its first switch.
		routeIndex = 0;
	}
	
	final void setTrainMoveTo(TrainMoveTo moveTo) {
		// A train may be controlled by only one TrainMoveTo at a time.
		if (this.moveTo != null) {
			reportError("INTERNAL ERROR: TrainMoveTo object for a train is already set");
		}
		this.moveTo = moveTo;
	}
	
	final TrainMoveTo getMoveTo() {
		return this.moveTo;
	}
	
	final void releaseMoveTo() {
		if (moveTo == null) {
			reportError("INTERNAL ERROR: TrainMoveTo object is not set and cannot be reset");
		}
		// The route is cleared together with the controller, so a stale route is never reused by
		// the next move.
		moveTo = null;
		route = null;
	}

	final void onArrivedAtTarget() {
		if (moveTo == null) {
			reportError("INTERNAL ERROR: Arrived at target while not controlled by TrainMoveTo Object");
		}
		if (!isMoving()) {
			reportError("INTERNAL ERROR: Arrived at target while not moving");
		}
		
		stop();
		moveTo.exitTrain(this, 0);
		
	}

	final void onSwitchApproach(Track currentTrack, Switch whichSwitch) {
		// Route entries are used only when this is the next switch in the route, so switches that
		// are not in the route do not advance routeIndex.
		if (route != null 
				&& routeIndex < route.switches.length 
				&& whichSwitch == route.switches[routeIndex]) {
			
			if (currentTrack != route.tracks[routeIndex]) {
				reportError("Error in route: the actual track before switch " 
						+ whichSwitch.getOval().getName()
						+ "is " 
						+ currentTrack.getPolyline().getName() 
						+ " and not " 
						+ route.tracks[routeIndex].getPolyline().getName());
			}
			
			// A trailing-point switch is passed from its branch side, so its selection is not set
			// here.
			if(!whichSwitch.isTrailingPoint(currentTrack)) 
				whichSwitch.setSelectedTrack(route.tracks[routeIndex + 1]);
			
			routeIndex++;
		}

		// The controller is notified at every switch, whether or not the switch is in the route.
		moveTo.onAtSwitch(this, currentTrack.getPolyline(), whichSwitch.getOval());
		
	}
	
	final void continueSpeedChange(int step, double speedDelta,
			double changingTime, double targetSpeed) {
		updateDistanceDriven();
		// Steps 1 to 19 add one delta each, and step 20 sets targetSpeed directly so that rounding
		// in the deltas does not carry over. A target of 0 is not set here, which keeps a moving
		// train from reaching speed 0.
		if (step < Train.maxChangeSteps) {
			getFirst().applyVelocity(getVelocity() + speedDelta);
			double eventTime = getRailYard().toModelTime(changingTime);
			speedChange = moveTo.create_TrainChangesSpeed(eventTime, this, step + 1, speedDelta, changingTime, targetSpeed);
		} else {
			speedChange = null;
			if(targetSpeed != 0) //not a deceleration to a stop
				getFirst().applyVelocity(targetSpeed);
		}

		// re-schedule final deceleration
		if (targetSpeed != 0 && decelerateAtTarget) {
			double timeToTarget = computeTimeToTarget();
			// The final deceleration is rescheduled only when the braking point falls before the
			// next step would fire, or on the last step, because it depends on the current speed.
			if ((step < Train.maxChangeSteps && timeToTarget <= changingTime) || step == Train.maxChangeSteps) {
				if(computeTimeToTarget() <= 0) {
					// If braking is already due, the delta just applied is taken back.
					getFirst().applyVelocity(getVelocity() - speedDelta);
				}
				scheduleFinalDeceleration();
			}
		}
	}
	
	final void onEnterTrack(Track track, Switch enteringSwitch) {
		moveTo.onEnterTrack(this, track.getPolyline(), enteringSwitch.getOval());
	}

	final void onExitTrack(Track track, Switch leavingSwitch) {		
		moveTo.onExitTrack(this, track.getPolyline(), 
				leavingSwitch != null ? leavingSwitch.getOval() : null);
	}
	
	final void cancelMove() {
		if (moveTo != null) {
			stop();
			moveTo.exitTrain(this, 1);
		}
	}
	
	/**
	 * Highlights the first car and reports through the rail yard. An empty train has no rail yard,
	 * so the error is thrown directly.
	 */
	final void reportError(String message) {
		highlight(true);
		if (!isEmpty()) {
			getFirst().getRailYard().error(message);
		} else {
			throw new RuntimeException(message);
		}
	}
	
	private void scheduleFinalDeceleration() {
		// Both the target and the route are needed, because the braking time uses the remaining
		// route distance.
		if (getTargetTrack() == null || route == null) {
			reportError("INTERNAL ERROR: final deceleration is requested when either target or route is not set");
		}
		
		// Only one final deceleration event is kept pending at a time.
		if (finalDeceleration != null) {
			finalDeceleration.reset();
		}
		
		double changingTime = computeTimeToTarget();
		double time = getRailYard().toModelTime(changingTime);
		finalDeceleration = moveTo.create_TrainFinalDeceleration(time, this);
	}
	
	private double computeTimeToTarget() {
		double distanceToTarget = getDistanceToTarget();
		double speed = getVelocity();
		// Constant deceleration gives brakingDistance = v^2 / (2d). Example: v = 10 and d = 2 give
		// a braking time of 5 and a braking distance of 25. With 100 left to the target, the train
		// keeps its speed for (100 - 25) / 10 = 7.5.
		double brakingTime = speed / deceleration;
		double brakingDistance = speed * brakingTime / 2;
		
		if(brakingDistance >= distanceToTarget) { //braking has to start immediately
			return 0;
		}
		else {
			double timeAtSpeed = (distanceToTarget - brakingDistance) / speed;
			return timeAtSpeed;
		}
	}

	/**
	 * Cancels any scheduled speed change and final deceleration of the train.
	 */
	private void resetSpeedChanges() {
		if (speedChange != null) {
			speedChange.reset();
			speedChange = null;
		}
		if (finalDeceleration != null) {
			finalDeceleration.reset();
			finalDeceleration = null;
		}
	}
	
	/**
	 * The distance driven so far at the old speed is folded into the base, and the reference time
	 * is moved to now.
	 */
	private void updateDistanceDriven() {
		distanceDrivenBase = getDistanceDriven();

		if (getRailYard() != null) {
			distanceReference = getRailYard().fromModelTime(getRailYard().time());
		}
	}
	
	private static final long serialVersionUID = 1L;
}
