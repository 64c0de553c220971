/*
 * Describes a query, run either on a table or by an SQL statement. Its rows can be mapped into an
 * embedded object's agents or into a collection, and the query can be set to execute on startup.
 * Each field is independent: every setter changes only its own field and fires its own property
 * change. Switching the query type or the mapping type therefore leaves the SQL statement and both
 * references as they were.
 */
package com.miremex.objectmodel.elements.graphical.connectivity;

import com.miremex.objectmodel.elements.references.ItemReference;

/**
 * A query on a table or by an SQL statement whose rows may be mapped into the agents of an embedded
 * object or into a collection, maybe run when the model starts.
 */
public class Query extends TableStatementElement {

	/**
	 * Defaults to TABLE, while sqlStatement starts as null.
	 */
	private QueryTypeEnum queryType = QueryTypeEnum.TABLE;

	private String sqlStatement;

	private boolean mapping;

	/**
	 * Defaults to ACTIVE_OBJECT while mapping starts as false, so a new query already has a
	 * mapping kind chosen but mapping switched off.
	 */
	private QueryMappingTypeEnum mappingType = QueryMappingTypeEnum.ACTIVE_OBJECT;

	/**
	 * Both references are wildcard-typed, and either can be set whatever the mapping type is; both
	 * can also be set at the same time.
	 */
	private ItemReference<?> embeddedObjectReference;

	private ItemReference<?> collectionReference;

	/**
	 * False by default; setExecuteOnStartup fires "Execute On Startup".
	 */
	private boolean executeOnStartup;

	public Query() {
		super();
	}

	public QueryTypeEnum getQueryType() {
		return queryType;
	}

	public void setQueryType(QueryTypeEnum queryType) {
		QueryTypeEnum old = this.queryType;
		this.queryType = queryType;
		firePropertyChange("Query Type", old, queryType);
	}

	public String getSqlStatement() {
		return sqlStatement;
	}

	public void setSqlStatement(String sqlStatement) {
		String old = this.sqlStatement;
		this.sqlStatement = sqlStatement;
		firePropertyChange("Sql Statement", old, sqlStatement);
	}

	public boolean isMapping() {
		return mapping;
	}

	public void setMapping(boolean mapping) {
		boolean old = this.mapping;
		this.mapping = mapping;
		firePropertyChange("Mapping", old, mapping);
	}

	public QueryMappingTypeEnum getMappingType() {
		return mappingType;
	}

	public void setMappingType(QueryMappingTypeEnum mappingType) {
		QueryMappingTypeEnum old = this.mappingType;
		this.mappingType = mappingType;
		firePropertyChange("Mapping Type", old, mappingType);
	}

	public ItemReference<?> getEmbeddedObjectReference() {
		return embeddedObjectReference;
	}

	public void setEmbeddedObjectReference(ItemReference<?> embeddedObjectReference) {
		ItemReference<?> old = this.embeddedObjectReference;
		this.embeddedObjectReference = embeddedObjectReference;
		firePropertyChange("Embedded Object Reference", old, embeddedObjectReference);
	}

	public ItemReference<?> getCollectionReference() {
		return collectionReference;
	}

	public void setCollectionReference(ItemReference<?> collectionReference) {
		ItemReference<?> old = this.collectionReference;
		this.collectionReference = collectionReference;
		firePropertyChange("Collection Reference", old, collectionReference);
	}

	public boolean isExecuteOnStartup() {
		return executeOnStartup;
	}

	public void setExecuteOnStartup(boolean executeOnStartup) {
		boolean old = this.executeOnStartup;
		this.executeOnStartup = executeOnStartup;
		firePropertyChange("Execute On Startup", old, executeOnStartup);
	}
}
