/*
 * Preference page with a memory monitor check box and two radio buttons for running recently added
 * models, backed by two boolean preferences. createContents builds the controls and loads the
 * stored values, performOk writes them back, and performDefaults resets the controls to the
 * store's defaults without saving. The radio buttons are kept opposite, so only the run button's
 * state is stored.
 */
package com.miremex.ui;

import com.miremex.preferences.MireMexPreferences;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;

/**
 * Preference page for the memory monitor and for running recently added models
 */
public class RootPage extends PreferencePage {
	/** check box "Show memory monitor" */
	private Button memoryMonitorButton;
	/** button "Run recently added model" */
	private Button runRecentlyAddedButton;
	/** button "Do not run recently added model" */
	private Button doNotRunRecentlyButton;
	
	public RootPage() {
		setTitle(DatabaseLabels.preferencesPageTitle);
	}

	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		// Top and bottom margins are 7 vertical dialog units converted to pixels for the current
		// font; there is no horizontal margin.
		layout.marginHeight = convertVerticalDLUsToPixels(7);
		layout.marginWidth = 0;
		layout.numColumns = 1;
		composite.setLayout(layout);
		composite.setFont(parent.getFont());
		
		memoryMonitorButton = new Button(composite, SWT.CHECK);
		memoryMonitorButton.setText(DatabaseLabels.showMemoryMonitor);
		
		Group group = new Group(composite, SWT.NONE);
		group.setText(DatabaseLabels.recentlyAddedModelGroup);
		group.setLayout(new GridLayout());
		
		runRecentlyAddedButton = new Button(group, SWT.RADIO);
		runRecentlyAddedButton.setText(DatabaseLabels.runRecentlyAddedModel);
		
		// Keeps the other radio in step; the lambda reads doNotRunRecentlyButton only when fired,
		// after that field has been assigned below.
		runRecentlyAddedButton.addListener(SWT.Selection,
			event -> doNotRunRecentlyButton.setSelection(!runRecentlyAddedButton.getSelection()));
		
		doNotRunRecentlyButton = new Button(group, SWT.RADIO);
		doNotRunRecentlyButton.setText(DatabaseLabels.doNotRunRecentlyAddedModel);
		
		loadPreferences();
		return composite;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#performOk()
	 */
	@Override
	public boolean performOk() {
		// Returning early leaves the stored values unchanged for a page that was never opened.
		if (memoryMonitorButton == null) return super.performOk(); // page contents were not created
		
		IPreferenceStore preferences = MireMexPreferences.getPreferenceStore();
		preferences.setValue("MireMex.ShowMemoryMonitor",
				memoryMonitorButton.getSelection());
		// Only the run button's state is saved; the other radio is derived from it when loading.
		preferences.setValue("MireMex.RunRecentlyAddedModel", runRecentlyAddedButton.getSelection());
		return super.performOk();
	}

	@Override
	protected void performDefaults() {
		IPreferenceStore preferences = MireMexPreferences.getPreferenceStore();
		// Uses default values only for display; nothing is written to the store until performOk.
		memoryMonitorButton.setSelection(preferences.getDefaultBoolean("MireMex.ShowMemoryMonitor"));
		final boolean runRecentlySet = preferences.getDefaultBoolean("MireMex.RunRecentlyAddedModel");
		runRecentlyAddedButton.setSelection(runRecentlySet);
		doNotRunRecentlyButton.setSelection(!runRecentlySet);
	}

	/**
	 * Reads preferences from preference storage to all UI elements
	 */
	public void loadPreferences(){
		IPreferenceStore preferences = MireMexPreferences.getPreferenceStore();
		memoryMonitorButton.setSelection(preferences.getBoolean("MireMex.ShowMemoryMonitor"));	
		runRecentlyAddedButton.setSelection(preferences.getBoolean("MireMex.RunRecentlyAddedModel"));
		// Derived from the run button rather than read, since one stored key serves both radios.
		doNotRunRecentlyButton.setSelection(!runRecentlyAddedButton.getSelection());
	}
}
