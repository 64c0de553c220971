/*
 * Gathers fully qualified JDBC driver class names as compile-time String constants; javac inlines
 * each value into the classes that read it, so changing one means recompiling those readers.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;

@MireMexInternalAPI
public interface DatabaseConstants {
    String DRIVER_JDBC_MICROSOFT_SQLSERVER = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
    String DRIVER_JDBC_POSTGRESQL          = "org.postgresql.Driver";
    String DRIVER_JDBC_ORACLE              = "oracle.jdbc.driver.OracleDriver";
    String DRIVER_JDBC_MARIADB             = "org.mariadb.jdbc.Driver";
    String DRIVER_JTDS_JDBC               = "net.sourceforge.jtds.jdbc.Driver";
    String DRIVER_UCANACCESS               = "net.ucanaccess.jdbc.UcanaccessDriver";
    String DRIVER_EXCEL_SQLSHEET             = "com.sqlsheet.XlsDriver";
}
