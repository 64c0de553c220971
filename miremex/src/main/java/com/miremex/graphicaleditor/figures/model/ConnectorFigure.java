/*
 * Draws a connector as a polyline built from the model's point list, with small arcs rounding its
 * corners, markers at both ends, and a hit test along its segments. update() is the central step.
 * It re-syncs the property-change subscriptions for embedded source and target ends, then walks
 * the point list through resolvePoint. resolvePoint snaps the first and last points onto the
 * connected elements and records them as absolute sourcePoint and targetPoint. From those points
 * update() builds an SWT Path relative to the connector origin and computes the figure bounds.
 * paintFigure and containsPoint read the path, the endpoints and the segment angles that update()
 * leaves behind, so update() has to run before painting, and dispose() releases the path and the
 * listeners.
 */
package com.miremex.graphicaleditor.figures.model;

import com.miremex.graphicaleditor.Disposable;
import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.helpers.ConnectionHelper;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.connections.EmbeddedConnectableReference;
import com.miremex.objectmodel.elements.graphical.connections.OMConnector;
import com.miremex.objectmodel.elements.graphical.ports.OMPort;
import com.miremex.objectmodel.elements.graphical.variables.AbstractFormulaVariable;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.util.EclipseGeometry;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Set;

import org.eclipse.core.runtime.Platform;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Path;

public class ConnectorFigure extends AbstractFigure implements Disposable, PropertyChangeListener {
    private static final boolean isCarbon = "carbon".equals(Platform.getWS());

    /**
     * Model property names returned by getRelevantProperties: the connector position, its point
     * list and its two ends.
     */
    private static final Set<String> relevantProperties = Utilities.createHashSet(new String[]{
            "x",
            "y",
            "pointlist changed",
            "Connection Source",
            "Connection Target"
    });

    /**
     * The model connector this figure shows; its x and y are the origin that both the point list
     * and the path are relative to.
     */
    private OMConnector connector;

    /**
     * Outline rebuilt by update() in coordinates relative to the connector origin; it is an SWT
     * resource, so each rebuild and dispose() release the previous one.
     */
    private Path path;
    /**
     * Absolute locations of the first and last resolved points, set by resolvePoint; paintFigure
     * draws the end markers there and containsPoint rejects hits close to them.
     */
    private Point sourcePoint = new Point();
    private Point targetPoint = new Point();

    /**
     * Directions in radians, from atan2 in update(), of the first segment and of the last segment
     * that got past the length checks; they rotate the external markers at either end.
     */
    private double sourceAngle;
    private double targetAngle;

    /**
     * One rectangle reused by every instance's containsPoint for the endpoint proximity test.
     */
    private static PrecisionRectangle hitRect = new PrecisionRectangle();

    /**
     * The embedded-reference end this figure last attached to, with the active object class it
     * listens to; update() compares the connector's current source with sourceRef by identity to
     * decide whether to re-attach.
     */
    private EmbeddedConnectableReference sourceRef;
    private OMActiveObjectClass sourceClass;

    private EmbeddedConnectableReference targetRef;
    private OMActiveObjectClass targetClass;

    /**
     * Ends that are embedded references are subscribed to right away, so events from their classes
     * reach propertyChange even before the first update().
     */
    public ConnectorFigure(OMConnector connector) {
        super(connector);
        this.connector = connector;

        if (connector.getSource() instanceof EmbeddedConnectableReference) {
            attachSource();
        }

        if (connector.getTarget() instanceof EmbeddedConnectableReference) {
            attachTarget();
        }
    }

    @Override
    public Set<String> getRelevantProperties() {
        return relevantProperties;
    }

    /**
     * Subscribes only when the embedded object's class reference is resolved; otherwise sourceRef
     * keeps its old value, so the identity check in update() keeps failing and each later update()
     * tries to attach again.
     */
    private void attachSource() {
        OMEmbeddedObject embeddedObject = ((EmbeddedConnectableReference) connector.getSource()).getEmbeddedObject();

        if (embeddedObject.getAocReference().isResolved()) {
            sourceClass = embeddedObject.getAocReference().getElement();
            ModelUtilities.addPropertyChangeListener(sourceClass, this);
            sourceRef = (EmbeddedConnectableReference) connector.getSource();
        }
    }

