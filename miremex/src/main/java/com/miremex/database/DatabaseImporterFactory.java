/*
 * Picks an importer for a database element: when its descriptor says EXCEL, the spreadsheet
 * importer is used, and in every other case, including a null descriptor, the JDBC importer gets
 * the descriptor and the database name.
 */
package com.miremex.database;

import com.miremex.database.util.DatabaseUtils;
import com.miremex.engine.database.DatabaseDescriptor;
import com.miremex.engine.database.DatabaseType;
import com.miremex.objectmodel.elements.database.OMMireMexDatabase;
import com.miremex.objectmodel.elements.graphical.connectivity.OMDatabase;

public class DatabaseImporterFactory {
  
  public static DatabaseImporter createImporter(OMDatabase db, OMMireMexDatabase alDb) {
    DatabaseDescriptor ddd = DatabaseUtils.createDatabaseDescriptor(db);
    if (ddd != null && ddd.getType() == DatabaseType.EXCEL) {
      return new ExcelDatabaseImporter(ddd, alDb);
    } else {
      return new JdbcDatabaseImporter(ddd, db.getDatabaseName(), alDb);
    }
  }

}
