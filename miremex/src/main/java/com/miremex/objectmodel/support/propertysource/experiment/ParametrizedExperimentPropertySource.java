/*
 * Exposes a parameterized experiment's per-parameter values and per-parameter editor properties as
 * indexed string-keyed properties, on top of what its superclass already handles. Each key is a
 * fixed prefix followed by a zero-based index. The getter and setter parse that index, serve the
 * keys they recognise, and hand every other key to the superclass. The search visitor walks the
 * superclass first and then each indexed parameter value property, so these values are found like
 * ordinary properties.
 */
package com.miremex.objectmodel.support.propertysource.experiment;

import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.OMParamNameValue;
import com.miremex.objectmodel.elements.experiment.ParameterizedExperiment;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.support.KeyValuePair;
import com.miremex.objectmodel.support.propertysource.EmbeddedObjectPropertySource;
import com.miremex.objectmodel.support.search.ISearchVisitor;

import java.util.List;

/**
 * {@link IPropertySource} implementation for {@link ParameterizedExperiment}/subclasses.
 */
public class ParametrizedExperimentPropertySource<T extends ParameterizedExperiment> extends AbstractExperimentWithRootPropertySource<T>
{
    public ParametrizedExperimentPropertySource(T element)
    {
        super(element);
    }

    @Override
    protected Object getCustomPropertyValue(String key)
    {
        // "Parameter Value <n>" keys are resolved by the shared embedded-object helper, which is
        // given each parameter's default value as the fallback accessor.
        if (key.startsWith("Parameter Value "))
        {
            return EmbeddedObjectPropertySource.getActualParameterValue(key, element, OMParameter::getDefaultValue);
        }
        else if (key.startsWith("Parameter Editor Properties "))
        {
            // The text after the prefix is parsed as the index, e.g. "Parameter Editor Properties
            // 2" gives 2; a non-numeric suffix makes Integer.valueOf throw NumberFormatException.
            Integer paramIndex = Integer.valueOf(key.substring("Parameter Editor Properties ".length()));
            List<OMParamNameValue> paramNameValues = element.getParamNameValues();
            // Indices such as -1 or the list size are rejected here, before List.get is reached.
            if( paramIndex >= paramNameValues.size() || paramIndex < 0 )
                throw new IndexOutOfBoundsException("GETTER: expression index : " + paramIndex + ", out of bounds!");

            OMParamNameValue pnv = paramNameValues.get(paramIndex);
            return pnv.getEditorProperties();
        }
        else
        {
            return super.getCustomPropertyValue(key);
        }
    }

    @Override
    protected boolean setCustomPropertyValue(String key, Object value)
    {
        boolean processed = true;
        if( key.startsWith("Parameter Value ") )
        {
            EmbeddedObjectPropertySource.setActualParameterValue(key, element, (ICodeValue)value, OMParameter::getDefaultValue);
        }
        else if (key.startsWith("Parameter Editor Properties "))
        {
            Integer paramIndex = Integer.valueOf(key.substring("Parameter Editor Properties ".length()));
            List<OMParamNameValue> paramNameValues = element.getParamNameValues();
            if( paramIndex >= paramNameValues.size() || paramIndex < 0 )
                throw new IndexOutOfBoundsException("SETTER: expression index : " + paramIndex + ", out of bounds!");
            // The value must be a KeyValuePair, and only that one editor property of the chosen
            // parameter is updated, not its whole set.
            KeyValuePair pair = (KeyValuePair)value;
            paramNameValues.get(paramIndex).setEditorPropertyValue(pair.getKey(), pair.getValue());
        }
        else
        {
            processed  = false;
        }

        // Keys not matched above fall to the superclass, whose answer becomes this method's return
        // value.
        if( !processed )
        {
            processed = super.setCustomPropertyValue(key, value);
        }

        return processed;
    }

    @Override
    public void accept(ISearchVisitor visitor, boolean recursive)
    {
        super.accept(visitor, recursive);
        // The loop bound comes from getParamValues, while the editor-property keys index into
        // getParamNameValues.
        int bound = element.getParamValues().size();
        for( int i = 0 ; i < bound ; i++ )
        {
            // accept as property
            String prop = "Parameter Value " + i;
            accept(visitor, prop);
        }
    }

}
