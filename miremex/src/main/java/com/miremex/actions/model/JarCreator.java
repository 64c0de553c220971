/*
 * Writes a jar archive at a given path, creating any missing parent directories when constructed.
 * Callers must call open before any add and close afterwards, because the jar stream and file
 * stream fields are set only by open. The file overloads end in the stream overload, which copies
 * bytes through one reusable buffer and closes the input stream itself. Files that do not exist,
 * directories and files that cannot be opened are skipped without raising.
 */
package com.miremex.actions.model;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.util.ErrorHandlingUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

public class JarCreator
{
    private String outputPath;
    private FileOutputStream outputStream;
    private JarOutputStream jarStream;

    /**
     * 1024 + 200 gives a 1224-byte buffer, allocated once per instance and reused by every stream
     * copy.
     */
    private static int bufferSize = 1024 + 200;
    private byte[] buffer = new byte[bufferSize];

    public JarCreator(String outputPath)
    {
        ensureParentDirectory(outputPath);
        this.outputPath = outputPath;
    }

    public void open() throws IOException
    {
        outputStream = new FileOutputStream(outputPath);
        jarStream = new JarOutputStream(outputStream);
    }

    public void close() throws IOException
    {
        // Closing the jar stream writes the archive's central directory and also closes the
        // wrapped file stream, so the second close acts on an already closed stream.
        jarStream.close();
        outputStream.close();
    }

    public void add(File file, String path) throws IOException
    {
        if (file == null || path == null)
        {
            throw new IllegalArgumentException("Arguments must be not null");
        }

        if (!file.exists())
        {
            // ignore files that don't exist
            System.err.println("File does not exist: " + file.getName());

            return;
        }

        if (file.isDirectory())
        {
            // skip directories
            return;
        }

        FileInputStream fis = null;
        try
        {
            // If opening fails, the error is logged and add returns normally, leaving no entry for
            // this file.
            fis = new FileInputStream(file);
        }
        catch (Exception e)
        {
            ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);

            return;
        }

        // The file's modification time becomes the entry time, and the stream overload closes fis.
        add(fis, file.lastModified(), path);

    }

    public void add(InputStream stream, long lastModified, String path) throws IOException
    {
        if (stream == null || path == null)
        {
            throw new IllegalArgumentException("Arguments must be not null");
        }

        try
        {
            JarEntry entry = new JarEntry(path);
            entry.setTime(lastModified);
            jarStream.putNextEntry(entry);

            int bytesRead;
            while (true)
            {
                bytesRead = stream.read(buffer, 0, buffer.length);

                // A read returns -1 at end of stream; the input is closed here on the normal path.
                if (bytesRead <= 0)
                {
                    stream.close();

                    break;
                }

                jarStream.write(buffer, 0, bytesRead);
            }

            jarStream.closeEntry();
        }
        catch (Throwable e)
        {
            // The normal path closes the stream only after the last read, so a failure while
            // writing closes it here instead.
            try
            {
                stream.close();
            }
            catch (IOException closeError)
            {
                // the original exception is the one reported
            }

            // Checked exceptions such as IOException reach the caller unwrapped.
            throw rethrow(e);
        }

    }

    public void add(File file) throws IOException
    {
        if (file == null)
        {
            throw new IllegalArgumentException("File must be not null");
        }

        // The entry name is only the file name, so adding two files with the same name makes
        // putNextEntry fail with a ZipException for the duplicate entry.
        add(file, file.getName());
    }

    public void add(String path) throws IOException
    {
        try
        {
            // Writes an entry with no data; a name ending in "/" makes JarEntry.isDirectory report
            // true.
            JarEntry entry = new JarEntry(path);

            jarStream.putNextEntry(entry);
            jarStream.closeEntry();
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }

    }

    private void ensureParentDirectory(String outputFile)
    {
        File outputFileInstance = new File(outputFile);
        File parent = outputFileInstance.getParentFile();

        if (parent != null && !parent.exists())
        {
            // The result of mkdirs is not checked; if the folder still does not exist, open fails
            // when the FileOutputStream is created.
            parent.mkdirs();
        }
    }

    // rethrows the original exception without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The cast to T is erased, so the throwable is thrown unchanged; the RuntimeException
        // return type lets callers write "throw rethrow(e)" so the compiler sees the branch end.
        throw (T) thrown;
    }
}
