/*
 * Builds a preferences page with checkboxes for the intro, update notices and feedback
 * invitations, a recent-models count, a default model folder, an autosave group and a language
 * choice. createContents builds the widgets and then calls loadSettings to fill them from the
 * MireMex preference store. performDefaults refills the widgets from the store's default values.
 * performOk writes the widgets back to the store and calls AutosaveManager only when the autosave
 * settings differ from the snapshot that loadSettings took. It then passes the language choice to
 * saveLanguage, which can change the locale and ask for a restart.
 */
package com.miremex.ui;

import com.miremex.application.AutosaveManager;
import com.miremex.components.combo.ALCombo;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.util.ErrorHandlingUtils;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

/**
 * settings page for MireMex preferences frame
 */
public class GeneralPreferencePage2 extends PreferencePage
{
	/**
	 * Upper bound for the recent-models spinner; performOk also caps the saved count at this
	 * value.
	 */
	public final static int maxRecentModels = 30;
	public final static int minRecentModels = 1;
	
	private Button showIntroButton;
	private Button notifyUpdatesButton;
	private Button feedbackInvitesButton;
	private Spinner recentModelsSpinner;
	private Text modelLocationText;
	
	/**
	 * Snapshot of the stored autosave flag and period, taken in loadSettings; performOk compares
	 * the widgets against these to decide whether AutosaveManager must be called.
	 */
	private boolean autosaveEnabled;
	private int autosavePeriod;
	private Button autosaveButton;
	private Label autosavePeriodLabel;
	private Spinner autosavePeriodSpinner;
	private Label periodUnitLabel;
	
	private ALCombo languageCombo;
	/**
	 * Raw value of the osgi.nl system property, read in createContents; saveLanguage compares the
	 * chosen locale's string against it.
	 */
	private String currentLocale;
	
	public GeneralPreferencePage2() 
	{
		super();
		setTitle(DatabaseLabels.preferencePageTitle);
	}

