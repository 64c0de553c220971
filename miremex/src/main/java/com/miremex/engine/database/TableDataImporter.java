/*
 * Single-method import contract that takes a Supplier of JDBC connections rather than one
 * connection, and may throw any exception.
 */
package com.miremex.engine.database;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;

import java.sql.Connection;
import java.util.function.Supplier;

@MireMexInternalCodegenAPI
public interface TableDataImporter {

    @MireMexInternalAPI
    void importTableDataOnStartup(Supplier<Connection> connection) throws Exception;
}
