/*
 * Holds the name, class and units given at construction in final fields and returns them
 * unchanged, so IRunValueAccessor can look up a value by this descriptor.
 */
package com.miremex.engine;

@MireMexInternalCodegenAPI
public class IRunValueDescriptorImpl<T> implements IRunValueDescriptor<T>
{
private final String name;
private final Class<T> type;
private final IUnits<?> units;


public IRunValueDescriptorImpl(String name, Class<T> type, IUnits<?> units)
    {
    this.name = name;
    this.type = type;
    this.units = units;
    }


@Override
public String getName()
    {  return name;  }


@Override
public Class<T> getType()
    {  return type;  }


@Override
public IUnits<?> getUnits()
    {  return units;  }
}
