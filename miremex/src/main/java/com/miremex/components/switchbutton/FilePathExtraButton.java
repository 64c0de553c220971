package com.miremex.components.switchbutton;

import com.miremex.util.FileUtils;

import java.io.File;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * The button beside a file path field that switches the path between its absolute form and its
 * form relative to a base folder (the model folder), and hands the switched path on.
 */
public class FilePathExtraButton extends Button {

	private final Text pathText;

	public FilePathExtraButton(Composite parent, Text pathText, Consumer<String> pathConsumer, String baseFolder, boolean enabled) {
		super(parent, SWT.PUSH);
		this.pathText = pathText;
		setEnabled(enabled && baseFolder != null);
		updateText();
		pathText.addModifyListener(e -> updateText());
		addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				pathConsumer.accept(switchPath(pathText.getText(), baseFolder));
			}
		});
	}

	/**
	 * @return the absolute path for a relative one (resolved in the base folder), the path relative
	 *         to the base folder for an absolute one, and an empty path unchanged
	 */
	static String switchPath(String path, String baseFolder) {
		if (path == null || path.isEmpty())
			return path;
		File file = new File(path);
		if (!file.isAbsolute())
			return new File(baseFolder, path).getAbsolutePath();
		String relative = FileUtils.getRelativePath(new File(baseFolder), file);
		return relative != null ? relative : path;
	}

	private void updateText() {
		setText(new File(pathText.getText()).isAbsolute() ? "Relative" : "Absolute");
		getParent().layout();
	}

	@Override
	protected void checkSubclass() {
	}
}
