package com.miremex.objectmodel.elements.database;

import com.miremex.codegen.NotEngineClass;
import com.miremex.objectmodel.elements.IAMECodeValue;
import com.miremex.objectmodel.elements.ICodeNotUnitValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.util.IAMEWithoutId;

/**
 * Allows binding table column with parameters of SQL query.
 */
public interface OMDatabaseContextTableColumnCodeValue
        extends NotEngineClass, IAMECodeValue, ICodeNotUnitValue, OMAbstractModelElement, IAMEWithoutId {

    /**
     * The text which be bind to parameter in format "{column_reference}{&lt;cell value&gt;}".
     */
    @Override
    String getCode();

    /**
     * The reference which will be used database table column value.
     */
    IReference<OMAbstractDatabaseColumn> getColumnReference();

    /**
     * forGeneratedApiUse
     */
    void setColumnReference(IReference<OMAbstractDatabaseColumn> column);

    /**
     * forGeneratedApiUse
     */
    @Override
    boolean isEmpty();
}
