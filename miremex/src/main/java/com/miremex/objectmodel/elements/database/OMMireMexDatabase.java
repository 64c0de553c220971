/*
 * A non-graphical database element of the model that holds tables, views, the deprecated groups,
 * import settings, and export and logging settings. getTables and getViews return the direct
 * lists, while getAllTables and getAbstractDatabaseTables also reach tables placed in groups.
 * Export to Excel is set through a resource reference, and the file name, absolute path and
 * resource accessors read from that reference. A separate list of references names the tables to
 * export.
 */
package com.miremex.objectmodel.elements.database;

import com.miremex.codegen.IGeneratable;
import com.miremex.codegen.NotEngineClass;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.PeerReference;
import com.miremex.objectmodel.elements.references.IReferencable;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.elements.references.OMResourceReference;
import com.miremex.objectmodel.elements.resources.OMResource;

import java.util.Collection;
import java.util.List;

/**
 * Database. (Not Graphical).
 *
 */
public interface OMMireMexDatabase extends IGeneratable, NotEngineClass, IContainer,
        OMAbstractModelElement, IDatabaseElement, IReferencable {

    /**
     * @return all tables contained in databases including
     * table included to groups
     */
    Collection<OMAbstractDatabaseTable<?>> getAbstractDatabaseTables();

    /**
     * @return all tables contained in databases including
     * table included to groups
     */
    Collection<OMDatabaseTable> getAllTables();

    boolean isAutoExport();

    void setAutoExport(boolean autoExport);

    /**
     * @forGeneratedApiUse
     */
    @Override
    Collection<? extends OMAbstractModelElement> getChildren();

    String getExportExcelAbsolutePath();

    String getExportExcelFileName();

    OMResource getExportExcelResource();

    OMResourceReference getExportExcelResourceRef();

    void setExportExcelResourceRef(OMResourceReference export_excel_resource_reference);

    /**
     * Marked as an explicit peer reference, unlike the calculated references that OMDatabaseGroup
     * declares for its tables and views.
     */
    @PeerReference(PeerReference.Type.EXPLICIT)
    List<IReference<OMAbstractDatabaseTable<?>>> getExportedTablesReferences();

    /** Should be called only by AL */
    void setExportedTablesReferences(
            List<IReference<OMAbstractDatabaseTable<?>>> exportedTablesReferences);

    /**
     * Each import settings entry links an external table to one table in this database.
     */
    List<OMImportSettings> getImportSettings();

    void setImportSettings(List<OMImportSettings> importSettings);

    /**
     * Input data sources are held as a plain string array, and the setter replaces the whole
     * array.
     */
    String[] getInputDataSources();

    void setInputDataSources(String[] data_input_sources);

    /**
     * The log tables can still be read here, but writing them is deprecated in favour of the isLog
     * flag on each table.
     */
    List<OMDatabaseTable> getLogTables();

    /**
     * @deprecated To store tables must use flag {@link OMAbstractDatabaseTable#isLog()}
     */
    @Deprecated
    void setLogTables(List<OMDatabaseTable> logTables);

    List<OMDatabaseView> getLogViews();

    /**
     * @deprecated Feature is not supported anymore
     */
    @Deprecated
    void setLogViews(List<OMDatabaseView> logViews);

    boolean isLogging();

    void setLogging(boolean logging);

    boolean isShutdownCompact();

    void setShutdownCompact(boolean shutdownCompact);

    List<OMDatabaseTable> getTables();

    List<OMDatabaseView> getViews();

    /**
     * Deprecated feature
     */
    @Deprecated
    List<OMDatabaseGroup> getGroups();

    /**
     * Deprecated feature
     */
    @Deprecated
    void setGroups(List<OMDatabaseGroup> groups);
}
