package com.miremex.engine.connectivity;

import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.UtilitiesError;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.internal.OwnerRestorable;
import com.miremex.engine.internal.presentation.SharedUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Locale;

/**
 * Class to read and write data from/to plain-text files.
 * <p>
 *     Read mode accesses a file or fetches data from an {@code URL}, lines are divided into tokens by one of the
 *     specified delimiter characters supplied in the constructor.
 * </p>
 * <p>
 *     Write mode accesses a file and writes data into it.
 * </p>
 * <p>
 *     Each class instance opens a file when receiving the first access call and closes the file on {@link #close()}.
 * </p>
 *
 */
public class TextFile implements OwnerRestorable, Serializable {
    private static final long serialVersionUID = -4995744404554921461L;  
    
    public static enum Mode {READ, WRITE, WRITE_APPEND}
    
    /** Read access mode. */
    public static final Mode READ = Mode.READ;

    /** Write mode, file contents are discarded on first write access. */
    public static final Mode WRITE = Mode.WRITE;

    /** Write mode, any writing takes place at the end of the file. */
    public static final Mode WRITE_APPEND = Mode.WRITE_APPEND;

    /**
     * Owner, streams and buffered line are transient, so after deserialization restoreOwner must
     * be called. The file is then reopened from its start on the next access.
     */
    private transient Presentable owner;
    private Mode mode;
    private File file;
    private String location = null;
    private URL url;
    private transient LineNumberReader reader = null;
    private transient String lineBuffer = null;
    private transient PrintWriter writer = null;
    
    private final char[] delimiters;
    private final boolean joinLines, trimTokens;
    private final String charsetName, ownerName;
    private transient String description = null;

    /**
     * Creates TextFile object using the specified path to access file.
     *
     * @param owner        owner presentation object (a loadable object)
     * @param name         the name of the owner
     * @param mode         a file access mode
     * @param fileName     path to the file on the local machine
     * @param charsetName  name of a character encoding, one of the supported encodings. If {@code null}, default
     *                     platform encoding is used.
     * @param delimiters   characters used to divide lines on tokens when reading in file
     * @see #setMode(Mode)
     * @see #setFile(String, Mode)
     * @see #setURL(URL)     
     */
    public TextFile(Presentable owner, String name, Mode mode, String fileName, String charsetName, char[] delimiters) {
        this(owner, name, mode, fileName, null, charsetName, delimiters);
    }

    /**
     * Creates TextFile object using the specified URL to access file.
     *
     * @param owner        owner presentation object (a loadable object)
     * @param name         the name of the owner
     * @param url          remote location to read a file from
     * @param charsetName  a name of character set, one of the supported encodings. Use {@code null} to select
     *                     default platform encoding.
     * @param delimiters   characters used to divide lines on tokens
     */
    public TextFile(Presentable owner, String name, URL url, String charsetName, char[] delimiters) {
        this(owner, name, READ, null, url, charsetName, delimiters);
    }

    /**
     * Private constructor to create TextFile. Either source or URL may be {@code null}; if both are missing, only the
     * mode is stored.
     * 
     * @throws IllegalArgumentException if {@code owner} is {@code null}, also if any condition for creating from
     *      {@code source} or {@code url} is not met
     */
    private TextFile(Presentable owner, String name, Mode mode, String source, URL url, String charsetName, char[] delimiters) {
        if (owner == null) {
            throw (IllegalArgumentException)
                UtilitiesError.dropLastFromStack(new IllegalArgumentException(ErrorMessages.OWNER_IS_NULL));
        }
        this.owner = owner;
        // The name is fixed here, so a null charset means the platform default at construction
        // time, and that name is what gets serialized.
        this.charsetName = charsetName == null ? Charset.defaultCharset().name() : charsetName;
        this.ownerName = name;
        // With an empty path and no URL, nothing is opened or resolved and only the mode is kept;
        // setFile or setURL has to supply a source before the first read or write.
        if ((source != null && source.length() > 0) || url != null) {
            setSource(source, url, mode);
        } else {
            this.mode = mode;
        }
        // A null array becomes empty, so no delimiter is ever found and each whole line is a
        // single token.
        this.delimiters = delimiters == null ? new char[0] : delimiters;
        
        boolean foundLine = false, foundSpace = false;
        for (char c : this.delimiters) {
            if (c == '\n') {
                foundLine = true;
            } else if (c == ' ') {
                foundSpace = true;
            }
        }
        // Lines are joined only while '\n' is not a delimiter, and tokens are trimmed only while '
        // ' is not one. With {',', ' '} nothing is trimmed; with {','} "  5 " reads as 5.
        this.joinLines = ! foundLine;
        this.trimTokens = ! foundSpace;
    }

