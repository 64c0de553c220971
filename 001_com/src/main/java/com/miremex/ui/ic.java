package com.miremex.ui;

import com.miremex.codegen.IModelGenerationContext;
import com.miremex.codegen.markup.ICodePlace;
import com.miremex.objectmodel.elements.database.DatabaseColumnTypeEnum;
import com.miremex.objectmodel.elements.database.IDatabaseColumnType;
import com.miremex.objectmodel.elements.database.OMDatabaseColumn;
import com.miremex.objectmodel.elements.database.OMDatabaseColumnTypeOptionsList;
import com.miremex.objectmodel.elements.database.OMDatabaseTable;
import com.miremex.objectmodel.elements.database.OMMireMexDatabase;

import java.util.List;

/**
 * Generates the database descriptor of the model, the class its properties name (DBDescriptor): the
 * columns of its tables that hold an options list's options or code, which the engine reads back
 * as custom types, and the import of table data at startup, which imports none.
 */
public class ic extends if_ {

	public String j(OMMireMexDatabase db, List<ICodePlace> places, IModelGenerationContext context) {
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
		line("\tpublic void importTableDataOnStartup(java.util.function.Supplier<java.sql.Connection> connection) {");
		line("\t}");
		return end();
	}
}
