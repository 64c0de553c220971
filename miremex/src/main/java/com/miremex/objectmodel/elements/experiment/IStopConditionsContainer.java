/*
 * Declares an editable list of stop conditions reached by position, with adding at the end or at
 * an index, and replacing, reading or removing at an index.
 */
package com.miremex.objectmodel.elements.experiment;

import java.util.List;

public interface IStopConditionsContainer {
    public OMConditionBase getStopCondition(final int index);
    /**
     * This overload returns an int, while the overload that takes an index returns nothing.
     */
    public int addStopCondition(final OMConditionBase stopCondition);
    public void addStopCondition(final int index, final OMConditionBase stopCondition);
    public void setStopCondition(final int index, final OMConditionBase stopCondition);
    public void removeStopCondition(final int index);

    public List<OMConditionBase> getAdditionalStopConditions();
}
