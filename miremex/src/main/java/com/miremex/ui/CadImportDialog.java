/*
 * The dialog reads the model's settings twice: once when createDialogArea builds the widgets from
 * their current values, and again when okPressed writes the widget state back into the same
 * settings object. Cancel never reaches okPressed, so the settings stay as they were.
 */
package com.miremex.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * Chooses how a CAD drawing is converted into markup: the layers, the kind of shapes, the markup
 * made of them and whether the converted layers are hidden. OK writes the choice into the
 * model's settings.
 */
public class CadImportDialog extends Dialog {

	private final CadImportDialogModel model;
	private Table layers;
	private Combo shapes;
	private Combo markup;
	private Button hide;

	public CadImportDialog(Shell shell, CadImportDialogModel model) {
		super(shell);
		this.model = model;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Convert CAD Drawing");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(2, false));
		CadImportSettings settings = model.getSettings();
		new Label(area, SWT.NONE).setText("Layers:");
		layers = new Table(area, SWT.CHECK | SWT.BORDER | SWT.V_SCROLL);
		layers.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		for (String name : model.getLayerNames()) {
			TableItem item = new TableItem(layers, SWT.NONE);
			item.setText(name);
			// A layer starts checked only if its name is already in the settings' layer list.
			// Because okPressed rebuilds that list from the table rows, a saved name that the
			// drawing lacks gets no row and is dropped on OK.
			item.setChecked(settings.layers.getValue().contains(name));
		}
		new Label(area, SWT.NONE).setText("Shapes:");
		shapes = new Combo(area, SWT.READ_ONLY);
		for (ShapeType type : ShapeType.values()) {
			shapes.add(type.getValue());
		}
		// Items are added in values() order, so a combo index equals the enum ordinal. For
		// example, the default LINE selects the label of ShapeType.values()[LINE.ordinal()], and
		// okPressed maps the chosen index back through values() the same way.
		shapes.select(settings.parameters.getValue().ordinal());
		new Label(area, SWT.NONE).setText("Create:");
		markup = new Combo(area, SWT.READ_ONLY);
		for (ElementKind kind : ElementKind.values()) {
			markup.add(String.valueOf(kind.getLabel()));
		}
		markup.select(settings.style.getValue().ordinal());
		hide = new Button(area, SWT.CHECK);
		hide.setText("Hide converted layers");
		hide.setSelection(settings.option.getValue());
		// Spanning both columns of the two-column layout gives the check box a row of its own.
		hide.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		return area;
	}

	@Override
	protected void okPressed() {
		CadImportSettings settings = model.getSettings();
		List<String> chosen = new ArrayList<>();
		for (TableItem item : layers.getItems()) {
			if (item.getChecked()) {
				chosen.add(item.getText());
			}
		}
		settings.layers.setValue(chosen);
		settings.parameters.setValue(ShapeType.values()[shapes.getSelectionIndex()]);
		settings.style.setValue(ElementKind.values()[markup.getSelectionIndex()]);
		settings.option.setValue(hide.getSelection());
		// The settings are written before super.okPressed closes the dialog, while the table and
		// combos still exist to be read.
		super.okPressed();
	}
}
