/*
 * Declares the model of a database connectivity element placed on a graphical level and presented
 * to the engine through IEngineClassPresenter. It holds the connection settings (URL, host,
 * database name, login, password, JDBC driver class name), a DatabaseTypeEnum kind, a
 * connect-on-startup flag and a reference to a resource. A test date and a test status string sit
 * beside these settings. The interface only declares accessors, so every rule about these values
 * lies in its implementations.
 */
package com.miremex.objectmodel.elements.graphical.connectivity;

import com.miremex.codegen.IEngineClassPresenter;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.references.OMResourceReference;
import com.miremex.objectmodel.elements.resources.OMResource;

import java.util.Date;

/**
 * Describes MireMex Database class
 */
public interface OMDatabase extends IEngineClassPresenter, OMAbstractGraphicalElement {

    boolean isConnectOnStartup();

    void setConnectOnStartup(boolean connectOnStartup);

    String getConnectionURL();

    void setConnectionURL(String connectionURL);

    String getDatabaseName();

    void setDatabaseName(String databaseName);

    DatabaseTypeEnum getDatabaseType();

    void setDatabaseType(DatabaseTypeEnum databaseType);

    /**
     * The file name is read-only here; there is no matching setter, so any change has to go
     * through something other than this interface.
     */
    String getFileName();

    String getHost();

    void setHost(String host);

    String getJdbcDriverClassName();

    void setJdbcDriverClassName(String jdbcDriverClassName);

    String getLogin();

    void setLogin(String login);

    String getPassword();

    void setPassword(String password);

    /**
     * Only the resource reference has a setter; the resource itself is exposed read-only beside
     * it.
     */
    OMResource getResource();

    OMResourceReference getResourceReference();

    void setResourceReference(OMResourceReference omResourceReference);

    Date getTestDate();

    void setTestDate(Date testDate);

    String getTestStatus();

    void setTestStatus(String testStatus);
}
