/*
 * Connects one end of an edited conveyor to a point on another conveyor by putting a node there.
 * At the split conveyor's end points, a ConveyorPointNode is created and becomes that conveyor's
 * source or target. Anywhere else, a ConveyorSpur is placed by its offset along the conveyor and
 * by which side of it the branch lies on. Commands for the spur's end values and for matching
 * height are queued and then run together through extraCommands.
 */
package com.miremex.graphicaleditor.commands;

import com.miremex.graphicaleditor.editable.EditableConnectableSegments;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorPointNode;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSpur;
import com.miremex.ui.CoordinateRounder;
import com.miremex.ui.ElementCreator;
import com.miremex.ui.RoadPointUtilities;
import com.miremex.ui.RoadSegmentUtilities;
import com.miremex.ui.ConnectionEndCommands;
import com.miremex.ui.SegmentedPointLists;
import com.miremex.ui.ConnectionGeometry;
import com.miremex.util.EclipseGeometry;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.javatuples.Pair;

public class ConveyorSplitCommand extends SplitPathCommand<Conveyor> {

    public ConveyorSplitCommand(OMAbstractContainerElement parent, EditableConnectableSegments<? extends IConnectable> editablePath, ConnectionGeometry.ConnectionEnd type ) {
        super(parent, editablePath, type);
        // nodeParent starts as the conveyor being split, so a spur is added to that conveyor. doIt
        // switches it to the container when an end-point node is created.
        this.nodeParent = pathToSplit;
    }

    @Override
    protected void doIt() {
        if(pathToSplit != null){
            // A conveyor made by createCommand takes precedence over the editable path's origin.
            if (createCommand != null && createCommand.getCreatedInstance() != null){
                originPath = (Conveyor) createCommand.getCreatedInstance();
            } else
                originPath = (Conveyor) editablePath.getOrigin();
            // The chosen end is detached from both the model and the editable path before it is
            // reattached to the new node.
            type.attachConnection(originPath, null);
            editablePath.setSpecificEnd(type, null);

            // Connection points are counted in groups of three point-list entries. Example: 12
            // entries give 12/3-1=3, so connection indices 0 and 3 count as end points.
            int maxConnIndex = pathToSplit.getPointList().size()/3 - 1;
            int connIndex = RoadSegmentUtilities.findConnectionIndex(pathToSplit, connectionPoint);
            boolean isEndPathPoint = connIndex == 0 ||  connIndex == maxConnIndex;
            if (isEndPathPoint) {
                newNode = (OMAbstractGraphicalElement) ElementCreator.create(ConveyorPointNode.class, container);
                nodeParent = container;
                // Index 0 makes the node the split conveyor's source; the last index makes it the
                // target.
                if (connIndex == 0)
                    pathToSplit.setSource((IConnectable) newNode);
                else
                    pathToSplit.setTarget((IConnectable) newNode);
            }  else {
                ConveyorSpur spur = ElementCreator.create(ConveyorSpur.class, container);
                double offset = RoadSegmentUtilities.getOffsetAlongSegment(pathToSplit, connectionPoint);
                OMPointList points = ((IPolylineModel)editablePath.getModel()).getPointList();
                // lastPointIdx + 1 - conveyor branching point idx
                int branchPointIdx = type.findPointIndex(points) + type.getPointOffset();
                // The branch point is copied to a precise point and rounded against the edited
                // model before its signed side offset is measured. An offset of zero or more puts
                // the spur on the right side.
                PrecisionPoint branchPoint = EclipseGeometry.fromPoint(EclipseGeometry.newEPrecisionPoint(), points.get(branchPointIdx));
                CoordinateRounder.round(branchPoint, editablePath.getModel());
                double sideOffset = RoadPointUtilities.computeSideOffset(pathToSplit, branchPoint);
                spur.setOffset(offset);
                spur.setOnRightSide(sideOffset >= 0);

                this.newNode = spur;
            }

            // Both node kinds are placed at connectionPoint with their label hidden, added to
            // nodeParent, and only then attached as the end.
            newNode.setX(connectionPoint.preciseX());
            newNode.setY(connectionPoint.preciseY());
            newNode.setShowLabel(false);
            nodeParent.addModelElement(newNode);
            type.attachConnection(originPath, (IConnectable) newNode);
            editablePath.setSpecificEnd(type, (IConnectable) newNode);
            if(newNode instanceof ConveyorSpur){
                List<Pair<String, Object>> conveyorsForNewSpur;
                // Each name/value pair from endToSpurValues becomes a command against originPath.
                // The commands are queued in extraCommands instead of being run here.
                conveyorsForNewSpur = ConnectionEndCommands.endToSpurValues(originPath, (ConveyorSpur) newNode, SegmentedPointLists.ConnectionSide.at(originPath, newNode));
                List<ICommand> spurCommands = conveyorsForNewSpur.stream().map(pair -> {
                    return ConnectionEndCommands.createCommand(pair, originPath);
                }).collect(Collectors.toList());
                spurCommands.forEach(command -> extraCommands.addExtraCommand(command));
            }
            // A height mismatch is queued as a change of originPath's z to the split conveyor's z.
            if (originPath.getZ() != pathToSplit.getZ()){
                addExtraCommand(PropertyChangeCommandFactory.createCommand(originPath, "z", pathToSplit.getZ()));
            }
        }
        // Runs whatever was queued, and also runs when pathToSplit is null.
        extraCommands.execute();
    }



}
