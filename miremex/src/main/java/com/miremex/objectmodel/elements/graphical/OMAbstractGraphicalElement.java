/*
 * Declares the common properties of graphical model elements: a position through IXY and IMovable,
 * an optional label with a show-label flag, an embedded-icon flag, and registration of
 * property-change listeners. Two deprecated accessor pairs stay in place, and default methods
 * under newer names forward to them.
 */
package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

import java.beans.PropertyChangeListener;

public interface OMAbstractGraphicalElement
        extends OMAbstractModelElement, IMovable, IXY {

    /** Listens to this element's property changes, as the editor's figures and editors do. */
    void addPropertyChangeListener(PropertyChangeListener listener);

    void removePropertyChangeListener(PropertyChangeListener listener);

    boolean isEmbeddedIcon();

    void setEmbeddedIcon(boolean embeddedIcon);

    OMLabel getLabel();

    void setLabel(OMLabel label);

    @Deprecated
    public boolean isPublicFlag();

    @Deprecated
    public void setPublicFlag(boolean publicFlag);

    /**
     * By default this forwards to the deprecated public flag, so an implementer supplies only
     * isPublicFlag and setPublicFlag, and both names read and write the same value.
     */
    default boolean isVisibleOnUpperLevel() {
        return isPublicFlag();
    }

    default void setVisibleOnUpperLevel(boolean visibleOnUpperLevel) {
        setPublicFlag(visibleOnUpperLevel);
    }            

    @Deprecated
    public boolean isShowAtRuntime();

    @Deprecated
    void setShowAtRuntime(boolean showAtRuntime);
    
    /**
     * Same forwarding as above: unless overridden, visible maps onto the deprecated
     * show-at-runtime accessors.
     */
    default boolean isVisible() {
    	return isShowAtRuntime();
    };
    
    default void setVisible(boolean visible) {
        setShowAtRuntime(visible); 
    }
    
    boolean isShowLabel();

    void setShowLabel(boolean showLabel);

    /**
     * X and Y are re-declared from the parent interfaces with unchanged signatures.
     */
    @Override
    double getX();

    @Override
    void setX(double x);

    @Override
    double getY();

    @Override
    void setY(double y);
}
