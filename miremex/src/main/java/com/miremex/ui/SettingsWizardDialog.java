/*
 * A wizard dialog that remembers its screen position and size in the plugin's dialog settings,
 * using the name of the wizard's banner page as the key prefix. It relabels the Finish button as
 * OK, or as Yes with Cancel shown as No when yesNoButtons is set. The constructor casts the wizard
 * to PageWizard, so any other wizard type fails there. Cancel, finish and OK all save the bounds
 * before closing, and saving also refreshes the banner page.
 */
package com.miremex.ui;

import com.miremex.application.MireMexUIPlugin;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class SettingsWizardDialog extends ElementWizardDialog
{
	private IDialogSettings dialogSettings;
	private BannerWizardPage wizardIdentity;
	/**
	 * Set only by the three-argument constructor and read when the buttons are created, so
	 * changing it afterwards has no effect on the labels.
	 */
	public boolean yesNoButtons;
	
	public SettingsWizardDialog(Shell parentShell, IWizard newWizard)
	{
		super(parentShell, newWizard);
		dialogSettings = MireMexUIPlugin.getDefault().getDialogSettings();
		wizardIdentity = ((PageWizard)getWizard()).getPage();
	}

	public SettingsWizardDialog(Shell parentShell, IWizard newWizard, boolean yesNoButtons)
	{
		this(parentShell, newWizard);
		this.yesNoButtons = yesNoButtons;
	}
	
	protected void createButtonsForButtonBar(Composite parent)
	{
		// The banner page adds its own contents to the button bar before the standard buttons are
		// created.
		wizardIdentity.createContents(parent, this);
		super.createButtonsForButtonBar(parent);
    	if (yesNoButtons)
		{
    		Button b = getButton(IDialogConstants.CANCEL_ID);
    		if (b != null)
    			b.setText("No");
		}
	}

	public Button createButton(Composite parent, int id, String label, boolean defaultButton)
	{
		String renamedLabel = label;
		// For Finish, the passed label is ignored in favour of OK, or Yes when yesNoButtons is
		// set.
		if (id == IDialogConstants.FINISH_ID)
		{
			if (yesNoButtons)
				renamedLabel = "Yes";
			else
				renamedLabel = "OK";
		}
    	
		return super.createButton(parent, id, renamedLabel, defaultButton);
	}
	
	protected void cancelPressed()
	{
		saveBounds();
		super.cancelPressed();
	}

	public void finishPressed() 
	{
		saveBounds();
		super.finishPressed();
	}
	
	protected void okPressed()
	{
		saveBounds();
		super.okPressed();
	}

	protected Point getInitialLocation(Point initialSize)
	{
		try
		{
			// IDialogSettings.getInt parses the stored string, so a missing key throws
			// NumberFormatException, and the first opening falls back to the default location.
			int x = dialogSettings.getInt(wizardIdentity.getName()+".location.x");
			int y = dialogSettings.getInt(wizardIdentity.getName()+".location.y");
			return new Point(x, y);
		}
		catch (NumberFormatException ex)
		{	
			return super.getInitialLocation(initialSize);
		}
	}
	
	protected Point getInitialSize()
	{
		try
		{
			int x = dialogSettings.getInt(wizardIdentity.getName()+".size.x");
			int y = dialogSettings.getInt(wizardIdentity.getName()+".size.y");
			return new Point(x, y);
		}
		catch (NumberFormatException ex)
		{	
			return super.getInitialSize();
		}
	}

	/**
	 * Stores four keys, such as name + ".location.x", that getInitialLocation and getInitialSize
	 * read back next time.
	 */
	protected void saveBounds()
	{
		int x = getShell().getLocation().x;
		int y = getShell().getLocation().y;
		dialogSettings.put(wizardIdentity.getName()+".location.x", x);
		dialogSettings.put(wizardIdentity.getName()+".location.y", y);
		
		x = getShell().getSize().x;
		y = getShell().getSize().y;
		dialogSettings.put(wizardIdentity.getName()+".size.x", x);
		dialogSettings.put(wizardIdentity.getName()+".size.y", y);
		
		wizardIdentity.refresh();
	}
}
