/*
 * Declares a queue-based crane controller contract in which agents wait in a per-crane queue with
 * a SeizeCrane and are taken, cancelled, removed or re-animated directly.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.Point;
import com.miremex.engine.markup.Crane;

public interface ICraneControllerOld extends ICraneController {
    void setParameterProvider(Agent mobileRobot, ParameterProvider parameterProvider);

    void take(Agent agent);

    void addInQueue(Crane crane, Agent router, SeizeCrane seize);

    void notifyOnRelease(Crane crane);

    void cancel(Agent agent);

    void cancelSeize(Agent agent);

    Agent remove(Agent transporter, boolean wait);

    void removeFromQueue(Agent agent);

    void updateAnimation(Agent transporter);

    @Override
    boolean isAccessible(Crane crane, Point location);

    void setIdleSafeHeight(double level);
}
