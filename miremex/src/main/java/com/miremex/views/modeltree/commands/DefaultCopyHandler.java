/*
 * Copy handler that always asks the user with a yes/no dialog naming the destination file and
 * overwrites only when the user confirms.
 */
package com.miremex.views.modeltree.commands;

import com.miremex.ui.ErrorMessages2;

import java.io.File;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;

public class DefaultCopyHandler implements ICopyHandler {
	@Override
	public boolean overwrite(File srcFile, File dstFile) {
		return MessageDialog.openQuestion(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				ErrorMessages2.overwriteFileTitle, String.format(ErrorMessages2.overwriteFileQuestion, dstFile.getName()));
	}

}
