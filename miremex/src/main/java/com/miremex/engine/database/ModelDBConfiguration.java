/*
 * Holds the settings ModelDBConnectivity opens its connection with, in final fields: database
 * type, JDBC URL, login and password. Both DBType values load the same HSQLDB driver.
 */
package com.miremex.engine.database;

import com.miremex.engine.MireMexInternalAPI;

@MireMexInternalAPI
public class ModelDBConfiguration {

    public enum DBType {HSQLDB_FILE, HSQLDB_SERVER}

    public final DBType type;
    public final String connectionURL;
    public final String login;
    public final String password;

    public ModelDBConfiguration(DBType type, String connectionURL, String login, String password) {
        this.type = type;
        this.connectionURL = connectionURL;
        this.login = login;
        this.password = password;
    }
}
