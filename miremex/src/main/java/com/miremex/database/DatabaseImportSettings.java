package com.miremex.database;

import com.miremex.objectmodel.elements.database.OMDatabaseTable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Model that represents all data that can be changed by user before inporting the data to MireMex database
 */
public class DatabaseImportSettings {

  /**
   * LinkedHashMap keeps tables in insertion order. Adding a table again replaces its settings but
   * keeps its original position.
   */
  private final Map<OMDatabaseTable, TableImportSettings> tableSettings = new LinkedHashMap<>();

  public void addTable(OMDatabaseTable table, TableImportSettings tableImportModel) {
    tableSettings.put(table, tableImportModel);
  }

  public Map<OMDatabaseTable, TableImportSettings> getTableSettings(){
    return tableSettings;
  }

  public TableImportSettings getTableSettings(OMDatabaseTable table) {
    return tableSettings.get(table);
  }

}
