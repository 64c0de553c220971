/*
 * Exposes a table of rows as clipboard content in two flavors, tab-separated text and spreadsheet
 * XML bytes, and reads such XML back from the system clipboard into typed cells. For writing,
 * getTransferData picks toString or toXmlString by flavor. For reading, getExcelClipboardData
 * fetches the raw bytes and getExcelData turns them into rows of (SQL type code, value) pairs. The
 * nested TableFieldType links SQL type codes to XML cell type names and supplies the formatter and
 * parser used in each direction. The XML flavor is created once and registered with the default
 * SystemFlavorMap, and one shared date format serves both DateTime formatting and parsing.
 */
package com.miremex.engine;

import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.internal.XmlFactoryProvider;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.SystemFlavorMap;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Transferable with table data for working with Excel (via the system clipboard).
 *
 */
@MireMexInternalAPI
public class TableTransferable implements Transferable {

    /**
     * Built by createXmlFlavor during class initialization; the static block below reads it, so
     * this field must be declared before that block.
     */
    public static final DataFlavor xmlDataFlavor = createXmlFlavor();
    public static final DataFlavor textDataFlavor = DataFlavor.stringFlavor;
    /**
     * Plain text is listed first, then the XML flavor; getTransferDataFlavors returns this array
     * itself.
     */
    private static DataFlavor[] supportedFlavors = new DataFlavor[]{textDataFlavor, xmlDataFlavor};

    static {
        // Maps the flavor to a native clipboard format named after its human-presentable name, but
        // only when the default flavor map is a SystemFlavorMap.
        if (SystemFlavorMap.getDefaultFlavorMap() instanceof SystemFlavorMap map) {
            map.addUnencodedNativeForFlavor(xmlDataFlavor, xmlDataFlavor.getHumanPresentableName());
        }
    }

    private List<List<Object>> rows;
    private List<Integer> columnTypes = null;

    public TableTransferable(List<List<Object>> rows) {
        this.rows = rows;
    }

