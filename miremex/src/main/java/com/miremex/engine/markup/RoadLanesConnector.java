/*
 * Links one lane of a start road to one lane of an end road. It can also carry a guide line of
 * markup segments, a traffic-light signal and traffic statistics. Statistics calls delegate to an
 * attached data source, and return 0 or do nothing while no source is set. Setting a signal stores
 * it and then notifies the single registered listener, if there is one.
 */
package com.miremex.engine.markup;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.internal.ExceptionFactory;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class RoadLanesConnector implements ISignalable, Serializable {

    private static final long serialVersionUID = 2588714845858882154L;

    final Road startRoad;
    final int startRoadLane;
    final Road endRoad;
    final int endRoadLane;

    final List<MarkupSegment> guideLine;

    /**
     * Stays SIGNAL_NONE until setSignal is first called.
     */
    private TrafficLightSignal signal = TrafficLightSignal.SIGNAL_NONE;
    /**
     * Transient, so after deserialization no listener is attached until registerListener is called
     * again.
     */
    private transient SignalChangeListener signalListener;

    private RoadLaneConnectorDataSource dataSource;

    public RoadLanesConnector(
            Road startRoad, int startRoadLane,
            Road endRoad, int endRoadLane) {

        // The cast selects the List overload, because a bare null would be ambiguous between this
        // and the varargs constructor; guideLine is then null.
        this(startRoad, startRoadLane, endRoad, endRoadLane, (List<MarkupSegment>)null);
    }

    public RoadLanesConnector(
            Road startRoad, int startRoadLane,
            Road endRoad, int endRoadLane,
            MarkupSegment ... guideLine) {

        // Arrays.asList gives a fixed-size list backed by the passed array, so the guide line
        // cannot be resized.
        this(startRoad, startRoadLane, endRoad, endRoadLane, Arrays.asList(guideLine));
    }

    public RoadLanesConnector(
            Road startRoad, int startRoadLane,
            Road endRoad, int endRoadLane,
            List<MarkupSegment> guideLine) {

        this.startRoad = startRoad;
        this.startRoadLane = startRoadLane;
        this.endRoad = endRoad;
        this.endRoadLane = endRoadLane;

        this.guideLine = guideLine;
    }


    public Road getStartRoad() {
        return startRoad;
    }

    public int getStartRoadLane() {
        return startRoadLane;
    }

    public Road getEndRoad() {
        return endRoad;
    }

    public int getEndRoadLane() {
        return endRoadLane;
    }

    public List<MarkupSegment> getGuideLine() {
        return guideLine;
    }

    @Override
    public void setSignal(TrafficLightSignal signal) {
        // The field is assigned before the listener is called, so getSignal inside the callback
        // already returns the new value.
        this.signal = signal;

        if (signalListener != null ) {
            signalListener.onSignalChanged(this);
        }
    }

    @Override
    public TrafficLightSignal getSignal() {
        return signal;
    }

    /**
     * Returns the number of cars crossing the connector since the last statistics reset.
     * 
     * @return number of cars crossing the connector since the last statistics reset, or 0 if no data source is set.
     */
    public int countCars() {
        return dataSource == null ? 0 : dataSource.countCars();
    }

    /**
     * Returns traffic intensity value for the connector.
     * 
     * @return traffic intensity, or 0 if no data source is set.
     */
    public int traffic() {
        return dataSource == null ? 0 : dataSource.traffic();
    }

    /**
     * Resets the statistics for the connector.
     */
    public void resetStats() {
        if (dataSource != null) {
            dataSource.resetStats();
        }
    }

    @MireMexInternalAPI
    public void setDataSource(RoadLaneConnectorDataSource dataSource) {
        // Passing null detaches the source; countCars and traffic then return 0 and resetStats
        // does nothing.
        this.dataSource = dataSource;
    }

    @MireMexInternalAPI
    @Override
    public void registerListener(SignalChangeListener signalListener) {
        // Only one listener is allowed. Passing null always clears it. Replacing a non-null
        // listener with another non-null one reports an error and leaves the current listener in
        // place.
        if (this.signalListener != null && signalListener != null) {
            ExceptionFactory.error("Listener is already registered. There may be only one listener. Reset it to null before changing.");
            return;
        }
        this.signalListener = signalListener;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() +
                "[startRoad=" + roadName(startRoad) +
                ", startRoadLane=" + startRoadLane +
                ", endRoad=" + roadName(endRoad) +
                ", endRoadLane=" + endRoadLane +
                ", guideLine=" + guideLine +
                ']';
    }

    private static String roadName(Road road) {
        // Handles a null road so toString still works for connectors built without one.
        return road != null ? road.getName() : null;
    }
}
