package com.miremex.objectmodel.elements.graphical.statechart;

import com.miremex.codegen.IEngineClassPresenter;
import com.miremex.objectmodel.elements.ICodeUnitValue;
import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.geometry.OMPoint2D;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.units.RateUnits;
import com.miremex.objectmodel.elements.units.TimeUnits;

import java.util.Collection;

/**
 * Statecharts transitions class
 */
public interface OMTransition extends  IEngineClassPresenter,
                                       IReadContainer,
                                       IPolylineModel<OMPoint2D>,
                                       IConnection,
                                       OMAbstractStateConnection {
    /**
     * Returns the code of the action.
     */
    @Override
    public String getAction();

    /**
     * @see #getAction()
     */
    @Override
    public void setAction(String value);


    /**
     * Child model elements of the transition. The wildcard type lets callers read the collection
     * but not add elements to it.
     */
    @Override
    public Collection<? extends OMAbstractModelElement> getChildren();

    /**
     * Returns the code of the condition.
     */
    public String getCondition();

    /**
     * @see #getCondition()
     */
    public void setCondition(String value);


    /**
     * Indicates whether transition has default priority
     */
    public boolean isDefaultTransition();

    /**
     * Sets whether the transition has default priority; see isDefaultTransition().
     */
    public void setDefaultTransition(boolean defaultTransition);


    /**
     * Code of the equals expression, the equalsTo counterpart of getSatisfiesExpression().
     */
    public String getEqualsExpression();

    /**
     * @see #getEqualsExpression()
     */
    public void setEqualsExpression(String value);


    /**
     * Message receiving policy for the message trigger. The satisfies value uses
     * getSatisfiesExpression().
     */
    public  MessageFilterTypeEnum getFilterType();

    /**
     * @see #getFilterType()
     */
    public void setFilterType(MessageFilterTypeEnum value);


    /**
     * Returns the code of the guard.
     */
    public String getGuard();

    /**
     * @see #getGuard()
     */
    public void setGuard(String value);


    /**
     * Offset of the transition icon.
     */
    public double getIconOffset();

    /**
     * @see #getIconOffset()
     */
    public void setIconOffset(double value);


    /**
     * The message type, used by {@link TriggerEnum#message}
     */
    public String getMessageType();

    /**
     * @see #getMessageType()
     */
    public void setMessageType(String value);


    /**
     * Path points in 2D, as for the other state connections.
     */
    @Override
    public OMPointList<OMPoint2D> getPointList();
    @Override
    public void setPointList(OMPointList<OMPoint2D> pointList);

    /**
     * The rate, used by {@link TriggerEnum#rate}
     */
    public ICodeUnitValue<?, RateUnits> getRate();

    /**
     * @see #getRate()
     */
    public void setRate(ICodeUnitValue<?, RateUnits> value);


    /**
     * The predicate which processed messages must satisfy, used by {@link MessageFilterTypeEnum#satisfies}
     */
    public String getSatisfiesExpression();

    /**
     * @see #getSatisfiesExpression()
     */
    public void setSatisfiesExpression(String value);


    /**
     * Source and target are IConnectable, so the type admits any connectable element at either
     * end, not only OMState.
     */
    @Override
    public IConnectable getSource();
    @Override
    public void setSource(IConnectable source);

    @Override
    public IConnectable getTarget();
    @Override
    public void setTarget(IConnectable target);


    /**
     * The time after which the transition fires, used by {@link TriggerEnum#timeout}
     */
    public ICodeUnitValue<?, TimeUnits> getTimeout();

    /**
     * @see #getTimeout()
     */
    public void setTimeout(ICodeUnitValue<?, TimeUnits> value);


    /**
     * Selects which trigger property applies: getTimeout() for timeout, getRate() for rate, and
     * getMessageType() for message.
     */
    public TriggerEnum getTrigger();

    public void setTrigger(TriggerEnum triggerType);
}
