package com.miremex.engine.connectivity;

import com.miremex.engine.Dimension;
import com.miremex.engine.HyperArray;
import com.miremex.engine.Presentable;
import com.miremex.engine.TableFunction;
import com.miremex.engine.analysis.DataSet;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.internal.presentation.SharedUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.ooxml.POIXMLDocument;
import org.apache.poi.ss.formula.eval.NotImplementedException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.util.IOUtils;

/**
 * This class allows to read cells from a MS Excel file as well as create/update its cells (if file is writable).
 * To get a cell value, use one of the various getCellXXX() methods.
 *
 */
public class ExcelFile implements Serializable {

    private static final long serialVersionUID = -6295880442986746704L;

    static {
        // Lifts POI's cap on a single byte array to the largest int, so large workbooks load
        // instead of failing the size check. The setting is static, so it applies to all POI use
        // in the JVM.
        IOUtils.setByteArrayMaxOverride(Integer.MAX_VALUE);
    }

    /** Cell value: empty */
    public static final CellType CELL_TYPE_BLANK = CellType.BLANK;
    /** Cell value: boolean */
    public static final CellType CELL_TYPE_BOOLEAN = CellType.BOOLEAN;
    /** Cell value: error */
    public static final CellType CELL_TYPE_ERROR = CellType.ERROR;
    /** Cell value: formula */
    public static final CellType CELL_TYPE_FORMULA = CellType.FORMULA;
    /** Cell value: number */
    public static final CellType CELL_TYPE_NUMERIC = CellType.NUMERIC;
    /** Cell value: string */
    public static final CellType CELL_TYPE_STRING = CellType.STRING;

    private String fileName;

    private final Pattern cellPattern;

    /**
     * Transient. readObject restores it from the embedded bytes or by rereading the file.
     */
    private transient Workbook workbook;

    private static final int FLAG_LOADED = 0x01;
    private static final int FLAG_CHANGED = 0x02;
    private static final int FLAG_EMBEDDED = 0x04;
    /**
     * Mask of both bits. The serialization hooks require both to be set, not either one.
     */
    private static final int FLAG_EMBEDDED_CHANGED = FLAG_CHANGED | FLAG_EMBEDDED;
    /**
     * Bit set of FLAG_LOADED, FLAG_CHANGED and FLAG_EMBEDDED. It is serialized with the object, so
     * readObject sees the state as it was when written.
     */
    private int flags;

    private transient Presentable owner;
    private String ownerName;

    /**
     * Mandatory arguments related to ownership of the object has been added. use constructor
     * {@link #ExcelFile(Presentable, String, String, boolean) ExcelFile(owner, ownerName, fileName, embedded)}
     */
    @Deprecated
    public ExcelFile(final String fileName, final boolean embedded) {
        // Deprecated form with no owner and no owner name.
        this(null, null, fileName, embedded);
    }

    /**
     * @param owner owner of the object
     * @param ownerName name of the owner object under which it is accessed by the user
     * @param fileName name of the corresponding sheet file within the MireMex model jar file
     * @param embedded specifies if the model file is embedded into the model jar file or referenced by it.
     */
    public ExcelFile(final Presentable owner, final String ownerName, final String fileName, final boolean embedded) {
        this.owner = owner;
        this.ownerName = ownerName;
        if(fileName == null){
            throw new IllegalArgumentException(ErrorMessages.nullFileName);
        }
        this.fileName = fileName;
        // A new object starts neither loaded nor changed.
        this.flags = embedded ? FLAG_EMBEDDED : 0;
        // Optional sheet name ending in '!', then column letters, then row digits, e.g.
        // "Data!AB12". A sheet name cannot itself contain '!'.
        this.cellPattern = Pattern.compile("(?:([^\\!]+)\\!)?([a-zA-Z]+)(\\d+)");
    }

    /**
     * Sets the name of the Excel file
     * @param fileName name of the Excel file in the file system or jar file (if embedded)
     */
    public void setFileName(final String fileName) {
        if(fileName == null){
            throw new IllegalArgumentException(ErrorMessages.nullFileName);
        }
        // A new name marks the file changed and clears FLAG_LOADED but keeps the workbook in
        // memory. A following writeFile therefore writes the current content under the new name.
        if(!fileName.equals(this.fileName)) {
            this.fileName = fileName;
            setChanged();
            flags &= ~FLAG_LOADED;
        }
    }

