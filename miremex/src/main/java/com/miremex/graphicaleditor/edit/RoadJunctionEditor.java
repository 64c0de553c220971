/*
 * Edits a road junction: it shows one handle per lane at every road end that meets the junction,
 * offers lane connection, and builds a commit command. The command always updates the junction's
 * lane connectors. For each edited road satellite it can also reset connectors, create stoplines
 * and update stoplines. The activatedSimple flag, set by activateSimple, forces the reset for
 * every road satellite.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.commands.EditCommand;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.markup.road.EditableRoad;
import com.miremex.graphicaleditor.handles.RoadJunctionHandle;
import com.miremex.graphicaleditor.operations.IOperation;
import com.miremex.graphicaleditor.operations.LaneConnectOperation;
import com.miremex.objectmodel.commands.CreateStoplinesCommand;
import com.miremex.objectmodel.commands.ResetLaneConnectorsCommand;
import com.miremex.objectmodel.commands.UpdateLaneConnectorsCommand;
import com.miremex.objectmodel.commands.UpdateStoplinesCommand;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoad;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;
import com.miremex.objectmodel.support.RoadEnd;

import java.util.Collection;

public class RoadJunctionEditor extends GenericEditor {
    /**
     * Same object as the model, cast once in the constructor.
     */
    private RoadJunction junction;
    /**
     * Set to true by activateSimple and not cleared anywhere here.
     */
    private boolean activatedSimple;

    public RoadJunctionEditor(OMAbstractModelElement model, IEditable editable) {
        super(model, editable);
        junction = (RoadJunction) model;
    }

    @Override
    protected void createHandles() {
        // Incoming roads get a RoadEnd with false and outgoing roads with true. Connections that
        // are not OMRoad get no handles.
        for (IConnection conn : (Collection<IConnection>) (Collection) junction.getIncomingConnections()) {
            if (conn instanceof OMRoad) {
                OMRoad road = (OMRoad) conn;
                addEndHandles(new RoadEnd(road, junction, false));
            }
        }

        for (IConnection conn : (Collection<IConnection>) (Collection) junction.getOutgoingConnections()) {
            if (conn instanceof OMRoad) {
                OMRoad road = (OMRoad) conn;
                addEndHandles(new RoadEnd(road, junction, true));
            }
        }

    }

    /**
     * Handles are numbered from 0 per direction, forward lanes first. For example, an end with 2
     * forward lanes and 1 backward lane yields (0,true), (1,true), (0,false). A direction with
     * zero lanes adds nothing.
     */
    private void addEndHandles(RoadEnd e) {
        for (int i = 0; i < e.getForwardLanesCount(); i++) {
            RoadJunctionHandle h = new RoadJunctionHandle(editable, e, i, true);
            this.handles.add(h);
        }

        for (int i = 0; i < e.getBackwardLanesCount(); i++) {
            RoadJunctionHandle h = new RoadJunctionHandle(editable, e, i, false);
            this.handles.add(h);
        }
    }
    
    @Override
    public <T extends IOperation> T createOperation(Class<T> operation) {
        // LaneConnectOperation is built on the viewer rather than on the editable, and any other
        // operation class falls through to GenericEditor.
        if (operation == LaneConnectOperation.class)
            return (T) new LaneConnectOperation(getViewer());
        return super.createOperation(operation);
    }

    @Override
    public EditCommand createCommand() {
        EditCommand command = super.createCommand();
        // Added before the per-road commands, on every commit.
        command.addExtraCommand(new UpdateLaneConnectorsCommand(junction));

        //handle stoplines
        for (OMAbstractModelElement satellite : satellitesToEditables.keySet()) {

            // Only satellites that are roads and whose editable is an EditableRoad are considered.
            if (!(satellite instanceof OMRoad) || !(satellitesToEditables.get(satellite) instanceof EditableRoad)) continue;

            OMRoad r = (OMRoad) satellite;
            EditableRoad newR = (EditableRoad) satellitesToEditables.get(satellite);

            // Because && binds tighter than ||, a reset happens when simple activation is on, when
            // the source changed and now is this junction, or when the target changed and now is
            // this junction.
            if (activatedSimple || r.getSource() != newR.getSource() && newR.getSource() == junction || r.getTarget() != newR.getTarget() && newR.getTarget() == junction) {
                command.addExtraCommand(new ResetLaneConnectorsCommand(junction, r));
                command.addExtraCommand(new CreateStoplinesCommand(junction, r));
            }

            // Keyed on the original road's ends, so stoplines also refresh for roads that were
            // attached here before the edit.
            if(r.getSource() == junction || r.getTarget() == junction)
                command.addExtraCommand(new UpdateStoplinesCommand(r));
        }
        return command;
    }

    @Override
    public void activateSimple() {
        super.activateSimple();
        activatedSimple = true;
    }
}
