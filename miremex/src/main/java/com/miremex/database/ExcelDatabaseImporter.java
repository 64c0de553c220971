/*
 * Imports spreadsheet files: sheet names are read with Apache POI, and then each sheet is queried
 * as a table through the JDBC connection that the descriptor creates. getSettings lists the
 * sheets, gives each one a unique internal name and hands it to the inherited addTableToSettings.
 * The overridden collectColumns builds a table's columns by scanning every row, inferring a type
 * per cell with detectType, folding those per column with mergeTypes and mapping the result to SQL
 * with toSqlTypeDefinition. The two password flags hold the outcome of the last getSettings call
 * and are read afterwards through the overridden getters.
 */
package com.miremex.database;

import com.miremex.database.util.DatabaseUtils;
import com.miremex.engine.database.DatabaseDescriptor;
import com.miremex.engine.database.UtilitiesDatabaseBasic;
import com.miremex.engine.presentation.ProgressConsumer;
import com.miremex.objectmodel.elements.database.DatabaseColumn;
import com.miremex.objectmodel.elements.database.DatabaseColumnTypeSQL;
import com.miremex.objectmodel.elements.database.OMMireMexDatabase;
import com.miremex.objectmodel.elements.database.OMDatabaseTable;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.ElementCreator;
import com.miremex.util.ErrorHandlingUtils;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import lombok.SneakyThrows;

