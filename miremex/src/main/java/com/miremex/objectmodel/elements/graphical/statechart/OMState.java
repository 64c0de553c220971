package com.miremex.objectmodel.elements.graphical.statechart;

import com.miremex.objectmodel.elements.PeerReference;
import com.miremex.objectmodel.elements.graphical.IResizable;

import java.util.Collection;

/**
 * Statecharts state class
 */
public interface OMState extends IResizable, OMBaseState {
    /**
     * Elements nested in this state. Marked as an EXPLICIT peer reference, while getChildStates()
     * is CALCULATED_ALIEN.
     */
    @PeerReference(PeerReference.Type.EXPLICIT)
    public Collection<OMAbstractStateChartElement> getChildElements();

    /**
     * @see #getChildElements()
     */
    public void setChildElements(Collection<OMAbstractStateChartElement> elements);

    /**
     * Child states of this state. There is no setter here; only getChildElements() has one.
     */
    @PeerReference(PeerReference.Type.CALCULATED_ALIEN)
    public Collection<OMState> getChildStates();

    /**
     * Code of the entry action
     */
    public String getEntryAction();

    /**
     * @see #getEntryAction()
     */
    public void setEntryAction(String value);

    /**
     * Code of the exit action
     */
    public String getExitAction();

    /**
     * @see #getExitAction()
     */
    public void setExitAction(String value);

    /**
     * The fill color of the object.
     */
    public Integer getFillColor();

    /**@see #getFillColor()*/
    public void setFillColor(Integer value);

    /**
     * The height of the object.
     */
    @Override
    public double getHeight();

    /** @see #getHeight() */
    @Override
    public void setHeight(double value);


    /**
     * The width of the object.
     */
    @Override
    public double getWidth();
    /** @see #getWidth()*/
    @Override
    public void setWidth(double value);
}
