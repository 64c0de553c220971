/*
 * Reads and writes one "Generic Parameters Substitute" property through GenericParamUtils, and
 * passes other ids to the superclass.
 */
package com.miremex.objectmodel.support.propertysource;

import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.graphical.OMGenericParameterSubstitute;
import com.miremex.util.generic.GenericParamUtils;

public class GenericParameterSubstitutePropertySource extends AbstractModelElementPropertySource<OMGenericParameterSubstitute>
{

  public GenericParameterSubstitutePropertySource(OMGenericParameterSubstitute element)
  {
    super(element);
  }

  @Override
  protected boolean setCustomPropertyValue(String id, Object value)
  {
    boolean result = false;

    if ("Generic Parameters Substitute".equals(id))
    {
      // The cast happens before the comparison, so a non-CodeValue value throws even when it is
      // equal.
      CodeValue v = (CodeValue) value;
      // The element is written only when the new value differs from the current actual value. The
      // id still counts as handled either way.
      if (!GenericParamUtils.getActualValue(getElement()).equals(value))
      {
        getElement().setValue(v);
      }
      result = true;
    }

    if (!result)
    {
      result = super.setCustomPropertyValue(id, value);
    }

    return result;
  }

  @Override
  protected Object getCustomPropertyValue(String id)
  {
    if ("Generic Parameters Substitute".equals(id))
    {
      return GenericParamUtils.getActualValue(getElement());
    }
    else
    {
      return super.getCustomPropertyValue(id);
    }
  }
}
