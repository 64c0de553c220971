package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentConstants;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.Point;
import com.miremex.engine.Position;

import java.io.Serializable;

/**
 * How a transporter in free space is driven: its differential-drive kinematic model (pose in
 * meters, speeds in meters per second, anchored at model time), the motion the planner wants, the
 * velocity that collision avoidance chose (in pixels per second, as the ORCA solver works in
 * pixels) and the drive controls that follow from it.
 */
class SteeringState implements Serializable {

	private static final long serialVersionUID = 1L;

	@MireMexCustomSerialization
	private final transient Agent agent;
	final double pixelsPerMeter;
	final double metersPerPixel;

	/** Set when the agent is not steered on this update. */
	boolean skip;
	/** The speed at the last update, in meters per second. */
	double currentSpeed;
	/** Where the agent steers to when it has no route, null if nowhere. */
	Point target;
	private Point overrideTarget;

	private DifferentialDriveKinematicModel model;
	private final ORCASolver.ORCAAgent orcaAgent;
	private Point orcaVelocity = new Point(0, 0);
	private double driveAcceleration;
	private double driveAngularVelocity;
	private boolean stopped = true;

	SteeringState(Agent agent, KinematicModelConfig config) {
		this.agent = agent;
		this.pixelsPerMeter = agent.toPixels(1, AgentConstants.METER);
		this.metersPerPixel = 1 / pixelsPerMeter;
		Position p = agent.getPosition();
		this.model = new DifferentialDriveKinematicModel(now(), p.x * metersPerPixel, p.y * metersPerPixel,
				p.getRotation(), 0, 0, config);
		this.orcaAgent = new ORCASolver.ORCAAgent(agent, new Point(), new Position(), getRadiusPx(), 1.0, 3.0);
	}

	private double now() {
		return agent.time(AgentConstants.SECOND);
	}

	KinematicModelConfig getConfig() {
		return model.config;
	}

	Class<? extends KinematicModel> getKinematicModelClass() {
		return model.getClass();
	}

	/**
	 * Brings the model to the current time and returns the pose there, in pixels.
	 */
	Position getPose(Position out) {
		model.advanceTo(now());
		currentSpeed = model.speed;
		return toPixels(model.positionAt(model.time, out));
	}

	/**
	 * The pose the agent will have after dt seconds, in pixels.
	 */
	Position predictPose(double dt, Position out) {
		model.advanceTo(now());
		return toPixels(model.positionAt(model.time + dt, out));
	}

	private Position toPixels(Position p) {
		p.setLocation(p.x * pixelsPerMeter, p.y * pixelsPerMeter);
		return p;
	}

	/**
	 * Places the model where the agent stands now, stopped.
	 */
	void reset(Position position) {
		model.reset(now(), new Position(position.x * metersPerPixel, position.y * metersPerPixel, 0,
				position.getRotation(), 0));
		stopped = true;
	}

	double getHeading() {
		return model.heading;
	}

	/** The speed now, in meters per second. */
	double getLinearSpeed() {
		return model.getSpeedAt(Math.max(now(), model.time));
	}

	/** The footprint radius in meters. */
	double getRadius() {
		return Math.hypot(agent.getLength(AgentConstants.METER), agent.getWidth(AgentConstants.METER)) / 2;
	}

	double getRadiusPx() {
		return getRadius() * pixelsPerMeter;
	}

	/**
	 * The distance in meters the agent needs to stop from its speed now.
	 */
	double getBrakingDistance() {
		double v = getLinearSpeed();
		return v * v / (2 * getConfig().maxDeceleration);
	}

	/**
	 * The speed (pixels per second) and heading the planner wants: the preferred velocity of the
	 * agent in collision avoidance.
	 */
	void setDesiredMotion(double speed, double heading) {
		orcaAgent.setPose(speed, heading);
	}

	/**
	 * The agent in collision avoidance, its velocity (pixels per second) the one it has now.
	 */
	ORCASolver.ORCAAgent getOrcaAgent() {
		double v = getLinearSpeed() * pixelsPerMeter;
		orcaAgent.center.setLocation(v * Math.cos(getHeading()), v * Math.sin(getHeading()));
		return orcaAgent;
	}

	Point getOrcaVelocity() {
		return orcaVelocity;
	}

	void setOrcaVelocity(Point velocity) {
		this.orcaVelocity = velocity;
	}

	/**
	 * The controls chosen for this step: linear acceleration (m/s²) and angular velocity (rad/s).
	 */
	void setDrive(double acceleration, double angularVelocity) {
		this.driveAcceleration = acceleration;
		this.driveAngularVelocity = angularVelocity;
	}

	double getLinearVelocity() {
		return driveAcceleration;
	}

	double getAngularVelocity() {
		return driveAngularVelocity;
	}

	/**
	 * Drives the model from now on with the controls {linear acceleration, angular velocity}.
	 */
	void applyDrive(double[] controls) {
		model.advanceTo(now());
		model.setControls(controls);
	}

	/**
	 * The agent moves on at the speed of this velocity (meters per second), within its maximum.
	 */
	void setVelocity(Point velocity) {
		model.advanceTo(now());
		model.speed = Math.min(Math.hypot(velocity.x, velocity.y), getConfig().maxSpeed);
		currentSpeed = model.speed;
	}

	/**
	 * Turns on the spot, or while driving, at this rate (rad/s).
	 */
	void setTurnRate(double angularVelocity) {
		model.advanceTo(now());
		model.setControls(new double[] { model.linearAcceleration, angularVelocity });
	}

	boolean isStopped() {
		return stopped;
	}

	void setStopped(boolean stopped) {
		this.stopped = stopped;
	}

	/**
	 * Stopped, and not turning any more.
	 */
	boolean isSettled() {
		return stopped && Math.abs(model.angularVelocity) < 1e-5;
	}

	void setTarget(Point target) {
		this.target = target;
	}

	void setOverrideTarget(Point target) {
		this.overrideTarget = target;
	}

	/** The maximum speed, in meters per second. */
	void setSpeed(double speed) {
		replaceConfig(speed, getConfig().maxAcceleration, getConfig().maxDeceleration);
	}

	/**
	 * The agent's own speed, when it is set, is the least maximum speed the steering keeps.
	 */
	void setSpeedFloor(double speed) {
		if (getConfig().maxSpeed < speed) {
			setSpeed(speed);
		}
	}

	void setAcceleration(double acceleration) {
		replaceConfig(getConfig().maxSpeed, acceleration, getConfig().maxDeceleration);
	}

	void setDeceleration(double deceleration) {
		replaceConfig(getConfig().maxSpeed, getConfig().maxAcceleration, deceleration);
	}

	/**
	 * A model's limits are fixed: a new model goes on from the state of the old one now.
	 */
	private void replaceConfig(double maxSpeed, double maxAcceleration, double maxDeceleration) {
		KinematicModelConfig c = getConfig();
		model.advanceTo(now());
		DifferentialDriveKinematicModel m = new DifferentialDriveKinematicModel(model.time, model.x, model.y,
				model.heading, Math.min(model.speed, maxSpeed), model.angularVelocity,
				new KinematicModelConfig(maxSpeed, maxAcceleration, maxDeceleration, c.maxAngularSpeed));
		m.linearAcceleration = model.linearAcceleration;
		model = m;
	}
}
