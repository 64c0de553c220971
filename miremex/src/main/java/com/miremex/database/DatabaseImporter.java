package com.miremex.database;

import com.miremex.engine.presentation.ProgressConsumer;
import com.miremex.objectmodel.commands.ICommand;

import java.sql.SQLException;

/**
 * DatabaseImporterFactory picks the implementation: Excel sources get ExcelDatabaseImporter, all
 * others JdbcDatabaseImporter.
 */
public interface DatabaseImporter {

  /**
   * Method that collects information about database structure into import settings
   * @return import settings with all information about database structure
   */
  DatabaseImportSettings getSettings(ProgressConsumer progressConsumer) throws SQLException;

  /**
   * Method that will convert import settings to an import command
   * @return import command
   */
  ICommand createImportCommand(DatabaseImportSettings settings);

  boolean isPasswordMissed();

  boolean isInvalidPasswordProvided();

  void fillTables(ProgressConsumer progressConsumer, DatabaseImportSettings settings) throws SQLException;

}
