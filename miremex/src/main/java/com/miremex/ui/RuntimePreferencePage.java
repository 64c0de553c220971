/*
 * Edits runtime options kept in the MireMex preference store: five boolean flags, the number of
 * processors to use, and the browser path to launch. createContents builds the widgets and then
 * calls loadPreferences to fill them from stored values. performOk writes the widget state back,
 * and performDefaults resets the flags and the processor count to the store defaults. The browser
 * choice is a set of radio buttons, each mapped in browserDescriptors to a descriptor whose
 * location is saved as the path, with two placeholder descriptors for the system and custom
 * options. Only the custom option unlocks a text field and a file browse button.
 */
package com.miremex.ui;

import com.miremex.components.combo.ALCombo;
import com.miremex.components.util.FormDatas;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.preferences.MireMexPreferences;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.internal.browser.BrowserDescriptor;
import org.eclipse.ui.internal.browser.BrowserDescriptorWorkingCopy;
import org.eclipse.ui.internal.browser.BrowserManager;
import org.eclipse.ui.internal.browser.IBrowserDescriptor;
import org.eclipse.ui.internal.browser.SystemBrowserDescriptor;

public class RuntimePreferencePage extends PreferencePage {

    private Button countersCheckbox;
	private Button portStateCheckbox;
	private Button runtimeWarningsCheckbox;
	private Button object3DLodCheckbox;
	private Button visibilityCheckCheckbox;
	private ALCombo processorCombo;

	/**
	 * Keys are the browser radio buttons; values give the name and location used when saving and
	 * when matching a stored path on load. The system and custom entries carry empty locations.
	 */
	private Map<Button, IBrowserDescriptor> browserDescriptors = new HashMap<>();
	private Button customBrowserButton;
	private Button systemBrowserButton;
	private Text customBrowserText;
	private Button browseButton;

	/**
	 * Shared by the system radio and the listed-browser radios: selecting any of them locks the
	 * custom path field and its browse button.
	 */
	private SelectionListener browserSelectionListener = new SelectionAdapter() {
		@Override public void widgetSelected(SelectionEvent e) {
			customBrowserText.setEditable(false);
			browseButton.setEnabled(false);
		}
	};

	public RuntimePreferencePage() {
		setTitle(DialogMessages.runtimePageTitle);
	}
	
