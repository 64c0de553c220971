package com.miremex.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Labelled multi-line text with a list of the texts entered before. Choosing an earlier text copies
 * it into the field; {@link #setText(String)} stores a non-empty text in that history (kept by
 * {@link RepositoryPreferences}). The text is also kept in a field, so it can be read from a worker
 * thread.
 */
public class AnalysisPanel {

	private String label;

	private volatile String value;

	private final String[] history;

	private Text text;

	/**
	 * @param initialText text shown first, or null for none
	 * @param history earlier texts to offer, or null for the stored history
	 */
	public AnalysisPanel(String initialText, String[] history) {
		this.value = initialText != null ? initialText : ""; //$NON-NLS-1$
		this.history = history != null ? history : RepositoryPreferences.getInstance().getComments();
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void createControl(Composite parent) {
		if (label != null)
			new Label(parent, SWT.NONE).setText(label);
		text = new Text(parent, SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.heightHint = 80;
		text.setLayoutData(data);
		text.setText(value);
		text.addModifyListener(e -> value = text.getText());
		if (history.length > 0) {
			Combo combo = new Combo(parent, SWT.READ_ONLY);
			combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			combo.setItems(history);
			combo.addListener(SWT.Selection, e -> text.setText(history[combo.getSelectionIndex()]));
		}
	}

	public String getText() {
		return value;
	}

	/**
	 * Sets the text and remembers it in the history when it is not empty.
	 */
	public void setText(String newText) {
		value = newText;
		if (text != null && !text.isDisposed() && text.getDisplay().getThread() == Thread.currentThread())
			text.setText(newText);
		if (!newText.isEmpty())
			RepositoryPreferences.getInstance().addComment(newText);
	}
}
