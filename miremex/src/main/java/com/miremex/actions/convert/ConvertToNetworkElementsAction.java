/*
 * Converts selected lines, polylines and rectangles into network elements. Inside each directly
 * selected group, run records every line vertex that lies inside a rectangle or within 2 units of
 * it, mapping (line, vertex index) to that rectangle. The map goes to one ConvertToNetworkCommand.
 * Lines and rectangles that appear in the map are removed from the per-element set, so
 * ConvertToNetworkCommand alone handles them. Everything runs as one undoable compound command.
 */
package com.miremex.actions.convert;

import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.commands.AbstractCommand;
import com.miremex.graphicaleditor.commands.AbstractCompoundCommand;
import com.miremex.graphicaleditor.commands.convert.AbstractConvertCommand;
import com.miremex.graphicaleditor.commands.convert.ConvertHelper;
import com.miremex.graphicaleditor.commands.convert.ConvertToNetworkCommand;
import com.miremex.graphicaleditor.commands.convert.ConvertToNetworkElementCommand;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.shapes.OMAbstractShape;
import com.miremex.objectmodel.elements.graphical.shapes.Rectangle;
import com.miremex.objectmodel.elements.graphical.shapes.lines.BaseLine;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Line;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Polyline;
import com.miremex.ui.UiStrings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.javatuples.Pair;

public class ConvertToNetworkElementsAction extends AbstractConvertAction {

    public ConvertToNetworkElementsAction(FigureCanvasViewer viewer) {
        super(viewer);
        setText(UiStrings.CONVERT_TO_NETWORK_ELEMENTS);
        setId("com.miremex.actions.edit.converttonetworkselements");
        setEnabled(viewer);
    }

    public ConvertToNetworkElementsAction() {
        setId("com.miremex.actions.edit.converttonetworkselements");
        setText(UiStrings.CONVERT_TO_NETWORK_ELEMENTS);
    }
    
    @Override
    protected AbstractConvertCommand createCommand(OMAbstractContainerElement container, OMAbstractModelElement foundElement) {
        return new ConvertToNetworkElementCommand(container, foundElement);
    }
    
    @Override
    public void run() {
    	final ArrayList<OMAbstractModelElement> selectedElements = new ArrayList<>(getViewer().getSelectedElements());
    	final ArrayList<OMAbstractModelElement> createdElements = new ArrayList<>();
        final ArrayList<OMAbstractModelElement> foundElements = new ArrayList<>();
        findElements(selectedElements, foundElements);
        // The set drops duplicates that findElements adds when an element is reached through more
        // than one path.
        Set<OMAbstractModelElement> elementsSet = new HashSet<>(foundElements);
        Map<Pair<BaseLine, Integer>, OMAbstractShape> intersections = new HashMap<>();
        // Only directly selected groups are scanned for touches. Nested groups and loose shapes
        // outside any group are converted individually.
        for (OMAbstractModelElement selected : getViewer().getSelectedElements()) {
            if (!(selected instanceof Group)) continue;
            Group group = (Group)selected;
            findNetwork(group, intersections);
        }
        
        // Each line or rectangle in a recorded touch is removed, so it is converted only through
        // ConvertToNetworkCommand.
        for (Pair<BaseLine, Integer> pair : intersections.keySet()) {
        	elementsSet.remove(pair.getValue0());
        	elementsSet.remove(intersections.get(pair));
        	System.err.println(String.format("ConvertToNetworkElementsAction.run(): (%s, %s) -> %s", pair.getValue0(), pair.getValue1(), intersections.get(pair)));
        }
        AbstractCompoundCommand command = new AbstractCompoundCommand<AbstractCommand>(getViewer().getContainerElement()){
        	
            @Override
            protected void redoEpilogue() {
                getViewer().setSelectionToElements(createdElements, true);
            }

            @Override
            protected void undoEpilogue() {
                getViewer().setSelectionToElements(selectedElements, true);
            }
        };
        // The network command goes first, followed by the per-element commands in the set's
        // iteration order.
        addCommands(elementsSet, intersections, command);
        command.executeInStack(getText());
    }
    
    protected void addCommands(Set<OMAbstractModelElement> elementsSet, Map<Pair<BaseLine, Integer>, OMAbstractShape> intersections, AbstractCompoundCommand<AbstractCommand> command) {
    	command.addCommand(new ConvertToNetworkCommand(getViewer().getContainerElement(), intersections));
        for (OMAbstractModelElement element : elementsSet) {
            command.addCommand(new ConvertToNetworkElementCommand(getViewer().getContainerElement(), element));
        }
    }
    
    /**
     * Collects the group's rectangles and lines, then tests every vertex of every line against
     * every rectangle.
     */
    protected void findNetwork(Group group, Map<Pair<BaseLine, Integer>, OMAbstractShape> intersections) {
        List<Rectangle> rectangles = new ArrayList<>();
        List<BaseLine> lines = new ArrayList<>();
        for (OMAbstractModelElement chlid : group.getGraphicalChildren()) {
            if (chlid instanceof Rectangle) {
                Rectangle rectangle = (Rectangle)chlid;
                rectangles.add(rectangle);
            }
            if (chlid instanceof BaseLine) {
                BaseLine baseLine = (BaseLine)chlid;
                lines.add(baseLine);
            }
        }
        
        // Reused for every vertex and rectangle; each test overwrites them before use.
        PrecisionPoint point = new PrecisionPoint();
        PrecisionRectangle rect = new PrecisionRectangle();
        
        for (BaseLine bl : lines) {
            PointList pl = ConvertHelper.getPointList(bl); 
            for (int i = 0; i < pl.size(); ++i) {
                pl.getPoint(point, i);
                // The vertex is offset by the line's position so it is compared in the same
                // coordinates as the rectangles' x and y.
                point.translate(bl.getX(), bl.getY());
                for (Rectangle rectangle : rectangles) {
                    rect.setPreciseBounds(rectangle.getX(), rectangle.getY(), rectangle.getWidth(), rectangle.getHeight());
                    // Grows the rectangle by 2 on each side. For example, (10, 10, 100, 50)
                    // becomes (8, 8, 104, 54), so a vertex at (9, 30) counts as touching.
                    rect.expand(2, 2);
                    if (rect.contains(point)) {
                    	// If one vertex falls inside several rectangles, the key is stored again,
                    	// so the last matching rectangle in child order is kept.
                    	intersections.put(new Pair(bl, i), rectangle);
                    }
                }
            }
        }
    }
    
    @Override
    protected boolean isAcceptable(OMAbstractModelElement element) {
        // Unlike the base filter, plain lines are accepted and ovals are not.
        if (element instanceof Polyline || element instanceof Line || element instanceof Rectangle) {
            return true;
        }
        return false;
    }
}
