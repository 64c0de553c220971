/*
 * Builds the commit command for an edited road and adds the follow-up model commands it needs:
 * splitting any road an end now lands on, refreshing the road's stoplines, and fixing lane
 * connectors at junctions on either end. createCommand hands its EditCommand to the static
 * createAdditionalCommands, which accepts any IHasExtraCommand. When that command is a
 * CreateCommand, it is also passed to each split. For each end, handleRoadConnection compares the
 * original road's connection (from getOrigin) with the edited one (from the editable) and picks
 * reset, update or delete commands.
 */
package com.miremex.graphicaleditor.edit;

import com.miremex.graphicaleditor.commands.CreateCommand;
import com.miremex.graphicaleditor.commands.EditCommand;
import com.miremex.graphicaleditor.commands.SplitPathCommand;
import com.miremex.graphicaleditor.editable.EditableConnectableSegments;
import com.miremex.graphicaleditor.editable.markup.road.EditableRoad;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.CreateStoplinesCommand;
import com.miremex.objectmodel.commands.IHasExtraCommand;
import com.miremex.objectmodel.commands.RelatedCommandsFactoryProcessors;
import com.miremex.objectmodel.commands.ResetLaneConnectorsCommand;
import com.miremex.objectmodel.commands.UpdateLaneConnectorsCommand;
import com.miremex.objectmodel.commands.UpdateStoplinesCommand;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoad;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;
import com.miremex.ui.ConnectionGeometry;

import java.util.ArrayList;

public class RoadEditor extends WallEditor<OMRoad, EditableRoad> {

    public RoadEditor(OMRoad model, EditableRoad editable) {
        super(model, editable);
    }

    @Override
    public IEditor createEditor() {
        // Returns a new editor over the same model and editable, cast to the road types.
        return new RoadEditor((OMRoad) model, (EditableRoad) editable);
    }

    @Override
    public EditCommand createCommand() {
        EditCommand command = super.createCommand();
        EditableRoad editable = (EditableRoad) this.editable;
        // The extra commands are attached after the base WallEditor command has been built.
        RoadEditor.createAdditionalCommands(command, getContainerElement(), editable);
        return command;
    }

    /**
     * The editable's getSource/getTarget give the edited ends, and getOrigin gives the road as it
     * was before the edit. Extra commands are appended in this order: source split, target split,
     * stoplines update, then junction handling for the source end and then the target end.
     */
    public static void createAdditionalCommands(IHasExtraCommand command, OMAbstractContainerElement containerElement, EditableRoad editable) {
        IConnectable startConn = editable.getSource();
        IConnectable endConn = editable.getTarget();

        CreateCommand createCommand = null;
        // createCommand stays null unless this is a creation, and each SplitPathCommand receives
        // that value.
        if (command instanceof CreateCommand) {
            createCommand = (CreateCommand) command;
        }
        // A split is added for each end that now touches another road, so a road dropped between
        // two roads gets two splits, SOURCE and TARGET.
        if (startConn instanceof OMRoad) {
            command.addExtraCommand(new SplitPathCommand<>(containerElement, (EditableConnectableSegments) editable, ConnectionGeometry.ConnectionEnd.SOURCE, createCommand));
        }
        if (endConn instanceof OMRoad) {
            command.addExtraCommand(new SplitPathCommand<>(containerElement, (EditableConnectableSegments) editable, ConnectionGeometry.ConnectionEnd.TARGET, createCommand));
        }
        OMRoad r = editable.getOrigin();
        OMRoad model = editable.getModel();
        // Before any junction commands are built, the edited copy takes the original road's
        // parent.
        model.setParent(editable.getOrigin().getParent());

        // Stoplines of the original road are updated on every commit, whether or not any end
        // changed.
        command.addExtraCommand(new UpdateStoplinesCommand(r));

        IConnectable rStart = r.getSource();
        IConnectable rEnd = r.getTarget();

        // Junction handling runs for an end when either its old or its new connection is a
        // junction, so both attaching and detaching are covered.
        if (startConn instanceof RoadJunction || rStart instanceof RoadJunction)
            handleRoadConnection(command, r, model, rStart, startConn);

        if (endConn instanceof RoadJunction || rEnd instanceof RoadJunction)
            handleRoadConnection(command, r, model, rEnd, endConn);
    }

    /**
     * Here rConn is the original road's connection at one end and endConn is the edited one. If
     * they are the same object, it must be a junction, given the caller's check. The lanes are
     * reset when the editable's model is the original road itself and only updated otherwise. Case
     * by case: plain to junction resets the new junction; junction to plain deletes connectors at
     * the old one; junction A to junction B does both.
     */
    private static void handleRoadConnection(IHasExtraCommand command, OMRoad r, OMRoad model, IConnectable rConn, IConnectable endConn) {
        boolean rConnJunction = rConn instanceof RoadJunction;
        boolean endConnJunction = endConn instanceof RoadJunction;
        if (endConn == rConn) {
            RoadJunction junction = (RoadJunction) endConn;
            if (model == r)
                resetJunctionLanes(command, r, junction);
            else
                updateLaneConnectors(command, r, junction);
        }
        else if(!rConnJunction) {
            resetJunctionLanes(command, r, (RoadJunction) endConn);
        }
        else if(!endConnJunction) {
            removeLaneConnectors(command, r, (RoadJunction) rConn);
        }
        else {
            resetJunctionLanes(command, r, (RoadJunction) endConn);
            removeLaneConnectors(command, r, (RoadJunction) rConn);
        }
    }

    /**
     * deleteLaneConnectors fills the list, and wrapping it in one CompoundCommand adds the
     * deletions as a single extra command.
     */
    private static void removeLaneConnectors(IHasExtraCommand command, OMRoad r, RoadJunction new_ConnIns) {
        ArrayList commands = new ArrayList<>();
        RelatedCommandsFactoryProcessors.deleteLaneConnectors(new_ConnIns, r, commands);
        CompoundCommand removeConnectors = new CompoundCommand(commands);
        command.addExtraCommand(removeConnectors);
    }

    /**
     * Lane connectors are reset before stoplines are created for the same junction and road.
     */
    private static void resetJunctionLanes(IHasExtraCommand command, OMRoad r, RoadJunction junction) {
        command.addExtraCommand(new ResetLaneConnectorsCommand(junction, r));
        command.addExtraCommand(new CreateStoplinesCommand(junction, r));
    }
    
    /**
     * Only the junction is passed on, so every connector of that junction is updated, not just the
     * ones for this road.
     */
    private static void updateLaneConnectors(IHasExtraCommand command, OMRoad r, RoadJunction junction) {
        command.addExtraCommand(new UpdateLaneConnectorsCommand(junction));
    }
}
