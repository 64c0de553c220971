/*
 * Unpacks a 3D model zip archive and returns paths to its matching entries. The caller's predicate
 * filters the zip's entry list. For each match, a target folder named after the zip is prepared,
 * under a "3d" subfolder when the entry has a supported model extension. The archive is then
 * extracted there through ZipUtils. The two extension arrays back the two public predicates, which
 * match the end of a path case-insensitively.
 */
package com.miremex.util;

import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.ui.bd;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;

public class Files3DUtils {

    public static final String[] SUPPORTED_FORMAT_EXTENSIONS = {".dae", ".gltf", ".glb",
            ".fbx", ".obj"};

    public static final String[] UNSUPPORTED_TEXTURES_EXTENSIONS = {".tga"};

    public static final Predicate<String> SUPPORTED_FORMATS_FILTER = p -> Arrays.stream(SUPPORTED_FORMAT_EXTENSIONS)
            .anyMatch(ext -> StringUtilities.endsWithIgnoreCase(p, ext));

    public static final Predicate<String> UNSUPPORTED_TEXTURES_FILTER = p -> Arrays.stream(UNSUPPORTED_TEXTURES_EXTENSIONS)
            .anyMatch(catchUp -> (StringUtilities.endsWithIgnoreCase(p, catchUp)));

    public static List<String> extract3DFiles(final String zipPath, final String targetFolder, Predicate<String> filter, boolean singleFile) {
        List<String> result = new ArrayList<>();
        try {
            // get list of 3D files inside zip
            List<String> entries = ZipUtils.getEntry(new File(zipPath)).stream()
                    .filter(e -> filter.test(e))
                    .collect(Collectors.toList());

            // With singleFile set, exactly one matching entry is required; zero or several matches
            // give an empty list.
            if (singleFile && entries.size() != 1) {
                return Collections.emptyList();
            }

            for (String entry : entries) {
                // get folder name from zip name
                String zipName = new File(zipPath).getName().toString();
                // Drops the last four characters and removes everything except ASCII letters,
                // digits, '_' and '|', so "My Car-2.zip" becomes "MyCar2".
                String folderName = zipName.substring(0, zipName.length() - 4).replaceAll("[^\\w|_]", "");

                // prepare folder to extract
                File zipTarget = SUPPORTED_FORMATS_FILTER.test(entry) ?
                        Paths.get(targetFolder, "3d", folderName).toFile() :
                        Paths.get(targetFolder, folderName).toFile();
                boolean doExtract = true;
                // If the target already exists, a yes/no dialog opens on the active workbench
                // shell, and answering no skips extraction.
                if (zipTarget.exists()) {
                    doExtract = MessageDialog.openQuestion(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                            bd.bh, String.format(bd.fj, zipTarget.getName()));
                }
                if (doExtract) {
                    // extract file from zip
                    zipTarget.mkdirs();
                    ZipUtils.extractToFolder(new File(zipPath), zipTarget, null);
                }
                // The entry path is added even when extraction was skipped; an IOException from
                // getCanonicalPath or extraction yields an empty list instead.
                result.add(Paths.get(zipTarget.getCanonicalPath(), entry).toString());
            }
        } catch (IOException e) {
            e.printStackTrace();
            return Collections.emptyList();
        }
        return result;
    }
}
