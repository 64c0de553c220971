package com.miremex.libraries.fluid;

import com.miremex.engine.Agent;

import java.awt.Color;
import java.io.Serializable;

/**
 * Extension of FluidPort for Blocks accepting the fluid
 */
public class FluidInPort extends FluidPort implements Serializable {

    public FluidInPort(Agent agent) {
        super(agent);
    }

    /**
     * Accepts only a FluidOutPort. Another FluidInPort, or any other object, sets error and is
     * reported.
     */
    public void receive(Object parameter) {
        if (parameter instanceof FluidInPort) {
            error = true;
            getAgent().error(Messages.formatString(Messages.CANNOT_CONNECT, getName(), "FluidInPort"));
        }
        if (!(parameter instanceof FluidOutPort)) {
            error = true;
            getAgent().error(Messages.formatString(Messages.CONNECT_ONLY, getName(), "FluidOutPort"));
        }

        // connect the input and output ports to each other
        this.connect((FluidOutPort) parameter);
        // Both ends record each other, so the pairing is symmetric whichever side got the message.
        peer.connect(this);
    }

    void onBatchReceived(Object batch, Color color) {
        // do nothing
    }

    private static final long serialVersionUID = 1L;
}
