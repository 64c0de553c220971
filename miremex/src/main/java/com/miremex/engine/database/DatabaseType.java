/*
 * Lists database kinds, each tied to the JDBC driver class name that getDefaultDriverName returns;
 * CUSTOM carries no default and yields null.
 */
package com.miremex.engine.database;

public enum DatabaseType {

    EXCEL("com.sqlsheet.XlsDriver"),
    ACCESS("net.ucanaccess.jdbc.UcanaccessDriver"),
    MSSQL("net.sourceforge.jtds.jdbc.Driver"),
    POSTGRESQL("org.postgresql.Driver"),
    ORACLE("oracle.jdbc.driver.OracleDriver"),
    MARIADB("org.mariadb.jdbc.Driver"),
    CUSTOM(null);




    private final String driverName;

    DatabaseType(String driverName) {
        this.driverName = driverName;
    }

    public String getDefaultDriverName() {
        return driverName;
    }

}
