package com.miremex.ui;

import java.io.File;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.tmatesoft.svn.core.wc.SVNConflictChoice;

/**
 * This modal dialog asks the user how to resolve merge conflict when updating Java code or resource from SVN.
 */
public class ConflictChoiceDialog extends MessageDialog
{
	private File file;
	/**
	 * Default is THEIRS_FULL. The radio buttons take their initial state from this value, so the
	 * dialog opens on "accept theirs", and getChoice returns it if the user never touches the
	 * buttons.
	 */
	private SVNConflictChoice choice = SVNConflictChoice.THEIRS_FULL;
	
	/**
	 * Creates a conflict dialog box
	 * 
	 * @param parentShell the parent shell
	 * @param file java code or resourse file which has a conflict
	 */
	public ConflictChoiceDialog(Shell parentShell, File file)
	{
		// Only an OK button, at index 0, which is also the default. There is no message or image;
		// all content comes from createCustomArea.
		super(parentShell, DatabaseLabels.conflictDialogTitle, null, null, MessageDialog.NONE, new String[] { IDialogConstants.OK_LABEL }, 0);
		this.file = file;
	}
		
	@Override
	protected Control createCustomArea(Composite parent)
	{
		Label fileLabel = new Label(parent, SWT.NONE);
		fileLabel.setText(String.format(DatabaseLabels.conflictFileFormat, new Object[] { file.getPath() }));
				
		GridData layoutData2 = new GridData();
		layoutData2.verticalIndent = 10;
		layoutData2.horizontalIndent = 10;
		
		Label infoLabel = new Label(parent, SWT.NONE);
		infoLabel.setText(DatabaseLabels.conflictChoicePrompt);
		infoLabel.setLayoutData(layoutData2);
				
		GridData choiceLayoutData = new GridData();
		choiceLayoutData.verticalIndent = 5;
		choiceLayoutData.horizontalIndent = 20;

		Button accept1Button = new Button(parent, SWT.RADIO); 
		accept1Button.setText(DatabaseLabels.keepMineChoice);		
		accept1Button.addSelectionListener(new SelectionAdapter() 
		{
			public void widgetSelected(SelectionEvent e) 
			{
				choice = SVNConflictChoice.MINE_FULL;
			}
		});
		accept1Button.setLayoutData(choiceLayoutData);
		
		GridData layoutData3 = new GridData();
		layoutData3.horizontalIndent = 20;		
		Button accept2Button = new Button(parent, SWT.RADIO); 
		accept2Button.setText(DatabaseLabels.acceptTheirsChoice);		
		accept2Button.addSelectionListener(new SelectionAdapter() 
		{
			public void widgetSelected(SelectionEvent e) 
			{
				choice = SVNConflictChoice.THEIRS_FULL;
			}
		});
				
		accept2Button.setLayoutData(layoutData3);
		// The pair of radio buttons is set from the current field after both listeners are
		// attached, so what the user sees matches getChoice when the dialog opens.
		accept1Button.setSelection(choice == SVNConflictChoice.MINE_FULL);
		accept2Button.setSelection(choice == SVNConflictChoice.THEIRS_FULL);		

		return parent;
	}

	/**
	 * @return user's choice how to resolve the conflict
	 */
	public SVNConflictChoice getChoice()
	{
		return choice;
	}

	/**
	 * Shows the dialog box and return the user's choice how the file conflict should be resolved.
	 * 
	 * @param file java code or resourse file which has a conflict
	 * @return SVNConflictChoice the user's choice how to resolve the conflict
	 */
	public static SVNConflictChoice showForFile(final File file)
	{		
		// The one-element array lets the anonymous Runnable hand back its result. syncExec blocks
		// until run completes on the UI thread, so result[0] is filled in when it is read below.
		final SVNConflictChoice [] result = new SVNConflictChoice[1];
	    Display.getDefault().syncExec(new Runnable() { @Override
		public void run() {
			Shell parentShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();			
			int style = 0;		
			result[0] = ConflictChoiceDialog.showDialog(parentShell, style, file);
		}} );
	    
	    return result[0];		
	}

	/**
	 * Creates and shows the dialog box
	 * 
	 * @param parentShell the parent shell
	 * @param style the class style
	 * @param file java code or resourse file which has a conflict
	 * @return user's choice how to resolve the conflict or null if the user cancel update operation
	 */
	public static SVNConflictChoice showDialog(Shell parentShell, int style, File file)
	{
		ConflictChoiceDialog dlg = null;
		SVNConflictChoice choice = null;
		
		dlg = new ConflictChoiceDialog(parentShell, file);
		// Clears the close box so the dialog can only be left through OK. Only bit 0x10000000 of
		// style is carried over; with the style of 0 from showForFile, nothing is added.
		dlg.setShellStyle((dlg.getShellStyle() & ~SWT.CLOSE) | (style & 0x10000000));
		// Any return other than OK leaves choice null, which callers read as a cancelled update.
		if( dlg.open() == Window.OK )
			choice = dlg.getChoice();

		return choice;
	}
}
