/*
 * Lets the user pick image files in a native multi-select dialog and copies each one into a given
 * images folder. It returns the picked names with forward slashes as separators.
 */
package com.miremex.internal.util;

import com.miremex.engine.UtilitiesArray;
import com.miremex.ui.Labels;
import com.miremex.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public class ImageFileChooser {

    public static List<String> chooseImageFiles(Shell shell, String imagesFolder) {

        FileDialog dialog = new FileDialog(shell, SWT.OPEN | SWT.MULTI);
        // The first filter pattern joins all image extensions with semicolons, so one entry
        // matches every supported type, next to the per-extension entries.
        dialog.setFilterExtensions(
                UtilitiesArray.toArray(String.join(";", FileUtils.IMAGE_EXTENSIONS), FileUtils.IMAGE_EXTENSIONS));
        dialog.setFilterNames(UtilitiesArray.toArray(Labels.imageFilesFilterName, FileUtils.IMAGE_EXTENSIONS));
        dialog.open();

        // The names are relative to the filter path, which is why each full path is rebuilt below.
        // If nothing is picked, the list stays empty.
        String[] fileNames = dialog.getFileNames();
        String spath = dialog.getFilterPath();

        List<String> fileNameRepresentationList = new ArrayList<>();
        for (String fileName : fileNames) {
            String fullPath = new String(spath + System.getProperty("file.separator") + fileName);
            File mainImage = new File(fullPath);
            // The target keeps the original file name, so a name already present in imagesFolder
            // maps to that same path.
            File newMainImage = new File(imagesFolder + File.separatorChar + fileName);
            FileUtils.copyResourceFile(newMainImage, mainImage);
            fileNameRepresentationList.add(fileName.replace(File.separatorChar, '/'));
        }

        return fileNameRepresentationList;
    }
}