	protected Control createContents(Composite parent) 
	{
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		// Seven dialog units converted to pixels give the top and bottom margin; there is no side
		// margin, so the controls line up with the page edge.
		layout.marginHeight = convertVerticalDLUsToPixels(7);
		layout.marginWidth = 0;
		layout.numColumns = 1;
		composite.setLayout(layout);
		composite.setFont(parent.getFont());
		
		showIntroButton = new Button(composite, SWT.CHECK);
		showIntroButton.setText(DatabaseLabels.showIntroText);
		
		notifyUpdatesButton = new Button(composite, SWT.CHECK);
		notifyUpdatesButton.setText(DatabaseLabels.notifyAboutUpdatesText);
	
		feedbackInvitesButton = new Button(composite, SWT.CHECK);
		feedbackInvitesButton.setText(DatabaseLabels.showFeedbackInvitationsText);
		
		// recent models group
		GridData fillLayout = new GridData(SWT.FILL, SWT.FILL, true, false);
		// Three-column grid: the recent-models label spans two columns with its spinner in the
		// third, then the model-location label, text field and browse button take one column each.
		Composite group = new Composite(composite, SWT.NONE);
		group.setLayout(new GridLayout(3, false));
		group.setLayoutData(fillLayout);

		GridData spanLayout = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		Label recentModelsLabel = new Label(group, SWT.NONE);
		recentModelsLabel.setText(DatabaseLabels.recentModelsCountText);
		recentModelsLabel.setLayoutData(spanLayout);
		
		recentModelsSpinner = new Spinner(group, SWT.BORDER);
		recentModelsSpinner.setMinimum(minRecentModels);
		recentModelsSpinner.setMaximum(maxRecentModels);

		GridData leftAlignLayout = new GridData();
		leftAlignLayout.horizontalAlignment = GridData.END;
		
		// The text field grabs the spare width, so it stretches while the label and the browse
		// button keep their natural size.
		GridData textLayout = new GridData();
		textLayout.grabExcessHorizontalSpace = true;
		textLayout.horizontalAlignment = SWT.FILL;
		textLayout.verticalAlignment = GridData.CENTER;
		textLayout.horizontalSpan = 1;
		textLayout.grabExcessVerticalSpace = false;
		
		GridData rightAlignLayout = new GridData();
		rightAlignLayout.horizontalAlignment = GridData.END;
		rightAlignLayout.verticalAlignment = GridData.CENTER;
		
		// model location
		Label modelLocationLabel = new Label(group, SWT.NONE);
		modelLocationLabel.setText(DatabaseLabels.defaultModelLocationText);
		modelLocationLabel.setLayoutData(leftAlignLayout);
		
		modelLocationText = new Text(group, SWT.BORDER);
		// The initial path is read straight from the store here, because loadSettings does not set
		// this field.
		modelLocationText.setText(MireMexPreferences.getPreferenceStore().getString("MireMex.DefaultModelLocation"));
		modelLocationText.setLayoutData(textLayout);

		// Checks the typed path when the field loses focus and either reverts it or normalises it.
		modelLocationText.addFocusListener(new FocusListener()
			{
				// Text captured when focus arrives; an invalid entry is rolled back to this value.
				String originalText = "";
				public void focusLost(FocusEvent e) 
				{
					String newText = modelLocationText.getText().trim();
					File dir = new File(newText);
					// Blank input, a missing path or a path to a file all revert. For example, "
					// " trims to "" and restores the earlier text.
					if((newText.length() == 0) || !dir.exists() || !dir.isDirectory())
					{
						modelLocationText.setText(originalText);
					}
					else
					{
						try
						{
							// The canonical form resolves "." and ".." segments. If it fails, the
							// error is logged and the trimmed text is kept.
							newText = dir.getCanonicalPath();
						}
						catch (IOException e1)
						{
							ErrorHandlingUtils.log(e1);
						}
						modelLocationText.setText(newText);
					}
				}

				public void focusGained(FocusEvent e) 
				{
					originalText = modelLocationText.getText();
				}
			});
			
		Button browseButton = new Button(group, SWT.NONE);
		browseButton.setText(DatabaseLabels.browseText);
		browseButton.addSelectionListener(new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e) 
				{
					// The chooser opens at the current field text; a null result leaves the field
					// unchanged.
					String dir = UiUtils.chooseDirectory(modelLocationText.getText(), getShell());
					if(dir != null)
					{
						modelLocationText.setText(dir);
					}
				}
			});
		
		browseButton.setLayoutData(rightAlignLayout);
		
		//-----------------------------------------------------------------------------
		// autosave group
		fillLayout = new GridData(SWT.FILL, SWT.FILL, true, false);
		Group autosaveGroup = new Group(composite, SWT.NONE);
		autosaveGroup.setText(DatabaseLabels.autosaveGroupText);
		autosaveGroup.setLayout(new GridLayout(3, false));
		autosaveGroup.setLayoutData(fillLayout);
		
		GridData columnsLayout = new GridData();
		columnsLayout.horizontalSpan = 3;
		this.autosaveButton = new Button(autosaveGroup, SWT.CHECK);
		autosaveButton.setText(DatabaseLabels.autosaveText);
		autosaveButton.setLayoutData(columnsLayout);
		// Toggling the checkbox greys out or enables only the period widgets, never the checkbox
		// itself.
		autosaveButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				setAutosaveControlsEnabled(autosaveButton.getSelection());
			}
		});

		GridData addIndentLayout = new GridData();
		addIndentLayout.horizontalIndent = 25;
		this.autosavePeriodLabel = new Label(autosaveGroup, SWT.NONE);
		autosavePeriodLabel.setText(DatabaseLabels.autosavePeriodText);
		autosavePeriodLabel.setLayoutData(addIndentLayout);

		GridData spinnerLayout = new GridData();
		spinnerLayout.horizontalIndent = 5;
		autosavePeriodSpinner = new Spinner(autosaveGroup, SWT.BORDER);
		// No maximum is set, so SWT's default spinner maximum of 100 limits the period.
		autosavePeriodSpinner.setMinimum(1);
		// createContents runs before loadSettings, so this is still the field's initial value;
		// loadSettings replaces it.
		autosavePeriodSpinner.setSelection(autosavePeriod);
		autosavePeriodSpinner.setLayoutData(spinnerLayout);

		periodUnitLabel = new Label(autosaveGroup, SWT.NONE);
		periodUnitLabel.setText(DatabaseLabels.autosavePeriodUnitText);
		
		//----------------------------------------------------------------------------------------
		// Language Group
		GridData languageLayout = new GridData(SWT.FILL, SWT.FILL, true, false);
		Composite languageGroup = new Composite(composite, SWT.NONE);
		languageGroup.setLayout(new GridLayout(2, false));
		languageGroup.setLayoutData(languageLayout);

		Label languageLabel = new Label(languageGroup, SWT.NONE);
		languageLabel.setText(DatabaseLabels.languageText);
		GridData languageComboLayout = new GridData();
		languageCombo = new ALCombo(languageGroup, SWT.BORDER | SWT.READ_ONLY);
		languageCombo.setBackground(languageCombo.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		languageCombo.setLayoutData(languageComboLayout);

		// Combo items are added in the same order as this array, so a combo index is also a locale
		// index; saveLanguage relies on this when it fetches the array again.
		Locale[] locales = com.miremex.internal.util.LocaleUtils.getAvailableLocales();
		for (Locale locale : locales)
		{
			String language = com.miremex.internal.util.LocaleUtils.getLocaleDisplayName(locale);
			languageCombo.add(language);
		}

		currentLocale = System.getProperty("osgi.nl");
		// getCurrentLocaleIndex gives a first choice, then the loop overrides it with the first
		// locale whose language code begins osgi.nl. For example, "de_DE" matches a locale whose
		// language is "de".
		languageCombo.select(com.miremex.internal.util.LocaleUtils.getCurrentLocaleIndex());
		for (int i = 0; i < locales.length; i++)
		{
			if (currentLocale.startsWith(locales[i].getLanguage()))
			{
				languageCombo.select(i);
				break;
			}
		}

		// Must come after every widget exists, because loadSettings sets selections on them.
		loadSettings();

		setAutosaveControlsEnabled(autosaveButton.getSelection());

		GridData visualGroupLayout = new GridData(SWT.FILL, SWT.FILL, true, false);
		
		return composite;
	}

	private void loadSettings()
	{
		IPreferenceStore store = MireMexPreferences.getPreferenceStore();
		showIntroButton.setSelection(store.getBoolean("ShowIntro"));
		
		notifyUpdatesButton.setSelection(store.getBoolean("MireMex.NotifyAboutUpdates"));
		feedbackInvitesButton.setSelection(store.getBoolean("ShowFeedbackInvitations"));
		
		int countOfRecentModels = store.getInt("CountOfRecentlyOpenedModels");
		// A stored count of 0 is treated as unset and shows 10; a stored 7 shows 7.
		recentModelsSpinner.setSelection((countOfRecentModels == 0) ? 10 : countOfRecentModels);

		// These two assignments form the snapshot that performOk compares against.
		this.autosaveEnabled = store.getBoolean("Autosave");
		autosaveButton.setSelection(autosaveEnabled);
		setAutosaveControlsEnabled(autosaveButton.getSelection());
		this.autosavePeriod = store.getInt("AutosavePeriod");
		autosavePeriodSpinner.setSelection(autosavePeriod);
	}

	private void setAutosaveControlsEnabled(boolean enabled)
	{
		autosavePeriodLabel.setEnabled(enabled);
		autosavePeriodSpinner.setEnabled(enabled);
		periodUnitLabel.setEnabled(enabled);
	}
	
	/**
	 * Resets the widgets only; the store itself is written later by performOk. The language combo
	 * is not reset.
	 */
	protected void performDefaults() 
	{
		IPreferenceStore store = MireMexPreferences.getPreferenceStore();
		
		showIntroButton.setSelection(store.getDefaultBoolean("ShowIntro"));
		notifyUpdatesButton.setSelection(store.getDefaultBoolean("MireMex.NotifyAboutUpdates"));
		feedbackInvitesButton.setSelection(store.getDefaultBoolean("ShowFeedbackInvitations"));
		
		// Unlike the focus check, this sets the default location without checking that the
		// directory exists.
		modelLocationText.setText(store.getDefaultString("MireMex.DefaultModelLocation"));
		int countOfRecentModels = store.getDefaultInt("CountOfRecentlyOpenedModels");
		recentModelsSpinner.setSelection((countOfRecentModels == 0) ? 10 : countOfRecentModels);

		// The snapshot fields keep the stored state, so performOk still compares against what
		// AutosaveManager currently uses.
		boolean defaultAutosaveEnabled = store.getDefaultBoolean("Autosave");
		int defaultAutosavePeriod = store.getDefaultInt("AutosavePeriod");

		autosaveButton.setSelection(defaultAutosaveEnabled);
		autosavePeriodSpinner.setSelection(defaultAutosavePeriod);
		setAutosaveControlsEnabled(defaultAutosaveEnabled);
		
		super.performDefaults();
	}

	public boolean performOk() 
	{
		// The widgets are created only in createContents, so a null button means the page was
		// never built and there is nothing to save.
		if (showIntroButton == null)
		{
			return super.performOk();
		}

		IPreferenceStore store = MireMexPreferences.getPreferenceStore();
		
		store.setValue("ShowIntro", showIntroButton.getSelection());
		store.setValue("MireMex.NotifyAboutUpdates", notifyUpdatesButton.getSelection());
		store.setValue("ShowFeedbackInvitations", feedbackInvitesButton.getSelection());
		
		// Saves the text exactly as shown; it is normalised only if focus has left the field.
		store.setValue("MireMex.DefaultModelLocation", modelLocationText.getText());

		boolean autosave = autosaveButton.getSelection();
		int autosavePeriod = autosavePeriodSpinner.getSelection();
		int countOfRecentModels = recentModelsSpinner.getSelection();
		
		// 1. Save entire preferences.
		store.setValue("Autosave", autosave);
		store.setValue("AutosavePeriod", autosavePeriod);
		// Extra guard; the spinner maximum already keeps the value within this bound.
		if(countOfRecentModels > maxRecentModels)
			countOfRecentModels = maxRecentModels;
		store.setValue("CountOfRecentlyOpenedModels", countOfRecentModels);
		
		// 2. Apply other settings.
		if (!((this.autosavePeriod == autosavePeriod) && (this.autosaveEnabled == autosave)))
		{
			if (!autosave)
				AutosaveManager.disableAutosave();
			else
				AutosaveManager.enableAutosave(autosavePeriod);
		}
		
		saveLanguage(store);
		
		return super.performOk();
	}
	/**
	 * Index -1 means nothing is selected, so nothing changes. Otherwise the Locale string (such as
	 * "de_DE") is compared with osgi.nl, and only a difference calls setLocale and asks for a
	 * restart.
	 */
	private void saveLanguage(IPreferenceStore store)
	{
		int index = languageCombo.getSelectionIndex();
		if (index != -1)
		{
			String newLocale = com.miremex.internal.util.LocaleUtils.getAvailableLocales()[index].toString();// NON-NLS
			if (!currentLocale.equals(newLocale))
			{
				com.miremex.internal.util.LocaleUtils.setLocale(newLocale);
				UiUtils.confirmRestart();
			}
		}
		
	}
}
