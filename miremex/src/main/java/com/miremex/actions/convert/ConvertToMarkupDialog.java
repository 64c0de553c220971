/*
 * Shows a JFace dialog in which the user picks shape files of a GISMap and chooses what to convert
 * into markup. createDialogArea builds the file list, check boxes and two combos from the map and
 * the incoming settings. okPressed copies the widget state back into that same
 * ConvertMarkupSettings object before the base class closes the dialog. The caller reads the
 * choices from the settings object it passed in.
 */
package com.miremex.actions.convert;

import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.graphical.shapes.OMGISShapeFile;
import com.miremex.ui.ActionsMessages;
import com.miremex.ui.DialogMessages;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

public class ConvertToMarkupDialog extends Dialog {

	private Button okButton;
	private Button cancelButton;
	private List shapeFileList;
	private Button pointsButton;
	private Button routesButton;
	private Button regionsButton;
	private Button joinRoutesButton;
	private Button buildNetworkButton;

	/**
	 * This object is both input and output: createDialogArea seeds the check boxes from it, and
	 * okPressed overwrites its fields, so the caller's object holds the result.
	 */
	private ConvertToMarkupAction.ConvertMarkupSettings settings;

	private Combo visibilityCombo;
	private Combo typeCombo;
	/**
	 * These are instance fields, so a saved selection only reappears when this same dialog object
	 * is reopened. Both start at 0, so a new dialog shows the first visibility entry and the first
	 * markup type.
	 */
	private int typeIndex;
	private int visibilityIndex;
	/**
	 * Labels for the type combo, shared by all dialogs and built once in the static block below,
	 * in MarkupType.values() order.
	 */
	private static String[] typeTexts = null;
	private GISMap map;

	static {
		ConvertGISSpaceToContinuousAction.MarkupType[] types = ConvertGISSpaceToContinuousAction.MarkupType.values();
		typeTexts = new String[types.length];
		for (int i = 0; i < types.length; i++) {
			typeTexts[i] = types[i].getText();
		}
	}

	public ConvertToMarkupDialog(ConvertToMarkupAction.ConvertMarkupSettings settings, GISMap map) {
		// Parents the dialog on the current display's active shell. Construction must therefore
		// happen on the UI thread, where Display.getCurrent() is not null.
		super(Display.getCurrent().getActiveShell());
		this.map = map;
		this.settings = settings;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		parent.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Label l = new Label(parent, SWT.NONE);
		l.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// JFace createButton adds one grid column per button, so the filler label needs its own
		// extra column. With unequal column widths, the filler takes the spare width and pushes OK
		// and Cancel to the right.
		GridLayout layout = (GridLayout) parent.getLayout();
		layout.numColumns++;
		layout.makeColumnsEqualWidth = false;
		okButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		cancelButton = createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(ActionsMessages.convertToMarkupDialogTitle);
	}

	@Override
	protected void okPressed() {
		settings.convertPoints = pointsButton.getSelection();
		settings.convertRoutes = routesButton.getSelection();
		settings.convertRegions = regionsButton.getSelection();
		settings.joinRoutes = joinRoutesButton.getSelection();
		settings.buildNetwork = buildNetworkButton.getSelection();

		visibilityIndex = visibilityCombo.getSelectionIndex();
		// Visibility is decided by item text: only the onlyVisibleShapes entry sets
		// convertOnlyVisible, and any other entry clears it.
		settings.convertOnlyVisible = visibilityCombo.getItem(visibilityIndex).equals(DialogMessages.onlyVisibleShapes);

		// Reset first, so the field stays null when no type is selected or no MarkupType text
		// matches the chosen item.
		settings.furtherConvertationType = null;
		typeIndex = typeCombo.getSelectionIndex();
		if (typeIndex >= 0) {
			for (ConvertGISSpaceToContinuousAction.MarkupType type : ConvertGISSpaceToContinuousAction.MarkupType.values())
				if (type.getText().equals(typeCombo.getItem(typeIndex))) {
					settings.furtherConvertationType = type;
				}
		}

		Set<String> selectedFileNames = new HashSet<String>();
		for (String str : shapeFileList.getSelection()) {
			selectedFileNames.add(str);
		}

		// Files are matched by name in map order, so every map file whose name was selected is
		// added, including several files that share one name.
		settings.shapeFiles = new ArrayList<OMGISShapeFile>();
		for (OMGISShapeFile shapeFile : map.getShapeFiles()) {
			if (selectedFileNames.contains(shapeFile.getShapeFileName())) {
				settings.shapeFiles.add(shapeFile);
			}
		}

		super.okPressed();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite dialogArea = (Composite) super.createDialogArea(parent);
		((GridLayout) dialogArea.getLayout()).numColumns = 2;

		GridData data = new GridData();

		// The GridData given to this list is finished further down, after setLayoutData; this
		// works because the list keeps the same object.
		shapeFileList = new List(dialogArea, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
		for (OMGISShapeFile file : map.getShapeFiles()) {
			shapeFileList.add(file.getShapeFileName());
		}

		shapeFileList.setLayoutData(data);
		shapeFileList.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateOkButton();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				updateOkButton();
			}

			// Keeps OK enabled only while at least one file is selected. It runs on user selection
			// events, so the programmatic select(0) below does not trigger it.
			private void updateOkButton() {
				if (shapeFileList.getSelectionCount() > 0) {
					okButton.setEnabled(true);
				} else {
					okButton.setEnabled(false);
				}
			}
		});
		shapeFileList.select(0);
		// The list spans five rows beside the five check boxes that fill the second column, and is
		// centred vertically against them.
		data.verticalSpan = 5;
		data.verticalAlignment = SWT.CENTER;

		pointsButton = new Button(dialogArea, SWT.CHECK);
		pointsButton.setText(DialogMessages.convertPoints);
		pointsButton.setSelection(settings.convertPoints);

		routesButton = new Button(dialogArea, SWT.CHECK);
		routesButton.setText(DialogMessages.convertRoutes);
		routesButton.setSelection(settings.convertRoutes);

		joinRoutesButton = new Button(dialogArea, SWT.CHECK);
		joinRoutesButton.setText(DialogMessages.joinRoutes);
		joinRoutesButton.setSelection(settings.joinRoutes);

		buildNetworkButton = new Button(dialogArea, SWT.CHECK);
		buildNetworkButton.setText(DialogMessages.buildNetwork);
		buildNetworkButton.setSelection(settings.buildNetwork);

		regionsButton = new Button(dialogArea, SWT.CHECK);
		regionsButton.setText(DialogMessages.convertRegions);
		regionsButton.setSelection(settings.convertRegions);

		new Label(dialogArea, SWT.NONE).setText(DialogMessages.visibilityLabel);
		GridData data2 = new GridData(SWT.FILL, SWT.FILL, true, true);
		visibilityCombo = new Combo(dialogArea, SWT.READ_ONLY);
		visibilityCombo.setLayoutData(data2);
		visibilityCombo.setItems(new String[] { DialogMessages.onlyVisibleShapes, DialogMessages.allShapes });
		visibilityCombo.select(visibilityIndex);

		new Label(dialogArea, SWT.NONE).setText(DialogMessages.furtherConversionLabel);
		GridData data3 = new GridData(SWT.FILL, SWT.FILL, true, true);
		typeCombo = new Combo(dialogArea, SWT.READ_ONLY);
		typeCombo.setLayoutData(data3);
		typeCombo.setItems(typeTexts);
		typeCombo.select(typeIndex);

		return parent;
	}

}
