/*
 * Wraps another rack command and, while being constructed, registers itself as that command's
 * sibling, so the two are linked as soon as the wrapper exists.
 */
package com.miremex.libraries.modules.rack_system_module;

import com.miremex.engine.Agent;

import java.io.Serializable;

public class RackCommandFake extends RackCommand implements Serializable {
    
    RackCommand wrapped;

    public RackCommandFake(Agent agent, RackCommand wrapped) {
        super(agent);
        this.wrapped = wrapped;
        wrapped.setSibling(this);
    }
    
    private static final long serialVersionUID = 1L;
}
