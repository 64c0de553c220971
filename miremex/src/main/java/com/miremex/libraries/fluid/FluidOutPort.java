/*
 * The supplying end of a fluid connection. receive accepts only a FluidInPort and links the two
 * ports to each other. setBatch records the outgoing batch and color, copies them to the connected
 * input, and then tells that input about the new batch.
 */
package com.miremex.libraries.fluid;

import com.miremex.engine.Agent;

import java.awt.Color;
import java.io.Serializable;

/**
 * Extension of FluidPort for Blocks supplying the fluid
 */
public class FluidOutPort extends FluidPort implements Serializable {

    public FluidOutPort(Agent agent) {
        super(agent);
    }

    public void receive(Object parameter) {
        if (parameter instanceof FluidOutPort) {
            error = true;
            getAgent().error(Messages.formatString(Messages.CANNOT_CONNECT, getName(), "FluidOutPort"));
        }
        // Anything that is not a FluidInPort, including null, is reported here.
        if (!(parameter instanceof FluidInPort)) {
            error = true;
            getAgent().error(Messages.formatString(Messages.CONNECT_ONLY, getName(), "FluidInPort"));
        }

        // connect the output and input ports to each other
        this.connect((FluidInPort) parameter);
        peer.connect(this);
    }

    void setBatch(Object batch, Color color) {
        if (batch == null) {
            this.getAgent().error("INTERNAL ERROR: null batch at FluidOutPort");
        }
        if (color == null) {
            this.getAgent().error("INTERNAL ERROR: null batch color at FluidOutPort");
        }
        this.batch = batch;
        this.color = color;
        // Without a connected input, only this port's own batch and color change.
        if (peer != null) {
            // one-way notification only
            peer.batch = batch;
            peer.color = color;
            ((FluidInPort) peer).onBatchReceived(batch, color);
        }
    }

    private static final long serialVersionUID = 1L;
}