    /**
     * Restores the owner pointer, after instance has been deserialized.
     * @param owner object intended to become the owner
     */
    @Override
    @Deprecated
    @MireMexInternalCodegenAPI
    public void restoreOwner(Object owner) {
        // Anything that is not a Presentable is ignored, leaving the owner unchanged.
        if (owner instanceof Presentable) {
            this.owner = (Presentable) owner;
        }
    }
    
    /** Sets the file to access, closes this access stream if opened. */
    private void setSource(String source, URL url, Mode mode) {
        description = null;
        if (mode == null) {
            throw new IllegalArgumentException(ErrorMessages.MODE_IS_NULL);
        }
        // The previous source and mode are kept so the open stream is closed only when one of them
        // actually changes.
        File tempFile = file;
        URL tempUrl = this.url;
        Mode tempMode = this.mode;
        boolean isRead = mode == READ;
        URL newUrl = null;
        File newFile = null;
        if (source != null) {
            newFile = new File(source);
            // In read mode a path that is not an existing local file is resolved as a resource of
            // the owner. The result may be a File or a URL; any other type leaves both null.
            if (isRead && ! newFile.exists()) {
                Object resource = ExceptionFactory.resolveResource(owner, ownerName, source);
                if (resource == null) {
                    throw new IllegalArgumentException(ErrorMessages.FILE_NOT_FOUND);
                }
                newFile = resource instanceof File ? (File) resource : null;
                newUrl = resource instanceof URL ? (URL) resource : null;
            } // just use the new File
        } else if (url != null) {
            if (isRead) {
                newUrl = url;
            } else {
                throw new IllegalArgumentException(ErrorMessages.URL_READ_ONLY);
            }
        } else {
            throw new IllegalArgumentException(ErrorMessages.NO_FILE_OR_URL);
        }
        file = newFile;
        this.url = newUrl;
        this.mode = mode;
        location = source != null ? source : url != null ? url.toString() : null;
        // Re-setting the same file, URL and mode keeps the open stream and its position. A change
        // closes it, but only if a source existed before.
        if (((tempFile != null ? ! tempFile.equals(file) : file != null)
                || (tempUrl != null ? ! tempUrl.equals(this.url) : this.url != null)
                || tempMode != this.mode)
                && (tempFile != null || tempUrl != null)) {
            close();
        }
    }

    private void ensureOpen(boolean forReading) {
        openStream(forReading, false);
    }

