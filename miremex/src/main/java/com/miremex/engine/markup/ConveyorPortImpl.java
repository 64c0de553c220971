/*
 * Models a conveyor network port: a node tied to a conveyor end that can be paired with another
 * MarkupPort. The constructor registers the given end as a connection. getXYZ and getPosition read
 * the location from the first connection, taking its start when this port is that conveyor's
 * source and its end otherwise. postInitialize copies that point into posX, posY and posZ.
 * setPairedPort keeps the pairing two-way and refuses changes once the network is initialized.
 */
package com.miremex.engine.markup;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.MireMexRuntimePreferences;
import com.miremex.engine.Point;
import com.miremex.engine.Position;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.presentation.ShapeDrawMode;

/**
 * An internal API class. Internal use only
 */
@MireMexInternalAPI
public class ConveyorPortImpl extends ConveyorNode<Agent> implements AbstractPositionalMarkup, NetworkPort {
    private static final long serialVersionUID = -4259725871792127637L;

    /**
     * The other side of the pairing. It is transient, so it is not serialized with this node.
     */
    private transient MarkupPort pairedPort;

    /**
     * Constructs ConveyorPortImpl element.
     * @param a owner agent
     * @param shapeDrawMode visibility of the shape
     * @param visible  visibility for animation
     * @param end connected conveyor end
     */
    @MireMexInternalAPI
    public ConveyorPortImpl(Agent a, ShapeDrawMode shapeDrawMode, boolean visible, PathEnd<ConveyorPath<?>> end) {
        super(a, shapeDrawMode, visible);
        addConnection(end.getPath(), end.getType());
    }

    @Override
    @MireMexInternalCodegenAPI
    public void setPairedPort(MarkupPort pairedPort) {
        // Returning on an unchanged value ends the mutual calls below: when the partner calls back
        // with the value already stored, nothing more happens.
        if (this.pairedPort == pairedPort) {
            return;
        }

        if (network != null && network.initialized) {
            throw error(ErrorMessages.PAIRED_PORT_CHANGE_NOT_ALLOWED);
        }
        if (this.pairedPort != null && pairedPort != null) {
            formatError(ErrorMessages.PORT_ALREADY_PAIRED,
                getFullName(),
                this.pairedPort.getFullName()
            );
        }
        if (this.pairedPort != null) {
            MarkupPort oldPairedPort = this.pairedPort;
            // The field is cleared before the old partner is told. If that partner calls back with
            // null, the check at the top then sees null == null and returns.
            this.pairedPort = null;
            oldPairedPort.setPairedPort(null);
        }
        // The field is set before notifying the new partner, so a callback passing this port
        // matches and returns at once.
        this.pairedPort = pairedPort;
        if (this.pairedPort != null) {
            this.pairedPort.setPairedPort(this);
        }
    }

    @Override
    public MarkupPort getPairedPort() {
        return pairedPort;
    }

    @Override
    void doInitialize() {
        super.doInitialize();

    }

    @Override
    public void postInitialize() {
        super.postInitialize();
        // Caches the point derived from the connected conveyor end, which is only available after
        // the connections are set up.
        Point locationXYZ = getXYZ();
        posX = locationXYZ.x;
        posY = locationXYZ.y;
        posZ = locationXYZ.z;
    }

    @Override
    public void addConnection(ConveyorPath<?> conveyor, PathEndType endType) {
        // Outside the app, adding is reported when two or more connections already exist. The
        // first connection is named in the message.
        if (!MireMexRuntimePreferences.isMireMexEngineRunsInApp() && getConnectionsCount() > 1) {
            formatError(ErrorMessages.PORT_ALREADY_CONNECTED, getFullName(), getConnection(0).getFullName());
        }
        super.addConnection(conveyor, endType);
    }

    @Override
    boolean removeConnection(ConveyorPath<?> conveyor) {
        if (!MireMexRuntimePreferences.isMireMexEngineRunsInApp() && getConnectionsCount() != 0) {
            throw new RuntimeException();
        }
        return super.removeConnection(conveyor);
    }

    ConveyorPath<?> firstConnection(){
        return getConnection(0);
    }

    PathEndType resolveEndType(){
        // BEGIN when this node is the source of its first conveyor, otherwise END. getXYZ and
        // getPosition rely on this choice.
        return firstConnection().getSource() == this ? PathEndType.BEGIN : PathEndType.END;
    }

    @Override
    public Point getXYZ() {
        return getXYZ(null);
    }

    @Override
    public Point getXYZ(Point pointToReturn) {
        return resolveEndType() == PathEndType.BEGIN?
                firstConnection().getStartPoint(pointToReturn) :
                firstConnection().getEndPoint(pointToReturn);
    }

    public Position getPosition() {
        return getPosition(null);
    }

    public Position getPosition(Position positionToReturn) {
        return resolveEndType() == PathEndType.BEGIN?
                firstConnection().getStartPosition(positionToReturn) :
                firstConnection().getEndPosition(positionToReturn);
    }

    @Override
    public double getTransferDistance(ConveyorPath<?> earlierConveyor, ConveyorPath<?> laterConveyor) {
        return 0;
    }

    @Override
    void onLeadingEdgeEnter(Agent agent) {
        // do nothing
    }

    @Override
    void onTrailingEdgeEnter(Agent agent) {
        // do nothing
    }

    @Override
    void onLeadingEdgeExit(Agent agent) {
        // do nothing
    }

    @Override
    void onTrailingEdgeExit(Agent agent) {
        // do nothing
    }
}
