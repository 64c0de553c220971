/*
 * Simulates a vehicle that moves from a stored state (time, x, y, heading, speed) with constant
 * linear acceleration and constant angular velocity, with speed held between zero and
 * config.maxSpeed. computeState derives the state at a later time in closed form without changing
 * any field. positionAt, getXAt and getYAt read that state, and advanceTo commits it and adds the
 * path length to travelledDistance. setControls sets clamped acceleration and angular velocity,
 * and reset stops the vehicle at a given time. Asking for a time earlier than the stored time
 * throws.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Point;
import com.miremex.engine.Position;

import java.io.Serializable;

public class DifferentialDriveKinematicModel extends KinematicModel implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Scratch array of x, y, heading and speed that computeState fills on each call from
     * positionAt, advanceTo, getXAt and getYAt; values read from it hold only until the next such
     * call.
     */
    private double[] stateBuffer = new double[4];

    /**
     * Linear acceleration that applies from the stored model time onward; setControls sets it with
     * clamping and reset zeroes it.
     */
    double linearAcceleration;

    /**
     * Path length added up by advanceTo up to the stored model time; computeState never changes
     * it.
     */
    private double travelledDistance;


    DifferentialDriveKinematicModel(
            double modelTime,
            double x,
            double y,
            double rotation,
            double speed,
            double angularSpeed,
            KinematicModelConfig config) {
        super(modelTime, x, y, rotation, speed, angularSpeed, config);
    }

    /**
     * Reads the state at t without advancing the model; a null position gets a new Position,
     * otherwise the given one is updated in place and returned.
     */
    @Override
    Position positionAt(double t, Position position) {
        computeState(t, stateBuffer);
        if (position == null) {
            position = new Position(stateBuffer[0], stateBuffer[1], stateBuffer[2]);
        } else {
            position.setLocation(stateBuffer[0], stateBuffer[1]);
            position.setRotation(stateBuffer[2]);
        }
        return position;
    }

    /**
     * Changes only the current speed and leaves time, position and acceleration as they are, so
     * later states follow from the new speed at the stored time.
     */
    @Override
    @Deprecated
    void setVelocity(double velocity) {
        speed = velocity;
    }

    /**
     * Advancing to t first adds the distance covered so far and moves the stored time, so the stop
     * takes effect at t. Motion is then zeroed, a null point keeps the current location, and only
     * a Position also replaces the heading.
     */
    @Override
    void reset(double t, Point point) {
        advanceTo(t);

        speed = 0;
        linearAcceleration = 0;
        angularVelocity = 0;

        if (null == point) {
            return;
        }

        x = point.x;
        y = point.y;

        if (point instanceof Position) {
            heading = ((Position) point).getRotation();
        }
    }

    /**
     * Motion over dt is split into t1, spent accelerating until speed reaches maxSpeed or zero,
     * and t2, the rest of dt at that clamped speed.
     */
    private double[] computeState(double currentTime, double[] result) {
        double dt;

        double outSpeed = speed;
        double outRotation = heading;

        double outX;
        double outY;

        dt = currentTime - time;
        // The model only looks forward from its stored time.
        if (dt < 0) {
            throw new RuntimeException("currentTime lesser then kinematic model t");
        }

        if (dt > 0) {
            // v(t) = acceleration*t + speed
            outSpeed = linearAcceleration * dt + speed;
            // Speeds within 1e-05 of zero snap to zero, so a tiny negative from rounding does not
            // take the stop-time branch below.
            if (Math.abs(outSpeed) < 1e-05) {
                outSpeed = 0.0;
            }

            double t1;
            double t2;

            // if model reaches maximum or zero speed earlier, use that moment as t1
            if (outSpeed > config.maxSpeed) {
                // reached maxSpeed
                t1 = linearAcceleration > 1e-05
                        ? dt - Math.min(dt, (outSpeed - config.maxSpeed) / linearAcceleration)
                        : dt;
                // t1 is the moment speed hit maxSpeed: speed 1, acceleration 0.5, dt 4 and
                // maxSpeed 2 give outSpeed 3, so t1 = 4 - (3 - 2) / 0.5 = 2 and the last 2 run at
                // speed 2. Without positive acceleration the speed was already above the cap, and
                // t1 stays dt.
                outSpeed = config.maxSpeed;
            } else if (outSpeed < 0) {
                // reached zero speed
                t1 = Math.abs(linearAcceleration) > 1e-05
                        ? (dt - outSpeed / linearAcceleration)
                        : dt;
                // t1 is the moment speed reached zero: speed 2, acceleration -1 and dt 3 give
                // outSpeed -1, so t1 = 3 - (-1 / -1) = 2 and the vehicle stands still for the
                // remaining 1.
                outSpeed = 0.0;
            } else {
                t1 = dt;
            }
            // remainder moved with constant speed
            t2 = dt - t1;

            // refx and refy are chosen so that the arc formula below gives exactly (x, y) at t1 =
            // 0. Both arc terms divide by angularVelocity, so near-zero rates use the
            // straight-line branch.
            if (Math.abs(angularVelocity) > 1e-05) {
                // vehicle moves along circle arc
                double refx = x - speed / angularVelocity * Math.sin(heading) - linearAcceleration / PointCalculator.square(angularVelocity) * Math.cos(heading);
                double refy = y + speed / angularVelocity * Math.cos(heading) - linearAcceleration / PointCalculator.square(angularVelocity) * Math.sin(heading);

                // theta(t) = angularSpeed*t + heading
                // dx(t) = cos(theta(t))
                // dy(t) = sin(theta(t))
                // vx(t) = v(t)*dx(t)
                // vy(t) = v(t)*dy(t)
                // v(t) = acceleration*t + speed
                // x(t) = 1/angularSpeed * integral{( v(t) * dx(t) )}dt
                // y(t) = 1/angularSpeed * integral{( v(t) * dy(t) )}dt

                outRotation = angularVelocity * t1 + heading;

                // compute location at the moment t1
                outX = refx
                        + (angularVelocity * outSpeed * Math.sin(outRotation)
                        + linearAcceleration * Math.cos(outRotation))
                        / PointCalculator.square(angularVelocity);
                outY = refy
                        + (-angularVelocity * outSpeed * Math.cos(outRotation)
                        + linearAcceleration * Math.sin(outRotation))
                        / PointCalculator.square(angularVelocity);

                // if has remainder
                if (t2 != 0) {
                    // During t2 the speed is constant, so the vehicle follows a circle of radius
                    // outSpeed / angularVelocity; at zero speed it only keeps turning on the spot.
                    outX = outX
                            + outSpeed / angularVelocity
                            * (-Math.sin(outRotation) + Math.sin(t2 * angularVelocity + outRotation));
                    outY = outY
                            + outSpeed / angularVelocity
                            * (Math.cos(outRotation) - Math.cos(t2 * angularVelocity + outRotation));
                    outRotation = outRotation + t2 * angularVelocity;
                }

                // Only the arc branch normalizes, because the straight branch leaves the heading
                // unchanged.
                outRotation = PointCalculator.normalizeAngle(outRotation);
            } else {
                // theta(t) = heading
                // v(t) = acceleration*t + speed
                // x(t) = linearAcc*t^2/2*cos(hd) + linearSpeed*t
                // y(t) = linearAcc*t^2/2*sin(hd) + linearSpeed*t

                // compute location at the moment t1
                outX = x + (linearAcceleration * PointCalculator.square(t1) / 2 + t1 * speed) * Math.cos(heading);
                outY = y + (linearAcceleration * PointCalculator.square(t1) / 2 + t1 * speed) * Math.sin(heading);

                // if has remainder
                if (t2 != 0) {
                    outX = outX + t2 * outSpeed * Math.cos(heading);
                    outY = outY + t2 * outSpeed * Math.sin(heading);
                }
            }
        } else {
            // With dt zero the stored state is returned as it is.
            outX = x;
            outY = y;
        }

        if (result == null) {
            result = new double[]{outX, outY, outRotation, outSpeed};
        } else {
            // A caller's array needs at least four slots, matching stateBuffer.
            if (result.length < stateBuffer.length)
                throw new RuntimeException("internal error: array for result has no enough length");

            result[0] = outX;
            result[1] = outY;
            result[2] = outRotation;
            result[3] = outSpeed;
        }

        return result;
    }

    /**
     * controls[0] is linear acceleration and controls[1] is angular velocity. Both apply from the
     * stored model time, not from the moment of the call, because computeState integrates from
     * there.
     */
    @Override
    void setControls(double[] controls) {
        linearAcceleration = controls[0];
        angularVelocity = controls[1];

        if (Math.abs(linearAcceleration) < 1e-05) {
            linearAcceleration = 0;
        }

        // check constraints
        // max linear acceleration constraint
        if (linearAcceleration > 0) {
            linearAcceleration = Math.min(linearAcceleration, config.maxAcceleration);
        } else {
            // Zero and negative values are capped in magnitude at maxDeceleration; for example -3
            // with maxDeceleration 2 becomes -2.
            linearAcceleration = -Math.min(-linearAcceleration, config.maxDeceleration);
        }

        // Angular velocity keeps its sign and is capped in magnitude at maxAngularSpeed.
        angularVelocity =
                Math.signum(angularVelocity)
                        * Math.min(Math.abs(angularVelocity), config.maxAngularSpeed);
    }

    /**
     * Commits the state at currentTime; equal or earlier times leave the model unchanged.
     */
    @Override
    void advanceTo(double currentTime) {
        if (time < currentTime) {
            double dt = currentTime - time;
            // Constant-acceleration distance over dt. For example, speed 1, acceleration 0.5 and
            // dt 2 add 3.
            // Once the speed reaches zero or maxSpeed, the rest of dt is covered at that speed.
            double endSpeed = getSpeedAt(currentTime);
            // t1 is the moment speed reaches endSpeed, and the max with 0 covers a speed already
            // above maxSpeed. For example, speed 2, acceleration -1 and dt 3 give endSpeed 0 and
            // t1 2, which adds 2 * 2 - 1 * 4 / 2 = 2.
            double t1 = Math.abs(linearAcceleration) > 1e-05
                    ? Math.max(0.0, Math.min(dt, (endSpeed - speed) / linearAcceleration))
                    : dt;
            // Uses the old speed, so it has to run before the fields are overwritten below.
            travelledDistance += speed * t1 + linearAcceleration * t1 * t1 / 2 + endSpeed * (dt - t1);

            computeState(currentTime, stateBuffer);

            x = stateBuffer[0];
            y = stateBuffer[1];
            heading = stateBuffer[2];
            speed = stateBuffer[3];

            // Moving the time last makes later queries integrate from the committed state.
            time = currentTime;
        }
    }

    /**
     * Returns the x component of velocity at currentTime, speed times the cosine of heading, not a
     * position.
     */
    @Override
    double getXAt(double currentTime) {
        return getSpeedAt(currentTime) * Math.cos(computeState(currentTime, stateBuffer)[2]);
    }

    /**
     * Returns the y component of velocity, computed as in getXAt but with the sine.
     */
    @Override
    double getYAt(double currentTime) {
        return getSpeedAt(currentTime) * Math.sin(computeState(currentTime, stateBuffer)[2]);
    }

    /**
     * Speed alone, clamped to [0, maxSpeed] as in computeState but without its near-zero snap.
     */
    @Override
    double getSpeedAt(double currentTime) {

        double dt;
        dt = currentTime - time;
        if (dt < 0) {
            throw new RuntimeException("currentTime lesser then kinematic model t");
        }

        double outSpeed = linearAcceleration * dt + speed;
        if (outSpeed > config.maxSpeed) {
            outSpeed = config.maxSpeed;
        } else if (outSpeed < 0) {
            outSpeed = 0.0;
        }

        return outSpeed;
    }

    @Override
    double getDistance() {
        return travelledDistance;
    }
}
