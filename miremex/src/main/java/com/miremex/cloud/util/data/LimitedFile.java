/*
 * Immutable holder for an output file path, the charset to write it in, a maximum length per line
 * and a maximum number of lines. `CircularLinesDumper` truncates lines to the first limit and
 * sizes its line buffer with the second.
 */
package com.miremex.cloud.util.data;

import java.nio.charset.Charset;
import java.nio.file.Path;

public final class LimitedFile {

    public final Path        path;
    public final Charset     charset;
    public final int         lineLengthLimit;
    public final int         linesCountLimit;


    public LimitedFile(Path path, Charset cs, int lineLengthLimit, int linesCountLimit) {
        this.path            = path;
        this.charset         = cs;
        this.lineLengthLimit = lineLengthLimit;
        this.linesCountLimit = linesCountLimit;
    }
}
