package com.miremex.libraries.fluid;

import com.miremex.engine.Agent;
import com.miremex.engine.Port;

import java.awt.Color;
import java.io.Serializable;

/**
 * Public methods of port objects to diagram developers.
 */
public class FluidPort extends Port<Object, Object> implements Serializable {

    protected FluidPort peer;
    protected boolean error;
    private double rate;
    protected Object batch;
    protected Color color;
    private LinearIntegrator integrator;

    public FluidPort(Agent agentParam) {
        super(agentParam);
        // -1 marks a port that has no index assigned yet.
        this.index = -1;
        this.error = false;
    }

    /**
     * The current rate
     */
    public double rate() {
        return rate;
    }

    /**
     * The currently outputted/entering batch (for output/input ports)
     */
    public Object batch() {
        return batch;
    }

    /**
     * The color of the currently outputted/entering batch (for output/input ports)
     */
    public Color color() {
        return color;
    }

    /**
     * The total amount that flowed through the port starting from the last statistics reset
     */
    public double amountPassed() {
        // There is no integrator before activate, so all statistics read as 0 until then.
        if (integrator == null) return 0.0;
        return integrator.integral();
    }

    public double minRate() {
        if (integrator == null) return 0.0;
        return integrator.min();
    }

    public double maxRate() {
        if (integrator == null) return 0.0;
        return integrator.max();
    }

    public double averageRate() {
        if (integrator == null) return 0.0;
        return integrator.average();
    }

    /**
     * Call only after activate, which creates the integrator.
     */
    public void resetStats() {
        integrator.reset();
    }

    /**
     * The owning agent must be a FluidBlock. The rate is also fed to the integrator, so activate
     * must have run first.
     */
    void updateRate() {
        this.rate = ((FluidBlock) this.getAgent()).getRate(this);
        integrator.setValue(this.rate);
        // a rate this large means the flow is not limited anywhere
        if (rate >= 1E10) {
            this.error = true;
            this.getAgent().error(Messages.formatString(Messages.FLOW_RATE_MAX, getName()));
        }
    }

    /**
     * The integrator is created once. Later calls keep the accumulated statistics and only resend
     * the port.
     */
    void activate() {
        if (integrator == null)
            integrator = new LinearIntegrator(getAgent(), rate, 0.0,
                    Double.POSITIVE_INFINITY, 1e-09);
        // Passes this port over its connection, to be handled by the connected port's receive.
        send(this);
    }

    /**
     * Signals the connection between two ports
     */
    void connect(FluidPort port) {
        // The first peer sticks. Reconnecting to the same port does nothing; a different port sets
        // error, is reported, and does not replace the peer.
        if (this.peer == null) {
            this.peer = port;
        } else {
            if (peer != port) {
                error = true;
                getAgent().error(Messages.formatString(Messages.ALREADY_CONNECTED, getName(), peer.getName()));
            }
        }
    }

    public boolean isConnected() {
        if (peer != null) return true;
        return false;
    }

    FluidBlock getPeerBlock() {
        if (peer == null) return null;
        return ((FluidBlock) peer.getAgent());
    }

    public boolean isError() {
        return error;
    }

    /**
     * Propagates connection to other blocks
     */
    private void notifyPeer(FluidBlock source) {
        ((FluidBlock) getAgent()).connectTo(this, source);
    }

    /**
     * Propagates connection to other blocks
     */
    void propagate(FluidBlock source) {
        // notifyPeer runs on the peer, so connectTo is called on the block at the far end with the
        // far port.
        if (peer != null)
            peer.notifyPeer(source);
    }

    int index;

    /**
     * Gives this port and its peer the same index and returns the next free one: a fresh port
     * given 3 takes 3 and returns 4. An already indexed port takes nothing and returns its
     * argument unchanged.
     */
    int assignIndex(int index) {
        if (this.index >= 0) return index;
        this.index = index;
        if (isConnected()) {
            peer.index = index;
        }
        return index + 1;
    }

    /**
     * Clears both ends so the pair can be numbered again.
     */
    void resetIndex() {
        index = -1;
        if (isConnected()) {
            peer.index = -1;
        }
    }

    private static final long serialVersionUID = 1L;
}
