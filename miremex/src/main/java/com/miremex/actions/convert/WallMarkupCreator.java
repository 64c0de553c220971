/*
 * Turns each polyline-capable shape into a Wall and collects one create command per wall in the
 * creator's container, without going through the createCommandFor routine the other creators use.
 */
package com.miremex.actions.convert;

import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.markup.AbstractLevelElement;
import com.miremex.objectmodel.elements.graphical.markup.PolygonNode;
import com.miremex.objectmodel.elements.graphical.markup.Wall;

public class WallMarkupCreator extends BaseMarkupCreator {

    @Override
    public CompoundCommand make() {
        CompoundCommand command = new CompoundCommand();
        for (AbstractLevelElement el : shapes) {
            // Shapes that are not IPolylineModel are skipped and produce no command.
            if (!(el instanceof IPolylineModel)) continue;
            Wall wall = createPolylineMarkup(Wall.class, el);
            if ((Object) el instanceof PolygonNode) {
                // polygon shapes become closed walls
                wall.setClosed(true);
            }
            // Each wall gets its own create command, so the result has one child per converted
            // shape.
            command.addCommand(PropertyChangeCommandFactory.createCreateCommand(getContainer(), wall));
        }
        return command;
    }

}