	@Override
	protected Control createContents(Composite parent) {
		Composite contents = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = convertVerticalDLUsToPixels(7);
		layout.marginWidth = 0;
		layout.numColumns = 1;
		contents.setLayout(layout);
		contents.setFont(parent.getFont());
		
		// create checkbox for flowchart counters visibility
		countersCheckbox = new Button(contents, SWT.CHECK);
		countersCheckbox.setText(DialogMessages.flowchartCountersVisible);
        
        portStateCheckbox = new Button(contents, SWT.CHECK);
        portStateCheckbox.setText(DialogMessages.flowchartPortStateAnimated);
		
        runtimeWarningsCheckbox = new Button(contents, SWT.CHECK);
		runtimeWarningsCheckbox.setText(DialogMessages.enableRuntimeWarnings);

		object3DLodCheckbox = new Button(contents, SWT.CHECK);
		object3DLodCheckbox.setText(DialogMessages.enableObject3DLod);

		visibilityCheckCheckbox = new Button(contents, SWT.CHECK);
		visibilityCheckCheckbox.setText(DialogMessages.enable2DVisibilityCheck);

		Group processorsGroup = new Group(contents, SWT.NONE);
		processorsGroup.setText(DialogMessages.processorsGroup);
		processorsGroup.setLayout(new GridLayout(2, false));
		GridData processorsGroupLayoutData = new GridData(SWT.FILL, SWT.FILL, true, false);
		processorsGroupLayoutData.verticalIndent = 10;
		processorsGroup.setLayoutData(processorsGroupLayoutData);
		Label nbProcLabel = new Label(processorsGroup, SWT.NONE);
		nbProcLabel.setText(DialogMessages.numberOfProcessors);
		GridData nbProcLayoutData = new GridData();
		nbProcLayoutData.widthHint = 40;
		processorCombo = new ALCombo(processorsGroup, SWT.BORDER | SWT.READ_ONLY);
		processorCombo.setBackground(processorCombo.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		processorCombo.setLayoutData(nbProcLayoutData);
		// Example: on a machine reporting 4 processors, the combo offers the choices 1 through 4.
		int maxProcessors = Runtime.getRuntime().availableProcessors();
		for (int i = 1; i <= maxProcessors; i++) 
			processorCombo.add(String.valueOf(i));

		GridData procUsageLayoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		procUsageLayoutData.horizontalSpan = 2;
		procUsageLayoutData.widthHint = 500;

		Label usageLabel = new Label(processorsGroup, SWT.WRAP);
		// The usage text gets either a count phrase built from the processor number, for example
		// 4, or the single-processor wording when only one processor is available.
		usageLabel.setText(String.format(DialogMessages.processorUsageFormat,
			maxProcessors > 1 ? String.format(DialogMessages.processorCountFormat, maxProcessors) : DialogMessages.singleProcessor));
		usageLabel.setLayoutData(procUsageLayoutData);

		Group browserGroup = new Group(contents, SWT.NONE);
		browserGroup.setLayout(new FormLayout());
		browserGroup.setText(DialogMessages.browserGroup);

		systemBrowserButton = new Button(browserGroup, SWT.RADIO);
		systemBrowserButton.setText(Labels.systemBrowser);
		systemBrowserButton.addSelectionListener(browserSelectionListener);
		// The system option has no executable; because its location is empty, loadPreferences
		// never matches a stored path against it, and performOk saves an empty path when it is
		// chosen.
		BrowserDescriptorWorkingCopy systemDescriptor = new BrowserDescriptorWorkingCopy(new BrowserDescriptor());
		systemDescriptor.setLocation("");
		systemDescriptor.setName(Labels.systemBrowser);
		browserDescriptors.put(systemBrowserButton, systemDescriptor);

        // The listed browsers leave out the platform's system-browser descriptor, which the
        // dedicated radio above covers, and any browser named "Internet Explorer".
        @SuppressWarnings("restriction")
		List<IBrowserDescriptor> webBrowsers = BrowserManager.getInstance().getWebBrowsers()
                .stream()
                .filter(iBrowserDescriptor -> !(iBrowserDescriptor instanceof SystemBrowserDescriptor)
                        && !iBrowserDescriptor.getName().equals("Internet Explorer"))
                .collect(Collectors.toList());

        List<Button> browserButtons = new ArrayList<>();

        for (IBrowserDescriptor descriptor : webBrowsers) {
			Button button = new Button(browserGroup, SWT.RADIO);
			button.setText(descriptor.getName());
			browserDescriptors.put(button, descriptor);
			button.addSelectionListener(browserSelectionListener);
            browserButtons.add(button);
		}

		customBrowserButton = new Button(browserGroup, SWT.RADIO);
		customBrowserButton.setText(Labels.customBrowser);
		// SWT also fires Selection when a radio is deselected, so this listener disables the field
		// and the button again when another browser is picked.
		customBrowserButton.addSelectionListener(new SelectionAdapter() {
			@Override public void widgetSelected(SelectionEvent e) {
				Button radio = (Button) e.getSource();
				customBrowserText.setEditable(radio.getSelection());
				browseButton.setEnabled(radio.getSelection());
			}
		});
		customBrowserText = new Text(browserGroup, SWT.BORDER);
		customBrowserText.setText("");
		customBrowserText.setEditable(false);
		
		// Placeholder for the custom option; performOk recognizes it by name and saves the text
		// field instead of its empty location.
		BrowserDescriptorWorkingCopy customDescriptor = new BrowserDescriptorWorkingCopy(new BrowserDescriptor());
		customDescriptor.setLocation("");
		customDescriptor.setName(Labels.customBrowser);
		browserDescriptors.put(customBrowserButton, customDescriptor);

		browseButton = new Button(browserGroup, SWT.NONE);
		browseButton.setText (DialogMessages.browse);
		browseButton.addSelectionListener(new SelectionAdapter() {
			@Override public void widgetSelected(SelectionEvent e) {
				FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
				dialog.setFilterPath(customBrowserText.getText());
				// open returns null when the dialog is cancelled, and the field keeps its previous
				// value unless a non-empty path comes back.
				String path = dialog.open();
				if (!StringUtilities.isEmpty(path)) customBrowserText.setText(path);
			}
		});
		browseButton.setEnabled(false);

        Control lastButton;

        // Stacks the radios vertically: the system browser at the top, each listed browser
        // attached below the previous one, and the custom row below the last of them, or below the
        // system button when no browsers are listed.
        FormDatas.attach(systemBrowserButton).toLeft(10).toTop(5);
        if (browserButtons.size() != 0) {
            FormDatas.attach(browserButtons.get(0)).toLeft(10).atTopTo(systemBrowserButton, 5);
            for (int i = 1; i < browserButtons.size(); i++)
                FormDatas.attach(browserButtons.get(i)).toLeft(10).atTopTo(browserButtons.get(i-1), 5);
            lastButton = browserButtons.get(browserButtons.size() - 1);
        }
        else {
            lastButton = systemBrowserButton;
        }
        FormDatas.attach(customBrowserButton).toLeft(10).atTopTo(lastButton, 5);
        // The text field and the browse button sit on the same row as the custom radio, to its
        // right, attached to the same button above.
        FormDatas.attach(customBrowserText).withWidth(200).atTopTo(lastButton, 5).atLeftTo(customBrowserButton, 10);
        FormDatas.attach(browseButton).atTopTo(lastButton, 4).atLeftTo(customBrowserText).withHeight(23);

		// The widgets must exist before loading, since loadPreferences writes into every one of
		// them.
		loadPreferences();
		return contents;
	}

	@Override
	public boolean performOk() {
        // If createContents never ran, the widgets are still null, so only the superclass handling
        // is done.
        if (countersCheckbox == null) return super.performOk();
		IPreferenceStore store = MireMexPreferences.getPreferenceStore();
		// capture and store changed values
		store.setValue("MireMex.FlowchartCountersVisible", countersCheckbox.getSelection());
		store.setValue("MireMex.FlowchartPortStateAnimated", portStateCheckbox.getSelection());
		store.setValue("MireMex.EnableRuntimeWarnings", runtimeWarningsCheckbox.getSelection());
		store.setValue("MireMex.EnableObject3DLod", object3DLodCheckbox.getSelection());
		store.setValue("MireMex.Enable2DVisibilityCheck", visibilityCheckCheckbox.getSelection());
		store.setValue("MireMex.NumberOfProcessors", Integer.parseInt(processorCombo.getText()));
		// Saves the location for the selected radio: the trimmed custom text for the custom
		// option, an empty string for the system option, and otherwise the listed browser's own
		// location. findAny().get() needs some radio to be selected, and loadPreferences selects
		// one in each of its branches.
		store.setValue("MireMex.StandaloneBrowserPath",
			browserDescriptors.entrySet().stream()
				.filter(e -> e.getKey().getSelection())
				.map(e -> {
				    if (e.getValue().getName().equals(Labels.customBrowser))
				        return customBrowserText.getText().trim();
                    else if (e.getValue().getName().equals(Labels.systemBrowser))
                        return "";
                    else
                        return e.getValue().getLocation();
                })
				.findAny()
				.get());
		// The untrimmed custom text is kept separately, so it is restored even when another
		// browser is the active choice.
		store.setValue("MireMex.CustomBrowserPath", customBrowserText.getText());
		return super.performOk();
	}

	@Override
	protected void performDefaults() {
		IPreferenceStore store = MireMexPreferences.getPreferenceStore();
		countersCheckbox.setSelection(store.getDefaultBoolean("MireMex.FlowchartCountersVisible"));
		portStateCheckbox.setSelection(store.getDefaultBoolean("MireMex.FlowchartPortStateAnimated"));
		runtimeWarningsCheckbox.setSelection(store.getDefaultBoolean("MireMex.EnableRuntimeWarnings"));
		object3DLodCheckbox.setSelection(store.getDefaultBoolean("MireMex.EnableObject3DLod"));
		visibilityCheckCheckbox.setSelection(store.getDefaultBoolean("MireMex.Enable2DVisibilityCheck"));
		// Example: a default of 8 on a machine with 4 processors shows "1", while a default of 2
		// shows "2". The browser radios and the custom path are left as they are.
		int maxProcessors = Runtime.getRuntime().availableProcessors();
		int defaultNbProcessors = store.getDefaultInt("MireMex.NumberOfProcessors");
		processorCombo.setText((defaultNbProcessors > maxProcessors) ? "1" : String.valueOf(defaultNbProcessors));
	}

	public void loadPreferences() {
		IPreferenceStore store = MireMexPreferences.getPreferenceStore();
		countersCheckbox.setSelection(store.getBoolean("MireMex.FlowchartCountersVisible"));
		portStateCheckbox.setSelection(store.getBoolean("MireMex.FlowchartPortStateAnimated"));
		runtimeWarningsCheckbox.setSelection(store.getBoolean("MireMex.EnableRuntimeWarnings"));
		object3DLodCheckbox.setSelection(store.getBoolean("MireMex.EnableObject3DLod"));
		visibilityCheckCheckbox.setSelection(store.getBoolean("MireMex.Enable2DVisibilityCheck"));
		int defaultNbProcessors = store.getInt("MireMex.NumberOfProcessors");
		int maxProcessors = Runtime.getRuntime().availableProcessors();
		processorCombo.setText((defaultNbProcessors > maxProcessors) ? "1" : String.valueOf(defaultNbProcessors));
		// With a single processor, 1 is the only choice, so the combo is disabled.
		processorCombo.setEnabled(maxProcessors > 1);

		String path = store.getString("MireMex.StandaloneBrowserPath");

        // An empty stored path means the system browser. Otherwise the path is compared with each
        // descriptor's location, skipping empty locations and locations whose file does not exist,
        // and the first equal one is selected.
        if (!StringUtilities.isEmpty(path)) {
            Path p = Paths.get(path);
            Button match = null;
            for (Map.Entry<Button, IBrowserDescriptor> e : browserDescriptors.entrySet()) {
                String eLoc = e.getValue().getLocation();
                if (StringUtilities.isEmpty(eLoc)) continue;
                Path descrPath = Paths.get(eLoc);
                if (descrPath.toFile().exists() && descrPath.equals(p)) {
                    match = e.getKey();
                    break;
                }
            }
            if (match != null)
                match.setSelection(true);
            else {
                // A stored path that matches no listed browser is treated as custom: the custom
                // radio is selected, and the field shows the absolute form of the path and becomes
                // editable together with the browse button.
                customBrowserButton.setSelection(true);
                customBrowserText.setText(p.toAbsolutePath().toString());
                customBrowserText.setEditable(true);
                browseButton.setEnabled(true);
            }
        } else {
            systemBrowserButton.setSelection(true);
        }

		// Applied last, so a saved custom path overrides the text set above, including when
		// another radio ends up selected.
		String customPath = store.getString("MireMex.CustomBrowserPath");
		if(!StringUtilities.isEmpty(customPath))
			customBrowserText.setText(customPath);
	}    
}
