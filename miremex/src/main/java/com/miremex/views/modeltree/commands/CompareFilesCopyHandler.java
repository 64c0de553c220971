/*
 * Decides whether a copy may overwrite an existing destination file: identical content is skipped
 * without asking, and only differing content leads to a yes/no question naming the destination.
 * contentsEqual checks lengths first, then compares both files in 64 KB blocks.
 */
package com.miremex.views.modeltree.commands;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.ui.ErrorMessages2;
import com.miremex.util.ErrorHandlingUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;

/**
 * Asks before overwriting only if the files have different content
 *
 */
public class CompareFilesCopyHandler implements ICopyHandler {
	private static final int BUFFER_SIZE = 1024 * 64;

	@Override
	public boolean overwrite(File srcFile, File dstFile) {
		// Returning false means the destination is left as is, which is harmless because it
		// already holds the same bytes.
		if (contentsEqual(srcFile, dstFile)) {
			return false;
		}

		return MessageDialog.openQuestion(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				ErrorMessages2.overwriteFileTitle, String.format(ErrorMessages2.overwriteFileQuestion, dstFile.getName()));
	}

	private static boolean contentsEqual(File f1, File f2) {
		// Differing lengths settle the answer without opening either file.
		if (f1.length() != f2.length()) {
			return false;
		}

		FileInputStream is1 = null;
		FileInputStream is2 = null;
		boolean ret = false;

		try {
			is1 = new FileInputStream(f1);
			is2 = new FileInputStream(f2);

			byte buff1[] = new byte[BUFFER_SIZE];
			byte buff2[] = new byte[BUFFER_SIZE];
			int readed1;
			// Each pass reads one block from each stream and needs equal counts and equal buffers;
			// the loop stops on the first short read, e.g. a 102400-byte file gives 65536 then
			// 36864 bytes and ends after the second pass.
			do {
				readed1 = is1.read(buff1);
				int readed2 = is2.read(buff2);
				ret = readed1 == readed2 && Arrays.equals(buff1, buff2);
				if (!ret)
					break;

			} while (ret && readed1 == BUFFER_SIZE);
		} catch (FileNotFoundException e) {
			// On an open or read error ret keeps the result of the last finished comparison, false
			// if none finished.
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		} catch (IOException e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		} finally {
			// Each stream is closed in its own try, so a failure closing the first still lets the
			// second be closed.
			try {
				if (is1 != null)
					is1.close();
			} catch (IOException e1) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e1);
			}

			try {
				if (is2 != null)
					is2.close();
			} catch (IOException e1) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e1);
			}
		}
		return ret;
	}

}