    public TableTransferable(List<List<Object>> rows, List<Integer> columnTypes) {
        this(rows);
        this.columnTypes = columnTypes;
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return supportedFlavors;
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        for (DataFlavor differentFlavor : supportedFlavors) {
            if (differentFlavor.equals(flavor)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        // The text flavor yields a String and the XML flavor yields UTF-8 bytes; any other flavor
        // returns an empty string and no UnsupportedFlavorException is thrown.
        if (flavor.equals(textDataFlavor)) {
            return toString(rows);
        } else if (flavor.equals(xmlDataFlavor)) {
            return toXmlString(rows, columnTypes).getBytes(StandardCharsets.UTF_8);
        }

        return "";
    }

    /**
     * Cells are joined by tabs and every row, the last included, ends with NEW_LINE; a null cell
     * is appended as "null". For example, [[1, "a"], [2, null]] gives "1\ta", NEW_LINE, "2\tnull",
     * NEW_LINE.
     */
    public static String toString(List<List<Object>> rows) {
        StringBuilder sb = new StringBuilder();

        for (List<Object> row : rows) {
            Iterator<Object> it = row.iterator();
            while (it.hasNext()) {
                sb.append(it.next());
                if (it.hasNext()) {
                    sb.append('\t');
                }
            }
            sb.append(ExceptionFactory.NEW_LINE);
        }

        return sb.toString();
    }

    public static String toXmlString(List<List<Object>> rows, List<Integer> colTypes) {
        StringBuilder sb = new StringBuilder();
        // The header declares one style, s70, with a date-time number format; only DateTime cells
        // refer to it, and all rows go into a single worksheet.
        sb.append("<?xml version=\"1.0\"?>\n<Workbook xmlns=\"urn:schemas-microsoft-com:office:spreadsheet\"\n"
                + " xmlns:ss=\"urn:schemas-microsoft-com:office:spreadsheet\">\n<Styles>\n\t<Style ss:ID=\"s70\">"
                + "\n\t\t<NumberFormat ss:Format=\"dd/mm/yyyy\\ h:mm:ss\"/>\n\t</Style>\n</Styles>\n  "
                + "<Worksheet ss:Name=\"Sheet1\">\n    <Table>\n");

        for (List<Object> row : rows) {
            // Empty rows are left out entirely, so the output can have fewer rows than the input.
            if (row.size() == 0) continue;
            sb.append("      <Row>\n");
            // When column types are given, column i uses colTypes.get(i), so the list needs an
            // entry for every column of the longest row.
            boolean useSql = colTypes != null;
            TableFieldType headerType = null;

            for (int i = 0; i < row.size(); i++) {
                Object colValue = row.get(i);

                String cellType;
                String cellValue;

                // With no column types, null becomes empty text and a cell is typed Number
                // whenever Double.parseDouble accepts its text, so "3.5", "1e3" and "NaN" become
                // Number and "abc" becomes String; &, < and > are escaped.
                if (!useSql) {
                    if (colValue == null) colValue = "";
                    cellType = "String";
                    try {
                        Double.parseDouble(colValue.toString());
                        cellType = "Number";
                    } catch (NumberFormatException e) {
                    }
                    cellValue = colValue.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
                } else {
                    // An unknown SQL code falls back to String. For example, Types.INTEGER selects
                    // Number, and its formatter writes 5 as "5" and null as "0".
                    headerType = TableFieldType.fromSqlType(colTypes.get(i));
                    cellType = headerType.toString();
                    cellValue = headerType.formatValue(colValue);
                }

                sb.append("        <Cell");

                if (useSql && headerType == TableFieldType.DateTime) {
                    sb.append(" ss:StyleID=\"s70\"");
                }
                sb.append("><Data ss:Type=\"");
                sb.append(cellType);
                sb.append("\">");
                sb.append(cellValue);
                sb.append("</Data></Cell>\n");
            }

            sb.append("      </Row>\n");
        }

        sb.append("    </Table>\n  </Worksheet>\n</Workbook>  ");

        return sb.toString();
    }

    /**
     * Returns null when the clipboard has no XML flavor, when reading it fails with an
     * IOException, or when the content is not a byte array.
     */
    public static byte[] getExcelClipboardData() {
        Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
        Object transferData;
        try {
            transferData = cb.getData(xmlDataFlavor);
        } catch (UnsupportedFlavorException | IOException e) {
            return null;
        }
        if (!(transferData instanceof byte[])) {
            return null;
        } else {
            return (byte[]) transferData;
        }
    }

    /**
     * decodeDataFlavor returns null for a string that is not an encoded Java MIME type. In that
     * case a flavor whose representation class is byte[] ("[B") is created and mapped to and from
     * the "XML Spreadsheet" native name in both directions.
     */
    private static DataFlavor createXmlFlavor() {
        DataFlavor flavor = null;
        try {
            flavor = SystemFlavorMap.decodeDataFlavor("XML Spreadsheet");
        } catch (ClassNotFoundException e) {
        }

        if (flavor == null) {
            flavor = new DataFlavor("xml/x;class=\"[B\"", "XML Spreadsheet");
            SystemFlavorMap flavorMap = (SystemFlavorMap) SystemFlavorMap.getDefaultFlavorMap();
            flavorMap.addUnencodedNativeForFlavor(flavor, "XML Spreadsheet");
            flavorMap.addFlavorForUnencodedNative("XML Spreadsheet", flavor);
        }

        return flavor;
    }

    /**
     * Parses a stream of XML events. A Row start begins a new cell list, a Cell adds a null
     * placeholder, a typed Data replaces that placeholder with a pair, and a Row end stores the
     * list. Cells with no Data stay null. On an XMLStreamException the stack trace is printed and
     * the rows parsed so far are returned. A Type value that names no TableFieldType constant
     * makes valueOf throw IllegalArgumentException.
     */
    public static List<List<Pair<Integer, Object>>> getExcelData(byte[] data) {
        // The final two bytes of data are left out of the parse.
        ByteArrayInputStream inStream = new ByteArrayInputStream(data, 0, data.length - 2);
        char[] chars = new char[inStream.available()];
        int n = inStream.available();
        byte[] bs = new byte[n];
        List<List<Pair<Integer, Object>>> rows = new ArrayList<>();
        List<Pair<Integer, Object>> cells = new ArrayList<>();
        try {
            XMLStreamReader reader = XmlFactoryProvider.getXmlInputFactory().createXMLStreamReader(inStream);
            while (reader.hasNext()) {
                int eventType = reader.next();
                switch (eventType) {
                    case XMLStreamConstants.START_ELEMENT: {
                        if (reader.getLocalName().equals("Row")) {
                            cells = new ArrayList<>();
                        } else if (reader.getLocalName().equals("Cell")) {
                            for (int i = 0, attrCount = reader.getAttributeCount(); i < attrCount; i++) {
                                if (reader.getAttributeLocalName(i).equals("Index")) {
                                    // cells skipped before this 1-based index are left empty
                                    int index = Integer.valueOf(reader.getAttributeValue(i));
                                    // For example, a first cell with ss:Index="3" gets two nulls
                                    // of padding and then its placeholder, so it lands at list
                                    // index 2.
                                    while (cells.size() < index - 1) {
                                        cells.add(null);
                                    }
                                    break;
                                }
                            }
                            cells.add(null);
                        } else if (reader.getLocalName().equals("Data")) {
                            for (int i = 0, attrCount = reader.getAttributeCount(); i < attrCount; i++) {
                                if (reader.getAttributeLocalName(i).equals("Type")) {
                                    TableFieldType paramType = TableFieldType.valueOf(reader.getAttributeValue(i));
                                    // The stored code is the first SQL code listed for the type,
                                    // for example Types.DOUBLE for Number and Types.LONGVARCHAR
                                    // for String; getElementText consumes the text up to the Data
                                    // end tag.
                                    Pair<Integer, Object> pair = new Pair<>(paramType.getSqlTypes()[0], paramType.parseValue(reader.getElementText()));
                                    // Drops the placeholder added for the enclosing Cell so the
                                    // pair takes its position.
                                    cells.remove(cells.size() - 1);
                                    cells.add(pair);
                                    break;
                                }
                            }
                        }

                        break;
                    }
                    case XMLStreamConstants.END_ELEMENT: {
                        if (reader.getLocalName().equals("Row")) {
                            rows.add(cells);
                        }
                    }
                }
            }
            reader.close();
        } catch (XMLStreamException e) {
            e.printStackTrace();
        }

        return rows;
    }

    /**
     * Constant names double as the ss:Type strings that are written and read, which is why
     * java.lang.String is written out in full inside the enum. For null, Currency, Number and
     * Boolean format as "0", and DateTime and String format as an empty string. Only String
     * escapes markup characters. Boolean reads "1" as true and anything else as false, and writes
     * TRUE as "1".
     */
    private enum TableFieldType {
        Currency(Double::valueOf, Object -> Object == null ? "0" : Object.toString(), Types.NUMERIC)
        , DateTime(TableTransferable::parseDateTime, Object -> Object == null ? "" : dateFormat.format(Object), Types.TIMESTAMP)
        , Boolean(value -> value.equals("1"), Object -> Object == null ? "0" : Object.equals(java.lang.Boolean.TRUE) ? "1" : "0",
        Types.BOOLEAN, Types.BIT)
        , Number(Double::valueOf, Object -> Object == null ? "0" : Object.toString()
        , Types.DOUBLE, Types.INTEGER, Types.FLOAT, Types.BIGINT)
        , String(value -> value, Object -> Object == null ? "" : ExceptionFactory.toDisplayString(Object)
                .replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        , Types.LONGVARCHAR, Types.VARCHAR, Types.CHAR);

        private final Function<java.lang.String, Object> parser;
        private final Function<Object, java.lang.String> formatter;
        // sql type equivalents
        private final int[] sqlTypes;

        TableFieldType(Function<java.lang.String, Object> parser, Function<Object, java.lang.String> formatter
                , int... sqlTypes) {
            this.parser = parser;
            this.formatter = formatter;
            this.sqlTypes = sqlTypes;
        }

        /**
         * Returns the first constant, in declaration order, whose list contains the code, and
         * falls back to String when none matches.
         */
        public static TableFieldType fromSqlType(Integer sqlType) {
            for (TableFieldType type : values()) {
                for (int sampleSqlType : type.sqlTypes) {
                    if (sampleSqlType == sqlType) {
                        return type;
                    }
                }
            }
            return String;
        }

        private int[] getSqlTypes() {
            return this.sqlTypes;
        }

        private Object parseValue(java.lang.String value) {
            return parser.apply(value);
        }

        private java.lang.String formatValue(Object value) {
            return formatter.apply(value);
        }
    }

    /**
     * Text that does not match the shared pattern gives null instead of an exception; otherwise
     * the same millisecond instant is returned as a Timestamp.
     */
    private static Timestamp parseDateTime(String value) {
        Date date;
        try {
            date = dateFormat.parse(value);
        } catch (ParseException e) {
            return null;
        }

        return new Timestamp(date.getTime());
    }

    /**
     * Its pattern is year-month-day, a literal T, then hours, minutes, seconds and milliseconds;
     * SimpleDateFormat reads and writes in the JVM's default time zone.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
}
