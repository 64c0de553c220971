package com.miremex.ui;

import com.miremex.codegen.IModelGenerationContext;
import com.miremex.codegen.markup.ICodePlace;
import com.miremex.objectmodel.elements.database.DatabaseColumnTypeEnum;
import com.miremex.objectmodel.elements.database.IDatabaseColumnType;
import com.miremex.objectmodel.elements.database.OMDatabaseColumn;
import com.miremex.objectmodel.elements.database.OMDatabaseColumnTypeOptionsList;
import com.miremex.engine.database.DatabaseType;
import com.miremex.objectmodel.elements.database.OMDatabaseTable;
import com.miremex.objectmodel.elements.database.OMImportSettings;
import com.miremex.objectmodel.elements.database.OMMireMexDatabase;
import com.miremex.objectmodel.elements.graphical.connectivity.DatabaseTypeEnum;
import com.miremex.objectmodel.elements.graphical.connectivity.OMDatabase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Generates the database descriptor of the model, the class its properties name (DBDescriptor): the
 * columns of its tables that hold an options list's options or code, which the engine reads back
 * as custom types, and the import of table data at startup: each table set to be imported
 * automatically gets the rows of its external table, read from the external database its import
 * settings name (the rows it held are deleted first).
 */
public class DatabaseDescriptorGenerator extends if_ {

	public String generate(OMMireMexDatabase db, List<ICodePlace> places, IModelGenerationContext context) {
		begin(db, places, null);
		line("public class DBDescriptor implements DBInfo, TableDataImporter {");
		line("");
		line("\t@Override");
		line("\tpublic DatabaseCustomType[] getCustomTypes() {");
		line("\t\treturn new DatabaseCustomType[] {");
		for (OMDatabaseTable table : db.getAllTables()) {
			for (OMDatabaseColumn column : table.getColumns()) {
				IDatabaseColumnType type = column.getType();
				String names = "\"" + table.getName() + "\", \"" + column.getName() + "\"";
				if (type instanceof OMDatabaseColumnTypeOptionsList
						&& ((OMDatabaseColumnTypeOptionsList) type).getOptionListRef() != null) {
					line("\t\t\tDatabaseCustomType.createEnum(" + names + ", \""
							+ ((OMDatabaseColumnTypeOptionsList) type).getOptionListRef().getElementName() + "\"),");
				} else if (type != null && type.getType() == DatabaseColumnTypeEnum.CODE) {
					line("\t\t\tDatabaseCustomType.createCode(" + names + "),");
				}
			}
		}
		line("\t\t};");
		line("\t}");
		line("");
		line("\t@Override");
		line("\tpublic void importTableDataOnStartup(java.util.function.Supplier<java.sql.Connection> connection) throws Exception {");
		Map<OMDatabase, List<OMImportSettings>> bySource = new LinkedHashMap<>();
		for (OMImportSettings settings : db.getImportSettings()) {
			if (settings.isAutoImport() && settings.getConnectionProperties() != null && settings.getTableReference() != null) {
				bySource.computeIfAbsent(settings.getConnectionProperties(), c -> new ArrayList<>()).add(settings);
			}
		}
		for (Map.Entry<OMDatabase, List<OMImportSettings>> source : bySource.entrySet()) {
			line("\t\ttry (java.sql.Connection source = " + descriptor(source.getKey()) + ".createConnection()) {");
			line("\t\t\tUtilitiesDatabaseBasic.copyDatabaseTables(null, source, connection.get(), List.of("
					+ source.getValue().stream().map(t -> literal(t.getExternalTableName())).collect(Collectors.joining(", "))
					+ "), List.of(" + source.getValue().stream().map(t -> literal(t.getTableReference().getElementName()))
							.collect(Collectors.joining(", "))
					+ "), true, true);");
			line("\t\t}");
		}
		line("\t}");
		return end();
	}

	/**
	 * @return the code of the descriptor of the external database that a Database element
	 *         describes: an Excel or Access file, a server of a known type, or any other source by
	 *         its driver and URL
	 */
	private static String descriptor(OMDatabase source) {
		String login = literal(source.getLogin()) + ", " + literal(source.getPassword());
		switch (source.getDatabaseType()) {
		case EXCEL_ACCESS:
			return "DatabaseDescriptorFactory.createFileDescriptor(" + literal(source.getFileName()) + ", " + login + ")";
		case MS_SQL_SERVER:
		case POSTGRESQL:
		case ORACLE:
		case MARIADB:
			DatabaseType type = source.getDatabaseType() == DatabaseTypeEnum.MS_SQL_SERVER ? DatabaseType.MSSQL
					: DatabaseType.valueOf(source.getDatabaseType().name());
			return "DatabaseDescriptorFactory.createDbDescriptor(DatabaseType." + type.name() + ", " + literal(source.getHost())
					+ ", " + literal(source.getDatabaseName()) + ", " + login + ")";
		default:
			return "DatabaseDescriptorFactory.createCustomDescriptor(" + literal(source.getJdbcDriverClassName()) + ", "
					+ literal(source.getConnectionURL()) + ", " + login + ")";
		}
	}

	static String literal(String text) {
		return text == null ? "null" : "\"" + StringEscapeUtils.escapeJava(text) + "\"";
	}
}
