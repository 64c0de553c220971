package com.miremex.objectmodel.elements.graphical.statechart;

/**
 * Statecharts history state
 */
public interface OMHistoryState  extends OMBaseState {

    /**
     * Returns the code of the action. getType() separately selects deep or shallow history.
     */
    public String getAction();

    /**
     * @see #getAction()
     */
    public void setAction(String action);

    /**
     * Describes the type of this history state. For more details see description of {@link HistoryStateTypeEnum} values.
     */
    public HistoryStateTypeEnum getType();

    /**
     * @see #getType()
     */
    public void setType(HistoryStateTypeEnum type);

}
