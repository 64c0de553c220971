package com.miremex.graphicaleditor.tools.drop;

import com.miremex.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * All kinds of data files that can be dropped to the model canvas
 */
public enum FileTypeEnum {

	UNKNOWN,
	TEXT("txt", "csv"),
	IMAGE(FileUtils.IMAGE_EXTENSIONS),
	EXCEL("xls", "xlsx", "xlsm"),
	OBJECT3D("dae"),
	ZIP("zip");

	private List<String> extensions;

	private FileTypeEnum(String... exts) {
		// Patterns such as "*.png" are stored as "png". UNKNOWN has no extensions, so it is never
		// matched.
		extensions = new ArrayList<>(exts.length);
		for (String ext : exts) {
			extensions.add(ext.replaceAll("\\*\\.", ""));
		}
	}

	/**
	 * Detects the type of the specified file.
	 *
	 * @return File type found or {@link #UNKNOWN} if no matching type found.
	 */
	public static FileTypeEnum detect(String path) {
		if (new File(path).isFile()) {
			String ext = "";
			// Directories, missing paths and paths with no dot after index 0 give UNKNOWN.
			int i = path.lastIndexOf('.');
			if (i > 0) {
				// Case is ignored and only the last suffix counts, so "Data.CSV" is TEXT and
				// "a.tar.zip" is ZIP.
				ext = path.substring(i + 1).toLowerCase();
				for (FileTypeEnum type : FileTypeEnum.values()) {
					for (String e : type.extensions) {
						if (ext.equals(e)) {
							return type;
						}
					}
				}
			}
		}
		return UNKNOWN;
	}

}
