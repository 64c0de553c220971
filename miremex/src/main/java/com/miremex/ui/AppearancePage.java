/*
 * Shows a preference page that mirrors seven MireMex preference keys in SWT widgets: three
 * connector check boxes, two scaling option groups, a three-way radio choice for the 3D preview
 * browser and a text field for the Python API port. createContents builds the widgets and then
 * calls loadValues, so every widget field is set before it is filled from the store. performOk
 * copies widget state back into the same keys. performDefaults refills the widgets from the
 * store's default values without writing anything, so values reach the store only when performOk
 * runs.
 */
package com.miremex.ui;

import com.miremex.preferences.MireMexPreferences;
import com.miremex.views.preview3d.PreviewBrowserEnum;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Preference page for connector behaviour, scaling prompts, the 3D preview browser and the Python
 * API port. Values are read from and written to the shared MireMex preference store.
 */
public class AppearancePage extends PreferencePage {


    private ProxyOptionGroup changeScaleField;
    private ProxyOptionGroup autoScaleField;
    /**
     * Shared store from MireMexPreferences. loadValues and performDefaults read it, and only
     * performOk writes it.
     */
    private final IPreferenceStore preferenceStore;
    private Button moveBlockCheck;
    private Button singleClickCheck;
    private Button deleteHangingCheck;
    private Text pythonPortText;

    /**
     * These three radio buttons share one Group, so SWT keeps at most one of them selected on user
     * clicks. Code that loads values still sets all three explicitly.
     */
    private Button chromiumButton;
    private Button systemButton;
    private Button externalButton;

    public AppearancePage() {
        // The store is fetched in the constructor, before createContents, so every method below
        // can use it.
        preferenceStore = MireMexPreferences.getPreferenceStore();
        setTitle(DatabaseLabels.appearancePageTitle);
    }

    protected Control createContents(Composite parent) {
        // Single-column container. Each group or row added below becomes one row of it, in the
        // order created here.
        Composite composite = createContainer(parent);

        Group moveGroup = new Group(composite, SWT.NULL);
        moveGroup.setText(DatabaseLabels.connectionsGroup);
        moveGroup.setLayout(new GridLayout(1, false));
        // HORIZONTAL_ALIGN_FILL together with grabExcessHorizontalSpace makes the group span the
        // full page width. The same pattern is repeated for both option groups.
        GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL);
        gridData.grabExcessHorizontalSpace = true;
        moveGroup.setLayoutData(gridData);
        moveBlockCheck = new Button(moveGroup, SWT.CHECK);
        moveBlockCheck.setText(DatabaseLabels.connectByMovingBlock);
        singleClickCheck = new Button(moveGroup, SWT.CHECK);
        singleClickCheck.setText(DatabaseLabels.connectBySingleClick);
        deleteHangingCheck = new Button(moveGroup, SWT.CHECK);
        deleteHangingCheck.setText(DatabaseLabels.deleteHangingConnectors);

