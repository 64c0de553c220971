package com.miremex.objectmodel.elements.graphical.connectivity;

import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.references.OMResourceReference;
import com.miremex.objectmodel.elements.resources.OMResource;
import com.miremex.objectmodel.metadata.annotation.Property;

import java.util.Date;

/**
 * A database the model reads and writes: its kind, its file or connection, and how it is opened.
 */
public class Database extends AbstractGraphicalElement implements OMDatabase {

	private String connectionURL;

	private String databaseName;

	private DatabaseTypeEnum databaseType = DatabaseTypeEnum.EXCEL_ACCESS;


	private String host;

	private String jdbcDriverClassName;

	private String login;

	private String password;

	@Property("DB_RESOURCE_PROP")
	private OMResourceReference resourceReference;

	private Date testDate;

	private String testStatus;

	private boolean connectOnStartup;

	public Database() {
		super();
	}

	@Override
	public String getConnectionURL() {
		return connectionURL;
	}

	@Override
	public void setConnectionURL(String connectionURL) {
		String old = this.connectionURL;
		this.connectionURL = connectionURL;
		firePropertyChange("Connection URL", old, connectionURL);
	}

	@Override
	public String getDatabaseName() {
		return databaseName;
	}

	@Override
	public void setDatabaseName(String databaseName) {
		String old = this.databaseName;
		this.databaseName = databaseName;
		firePropertyChange("Database Name", old, databaseName);
	}

	@Override
	public DatabaseTypeEnum getDatabaseType() {
		return databaseType;
	}

	@Override
	public void setDatabaseType(DatabaseTypeEnum databaseType) {
		DatabaseTypeEnum old = this.databaseType;
		this.databaseType = databaseType;
		firePropertyChange("Database Type", old, databaseType);
	}

	@Override
	public String getFileName() {
		return resourceReference == null ? null : resourceReference.getFileName();
	}

	@Override
	public String getHost() {
		return host;
	}

	@Override
	public void setHost(String host) {
		String old = this.host;
		this.host = host;
		firePropertyChange("Host", old, host);
	}

	@Override
	public String getJdbcDriverClassName() {
		return jdbcDriverClassName;
	}

	@Override
	public void setJdbcDriverClassName(String jdbcDriverClassName) {
		String old = this.jdbcDriverClassName;
		this.jdbcDriverClassName = jdbcDriverClassName;
		firePropertyChange("Jdbc Driver Class Name", old, jdbcDriverClassName);
	}

	@Override
	public String getLogin() {
		return login;
	}

	@Override
	public void setLogin(String login) {
		String old = this.login;
		this.login = login;
		firePropertyChange("Login", old, login);
	}

	@Override
	public String getPassword() {
		return password;
	}

	@Override
	public void setPassword(String password) {
		String old = this.password;
		this.password = password;
		firePropertyChange("Password", old, password);
	}

	@Override
	public OMResource getResource() {
		return resourceReference == null ? null : resourceReference.getElement();
	}

	@Override
	public OMResourceReference getResourceReference() {
		return resourceReference;
	}

	@Override
	public void setResourceReference(OMResourceReference resourceReference) {
		OMResourceReference old = this.resourceReference;
		this.resourceReference = resourceReference;
		firePropertyChange("DB_RESOURCE_PROP", old, resourceReference);
	}

	@Override
	public Date getTestDate() {
		return testDate;
	}

	@Override
	public void setTestDate(Date testDate) {
		Date old = this.testDate;
		this.testDate = testDate;
		firePropertyChange("Test Date", old, testDate);
	}

	@Override
	public String getTestStatus() {
		return testStatus;
	}

	@Override
	public void setTestStatus(String testStatus) {
		String old = this.testStatus;
		this.testStatus = testStatus;
		firePropertyChange("Test Status", old, testStatus);
	}

	@Override
	public boolean isConnectOnStartup() {
		return connectOnStartup;
	}

	@Override
	public void setConnectOnStartup(boolean connectOnStartup) {
		boolean old = this.connectOnStartup;
		this.connectOnStartup = connectOnStartup;
		firePropertyChange("Connect On Startup", old, connectOnStartup);
	}

	/**
	 * @return the file of a file database (Excel or Access)
	 */
	public String getDbFileName() {
		return getFileName();
	}
}
