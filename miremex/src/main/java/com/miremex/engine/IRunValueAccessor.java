package com.miremex.engine;

import java.util.Optional;

@MireMexInternalAPI
public interface IRunValueAccessor
{
/**
 * Returns the value with the given name, type and units, if one is available.
 */
@MireMexInternalAPI
<T> Optional<T> getValue(String valueName, Class<T> type, IUnits<?> units);

/**
 * Unpacks the descriptor into the three-argument lookup. The descriptor must not be null.
 */
@MireMexInternalAPI
public default <T> Optional<T> getValue(IRunValueDescriptor<T> descriptor)
    {  return getValue(descriptor.getName(), descriptor.getType(), descriptor.getUnits());  }
}