    private void attachTarget() {
        OMEmbeddedObject embeddedObject = ((EmbeddedConnectableReference) connector.getTarget()).getEmbeddedObject();

        if (embeddedObject.getAocReference().isResolved()) {
            targetClass = embeddedObject.getAocReference().getElement();
            ModelUtilities.addPropertyChangeListener(targetClass, this);

            targetRef = (EmbeddedConnectableReference) connector.getTarget();
        }
    }

    /**
     * Removes this figure as listener from the last attached class and clears sourceRef so the
     * next comparison in update() sees a change.
     */
    private void detachSource() {
        if (sourceClass != null) {
            ModelUtilities.removePropertyChangeListener(sourceClass, this);
        }

        sourceRef = null;
    }

    private void detachTarget() {
        if (targetClass != null) {
            ModelUtilities.removePropertyChangeListener(targetClass, this);
        }

        targetRef = null;
    }

    /**
     * Indicator events return at once without any redraw. Other events that pass the checks below
     * recompute the figure and repaint the union of its old and new bounds, which clears the area
     * it left as well as the area it now covers.
     */
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        if ("Indicators changed".equals(event.getPropertyName()) ||
                "Indicator added".equals(event.getPropertyName()) ||
                "Indicator removed".equals(event.getPropertyName())) {
            return;
        }

