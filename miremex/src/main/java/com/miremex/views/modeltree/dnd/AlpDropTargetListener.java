package com.miremex.views.modeltree.dnd;

import com.miremex.actions.file.OpenProjectsJob;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.util.ErrorHandlingUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.ui.PlatformUI;

/**
 * Opens the model files (.alp, .alpx) dropped on a view. Only files are taken; other files of the
 * drop are left out.
 */
public class AlpDropTargetListener extends DropTargetAdapter {

	@Override
	public void dragEnter(DropTargetEvent event) {
		event.detail = DND.DROP_NONE;
		for (TransferData type : event.dataTypes) {
			if (FileTransfer.getInstance().isSupportedType(type)) {
				event.currentDataType = type;
				event.detail = DND.DROP_COPY;
				return;
			}
		}
	}

	@Override
	public void drop(DropTargetEvent event) {
		String[] models = event.data instanceof String[] files ? modelFiles(files) : new String[0];
		if (models.length == 0) {
			event.detail = DND.DROP_NONE;
			return;
		}
		try {
			// As the Open action does: on the UI thread, not cancelable.
			PlatformUI.getWorkbench().getProgressService().run(false, false, new OpenProjectsJob(models, false, true, true, true));
		} catch (InvocationTargetException | InterruptedException e) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}
	}

	/**
	 * @return the model files among the dropped files, in their order
	 */
	static String[] modelFiles(String[] files) {
		return Arrays.stream(files)
				.filter(f -> StringUtilities.endsWithIgnoreCase(f, ".alp") || StringUtilities.endsWithIgnoreCase(f, ".alpx"))
				.toArray(String[]::new);
	}
}