        changeScaleField = new ProxyOptionGroup(DatabaseLabels.changeScaleAfterMarkupDropped, composite, SWT.NULL);
        gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL);
        gridData.grabExcessHorizontalSpace = true;
        changeScaleField.setLayoutData(gridData);

        autoScaleField = new ProxyOptionGroup(DatabaseLabels.autoScaleObject3D, composite, SWT.NULL);
        gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL);
        gridData.grabExcessHorizontalSpace = true;
        autoScaleField.setLayoutData(gridData);

        Group previewBrowserGroup = new Group(composite, SWT.NULL);
        previewBrowserGroup.setText(DatabaseLabels.previewBrowserGroup);
        // Three columns place the three radio buttons on one row.
        previewBrowserGroup.setLayout(new GridLayout(3, false));
        previewBrowserGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        chromiumButton = new Button(previewBrowserGroup, SWT.RADIO);
        chromiumButton.setText(DatabaseLabels.previewBrowserChromium);
        systemButton = new Button(previewBrowserGroup, SWT.RADIO);
        systemButton.setText(DatabaseLabels.previewBrowserSystem);
        externalButton = new Button(previewBrowserGroup, SWT.RADIO);
        externalButton.setText(DatabaseLabels.previewBrowserExternal);

        // Two-column row holding the label and the port field. marginWidth 0 lines it up with the
        // groups above.
        Composite pythonPortComp = new Composite(composite, SWT.NULL);
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.numColumns = 2;
        pythonPortComp.setLayout(layout);
        pythonPortComp.setFont(parent.getFont());
        gridData = new GridData();
        Label label = new Label(pythonPortComp, SWT.NULL);
        label.setText(DatabaseLabels.pythonApiPort);
        label.setLayoutData(gridData);
        // The field comes from UiUtils.createPortText. Whatever that field accepts, performOk
        // still parses the text and ignores anything that is not an int.
        pythonPortText = UiUtils.createPortText(pythonPortComp);

        // Must run last. loadValues writes into every widget field created above and would throw a
        // NullPointerException on any that is still null.
        loadValues();

        return composite;
    }

    /**
     * Creates container for entry fields.
     *
     * @return composite for entry fields.
     */
    private Composite createContainer(Composite parent) {
        Composite composite = new Composite(parent, SWT.NULL);
        GridLayout layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.numColumns = 1;
        composite.setLayout(layout);
        composite.setFont(parent.getFont());
        return composite;
    }

    /**
     * Fills each widget from the current stored values, not the defaults, and delegates the radio
     * choice to selectPreviewBrowser. Calling it again after createContents overwrites any unsaved
     * widget changes with the stored values.
     */
    public void loadValues() {
        moveBlockCheck.setSelection(preferenceStore.getBoolean("MireMex.ConnectionFlowChartsByMovingBlockCloseToAnotherBlock"));
        singleClickCheck.setSelection(preferenceStore.getBoolean("MireMex.ConnectionFlowChartsBySingleClickOnPort"));
        deleteHangingCheck.setSelection(preferenceStore.getBoolean("MireMex.DeleteHangingConnector"));
        changeScaleField.setOption(preferenceStore.getString("MireMex.ChangeScaleAfterMarkupDroppedDialog"));
        autoScaleField.setOption(preferenceStore.getString("MireMex.AutoScaleObject3D"));
        selectPreviewBrowser();
        pythonPortText.setText(preferenceStore.getString("MireMex.PythonAPIPort"));
    }

    public boolean performOk() {
        // changeScaleField is null until createContents has run. All widget fields are assigned
        // together there, so this one check skips saving when the controls were never built.
        if (changeScaleField != null) {
            preferenceStore.setValue("MireMex.ConnectionFlowChartsByMovingBlockCloseToAnotherBlock", moveBlockCheck.getSelection());
            preferenceStore.setValue("MireMex.ConnectionFlowChartsBySingleClickOnPort", singleClickCheck.getSelection());
            preferenceStore.setValue("MireMex.DeleteHangingConnector", deleteHangingCheck.getSelection());
            preferenceStore.setValue("MireMex.ChangeScaleAfterMarkupDroppedDialog", changeScaleField.getOption());
            preferenceStore.setValue("MireMex.AutoScaleObject3D", autoScaleField.getOption());
            // Radio priority is chromium if selected, otherwise system, otherwise external. A
            // state with no button selected is therefore saved as external.
            PreviewBrowserEnum chosenBrowser = chromiumButton.getSelection() ? PreviewBrowserEnum.chromium : systemButton.getSelection() ? PreviewBrowserEnum.system :
                    PreviewBrowserEnum.external;
            // The choice is stored as the enum ordinal under a key named for Chromium. Reordering
            // the PreviewBrowserEnum constants would change which browser an already stored number
            // selects.
            preferenceStore.setValue("MireMex.RenderPreview3DByChromium", chosenBrowser.ordinal());
            // Integer.parseInt throws NumberFormatException for text that is not a decimal int,
            // including empty text. In that case the stored port stays as it was.
            try {
                preferenceStore.setValue("MireMex.PythonAPIPort", Integer.parseInt(pythonPortText.getText()));
            } catch (NumberFormatException e) {
                // keep the previously stored port
            }
        }
        // PreferencePage.performOk returns true, which lets the dialog accept the change.
        return super.performOk();
    }

    /**
     * Resets the widgets to the store's defaults without saving them. The store changes only if
     * performOk runs afterwards.
     */
    protected void performDefaults() {
        moveBlockCheck.setSelection(preferenceStore.getDefaultBoolean("MireMex.ConnectionFlowChartsByMovingBlockCloseToAnotherBlock"));
        singleClickCheck.setSelection(preferenceStore.getDefaultBoolean("MireMex.ConnectionFlowChartsBySingleClickOnPort"));
        deleteHangingCheck.setSelection(preferenceStore.getDefaultBoolean("MireMex.DeleteHangingConnector"));
        changeScaleField.setOption(preferenceStore.getDefaultString("MireMex.ChangeScaleAfterMarkupDroppedDialog"));
        autoScaleField.setOption(preferenceStore.getDefaultString("MireMex.AutoScaleObject3D"));
        pythonPortText.setText(preferenceStore.getDefaultString("MireMex.PythonAPIPort"));
        // Same mapping as selectPreviewBrowser, but read from the default int. Setting every
        // button explicitly clears the previous choice.
        PreviewBrowserEnum bw = PreviewBrowserEnum.getCurrentValue(preferenceStore.getDefaultInt("MireMex.RenderPreview3DByChromium"));
        chromiumButton.setSelection(bw == PreviewBrowserEnum.chromium);
        systemButton.setSelection(bw == PreviewBrowserEnum.system);
        externalButton.setSelection(bw == PreviewBrowserEnum.external);
    }

    /**
     * Converts the stored int back to an enum through getCurrentValue and selects only the
     * matching radio button. If the result matches none of the three, all stay unselected, and
     * performOk would then save external.
     */
    private void selectPreviewBrowser() {
        PreviewBrowserEnum bw = PreviewBrowserEnum.getCurrentValue(preferenceStore.getInt("MireMex.RenderPreview3DByChromium"));
        chromiumButton.setSelection(bw == PreviewBrowserEnum.chromium);
        systemButton.setSelection(bw == PreviewBrowserEnum.system);
        externalButton.setSelection(bw == PreviewBrowserEnum.external);
    }
}
