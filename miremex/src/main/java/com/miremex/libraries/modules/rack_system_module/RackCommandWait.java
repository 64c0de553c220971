/*
 * Rack command that holds only a wait duration, stored as given with no range check, so zero or
 * negative values pass through.
 */
package com.miremex.libraries.modules.rack_system_module;

import com.miremex.engine.Agent;

import java.io.Serializable;

public class RackCommandWait extends RackCommand implements Serializable {
    
    double waitTime;
    
    RackCommandWait(Agent agent, double waitTime) {
        super(agent);
        this.waitTime = waitTime;
    }
    
    private static final long serialVersionUID = 1L;
    
}