    /**
     * Reads the file. Throws an exception if the file cannot be read.
     */
    public void readFile() {
        try {
            // If opening fails, the assignment never happens and any earlier workbook stays in
            // place.
            openWorkbook(fileName);
            flags |= FLAG_LOADED;
            // A freshly read file has nothing left to write.
            flags &= ~FLAG_CHANGED;
        } catch(final Throwable t) {
            throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.cannotReadFile, fileName, t.toString()), t);
        }
    }

    /**
     * Checks if this file is loaded.
     * @return true, if the file is loaded. Returns false otherwise.
     */
    public boolean isLoaded(){
        // Loaded means a workbook is held in memory; FLAG_LOADED is not consulted.
        if(workbook != null) {return true;} return false;
    }

    /**
     * Just clears the file, does NOT write changes.
     */
    public void close() {
        // Pending changes are dropped. Later calls fail in ensureLoaded until readFile is called
        // again.
        if(workbook != null) {releaseWorkbook(workbook);}
        workbook = null;
        flags &= ~(FLAG_CHANGED | FLAG_LOADED);
    }

    /**
     * Returns the type of the cell at the given address (A = 1 ... Z = 26 ...)
     *
     * @param sheet Sheet number (1-based)
     * @param row Row number (1-based)
     * @param col Column number (1-based)
     * @return CELL_TYPE_BLANK, CELL_TYPE_BOOLEAN, CELL_TYPE_ERROR , CELL_TYPE_FORMULA , CELL_TYPE_NUMERIC, or CELL_TYPE_STRING
     */
    public CellType getCellType(final int sheet, final int row, final int col){
        // Public methods take 1-based numbers, while locateCell and getSheet take 0-based indices.
        // Reads never create anything: a missing sheet, row or cell throws.
        return locateCell(sheet - 1, row - 1, col - 1, false).getCellType();
    }

    /**
     * Returns the type of the cell at the given address (A = 1 ... Z = 26 ...)
     *
     * @param sheetName Sheet name
     * @param row Row number (1-based)
     * @param col Column number (1-based)
     * @return CELL_TYPE_BLANK, CELL_TYPE_BOOLEAN, CELL_TYPE_ERROR , CELL_TYPE_FORMULA , CELL_TYPE_NUMERIC, or CELL_TYPE_STRING
     */
    public CellType getCellType(final String sheetName, final int row, final int col){
        return getCellType(getSheetNumber(sheetName), row, col);
    }

    /**
     * Returns the boolean value of the cell at the given address (A = 1 ... Z = 26 ...)
     *
     * @param sheet Sheet number (1-based)
     * @param row Row number (1-based)
     * @param col Column number (1-based)
     * @return boolean value of the cell
     */
    public boolean getCellBooleanValue(final int sheet, final int row, final int col){
        return locateCell(sheet - 1, row - 1, col - 1, false).getBooleanCellValue();
    }

    /**
     * Returns the numeric value of the cell at the given address (A = 1 ... Z = 26 ...)
     *
     * @param sheet Sheet number (1-based)
     * @param row Row number (1-based)
     * @param col Column number (1-based)
     * @return double value of the cell
     */
    public double getCellNumericValue(final int sheet, final int row, final int col){
        return locateCell(sheet - 1, row - 1, col - 1, false).getNumericCellValue();
    }

    /**
     * Returns the string value of the cell at the given address (A = 1 ... Z = 26 ...)
     *
     * @param sheet Sheet number (1-based)
     * @param row Row number (1-based)
     * @param col Column number (1-based)
     * @return String value of the cell
     */
    public String getCellStringValue(final int sheet, final int row, final int col){
        return locateCell(sheet - 1, row - 1, col - 1, false).getRichStringCellValue().getString();
    }

    /**
     * Returns the formula of the cell at the given address (A = 1 ... Z = 26 ...)
     *
     * @param sheet Sheet number (1-based)
     * @param row Row number (1-based)
     * @param col Column number (1-based)
     * @return String with the formula of the target cell (e.g., A1+A2 if the cell contains formula of two cells with the values on the same sheet)
     */
    public String getCellFormula(final int sheet, final int row, final int col){
        return locateCell(sheet - 1, row - 1, col - 1, false).getCellFormula();
    }

    /**
     * Returns byte value of the cell at the given address (A = 1 ... Z = 26 ...)
     *
     * @param sheet Sheet number (1-based)
     * @param row Row number (1-based)
     * @param col Column number (1-based)
     * @return error byte value of the cell
     */
    public byte getCellErrorValue(final int sheet, final int row, final int col){
        return locateCell(sheet - 1, row - 1, col - 1, false).getErrorCellValue();
    }

    /**
     * Returns date value of the cell at the given address (A = 1 ... Z = 26 ...)
     *
     * @param sheet Sheet number (1-based)
     * @param row Row number (1-based)
     * @param col Column number (1-based)
     * @return Date value of the cell
     */
    public Date getCellDateValue(final int sheet, final int row, final int col){
        return locateCell(sheet - 1, row - 1, col - 1, false).getDateCellValue();
    }

    /**
     * Returns the workbook used for file operations
     *
     * @return Workbook that is being used by the ExcelFile class
     */
    public Workbook getWorkbook(){
        return this.workbook;
    }

    /* Name-based reference implementations */

    /**
     * Returns the boolean value of the cell at the given address (A = 1 ... Z = 26 ...)
     *
     * @param sheetName The name of the sheet
     * @param row Row number (1-based)
     * @param col Column number (1-based)
     * @return boolean value of the cell
     */
    public boolean getCellBooleanValue(final String sheetName, final int row, final int col){
        return getCellBooleanValue(getSheetNumber(sheetName), row, col);
    }

    /**
     * Returns the numeric value of the cell at the given address (A = 1 ... Z = 26 ...)
     *
     * @param sheetName The name of the sheet
     * @param row Row number (1-based)
     * @param col Column number (1-based)
     * @return double value of the cell
     */
    public double getCellNumericValue(final String sheetName, final int row, final int col){
        return getCellNumericValue(getSheetNumber(sheetName), row, col);
    }

    /**
     * Returns the string value of the cell at the given address (A = 1 ... Z = 26 ...)
     *
     * @param sheetName The name of the sheet
     * @param row Row number (1-based)
     * @param col Column number (1-based)
     * @return String value of the cell
     */
    public String getCellStringValue(final String sheetName, final int row, final int col){
        return getCellStringValue(getSheetNumber(sheetName), row, col);
    }

    /**
     * Returns the formula of the cell at the given address (A = 1 ... Z = 26 ...)
     *
     * @param sheetName The name of the sheet
     * @param row Row number (1-based)
     * @param col Column number (1-based)
     * @return String with the formula of the target cell (e.g., A1+A2 if the cell contains formula of two cells with the values on the same sheet)
     */
    public String getCellFormula(final String sheetName, final int row, final int col){
        return getCellFormula(getSheetNumber(sheetName), row, col);
    }

    /**
     * Returns byte value of the cell at the given address (A = 1 ... Z = 26 ...)
     *
     * @param sheetName The name of the sheet
     * @param row Row number (1-based)
     * @param col Column number (1-based)
     * @return error byte value of the cell
     */
    public byte getCellErrorValue(final String sheetName, final int row, final int col){
        return getCellErrorValue(getSheetNumber(sheetName), row, col);
    }

    /**
     * Returns date value of the cell at the given address (A = 1 ... Z = 26 ...)
     *
     * @param sheetName The name of the sheet
     * @param row Row number (1-based)
     * @param col Column number (1-based)
     * @return Date value of the cell
     */
    public Date getCellDateValue(final String sheetName, final int row, final int col){
        return getCellDateValue(getSheetNumber(sheetName), row, col);
    }

    /**
     * Returns the cell type at the reference in A1 form
     *
     * @param ref Reference in the {sheetname!}COL# form, col is letter, Row is number, sheetname is optional
     * @return CELL_TYPE_BLANK, CELL_TYPE_BOOLEAN, CELL_TYPE_ERROR , CELL_TYPE_FORMULA , CELL_TYPE_NUMERIC, or CELL_TYPE_STRING
     */
    public CellType getCellType(final String ref) {
        final int[] indices = parseReference(ref);
        return getCellType(indices[0], indices[1], indices[2]);
    }

    /**
     * Returns the cell boolean value at the reference in A1 form
     *
     * @param ref Reference in the {sheetname!}COL# form, col is letter, Row is number, sheetname is optional
     * @return boolean value of the cell
     */
    public boolean getCellBooleanValue(final String ref) {
        final int[] indices = parseReference(ref);
        return getCellBooleanValue(indices[0], indices[1], indices[2]);
    }

    /**
     * Returns the cell numeric value at the reference in A1 form
     *
     * @param ref Reference in the {sheetname!}COL# form, col is letter, Row is number, sheetname is optional
     * @return double value of the cell
     */
    public double getCellNumericValue(final String ref) {
        final int[] indices = parseReference(ref);
        return getCellNumericValue(indices[0], indices[1], indices[2]);
    }

    /**
     * Returns the cell string value at the reference in A1 form
     *
     * @param ref Reference in the {sheetname!}COL# form, col is letter, Row is number, sheetname is optional
     * @return String value of the cell
     */
    public String getCellStringValue(final String ref) {
        final int[] indices = parseReference(ref);
        return getCellStringValue(indices[0], indices[1], indices[2]);
    }

    /**
     * Returns the cell formula at the reference in A1 form
     *
     * @param ref Reference in the {sheetname!}COL# form, col is letter, Row is number, sheetname is optional
     * @return String with the formula of the target cell (e.g., A1+A2 if the cell contains formula of two cells with the values on the same sheet)
     */
    public String getCellFormula(final String ref) {
        final int[] indices = parseReference(ref);
        return getCellFormula(indices[0], indices[1], indices[2]);
    }

    /**
     * Returns the byte error value at the reference in A1 form
     *
     * @param ref Reference in the {sheetname!}COL# form, col is letter, Row is number, sheetname is optional
     * @return byte error value of the target cell
     */
    public byte getCellErrorValue(final String ref) {
        final int[] indices = parseReference(ref);
        return getCellErrorValue(indices[0], indices[1], indices[2]);
    }

    /**
     * Returns the Date object corresponding to the date information at the reference in A1 form
     *
     * @param ref Reference in the {sheetname!}COL# form, col is letter, Row is number, sheetname is optional
     * @return Date object specified by the referfence
     */
    public Date getCellDateValue(final String ref){
        final int[] indices = parseReference(ref);
        return getCellDateValue(indices[0], indices[1], indices[2]);
    }

    // -- EXCELFILE GETTERS

    /**
     * Returns the total number of sheets in the current ExcelFile
     *
     * @return Number of sheets in the target file
     */
    public int getNumberOfSheets(){
        ensureLoaded();
        return workbook.getNumberOfSheets();
    }

    /**
     * Returns total number of rows in a given sheet
     *
     * @param sheet Number of the sheet
     * @return Number of the last row on the sheet; returns 1 if sheet is empty
     */
    public int getLastRowNum(final int sheet){
        ensureLoaded();
        // POI's row index is 0-based, hence the +1.
        return getSheet(sheet - 1).getLastRowNum() + 1;
    }

    /**
     * Returns total number of rows on the sheet with a given name
     *
     * @param sheetName String with the name of the sheet
     * @return Number of the last row on the sheet; returns 1 if sheet is empty
     */
    public int getLastRowNum( final String sheetName ){
        return getLastRowNum(getSheetNumber(sheetName));
    }

    /**
     * Returns the number of the first row in a sheet
     *
     * @param sheet Number of the sheet
     * @return Number of the first row in the sheet; returns 1 if sheet is empty
     */
    public int getFirstRowNum(final int sheet){
        ensureLoaded();
        // POI's row index is 0-based, hence the +1.
        return getSheet(sheet - 1).getFirstRowNum() + 1;
    }

    /**
     * Returns the number of the first row on the sheet with the given name
     *
     * @param sheetName String with the name of the sheet
     * @return Number of the first row in the sheet; returns 1 if sheet is empty
     */
    public int getFirstRowNum(final String sheetName){
        return getFirstRowNum(getSheetNumber(sheetName));
    }

    /**
     * Returns the number of the first cell on the target row
     *
     * @param sheet Number of the sheet with the target row
     * @param row Number of the target row
     * @return Number of the first cell on the row; returns 0 if row is empty
     */
    public int getFirstCellNum(final int sheet, final int row){
        ensureLoaded();
        // POI gives -1 for a row without cells, which becomes 0 here.
        return getExistingRow(getSheet(sheet - 1), row - 1).getFirstCellNum() + 1;
    }

    /**
     * Returns the number of the first cell on the target row
     *
     * @param sheetName String with the name of the sheet with the target row
     * @param row Number of the target row
     * @return Number of the first cell on the row; returns 0 if row is empty
     */
    public int getFirstCellNum(final String sheetName, final int row){
        return getFirstCellNum(getSheetNumber(sheetName), row);
    }

    /**
     * Returns the number of the last cell on the target row
     *
     * @param sheet Number of the sheet with the target row
     * @param row Number of the target row
     * @return Number of the last cell on the row; returns 0 if row is empty
     */
    public int getLastCellNum(final int sheet, final int row){
        ensureLoaded();
        // POI's last cell number is already one past the last 0-based index, so it equals the
        // 1-based number of the last cell. The -1 for a row without cells is clamped to 0.
        return Math.max(0, getExistingRow(getSheet(sheet - 1), row - 1).getLastCellNum());
    }

    /**
     * Returns the number of the last cell on the target row
     *
     * @param sheetName String with the name of the sheet with the target row
     * @param row Number of the target row
     * @return Number of the last cell on the row; returns 0 if row is empty
     */
    public int getLastCellNum(final String sheetName, final int row){
        return getLastCellNum(getSheetNumber(sheetName), row);
    }

    /**
     * Checks whether the cell exists
     *
     * @param sheet Number of the sheet where the target cell resides
     * @param row Number of the target row
     * @param col Number of the target column
     * @return true if the target cell exists; false otherwise.
     */
    public boolean cellExists(final int sheet, final int row, final int col){
        ensureLoaded();
        final int sheetNum = sheet - 1, rowNum = row - 1, colNum = col - 1;
        // An out-of-range sheet yields false rather than an exception, but an unloaded file still
        // throws.
        if(sheetNum < 0 || workbook.getNumberOfSheets() <= sheetNum) {return false;}
        final Row theRow = workbook.getSheetAt(sheetNum).getRow(rowNum);
        if(theRow == null) {return false;}
        final Cell theCell = theRow.getCell(colNum);
        if(theCell == null) {return false;}
        return true;
    }

    /**
     * Checks whether the cell exists
     *
     * @param sheetName String with the name of the sheet where the target cell resides
     * @param row Number of the target row
     * @param col Number of the target column
     * @return true if the target cell exists; false otherwise.
     */
    public boolean cellExists(final String sheetName, final int row, final int col){
        return cellExists(getSheetNumber(sheetName), row, col);
    }

    /**
     * Checks whether the cell at the given reference exists
     *
     * @param ref Reference to the cell in A1 notation, optionally prefixed with the sheet name and "!"
     * @return true if the cell exists, false otherwise
     */
    public boolean cellExists(final String ref){
        final int[] indices = parseReference(ref);
        return cellExists(indices[0], indices[1], indices[2]);
    }

    /**
     * Clear the content of the target cell, but don't delete it
     *
     * @param sheet Number of the sheet where the target cell resides
     * @param row Number of the target row
     * @param col Number of the target column
     */
    public void clearCell(final int sheet, final int row, final int col){
        // The cell is emptied and set blank. Any failure, including a missing row or cell, is
        // swallowed, so this call never throws.
        try {
            final Cell cell = locateCell(sheet - 1, row - 1, col - 1, false);
            cell.setCellValue("");
            cell.setBlank();
            setChanged();
        } catch (final Exception e) {

        }
    }

    // -- EXCELFILE READERS
    // TODO: does checking for presence of table functions format make sense at all or I better wipe it?

    /**
     * Reads a table function into the TableFunction object.
     * @param tf TableFunction to read into; any existing values in tf will be overwritten by those read from the file
     * @param sheet Number of the sheet in the workbook, containing function data, must be numeric
     * @param row Number of the first row with first function argument data
     * @param col Number of the first column with first argument data; next column is expected to contain corresponding function values
     * @param len Length of the function to be read; if 0 (zero) - read and include all rows until an empty row, null, or a non-numeric cell is encountered
     * @return Number of rows read
     */
    public int readTableFunction(final TableFunction tf, final int sheet, final int row, final int col, int len){
        // if the length was not set - must find the actual length
        if(len == 0){
            // Scans down from row while both the argument column and the value column hold an
            // existing numeric cell. E.g. numbers in rows 3 to 7 and an empty row 8, with row = 3,
            // give len = 5.
            int r = row;
            // The value column is col + 1 in 1-based terms, which is passed to locateCell as col,
            // its 0-based index.
            while(cellExists(sheet, r, col) &&
                  isNumericCell(locateCell(sheet - 1, r - 1, col - 1, false)) &&
                  cellExists(sheet, r, col + 1) &&
                  isNumericCell(locateCell(sheet - 1, r - 1, col, false))
            ) {r++;}
            len = r - row;
        }
        // Nothing was found, so tf is left untouched.
        if(len == 0) {return 0;}
        final double[] args = new double[len], vals = new double[len];
        for(int i = 0; i < len; ++i){
            args[i] = getCellNumericValue(sheet, row + i, col);
            vals[i] = getCellNumericValue(sheet, row + i, col + 1);
        }
        // Replaces all of tf's points with the ones read.
        tf.setArgumentsAndValues(args, vals);
        return len;
    }

    /**
     * Reads a table function into the TableFunction object.
     * @param tf TableFunction to read into; any existing values in tf will be overwritten by those read from the file
     * @param sheetName Name of the sheet in the workbook, containing function data
     * @param row Number of the first row with first function argument data
     * @param col Number of the first column with first argument data; next column is expected to contain corresponding function values
     * @param len Length of the function to be read; if 0 (zero) - read and include all rows until an empty row, null, or a non-numeric cell is encountered
     * @return Number of rows read
     */
    public int readTableFunction(final TableFunction tf, final String sheetName, final int row, final int col, final int len){
        return readTableFunction(tf, getSheetNumber(sheetName), row, col, len);
    }

    /**
     * Reads a table function into the TableFunction object.
     * @param tf TableFunction to read into; any existing values in tf will be overwritten by those read from the file
     * @param ref Reference to the first value in A1 notation; first column is expected to contain function arguments, second column should contain corresponding function values
     * @param len Length of the function to be read; if 0 (zero) - read and include all rows until an empty last row, null, or a non-numeric cell is encountered
     * @return Number of rows read
     */
    public int readTableFunction(final TableFunction tf, final String ref, final int len){
        final int[] indices = parseReference(ref);
        return readTableFunction(tf, indices[0], indices[1], indices[2], len);
    }

    /**
     * Returns the cached result type of the formula located at the target cell
     * @param sheet Number of the sheet within the workbook, 1-based
     * @param row Number of the target row, 1-based
     * @param col Number of the target column, 1-based
     * @return Type of the formula's result
     */
    public CellType getCellFormulaType(final int sheet, final int row, final int col){
        return locateCell(sheet - 1, row - 1, col - 1, false).getCachedFormulaResultType();
    }

    /**
     * Returns the cached result type of the formula located at the target cell
     * @param sheetName Name of the sheet within the workbook
     * @param row Number of the target row, 1-based
     * @param col Number of the target column, 1-based
     * @return Type of the formula's result
     */
    public CellType getCellFormulaType(final String sheetName, final int row, final int col){
        return getCellFormulaType(getSheetNumber(sheetName), row, col);
    }

    /**
     * Returns the cached result type of the formula located at the target cell (A1 notation reference)
     * @param ref Reference in A1 notation (e.g., "A1")
     * @return Type of the formula's result
     */
    public CellType getCellFormulaType(final String ref){
        final int[] indices = parseReference(ref);
        return getCellFormulaType(indices[0], indices[1], indices[2]);
    }

    /**
     * Returns the name of the sheet with the given number
     * @param num Number of the sheet (1-based)
     * @return Name of the sheet
     */
    public String getSheetName(final int num){
        ensureLoaded();
        // Called only for its range check, which throws with the 1-based number before POI is
        // asked for the name.
        getSheet(num - 1);
        return workbook.getSheetName(num - 1);
    }

    /**
     * Find the index of the sheet with the given name.
     *
     * @param sheetName Name of the sheet
     * @return Number of the sheet (1-based)
     */
    public int getSheetIndex(final String sheetName){
        return getSheetNumber(sheetName);
    }

    /**
     * Reads a one- or two-dimensional array of numbers starting at the given 1-based cell. A null
     * array or more than two dimensions throws.
     */
    public void readHyperArray(final HyperArray array, final int firstSheet, final int firstRow, final int firstColumn, final boolean isHorizontal){
        if(array == null){
            throw new RuntimeException(ErrorMessages.unsupportedHyperArray);
        }
        final Dimension[] dims = array.getDimensions();
        final Dimension dim1 = dims[0];
        if(dims.length == 1){
            final int len = dim1.size();
            for(int i = 0; i < len; ++i){
                double val;
                // With isHorizontal, position i moves down the rows of firstColumn; otherwise it
                // moves along the columns of firstRow.
                if(isHorizontal){
                    val = getCellNumericValue(firstSheet, firstRow + i, firstColumn);
                } else {
                    val = getCellNumericValue(firstSheet, firstRow, firstColumn + i);
                }
                // A sheet position is turned into an array index through the dimension's position
                // order.
                final int index = dim1.getIndexByPosition(i);
                array.set(val, index);
            }
        } else if(dims.length == 2){
            final Dimension dim2 = dims[1];
            int rows, columns;
            // With isHorizontal, dim1 runs down the rows and dim2 across the columns; otherwise
            // the layout is transposed. E.g. sizes 3 and 4 read a 3x4 block when horizontal and a
            // 4x3 block otherwise.
            if(isHorizontal){
                rows = dim1.size();
                columns = dim2.size();
            } else {
                rows = dim2.size();
                columns = dim1.size();
            }
            double val;
            int index1, index2;
            for(int i = 0; i < rows; ++i){
                for(int j = 0; j < columns; ++j){
                    val = getCellNumericValue(firstSheet, firstRow + i, firstColumn + j);
                    if(isHorizontal){
                        index1 = dim1.getIndexByPosition(i);
                        index2 = dim2.getIndexByPosition(j);
                    } else {
                        index1 = dim1.getIndexByPosition(j);
                        index2 = dim2.getIndexByPosition(i);
                    }
                    array.set(val, index1, index2);
                }
            }
        } else {
            throw new RuntimeException(ErrorMessages.unsupportedHyperArray);
        }
    }

    public void readHyperArray(final HyperArray array, final String sheetName, final int firstRow, final int firstColumn, final boolean isHorizontal){
        readHyperArray(array, getSheetNumber(sheetName), firstRow, firstColumn, isHorizontal);
    }

    public void readHyperArray(final HyperArray array, final String firstCellRef, final boolean isHorizontal){
        final int[] indices = parseReference(firstCellRef);
        readHyperArray(array, indices[0], indices[1], indices[2], isHorizontal);
    }

    // -- EXCELFILE MODIFIERS

    /**
     * Writes the file if it has been changed. The existing file is temporarily renamed to a .bak (or .bak_i) file,
     * which is deleted after a successful write and restored if writing fails.
     */
    public void writeFile() {
        writeFile(false);
    }

    /**
     * Writes the file. The existing file is temporarily renamed to a .bak (or .bak_i) file,
     * which is deleted after a successful write and restored if writing fails.
     * @param force forces complete (re)writing of the file
     */
    public void writeFile(final boolean force) {
        // Without force, an unchanged file is not written.
        if(!force && (flags & ExcelFile.FLAG_CHANGED) == 0) {return;}
        ensureLoaded();
        final File f = new File(fileName);
        File bak = null;
        try {
            // The old file is moved aside before the stream opens, because opening the same path
            // truncates it. Until writing finishes, the backup is the only copy of the old
            // content.
            if(f.exists()){
                int i = 2;
                String ext = fileName + ".bak";
                // Tries name.bak, then name.bak_2, name.bak_3 and so on until a free name is
                // found. E.g. with data.xlsx.bak already present, the backup becomes
                // data.xlsx.bak_2.
                do{
                    bak = new File(ext);
                    ext = fileName + ".bak_" + i++;
                } while(bak.exists());
                f.renameTo(bak);
            }
        } catch(final Exception e) {
            bak = null;
        }
        try {
            final FileOutputStream out = new FileOutputStream(f);
            try {
                writeStream(out);
            } finally {
                out.close();
            }
            // After a successful write, memory and disk agree.
            flags &= ~FLAG_CHANGED;
            flags |= FLAG_LOADED;
            try {
                bak.delete();
            } catch(final Exception e) {
            }
        } catch(final Exception e) {
            // On failure, the partial output is removed and the backup is moved back under the
            // original name before rethrowing.
            if(f.exists()){
                try{
                    f.delete();
                } catch(final Exception e2){
                }
            }
            try{
                bak.renameTo(f);
            } catch (final Exception e2) {
            }
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * Sets the changed flag. Changes will not be automatically written to file. Use this method to eplicitly define the need to write the file
     */
    public void setChanged() {
        flags |= FLAG_CHANGED;
    }

    /**
     * Pre-creates a cell with the given reference, relative to the first row/column of a sheet
     *
     * @param sheet Number of the sheet, where the cell needs to be created
     * @param row Number of the target row
     * @param col Number of the target column
     */
    public void createCell(final int sheet, final int row, final int col){
        ensureLoaded();
        final Sheet s = getSheet(sheet - 1);
        Row r = s.getRow(row - 1);
        if(r == null){r = s.createRow(row - 1);}
        Cell c = r.getCell(col - 1);
        if(c == null){c = r.createCell(col - 1);}
        // Marks the file changed even when the row and cell already existed.
        setChanged();
    }

    /**
     * Pre-creates a cell with the given reference, relative to the first row/column of a sheet
     *
     * @param sheetName String with the name of the sheet, where the cell needs to be created
     * @param row Number of the target row
     * @param col Number of the target column
     */
    public void createCell(final String sheetName, final int row, final int col){
        createCell(getSheetNumber(sheetName), row, col);
    }

    /**
     * Pre-creates a cell with the given reference in A1 notation
     *
     * @param ref Full reference for the new cell in A1 notation, optionally including sheet
     */
    public void createCell(final String ref){
        int[] indices = parseReference(ref);
        createCell(indices[0], indices[1], indices[2]);
    }

    /**
     * Sets the boolean value to the given cell, specified relative to first row/column of a sheet
     *
     * @param value Value to set
     * @param sheet Number of the sheet
     * @param row Number of the target row (1-based)
     * @param col Number of the target column (1-based)
     */
    public void setCellValue(final boolean value, final int sheet, final int row, final int col){
        // create = true makes the row and cell if they are missing, so setters work on empty areas
        // of the sheet.
        final Cell cell = locateCell(sheet - 1, row - 1, col - 1, true);
        cell.setCellValue(value);
        setChanged();
    }

    /**
     * Sets the numeric value to the given cell, specified relative to first row/column of a sheet
     *
     * @param value Value to set
     * @param sheet Number of the sheet (1-based)
     * @param row Number of the target row (1-based)
     * @param col Number of the target column (1-based)
     */
    public void setCellValue(final double value, final int sheet, final int row, final int col){
        final Cell cell = locateCell(sheet - 1, row - 1, col - 1, true);
        cell.setCellValue(value);
        setChanged();
    }

    /**
     * Sets the string value to the given cell, specified relative to first row/column of a sheet
     *
     * @param value Value to set
     * @param sheet Number of the sheet (1-based)
     * @param row Number of the target row (1-based)
     * @param col Number of the target column (1-based)
     */
    public void setCellValue(final String value, final int sheet, final int row, final int col){
        final Cell cell = locateCell(sheet - 1, row - 1, col - 1, true);
        // The rich text string comes from the workbook's own creation helper, so it matches the
        // workbook's format.
        cell.setCellValue(workbook.getCreationHelper().createRichTextString(value));
        setChanged();
    }

    /**
     * Sets the date value to the given cell, specified relative to first row/column of a sheet
     *
     * @param value Value to set
     * @param sheet Number of the sheet (1-based)
     * @param row Number of the target row (1-based)
     * @param col Number of the target column (1-based)
     */
    public void setCellValue(final Date value, final int sheet, final int row, final int col){
        final Cell cell = locateCell(sheet - 1, row - 1, col - 1, true);
        cell.setCellValue(value);
        setChanged();
    }

    /**
     * Sets the formula value to the given cell, specified relative to first row/column of a sheet
     *
     * @param value Value to set
     * @param sheet Number of the sheet (1-based)
     * @param row Number of the target row (1-based)
     * @param col Number of the target column (1-based)
     */
    public void setCellFormula(final String value, final int sheet, final int row, final int col){
        final Cell cell = locateCell(sheet - 1, row - 1, col - 1, true);
        cell.setCellFormula(value);
        setChanged();
    }

    /**
     * Sets the boolean value to the given cell, specified relative to first row/column of a sheet
     *
     * @param value Value to set
     * @param sheetName String with name of the sheet where the cell to be set resides
     * @param row Number of the target row (1-based)
     * @param col Number of the target column (1-based)
     */
    public void setCellValue(final boolean value, final String sheetName, final int row, final int col){
        setCellValue(value, getSheetNumber(sheetName), row, col);
    }

    /**
     * Sets the numeric value to the given cell, specified relative to first row/column of a sheet
     *
     * @param value Value to set
     * @param sheetName String with name of the sheet where the cell to be set resides
     * @param row Number of the target row (1-based)
     * @param col Number of the target column (1-based)
     */
    public void setCellValue(final double value, final String sheetName, final int row, final int col){
        setCellValue(value, getSheetNumber(sheetName), row, col);
    }

    /**
     * Sets the string value to the given cell, specified relative to first row/column of a sheet
     *
     * @param value Value to set
     * @param sheetName String with name of the sheet where the cell to be set resides
     * @param row Number of the target row (1-based)
     * @param col Number of the target column (1-based)
     */
    public void setCellValue(final String value, final String sheetName, final int row, final int col){
        setCellValue(value, getSheetNumber(sheetName), row, col);
    }

    /**
     * Sets the date value to the given cell, specified relative to first row/column of a sheet
     *
     * @param value Value to set
     * @param sheetName String with name of the sheet where the cell to be set resides
     * @param row Number of the target row (1-based)
     * @param col Number of the target column (1-based)
     */
    public void setCellValue(final Date value, final String sheetName, final int row, final int col){
        setCellValue(value, getSheetNumber(sheetName), row, col);
    }

    /**
     * Sets the formula value to the given cell, specified relative to first row/column of a sheet
     *
     * @param value Value to set
     * @param sheetName String with name of the sheet where the cell to be set resides
     * @param row Number of the target row (1-based)
     * @param col Number of the target column (1-based)
     */
    public void setCellFormula(final String value, final String sheetName, final int row, final int col){
        setCellFormula(value, getSheetNumber(sheetName), row, col);
    }

    /**
     * Sets the boolean value to the given cell
     *
     * @param value Value to set
     * @param ref Full reference for the cell to be set in A1 notation, optionally including sheet
     */
    public void setCellValue(final boolean value, final String ref){
        final int[] indices = parseReference(ref);
        setCellValue(value, indices[0], indices[1], indices[2]);
    }

    /**
     * Sets the numeric value to the given cell
     *
     * @param value Value to set
     * @param ref Full reference for the cell to be set in A1 notation, optionally including sheet
     */
    public void setCellValue(final double value, final String ref){
        final int[] indices = parseReference(ref);
        setCellValue(value, indices[0], indices[1], indices[2]);
    }

    /**
     * Sets the string value to the given cell
     *
     * @param value Value to set
     * @param ref Full reference for the cell to be set in A1 notation, optionally including sheet
     */
    public void setCellValue(final String value, final String ref){
        final int[] indices = parseReference(ref);
        setCellValue(value, indices[0], indices[1], indices[2]);
    }

    /**
     * Sets the date value to the given cell
     *
     * @param value Value to set
     * @param ref Full reference for the cell to be set in A1 notation, optionally including sheet
     */
    public void setCellValue(final Date value, final String ref){
        final int[] indices = parseReference(ref);
        setCellValue(value, indices[0], indices[1], indices[2]);
    }

    /**
     * Sets the formula value to the given cell
     *
     * @param value Value to set
     * @param ref Full reference for the cell to be set in A1 notation, optionally including sheet
     */
    public void setCellFormula(final String value, final String ref){
        final int[] indices = parseReference(ref);
        setCellFormula(value, indices[0], indices[1], indices[2]);
    }

    /**
     * Returns string value of the Excel file together with its workbook representation
     * @return String value of the Excel file together with its workbook representation
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder(SharedUtils.formatSafe(ErrorMessages.excelFileDescription, fileName));
        sb.append(ExceptionFactory.newLine);
        if(workbook != null) {
            // Reached only with a workbook present, so getNumberOfSheets cannot throw from
            // ensureLoaded.
            final int c = getNumberOfSheets();
            sb.append(SharedUtils.formatSafe(ErrorMessages.numberOfSheetsDescription, c)).append(ExceptionFactory.newLine);
            for(int i = 0; i < c; ++i) {
                sb.append("  ").append(workbook.getSheetName(i)).append(ExceptionFactory.newLine);
            }
        } else {
            sb.append(ErrorMessages.notLoadedDescription);
        }
        return sb.toString();
    }

    /**
     * Exports a DataSet to the target sheet starting from the given row/column
     * @param ds DataSet to export
     * @return Number of points exported (= number of rows occupied)
     */
    public int writeDataSet(final DataSet ds, final int sheet, final int row, final int col){
        ensureLoaded();
        final Sheet wsheet = getSheet(sheet - 1);
        final int wrow = row - 1, wcol = col - 1;
        // One row per point: x goes to col and y to col + 1, overwriting existing values and
        // creating missing rows and cells.
        for(int i = 0; i < ds.size(); ++i){
            final int r = wrow + i;
            Row trow = wsheet.getRow(r);
            if(trow == null){
                trow = wsheet.createRow(r);
            }
            Cell x = trow.getCell(wcol);
            if(x == null){
                x = trow.createCell(wcol);
            }
            Cell y = trow.getCell(wcol + 1);
            if(y == null){
                y = trow.createCell(wcol + 1);
            }
            x.setCellValue(ds.getX(i));
            y.setCellValue(ds.getY(i));
        }
        // Set even for an empty DataSet, for which 0 is returned.
        setChanged();
        return ds.size();
    }

    /**
     * Exports a data set to the target sheet starting from the given row/column
     * @param ds DataSet to export
     * @return Number of points exported (= number of rows occupied)
     */
    public int writeDataSet(final DataSet ds, final String sheetName, final int row, final int col){
        return writeDataSet(ds, getSheetNumber(sheetName), row, col);
    }

    /**
     * Exports a data set to the target sheet starting from the given row/column
     * @param ds DataSet to export
     * @return Number of points exported (= number of rows occupied)
     */
    public int writeDataSet(final DataSet ds, final String ref){
        final int[] indices = parseReference(ref);
        return writeDataSet(ds, indices[0], indices[1], indices[2]);
    }

    /**
     * Evaluates all formulas within the workbook and stores their values to the cells; useful when e.g. the formula was set, but not calculated by Excel itself yet
     */
    public void evaluateFormulas(){
        ensureLoaded();
        try {
            StringBuilder msgs = null;

            NotImplementedException lastEx = null;
            final FormulaEvaluator ev = workbook.getCreationHelper().createFormulaEvaluator();
            for(int i = 0; i < workbook.getNumberOfSheets(); ++i) {
                final Iterator<Row> iterator = workbook.getSheetAt(i).rowIterator();
                while(iterator.hasNext()) {
                    final Iterator<Cell> cIter = iterator.next().cellIterator();
                    while(cIter.hasNext()) {
                        final Cell c = cIter.next();
                        // Only formula cells are evaluated. POI stores each result as the cell's
                        // cached value.
                        if(c.getCellType() == ExcelFile.CELL_TYPE_FORMULA) {
                            // An unsupported function does not stop the pass; it is recorded and
                            // the loop goes on. Any other exception propagates at once.
                            try {
                                ev.evaluateFormulaCell(c);
                            }catch(final NotImplementedException ex) {
                                Throwable tt = lastEx = ex;
                                if(msgs == null)
                                	msgs = new StringBuilder();
                                // Each failure adds a new line with the exception's class name,
                                // then ": message" for it and for every cause in its chain.
                                msgs.append(ExceptionFactory.newLine);
                                msgs.append( ex.getClass().getCanonicalName() );
                                while( tt != null ) {
                                	msgs.append(": "); // nested
                                	msgs.append( tt.getLocalizedMessage() );
                                	tt = tt.getCause();
                                }
                            }
                        }
                    }
                }
            }

            // One exception covers all recorded failures, with the last one as its cause.
            if(lastEx != null)
            	throw new RuntimeException(ErrorMessages.formulaEvaluationFailed + msgs.toString(), lastEx);
        } finally {
            // Marked changed even when evaluation failed, since cells evaluated before the failure
            // already hold new cached results.
            setChanged();
        }
    }

    // -- INTERNAL STUFF

    private Cell locateCell(final int sheet, final int row, final int col, final boolean create){
        ensureLoaded();
        if (create){
            // createCell takes 1-based numbers, so the indices are shifted back. It also marks the
            // file changed.
            createCell(sheet + 1, row + 1, col + 1);
        }
        Row trow = getExistingRow(getSheet(sheet), row);

        final Cell res = trow.getCell(col);
        if(res == null) {
            // The message reports 1-based column, row and sheet.
            throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.cellNotFound, col + 1, row + 1, sheet + 1));
        }
        return res;
    }

    private int getSheetNumber( final String sheetName ){
        ensureLoaded();
        // A null name means the first sheet.
        if (sheetName == null) {return 1;}
        final int sheetNum = workbook.getSheetIndex(sheetName);
        if(sheetNum < 0){
            throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.sheetNameNotFound, sheetName));
        }
        // POI's sheet index is 0-based; callers expect 1-based.
        return sheetNum + 1;
    }

    private int[] parseReference(final String ref){
        if(ref == null){
            throw new RuntimeException(ErrorMessages.nullCellReference);
        }
        final Matcher match = cellPattern.matcher(ref);
        // matches() requires the whole string to fit the pattern, so e.g. "A1 " or "1A" are
        // rejected.
        if(match.matches()) {
            final int[] res = new int[3];
            final String sheet = match.group(1);
            // Without a sheet name the first sheet is used. A named sheet must exist, or
            // getSheetNumber throws.
            res[0] = sheet == null ? 1 : getSheetNumber(sheet);
            // string => number (A = 1, ..., Z = 26, AA = 27 ...)
            final String col = match.group(2).toUpperCase(Locale.ENGLISH);
            res[2] = 0;
            int pow = 1;
            // Base 26 with digits 1 to 26 and no zero: "Z" = 26, "AA" = 27, "AB" = 1*26 + 2 = 28.
            for(int i = col.length() - 1; i >= 0; --i){
                final int c = (int)col.charAt(i) - (int)'A' + 1;
                res[2] += c * pow;
                pow *= 26;
            }
            // res holds 1-based {sheet, row, column}, the argument order the public overloads
            // take.
            res[1] = Integer.parseInt(match.group(3));
            return res;
        }
        throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.invalidCellReference, ref));
    }

    private boolean isNumericCell(final Cell c){
        // A formula counts as numeric only when its cached result is numeric; the formula is not
        // recomputed here.
        if(c.getCellType() == ExcelFile.CELL_TYPE_NUMERIC ||
            (c.getCellType() == ExcelFile.CELL_TYPE_FORMULA &&
             c.getCachedFormulaResultType() == ExcelFile.CELL_TYPE_NUMERIC)) {return true;} return false;
    }

    private void ensureLoaded(){
        if(workbook == null) {throw new RuntimeException(ErrorMessages.fileNotLoaded);}
    }

    private Sheet getSheet(final int id){
        if(id < 0 || workbook.getNumberOfSheets() <= id) {
            // The message gives the 1-based sheet number.
            throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.sheetNumberNotFound, id + 1));
        }
        return workbook.getSheetAt(id);
    }

    private Row getExistingRow(final Sheet sh, final int row){
        final Row r = sh.getRow(row);
        // A missing row throws instead of being created; readers depend on this.
        if(r == null) {
            throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.rowNotFound, row + 1));
        }
        return r;
    }

    private void openWorkbook(final String fileName) throws IOException {
        final Workbook old = workbook;
        workbook = WorkbookFactory.create(new File(fileName));
        if(old != null) {releaseWorkbook(old);}
    }

    private void releaseWorkbook(final Workbook wb) {
        // Releases the underlying file without writing pending changes back to it.
        try {
            if(wb instanceof POIXMLDocument) {
                ((POIXMLDocument)wb).getPackage().revert();
            } else {
                wb.close();
            }
        } catch(final Exception e) {
        }
    }

    private void readStream(final InputStream in) throws IOException {
        // Used by readObject to rebuild an embedded workbook from its serialized bytes.
        workbook = WorkbookFactory.create(in);
    }

    private void writeStream(final OutputStream out) throws IOException {
        // The stream is closed in every case, including when writing fails.
        try {
            workbook.write(out);
        } finally {
            out.close();
        }
    }

    private void writeObject(final ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // Workbook bytes follow the default fields only for an embedded file with unsaved changes.
        // readObject reads them under the same test, so the two tests must stay identical.
        if((flags & FLAG_EMBEDDED_CHANGED) == FLAG_EMBEDDED_CHANGED) {
            final ByteArrayOutputStream bis = new ByteArrayOutputStream();
            writeStream(bis);
            out.writeObject(bis.toByteArray());
        }
    }

    private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // The same test as in writeObject, applied to the flags just restored. Otherwise a file
        // that had been loaded is read again from fileName.
        if((flags & FLAG_EMBEDDED_CHANGED) == FLAG_EMBEDDED_CHANGED) {
            final byte[] bytes = (byte[])in.readObject();
            readStream(new ByteArrayInputStream(bytes));
        } else if((flags & FLAG_LOADED) == FLAG_LOADED) {
            try {
                readFile();
            } catch (final Throwable t){
                // A failed reread is only printed. The object stays unloaded, and later calls fail
                // in ensureLoaded.
                System.err.println(t.getMessage());
            }
        }
    }
}
