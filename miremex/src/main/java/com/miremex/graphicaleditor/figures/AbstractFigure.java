/*
 * Base figure for model elements. It keeps fractional bounds and location, and converts them to
 * integer bounds on demand with a 2-pixel margin. Painting applies an alpha that comes from an
 * inherited value, dimmed when the figure or any ancestor figure is ignored, and then paints the
 * visible children. Subclasses supply the properties they react to and the update that recomputes
 * their geometry.
 */
package com.miremex.graphicaleditor.figures;

import com.miremex.graphicaleditor.Updateable;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.Set;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;

public abstract class AbstractFigure extends Figure implements Updateable {
    /**
     * Stays null when the no-argument constructor is used, and isIgnored then skips the element
     * check.
     */
    protected OMAbstractModelElement element;

    /**
     * Starts fully opaque (255) and is changed only through setInheritanceAlpha.
     */
    protected int inheritanceAlpha = 255;
    protected PrecisionRectangle bounds = new PrecisionRectangle(0.d, 0.d, 0.d, 0.d);
    protected PrecisionPoint location = new PrecisionPoint();

    public abstract Set<String> getRelevantProperties();

    public AbstractFigure() {
    }

    public AbstractFigure(OMAbstractModelElement element) {
        this.element = element;
    }

    @Override
    public abstract void update();

    /**
     * Walks up through parent AbstractFigures, so one ignored ancestor marks the whole subtree as
     * ignored.
     */
    public boolean isIgnored() {
        boolean ignored = false;
        if (getParent() instanceof AbstractFigure) {
            ignored = ((AbstractFigure)getParent()).isIgnored();
        }
        if (element != null) {
            ignored = ignored || ModelUtilities.isIgnored(element);
        }
        return ignored;
    }

    /**
     * The margin grows every side of the integer bounds, and the point is rounded to the nearest
     * pixel before the test.
     */
    public boolean containsPoint(double x, double y, int margin) {
        return getBounds().getExpanded(margin, margin).contains(
                (int)Math.round(x),
                (int)Math.round(y)
        );
    }

    public final boolean containsPoint(double x, double y) {
        return containsPoint(x, y, 0);
    }

    public final boolean containsPoint(Point p, double gap) {
        return containsPoint(p.preciseX(), p.preciseY(), (int)Math.round(gap));
    }

    public Rectangle getSelectionBounds() {
        return getBounds();
    }

    /**
     * Restoring the state after paintFigure keeps this figure's translations, rotations and alpha
     * out of its children's painting.
     */
    public void paint(Graphics graphics) {
        graphics.setAlpha(getAlpha());
        paintFigure(graphics);
        graphics.restoreState();

        if (getChildren().size() > 0) {
            paintChildren(graphics);
        }
    }

    protected void paintChildren(Graphics graphic) {
        for (int i = 0; i < getChildren().size(); i++) {
            IFigure child = (IFigure) getChildren().get(i);
            if (child.isVisible()) {
                child.paint(graphic);
                graphic.restoreState();
            }
        }
    }

    public void fireUpdated() {
        fireFigureMoved();
    }

    // convert precise rectangle to int
    @Override
    public Rectangle getBounds() {
        // Rounds the precise bounds up, then adds 2 to the width and height. For example, a width
        // of 10.2 becomes 11 and then 13.
        super.bounds = Utilities.getCeilBounds(bounds);
        super.bounds.width += 2;
        super.bounds.height += 2;
        return super.bounds;
    }

    public int getAlpha() {
        int alpha = inheritanceAlpha;
        // Ignored figures are drawn at most at alpha 120, and a lower inherited alpha is kept as
        // it is.
        if (isIgnored())
            alpha = Math.min(120, alpha);
        return alpha;
    }

    public void setInheritanceAlpha(int newAlpha) {
        // Returns early when the value is unchanged, so no update runs.
        if (newAlpha == inheritanceAlpha)
            return;
        inheritanceAlpha = newAlpha;
        update();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [element=" + element + ", bounds=" + bounds + ", visible=" + isVisible() + "]";
    }

    /**
     * Scales the given alpha by this figure's effective alpha. For example, an effective alpha of
     * 120 and an input of 128 give 120*128/255 = 60.
     */
    protected int getRelativeAlpha(int newAlpha) {
        return getAlpha() * newAlpha / 255;
    }
}
