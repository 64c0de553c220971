/*
 * Draws the origin marker of a group, a black and white crossed circle rotated with the group and
 * kept at a fixed screen size. The marker shows only for an empty group outside embedded object
 * figures, and its bounds follow the zoom passed to zoomChanged.
 */
package com.miremex.graphicaleditor.figures.presentation;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.ZoomListener;
import com.miremex.graphicaleditor.figures.model.EmbeddedObjectFigure;
import com.miremex.objectmodel.elements.graphical.shapes.Group;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.ui.services.IDisposable;

public class GroupFigure extends AbstractShapeFigure implements ZoomListener, PropertyChangeListener, IDisposable {
    private static final Set<String> relevantPropertyNames = Utilities
            .createHashSet(new String[] { "x", "y", // Rectangle location.
                    "Rotation" // Rotation.
            });
    private Group group;

    /**
     * Never below 1, because zoomChanged clamps it.
     */
    private double zoom = 1;

    public GroupFigure(Group group) {
        super(group);
        this.group = group;
    }

    @Override
    public Set<String> getRelevantProperties() {
        return relevantPropertyNames;
    }

    @Override
    public void update() {
        // Visible only for a group with no graphical children that is not drawn inside an embedded
        // object figure or a presentation figure.
        setVisible(!(getParent() instanceof EmbeddedObjectFigure) && !(getParent() instanceof EmbeddedObjectPresentationFigure)
                && (group.getGraphicalChildren().size() == 0));

        //  size of marker is 9 px at zoom = 1.
        final int markWidthAt100 = 9;
        // The 9-pixel half-size is converted to model units: zoom 2 gives ceil(4.5) = 5, so bounds
        // are 10 wide, and with zoom clamped to at least 1 the bounds never exceed 18.
        double markWidthAtCurrZoom = Math.ceil((double) markWidthAt100 / zoom);
        bounds.setPreciseLocation(group.getX() - markWidthAtCurrZoom, group.getY() - markWidthAtCurrZoom);
        // Inside another group, the position is first made absolute through that group.
        if (group.getGroup() != null) {
            double[] p = new double[] { group.getX(), group.getY() };
            Utilities.convertToAbsolute(p, group.getGroup());
            bounds.setPreciseLocation(p[0] - markWidthAtCurrZoom, p[1] - markWidthAtCurrZoom);
        }

        bounds.setPreciseSize(markWidthAtCurrZoom * 2, markWidthAtCurrZoom * 2);
    }

    @Override
    public Rectangle getBounds() {
        return bounds;
    }

    @Override
    protected void paintFigure(Graphics g) {
        // Scaling by 1/zoom and translating by the zoomed position puts the origin at the group
        // point in screen pixels, so the outer circle always draws 14 pixels across.
        g.scale(1 / zoom);
        g.setAntialias(SWT.ON);

        g.setLineWidth(1);
        g.setLineStyle(SWT.LINE_SOLID);

        g.translate((float) (group.getX() * zoom), (float) (group.getY() * zoom));
        g.rotate(group.getRotation());
        
        g.setForegroundColor(ColorConstants.black);
        g.drawOval(-7, -7, 14, 14);
        g.drawLine(0, -6, 0, 6);
        g.drawLine(-6, 0, 6, 0);
        
        g.setForegroundColor(ColorConstants.white);
        g.drawOval(-6, -6, 12, 12);
        g.drawLine(0, -2, 0, 2);
        g.drawLine(-2, 0, 2, 0);
    }

    @Override
    public void zoomChanged(double zoom) {
        // The clamp keeps zooming out from enlarging the marker's bounds beyond their size at zoom
        // 1.
        this.zoom = Math.max(1, zoom);
        update();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
    }

}
