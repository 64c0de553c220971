/*
 * An editor tool for one column of a traffic light's state table, where the user clicks each
 * controlled line to switch its state. On activation it reads that column into the inherited
 * elementToState map and adds those lines to elements. It then creates feedback for each line,
 * records its figure, paints the states and starts listening to the traffic light. Any property
 * change re-reads the column and repaints. A left click on a line moves it to its next state and
 * reports the result through stateCallback; yellow lines ignore clicks, and a click on empty space
 * ends the tool. deactivate stops the listening.
 */
package com.miremex.graphicaleditor.tools;

import com.miremex.graphicaleditor.ToolManager;
import com.miremex.graphicaleditor.feedbacks.markup.road.AbstractStateFeedback;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.road.ITrafficLightLine;
import com.miremex.objectmodel.elements.graphical.markup.road.OMTrafficLight;
import com.miremex.objectmodel.elements.graphical.markup.road.TrafficLightState;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BiConsumer;

import org.eclipse.swt.events.MouseEvent;

public class TrafficLightTool extends AbstractElementSelectionTool<OMAbstractModelElement> {

    /**
     * Lines this tool shows; the disabler set in activate disables every element not in this list.
     */
    private List<OMAbstractModelElement> elements = Collections.emptyList();
    private final OMTrafficLight trafficLight;
    /**
     * Position inside each line's row of trafficLight.getStates() that this tool reads.
     */
    private final int columnIndex;
    /**
     * Re-reads the column and repaints on any traffic light property change, so feedback follows
     * edits made outside this tool.
     */
    private final PropertyChangeListener stateListener = evt -> {
        collectLineStates();
        refreshFeedbackStates();
    };
    /**
     * Receives the clicked line and its new state, GREEN or RED; in mouseDown this callback is the
     * only way a click is reported outward.
     */
    private final BiConsumer<ITrafficLightLine, TrafficLightState> stateCallback;

    public TrafficLightTool(OMTrafficLight trafficLight, int columnIndex, BiConsumer<ITrafficLightLine, TrafficLightState> stateCallback) {
        super();
        this.trafficLight = trafficLight;
        this.columnIndex = columnIndex;
        this.stateCallback = stateCallback;
        this.elements = new ArrayList<>();
    }

    @Override
    public void deactivate() {
        // Removed first, so model changes after deactivation no longer refresh this tool's
        // feedback.
        ModelUtilities.removePropertyChangeListener(trafficLight, stateListener);

        super.deactivate();
    }

    @Override
    public void activate(ToolManager manager) {
        if (elements != null) {
            // The lambda reads the elements field at call time, so lines added to the list later
            // in activate count as enabled. It is installed before super.activate so it is in
            // place while the base class activates.
            disabler = element -> !elements.contains(element);
        }

        super.activate(manager);

        switch (trafficLight.getType()) {
            default:
                collectLineStates();
                // If collectLineStates returned early, only entries already present in
                // elementToState are added here.
                elements.addAll(elementToState.keySet());

                for (OMAbstractModelElement element : elements) {
                    createFeedback(element);

                    AbstractFigure figure = getViewer().getFigureManager().getFigureByModelElement(element);
                    // Lines with no figure in the viewer still get feedback but no entry in
                    // figures.
                    if (figure != null) {
                        figures.put(element, figure);
                    }
                }

                // Initial states are painted before the listener is added; from then on, changes
                // trigger repaints.
                refreshFeedbackStates();
                ModelUtilities.addPropertyChangeListener(trafficLight, stateListener);
        }
    }

    private void refreshFeedbackStates() {
        for (OMAbstractModelElement element : elementToState.keySet()) {
            changeFeedbackState(element, elementToState.get(element));
        }
    }

    /**
     * Maps each line to the feedback state taken from row = line index and column = columnIndex.
     * Each row must have more than columnIndex entries.
     */
    private void collectLineStates() {
        List<List<TrafficLightState>> trafficLightState = trafficLight.getStates();

        // The states table needs exactly one row per line. For example, 3 lines and 2 rows returns
        // without touching elementToState, so earlier states stay.
        if (trafficLightState.size() != trafficLight.getLines().size()) {
            return;
        }

        // take each line's state from the column this tool edits
        for (int row = 0; row < trafficLight.getLines().size(); row++) {
            OMAbstractModelElement element = (OMAbstractModelElement) trafficLight.getLines().get(row);
            TrafficLightState lineState = trafficLightState.get(row).get(columnIndex);

            AbstractStateFeedback.OMState state = null;
            // Only GREEN, YELLOW and RED are mapped; any other value stores null for the line.
            switch (lineState) {
            case GREEN:
                state = AbstractStateFeedback.OMState.green;
                break;
            case YELLOW:
                state = AbstractStateFeedback.OMState.yellow;
                break;
            case RED:
                state = AbstractStateFeedback.OMState.red;
                break;
            }

            elementToState.put(element, state);
        }
    }

    @Override
    public boolean mouseMove(MouseEvent e) {
        // With the context-menu flag on, a move that starts panning is consumed and no tool
        // movement happens.
        if (CONTEXT_MENU_TYPE && panningTool.tryStartPanning(e)){
            return true;
        }
        // Converts the event into the inherited point used by performMouseMove.
        translateEvent(e);

        performMouseMove(point);

        return super.mouseMove(e);
    }

    @Override
    public boolean mouseDown(MouseEvent e) {
        //Process right click
        if (e.button == 3) {
            if (CONTEXT_MENU_TYPE){
                panningTool.rememberPressPoint(e);
            }
            return false;
        } else if (e.button != 1) {
            return false;
        }

        translateEvent(e);

        OMAbstractModelElement element = findElement(point);
        if (element == null) {
            // A left click outside every line ends and exits the tool.
            finish();
            exit();

            return false;
        }

        AbstractStateFeedback.OMState state = elementToState.get(element);

        // Yellow lines cannot be toggled by clicking.
        if (state == AbstractStateFeedback.OMState.yellow) {
            return false;
        }

        AbstractStateFeedback.OMState nextState = state.clicked();
        elementToState.put(element, nextState);
        // Any next state other than green is reported as RED.
        stateCallback.accept((ITrafficLightLine) element, nextState == AbstractStateFeedback.OMState.green ? TrafficLightState.GREEN : TrafficLightState.RED);

        setCurrentElement(element, true);

        return false;
    }

    public int getColumnIndex() {
        return columnIndex;
    }

    /**
     * Makes node current with false, where a click passes true.
     */
    public void higlight(OMAbstractModelElement node) {
        setCurrentElement(node, false);
    }

}
