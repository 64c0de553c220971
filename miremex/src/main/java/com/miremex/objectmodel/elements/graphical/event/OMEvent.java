/*
 * Describes an event set up by a trigger type from EventTriggerTypeEnum, with a condition string,
 * a rate in RateUnits, a timeout in TimeUnits and a timeout mode from EventTimeoutModeEnum.
 */
package com.miremex.objectmodel.elements.graphical.event;

import com.miremex.codegen.IEngineClassPresenter;
import com.miremex.objectmodel.elements.ICodeUnitValue;
import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.units.RateUnits;
import com.miremex.objectmodel.elements.units.TimeUnits;

import java.util.Collection;

public interface OMEvent extends IEngineClassPresenter, IReadContainer, OMAbstractEvent {

    String getCondition();

    void setCondition(String condition);

    /**
     * Narrows the children inherited from IReadContainer to model elements.
     */
    @Override
    Collection<? extends OMAbstractModelElement> getChildren();

    EventTimeoutModeEnum getMode();

    void setMode(EventTimeoutModeEnum mode);

    ICodeUnitValue<?, RateUnits> getRate();

    void setRate(ICodeUnitValue<?, RateUnits> rate);

    ICodeUnitValue<?, TimeUnits> getTimeout();

    void setTimeout(ICodeUnitValue<?, TimeUnits> timeout);

    /**
     * There is no matching setter, so callers change the recurring settings through the setters of
     * the returned object.
     */
    OMRecurringEventProperties getTimeoutEventProperties();

    EventTriggerTypeEnum getTriggerType();

    void setTriggerType(EventTriggerTypeEnum triggerType);
}
