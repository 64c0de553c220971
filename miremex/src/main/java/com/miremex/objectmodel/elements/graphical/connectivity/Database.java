/*
 * Describes a database for the model: its kind, then either a resource file or host, database
 * name, login, password, connection URL and driver class. It also holds the date and status of a
 * connection test and whether to connect at startup. Each setter stores its value and fires a
 * property change, named after the field's Property annotation where there is one. The Hide
 * annotations are keyed to the "DB Type" property, so the chosen kind decides which fields are
 * hidden in the editor.
 */
package com.miremex.objectmodel.elements.graphical.connectivity;

import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.references.OMResourceReference;
import com.miremex.objectmodel.elements.resources.OMResource;
import com.miremex.objectmodel.metadata.annotation.Condition;
import com.miremex.objectmodel.metadata.annotation.Hide;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.HideDisableValue;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

import java.util.Date;

/**
 * A database the model reads and writes: its kind, its file or connection, and how it is opened.
 */
public class Database extends AbstractGraphicalElement implements OMDatabase {

	/**
	 * Starts as EXCEL_ACCESS. Under the Hide conditions below, that leaves the resource chooser
	 * visible and hides host, database name, login, password, URL and driver class.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.DB_TYPE)
	@Property("DB Type")
	private DatabaseTypeEnum databaseType = DatabaseTypeEnum.EXCEL_ACCESS;

	/**
	 * Hidden for MS SQL Server, PostgreSQL, Oracle, MariaDB and Other, so among the listed kinds
	 * only Excel/Access keeps it. getFileName, getResource and getDbFileName all read through this
	 * reference.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@Widget(WidgetType.EXCEL_ACCESS_RESOURCE_CHOOSER)
	@Hide(conditions = @Condition(propertyName = "DB Type", values = {HideDisableValue.DB_TYPE_MS_SQL_SERVER, HideDisableValue.DB_TYPE_POSTGRESQL, HideDisableValue.DB_TYPE_ORACLE, HideDisableValue.DB_TYPE_MARIADB, HideDisableValue.DB_TYPE_OTHER}))
	@Label(LabelsRepo.DB_RESOURCE)
	@Property("DB_RESOURCE_PROP")
	private OMResourceReference resourceReference;

	/**
	 * Hidden for Excel/Access and Other, so among the listed kinds it is left for MS SQL Server,
	 * PostgreSQL, Oracle and MariaDB.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@Widget(WidgetType.TEXT_EDITOR)
	@Hide(conditions = @Condition(propertyName = "DB Type", values = {HideDisableValue.DB_TYPE_EXCEL_ACCESS, HideDisableValue.DB_TYPE_OTHER}))
	@Label(LabelsRepo.DB_HOST)
	@Property("DB Host")
	private String host;

	/**
	 * Has the same Hide condition as host, so the two fields appear and disappear together.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@Widget(WidgetType.TEXT_EDITOR)
	@Hide(conditions = @Condition(propertyName = "DB Type", values = {HideDisableValue.DB_TYPE_EXCEL_ACCESS, HideDisableValue.DB_TYPE_OTHER}))
	@Label(LabelsRepo.DB_NAME)
	@Property("DB Database Name")
	private String databaseName;

	/**
	 * Hidden only for Excel/Access, so unlike host and database name it remains visible for Other.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@Widget(WidgetType.TEXT_EDITOR)
	@Hide(conditions = @Condition(propertyName = "DB Type", values = {HideDisableValue.DB_TYPE_EXCEL_ACCESS}))
	@Label(LabelsRepo.DB_LOGIN)
	@Property("Login")
	private String login;

	/**
	 * Shares the login condition and is hidden for Excel/Access only.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@Widget(WidgetType.TEXT_EDITOR)
	@Hide(conditions = @Condition(propertyName = "DB Type", values = {HideDisableValue.DB_TYPE_EXCEL_ACCESS}))
	@Label(LabelsRepo.DB_PASSWORD)
	@Property("Password")
	private String password;

	/**
	 * Hidden for every listed kind except Other. With Other, the visible fields are login,
	 * password, this URL and the driver class, because host, database name and resource are
	 * hidden.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@Widget(WidgetType.TEXT_EDITOR)
	@Hide(conditions = @Condition(propertyName = "DB Type", values = {HideDisableValue.DB_TYPE_EXCEL_ACCESS, HideDisableValue.DB_TYPE_MS_SQL_SERVER, HideDisableValue.DB_TYPE_POSTGRESQL, HideDisableValue.DB_TYPE_ORACLE, HideDisableValue.DB_TYPE_MARIADB}))
	@Label(LabelsRepo.DB_CONNECTION_URL)
	@Property("DB Connection Url")
	private String connectionURL;

	/**
	 * Hidden for Excel/Access, PostgreSQL, Oracle and MariaDB, so among the listed kinds it stays
	 * for MS SQL Server and Other.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@Widget(WidgetType.TEXT_EDITOR)
	@Hide(conditions = @Condition(propertyName = "DB Type", values = {HideDisableValue.DB_TYPE_EXCEL_ACCESS, HideDisableValue.DB_TYPE_POSTGRESQL, HideDisableValue.DB_TYPE_ORACLE, HideDisableValue.DB_TYPE_MARIADB}))
	@Label(LabelsRepo.DB_JDBC_DRIVER)
	@Property("DB JDBC Driver Class Name")
	private String jdbcDriverClassName;

	/**
	 * This field, testStatus and connectOnStartup carry no editor annotations. Their setters fire
	 * "Test Date", "Test Status" and "Connect On Startup".
	 */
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
		firePropertyChange("DB Connection Url", old, connectionURL);
	}

	@Override
	public String getDatabaseName() {
		return databaseName;
	}

	@Override
	public void setDatabaseName(String databaseName) {
		String old = this.databaseName;
		this.databaseName = databaseName;
		firePropertyChange("DB Database Name", old, databaseName);
	}

	@Override
	public DatabaseTypeEnum getDatabaseType() {
		return databaseType;
	}

	@Override
	public void setDatabaseType(DatabaseTypeEnum databaseType) {
		DatabaseTypeEnum old = this.databaseType;
		this.databaseType = databaseType;
		firePropertyChange("DB Type", old, databaseType);
	}

	@Override
	public String getFileName() {
		// Null when no resource is referenced; otherwise it is the file name the reference
		// reports.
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
		firePropertyChange("DB Host", old, host);
	}

	@Override
	public String getJdbcDriverClassName() {
		return jdbcDriverClassName;
	}

	@Override
	public void setJdbcDriverClassName(String jdbcDriverClassName) {
		String old = this.jdbcDriverClassName;
		this.jdbcDriverClassName = jdbcDriverClassName;
		firePropertyChange("DB JDBC Driver Class Name", old, jdbcDriverClassName);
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
		// Null without a reference; otherwise it is whatever element the reference returns.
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
		// Fires under "DB_RESOURCE_PROP", the same name as the field's Property annotation.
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
		// Returns the same value as getFileName. The database type is not checked, so a server
		// database that still holds a resource reference also returns that file name.
		return getFileName();
	}
}
