/*
 * Single-method contract that receives an open JDBC connection to export table data and may throw
 * any exception.
 */
package com.miremex.engine.database;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;

import java.sql.Connection;

@MireMexInternalCodegenAPI
public interface TableDataExporter {

    @MireMexInternalAPI
    void exportTableDataOnFinish(Connection connection) throws Exception;
}
