/*
 * Lays out a row with a label, a path field and a browse button; the button fills the field from a
 * file dialog. Each change to the field trims the text into path and asks the owning config page
 * to refresh its buttons. getPath and hasPath read that cached value.
 */
package com.miremex.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class FileChooserComposite extends Composite {

	private Text pathText;
	private Button browseButton;
	private String path;
	private ConfigWizardPage listener;

	public FileChooserComposite(Composite parent, ConfigWizardPage listener) {
		super(parent, SWT.NONE);
		this.listener = listener;
		buildUi();
	}
	
	private void buildUi()
	{
		this.setLayout(new GridLayout(3, false));

		//Label
		GridData layoutData = new GridData();
		layoutData.horizontalAlignment = GridData.END;

		Label pathTextLabel = new Label(this, SWT.NONE);
		pathTextLabel.setText(DialogMessages.FILE_PATH_LABEL);			
		pathTextLabel.setLayoutData(layoutData);
		
		//Text Field
		GridData layoutData2 = new GridData(GridData.FILL_HORIZONTAL);

		pathText = new Text (this, SWT.BORDER);
		pathText.setLayoutData(layoutData2);
		pathText.addModifyListener(new ModifyListener(){

			@Override
			public void modifyText(ModifyEvent e) {
				// Caches the trimmed path on every edit, including the setText made by the browse
				// button.
				path = pathText.getText().trim();
				listener.refreshButtons();
			}

		});
		// Seeds path with the new field's trimmed text, so getPath is not null before the first
		// edit.
		path = pathText.getText().trim();
		
			//Button
		GridData layoutData3 = new GridData();
		layoutData3.horizontalAlignment = GridData.END;
		
		browseButton = new Button(this, SWT.NONE);
		browseButton.setText(DialogMessages.BROWSE_BUTTON);
		browseButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent evt)
			{
				// The current field text becomes the dialog's starting folder.
				String dir = openFileDialog(pathText.getText());
				// A cancelled dialog returns null and leaves the field unchanged.
				if (dir != null)
				{
					pathText.setText(dir);
				}
			}
		});
		browseButton.setLayoutData(layoutData3);		
	}
	
	private String openFileDialog(String filterPath)
	{
		FileDialog dialog = new FileDialog(this.getShell());
		
		// Names and extensions pair up by index: the first filter shows .ld files and the second
		// shows all files.
		dialog.setFilterNames(new String[]{"*.ld", DialogMessages.ALL_FILES_FILTER});
		dialog.setFilterExtensions(new String[]{"*.ld", "*.*"});
		dialog.setFilterPath(filterPath);
		
		return dialog.open();	
	}
	
	public String getPath()
	{
		return this.path;
	}
	
	public boolean hasPath()
	{
		// Requires more than one character after trimming, so a one-character path counts as
		// absent.
		return path != null && path.length() > 1;
	}
}
