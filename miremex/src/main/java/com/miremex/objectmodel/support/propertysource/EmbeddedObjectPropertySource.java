/*
 * Exposes an embedded object's properties to a property sheet by matching string ids such as
 * "Type", "Parameter Value N", "Parameter Editor Properties N" and the presentation coordinates,
 * and hands unknown ids to the superclass. Reads of a parameter value that is still empty return a
 * new placeholder editor value, or a copy of the default. Each placeholder and copied database
 * query registers a listener that writes it back into its parameter slot once edited. Writes store
 * null when the new value equals the default, so the slot keeps following the default. The search
 * visitor walks the same "Parameter Value i" ids the getter understands.
 */
package com.miremex.objectmodel.support.propertysource;

import com.miremex.objectmodel.elements.EntityCodeValue;
import com.miremex.objectmodel.elements.ICodeNotUnitValue;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.IParameterized;
import com.miremex.objectmodel.elements.IStringCodeValue;
import com.miremex.objectmodel.elements.MaintenanceProfileWithLink;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMParamNameValue;
import com.miremex.objectmodel.elements.OMParamValue;
import com.miremex.objectmodel.elements.database.DatabaseContextTableCodeValue;
import com.miremex.objectmodel.elements.database.DatabaseContextTableColumnCodeValue;
import com.miremex.objectmodel.elements.database.DatabaseQueryCodeValue;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.variables.EditorControlEnum;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.references.OMClassReference;
import com.miremex.objectmodel.elements.references.ReferenceUtil;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.support.KeyValuePair;
import com.miremex.objectmodel.support.search.ISearchVisitor;
import com.miremex.util.CopiableSupport;

import java.util.List;
import java.util.function.Function;

public class EmbeddedObjectPropertySource extends AbstractModelElementPropertySource<OMEmbeddedObject>
{
    public EmbeddedObjectPropertySource(OMEmbeddedObject emo)
    {
        super(emo);
    }

