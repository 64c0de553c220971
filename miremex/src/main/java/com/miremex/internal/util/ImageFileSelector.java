package com.miremex.internal.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Lets the user choose image files to add to a model.
 */
public final class ImageFileSelector {

	private static final String[] EXTENSIONS = { "*.png;*.jpg;*.jpeg;*.gif;*.bmp;*.svg", "*.*" };

	private ImageFileSelector() {
	}

	/**
	 * Shows a file dialog that starts in the model's folder and selects several image files.
	 *
	 * @return the full paths of the chosen files; none when the dialog is cancelled
	 */
	public static List<String> selectImageFiles(Shell shell, String modelFolder) {
		FileDialog dialog = new FileDialog(shell, SWT.OPEN | SWT.MULTI);
		dialog.setFilterExtensions(EXTENSIONS);
		dialog.setFilterPath(modelFolder);
		List<String> files = new ArrayList<>();
		if (dialog.open() != null) {
			for (String name : dialog.getFileNames()) {
				files.add(new File(dialog.getFilterPath(), name).getPath());
			}
		}
		return files;
	}
}
