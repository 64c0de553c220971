/*
 * Adds "Dimensions" and "Array" reads and "Dimensions" and "Type" writes for a parameter, and
 * passes other ids to the superclass.
 */
package com.miremex.objectmodel.support.propertysource;

import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.ArrayList;

public class ParameterPropertySource extends AbstractModelElementPropertySource<OMParameter>
{
    public ParameterPropertySource(OMParameter param)
    {
        super(param);
    }


  @SuppressWarnings("deprecation")
  @Override
  protected Object getCustomPropertyValue(String id)
  {
    if ("Dimensions".equals(id))
    {
      // The parameter's parent must be an active object class whose parent is the model, or the
      // casts throw.
      OMActiveObjectClass aoc = (OMActiveObjectClass) element.getParent();
      if (ModelUtilities.isArray(element))
      {
        // An array parameter pairs its own dimensions with the model's dimensions. A non-array
        // parameter gets two empty lists.
        return new com.miremex.objectmodel.support.propertysource.utils.DimensionsValue(element.getDimensions(), ((OMModel) aoc.getParent()).getDimensions());
      }
      else
      {
        return new com.miremex.objectmodel.support.propertysource.utils.DimensionsValue(new ArrayList<>(), new ArrayList<>());
      }
    }
    else if ("Array".equals(id))
    {
      return ModelUtilities.isArray(element);
    }
    else
    {
      return super.getCustomPropertyValue(id);
    }
  }

  @SuppressWarnings("deprecation")
  @Override
  protected boolean setCustomPropertyValue(String id, Object value)
  {
    boolean handled = true;
    if ("Dimensions".equals(id))
    {
      // Only the current list of the submitted value is stored on the parameter.
      element.setDimensions(((com.miremex.objectmodel.support.propertysource.utils.DimensionsValue) value).getCurrentList());
    }
    else if ("Type".equals(id))
    {
      String val = (String) value;
      // A null type fails this test and reaches setType as null.
      if (val != null && val.startsWith("void"))
      {
        // a type starting with "void" is not applied
        val = "void";
      }
      else
      {
        element.setType((String) value);
      }
    }
    else
    {
      handled = false;
    }

    if(!handled)
    {
      handled = super.setCustomPropertyValue(id, value);
    }
    return handled;
  }

}