    @Override
  protected Object getCustomPropertyValue(String id)
  {
      // The type name comes from the class reference. Generic parameters are appended only when
      // the reference resolves: name X with parameter string T gives "X<T>".
      if ("Type".equals(id))
      {
          OMClassReference ref = element.getAocReference();
          String type = ref.getElementName();
          // The resolved check guards the cast below. An unresolved reference yields the bare
          // element name.
          if (ref.isResolved())
          {
              OMActiveObjectClass aoc = (OMActiveObjectClass)ref.getElement();
              if (aoc.isGeneric())
              {
                  type += "<"+aoc.getGenericParametersString()+">";
              }
          }
          return type;
      }
      else if (id.startsWith("Parameter Value "))
      {
          return getActualParameterValue(id, element, this::getDefaultParamValue);
      }

      else if (id.startsWith("Parameter Editor Properties "))
      {
          // The index is the numeric suffix: "Parameter Editor Properties 2" gives 2. A
          // non-numeric suffix throws NumberFormatException.
          Integer expressionIndex = Integer.valueOf(id.substring("Parameter Editor Properties ".length()));
          List<OMParamNameValue> paramNameValues = element.getParamNameValues();
          // Both bounds are checked, so negative or too-large indexes reach the exception below
          // instead of the list.
          if (expressionIndex < paramNameValues.size() && expressionIndex >= 0)
          {
              OMParamNameValue paramNameValue = paramNameValues.get(expressionIndex);
              return paramNameValue.getEditorProperties();
          }
          throw new IndexOutOfBoundsException("GETTER: expression index : " + expressionIndex + ", out of bounds!");
      }
      else if ("Statistics".equals(id))
      {
          return element.getStatistics();
      }
      else if ("Presentation x".equals(id))
      {
          return element.getPresentationX();
      }
      else if ("Presentation y".equals(id))
      {
          return element.getPresentationY();
      }
      else if ("Presentation z".equals(id))
      {
          return element.getPresentationZ();
      }
      else if ("Presentation latitude".equals(id))
      {
          return element.getPresentationLatitude();
      }
      else if ("Presentation longitude".equals(id))
      {
          return element.getPresentationLongitude();
      }
      else if ("Presentation rotation".equals(id))
      {
          return element.getPresentationRotation();
      }
      else if ("Rotation Code".equals(id))
      {
          return element.getPresentationRotationCode();
      }
      else
      {
          return super.getCustomPropertyValue(id);
      }
  }
    /**
     * Static, and takes the owner and the default-value function as arguments, so it uses no
     * instance state. It returns the stored value when it has content. Otherwise it returns a
     * fresh placeholder or a copy of the default.
     */
    @SuppressWarnings("rawtypes")
    public static ICodeValue getActualParameterValue(String id, IParameterized owner,
                                                     Function<OMParameter, ICodeValue> defaultValueFunc)
    {
        // "Parameter Value 3" parses to index 3 into the owner's parameter value list.
        Integer expressionIndex = Integer.valueOf(id.substring("Parameter Value ".length()));
        List<OMParamValue> paramValues = owner.getParamValues();
        if(expressionIndex >= 0 && expressionIndex < paramValues.size())
        {
            OMParamValue paramValue = paramValues.get(expressionIndex);
            ICodeValue value = paramValue.getValue();
            OMParameter parameter = paramValue.getParameter();
            ICodeValue defValue = defaultValueFunc.apply(parameter);
            // A value counts as empty only if it is null, or if it is a string code value with
            // empty content and the parameter is not "arrivalDate". Non-null values of other kinds
            // are never empty, and an arrivalDate value is treated as empty only when null.
            boolean valueIsEmpty = false;
            if(value == null)
            {
                valueIsEmpty = true;
            }
            else
            {
                if((value instanceof IStringCodeValue)&&!parameter.getName().equals("arrivalDate"))
                {
                    valueIsEmpty = value.isEmpty();
                }
            }
            // Each placeholder branch sets paramValue as parent and adds a listener that stores
            // the placeholder into paramValue on its first property change. Until then the slot
            // itself stays empty.
            if(valueIsEmpty)
            {
                // A "TableInput" parameter gets a table placeholder whatever its editor or
                // default.
                if(parameter.getType().equals("TableInput"))
                {
                    DatabaseContextTableCodeValue tableCodeValue = new DatabaseContextTableCodeValue();
                    tableCodeValue.setParent(paramValue);
                    tableCodeValue.addPropertyChangeListener(event-> paramValue.setValue(tableCodeValue));
                    value = tableCodeValue;
                }
                else if(parameter.getType().equals("MaintenanceProfile")
                        &&parameter.getParamEditor().getEditorControlType() == EditorControlEnum.PROFILE_CREATOR&&
                        ModelUtilities.isEmpty(defValue))
                {
                    MaintenanceProfileWithLink mp = new MaintenanceProfileWithLink();
                    mp.setParent(paramValue);
                    mp.addPropertyChangeListener(event-> paramValue.setValue(mp));
                    value = mp;
                }
                else if(parameter.getType().equals("Agent")&&
                        parameter.getParamEditor().getEditorControlType()==EditorControlEnum.AGENT_CREATOR&&
                        (ModelUtilities.isEmpty(defValue)||"new Agent()".equals(defValue.getCode())))
                {
                    EntityCodeValue cv = new EntityCodeValue();
                    cv.setParent(paramValue);
                    cv.addPropertyChangeListener(event->
                    {
                        paramValue.setValue(cv);
                    });
                    value = cv;
                }
                else if(parameter.getType().equals("Class<? extends Agent>")&&
                        parameter.getParamEditor().getEditorControlType()==EditorControlEnum.AGENT_CLASS&&
                        (ModelUtilities.isEmpty(defValue)||"Agent.class".equals(defValue.getCode())))
                {
                    EntityCodeValue cv = new EntityCodeValue(false);
                    cv.setParent(paramValue);
                    cv.addPropertyChangeListener(event->
                    {
                        paramValue.setValue(cv);
                    });
                    value = cv;
                }
                else if(parameter.getName().equals("arrivalDate"))
                {
                    DatabaseContextTableColumnCodeValue columnValue = new DatabaseContextTableColumnCodeValue();
                    columnValue.setParent(paramValue);
                    columnValue.addPropertyChangeListener(event->
                    {
                        paramValue.setValue(columnValue);
                    });
                    value = columnValue;
                }
                else
                {
                    // The fallback is a copy of the default, owned by paramValue. The copy can be
                    // null, and is then returned as null.
                    value = CopiableSupport.copyCodeValue(defValue, true);
                    if(value!=null)
                    {
                        ModelUtilities.setCodeValueOwner(value, paramValue);
                    }
                    // Only a copy that unwraps to a database query gets a write-back listener.
                    // Other copied defaults are not stored when they change. The listener stores
                    // the original value, not the unwrapped one.
                    ICodeNotUnitValue propertyValue = ModelUtilities.toNotUnitValue(value);
                    if(propertyValue instanceof DatabaseQueryCodeValue)
                    {
                        ICodeValue finalPropertyValue = value;
                        ((DatabaseQueryCodeValue)propertyValue).addPropertyChangeListener(event->
                        {
                            paramValue.setValue(finalPropertyValue);
                        });
                    }
                }
            }
            return value;
        }
        throw new IndexOutOfBoundsException("GETTER: expression index : " + expressionIndex + ", out of bounds!");
    }
    /**
     * The class-level default from the resolved active object class wins. When the reference is
     * not OK, the parameter's own default is used.
     */
    private ICodeValue getDefaultParamValue(OMParameter param)
    {
        OMClassReference ref = element.getAocReference();
        if(ReferenceUtil.isOK(ref))
        {
            OMActiveObjectClass ac = (OMActiveObjectClass)ref.getElement();
            return ModelUtilities.getDefaultParameterValue(ac, param);
        }
        return param.getDefaultValue();
    }