        if (event.getSource() instanceof OMAbstractGraphicalElement) {
            OMAbstractGraphicalElement element = (OMAbstractGraphicalElement) event.getSource();
            // For a graphical element source, only the public-element and embedded-icon property
            // names, or an element that is both public and an embedded icon, trigger the refresh.
            if (event.getPropertyName() == "PublicElement" || event.getPropertyName() == "Embedded Icon" || (element.isPublicFlag() && element.isEmbeddedIcon())) {
                Rectangle invalidRect = getBounds().getCopy();
                update();
                invalidRect.union(getBounds());

                repaint(invalidRect);
            }
        } else if (event.getPropertyName() == "Child added") {
            Rectangle invalidRect = getBounds().getCopy();
            update();
            invalidRect.union(getBounds());

            repaint(invalidRect);
        } else if (event.getPropertyName() == "Child removed") {
            Rectangle invalidRect = getBounds().getCopy();
            update();
            invalidRect.union(getBounds());

            repaint(invalidRect);
        }
    }

    @Override
    protected void paintFigure(Graphics graphics) {
        graphics.setAntialias(SWT.ON);
        graphics.setLineStyle(Graphics.LINE_SOLID);

        Color color = ColorConstants.black;
        // The line is red when the connector has no source, or has no target while it is not
        // ignored; otherwise it is black.
        if (connector.getSource() == null ||
            (connector.getTarget() == null && !isIgnored())) {
            color = ColorConstants.red;
        }
        graphics.setForegroundColor(color);

        // The path holds coordinates relative to the connector origin, so drawing shifts to that
        // origin and shifts back; the end markers after it use the absolute sourcePoint and
        // targetPoint.
        graphics.translate((float)connector.getX(), (float)connector.getY());
        graphics.setLineWidthFloat(1.0f);
        graphics.drawPath(path);

        graphics.translate(-(float)connector.getX(), -(float)connector.getY());

        graphics.setLineWidth(1);
        graphics.setBackgroundColor(ColorConstants.black);
        graphics.setForegroundColor(ColorConstants.gray);

        // A source that is a port, or an embedded reference to a port, gets the port marker from
        // drawEndpoint; any other source gets a black dot with a gray outline, 4 px wide and
        // centered on the point.
        if (connector.getSource() != null) {
            if (connector.getSource() instanceof OMPort ||
                    (connector.getSource() instanceof EmbeddedConnectableReference && ((EmbeddedConnectableReference) connector.getSource()).getItem() instanceof OMPort)) {
                drawEndpoint(graphics, sourcePoint);

            } else {
                graphics.fillOval(sourcePoint.x - 2, sourcePoint.y - 2, 4, 4);
                graphics.drawOval(sourcePoint.x - 2, sourcePoint.y - 2, 4, 4);

                // An end counts as external when it is a formula variable flagged external, either
                // directly or through a resolved embedded reference.
                boolean external = false;

                if (connector.getSource() instanceof AbstractFormulaVariable) {
                    external = ((AbstractFormulaVariable)connector.getSource()).isExternal();
                } else if (connector.getSource() instanceof EmbeddedConnectableReference) {
                    EmbeddedConnectableReference ref = (EmbeddedConnectableReference)connector.getSource();
                    if (ref.isResolved() && ref.getItem() instanceof AbstractFormulaVariable) {
                        external = ((AbstractFormulaVariable)ref.getItem()).isExternal();
                    }
                }

                if (external) {
                    graphics.pushState();
                    graphics.translate(sourcePoint.x, sourcePoint.y);
                    // The source marker is rotated by sourceAngle plus π, against the direction of
                    // the first segment, while the target marker uses targetAngle unchanged;
                    // rotate takes degrees, hence the conversion.
                    graphics.rotate((float) Math.toDegrees(Math.PI + sourceAngle));
                    graphics.fillPolygon(FigureConstants.FLOWAUX_EXTERNAL_POINTS);
                    graphics.popState();
                }
            }
        }

        // Same marker choice as for the source, using targetPoint and targetAngle.
        if (connector.getTarget() != null) {
            if (connector.getTarget() instanceof OMPort ||
                    (connector.getTarget() instanceof EmbeddedConnectableReference && ((EmbeddedConnectableReference) connector.getTarget()).getItem() instanceof OMPort)) {
                drawEndpoint(graphics, targetPoint);
            } else {
                graphics.fillOval(targetPoint.x - 2, targetPoint.y - 2, 4, 4);
                graphics.drawOval(targetPoint.x - 2, targetPoint.y - 2, 4, 4);

                boolean external = false;

                if (connector.getTarget() instanceof AbstractFormulaVariable) {
                    external = ((AbstractFormulaVariable)connector.getTarget()).isExternal();
                } else if (connector.getTarget() instanceof EmbeddedConnectableReference) {
                    EmbeddedConnectableReference ref = (EmbeddedConnectableReference)connector.getTarget();
                    if (ref.isResolved() && ref.getItem() instanceof AbstractFormulaVariable) {
                        external = ((AbstractFormulaVariable)ref.getItem()).isExternal();
                    }
                }

                if (external) {
                    graphics.pushState();
                    graphics.translate(targetPoint.x, targetPoint.y);
                    graphics.rotate((float) Math.toDegrees(targetAngle));
                    graphics.fillPolygon(FigureConstants.FLOWAUX_EXTERNAL_POINTS);
                    graphics.popState();
                }

            }
        }
    }

    /**
     * The switch selector is the constant 4, so case 4 is the branch that runs: a white disc 5 px
     * wide under a dim gray dot 4 px wide, both centered on the point. Line width and colors are
     * left changed for the caller.
     */
    private void drawEndpoint(Graphics graphics, Point point) {
        graphics.setLineWidthFloat(0.5f);

        switch (4) {
            case 0: //filled
                graphics.setBackgroundColor(ColorConstants.black);
                graphics.setForegroundColor(ColorConstants.black);
                graphics.fillOval(point.x - 2, point.y - 2, 4, 4);
                graphics.drawOval(point.x - 2, point.y - 2, 4, 4);
                break;

            case 1: //filled, white border
                graphics.setBackgroundColor(ColorConstants.white);
                graphics.setForegroundColor(ColorConstants.white);
                graphics.fillOval(point.x - 3, point.y - 3, 6, 6);
                graphics.drawOval(point.x - 3, point.y - 3, 6, 6);
                graphics.setBackgroundColor(ColorConstants.black);
                graphics.setForegroundColor(ColorConstants.black);
                graphics.fillOval(point.x - 2, point.y - 2, 4, 4);
                graphics.drawOval(point.x - 2, point.y - 2, 4, 4);
                break;

            case 2: //faded
                graphics.setBackgroundColor(ColorConstants.white);
                graphics.fillOval(point.x - 3, point.y - 3, 6, 6);
                graphics.setForegroundColor(ColorConstants.black);
                graphics.setAlpha(128);
                graphics.drawOval(point.x - 3, point.y - 3, 6, 6);
                graphics.setAlpha(255);

                break;

            case 3:
                graphics.setBackgroundColor(ColorConstants.white);
                graphics.setForegroundColor(ColorConstants.white);
                graphics.fillOval(point.x - 2, point.y - 2, 4, 4);
                graphics.drawOval(point.x - 2, point.y - 2, 4, 4);
                graphics.setBackgroundColor(ColorConstants.black);
                graphics.setForegroundColor(ColorConstants.black);
                graphics.fillOval(point.x - 1, point.y - 1, 2, 2);
                graphics.drawOval(point.x - 1, point.y - 1, 2, 2);
                break;

            case 4:
                // outerSizeHalf is 2 by integer division, so the 5 px oval would span x−2 to x+3;
                // the half-pixel translate centers it, and the second translate undoes the shift.
                int outerSize = 5;
                int outerSizeHalf = outerSize / 2;
                graphics.setBackgroundColor(ColorConstants.white);
                graphics.setForegroundColor(ColorConstants.white);
                graphics.translate(-0.5f, -0.5f);
                graphics.fillOval(point.x - outerSizeHalf, point.y - outerSizeHalf, outerSize, outerSize);
                graphics.drawOval(point.x - outerSizeHalf, point.y - outerSizeHalf, outerSize, outerSize);
                graphics.translate(0.5f, 0.5f);

                // The 4 px inner dot spans x−2 to x+2, already centered, so it needs no shift.
                Color fillColors = FigureConstants.CONNECTOR_DIM_GRAY;
                graphics.setBackgroundColor(fillColors);
                graphics.setForegroundColor(fillColors);
                int innerSize = 4;
                int innerSizeHalf = innerSize / 2;
                graphics.fillOval(point.x - innerSizeHalf, point.y - innerSizeHalf, innerSize, innerSize);
                graphics.drawOval(point.x - innerSizeHalf, point.y - innerSizeHalf, innerSize, innerSize);
                break;

            // White 4 px disc with a black 3 px dot, shifted half a pixel to center the odd size.
            case 5:
                int outerSize2 = 4;
                int outerSizeHalf2 = outerSize2 / 2;
                graphics.setBackgroundColor(ColorConstants.white);
                graphics.setForegroundColor(ColorConstants.white);
                graphics.fillOval(point.x - outerSizeHalf2, point.y - outerSizeHalf2, outerSize2, outerSize2);
                graphics.drawOval(point.x - outerSizeHalf2, point.y - outerSizeHalf2, outerSize2, outerSize2);
                graphics.setBackgroundColor(ColorConstants.black);
                graphics.setForegroundColor(ColorConstants.black);
                int innerSize2 = 3;
                int innerSizeHalf2 = innerSize2 / 2;
                graphics.translate(-0.5f, -0.5f);
                graphics.fillOval(point.x - innerSizeHalf2, point.y - innerSizeHalf2, innerSize2, innerSize2);
                graphics.drawOval(point.x - innerSizeHalf2, point.y - innerSizeHalf2, innerSize2, innerSize2);
                graphics.translate(0.5f, 0.5f);
                break;

            // Light gray rounded square outline with a gray 2 px center drawn without
            // antialiasing.
            case 6:
                graphics.setLineWidthFloat(1.0f);
                int outerSize3 = 4;
                int outerSizeHalf3 = 2;
                Rectangle rect = new Rectangle(point.x - outerSizeHalf3, point.y - outerSizeHalf3, outerSize3, outerSize3);
                int arc = 1;
                graphics.setForegroundColor(ColorConstants.lightGray);
                graphics.drawRoundRectangle(rect, arc, arc);

                graphics.setLineWidthFloat(1.0f);
                graphics.setBackgroundColor(ColorConstants.gray);
                graphics.setForegroundColor(ColorConstants.gray);

                int middleSize = 2;
                int middleSizeHalf = 1;
                int arc2 = 0;
                Rectangle middleRect = new Rectangle(point.x - middleSizeHalf, point.y - middleSizeHalf, middleSize, middleSize);
                graphics.setAntialias(SWT.OFF);
                graphics.fillRoundRectangle(middleRect, arc2, arc2);
                graphics.drawRoundRectangle(middleRect, arc2, arc2);
                graphics.setAntialias(SWT.ON);

                graphics.setBackgroundColor(ColorConstants.black);
                graphics.setForegroundColor(ColorConstants.black);
                int innerSize3 = 2;
                int innerSizeHald3 = 1;
                Rectangle innerRect = new Rectangle(point.x - innerSizeHald3, point.y - innerSizeHald3, innerSize3, innerSize3);
                break;

            // Gray 4 px circle built as a temporary SWT Path that is disposed right after drawing.
            case 7:
                Path path = new Path(null);

                float radius = 4 / 2.0f;
                path.addArc((float) (-radius + point.preciseX()), (float) (-radius + point.preciseY()), 2 * radius, 2 * radius, 0, 360);
                graphics.setBackgroundColor(ColorConstants.gray);
                graphics.setForegroundColor(ColorConstants.gray);
                graphics.fillPath(path);
                graphics.drawPath(path);
                path.dispose();
                break;
        }
    }

    /**
     * Copies point i of pointList into point and returns it relative to the connector origin. For
     * the first and last index it also sets sourcePoint or targetPoint in absolute coordinates as
     * a side effect, and update, paintFigure and containsPoint rely on that. Other indices come
     * back unchanged.
     */
    private Point resolvePoint(Point point, int i, PointList pointList) {
        pointList.getPoint(point, i);
        if (i == 0) {
            // When the source exists and is not an unresolved embedded reference, ConnectionHelper
            // moves the point onto the source. Its result is taken as absolute, copied into
            // sourcePoint and then shifted back by the origin. Example: connector at (100, 50) and
            // helper result (130, 70) give sourcePoint (130, 70) and a returned point of (30, 20).
            if (connector.getSource() != null && !(connector.getSource() instanceof EmbeddedConnectableReference && !((EmbeddedConnectableReference) connector.getSource()).isResolved())) {
                ConnectionHelper.findConnectablePoint(connector.getSource(), point);

                sourcePoint = point.getCopy();

                point.translate(-connector.getX(), -connector.getY());
            } else {
                sourcePoint.setLocation(point);
                sourcePoint.translate(connector.getX(), connector.getY());
            }
        } else if (i == pointList.size() - 1) {
            if (connector.getTarget() != null && !(connector.getTarget() instanceof EmbeddedConnectableReference && !((EmbeddedConnectableReference) connector.getTarget()).isResolved())) {
                ConnectionHelper.findConnectablePoint(connector.getTarget(), point);

                targetPoint = point.getCopy();

                point.translate(-connector.getX(), -connector.getY());
            } else {
                targetPoint.setLocation(point);
                targetPoint.translate(connector.getX(), connector.getY());
            }
        }
        return point;
    }

    @Override
    public void update() {
        // Update references
        if (connector.getSource() != sourceRef) {
            if (sourceRef != null) {
                detachSource();
            }

            if (connector.getSource() instanceof EmbeddedConnectableReference) {
                attachSource();
            }
        }
        if (connector.getTarget() != targetRef) {
            if (targetRef != null) {
                detachTarget();
            }

            if (connector.getTarget() instanceof EmbeddedConnectableReference) {
                attachTarget();
            }
        }

        PointList pointList = EclipseGeometry.proxyToOMPointList(connector.getPointList());

        // The bounds fields temporarily hold min x, min y, max x and max y of the resolved
        // relative points; width and height become real sizes after the loop.
        bounds.x = Integer.MAX_VALUE;
        bounds.y = Integer.MAX_VALUE;
        bounds.width = Integer.MIN_VALUE;
        bounds.height = Integer.MIN_VALUE;

        if (path != null && !path.isDisposed())
            path.dispose();
        path = new Path(null);

        Point point = new Point();
        Point last = new Point();
        Point next = new Point();

        // The first point starts the path. Each later point either ends a straight segment or, at
        // an interior corner, ends the incoming segment at an arc of radius up to 5 that turns
        // toward the next point.
        for (int i = 0; i < pointList.size(); i++) {
            resolvePoint(point, i, pointList);

            if (point.x < bounds.x) bounds.x = point.x;
            if (point.x > bounds.width) bounds.width = point.x;
            if (point.y < bounds.y) bounds.y = point.y;
            if (point.y > bounds.height) bounds.height = point.y;

            // moveTo plus a zero-length lineTo gives the path its first point.
            if (i == 0) {
                path.moveTo(point.x, point.y);
                path.lineTo(point.x, point.y);
                continue;
            }

            // last is re-resolved from the list rather than kept from the previous pass, so it
            // holds the previous resolved point even when that pass continued early.
            resolvePoint(last, i - 1, pointList);
            double r = 5.0;

            double length = Math.hypot((point.y - last.y), (point.x - last.x));
            // Segments shorter than 1 px add nothing to the path and leave both angles unchanged.
            if (length < 1) continue;
            // The rounding radius never exceeds half the incoming segment; a 6 px segment gives r
            // = 3.
            if (length < 2 * r) {
                r = length / 2.0;
            }

            double angle = Math.atan2((point.y - last.y), point.x - last.x);

            // sourceAngle comes only from the segment from point 0 to point 1; targetAngle is
            // overwritten on each pass, so it ends as the direction of the last segment that got
            // this far.
            if (i == 1) {
                sourceAngle = angle;
            }
            targetAngle = angle;

            // (x1, y1) lies r back along the incoming segment from the corner.
            double x1 = point.x - r * Math.cos(angle);
            double y1 = point.y - r * Math.sin(angle);

            if (i < pointList.size() - 1) {
                resolvePoint(next, i + 1, pointList);

                // A point that coincides with a neighbour has no defined turn, so it is joined
                // with a straight line.
                if (last.equals(point) || next.equals(point)) {
                    path.lineTo(point.x, point.y);
                    continue;
                }

                // The radius is also capped by half the outgoing segment, and x1 and y1 are
                // recomputed with the smaller r.
                length = Math.hypot((point.y - next.y), (point.x - next.x));
                if (length < 1) continue;
                if (length < 2 * r) {
                    r = length / 2.0;
                    x1 = point.x - r * Math.cos(angle);
                    y1 = point.y - r * Math.sin(angle);
                }

                double theta = Math.atan2((next.y - point.y), (next.x - point.x));
                // Signed distance from (x1, y1) to the arc center, perpendicular to the incoming
                // segment. Example: last (0,0), point (20,0) and next (20,20) give angle 0, theta
                // π/2 and radius 5·tan(π/4) = 5; a turn to (20,−20) instead gives −5.
                double radius = r * Math.tan((Math.PI - theta + angle) / 2.0);

                // Near-straight continuations make the tangent very large, so a radius of 500 or
                // more draws a plain line instead of an almost flat arc.
                if (radius >= 500) {
                    path.lineTo(point.x, point.y);
                    continue;
                }
                // The center sits radius away from (x1, y1), to one side of the incoming segment;
                // in the example (x1, y1) is (15, 0) and the center is (15, 5).
                double modifier = Math.sin(-angle);
                double ax = x1 + radius * modifier;
                double ay = y1 + radius * Math.cos(-angle);

                // start and sweep are in degrees, as SWT addArc expects. In the example start =
                // 180 − 0 − 90 = 90 and sweep = (360 − 90) mod 360 = 270, which the positive
                // radius turns into −90.
                float start = 180 - (float) (Math.toDegrees(angle)) - 90 * (float) Math.signum(radius);
                float sweep = ((360.0f - (float) Math.toDegrees(theta - angle)) % 360.0f);
                if (radius > 0) {
                    sweep = sweep - 360.0f;
                }

                // addArc takes the bounding box of the full circle, so the box is built from the
                // absolute radius around the center.
                double absRadius = Math.abs(radius);
                float diameter = (float) (2 * absRadius);
                path.addArc((float) (ax - absRadius), (float) (ay - absRadius), diameter, diameter, start, sweep);
            } else {
                // The last point closes the path with a straight segment.
                path.lineTo(point.x, point.y);
            }
        }

        // width becomes max x − min x plus a 15 px margin on each side, and x becomes the absolute
        // min x minus 15. Example: relative x from 10 to 50 with the connector at x 100 gives
        // width 50 + 30 − 10 = 70 and x 10 + 100 − 15 = 95.
        int shape = 15;
        bounds.width += shape * 2 - bounds.x;
        bounds.height += shape * 2 - bounds.y;

        bounds.x += (connector.getX() - shape);
        bounds.y += (connector.getY() - shape);
    }

    @Override
    public boolean containsPoint(double x, double y, int shape) {
        if (sourcePoint != null) {
            hitRect.setPreciseLocation(x - shape - 8, y - shape - 8);
            hitRect.setPreciseSize(2 * shape + 16, 2 * shape + 16);
            if (hitRect.contains(sourcePoint))
                return false;
        }
        if (targetPoint != null) {
            hitRect.setPreciseLocation(x - shape - 8, y - shape - 8);
            hitRect.setPreciseSize(2 * shape + 16, 2 * shape + 16);
            if (hitRect.contains(targetPoint))
                return false;
        }

        // The segment points from resolvePoint are relative, so the test point is made relative
        // too; resolvePoint also refreshes sourcePoint and targetPoint here.
        x -= connector.getX();
        y -= connector.getY();

        PointList pointList = EclipseGeometry.proxyToOMPointList(connector.getPointList());

        Point p1 = new Point();
        Point p2 = new Point();
        for (int i = 1; i < pointList.size(); i++) {
            resolvePoint(p1, i - 1, pointList);
            resolvePoint(p2, i, pointList);
            // Zero-length segments are skipped, which also keeps len from being zero in the
            // divisions below.
            if (p1.equals(p2)) {
                continue;
            }

            int dyp = p2.y - p1.y;
            int dxp = p2.x - p1.x;

            double len = Math.sqrt(dxp * dxp + dyp * dyp);
            double c = dxp / len;
            double s = dyp / len;

            double dx = x - p1.x;
            double dy = y - p1.y;

            // dupx is the distance along the segment from p1 and dupy the perpendicular offset.
            // The hit band reaches shape beyond each end and shape to each side. Example: segment
            // (0,0)–(10,0) with shape 3; (5,2) gives dupx 5 and dupy 2, a hit, while (5,4) gives
            // dupy 4, a miss.
            int dupx = (int) (dx * c + dy * s);
            int dupy = (int) ((dy * c - dx * s));

            if ((dupy > -shape && dupy <= shape) && (dupx > -shape && dupx <= (int) len + shape)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void dispose() {
        if (path != null && !path.isDisposed()) {
            path.dispose();
        }

        if (sourceClass != null) {
            ModelUtilities.removePropertyChangeListener(sourceClass, this);
        }

        if (targetClass != null) {
            ModelUtilities.removePropertyChangeListener(targetClass, this);
        }
    }
}
