/*
 * Rack command that holds a target point and a speed. It is built either from explicit values or
 * by copying both fields from another move command.
 */
package com.miremex.libraries.modules.rack_system_module;

import com.miremex.engine.Agent;
import com.miremex.engine.Point;

import java.io.Serializable;

public class RackCommandMove extends RackCommand implements Serializable {
    
    private Point point;
    
    double speed;
    
    void setPoint(Point point) {
        this.point = point;
    }
    
    Point getPoint() {
        return point;
    }
    
    RackCommandMove(Agent agent, Point point, double speed) {
        super(agent);
        setPoint(point);
        this.speed = speed;
    }
    
    /**
     * Copy constructor for a generic command: only a RackCommandMove source supplies data. Any
     * other type is reported through agent.error, and if execution goes on, point stays null and
     * speed stays 0.
     */
    RackCommandMove(Agent agent, RackCommand commandToCopyDataFrom) {
        super(agent);
        if (commandToCopyDataFrom instanceof RackCommandMove) {
            RackCommandMove commandMoveToCopyDataFrom = (RackCommandMove) commandToCopyDataFrom;
            // The Point reference is shared with the source command, not duplicated.
            this.point = commandMoveToCopyDataFrom.point;
            this.speed = commandMoveToCopyDataFrom.speed;
        } else {
            agent.error("Internal error: trying to create move command from non-move command");
        }
    }
    
    private static final long serialVersionUID = 1L;
    
}