    private void openStream(boolean forReading, boolean waitData) {
        // The mode decides the direction, so reading from a WRITE stream or writing to a READ
        // stream throws instead of opening.
        if (forReading != (mode == READ)) {
            throw new UnsupportedOperationException(forReading ? ErrorMessages.NOT_OPEN_FOR_READING : ErrorMessages.NOT_OPEN_FOR_WRITING);
        }
        // Already open: a reader still refills the line buffer if the previous line has been
        // consumed.
        if (forReading ? reader != null : writer != null) {
            if (forReading) {
                fillLine(waitData);
            }
            return;
        }
        try {
            // The encoding is checked before any stream is opened or any file truncated.
            "".getBytes(charsetName);
            if (forReading) {
                // A local file takes precedence over the URL when both are set.
                reader = new LineNumberReader(new InputStreamReader(file != null ? new FileInputStream(file)
                        : url.openStream(), charsetName));
                fillLine(waitData);
            } else {
                File parent = file.getParentFile();
                if (parent != null && ! parent.exists()) {
                    parent.mkdirs();
                }
                // Only WRITE_APPEND appends. WRITE truncates when the stream opens, not on every
                // print, so reopening after close() truncates again.
                FileOutputStream stream = new FileOutputStream(file, mode == WRITE_APPEND);
                // Autoflush is off, so written text may stay in the buffer until close().
                writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(stream, this.charsetName)), false);
            }
        } catch (IOException e) {
            throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.CANNOT_OPEN_FILE, e.getMessage()), e);
        }
    }

    /** Reads and stores one line from input stream, handles joining lines according to settings. */
    private void fillLine(boolean waitData) {
        try {
            // A new line is read only once the previous one is fully consumed. At end of file,
            // waitData callers get a null buffer, while token readers get END_OF_FILE.
            if (lineBuffer == null) {
                lineBuffer = reader.readLine();
                if (lineBuffer == null) {
                    if (waitData) {
                        return;
                    }
                    throw new RuntimeException(ErrorMessages.END_OF_FILE);
                }
            }
            // This also applies to an unconsumed remainder without a delimiter. With delimiters
            // {','} and lines "a", "b", "c,d", the buffer becomes "a\nb\nc,d", so the next token
            // is "a\nb\nc". Joining stops after the first appended line holding a delimiter, or at
            // end of file.
            if (joinLines && findDelimiter(lineBuffer) < 0) {
                // the line holds no delimiter: append following lines until one holds a delimiter
                StringBuilder buffer = new StringBuilder(lineBuffer);
                int result;
                do {
                    String next = reader.readLine();
                    if (next == null) {
                        break; // no more lines to join
                    }
                    result = findDelimiter(next);
                    buffer.append('\n').append(next);
                } while (result < 0);
                lineBuffer = buffer.toString();
            }
        } catch (IOException e) {
            throw new RuntimeException(SharedUtils.formatSafe(ErrorMessages.READ_ERROR, e.getMessage()), e);
        }
    }

    /**
     * Returns the smallest position at or after startIndex of any delimiter, or -1. With no
     * delimiters it is always -1.
     */
    private int indexOfDelimiter(String source, int startIndex) {
        int result = Integer.MAX_VALUE;
        for (char c : delimiters) {
            int index = source.indexOf(c, startIndex);
            if (index >= 0 && index < result) {
                result = index;
            }
        }
        // Integer.MAX_VALUE serves as "not found" because a String index never reaches it.
        return result < Integer.MAX_VALUE ? result : -1;
    }

    private int findDelimiter(String source) {
        return indexOfDelimiter(source, 0);
    }

    /** Closes this access stream. If not opened, does nothing. */
    public void close() {
        try {
            if (reader != null) {
                reader.close();
            }
            if (writer != null) {
                writer.close();
            }
        } catch (IOException e) {
            throw new RuntimeException(ErrorMessages.CLOSE_ERROR);
        } finally {
            // The state is cleared even if closing fails, so the next access opens the stream
            // again from the start.
            reader = null;
            writer = null;
            lineBuffer = null;
        }
    }

    /** Sets local file to access. */
    public void setFile(String fileName, Mode mode) {
        setSource(fileName, null, mode);
    }

    /** Returns the location (file path or URL) currently used for write or read. */
    public String getLocation() {
        return location;
    }

    /** Sets the URL to a remote location to access. */
    public void setURL(URL url) {
        setSource(null, url, READ);
    }

    /**
     * Sets the stream access mode. Changing the mode while the stream is open is equivalent to closing stream and
     * reopening it in the desired mode.
     * @see #close()
     */
    public void setMode(Mode mode) {
        if (mode != this.mode) {
            // A file source is passed by absolute path. A URL source is passed as the URL, so
            // switching it to a write mode throws URL_READ_ONLY.
            setSource(file != null ? file.getAbsolutePath() : null, url, mode);
        }
    }

    /** Write form similar to that of the PrintStream class. */
    public void print(boolean b) {
        ensureOpen(false);
        writer.print(b);
    }

    /** Write form similar to that of the PrintStream class. */
    public void print(char c) {
        ensureOpen(false);
        writer.print(c);
    }

    /** Write form similar to that of the PrintStream class. */
    public void print(char[] x) {
        ensureOpen(false);
        writer.print(x);
    }

    /** Write form similar to that of the PrintStream class. */
    public void print(double value) {
        ensureOpen(false);
        writer.print(value);
    }

    /** Write form similar to that of the PrintStream class. */
    public void print(float value) {
        ensureOpen(false);
        writer.print(value);
    }

    /** Write form similar to that of the PrintStream class. */
    public void print(int value) {
        ensureOpen(false);
        writer.print(value);
    }

    /** Write form similar to that of the PrintStream class. */
    public void print(long value) {
        ensureOpen(false);
        writer.print(value);
    }

    /** Write form similar to that of the PrintStream class. */
    public void print(Object value) {
        ensureOpen(false);
        writer.print(ExceptionFactory.toText(value));
    }

    /** Write form similar to that of the PrintStream class. */
    public void print(String value) {
        ensureOpen(false);
        writer.print(value);
    }

    /** Write form similar to that of the PrintStream class. */
    public void println() {
        ensureOpen(false);
        writer.println();
    }

    /** Write form similar to that of the PrintStream class. */
    public void println(boolean v) {
        ensureOpen(false);
        writer.println(v);
    }

    /** Write form similar to that of the PrintStream class. */
    public void println(char c) {
        ensureOpen(false);
        writer.println(c);
    }

    /** Write form similar to that of the PrintStream class. */
    public void println(char[] x) {
        ensureOpen(false);
        writer.println(x);
    }

    /** Write form similar to that of the PrintStream class. */
    public void println(double value) {
        ensureOpen(false);
        writer.println(value);
    }

    /** Write form similar to that of the PrintStream class. */
    public void println(float value) {
        ensureOpen(false);
        writer.println(value);
    }

    /** Write form similar to that of the PrintStream class. */
    public void println(int value) {
        ensureOpen(false);
        writer.println(value);
    }

    /** Write form similar to that of the PrintStream class. */
    public void println(long value) {
        ensureOpen(false);
        writer.println(value);
    }

    /** Write form similar to that of the PrintStream class. */
    public void println(Object value) {
        ensureOpen(false);
        writer.println(ExceptionFactory.toText(value));
    }

   /** Write form similar to that of the PrintStream class. */
    public void println(String value) {
        ensureOpen(false);
        writer.println(value);
    }

    /** Write form similar to that of the PrintStream class. */
    public void printf(Locale locale, String format, Object... args) {
        ensureOpen(false);
        writer.printf(locale, format, args);
    }
    
    /** Write form similar to that of the PrintStream class. */
    public void printf(String format, Object... args) {
        ensureOpen(false);
        writer.printf(format, args);
    }
    
    /**
     * Returns line number in current file, as if the lines were not joined. The returned value is {@code -1} if end
     * of file is reached, and {@code 0} if the file is not opened.
     * @return line number in current file
     * @throws UnsupportedOperationException if this file is not open for reading
     */
    public int getLineNumber() {
        if (mode != READ)
            throw new UnsupportedOperationException(ErrorMessages.LINE_NUMBER_NOT_IN_READ_MODE);
        // With no reader open, 0 is returned without opening the file.
        if (reader != null) {
            // waitData keeps this from throwing at end of file; the buffer is simply null then.
            openStream(true, true);
            if (lineBuffer == null) { // eof
                return -1;
            }
            int newlines = 0;
            for (int j = 0; j < lineBuffer.length(); j++) {
                if (lineBuffer.charAt(j) == '\n') {
                    newlines++;
                }
            }
            // The reader has already counted every physical line joined into the buffer, so the
            // embedded '\n' are subtracted to get the line where the buffer starts. For example,
            // reader at 3 with buffer "a\nb\nc,d" gives 1.
            return reader.getLineNumber() - newlines;
        }
        return 0;
    }

    /** Returns {@code true} if file not yet ended after current stream position for READ streams. */
    public boolean canReadMore() {
        // Throws if the mode is not READ, and may open the file. It never throws at end of file.
        openStream(true, true);
        if (lineBuffer != null) {
            return true;
        }
        return false;
    }

    /**
     * Returns the remainder of the current line as a string, or {@code null} if end of file is reached. The function
     * does not take {@code delimiters} into account when returning the result.
     * @throws UnsupportedOperationException if this file is not open for reading.
     * @return a {@code String} with the remaining part of the current text line
     */
    public String readLine() {
        openStream(true, true);
        if (lineBuffer == null) {
            return null;
        }
        String result;
        // A joined buffer holds several physical lines, so only the part up to the first '\n' is
        // returned. For "a\nb,c" it returns "a" and keeps "b,c". A '\n' in last position leaves
        // nothing.
        if (joinLines) {
            int pos = lineBuffer.indexOf('\n');
            if (pos >= 0) {
                result = lineBuffer.substring(0, pos);
                lineBuffer = pos < lineBuffer.length() - 1 ? lineBuffer.substring(pos + 1) : null;
            } else {
                result = lineBuffer;
                lineBuffer = null;
            }
        } else {
            result = lineBuffer;
            lineBuffer = null;
        }
        return result;
    }

    /**
     * Reads a boolean value represented by the next token in the current line. Token is a substring that starts at the
     * current position in current line and ends at first occurrence of any character from the {@code delimiters} 
     * list, or at the end of line if none are found.
     * <p>Next token is interpreted as {@code true} (ignoring case) if it equals to {@code true} or {@code "true"}
     * string, and {@code false} (ignoring case) if it equals to {@code false} or {@code "false"} string</p>
     * @return a boolean value represented by the next token
     * @throws UnsupportedOperationException if this file is not open for reading
     * @throws RuntimeException in other cases of failure
     */
    public boolean readBoolean() {
        ensureOpen(true);        
        String token = nextToken();
        if (trimTokens) {
            token = trimSpaces(token);
        }
        // The quoted forms let CSV-style "true" and "false" tokens pass.
        if (token.equalsIgnoreCase("true") || token.equalsIgnoreCase("\"true\"")) {
            return true;
        } else if (token.equalsIgnoreCase("false") || token.equalsIgnoreCase("\"false\"")) {
            return false;
        }
        throw formatError(SharedUtils.formatSafe(ErrorMessages.INVALID_BOOLEAN, token));
    }

    /**
     * Reads a {@code byte} value represented by the next token in the current line. Token is a substring that starts
     * at the current position in current line and ends at first occurrence of any character from the {@code delimiters}
     * list, or at the end of line if none are found.
     * <p>The token is parsed by the {@code Byte.parseByte()} method, after surrounding spaces are removed if space is
     * not a delimiter.</p>
     * @return a {@code byte} value represented by the next token
     * @throws UnsupportedOperationException if this file is not open for reading
     * @throws RuntimeException in other cases of failure
     */
    public byte readByte() {
        ensureOpen(true);        
        String token = nextToken();
        if (trimTokens) {
            token = trimSpaces(token);
        }
        try {
            return Byte.parseByte(token);
        } catch (NumberFormatException e) {
            throw formatError(SharedUtils.formatSafe(ErrorMessages.INVALID_BYTE, token));
        }
    }

    /**
     * Reads a {@code short} value represented by the next token in the current line. Token is a substring that starts
     * at the current position in current line and ends at first occurrence of any character from the {@code delimiters}
     * list, or at the end of line if none are found.
     * <p>The token is parsed by the {@code Short.parseShort()} method, after surrounding spaces are removed if space
     * is not a delimiter.</p>
     * @return a {@code short} value represented by the next token
     * @throws UnsupportedOperationException if this file is not open for reading
     * @throws RuntimeException in other cases of failure
     */
    public short readShort() {
        ensureOpen(true);        
        String token = nextToken();
        if (trimTokens) {
            token = trimSpaces(token);
        }
        try {
            return Short.parseShort(token);
        } catch (NumberFormatException e) {
            throw formatError(SharedUtils.formatSafe(ErrorMessages.INVALID_SHORT, token));
        }
    }

    /**
     * Reads a single character represented by the next token in the current line. Token is a substring that starts
     * at the current position in current line and ends at first occurrence of any character from the {@code delimiters}
     * list, or at the end of line if none are found.
     * <p>A token longer than one character is stripped of surrounding spaces if space is not a delimiter; a token
     * consisting of spaces only gives a space.</p>
     * @return a {@code char} value represented by the next token
     * @throws UnsupportedOperationException if this file is not open for reading
     * @throws RuntimeException in other cases of failure
     */
    public char readChar() {
        ensureOpen(true);        
        String token = nextToken();
        // Trimming is skipped for one-character tokens, so a lone space is returned as ' '. An
        // empty token fails the length check below.
        if (trimTokens && token.length() > 1) {
            String tmp = trimSpaces(token);
            if (tmp.length() == 0) {
                // original token consists of spaces only
                return token.charAt(0);
            }
            token = tmp;
        }
        if (token.length() != 1) {
            throw formatError(SharedUtils.formatSafe(ErrorMessages.INVALID_CHAR, token));            
        }
        return token.charAt(0);
    }

    /**
     * Reads a {@code int} value represented by the next token in the current line. Token is a substring that starts at
     * the current position in current line and ends at first occurrence of any character from the {@code delimiters}
     * list, or at the end of line if none are found.
     * <p>The token is parsed by the {@code Integer.parseInt()} method, after surrounding spaces are removed if space
     * is not a delimiter.</p>
     * @return a {@code int} value represented by the next token
     * @throws UnsupportedOperationException if this file is not open for reading
     * @throws RuntimeException in other cases of failure
     */
    public int readInt() {
        ensureOpen(true);        
        String token = nextToken();
        if (trimTokens) {
            token = trimSpaces(token);
        }
        try {
            return Integer.parseInt(token);
        } catch (NumberFormatException e) {
            throw formatError(SharedUtils.formatSafe(ErrorMessages.INVALID_INT, token));
        }
    }

    /**
     * Reads a {@code long} value represented by the next token in the current line. Token is a substring that starts at
     * the current position in current line and ends at first occurrence of any character from the {@code delimiters}
     * list, or at the end of line if none are found.
     * <p>The token is parsed by the {@code Long.parseLong()} method, after surrounding spaces are removed if space is
     * not a delimiter.</p>
     * @return a {@code long} value represented by the next token
     * @throws UnsupportedOperationException if this file is not open for reading
     * @throws RuntimeException in other cases of failure
     */
    public long readLong() {
        ensureOpen(true);        
        String token = nextToken();
        if (trimTokens) {
            token = trimSpaces(token);
        }
        try {
            return Long.parseLong(token);
        } catch (NumberFormatException e) {
            throw formatError(SharedUtils.formatSafe(ErrorMessages.INVALID_LONG, token));
        }
    }

    /**
     * Reads a {@code float} value represented by the next token in the current line. Token is a substring that starts
     * at the current position in current line and ends at first occurrence of any character from the {@code delimiters}
     * list, or at the end of line if none are found.
     * <p>The token is parsed by the {@code Float.parseFloat()} method, after surrounding spaces are removed if space
     * is not a delimiter; a comma is also accepted as decimal separator.</p>
     * @return a {@code float} value represented by the next token
     * @throws UnsupportedOperationException if this file is not open for reading
     * @throws RuntimeException in other cases of failure
     */
    public float readFloat() {
        ensureOpen(true);        
        String token = nextToken();
        if (trimTokens) {
            token = trimSpaces(token);
        }
        try {
            return Float.parseFloat(token);
        } catch (NumberFormatException e) {
            try {
                // The comma form is tried only after the plain parse fails, so "1,5" gives 1.5,
                // while "1,000.5" becomes "1.000.5" and is rejected.
                return Float.parseFloat(token.replace(',', '.'));
            } catch (NumberFormatException ex) {
                throw formatError(SharedUtils.formatSafe(ErrorMessages.INVALID_FLOAT, token));
            }
        }
    }

    /**
     * Reads a {@code double} value represented by the next token in the current line. Token is a substring that starts
     * at the current position in current line and ends at first occurrence of any character from the {@code delimiters}
     * list, or at the end of line if none are found.
     * <p>The token is parsed by the {@code Double.parseDouble()} method, after surrounding spaces are removed if space
     * is not a delimiter; a comma is also accepted as decimal separator.</p>
     * @return a {@code double} value represented by the next token
     * @throws UnsupportedOperationException if this file is not open for reading
     * @throws RuntimeException in other cases of failure
     */
    public double readDouble() {
        ensureOpen(true);
        String token = nextToken();
        if (trimTokens) {
            token = trimSpaces(token);
        }
        try {
            return Double.parseDouble(token);
        } catch (NumberFormatException e) {
            try {
                return Double.parseDouble(token.replace(',', '.'));
            } catch (NumberFormatException ex) {
                throw formatError(SharedUtils.formatSafe(ErrorMessages.INVALID_DOUBLE, token));
            }
        }
    }

    /**
     * Only the ' ' character is stripped; tabs and other whitespace stay, unlike String.trim().
     */
    static String trimSpaces(String token) {
        int start = 0, finish = token.length();
        while (start < finish && token.charAt(start) == ' ') start++;
        while (start < finish && token.charAt(finish-1) == ' ') finish--;
        return token.substring(start, finish);
    }

    /**
     * Returns the next token, with no modifications.
     * <p>If you need other tokenization options, use readLine().</p>
     * @return the next token in the current line
     */
    public String readString() {
        ensureOpen(true);
        // Unlike the typed readers, the token is never trimmed.
        return nextToken();
    }

    /**
     * Skips {@code count} characters in input stream. Skipping may cross line end boundaries.
     * @param count a {@code long} value, specifying the number of characters to skip
     * @return a {@code long} value for number of characters actually skipped
     */
    public long skipChars(long count) {
        if (count < 0) {
            throw new IllegalArgumentException(ErrorMessages.NEGATIVE_CHAR_COUNT);
        }
        ensureOpen(true);
        // The buffer has no terminator for its current physical line, so that line end is not
        // counted. For buffer "abc" and count 5, the buffer is dropped and 2 characters are
        // skipped in the next line.
        if (count < lineBuffer.length()) {
            lineBuffer = lineBuffer.substring((int) count);
        } else if (count == lineBuffer.length()) {
            lineBuffer = null;
        } else {
            long toSkip = count - lineBuffer.length();
            long result = lineBuffer.length();
            lineBuffer = null;
            try {
                // The return value may be less than requested if the stream ends during the skip.
                count = result + reader.skip(toSkip);
            } catch (IOException e) {
                throw formatError(SharedUtils.formatSafe(ErrorMessages.SKIP_ERROR, e.getMessage()));
            }
        }
        return count; 
    }

    /**
     * Skips {@code n} tokens separated by any of the {@code delimiters} characters. Line boundaries are also
     * considered token separators, if {@code delimiters} include newline character ({@code '\n'}).
     * @param n the number of tokens to skip
     * @return the number of tokens actually skipped, which may be less than the requested value if the stream ended
     *     before that.
     */
    public int skipTokens(int n) {
        if (n < 0) {
            throw new IllegalArgumentException(ErrorMessages.NEGATIVE_TOKEN_COUNT);
        }
        if (n == 0) {
            return 0;
        }
        int skipped = 0, result;
        ensureOpen(true);
        result = -1;
        do {
            // Each delimiter found ends one skipped token. The search restarts just past the
            // previous match.
            result = indexOfDelimiter(lineBuffer, result + 1);
            if (result >= 0) {
                skipped++;
            }
        } while (result >= 0 && skipped < n);
        // When '\n' is a delimiter, the end of the line also ends a token, so the rest of the line
        // counts as one more skipped token.
        if (skipped < n && ! joinLines) {
            // ready to read the next line
            lineBuffer = null;
            skipped++;
        } else {
            lineBuffer = result >= 0 ? lineBuffer.substring(result + 1) : null;
        }
        if (skipped == n) {
            return skipped;
        }

        // skip tokens in the following lines, if any
        String nextLine = null;
        while (skipped < n) {
            try {
                // Following lines are read straight from the reader without joining. End of file
                // or an I/O error ends the skip early with the count so far.
                nextLine = reader.readLine();
            } catch (IOException e) {
                return skipped;
            }
            if (nextLine == null) {
                return skipped;
            }
            result = -1;
            do {
                result = indexOfDelimiter(nextLine, result + 1);
                if (result >= 0) {
                    skipped++;
                }
            } while (result >= 0 && skipped < n);
            if (skipped < n && ! joinLines) {
                skipped++;
            }
        }
        // The text after the last consumed delimiter becomes the current line. If the count was
        // completed by a line end, reading resumes on the next line.
        lineBuffer = result >= 0 ? nextLine.substring(result + 1) : null;
        return skipped;
    }
    
    private RuntimeException formatError(String message) {
        RuntimeException error = new RuntimeException(
                SharedUtils.formatSafe(ErrorMessages.PARSE_ERROR_AT, message,
                        file != null ? ErrorMessages.FILE_LABEL + file.getAbsolutePath()
                                : ErrorMessages.URL_LABEL + url.toExternalForm(),
                        lineBuffer == null ? reader.getLineNumber() : getLineNumber()));
        StackTraceElement[] trace = error.getStackTrace();
        // The first frame is this method, so dropping it makes the trace start in the read method
        // that found the bad token.
        if (trace.length > 0) {
            StackTraceElement[] newTrace = new StackTraceElement[trace.length-1];
            System.arraycopy(trace, 1, newTrace, 0, newTrace.length);
            error.setStackTrace(newTrace);
        }
        return error;
    }

    /**
     * Requires a non-null buffer, which ensureOpen(true) guarantees by throwing at end of file.
     * The delimiter itself is consumed. For "1;2" the token is "1" and "2" remains; for "1;" an
     * empty remainder stays.
     */
    private String nextToken() {
        String token;
        int result;
        result = findDelimiter(lineBuffer);
        if (result >= 0) {
            token = lineBuffer.substring(0, result);
            lineBuffer = lineBuffer.substring(result + 1);
        } else {
            token = lineBuffer;
            lineBuffer = null;
        }
        return token;
    }

    /** Returns some description of the stream, including mode, charset encoding and file path. */
    @Override
    public String toString() {
        // The text is cached until the source changes, so the line number shown is the one at the
        // first call after that.
        if (description == null) {
            StringBuilder text = new StringBuilder(ErrorMessages.TEXT_FILE_LABEL);
            if (url != null) {
                text.append(ErrorMessages.URL_LABEL).append(url);
            } else {
                text.append(ErrorMessages.FILE_LABEL).append(file);
            }
            text.append(ExceptionFactory.SEPARATOR);
            text.append(ErrorMessages.MODE_LABEL);
            text.append(mode == READ ? ErrorMessages.MODE_READ_NAME
                    : mode == WRITE ? ErrorMessages.MODE_WRITE_NAME : ErrorMessages.MODE_WRITE_APPEND_NAME);
            text.append(ExceptionFactory.SEPARATOR);
            text.append(ErrorMessages.CHARSET_LABEL);
            text.append(charsetName);
            if (reader != null) {
                text.append(ExceptionFactory.SEPARATOR);
                text.append(ErrorMessages.LINE_LABEL).append(reader.getLineNumber());
            }
            this.description = text.toString();
        }
        return description;
    }

}
