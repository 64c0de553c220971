package com.miremex.views.modeltree.commands;

import java.io.File;

/**
 * Decides whether a file copied with a model element (an attachment) may replace the file already at the target.
 */
public interface ICopyHandler {

	boolean overwrite(File srcFile, File dstFile);
}
