package com.miremex.objectmodel.elements.database;

import com.miremex.codegen.NotEngineClass;
import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.connectivity.OMDatabase;
import com.miremex.objectmodel.elements.references.IReference;

import java.util.Collection;

/**
 * Specifies how data from an external database should be imported to a table in database.
 * 
 */
public interface OMImportSettings extends NotEngineClass, IReadContainer, OMAbstractModelElement {

    /**
     * Auto import is set per import setting, separate from the isAutoImport flag on
     * OMDatabaseTable.
     */
    boolean isAutoImport();

    void setAutoImport(boolean autoImport);

    @Override
    Collection<? extends OMAbstractModelElement> getChildren();

    /**
     * The connection properties describe the external source, while the target table comes from
     * getTableReference().
     */
    OMDatabase getConnectionProperties();

    void setConnectionProperties(OMDatabase connectionProperties);

    /**
     * Name of the external table from which data is imported.
     */
    String getExternalTableName();

    /**
     * see {@link OMImportSettings#getExternalTableName()}
     */
    void setExternalTableName(String tableName);

    /**
     * The reference type restricts the target to a database table, so a view cannot be the target.
     */
    IReference<OMDatabaseTable> getTableReference();

    void setTableReference(IReference<OMDatabaseTable> table_ref);

}