    /**
     * The handled flag records whether an id matched here. Ids that match nothing go to the
     * superclass, whose result is returned.
     */
    @Override
    protected boolean setCustomPropertyValue(String id, Object value)
    {
        boolean handled = true;
        if (id.startsWith("Parameter Value "))
        {
            setActualParameterValue(id, element, (ICodeValue)value, this::getDefaultParamValue);
        }
        else if (id.startsWith("Parameter Editor Properties "))
        {
            Integer expressionIndex = Integer.valueOf(id.substring("Parameter Editor Properties ".length()));

            List<OMParamNameValue> paramNameValues = element.getParamNameValues();
            if (expressionIndex >= paramNameValues.size() || expressionIndex < 0)
            {
                throw new IndexOutOfBoundsException("SETTER: expression index : " + expressionIndex + ", out of bounds!");
            }
            // The value must be a key/value pair, and each call sets one editor property on the
            // indexed entry.
            KeyValuePair<String, String> pair = (KeyValuePair<String, String>) value;
            paramNameValues.get(expressionIndex).setEditorPropertyValue(pair.getKey(),pair.getValue());
        }

        else if ("Presentation x".equals(id))
        {
            // The casts need the exact boxed types (Double, Float, String). Passing an Integer,
            // for example, throws ClassCastException.
            element.setPresentationX((Double)value);
        }
        else if ("Presentation y".equals(id))
        {
            element.setPresentationY((Double)value);
        }
        else if ("Presentation z".equals(id))
        {
            element.setPresentationZ((Double)value);
        }
        else if ("Presentation latitude".equals(id))
        {
            element.setPresentationLatitude((Double)value);
        }
        else if ("Presentation longitude".equals(id))
        {
            element.setPresentationLongitude((Double)value);
        }
        else if ("Presentation rotation".equals(id))
        {
            element.setPresentationRotation((Float)value);
        }
        else if ("Rotation Code".equals(id))
        {
            element.setPresentationRotationCode((String)value);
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

    /**
     * Stores a value into the indexed parameter slot. A string value equal to the string default
     * (compared with equalsTrimmed) is stored as null, so the slot keeps inheriting the default.
     * Non-string values are stored as given.
     */
    @SuppressWarnings("rawtypes")
    public static void setActualParameterValue(String id, IParameterized owner, ICodeValue value,
                                               Function<OMParameter, ICodeValue> defaultValueFunc)
    {
        Integer expressionIndex = Integer.valueOf(id.substring("Parameter Value ".length()));
        List<OMParamValue> paramValues = owner.getParamValues();
        if (expressionIndex < paramValues.size() && expressionIndex >= 0)
        {
            OMParamValue paramValue = paramValues.get(expressionIndex);
            OMParameter parameter = paramValue.getParameter();
            ICodeValue defValue = defaultValueFunc.apply(parameter);
            if (value instanceof IStringCodeValue && defValue instanceof IStringCodeValue &&
                ((IStringCodeValue) value).equalsTrimmed((IStringCodeValue)defValue))
            {
                // && binds tighter than ||, so these are three separate exceptions. If "new
                // Agent()" were stored as null, the getter would show an empty agent-creator
                // placeholder instead. A null arrivalDate would likewise become a column
                // placeholder.
                if(parameter.getType().equals("Agent")&&"new Agent()".equals(value.getCode())||
                   parameter.getType().equals("Class<? extends Agent>")&&"Agent.class".equals(value.getCode())||
                   parameter.getName().equals("arrivalDate"))
                {
                    paramValue.setValue(value);
                }
                else
                {
                    paramValue.setValue(null);
                }
            }
            else
            {
                paramValue.setValue(value);
            }
        }
        else
        {
            throw new IndexOutOfBoundsException("SETTER: expression index : " + expressionIndex + ", out of bounds!");
        }
    }
    /**
     * After the superclass visit, each parameter value is visited under the same "Parameter Value
     * i" id the getter parses. Parameters hidden in the parent class are skipped, and every index
     * is visited when there is no parent class.
     */
    @Override
    public void accept(ISearchVisitor visitor, boolean visitChildren)
    {
        super.accept(visitor, visitChildren);
        final OMActiveObjectClass parentAOC = ModelUtilities.getParentAOC(element);
        for(int i = 0; i<element.getParamValues().size();++i)
        {
            if(parentAOC==null||
               !ModelUtilities.isParameterHidden(element, parentAOC, element.getParamValues().get(i).getParameter()))
            {
                accept(visitor, "Parameter Value "+i);
            }
        }
    }
}