import org.apache.poi.EncryptedDocumentException;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelDatabaseImporter extends JdbcDatabaseImporter {

  private boolean passwordMissed = false;
  private boolean invalidPasswordProvided = false;

  public ExcelDatabaseImporter(DatabaseDescriptor dbDescriptor, OMMireMexDatabase alDb) {
    super(dbDescriptor, null, alDb);
  }

  @Override
  @SneakyThrows
  public DatabaseImportSettings getSettings(ProgressConsumer progressConsumer) {
    DatabaseImportSettings model = new DatabaseImportSettings();
    List<String> tableNames = new ArrayList<String>();
    
    String password = sourceDatabase.getConnectionPassword();
    
    // An encrypted workbook or a wrong password makes POI throw EncryptedDocumentException. The
    // flags then tell an empty password apart from a rejected one, and an empty model is returned
    // before any connection is opened.
    try { 
      tableNames.addAll(getSheetNames(sourceDatabase.getFileName(), password));
    } catch(EncryptedDocumentException be) {
      // file protected or wrong password
      if(password.isEmpty()) {
        passwordMissed = true;
        invalidPasswordProvided = false;
      }
      else {
        passwordMissed = false; 
        invalidPasswordProvided = true;
      }
      return model;
    } catch (IOException e) {
      // exception reading xls file
      ErrorHandlingUtils.log(e);
    } 
    
    try (Connection conn = sourceDatabase.createConnection()) {
      // tables
      progressConsumer.setMessage("Fetching tables...");

      int loopCounter = 0;
      
      String quoteString = UtilitiesDatabaseBasic.getIdentifierQuoteString(conn);

      Set<String> tableNamesUpdated = new HashSet<>();
      for (String tableName : tableNames) {
        try {
          String externalTableName = DatabaseUtils.getValidInternalTableName(tableName);
          // Only names whose table was added without error are reserved, so a sheet that fails
          // with SQLException does not block its name; two sheets that map to the same valid name
          // get distinct names from getUniqueName.
          externalTableName = ModelUtilities.getUniqueName(externalTableName, tableNamesUpdated);
          String tName = quoteIdentifier(tableName, quoteString);
          addTableToSettings(conn, model, tName, externalTableName);
          tableNamesUpdated.add(externalTableName);
        } catch (SQLException e) {
          // exception creating table
          ErrorHandlingUtils.log(e);
        }
        loopCounter++;
        // Percent of sheets handled so far, e.g. 3 sheets give 33, 66 and 100.
        progressConsumer.setProgress((int) (loopCounter * 100.0 / tableNames.size()));
      }
    }
    
    // Reaching here means the workbook opened, so both flags are cleared from any earlier failed
    // attempt.
    passwordMissed = false;
    invalidPasswordProvided = false;
    return model;
  }

  /**
   * Doubles any quote string inside the name and then wraps it, e.g. with quote " the name a"b
   * becomes "a""b"; a blank quote string wraps the name without escaping.
   */
  private static String quoteIdentifier(String name, String quoteString) {
    if (quoteString == null || quoteString.trim().isEmpty()) {
      return quoteString + name + quoteString;
    }
    return quoteString + name.replace(quoteString, quoteString + quoteString) + quoteString;
  }

  /**
   * Chooses the POI workbook class by file extension, XSSF for .xlsx and .xlsm and HSSF otherwise,
   * and reads the file named by the descriptor; password errors propagate to getSettings.
   */
  private List<String> getSheetNames(String fullName, String password) throws IOException {
    List<String> list = new ArrayList<String>();
    if(sourceDatabase.getFileName().endsWith(".xlsx") || sourceDatabase.getFileName().endsWith(".xlsm")) {
      try (XSSFWorkbook workbook = (XSSFWorkbook)WorkbookFactory.create(new File(sourceDatabase.getFileName()), password)) {
      Iterator<?> iterator = workbook.iterator();
      while (iterator.hasNext()) {
        XSSFSheet xssfSheet = (XSSFSheet) iterator.next();
        list.add(xssfSheet.getSheetName());
      }
      }
      return list;
    } else {
      try (HSSFWorkbook workbook = (HSSFWorkbook)WorkbookFactory.create(new File(sourceDatabase.getFileName()), password)) {
      Iterator<?> iterator = workbook.iterator();
      while (iterator.hasNext()) {
        HSSFSheet hssfSheet = (HSSFSheet) iterator.next();
        list.add(hssfSheet.getSheetName());
      }
      }
    }
    return list;
  }
  
  
  @Override 
  @SneakyThrows
  protected void collectColumns(Connection conn, OMDatabaseTable alTable, TableImportSettings model, String tName) {
    try (Statement statement1 = conn.createStatement()) {
      try (ResultSet rs = statement1.executeQuery("SELECT * FROM " + tName + ";")) {
      
        ResultSetMetaData metaData = rs.getMetaData(); 
        int columnCount = metaData.getColumnCount();
        // Indexed from 1 like JDBC columns, with slot 0 unused; new int slots hold 0, which is
        // Types.NULL, so each column starts as having no type seen.
        int[] tableTypes = new int[columnCount+1];
        while(rs.next()) {
          for(int i = 1; i <= columnCount; i++) {
            int columnType = detectType(rs.getObject(i));
            tableTypes[i] = mergeTypes(columnType, tableTypes[i]);
          }
        }
        // building columns
        for (int i = 1; i <= columnCount; i++) {
          DatabaseColumn alCol = ElementCreator.create(DatabaseColumn.class, alTable);
          String colName = metaData.getColumnName(i);
          String internalColName = DatabaseUtils.getValidColumnName(colName);
          internalColName = alTable.getFreeElementName(internalColName);
          
          model.setColumnExternalIdentifier(alCol, colName);
          
          String colType = toSqlTypeDefinition(tableTypes[i]);
          
          alCol.setType(new DatabaseColumnTypeSQL(colType));
          alTable.getColumns().add(alCol);
          alCol.setName(internalColName);
          alCol.setParent(alTable);
        }       
      }
    }
  }

  /**
   * Folds one cell type into a column's accumulated type: empty cells never change it, equal types
   * stay, INTEGER with DOUBLE widens to DOUBLE, and any mix involving text, timestamp or boolean
   * becomes VARCHAR; e.g. INTEGER, then DOUBLE, then TIMESTAMP across rows gives DOUBLE and then
   * VARCHAR.
   */
  private static int mergeTypes(int first, int sec) {
    if(sec == Types.NULL) return first;
    if(first == sec) return first;
    if(first == Types.NULL) return sec;
    if(sec == Types.NULL) return first;
    if(first == Types.VARCHAR || sec == Types.VARCHAR) return Types.VARCHAR;
    if(first == Types.TIMESTAMP || sec == Types.TIMESTAMP) return Types.VARCHAR;
    if(first == Types.BOOLEAN || sec == Types.BOOLEAN) return Types.VARCHAR;
    return Types.DOUBLE;
  }

  /**
   * A null or empty string is NULL, and Boolean and Date map directly. A Double is INTEGER when
   * whole (3.0) and DOUBLE otherwise (2.5). A string is first parsed as a number and then checked
   * for true or false in any case. Anything else, including a non-string object whose cast fails,
   * is VARCHAR.
   */
  private static int detectType(Object cellContent) {
    if(cellContent == null || cellContent.equals("")) return Types.NULL;
    if(cellContent instanceof Boolean) return Types.BOOLEAN;
    if(cellContent instanceof Date) return Types.TIMESTAMP;
    if(cellContent instanceof Double) {
      Double d = (Double)cellContent;
      if( (int) d.doubleValue() != d.doubleValue()) return Types.DOUBLE;
      else return Types.INTEGER;
    }
    try {
      Double doubleParsed = Double.valueOf((String)cellContent); 
      if(!UtilitiesDatabaseBasic.isInt(doubleParsed)) return Types.DOUBLE; 
      return Types.INTEGER;
    } catch(Exception e) {
      try {
        String cellContentStr = (String)cellContent;
        if(cellContentStr.equalsIgnoreCase("true") || cellContentStr.equalsIgnoreCase("false")) return Types.BOOLEAN;
      } catch (Exception e1) {
        // not a string
      }
      return Types.VARCHAR;
    }
  }

  /**
   * A column left as NULL, meaning every one of its cells was empty, gets the same long text type
   * as a VARCHAR column.
   */
  private static String toSqlTypeDefinition(int type) {
    switch (type) {
      case Types.VARCHAR:  
        return DatabaseUtils.createSQLType(Types.LONGVARCHAR, 0, 0);
      case Types.BOOLEAN:   
        return DatabaseUtils.createSQLType(Types.BOOLEAN, 0, 0);
      case Types.TIMESTAMP:   
        return DatabaseUtils.createSQLType(Types.TIMESTAMP, 0, 0);
      case Types.INTEGER:   
        return DatabaseUtils.createSQLType(Types.INTEGER, 0, 0);
      case Types.DOUBLE:   
        return DatabaseUtils.createSQLType(Types.DOUBLE, 0, 0);
      case Types.NULL:     
      default: return DatabaseUtils.createSQLType(Types.LONGVARCHAR, 0, 0);
    }
  }

  
  @Override
  public boolean isPasswordMissed() {
    return this.passwordMissed;
  }
  
  @Override
  public boolean isInvalidPasswordProvided() {
    return this.invalidPasswordProvided;
  }
  
}
