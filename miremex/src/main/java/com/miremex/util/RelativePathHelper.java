package com.miremex.util;

import java.io.File;

/**
 * Helper class aimed to calculate path of external file:
 * 1. Relative path to model inside MireMex model.
 *      This path is loaded to MireMex model and is platform-independent path with '/' delimiters
 * 2. Copy file path - full path of external file in file system
 *      This path is used to copy external file in workspace folder when
 *      model is compiled
 */
public class RelativePathHelper {
    private String relativePath;
    private String resultFilePath;
    private String copyFilePath;

    /**
     * Main constructor
     * @param sharedFolderWithSlash shared folder path. A trailing separator is appended if missing
     * @param filePath path to external file
     * @param filterAnotherFolder flag indicates if filePath should be used if it is outside sharedFolderWithSlash
     */
    public RelativePathHelper(String sharedFolderWithSlash, String filePath, boolean filterAnotherFolder) {
        // The trailing separator keeps "/m" from matching "/m2/a.csv" and lets copyFilePath be
        // built by plain concatenation.
        if (!sharedFolderWithSlash.endsWith(File.separator)) {
            sharedFolderWithSlash += File.separator;
        }

        if (filePath.startsWith(sharedFolderWithSlash)) {
            relativePath = FileUtils.getRelativePath(new File(sharedFolderWithSlash), new File(filePath));
        }

        // Example: with shared folder "/m" and file "/d/a.csv", the result path becomes "a.csv"
        // and copyFilePath becomes "/m/a.csv". Without the flag, the result is the absolute file
        // path and copyFilePath stays null.
        if (filterAnotherFolder) {
            // If file is not inside shared folder, we should copy it there
            // We put it inside file root folder
            if (relativePath == null) {
                relativePath = new File(filePath).getName();
            }
            copyFilePath = sharedFolderWithSlash + relativePath;
        }

        // If file is inside shared folder, add it as a relative path, otherwise absolute path
        resultFilePath = relativePath != null ? relativePath : filePath;

        // Java File class uses platform-dependent separators, but MireMex saves path with '/', therefore
        // in Windows we should change '\' to '/'
        resultFilePath = resultFilePath.replace(File.separatorChar, '/');
    }

    public String getResultFilePath() {
        return resultFilePath;
    }

    public String getCopyFilePath() {
        return copyFilePath;
    }
}
