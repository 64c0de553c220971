/*
 * Shows the name of a label's parent element next to that element. When the parent's label is
 * switched on, update measures the text with the label font and places it relative to the parent's
 * location, converted to absolute coordinates when the parent is in a group. Painting then draws
 * the measured text. The label never takes hits, and it is treated as ignored only when its parent
 * element is.
 */
package com.miremex.graphicaleditor.figures;

import com.miremex.graphicaleditor.FigureConstants;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.geometry.GPoint;
import com.miremex.objectmodel.elements.graphical.IGroupable;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.OMLabel;
import com.miremex.objectmodel.elements.graphical.controls.IReplicatable;
import com.miremex.objectmodel.elements.graphical.shapes.OMGroup;
import com.miremex.objectmodel.elements.graphical.variables.OMDynamicVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.graphical.variables.OMShadow;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.ElementLocator;

import java.util.Set;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;

public class LabelFigure extends AbstractFigure {
    private OMLabel label;
    /**
     * Set by forceUpdate, so paintFigure depends on update having made the figure visible and
     * measured the text first.
     */
    private String text;
    private static final Set<String> relevantProperties = Utilities.createHashSet(new String[]{"x", "y"});

    public LabelFigure(OMLabel label) {
        super();
        this.label = label;
    }

    @Override
    public Set<String> getRelevantProperties() {
        return relevantProperties;
    }

    @Override
    public void update() {
        // Hidden labels are not measured, so text and bounds keep their previous values.
        if (((OMAbstractGraphicalElement)label.getParent()).isShowLabel()) {
            setVisible(true);
            forceUpdate();
        } else {
            setVisible(false);
        }
    }

    public void forceUpdate() {
        // A temporary GC on the current display measures the text in the label font. It is
        // disposed once the metrics have been read.
        GC gc = new GC(Display.getCurrent());
        gc.setFont(FigureConstants.LABEL_FONT);

        // get text from parent
        text = label.getParent().getName();
        // Replicated parents, array dynamic variables, shadows of array dynamic variables and
        // array parameters all get the " [..]" suffix.
        if (label.getParent() instanceof IReplicatable) {
            if (ModelUtilities.isReplicated((IReplicatable) label.getParent())) {
                text = text + " [..]";
            }
        } else if (label.getParent() instanceof OMDynamicVariable) {
            if (((OMDynamicVariable) label.getParent()).isArray()) {
                text = text + " [..]";
            }
        } else if (label.getParent() instanceof OMShadow) {
            OMShadow shadow = (OMShadow) label.getParent();
            if (shadow.getParent() instanceof OMDynamicVariable && ((OMDynamicVariable) shadow.getParent()).isArray())
                text = text + " [..]";
        } else if (label.getParent() instanceof OMParameter && ModelUtilities.isArray((OMParameter) label.getParent())) {
            text = text + " [..]";
        }

        // The extra pixel of height and the padding of 6 plus one pixel per character give room
        // around the text. For example, "abc" with a 20-pixel extent is 29 wide.
        bounds.height = gc.getFontMetrics().getHeight() + 1;
        bounds.width = gc.textExtent(text, 0).x + 6 + text.length();
        // The leading is read before dispose because the GC cannot be used afterwards.
        int leading = gc.getFontMetrics().getLeading();
        gc.dispose();

        // location of parent
        GPoint p = new GPoint();
        ElementLocator.locate((OMAbstractGraphicalElement)label.getParent(), p);
        bounds.x = p.x;
        bounds.y = p.y;

        // Positions of grouped elements are turned into absolute coordinates through the group,
        // then rounded to whole pixels.
        if (label.getParent() instanceof IGroupable) {
            OMGroup group = ((IGroupable)label.getParent()).getGroup();
            if (group != null) {
                double[] p1 = {bounds.x, bounds.y};
                Utilities.convertToAbsolute(p1, group);
                bounds.x = (int) Math.round(p1[0]);
                bounds.y = (int) Math.round(p1[1]);
            }
        }

        bounds.x += label.getX();
        // Centres the text vertically on the label's y offset. For example, a height of 15 and a
        // leading of 1 move it up by 8.
        bounds.y += (label.getY() - (bounds.height + leading) / 2);
    }

    @Override
    protected void paintFigure(Graphics graphics) {
        if (!isVisible())
            return;
        Font oldFont = graphics.getFont();
        graphics.setFont(FigureConstants.LABEL_FONT);
        graphics.setAntialias(SWT.DEFAULT);
        // The 3-pixel inset is half of the 6 pixels of horizontal padding added to the width.
        graphics.drawString(text, bounds.x + 3, bounds.y);
        graphics.setFont(oldFont);
    }

    @Override
    public boolean containsPoint(double x, double y, int margin) {
        // Always returns false, so the label is never hit, whatever the point or margin.
        return false;
    }

    @Override
    public boolean isIgnored() {
        // Only the parent element's ignored status counts here, and ancestor figures are not
        // consulted.
        OMAbstractModelElement parent = label.getParent();
        if (parent != null && ModelUtilities.isIgnored(parent))
            return true;
        return false;
    }
}
