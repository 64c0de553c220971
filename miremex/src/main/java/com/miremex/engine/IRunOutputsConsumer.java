package com.miremex.engine;

/**
 * An interface implemented by the outputs consumer.
 * The following methods are called within the callback {@link
 * IRunConfiguration#getOutputValues(Agent, IRunOutputsConsumer)}
 *
 */
@MireMexInternalAPI
public interface IRunOutputsConsumer
{
/**
 * Store the output parameter value together with its units.
 *
 * @param paramName
 *            the name of the output parameter
 * @param paramClass
 *            the value class
 * @param units
 *            the units of the value
 * @param value
 *            the value to store
 */
@MireMexInternalAPI
public void storeOutput(String paramName, Class<?> paramClass, IUnits<?> units, Object value);


/**
 * Store the output parameter value without units.
 *
 * @param paramName
 *            the name of the output parameter
 * @param paramClass
 *            the value class
 * @param value
 *            the value to store
 */
@MireMexInternalAPI
public default void storeOutput(String paramName, Class<?> paramClass, Object value)
    {  storeOutput(paramName, paramClass, null, value);  }


/**
 * The class is taken from the value itself. A null value is stored with a null class and no units,
 * so its type is not recorded.
 */
@MireMexInternalAPI
public default void storeOutput(String paramName, Object value)
    {  storeOutput(paramName, value != null ? value.getClass() : null, value);  }
}
