/*
 * Wraps a graphical model element for editing. Position reads and writes go straight to the
 * model's X and Y, while the label object is kept only in this wrapper. Label text is the model's
 * name, with " [..]" added when the element is replicated or holds an array.
 */
package com.miremex.graphicaleditor.editable;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.controls.IReplicatable;
import com.miremex.objectmodel.elements.graphical.variables.OMDynamicVariable;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.graphical.variables.OMShadow;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.Set;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public abstract class AbstractGraphicalEditable<T extends OMAbstractGraphicalElement> extends AbstractEditable<T> {
    
    /**
     * Held only by this wrapper and never written to the model; set through setLabel.
     */
    private EditableLabel label;

    protected AbstractGraphicalEditable(T model) {
        super(model);
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public T getModel() {
        return model;
    }
    
    public void setModel(OMAbstractModelElement model) {
        super.setModel(model);
    }

    @Override
    public double getX() {
        return ((OMAbstractGraphicalElement)model).getX();
    }

    @Override
    public void setX(double x) {
        ((OMAbstractGraphicalElement)model).setX(x);
    }

    @Override
    public double getY() {
        return ((OMAbstractGraphicalElement)model).getY();
    }

    @Override
    public void setY(double y) {
        ((OMAbstractGraphicalElement)model).setY(y);
    }

    @Override
    public Point getPosition() {
        // Builds a new PrecisionPoint on each call, so fractional coordinates are kept and
        // changing the returned point does not move the model.
        return new PrecisionPoint(getX(), getY());
    }

    @Override
    public void setPosition(Point p) {
        // preciseX and preciseY keep double precision, so a PrecisionPoint is not rounded to
        // integers.
        setPosition(p.preciseX(), p.preciseY());
    }

    @Override
    public void setPosition(double x, double y) {
        // X and Y are written as two separate model calls, X first.
        setX(x);
        setY(y);
    }
    
    @Override
    public void setLabel(EditableLabel label) {
        this.label = label;
        
    }

    @Override
    public EditableLabel getLabel() {
        return label;
    }
    
    @Override
    public String getLabelText() {
        String text = ((OMAbstractGraphicalElement)model).getName();
        
        // Only the first matching type branch is checked. For example, a replicated element named
        // "Queue" gets "Queue [..]". A shadow gets the marker only when its parent is a dynamic
        // variable that is an array.
        if (model instanceof IReplicatable) {
            
            if (ModelUtilities.isReplicated((IReplicatable)model)) {
                
                text += " [..]"; //$NON-NLS-1$
            }
        } else if (model instanceof OMDynamicVariable) {
            
            if (((OMDynamicVariable)model).isArray()) {
                
                text += " [..]"; //$NON-NLS-1$
            }
        } else if (model instanceof OMShadow) {
            
            OMShadow shadow = (OMShadow)model;
            
            if (shadow.getParent() instanceof OMDynamicVariable && 
                    ((OMDynamicVariable)shadow.getParent()).isArray()) {
                
                text += " [..]"; //$NON-NLS-1$
            }
        } else if (model instanceof OMParameter) {
            if (ModelUtilities.isArray((OMParameter)model)) {
                text += " [..]"; //$NON-NLS-1$
            }
        }
        
        return text;
    }
    
    @Override
    public boolean isLabelVisible() {
        return ((OMAbstractGraphicalElement)model).isShowLabel();
    }

    @Override
    public Set<String> getAffectedProperties() {
        // Returns null; no affected properties are reported at this level.
        return null;
    }
}
